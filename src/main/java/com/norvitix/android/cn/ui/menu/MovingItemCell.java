/*
 * An ImageView that draws a given bitmap scaled to a requested width and height, using its own
 * Matrix and an anti-aliased, filtered Paint. It uses the normal ImageView drawing only while no
 * bitmap is set.
 */
package com.norvitix.android.cn.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MovingItemCell extends ImageView {
	
	private Paint imagePaint;
	private Matrix imageMatrix;
	private Bitmap bitmap;
	
	public MovingItemCell(Context context) {
        super(context);
        init();
    }

    public MovingItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovingItemCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        imageMatrix = new Matrix();
		imagePaint = new Paint();
		// Without this, the view could skip onDraw, and the custom bitmap path would never run.
		setWillNotDraw(false);
    	imagePaint.setAntiAlias(true);
    	imagePaint.setDither(true);
    	imagePaint.setFilterBitmap(true);    
    }
    
    /**
     * This overload stores the bitmap in its own field instead of calling super.setImageBitmap, so
     * ImageView's drawable is left alone. The scale maps the bitmap onto the given size: a 100x50
     * bitmap with 200 and 100 gives a scale of 2 on both axes.
     */
    public void setImageBitmap(Bitmap bitmap, float imageWidth, float imageHeigh) {
    	this.bitmap = bitmap;
		if (bitmap != null) {
			imageMatrix.reset();
			imageMatrix.setScale(imageWidth / bitmap.getWidth(), imageHeigh / bitmap.getHeight());
		}
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			// The filtered Paint smooths the result when the matrix stretches or shrinks the
			// bitmap.
			canvas.drawBitmap(bitmap, imageMatrix, imagePaint);
		} else {
			super.onDraw(canvas);
		} 
	}
}
