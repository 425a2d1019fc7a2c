/*
 * Carries one notice's text fields and two lists of media URLs across Android Parcels. The Parcel
 * constructor reads exactly what writeToParcel writes, in the same order: six strings, then the
 * medium list, then the large list.
 */
package com.norvitix.android.cn.model.poi_detail;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NoticeDetail implements Parcelable {

    public String noticeId = "";
    public String noticeTitle = "";
    public String noticeBody = "";
    public String noticeLanguage = "";
    public String noticePublishTime = "";
    public List<String> noticeUrlMediumArray = new ArrayList<>();
    public List<String> noticeUrlLargeArray = new ArrayList<>();
    public String showNoticeFlag = "";

    ////
    /// 初始化
    public NoticeDetail() {

    }

    ////
    /// copy
    public NoticeDetail(Parcel in) {

        this.noticeId = in.readString();
        this.noticeTitle = in.readString();
        this.noticeBody = in.readString();
        this.noticeLanguage = in.readString();
        this.noticePublishTime = in.readString();
        // showNoticeFlag is declared last but travels before the two lists, so parcel order
        // differs from field order, and the reader and writer must keep this shared sequence.
        this.showNoticeFlag = in.readString();
        // readStringList fills the list it is given, so a new empty list is set first, and the
        // same holds for the large list below.
        this.noticeUrlMediumArray = new ArrayList<String>();
        in.readStringList(this.noticeUrlMediumArray);
        this.noticeUrlLargeArray = new ArrayList<String>();
        in.readStringList(this.noticeUrlLargeArray);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.noticeId);
        dest.writeString(this.noticeTitle);
        dest.writeString(this.noticeBody);
        dest.writeString(this.noticeLanguage);
        dest.writeString(this.noticePublishTime);
        dest.writeString(this.showNoticeFlag);
        dest.writeStringList(this.noticeUrlMediumArray);
        dest.writeStringList(this.noticeUrlLargeArray);
    }

    public static final Creator<NoticeDetail> CREATOR = new Creator<NoticeDetail>() {
        @Override
        public NoticeDetail createFromParcel(Parcel in) {
            return new NoticeDetail(in);
        }

        @Override
        public NoticeDetail[] newArray(int size) {
            return new NoticeDetail[size];
        }
    };
}
