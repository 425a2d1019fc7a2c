/*
 * An EditText that derives its height from the available width to keep a 241:46 shape, and
 * measures to exactly those sizes.
 */
package com.norvitix.android.cn.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class SearchKeywordViewKeywordEditText extends EditText {

	private final int STD_WIDTH = 241;
	private final int STD_HEIGHT = 46;
	
	public SearchKeywordViewKeywordEditText(Context context) {
		super(context);
	}
	
    public SearchKeywordViewKeywordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchKeywordViewKeywordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		// Example: a width of 482 gives 482 / 241 * 46 = 92. With a width of 0, the height from
		// the spec is kept as it is.
		if (width != 0) {
			// Keep the standard width to height ratio
			height = Math.round((float)width / (float)STD_WIDTH * (float)STD_HEIGHT);
		}
		
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	}

}
