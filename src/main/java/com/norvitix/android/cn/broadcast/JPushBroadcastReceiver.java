package com.norvitix.android.cn.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvitix.android.cn.manager.NorviTixPushServiceManager;
import com.norvitix.android.cn.pojo.JPushMessage;

/**
 * Declared in the manifest for JPush's message broadcast (cn): hands each message, with the extras
 * alert, or_type, url, user_id_hash and poiId, to NorviTixPushServiceManager, which shows it as a
 * notification.
 */
public class JPushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NorviTixPushServiceManager.getInstance().onMessage(new JPushMessage(context, intent));
	}
}
