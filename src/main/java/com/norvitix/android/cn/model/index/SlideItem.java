/*
 * Holds one item on a slide page: position, id, type, name in two variants, displacement, web link
 * and photo. It also holds poi data: district, address, phone, three scores, award status, a
 * virtual flag and a coupon guest flag. itemName picks the name variant through
 * LanguageUtil.localizedContent.
 */
package com.norvitix.android.cn.model.index;

import com.norvitix.android.cn.util.LanguageUtil;

public class SlideItem {

    public String itemPosition = "";
    
    public String itemId = "";
    
    public String itemType = "";
    
    public String itemNameLang1 = "";
    
    public String itemNameLang2 = "";
    
    public String itemDisplacement = "";
    
    public String itemWebLink = "";
    
    public String itemPhoto = "";
    
    public String poiDistLang1 = "";
    
    public String poiDistLang2 = "";
    
    public String poiAddrLang1 = "";
    
    public String poiAddrLang2 = "";
    
    public String poiPhoneNo = "";
    
    /**
     * The three score fields and poiAwardStatus start null rather than empty, so a check for an
     * unset value has to test for null.
     */
    public String poiScoreSmile = null;
    
    public String poiScoreCry = null;
    
    public String poiScoreOK = null;
    
    public String poiAwardStatus = null;
    
    public String poiIsVirtual = "";
    
    public String couponIsGuest = "";
    
    public String itemName() {
        
        return LanguageUtil.localizedContent(itemNameLang1, itemNameLang2);
    }

    @Override
    public String toString() {
        return "SlideItem [itemPosition=" + itemPosition + ", itemId=" + itemId
                + ", itemType=" + itemType + ", itemNameLang1=" + itemNameLang1
                + ", itemNameLang2=" + itemNameLang2 + ", itemDisplacement="
                + itemDisplacement + ", itemWebLink=" + itemWebLink
                + ", itemPhoto=" + itemPhoto + "]";
    }

}
