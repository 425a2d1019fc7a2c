/*
 * Builds a compact preview of one restaurant: a door photo scaled to the view's height, the name
 * coloured by status, an award badge, three score counts, and rows for the address and phone. The
 * caller stores the item with setRestaurantItem and then calls updateContent, which starts the
 * asynchronous door photo load and fills the text parts. The image callbacks later show either the
 * photo or the no-image placeholder, and set the flags gotImage, getImageFail and noImage. A
 * successfully scaled photo is also written to static fields of OverviewViewActivity together with
 * the item's poiId. Address and phone rows are appended to basicInfoView, each followed by a
 * divider.
 */
package com.norvitix.android.cn.activity.overview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.PhoneManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

public class OverviewQuickPreviewView extends RelativeLayout {

	private CustomImageView doorImage;
	private ImageView award;
	private TextView name;
	private TextView smile;
	private TextView ok;
	private TextView cry;
	private OverviewTabSelectionView overviewTabSelectionView;
	private LinearLayout basicInfoView;
	private View loadingView;
	/**
	 * Item shown by updateContent. It must be non-null by then, because the door photo URL is read
	 * from it.
	 */
	private RestaurantListItem mResturantItem = null;
	/**
	 * Set only by the image callbacks: gotImage and currentUrl on success, getImageFail on failure
	 * and cleared on success, noImage when success delivers no bitmap. noImage is never cleared
	 * here.
	 */
	private boolean gotImage;
	private boolean getImageFail;
	private boolean noImage;
	private String currentUrl;

	public OverviewQuickPreviewView(Context context) {
		super(context);
		init();
	}

	public OverviewQuickPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverviewQuickPreviewView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the inflated layout to this view is what lets the findViewById lookups below
		// find their views.
		inflater.inflate(R.layout.overview_quickpreview_layout, this);

		name = (TextView) findViewById(R.id.name);
		smile = (TextView) findViewById(R.id.smilecount);
		ok = (TextView) findViewById(R.id.okcount);
		cry = (TextView) findViewById(R.id.crycount);
		award = (ImageView) findViewById(R.id.overview_award);

