/*
 * Lets the user pick a rating from 1 to 5 by dragging a seek bar that snaps to notches 25 apart.
 * Touches go to an invisible seek bar whose progress is copied to the visible one, which moves a
 * hint bubble and fills five dots. Positioning needs the bar's width, so the initial value from
 * setRating is applied only on the first window focus change, after layout. getRating turns the
 * visible bar's progress back into a rating.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvitix.android.cn.R;

public class ReviewRatingCell extends RelativeLayout {
	private final String TAG = "ReviewRatingCell";
	private ImageView dot0;
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private ImageView dot4;
	private SeekBar seekbar;
	private SeekBar seekbarInvis;
	private RelativeLayout hintGrid;
	private TextView hint;
	private TextView title;
	private ImageView hintImg;
	/**
	 * Progress applied on first show; the default 50 maps to rating 3, and setRating overwrites it
	 * until then.
	 */
	private int firstInitValue = 50;
	
	public ReviewRatingCell(Context context) {
		super(context);
		init(null);
	}

	public ReviewRatingCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ReviewRatingCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

	private void init(AttributeSet attrs) {
		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.module_review_rating_cell, this);
		title = (TextView) findViewById(R.id.title);
		dot0 = (ImageView) findViewById(R.id.dot0);
		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		dot3 = (ImageView) findViewById(R.id.dot3);
		dot4 = (ImageView) findViewById(R.id.dot4);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbarInvis = (SeekBar) findViewById(R.id.seekbar_invis);
		// Only this hidden bar receives touches; each callback mirrors its progress onto the
		// visible bar through moveByProgress, and the hint shows only while a finger is down.
		seekbarInvis.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.d(TAG,"onStopTrackingTouch:"+seekBar.getProgress());
				// Snapping reads the visible bar, which moveByProgress has kept equal to the
				// hidden bar's progress.
				smoothFinish();
				if (hint != null) {
					hint.setVisibility(GONE);
				}
				if (hintImg != null) {
					hintImg.setVisibility(GONE);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.d(TAG,"onStartTrackingTouch:"+seekBar.getProgress());
				moveByProgress(seekBar.getProgress());
				if (hint != null) {
					hint.setVisibility(VISIBLE);
				}
				if (hintImg != null) {
					hintImg.setVisibility(VISIBLE);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
				moveByProgress(progress);
				Log.d(TAG,"onProgressChanged:"+progress);
			}
		});
		
		hintGrid = (RelativeLayout) findViewById(R.id.hint_grid);
		hint = (TextView) findViewById(R.id.hint);
		hintImg = (ImageView) findViewById(R.id.hint_img);
		if (hint != null) {
			hint.setVisibility(View.GONE);
		}
		if (hintImg != null) {
			hintImg.setVisibility(View.GONE);
		}
		if(attrs!=null)
		{
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomItem);
			int resId = a.getResourceId(0, 0);
		    String tmpStr;
			try {
				tmpStr = getContext().getResources().getString(resId);
				if(tmpStr != null && tmpStr.length() > 0 && title != null){
					title.setText(tmpStr);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			boolean showSep = a.getBoolean(17, true);
			if(!showSep)
				hideSep(true);
			a.recycle();
		}
	}
	
	/**
	 * Set after the first window focus change; from then on setRating has no effect.
	 */
	private boolean firstInit = false;
	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		super.dispatchWindowFocusChanged(hasFocus);
		// Runs once, because by the first focus change the seek bar has been laid out and has the
		// width that moveByProgress needs.
		if(!firstInit)
		{
			firstInitAfterShow();
			firstInit = true;
		}
	}

	public void firstInitAfterShow()
	{
		seekbar.setProgress(firstInitValue);
		moveByProgress(firstInitValue);
	}
	
	/**
	 * Rounds to the nearest notch of 25. Example: 60 / 25 = 2.4 rounds to 2, giving 50; 63 / 25 =
	 * 2.52 rounds to 3, giving 75.
	 */
	private void smoothFinish()
	{
		int p = seekbar.getProgress();
		seekbar.setProgress(((int)Math.round((double)p/25))*25);
		moveByProgress(((int)Math.round((double)p/25))*25);
	}
	
	private void moveByProgress(int p)
	{
		// Progress is set before the width check, so the visible bar updates even before layout,
		// while the hint and dots wait.
		seekbar.setProgress(p);
		if(hintGrid==null)
			return;
		int w = seekbar.getWidth();
		if(w==0)
			return;
		Log.d(TAG,"moveByProgress:"+p);
		int pad0 = (int) getResources().getDimension(R.dimen.hint_grid_init_padding);
		int pad1 = (int) getResources().getDimension(R.dimen.hint_grid_center_padding);
		int pad2 = (int) getResources().getDimension(R.dimen.hint_grid_end_padding);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)hintGrid.getLayoutParams();
		// Places the hint over the thumb: the left margin is the start padding plus p percent of
		// the usable width, less the centering pad, and the −400 top margin lifts it above the
		// bar. Example: width 500, start and end pads 20, centre pad 30 and p 50 give 20 + 230 −
		// 30 = 220.
		params.setMargins(pad0+(w-pad0-pad2)*p/100-pad1, -400, 0, 0);
		hintGrid.setLayoutParams(params);
		// Shows the rating that the progress rounds to, 1 to 5 over 0 to 100.
		hint.setText(""+(((int)Math.round((double)p/25))+1));
		// Dot k turns green once progress reaches 25 × k, so at 60 the first three dots are green.
		if(dot0!=null)
			dot0.setImageResource(p<0?R.drawable.circle_empty:R.drawable.circle_green);
		if(dot1!=null)
			dot1.setImageResource(p<25?R.drawable.circle_empty:R.drawable.circle_green);
		if(dot2!=null)
			dot2.setImageResource(p<50?R.drawable.circle_empty:R.drawable.circle_green);
		if(dot3!=null)
			dot3.setImageResource(p<75?R.drawable.circle_empty:R.drawable.circle_green);
		if(dot4!=null)
			dot4.setImageResource(p<100?R.drawable.circle_empty:R.drawable.circle_green);
	}
	

	public void hideSep(boolean hide) {
		View v = findViewById(R.id.sep2);
		if (v != null) {
			v.setVisibility(hide ? GONE : VISIBLE);
		}
	}

	/**
	 * Only stored for the first show; ratings 1 to 5 map to progress 0 to 100, so 4 gives 75.
	 */
	public void setRating(int rating) {
		if(!firstInit)
			firstInitValue = (rating-1)*25;
	}

	/**
	 * Rounds the visible bar's progress to a notch and adds one, so 60 gives 3.
	 */
	public int getRating() {
		int p = seekbar.getProgress();
		return ((int)Math.round((double)p/25))+1;
	}

	public void setText(String text) {
		title.setText(text);
	}
	
	public void setText(int res) {
		title.setText(res);
	}
}
