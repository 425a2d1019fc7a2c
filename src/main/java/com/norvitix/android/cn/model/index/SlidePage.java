/*
 * Groups a named slide, its type, template and web link with its list of SlideItem entries.
 * localizedName picks the name variant through LanguageUtil.localizedContent.
 */
package com.norvitix.android.cn.model.index;

import com.norvitix.android.cn.util.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class SlidePage {

    /**
     * Unlike the other string fields, type starts null.
     */
    public String type;

    public String slideNameLang1 = "";
    
    public String slideNameLang2 = "";
    
    public String slideType = "";
    
    public String slideTemplate = "";
    
    public String slideWebLink = "";
    
    public List<SlideItem> slideItemArray = new ArrayList<SlideItem>();
    
    public String localizedName() {
        
        return LanguageUtil.localizedContent(slideNameLang1, slideNameLang2);
    }

    @Override
    public String toString() {
        // slideItemArray is printed through the list's own toString, so each item's
        // SlideItem.toString text appears in the output.
        return "SlidePage [slideNameLang1=" + slideNameLang1
                + ", slideNameLang2=" + slideNameLang2 + ", slideType="
                + slideType + ", slideTemplate=" + slideTemplate
                + ", slideItemArray=" + slideItemArray + "]";
    }
    
}
