/*
 * Receives a built review HTML string, or null, with its position.
 */
package com.norvitix.android.cn.activity.overview.review;

public interface OverviewDetailReviewViewReloadContentAsyncTaskCallback {
	void getHtmlCodeCallback(int position, String result);
}
