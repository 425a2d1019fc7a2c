/*
 * Runs the QR scanner screen on top of CaptureActivity. onCreate lays out its own views over the
 * camera layout: a header, a centred frame image, a flash toggle and an instruction prompt that
 * fades out. It then registers itself in the static QRCodeReceiverHolder slot. Each decoded string
 * arrives through qrCodeStringReceived, is stored in mQRCode and handed to the UI thread, where
 * showQRResult opens ORWebViewActivity only for http or https links. onDestroy clears the holder
 * slot and the SettingManager flag that onCreate set.
 */
package com.norvitix.android.cn.activity.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.QRCodeReceiver;
import com.google.zxing.client.android.QRCodeReceiverHolder;
import com.google.zxing.client.android.R;
import com.gt.snssharinglibrary.util.LogController;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.ui.menu.DropDownHeader;

import java.util.HashMap;

public class NorviTixQRScanningActivity extends CaptureActivity implements QRCodeReceiver {
    /**
     * Last decoded string. The posted runnable reads this field when it runs, not when it is
     * posted, so it shows whichever code was stored most recently.
     */
    private String mQRCode = null;
	private ImageButton flashButton = null;
	protected RelativeLayout qrView;
	private static int DROP_DOWN_HEADER_ID = 100;
	protected FrameLayout root;
	protected RelativeLayout container;
	protected DropDownHeader dropDownHeader;
	private Handler handler = null;

	RelativeLayout qrMessageLayout = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".QRScan"), new HashMap<String, String>());
		GAManager.getInstance().trackEvent(this, "Others", "or.scanner.getlist", new HashMap<String, String>());

		// Stays true while this activity exists; onDestroy sets it back to false.
		SettingManager.isActivityIntentOn = true;

		ImageView yellowFrameImageView = new ImageView(this);
		// The same params object is passed again when the frame is added to the container, so the
		// frame ends up centred there.
		RelativeLayout.LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		yellowFrameImageView.setLayoutParams(relativeLayoutParam);
		Drawable yellowFrame = getResources().getDrawable(com.norvitix.android.cn.R.drawable.qrcode_borderframe_net);
        yellowFrameImageView.setImageDrawable(yellowFrame);

        // These ids come from the scanner library's R, so they look up views in the layout
        // CaptureActivity set up in super.onCreate. The lookups must come after that call, and
        // each may be null, which the checks below allow for.
        root = (FrameLayout) findViewById(R.id.capture_view);
        container = (RelativeLayout) findViewById(R.id.capture_activity_container);
		qrView = (RelativeLayout) findViewById(R.id.capture_activity_qr_view);

        // QRcode Header
        dropDownHeader = new DropDownHeader(this);
        dropDownHeader.disableDragHeader();
        dropDownHeader.setTitle(getResources().getString(com.norvitix.android.cn.R.string.title_qrcode));
        RelativeLayout.LayoutParams dropDownHeaderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dropDownHeaderLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dropDownHeader.setLayoutParams(dropDownHeaderLayoutParams);
        if (root != null) {
        	root.addView(dropDownHeader);
		}

        if (container != null) {
        	container.addView(yellowFrameImageView, relativeLayoutParam);
        } else {
        	LogController.log("No Container Found");
        }

		flashButton = new ImageButton(this );
		flashButton.setImageResource(com.norvitix.android.cn.R.drawable.flashlight_off_net);
		// A transparent background leaves only the icon visible over the camera preview.
		flashButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		RelativeLayout.LayoutParams flashLayoutParam = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		flashLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Dimension resources come back as float pixels and are rounded for the margins (left,
		// top, right, bottom), which places the button near the top-left corner.
		flashLayoutParam.setMargins(Math.round(getResources().getDimension(com.norvitix.android.cn.R.dimen.hkg_padding_4dp)),
				Math.round(getResources().getDimension(com.norvitix.android.cn.R.dimen.space_44dp)),
				0, 0);
		flashButton.setLayoutParams(flashLayoutParam);
		container.addView(flashButton);

		flashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFlashLightBtn();
			}
		});

		handler = new Handler();
		// Publishes this activity in a static slot so decoded strings reach qrCodeStringReceived.
		// onDestroy clears it so the slot does not keep a destroyed activity.
		QRCodeReceiverHolder.qrCodeReceiver = this;

		// Inflated with no parent, so the layout params it gets are the ones supplied to addView
		// just below.
		qrMessageLayout = (RelativeLayout) getLayoutInflater().inflate(com.norvitix.android.cn.R.layout.norvitix_qr_code_intruction_prompt_view, null);

		if (qrMessageLayout != null) {
			RelativeLayout.LayoutParams qrMessageRelativeLayoutParam = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			qrMessageRelativeLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			container.addView(qrMessageLayout, qrMessageRelativeLayoutParam);

			// fade out the instruction prompt after a while
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Three seconds after onCreate, the prompt fades from fully opaque to fully
					// transparent over one second. setFillAfter keeps it at alpha 0 afterwards,
					// although the view stays in the container.
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
					alphaAnimation.setDuration(1000);
					alphaAnimation.setFillAfter(true);
					qrMessageLayout.startAnimation(alphaAnimation);
				}
			}, 3000);
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false stops the options menu from opening on this screen.
		return false;
	}

	private void toggleFlashLightBtn() {
		// Flips the flash based on its current state, then reads isFlashOn again to pick the icon
		// instead of assuming the toggle took effect.
		toggleFlashLight(!isFlashOn());
    	updateFlashButtonIcon();
	}

    private void updateFlashButtonIcon() {
    	boolean isFlashOn = isFlashOn();
		int resId = isFlashOn ? com.norvitix.android.cn.R.drawable.flashlight_on : com.norvitix.android.cn.R.drawable.flashlight_off_net;
		flashButton.setImageResource(resId);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QRCodeReceiverHolder.qrCodeReceiver = null;
		SettingManager.isActivityIntentOn = false;
	}

    /**
     * Non-web codes are only logged and nothing is shown. Web codes go to ORWebViewActivity under
     * the "url" and "title" keys that its onCreate reads; the url passed is the string as
     * received, not trimmed.
     */
    protected void showQRResult(String qrCode) {
		// show the qr code website within ORWebViewActivity
		if (!isWebUrl(qrCode)) {
			LogController.log("QR Code is not a web URL");
			return;
		}
		Intent intent = new Intent(this, ORWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", qrCode);
		bundle.putString("title", getResources().getString(com.norvitix.android.cn.R.string.title_qrcode));
		intent.putExtras(bundle);
		startActivity(intent);

    }

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public HashMap<String, String> qrCodeStringReceived(String qrCodeString) {
		LogController.log("QR Code >>>>> " + qrCodeString);

		mQRCode = qrCodeString;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showQRResult(mQRCode);
			}
		});

		return null;
	}
}
