package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

/** Stand-in for Baidu map's Overlay: the base of the 3.x markers and of the 2.x itemized overlays. */
public class Overlay {
    Bundle extraInfo;
    boolean visible = true;
    View view;

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redraw();
    }

    void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }
}
