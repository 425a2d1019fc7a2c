package com.norvitix.android.cn;

import android.content.Context;

/**
 * Build-wide values of the app. This build is the mainland China one (REGION "cn"). The keys and
 * ids of the outside services are placeholders: put the real ones in before a release.
 */
public final class Constants {

	public static final String REGION = "cn";

	/** The API's System.Status of a successful answer. */
	public static final int HTTP_OK = 200;

	/** Award status of a restaurant (Region AwardStatus uses the same codes, "10" by default). */
	public static final int AWARD_STATUS_FINALIST = 10;
	public static final int AWARD_STATUS_WINNER = 20;

	public static final String ADCODE_BANNER = "YOUR_AD_UNIT_ID";

	public static final String WECHAT_APPID = "YOUR_WECHAT_APPID";
	public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	public static final String WEIBO_CONSUMER_KEY = "YOUR_WEIBO_CONSUMER_KEY";
	public static final String WEIBO_CONSUMER_SECRET = "YOUR_WEIBO_CONSUMER_SECRET";
	/** Also the link shared for coupons that are redeemed in the app only. */
	public static final String WEIBO_REDIRECT_URL = "http://www.norvitix.com.cn";
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final int TWITTER_DIALOG_CLOSE_BTN_RESOURCES_ID = android.R.drawable.ic_menu_close_clear_cancel;

	public static final String FACEBOOK_FANPAGE_ID = "fb://page/YOUR_FACEBOOK_FANPAGE_ID";
	public static final String FACEBOOK_LIKE_REDIRECT_URL = "https://m.facebook.com/YOUR_FACEBOOK_FANPAGE_ID";

	/**
	 * The folder of downloaded images, ending with "/".
	 */
	public static String getImageFolder(Context context) {
		return context.getCacheDir().getAbsolutePath() + "/images/";
	}

	/**
	 * The app's private folder for saved files, ending with "/".
	 */
	public static String getSavePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * Targets of the index icons, menu items, slides and MyNorviTix rows. The numeric type is the
	 * Type the server sends and equals the ordinal (IndexPageBanner compares with ordinal()).
	 */
	public enum IndexIconsType {
		Home(0),
		RandomSearch(1),
		AdvSearch(2),
		Nearby(3),
		Buffet(4),
		Hotpot(5),
		Reservation(6),
		Chart(7),
		HotNews(8),
		AE(9),
		Coupon(10),
		Award(11),
		LatestReview(12),
		MyNorviTix(13),
		Bookmark(14),
		MyCoupons(15),
		WebLink(16),
		RestaurantDetail(17),
		Setting(18),
		QRScanner(19),
		MyBookmark(20),
		LikeUsOnFB(21),
		PackageName(22),
		CouponDetail(23),
		HotNewsSR2(24);

		private int type;

		private IndexIconsType(int typeId) {
			this.type = typeId;
		}

		public int getNumericType() {
			return this.type;
		}

		/**
		 * Any code outside 0..24 gives null.
		 */
		public static IndexIconsType fromInteger(int x) {
			for (IndexIconsType t : values()) {
				if (t.type == x) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * Placeholder styles of CustomImageView; the number is the no_img_type value of a layout.
	 */
	public enum NoImageType {
		NoImageLargeSquareThumbnail(0),
		NoImageSquareThumbnail(1),
		NoImageSmallSquareThumbnail(2),
		NoImageMyNorviTixBookmark(3),
		NoImageCouponThumbnail(4),
		NoImageDetailLargePhoto(5),
		NoImageDoorPhoto(6),
		NoImageBannerSliderRestaurant(7),
		NoImageBannerSliderCoupon(8),
		NoImageBannerSliderSmall(9),
		NoImageBannerSliderSmallTwo(10),
		NoImageBannerSliderLarge(11),
		NoImageBannerSliderThreeColumns(12),
		NoImageRestaurantChart(13),
		NoImageCouponNoText(14),
		NoImageCenter(15),
		NoImageMember(16),
		NoImageRestaurant(17);

		private int type;

		private NoImageType(int typeId) {
			this.type = typeId;
		}

		public int getNumericType() {
			return this.type;
		}

		/**
		 * Any code outside 0..17 gives null.
		 */
		public static NoImageType fromInteger(int x) {
			for (NoImageType t : values()) {
				if (t.type == x) {
					return t;
				}
			}
			return null;
		}
	}
}
