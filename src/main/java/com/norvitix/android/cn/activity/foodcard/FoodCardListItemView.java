/*
 * List row showing a food card category name next to an arrow icon, restyled by a numeric theme
 * id. Every constructor calls init, which inflates the row layout into this view and keeps the
 * text and arrow views. setItemName and setTheme rely on those fields, so they work only after
 * construction. The theme ids are the same 201 to 204 values FoodCardActivity uses for its
 * colours.
 */
package com.norvitix.android.cn.activity.foodcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;

public class FoodCardListItemView extends RelativeLayout {
    private TextView itemNameView;
    private ImageView arrowIcon;

    public FoodCardListItemView(Context context) {
        super(context);
        init();
    }

    public FoodCardListItemView(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FoodCardListItemView(Context context,
                                AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setItemName(String name) {
        itemNameView.setText(name);
    }

    private void init() {
        // The row layout is attached to this RelativeLayout, so the found views are this row's own
        // children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_foodcard_listitem, this);
        itemNameView = (TextView) v.findViewById(R.id.text_listitem_foodcard);
        arrowIcon = (ImageView) v.findViewById(R.id.imgView_listitem_foodcard);
    }

    /**
     * 201 gives red, 202 green and 203 blue text and arrow; 204 gives the yellow arrow. Any other
     * id, such as 0, is styled the same as 201.
     */
    public void setTheme(int theme) {
        switch (theme) {
            case 201:
                itemNameView.setTextAppearance(getContext(), R.style.red_text_job_listitem);
                arrowIcon.setImageResource(R.drawable.sel_btn_arrow_next_red);
                break;
            case 202:
                itemNameView.setTextAppearance(getContext(), R.style.green_text_job_listitem);
                arrowIcon.setImageResource(R.drawable.sel_btn_arrow_next_green);
                break;
            case 203:
                itemNameView.setTextAppearance(getContext(), R.style.blue_text_job_listitem);
                arrowIcon.setImageResource(R.drawable.sel_btn_arrow_next_blue);
                break;
            case 204:
                itemNameView.setTextAppearance(getContext(), R.style.red_text_job_listitem);
                arrowIcon.setImageResource(R.drawable.sel_btn_arrow_next_yellow);
                break;
            default:
                itemNameView.setTextAppearance(getContext(), R.style.red_text_job_listitem);
                arrowIcon.setImageResource(R.drawable.sel_btn_arrow_next_red);
                break;
        }
    }
}
