/*
 * Static helpers that drive an activity's options menu from JSON-supplied titles. setData parses
 * the JSON into one shared MenuData. inflateMenu inflates the menu only once that data exists and
 * ORStaticLanguage.lang is not -1. prepareMenu refreshes the login state and retitles the items,
 * and getSelectedMenu turns a chosen item into a JavaScript event dispatched into the DroidGap
 * page.
 */
package com.norvitix.napi.menu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.norvitix.android.cn.R;
import com.norvitix.gson.Gson;
import com.norvitix.napi.ORNativeGlobalState;
import com.norvitix.napi.ORStaticLanguage;
import com.norvitix.napi.User;

import org.apache.cordova.DroidGap;

public class ORMenu {

	private static MenuData menuData = null;

	/**
	 * Positions passed to menu.getItem, so they must match the item order in R.menu.or_menu;
	 * selection matches resource ids instead.
	 */
	public static final int ABOUT_US = 0;
	public static final int CONTACT_US = 1;
	public static final int LOGIN = 2;
	public static final int HOME = 3;

	public static void inflateMenu(Activity activity, Menu menu) {
		if (menuData != null && ORStaticLanguage.lang != -1) {
			MenuInflater inflater = activity.getMenuInflater();
			inflater.inflate(R.menu.or_menu, menu);
		}
	}

	public static void setData(String data) {
		Gson gson = new Gson();
		// Each call replaces the single static MenuData that every activity's menu reads.
		menuData = gson.fromJson(data, MenuData.class);
	}

	public static void prepareMenu(Activity activity, Menu menu) {

		if (ORNativeGlobalState.menuInitialized) {
			// Credentials are re-read first so that the login item title below reflects the
			// current state.
			User.checkUserCredentials(activity);

			if (menuData != null) {
				menu.getItem(ABOUT_US).setTitle(menuData.about_us);
				menu.getItem(CONTACT_US).setTitle(menuData.contact_us);
				menu.getItem(LOGIN).setTitle(User.loginState ? menuData.logout : menuData.login);
				menu.getItem(HOME).setTitle(menuData.home);
			}
		}
	}

	public static void getSelectedMenu(Activity activity, MenuItem item) {

		if (ORNativeGlobalState.menuInitialized && menuData != null) {

			int id = item.getItemId();

			// Each branch casts the activity to DroidGap, so a caller passing any other Activity
			// gets a ClassCastException.
			if (id == R.id.item_about_us) {
				((DroidGap) activity).sendJavascript("Norvitix.showAboutInvoked.dispatch();");
			} else if (id == R.id.item_contact_us) {
				((DroidGap) activity).sendJavascript("Norvitix.showContactInvoked.dispatch();");
			} else if (id == R.id.item_home) {
				((DroidGap) activity).sendJavascript("Norvitix.jumpToHomeInvoked.dispatch();");
			} else if (id == R.id.item_login) {
				// One item logs in when the user is logged out and logs out otherwise; on logout,
				// stored credentials are expunged before the page is told.
				if (!User.loginState) {
					((DroidGap) activity).sendJavascript("Norvitix.loginInitiated.dispatch(\"menu\");");
				} else {
					User.expungeUserCredentials(activity);
					((DroidGap) activity).sendJavascript("Norvitix.userLogoutSucceeded.dispatch();");
				}
			} 
		}
	}

}
