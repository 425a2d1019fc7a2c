/*
 * Shows a title and a content text from its layout. The title and the separator's visibility can
 * be preset from CustomItem XML attributes, and setContent, resetTitle and hideSep change them at
 * runtime.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;

public class ReviewPreviewTextCell extends RelativeLayout {
	private TextView title;
	private TextView content;
	
	public ReviewPreviewTextCell(Context context) {
		super(context);
		init(null);
	}

	public ReviewPreviewTextCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ReviewPreviewTextCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

	private void init(AttributeSet attrs) {
		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.module_review_preview_text_cell, this);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		
		if(attrs!=null)
		{
			// Index 0 holds the title string resource, and index 17 says whether the sep1
			// separator is shown, defaulting to shown.
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomItem);
			int resId = a.getResourceId(0, 0);
			
			
		    String tmpStr;
			// When the title attribute is absent, resId is 0 and getString throws
			// Resources.NotFoundException, which is caught and printed, so the cell still builds
			// with the layout's own title.
			try {
				tmpStr = getContext().getResources().getString(resId);
				if(tmpStr != null && tmpStr.length() > 0 && title != null){
					title.setText(tmpStr);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			boolean showSep = a.getBoolean(17, true);
			if(!showSep)
				hideSep(true);
			a.recycle();
		}
	}
	
	/**
	 * Does nothing if the layout has no sep1 view; GONE also frees the separator's space, unlike
	 * INVISIBLE.
	 */
	public void hideSep(boolean hide) {
		View v = findViewById(R.id.sep1);
		if (v != null) {
			v.setVisibility(hide ? GONE : VISIBLE);
		}
	}
	
	public void setContent(String text)
	{
		content.setText(text);
	}

	public void resetTitle(String mOtherTitle) {
		title.setText(mOtherTitle);
	}
}
