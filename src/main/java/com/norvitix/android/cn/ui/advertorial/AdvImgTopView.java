/*
 * Displays one hot-news item as a title, a body text and an image, using the top-image advertorial
 * layout. Construction inflates the layout, limits the title to two lines, and scales the image to
 * half the screen width less twice the activity padding, keeping a 143:91 ratio. setData copies
 * the item's title, body and photo URL into those views.
 */
package com.norvitix.android.cn.ui.advertorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.hotnews.HotnewsListItem;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.DeviceUtil;

public class AdvImgTopView extends RelativeLayout {

    private HotnewsListItem item;
    private TextView title;
    private TextView content;
    private CustomImageView image;

    /**
     * Only the ratio of these two values matters; they set the image's aspect.
     */
    private float DEFAULT_WIDTH = 143, DEFAULT_HEIGHT = 91;

    public AdvImgTopView(Context context) {
        super(context);
        init();
    }

    public AdvImgTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvImgTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Init the custom View
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.advertorial_view_img_top, this);

        title = (TextView)findViewById(R.id.advertorial_view_top_title);
        title.setMaxLines(2);
        content = (TextView)findViewById(R.id.advertorial_view_top_content);
        image = (CustomImageView)findViewById(R.id.advertorial_view_top_image);

        // The width is rounded first and then halved with integer division, so a 1080 px device
        // gives 540.
        int width = Math.round(DeviceUtil.getDeviceWidth(getContext())) / 2;
        int padding = Math.round(getResources().getDimension(R.dimen.or_activity_padding));

        if (image != null){
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // The params are edited in place before the first layout. With 30 px padding, 540
            // becomes 480 wide and 480 × 91 / 143 ≈ 305 tall.
            params.width = width - (padding*2);
            params.height = (int) ((width - (padding*2)) * DEFAULT_HEIGHT / DEFAULT_WIDTH);
        }

    }

    public void setData(HotnewsListItem newItem) {
        item = newItem;
        // A null item changes nothing, so whatever was shown before stays visible.
        if (item != null) {
            if (title != null){
                title.setText(item.hotnewsTitle);
            }
            if (content != null){
                // The body text is capped at three lines each time data is set.
                content.setMaxLines(3);
                content.setText(item.hotnewsBody);
            }
            if (image != null) {
                image.loadImageFromUrl(item.hotnewsPhoto);
            }
        }
    }
}
