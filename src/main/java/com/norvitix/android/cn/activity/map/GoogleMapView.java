/*
 * Shows a Google map inside a host FragmentActivity. On it, it places numbered markers, a single
 * place marker, the device's location dot and a rotated arrow ground overlay. initMap attaches or
 * reuses the map fragment, but the map may not be ready yet. So later calls go through trySetMap,
 * which configures the map's UI, location source and listeners once a map is available, and some
 * calls are posted to run one second later. Marker snippets hold a 1-based index that links clicks
 * to descDict and to the zero-based index sent through notifyOnSelect. The arrow overlay is
 * re-aimed when the selection or location changes and resized when the zoom changes.
 */
package com.norvitix.android.cn.activity.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

public class GoogleMapView extends MapBaseView {
  /**
   * Null until the map fragment yields a map; most methods check it, or mapInitiated, before
   * drawing.
   */
  private GoogleMap map_Google;
  private Marker directionMarker;
  /**
   * Set once updateMyLoc has pushed a location into the map's location layer; locationUpdated and
   * pointerDirectionChanged act only after that.
   */
  private boolean locationMarkerExists = false;
  /**
   * True while a bearing change from updateCamera is pending. The camera change listener clears
   * it, so compass updates that arrive before the map reports the move are dropped.
   */
  private boolean googleCameraChange = false;

  /**
   * Camera start values copied from GoogleMapOptions by the options constructor and handed to a
   * newly created map fragment in initMap; with the other constructors they stay 0, 0 and zoom 1.
   */
  double initLat = 0;
  double initLong = 0;
  float initZoom = 1;
  /**
   * Set by trySetMap after the map has been configured; locate, highlight and overlay code do
   * nothing until then.
   */
  boolean mapInitiated = false;

  private GroundOverlay mGroundOverlay;
  private SupportMapFragment supportMapFragment;
  /**
   * Listener handed over by the map's location layer while it is active; updateMyLoc pushes
   * positions through it, and it is null before activation and after deactivation.
   */
  private LocationSource.OnLocationChangedListener mapLocationChangedListener;

  private Marker singleRestaurantMarker;

  /**
   * Zoom at which the arrow overlay was last sized; it starts at 0, so the first sizing at any
   * non-zero zoom runs.
   */
  private float zoomLevel;

  /**
   * Position last passed to setGroundOverlayDemin, reused by the camera change listener to resize
   * the arrow.
   */
  private double mGroundOverlayLat;
  private double mGroundOverlayLong;

  public GoogleMapView(Context context, GoogleMapOptions options) {
    super(context);

    // Only the camera target and zoom are kept; the other option flags are not read here.
    initLat = options.getCamera().target.latitude;
    initLong = options.getCamera().target.longitude;
    initZoom = options.getCamera().zoom;
  }

