/*
 * Describes one index icon with type, URL, package name, and a name, position and web link that
 * each come in two variants. The three accessors pass each pair to LanguageUtil.localizedContent.
 */
package com.norvitix.android.cn.model.index;

import com.norvitix.android.cn.util.LanguageUtil;

public class IndexIcon {

    public String iconType = "";
    
    public String iconNameLang1 = "";
    
    public String iconNameLang2 = "";
    
    public String iconPositionLang1 = "";
    
    public String iconPositionLang2 = "";
    
    public String iconUrl = "";
    
    public String iconWebLink1 = "";
    
    public String iconWebLink2 = "";
    
    public String packageName = "";

    @Override
    public String toString() {
        // packageName is not part of this text.
        return "IndexIcon [iconType=" + iconType + ", iconNameLang1="
                + iconNameLang1 + ", iconNameLang2=" + iconNameLang2
                + ", iconPositionLang1=" + iconPositionLang1
                + ", iconPositionLang2=" + iconPositionLang2 + ", iconUrl="
                + iconUrl + ", iconWebLink1=" + iconWebLink1
                + ", iconWebLink2=" + iconWebLink2 + "]";
    }
    
    public String iconName() {
        
        return LanguageUtil.localizedContent(iconNameLang1, iconNameLang2);
    }
    
    public String iconPosition() {
        
        return LanguageUtil.localizedContent(iconPositionLang1, iconPositionLang2);
    }
    
    /**
     * iconWebLink1 and iconWebLink2 are passed as the two language variants of one link, so the
     * chosen link follows the same rule as the name.
     */
    public String iconWebLink() {
        
        return LanguageUtil.localizedContent(iconWebLink1, iconWebLink2);
    }
    
}
