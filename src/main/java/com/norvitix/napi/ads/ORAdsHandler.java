/*
 * Exposes three banner calls to page script. Each forwards to the single ORAds instance from
 * ORAdsManager with the parent activity and returns null.
 */
package com.norvitix.napi.ads;

import android.app.Activity;

import com.norvitix.napi.ORJSInterface;

public class ORAdsHandler extends ORJSInterface {

	public ORAdsHandler(Activity parent) {
		super(parent);
	}

	//
	// J --> show bottom banner
	//
	public String showBottomBanner() {
		ORAdsManager.getInstance().showBottomBanner(this.getParent());
		return null;
	}

	//
	// J --> hide bottom banner
	//
	public String hideBottomBanner() {
		ORAdsManager.getInstance().hideBottomBanner(this.getParent());
		return null;
	}

	//
	// J --> show page banner
	//
	public String showPageBanner() {
		ORAdsManager.getInstance().showPageBanner(this.getParent());
		return null;
	}

}
