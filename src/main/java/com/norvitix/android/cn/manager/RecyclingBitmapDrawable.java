package com.norvitix.android.cn.manager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.norvitix.android.cn.util.LogController;

/**
 * A BitmapDrawable that counts how many views show it and how many caches hold it. Its bitmap is
 * recycled once it has been shown and neither a view nor a cache keeps it any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int cacheRefCount = 0;
    private int displayRefCount = 0;
    private boolean hasBeenDisplayed = false;
    private String url;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap, String url) {
        super(res, bitmap);
        this.url = url;
    }

    /**
     * true when a view starts showing the drawable, false when it stops.
     */
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                displayRefCount++;
                hasBeenDisplayed = true;
            } else {
                displayRefCount--;
            }
        }
        checkState();
    }

    /**
     * true when a cache takes the drawable, false when it lets it go.
     */
    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheRefCount++;
            } else {
                cacheRefCount--;
            }
        }
        checkState();
    }

    private synchronized void checkState() {
        Bitmap bitmap = getBitmap();
        if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed
                && bitmap != null && !bitmap.isRecycled()) {
            LogController.log("RecyclingBitmapDrawable recycle " + url);
            bitmap.recycle();
        }
    }

    public synchronized int getCacheRefCount() {
        return cacheRefCount;
    }

    public synchronized int getDisplayRefCount() {
        return displayRefCount;
    }

    public synchronized boolean isHasBeenDisplayed() {
        return hasBeenDisplayed;
    }

    public String getUrl() {
        return url;
    }
}
