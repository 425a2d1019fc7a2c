/*
 * Callback that tells a picker which row position was clicked.
 */
package com.norvitix.napi.form;

import android.widget.AdapterView;

public interface ORFormClickCallback {
	
	public void onItemClicked(AdapterView<?> parent, int position);
}
