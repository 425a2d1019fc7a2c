package com.norvitix.stubs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;

/**
 * The plain map view shared by the map stand-ins (Google Maps v2, Baidu map 2.x/3.x): no tiles, a plain ground with the
 * markers the code added, drawn at their place for the camera (Web Mercator, 256 px tiles). A tap on a marker or on the
 * ground goes to the map's content, which calls the code's listeners.
 */
public class MapSurface extends FrameLayout {
    /** A marker on the map. */
    public interface Pin {
        double latitude();

        double longitude();

        /** The marker's picture, or null for a plain dot. */
        Bitmap icon(Resources resources);

        boolean shown();
    }

    /** What the map shows and who hears its taps. */
    public interface Content {
        List<? extends Pin> pins();

        /** A tap at (latitude, longitude); pin is the marker under it, or null. */
        void tapped(Pin pin, double latitude, double longitude);
    }

    public double latitude;
    public double longitude;
    public float zoom = 3;
    public float bearing;
    public Content content;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapSurface(Context context) {
        this(context, null);
    }

    public MapSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
    }

    /** Moves the camera to the point, zoom and bearing; a NaN part stays as it is. */
    public void moveCamera(double lat, double lng, float zoomLevel, float bearingDegrees) {
        if (!Double.isNaN(lat)) {
            latitude = lat;
            longitude = lng;
        }
        if (!Float.isNaN(zoomLevel)) {
            zoom = zoomLevel;
        }
        if (!Float.isNaN(bearingDegrees)) {
            bearing = bearingDegrees;
        }
        requestLayout();
        invalidate();
    }

    private List<? extends Pin> pins() {
        return content == null ? Collections.<Pin>emptyList() : content.pins();
    }

    private double worldSize() {
        return 256 * Math.pow(2, zoom) * getResources().getDisplayMetrics().density;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Screen position of a point for the current camera. */
    public float[] toScreen(double lat, double lng) {
        double world = worldSize();
        double x = ((lng - longitude) / 360) * world + getWidth() / 2.0;
        double y = (mercatorY(lat) - mercatorY(latitude)) * world + getHeight() / 2.0;
        return new float[] {(float) x, (float) y};
    }

    /** The point shown at a screen position: {latitude, longitude}. */
    public double[] fromScreen(float x, float y) {
        double world = worldSize();
        double lng = longitude + (x - getWidth() / 2.0) / world * 360;
        double my = mercatorY(latitude) + (y - getHeight() / 2.0) / world;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new double[] {lat, lng};
    }

    /** The topmost shown marker whose picture covers the screen position, or null. */
    public Pin pinAt(float x, float y) {
        List<? extends Pin> pins = pins();
        for (int i = pins.size() - 1; i >= 0; i--) {
            Pin pin = pins.get(i);
            if (!pin.shown()) {
                continue;
            }
            float[] p = toScreen(pin.latitude(), pin.longitude());
            Bitmap icon = pin.icon(getResources());
            float w = icon == null ? 24 : icon.getWidth();
            float h = icon == null ? 24 : icon.getHeight();
            if (x >= p[0] - w / 2 && x <= p[0] + w / 2 && y >= p[1] - h && y <= p[1]) {
                return pin;
            }
        }
        return null;
    }

    /** As a real map view, it takes the space it is offered, also where it is laid out at wrap_content. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(offered(widthMeasureSpec), offered(heightMeasureSpec));
    }

    private static int offered(int measureSpec) {
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureSpec), MeasureSpec.EXACTLY) : measureSpec;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        for (Pin pin : pins()) {
            if (!pin.shown()) {
                continue;
            }
            float[] p = toScreen(pin.latitude(), pin.longitude());
            Bitmap icon = pin.icon(getResources());
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
                canvas.drawCircle(p[0], p[1] - 12, 12, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && content != null) {
            double[] at = fromScreen(event.getX(), event.getY());
            content.tapped(pinAt(event.getX(), event.getY()), at[0], at[1]);
        }
        return true;
    }
}
