/*
 * Shows one index icon as a title over a square image whose side is derived from the device width.
 * setIndexIcon stores the item and rebuilds the view. The rebuild clears the image and asks
 * ImageUtil to download the icon into a weak reference to the ImageView. ensureImageDisplayed can
 * be called again later to retry while no drawable is set.
 */
package com.norvitix.android.cn.ui.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.ImageCacheManager;
import com.norvitix.android.cn.model.index.IndexIcon;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.ImageUtil;

import java.lang.ref.WeakReference;

public class IndexIconView extends RelativeLayout {

    private TextView title;
    private ImageView image;
    private IndexIcon indexIcon;
    /**
     * Replaced on every reload. Clearing the old one makes its get() return null, so a request
     * started for an earlier item holds no reference to the ImageView.
     */
    private WeakReference<ImageView> reference;


    public IndexIconView(Context context) {
        super(context);
        init();
    }

    public IndexIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called from both constructors, so the children are looked up before any setIndexIcon call.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.index_icon_view, this);
        title = (TextView) this.findViewById(R.id.icon_title);
        image = (ImageView) this.findViewById(R.id.icon);
    }

    public void setIndexIcon(IndexIcon item) {
        indexIcon = item;
        reloadListItem();
    }

    private void reloadListItem() {
        if (reference != null) {
            reference.clear();
            reference = null;
        }

        if (indexIcon != null) {
            if (title != null) {
                title.setText(indexIcon.iconName());
                title.setLineSpacing(0, 0.85f);
            }
            if (image != null) {
                float devicewidth = DeviceUtil.getDeviceWidth(getContext());
                // The side is a quarter of the screen minus 7.8125% of it. For example, a 1080 px
                // width gives 270 - 84.375 = 185.625, which rounds to 186.
                int width = Math.round(devicewidth / 4.0f - 0.078125f * devicewidth);
                image.getLayoutParams().width = width;
                image.getLayoutParams().height = width;
                reference = new WeakReference<>(image);
                // Dropping the old drawable makes ensureImageDisplayed see an empty image and
                // start the download for the new URL.
                image.setImageDrawable(null);
                ensureImageDisplayed();
            }
        }
    }

    public void ensureImageDisplayed() {
        // Downloads only while the image is empty. It reads indexIcon.iconUrl, so setIndexIcon
        // must already have set a non-null item.
        if (image != null && image.getDrawable() == null) {
            ImageUtil.downloadAndUpdateWithRetry(getContext(), reference, indexIcon.iconUrl, ImageCacheManager.IMAGE_RETRY_TIMES);
        }
    }

}
