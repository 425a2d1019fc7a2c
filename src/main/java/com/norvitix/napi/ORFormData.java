/*
 * Static holders for form option lists. Every field starts as null until code elsewhere assigns
 * it, so readers must handle null. The two-dimensional fields take two indexes, and buffet and
 * hotpot keep their own lists.
 */
package com.norvitix.napi;

public class ORFormData {
    /**
     * A single String, unlike the array fields around it.
     */
    public static String REGIONS = null;
    public static String[] AREA_CODES = null;
    public static String[] AREAS = null;
    public static String[][] DISTRICT_CODES = null;
    public static String[][] DISTRICTS = null;
    public static String[][] LANDMARKS = null;
    public static String[] CUISINES = null;
    public static String[] DISHES = null;
    public static String[] RESTAURANTS = null;
    public static String[] PRICES = null;
    
    public static String[] BUFFET_CATEGORIES = null;
    public static String[] BUFFET_TIME_SLOT = null;
    public static String[] BUFFET_MIN_PRICES = null;
    public static String[] BUFFET_MAX_PRICES = null;
    
    public static String[] HOTPOT_CATEGORIES = null;
    public static String[] HOTPOT_MAIN_FOOD = null;
    public static String[] HOTPOT_MIN_PRICES = null;
    public static String[] HOTPOT_MAX_PRICES = null;
}
