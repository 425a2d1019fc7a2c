/*
 * Generic holder for a map screen's view, overlay list and host activity, plus its settings:
 * language, map data string, map type and compass and current-location labels. The constructor
 * fills the settings from the saved-instance Bundle when one is given, and otherwise from the host
 * activity's launching Intent. On either path only keys that are present override the field
 * defaults.
 */
package com.norvitix.napi.map;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.List;

public class ORMapViewEx<T> {
    private T mapView = null;
    private List<T> mapOverlays = null;
    private Activity parent = null;
    private DisplayMetrics mtx = null;

    private String lang = "";
    /**
     * Stays null when neither source carries N_DATA, unlike the label strings, which default to
     * empty.
     */
    private String mapData = null;
    private String compassOffText = "";
    private String compassOnText = "";
    private String currentLocationText = "";
    /**
     * Map type code, SINGLE or MULTIPLE from ORMapConstant.
     */
    private int type = ORMapConstant.MULTIPLE;

    // --------------------- data / object ---------------------
    public ORMapViewEx(Activity activity, T mapView, List<T> mapOverlays, Bundle savedIntanceState) {
        // A non-null Bundle means the activity is being recreated, so its values win and the
        // Intent is not read at all; a key missing from the Bundle keeps the field default even if
        // the Intent has it.
        this.parent = activity;
        this.mapView = mapView;
        this.mapOverlays = mapOverlays;
        
        if (savedIntanceState != null) {
            if(savedIntanceState.containsKey(ORMapConstant.N_LANG)) {
                // Values come back through getSerializable and are cast, so a value of another
                // type stored under the key throws ClassCastException.
                lang = (String)savedIntanceState.getSerializable(ORMapConstant.N_LANG);
            }
            
            if(savedIntanceState.containsKey(ORMapConstant.N_DATA)) {
                mapData = (String)savedIntanceState.getSerializable(ORMapConstant.N_DATA);
            }

            if(savedIntanceState.containsKey(ORMapConstant.N_TYPE)) {
                // The cast unboxes an Integer, so a null stored under N_TYPE would throw
                // NullPointerException here.
                type = (Integer)savedIntanceState.getSerializable(ORMapConstant.N_TYPE);
            }

            if (savedIntanceState.containsKey(ORMapConstant.N_COMPASS_ON)) {
                compassOnText = (String)savedIntanceState.getSerializable(ORMapConstant.N_COMPASS_ON);
            }

            if (savedIntanceState.containsKey(ORMapConstant.N_COMPASS_OFF)) {
                compassOffText = (String)savedIntanceState.getSerializable(ORMapConstant.N_COMPASS_OFF);
            }
            
            if (savedIntanceState.containsKey(ORMapConstant.N_CURRENT_LOCATION)) {
                currentLocationText = (String)savedIntanceState.getSerializable(ORMapConstant.N_CURRENT_LOCATION);
            }
       } else {
            if(parent.getIntent().hasExtra(ORMapConstant.N_LANG)) {
                lang = parent.getIntent().getStringExtra(ORMapConstant.N_LANG);
            }

            if(parent.getIntent().hasExtra(ORMapConstant.N_DATA)) {
                mapData = parent.getIntent().getStringExtra(ORMapConstant.N_DATA);
            }

            if(parent.getIntent().hasExtra(ORMapConstant.N_TYPE)) {
                // hasExtra has already confirmed the key, so the MULTIPLE fallback only applies
                // when the extra exists but is not an int.
                type = parent.getIntent().getIntExtra(ORMapConstant.N_TYPE, ORMapConstant.MULTIPLE);
            }
            
            if(parent.getIntent().hasExtra(ORMapConstant.N_COMPASS_ON)) {
                compassOnText = parent.getIntent().getStringExtra(ORMapConstant.N_COMPASS_ON);
            }
            
            if(parent.getIntent().hasExtra(ORMapConstant.N_COMPASS_OFF)) {
                compassOffText = parent.getIntent().getStringExtra(ORMapConstant.N_COMPASS_OFF);
            }
            
            if(parent.getIntent().hasExtra(ORMapConstant.N_CURRENT_LOCATION)) {
                currentLocationText = parent.getIntent().getStringExtra(ORMapConstant.N_CURRENT_LOCATION);
            }
       }
    }   
    
    public void drawMap() {
    }
    
     public void onPause() { 
     } 
     
     public void onResume() { 
     } 
}
