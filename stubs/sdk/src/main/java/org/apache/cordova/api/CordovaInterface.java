package org.apache.cordova.api;

/** Stand-in for Cordova 2.x's CordovaInterface (a host framework): what hosts the plugins, the DroidGap activity. */
public interface CordovaInterface {
}
