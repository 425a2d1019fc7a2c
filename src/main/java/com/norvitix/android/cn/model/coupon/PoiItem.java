/*
 * Holds a point of interest attached to a coupon (id, name, district and address each in two
 * language variants, plus a phone number) and passes it between Android components as a
 * Parcelable. The accessor methods hand each Lang1/Lang2 pair to LanguageUtil.localizedContent.
 * The EngFallback variants first put the Lang1 text in place of an empty Lang2 text. writeToParcel
 * and the Parcel constructor must keep the same field order, and CREATOR is what the platform uses
 * to rebuild instances.
 */
package com.norvitix.android.cn.model.coupon;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.StringUtil;

public class PoiItem implements Parcelable {

    public String poiId = "";
    
    public String poiNameLang1 = "";
    
    public String poiNameLang2 = "";
    
    public String poiDistrictLang1 = "";
    
    public String poiDistrictLang2 = "";
    
    public String poiAddressLang1 = "";
    
    public String poiAddressLang2 = "";
    
    public String poiPhone = "";
    
    public String poiName() {
        
        return LanguageUtil.localizedContent(poiNameLang1, poiNameLang2);
    }
    
    /**
     * Before localizing, an empty poiNameLang2 is replaced with poiNameLang1, so both arguments
     * carry the Lang1 name when only that one exists; with Lang1 "X" and Lang2 "", the call
     * becomes localizedContent("X", "X").
     */
    public String poiNameEngFallback() {
        
        return LanguageUtil.localizedContent(poiNameLang1, StringUtil.isStringEmpty(poiNameLang2)?poiNameLang1:poiNameLang2);
    }
    
    public String poiDistrict() {
        
        return LanguageUtil.localizedContent(poiDistrictLang1, poiDistrictLang2);
    }
    
    public String poiDistrictEngFallback() {
        
        return LanguageUtil.localizedContent(poiDistrictLang1, StringUtil.isStringEmpty(poiDistrictLang2)?poiDistrictLang1:poiDistrictLang2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes all eight fields in a fixed order. The Parcel constructor reads them back by
        // position, so adding or reordering a field here needs the same change there.
        out.writeString(this.poiId);
        out.writeString(this.poiNameLang1);
        out.writeString(this.poiNameLang2);
        out.writeString(this.poiDistrictLang1);
        out.writeString(this.poiDistrictLang2);
        out.writeString(this.poiAddressLang1);
        out.writeString(this.poiAddressLang2);
        out.writeString(this.poiPhone);
    }
    
    public PoiItem() {
        
    }
    
    /**
     * Reads fields in the order writeToParcel wrote them; a string written as null comes back
     * null, replacing the empty-string default.
     */
    public PoiItem(Parcel in) {
        this.poiId = in.readString();
        this.poiNameLang1 = in.readString();
        this.poiNameLang2 = in.readString();
        this.poiDistrictLang1 = in.readString();
        this.poiDistrictLang2 = in.readString();
        this.poiAddressLang1 = in.readString();
        this.poiAddressLang2 = in.readString();
        this.poiPhone = in.readString();
    }
    
    public static final Parcelable.Creator<PoiItem> CREATOR
            = new Parcelable.Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(in);
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
    
    @Override
    public String toString() {
    	// Adds one "name = value" line for each non-empty field it checks, so an item with nothing
    	// set yields an empty string.
    	StringBuilder sb = new StringBuilder();
    	if(!StringUtil.isStringEmpty(poiId)) sb.append("poiId = "+poiId+"\n");
    	if(!StringUtil.isStringEmpty(poiNameLang1)) sb.append("poiNameLang1 = "+poiNameLang1+"\n");
    	if(!StringUtil.isStringEmpty(poiNameLang2)) sb.append("poiNameLang2 = "+poiNameLang2+"\n");
    	if(!StringUtil.isStringEmpty(poiDistrictLang1)) sb.append("poiDistrictLang1 = "+poiDistrictLang1+"\n");
    	if(!StringUtil.isStringEmpty(poiDistrictLang2)) sb.append("poiDistrictLang2 = "+poiDistrictLang2+"\n");
    	if(!StringUtil.isStringEmpty(poiAddressLang1)) sb.append("poiAddressLang1 = "+poiAddressLang1+"\n");
    	if(!StringUtil.isStringEmpty(poiAddressLang2)) sb.append("poiAddressLang2 = "+poiAddressLang2+"\n");
    	return sb.toString();
    }
}
