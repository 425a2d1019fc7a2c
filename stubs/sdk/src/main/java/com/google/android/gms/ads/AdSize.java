package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

/** Stand-in for Google Mobile Ads' AdSize: a banner size in dp. */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A width of -1 (FULL_WIDTH) gives negative pixels here, whereas Google Mobile Ads gives the
     * screen width.
     */
    public int getWidthInPixels(Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics()));
    }

    public int getHeightInPixels(Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics()));
    }
}
