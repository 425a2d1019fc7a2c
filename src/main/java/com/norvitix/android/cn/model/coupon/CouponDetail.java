/*
 * Models one coupon as public string fields, carries it between Android components as a
 * Parcelable, and derives display text and status answers from those strings. Localized getters
 * pass each Lang1/Lang2 pair to LanguageUtil.localizedContent, and getPoiName chooses among chain,
 * single-POI and multi-POI names. isRedeemed, isPurchased and isQuotaFilled first map the numeric
 * couponType string to the CouponType enum, then test date, stock or flag strings. isInvalid and
 * isExpired parse startDate and expiryDate as yyyy-MM-dd and compare them with the current moment.
 * The Parcel constructor and writeToParcel must read and write the same fields in the same order,
 * with poiItemArray last.
 */
package com.norvitix.android.cn.model.coupon;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Status and quota fields are all strings: flags such as isStockUnlimited are compared with "0" or
 * "1", dates are parsed as yyyy-MM-dd, and couponType and stockValue are parsed as integers only
 * when they are needed.
 */
public class CouponDetail implements Parcelable {
    public String couponId = "";
    public String couponRefId = "";
    public String couponType = "";
    public String couponUrl = "";
    public String couponUrlLang2 = "";
    public String expiryDate = "";
    public String isMobileCoupon = "";
    public String isExclusive = "";
    public String isTableMap = "";
    public String couponThumbnail = "";
    public String couponImageLarge = "";
    public String couponIntroLang1 = "";
    public String couponIntroLang2 = "";
    public String couponTitleLang1 = "";
    public String couponTitleLang2 = "";
    public String couponSubTitleLang1 = "";
    public String couponSubTitleLang2 = "";
    public String couponDescLang1 = "";
    public String couponDescLang2 = "";
    public String chainId = "";
    public String chainNameLang1 = "";
    public String chainNameLang2 = "";
    public String multiplePoiNameLang1 = "";
    public String multiplePoiNameLang2 = "";
    public List<PoiItem> poiItemArray = new ArrayList<>();
    public String redeemInstructionLang1 = "";
    public String redeemInstructionLang2 = "";
    public String tncLang1 = "";
    public String tncLang2 = "";
    public String originalPrice = "";
    public String discountPercentage = "";
    public String discountPrice = "";
    public String discountTextLang1 = "";
    public String discountTextLang2 = "";
    public String stockLang1 = "";
    public String stockLang2 = "";
    public String stockValue = "";
    public String maxQuotaPerUser = "";
    public String isStockUnlimited = "";
    public String displayStockWhenLessEqualTo = "";
    public String isMaxQuotaPerUserUnlimited = "";
    public String startDate = "";
    public String couponStatus = "";
    public String redeemStatus = "";
    public String redeemDate = "";
    public String purchaseDate = "";
    public String isGuest = "";
    public CouponDetail() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; inserting, removing or
     * reordering a read on only one side shifts every later field. A string written as null reads
     * back as null and replaces the empty default.
     */
    public CouponDetail(Parcel in) {
        this();
        this.couponId = in.readString();
        this.couponRefId = in.readString();
        this.couponType = in.readString();
        this.couponUrl = in.readString();
        this.couponUrlLang2 = in.readString();
        this.expiryDate = in.readString();
        this.isMobileCoupon = in.readString();
        this.isExclusive = in.readString();
        this.isTableMap = in.readString();
        this.couponThumbnail = in.readString();
        this.couponImageLarge = in.readString();
        this.couponIntroLang1 = in.readString();
        this.couponIntroLang2 = in.readString();
        this.couponTitleLang1 = in.readString();
        this.couponTitleLang2 = in.readString();
        this.couponSubTitleLang1 = in.readString();
        this.couponSubTitleLang2 = in.readString();
        this.couponDescLang1 = in.readString();
        this.couponDescLang2 = in.readString();
        this.chainId = in.readString();
        this.chainNameLang1 = in.readString();
        this.chainNameLang2 = in.readString();
        this.multiplePoiNameLang1 = in.readString();
        this.multiplePoiNameLang2 = in.readString();
        this.redeemInstructionLang1 = in.readString();
        this.redeemInstructionLang2 = in.readString();
        this.tncLang1 = in.readString();
        this.tncLang2 = in.readString();
        this.originalPrice = in.readString();
        this.discountPercentage = in.readString();
        this.discountPrice = in.readString();
        this.discountTextLang1 = in.readString();
        this.discountTextLang2 = in.readString();
        this.stockLang1 = in.readString();
        this.stockLang2 = in.readString();
        this.stockValue = in.readString();
        this.maxQuotaPerUser = in.readString();
        this.isStockUnlimited = in.readString();
        this.displayStockWhenLessEqualTo = in.readString();
        this.isMaxQuotaPerUserUnlimited = in.readString();
        this.startDate = in.readString();
        this.couponStatus = in.readString();
        this.redeemStatus = in.readString();
        this.redeemDate = in.readString();
        this.purchaseDate = in.readString();
        this.isGuest = in.readString();
        // The list comes last in the parcel even though it is declared in the middle of the
        // fields, and readTypedList fills the already-created list in place.
        in.readTypedList(this.poiItemArray, PoiItem.CREATOR);
    }

