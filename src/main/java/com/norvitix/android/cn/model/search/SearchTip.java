/*
 * Holds one hot-keyword tip as public fields that start as empty strings. tipsName and
 * tipsDistrict each return one variant of a two-language pair, as chosen by
 * LanguageUtil.localizedContent.
 */
package com.norvitix.android.cn.model.search;

import com.norvitix.android.cn.util.LanguageUtil;

/**
 * Hot keyword tips, with or without detailed information.
 */
public class SearchTip {
    public String tipsId = "";
    public String tipsType = "";
    public String tipsNameLang1 = "";
    public String tipsNameLang2 = "";
    public String tipsDistrictLang1 = "";
    public String tipsDistrictLang2 = "";

    public String tipsName() {
        return LanguageUtil.localizedContent(tipsNameLang1,tipsNameLang2);
    }
    public String tipsDistrict() {
        return LanguageUtil.localizedContent(tipsDistrictLang1,tipsDistrictLang2);
    }
}
