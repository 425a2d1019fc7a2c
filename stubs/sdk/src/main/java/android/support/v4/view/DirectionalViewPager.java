package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for DirectionalViewPager, a ViewPager that also pages vertically (in no support library release): the code
 * only asks for horizontal paging, which is ViewPager's own, so setOrientation has nothing to change.
 */
public class DirectionalViewPager extends ViewPager {
    public static final int HORIZONTAL = 0;

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
    }
}
