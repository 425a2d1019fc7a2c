/*
 * Carries one photo's URLs, caption and small-image size, together with its review, uploader and
 * place data, across Android Parcels. writeToParcel and the Parcel constructor walk the fields in
 * the same order, with the two ints written as ints between the string fields. Any added field
 * must therefore take the same slot in both.
 */
package com.norvitix.android.cn.model.poi_detail;

import android.os.Parcel;
import android.os.Parcelable;

////
/// 图片资料

public class PhotoDetail implements Parcelable {

    public String photoId = "";
    public String photoCaption = "";
    public String photoFoodName = "";
    public String photoFlag = "";
    public String photoUrlThumbnail = "";
    /**
     * Unlike its neighbours this field has no initializer, so it is null until set, and a null
     * written to the Parcel reads back as null.
     */
    public String photoUrlSquare;
    public String photoUrlSmall = "";
    /**
     * Width and height paired with photoUrlSmall; both stay 0 when never set.
     */
    public int photoUrlSmallWidth;
    public int photoUrlSmallHeight;
    public String photoUrlLarge = "";
    public String photoSubmitTime = "";
    public String reviewId = "";
    public String ratingUpCount = "";
    public String userId = "";
    public String userName = "";
    public String userPhotoIcon = "";
    public String userReviewCount = "";
    public String userGrade = "";
    public String poiId = "";
    public String poiNameLang1 = "";
    public String poiNameLang2 = "";
    public String poiRegionId = "";
    /**
     * Not written to or read from the Parcel, so a copy made through CREATOR always has liked
     * false from this initializer.
     */
    public boolean liked = false;

    public PhotoDetail() {

    }

    public PhotoDetail(Parcel in) {
        // Runs the no-arg constructor first, and each field is then overwritten from the Parcel in
        // writeToParcel's order.
        this();

        this.photoId = in.readString();
        this.photoCaption = in.readString();
        this.photoFoodName = in.readString();
        this.photoFlag = in.readString();
        this.photoUrlThumbnail = in.readString();
        this.photoUrlSquare = in.readString();
        this.photoUrlSmall = in.readString();
        // readInt here must line up with writeInt in writeToParcel; reading a string at this slot
        // would shift every later field.
        this.photoUrlSmallWidth = in.readInt();
        this.photoUrlSmallHeight = in.readInt();
        this.photoUrlLarge = in.readString();
        this.photoSubmitTime = in.readString();
        this.reviewId = in.readString();
        this.ratingUpCount = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
        this.userPhotoIcon = in.readString();
        this.userReviewCount = in.readString();
        this.userGrade = in.readString();
        this.poiId = in.readString();
        this.poiNameLang1 = in.readString();
        this.poiNameLang2 = in.readString();
        this.poiRegionId = in.readString();
    }

    public static final Creator<PhotoDetail> CREATOR = new Creator<PhotoDetail>() {
        @Override
        public PhotoDetail createFromParcel(Parcel in) {
            return new PhotoDetail(in);
        }

        @Override
        public PhotoDetail[] newArray(int size) {
            return new PhotoDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.photoId);
        dest.writeString(this.photoCaption);
        dest.writeString(this.photoFoodName);
        dest.writeString(this.photoFlag);
        dest.writeString(this.photoUrlThumbnail);
        dest.writeString(this.photoUrlSquare);
        dest.writeString(this.photoUrlSmall);
        dest.writeInt(this.photoUrlSmallWidth);
        dest.writeInt(this.photoUrlSmallHeight);
        dest.writeString(this.photoUrlLarge);
        dest.writeString(this.photoSubmitTime);
        dest.writeString(this.reviewId);
        dest.writeString(this.ratingUpCount);
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.userPhotoIcon);
        dest.writeString(this.userReviewCount);
        dest.writeString(this.userGrade);
        dest.writeString(this.poiId);
        dest.writeString(this.poiNameLang1);
        dest.writeString(this.poiNameLang2);
        dest.writeString(this.poiRegionId);
    }
}
