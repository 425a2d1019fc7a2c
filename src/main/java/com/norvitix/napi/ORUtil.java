/*
 * Utility methods that the web page calls through ORJSInterface, run against the parent Activity.
 * They open the dialer, browser, email and SMS apps, show a share popup, toasts and one-at-a-time
 * alert dialogs, set the soft-input mode, and return device and location data as JSON strings.
 * Methods with nothing to report return null. Shared state is the current share popup, the
 * notify-dialog flag and a WeChat API handle that the constructor builds only outside the "cn"
 * country setting. Intent-launching methods usually suspend the page banner through ORAdsManager,
 * and the share flows also call Norvitix.state JavaScript hooks on the DroidGap parent.
 */
package com.norvitix.napi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.novoda.location.Locator;
import com.novoda.location.exception.NoProviderAvailable;
import com.norvitix.android.cn.R;
import com.norvitix.gson.JsonObject;
import com.norvitix.napi.ads.ORAdsManager;
import com.norvitix.napi.provider.ORProviderApp;
import com.tencent.mm.algorithm.MD5;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.DroidGap;

/**
 * Provides utility JS methods for JS calls
 *
 */
public class ORUtil extends ORJSInterface
{
	public static String LOC_TAG = "LocationProvider";
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * The popup from the most recent showSharedOptions call; list item clicks and the back-key
	 * handler dismiss it.
	 */
	private PopupWindow window = null;
	/**
	 * Set by notify and cleared by its Ok button or cancel listener, so only one notify dialog
	 * shows at a time.
	 */
	private boolean notifyDialogActive = false;
	private BMapManager mBMapMan = null;
	/**
	 * Stays null when the country is "cn"; the share flow reads it only when the country is "hk".
	 */
	private IWXAPI wechatApi = null;
	
