/*
 * Shows one themed list entry with an image, a title and a description. init inflates the layout
 * and wires an image callback that shows the bitmap centre-cropped once it arrives and the view
 * has a height. setRMSListitemImage starts that load with retries. Clicks go to the inner root
 * layout, which starts with an empty listener until setOnClickListener replaces it.
 * setRootBackgroundByThemeID styles the root, the indicator and the description label by theme ID.
 */
package com.norvitix.android.cn.activity.overview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.ImageCacheManager;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.StringUtil;

public class OverviewRMSListitem extends RelativeLayout {
	private RelativeLayout root;
	private CustomImageView rmsListitemImgView;
	private TextView rmsListitemTitle;
	private TextView rmsListitemDesc;
	private ImageView indicator;
	private TextView descLabel;

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Listeners go to the inner root, not to this view. Calls made while root is still null
		// are dropped.
		if (root != null) {
			root.setOnClickListener(l);
		}
	};

	public OverviewRMSListitem(Context context) {
		super(context);
		init();
	}

	public OverviewRMSListitem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverviewRMSListitem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.overview_rms_listitem, this);

		root = (RelativeLayout) findViewById(R.id.rms_listitem_root);
		rmsListitemImgView = (CustomImageView) findViewById(R.id.rms_listitem_img);
		rmsListitemTitle = (TextView) findViewById(R.id.rms_listitem_title);
		rmsListitemDesc = (TextView) findViewById(R.id.rms_listitem_desc);
		indicator = (ImageView) findViewById(R.id.indicator);
		descLabel = (TextView) findViewById(R.id.desc_rms);

		rmsListitemImgView.setCallback(new CustomImageView.GetImageCallback() {

			@Override
			public void getImageSuccess(Bitmap _bm, String _url) {
				if (_bm != null) {
					// dstWidth only serves as a zero check. With a height of 0, as before layout,
					// nothing is set. The full bitmap is shown, and CENTER_CROP fits it to the
					// view.
					float dstHeight = getHeight();
					float dstWidth = (dstHeight / _bm.getHeight())
							* _bm.getWidth();

					if (Math.round(dstWidth) != 0 && Math.round(dstHeight) != 0) {

						rmsListitemImgView.getRealImageView().setScaleType(
								ImageView.ScaleType.CENTER_CROP);
						rmsListitemImgView.getRealImageView().setImageBitmap(
								_bm);
					}
				}
			}

			// Failure and cancellation leave the current image as it is.
			@Override
			public void getImageFailed(String _url) {
			}

			@Override
			public void getImageCancelled(String _url) {
			}
		});

		// An empty listener makes the root clickable before any real listener is set.
		root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	public void setRootBackgroundByThemeID(int themeID) {
		// IDs 201 to 204 pick the chief, trend, events and mood resources. Any other ID falls back
		// to the chief resources of 201.
		switch (themeID) {
		case 201: // chief theme
			this.root.setBackgroundResource(R.drawable.chief_theme_box);
			this.indicator.setBackgroundResource(R.drawable.chief_cell_bg_normal);
			this.descLabel.setTextAppearance(getContext(), R.style.overview_chef_theme_cell_textview);
			break;
		case 202: // trend theme
			this.root.setBackgroundResource(R.drawable.trend_theme_box);
			this.indicator.setBackgroundResource(R.drawable.trend_cell_bg_normal);
			this.descLabel.setTextAppearance(getContext(), R.style.overview_trend_theme_cell_textview);
			break;
		case 203: // events theme
			this.root.setBackgroundResource(R.drawable.event_theme_box);
			this.indicator.setBackgroundResource(R.drawable.event_cell_bg_normal);
			this.descLabel.setTextAppearance(getContext(), R.style.overview_event_theme_cell_textview);
			break;
		case 204: // mood theme
			this.root.setBackgroundResource(R.drawable.mood_theme_box);
			this.indicator.setBackgroundResource(R.drawable.mood_cell_bg_normal);
			this.descLabel.setTextAppearance(getContext(), R.style.overview_trend_theme_cell_textview);
			break;
		default: // Default is Chief Theme
			this.root.setBackgroundResource(R.drawable.chief_theme_box);
			this.indicator.setBackgroundResource(R.drawable.chief_cell_bg_normal);
			this.descLabel.setTextAppearance(getContext(), R.style.overview_chef_theme_cell_textview);
			break;
		}
	}

	public void setRMSListitemTitle(String _title) {
		// A null title is ignored, so the previous text stays. The description setter below works
		// the same way.
		if (rmsListitemTitle != null && _title != null) {
			rmsListitemTitle.setText(_title);
		}
	}

	public void setRMSListitemDesc(String _desc) {
		if (rmsListitemDesc != null && _desc != null) {
			rmsListitemDesc.setText(_desc);
		}
	}

	public void setRMSListitemImage(String _url) {

		// A null or empty URL is ignored, so any earlier image stays. Otherwise the load uses
		// ImageCacheManager.IMAGE_RETRY_TIMES as its retry count.
		if(!StringUtil.isStringNullOrNoLength(_url))
			rmsListitemImgView.loadImageFromUrlWithRetry(_url, true, ImageCacheManager.IMAGE_RETRY_TIMES);
	}
}
