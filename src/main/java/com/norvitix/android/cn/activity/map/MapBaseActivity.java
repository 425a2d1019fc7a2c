/*
 * Base screen for map pages. It inflates the shared map layout and finds the container, then lets
 * a subclass add its map view and set the starting position, in that order, so addMapView can rely
 * on mapContainer.
 */
package com.norvitix.android.cn.activity.map;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;

public abstract class MapBaseActivity extends AndroidProjectFrameworkActivity {

  protected LinearLayout mapContainer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_map, null);
    initView();
    addMapView();

    initPosition();
  }

  protected void initView() {
    mapContainer = (LinearLayout) findViewById(R.id.map_container);
  }

  public abstract void addMapView();

  public abstract void initPosition();

  @Override
  protected void languageChanged() {

  }
}
