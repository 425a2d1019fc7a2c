/*
 * Abstract base activity for a refine-search screen that shows a column of criterion cells and a
 * confirm bar with OK and cancel buttons. Tapping a cell disables the other cells, slides the
 * confirm bar down and slides in a detail panel from the right. Depending on the cell's type, the
 * panel holds a filterable list, a checkbox view, a price-range view or a keyword view. Choosing
 * an item, pressing back or pressing the price-range Done button slides the panel out again and
 * re-enables the cells. OK either returns the subclass's condition string to the caller and stores
 * the state in SearchManager, or in open-search mode starts the result list. A touch-blocking
 * loading overlay stays up until the search-data insert has finished.
 */
package com.norvitix.android.cn.activity.search;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.R;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.restaurant.AmericanExpressActivity;
import com.norvitix.android.cn.activity.restaurant.SearchResultListActivity;
import com.norvitix.android.cn.activity.search.DetailSearchCell.SearchType;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.BookmarkManager;
import com.norvitix.android.cn.manager.BuffetManager;
import com.norvitix.android.cn.manager.CouponManager;
import com.norvitix.android.cn.manager.HotpotManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.search.SearchItem;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.ui.menu.DropDownHeader;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the cells (initiateSearchCell), the condition string, state save and restore,
 * reset, and the keyword-view setup; the state fields below are shared by click handling,
 * loadDetailPage and cancel.
 */
public abstract class RefineSearchBaseActivity extends AndroidProjectFrameworkActivity {
	
	/**
	 * bottomGrid is the OK/cancel bar; detailGrid is the sliding panel, whose list, hint and other
	 * containers are switched by loadDetailPage.
	 */
	RelativeLayout bottomGrid, detailGrid, detailListContainer, detailHintContainer, detailOtherContainer;
    EditText searchText;
    /**
     * Set in cellClicked just before loadDetailPage; list item clicks write their selection into
     * this cell.
     */
    DetailSearchCell currentCell;
    SearchDetailAdapter adapter;
    ListView detailSearchList;
    LinearLayout cellGrid;
    View cancelDetailView;
    
    TextView okBtn, cancelBtn;
    
	/**
	 * Stays null unless a keywords cell was added through addCell, which is why every use checks
	 * it.
	 */
	protected DetailSearchKeywordView keywordView = null;
	DetailSearchCheckboxView checkboxView = null;
	DetailSearchPriceRangeView priceRangeView = null;
	
	private TranslateAnimation showDetailAnim, hideDetailAnim, showConfirmAnim, hideConfirmAnim;
	/**
	 * True from the moment a panel starts sliding in until cancel() runs; blocks a second panel
	 * and makes back and the text button close the panel instead of leaving.
	 */
	private boolean showingDetail = false;   
	/**
	 * Every cell passed to addCell, in insertion order; loops over it take the first or last match
	 * of a type, so order decides which area or district cell is used.
	 */
	List<DetailSearchCell> cellList = new ArrayList<DetailSearchCell>();    
    
    /**
     * Recomputed on each loadDetailPage; hideBtn, recoverBtn, cancel and onTextBtnPressed read it
     * to manage the header Done button.
     */
    boolean priceRange;
	private AnimationDrawable anim = null;
	private ImageView loadingImg;
	/**
	 * Read from the "search" extra; in okPressed it decides between returning a result and opening
	 * the result list.
	 */
	private boolean openSearch = false;
	/**
	 * Cleared in both callbacks, so onDestroy only cancels a request that is still running.
	 */
	protected ORAPITask mainRequest = null;
	protected String fromPage = null;
	protected String currentPageName = null;
	private CompleleInsertReceiver mCompleleInsertReceiver;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Read from the "search_key" extra, the same key okPressed writes when returning a result;
	 * here it is only logged.
	 */
	private String refineCondition;
	
	private void logCat(String log) {
		LogController.log("RefineSearchBaseActivity >>> " + log);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.refine_search_main_grid,
				null);

		adapter = new SearchDetailAdapter(this, null, "");

