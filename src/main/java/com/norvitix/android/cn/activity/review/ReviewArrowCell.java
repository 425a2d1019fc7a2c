/*
 * A row view inflated from arrow_selection_cell with a title, a warning text, a top separator and
 * a star, the last three shown or hidden by visibility. When built from XML, attributes from the
 * CustomItem styleable set the title, separator and star once; the public setters change them
 * later.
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
import com.norvitix.android.cn.model.RegionDetail;

public class ReviewArrowCell extends RelativeLayout {
	private final String TAG = "ReviewArrowCell";
	private TextView title;
	private TextView warning;
	/**
	 * Not read or written by any method here.
	 */
	private RegionDetail detail = null;
	private String langId = null;
	public ReviewArrowCell(Context context) {
		super(context);
		init(null);
	}
	

	public ReviewArrowCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public ReviewArrowCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	boolean showWarning = false;
	/**
	 * Runs from every constructor; attributes are read only when the view is inflated from XML. A
	 * title resource id of 0 or an unknown id makes getString throw NotFoundException, which is
	 * caught, leaving the layout's own title; an empty string also leaves it.
	 */
	private void init(AttributeSet attrs){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.arrow_selection_cell, this);
		title = (TextView)findViewById(2131493679);
		warning = (TextView)findViewById(R.id.warning);
		if (attrs!=null){
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.CustomItem);
			int resId = a.getResourceId(0, 0);
			String tmpStr;
			try {
				tmpStr = getContext().getResources().getString(resId);
			    if (tmpStr != null && tmpStr.length() > 0 && title != null) {
			    	title.setText(tmpStr);
			    }
			} 
			catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			
			// The separator shows unless the attribute is explicitly false, while the star stays
			// hidden unless it is explicitly true.
			boolean showSep = a.getBoolean(17, true);
			if (!showSep)
				hideSep(true);
			
			boolean showStar = a.getBoolean(18, false);
			showStar(showStar);
			
			// Returns the TypedArray to the system pool, so it must follow the last attribute
			// read.
			a.recycle();			
		}
	}
	
	/**
	 * Passing true hides the separator and false shows it; nothing happens if the layout has no
	 * separator.
	 */
	public void hideSep(boolean hide){
		View v = findViewById(R.id.topSep);
		if (v != null) {
			v.setVisibility(hide?View.GONE:View.VISIBLE);
		}
	}
	
	public void showStar(boolean show){
		View v = findViewById(R.id.star);
		if (v != null) {
			v.setVisibility(show?View.VISIBLE:View.GONE);
		}
	}
	
	public void setText(String text){
		title.setText(text);
	}
	
	/**
	 * The flag is stored even when the layout has no warning view.
	 */
	public void setShowWarning(boolean show) {
		showWarning = show;
		if (warning != null) {
			warning.setVisibility(showWarning?View.VISIBLE:View.GONE);
		}
	}
	
	/**
	 * The message replaces the warning text before it is shown, so a later setShowWarning(true)
	 * displays this replaced message rather than the layout's original one.
	 */
	public void setShowWarningWithOtherMessage(boolean show, String otherMessage){
		showWarning = show;
		if (warning != null) {
			warning.setText(otherMessage);
			warning.setVisibility(showWarning?View.VISIBLE:View.GONE);
		}
	}
	

	
}
