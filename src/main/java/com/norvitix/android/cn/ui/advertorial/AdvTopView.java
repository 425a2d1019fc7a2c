package com.norvitix.android.cn.ui.advertorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.hotnews.HotnewsListItem;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.DeviceUtil;

/**
 * Displays one hot-news item as a title, a body text and a full-width image. init inflates the
 * layout, pins the image's content and its no-image area to the top, and sizes the image to the
 * device width minus twice the activity padding with a 303:154 ratio. setData then fills the three
 * views from the item.
 */
public class AdvTopView extends RelativeLayout {

    private HotnewsListItem item;
    private TextView title;
    private TextView content;
    private CustomImageView doorImage;

    /**
     * Only the ratio of these values is used, to derive the image height from its width.
     */
    private float DEFAULT_WIDTH = 303, DEFAULT_HEIGHT = 154;

    public AdvTopView(Context context) {
        super(context);
        init();
    }

    public AdvTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Init the custom View
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2130903043, this);

        title = (TextView)findViewById(R.id.advertorial_view_img_top_title);
        content = (TextView)findViewById(R.id.advertorial_view_img_top_content);
        doorImage = (CustomImageView)findViewById(R.id.advertorial_view_img_top_door);
        // Gravity.TOP and the top padding keep the image content, or the no-image placeholder
        // area, anchored to the top of the image view.
        doorImage.getRoot().setGravity(Gravity.TOP);
        doorImage.getNoImageViewArea().setPadding(0, Math.round(getResources().getDimension(R.dimen.advertorial_adv_img_top_padding)),0,0);

        // Unlike the two image-side views, this uses the whole device width.
        int width = Math.round(DeviceUtil.getDeviceWidth(getContext()));
        int padding = Math.round(getResources().getDimension(R.dimen.or_activity_padding));

        if (doorImage != null){
            ViewGroup.LayoutParams params = doorImage.getLayoutParams();
            // The params are changed in place before layout; 1080 px with 30 px padding gives 1020
            // wide and 1020 × 154 / 303 ≈ 518 high.
            params.width = width - (padding*2);
            params.height = (int) ((width - (padding*2)) * DEFAULT_HEIGHT / DEFAULT_WIDTH);
        }

    }

    public void setData(HotnewsListItem newItem) {
        item = newItem;
        // A null item is ignored, and the previous title, body and image remain.
        if (item != null) {
            if (title != null){
                title.setText(item.hotnewsTitle);
            }
            if (content != null){
                // The body is capped at three lines whenever new data arrives.
                content.setMaxLines(3);
                content.setText(item.hotnewsBody);
            }
            if (doorImage != null) {
                doorImage.loadImageFromUrl(item.hotnewsPhoto);
            }
        }
    }
}
