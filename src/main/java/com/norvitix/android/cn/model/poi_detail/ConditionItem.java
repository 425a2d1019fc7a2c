/*
 * Holds a condition's name and description, each as a Lang1/Lang2 pair of strings, and
 * conditionName() and conditionDesc() return whichever of each pair LanguageUtil.localizedContent
 * selects.
 */
package com.norvitix.android.cn.model.poi_detail;

import com.norvitix.android.cn.util.LanguageUtil;

public class ConditionItem {

    public String conditionNameLang1 = "";
    public String conditionNameLang2 = "";
    public String conditionDescLang1 = "";
    public String conditionDescLang2 = "";

    public String conditionName() {
        return LanguageUtil.localizedContent(this.conditionNameLang1, this.conditionNameLang2);
    }

    public String conditionDesc() {
        return LanguageUtil.localizedContent(this.conditionDescLang1, this.conditionDescLang2);
    }
}
