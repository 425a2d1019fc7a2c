/*
 * A three-button tab bar for info, review and photo that keeps one button checked and reports the
 * choice to an outside listener as index 1, 2 or 3. init inflates the layout, finds the buttons
 * and attaches one shared check-change listener to all three. That listener unchecks the previous
 * current button, checks the tapped one and notifies. setSelection changes checked state without
 * notifying anyone, while selectItemByState goes through the shared listener so the outside
 * listener fires. restaurantDetailUpdated rewrites the review and photo labels from the detail's
 * counts, and setTheme and resetTheme restyle the background and the buttons.
 */
package com.norvitix.android.cn.activity.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;

public class OverviewTabSelectionView extends OverviewRelativeBaseView {
	public interface OnSelectionChangedListener {
		void onSelectionChanged(int btnIndex);
	}

	/**
	 * Background view whose drawable is swapped by setTheme and resetTheme.
	 */
	private View rootBG;

	private OverviewTabButtonView.OnCheckChangedListener checkChangedListener;

	OverviewTabButtonView info;
	OverviewTabButtonView review;
	OverviewTabButtonView photo;
	OverviewTabSelectionView.OnSelectionChangedListener outsideListener;
	/**
	 * The currently checked button; null until the first selection.
	 */
	OverviewTabButtonView current;

	public OverviewTabSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public OverviewTabSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public OverviewTabSelectionView(Context context) {
		super(context);
		init(null);
	}

	public void setOnSelectionChangedListener(OverviewTabSelectionView.OnSelectionChangedListener _listener) {
		outsideListener = _listener;
	}

	@Override
	protected void init(AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(2130903167, this);

		rootBG = findViewById(2131493506);

		// One listener instance serves all three buttons, so the tapped button is found by
		// identity. Example: with info current, tapping review unchecks info, sets current to
		// review and btnIndex to 2, checks review and sends 2. A button matching none of the three
		// leaves btnIndex at 0 and re-checks the old current.
		checkChangedListener = new OverviewTabButtonView.OnCheckChangedListener() {

			@Override
			public void onCheckedChanged(OverviewTabButtonView butonView, boolean isChecked) {
				Log.d("tabtab", "kim: current = " + current);
				Log.d("tabtab", "kim: butonView = " + butonView);

				int btnIndex = 0;
				if (current != null) {
					// Unchecking before reassigning keeps at most one button checked.
					current.setIsChecked(false);
				}
				if (info == butonView) {
					current = info;
					btnIndex = 1;
				}

				if (review == butonView) {
					current = review;
					btnIndex = 2;
				}

				if (photo == butonView) {
					current = photo;
					btnIndex = 3;
				}
				if (current != null) {
					current.setIsChecked(true);
				}

				if (outsideListener != null) {
					outsideListener.onSelectionChanged(btnIndex);
				}
			}
		};

		info = (OverviewTabButtonView) findViewById(2131493486);

		// Info shows only its upper line; review and photo move their title to the lower line
		// until restaurantDetailUpdated sets counts.
		info.setLowerTextView(null);

		info.SetOnCheckChangedListener(checkChangedListener);

		review = (OverviewTabButtonView) findViewById(2131493487);
		review.setLowerTextView(review.getTitleText());
		review.setUpperTextView(null);
		review.SetOnCheckChangedListener(checkChangedListener);

		photo = (OverviewTabButtonView) findViewById(2131493488);
		photo.setLowerTextView(photo.getTitleText());
		photo.setUpperTextView(null);
		photo.SetOnCheckChangedListener(checkChangedListener);
	}

	@Override
	protected void restaurantDetailUpdated(RestaurantDetail detail) {
		// A null detail leaves the labels as they are.
		if (detail != null) {
			int reviewNum = 0;
			int photoNum = 0;

			// A null or non-numeric count throws, is logged, and leaves the count at 0, which
			// selects the label-only layout below.
			try {
				reviewNum = Integer.parseInt(detail.reviewCount);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				photoNum = Integer.parseInt(detail.photoCount);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Example: reviewCount "12" shows "12" above the review label; "0" or an unparsable
			// value shows the label alone on the upper line and empties the lower one.
			if (reviewNum > 0) {
				review.setUpperTextView("" + reviewNum);
				review.setLowerTextView(getResources().getString(2131165574));
			} else {
				review.setUpperTextView(getResources().getString(2131165574));
				review.setLowerTextView(null);
			}

			if (photoNum > 0) {
				photo.setUpperTextView("" + photoNum);
				photo.setLowerTextView(getResources().getString(2131165575));
			} else {
				photo.setUpperTextView(getResources().getString(2131165575));
				photo.setLowerTextView(null);
			}
		}

	}

	public void setPoiId(String poiId) {
	}

	/**
	 * Sets checked states and current directly; unlike selectItemByState it does not call the
	 * outside listener.
	 */
	public void setSelection(OverviewViewListAdapter.OverviewTabState currentTab) {
		switch (currentTab) {
			case info:
				info.setIsChecked(true);
				review.setIsChecked(false);
				photo.setIsChecked(false);
				current = info;
				break;
			case review:
				info.setIsChecked(false);
				review.setIsChecked(true);
				photo.setIsChecked(false);
				current = review;
				break;
			case photo:
				info.setIsChecked(false);
				review.setIsChecked(false);
				photo.setIsChecked(true);
				current = photo;
				break;
		}
	}

	public void resetData() {

		// Points current back to info only after a tab has been selected; the buttons' checked
		// states are not touched.
		if (current != null) {
			current = info;
		}
	}

	public void resetTheme() {
		rootBG.setBackgroundResource(2130837653);

		info.restartTheme();
		review.restartTheme();
		photo.restartTheme();
	}

	/**
	 * All three buttons get the same theme id; ids 201 to 204 pick their own background, and any
	 * other id falls back to the 201 background.
	 */
	public void setTheme(int ThemeID) {
		info.setTheme(ThemeID);
		review.setTheme(ThemeID);
		photo.setTheme(ThemeID);

		switch (ThemeID) {
			case 201:
				rootBG.setBackgroundResource(2130837658);
				break;
			case 202:
				rootBG.setBackgroundResource(2130837656);
				break;
			case 203:
				rootBG.setBackgroundResource(2130837655);
				break;
			case 204:
				rootBG.setBackgroundResource(2130837657);
				break;
			default:
				rootBG.setBackgroundResource(2130837658);
				break;
		}
	}

	/**
	 * Runs the shared check-change listener, so the checked state, current and the outside
	 * listener's index all update as if the button were tapped.
	 */
	public void selectItemByState(OverviewViewListAdapter.OverviewTabState currentTab) {
		if (checkChangedListener != null) {
			switch (currentTab) {
				case info:
					checkChangedListener.onCheckedChanged(info, true);
					break;
				case review:
					checkChangedListener.onCheckedChanged(review, true);
					break;
				case photo:
					checkChangedListener.onCheckedChanged(photo, true);
					break;
			}
		}

	}
}
