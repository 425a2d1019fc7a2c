/*
 * An image view that checks before each draw on API level 10 and below whether its bitmap has been
 * recycled. If it has, the view clears the image and reports an exception, then draws as normal.
 * The report carries the list position, screen height and ids set through setPosition.
 */
package com.norvitix.android.cn.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.hockeyapp.android.ExceptionHandler;

public class OverviewGridImageView extends ImageView {
	
	/**
	 * Tracks only bitmaps passed to setImageBitmap; a drawable set in any other way leaves this
	 * field unchanged.
	 */
	private Bitmap bitmap;
	private int position;
	private int screenHeight;
	private String photoId;
	private String reviewId;

	public OverviewGridImageView(Context context) {
		super(context);
	}
	
	public OverviewGridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OverviewGridImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		this.bitmap = bm;
		super.setImageBitmap(bm);
	}
	
	/**
	 * These values are used only in the recycled-bitmap report.
	 */
	public void setPosition(int position, int screenHeight, String photoId, String reviewId) {
		this.position = position;
		this.screenHeight = screenHeight;
		this.photoId = photoId;
		this.reviewId = reviewId;
	}

    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
	    if (Build.VERSION.SDK_INT <= 10 && bitmap != null && bitmap.isRecycled()) {
	    	// This also nulls the bitmap field through the override, so each recycled bitmap is
	    	// reported once and the draw below has no image to render.
	    	setImageBitmap(null);
	    	ExceptionHandler.saveException(new Exception("OverviewGridImageView is using an recycled bitmap position: " + position + " screenHeight: " + screenHeight + " photoId: " + photoId + " reviewId: " + reviewId), null);
	    }
        super.onDraw(canvas);
    }
}
