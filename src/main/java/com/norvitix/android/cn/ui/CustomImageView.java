/*
 * Shows either a placeholder (a "no image" picture with optional texts) or a loaded image inside
 * one layout inflated by init. A load starts with loadImageFromUrl or loadImageFromUrlWithRetry.
 * newThreadLoadImageFromUrl stores the request and resets to the placeholder when the URL changes.
 * It then takes the bitmap from ImageCacheManager or starts an ImageReceiver task, whose callback
 * hands the result to setImageBitmap. setImageBitmap and setDefault post their view changes to the
 * UI thread's queue and read the shared currentUrl, imgDownloaded and isNeedModifyImg fields.
 * onAttachedToWindow repeats the last stored request.
 */
package com.norvitix.android.cn.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.asynctask.ImageReceiver;
import com.norvitix.android.cn.item.OverviewDoorPhotoImageView;
import com.norvitix.android.cn.manager.ImageCacheManager;
import com.norvitix.android.cn.manager.RecyclingBitmapDrawable;
import com.norvitix.android.cn.runnable.ImageReceiverCallback;
import com.norvitix.android.cn.util.ImageUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;

public class CustomImageView extends RelativeLayout {
	
	
	/**
	 * Download task for the latest network request. It is asked to cancel when a new network load
	 * starts, and its callback sets it back to null after delivering a result.
	 */
	private ImageReceiver receiver = null;

	/**
	 * Arguments of the most recent request, kept so onAttachedToWindow can issue the same request
	 * again when the view is reattached.
	 */
	private String loadImageStoreUrl;
	private boolean loadImageStoreCallbackOnFail;
	private boolean loadImageStoreIsRetryOn;
	private int loadImageStoreRetryTimes;
	
	
	/**
	 * Optional listener; when null, no outcome is reported.
	 */
	private GetImageCallback callback = null;
	
	/**
	 * getImageCancelled is sent at the start of every non-empty load, with the new URL.
	 * getImageFailed is sent for empty URLs or failed or stale downloads only when callbackOnFail
	 * was true, but setImageBitmap also sends it without that check when the real image view is
	 * absent.
	 */
	public interface GetImageCallback{
		public void getImageSuccess(Bitmap bitmap, String url);
		
		public void getImageFailed(String url);
		
		public void getImageCancelled(String url);
	}
	
	/**
	 * URL of the latest request. A download result is shown only if its link still equals this
	 * value, so results of earlier requests are dropped.
	 */
	private String currentUrl = null;
	
	/**
	 * These placeholder views are only looked up when noImageViewEnable is true; otherwise they
	 * stay null, and the text and style setters check for that.
	 */
	private LinearLayout root;

	private View noImageViewArea;

	private ImageView noImageView;

	private TextView noImgText;

	private TextView noImgText2;

	private TextView noImgTextRight;

	private OverviewDoorPhotoImageView realImageView;
	
	/**
	 * Read once from XML in init to choose which layout is inflated, so changing it later has no
	 * effect.
	 */
	private boolean noImageViewEnable = true;
	
	// Default Value is CENTER_CROP - where cropping logic is in the ImageView
	// ImageView Crop size depends on LayoutParams that u set in XML.
	private ImageView.ScaleType globalScaleType = ImageView.ScaleType.CENTER_CROP;

	/**
	 * If true, a loaded image is not set on the real image view
	 * and the real image view is not cleared when resetting to default.
	 * USE THIS FLAG WITH CAUTION !
	 */
	private boolean isNeedModifyImg = false;

	/**
	 * Reset at each new request and set when a download callback fires, whether it succeeded or
	 * not. setDefault keeps the real image if this is true when its posted task runs.
	 */
	private boolean imgDownloaded = false;
	
	public CustomImageView(Context context) {
		super(context);
		init(null);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d("CustomImageView","CustomImageView onAttachedToWindow");
		// With the same URL as currentUrl the placeholder is not reset, but the image is fetched
		// again, from the cache when possible.
		newThreadLoadImageFromUrl(loadImageStoreUrl, loadImageStoreCallbackOnFail, loadImageStoreIsRetryOn, loadImageStoreRetryTimes);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d("CustomImageView","CustomImageView onDetachedFromWindow");
	}

