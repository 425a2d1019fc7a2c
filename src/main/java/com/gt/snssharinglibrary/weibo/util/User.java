package com.gt.snssharinglibrary.weibo.util;

/**
 * The signed-in user's account as a service reads it from its network.
 */
public class User {
	public String id;
	public String access_token;
	public String name;
	public String gender;
	public String profile_image_url;
}