		cellGrid = (LinearLayout) findViewById(R.id.cell_grid);

		initiateDetailGrid();

		initiateSearchCell();

		okBtn = (TextView) findViewById(R.id.search_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				okPressed();
			}
		});

		
		cancelBtn = (TextView) findViewById(R.id.search_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelPressed();
			}
		});
		
		bottomGrid = (RelativeLayout) findViewById(R.id.bottom_grid);
		
		initAnimation();
		
		// Only the bookmark subclass fetches the bookmark category list here; the JSON result is
		// stored through BookmarkManager.
		if (this instanceof MyBookmarkSearchActivity) {
			mainRequest = BookmarkManager.getBookmarkCategoryList(this, false, new ORAPITaskCallback() {
				
				@Override
				public void onResultFail(Object obj) {
					mainRequest = null;
				}
				
				@Override
				public void onPostExecuteCallback(String result) {
					mainRequest = null;
					BookmarkManager.saveBookmarkPoiListFromJSONString(result);
				}
			});
		}

		loadingView = (RelativeLayout) findViewById(R.id.refine_search_loading_view);
		loadingImg = (ImageView)findViewById(R.id.loading_img);
		// The loading image's drawable must be an AnimationDrawable for this cast; it is set to
		// loop and is started and stopped in onWindowFocusChanged.
		if (loadingImg != null){
			anim = (AnimationDrawable)loadingImg.getDrawable();
			anim.setOneShot(false);
		} 
		// Returning true consumes every touch, so while the overlay is visible nothing underneath
		// can be tapped.
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Hides the keyword keyboard before the header menu opens; closing needs no action.
		header.dropDownHeaderCallback = new DropDownHeader.DropDownHeaderCallback() {
			@Override
			public void onDropDownHeaderWillOpenMenu() {
				hideKeyboard();
			}
			@Override
			public void onDropDownHeaderWillCloseMenu() {
			}
			
		};
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			openSearch = extras.getBoolean("search", false);
			logCat((openSearch ? "is" : "isn't") + " open search case");
			refineCondition = extras.getString("search_key");
			Log.d("RefineSearchBaseActivity", String.format("refineCondition: %s", refineCondition));
		}
		// State exists only after a non-open-search OK and is cleared by cancelPressed; restoring
		// it makes the screen reopen with the previous choices.
		if (SearchManager.getInstance().getSearchState() != null) {
			restoreSearchState(SearchManager.getInstance().getSearchState());
			if (keywordView != null)
				restoreKeywordView();
		}
		// The loading overlay always starts visible. It is hidden in onResume when no insert is
		// running, or else when the NORVITIX.INSERT_DB_ACTION broadcast arrives.
		showLoading();
		
		// Enables OK only when the subclass builds a non-empty condition.
		checkSearchBtnState();
		
		// Registered here and unregistered in onDestroy; the broadcast hides the loading overlay.
		mCompleleInsertReceiver = new CompleleInsertReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NORVITIX.INSERT_DB_ACTION");
		registerReceiver(mCompleleInsertReceiver, intentFilter);
	}
	
	/**
	 * Does nothing when there is no keyword view or it has no edit text.
	 */
	public void hideKeyboard() {
		if (keywordView != null) {
			EditText editTextView = keywordView.getKeyword();
			if (editTextView != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
			}
		}
	}
	
	/**
	 * Hook for subclasses to refill the keyword view after state is restored; empty by default.
	 */
	protected void restoreKeywordView() {}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		if (hasFocus) {
			if (anim != null) anim.start();
		}
		else {
			if (anim != null) anim.stop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// While the static insert flag is still set, the overlay stays up until the broadcast
		// arrives.
		if (!SearchManager.insertingSearchData) {
			hideLoading();
		}
	}

	@Override
	protected void onDestroy() {
		// Only an ORAPIGetTask has its data released and is cancelled; other task kinds are left
		// as they are.
		super.onDestroy();

		if (mCompleleInsertReceiver!=null) {
			unregisterReceiver(mCompleleInsertReceiver);
		}
		
		if (mainRequest!=null && mainRequest instanceof ORAPIGetTask) {
			((ORAPIGetTask)mainRequest).releaseTaskData();
			mainRequest.cancel(true);
			mainRequest = null;
			Log.i("RefineSearchBaseActivity", "RefineSearchBaseActivityonDestroy---releaseTaskData");
		}
	}
	
	protected void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Without open search, the state is saved into a bundle, kept in SearchManager for the next
	 * onCreate, and the condition is returned under "search_key" before finishing. With open
	 * search, the state is not saved; the condition goes to the result list as "condition" and
	 * this activity stays open.
	 */
	protected void okPressed() {
		logCat("okPressed " + openSearch);
		
		String condition = getSearchCondition();		
		
		Bundle bundle = new Bundle();
		
		if (!openSearch) {
			saveSearchState(bundle);			
			SearchManager.getInstance().setSearchState(bundle);	
			
			Intent returnIntent = new Intent();
			returnIntent.putExtra("search_key", condition);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		else {
			trackGaSearchToSR1();
			
			Intent intent = new Intent(this, SearchResultListActivity.class);			
			
			bundle.putString("condition",condition);
			
			intent.putExtras(bundle);			
						
			startActivity(intent);			
		}
	}
	
	/**
	 * Contract for subclasses: save and restore state through a Bundle, build the condition string
	 * (empty disables OK) and reset all selections.
	 */
	public abstract void saveSearchState(Bundle bundle);
	public abstract void restoreSearchState(Bundle bundle);
	protected abstract String getSearchCondition();
	protected abstract void resetSearch();
	/**
	 * Hook called just before the result list is started in open-search mode; empty by default.
	 */
	protected void trackGaSearchToSR1() {}
	
	@Override
	public View getRootView() {
		if (this.root == null) {
			root = (RelativeLayout) findViewById(R.id.refine_search_ground);
		}
		return root;
	}
			
	/**
	 * Clears the stored state so the next screen starts empty, then lets the subclass reset its
	 * cells; only the advanced-search subclass rechecks the OK button.
	 */
	private void cancelPressed() {
		SearchManager.getInstance().setSearchState(null);
		resetSearch();
		if (this instanceof SearchAdvancedSearchActivity) {
			checkSearchBtnState();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setSearchBtnState(boolean enable) {
		if (okBtn != null) {
			if (okBtnEnableDrawable == null) {
				okBtnEnableDrawable = getResources().getDrawable(R.drawable.btn_done_normal);
			}
			if (okBtnDisableDrawable == null) {
				okBtnDisableDrawable = getResources().getDrawable(R.drawable.search_ok_btn_gray);
			}
			okBtn.setEnabled(enable);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // require API 16 for this
				if (enable) {
					okBtn.setBackground(okBtnEnableDrawable);
				} else {
					okBtn.setBackground(okBtnDisableDrawable);
				}
			} else {
				if (enable) {
					okBtn.setBackgroundDrawable(okBtnEnableDrawable);
				} else {
					okBtn.setBackgroundDrawable(okBtnDisableDrawable);
				}
			}
		}
	}
	
	/**
	 * Goes through onBackPressed, so an open panel is closed by cancel() instead of the activity
	 * finishing.
	 */
	public void closeKeywordPop() {
		this.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		overrideAsEnterAnimation();
	}
	
	@Override
	protected void languageChanged() {
		
	}
	
	/**
	 * Each cell gets full width and the cell_size dimension as height. Cells get different click
	 * wiring by type, and every cell, whatever its type, is added to both the grid and cellList.
	 */
	protected void addCell(DetailSearchCell cell) {
		if (cell==null) return;
		int h = (int)(getResources().getDimension(R.dimen.cell_size));
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						h);
		cell.setLayoutParams(layoutParams);
		
		if (cell!=null) {
			switch (cell.type) {
			// refine_search cells get no click listener, so tapping them opens nothing.
			case refine_search:
				cell.setOnClickListener(null);
				break;
			case keywords:
				// Creates a new keyword view for each keywords cell and adds it to
				// detailOtherContainer, which must already exist.
				initiateKeywordGrid();
				cell.setOnClickListener(cellClickListener);
				break;
			case ae:
				// The ae cell opens its own activity, tagged with the selection page as its
				// origin, instead of a detail panel.
				cell.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RefineSearchBaseActivity.this, AmericanExpressActivity.class);
						intent.putExtra("key_from_page", "value_search_selection_page");
						startActivity(intent);
						overrideAsEnterAnimation();
					}
				});
				break;
			// addCell leaves the listener of these two types unchanged.
			case online_reservation:
				break;
			case hotpot_condition:
				break;
			default:
				cell.setOnClickListener(cellClickListener);
				break;
			}
		}
				
		// Order of addition fixes the order of cellList, which the type lookups depend on.
		if (cellGrid != null) {			
			cellGrid.addView(cell);	
		}
		if (cellList != null) {
			cellList.add(cell);
		}
		
		
	}

	/**
	 * Wires the detail panel: every edit of the filter field re-filters the adapter, and the list,
	 * the cancel view and the other views are created here once.
	 */
	private void initiateDetailGrid() {		
		detailGrid = (RelativeLayout) findViewById(R.id.detail_grid);

		searchText = (EditText) findViewById(R.id.search_search_text);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				adapter.updateSearch(s.toString());
			}
		});
	    
	    cancelDetailView = findViewById(R.id.search_cancel_btn_detail);	 
	    if (cancelDetailView != null) {
	    	cancelDetailView.setOnClickListener(new View.OnClickListener() {	
				
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
	    }
	    
		detailListContainer = (RelativeLayout) findViewById(R.id.detail_list_container);
		detailHintContainer = (RelativeLayout) findViewById(R.id.detail_hint_container);
	    detailSearchList = (ListView) findViewById(R.id.detail_search_list);
	    detailSearchList.setAdapter(adapter);
	    // setSelected reports whether the selection changed. A changed area clears the last
	    // landmark and district cells found, and in the th, id, ph, my and in regions it clears
	    // every district cell. A changed district clears every landmark cell. For example, picking
	    // a new area after a district and landmark were chosen leaves both empty, since the
	    // district list is built from the selected area. Each click then closes the panel.
	    detailSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean updated = currentCell.setSelected(adapter.getSelectedItem(position));
				if (updated)
					okBtn.setEnabled(true);
				
				if (currentCell.type == SearchType.area) {
					DetailSearchCell landmarkCell = null;
					DetailSearchCell districtCell = null;
					for (DetailSearchCell c : cellList) {
						if (updated) {
							if (c.type == SearchType.landmark) {						
									landmarkCell = c;
							}
							if (c.type == SearchType.district) {
									districtCell = c;
							}
						}
					}
					
					if (landmarkCell != null) {
						landmarkCell.setSelected(null);
					}
					if (districtCell != null) {
						districtCell.setSelected(null);
					}
					
					if (Constants.REGION.equals("th") || Constants.REGION.equals("id") || Constants.REGION.equals("ph") || Constants.REGION.equals("my") || Constants.REGION.equals("in")) {
						for (DetailSearchCell c : cellList) {
							if (updated) {
								if (c.type == SearchType.district) {						
									c.setSelected(null);
								}
							}
						}
					}
				}
				
				if (currentCell.type == SearchType.district) {
					for (DetailSearchCell c : cellList) {
						if (updated) {
							if (c.type == SearchType.landmark) {						
									c.setSelected(null);
							}
						}
					}
					
				}
				
				cancel();
			}
		});
	    
	    // The checkbox and price-range views start hidden; loadDetailPage decides which view is
	    // visible.
	    detailOtherContainer = (RelativeLayout) findViewById(R.id.detail_other_container);
	    initiateCheckboxGrid();
	    initiatePriceRangeGrid();
	}

	protected abstract void initiateSearchCell();

	/**
	 * The subclass configures the keyword view before it is added to the container.
	 */
	private void initiateKeywordGrid() {
		keywordView = new DetailSearchKeywordView(this);
		initKeywordGrid(keywordView);
		detailOtherContainer.addView(keywordView);
	}

	protected abstract void initKeywordGrid(DetailSearchKeywordView keywordView);

	private void initiateCheckboxGrid() {
		checkboxView = new DetailSearchCheckboxView(this);
		checkboxView.setVisibility(View.GONE);
		detailOtherContainer.addView(checkboxView);
	}
	
	private void initiatePriceRangeGrid() {
		priceRangeView = new DetailSearchPriceRangeView(this);
		priceRangeView.setVisibility(View.GONE);
		detailOtherContainer.addView(priceRangeView);
	}

	/**
	 * All four slides last 500 ms. The detail panel moves in from one parent width to the right
	 * and back out again. The confirm bar moves down by its own height to hide and back up to
	 * show. Visibility is set to VISIBLE at the start of a show and to GONE at the end of a hide.
	 */
	private void initAnimation() {
		showDetailAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		AnimationListener showListener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				detailGrid.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		};
		showDetailAnim.setAnimationListener(showListener);
		showDetailAnim.setDuration(500);

		hideDetailAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		AnimationListener hideListener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				detailGrid.setVisibility(View.GONE);
				// Runs only after the hide slide has ended, so header buttons and the OK state
				// come back once the panel is gone.
				detailPageHidden();
			}
		};
		hideDetailAnim.setAnimationListener(hideListener);
		hideDetailAnim.setDuration(500);

		showConfirmAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		AnimationListener showConfirmListener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				bottomGrid.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		};
		showConfirmAnim.setAnimationListener(showConfirmListener);
		showConfirmAnim.setDuration(500);

		hideConfirmAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		AnimationListener hideConfirmListener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				bottomGrid.setVisibility(View.GONE);
			}
		};
		hideConfirmAnim.setAnimationListener(hideConfirmListener);
		hideConfirmAnim.setDuration(500);		
	}
		
	/**
	 * Enables OK exactly when getSearchCondition returns a non-empty string.
	 */
	public void checkSearchBtnState() {
		setSearchBtnState(!StringUtil.isStringEmpty(getSearchCondition()));
	}
	
	/**
	 * Shared by every cell that opens a detail panel.
	 */
	View.OnClickListener cellClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cellClicked(v);
		}
	};
	
	/**
	 * Two guards come first. In the th, id, ph, my and in regions, a district cell whose landmark
	 * flag is off shows a "select area first" popup, except in the coupon and bookmark subclasses.
	 * A landmark cell with the flag off shows a "select landmark first" popup. Otherwise every
	 * other cell is disabled until cancel(), and the panel opens only if none is already showing.
	 */
	private void cellClicked(View cell) {
		DetailSearchCell theCell = (DetailSearchCell) cell;
		
		if ( (Constants.REGION.equals("th") || Constants.REGION.equals("id") || Constants.REGION.equals("ph") || Constants.REGION.equals("my") || Constants.REGION.equals("in")) && theCell.type == SearchType.district && !theCell.getLandmarkEnabled()
				&& !getClass().equals(CouponSearchActivity.class) && !getClass().equals(MyBookmarkSearchActivity.class)) {
			PopupHelper.showPopup(RefineSearchBaseActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000, null, R.string.popup_msg_select_area_first, null, R.string.button_ok, null, 0);
			return;
		}
		
		if (theCell.type == SearchType.landmark && !theCell.getLandmarkEnabled())
		{
			PopupHelper.showPopup(RefineSearchBaseActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000, null, R.string.popup_msg_select_landmark_first, null, R.string.button_ok, null, 0);
			return;
		}
		
		for (DetailSearchCell c : cellList) {
			cellClicked(c, cell);
		}
		
		if (!showingDetail) {
			showingDetail = true;			
			bottomGrid.startAnimation(hideConfirmAnim);
			detailGrid.startAnimation(showDetailAnim);
			// Clearing the filter before loadDetailPage means updateList receives an empty filter
			// string.
			searchText.setText("");
			currentCell = theCell;
			loadDetailPage(theCell);
		}		
		checkSearchBtnState();
	}
	
	
	/**
	 * Called from the end of the hide slide.
	 */
	private void detailPageHidden() {
		recoverBtn();
		checkSearchBtnState();
	}

	/**
	 * Three early paths exist: keywords shows only the keyword view, checkbox types show the
	 * checkbox view, and price-range types show the range view. Every other type shows the
	 * filterable list. priceRange is computed before hideBtn because hideBtn reads it.
	 * showSearchGrid is false for short fixed lists such as price and buffet_period, which hides
	 * the filter field.
	 */
	private void loadDetailPage(DetailSearchCell cell) {
		
		SearchType type = cell.type;
		
		logCat("loadDetailPage");
		
		List<SearchItem> list = null;
		boolean isCheckbox = false;
		boolean showSearchGrid = true;
		//check price range box case
		priceRange = type.equals(SearchType.buffet_price_range) || type.equals(SearchType.hotpot_price_range);
		
		hideBtn();
		
		switch (type) {
		case refine_search:
			break;
		case bookmark_type:
			list = BookmarkManager.getBookmarkCategoryListWithKeyword("");
			break;
		case area:
			list = SearchManager.getAreaListWithKeyword("");
			break;
		// Uses the first area cell that has a selection. Its search id is the area id and its
		// group id the group. In sg, an empty group id lists all districts alphabetically;
		// otherwise the list is filtered by the area id, which stays null when no area is
		// selected.
		case district:
			String districtId = null;
			String groupId = null;
			for (DetailSearchCell c : cellList) {
				if (c.type == SearchType.area && c.getSelected() != null) {
					districtId = c.getSelected().itemSearchId;
					groupId = c.getSelected().itemGroupId;
					break;
				}
			}
			if (Constants.REGION.equals("sg")) {
				if (StringUtil.isStringEmpty(groupId)) {
					list = SearchManager.getDistrictListInAlphabeticalOrder();
				}
				else {
					list = SearchManager.getDistrictListWithAreaId(districtId, "");
				}
			}
			else {
				list = SearchManager.getDistrictListWithAreaId(districtId, "");
			}
			break;
		case landmark:
			list = getLandmarkArrayWithKeyword("");
			break;
		case cuisine:
			list = SearchManager.getCuisineListWithKeyword("");
			break;
		case dish:
			list = SearchManager.getDishListWithKeyword("");
			break;
		case price:
			list = SearchManager.getPriceRangeList();
			showSearchGrid = false;
			break;
		case buffet_tag:
			list = BuffetManager.getBuffetSpecialDayList();
			isCheckbox = true;
			break;
		case buffet_category:
			list = BuffetManager.getBuffetCategoryList();
			break;
		case buffet_period:
			list = BuffetManager.getBuffetPriceTypeList();
			showSearchGrid = false;
			break;
		case buffet_price_range:
			priceRange = true;
			break;
		case hotpot_category:
			list = HotpotManager.getHotpotFoodList();
			break;
		case hotpot_cuisine:
			list = HotpotManager.getHotpotCategoryList("");
			break;
		case hotpot_price:
			list = SearchManager.getPriceRangeList();
			showSearchGrid = false;
			break;
		// Builds a fresh list: one leading item with an empty search id, whose status and two
		// names come from string resources, followed by all coupon types.
		case coupon_type:
			
			List<SearchItem> tmplist = CouponManager.getCouponTypeList();
			list = new ArrayList<SearchItem>();
			showSearchGrid = false;
			
			SearchItem nitem = new SearchItem();
			
			nitem.itemSearchId = "";
			nitem.itemStatus = getResources().getString(2131165921);
			nitem.itemNameLang1 = getResources().getString(2131165922);
			nitem.itemNameLang2 = getResources().getString(2131165923);
			list.add(nitem);
			
			list.addAll(tmplist);
			
			break;
		case hotpot_condition:
			list = HotpotManager.getHotpotConditionList();
			isCheckbox = true;
			break;
		case online_reservation:
			list = CouponManager.getOnlineReservationList();
			break;
		case restaurant_types:
			list = SearchManager.getRestaurantTypeListWithKeyword("");
			break;
		case feature:
			list = SearchManager.getFeatureListWithKeyword("");
			break;
			
		case keywords:
			detailListContainer.setVisibility(View.GONE);
			detailOtherContainer.setVisibility(View.VISIBLE);
			if (keywordView != null) keywordView.setVisibility(View.VISIBLE);
			checkboxView.setVisibility(View.GONE);
			priceRangeView.setVisibility(View.GONE);
			return;
			
			
		default:
			break;
		}
		
		if (isCheckbox) {
			detailListContainer.setVisibility(View.GONE);
			detailOtherContainer.setVisibility(View.VISIBLE);
			if (keywordView != null) keywordView.setVisibility(View.GONE);
			checkboxView.setVisibility(View.VISIBLE);
			priceRangeView.setVisibility(View.GONE);
			checkboxView.setCell(cell, list);
			return;
		}
		
		// Stored range bounds are divided by 100 with integer division before being given to the
		// view; for example "2500" selects 25 and "250" selects 2. A non-numeric bound is skipped
		// and the view keeps its value.
		if (priceRange) {
			detailListContainer.setVisibility(View.GONE);
			detailOtherContainer.setVisibility(View.VISIBLE);
			if (keywordView != null) keywordView.setVisibility(View.GONE);
			checkboxView.setVisibility(View.GONE);
			priceRangeView.setVisibility(View.VISIBLE);
			priceRangeView.setCell(cell, list);
			int range;
			
			if (!StringUtil.isStringEmpty(cell.rangeBegin)) {
				try {
					range = Integer.parseInt(cell.rangeBegin);
					priceRangeView.setSelectTopValue(range / 100);
				} catch (NumberFormatException e) {
					// ignore
				}
			}
			
			if (!StringUtil.isStringEmpty(cell.rangeEnd)) {
				try {
					range = Integer.parseInt(cell.rangeEnd);
					priceRangeView.setSelectBottomValue(range / 100);
				} catch (NumberFormatException e) {
					// ignore
				}
			}
		}
		else {
			
			
				// The hint is the "search in" text plus the cell title. A space is added only when
				// the language preference is "2"; a missing preference counts as "" and adds none.
				if (searchText != null) {
					String hint = "" + getResources().getString(R.string.search_search_in);
					
					String langId = SettingManager
							.getStringFromPreference("CurrentLanguage");
					if (langId == null) {
						langId = "";
					}
					if (langId.equals("2"))
					{
						hint += " ";
					}
					
					hint += cell.getTitle();;
					
					searchText.setHint(hint);
				}
				detailListContainer.setVisibility(View.VISIBLE);
				detailHintContainer.setVisibility(showSearchGrid ? View.VISIBLE : View.GONE);
				detailOtherContainer.setVisibility(View.GONE);
				if (keywordView != null) keywordView.setVisibility(View.GONE);
				checkboxView.setVisibility(View.GONE);
				priceRangeView.setVisibility(View.GONE);
				
		}
		
		if (type == SearchType.keywords) {
			if (keywordView != null) keywordView.setVisibility(View.VISIBLE);
			return;
		}
		
		if (keywordView != null) keywordView.setVisibility(View.GONE);
		
		// A null list leaves the adapter as it was; this happens for refine_search,
		// buffet_price_range, a landmark cell with no district cell, and any type the switch does
		// not name. A new list is shown scrolled to the top.
		if (list != null) {
			logCat("loadDetailPage:" + list.size());
			adapter.updateList(list, type, searchText.getText().toString());
			if (detailSearchList!=null)
				detailSearchList.setSelection(0);
		}
	}

	/**
	 * Returns null when no district cell exists, and an empty list when it has no selection or an
	 * empty id. Otherwise the id is split on commas, and each district item is followed by its
	 * landmarks; for example "12,15" gives district 12, its landmarks, then district 15 and its
	 * landmarks.
	 */
	private List<SearchItem> getLandmarkArrayWithKeyword(String k)
    {
		List<SearchItem> result = new ArrayList<SearchItem>();
    	DetailSearchCell district = null;
    	for (DetailSearchCell c : cellList) {
    		if (c.type == SearchType.district) {
    			district = c;
    			break;
    		}
    	}
    	
    	if (district == null) return null;
    	
    	if (district != null && district.getSelected() != null && !StringUtil.isStringEmpty(district.getSelected().itemSearchId) ) {
			String[] ids = district.getSelected().itemSearchId.split(",");
			for (String s : ids) {
				SearchItem tmp = SearchManager.getDistrictWithDistrictId(s);

				List<SearchItem> tmpArray = SearchManager.getLandmarkListWithDistrictId(s, k);
				
				tmpArray.add(0, tmp);
				
				result.addAll(tmpArray);
			}
    	}

    	return result;
    }
	
	/**
	 * Disables every cell except the one that was clicked, both in its look and in its input.
	 */
	private void cellClicked (DetailSearchCell checkCell, View clickedCell){
		if (checkCell != clickedCell) {
			checkCell.setEnableUI(false);
			checkCell.setEnabled(false);
		}
	}

	/**
	 * Hides both back buttons while a panel is open; a price-range panel gets a Done text button,
	 * which onTextBtnPressed routes to cancel().
	 */
	private void hideBtn() {
		header.setShowTextBackBtn(false);
		header.setShowBackBtn(false);
		
		if (priceRange) {
			header.setTextBtn(R.string.button_done);
		}
	}
	
	/**
	 * Clears the Done label only when the panel was a price range, then brings back the text back
	 * button.
	 */
	protected void recoverBtn() {
		
		if (priceRange) {
			header.setTextBtn("");
		}
		
		header.setShowTextBackBtn(true);
	}
	
	@Override
	public void onTextBtnPressed() {		
		if (showingDetail && priceRange) {
			cancel();
		}else {
			super.onTextBtnPressed();
		}		
	}	

	/**
	 * Re-enables every cell each time it runs. Only an open panel is slid out: the price view gets
	 * setDesc first, and the keyword keyboard is hidden before the slides start.
	 */
	private void cancel() {
		for (DetailSearchCell c : cellList) {
			cancelClicked(c);
		}
		
		if (showingDetail) {
			showingDetail = false;						
			if (priceRange && priceRangeView != null) {
				priceRangeView.setDesc();
			}
			if (keywordView != null) {
				keywordView.hideKeyboard();
			}
			bottomGrid.startAnimation(showConfirmAnim);
			detailGrid.startAnimation(hideDetailAnim);
		}	
	}
	
	@Override
	public void onBackPressed() {
		if (showingDetail) {
			cancel();
		}
		else {	
			super.onBackPressed();
		}
	}
	
	/**
	 * Re-enables one cell's look and input, undoing the disabling done in cellClicked.
	 */
	private void cancelClicked(DetailSearchCell checkCell) {
		checkCell.setEnableUI(true);
		checkCell.setEnabled(true);
	}
    
    /**
     * Any touch event calls cancel() and is consumed.
     */
    View.OnTouchListener cancelListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			cancel();	
			return true;
		}
	};

	/**
	 * Created lazily by setSearchBtnState and reused afterwards.
	 */
	private Drawable okBtnEnableDrawable;
	private Drawable okBtnDisableDrawable;

	private RelativeLayout root;

	/**
	 * Null until onCreate looks it up, which is why showLoading and hideLoading check it.
	 */
	private RelativeLayout loadingView;
	
	/**
	 * Hides the loading overlay when the insert-finished broadcast arrives, covering the case
	 * where onResume ran while the insert was still running.
	 */
	private class CompleleInsertReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			hideLoading();
		}
	}
	
}
