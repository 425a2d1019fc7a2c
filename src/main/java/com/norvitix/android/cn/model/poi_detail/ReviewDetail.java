/*
 * Holds one review as a Parcelable, with its author, scores, dining details and attached photos,
 * so it can be passed between Android components. The small accessors resolve paired Lang1/Lang2
 * fields through LanguageUtil.localizedContent, and waitTimeText hides a zero wait time.
 * writeToParcel and the Parcel constructor walk the same field order, ending with the photo list.
 * CREATOR connects that constructor to Android's parcel handling.
 */
package com.norvitix.android.cn.model.poi_detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReviewDetail implements Parcelable{
    /**
     * Not included in the parcel, so a review rebuilt from a parcel starts with liked set to
     * false.
     */
    public boolean liked = false;

    public String reviewId = "";
    public String reviewTitle = "";
    public String reviewBody = "";
    public String reviewSubmitTime = "";
    public String editorChoice = "";
    public String isTastingEvent = "";
    public String scoreSmile = "";
    public String ratingUpCount = "";
    public String userId = "";
    public String userName = "";
    /**
     * The only String here without an initializer, so it is null until assigned, while every other
     * String starts as "".
     */
    public String userNameLang2;
    public String userPhotoIcon = "";
    public String userReviewCount = "";
    public String userGrade = "";
    public String diningMethodText = "";
    public String diningMethodId = "";
    public String diningMethodLang1 = "";
    public String diningMethodLang2 = "";
    public String waitTime = "";
    public String mealDate = "";
    public String noScore = "";
    public String scoreTaste = "";
    public String scoreEnv = "";
    public String scoreService = "";
    public String scoreHygiene = "";
    public String scorePrice = "";
    public String dayCategoryLang1 = "";
    public String dayCategoryLang2 = "";
    public String dayCategoryText = "";
    public String price = "";
    public String priceDesc = "";
    public String priceTypeLang1 = "";
    public String priceTypeLang2 = "";
    public String feature = "";
    /**
     * Starts as an empty list so that readTypedList in the Parcel constructor has a list to fill.
     */
    public List<UploadPhotoItem> photoArray = new ArrayList<>();
    public String diningOffer = "";
    public String diningOfferLang1 = "";
    public String diningOfferLang2 = "";
    public String otherInfo = "";
    public String diningOfferText = "";

    public String poiId = "";
    public String poiName = "";
    public String poiDistrict = "";

    public String diningOffer(){return LanguageUtil.localizedContent(diningOfferLang1, diningOfferLang2);}
    public String priceType(){return LanguageUtil.localizedContent(priceTypeLang1, priceTypeLang2);}
    public String dayCategory(){return LanguageUtil.localizedContent(dayCategoryLang1, dayCategoryLang2);}
    public String diningMethod()
    {
        return LanguageUtil.localizedContent(diningMethodLang1, diningMethodLang2);
    }

    /**
     * Returns the raw waitTime text unless StringUtil.extractDigits yields exactly "0", in which
     * case it returns "" so no zero wait is shown. The check compares the digit string, so digits
     * of "00" leave the text unchanged.
     */
    public String waitTimeText()
    {
        String waitTime = StringUtil.extractDigits(this.waitTime);
        if(waitTime.equals("0"))
            return "";
        else
            return this.waitTime;
    }

    public ReviewDetail(){}

	/**
	 * Reads fields in the same order writeToParcel writes them. Parcel keeps no field names, so a
	 * read out of step shifts every later field.
	 */
	public ReviewDetail(Parcel parcel)
	{
        // Field initializers have already run, so photoArray is an empty list before its values
        // are read at the end.
        this();
        reviewId = parcel.readString();
        reviewTitle = parcel.readString();
        reviewBody = parcel.readString();
        reviewSubmitTime = parcel.readString();
        editorChoice = parcel.readString();
        isTastingEvent = parcel.readString();
        scoreSmile = parcel.readString();
        ratingUpCount = parcel.readString();
        userId = parcel.readString();
        userName = parcel.readString();
        userNameLang2 = parcel.readString();
        userPhotoIcon = parcel.readString();
        userReviewCount = parcel.readString();
        userGrade = parcel.readString();
        diningMethodText = parcel.readString();
        diningMethodId = parcel.readString();
        diningMethodLang1 = parcel.readString();
        diningMethodLang2 = parcel.readString();
        waitTime = parcel.readString();
        mealDate = parcel.readString();
        noScore = parcel.readString();
        scoreTaste = parcel.readString();
        scoreEnv = parcel.readString();
        scoreService = parcel.readString();
        scoreHygiene = parcel.readString();
        scorePrice = parcel.readString();
        dayCategoryLang1 = parcel.readString();
        dayCategoryLang2 = parcel.readString();
        dayCategoryText = parcel.readString();
        price = parcel.readString();
        priceDesc = parcel.readString();
        priceTypeLang1 = parcel.readString();
        priceTypeLang2 = parcel.readString();
        feature = parcel.readString();
        diningOffer = parcel.readString();
        diningOfferLang1 = parcel.readString();
        diningOfferLang2 = parcel.readString();
        otherInfo = parcel.readString();
        diningOfferText = parcel.readString();

        poiId = parcel.readString();
        poiName = parcel.readString();
        poiDistrict = parcel.readString();

        // Photos come last, each rebuilt with UploadPhotoItem.CREATOR.
        parcel.readTypedList(photoArray, UploadPhotoItem.CREATOR);
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(reviewId);
        out.writeString(reviewTitle);
        out.writeString(reviewBody);
        out.writeString(reviewSubmitTime);
        out.writeString(editorChoice);
        out.writeString(isTastingEvent);
        out.writeString(scoreSmile);
        out.writeString(ratingUpCount);
        out.writeString(userId);
        out.writeString(userName);
        out.writeString(userNameLang2);
        out.writeString(userPhotoIcon);
        out.writeString(userReviewCount);
        out.writeString(userGrade);
        out.writeString(diningMethodText);
        out.writeString(diningMethodId);
        out.writeString(diningMethodLang1);
        out.writeString(diningMethodLang2);
        out.writeString(waitTime);
        out.writeString(mealDate);
        out.writeString(noScore);
        out.writeString(scoreTaste);
        out.writeString(scoreEnv);
        out.writeString(scoreService);
        out.writeString(scoreHygiene);
        out.writeString(scorePrice);
        out.writeString(dayCategoryLang1);
        out.writeString(dayCategoryLang2);
        out.writeString(dayCategoryText);
        out.writeString(price);
        out.writeString(priceDesc);
        out.writeString(priceTypeLang1);
        out.writeString(priceTypeLang2);
        out.writeString(feature);
        out.writeString(diningOffer);
        out.writeString(diningOfferLang1);
        out.writeString(diningOfferLang2);
        out.writeString(otherInfo);
        out.writeString(diningOfferText);
        out.writeString(poiId);
        out.writeString(poiName);
        out.writeString(poiDistrict);
        out.writeTypedList(photoArray);
    }

    /**
     * Android calls this to rebuild reviews from a parcel or to allocate arrays of them.
     */
    public static final Parcelable.Creator<ReviewDetail> CREATOR = new Parcelable.Creator<ReviewDetail>() {
        @Override
        public ReviewDetail createFromParcel(Parcel source) {
            return new ReviewDetail(source);
        }

        @Override
        public ReviewDetail[] newArray(int size) {
            return new ReviewDetail[size];
        }
    };

}
