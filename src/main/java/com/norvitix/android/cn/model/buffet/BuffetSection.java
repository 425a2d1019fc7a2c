/*
 * Holds one buffet section's theme, price text, time category and date range as strings, each
 * defaulting to empty.
 */
package com.norvitix.android.cn.model.buffet;

public class BuffetSection {
    public String themeTitle = "";
    public String themeFood = "";
    public String priceDescription = "";
    public String timeCategory = "";
    public String timeDescription = "";
    public String fromDate = "";
    public String toDate = "";
}
