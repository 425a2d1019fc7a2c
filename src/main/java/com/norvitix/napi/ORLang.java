/*
 * Lets the page set the active language code and hand menu data to ORMenu.
 */
package com.norvitix.napi;

import android.app.Activity;

import com.norvitix.napi.menu.ORMenu;

public class ORLang extends ORJSInterface {
    public static int lang = 0;
    
    public ORLang(Activity parent_) {
        super(parent_);
    }
    
    /**
     * Writes ORStaticLanguage.lang; this class's own lang field stays at 0.
     */
    public String setLanguage(int lang_) {
        ORStaticLanguage.lang = lang_;
        return null;
    }
    
    public String setMenuData(String menuData_) {
    	ORMenu.setData(menuData_);
    	
    	return null;
    }
}
