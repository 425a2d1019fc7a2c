/*
 * Holds a set of search filters as private string fields, each starting as an empty string, so
 * getters return "" rather than null until a value is set. Setters store the value exactly as
 * given, with no trimming or validation. toString lists the fields in a fixed bracketed form for
 * logging.
 */
package com.norvitix.android.cn.pojo;

public class SearchConditionObject {

    private String AmtID = "";
    private String CsnID = "";
    private String DishID = "";
    private String DistID = "";
    private String Price = "";
    private String LndID = "";
    private String TM = "";
    private String Keywords = "";
    private String WhereKey = "";
    private String WhatKey = "";
    private String SchTp = "";

    /**
     * Prints all eleven fields, including empty ones; for example, with only Keywords set to
     * "noodle" it gives "SearchConditionObject [AmtID=, CsnID=, ... Keywords=noodle, ...]".
     */
    @Override
    public String toString() {
        return "SearchConditionObject [AmtID=" + AmtID + ", CsnID=" + CsnID
                + ", DishID=" + DishID + ", DistID=" + DistID + ", Price="
                + Price + ", LndID=" + LndID + ", TM=" + TM + ", Keywords="
                + Keywords + ", WhereKey=" + WhereKey + ", WhatKey="
                + WhatKey + ", SchTp=" + SchTp + "]";
    }

    public String getAmtID() {
        return AmtID;
    }

    /**
     * Passing null replaces the empty default, and toString then prints "null" for this field; the
     * same holds for every setter here.
     */
    public void setAmtID(String amtID) {
        AmtID = amtID;
    }

    public String getCsnID() {
        return CsnID;
    }

    public void setCsnID(String csnID) {
        CsnID = csnID;
    }

    public String getDishID() {
        return DishID;
    }

    public void setDishID(String dishID) {
        DishID = dishID;
    }

    public String getDistID() {
        return DistID;
    }

    public void setDistID(String distID) {
        DistID = distID;
    }

    /**
     * Price is kept as a string like the other fields, so any numeric meaning is left to the code
     * that fills in or reads the conditions.
     */
    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getLndID() {
        return LndID;
    }

    public void setLndID(String lndID) {
        LndID = lndID;
    }

    public String getTM() {
        return TM;
    }

    public void setTM(String tM) {
        TM = tM;
    }

    public String getKeywords() {
        return Keywords;
    }

    public void setKeywords(String keywords) {
        Keywords = keywords;
    }

    public String getWhereKey() {
        return WhereKey;
    }

    public String getWhatKey() {
        return WhatKey;
    }

    public String getSchTp() {
        return SchTp;
    }

    public void setSchTp(String schTp) {
        SchTp = schTp;
    }

}
