/*
 * Holds what an account API call returns, on top of the shared status and error fields from
 * ApiResponse. Every string field starts empty except orUserEmail, which stays null, as does
 * snsConnectedUser, until filled.
 */
package com.norvitix.android.cn.api.response;

import com.norvitix.android.cn.model.sns.SNSConnectedUser;

public class AccountResponse extends ApiResponse
{

	public String orToken = "";
	public String orUserGrade = "";
	public String orUserId = "";
	public String orUserName = "";
	/**
	 * Unlike its neighbours, this field has no initializer and the constructor does not reset it,
	 * so it is null when the response lacks it.
	 */
	public String orUserEmail;
	public String orFacebookId = "";
	public String orFbAutoPublishApprovedReview = "";
	public String orFbShareLikes = "";
	public String orFbShareBookmarks = "";
	public String accountNotReadyForMapping = "";

	public String fbEmailAlreadyUsed = "";
	public String fbConnectedUserGrade = "";
	public String fbConnectedUserId = "";
	public String fbConnectedUserName = "";
	public String fbId = "";
	public String fbAccessToken = "";
	public SNSConnectedUser snsConnectedUser;

	public AccountResponse()
	{
		// The inherited status fields are set to empty strings too, so on a fresh response they
		// compare equal to "" rather than needing a null check.
		statusId = "";
		errorId = "";
		errorMessage = "";
		successStatus = "";
		orToken = "";
		orUserGrade = "";
		orUserId = "";
		orUserName = "";
		orFacebookId = "";
		orFbAutoPublishApprovedReview = "";
		orFbShareLikes = "";
		orFbShareBookmarks = "";
		fbEmailAlreadyUsed = "";
		fbConnectedUserGrade = "";
		fbConnectedUserId = "";
		fbConnectedUserName = "";
		fbId = "";
		fbAccessToken = "";
		accountNotReadyForMapping = "";
	}
}
