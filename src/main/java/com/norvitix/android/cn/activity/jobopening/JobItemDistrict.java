/*
 * Holds one work district's name in two language variants and returns
 * LanguageUtil.localizedContent of the pair; it is Serializable because JobItem keeps a list of
 * these.
 */
package com.norvitix.android.cn.activity.jobopening;

import com.norvitix.android.cn.util.LanguageUtil;

import java.io.Serializable;

public class JobItemDistrict implements Serializable {

	private String nameLang1;
	private String nameLang2;
	
	public JobItemDistrict(String nameLang1, String nameLang2) {
		
		this.nameLang1 = nameLang1;
		this.nameLang2 = nameLang2;
	}
	
	public String getName() {
		String content = LanguageUtil.localizedContent(nameLang1, nameLang2);
        return content;
	}
}
