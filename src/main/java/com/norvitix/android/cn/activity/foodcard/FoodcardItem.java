/*
 * Serializable food card category holding two language variants of its name and its list of page
 * image URLs; FoodCardActivity receives these as intent extras. Fields start as empty strings and
 * an empty list, so getters return null only if a setter stored null.
 */
package com.norvitix.android.cn.activity.foodcard;

import com.norvitix.android.cn.util.LanguageUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class FoodcardItem implements Serializable {
    private String categoryID = "";
    private String nameLang1 = "";
    private String nameLang2 = "";
    private ArrayList<String> imageURLs = new ArrayList<String>();

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getName() {
        // Which of the two names is returned is decided by LanguageUtil.
        return LanguageUtil.localizedContentDefaultEmpty(nameLang1, nameLang2);
    }

    public void setNameLang1(String nameLang1) {
        this.nameLang1 = nameLang1;
    }

    public void setNameLang2(String nameLang2) {
        this.nameLang2 = nameLang2;
    }

    public ArrayList<String> getImageURLs() {
        return imageURLs;
    }

    public void setImageURLs(ArrayList<String> imageURLs) {
        this.imageURLs = imageURLs;
    }
}