    public String couponTitle() {
        return LanguageUtil.localizedContent(couponTitleLang1, couponTitleLang2);
    }

    public String couponDesc() {
        return LanguageUtil.localizedContent(couponDescLang1, couponDescLang2);
    }

    public String couponUrl() {
        return LanguageUtil.localizedContent(couponUrl, couponUrlLang2);
    }

    /**
     * When chainNameLang2 is empty, chainNameLang1 is passed as both variants, so an English-only
     * chain name is never swapped for an empty second-language value.
     */
    public String chainNameEngFallback() {
        return LanguageUtil.localizedContent(chainNameLang1, StringUtil.isStringEmpty(chainNameLang2) ? chainNameLang1 : chainNameLang2);
    }

    /**
     * Picks the label in three steps. A chain name is used when chainId is set and the chain name
     * is non-empty. Otherwise, exactly one POI gives "name (district)" from that item. Anything
     * else, including zero or several POIs, falls through to multiplePoiName.
     */
    public String getPoiName() {
        if (!StringUtil.isStringEmpty(chainId)) {
            String poiName = chainNameEngFallback();
            if (!StringUtil.isStringEmpty(poiName)) {
                return poiName;
            }
        }

        // Example: chainId "" with one PoiItem named "Alpha" in "North" returns "Alpha (North)";
        // with two items the multi-POI name is returned instead.
        if (poiItemArray.size() == 1) {
            PoiItem item = poiItemArray.get(0);
            return String.format("%s (%s)", item.poiNameEngFallback(), item.poiDistrictEngFallback());
        }

        return multiplePoiName();
    }

    public String multiplePoiName() {
        return LanguageUtil.localizedContent(multiplePoiNameLang1, multiplePoiNameLang2);
    }

    public String discountText() {
        return LanguageUtil.localizedContent(discountTextLang1, discountTextLang2);
    }

