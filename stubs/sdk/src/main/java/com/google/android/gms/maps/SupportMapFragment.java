package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.stubs.MapSurface;

/** Stand-in for Google Maps v2's SupportMapFragment (a renderer): a support Fragment showing a plain map view. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurface surface = new MapSurface(inflater.getContext());
        map = new GoogleMap(surface);
        return surface;
    }

    /** The map, or null until the fragment has its view. */
    public GoogleMap getMap() {
        return map;
    }
}
