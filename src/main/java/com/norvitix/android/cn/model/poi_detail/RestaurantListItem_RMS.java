/*
 * Holds a cover photo URL plus a description and name in two languages, with accessors that let
 * LanguageUtil.localizedContent pick the current language's text.
 */
package com.norvitix.android.cn.model.poi_detail;

import com.norvitix.android.cn.util.LanguageUtil;

public class RestaurantListItem_RMS
{
	public String mobileCoverPhotoUrl;
	public String descriptionLang1;
	public String descriptionLang2;
    public String nameLang1;
    public String nameLang2;

    public String description(){return LanguageUtil.localizedContent(descriptionLang1, descriptionLang2);}
    public String name(){return LanguageUtil.localizedContent(nameLang1, nameLang2);}
}
