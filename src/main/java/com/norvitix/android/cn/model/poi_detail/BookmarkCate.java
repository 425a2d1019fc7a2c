/*
 * Carries a bookmark category's id and its name in two language variants across Android Parcels,
 * and bookmarkCate() returns the variant that LanguageUtil.localizedContent picks. The Parcel
 * constructor and writeToParcel handle the three strings in one fixed order (id, Lang1, Lang2), so
 * a new field must be added at the same position in both.
 */
package com.norvitix.android.cn.model.poi_detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.android.cn.util.LanguageUtil;

////
/// 收藏分类

public class BookmarkCate implements Parcelable {

    public String bookmarkCateId = "";
    public String bookmarkCateLang1 = "";
    public String bookmarkCateLang2 = "";

    ////
    /// 初始化
    public BookmarkCate() {

    }

    ////
    /// copy
    public BookmarkCate(Parcel in) {
        this();

        // Reads must follow writeToParcel's order exactly, because Parcel strings carry no names
        // and a swap would silently exchange values.
        this.bookmarkCateId = in.readString();
        this.bookmarkCateLang1 = in.readString();
        this.bookmarkCateLang2 = in.readString();
    }

    ////
    /// 收藏分类
    public String bookmarkCate() {
        return LanguageUtil.localizedContent(this.bookmarkCateLang1, this.bookmarkCateLang2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.bookmarkCateId);
        dest.writeString(this.bookmarkCateLang1);
        dest.writeString(this.bookmarkCateLang2);
    }

    public static final Creator<BookmarkCate> CREATOR = new Creator<BookmarkCate>() {
        @Override
        public BookmarkCate createFromParcel(Parcel in) {
            return new BookmarkCate(in);
        }

        @Override
        public BookmarkCate[] newArray(int size) {
            return new BookmarkCate[size];
        }
    };
}
