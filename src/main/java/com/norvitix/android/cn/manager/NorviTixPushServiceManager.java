/*
 * Turns push-service events into server registration, local notifications and in-app navigation,
 * using one shared instance obtained through getInstance. Registration runs registerPushService,
 * then onRegistered and updateRegIdToNorviTixService, which sends a new id to the server and holds
 * it in tempRegId until onPostExecuteCallback saves it to shared preferences. Incoming messages go
 * from onMessage through createORPushMessageByORType into handleORPushMessage. That method posts a
 * notification whose tap opens IndexPageActivity with the message attached.
 * pushMessageNavigatePageByType later maps the message's numeric or_type to a screen. The
 * selectTabTwo flag is shared state: navigation sets it, isNeedSelectTabTwo reads it and
 * restoreSelectTabTwoStatus clears it.
 */
package com.norvitix.android.cn.manager;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.gt.snssharinglibrary.R;
import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.activity.coupon.MyCouponListActivity;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.activity.setting.ORWebViewActivity;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.pojo.GCMMessage;
import com.norvitix.android.cn.pojo.GCMRegisterInformation;
import com.norvitix.android.cn.pojo.JPushMessage;
import com.norvitix.android.cn.pojo.ORPoiPushMessage;
import com.norvitix.android.cn.pojo.ORPushMessage;
import com.norvitix.android.cn.service.PushMessageService;
import com.norvitix.android.cn.service.callback.PushMessgaeServiceCallback;
import com.norvitix.android.cn.service.impl.GCMPushMessageServiceImpl;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.LogController;

import net.hockeyapp.android.ExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces, so the push service and the server request both report back
 * to this same object.
 */
public class NorviTixPushServiceManager implements PushMessgaeServiceCallback,ORAPITaskCallback {
	
	
	/**
	 * Created on the first getInstance call and returned unchanged by every later call.
	 */
	private static NorviTixPushServiceManager norviTixPushServiceManager = null;
	
	private PushMessageService pushMessageService;
	
	/**
	 * Set only by or_type 11. It stays true across calls until restoreSelectTabTwoStatus clears
	 * it.
	 */
	private boolean selectTabTwo = false;
	
	/**
	 * Holds the id sent to the server while its response is pending. onPostExecuteCallback saves
	 * this field, not the id in the response.
	 */
	private String tempRegId = null;
	
	/**
	 * Passed into a new GCMRegisterInformation on each registerPushService call.
	 */
	private String gcmPushSenderId = "YOUR_GCM_SENDER_ID";
	
	private NorviTixPushServiceManager() {}
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static NorviTixPushServiceManager getInstance() {
		if (norviTixPushServiceManager == null) {
			norviTixPushServiceManager = new NorviTixPushServiceManager();
		}
		return norviTixPushServiceManager;
	}
	
	private void log(String message) {
		LogController.log("Push Service >>> " + message);
	}
	
	private void createPushMessageService() {
		// The null guard means the service is fetched and given this callback only once, so
		// onRegistered and onMessage always arrive here.
		if(pushMessageService == null){
			pushMessageService = GCMPushMessageServiceImpl.getInstance();
			pushMessageService.setCallback(this);
		}
	}
	
	public void registerPushService(Context context) {
		// Clears any id left from an earlier attempt before registration starts again.
		tempRegId = null;
		createPushMessageService();
		GCMRegisterInformation gcmRegisterInformation = new GCMRegisterInformation(context, gcmPushSenderId);
		pushMessageService.registerPushService(gcmRegisterInformation);
	}

	@Override
	public void onRegistered(String regId) {
		log("onRegistered " + regId);
		updateRegIdToNorviTixService(regId);
	}
	@Override
	public void onMessage(Object pushMessage) {
		// Objects that are neither GCMMessage nor JPushMessage, null included, are only logged.
		log("onMessage " + pushMessage);
		if (pushMessage instanceof GCMMessage) {
			handleMessageFromGCM((GCMMessage) pushMessage);
		} else if (pushMessage instanceof JPushMessage) {
			handleMessageFromJPush((JPushMessage) pushMessage);
		}
	}
	
	private void updateRegIdToNorviTixService(String regId) {
		// Example: saved id "A" and incoming "A" gives no server call; saved null (first run) or
		// "B" gives a send. A skipped send leaves tempRegId unchanged.
		boolean updateToServer = true;
		String savedRegId = retrieveRegIdFromSharedPerference();
		if (savedRegId != null && savedRegId.equals(regId)) {
			log("Token is equals with local reg id");
			updateToServer = false;
		}
		if (updateToServer) {
			tempRegId = regId;
			PushManager.sendDeviceTokenWithLanguageUpdate(regId, this);
		}
	}