	/**
	 * When attrs is null all XML attribute handling is skipped and only the default layout is
	 * inflated.
	 */
	private void init(AttributeSet attrs) {
		TypedArray a = null;
		if (attrs != null) {
			a =  getContext().obtainStyledAttributes(attrs,
					R.styleable.CustomImage);
			if (a != null) {
				noImageViewEnable = a.getBoolean(R.styleable.CustomImage_noImageViewEnable, true);
			}
		}
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (noImageViewEnable) {
			// Inflating with this as root attaches the layout's children directly to this view, so
			// findViewById below searches them.
			inflater.inflate(R.layout.widget_no_image_imageview, this);
			// find views in no image layout
			root = (LinearLayout) findViewById(R.id.customImageViewLayout);
			noImageViewArea = findViewById(R.id.customImageViewNoImageArea);
			noImageView = (ImageView)findViewById(R.id.customImageViewNoImageImage);
			noImgText = (TextView)findViewById(R.id.customImageViewNoImageText);
			noImgTextRight = (TextView)findViewById(R.id.customImageViewNoImageTextRight);
			noImgText2 = (TextView)findViewById(R.id.customImageViewNoImageText2);
		
		} else {
			inflater.inflate(R.layout.widget_no_image_imageview_clean, this);
		}
		
		
		//find views in real image layout
		realImageView = (OverviewDoorPhotoImageView) findViewById(R.id.customImageViewRealImage);
		
		
		if (a != null) {
			
			// setup no image text from xml attribute, not affected by noImageViewEnable
			int type = a.getInt(R.styleable.CustomImage_noImageType, -1);
			// -1 means the attribute is absent. The style is applied through post, so it runs
			// after construction finishes, on the message queue.
			if (type != -1) {
				final Constants.NoImageType noImgType = Constants.NoImageType.fromInteger(type);
				post(new Runnable() {
					@Override
					public void run() {
						CustomImageView.this.setNoImageStyle(noImgType);
					}
				});
				
				if (isInEditMode()) {
					post(new Runnable() {
						@Override
						public void run() {
							CustomImageView.this.setNoImageStyle(noImgType);
						}
					});
				}
			}
			
			// setup no image text from xml attribute
			setupNoImageTextByXML(a);
			// Recycled only after setupNoImageTextByXML has read from the array; it must not be
			// read after this.
			a.recycle();
		}
	}

	/**
	 * setup no image text from xml attribute
	 * @param a
	 */
	public void setupNoImageTextByXML(TypedArray a) {
		// getResourceId returns 0 for an unset attribute, which the checks below treat as "not
		// given".
		int noImgTextResId = a.getResourceId(R.styleable.CustomImage_noImgTextAppearance, 0);
		int noImgText1ResId = a.getResourceId(R.styleable.CustomImage_noImgText, 0);
		int noImgText2ResId = a.getResourceId(R.styleable.CustomImage_noImgText2, 0);
		int noImgTextRightResId = a.getResourceId(R.styleable.CustomImage_noImgTextRight, 0);
		
		//setup noImgText styles
		if (noImgTextResId == 0) {
			// Default appearance used for every XML-provided text when none is given.
			noImgTextResId = R.style.NoImgTextSmall;
		}
		
		if (noImgText1ResId > 0) {
			setNoImgText(noImgText1ResId, noImgTextResId);
		}
		
		if (noImgText2ResId > 0) {
			setNoImgText2(noImgText2ResId, noImgTextResId);
		}
		
		if (noImgTextRightResId > 0) {
			setNoImgTextRight(noImgTextRightResId, noImgTextResId);
		}
	}
	
