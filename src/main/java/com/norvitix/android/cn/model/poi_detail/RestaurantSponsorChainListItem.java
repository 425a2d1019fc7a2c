/*
 * Adds a chain's two-language all-branches label and its chain and region ids to a restaurant list
 * item; all four default to "".
 */
package com.norvitix.android.cn.model.poi_detail;

import com.norvitix.android.cn.manager.SettingManager;

public class RestaurantSponsorChainListItem extends RestaurantListItem
{
    public String allBranchesText = "";
    public String allBranchesTextLang2 = "";
    public String chainId = "";
    public String regionId = "";

    public String tempChainText(){

        // A stored language of "2" selects the Lang2 text with a trailing space; any other value
        // returns allBranchesText as is.
        if(SettingManager.getStringFromPreference("CurrentLanguage").equals("2"))
            return String.format("%s %s", allBranchesTextLang2, "");
        else
            return String.format("%s%s", allBranchesText, "");
    }
}
