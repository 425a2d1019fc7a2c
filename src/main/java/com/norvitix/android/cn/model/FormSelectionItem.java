/*
 * Represents one selectable form option: an id and a name in two languages.
 */
package com.norvitix.android.cn.model;

import com.norvitix.android.cn.util.LanguageUtil;

public class FormSelectionItem {
    public String selectionId;
    public String selectionNameLang1;
    public String selectionNameLang2;

    public FormSelectionItem() {
        this.selectionId = "";
        this.selectionNameLang1 = "";
        this.selectionNameLang2 = "";
    }

    /**
     * Yields the same text as selectionName(), so the object shows its localized name wherever its
     * string form is used.
     */
    public String toString() {
        return LanguageUtil.localizedContent(this.selectionNameLang1, this.selectionNameLang2);
    }

    public String selectionName() {
        return LanguageUtil.localizedContent(this.selectionNameLang1, this.selectionNameLang2);
    }
}
