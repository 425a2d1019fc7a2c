/*
 * Shows one coupon's details and drives its redeem and purchase flow. The coupon arrives either as
 * a parcel in the launch intent or, for a deep link, is fetched by id behind a progress dialog;
 * every onResume fetches it again from the server and merges the fields that reply lacks. Each
 * render runs showCouponDetail, which fills the shared views in handleInGeneral and then sets the
 * type-specific indicator, button, prices, banner and expiry text in handleIndividually. A button
 * press checks login, then btnDidPress either alerts, opens the QR redeem screen, or first asks
 * the server for a quota precheck whose reply is routed by notifiedPrecheckQuotaFinished. The
 * isFirstLoad flag is shared state: the sold-out description and the timestamp banner stay hidden
 * until the first server reply has arrived.
 */
package com.norvitix.android.cn.activity.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gt.snssharinglibrary.Config;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.restaurant.SearchResultListActivity;
import com.norvitix.android.cn.api.response.RedeemResponse;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.CouponManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.model.ShareContentObject;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.coupon.CouponDetail.CouponType;
import com.norvitix.android.cn.model.coupon.PoiItem;
import com.norvitix.android.cn.model.coupon.RedeemDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.ui.menu.DragUpMenu;
import com.norvitix.android.cn.util.DataUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CouponDetailActivity extends AndroidProjectFrameworkActivity {

	/**
	 * The coupon being shown; null until the intent parcel or a server reply supplies it, so every
	 * render, getter and click path checks it, and each refresh replaces it with a new object.
	 */
	private CouponDetail detail = null;
	private boolean isMyCoupon = true; // default is come from mycoupon activity
	/** whether the coupon information first load or not **/
	private boolean isFirstLoad = true;
	/** indicate it is direct access but not from SR1 page */
	private boolean isNotFromSR1 = false;

	/** Drag Up Menu */
	private DragUpMenu dragUpMenu;

	private ImageView couponIndicatorIcon;
	private TextView couponIndicatorDesc;
	private TextView couponIndicatorSubDesc;

	private RelativeLayout couponTimestamp;
	private TextView couponTimestampDescription;

	private RelativeLayout couponDiscountDetails;
	private DiscountListCellV2 couponDiscountOriginalPrice;
	private DiscountListCellV2 couponDiscountDiscount;
	private DiscountListCellV2 couponDiscountAmount;

	private CustomImageView couponPicture;
	private TextView couponTitle;
	private TextView couponDetails;

	private TextView couponExpiryDate;
	private TextView couponGetCoupon;
	private WebView couponTerms;

	private TextView couponRestaurantDetails;
	private DetailRestaurantList couponRestaurantList;

	/** SNS sharing service **/
	private SNSService facebookServiceImpl;
	/**
	 * Handles of the running API tasks, kept so onDestroy can release and cancel them.
	 */
	private ORAPITask mGetCouponWithCouponIdTask;
	private ORAPITask mPrecheckCouponWithCouponIdTask;
	private ORAPITask mRedeemCouponWithCouponIdTask;

	private ORAPITaskCallback precheckCallback;

	/** the boolean states towards PRECHECK task */
	private boolean redeemAvailabilityChecked = false;
	/**
	 * Overwritten with the parsed result of each precheck reply before that result is routed.
	 */
	private boolean redeemAvailable = true;

	private final String TAG = "CouponDetailActivity";

	/** whether the activity is opened from a deep link */
	private boolean isOpenByActivityScheme = false;

	/** loading dialog shown while the deep-link coupon is fetched */
	private ProgressDialog schemeProgressDialog;

	/**
	 * Prefixes every message with the activity tag so LogController output can be filtered.
	 */
	private void logCat(String log) {
		LogController.log(TAG + " >>> " + log);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, com.norvitix.android.cn.R.layout.activity_coupon_detail, null);
		logCat("onCreate");

		couponPicture = (CustomImageView) findViewById(com.norvitix.android.cn.R.id.couponPicture);
		couponPicture.setNoImageStyle(Constants.NoImageType.NoImageLargeSquareThumbnail);
		couponPicture.getRoot().setGravity(Gravity.TOP);
		couponPicture.setGlobalScaleType(ImageView.ScaleType.FIT_CENTER);
		// Converts 40dp to pixels so the placeholder sits below the top edge of the top-aligned
		// picture area.
		couponPicture.getNoImageViewArea().setPadding(0, Math.round(DataUtil.dip2px(this, 40)), 0, 0);

		couponIndicatorIcon = (ImageView) findViewById(com.norvitix.android.cn.R.id.couponIndicatorIcon);
		couponIndicatorDesc = (TextView) findViewById(com.norvitix.android.cn.R.id.couponIndicatorDesc);
		couponIndicatorSubDesc = (TextView) findViewById(com.norvitix.android.cn.R.id.couponIndicatorSubDesc);

		couponTitle = (TextView) findViewById(com.norvitix.android.cn.R.id.couponTitle);
		couponDetails = (TextView) findViewById(com.norvitix.android.cn.R.id.couponDetails);

		couponExpiryDate = (TextView) findViewById(com.norvitix.android.cn.R.id.couponExpiryDate);
		couponGetCoupon = (TextView) findViewById(com.norvitix.android.cn.R.id.couponGetCoupon);
		couponTerms = (WebView) findViewById(com.norvitix.android.cn.R.id.couponTerms);
		// Alpha 1 of 255 gives an almost invisible black, so the layout behind shows through the
		// terms WebView, whose HTML body is transparent as well.
		couponTerms.setBackgroundColor(Color.argb(1, 0, 0, 0));

		couponRestaurantDetails = (TextView) findViewById(com.norvitix.android.cn.R.id.couponRestaurantDetails);
		couponRestaurantList = (DetailRestaurantList) findViewById(com.norvitix.android.cn.R.id.couponRestaurantList);

		// Discount details
		couponDiscountDetails = (RelativeLayout) findViewById(com.norvitix.android.cn.R.id.couponDiscountDetails);
		couponDiscountOriginalPrice = (DiscountListCellV2) findViewById(com.norvitix.android.cn.R.id.couponDiscountOriginalPrice);
		couponDiscountDiscount = (DiscountListCellV2) findViewById(com.norvitix.android.cn.R.id.couponDiscountDiscount);
		couponDiscountAmount = (DiscountListCellV2) findViewById(com.norvitix.android.cn.R.id.couponDiscountAmount);

		// timestamp
		couponTimestamp = (RelativeLayout) findViewById(com.norvitix.android.cn.R.id.couponTimestamp);
		couponTimestampDescription = (TextView) findViewById(com.norvitix.android.cn.R.id.couponTimestampDescription);

		/** Drag Up Menu */
		dragUpMenu = (DragUpMenu) findViewById(com.norvitix.android.cn.R.id.myCouponDragUpMenu);
		dragUpMenu.setIconType(DragUpMenu.Iconstyle.TwoIcon.ordinal());

		Bundle b = this.getIntent().getExtras();

		// With no extras nothing is rendered and detail stays null, so onResume fetches nothing;
		// the callbacks below are still created.
		if (b != null) {
			isOpenByActivityScheme = b.getBoolean("deep_linking_found_key", false);
			if (isOpenByActivityScheme) {
				// The deep-link path returns here, so the three callback fields, the analytics
				// event and the Facebook service are never set up; facebookServiceImpl stays null
				// and the lifecycle forwards below skip it.
				handleOpenCouponDetailFromScheme(b);
				return;
			}
			Object obj = b.getParcelable("coupon_detail");
			isMyCoupon = b.getBoolean("is_my_coupon");

			// A parcel of any other type leaves detail null, so the screen stays empty and
			// onResume does not refresh.
			if (obj instanceof CouponDetail) {
				Log.d(TAG, "get it");
				detail = (CouponDetail) obj;
				String navigateFrom = b.getString("navigate_from");
				if (!StringUtil.isStringEmpty(navigateFrom)) {

					// which means that the activity is NOT navigated from SR1
					isNotFromSR1 = true;

					// A guest flag of "0" with no logged-in account opens the login page; the
					// coupon is still rendered below it, and the login result is handled by the
					// isNotFromSR1 branch of onActivityResult.
					if (!StringUtil.isStringEmpty(detail.isGuest)) {
						if (detail.isGuest.equals("0")) {
							if (!AccountManager.logined()) {
								showLoginPage();
							}
						}
					}
				}
				showCouponDetail();
			}
		}

		// Used by the refresh in onResume; its reply replaces detail and triggers a full
		// re-render.
		couponCallback = new ORAPITaskCallback() {

			@Override
			public void onPostExecuteCallback(String result) {
				Log.d(TAG, "update it");

				// Cleared before rendering so this render, unlike the one from intent data, may
				// show the sold-out description and the timestamp banner.
				isFirstLoad = false;
				CouponDetail tmpDetail = CouponManager.getCouponDetailFromJsonString(result);

				// Because the coupon api does not contain the following keys
				// in coupon detail API, we have to replace from old detail
				// object
				if (StringUtil.isStringEmpty(tmpDetail.purchaseDate)) {
					tmpDetail.purchaseDate = detail.purchaseDate;
				}
				if (StringUtil.isStringEmpty(tmpDetail.redeemDate)) {
					tmpDetail.redeemDate = detail.redeemDate;
				}
				if (StringUtil.isStringEmpty(tmpDetail.couponRefId)) {
					tmpDetail.couponRefId = detail.couponRefId;
				}
				if (StringUtil.isStringEmpty(tmpDetail.couponStatus)) {
					tmpDetail.couponStatus = detail.couponStatus;
				}

				detail = tmpDetail;
				Log.d(TAG, detail.toString());

				// Renders again over the views already filled; several setters only write
				// non-empty values, so older text can remain.
				showCouponDetail();
			}

			@Override
			public void onResultFail(Object obj) {
				Log.d(TAG, "update api failed");
			}

		};

		qrCodeCallback = new ORAPITaskCallback() {

			@Override
			public void onPostExecuteCallback(String jsonResult) {
				Log.d(TAG, "redeemed");
				RedeemResponse result = CouponManager.getRedeemCouponResultFromJsonString(jsonResult);

				couponRedeemed(result);
			}

			@Override
			public void onResultFail(Object obj) {
				Log.d(TAG, "redeem api failed");
			}

		};

		// Receives the server's answer on whether this user may still take the coupon; a failed
		// call does nothing, so the button press then has no visible effect.
		precheckCallback = new ORAPITaskCallback() {

			@Override
			public void onPostExecuteCallback(String jsonResult) {
				Log.d(TAG, "redeemed");
				redeemAvailable = CouponManager.getStatusFromPrecheckJSONString(jsonResult);
				notifiedPrecheckQuotaFinished(redeemAvailable);
			}

			@Override
			public void onResultFail(Object obj) {
				Log.d(TAG, "redeem api failed");
			}

		};

		// Logs only when detail came from the intent; deep-link coupons are logged after their
		// fetch instead.
		trackGaEvent();

		// These are static library settings, so they apply process-wide and must be set before the
		// service instance is created.
		Config.SHOW_LOADING_DIALOG = true;
		com.gt.snssharinglibrary.Config.facebook30SharingType = Config.SHARING_TYPE.PLAIN_TEXT;
		facebookServiceImpl = FacebookService30Impl.getInstance();
		facebookServiceImpl.onCreate(this, savedInstanceState);
	}

	/**
	 * Sends the coupon id and type as one analytics event; without a coupon nothing is sent.
	 */
	private void trackGaEvent() {
		if (detail != null) {
			HashMap<String, String> detailDict = new HashMap<String, String>();
			detailDict.put("CpnID", detail.couponId);
			detailDict.put("CpnTp", detail.couponType);
			GAManager.getInstance()
					.trackEvent(this, "Coupon Related", "or.coupon.getdetails", detailDict);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page-start and resume calls are paired with the page-end and pause calls in onPause
		// under the same region check.
		if (Constants.REGION
				.equals("cn")) {
			MobclickAgent.onPageStart(TAG);
			MobclickAgent.onResume(this);
		}
		logCat("onResume");
		// Fetches the coupon on every resume, including the first one after onCreate and each
		// return from login or the QR screen, so intent data is shown first and then replaced by
		// the server's state.
		if (detail != null) {
			getCouponDetail(detail.couponId, couponCallback);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.REGION
				.equals("cn")) {
			MobclickAgent.onPageEnd(TAG);
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (facebookServiceImpl != null) {
			facebookServiceImpl.onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (facebookServiceImpl != null) {
			facebookServiceImpl.onStop();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (facebookServiceImpl != null) {
			facebookServiceImpl.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy()
	{
		// The WebView is destroyed and the dialog closed before super.onDestroy.
		if (couponTerms != null) {
			couponTerms.destroy();
		}
		if (schemeProgressDialog != null && schemeProgressDialog.isShowing()) {
			// The listener is removed first because dismissing would otherwise call finish() on an
			// activity already being destroyed.
			schemeProgressDialog.setOnDismissListener(null);
			schemeProgressDialog.dismiss();
		}
		super.onDestroy();
		
		// Only tasks that are ORAPIGetTask instances are released and cancelled here; the field is
		// nulled so it is not handled twice.
		if (mGetCouponWithCouponIdTask != null
				&& mGetCouponWithCouponIdTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) mGetCouponWithCouponIdTask).releaseTaskData();
			this.mGetCouponWithCouponIdTask.cancel(true);
			this.mGetCouponWithCouponIdTask = null;
			Log.i(TAG, "CouponDetailActivityonDestroy---releaseTaskData");
		}
		
		if (mPrecheckCouponWithCouponIdTask != null
				&& mPrecheckCouponWithCouponIdTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) mPrecheckCouponWithCouponIdTask).releaseTaskData();
			this.mPrecheckCouponWithCouponIdTask.cancel(true);
			this.mPrecheckCouponWithCouponIdTask = null;
			Log.i(TAG, "CouponDetailActivityonDestroy---releaseTaskData");
		}
		
		if (mRedeemCouponWithCouponIdTask != null
				&& mRedeemCouponWithCouponIdTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) mRedeemCouponWithCouponIdTask).releaseTaskData();
			this.mRedeemCouponWithCouponIdTask.cancel(true);
			this.mRedeemCouponWithCouponIdTask = null;
			Log.i(TAG, "CouponDetailActivityonDestroy---releaseTaskData");
		}
	}

	/**
	 * Request codes for child screens; only the QR scanner code is started from this class.
	 */
	private final int CallbackCode_QRScanner = 1;
	private final int CallbackCode_RedeemSuccess = 2;
	private final int CallbackCode_PurchaseVoucher = 3;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logCat("onActivityResult");
		// Forwarded before the switch so the sharing library sees every result, whatever its
		// request code.
		if (facebookServiceImpl != null) {
			facebookServiceImpl.onActivityResult(this, requestCode, resultCode, data);
		}
		// The QR and purchase codes fall through to the "back" check below, the redeem-success
		// code and unknown codes return at once, and the login code is handled in two branches.
		switch (requestCode) {
		case CallbackCode_QRScanner:
		case CallbackCode_PurchaseVoucher:
			break;

		case CallbackCode_RedeemSuccess:
			return;

		// returned from the login page
		case 1007:

			/** return from the Login page, we have to check the result */
			if (isNotFromSR1 && !super.hasPendingAction()) {
				if (Activity.RESULT_OK == resultCode) {

					if (!StringUtil.isStringEmpty(detail.isGuest)) {
						if (detail.isGuest.equals("0")) {
							if (!AccountManager.logined()) {
								// something wrong
								Log.d(TAG, "login failed");
								finish();
								return;
							}
						}
					}
					if (null == detail) {
						return;
					}

					// A deep-link coupon was not rendered before login, so it is rendered and
					// logged now; an intent coupon was already rendered in onCreate.
					if (isOpenByActivityScheme) {
						showCouponDetail();
						trackGaEvent();
					}

				} else if (Activity.RESULT_CANCELED == resultCode) {

					// the user press the back button to pop-up the "Not Now"
					// option
					// or press back button in the login activity
					finish();
				}
				return;
			}

			// A login requested by the free-app redeem button resumes the redeem through
			// btnDidPress; a cancel only closes the screen while no server reply has arrived yet.
			if (super.hasPendingAction()) {

				if (super.getPendingAction().equals(PendingAction.Coupon_Redeem)) {

					if (Activity.RESULT_OK == resultCode) {

						if (!StringUtil.isStringEmpty(detail.isGuest)) {
							if (detail.isGuest.equals("0")) {
								if (!AccountManager.logined()) {
									// something wrong
									Log.d(TAG, "login failed");
									finish();
									return;
								}
							}
						}

						if (null == detail) {
							return;
						}

						btnDidPress();

					} else if (Activity.RESULT_CANCELED == resultCode) {
						if (isFirstLoad)
							finish();
					}

				} else {
					// Pending actions other than the coupon redeem are left to the base activity.
					super.onActivityResult(requestCode, resultCode, data);
				}
				return;
			}

			// Breaks to the "back" check below.
			break;

		default:
			return;
		}

		// A child screen may name a class in the "back" extra; any name other than this class
		// finishes this screen too, so a stack of screens can unwind to that class, while a
		// missing or matching name keeps it open.
		if (data != null) {
			String clsName = data
					.getStringExtra("back");

			if (!StringUtil.isStringEmpty(clsName)) {
				if (!clsName.equals(this.getClass().getName())) {
					finish();
				}
			}
		}
	}

	/**
	 * Returns null until a coupon is known, for example while a deep-link fetch is still running.
	 */
	@Override
	public String getCouponId() {
		if (detail != null) {
			return detail.couponId;
		}
		return null;
	}
	
	/**
	 * Public accessor for the current coupon; null before it is loaded.
	 */
	public CouponDetail getCouponDetail(){
		if (detail != null) {
			return detail;
		}
		return null;
	}

	@Override
	public String getShareInfo() {
		if (detail != null) {
			String tmp = "";
			tmp += detail.getPoiName() + "\n";
			tmp += (StringUtil.isStringEmpty(detail.couponTitleLang2) ? detail.couponTitleLang1
					: detail.couponTitle()) + "\n";
			tmp += detail.couponUrl() + "\n";
			Log.d(TAG, "String: " + tmp);
			return tmp;
		}
		return null;
	}

	@Override
	public ShareContentObject getShareDetail() {
		if (detail != null) {
			ShareContentObject tmp = new ShareContentObject();
			tmp.couponId = detail.couponId;
			tmp.couponName = StringUtil.isStringEmpty(detail.couponTitleLang2) ? detail.couponTitleLang1
					: detail.couponTitle();
			tmp.image = detail.couponImageLarge;

			String poiName = detail.getPoiName();
			tmp.restaurantName = StringUtil.isStringEmpty(poiName) ? getResources()
					.getString(com.norvitix.android.cn.R.string.COUPON_ORIGINAL_RESTAURANT_NA)
					: poiName;

			// An empty type counts as a free mobile coupon; parseInt throws NumberFormatException
			// for a non-numeric type, and this method does not catch it.
			CouponType type = StringUtil.isStringEmpty(detail.couponType) ? CouponType.CouponTypeFreeMobile
					: CouponType.fromInteger(Integer.parseInt(detail.couponType));
			boolean isMobileApp = type.equals(CouponType.CouponTypeFreeMobileApp)
					|| type.equals(CouponType.VoucherCouponMobileApp) ? true : false;
			// Both mobile-app types share WEIBO_REDIRECT_URL instead of the coupon URL and replace
			// the expiry line with the mobile-only redeem text; other types get "<expiry label>
			// <date>" or an empty string.
			tmp.couponUrl = (isMobileApp) ? Constants.WEIBO_REDIRECT_URL
					: StringUtil.isStringEmpty(detail.couponUrl()) ? "" : detail.couponUrl();
			tmp.setHotOfferValue(true);
			tmp.setHotOfferMobileValue(isMobileApp);
			tmp.expiryDate = (isMobileApp) ? getResources().getString(
					com.norvitix.android.cn.R.string.COUPON_ONLY_REDEEMED_BY_MOBILE)
					: (StringUtil.isStringEmpty(detail.expiryDate) ? "" : String.format(
							"%s %s",
							getResources().getString(
									com.norvitix.android.cn.R.string.COUPON_EXPIRY_DATE),
							detail.expiryDate));
			return tmp;
		}
		return null;
	}

	/**
	 * Returns the raw type string, null while no coupon is loaded.
	 */
	@Override
	public String getCouponType() {
		if (null == detail) {
			return null;
		}
		return this.detail.couponType;
	}

	private ORAPITaskCallback couponCallback;
	private ORAPITaskCallback qrCodeCallback;

	/**
	 * Only a success status of "1" opens the success screen, passing a RedeemDetail built from the
	 * reply; a null reply or any other status does nothing.
	 */
	private void couponRedeemed(RedeemResponse result) {
		if (result != null) {
			if (result.successStatus.equals("1")) {
				Log.d(TAG, "redeem success");
				Intent intent = new Intent(this, CouponRedeemSuccessActivity.class);
				Bundle b = new Bundle();
				b.putParcelable("redeem_detail", new RedeemDetail(result));
				intent.putExtras(b);

				startActivity(intent);

			}
		}
	}

	/** check the coupon quota **/
	private void precheckQuota(String couponId) {

		// Without the callback (never created on the deep-link path) or without a coupon, no
		// request is sent.
		if (null == this.precheckCallback) {
			return;
		}

		if (null == detail) {
			return;
		}

		// The reply arrives in precheckCallback; the task is kept so onDestroy can cancel it.
		mPrecheckCouponWithCouponIdTask = CouponManager.precheckCouponWithCouponId(this, couponId, true,
				precheckCallback);

	}

	/**
	 * Starts the coupon fetch and stores its task; with a null callback no request is made.
	 */
	private void getCouponDetail(String couponId, ORAPITaskCallback couponCallback) {
		if (couponCallback != null) {
			mGetCouponWithCouponIdTask = CouponManager.getCouponWithCouponId(CouponDetailActivity.this,
					couponId, false, couponCallback);
		}
	}

	/**
	 * Both steps run again on every refresh.
	 */
	private void showCouponDetail() {
		if (null == detail) {
			return;
		}

		handleInGeneral(detail);
		handleIndividually(detail);
	}

	/**
	 * Fills the views shared by all coupon types: picture, title, description, restaurant list and
	 * terms.
	 */
	private void handleInGeneral(final CouponDetail couponDetail) {
		couponPicture.loadImageFromUrl(couponDetail.couponImageLarge);
		couponTitle.setText(couponDetail.couponTitle());
		couponDetails.setText(couponDetail.couponDesc());
		// Default label; showGetCouponBtn overwrites it for types and states that show a button.
		couponGetCoupon.setText("Redeem");

		int numOfRestaurant = couponDetail.poiItemArray.size();
		// With no restaurants no click listener is attached, and a listener set by an earlier
		// render stays.
		if (0 != numOfRestaurant) {
			couponRestaurantList.loadItems(couponDetail.poiItemArray);
			couponRestaurantDetails.setClickable(true);
			couponRestaurantDetails.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/** GA Coupon related - See details **/
					HashMap<String, String> detailDict = new HashMap<String, String>();
					detailDict.put("Page", "1");
					detailDict.put("CpnID", detail.couponId);
					detailDict.put("CpnTp", detail.couponType);

					if (1 == detail.poiItemArray.size()) {
						// If there is single one restaurant, then go to the P
						// page
						detailDict.put("POIID", detail.poiItemArray.get(0).poiId);
						GAManager.getInstance().trackEvent(CouponDetailActivity.this,
								"Coupon Related", "or.search.coupon.poi", detailDict);
						Intent intent = new Intent(CouponDetailActivity.this, OverviewViewActivity.class);
						Bundle b = new Bundle();
						b.putString("poiId", detail.poiItemArray.get(0).poiId);
						b.putString("title", detail.poiItemArray.get(0).poiName());
						b.putBoolean("isFromList", false);

						PoiItem item = detail.poiItemArray.get(0);

						b.putString("title_lang1", item.poiNameLang1);
						b.putString("title_lang2", item.poiNameLang2);

						b.putString("district_lang1", item.poiDistrictLang1);
						b.putString("district_lang2", item.poiDistrictLang2);
						b.putString("address_lang1", item.poiAddressLang1);
						b.putString("address_lang2", item.poiAddressLang2);
						b.putString("phoneNumber", item.poiPhone);
						intent.putExtras(b);
						startActivity(intent);

					} else {
						// With no chain id the search is filtered by coupon id, for example coupon
						// "123" gives "&coupon_id=123"; the analytics ChnID then carries the
						// coupon id as well.
						if (StringUtil.isStringEmpty(detail.chainId)) {
							// search by coupon id
							detailDict.put("ChnID", detail.couponId);
							GAManager.getInstance().trackEvent(CouponDetailActivity.this,
									"Coupon Related", "or.search.coupon.chainstore", detailDict);
							Intent intent = new Intent(CouponDetailActivity.this,
									SearchResultListActivity.class);
							Bundle b = new Bundle();
							b.putString("condition",
									String.format("&coupon_id=%s", detail.couponId));
							intent.putExtras(b);
							startActivity(intent);
						} else {
							detailDict.put("ChnID", detail.chainId);
							GAManager.getInstance().trackEvent(CouponDetailActivity.this,
									"Coupon Related", "or.search.coupon.chainstore", detailDict);
							Intent intent = new Intent(CouponDetailActivity.this,
									SearchResultListActivity.class);
							Bundle b = new Bundle();
							b.putString("condition",
									String.format("&chain_id=%s", detail.chainId));
							intent.putExtras(b);
							startActivity(intent);
						}
					}

				}

			});
		}

		if (!StringUtil.isStringEmpty(couponDetail.tnc())) {

			// The terms text is inserted unescaped into a styled div, so any HTML it contains is
			// rendered.
			String tncStr = couponDetail.tnc();
			if (StringUtil.isStringNullOrNoLength(tncStr)) {
				if (LanguageUtil.isEnglish()) {
					tncStr = couponDetail.tncLang1;
				}
			}

			String htmlStr = String
					.format("<html><body style=\"background-color: transparent;\"><div  style='font-family:Helvetica Neue; color:#666666; overflow:hidden;  font-size:14px; margin:10px 10px; word-wrap:break-word;'>%s</div></body></html>",
							tncStr);
			// A null base URL with an explicit UTF-8 encoding loads the page as plain content.
			couponTerms.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Each step parses the coupon type on its own; the indicator, button, price and banner steps
	 * catch their own exceptions, so one failing does not stop the rest.
	 */
	private void handleIndividually(CouponDetail couponDetail) {
		setCouponIndicator(couponDetail);
		setGetCouponButton(couponDetail);
		setVoucherDiscountDetails(couponDetail);
		setCouponTimestamp(couponDetail);
		setCouponRedeemInfo(couponDetail);
	}

	/**
	 * Chooses icon, description and sub-description from the coupon type and its redeemed,
	 * purchased and quota state.
	 */
	private void setCouponIndicator(CouponDetail couponDetail) {

		try {
			CouponType type = StringUtil.isStringEmpty(couponDetail.couponType) ? CouponType.CouponTypeFreeMobile
					: CouponType.fromInteger(Integer.parseInt(couponDetail.couponType));
			boolean redeemed = couponDetail.isRedeemed();
			boolean purchased = couponDetail.isPurchased();
			int quota = couponDetail.getQuota();
			boolean quotaFilled = couponDetail.isQuotaFilled();

			String tmpDesc = "";
			// The "coupons left" text needs a parsable threshold (-1 counts as none), a quota not
			// yet filled and a quota at or below it; for example threshold "5" with quota 3 shows
			// the text filled with stockValue.
			if (!StringUtil.isStringEmpty(couponDetail.displayStockWhenLessEqualTo)) {
				int displayThreshold = NumberUtil
						.tryParseInt(couponDetail.displayStockWhenLessEqualTo, -1);

				if (displayThreshold != -1) {
					if (!quotaFilled) {
						if (quota <= displayThreshold) {
							tmpDesc = String
									.format(getResources()
											.getString(
													com.norvitix.android.cn.R.string.COUPON_COUPON_LEFT),
											couponDetail.stockValue);
						}
					}
				}
			}

			int iconId = -1;
			String desc = "";
			String subDesc = "";

			// Sub-description precedence is redeem date, then purchase date, then the stock text;
			// the free mobile and print-out types never get one.
			switch (type) {
			case CouponTypeFreeMobile:
				iconId = com.norvitix.android.cn.R.drawable.icon_coupon_mobile_free;
				desc = getResources()
						.getString(com.norvitix.android.cn.R.string.COUPON_COUPON_TXT_FREE);
				subDesc = "";

				break;
			case CouponTypeFreePrintOut:
				iconId = com.norvitix.android.cn.R.drawable.icon_coupon_free;
				desc = getResources().getString(
						com.norvitix.android.cn.R.string.COUPON_COUPON_TYPE_PRINT);
				subDesc = "";
				break;
			case CouponTypeFreeMobileApp:
				iconId = com.norvitix.android.cn.R.drawable.icon_coupon_mobile_free;
				desc = getResources().getString(
						redeemed ? com.norvitix.android.cn.R.string.COUPON_REDEEMED
								: com.norvitix.android.cn.R.string.COUPON_COUPON_TXT_FREE);

				if (redeemed) {
					subDesc = couponDetail.redeemDate;
				} else {
					subDesc = tmpDesc;
				}
				break;
			case VoucherCouponHardCopy:
				iconId = com.norvitix.android.cn.R.drawable.icon_coupon_type_pre;
				desc = getResources().getString(
						purchased ? com.norvitix.android.cn.R.string.COUPON_PURCHASED
								: com.norvitix.android.cn.R.string.COUPON_COUPON_TYPE_PRE);

				if (purchased) {
					subDesc = couponDetail.purchaseDate;
				} else {
					subDesc = tmpDesc;
				}
				break;

			case VoucherCouponMobileApp:
				iconId = com.norvitix.android.cn.R.drawable.icon_coupon_mobile_free;
				desc = getResources().getString(
						redeemed ? com.norvitix.android.cn.R.string.COUPON_REDEEMED
								: (purchased ? com.norvitix.android.cn.R.string.COUPON_PURCHASED
										: com.norvitix.android.cn.R.string.COUPON_COUPON_TYPE_MOBILE));

				if (redeemed) {
					subDesc = couponDetail.redeemDate;
				} else if (purchased) {
					subDesc = couponDetail.purchaseDate;
				} else {
					subDesc = tmpDesc;
				}
				break;
			}

			// a sold-out coupon that is neither redeemed nor purchased
			// overwrites the description

			if (!isFirstLoad) {
				if (quotaFilled && !redeemed && !purchased) {
					desc = getResources()
							.getString(com.norvitix.android.cn.R.string.COUPON_SOLD_OUT);
				}
			}

			if (iconId != -1) {
				couponIndicatorIcon.setImageResource(iconId);
			}

			// Empty values leave the previous text, and once shown the sub-description is not
			// hidden again by later renders.
			if (!StringUtil.isStringEmpty(desc)) {
				couponIndicatorDesc.setText(desc);
			}

			if (!StringUtil.isStringEmpty(subDesc)) {
				couponIndicatorSubDesc.setText(subDesc);
				couponIndicatorSubDesc.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {

		}
	}

	@SuppressLint("SimpleDateFormat")
	private void setCouponTimestamp(CouponDetail couponDetail) {

		try {

			CouponType type = StringUtil.isStringEmpty(couponDetail.couponType) ? CouponType.CouponTypeFreeMobile
					: CouponType.fromInteger(Integer.parseInt(couponDetail.couponType));
			boolean expired = couponDetail.isExpired();
			boolean redeemed = couponDetail.isRedeemed();
			boolean purchased = couponDetail.isPurchased();
			boolean quotaFilled = couponDetail.isQuotaFilled();

			int stringId = -1;

			if (expired) {
				stringId = com.norvitix.android.cn.R.string.COUPON_EXPIRED;
			} else {
				if (redeemed) {
					stringId = com.norvitix.android.cn.R.string.COUPON_REDEEMED;
				} else if (purchased) {
					// no timestamp for purchased coupons
				} else {
					if (quotaFilled) {
						stringId = com.norvitix.android.cn.R.string.COUPON_SOLD_OUT;
					}
				}

			}

			if (stringId != -1) {
				setTimestamp(getResources().getString(stringId));
			}

		} catch (Exception e) {

		}

	}

	/**
	 * setText resets the text before the deal id is appended, so repeated renders do not stack
	 * deal id lines.
	 */
	private void setCouponRedeemInfo(CouponDetail couponDetail) {
		couponExpiryDate.setText(String.format(
				"%s %s",
				getResources().getString(
						com.norvitix.android.cn.R.string.COUPON_EXPIRY_DATE),
				couponDetail.expiryDate));

		CouponType type = StringUtil.isStringEmpty(couponDetail.couponType) ? CouponType.CouponTypeFreeMobile
				: CouponType.fromInteger(Integer.parseInt(couponDetail.couponType));

		// Only free mobile-app coupons with a reference id get the deal id on a new line.
		if (type == CouponType.CouponTypeFreeMobileApp) {
			// show the deal id
			if (!StringUtil.isStringNullOrNoLength(couponDetail.couponRefId)) {
				couponExpiryDate.append(String.format(
						"\r\n%s %s",
						getResources().getString(
								com.norvitix.android.cn.R.string.COUPON_DEAL_ID),
						couponDetail.couponRefId));
			}
		}

	}

	/**
	 * Configures the action button from type and state; branches marked "do nothing" leave the
	 * button as earlier renders set it.
	 */
	private void setGetCouponButton(CouponDetail couponDetail) {

		try {
			CouponType type = StringUtil.isStringEmpty(couponDetail.couponType) ? CouponType.CouponTypeFreeMobile
					: CouponType.fromInteger(Integer.parseInt(couponDetail.couponType));

			// Free mobile and print-out coupons return before the expired check, so they never get
			// a button label here.
			if (type.equals(CouponType.CouponTypeFreeMobile) || type.equals(CouponType.CouponTypeFreePrintOut)) {
				return;
			}

			boolean notReady = couponDetail.isInvalid();
			boolean expired = couponDetail.isExpired();
			boolean quotaFilled = couponDetail.isQuotaFilled();
			boolean redeemed = couponDetail.isRedeemed();
			boolean purchased = couponDetail.isPurchased();
			boolean quotaAvailable = couponDetail.isQuotaAvailable();

			switch (type) {
			// Free mobile-app: sold out when the quota is filled, not ready when invalid,
			// otherwise a clickable redeem button.
			case CouponTypeFreeMobileApp:
				if (redeemed) {
					// do nothing
				} else {
					if (purchased) {
						// do nothing
					} else {
						if (quotaFilled) {
							showGetCouponBtn(
									getResources()
											.getString(com.norvitix.android.cn.R.string.COUPON_SOLD_OUT),
									com.norvitix.android.cn.R.drawable.btn_getcoupon_soldout, null);
						} else if (notReady) {
							showGetCouponBtn(
									getResources()
											.getString(com.norvitix.android.cn.R.string.COUPON_NOT_READY),
									com.norvitix.android.cn.R.drawable.btn_getcoupon_soldout, null);
						} else {

							OnClickListener l = new OnClickListener() {

								@Override
								public void onClick(View v) {

									if (!AccountManager.logined()) {
										// Recording the pending action lets onActivityResult
										// continue with btnDidPress after a successful login.
										showLoginPage(PendingAction.Coupon_Redeem);
									} else {
										btnDidPress();
									}
								}
							};
							showGetCouponBtn(getResources().getString(
									com.norvitix.android.cn.R.string.COUPON_REDEEM),
									com.norvitix.android.cn.R.drawable.btn_getcoupon_orange, l);
						}
					}
				}
				break;
			// Mobile voucher: once purchased it can be redeemed unless invalid; before purchase it
			// can be bought only when quota is available and the status is 10 or 20.
			case VoucherCouponMobileApp:
				if (redeemed) {
					// do nothing
				} else {
					if (purchased) {
						if (notReady) {
							showGetCouponBtn(
									getResources()
											.getString(com.norvitix.android.cn.R.string.COUPON_NOT_READY),
									com.norvitix.android.cn.R.drawable.btn_getcoupon_soldout, null);
						} else {
							OnClickListener l = new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!AccountManager.logined()) {
										// No pending action is passed, unlike the free mobile-app
										// button.
										showLoginPage();
									} else {
										btnDidPress();
									}
								}
							};
							showGetCouponBtn(getResources().getString(
									com.norvitix.android.cn.R.string.COUPON_REDEEM),
									com.norvitix.android.cn.R.drawable.btn_getcoupon_orange, l);
						}
					} else {
						if (quotaFilled) {
							showGetCouponBtn(
									getResources()
											.getString(com.norvitix.android.cn.R.string.COUPON_SOLD_OUT),
									com.norvitix.android.cn.R.drawable.btn_getcoupon_soldout, null);
						} else {
							if (quotaAvailable) {
								String couponStatus = couponDetail.couponStatus;
								int CouponStatusNormal = 10;
								int CouponStatusPremium = 20;
								if (couponStatus.equals(String.valueOf(CouponStatusNormal))
										|| couponStatus.equals(String.valueOf(CouponStatusPremium))) {

									OnClickListener l = new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (!AccountManager.logined()) {
												showLoginPage();
											} else {
												btnDidPress();
											}
										}
									};
									showGetCouponBtn(getResources().getString(
											com.norvitix.android.cn.R.string.COUPON_BUY_THIS_COUPON),
											com.norvitix.android.cn.R.drawable.btn_getcoupon_orange, l);
								} else {
									// Other statuses show sold out only when stock is limited
									// ("0"); otherwise the button is left unchanged.
									if (couponDetail.isStockUnlimited.equals("0")) {
										showGetCouponBtn(getResources().getString(
												com.norvitix.android.cn.R.string.COUPON_SOLD_OUT),
												com.norvitix.android.cn.R.drawable.btn_getcoupon_soldout, null);
									}
								}
							}// quota available
						}
					}
				}
				break;
			// Hard-copy voucher: same purchase rules as an unpurchased mobile voucher, and nothing
			// is changed once purchased.
			case VoucherCouponHardCopy:
				if (purchased) {
					// do nothing
				} else {
					if (quotaFilled) {
						showGetCouponBtn(getResources().getString(com.norvitix.android.cn.R.string.COUPON_SOLD_OUT),
								com.norvitix.android.cn.R.drawable.btn_getcoupon_soldout, null);
					} else {
						if (quotaAvailable) {
							String couponStatus = couponDetail.couponStatus;
							int CouponStatusNormal = 10;
							int CouponStatusPremium = 20;
							if (couponStatus.equals(String.valueOf(CouponStatusNormal))
									|| couponStatus.equals(String.valueOf(CouponStatusPremium))) {

								OnClickListener l = new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (!AccountManager.logined()) {
											showLoginPage();
										} else {
											btnDidPress();
										}
									}
								};
								showGetCouponBtn(getResources().getString(
										com.norvitix.android.cn.R.string.COUPON_BUY_THIS_COUPON),
										com.norvitix.android.cn.R.drawable.btn_getcoupon_orange, l);
							} else {
								if (couponDetail.isStockUnlimited.equals("0")) {
									showGetCouponBtn(getResources().getString(
											com.norvitix.android.cn.R.string.COUPON_SOLD_OUT),
											com.norvitix.android.cn.R.drawable.btn_getcoupon_soldout, null);
								}
							}
						}// quota available
					}
				}
				break;
			default:
				break;
			}

			// Applied after the switch, so an expired coupon always ends with a disabled expired
			// label, whatever the switch chose.
			if (expired) {
				showGetCouponBtn(
						getResources().getString(com.norvitix.android.cn.R.string.COUPON_EXPIRED),
						com.norvitix.android.cn.R.drawable.btn_getcoupon_soldout, null);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Empty content changes nothing. A null listener only disables clicks, while a listener set
	 * earlier stays attached.
	 */
	private void showGetCouponBtn(String content, int bgResId, OnClickListener l) {
		if (!StringUtil.isStringEmpty(content)) {
			couponGetCoupon.setText(content);
			couponGetCoupon.setBackgroundResource(bgResId);
			
			if(l !=null)
			{
				couponGetCoupon.setOnClickListener(l);
				couponGetCoupon.setClickable(true);
			}
			else
			{
				couponGetCoupon.setClickable(false);
			}
			
			couponGetCoupon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With no quota left and no purchase, a one-button alert is shown, whose message depends on
	 * voucher or free type; a purchased coupon goes straight to redeem; otherwise the server quota
	 * check runs first.
	 */
	private void btnDidPress() {
		if (detail != null) {
			if (!detail.isQuotaAvailable() && !detail.isPurchased()) {
				
				//alert
				CouponType type = detail.getCouponType();
				PopupHelper.showPopup(this, 
						AlertPopupActivity.AlertType.OneBtn, 
						1000, 
												   null, 
						(type.equals(CouponType.VoucherCouponMobileApp)
						|| type.equals(CouponType.VoucherCouponHardCopy))?
								com.norvitix.android.cn.R.string.MEMBER_COUPON_DOWNLOAD_COUPON_EXCEED_VOUCHER_LIMIT_ALERT_MESSAGE:
								com.norvitix.android.cn.R.string.MEMBER_COUPON_DOWNLOAD_COUPON_EXCEED_FREE_LIMIT_ALERT_MESSAGE, 
												   null, 
												   com.norvitix.android.cn.R.string.COUPON_OK, 
												   null, 
												   0
						);
			} else {
				
				if(detail.isPurchased()){
					onRedeemButtonClicked();
				}
				else{
					// Asynchronous; the outcome continues in notifiedPrecheckQuotaFinished through
					// precheckCallback.
					precheckQuota(detail.couponId);
				}
			}
		}
	}

	/**
	 * Routes a passed precheck by type: free mobile-app and purchased mobile vouchers go to
	 * redeem, unpurchased mobile vouchers and hard copies to purchase; a failed precheck shows the
	 * per-user quota alert.
	 */
	private void notifiedPrecheckQuotaFinished(boolean isSuccess) {
		if (isSuccess) {
			CouponType type = detail.getCouponType();
			switch (type) {
			case CouponTypeFreeMobileApp:
				onRedeemButtonClicked();
				break;
			case VoucherCouponMobileApp:
				if (detail.isPurchased()) {
					onRedeemButtonClicked();
				} else {
					onPurchaseButtonClicked();
				}
				break;
			case VoucherCouponHardCopy:
				onPurchaseButtonClicked();
				break;
			default:
				break;
			}

		} else {

			CouponType type = detail.getCouponType();
			int strId = (type.equals(CouponType.VoucherCouponMobileApp) || type
					.equals(CouponType.VoucherCouponHardCopy)) ? com.norvitix.android.cn.R.string.MEMBER_COUPON_REDEEM_COUPON_EXCEED_PURCHASE_QUOTA_SINGLE_DEVICE_ALERT_MESSAGE
					: com.norvitix.android.cn.R.string.MEMBER_COUPON_REDEEM_COUPON_EXCEED_QUOTA_SINGLE_DEVICE_ALERT_MESSAGE;

			// The per-user limit fills the message's placeholder; for example "3" gives 3, and a
			// missing or non-numeric value gives 0.
			String msg = String.format(
					getResources().getString(strId),
					NumberUtil.tryParseInt(detail.maxQuotaPerUser, 0));
			PopupHelper.showPopup(this, 
					AlertPopupActivity.AlertType.OneBtn, 
					1000, 
													   msg, 
													   0, 
													   null, 
													   com.norvitix.android.cn.R.string.COUPON_OK, 
													   null, 
													   0
					);
		}
	}

	private void onPurchaseButtonClicked() {

	}

	/**
	 * Logs the redeem event and opens the QR redeem screen with the coupon id, reference id,
	 * voucher flag and per-user quota.
	 */
	private void onRedeemButtonClicked() {
		if (detail != null) {
			/** GA Coupon related - Redeem a coupon **/
			HashMap<String, String> detailDict = new HashMap<String, String>();
			detailDict.put("CpnID", detail.couponId);
			detailDict.put("CpnTp", detail.couponType);
			GAManager.getInstance()
					.trackEvent(this, "Coupon Related", "or.coupon.redeem", detailDict);

			Intent intent = new Intent(CouponDetailActivity.this, CouponRedeemQRCodeActivity.class);
			Bundle b = new Bundle();
			b.putString("coupon_id", detail.couponId);
			b.putString("coupon_ref_id", detail.couponRefId);

			CouponType type = detail.getCouponType();
			b.putBoolean("is_vouncher", type.equals(CouponType.VoucherCouponMobileApp)
					|| type.equals(CouponType.VoucherCouponHardCopy));

			b.putString("coupon_quota_per_user", detail.maxQuotaPerUser);

			intent.putExtras(b);

			// The result returns under the QR scanner code, which only runs the "back" check; the
			// status refresh comes from onResume.
			startActivityForResult(intent, CallbackCode_QRScanner);
		}

	}

	/**
	 * Method to set and handle events with timestamp banner
	 * 
	 * @param description
	 *            The description of the label (cannot be empty)
	 */
	private void setTimestamp(String description) {

		// if it is the first time that coupon detail is loaded, don't show the
		// warning relate to timestamp
		if (isFirstLoad) {
			return;
		}

		if (StringUtil.isStringEmpty(description)) {
			return;
		}

		// Once shown, the banner is not hidden by later renders.
		couponTimestamp.setVisibility(View.VISIBLE);
		couponTimestampDescription.setText(description);
	}

	/**
	 * Shows the price block for the two voucher types only, with trailing decimal zeros trimmed.
	 */
	private void setVoucherDiscountDetails(CouponDetail couponDetail) {
		try {

			CouponType type = StringUtil.isStringEmpty(couponDetail.couponType) ? CouponType.CouponTypeFreeMobile
					: CouponType.fromInteger(Integer.parseInt(couponDetail.couponType));

			if (!type.equals(CouponType.VoucherCouponMobileApp) && !type.equals(CouponType.VoucherCouponHardCopy)) {
				return;
			}

			couponDiscountDetails.setVisibility(View.VISIBLE);

			// handle price format to prevent from "0.0"
			String originalPrice = couponDetail.originalPrice;
			// Zeros are trimmed only when a dot exists: "120.50" becomes "120.5", "120.00" becomes
			// "120", and "100" stays "100"; an empty price shows "-".
			originalPrice = StringUtil.isStringEmpty(originalPrice) ? "-" : originalPrice.trim();
			if (originalPrice.contains(".")) {
				while (originalPrice.endsWith("0")) {
					originalPrice = originalPrice.substring(0, originalPrice.length() - 1);
				}
				if (originalPrice.endsWith(".")) {
					originalPrice = originalPrice.substring(0, originalPrice.length() - 1);
				}
			}

			String discountPrice = couponDetail.discountPrice;
			discountPrice = StringUtil.isStringEmpty(discountPrice) ? "-" : discountPrice.trim();
			if (discountPrice.contains(".")) {
				while (discountPrice.endsWith("0")) {
					discountPrice = discountPrice.substring(0, discountPrice.length() - 1);
				}
				if (discountPrice.endsWith(".")) {
					discountPrice = discountPrice.substring(0, discountPrice.length() - 1);
				}
			}

			String discountPercentage;
			// A percentage such as "30%" is stripped to "30" and gets "%" back on display; without
			// one, discountText() or "-" is shown with no "%".
			if (!StringUtil.isStringEmpty(couponDetail.discountPercentage)) {
				discountPercentage = couponDetail.discountPercentage.replace("%", "");
			} else {
				if (!StringUtil.isStringEmpty(couponDetail.discountText())) {
					discountPercentage = couponDetail.discountText();
				} else {
					discountPercentage = "-";
				}
			}

			// The "$" prefix is added only when the source price is non-empty, so a "-"
			// placeholder appears without it.
			couponDiscountOriginalPrice.showInfo(
					(StringUtil.isStringEmpty(couponDetail.originalPrice) ? "" : "$") + originalPrice,
					getResources().getString(
							com.norvitix.android.cn.R.string.MEMBER_COUPON_COUPON_ORIGINAL_PRICE));
			couponDiscountAmount.showInfo(
					(StringUtil.isStringEmpty(couponDetail.discountPrice) ? "" : "$") + discountPrice,
					getResources().getString(com.norvitix.android.cn.R.string.COUPON_TXT_YOU_SAVE));
			couponDiscountDiscount.showInfo(
					(discountPercentage)
							+ (StringUtil.isStringEmpty(couponDetail.discountPercentage) ? "" : "%"), getResources()
							.getString(com.norvitix.android.cn.R.string.COUPON_TXT_DISCOUNT));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * No view is re-rendered when the language changes.
	 */
	@Override
	protected void languageChanged() {

	}

	
	/**
	 * Fetches the coupon named in a deep link behind a progress dialog; an empty id leaves the
	 * screen blank.
	 */
	private void handleOpenCouponDetailFromScheme(Bundle bundle)
	{
		final String couponId = bundle.getString("schema_open_coupon_id_intnet_key");
		
		if(!StringUtil.isStringEmpty(couponId))
		{
			 final ProgressDialog progressDialog = new ProgressDialog(this);
			 schemeProgressDialog = progressDialog;
			 progressDialog.setMessage(getResources().getString(com.norvitix.android.cn.R.string.GLOBAL_ONGOING));
			 
			 // Dismissing the dialog by the user closes the screen; the fetch callbacks remove
			 // this listener before dismissing so the screen stays.
			 progressDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			progressDialog.show();
			
			ORAPITaskCallback couponCallback = new ORAPITaskCallback() {

				@Override
				public void onPostExecuteCallback(String result) {
					// Set before rendering, so the first deep-link render already shows the
					// sold-out and timestamp states.
					isFirstLoad = false;
					if (result != null) {
						CouponDetail tmpDetail = CouponManager.getCouponDetailFromJsonString(result);
						detail = tmpDetail;
						
						if(detail !=null)
						{
							// With a null guest flag nothing is rendered; only the id check below
							// runs.
							if(detail.isGuest !=null)
							{
								if(detail.isGuest.equals("0"))
								{
									if (!AccountManager.logined())
									{
										/** the login result is checked in onActivityResult */
										isNotFromSR1 = true;
										showLoginPage();
									}
									else {
										showCouponDetail();
										trackGaEvent();
									}
								}
								else {
									showCouponDetail();
									trackGaEvent();
								}
								
							}
							// A reply without a coupon id opens the deep-link error page, even
							// after a render.
							if(StringUtil.isStringEmpty(detail.couponId))
							{
								PageViewManager.showDeepLinkingPageStartPageError(CouponDetailActivity.this);
							}
						}
						else{
							PageViewManager.showDeepLinkingPageStartPageError(CouponDetailActivity.this);	
						} 
					}
					
					// A null reply skips parsing and only closes the dialog.
					if(progressDialog !=null && progressDialog.isShowing())
					{
						progressDialog.setOnDismissListener(null);
						progressDialog.dismiss();	
					}
				}

				@Override
				public void onResultFail(Object obj) {
					if(progressDialog !=null && progressDialog.isShowing())
					{
						progressDialog.setOnDismissListener(null);
						progressDialog.dismiss();	
					}
					
					// A failed fetch closes the dialog without finishing and opens the deep-link
					// error page.
					PageViewManager.showDeepLinkingPageStartPageError(CouponDetailActivity.this);
				}

			};
			
			// Uses this local callback instead of the couponCallback field, which the deep-link
			// path never creates.
			getCouponDetail(couponId, couponCallback);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// A deep-link screen reports RESULT_OK to its caller when the user goes back.
		if(isOpenByActivityScheme)
		{
			setResult(Activity.RESULT_OK);
		}
		super.onBackPressed();
	}
}
