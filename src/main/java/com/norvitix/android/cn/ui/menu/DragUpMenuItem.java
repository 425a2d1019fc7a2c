/*
 * Menu entry view that inflates a fixed icon-and-text layout and can override its title and icon
 * through CustomItem XML attributes.
 */
package com.norvitix.android.cn.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;

public class DragUpMenuItem extends RelativeLayout {
    private ImageView dragUpMenuItemIcon;
    private TextView text;

    public DragUpMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public DragUpMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DragUpMenuItem(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_drag_up_menu_normal_item, this);
        dragUpMenuItemIcon = (ImageView) findViewById(R.id.drag_up_menu_item_icon);
        text = (TextView) findViewById(R.id.drag_up_menu_item_text);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CustomItem);
            // Attribute 0 is the title; a null or empty value keeps the text defined in the
            // layout.
            String tmpTitle = a.getString(0);

            if (tmpTitle != null && tmpTitle.length() > 0) {
                text.setText(tmpTitle);
            }

            // Attribute 7 is the icon resource; 0 means none was given, so the layout's icon
            // stays.
            int ref = a.getResourceId(7, 0);
            if (ref != 0) {
                dragUpMenuItemIcon.setImageResource(ref);
            }
            // Returns the styled attributes to the system once both values are read; the array
            // must not be used after this.
            a.recycle();
        }
    }
}