  /**
   * Builds options with zoom controls, compass and tilt turned off. The given zoom is used only
   * when both coordinates are non-zero; otherwise zoom 16 is used, so (0, 114.1, 12) gives zoom 16
   * at that target.
   */
  public static GoogleMapOptions getGoogleMapOptions(float latitude, float longitude, int zoom) {
    if (latitude != 0 && longitude != 0) {
      return new GoogleMapOptions().camera(new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom).build()) //
          .zoomControlsEnabled(false)//
          .compassEnabled(false)//
          .tiltGesturesEnabled(false);
    } else {
      return new GoogleMapOptions().camera(new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build()).zoomControlsEnabled(false).compassEnabled(false).tiltGesturesEnabled(false);
    }
  }

  public GoogleMapView(Context context) {
    super(context);
  }

  public GoogleMapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GoogleMapView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @SuppressLint("NewApi")
  @Override
  public void initMap(Context context) {
    // A fixed tag lets a recreated activity find and reuse the fragment already in the manager
    // instead of adding a second one under R.id.map.
    String tag = "map_fragment_tag";
    FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
    Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(tag);
    if (fragment instanceof SupportMapFragment) {
      supportMapFragment = (SupportMapFragment) fragment;
    } else {
      supportMapFragment = new SupportMapFragment();
      supportMapFragment.setInitLocation(initLat, initLong, initZoom);
      fragmentTransaction.replace(R.id.map, supportMapFragment, tag);
      // commit only schedules the transaction, so a fresh fragment may have no map yet and
      // map_Google can be null after this; later calls fetch the map again through trySetMap.
      fragmentTransaction.commit();
    }
    map_Google = supportMapFragment.getMap();
  }

  /**
   * Adopts googleMap and configures it: rotation, indoor maps, the my-location button and the
   * compass off, the my-location layer on with this view's own location source, plus marker click
   * and camera change listeners. Returns false for a null map, or when setup has already run but
   * map_Google is null; otherwise the setup runs again on each call and returns true.
   */
  private boolean trySetMap(GoogleMap googleMap) {
    if (null == googleMap) {
      return false;
    }
    if (mapInitiated && (!mapInitiated || this.map_Google == null)) {
      return false;
    }

    this.map_Google = googleMap;

    map_Google.getUiSettings().setRotateGesturesEnabled(false);

    map_Google.setMyLocationEnabled(true);
    map_Google.setIndoorEnabled(false);
    map_Google.getUiSettings().setMyLocationButtonEnabled(false);
    map_Google.getUiSettings().setCompassEnabled(false);

    // Custom source: the map hands over its listener on activate, and updateMyLoc feeds positions
    // through it in place of the platform provider.
    map_Google.setLocationSource(new LocationSource() {

      @Override
      public void activate(OnLocationChangedListener listener) {
        mapLocationChangedListener = listener;

      }

      @Override
      public void deactivate() {
        mapLocationChangedListener = null;
      }
    });

    map_Google.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
      @Override
      public boolean onMarkerClick(Marker mrkr) {
        // Snippets carry the 1-based index set in addMarker; a missing or unparsable snippet
        // yields 0 and the click is ignored. Snippet "3" highlights the marker and notifies "2".
        String snp = mrkr.getSnippet();

        if (!StringUtil.isStringNullOrNoLength(snp)) {
          int index = NumberUtil.tryParseInt(snp, 0);
          if (index != 0) {
            marker_OnClicked(mrkr);
            index--;
            String msg = index + "";
            notifyOnSelect(msg);
          }
        }

        // Returning false keeps the map's default click handling.
        return false;
      }
    });

    map_Google.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

      @Override
      public void onCameraChange(CameraPosition position) {
        // Resizes the arrow at its last position (skipped unless the zoom changed) and clears the
        // flag so updateCamera can apply the next bearing.
        setGroundOverlayDemin(mGroundOverlayLat, mGroundOverlayLong);
        googleCameraChange = false;
      }
    });

    mapInitiated = true;

    return true;
  }

  /**
   * Stores the device position, then centers on it. If no map is available yet, it retries once
   * after one second and replaces a zoom of 0 with 16; the immediate path passes the zoom
   * unchanged.
   */
  @Override
  public void initLocation(final float latitude, final float longitude, final int zoom, final boolean updateCamera, final boolean enableMoveAnimation) {
    myLatitude = latitude;
    myLongitude = longitude;
    trySetMap(supportMapFragment.getMap());
    if (null == map_Google) {
      Log.d("GoogleMapview", "cannot get map");

      postDelayed(new Runnable() {
        @Override
        public void run() {
          locateDevice(0 == zoom ? 16 : zoom, updateCamera, enableMoveAnimation);
        }
      }, 1000);
      return;
    }

    locateDevice(zoom, updateCamera, enableMoveAnimation);
  }

  /**
   * Pushes the device position into the location layer and redraws the arrow. If updateCamera is
   * set, it then jumps to the stored position at zoom 16 and zooms to the requested level, either
   * animated over 2000 ms or at once. With zoom 20 and animation, the view starts at 16 and eases
   * to 20.
   */
  private void locateDevice(final int zoom, boolean updateCamera, boolean enableMoveAnimation) {
    trySetMap(supportMapFragment.getMap());
    if (null == map_Google) {
      Log.d("GoogleMapview", "cannot get map");
      return;
    }

    LatLng loc = new com.google.android.gms.maps.model.LatLng(myLatitude, myLongitude);

    BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);

    if (updateMyLoc()) {
      pointerDirectionChanged();
    }

    if (updateCamera) {
      Log.d("GoogleMapView", String.format("move to location: %f, %f, zoom: %d", loc.latitude, loc.longitude, 16));
      map_Google.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16));
      Log.d("GoogleMapView", String.format("zoom in: %d", zoom));
      if (enableMoveAnimation) {
        map_Google.animateCamera(CameraUpdateFactory.zoomTo(zoom), 2000, null);
      } else {
        map_Google.moveCamera(CameraUpdateFactory.zoomTo(zoom));
      }
    }
  }

  /**
   * Reports the GPS service's chosen location, not myLatitude/myLongitude, to the map's location
   * layer. Returns false, leaving locationMarkerExists unchanged, while the layer has not
   * activated the source.
   */
  private boolean updateMyLoc() {
    if (mapLocationChangedListener != null) {
      mapLocationChangedListener.onLocationChanged(GeneralServiceFactory.getGPSService(NorvitixApp.getNorvitixApp()).getLocationByCondition());
      locationMarkerExists = true;
      return true;
    }
    return false;
  }

  /**
   * Recenters while keeping the current zoom; does nothing before the map is set up.
   */
  public void locate(final float latitude, float longitude) {
    if (!mapInitiated)
      return;
    if (null == map_Google) {
      return;
    }

    LatLng loc = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
    Log.d("GoogleMapView", String.format("move to location: %f, %f", loc.latitude, loc.longitude));
    map_Google.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, map_Google.getCameraPosition().zoom));
  }

  /**
   * Recenters at an explicit zoom, with the same setup checks.
   */
  public void locate(final float latitude, float longitude, final int zoom) {
    if (!mapInitiated)
      return;
    if (null == map_Google) {
      return;
    }

    LatLng loc = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
    Log.d("GoogleMapView", String.format("move to location: %f, %f, zoom: %d", loc.latitude, loc.longitude, 16));

    map_Google.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, zoom));
  }

  /**
   * Runs only when both stored coordinates are non-zero; a position with either coordinate at 0
   * counts as unknown here.
   */
  public void locateUser() {
    if (myLatitude != 0 && myLongitude != 0) {

      tryInitLocationMarker();
      locate(myLatitude, myLongitude);
    }
  }

  /**
   * Pushes a location to the layer once, provided the map is set up, at least one stored
   * coordinate is non-zero and no push has succeeded yet.
   */
  public void tryInitLocationMarker() {
    if (!mapInitiated)
      return;
    if (0 == myLatitude && 0 == myLongitude)
      return;

    if (!locationMarkerExists) {

      LatLng loc = new com.google.android.gms.maps.model.LatLng(myLatitude, myLongitude);

      BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);

      updateMyLoc();
    }
  }

  /**
   * Records the new fix. It forwards it (through the superclass to pointerDirectionChanged) only
   * after a location has reached the map layer once and the push succeeds again now.
   */
  @Override
  public void locationUpdated(float latitude, float longitude) {

    currentLatitude = latitude;
    currentLongitude = longitude;
    boolean updated = false;
    if (locationMarkerExists) {
      updated = updateMyLoc();
    }
    if (updated)
      super.locationUpdated(latitude, longitude);
  }

  /**
   * The selected marker, and the highlighted copy drawn over it while the original is hidden.
   */
  private Marker curItem;
  private Marker highlightItem;

  /**
   * Restores the previous selection by showing its original marker and removing its highlight
   * copy. For a marker whose snippet parses to a non-zero index, it then adds a highlighted icon
   * built from descDict at the same spot and hides the original. curItem is updated even when no
   * highlight is drawn, and the arrow is re-aimed at it.
   */
  public void highlightUpdated(Marker mrkr) {
    if (null != curItem) {
      curItem.setVisible(true);
      if (null != highlightItem) {
        highlightItem.remove();
        highlightItem = null;
      }
    }

    if (mapInitiated && (null != map_Google)) {

      String indexInfo = mrkr.getSnippet();

      if (!StringUtil.isStringNullOrNoLength(indexInfo)) {
        int index = NumberUtil.tryParseInt(indexInfo, 0);
        if (index != 0) {
          LatLng loc = new com.google.android.gms.maps.model.LatLng(mrkr.getPosition().latitude, mrkr.getPosition().longitude);
          String desc = descDict.get(index);
          BitmapDescriptor icon = getGoogleIcon(desc, true);

          highlightItem = map_Google.addMarker(new MarkerOptions().position(loc).icon(icon));
          mrkr.setVisible(false);
        }
      }
    }
    curItem = mrkr;
    pointerDirectionChanged();
  }


  /**
   * Aims the arrow from the device position toward curItem. This needs a selected marker, a
   * location already pushed to the map and at least one non-zero stored coordinate.
   */
  @Override
  public void pointerDirectionChanged() {
    if (0 == myLatitude && 0 == myLongitude)
      return;

    if (curItem != null && locationMarkerExists) {
      addDirectionMarker(myLatitude, myLongitude, (float) curItem.getPosition().latitude, (float) curItem.getPosition().longitude);
    }
  }

  /**
   * Rotates the camera to the given bearing while keeping its target and zoom. Calls made before
   * the previous rotation has produced a camera change are ignored.
   */
  public void updateCamera(float angle) {
    if (!googleCameraChange && this.map_Google != null) {
      googleCameraChange = true;
      if (!locationMarkerExists) {
        tryInitLocationMarker();
      }
      float zoom = 16f;
      if (this.map_Google != null) {
        zoom = this.map_Google.getCameraPosition().zoom;
      }
      CameraPosition currentPlace = new CameraPosition.Builder().target(map_Google.getCameraPosition().target).bearing(angle).zoom(zoom).build();
      map_Google.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
      map_Google.getUiSettings().setCompassEnabled(false);
    }
  }

  /**
   * Creates the arrow ground overlay on first use, sized in meters from the arrow bitmap's pixel
   * width and height, at the first position. Later calls only set its bearing from getRotation and
   * resize it, so it keeps its first position.
   */
  private void addDirectionMarker(float latitude1, float longitude1, float latitude2, float longitude2) {
    if (null != directionMarker) {
      directionMarker.remove();
    }
    if (mapInitiated && map_Google != null) {
      float rotatedDegree = this.getRotation(latitude1, longitude1, latitude2, longitude2);
      LogController.log("addGroundOverlay...");

      LatLng loc = new com.google.android.gms.maps.model.LatLng(latitude1, longitude1);

      Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_locate_direction);
      BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(btm);
      float w = btm.getWidth();
      float h = btm.getHeight();

      if (mGroundOverlay == null) {
        mGroundOverlay = map_Google.addGroundOverlay(new GroundOverlayOptions().image(bitmapDescriptor).position(loc, w, h).bearing(rotatedDegree));
      }
      mGroundOverlay.setBearing(rotatedDegree);

      setGroundOverlayDemin(latitude1, longitude1);
    }
  }

  /**
   * Scales the arrow to the visible area: the distance from the camera center to the north-east
   * corner of the view, divided by 10000 m and multiplied by 800, gives the overlay width in
   * meters. A 5000 m distance gives a factor of 0.5 and a width of 400 m. Nothing is recalculated
   * while the zoom equals the last sized zoom.
   */
  private void setGroundOverlayDemin(double myLat, double myLong) {
    if (mGroundOverlay == null) {
      return;
    }

    mGroundOverlayLat = myLat;
    mGroundOverlayLong = myLong;

    float zoomLevel = map_Google.getCameraPosition().zoom;
    if (this.zoomLevel == zoomLevel) {
      return;// zoom not change
    }

    this.zoomLevel = zoomLevel;

    LatLngBounds myBounds = map_Google.getProjection().getVisibleRegion().latLngBounds;

    LatLng myCenter = map_Google.getCameraPosition().target;
    // Error Handling - not fully loaded maps on initial load.
    if (myCenter.latitude == 0 || myCenter.longitude == 0) {
      myCenter = new LatLng(myLat, myLong);
    }

    LatLng ne = myBounds.northeast;

    // distance in meters from the camera center to the north-east corner of the visible region
    double r = 3963.0D;
    // 57.2958 is degrees per radian, so these four values are in radians.
    double lat1 = myCenter.latitude / 57.2958D;
    double lon1 = myCenter.longitude / 57.2958D;
    double lat2 = ne.latitude / 57.2958D;
    double lon2 = ne.longitude / 57.2958D;

    // Spherical law of cosines with r in miles; dividing by miles per meter turns the result into
    // meters.
    double meters_calc = r * Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) / 0.000621371192237334D;

    double metersoverlay = 10000;

    if (zoomLevel > 15) {
      // lower meters than overlay
    } else if (zoomLevel == 15) {
      // same meters than overlay
    } else {
      // higher meters than overlay
    }

    float factor = (float) (meters_calc / metersoverlay);
    float dimensions = factor * 800;


    LogController.log("dimensions >>> " + dimensions);

    this.mGroundOverlay.setDimensions(dimensions);

  }

  public void enableCompass() {

  }

  public void disableCompass() {

  }

  /**
   * Adds a numbered marker one second later, giving the map fragment time to produce a map. The
   * snippet stores the index, and descDict maps it to desc for highlighting. Index 1 also centers
   * the map on the marker, selects it and notifies "0", the zero-based index that a click on it
   * would send.
   */
  public void addMarker(final float latitude, final float longitude, final String desc, final int index) {
    postDelayed(new Runnable() {
      @Override
      public void run() {
        trySetMap(supportMapFragment.getMap());
        if (null == map_Google) {
          Log.d("GoogleMapview", "cannot get map");
          return;
        }

        LatLng loc = new com.google.android.gms.maps.model.LatLng(latitude, longitude);

        BitmapDescriptor icon = getGoogleIcon(desc, false);

        Marker marker = map_Google.addMarker(new MarkerOptions().position(loc).icon(icon));

        marker.setSnippet(index + "");
        descDict.put(index, desc);

        if (1 == index) {
          locate(latitude, longitude);

          highlightUpdated(marker);

          notifyOnSelect("0");
        }
      }
    }, 1000);
  }

  /**
   * Adds the single place marker after one second, makes it the arrow's target and centers on it;
   * a zoom of 0 means 16.
   */
  public void addSingleMarker(final float latitude, final float longitude, final float zoom) {
    postDelayed(new Runnable() {
      @Override
      public void run() {
        trySetMap(supportMapFragment.getMap());
        if (null == map_Google) {
          Log.d("GoogleMapview", "cannot get map");
          return;
        }

        LatLng loc = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
        Log.d("GoogleMapView.addSingleMarker", String.format("Lat: %f, Long: %f", latitude, longitude));

        BitmapDescriptor icon = getGoogleSingleIcon();

        singleRestaurantMarker = map_Google.addMarker(new MarkerOptions().position(loc).icon(icon));

        curItem = singleRestaurantMarker;

        locate(latitude, longitude, 0 == zoom ? 16 : (int) zoom);
      }
    }, 1000);
  }

  /**
   * Clicks on the already selected marker change nothing.
   */
  private void marker_OnClicked(Marker mrkr) {
    if (mapInitiated && (null != map_Google)) {
      if (!mrkr.equals(curItem)) {

        highlightUpdated(mrkr);
      }
    }
  }
}
