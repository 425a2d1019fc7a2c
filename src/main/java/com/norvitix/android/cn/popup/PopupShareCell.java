/*
 * A list row with an icon, a label and a separator. When inflated from XML, it reads attributes
 * from the CustomItem styleable. Index 0 supplies the label text, index 7 an image resource, and
 * index 17 whether the separator shows. Code can later change the label, image and separator
 * through the setters.
 */
package com.norvitix.android.cn.popup;

import android.app.Service;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;

public class PopupShareCell extends RelativeLayout {

	private ImageView img;
	private TextView text;
	private ImageView sep;
	
	public PopupShareCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public PopupShareCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PopupShareCell(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Service.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_share_cell, this);

		img = (ImageView) findViewById(R.id.popup_share_cell_img);
		text = (TextView) findViewById(R.id.popup_share_cell_txt);
		sep = (ImageView) findViewById(R.id.popup_share_cell_sep);
		
		// Only rows built from XML read attributes; rows created in code keep the layout's
		// defaults.
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.CustomItem);

			String tmpTitle;
			tmpTitle = typedArray.getString(0);
			if (tmpTitle != null && tmpTitle.length() > 0) {
				text.setText(tmpTitle);
			}
			
			// A resource id of 0 means none was given, so the layout's image is kept.
			int resId = typedArray.getResourceId(7, 0);
			if (resId != 0) {
				img.setImageResource(resId);
			}
			// The default is true, so the separator is touched only when the attribute is
			// explicitly false.
			boolean show = typedArray.getBoolean(17, true);
			if (!show) {
				showSep(show);
			}

			// Returns the array for reuse; it must not be read after this call.
			typedArray.recycle();
		}
	}

	public void showSep(boolean show) {
		if (sep != null) {
			sep.setVisibility(show?View.VISIBLE:View.GONE);
		}
	}
	
	/**
	 * A value of 0 is ignored, so this cannot clear the image.
	 */
	public void setImg(int resId) {
		if (resId != 0) {
			img.setImageResource(resId);
		}
	}
	
	public void setText(String title) {
		text.setText(title);
	}
	
	public void setText(int stringResource) {
		text.setText(stringResource);
	}
}
