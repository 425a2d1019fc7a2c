/*
 * An image view that draws its drawable itself, applying the last matrix given to setImageMatrix.
 * The two overrides cache the drawable and the matrix while still passing them on to ImageView,
 * and onDraw uses only these cached values.
 */
package com.norvitix.android.cn.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotationImageView extends ImageView {

	public RotationImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	public RotationImageView(Context context) {
		super(context);
	}
	
	private Drawable mDrawable;
	private Matrix mDrawMatrix;
	
	@SuppressLint("WrongCall")
	@Override
	protected void onDraw(Canvas canvas) {
		// The saved count is restored afterwards so the concatenated matrix does not affect later
		// drawing on this canvas.
		int saveCount = canvas.getSaveCount();
		canvas.save(); 
			if (mDrawable != null) {
				if (mDrawMatrix != null) {
					canvas.concat(mDrawMatrix);
				}
				mDrawable.draw(canvas);
			}
		canvas.restoreToCount(saveCount);
	}
	
	@Override
	public void setImageDrawable(Drawable d) {
		mDrawable = d;
		super.setImageDrawable(d);
	}
	
	@Override
	public void setImageMatrix(Matrix m) {
		mDrawMatrix = m;
		super.setImageMatrix(m);
	}
}
