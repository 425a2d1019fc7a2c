/*
 * Carries what is needed to share a restaurant, or one of its coupons, to a social network, and
 * turns that data into share text. getShareFromType treats the object as a coupon share whenever
 * couponId is non-empty and as a restaurant share otherwise. That choice drives both the text
 * built by getShareContentForSNSSharing and the link returned by getShareContentLinkForSNSSharing.
 * The text comes from string resources, chosen by Constants.REGION, the network name and the
 * hot-offer flags. The object is Parcelable, and writeToParcel and the Parcel constructor share
 * one field order.
 */
package com.norvitix.android.cn.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.manager.SettingManager;

public class ShareContentObject implements Parcelable {
    public static final Creator<ShareContentObject> CREATOR;
    public String caption;
    public String couponName;
    public String couponId;
    public String couponUrl;
    public String description;
    public String image;
    /**
     * When this is 1, restaurant share text gets an extra resource line appended; any other value
     * adds nothing.
     */
    public int isAM;
    /**
     * The setters keep this as a "1" or "0" string, and it is parsed with Integer.valueOf when
     * building non-cn coupon text. The constructor default "" would make that parse throw
     * NumberFormatException, so both flags must be set before sharing such a coupon.
     */
    private String isHotOffer;
    private String isHotOfferMobile;
    public String link;
    public String name;
    public String picture;
    public String poiId;
    public String restaurantName;
    public String district;
    public String expiryDate;

    public enum ShareFromType {
        ShareFromRestaurantDetail(1),
        ShareFromCouponDetail(2);
        
        private int value;

        private ShareFromType(int number) {
            this.value = number;
        }
    }

    public ShareContentObject() {
        this.poiId = "";
        this.link = "";
        this.picture = "";
        this.name = "";
        this.caption = "";
        this.description = "";
        this.district = "";
        this.couponId = "";
        this.couponUrl = "";
        this.image = "";
        this.couponName = "";
        this.restaurantName = "";
        this.expiryDate = "";
        this.isHotOffer = "";
        this.isHotOfferMobile = "";
        this.isAM = 0;
    }

    static {
        CREATOR = new Creator<ShareContentObject>() {
            public ShareContentObject createFromParcel(Parcel in) {
                return new ShareContentObject(in);
            }

            public ShareContentObject[] newArray(int size) {
                return new ShareContentObject[size];
            }
        };
    }

    /**
     * Reads fields in exactly writeToParcel's order. It does not call the default constructor, so
     * every field takes the parcel's value, including null where a null string was written.
     */
    public ShareContentObject(Parcel in) {
        this.poiId = in.readString();
        this.link = in.readString();
        this.picture = in.readString();
        this.name = in.readString();
        this.caption = in.readString();
        this.description = in.readString();
        this.district = in.readString();
        this.couponId = in.readString();
        this.couponUrl = in.readString();
        this.image = in.readString();
        this.couponName = in.readString();
        this.restaurantName = in.readString();
        this.expiryDate = in.readString();
        this.isHotOffer = in.readString();
        this.isHotOfferMobile = in.readString();
        this.isAM = in.readInt();
    }

    /**
     * For example, couponId "" gives ShareFromRestaurantDetail and couponId "57" gives
     * ShareFromCouponDetail; emptiness is judged by StringUtil.isStringEmpty.
     */
    public ShareFromType getShareFromType() {
        if (StringUtil.isStringEmpty(this.couponId)) {
            return ShareFromType.ShareFromRestaurantDetail;
        }
        return ShareFromType.ShareFromCouponDetail;
    }

    /**
     * Passes isInternal as false, so the formatted text leaves out the link or coupon URL.
     */
    public String getShareContentForSNSSharing(Context context, String socialName) {
        return getShareContentForSNSSharing(context, socialName, false);
    }

    /**
     * socialName must be non-null, since equals is called on it. isInternal decides whether a link
     * or coupon URL is placed inside the formatted text; the link remains available separately
     * through getShareContentLinkForSNSSharing.
     */
    public String getShareContentForSNSSharing(Context context, String socialName, boolean isInternal) {
        String shareContent = "";
        String shareRefence;
        // Trailing reference text depends on region and target network
        if (Constants.REGION.equals("cn") && (socialName.equals("weibo") || socialName.equals("qq"))) {
            // In the cn region, weibo and qq shares take their own reference resource.
            shareRefence = context.getResources().getString(socialName.equals("weibo") || socialName.equals("qq") ? 2131165661 : 2131165659);
        } else {
            // In other regions, weibo gets a separate reference and every other network gets the
            // shared one.
            shareRefence = context.getResources().getString(socialName.equals("weibo") ? 2131165660 : 2131165659);
        }
        if (getShareFromType().equals(ShareFromType.ShareFromRestaurantDetail)) {
            if (Constants.REGION.equals("cn") && (socialName.equals("weibo") || socialName.equals("qq"))) {
                // Builds the text by concatenation: the region name stored under the preference
                // key CurrentRegionName, a fixed Chinese label, the restaurant name inside 《》
                // marks, and the reference. No link is included, even when isInternal is true.
                shareContent = SettingManager.getStringFromPreference("CurrentRegionName") + "餐厅《" + this.name + "》" + shareRefence;
            } else {
                // Formats a resource with the restaurant name and, only when isInternal is true,
                // the link; for example, isInternal false passes "" as the second argument.
                shareContent = String.format(context.getResources().getString(2131165651), new Object[]{this.name, isInternal ? this.link : ""}) + shareRefence;
            }
            Log.d("", "ShareContentObject isAM 2: " + this.isAM);
            // Only the restaurant branch reaches this extra line; coupon shares never get it.
            if (this.isAM == 1) {
                shareContent = shareContent + "\n" + context.getResources().getString(2131165644);
            }
            return shareContent;
        } else if (Constants.REGION.equals("cn")) {
            return String.format(context.getResources().getString(2131165655), new Object[]{this.restaurantName, this.couponName, isInternal ? this.couponUrl : ""}) + context.getResources().getString(2131165662);
        } else {
            // For other regions: a hot offer with the mobile flag gives a short text naming only
            // the restaurant. A hot offer without the mobile flag keeps the coupon text but always
            // drops the URL. Otherwise the URL appears only when isInternal is true.
            if (Integer.valueOf(this.isHotOffer).intValue() == 1) {
                if (Integer.valueOf(this.isHotOfferMobile).intValue() == 1) {
                    return String.format(context.getResources().getString(2131165652), new Object[]{this.restaurantName}) + shareRefence;
                }
                return String.format(context.getResources().getString(2131165654), new Object[]{this.restaurantName, this.couponName, ""}) + shareRefence;
            }
            return String.format(context.getResources().getString(2131165654), new Object[]{this.restaurantName, this.couponName, isInternal ? this.couponUrl : ""}) + shareRefence;
        }
    }

