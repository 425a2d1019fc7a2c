/*
 * Holds one buffet venue's data as public fields that start as empty strings or empty lists, plus
 * a map position stored as three floats. Each Lang1/Lang2 pair of text fields is read through a
 * small getter that passes both variants to LanguageUtil.localizedContent. The phone list is read
 * through StringUtil.formattedPhoneArray. Each buffet offer sits in buffetSectionArray as a
 * BuffetSection, and related coupons sit in couponArray as CouponDetail objects.
 */
package com.norvitix.android.cn.model.buffet;

import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BuffetDetail {
    public String poiId = "";
    public String nameLang1 = "";
    public String nameLang2 = "";
    public String districtLang1 = "";
    public String districtLang2 = "";
    public String addressLang1 = "";
    public String addressLang2 = "";

    /**
     * Unlike the string fields, these default to 0, so an unset position reads as latitude 0,
     * longitude 0 with zoom 0.
     */
    public float mapLatitude;
    public float mapLongitude;
    public float mapZoom;

    public String categoryListLang1 = "";
    public String categoryListLang2 = "";
    public String conditionListLang1 = "";
    public String conditionListLang2 = "";

    public String doorPhotoSquare = "";
    public List<String> phoneArray = new ArrayList<>();

    public List<CouponDetail> couponArray = new ArrayList<>();
    public List<BuffetSection> buffetSectionArray = new ArrayList<>();

    public String isPremium = "";
    public String premiumPhoto = "";
    public List<PhotoDetail> premiumPhotoArray = new ArrayList<>();
    public String premiumArticleTitle = "";
    public String premiumArticleBody = "";
    public String premiumArticle = "";

    /**
     * Returns the result of StringUtil.formattedPhoneArray applied to phoneArray rather than the
     * list itself, so code that reads the field directly sees the raw entries.
     */
    public List<String> getPhoneArray() {
        return StringUtil.formattedPhoneArray(phoneArray);
    }

    public String name() {
        return LanguageUtil.localizedContent(nameLang1, nameLang2);
    }

    public String district() {
        return LanguageUtil.localizedContent(districtLang1, districtLang2);
    }

    public String categoryList() {
        return LanguageUtil.localizedContent(categoryListLang1, categoryListLang2);
    }

    public String conditionList() {
        return LanguageUtil.localizedContent(conditionListLang1, conditionListLang2);
    }
}
