/*
 * Holds one restaurant entry for a list screen as a Parcelable record, with most text stored twice
 * as Lang1/Lang2 fields. Accessors such as name(), fullName() and priceNCate() pass a pair to
 * LanguageUtil.localizedContent, which picks the text for the current language. getSR2FaceName
 * also branches on Constants.REGION. writeToParcel and the Parcel constructor share one fixed
 * field order, so a field added to one must be added at the same position in the other. CREATOR is
 * what Android uses to rebuild items passed between components.
 */
package com.norvitix.android.cn.model.poi_detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.model.PromotionObject;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RestaurantListItem implements Parcelable
{
    public String poiId;
    public String statusId;
    public String statusLang1;
    public String statusLang2;
    public String awardStatus;
    public String nameLang1;
    public String nameLang2;
    public String districtLang1;
    public String districtLang2;
    public String addressLang1;
    public String addressLang2;
    public String price;
    public String priceRangeLang1;
    public String priceRangeLang2;
    public String categoryListLang1;
    public String categoryListLang2;
    public String doorPhotoSquare;
    public String doorPhotoLarge;
    public String scoreSmile;
    public String scoreCry;
    public String scoreOK;
    public String tableMapId;
    public String couponDescLang1;
    public String couponDescLang2;
    public String tableMapDescLang1;
    public String tableMapDescLang2;
    public List<PromotionObject> promotionArray;
    public String noticeCount;
	public String displacement;
    public String isPriorityList;
    public String themeTitle;

    public String dayBuffetId;
    public String dayBuffetType;
    public String dayBuffetPrice;
	
	public String nightBuffetId;
    public String nightBuffetType;
    public String nightBuffetPrice;

    public String liveTV;
    public String vipRoom;
    public String onePersonOnePot;
    public String outDoorSeats;

    public String isVirtual;

    /**
     * Parceled as one byte after bookmarkIsPublic; false unless set by the caller or read from a
     * parcel.
     */
    public boolean isSponsor = false;

    /**
     * The no-arg constructor sets zoom to 1 and latitude/longitude to 0; all three are parceled as
     * floats.
     */
    public float mapZoom;
    public float mapLatitude;
    public float mapLongitude;
    public String mapGroupValue;
    public int mapGroupingIndex;
    public Boolean mapGroupingFirstRecord;
    public List<BookmarkCate> bookmarkCateList;
    public String bookmarkIsPublic;

    /**
     * Not written to or read from the parcel, so an item rebuilt from a parcel always has false
     * here.
     */
    public boolean isSponsorChain = false;
    public String phone;

    /**
     * Written last to the parcel and read last, after phone.
     */
    public int sponsorItemPosition = 0;

    /**
     * Sets every String to "" and both lists to empty ArrayLists, so string concatenation,
     * length() calls and readTypedList do not meet null. The Parcel constructor runs this first
     * for that reason.
     */
    public RestaurantListItem()
    {
        poiId = "";
        statusId = "";
        statusLang1 = "";
        statusLang2 = "";
        awardStatus = "";
        nameLang1 = "";
        nameLang2 = "";
        districtLang1 = "";
        districtLang2 = "";
        addressLang1 = "";
        addressLang2 = "";
        price = "";
        priceRangeLang1 = "";
        priceRangeLang2 = "";
        categoryListLang1 = "";
        categoryListLang2 = "";
        doorPhotoSquare = "";
        doorPhotoLarge = "";
        scoreSmile = "";
        scoreCry = "";
        scoreOK = "";
        tableMapId = "";
        couponDescLang1 = "";
        couponDescLang2 = "";
        tableMapDescLang1 = "";
        tableMapDescLang2 = "";
        promotionArray = new ArrayList<PromotionObject>();
        noticeCount = "";
        displacement = "";
        isPriorityList = "";
        themeTitle = "";
        dayBuffetId = "";
        dayBuffetType = "";
        dayBuffetPrice = "";
        nightBuffetId = "";
        nightBuffetType = "";
        nightBuffetPrice = "";
        liveTV = "";
        vipRoom = "";
        onePersonOnePot = "";
        outDoorSeats = "";
        isVirtual = "";
        mapZoom = 1;
        mapLatitude = 0;
        mapLongitude = 0;
        mapGroupValue = "";
        mapGroupingIndex = 0;
        // This is a boxed Boolean. writeToParcel writes a null value as false.
        mapGroupingFirstRecord = true;
        bookmarkCateList = new ArrayList<>();
        bookmarkIsPublic = "";
        phone = "";
    }
    
    /**
     * Builds a minimal item from an id, one name used for both languages and a square photo. It
     * does not call this(), so every field not assigned here, both lists included, keeps its Java
     * default (null, 0 or false), and mapZoom is 0 rather than 1.
     */
    public RestaurantListItem(String id, String name, String image)
    {
        this.poiId = id;
        this.nameLang1 = name;
        this.nameLang2 = name;
        this.doorPhotoSquare = image;
        
        this.statusLang1 = "";//no status currently
        this.statusLang2 = "";//no status currently
        // The three scores are set to the text "--" instead of a number string.
        this.scoreSmile = "--";
        this.scoreOK = "--";
        this.scoreCry = "--";
    }
    
	/**
	 * Rebuilds an item from a parcel written by writeToParcel. Every read must follow the write
	 * order exactly, because Parcel values carry no field names and one shifted read misaligns
	 * every later field.
	 */
	public RestaurantListItem(Parcel parcel)
    {
        // this() must run first so bookmarkCateList and promotionArray are empty lists that
        // readTypedList can fill. The values read afterwards overwrite the "" defaults and can be
        // null if null was written.
        this();
        poiId = parcel.readString();
        statusId = parcel.readString();
        statusLang1 = parcel.readString();
        statusLang2 = parcel.readString();
        awardStatus = parcel.readString();
        nameLang1 = parcel.readString();
        nameLang2 = parcel.readString();
        districtLang1 = parcel.readString();
        districtLang2 = parcel.readString();
        addressLang1 = parcel.readString();
        addressLang2 = parcel.readString();
        price = parcel.readString();
        priceRangeLang1 = parcel.readString();
        priceRangeLang2 = parcel.readString();
        categoryListLang1 = parcel.readString();
        categoryListLang2 = parcel.readString();
        doorPhotoSquare = parcel.readString();
        doorPhotoLarge = parcel.readString();
        scoreSmile = parcel.readString();
        scoreCry = parcel.readString();
        scoreOK = parcel.readString();
        tableMapId = parcel.readString();
        couponDescLang1 = parcel.readString();
        couponDescLang2 = parcel.readString();
        tableMapDescLang1 = parcel.readString();
        tableMapDescLang2 = parcel.readString();
        noticeCount = parcel.readString();
        displacement = parcel.readString();
        isPriorityList = parcel.readString();
        themeTitle = parcel.readString();
        dayBuffetId = parcel.readString();
        dayBuffetType = parcel.readString();
        dayBuffetPrice = parcel.readString();
		nightBuffetId = parcel.readString();
        nightBuffetType = parcel.readString();
        nightBuffetPrice = parcel.readString();
        liveTV = parcel.readString();
        vipRoom = parcel.readString();
        onePersonOnePot = parcel.readString();
        outDoorSeats = parcel.readString();
        isVirtual = parcel.readString();
        mapZoom = parcel.readFloat();
        mapLatitude = parcel.readFloat();
        mapLongitude = parcel.readFloat();
        mapGroupValue = parcel.readString();
        mapGroupingIndex = parcel.readInt();
        // Any non-zero byte means true; writeToParcel writes 1 or 0.
        mapGroupingFirstRecord = parcel.readByte() != 0;
        bookmarkIsPublic = parcel.readString();
        isSponsor = parcel.readByte() != 0;

        // Bookmark categories come before promotions, both here and in writeToParcel, although
        // promotionArray is declared first.
        parcel.readTypedList(bookmarkCateList, BookmarkCate.CREATOR);
        parcel.readTypedList(promotionArray, PromotionObject.CREATOR);

        phone = parcel.readString();

        sponsorItemPosition = parcel.readInt();
    }
    
    /**
     * Builds "name (district) status" for each language and returns the one
     * LanguageUtil.localizedContent picks. For example, nameLang1 "Cafe", districtLang1 "Central"
     * and statusLang1 "" give "Cafe (Central)", and an empty district drops the parentheses.
     */
    public String fullName()
    {
    	String fullName1, fullName2;
    	fullName1 = String.format(StringUtil.isStringNullOrNoLength(districtLang1) ? "%s" : "%s (%s)", nameLang1, districtLang1);

        // Lang2 falls back to the Lang1 name or district when its own value is empty, so the
        // second-language text is not blank just because the Lang2 fields are.
        String temp_dis_lang2 = com.gt.snssharinglibrary.util.StringUtil.isStringEmpty(districtLang2) ? districtLang1 : districtLang2;
        String temp_name_lang2 = com.gt.snssharinglibrary.util.StringUtil.isStringEmpty(nameLang2) ? nameLang1 : nameLang2;
        fullName2 = String.format(StringUtil.isStringNullOrNoLength(temp_dis_lang2) ? "%s" : "%s (%s)", temp_name_lang2, temp_dis_lang2);
    	
    	// statusLang1 and statusLang2 must be non-null here, since length() is called on them
    	// directly.
    	if(statusLang1.length() > 0)
    		fullName1 = fullName1 + " " + statusLang1;
    	
    	if(statusLang2.length() > 0)
    		fullName2 = fullName2 + " " + statusLang2;
    	
    	return LanguageUtil.localizedContent(fullName1, fullName2);
    }
    
    /**
     * Joins the localized price range and category list with " | ", e.g. "$50-100" and "Cafe" give
     * "$50-100 | Cafe". If one side is empty the other is returned alone, and if both are empty
     * the result is "". length() is called on both localized results.
     */
    public String priceNCate()
    {
    	String price = LanguageUtil.localizedContent(priceRangeLang1, priceRangeLang2);
    	String cate = LanguageUtil.localizedContent(categoryListLang1, categoryListLang2);
    	if(price.length() > 0 && cate.length() > 0)
    		return price + " | " + cate;
    	else if(price.length() > 0)
    		return price;
    	else
    		return cate;
    }
    
    public String name(){return LanguageUtil.localizedContent(nameLang1, nameLang2);}
    
    public String district(){return LanguageUtil.localizedContent(districtLang1, districtLang2);}
    
    public String address(){return LanguageUtil.localizedContent(addressLang1, addressLang2);}
    
    public String categoryList(){return LanguageUtil.localizedContent(categoryListLang1, categoryListLang2);}
    
    public String couponDesc(){return LanguageUtil.localizedContent(couponDescLang1, couponDescLang2);}
    
    public String tableMapDesc(){return LanguageUtil.localizedContent(tableMapDescLang1, tableMapDescLang2);}

    /**
     * Builds a display name whose layout depends on Constants.REGION. "hk" merges both names and
     * statuses for LanguageUtil.localizedContent, "cn" returns only the Lang1 name with its
     * status, and any other region appends nameLang2 after a space.
     */
    public String getSR2FaceName(){
        // The "%s %s" format always inserts a space, so in English, or when statusLang1 is empty,
        // the result ends with a trailing space, e.g. "Cafe ".
        String name_lang1 = String.format("%s %s", nameLang1, LanguageUtil.isEnglish() ? "" : statusLang1);
        String name_lang2 = nameLang2;
        if("hk".equals(Constants.REGION)) {//HK Version
            //add space seperator if name_lang2 is not empty
            name_lang2 = String.format("%s%s", com.gt.snssharinglibrary.util.StringUtil.isStringEmpty(name_lang2) ? "" : name_lang2 + " ", nameLang1);
            // The second pass appends statusLang2 unless the language is Chinese. With nameLang2
            // "B", nameLang1 "A" and a Chinese UI the result is "B A ", because the separator is
            // still added.
            name_lang2 = String.format("%s%s", com.gt.snssharinglibrary.util.StringUtil.isStringEmpty(name_lang2) ? "" : name_lang2 + " ", LanguageUtil.isChinese() ? "" : statusLang2);
            return LanguageUtil.localizedContent(name_lang1, name_lang2);
        }
        else if(Constants.REGION.equals("cn")) {//CN Version
            // Formatting with an empty second argument returns name_lang1 unchanged.
            return String.format("%s%s", name_lang1, "");//show  name_lang1 + Status
        }
        else {//other regions
            // The emptiness check uses the raw nameLang2. In English, nameLang1 "A" and nameLang2
            // "B" give "A  B" with two spaces, because name_lang1 already ends in one.
            String name = String.format("%s%s", name_lang1, com.gt.snssharinglibrary.util.StringUtil.isStringEmpty(nameLang2) ? "" : " " + name_lang2);
            return name;
        }
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(poiId);
		out.writeString(statusId);
		out.writeString(statusLang1);
		out.writeString(statusLang2);
        out.writeString(awardStatus);
		out.writeString(nameLang1);
		out.writeString(nameLang2);
		out.writeString(districtLang1);
		out.writeString(districtLang2);
		out.writeString(addressLang1);
		out.writeString(addressLang2);
		out.writeString(price);
		out.writeString(priceRangeLang1);
		out.writeString(priceRangeLang2);
		out.writeString(categoryListLang1);
		out.writeString(categoryListLang2);
		out.writeString(doorPhotoSquare);
		out.writeString(doorPhotoLarge);
		out.writeString(scoreSmile);
		out.writeString(scoreCry);
		out.writeString(scoreOK);
		out.writeString(tableMapId);
		out.writeString(couponDescLang1);
		out.writeString(couponDescLang2);
		out.writeString(tableMapDescLang1);
		out.writeString(tableMapDescLang2);
		out.writeString(noticeCount);
		out.writeString(displacement);
		out.writeString(isPriorityList);
		out.writeString(themeTitle);
        out.writeString(dayBuffetId);
        out.writeString(dayBuffetType);
        out.writeString(dayBuffetPrice);
        out.writeString(nightBuffetId);
        out.writeString(nightBuffetType);
        out.writeString(nightBuffetPrice);
        out.writeString(liveTV);
        out.writeString(vipRoom);
        out.writeString(onePersonOnePot);
        out.writeString(outDoorSeats);
        out.writeString(isVirtual);
        out.writeFloat(mapZoom);
        out.writeFloat(mapLatitude);
        out.writeFloat(mapLongitude);
        out.writeString(mapGroupValue);
        out.writeInt(mapGroupingIndex);
        // Boolean.TRUE.equals avoids unboxing the boxed field, and writes a plain 0 or 1 byte.
        out.writeByte((byte) (Boolean.TRUE.equals(mapGroupingFirstRecord) ? 1 : 0));
        out.writeString(bookmarkIsPublic);
        out.writeByte((byte) (isSponsor ? 1 : 0));
        // writeTypedList writes each element through its own writeToParcel; they are read back
        // with BookmarkCate.CREATOR and PromotionObject.CREATOR.
        out.writeTypedList(bookmarkCateList);
        out.writeTypedList(promotionArray);
        out.writeString(phone);
        out.writeInt(sponsorItemPosition);
	}
	
	/**
	 * Lets Android rebuild items, and arrays of them, from a parcel through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<RestaurantListItem> CREATOR = new Parcelable.Creator<RestaurantListItem>()
	{  		
		public RestaurantListItem createFromParcel(Parcel in)
		{
			return new RestaurantListItem(in);
		}
		
		public RestaurantListItem[] newArray(int size)
		{
            return new RestaurantListItem[size];
		}
	};

    /**
     * Returns true only when statusId is exactly "1"; null, "" or any other code counts as not
     * closed.
     */
    public boolean isClosed(){
        if(statusId == null)
            return false;
        else if(statusId.equals("1"))
            return true;
        else
            return false;
    }
}
