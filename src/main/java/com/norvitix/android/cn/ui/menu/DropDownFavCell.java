/*
 * Favorite cell for a drop-down menu that shows an icon and a label and starts in a default
 * favorite state. setFav binds a MenuItem, shows its localized name and starts an ImageReceiver
 * for the item's menuUrl. The view's tag records which item the cell currently holds. When the
 * image arrives, the bitmap is applied only if the tag still points to that same item, so results
 * for an earlier item, or for a load started before setFavDefault, are dropped.
 */
package com.norvitix.android.cn.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.asynctask.ImageReceiver;
import com.norvitix.android.cn.model.index.MenuItem;
import com.norvitix.android.cn.runnable.ImageReceiverCallback;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.ImageUtil;

public class DropDownFavCell extends RelativeLayout {
    private ImageView icon;
    private TextView label;

    private final float FAV_ICON_SIZE_STD = 30f;

    public DropDownFavCell(Context context) {
        super(context);
        init();
    }

    public DropDownFavCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DropDownFavCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_drop_down_fav_cell_1Line, this);
        icon = (ImageView) findViewById(R.id.fav_cell_icon);
        label = (TextView) findViewById(R.id.fav_cell_label);
        // icon side is 30/320 of the screen width
        int iconSize = Math.round(DeviceUtil.getDeviceWidth(getContext()) * 0.09375f);
        icon.getLayoutParams().width = iconSize;
        icon.getLayoutParams().height = iconSize;
        setFavDefault();
    }

    public void setFavDefault() {
        icon.setImageResource(R.drawable.web_local_link_favorite_btn);
        label.setText(R.string.catdro_down_fav);
        // Clearing the tag makes any pending image load for a previous item fail the identity
        // check in setFav.
        setTag(null);
    }

    public void setFav(final MenuItem item) {
        setTag(item);
        label.setText(item.localizedMenuName());
        ImageReceiver imageReceiver = new ImageReceiver(getContext(),
                item.menuUrl,
                ImageUtil.localLinkFromWebLink(item.menuUrl, getContext()),
                new ImageReceiverCallback() {
                    public void updateToView(final Bitmap bitmap, int position,
                                             String localLink) {
                        // post moves the bitmap update onto the view's UI thread, whichever thread
                        // the callback runs on.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // This is a reference comparison: if setFav has since been called
                                // with another item, this late bitmap is ignored.
                                if (getTag() == item) {
                                    icon.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }, 0, true);
        imageReceiver.execute(item.menuUrl);
    }
}
