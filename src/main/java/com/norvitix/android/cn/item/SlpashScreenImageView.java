/*
 * Draws a splash image over a larger glow image; both are decoded once from resources at
 * construction. Each draw scales about the canvas centre: the scale makes the splash bitmap 80
 * density-independent pixels wider than the canvas, and the glow uses 1.2 times that scale. The
 * glow is drawn first, so the splash lies on top, and both use the same offset and bitmap
 * filtering.
 */
package com.norvitix.android.cn.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.zxing.client.android.R;
import com.norvitix.android.cn.util.DeviceUtil;

public class SlpashScreenImageView extends ImageView {

	private final int STD_IMAGE_WIDTH = 400;
	private final int STD_IMAGE_HEIGHT = 402;
	private final int STD_VISIBLE_WIDTH = 320;
	
	private Bitmap slpashScreenBitmap;
	private Bitmap glowEffectBitmap;
	private float denstity = 0;
	
	public SlpashScreenImageView(Context context) {
		super(context);
		init();
	}
	
	public SlpashScreenImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SlpashScreenImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Clears the will-not-draw flag so that this view's onDraw is called.
		setWillNotDraw(false);
		
		denstity = DeviceUtil.getDeviceDenstity(getContext());
		
		slpashScreenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slpashscreen);
		glowEffectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slpashscreen_glow);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a canvas 480 wide, a density of 1.5 and a 400 px bitmap give newWidth 600, a
		// ratio of 1.5 and left = (480 - 400) / 2 = 40; because the scale is about the centre, the
		// image grows outward from there.
		int newWidth = Math.round(canvas.getWidth() + denstity * 80.0f);
		float ratio = (float)newWidth / (float)slpashScreenBitmap.getWidth();
		float left = (canvas.getWidth() - slpashScreenBitmap.getWidth()) / 2;
		float top = (float)canvas.getHeight() * 0.1f;
		
		Matrix glowMatrix = new Matrix();
		glowMatrix.setScale(ratio * 1.2f, ratio * 1.2f, canvas.getWidth() / 2, canvas.getHeight() / 2);
		// setMatrix replaces the canvas matrix rather than adding to it, so the second call
		// overwrites the glow's scale.
		canvas.setMatrix(glowMatrix);
		canvas.drawBitmap(glowEffectBitmap, left, top, new Paint(Paint.FILTER_BITMAP_FLAG));
		
		Matrix matrix = new Matrix();
		matrix.setScale(ratio, ratio, canvas.getWidth() / 2, canvas.getHeight() / 2);
		canvas.setMatrix(matrix);

		canvas.drawBitmap(slpashScreenBitmap, left, top, new Paint(Paint.FILTER_BITMAP_FLAG));
		
	}
}