	@Override
	public void onPostExecuteCallback(String result) {
		// Saves tempRegId only when the response has the shape {"Root":{"Data":{"Succeed":...}}}.
		// With {"Root":{"Data":{}}}, optString returns "" and nothing is saved, so the next
		// onRegistered sends the id again. A parse failure is printed and saves nothing.
		log("onPostExecuteCallback >> " + result);
		// Any non-empty "Succeed" value counts as a successful registration
		try {
			JSONObject root = JSONUtil.getJSONObject(new JSONObject(result),
					"Root");
			if (root != null) {
				JSONObject dataDict = JSONUtil.getJSONObjectNoException(root,
						"Data");
				if (dataDict != null) {
					String succeed = dataDict.optString("Succeed");
					if (!StringUtil.isStringEmpty(succeed)) {
						saveGCMRegIdToSharedPerference(tempRegId);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResultFail(Object obj) {
		log("onResultFail >> " + obj);
	}
	private void handleMessageFromJPush(JPushMessage jpushMessage)
	{
		// Both message sources share the same factory and handler; only the origin of the intent
		// and context differs.
		Intent intent = jpushMessage.getIntent();
		ORPushMessage orPushMessage = createORPushMessageByORType(intent);
		handleORPushMessage(jpushMessage.getContext(),orPushMessage);
	}
	
	public void handleMessageFromGCM(GCMMessage gcmMessage) {
		Intent intent = gcmMessage.getIntent();
		ORPushMessage orPushMessage = createORPushMessageByORType(intent);
		handleORPushMessage(gcmMessage.getContext(),orPushMessage);
	}
	
	public void handleORPushMessage(Context context, ORPushMessage orPushMessage) {
		// Null messages and messages that isNeedToBlockPushMessage rejects are dropped without a
		// notification.
		if (orPushMessage != null && !isNeedToBlockPushMessage(orPushMessage)) {
			try{
				 	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				    .setSmallIcon(R.drawable.ic_launcher)
				    .setContentTitle(context.getResources().getString(R.string.app_name))
				    .setContentText(orPushMessage.getAlert())
				    .setAutoCancel(true);
				 
				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
				mBuilder.setSound(alarmSound);
				// Android reads the pattern as a 500 ms delay, 500 ms of vibration, then a 500 ms
				// pause.
				mBuilder.setVibrate(new long[] {500, 500, 500});
				
				// Creates an explicit intent for an Activity in your app
				Intent resultIntent = new Intent(context, IndexPageActivity.class);
				Bundle bundle = new Bundle();
				// IndexPageActivity reads the message back under this key, so the key must match
				// on both sides.
				bundle.putSerializable("intent_or_push_to_activity_key", orPushMessage);
				resultIntent.putExtras(bundle);
				 
				// The stack builder object will contain an artificial back stack for the started Activity.
				// This ensures that navigating backward from the Activity leads out of your application to the Home screen.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				// Adds the back stack for the Intent (but not the Intent itself)
				stackBuilder.addParentStack(IndexPageActivity.class);
				 
				// Adds the Intent that starts the Activity to the top of the stack
				stackBuilder.addNextIntent(resultIntent);
				// Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent that
				// already exists gets the newest message's extras.
				PendingIntent resultPendingIntent =
				        stackBuilder.getPendingIntent(
				            0,
				            PendingIntent.FLAG_UPDATE_CURRENT
				        );
				mBuilder.setContentIntent(resultPendingIntent);
				// Posting under the fixed id 0 replaces any notification from an earlier push
				// instead of adding a second one.
				NotificationManager mNotificationManager =
				    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// mId allows you to update the notification later on.
				mNotificationManager.notify(0, mBuilder.build());
			} catch (Exception e) {
				// Any failure while building or posting is recorded through the HockeyApp handler,
				// and no notification appears.
				ExceptionHandler.saveException(e, null);
			}
		}
	}
	
	public void pushMessageNavigatePageByType(Activity activity , ORPushMessage orPushMessage) {
		// Does nothing unless both arguments are non-null.
		if (activity != null && orPushMessage != null) {
			String orType = orPushMessage.getOrType();
			int orTypeInt = -1;
			try{
				// A null or non-numeric or_type leaves -1 and reaches default, which does nothing.
				// So does any number with no case, such as 1, 8 or 21.
				orTypeInt = Integer.parseInt(orType);
			}catch (Exception e) {}

			switch(orTypeInt) {
				case 2 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.AdvSearch.getNumericType()
					);
				break;
				case 3 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.Nearby.getNumericType()
					);
				break;
				case 4 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.Buffet.getNumericType()
					);
				break;
				case 5 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.Hotpot.getNumericType()
					);
				break;
				case 6 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.Reservation.getNumericType()
					);
				break;
				case 7 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.Chart.getNumericType()
					);
				break;
				case 9 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.HotNews.getNumericType()
					);
				break;
				case 10 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.Coupon.getNumericType()
					);
				break;
				case 11 :
					// Set before navigating, so the flag is already true when the Coupon page
					// opens. The Coupon page is also reached by type 10, but without the flag.
					selectTabTwo = true;
					LogController.log("isNeedSelectTabTwo set back to true;");
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.Coupon.getNumericType()
					);
				break;
				case 12 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.LatestReview.getNumericType()
					);
				break;
				case 13 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.MyNorviTix.getNumericType()
					);
				break;
				case 14 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.Bookmark.getNumericType()
					);
				break;
				case 15 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.MyCoupons.getNumericType()
					);
				break;
				case 16 :
					// Type 16 skips PageViewManager and opens the coupon list directly with
					// isPurchased true. SINGLE_TOP reuses an instance already on top of the stack.
					Intent intent = new Intent(activity , MyCouponListActivity.class);
					intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
					Bundle bundle = new Bundle();
					bundle.putBoolean("isPurchased", true);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				break;
				case 17 :
					PageViewManager.navigatePageByType(
						activity,
						Constants.IndexIconsType.Setting.getNumericType()
					);
				break;
				case 18:{
					// An empty url opens nothing.
					if (!StringUtil.isStringEmpty(orPushMessage.getUrl())) {
						Intent intent2 = new Intent(activity , ORWebViewActivity.class);
						Bundle bundle2 = new Bundle();
						bundle2.putString("title", "NorviTix");
						bundle2.putString("url", orPushMessage.getUrl());
						intent2.putExtras(bundle2);
						activity.startActivity(intent2);
					}
				}
				break;
				case 19:{
					String url = orPushMessage.getUrl();
					if (!StringUtil.isStringEmpty(url)) {
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(browserIntent);
					}
				}
				break;
				case 20:
					// The url field carries the poi id for this type
					if (orPushMessage != null && activity != null) {
						String poiId = orPushMessage.getUrl();
						PageViewManager.startOverviewViewActivityByPoiId(activity, poiId, false);
					}
				break;
				case 25:
					// Only messages built for or_type "25" are ORPoiPushMessage. A type-25 message
					// of the base class does nothing here.
					if (orPushMessage instanceof ORPoiPushMessage) {
						ORPoiPushMessage orPoiPushMessage = (ORPoiPushMessage)orPushMessage;
						String poiId = orPoiPushMessage.getPoiId();
						PageViewManager.startOverviewViewActivityByPoiId(activity, poiId, false);
					}
				break;
				default:

			}
		}
	}
	
	public boolean isNeedSelectTabTwo() {
		return selectTabTwo;
	}

	public void restoreSelectTabTwoStatus() {
		LogController.log("isNeedSelectTabTwo set back to false;");
		selectTabTwo = false;
	}
	
	private boolean isNeedToBlockPushMessage(ORPushMessage orPushMessage) {
		// Example: type "9" while the app is in English is blocked. Type "abc" skips the first
		// test, but the region test below still applies to every message.
		String orType = orPushMessage.getOrType();
		try{
			int orTypeInt = Integer.parseInt(orType);
			if (orTypeInt == 9 && LanguageUtil.isEnglish()) {
				return true;
			}
		}catch (Exception e) {}
		// Until the user has picked a region, every message is blocked, whatever its type.
		if (LanguageUtil.isUserSelectedRegion() == false) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Synchronized on the class together with the read below, so reads and writes of the saved id
	 * do not interleave. commit writes the value before returning.
	 */
	private static synchronized void saveGCMRegIdToSharedPerference(String regId) {
		SharedPreferences sharedPreferences = NorvitixApp.getNorvitixApp().getSharedPreferences("shared_preference_application_key", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("gcm_reg_id_shared_preference_key", regId).commit();
	}
	
	/**
	 * Returns null when no id was ever saved, which updateRegIdToNorviTixService treats as a
	 * reason to send.
	 */
	public static synchronized String retrieveRegIdFromSharedPerference() {
		SharedPreferences sharedPreferences = NorvitixApp.getNorvitixApp().getSharedPreferences("shared_preference_application_key", Context.MODE_PRIVATE);
		String regId = sharedPreferences.getString("gcm_reg_id_shared_preference_key", null);
		return regId;
	}
	
	private ORPushMessage createORPushMessageByORType(Intent intent) {
		// Extras missing from the intent become null fields in the message.
		String alert = intent.getStringExtra("alert");
		String orType = intent.getStringExtra("or_type");
		String url = intent.getStringExtra("url");
		String userIdHash = intent.getStringExtra("user_id_hash");
		ORPushMessage orPushMessage = null;
		
		String poiPushMessageIntKey = String.valueOf(25);
		// Only or_type "25" yields an ORPoiPushMessage carrying the extra poiId. Every other
		// value, null included, yields a plain ORPushMessage.
		if (poiPushMessageIntKey.equals(orType)) {
			String poiId = intent.getStringExtra("poiId");
			orPushMessage = new ORPoiPushMessage(alert, orType, url,
					userIdHash, poiId);
		} else {
			orPushMessage = new ORPushMessage(alert, orType, url,
					userIdHash);
		}
		return orPushMessage;
	}
}
