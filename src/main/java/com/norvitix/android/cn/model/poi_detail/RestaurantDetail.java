/*
 * Holds one restaurant's detail data, where most text fields come as Lang1/Lang2 pairs and each
 * accessor method returns the variant LanguageUtil.localizedContent chooses from its pair. Nested
 * lists hold photos, notices, coupons, listings, promotions and conditions, and the rec-prefixed
 * fields describe a second place with its own accessors. getSR2FaceName and tempName combine
 * several fields into a display string, and getSR2FaceName also branches on Constants.REGION and
 * on the current language.
 */
package com.norvitix.android.cn.model.poi_detail;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.detailinfo.RMSDetail;
import com.norvitix.android.cn.model.PromotionObject;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RestaurantDetail {

    public User user;

    /**
     * An inner (non-static) class, so each User belongs to an enclosing RestaurantDetail instance;
     * all four fields are plain strings with no defaults.
     */
    public class User {
        public String userId;
        public String ssoUserId;
        public String isbookmarked;
        public String bookmarkType;
    }

    public String poiId = "";
    public String poiUrlLang1 = "";
    public String poiUrlLang2 = "";
    public String statusId = "";
    public String statusLang1 = "";
    public String statusLang2 = "";
    public String DistrictRegionId = "";
    public String awardStatus = "";
    public String bookmarkCount = "";
    public String nameLang1 = "";
    public String nameLang2 = "";
    public String districtLang1 = "";
    public String districtLang2 = "";
    public String addressLang1 = "";
    public String addressLang2 = "";
    public String infoLang1 = "";
    public String infoLang2 = "";
    public String otherInfoLang1 = "";
    public String otherInfoLang2 = "";
    public List<String> phoneArray = new ArrayList<>();
    public String price = "";
    public String priceRangeLang1 = "";
    public String priceRangeLang2 = "";
    public String doorPhotoLarge = "";
    /**
     * Thumbnails reuse PhotoDetail, so each entry carries the full photo record rather than only a
     * URL.
     */
    public List<PhotoDetail> thumbnailArray = new ArrayList<>();
    public String reviewCount = "";
    public String photoCount = "";
    public String scoreOverall = "";
    public String scoreSmile = "";
    public String scoreOk = "";
    public String scoreCry = "";
    public String orLikeOverall = "";
    public String isVirtual = "";
    /**
     * Map position and zoom are floats that stay 0 when never set, unlike the string fields, which
     * default to empty.
     */
    public float mapLatitude;
    public float mapLongitude;
    public float mapZoom;
    public String hourInfoLang1 = "";
    public String hourInfoLang2 = "";
    public String otherHourInfoLang1 = "";
    public String otherHourInfoLang2 = "";
    public String otherPayment = "";
    public String directionLang1 = "";
    public String directionLang2 = "";
    public String seatCount = "";
    public String categoryListLang1 = "";
    public String categoryListLang2 = "";
    public String paymentListLang1 = "";
    public String paymentListLang2 = "";
    public String tableMapId = "";
    public String tableMapPromotionLang1 = "";
    public String tableMapPromotionLang2 = "";
    public String tableMapUrlLang1 = "";
    public String tableMapUrlLang2 = "";
    public List<NoticeDetail> noticeArray = new ArrayList<>();
    public List<CouponDetail> couponArray = new ArrayList<>();
    public List<ListingItem> listingArray = new ArrayList<>();
    public List<PromotionObject> promotionArray = new ArrayList<>();
    public String promotionId = "";
    public String promotionDescLang1 = "";
    public String promotionDescLang2 = "";
    public String promotionUrl = "";
    public String tagsList = "";
    public String popularTagsList = "";
    public List<ConditionItem> conditionArray = new ArrayList<>();
    public RMSDetail rMSDetail;
    public String recPoiId = "";
    public String recNameLang1 = "";
    public String recNameLang2 = "";
    public String recDistrictLang1 = "";
    public String recDistrictLang2 = "";
    public String recPriceRangeLang1 = "";
    public String recPriceRangeLang2 = "";
    public String recCategoryListLang1 = "";
    public String recCategoryListLang2 = "";
    public String recDoorPhotoSquare = "";
    /**
     * The two award voting URLs have no initializer and start as null, while most strings here
     * start empty; awardVotingUrl() passes them to LanguageUtil as they are.
     */
    public String awardVotingUrl1;
    public String awardVotingUrl2;
    public String postalCode = "";

    public String poiUrl() {
        return LanguageUtil.localizedContent(this.poiUrlLang1, this.poiUrlLang2);
    }

    public String name() {
        return LanguageUtil.localizedContent(this.nameLang1, this.nameLang2);
    }

    public String district() {
        return LanguageUtil.localizedContent(this.districtLang1, this.districtLang2);
    }

    public String info() {
        return LanguageUtil.localizedContent(this.infoLang1, this.infoLang2);
    }

    public String priceRange() {
        return LanguageUtil.localizedContent(this.priceRangeLang1, this.priceRangeLang2);
    }

    public String hourInfo() {
        return LanguageUtil.localizedContent(this.hourInfoLang1, this.hourInfoLang2);
    }

    public String otherHourInfo() {
        return LanguageUtil.localizedContent(this.otherHourInfoLang1, this.otherHourInfoLang2);
    }

    public String direction() {
        return LanguageUtil.localizedContent(this.directionLang1, this.directionLang2);
    }

    public String categoryList() {
        return LanguageUtil.localizedContent(this.categoryListLang1, this.categoryListLang2);
    }

    public String paymentList() {
        return LanguageUtil.localizedContent(this.paymentListLang1, this.paymentListLang2);
    }

    public String tableMapPromotion() {
        return LanguageUtil.localizedContent(this.tableMapPromotionLang1, this.tableMapPromotionLang2);
    }

    public String tableMapUrl() {
        return LanguageUtil.localizedContent(this.tableMapUrlLang1, this.tableMapUrlLang2);
    }

    public String recName() {
        return LanguageUtil.localizedContent(this.recNameLang1, this.recNameLang2);
    }

    public String recDistrict() {
        return LanguageUtil.localizedContent(this.recDistrictLang1, this.recDistrictLang2);
    }

    public String recPriceRange() {
        return LanguageUtil.localizedContent(this.recPriceRangeLang1, this.recPriceRangeLang2);
    }

    public String recCategoryList() {
        return LanguageUtil.localizedContent(this.recCategoryListLang1,
                this.recCategoryListLang2);
    }

    /**
     * Builds the display name from the names and status in both languages, depending on the region.
     */
    public String getSR2FaceName() {
        // line1 is nameLang1, a space, then statusLang1 unless the language is English; the space
        // is kept even when the status part is empty, so nameLang1 "A" in English gives "A ".
        String line1 = String.format(
                "%s %s",
                this.nameLang1, LanguageUtil.isEnglish() ? "" : this.statusLang1);
        String line2 = this.nameLang2;
        if ("hk".equals(Constants.REGION)) {
            // For region "hk", line2 becomes nameLang2, a space, then nameLang1, and nameLang2 and
            // its space are left out when nameLang2 is empty.
            line2 = String.format(
                    "%s%s",
                    StringUtil.isStringEmpty(nameLang2) ? "" : line2 + " ", this.nameLang1);
            // Next, the second-language status is appended after a space unless the language is
            // Chinese. For example, nameLang2 "B", nameLang1 "A" and statusLang2 "S" give "B A S",
            // and LanguageUtil then picks between line1 and this.
            line2 = String.format(
                    "%s%s",
                    StringUtil.isStringEmpty(line2) ? "" : line2 + " ",
                    LanguageUtil.isChinese() ? "" : statusLang2);
            return LanguageUtil.localizedContent(line1, line2);
        } else if (Constants.REGION.equals("cn")) {
            // For region "cn" only line1 is returned, since formatting with an empty second
            // argument appends nothing.
            return String.format("%s%s", line1, "");
        } else {
            // Other regions append a space and nameLang2 when it is not empty, so line1 "A S" with
            // nameLang2 "B" gives "A S B". Here line2 is still the untouched nameLang2, because
            // only the hk branch rewrites it.
            return String.format("%s%s", line1, StringUtil.isStringEmpty(nameLang2) ? "" : " " + line2);
        }
    }

    public String tempName() {
        // Falls back to nameLang1 when nameLang2 is empty and otherwise uses the localized name,
        // then appends the localized district in parentheses; for example, "A" and "X" give "A
        // (X)".
        String srcName = StringUtil.isStringEmpty(nameLang2) ? nameLang1 : name();
        return String.format("%s (%s)", srcName, district());
    }

    public String awardVotingUrl() {
        return LanguageUtil.localizedContent(this.awardVotingUrl1, this.awardVotingUrl2);
    }
}
