package com.norvitix.android.cn.util;

import android.content.Intent;
import android.content.SharedPreferences;

import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.UpdateInfo;
import com.norvitix.android.cn.popup.AlertPopupActivity;

/**
 * The app-wide prompts: update, maintenance and location messages shown on the page in front (or
 * held until a page is created), the "quit the app" state of a hard update or maintenance, and a
 * mailbox that carries an alert's result to a page that could not receive it itself.
 */
public class PromptMsgHelper {

	public enum PromptType {
		HardUpdate, SoftUpdate, Maintenance, LocationUnavailable
	}

	public static boolean updateShouldPrompt = false;
	public static boolean maintenanceShouldPrompt = false;
	public static boolean inSoftUpdate = false;
	public static boolean cannotReceiveResult = false;
	public static boolean locationEnableResultFirstPass = false;

	private static PromptType pendingPromptType = null;
	private static PopupHelper.PopupType pendingPopupType = null;
	private static PromptType quitAppState = null;

	private static boolean waitingResult = false;
	private static int requestCode = 0;
	private static int resultCode = 0;
	private static Intent data = null;

	public static void init() {
		updateShouldPrompt = false;
		maintenanceShouldPrompt = false;
		inSoftUpdate = false;
		cannotReceiveResult = false;
		locationEnableResultFirstPass = false;
		pendingPromptType = null;
		pendingPopupType = null;
		quitAppState = null;
		waitingResult = false;
		requestCode = 0;
		resultCode = 0;
		data = null;
	}

	/**
	 * Shows the prompt on the page in front, or keeps it for the next page created.
	 */
	public static void promptMsg(PromptType type) {
		AndroidProjectFrameworkActivity page = currentPage();
		if (page == null) {
			pendingPromptType = type;
			return;
		}
		UpdateInfo info = SettingManager.getInstance().updateInfo;
		switch (type) {
			case HardUpdate:
			case SoftUpdate:
				if (info == null) {
					return;
				}
				info.setCurrentLanguage(SettingManager.getCurrentLanguage());
				int okResId = SettingManager.isChineseLangauge() ? R.string.update_right_now_chinese_tw : R.string.update_right_now_english;
				if (type == PromptType.HardUpdate) {
					PopupHelper.showConpulsoryPopup(page, AlertPopupActivity.AlertType.OneBtn, 1027, info.getMsg(), 0, null, okResId, null, 0);
				} else {
					PopupHelper.showConpulsoryPopup(page, AlertPopupActivity.AlertType.TwoBtn, 1026, info.getMsg(), 0, null, okResId, null, R.string.softupdate_delay_btn);
				}
				break;
			case Maintenance:
				page.showPrompt(PopupHelper.PopupType.SystemMaintain);
				break;
			case LocationUnavailable:
				SettingManager.getInstance().promptLocationUnavailable(page);
				break;
		}
	}

	public static void promptMsg(PopupHelper.PopupType type) {
		AndroidProjectFrameworkActivity page = currentPage();
		if (page == null) {
			pendingPopupType = type;
			return;
		}
		PopupHelper.showPopup(page, type);
	}

	public static void setPendingPromptTypeForActivityCreated(PromptType type) {
		pendingPromptType = type;
	}

	/**
	 * Called when a page comes to the front: shows what was held for it.
	 */
	public static void onActivityCreated() {
		if (pendingPromptType != null) {
			PromptType type = pendingPromptType;
			pendingPromptType = null;
			promptMsg(type);
		}
		if (pendingPopupType != null) {
			PopupHelper.PopupType type = pendingPopupType;
			pendingPopupType = null;
			promptMsg(type);
		}
	}

	/** A hard update or maintenance: the app closes once the message is dismissed. */
	public static void setQuitAppState(PromptType type) {
		quitAppState = type;
	}

	public static boolean inQuitAppState() {
		return quitAppState != null;
	}

	/** The soft-update message was answered. */
	public static void onMsgClosed() {
		inSoftUpdate = false;
	}

	/**
	 * "Later" on a soft update: no update prompt until the update's interval of days has passed.
	 */
	public static void saveUpdateInfoUserCancelTime() {
		UpdateInfo info = SettingManager.getInstance().updateInfo;
		long days = info == null ? 0 : info.getPromptIntervalDays();
		SharedPreferences.Editor editor = StorageUtil.getSharePrefs("SettingManagerKey").edit();
		editor.putLong("SettingManagerKey.updateInterval", System.currentTimeMillis() + days * 24L * 60 * 60 * 1000);
		editor.commit();
	}

	/** An alert is about to open with this request code; its result is kept here too. */
	public static void setRequestCode(int code) {
		requestCode = code;
		resultCode = 0;
		data = null;
		waitingResult = true;
	}

	public static boolean isOnActivityResult() {
		return waitingResult;
	}

	public static void setActivityResult(int code, Intent intent) {
		resultCode = code;
		data = intent;
	}

	public static void didReceiveResult() {
		waitingResult = false;
		cannotReceiveResult = false;
		data = null;
	}

	public static int getRequestCode() {
		return requestCode;
	}

	public static int getResultCode() {
		return resultCode;
	}

	public static Intent getData() {
		return data;
	}

	private static AndroidProjectFrameworkActivity currentPage() {
		AndroidProjectFrameworkActivity page = NorvitixApp.getCurrentPage();
		return page == null || page.isFinishing() ? null : page;
	}
}
