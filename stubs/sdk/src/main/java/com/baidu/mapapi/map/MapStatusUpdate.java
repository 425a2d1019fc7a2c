package com.baidu.mapapi.map;

/** Stand-in for Baidu map 3.x's MapStatusUpdate: the status to change to. */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
