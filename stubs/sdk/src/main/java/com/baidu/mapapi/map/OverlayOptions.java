package com.baidu.mapapi.map;

/** Stand-in for Baidu map 3.x's OverlayOptions: what BaiduMap.addOverlay makes an overlay from. */
public abstract class OverlayOptions {
    abstract Overlay create();
}
