/*
 * A cell view inflated from image_choosing_cell with an icon and a title, both filled once from
 * CustomItem attributes when the view comes from XML. Built in code without attributes, it keeps
 * what the layout defines, and no method here changes them afterwards.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;

public class ReviewImageChoosingCell extends RelativeLayout {
	private ImageView image;
	private TextView title;
	
	public ReviewImageChoosingCell(Context context) {
		super(context);
		init(null);
	}
	

	public ReviewImageChoosingCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public ReviewImageChoosingCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	/**
	 * Runs from every constructor, so the layout is always inflated before the attributes are
	 * read.
	 */
	private void init(AttributeSet attrs){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.image_choosing_cell, this);
		image = (ImageView)findViewById(R.id.image);
		title = (TextView)findViewById(2131493710);
		
		// The title id defaults to 0, and an absent or unknown id makes getString throw
		// NotFoundException, which is caught so inflation goes on with the layout's title. Unlike
		// ReviewArrowCell, an empty string resource still replaces the title.
		if (attrs!=null){
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.CustomItem);
			int resId = a.getResourceId(0, 0);
			String tmpStr;
			try {
				tmpStr = getContext().getResources().getString(resId);
			    if (title != null) {
			    	title.setText(tmpStr);
			    }
			} 
			catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			
			resId = a.getResourceId(7, 0);
			// The icon is set only for a positive id, so a missing attribute leaves the layout's
			// own image.
			if (resId > 0) {
				try {
					if (image != null) {
						image.setImageResource(resId);
					}
				} 
				catch (Resources.NotFoundException e) {
						e.printStackTrace();
				}
			}
						
			// Returns the TypedArray to the pool, so it must follow the last read.
			a.recycle();			
		}
	}
}