    /**
     * Uses the same couponId test as the text builder, so a coupon share returns couponUrl and a
     * restaurant share returns link.
     */
    public String getShareContentLinkForSNSSharing() {
        if (getShareFromType().equals(ShareFromType.ShareFromRestaurantDetail)) {
            return this.link;
        }
        return this.couponUrl;
    }

    /**
     * Stores "1" or "0" so the value survives parcelling as a string and parses as an integer in
     * getShareContentForSNSSharing; the mobile setter below works the same way.
     */
    public void setHotOfferValue(boolean value) {
        if (value) {
            this.isHotOffer = "1";
        } else {
            this.isHotOffer = "0";
        }
    }

    public void setHotOfferMobileValue(boolean value) {
        if (value) {
            this.isHotOfferMobile = "1";
        } else {
            this.isHotOfferMobile = "0";
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This order must match the Parcel constructor; adding a field means adding the matching read
     * at the same position.
     */
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(this.poiId);
        out.writeString(this.link);
        out.writeString(this.picture);
        out.writeString(this.name);
        out.writeString(this.caption);
        out.writeString(this.description);
        out.writeString(this.district);
        out.writeString(this.couponId);
        out.writeString(this.couponUrl);
        out.writeString(this.image);
        out.writeString(this.couponName);
        out.writeString(this.restaurantName);
        out.writeString(this.expiryDate);
        out.writeString(this.isHotOffer);
        out.writeString(this.isHotOfferMobile);
        out.writeInt(this.isAM);
    }

    /**
     * Builds a debug dump with one line per non-empty field; expiryDate and isAM are not printed.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!StringUtil.isStringEmpty(this.poiId)) {
            stringBuilder.append("poiId = " + this.poiId + "\n");
        }
        if (!StringUtil.isStringEmpty(this.link)) {
            stringBuilder.append("link = " + this.link + "\n");
        }
        if (!StringUtil.isStringEmpty(this.picture)) {
            stringBuilder.append("picture" + this.picture + "\n");
        }
        if (!StringUtil.isStringEmpty(this.name)) {
            stringBuilder.append("name = " + this.name + "\n");
        }
        if (!StringUtil.isStringEmpty(this.caption)) {
            stringBuilder.append("caption = " + this.caption + "\n");
        }
        if (!StringUtil.isStringEmpty(this.description)) {
            stringBuilder.append("description = " + this.description + "\n");
        }
        if (!StringUtil.isStringEmpty(this.district)) {
            stringBuilder.append("district = " + this.district + "\n");
        }
        if (!StringUtil.isStringEmpty(this.couponId)) {
            stringBuilder.append("couponId = " + this.couponId + "\n");
        }
        if (!StringUtil.isStringEmpty(this.couponUrl)) {
            stringBuilder.append("couponUrl = " + this.couponUrl + "\n");
        }
        if (!StringUtil.isStringEmpty(this.image)) {
            stringBuilder.append("image = " + this.image + "\n");
        }
        if (!StringUtil.isStringEmpty(this.couponName)) {
            stringBuilder.append("couponName = " + this.couponName + "\n");
        }
        if (!StringUtil.isStringEmpty(this.restaurantName)) {
            stringBuilder.append("restaurantName = " + this.restaurantName + "\n");
        }
        if (!StringUtil.isStringEmpty(this.restaurantName)) {
            stringBuilder.append("restaurantName = " + this.restaurantName + "\n");
        }
        if (!StringUtil.isStringEmpty(this.isHotOffer)) {
            stringBuilder.append("isHotOffer = " + this.isHotOffer + "\n");
        }
        if (!StringUtil.isStringEmpty(this.isHotOfferMobile)) {
            stringBuilder.append("isHotOfferMobile = " + this.isHotOfferMobile + "\n");
        }
        return stringBuilder.toString();
    }
}
