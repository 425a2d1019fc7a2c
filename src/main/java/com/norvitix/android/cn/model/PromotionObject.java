/*
 * Holds a promotion's id, plus its description and URL in two language variants, and can be built
 * from a JSON object or from a Parcel. The promotionDesc() and promotionUrl() accessors pass each
 * pair to LanguageUtil.localizedContent, which makes the language choice. writeToParcel and the
 * Parcel constructor must keep the same field order so that a round trip restores every field.
 */
package com.norvitix.android.cn.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.android.cn.util.LanguageUtil;

import org.json.JSONObject;

public class PromotionObject implements Parcelable {
    public static final Creator<PromotionObject> CREATOR;
    public String promotionDescLang1;
    public String promotionDescLang2;
    public String promotionId;
    public String promotionUrl;
    public String promotionUrlLang2;

    public PromotionObject() {
        this.promotionId = "";
        this.promotionDescLang1 = "";
        this.promotionDescLang2 = "";
        this.promotionUrl = "";
        this.promotionUrlLang2 = "";
    }

    /**
     * Reads the keys PromotionId, DescriptionLang1, DescriptionLang2, PromotionUrl and
     * PromotionUrlLang2. org.json's optString returns an empty string for a missing key, so absent
     * keys leave fields empty rather than null.
     */
    public PromotionObject(JSONObject obj) {
        this.promotionId = "";
        this.promotionDescLang1 = "";
        this.promotionDescLang2 = "";
        this.promotionUrl = "";
        this.promotionUrlLang2 = "";
        this.promotionId = obj.optString("PromotionId");
        this.promotionDescLang1 = obj.optString("DescriptionLang1");
        this.promotionDescLang2 = obj.optString("DescriptionLang2");
        this.promotionUrl = obj.optString("PromotionUrl");
        this.promotionUrlLang2 = obj.optString("PromotionUrlLang2");
    }

    public String promotionDesc() {
        return LanguageUtil.localizedContent(this.promotionDescLang1, this.promotionDescLang2);
    }

    /**
     * Shares its name with the promotionUrl field, but returns the localized pick between
     * promotionUrl and promotionUrlLang2 rather than the raw field.
     */
    public String promotionUrl() {
        return LanguageUtil.localizedContent(this.promotionUrl, this.promotionUrlLang2);
    }

    static {
        CREATOR = new Creator<PromotionObject>() {
            public PromotionObject createFromParcel(Parcel in) {
                return new PromotionObject(in);
            }

            public PromotionObject[] newArray(int size) {
                return new PromotionObject[size];
            }
        };
    }

    /**
     * Runs this() first so defaults are in place, then reads the five strings in the sequence
     * writeToParcel writes them.
     */
    public PromotionObject(Parcel in) {
        this();
        this.promotionId = in.readString();
        this.promotionDescLang1 = in.readString();
        this.promotionDescLang2 = in.readString();
        this.promotionUrl = in.readString();
        this.promotionUrlLang2 = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flag) {
        out.writeString(this.promotionId);
        out.writeString(this.promotionDescLang1);
        out.writeString(this.promotionDescLang2);
        out.writeString(this.promotionUrl);
        out.writeString(this.promotionUrlLang2);
    }
}
