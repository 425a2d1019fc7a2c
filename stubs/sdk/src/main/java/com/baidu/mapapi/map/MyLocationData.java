package com.baidu.mapapi.map;

/** Stand-in for Baidu map 3.x's MyLocationData: the user's place and heading (the plain map doesn't show them). */
public class MyLocationData {
    public static class Builder {
        public Builder direction(float direction) {
            return this;
        }

        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
