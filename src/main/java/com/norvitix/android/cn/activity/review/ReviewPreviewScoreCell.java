/*
 * Shows a title and a score text inflated from a layout, with both texts optionally preset from
 * CustomItem XML attributes. The title's text size follows the stored line count, which setTitle
 * reapplies.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;

public class ReviewPreviewScoreCell extends RelativeLayout {
	private TextView title;
	private TextView score;
	
	private int numberOfLine = 1;
	
	public ReviewPreviewScoreCell(Context context) {
		super(context);
		init(null);
	}

	public ReviewPreviewScoreCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ReviewPreviewScoreCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

	/**
	 * Attribute index 0 gives the title resource and index 2 the score resource; a missing
	 * attribute reads as 0 and leaves that text as the layout has it.
	 */
	private void init(AttributeSet attrs) {
		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.module_review_preview_score_cell, this);
		title = (TextView) findViewById(R.id.title);
		score = (TextView) findViewById(R.id.score);
		
		if(attrs!=null)
		{
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomItem);
			int resId = a.getResourceId(0, 0);
			if(resId!=0)
				title.setText(resId);
			resId = a.getResourceId(2, 0);
			if(resId!=0)
				score.setText(resId);
			a.recycle();
		}
	}
	
	/**
	 * Reapplies the stored line count so the new title gets the matching size.
	 */
	public void setTitle(int res) {
		title.setText(res);
		setNumberOfLine(numberOfLine);
	}
	
	public void setScore(String _score)
	{
		score.setText(_score);
	}
	
	/**
	 * Any count above 1 shrinks the title to 10sp; 1 or less, including 0 or negative values,
	 * gives 24sp.
	 */
	public void setNumberOfLine(int line)
	{
		numberOfLine = line;
		if(numberOfLine>1)
		{
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}else{
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		}
	}
}