	public void setCallback(GetImageCallback paramCallback){
		callback = paramCallback;
	}
	
	
	/**
	 * Sets placeholder text, text style and drawable for a layout type; most cases differ only in
	 * drawable and text size. In edit mode the text setters return early, so only the drawable
	 * changes. Types without a case change nothing.
	 */
	public void setNoImageStyle(Constants.NoImageType type){
		switch (type) {
		case NoImageLargeSquareThumbnail:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextMedium);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantlargesquare);
			}
			break;
			
		case NoImageSquareThumbnail:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextSmall);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantsquare);		
			}
			break;
			
		case NoImageSmallSquareThumbnail:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextSmall);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantsquare);		
			}
			break;
		// Turns the placeholder into a horizontal row: margins on the area, a square icon of
		// bookmark_image_width on each side, and the text shown in the right-hand text view.
		case NoImageMyNorviTixBookmark:
			int paddingLeft = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
			int paddingRight = (int) getResources().getDimension(R.dimen.nohotel_text_padding_right);
			LinearLayout parentLayoutDefault = (LinearLayout)findViewById(R.id.customImageViewNoImageArea);
			ViewGroup.LayoutParams noImageLayoutParams = parentLayoutDefault.getLayoutParams();
			// Margins are only applied when the area sits in a LinearLayout, since only those
			// params carry them.
			if (noImageLayoutParams instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) noImageLayoutParams).leftMargin = paddingLeft;
				((LinearLayout.LayoutParams) noImageLayoutParams).rightMargin = (int) getResources().getDimension(R.dimen.overview_photo_images_recommendations_layout_margin);
				parentLayoutDefault.setLayoutParams(noImageLayoutParams);
			}
			if (root != null) {
				root.setOrientation(LinearLayout.HORIZONTAL);	
			}
			
			setNoImgTextRight(R.string.noPhoto, R.style.NoImgTextNormalSmall);
			if (noImageView != null) {
				noImageLayoutParams = noImageView.getLayoutParams();
				if (noImageLayoutParams instanceof LinearLayout.LayoutParams) {
					((LinearLayout.LayoutParams) noImageLayoutParams).width = (int) getResources().getDimension(R.dimen.bookmark_image_width);
					((LinearLayout.LayoutParams) noImageLayoutParams).height = (int) getResources().getDimension(R.dimen.bookmark_image_width);
					((LinearLayout.LayoutParams) noImageLayoutParams).leftMargin = (int) getResources().getDimension(R.dimen.menu_customize_padding_horizontal);
					noImageView.setLayoutParams(noImageLayoutParams);
					noImageView.invalidate();
				}
				noImageView.setImageResource(R.drawable.placeholderinverted);	
			}
			parentLayoutDefault.invalidate();
			
			break;
		case NoImageCouponThumbnail:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextVerySmall);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantcoupon);
			}
			break;

		case NoImageDetailLargePhoto:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextMedium);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantlargesquare);	
			}
			break;
		case NoImageDoorPhoto:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextMedium);
			setNoImgText2(R.string.noPhoto2, R.style.NoImgTextVerySmall);
			if (noImageView != null) {
				noImageView.setImageResource( R.drawable.norestaurantlargesquare );
			}
			break;
		case NoImageBannerSliderRestaurant:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextVerySmall);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantcoupon);
			}
			break;
		case NoImageBannerSliderCoupon:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextVerySmall);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantcoupon);		
			}
			break;
		case NoImageBannerSliderSmall:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextSmall);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantsquare);
			}
			break;
		case NoImageBannerSliderSmallTwo:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextSmall);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantsquare);			
			}
			break;
		case NoImageBannerSliderLarge:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextMedium);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantlargesquare);				
			}
			break;
		case NoImageBannerSliderThreeColumns:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextVerySmall);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantcoupon);			
			}
			break;
			
		case NoImageRestaurantChart:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextSmall);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantsquare);		
			}
			break;

		case NoImageCouponNoText:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextSmall);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantsquare);		
			}
			break;
	
		case NoImageCenter:
			setNoImgText(R.string.noPhoto, R.style.NoImgTextSmall);
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurantsquare);		
			}
			break;	
		// Hides the text and stretches the drawable over the whole area with FIT_XY.
		case NoImageMember:
			if (noImgText != null) {
				noImgText.setVisibility(View.GONE);
			}
			if (noImageView != null) {			
				// let the no image area fill the whole view
				LinearLayout parentLayout = (LinearLayout) findViewById(R.id.customImageViewNoImageArea);
				if( parentLayout != null ) {
					parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				}
				noImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				noImageView.setImageResource(R.drawable.nopic);		
		
			}
			break;
	
		case NoImageRestaurant:
			if (noImgText != null) {
				noImgText.setVisibility(View.GONE);
			}
			if (noImageView != null) {
				noImageView.setImageResource(R.drawable.norestaurant);		
			}
			break;
					
	    default:
		     break;	
		}
	}
	
	/**
	 * No-op when the text view is absent (clean layout) or in the layout editor.
	 */
	public void setNoImgText(int textId, int styleId) {
		if (noImgText != null) {
			if (isInEditMode()) {
				return;
			}
			
			noImgText.setText(textId);
			noImgText.setTextAppearance(getContext(), styleId);
		}
	}
	
	public void setNoImgText2(int textId, int styleId){
		if (noImgText2 != null) {
			if (isInEditMode()) {
				return;
			}
			noImgText2.setText(textId);
			noImgText2.setTextAppearance(getContext(), styleId);
			// Setting a second line also removes all padding from root.
			if (root != null) {
				root.setPadding(0, 0, 0, 0);	
			}
		}
	}
	
	public void setNoImgTextRight(int textId, int styleId)
	{
		if( noImgTextRight != null )
		{
			if (isInEditMode()) {
				return;
			}
			// Unlike the other text setters, this one also makes its view visible.
			noImgTextRight.setVisibility( View.VISIBLE );
			noImgTextRight.setText( textId );
			noImgTextRight.setTextAppearance( getContext(), styleId );
		}
	}
	
	
	
	public void loadImageFromUrl(String paramUrl, boolean callbackOnFail){
		
		// Single attempt: retry is off, and the count of 1 is passed along.
		newThreadLoadImageFromUrl(paramUrl, callbackOnFail, false, 1);
		
	}
	
	public void loadImageFromUrlWithRetry(String paramUrl, boolean callbackOnFail, int loadImageRetryTimes){
		
		newThreadLoadImageFromUrl(paramUrl, callbackOnFail, true, loadImageRetryTimes);
		
	}
	
	public void loadImageFromUrl(String paramUrl){
		
		// Failures are not reported to the callback.
		loadImageFromUrl(paramUrl, false);
	}
	
	
	/**
	 * Stores the request, then handles one of three cases: an empty URL is reported as a failure,
	 * a cached bitmap is shown, or a download starts. Example: loading A then A again skips
	 * setDefault, while loading A then B shows the placeholder until B arrives.
	 */
	private void newThreadLoadImageFromUrl(String paramUrl, boolean callbackOnFail, boolean isRetryOn, int retryTimes){
		loadImageStoreUrl = paramUrl;
		loadImageStoreCallbackOnFail = callbackOnFail;
		loadImageStoreIsRetryOn = isRetryOn;
		loadImageStoreRetryTimes = retryTimes;
		
		Log.d("CustomImageView","url: " + paramUrl + " currentUrl: " + currentUrl);

		// Reset before setDefault is posted, so the posted task clears the old image unless a
		// download callback sets this flag first.
		imgDownloaded = false;
		
		// A null URL never counts as the same, so it always resets to the placeholder.
		boolean isSameUrl = (paramUrl != null && paramUrl.equals(currentUrl));
		if( ! isSameUrl ) {
			setDefault();
		}

		this.currentUrl = paramUrl;
		
		if (StringUtil.isStringEmpty(paramUrl)){
			
			if(callback != null && callbackOnFail){
				callback.getImageFailed(paramUrl);
			}

		} else {

			Log.d("CustomImageView","loadImageFromUrl:" + paramUrl);

			// Asks any earlier task to stop; stale results are also filtered by the currentUrl
			// check in the callback.
			if (receiver != null) {
				receiver.cancel(true);
			}
			
			if(callback != null){
				callback.getImageCancelled(paramUrl);
			}
			if (receiver != null) {
				receiver.cancel(true);	
			}
		
			// loadImageFromUrl
			final boolean finalCallbackOnFail = callbackOnFail;
			ImageReceiverCallback imgReceiverCallback = new ImageReceiverCallback() {

				@Override
				public void updateToView(Bitmap bitmap, int index, String link) {
					Log.d("CustomImageView","updateToView "+ index + " " + bitmap + " " + link);

					RecyclingBitmapDrawable drawable = null;
					if (bitmap != null) {
						drawable = new RecyclingBitmapDrawable(getResources(), bitmap, link);
						ImageCacheManager.getInstance().setRecyclingBitmapDrawable(link, drawable); 
					}
    		
					imgDownloaded = true;

					// Shown only if the link still matches the latest request. A null bitmap or a
					// stale link counts as failure and is reported only when callbackOnFail was
					// true.
					if (StringUtil.isStringEmpty(link) || (bitmap == null) || (link == null) || ( !link.equals( currentUrl )) ) {
						if(callback != null && finalCallbackOnFail){
							callback.getImageFailed(link);
						}
					} else {
						setImageBitmap(drawable, link);	
					}
					// Cleared whether or not the image was shown.
					receiver = null;
				}
			};

			// check drawable cache
			Bitmap cache = ImageCacheManager.getInstance().getImage(paramUrl);
			// A recycled bitmap cannot be drawn, so it is treated as a cache miss.
			if (cache != null && !cache.isRecycled()) {
				// cache is available, use cache image directly
				RecyclingBitmapDrawable result = new RecyclingBitmapDrawable(getResources(), cache, paramUrl);
				setImageBitmap(result, paramUrl);
			} else {
				// cache is not available so download from net
				receiver = new ImageReceiver(getContext(), paramUrl, ImageUtil.localLinkFromWebLink(paramUrl, getContext()), imgReceiverCallback, 0, true, isRetryOn, retryTimes);

				receiver.execute(paramUrl);		
				Log.d("CustomImageView", "newThreadLoadImageFromUrl - receiver running");
			}
		}
	}

	
	/**
	 * Posts the swap from placeholder to image. If realImageView is null while the URL is current,
	 * it reports failure and shows the placeholder. Otherwise it hides every placeholder view,
	 * applies globalScaleType and shows the drawable.
	 */
	public void setImageBitmap(final BitmapDrawable result, final String url) {
		
		post(new Runnable() {
			public void run() {
				if(realImageView == null && url != null && url.equals(currentUrl))
				{
					Log.d("CustomImageView","setImageBitmap==null");
					if(callback != null){
						callback.getImageFailed(url);
					}
					setDefault();
				} else {
					Log.d("CustomImageView","setImageBitmap!=null");

					if(realImageView != null){
						// Set Default Scaling for all Image in CustomImageView if not specified.
						realImageView.setScaleType(globalScaleType);
						realImageView.setVisibility( View.VISIBLE );
						// With isNeedModifyImg set, the view is made visible but keeps whatever
						// drawable it already had.
						if( ! isNeedModifyImg ) {
							realImageView.setImageDrawable(result);	
						}
					}

					if(noImgText != null){
						noImgText.setVisibility(View.GONE);
					}
					if(noImgText2 != null){
						noImgText2.setVisibility(View.GONE);
					}
					if(noImgTextRight != null){
						noImgTextRight.setVisibility(View.GONE);
					}

					if(noImageView != null){
						noImageView.setVisibility( View.GONE );
					}
        
					// Success is reported only for a non-null drawable, passing its bitmap.
					if( callback != null && result != null) {
						callback.getImageSuccess(result.getBitmap(), url);
					}
				}
			}
		});
	}
	
	/**
	 * Posts the switch back to the placeholder. The real image is hidden and cleared only if
	 * isNeedModifyImg is false and no download callback has fired by the time the task runs.
	 */
	public void setDefault(){
		LogController.log("setDefault");
                post(new Runnable() {
			public void run() {
				Log.d("CustomImageView","setDefault");
				
				// clear image when img not yet download
				if ( (! isNeedModifyImg) &&  (! imgDownloaded) ) {
					if( (realImageView != null) ) {
						realImageView.setVisibility( View.GONE );
						realImageView.setImageBitmap( null );	
					}
				}
									
				if(noImageView != null){
					noImageView.setVisibility( View.VISIBLE );
				}
				
				if(noImgText != null)
					noImgText.setVisibility(View.VISIBLE);

				// The second and right texts are optional, so they reappear only if they already
				// hold text.
				if(noImgText2 != null && !StringUtil.isStringEmpty(noImgText2.getText().toString())) {
					noImgText2.setVisibility(View.VISIBLE);
				}
				
				if(noImgTextRight != null && !StringUtil.isStringEmpty(noImgTextRight.getText().toString())) {
					noImgTextRight.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	public void setNeedModifyImg(boolean isNeedModify) {
		// Read by the tasks that setImageBitmap and setDefault post, so it should be set before
		// loading.
		this.isNeedModifyImg = isNeedModify;
	}
	
	public OverviewDoorPhotoImageView getRealImageView() {
		return this.realImageView;
	}

	public TextView getNoImageTextView2() {
		return this.noImgText2;
	}


	public LinearLayout getRoot() {
		return root;
	}


	public View getNoImageViewArea() {
		return noImageViewArea;
	}

	public void reset() {
		// Acts immediately, without posting, and leaves the placeholder views and flags unchanged.
		this.getRealImageView().setVisibility(View.GONE);
		this.getRealImageView().setImageBitmap(null);
	}
	
	/**
	 * After call this method, <br>
	 * any image that CustomImageView call <br>
	 * 	loadImageFromUrl(paramUrl, callbackOnFail);
	 * <br>
	 * would be with setScaleType() with 2nd param
	 * @param scaleType Any predefined ScaleType in Imageview class;
	 * null is ignored
	 */
	public void setGlobalScaleType(ImageView.ScaleType scaleType) {
		// Takes effect at the next setImageBitmap; an image already shown keeps its scale type.
		if (scaleType != null) {
			globalScaleType = scaleType;
		}
	}
}
