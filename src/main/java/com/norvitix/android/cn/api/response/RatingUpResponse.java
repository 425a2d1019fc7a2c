/*
 * Result of a rate-up request; every ID and flag is a string that defaults to empty.
 */
package com.norvitix.android.cn.api.response;

public class RatingUpResponse extends ApiResponse {
	public String userId = "";
	public String reviewId = "";
	public String photoId = "";
	public String rateUpBefore = "";
	public String rateUpSuccess = "";
}
