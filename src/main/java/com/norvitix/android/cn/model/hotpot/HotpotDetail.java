/*
 * Holds the detail data for one hotpot poi. It covers name, district, address, category,
 * condition, style, recommendation and theme-food text in two language variants, plus map
 * position, phone numbers, unlimited-plan entries, coupons and premium content. Each accessor
 * passes one Lang1/Lang2 pair to LanguageUtil.localizedContent, and getPhoneArray returns the
 * phone numbers run through StringUtil.formattedPhoneArray. Lists start empty rather than null, so
 * callers can iterate them before any data is filled in.
 */
package com.norvitix.android.cn.model.hotpot;

import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HotpotDetail {

    public String poiId = "";
    
    public String nameLang1 = "";
    
    public String nameLang2 = "";

    public String districtLang1 = "";
    
    public String districtLang2 = "";
    
    public String addressLang1 = "";
    
    public String addressLang2 = "";

    /**
     * Raw numbers as stored; getPhoneArray gives the formatted list.
     */
    public List<String> phoneArray = new ArrayList<String>();
    
    /**
     * The map floats start at 0 when never set, so a 0 here cannot be told apart from a missing
     * value.
     */
    public float mapLatitude;
    
    public float mapLongitude;
    
    public float mapZoom;
    
    public String categoryListLang1 = "";
    
    public String categoryListLang2 = "";
    
    public String conditionListLang1 = "";
    
    public String conditionListLang2 = "";
    
    public List<UnlimitedPlanDetail> unlimitedPlanDetailArray = new ArrayList<UnlimitedPlanDetail>();
    
    public List<CouponDetail> couponArray = new ArrayList<CouponDetail>();
    
    public String hotpotStyleLang1 = "";
    
    public String hotpotStyleLang2 = ""; 
    
    public String hotpotRecommendLang1 = "";
    
    public String hotpotRecommendLang2 = "";
    
    public String hotpotThemeFoodLang1 = "";
    
    public String hotpotThemeFoodLang2 = "";
    
    public String doorPhotoSquare = "";
    
    public String isPremium = "";
    
    public String premiumPhoto = "";
    
    public List<PhotoDetail> premiumPhotoArray = new ArrayList<PhotoDetail>();
    
    public String premiumArticleTitle = "";
    
    public String premiumArticleBody = "";
    
    public String premiumArticle = "";

    /**
     * Returns the list that StringUtil.formattedPhoneArray builds from phoneArray, not the raw
     * field.
     */
    public List<String> getPhoneArray() {
        
        return StringUtil.formattedPhoneArray(phoneArray);
    }
    
    public String name() {
        
        return LanguageUtil.localizedContent(nameLang1, nameLang2);
    }
    
    public String district() {
        
        return LanguageUtil.localizedContent(districtLang1,districtLang2);
    }
    
    public String categoryList() {
        
        return LanguageUtil.localizedContent(categoryListLang1, categoryListLang2);
    }
    
    public String conditionList() {
        
        return LanguageUtil.localizedContent(conditionListLang1, conditionListLang2);
    }
    
    public String hotpotStyle() {
        
        return LanguageUtil.localizedContent(hotpotStyleLang1, hotpotStyleLang2);
    }
    
    public String hotpotRecommendLang() {
        
        return LanguageUtil.localizedContent(hotpotRecommendLang1, hotpotRecommendLang2);
    }
    
    public String hotpotThemeFood() {
        
        return LanguageUtil.localizedContent(hotpotThemeFoodLang1, hotpotThemeFoodLang2);
    }
    


}
