/*
 * Records one coupon redemption: reference id, date, time, and district in two language variants.
 * It is built either from a RedeemResponse or from a Parcel, and written back to a Parcel to pass
 * between Android components. redeemDistrict chooses the district text through
 * LanguageUtil.localizedContent.
 */
package com.norvitix.android.cn.model.coupon;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.android.cn.api.response.RedeemResponse;
import com.norvitix.android.cn.util.LanguageUtil;

public class RedeemDetail implements Parcelable {

    public String redeemRefId = "";

    public String redeemDate = "";

    public String redeemTime = "";
    
    public String redeemDistrictLang1 = "";
    
    public String redeemDistrictLang2 = "";
    
    public RedeemDetail() {
        
    }
    
    public String redeemDistrict() {
        
        return LanguageUtil.localizedContent(redeemDistrictLang1, redeemDistrictLang2);
    }
    
    /**
     * Copies the five matching response fields as they are. A null response throws
     * NullPointerException, and null fields in the response replace the empty defaults.
     */
    public RedeemDetail(RedeemResponse response) {
        
        redeemRefId = response.redeemRefId;
        redeemDate = response.redeemDate;
        redeemTime = response.redeemTime;
        redeemDistrictLang1 = response.redeemDistrictLang1;
        redeemDistrictLang2 = response.redeemDistrictLang2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // The field order here must match the reads in the Parcel constructor, which takes values
        // by position.
        out.writeString(this.redeemRefId);
        out.writeString(this.redeemDate);
        out.writeString(this.redeemTime);
        out.writeString(this.redeemDistrictLang1);
        out.writeString(this.redeemDistrictLang2);
    }
    
    public RedeemDetail(Parcel in) {
        // this() only runs the empty constructor. The field initializers would run anyway, and
        // every field is then overwritten from the Parcel.
        this();
        this.redeemRefId = in.readString();
        this.redeemDate = in.readString();
        this.redeemTime = in.readString();
        this.redeemDistrictLang1 = in.readString();
        this.redeemDistrictLang2 = in.readString();
    }

    public static final Parcelable.Creator<RedeemDetail> CREATOR
            = new Parcelable.Creator<RedeemDetail>() {
        @Override
        public RedeemDetail createFromParcel(Parcel in) {
            return new RedeemDetail(in);
        }

        @Override
        public RedeemDetail[] newArray(int size) {
            return new RedeemDetail[size];
        }
    };
}
