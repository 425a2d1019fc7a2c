package com.norvitix.android.cn.item;

/**
 * Lets a listener receive the old and new scroll origins of an ObservableScrollView together in
 * one call.
 */
public interface OnScrollListener {
	/**
	 * Called when the view is scrolled.
	 * 
	 * @param source
	 *            the ObservableScrollView that was scrolled
	 * @param l
	 *            the current horizontal scroll origin
	 * @param t
	 *            the current vertical scroll origin
	 * @param oldl
	 *            the previous horizontal scroll origin
	 * @param oldt
	 *            the previous vertical scroll origin
	 */

    void onScrollChanged(ObservableScrollView source, int l, int t, int oldl,
                         int oldt);
}
