/*
 * Holds a review code with an id and a name in two languages. It is Parcelable, so it can be
 * written into an Intent or a Bundle and rebuilt through CREATOR.
 */
package com.norvitix.android.cn.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.android.cn.util.LanguageUtil;

public class WriteReviewCode implements Parcelable {
    public static final Creator<WriteReviewCode> CREATOR;
    public String codeId;
    public String codeNameLang1;
    public String codeNameLang2;

    public WriteReviewCode() {
        this.codeId = "";
        this.codeNameLang1 = "";
        this.codeNameLang2 = "";
    }

    /**
     * Reads codeId, codeNameLang1 and codeNameLang2 in the order writeToParcel writes them. After
     * this() sets the empty defaults, each field takes whatever the parcel holds.
     */
    public WriteReviewCode(Parcel in) {
        this();
        this.codeId = in.readString();
        this.codeNameLang1 = in.readString();
        this.codeNameLang2 = in.readString();
    }

    /**
     * The language choice is delegated to LanguageUtil.localizedContent, which receives both
     * names.
     */
    public String codeName() {
        return LanguageUtil.localizedContent(this.codeNameLang1, this.codeNameLang2);
    }

    static {
        CREATOR = new Creator<WriteReviewCode>() {
            public WriteReviewCode createFromParcel(Parcel in) {
                return new WriteReviewCode(in);
            }

            public WriteReviewCode[] newArray(int size) {
                return new WriteReviewCode[size];
            }
        };
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flag) {
        out.writeString(this.codeId);
        out.writeString(this.codeNameLang1);
        out.writeString(this.codeNameLang2);
    }
}
