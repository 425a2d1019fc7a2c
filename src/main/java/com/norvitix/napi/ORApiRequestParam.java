package com.norvitix.napi;

import android.app.Activity;

/**
 * The interface that Norvitix adds to the page as "ORApi". Its methods are called from the web
 * app's scripts, which are not in this tree, so it holds none beyond what ORJSInterface gives.
 */
public class ORApiRequestParam extends ORJSInterface {

	public ORApiRequestParam(Activity parent) {
		super(parent);
	}
}
