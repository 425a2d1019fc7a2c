/*
 * A loading cell whose background child is made transparent once the base setup has run, so the
 * cell shows whatever lies behind it; the constructors only pass their arguments through.
 */
package com.norvitix.android.cn.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.zxing.client.android.R;

public class BoardLoadingCell extends LoadingCell {

    public BoardLoadingCell(Context context) {
        super(context);
    }

    public BoardLoadingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoardLoadingCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        // The lookup runs after super.init() so it can see the views set up there; if there is no
        // child with this id, the cell keeps its default look.
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.background);
        if (linearLayout != null) {
            linearLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

}
