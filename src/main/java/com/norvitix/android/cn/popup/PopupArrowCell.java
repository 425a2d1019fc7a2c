/*
 * A list row that inflates popup_arrow_cell into itself. It exposes setText for its label and
 * hideSep to remove the separator image, for example on a final row.
 */
package com.norvitix.android.cn.popup;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.RegionDetail;

public class PopupArrowCell extends RelativeLayout {

	private TextView title;

	private RegionDetail detail = null;
	private String langId = null;
	private final String TAG="ReviewArrowCell";
	
	public PopupArrowCell(Context context) {
		super(context);
		init(null);
	}

	public PopupArrowCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PopupArrowCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * All constructors end here, and attrs is not read. Inflating with this as the root attaches
	 * the layout's children directly to this RelativeLayout.
	 */
	private void init(AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_arrow_cell, this);

		title = (TextView) findViewById(R.id.popup_arrow_txt);
	}
	
	/**
	 * There is no null check, so the layout must contain popup_arrow_txt.
	 */
	public void setText(String t) {
		title.setText(t);
	}
	
	public void hideSep() {
		// The separator is looked up on each call, and a layout without it is tolerated.
		ImageView iv = (ImageView)findViewById(R.id.popup_arrow_sep);
		if (iv != null) {
			iv.setVisibility(View.GONE);
		}
	}
}
