package com.norvitix.android.cn.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvitix.android.cn.manager.RecyclingBitmapDrawable;
import com.norvitix.android.cn.util.DeviceUtil;

import net.hockeyapp.android.ExceptionHandler;

/**
 * ImageView that tells a RecyclingBitmapDrawable when it starts and stops being shown. The new
 * drawable is marked displayed before the old one is released, so setting the same drawable again
 * never drops its count to zero in between.
 */
public class OverviewDoorPhotoImageView extends ImageView {

	public OverviewDoorPhotoImageView(Context context) {
		super(context);
	}
	
	public OverviewDoorPhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    /**
     * Switches to MATRIX scaling and scales from the top-left so the drawable's width equals the
     * device width. For example, a 1080 device and a 540 image give a scale of 2.0. With no
     * drawable the exception is ignored and the frame is still set.
     */
    public boolean setPublicFrame(int l, int t, int r, int b) {
         setScaleType(ScaleType.MATRIX);
         try {
		         // Scale the image so that its width matches the device width
		         Matrix m = getImageMatrix();
		         float scale = (float)DeviceUtil.getDeviceWidth(getContext()) / (float)getDrawable().getIntrinsicWidth();
		         m.setScale(scale, scale, 0, 0);
		         setImageMatrix(m);
         } catch (Exception ex) {}
         return super.setFrame(l, t, r, b);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	// Clearing the drawable marks the old one as no longer displayed before the view leaves
    	// the window.
    	setImageDrawable(null);
        super.onDetachedFromWindow();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();

        // Call super to set new Drawable
        super.setImageDrawable(drawable);

        // Notify new Drawable that it is being displayed
        notifyDrawable(drawable, true);

        // Notify old Drawable so it is no longer being displayed
        notifyDrawable(previousDrawable, false);
    }

    /**
     * Notifies the drawable that it's displayed state has changed.
     *
     * @param drawable
     * @param isDisplayed
     */
    private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            // The drawable is a RecyclingBitmapDrawable, so notify it
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        }
    }

    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
	    // On API 10 and below, a recycled bitmap is dropped and reported with its counts and URL.
	    // Drawing then continues with no drawable.
	    if (Build.VERSION.SDK_INT <= 10) {
	        Drawable drawable = getDrawable();
	        if (drawable instanceof RecyclingBitmapDrawable) {
	            RecyclingBitmapDrawable bitmapDrawable = (RecyclingBitmapDrawable)drawable;
	            Bitmap b = bitmapDrawable.getBitmap();
	            if (b != null && b.isRecycled()) {
	                setImageDrawable(null);
	                ExceptionHandler.saveException(new Exception("OverviewDoorPhotoImageView is using an recycled bitmap "
	                		+ " CacheRefCount:" + bitmapDrawable.getCacheRefCount()
	                		+ " DisplayRefCount:" + bitmapDrawable.getDisplayRefCount()
	                		+ " isHasBeenDisplayed:" + bitmapDrawable.isHasBeenDisplayed()
	                		+ " Url:" + bitmapDrawable.getUrl())
	                		, null);
	            }
	        }
	    }
        super.onDraw(canvas);
    }
}
