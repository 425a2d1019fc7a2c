/*
 * Result of a review submission: a pending ID and an approval flag, both strings.
 */
package com.norvitix.android.cn.api.response;

public class SubmitResponse extends ApiResponse {
	public String reviewPendingId = "";
	public String isReviewApproved = "";
}
