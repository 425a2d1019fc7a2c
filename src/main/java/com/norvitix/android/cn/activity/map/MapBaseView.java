/*
 * Shared base for map views. It inflates the map layout into itself and holds the device and
 * current coordinates, the index-to-label table and a weakly held selection callback. It also
 * builds numbered marker icons, both as BitmapDescriptor and as Drawable. Subclasses override
 * initMap, initLocation and pointerDirectionChanged; locationUpdated here only re-aims the
 * direction pointer.
 */
package com.norvitix.android.cn.activity.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class MapBaseView extends LinearLayout {

  protected LinearLayout mapContainer;

  /**
   * Stored device position used for locating and for the pointer; currentLatitude and
   * currentLongitude hold the latest reported fix.
   */
  protected float myLatitude;
  protected float myLongitude;
  protected float currentLatitude;
  protected float currentLongitude;

  /**
   * Held weakly so the view does not keep the callback's owner alive; once the callback is
   * collected, notifyOnSelect does nothing.
   */
  protected WeakReference<ORAPITaskCallback> itemOnSelectCallback;

  protected void onStop() {
  }

  protected void onPause() {
  }

  protected void onResume() {
  }

  public MapBaseView(Context context) {
    super(context);
    init();
  }

  public MapBaseView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @SuppressLint("NewApi")
  public MapBaseView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Labels of 100 or more use the _99 artwork; all others use the _9 artwork, which gets text
   * drawn on it.
   */
  protected int getMarkerResId(int index) {
    return index >= 100 ? R.drawable.ic_map_markericon_99 : R.drawable.ic_map_markericon_9;
  }

  protected int getHighlightMarkerResId(int index) {
    return index >= 100 ? R.drawable.ic_map_markericon_selected_99 : R.drawable.ic_map_markericon_selected_9;
  }

  /**
   * Called by every constructor; it inflates the layout into this view itself, so R.id.map can be
   * found as a child right after.
   */
  protected void init() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.activity_map_view, this);
    mapContainer = (LinearLayout) findViewById(R.id.map);
  }

  public void initMap(Context context) {

  }

  public void initLocation(float latitude, float longitude, int zoom, boolean updateCamera, boolean enableMoveAnimation) {

  }

  /**
   * The default only re-aims the pointer; subclasses may record the fix first.
   */
  public void locationUpdated(float latitude, float longitude) {
    this.pointerDirectionChanged();
  }

  public void pointerDirectionChanged() {

  }

  public void setOnSelectCallback(ORAPITaskCallback callback) {
    this.itemOnSelectCallback = new WeakReference<ORAPITaskCallback>(callback);
  }

  public void notifyOnSelect(String result) {
    if (itemOnSelectCallback != null && itemOnSelectCallback.get() != null)
      itemOnSelectCallback.get().onPostExecuteCallback(result);
  }

  /**
   * Maps a marker's 1-based index to the label it was created with, so a highlighted icon can be
   * rebuilt with the same text.
   */
  protected HashMap<Integer, String> descDict = new HashMap<Integer, String>();

  protected double toRadians(float degrees) {
    return degrees * Math.PI / 180.0D;
  }

  protected double sin(float degrees) {
    double radians = toRadians(degrees);
    return Math.sin(radians);
  }

  protected double cos(float degrees) {
    double radians = toRadians(degrees);
    return Math.cos(radians);
  }

  // bearing in degrees from the user's position to the point of interest
  protected float getRotation(float userLat, float userLong, float poiLat, float poiLong) {
    // atan2 returns an angle from -180 to 180 degrees, measured clockwise from north. With equal
    // longitudes and the point further north, the first argument is 0 and the second is positive,
    // which gives 0.
    float angle = (float) (Math.atan2(sin(poiLong - userLong) * cos(poiLat), cos(userLat) * sin(poiLat) - sin(userLat) * cos(poiLat) * cos(userLong - poiLong)) * 180.0D / Math.PI);
    return angle;
  }

  /**
   * "+" and any label under 100 get the text drawn on the base icon; this includes non-numeric
   * labels, which parse to 0. Numbers of 100 or more use the plain _99 artwork with no text. So
   * "7" draws 7 on the _9 icon, while "120" returns the _99 icon as it is.
   */
  protected BitmapDescriptor getGoogleIcon(String desc, boolean isHighlight) {
    BitmapDescriptor icon;
    if (desc.equals("+")) {
      Bitmap img = writeOnDrawable(isHighlight ? getHighlightMarkerResId(0) : getMarkerResId(0), "+", isHighlight);
      icon = BitmapDescriptorFactory.fromBitmap(img);
    } else {
      int num = NumberUtil.tryParseInt(desc, 0);
      if (num >= 100) {
        icon = BitmapDescriptorFactory.fromResource(isHighlight ? getHighlightMarkerResId(num) : getMarkerResId(num));
      } else {
        Bitmap img = writeOnDrawable(isHighlight ? getHighlightMarkerResId(0) : getMarkerResId(0), desc, isHighlight);
        icon = BitmapDescriptorFactory.fromBitmap(img);
      }
    }
    return icon;
  }

  /**
   * Same selection as getGoogleIcon, returned as a Drawable instead of a BitmapDescriptor.
   */
  protected Drawable getBaiduIcon(String desc, boolean isHighlight) {
    Drawable drawable;
    if (desc.equals("+")) {
      Bitmap img = writeOnDrawable(isHighlight ? getHighlightMarkerResId(0) : getMarkerResId(0), "+", isHighlight);
      drawable = new BitmapDrawable(getResources(), img);
    } else {
      int num = NumberUtil.tryParseInt(desc, 0);
      if (num >= 100) {
        drawable = (getResources().getDrawable(isHighlight ? getHighlightMarkerResId(num) : getMarkerResId(num)));
      } else {
        Bitmap img = writeOnDrawable(isHighlight ? getHighlightMarkerResId(0) : getMarkerResId(0), desc, isHighlight);
        drawable = new BitmapDrawable(getResources(), img);
      }
    }
    return drawable;
  }

  protected BitmapDescriptor getGoogleSingleIcon() {
    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_locate_restaurant);

    return icon;
  }

  protected Drawable getBaiduSingleIcon() {
    return getResources().getDrawable(R.drawable.ic_locate_restaurant);

  }

  protected Bitmap writeOnDrawable(int drawableId, String text, boolean isHightlight) {

    // Resource bitmaps decode as immutable, so a mutable ARGB_8888 copy is made for the Canvas to
    // draw on.
    Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

    Paint paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(isHightlight ? (Color.rgb(100, 79, 64)) : Color.WHITE);
    paint.setTextSize(getResources().getDimension(R.dimen.restaurant_type));
    paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
    paint.setAntiAlias(true);
    paint.setFakeBoldText(true);
    paint.setTextAlign(Paint.Align.CENTER);

    Canvas canvas = new Canvas(bm);
    // Center alignment at the midpoint puts the text's horizontal center in the middle, with its
    // baseline on the vertical middle, so the glyphs sit just above center.
    canvas.drawText(text, bm.getWidth() / 2, bm.getHeight() / 2, paint);

    return bm;
  }

}
