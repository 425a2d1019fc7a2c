/*
 * Draws one ranked cell of a restaurant chart: a photo, a rank badge and a title. Each constructor
 * runs init, which inflates the cell layout into this view and caches its child views, so
 * updateFromItem can then be called with an item and its 1-based rank. updateFromItem tags the
 * cell with the item, sets the title and photo, and hands the badge to setAwardStatus. Rank 1 gets
 * its own badge image, sized from dimension resources, with no number; any other rank gets the
 * plain badge with the rank as text.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.model.chart.ChartListItem;
import com.norvitix.android.cn.ui.CustomImageView;

public class RestaurantChartCell extends RelativeLayout {
    protected final String TAG = "RestaurantChartCell";

    protected CustomImageView image;

    protected ImageView batchImg;

    protected TextView batchText;

    protected TextView title;

    protected String poiId = null;

    public RestaurantChartCell(final Context context) {
        super(context);
        this.init();
    }

    public RestaurantChartCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public RestaurantChartCell(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    /**
     * Must run before updateFromItem, because the child view fields stay null until the layout has
     * been inflated into this view. The image root is centred horizontally, and the no-image area
     * gets top padding from a dimension resource.
     */
    protected void init() {
        final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2130903189, this);

        this.image = (CustomImageView) this.findViewById(2131493588);
        this.batchImg = (ImageView) this.findViewById(2131493589);
        this.batchText = (TextView) this.findViewById(2131493590);
        this.title = (TextView) this.findViewById(2131493591);

        this.image.getRoot().setGravity(Gravity.CENTER_HORIZONTAL);
        this.image.getNoImageViewArea().setPadding(0, Math.round(this.getResources().getDimension(2131296336)), 0, 0);
    }

    /**
     * The item is stored as the view tag, so a click listener shared by many cells can read it
     * back with getTag. A null item clears the photo but still draws the rank badge. Exceptions
     * are caught and printed, so they never reach the code that is building the chart.
     */
    public void updateFromItem(final ChartListItem item, final int index) {
        try {
            this.setTag(item);

            if (null == item) {
                if (this.image != null) {
                    this.image.loadImageFromUrl(null);
                }

                this.setAwardStatus(index);
                return;
            }

            if (this.title != null) {
                this.title.setText(item.fullName());
            }
            this.setAwardStatus(index);

            Log.d(TAG, "loadImageFromUrl:" + item.photoUrlMedium + "|index:" + index);
            if (this.image != null) {
                this.image.loadImageFromUrl(item.photoUrlMedium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * index is the rank shown to the user and is 1-based. For example, 1 gives the special badge
     * with empty text, and 3 gives the plain badge with the text "3".
     */
    protected void setAwardStatus(final int index) {

        // the first place shows a crown badge without a number
        if (index == 1) {
            if (this.batchImg != null) {
                this.batchImg.setImageResource(2130838265);

                // The existing layout params object is changed in place, and the width and height
                // come from two dimension resources.
                final ViewGroup.LayoutParams p = this.batchImg.getLayoutParams();
                p.width = (int) this.getResources().getDimension(2131296350);
                p.height = (int) this.getResources().getDimension(2131296358);
            }
            if (this.batchText != null) {
                this.batchText.setText("");
            }
        } else {
            if (this.batchImg != null) {
                this.batchImg.setImageResource(2130838266);
            }
            if (this.batchText != null) {
                this.batchText.setText("" + index);
            }
        }
    }
}
