/*
 * Holds a user's profile: ids, name, photo, grade, email, registration country details, SNS
 * sharing settings and an SNS connected-user link. It also holds fields prefixed bPoi and bCoupon,
 * which describe a restaurant and a coupon with names and districts in two languages. Counts and
 * flags are kept as strings, so callers parse them themselves.
 */
package com.norvitix.android.cn.model;

import com.norvitix.android.cn.model.sns.SNSConnectedUser;
import com.norvitix.android.cn.util.LanguageUtil;

public class UserDetail {
    public String bCouponCount;
    public String bCouponId;
    public String bCouponNameLang1;
    public String bCouponNameLang2;
    public String bCouponPhoto;
    public String bPoiCount;
    public String bPoiDistrictLang1;
    public String bPoiDistrictLang2;
    public String bPoiId;
    public String bPoiNameLang1;
    public String bPoiNameLang2;
    public String bPoiPhoto;
    public String fbAutoPublishApprovedReview;
    public String fbShareBookmarks;
    public String fbShareLikes;
    public String ssoUserId;
    public String registerCountrySiteId;
    public String userEmail;
    public String userFacebookId;
    public String userGrade;
    public String userId;
    public String userName;
    public String userPhoto;
    public String registerCountry;
    public String registerCountryUserId;
    public String snsId;
    public String ssoToken;
    public String snsAutoPublishApprovedReview;
    public String snsShareBookmarks;
    public String snsShareLikes;
    public SNSConnectedUser snsConnectedUser;

    /**
     * Every String field except registerCountry starts empty; registerCountry and snsConnectedUser
     * remain null, so callers must check them before use.
     */
    public UserDetail() {
        this.userId = "";
        this.userName = "";
        this.userPhoto = "";
        this.userGrade = "";
        this.userFacebookId = "";
        this.bPoiCount = "";
        this.bPoiId = "";
        this.bPoiNameLang1 = "";
        this.bPoiNameLang2 = "";
        this.bPoiDistrictLang1 = "";
        this.bPoiDistrictLang2 = "";
        this.bPoiPhoto = "";
        this.bCouponCount = "";
        this.bCouponId = "";
        this.bCouponNameLang1 = "";
        this.bCouponNameLang2 = "";
        this.bCouponPhoto = "";
        this.fbAutoPublishApprovedReview = "";
        this.fbShareBookmarks = "";
        this.fbShareLikes = "";
        this.ssoUserId = "";
        this.registerCountrySiteId = "";
        this.userEmail = "";
        this.registerCountryUserId = "";
        this.snsId = "";
        this.ssoToken = "";
        this.snsAutoPublishApprovedReview = "";
        this.snsShareBookmarks = "";
        this.snsShareLikes = "";
    }

    /**
     * Both helpers pass the language pair to LanguageUtil.localizedContent. The bPoiDistrictLang1
     * and bPoiDistrictLang2 pair has no such helper and must be picked by the caller.
     */
    public String bPoiName() {
        return LanguageUtil.localizedContent(this.bPoiNameLang1, this.bPoiNameLang2);
    }

    public String bCouponName() {
        return LanguageUtil.localizedContent(this.bCouponNameLang1, this.bCouponNameLang2);
    }
}