		if (overviewTabSelectionView != null) {
			overviewTabSelectionView
					.setSelection(OverviewViewListAdapter.OverviewTabState.info);
		}
		basicInfoView = (LinearLayout) findViewById(R.id.basicinfoview);
	}

	/** Load Door Img Part **/
	private void loadDoorImagePart(final RestaurantListItem _restListItem) {
		// The views are looked up again on every load. The placeholder root stays invisible until
		// a load fails or returns no bitmap.
		doorImage = (CustomImageView) findViewById(R.id.doorimg);
		doorImage.getRoot().setVisibility(View.INVISIBLE);
		loadingView = findViewById(R.id.loading);
		loadingView.setOnTouchListener(new OnTouchListener() {	// swallow touches on the loading view
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		doorImage.setNoImageStyle(Constants.NoImageType.NoImageDoorPhoto);
		doorImage.getNoImageTextView2().setVisibility(View.VISIBLE);

		doorImage.setCallback(new CustomImageView.GetImageCallback() {
			@Override
			public void getImageSuccess(final Bitmap _bm, String _url) {
				gotImage = true;
				getImageFail = false;
				currentUrl = _url;

				LogController.log("getImageSuccess bitmap " + _bm);

				if (_bm != null) {
					// Scales to the view's current height and keeps the aspect ratio. With a
					// height of 300 and a 200x100 bitmap, dstWidth = 300 / 100 * 200 = 600. Before
					// layout the height is 0, so the check below skips the bitmap.
					float dstHeight = getHeight();
					float dstWidth = (dstHeight / _bm.getHeight()) * _bm.getWidth();

					if (Math.round(dstWidth) > 0 && Math.round(dstHeight) > 0) {
						Bitmap doorPhoto =
								Bitmap.createScaledBitmap(_bm, Math.round(dstWidth),
										Math.round(dstHeight), false);

						// The scaled photo goes into static fields with the poiId of the item
						// passed in, so the bitmap stays referenced after this view is gone.
						OverviewViewActivity.blurDoorPhoto = doorPhoto;
						OverviewViewActivity.blurDoorPhotoPoiId = _restListItem.poiId;

						doorImage.getRealImageView().setImageBitmap(doorPhoto);
					}
				} else {
					doorImage.getRoot().setVisibility(View.VISIBLE);
					noImage = true;
				}
				// Runs after both branches, using the image view's size at callback time.
				doorImage.getRealImageView().setPublicFrame(0, 0, doorImage.getRealImageView().getWidth(), doorImage.getRealImageView().getHeight());
			}

			// Switches to the UI thread through the context, so the context must be an Activity,
			// or the cast throws.
			@Override
			public void getImageFailed(String _url) {
				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						doorImage.getRoot().setVisibility(View.VISIBLE);
						getImageFail = true;
					}
				});
			}

			@Override
			public void getImageCancelled(String _url) {
			}
		});

		// Starts the load from the stored item's doorPhotoSquare. The callbacks above handle the
		// result.
		doorImage.loadImageFromUrl(mResturantItem.doorPhotoSquare, true);
	}

	/** Load Restaurant FaceName Part **/
	private void loadFaceNamePart(RestaurantListItem _restListItem) {
		// A null item leaves the name, scores, award and info rows unchanged.
		if (_restListItem == null) {
			return;
		}

		// 獎項
		setAwardStatus(_restListItem.awardStatus);

		// 分店名
		setName(_restListItem.getSR2FaceName());
		setPoiNameTextStyle(_restListItem.statusId);

		// 笑哭臉
		setNumber(_restListItem.scoreSmile, _restListItem.scoreOK, _restListItem.scoreCry);

		// 地址
		String strValue = "";

		// The address text depends on the region. hk and cn join district and address with no
		// separator, so district "D" and address "A" give "DA". When the language setting is "2"
		// and a second-language address exists, "address2, district2" and a line break are put in
		// front.
		if (Constants.REGION.equals("hk")) {
			String langCode = SettingManager.getStringFromPreference("CurrentLanguage");
			strValue = String.format("%s%s", _restListItem.districtLang1, _restListItem.addressLang1);
			if (langCode.equals("2") && !StringUtil.isStringNullOrNoLength(_restListItem.addressLang2)) {
				strValue = String.format("%s, %s\r\n%s", _restListItem.addressLang2, _restListItem.districtLang2, strValue);
			}
		} else if (Constants.REGION.equals("sg")) {
			// sg puts the district first and leaves a trailing ", " after each part, e.g. "D, A,
			// ".
			if (!StringUtil.isStringNullOrNoLength(_restListItem.districtLang1)) {
				strValue += _restListItem.districtLang1 + ", ";
			}

			if (!StringUtil.isStringNullOrNoLength(_restListItem.addressLang1)) {
				strValue += _restListItem.addressLang1 + ", ";
			}
		} else if (Constants.REGION.equals("th")) {
			// th, id, ph, my and in give "address, district". tw gives the address only. Any other
			// region leaves the text empty, so no address row is added.
			if (!StringUtil.isStringNullOrNoLength(_restListItem.addressLang1)) {
				strValue = _restListItem.addressLang1;
			}

			if (!StringUtil.isStringNullOrNoLength(_restListItem.districtLang1)) {
				strValue += ", " + _restListItem.districtLang1;
			}
		} else if (Constants.REGION.equals("id")) {
			if (!StringUtil.isStringNullOrNoLength(_restListItem.addressLang1)) {
				strValue = _restListItem.addressLang1;
			}

			if (!StringUtil.isStringNullOrNoLength(_restListItem.districtLang1)) {
				strValue += ", " + _restListItem.districtLang1;
			}
		} else if (Constants.REGION.equals("tw")) {
			if (!StringUtil.isStringNullOrNoLength(_restListItem.addressLang1)) {
				strValue = _restListItem.addressLang1;
			}
		} else if (Constants.REGION.equals("ph")) {
			if (!StringUtil.isStringNullOrNoLength(_restListItem.addressLang1)) {
				strValue = _restListItem.addressLang1;
			}

			if (!StringUtil.isStringNullOrNoLength(_restListItem.districtLang1)) {
				strValue += ", " + _restListItem.districtLang1;
			}
		} else if (Constants.REGION.equals("my") || Constants.REGION.equals("in")) {
			if (!StringUtil.isStringNullOrNoLength(_restListItem.addressLang1)) {
				strValue = _restListItem.addressLang1;
			}

			if (!StringUtil.isStringNullOrNoLength(_restListItem.districtLang1)) {
				strValue += ", " + _restListItem.districtLang1;
			}
		} else if (Constants.REGION.equals("cn")) {
			String langCode = SettingManager.getStringFromPreference("CurrentLanguage");

			strValue = String.format("%s%s", _restListItem.districtLang1, _restListItem.addressLang1);

			if (langCode.equals("2") && !StringUtil.isStringNullOrNoLength(_restListItem.addressLang2)) {
				strValue = String.format("%s, %s\r\n%s", _restListItem.addressLang2, _restListItem.districtLang2, strValue);
			}
		}

		if (!StringUtil.isStringEmpty(strValue)) {
			// Only the string "1" marks a virtual restaurant, whose row shows a warning message
			// instead of the address.
			boolean isVirtual = (_restListItem.isVirtual != null && _restListItem.isVirtual.equals("1")) ? true : false;
			OverviewBasicInfoListCell addrInfoItem = addBasicInfoItem(R.drawable.icon_address, isVirtual ? getResources().getString(R.string.overviewVirtualPoiAddrWarningMessage) : strValue, null);
			addrInfoItem.setClickable(false);
			addrInfoItem.enableClickEvent();
		}

		if (!StringUtil.isStringEmpty(_restListItem.phone)) {
			addBasicInfoItem(R.drawable.icon_phone, PhoneManager.getFullPhoneString(_restListItem.phone), null).setPhoneCallOnClickListener(true);
		}
	}

	public void setPoiNameTextStyle(String _status) {
		if (this.name != null) {
			// Statuses "1", "3" and "4" use the red colour. Anything else, including null, uses
			// yellow.
			if ("1".equals(_status) || "3".equals(_status) || "4".equals(_status)) {
				this.name.setTextColor(getResources().getColor(R.color.recently_red_text));	
			} else {
				this.name.setTextColor(getResources().getColor(R.color.deep_yellow_text));
			}
		}
	}
	
	/**
	 * Each text is set only if its view was found, and is shown exactly as given.
	 */
	public void setNumber(String _smile, String _ok, String _cry) {
		if (this.smile != null) {
			this.smile.setText(_smile);
		}
		if (this.ok != null) {
			this.ok.setText(_ok);
		}
		if (this.cry != null) {
			this.cry.setText(_cry);
		}
	}

	public void setName(String _name) {
		if (this.name != null) {
			this.name.setText(_name);
		}
	}

	public void setAwardStatus(String awardStatus) {
		if (StringUtil.isStringEmpty(awardStatus)) {
			if (award != null) {
				award.setVisibility(View.GONE);
			}
		} else {
			if (award != null) {
				// A non-numeric status parses to 0 and goes through the same comparisons. Only the
				// finalist and winner constants show a badge.
				int intAwardStatus = NumberUtil.tryParseInt(awardStatus, 0);
				if (intAwardStatus == Constants.AWARD_STATUS_FINALIST) {
					award.setVisibility(View.VISIBLE);
					award.setImageResource(R.drawable.overview_finalist);
				} else if (intAwardStatus == Constants.AWARD_STATUS_WINNER) {
					award.setVisibility(View.VISIBLE);
					award.setImageResource(R.drawable.overview_winner);
				} else {
					award.setVisibility(View.GONE);
				}
			}
		}
	}

	public void setTmpTitle(String _title) {
		setName(_title);
	}

	public void setRestaurantItem(RestaurantListItem aReaturantItem) {
		mResturantItem = aReaturantItem;
	}

	/**
	 * Each call appends fresh address and phone rows to basicInfoView without removing earlier
	 * ones, and starts a new image load.
	 */
	public void updateContent() {
		loadDoorImagePart(mResturantItem);
		loadFaceNamePart(mResturantItem);
	}

	/**
	 * With a listener the cell becomes clickable. Without one its background is cleared and it is
	 * made non-clickable. Each cell is followed by a divider, and the cell is returned so callers
	 * can adjust it.
	 */
	private OverviewBasicInfoListCell addBasicInfoItem(int iconResourceId, String value, final View.OnClickListener l) {
		OverviewBasicInfoListCell cell = new OverviewBasicInfoListCell(getContext());
		cell.setContent(iconResourceId, value, null);
		if (l != null) {
			cell.setOnClickListener(l, true);
			cell.enableClickEvent();
		} else {
			cell.setBackgroundResource(0);
			cell.setClickable(false);
		}

		basicInfoView.addView(cell);
		basicInfoView.addView(getDivider(R.drawable.list_divider));
		return cell;
	}

	/**
	 * A full-width divider whose drawable FIT_XY stretches to the view's bounds.
	 */
	private ImageView getDivider(int backgroundDrawableId) {
		ImageView dvdr = new ImageView(getContext());
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dvdr.setLayoutParams(para);
		dvdr.setImageResource(backgroundDrawableId);
		dvdr.setScaleType(ImageView.ScaleType.FIT_XY);

		return dvdr;
	}
}
