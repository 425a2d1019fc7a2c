package com.novoda.location.util;

/** Stand-in for Novocation's ApiLevelDetector: the stand-in's Locator works alike on every API level. */
public class ApiLevelDetector {
}