    public String tnc() {
        return LanguageUtil.localizedContent(tncLang1, tncLang2);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content mask is 0.
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor reads back, ending with
     * poiItemArray; both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.couponId);
        out.writeString(this.couponRefId);
        out.writeString(this.couponType);
        out.writeString(this.couponUrl);
        out.writeString(this.couponUrlLang2);
        out.writeString(this.expiryDate);
        out.writeString(this.isMobileCoupon);
        out.writeString(this.isExclusive);
        out.writeString(this.isTableMap);
        out.writeString(this.couponThumbnail);
        out.writeString(this.couponImageLarge);
        out.writeString(this.couponIntroLang1);
        out.writeString(this.couponIntroLang2);
        out.writeString(this.couponTitleLang1);
        out.writeString(this.couponTitleLang2);
        out.writeString(this.couponSubTitleLang1);
        out.writeString(this.couponSubTitleLang2);
        out.writeString(this.couponDescLang1);
        out.writeString(this.couponDescLang2);
        out.writeString(this.chainId);
        out.writeString(this.chainNameLang1);
        out.writeString(this.chainNameLang2);
        out.writeString(this.multiplePoiNameLang1);
        out.writeString(this.multiplePoiNameLang2);
        out.writeString(this.redeemInstructionLang1);
        out.writeString(this.redeemInstructionLang2);
        out.writeString(this.tncLang1);
        out.writeString(this.tncLang2);
        out.writeString(this.originalPrice);
        out.writeString(this.discountPercentage);
        out.writeString(this.discountPrice);
        out.writeString(this.discountTextLang1);
        out.writeString(this.discountTextLang2);
        out.writeString(this.stockLang1);
        out.writeString(this.stockLang2);
        out.writeString(this.stockValue);
        out.writeString(this.maxQuotaPerUser);
        out.writeString(this.isStockUnlimited);
        out.writeString(this.displayStockWhenLessEqualTo);
        out.writeString(this.isMaxQuotaPerUserUnlimited);
        out.writeString(this.startDate);
        out.writeString(this.couponStatus);
        out.writeString(this.redeemStatus);
        out.writeString(this.redeemDate);
        out.writeString(this.purchaseDate);
        out.writeString(this.isGuest);
        out.writeTypedList(this.poiItemArray);
    }

    /**
     * Android uses this creator to rebuild CouponDetail instances and arrays from a Parcel;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<CouponDetail> CREATOR = new Parcelable.Creator<CouponDetail>() {
        @Override
        public CouponDetail createFromParcel(Parcel in) {
            return new CouponDetail(in);
        }

        @Override
        public CouponDetail[] newArray(int size) {
            return new CouponDetail[size];
        }
    };

    @Override
    public String toString() {

        // Appends "name = value" lines only for non-empty fields, so a fresh coupon prints just
        // the poiItemArray line.
        StringBuilder builder = new StringBuilder();

        if (!StringUtil.isStringEmpty(this.couponId)) builder.append("couponId = " + this.couponId + "\n");
        if (!StringUtil.isStringEmpty(this.couponRefId)) builder.append("couponRefId = " + this.couponRefId + "\n");
        if (!StringUtil.isStringEmpty(this.couponType)) builder.append("couponType = " + this.couponType + "\n");
        if (!StringUtil.isStringEmpty(this.couponUrl)) builder.append("couponUrl = " + this.couponUrl + "\n");
        if (!StringUtil.isStringEmpty(this.couponUrlLang2))
            builder.append("couponUrlLang2 = " + this.couponUrlLang2 + "\n");
        if (!StringUtil.isStringEmpty(this.expiryDate))
            builder.append("expriryDate = " + this.expiryDate + "\n");
        if (!StringUtil.isStringEmpty(this.isMobileCoupon))
            builder.append("isMobileCoupon = " + this.isMobileCoupon + "\n");
        if (!StringUtil.isStringEmpty(this.isExclusive))
            builder.append("isExclusive = " + this.isExclusive + "\n");
        if (!StringUtil.isStringEmpty(this.isTableMap))
            builder.append("isTableMap = " + this.isTableMap + "\n");
        if (!StringUtil.isStringEmpty(this.couponThumbnail))
            builder.append("couponThumbnail = " + this.couponThumbnail + "\n");
        if (!StringUtil.isStringEmpty(this.couponImageLarge))
            builder.append("couponImageLarge = " + this.couponImageLarge + "\n");
        if (!StringUtil.isStringEmpty(this.couponIntroLang1))
            builder.append("couponIntroLang1 = " + this.couponIntroLang1 + "\n");
        if (!StringUtil.isStringEmpty(this.couponIntroLang2))
            builder.append("couponIntroLang2 = " + this.couponIntroLang2 + "\n");
        if (!StringUtil.isStringEmpty(this.couponTitleLang1))
            builder.append("couponTitleLang1 = " + this.couponTitleLang1 + "\n");
        if (!StringUtil.isStringEmpty(this.couponTitleLang2))
            builder.append("couponTitleLang2 = " + this.couponTitleLang2 + "\n");
        if (!StringUtil.isStringEmpty(this.couponSubTitleLang1))
            builder.append("couponSubTitleLang1 = " + this.couponSubTitleLang1 + "\n");
        if (!StringUtil.isStringEmpty(this.couponSubTitleLang2))
            builder.append("couponSubTitleLang2 = " + this.couponSubTitleLang2 + "\n");
        if (!StringUtil.isStringEmpty(this.couponDescLang1))
            builder.append("couponDescLang1 = " + this.couponDescLang1 + "\n");
        if (!StringUtil.isStringEmpty(this.couponDescLang2))
            builder.append("couponDescLang2 = " + this.couponDescLang2 + "\n");
        if (!StringUtil.isStringEmpty(this.chainId)) builder.append("chainId = " + this.chainId + "\n");
        if (!StringUtil.isStringEmpty(this.chainNameLang1))
            builder.append("chainNameLang1 = " + this.chainNameLang1 + "\n");
        if (!StringUtil.isStringEmpty(this.chainNameLang2))
            builder.append("chainNameLang2 = " + this.chainNameLang2 + "\n");
        if (!StringUtil.isStringEmpty(this.multiplePoiNameLang1))
            builder.append("multiplePoiNameLang1 = " + this.multiplePoiNameLang1 + "\n");
        if (!StringUtil.isStringEmpty(this.multiplePoiNameLang2))
            builder.append("multiplePoiNameLang2 = " + this.multiplePoiNameLang2 + "\n");

        // Printed without an emptiness check, so an empty list still shows as "poiItemArray = []".
        builder.append("poiItemArray = " + this.poiItemArray.toString() + "\n");

        if (!StringUtil.isStringEmpty(this.redeemInstructionLang1))
            builder.append("redeemInstructionLang1 = " + this.redeemInstructionLang1 + "\n");
        if (!StringUtil.isStringEmpty(this.redeemInstructionLang2))
            builder.append("redeemInstructionLang2 = " + this.redeemInstructionLang2 + "\n");
        if (!StringUtil.isStringEmpty(this.tncLang1))
            builder.append("tncLang1 = " + this.tncLang1 + "\n");
        if (!StringUtil.isStringEmpty(this.tncLang2))
            builder.append("tncLang2 = " + this.tncLang2 + "\n");
        if (!StringUtil.isStringEmpty(this.originalPrice))
            builder.append("originalPrice = " + this.originalPrice + "\n");
        if (!StringUtil.isStringEmpty(this.discountPercentage))
            builder.append("discountPercentage = " + this.discountPercentage + "\n");
        if (!StringUtil.isStringEmpty(this.discountPrice))
            builder.append("discountPrice = " + this.discountPrice + "\n");
        if (!StringUtil.isStringEmpty(this.discountTextLang1))
            builder.append("discountTextLang1 = " + this.discountTextLang1 + "\n");
        if (!StringUtil.isStringEmpty(this.discountTextLang2))
            builder.append("discountTextLang2 = " + this.discountTextLang2 + "\n");
        if (!StringUtil.isStringEmpty(this.stockLang1))
            builder.append("stockLang1 = " + this.stockLang1 + "\n");
        if (!StringUtil.isStringEmpty(this.stockLang2))
            builder.append("stockLang2 = " + this.stockLang2 + "\n");
        if (!StringUtil.isStringEmpty(this.stockValue))
            builder.append("stockValue = " + this.stockValue + "\n");
        if (!StringUtil.isStringEmpty(this.maxQuotaPerUser))
            builder.append("maxQuotaPerUser = " + this.maxQuotaPerUser + "\n");
        if (!StringUtil.isStringEmpty(this.isStockUnlimited))
            builder.append("isStockUnlimited = " + this.isStockUnlimited + "\n");
        if (!StringUtil.isStringEmpty(this.displayStockWhenLessEqualTo))
            builder.append("displayStockWhenLessEqualTo = " + this.displayStockWhenLessEqualTo + "\n");
        if (!StringUtil.isStringEmpty(this.isMaxQuotaPerUserUnlimited))
            builder.append("isMaxQuotaPerUserUnlimited = " + this.isMaxQuotaPerUserUnlimited + "\n");
        if (!StringUtil.isStringEmpty(this.startDate))
            builder.append("startDate = " + this.startDate + "\n");
        if (!StringUtil.isStringEmpty(this.couponStatus))
            builder.append("couponStatus = " + this.couponStatus + "\n");
        if (!StringUtil.isStringEmpty(this.redeemStatus))
            builder.append("redeemStatus = " + this.redeemStatus + "\n");
        if (!StringUtil.isStringEmpty(this.redeemDate))
            builder.append("redeemDate = " + this.redeemDate + "\n");
        if (!StringUtil.isStringEmpty(this.purchaseDate))
            builder.append("purchaseDate = " + this.purchaseDate + "\n");
        if (!StringUtil.isStringEmpty(this.isGuest))
            builder.append("isGuest = " + this.isGuest + "\n");

        return builder.toString();
    }

    /**
     * Delegates to the static overload using this coupon's couponType string, so it shares that
     * overload's defaults and its exception on non-numeric text.
     */
    public CouponType getCouponType() {
        return getCouponType(couponType);
    }

    /**
     * An empty string defaults to CouponTypeFreeMobile. Otherwise Integer.parseInt is applied,
     * which throws NumberFormatException for text such as "abc". Numbers outside 1 to 5 are mapped
     * to CouponTypeFreeMobile by fromInteger.
     */
    public static CouponType getCouponType(String couponType) {
        CouponType type;
        if (StringUtil.isStringEmpty(couponType)) {
            type = CouponType.CouponTypeFreeMobile;
        } else {
            type = CouponType.fromInteger(Integer.parseInt(couponType));
        }
        return type;
    }

    /**
     * Constants are declared with the numbers 1 to 5 used in couponType strings; lookups from a
     * number go through fromInteger rather than through the stored value.
     */
    public enum CouponType {
        CouponTypeFreeMobile(1),
        CouponTypeFreePrintOut(2),
        CouponTypeFreeMobileApp(3),
        VoucherCouponMobileApp(4),
        VoucherCouponHardCopy(5);
        private int value;

        CouponType(int value) {
            this.value = value;
        }

        /**
         * Maps 1 to 5 to the constants in declaration order; any other number, e.g. 0 or 7, falls
         * back to CouponTypeFreeMobile rather than failing.
         */
        public static CouponType fromInteger(int x) {
            switch (x) {
                case 1:
                    return CouponTypeFreeMobile;
                case 2:
                    return CouponTypeFreePrintOut;
                case 3:
                    return CouponTypeFreeMobileApp;
                case 4:
                    return VoucherCouponMobileApp;
                case 5:
                    return VoucherCouponHardCopy;
            }
            return CouponTypeFreeMobile;
        }
    }

    /**
     * Returns true only when startDate parses and the current moment is before midnight at the
     * start of that day, i.e. the coupon has not started yet. An empty or unparseable startDate
     * returns false, so such coupons are treated as started. For example, a start date of tomorrow
     * gives true, and today's date gives false because now is at or after today's midnight.
     */
    public boolean isInvalid() {
        if (StringUtil.isStringEmpty(startDate)) {
            return false;
        }
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date start;
        try {
            start = dataFormat.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        // The current moment includes the time of day, while the parsed start date is midnight, so
        // the comparison is against the start of the start day.
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();

        int compare = today.compareTo(start);

        if (compare < 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only from the day after expiryDate onwards. An empty or unparseable expiryDate
     * returns false, so such coupons never count as expired.
     */
    public boolean isExpired() {
        if (StringUtil.isStringEmpty(this.expiryDate)) {
            return false;
        }

        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date expiry;
        try {
            expiry = dataFormat.parse(this.expiryDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();

        // Formatting now with the same yyyy-MM-dd pattern and matching the trimmed expiryDate
        // keeps the coupon valid for the whole expiry day. Without this check the comparison below
        // would see now after that day's midnight and report it expired from 00:00.
        if (dataFormat.format(today).trim().equals(this.expiryDate.trim())) {
            return false;
        }

        // Positive means now is later than midnight of the expiry date; with the same-day case
        // already returned, this covers the following days.
        int compare = today.compareTo(expiry);

        //today == expiry => today - expiry == 0
        if (0 == compare) {
            return false;
        } else {
            if (compare > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Only CouponTypeFreeMobileApp (3) and VoucherCouponMobileApp (4) can count as redeemed, and
     * then only when redeemDate is non-empty. Other types return false even when a redeemDate is
     * set; e.g. type "2" with a redeemDate gives false.
     */
    public boolean isRedeemed() {
        boolean redeemed;
        CouponDetail.CouponType type = getCouponType();

        if (type.equals(CouponType.CouponTypeFreeMobileApp) || type.equals(CouponType.VoucherCouponMobileApp)) {
            if (!StringUtil.isStringEmpty(redeemDate)) {
                redeemed = true;
            } else {
                redeemed = false;
            }
        } else {
            redeemed = false;
        }

        return redeemed;
    }

    /**
     * Only the voucher types VoucherCouponMobileApp (4) and VoucherCouponHardCopy (5) can count as
     * purchased, and then only when purchaseDate is non-empty. Free coupon types always return
     * false.
     */
    public boolean isPurchased() {
        CouponDetail.CouponType type = getCouponType();

        boolean purchased;
        if (type.equals(CouponType.VoucherCouponMobileApp) || type.equals(CouponType.VoucherCouponHardCopy)) {
            if (!StringUtil.isStringEmpty(purchaseDate)) {
                purchased = true;
            } else {
                purchased = false;
            }
        } else {
            purchased = false;
        }

        return purchased;
    }

    /**
     * Returns -1 when stockValue is empty or when any exception is thrown while parsing. Otherwise
     * it returns NumberUtil.tryParseInt's result with -1 passed as its second argument, so -1 can
     * mean either no usable stock value or a stock of -1.
     */
    public int getQuota() {
        int quotaVal = -1;
        try {
            if (!StringUtil.isStringEmpty(stockValue)) {
                quotaVal = NumberUtil.tryParseInt(stockValue, -1);
            }
        } catch (Exception ex) {
            quotaVal = -1;
        }
        return quotaVal;
    }

    /**
     * Checked only for types 3, 4 and 5; the free mobile and print-out types never count as
     * filled. It also needs a non-empty stockValue whose quota is 0 or below, and isStockUnlimited
     * exactly "0". Example: type "4", stockValue "0", isStockUnlimited "0" gives true; the same
     * with isStockUnlimited "1" gives false.
     */
    public boolean isQuotaFilled() {
        boolean isFilled = false;
        CouponDetail.CouponType type = getCouponType();
        if (type != CouponDetail.CouponType.CouponTypeFreeMobile && type != CouponDetail.CouponType.CouponTypeFreePrintOut) {
            if (!StringUtil.isStringEmpty(stockValue)) {
                int quotaVal = getQuota();
                if (quotaVal <= 0) {
                    // equals is called on isStockUnlimited, so the field must be non-null when
                    // this line is reached.
                    if (this.isStockUnlimited.equals("0")) {
                        isFilled = true;
                    }
                }
            }
        }

        return isFilled;
    }

    /**
     * Not the exact opposite of isQuotaFilled. A coupon with isStockUnlimited "" and stockValue
     * "0" is neither filled nor available, and type 1 or 2 coupons with zero stock are unavailable
     * but never filled.
     */
    public boolean isQuotaAvailable() {
        // Any coupon flagged "1" is available whatever its stockValue, without parsing it.
        if (this.isStockUnlimited.equals("1")) {
            return true;
        } else {
            boolean isQuotaAvailable = false;
            getCouponType();
            // Without the unlimited flag, availability needs a non-empty stockValue that parses to
            // at least 1; e.g. "3" gives true, while "0" or "x" give false.
            if (!StringUtil.isStringEmpty(stockValue)) {
                int quotaVal = getQuota();
                if (quotaVal > 0) {
                    isQuotaAvailable = true;
                }
            }
            return isQuotaAvailable;
        }
    }
}
