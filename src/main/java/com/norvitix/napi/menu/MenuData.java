/*
 * Plain container for menu item titles, filled by Gson in ORMenu.setData.
 */
package com.norvitix.napi.menu;

public class MenuData {

	public String home;
	public String login;
	public String logout;
	public String about_us;
	public String contact_us;

}
