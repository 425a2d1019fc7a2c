/*
 * Holds one ranked chart entry and builds display labels from its paired Lang1/Lang2 name and
 * district fields, mainly the "name (district)" form returned by fullName.
 */
package com.norvitix.android.cn.model.chart;

import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.StringUtil;

public class ChartListItem {

    public String ranking = "";
    public String poiId = "";
    public String nameLang1 = "";
    public String nameLang2 = "";
    public String districtLang1 = "";
    public String districtLang2 = "";
    public String photoUrlMedium = "";
    public String phone = "";

    public String fullName() {
        // Each part uses its Lang1 value directly when Lang2 is empty and otherwise asks
        // LanguageUtil.localizedContent; e.g. nameLang1 "Alpha", nameLang2 "", districtLang1
        // "North", districtLang2 "" gives "Alpha (North)".
        String name = StringUtil.isStringEmpty(nameLang2) ? nameLang1 : LanguageUtil.localizedContent(nameLang1, nameLang2);
        String district = StringUtil.isStringEmpty(districtLang2) ? districtLang1 : LanguageUtil.localizedContent(districtLang1, districtLang2);
        return String.format("%s (%s)", name, district);
    }

    /**
     * Unlike fullName, this always passes both variants, even when nameLang2 is empty.
     */
    public String name() {
        return LanguageUtil.localizedContent(nameLang1, nameLang2);
    }

    @Override
    public String toString() {
        // Lists only the four name and district fields, each followed by a comma and spaces,
        // leaving out ranking, id, photo and phone.
        String builder = String.format("nameLang1: %s,    ", nameLang1) +
                String.format("nameLang2: %s,    ", nameLang2) +
                String.format("districtLang1: %s,    ", districtLang1) +
                String.format("districtLang2: %s,    ", districtLang2);
        return builder;
    }
}
