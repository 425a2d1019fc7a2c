/*
 * Describes one menu entry: name, position and section in two language variants, three
 * density-specific icon URLs, a menu URL, web link, identifier and package name. The localized
 * accessors defer to LanguageUtil.localizedContent. getFavIconUrl chooses an icon from the
 * device's screen density with fallbacks, and equals compares entries field by field.
 * getFavIconUrl reads resources through NorvitixApp.getContext(), so that context must be
 * available when it is called.
 */
package com.norvitix.android.cn.model.index;

import android.util.DisplayMetrics;

import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.StringUtil;

public class MenuItem {

    public String menuType = "";
    
    public String menuNameLang1 = "";
    
    public String menuNameLang2 = "";
    
    public String menuPositionLang1 = "";
    
    public String menuPositionLang2 = "";
    
    public String menuSectionLang1 = "";
    
    public String menuSectionLang2 = "";
    
    /**
     * The three icon URLs have no initializer and start null, unlike the other string fields.
     */
    public String menuLargeIconUrl;
    
    public String menuMediumIconUrl;
    
    public String menuSmallIconUrl;
    
    public String menuUrl = "";
    
    public String menuWebLink = "";
    
    public String itemIdentifier = "";
    
    public String packageName = "";
    
    public String localizedMenuName() {
        
        return LanguageUtil.localizedContent(menuNameLang1, menuNameLang2);
    }
    
    public String localizedMenuPosition() {
        
        return LanguageUtil.localizedContent(menuPositionLang1, menuPositionLang2);
    }
    
    public String localizedMenuSection() {
        
        return LanguageUtil.localizedContent(menuSectionLang1, menuSectionLang2);
    }
    
    /**
     * Picks the small icon on DENSITY_LOW and the medium icon on DENSITY_MEDIUM. At 240 dpi
     * (DENSITY_HIGH) the switch sets nothing, so the large icon is used.
     */
    public String getFavIconUrl() {
    	String iconLink = null;
    	
    	int deviceDensity = NorvitixApp.getContext().getResources().getDisplayMetrics().densityDpi;
    	switch(deviceDensity){
	    	case DisplayMetrics.DENSITY_LOW:
	    		iconLink = menuSmallIconUrl;
	    		break;
	    	case DisplayMetrics.DENSITY_MEDIUM:
	    		iconLink = menuMediumIconUrl;
	    		break;
    		default:
    			break;
    	}
    	
    	// other densities, or a missing density-specific icon, use the large icon
    	if(StringUtil.isStringEmpty(iconLink)) iconLink = menuLargeIconUrl;
    	// A null or empty icon URL falls back to menuUrl, so the result is empty only when
    	// both are.
    	if(StringUtil.isStringEmpty(iconLink)) iconLink = menuUrl;
    	
    	return iconLink;
    }
    
    @Override
    public boolean equals(Object c) {
        // Returns false for a null or non-MenuItem argument, because instanceof fails for both.
        // Otherwise it stops at the first of ten fields that differs; the icon URLs and
        // packageName are not compared. Each check calls equals on this object's field, so a null
        // field on this side throws NullPointerException. A null field on the other side only
        // compares unequal.
        boolean isSame = false;
        if (c instanceof MenuItem) {
            MenuItem list = (MenuItem) c;
            if (!menuType.equals(list.menuType)) {
                return isSame;
            }
            if (!menuNameLang1.equals(list.menuNameLang1)) {
                return isSame;
            }
            if (!menuNameLang2.equals(list.menuNameLang2)) {
                return isSame;
            }
            if (!menuPositionLang1.equals(list.menuPositionLang1)) {
                return isSame;
            }
            if (!menuPositionLang2.equals(list.menuPositionLang2)) {
                return isSame;
            }
            if (!menuSectionLang1.equals(list.menuSectionLang1)) {
                return isSame;
            }
            if (!menuSectionLang2.equals(list.menuSectionLang2)) {
                return isSame;
            }
            if (!menuUrl.equals(list.menuUrl)) {
                return isSame;
            }
            if (!menuWebLink.equals(list.menuWebLink)) {
                return isSame;
            }
            if (!itemIdentifier.equals(list.itemIdentifier)) {
                return isSame;
            }
            isSame = true;
        }
        return isSame;
    }

    @Override
    public String toString() {
        // Leaves out the icon URLs and packageName.
        return "MenuItem [menuType=" + menuType + ", menuNameLang1="
                + menuNameLang1 + ", menuNameLang2=" + menuNameLang2
                + ", menuPositionLang1=" + menuPositionLang1
                + ", menuPositionLang2=" + menuPositionLang2
                + ", menuSectionLang1=" + menuSectionLang1
                + ", menuSectionLang2=" + menuSectionLang2 + ", menuUrl=" + menuUrl
                + ", menuWebLink=" + menuWebLink + ", itemIdentifier="
                + itemIdentifier + "]";
    }

}
