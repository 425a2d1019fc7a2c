/*
 * A ProgressDialog subclass whose init hook, called from its one constructor, does nothing, so it
 * acts as a plain ProgressDialog.
 */
package com.norvitix.android.cn.item;

import android.app.ProgressDialog;
import android.content.Context;

public class ORProgressDialog extends ProgressDialog {
	
	public ORProgressDialog(Context context) {
		super(context);
		init();
	}
	
	private void init() {
	}
	
}
