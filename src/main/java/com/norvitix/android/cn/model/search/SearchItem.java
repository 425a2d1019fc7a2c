/*
 * Holds one keyword-suggestion row as public string fields, each starting as an empty string
 * rather than null. itemName returns one of the two name variants, and toString builds a debug
 * string from only the non-empty fields.
 */
package com.norvitix.android.cn.model.search;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.util.LanguageUtil;

/**
 * 所有聯想關鍵字下拉出嚟嘅row
 */
public class SearchItem {
    public String itemSearchType = "";
    public String itemSearchId = "";
    public String itemStatus = "";
    public String itemGroupId = "";
    public String itemNameLang1 = "";
    public String itemNameLang2 = "";
    public String queryName = "";
    public String parameterName = "";

    /**
     * Which of itemNameLang1 or itemNameLang2 comes back is decided by
     * LanguageUtil.localizedContent, not here.
     */
    public String itemName() {
        return LanguageUtil.localizedContent(itemNameLang1,itemNameLang2);
    }

    @Override
    public String toString() {
        // Each field is appended as its name followed directly by its value, and every field after
        // the first is prefixed with a pipe; for example type "1" and id "42" with nothing else
        // set gives "itemSearchType1|itemSearchId42". If itemSearchType is empty, the result
        // starts with a pipe.
        StringBuilder sb = new StringBuilder();
        if (!StringUtil.isStringEmpty(itemSearchType)) {
            sb.append("itemSearchType" + itemSearchType);
        }
        if (!StringUtil.isStringEmpty(itemSearchId)) {
            sb.append("|itemSearchId" + itemSearchId);
        }
        if (!StringUtil.isStringEmpty(itemStatus)) {
            sb.append("|itemStatus" + itemStatus);
        }
        if (!StringUtil.isStringEmpty(itemGroupId)) {
            sb.append("|itemGroupId" + itemGroupId);
        }
        if (!StringUtil.isStringEmpty(itemNameLang1)) {
            sb.append("|itemNameLang1" + itemNameLang1);
        }
        if (!StringUtil.isStringEmpty(itemNameLang2)) {
            sb.append("|itemNameLang2" + itemNameLang2);
        }
        if (!StringUtil.isStringEmpty(queryName)) {
            sb.append("|queryName" + queryName);
        }
        if (!StringUtil.isStringEmpty(parameterName)) {
            sb.append("|parameterName" + parameterName);
        }

        return sb.toString();
    }
}
