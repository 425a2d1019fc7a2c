package com.gt.snssharinglibrary;

/**
 * Settings of the sharing library. The host app assigns them at run time (the keys before it
 * creates the Twitter and Weibo services, the Facebook permissions at start-up), so none is final.
 */
public class Config {

	/** How FacebookService30Impl.post shares: a feed dialog, or a direct status post. */
	public enum SHARING_TYPE {
		PLAIN_TEXT, WEB_DIALOG
	}

	// QQ: the same app id the host's share popup gives Tencent
	public static String QQ_APP_ID = "222222";

	// Twitter
	public static String TWITTER_CONSUMER_KEY;
	public static String TWITTER_CONSUMER_SECRET;
	public static int TWITTER_DIALOG_CLOSE_BTN_RESOURCES_ID;

	// Weibo
	public static String WEIBO_CONSUMER_KEY;
	public static String WEIBO_CONSUMER_SECRET;
	public static String WEIBO_REDIRECT_URL;

	// Facebook: read permissions asked for at login
	public static String[] FACEBOOK_PERMISSIONS = new String[] {};
	public static SHARING_TYPE facebook30SharingType = SHARING_TYPE.WEB_DIALOG;

	/** Services show a progress dialog while they log in or post. */
	public static boolean SHOW_LOADING_DIALOG = false;
}