	public ORUtil(Activity parent) 
	{
		super(parent);
		
		if (!ORCountrySettings.COUNTRY.equals("cn")) {
			this.wechatApi = WXAPIFactory.createWXAPI(getParent().getBaseContext(), WECHAT_APP_ID);
			this.wechatApi.registerApp(WECHAT_APP_ID);
		}
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call. Any
	 * exception is printed and swallowed, and the result is always null.
	 */
	public String dial(String number)
	{
		try
		{
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			if(getParent() != null) {
				dialIntent.setData(Uri.parse("tel:" + number));
				getParent().startActivity(dialIntent);
				// Reached only after startActivity succeeds, so a failed launch leaves the banner
				// alone.
				ORAdsManager.getInstance().suspendPageBanner(getParent());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public String openMail(String subject, String body)
	{
		// The receiver and chooser title are both empty; only the subject and body come from the
		// caller.
		sendEmail("", subject, body, "");
		return null;
	}

	/**
	 * copy, email and sms are the three labels shown, in that order, so list positions 0, 1 and 2
	 * mean clipboard, email and SMS. body is the text shared each way, email and sms also serve as
	 * the chooser titles, and errorMsg is shown when no SMS app can be started.
	 */
	public String showSharedOptions(final String copy, final String sms,
			final String email, final String subject, final String body, final String errorMsg)
	{
		View v = ((LayoutInflater)getParent().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.selection, null);
		ListView lst = null;

		if (v != null) {			
			// The popup covers the full width and height from the inherited getWidth/getHeight,
			// and is focusable so it can receive the back key.
			window = new PopupWindow(v, getWidth(), getHeight(), true);
			// Alpha 196 out of 255 leaves the popup background partly transparent.
			v.getBackground().setAlpha(196);
			lst = (ListView)v.findViewById(R.id.ap_selection_list);
			window.setOutsideTouchable(false);
			window.showAtLocation(v, Gravity.CENTER, 0, 0);
		}

		if (lst != null) {
			lst.setAdapter(new ORSharedOptionAdapter(copy, email, sms));
			lst.setFooterDividersEnabled(false);
			int numChild = lst.getCount();
			
			// Caps the list at 7 rows; with the three labels passed above the count is 3, so the
			// cap does not apply.
			if (numChild > 7) {
				numChild = 7;
			}
			
			// 50 dp per row converted to pixels: at density 2.0 with 3 rows, (int)(50*2.0)*3 = 300
			// px.
			int height = (int)(50 * getDensity()) * numChild;
			Log.d("ORUtil", "height: " + height);
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Math.round(getWidth() * 0.9f), height);
			param.gravity = Gravity.CENTER;
			lst.setCacheColorHint(Color.WHITE);
			// Equal top and bottom margins centre the list vertically: for a 1280 px popup and a
			// 300 px list, sep = round(980*0.5) = 490.
			int sep = Math.round((getHeight() - height) * 0.5f);
			param.setMargins(0, sep, 0, sep);

			lst.setLayoutParams(param);		
			
			lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The popup closes first, so it is gone whichever option runs.
					if (window != null && window.isShowing())
						window.dismiss();
					
					if (position == 0) {
						((DroidGap)getParent()).sendJavascript("Norvitix.state.endPoiShare();");
						ClipboardManager clipBoard = (ClipboardManager)getParent().getSystemService(Context.CLIPBOARD_SERVICE);
						clipBoard.setText(body);
					} else if (position == 1) {
						sendEmail("", subject, body, email);
					} else if (position == 2) {
						try {
							String packageName;

							// This intent only discovers which apps handle the sms: scheme; each
							// match gets its own package-targeted intent below.
							Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
							sendIntent.setData(Uri.parse("sms:"));
							sendIntent.putExtra("sms_body", body);
							
							List<ResolveInfo> mAppList = getParent().getPackageManager().queryIntentActivities(sendIntent, 0);
							Log.d("ORUtil", "SMS Sender Count: " + mAppList.size());
							
							if (!mAppList.isEmpty()) {
								Intent click;
								List<Intent> chooserList = new ArrayList<Intent>();
								
								for (ResolveInfo info:mAppList) {
									packageName = info.activityInfo.packageName;
									Log.d("ORUtil", "Package name: " + packageName);
									
									// The com.whatsapp package gets a plain-text ACTION_SEND
									// instead of the sms: intent the other packages get.
									if ("com.whatsapp".equals(packageName)) {
										click = new Intent(Intent.ACTION_SEND);
										click.setPackage(packageName);
										click.setType("text/plain");
										click.putExtra(Intent.EXTRA_TEXT, body);
										chooserList.add(click);
									} else {
										click = new Intent(Intent.ACTION_SENDTO);
										click.setPackage(packageName);
										click.setData(Uri.parse("sms:"));
										click.putExtra("sms_body", body);
										chooserList.add(click);
									}
								}
								
								// The banner is suspended and the page notified before anything
								// launches; if a later step throws, the catch below only shows
								// errorMsg.
								ORAdsManager.getInstance().suspendPageBanner(getParent());
								((DroidGap)getParent()).sendJavascript("Norvitix.state.startPoiShareIntent();");
								
								// For "hk", when WeChat is installed, one more explicit intent to
								// its entry activity is appended to the choices. It carries the
								// SDK request bundle plus the app package, content and checksum
								// extras that wechatMessageUtil derives.
								if (ORCountrySettings.COUNTRY.equals("hk") && wechatApi.isWXAppInstalled()) {
									Log.d("ORUtil", "WeChat is installed!");

									WXTextObject textObj = new WXTextObject();
									textObj.text = body;

									WXMediaMessage msg = new WXMediaMessage();
									msg.mediaObject = textObj;
									msg.description = "Send Info via WeChat";

									SendMessageToWX.Req req = new SendMessageToWX.Req();
									// The current time in milliseconds becomes the transaction id
									// of the request.
									req.transaction = String.valueOf(System.currentTimeMillis());
									req.message = msg;

									Bundle localBundle = new Bundle();
									req.toBundle(localBundle);
									Intent localIntent = new Intent();
									localIntent.setClassName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity");
									localIntent.putExtras(localBundle);
									localIntent.putExtra("_mmessage_sdkVersion", 553713665);
									localIntent.putExtra("_mmessage_appPackage", getContext().getPackageName());
									localIntent.putExtra("_mmessage_content", "weixin://sendreq?appid=" + WECHAT_APP_ID);
									localIntent.putExtra("_mmessage_checksum", wechatMessageUtil("weixin://sendreq?appid=" + WECHAT_APP_ID, getContext().getPackageName()));
									localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									chooserList.add(localIntent);
								}
								
								// A single candidate starts directly. Otherwise the first intent
								// seeds the chooser and the rest are added as initial intents:
								// with 3 candidates, 1 seeds the chooser and 2 are extras.
								if (chooserList.size() == 1) {
									getParent().startActivity(chooserList.remove(0));
								} else {
									Intent chooser = Intent.createChooser(chooserList.remove(0), sms);
									chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserList.toArray(new Parcelable[]{}));
									getParent().startActivity(chooser);
								}
							} else {
								// No app handles sms:, so errorMsg is shown in a dialog with an Ok
								// button.
								AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
						   		builder.setMessage(errorMsg)
						   			   .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
						   				   @Override
						   				   public void onClick(DialogInterface dialog, int which) {
						   					   dialog.dismiss();
						   					   notifyDialogActive = false;
						   				   }
						   			   }).show();
							}
						} catch (Exception e) {
							// Any failure in the SMS path shows the same errorMsg dialog after
							// printing the stack trace.
							e.printStackTrace();
							
							AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					   		builder.setMessage(errorMsg)
					   			   .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
					   				   @Override
					   				   public void onClick(DialogInterface dialog, int which) {
					   					   dialog.dismiss();
					   					   notifyDialogActive = false;
					   				   }
					   			   }).show();
						}
					}
				}
			});

			// Lets the back key dismiss the popup while the list has focus.
			addKeyHandler(lst);
		}

		return null;
	}

	/**
	 * Asks the package manager which apps accept a message/rfc822 send. None means nothing
	 * happens. Exactly one means the generic intent starts directly, without the JavaScript hook.
	 * Several means each package except com.tencent.mm gets its own intent, and the first seeds a
	 * chooser titled chooserTitle. Exceptions are printed and swallowed.
	 */
	public void sendEmail(String emailReceiver, String emailSubject, String emailContent, String chooserTitle) 
	{
		try {
			String packageName;
			
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, emailReceiver);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailContent);

			List<ResolveInfo> mAppList = getParent().getPackageManager().queryIntentActivities(emailIntent, 0);
			Log.d("ORUtil", "Email Sender Count: " + mAppList.size());
			
			if (!mAppList.isEmpty()) {
				// With a single handler the system resolves the generic intent itself, so no
				// per-package copy is built.
				if (mAppList.size() == 1) {
					getParent().startActivity(emailIntent);
					ORAdsManager.getInstance().suspendPageBanner(getParent());
				} else {
					Intent click;
					List<Intent> chooserList = new ArrayList<Intent>();
					
					for (ResolveInfo info:mAppList) {
						packageName = info.activityInfo.packageName;
						Log.d("ORUtil", "Package name: " + packageName);
						
						// com.tencent.mm is left out of the email choices even when it accepts the
						// intent.
						if ("com.tencent.mm".equals(packageName))
							continue;
						
						click = new Intent(Intent.ACTION_SEND);
						click.setPackage(packageName);
						click.setType("message/rfc822");
						click.putExtra(Intent.EXTRA_EMAIL, emailReceiver);
						click.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
						click.putExtra(Intent.EXTRA_TEXT, emailContent);
						chooserList.add(click);
					}
					
					ORAdsManager.getInstance().suspendPageBanner(getParent());
					((DroidGap)getParent()).sendJavascript("Norvitix.state.startPoiShareIntent();");
					
					// Same launch rule as the SMS path: one candidate starts directly, otherwise
					// the first seeds the chooser and the rest become initial intents.
					if (chooserList.size() == 1) {
						getParent().startActivity(chooserList.remove(0));
					} else {
						Intent chooser = Intent.createChooser(chooserList.remove(0), chooserTitle);
						chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserList.toArray(new Parcelable[]{}));
						getParent().startActivity(chooser);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * KEYCODE_BACK closes the popup. Returning false lets the event keep
	 * propagating.
	 */
	public void addKeyHandler(ListView v)
	{
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && window != null)
						window.dismiss();
					return false;
				}			
			}
		);
	}
	
	/**
	 * Opens url with any browsable ACTION_VIEW handler; setComponent(null) leaves the choice of
	 * app to the system. A parse or launch failure is only printed, and the banner is not
	 * suspended.
	 */
	public String openURL(String url)
	{
		try
		{
			Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
			openUrlIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			openUrlIntent.setComponent(null);
			openUrlIntent.setData(Uri.parse(url));
			getParent().startActivity(openUrlIntent);
			ORAdsManager.getInstance().suspendPageBanner(getParent());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Only one notify dialog at a time. Calls made while it is showing return null and show
	 * nothing. The flag is cleared by the positive button or when the dialog is cancelled.
	 */
	public String notify(String message, String lbOkay)
	{	
		if(notifyDialogActive == true)
			return null;
		
		// Set before the dialog is built, so a second call made meanwhile returns at the check
		// above.
		notifyDialogActive = true;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
   		builder.setMessage(message)
   			   .setPositiveButton(lbOkay, new DialogInterface.OnClickListener(){
   				   @Override
   				   public void onClick(DialogInterface dialog, int which) {
   					   dialog.dismiss();
   					   notifyDialogActive = false;
   				   }
   			   })
   			   .setOnCancelListener(new DialogInterface.OnCancelListener(){
   				   @Override
   				   public void onCancel(DialogInterface dialog) {
   					   notifyDialogActive = false;
   				   }
   			   }).show();
		
		return null;
	}

	public String initMenu()
	{
		// Only sets the global flag and logs; no menu is built here.
		ORNativeGlobalState.menuInitialized = true;
		Log.d("ORUtil", "menu loaded");
		return null;
	}

	public String setWindowModeToResize()
	{
		// The window change runs later on the UI thread, so this method returns null before the
		// mode has been applied.
		getParent().runOnUiThread(new Runnable() {
			public void run() {
				try
				{
					getParent().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		return null;
	}

	public String getOSVersion()
	{
		// The SDK level as a decimal string, for example "19".
		return "" + android.os.Build.VERSION.SDK_INT;
	}

	public String setWindowModeToPan()
	{
		// Same UI-thread posting as setWindowModeToResize, with the pan mode instead.
		getParent().runOnUiThread(new Runnable() {
			public void run() {
				try
				{
					getParent().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		return null;
	}

	/**
	 * Returns one JSON object: lang is echoed back, device fields come from Build, os_version from
	 * the system property, and screen_info holds pixel size, density and densityDpi. app_version
	 * is left out if the package lookup throws.
	 */
	public String getDeviceInfo(String lang)
	{
		JsonObject jso = new JsonObject();
		JsonObject screenInfo = new JsonObject();
		
		DisplayMetrics dm = getMetrics();
		
		screenInfo.addProperty("width", dm.widthPixels);
		screenInfo.addProperty("height", dm.heightPixels);
		screenInfo.addProperty("density", dm.density);
		screenInfo.addProperty("densityDpi", dm.densityDpi);
		
		jso.addProperty("lang", lang);
		jso.addProperty("device", android.os.Build.DEVICE);
		jso.addProperty("manufacturer", android.os.Build.MANUFACTURER);
		jso.addProperty("model", android.os.Build.MODEL);
		jso.addProperty("brand", android.os.Build.BRAND);
		jso.addProperty("product_name", android.os.Build.PRODUCT);
		jso.addProperty("sdk_version", android.os.Build.VERSION.SDK);
		jso.addProperty("release", android.os.Build.VERSION.RELEASE);
		jso.addProperty("os_version", System.getProperty("os.version"));
		jso.add("screen_info", screenInfo);
		
		try
		{
			String app_version = getParent().getPackageManager().getPackageInfo(getParent().getPackageName(), 0 ).versionName;
			jso.addProperty("app_version", app_version);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return jso.toString();
	}

	private static byte[] wechatMessageUtil(String str, String packageName) {
		StringBuffer localStringBuffer = new StringBuffer();

		if (str != null) {
			localStringBuffer.append(str);
		}

		localStringBuffer.append(553713665);
		localStringBuffer.append(packageName);
		localStringBuffer.append("mMcShCsTr");

		String str1 = localStringBuffer.toString().substring(1, 9);

		return MD5.getMessageDigest(str1.getBytes()).getBytes();
	}

	/**
	 * Opens url with any browsable viewer in a new task. When state is 1 it then finishes the
	 * parent and kills its own process; any other state only opens the URL.
	 */
	public String gotoUpdate(String url, int state)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		        Intent.FLAG_ACTIVITY_SINGLE_TOP |
		        Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setData(Uri.parse(url));
		getParent().startActivity(intent);
		if (state == 1){
			getParent().finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
		return null;
	}
	
	public String toBaidu(double latitude, double longitude) {
		/**
		 * baidu sdk setup
		 */
		mBMapMan = new BMapManager(getParent().getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		
		JsonObject jso = new JsonObject();
		
		Log.d("ORUtil", "lat: "+latitude+" lon: "+longitude);
		
		// Degrees become integer micro-degrees for GeoPoint; the cast truncates, so 22.31934567
		// becomes 22319345.
		GeoPoint gp = new GeoPoint((int)(latitude*1e6), (int)(longitude*1e6));
		GeoPoint bd = CoordinateConvert.fromWgs84ToBaidu(gp);
		
		// Converted values are divided back to degrees and stored as strings, for example 22319345
		// becomes "22.319345".
		jso.addProperty("latitude", ""+bd.getLatitudeE6()/1e6);
		jso.addProperty("longitude", ""+bd.getLongitudeE6()/1e6);
		
		Log.d("ORUtil", jso.toString());
		
		return jso.toString();
	}

	/**
	 * Blocks the calling thread for about 2 s whenever it has to start location updates. Baidu
	 * mode starts the app's LocationClient with coorType only if it is not already running, then
	 * reads the app's last BDLocation. Otherwise the Locator runs only for this call. A missing
	 * fix yields the strings "0", while a found fix yields numbers.
	 */
	public String getGeoLocation(String coorType) 
	{
		JsonObject jso = new JsonObject();
		
		if (ORProviderApp.BAIDU) {
			Log.d(LOC_TAG, "get baidu location client...");
			LocationClient client = ((ORProviderApp)getParent().getApplication()).getLocationClient();
			 
			// A client that is already running keeps the options it started with, so a later
			// coorType has no effect.
			if (!client.isStarted()) {
				Log.d(LOC_TAG, "create baidu location client option...");
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);
				option.setCoorType(coorType);
				option.setServiceName("com.baidu.location.service_v2.9");
				option.setPoiExtraInfo(true);
				option.setAddrType("all");
				option.setScanSpan(3000);
				option.setPriority(1);
				option.setPoiNumber(10);
				option.disableCache(true);
				
				Log.d(LOC_TAG, "set baidu location client option...");
				client.setLocOption(option);
				
				Log.d(LOC_TAG, "start baidu location client...");
				client.start();
				client.requestLocation();

				try {
					// The fixed 2 s wait gives the started client time to deliver a fix to the
					// application before it is read.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				BDLocation loc = ((ORProviderApp)getParent().getApplication()).getLocation();
				
				if(loc != null) {
					Log.d(LOC_TAG, "TYPE: "+loc.getLocType());
					Log.d(LOC_TAG, "GPS: 61");
					Log.d(LOC_TAG, "NETWORK: 161");
					Log.d(LOC_TAG, "CACHE: 65");
					Log.d(LOC_TAG, "OFFLINE: 66");

					jso.addProperty("latitude", loc.getLatitude());
					jso.addProperty("longitude", loc.getLongitude());
				} else {
					jso.addProperty("latitude", "0");
					jso.addProperty("longitude", "0");
				}
			} else {
				// A started client is read without waiting, so the result is whatever location the
				// application last stored.
				BDLocation loc = ((ORProviderApp)getParent().getApplication()).getLocation();
				
				if(loc != null) {
					Log.d(LOC_TAG, "TYPE: "+loc.getLocType());
					Log.d(LOC_TAG, "GPS: 61");
					Log.d(LOC_TAG, "NETWORK: 161");
					Log.d(LOC_TAG, "CACHE: 65");
					Log.d(LOC_TAG, "OFFLINE: 66");

					jso.addProperty("latitude", loc.getLatitude());
					jso.addProperty("longitude", loc.getLongitude());
				} else {
					jso.addProperty("latitude", "0");
					jso.addProperty("longitude", "0");
				}
			}
		} else {
			Locator locator = ((ORProviderApp)getParent().getApplication()).getLocator();
			try {
				locator.startActiveLocationUpdates();
			} catch (NoProviderAvailable e1) {
				Log.d(LOC_TAG, "No provider available");
			}
			
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Location loc = locator.getLocation();
			
			if(loc != null) {
				jso.addProperty("latitude", loc.getLatitude());
				jso.addProperty("longitude", loc.getLongitude());
			} else {
				jso.addProperty("latitude", "0");
				jso.addProperty("longitude", "0");
			}
			
			// Updates stop before returning, so this path listens only during the call.
			locator.stopLocationUpdates();
		}
		return jso.toString();
	}
	
	/**
	 * Reads the Locator's current value without starting updates or waiting, so it returns "0"
	 * strings until something else has started it.
	 */
	public String getNovodaGeoLocation()
	{
		JsonObject jso = new JsonObject();
		Locator locator = ((ORProviderApp)getParent().getApplication()).getLocator();
		Location loc = locator.getLocation();
		
		if(loc != null) {
			jso.addProperty("latitude", loc.getLatitude());
			jso.addProperty("longitude", loc.getLongitude());
		} else {
			jso.addProperty("latitude", "0");
			jso.addProperty("longitude", "0");
		}
		return jso.toString();
	}

	public String toast(String s,boolean longduration)
	{
		// true picks LENGTH_LONG and false LENGTH_SHORT.
		Toast.makeText(getParent(), s , ( (longduration == true)?Toast.LENGTH_LONG:Toast.LENGTH_SHORT)).show();
		return null;
	}
	
	/**
	 * Any exception from opening the options menu is ignored without logging.
	 */
	public void dispatchMenuKey()
	{
		try
		{
			getParent().openOptionsMenu();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Read-only list adapter over the labels passed in, one row per label in argument order; item
	 * ids equal positions.
	 */
	public class ORSharedOptionAdapter extends BaseAdapter
	{
		private String[] options = null;
		
		public ORSharedOptionAdapter(String... options)
		{
			this.options = options;
		}
		
		@Override
		public int getCount() {
			return options.length;
		}

		@Override
		public Object getItem(int position) {
			return options[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call without reusing convertView, and returns null if the
		 * inflater or layout is unavailable.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater;
			TextView t;
			View v = null;

			inflater = (LayoutInflater)getParent().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (inflater != null) {
				v = inflater.inflate(R.layout.option_item, null);

				if (v != null) {
					t = (TextView)v.findViewById(R.id.ap_option_text);
					t.setText(options[position]);
				}
			}
			
			return v;
		}
	}
}
