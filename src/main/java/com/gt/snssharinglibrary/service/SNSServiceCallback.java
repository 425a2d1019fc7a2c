package com.gt.snssharinglibrary.service;

/**
 * Listeners for a platform service's results. platformFlag names the reporting network, and
 * QQServiceImpl always passes 4. object carries the payload and may be null.
 */
public interface SNSServiceCallback {

	// LOGIN
	// general login
	public void logginStatus(int platformFlag, boolean isSuccessLogin, Object object);

	// GET PROFILE
	public void getProfileStatus(int platformFlag, boolean isSuccessLogin, Object object);

	// LOGOUT
	public void loggoutStatus(int platformFlag, boolean isSuccessLogout, Object object);

	// get user's friends
	public void getFriendsStatus(boolean isSuccess, Object object, Object errorObject);
	
	// get user's feeds
	public void getFeedsStatus(boolean isSuccess, Object object, Object errorObject);
	
	// POST
	// post message
	public void postStatus(int platformFlag, boolean isSuccess, Object object);
	
	// like feed
	public void likeFeedStatus(boolean isSuccess, Object object, Object errorObject);
	
	public void requestPublishPermissionStatus(boolean isSuccess, int requestPermissionCode);
}
