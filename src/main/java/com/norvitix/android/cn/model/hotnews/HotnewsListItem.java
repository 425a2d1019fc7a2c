/*
 * Carries one row of a hot-news list (id, photo, title, body and two flags held as strings) and
 * makes it Parcelable so it can pass between Android components. writeToParcel and the Parcel
 * constructor exchange the six fields by position. CREATOR lets the platform rebuild single items
 * and arrays.
 */
package com.norvitix.android.cn.model.hotnews;

import android.os.Parcel;
import android.os.Parcelable;

public class HotnewsListItem implements Parcelable {

    public String hotnewsId = "";

    public String hotnewsPhoto = "";

    public String hotnewsTitle = "";
    
    public String hotnewsBody = "";
    
    /**
     * The two flags are strings, so an unset flag is an empty string rather than false.
     */
    public String isTopHotNews = "";
    
    public String isRandomHotNews = "";

    
    @Override
    public String toString() {
        return "HotnewsListItem [hotnewsId=" + hotnewsId + ", hotnewsPhoto="
                + hotnewsPhoto + ", hotnewsTitle=" + hotnewsTitle + ", hotnewsBody="
                + hotnewsBody + ", isTopHotNews=" + isTopHotNews + ", isRandomHotNews="
                + isRandomHotNews + "]";
    }

    public HotnewsListItem() {
        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // These six writes must stay in the same order as the reads in the Parcel constructor; a
        // mismatch shifts values into the wrong fields without any error.
        out.writeString(this.hotnewsId);
        out.writeString(this.hotnewsPhoto);
        out.writeString(this.hotnewsTitle);
        out.writeString(this.hotnewsBody);
        out.writeString(this.isTopHotNews);
        out.writeString(this.isRandomHotNews);
    }
    
    public HotnewsListItem(Parcel in) {
        this.hotnewsId = in.readString();
        this.hotnewsPhoto = in.readString();
        this.hotnewsTitle = in.readString();
        this.hotnewsBody = in.readString();
        this.isTopHotNews = in.readString();
        this.isRandomHotNews = in.readString();
    }
 
    public static final Parcelable.Creator<HotnewsListItem> CREATOR
            = new Parcelable.Creator<HotnewsListItem>() {
        @Override
        public HotnewsListItem createFromParcel(Parcel in) {
            return new HotnewsListItem(in);
        }
 
        @Override
        public HotnewsListItem[] newArray(int size) {
            return new HotnewsListItem[size];
        }
    };
    
}
