/*
 * Plain holder for one unlimited-plan entry listed in HotpotDetail: time, price and theme text,
 * all starting empty.
 */
package com.norvitix.android.cn.model.hotpot;

public class UnlimitedPlanDetail {

    public String timeCategory = "";
    
    public String timeDescription = "";
    
    public String priceDescription = "";
    
    public String themeTitle = "";
    
    public String themeFood = "";
    
    public String description = "";
}
