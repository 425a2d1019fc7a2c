/*
 * Wraps a Google Maps fragment so the map starts at a preset position. setInitLocation must be
 * called before onActivityCreated. That method looks up the map fragment with id R.id.map in the
 * activity's fragment manager, disables zoom controls and moves the camera there. No camera move
 * happens while either the latitude or the longitude is 0.
 */
package com.norvitix.android.cn.activity.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.util.LogController;

public class SupportMapFragment extends Fragment {

    private double initLat;
    private double initLong;
    private float initZoomLv;
    private GoogleMap googleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.map_view, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map fragment is found through the activity's fragment manager, so R.id.map must be
        // present in the activity's view hierarchy by this point.
        GoogleMap googleMap = ((com.google.android.gms.maps.SupportMapFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        LogController.log("GoogleMap onActivityCreated >>>> " + googleMap);
        this.googleMap = googleMap;

        if (googleMap != null && initLat != 0 && initLong != 0) {

            googleMap.getUiSettings().setZoomControlsEnabled(false);

            CameraPosition currentPlace = new CameraPosition.Builder().target(new LatLng(initLat, initLong))
                    .zoom(initZoomLv).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
        }

    }

    public void setInitLocation(double lat, double _long, float zoomLv) {
        this.initLat = lat;
        this.initLong = _long;
        this.initZoomLv = zoomLv;
    }

    /**
     * Returns null before onActivityCreated has run, or when the nested fragment gave no map.
     */
    public GoogleMap getMap() {
        return googleMap;
    }

}
