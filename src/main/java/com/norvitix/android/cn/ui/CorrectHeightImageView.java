package com.norvitix.android.cn.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ImageView whose height is corrected automatically to keep the aspect ratio of its drawable.
 */
public class CorrectHeightImageView extends ImageView {

	/**
	 * @see android.widget.ImageView#ImageView(Context)
	 */
	public CorrectHeightImageView(Context context) {
		super(context);
	}

	/**
	 * @see android.widget.ImageView#ImageView(Context, AttributeSet)
	 */
	public CorrectHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @see android.widget.ImageView#ImageView(Context, AttributeSet, int)
	 */
	public CorrectHeightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/* (non-Javadoc)
	 * @see android.widget.ImageView#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Get the image dimensions
		Drawable drawable = getDrawable();
		// The height is derived only when the drawable has a positive intrinsic size; otherwise
		// the height from the spec is kept.
		if ( drawable != null ) {
			int height = drawable.getIntrinsicHeight();
			int width = drawable.getIntrinsicWidth();
			if ( height > 0 && width > 0 ) {
				// Multiply before dividing in float so the ratio isn't truncated. For example,
				// width 300 and a 400x200 drawable give 300 * 200 / 400 = 150.
				parentHeight = (int) ((float)parentWidth * height / width);
			}
		}
		ViewGroup.LayoutParams param = this.getLayoutParams();
		param.height = parentHeight;
		this.setLayoutParams(param);
		setMeasuredDimension(parentWidth, parentHeight);
		// Call super
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


}
