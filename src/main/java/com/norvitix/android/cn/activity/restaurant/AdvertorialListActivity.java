/*
 * Shows fetched hot-news items as a two-row flip book: the top grid holds views[showing] and the
 * bottom grid holds views[showing+1], and a vertical drag flips to the next or previous pair with
 * a folding animation. onCreate calls newSearch to start the request; onPostExecuteCallback adds
 * the parsed items to currentList, createViews packs them into row views, and loadPages puts the
 * current pair into the grids. During a drag, bitmap snapshots of the pages sit over the real
 * views and are rotated about the seam between the grids. On release loadPages rebuilds both
 * grids. The touch handlers share showing, pending, topImg, bottomImg and doingDrag, and expect a
 * down, then moves, then an up or cancel in one gesture.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.HotnewsManager;
import com.norvitix.android.cn.model.hotnews.HotnewsListItem;
import com.norvitix.android.cn.ui.advertorial.AdvImgBottomView;
import com.norvitix.android.cn.ui.advertorial.AdvImgTopView;
import com.norvitix.android.cn.ui.advertorial.AdvTopView;
import com.norvitix.android.cn.util.ImageUtil;
import com.norvitix.android.cn.util.LogController;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvertorialListActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {
	protected final String TAG = "AdvertorialListActivity";
	
	/**
	 * Items from the last successful request; createViews turns them into views. newSearch clears
	 * it.
	 */
	private List<HotnewsListItem> currentList = new ArrayList<HotnewsListItem>();
	/**
	 * One entry per row view; even indexes are shown in the top grid and odd ones in the bottom
	 * grid.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * Stays even: it starts at 0 and changes only by +2, by -2 (clamped to 0) or a reset to 0, so
	 * views[showing] is always a top page.
	 */
	private int showing = 0; // index of the top item
	protected RelativeLayout topGrid;
	protected RelativeLayout bottomGrid;
	
	protected boolean isLoadingApi = false;
	protected ORAPITask currentApi;
	
	/**
	 * The real row that the flip reveals, added behind the current page on touch-down and removed
	 * again on touch-up or cancel.
	 */
	private View pending = null;
	private ImageView topImg = null;
	private ImageView bottomImg = null;
	private Point touchDownPos = new Point();
	private float gridHeight = 0;
	private boolean doingDrag = false;
	private boolean isAdvClick = false;
	/**
	 * Not read in the code here.
	 */
	private long milliSecBeforeFlip = 50;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogController.log(TAG);
		super.onCreate(savedInstanceState, R.layout.advertorial_list_activity, null);
		sepView = findViewById(R.id.sepView);
		loadingView = findViewById(R.id.loadingView);
		topGrid = (RelativeLayout) findViewById(R.id.topGrid);
		topGrid.setOnTouchListener(topTouchListener);
		bottomGrid = (RelativeLayout) findViewById(R.id.bottomGrid);
		bottomGrid.setOnTouchListener(bottomTouchListener);
		
		// Heap limit in kilobytes, matching the kilobyte sizeOf below; a 64 MB heap gives 65536 KB
		// and a cache of 8192 KB.
		final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
		
		// Starts the list request; the grids stay empty until its callback arrives.
		newSearch();
		
		GAManager.getInstance().trackEvent(this, "Special Listing Related", "or.hotnews.getlist", new HashMap<String, String>());
		GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".Hotnews"), new HashMap<String, String>());
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking runs only for the "cn" region build.
        if(Constants.REGION.equals("cn"))
        {
            MobclickAgent.onPageStart(TAG);
            MobclickAgent.onResume(this);
        }
        // Re-arms showDetailPage after returning from the detail screen, so only one detail
        // activity is started per visit.
        isAdvClick = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Constants.REGION.equals("cn"))
        {
            MobclickAgent.onPageEnd(TAG);
            MobclickAgent.onPause(this);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases and cancels a request still running when the screen closes, so its callback
        // does not rebuild views of a destroyed activity.
        if(currentApi != null && currentApi instanceof ORAPIGetTask){
            ((ORAPIGetTask)currentApi).releaseTaskData();
            currentApi.cancel(true);
            currentApi = null;
            Log.i(TAG, "AdvertorialListActivityonDestroy---releaseTaskData");
        }
    }
	
	/**
	 * Set on the top grid and on even-indexed rows, so a drag that starts on the top page flips
	 * backward.
	 */
	private OnTouchListener topTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return handleDragDown(v, event);
		}
		
	};
	
	protected boolean handleDragDown(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return dragDownTouchDown(event);
		
		case MotionEvent.ACTION_UP:
			return dragDownTouchUp(v, event);
		
		case MotionEvent.ACTION_CANCEL:
			return dragCancel();
		
		case MotionEvent.ACTION_MOVE:
			return dragDownTouchMove(event);
		}
		
		// Any other action, such as a second pointer, is handled like a move.
		return dragDownTouchMove(event);
	}
	
	/**
	 * Drops the references to the temporary views; loadPages then removes them from both grids and
	 * restores the current pair.
	 */
	private boolean dragCancel() {
		topImg = null;
		bottomImg = null;
		pending = null;
		doingDrag = false;
		loadPages();
		return true;
	}
	
	/**
	 * Set on the bottom grid and on odd-indexed rows, so a drag that starts on the bottom page
	 * flips forward.
	 */
	private OnTouchListener bottomTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return handleDragUp(v, event);
		}
		
	};
	/**
	 * Compared with the squared distance, so a finger must move more than 10 pixels before a drag
	 * starts.
	 */
	private double TOUCH_MOVE_DIST_THRESHOLD = 100;
	private LruCache<String, Bitmap> mMemoryCache;
	private long pressDownTimeMills;
	/**
	 * Dispatches bottom-grid touches for the forward flip.
	 */
	protected boolean handleDragUp(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return dragUpTouchDown(event);
		
		case MotionEvent.ACTION_UP:
			return dragUpTouchUp(v, event);
		
		case MotionEvent.ACTION_CANCEL:
			return dragCancel();
		
		case MotionEvent.ACTION_MOVE:
			return dragUpTouchMove(event);
		}
		Log.d(TAG, "handleDragUp:" + event.getAction());
		return dragUpTouchMove(event);
	}
	
	private boolean dragUpTouchDown(MotionEvent event) {
		doingDrag = false;
		// Set here and in dragDownTouchDown, but not read in the code here.
		pressDownTimeMills = System.nanoTime();
		touchDownPos.x = (int)event.getRawX();
		touchDownPos.y = (int)event.getRawY();
		// Full drag distance for a half flip; a drag of one grid height reaches 180 degrees.
		gridHeight = bottomGrid.getHeight();
		
		// Needs a next pair: with 4 views and showing 2, 2+2 >= 4, so there is no forward flip and
		// the touch is declined.
		if (showing + 2 >= views.size())
			return false;
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// The snapshot of the current bottom page is cached under the page index plus a suffix, so
		// later drags from the same pair reuse it instead of rendering the grid again.
		Bitmap bottomview = mMemoryCache.get(showing + "bottom");
		if(bottomview == null) {
			bottomview = ImageUtil.getBitmapFromView(bottomGrid);
			if(bottomview != null) {
				mMemoryCache.put(showing + "bottom", bottomview);
			}
		}
		
		// The new bottom page, or a dark filler if the next pair has no bottom row, goes under the
		// snapshot so it is uncovered as the snapshot folds away.
		View tmp;
		if (showing + 3 < views.size())
			tmp = views.get(showing + 3);
		else {
			ImageView iv2 = new ImageView(this);
			iv2.setLayoutParams(params);
			iv2.setImageResource(R.color.BKColorDark);
			tmp = iv2;
		}
		bottomGrid.addView(tmp);

		ImageView iv = new ImageView(this);
		iv.setLayoutParams(params);
		iv.setImageBitmap(bottomview);
		bottomImg = iv;
		bottomGrid.addView(bottomImg);
		
		// The next top page is inserted at index 0, behind the current top view, ready to be
		// snapshotted once the drag really starts.
		pending = views.get(showing + 2);
		topGrid.addView(pending, 0);

		return true;
	}
	
	private boolean dragUpTouchMove(MotionEvent event) {
		if (doingDrag == false) {
			float x = event.getRawX() - touchDownPos.x;
			float y = event.getRawY() - touchDownPos.y;
			// Below the threshold the gesture may still be a tap, so no animation begins.
			if (x*x + y*y > TOUCH_MOVE_DIST_THRESHOLD) {
				doingDrag = true;
			}
		}
		if (doingDrag == false) {
			return true;
		}
		// The snapshot of the incoming top page is made once, on the first move that counts as a
		// drag, and starts edge-on at 90 degrees.
		if (topImg == null && pending != null) {
			Bitmap topview = mMemoryCache.get(showing + "top");
			if(topview == null) {
				topview = ImageUtil.getBitmapFromView(pending);
				if(topview != null) {
					mMemoryCache.put(showing + "top", topview);
				}
			}
			if(topview != null) {
				ImageView iv = new ImageView(this);
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				iv.setLayoutParams(params);
				iv.setImageBitmap(topview);
				topImg = iv;
				topGrid.addView(topImg);
				rotateFromBottom(topImg, 90.0f);
			} else {
			    Log.d(TAG, "topImg == null");
			}
		}

		// drag up
		float dragDistance = touchDownPos.y - event.getRawY();
		// Upward distance as a fraction of the grid height, clamped; with a 400-pixel grid, 100
		// pixels gives 0.25, which is 45 degrees.
		float n = dragDistance / gridHeight;
		if (n < 0) n = 0;
		if (n > 1) n = 1;
		float degree = n*180.0f;
		// The first half of the flip folds the old bottom page up about its top edge. The second
		// half swings the new top page down about its bottom edge: at 135 degrees it is drawn at
		// 180-135 = 45.
		if (degree >= 90) {
			if (bottomImg != null) bottomImg.setVisibility(View.INVISIBLE);
			if (topImg != null) {
				rotateFromBottom(topImg, 180.0f - degree);
				topImg.setVisibility(View.VISIBLE);
			}

		} else {
			if (bottomImg != null) {
				rotateFromTop(bottomImg, degree);
				bottomImg.setVisibility(View.VISIBLE);
			}
			if (topImg != null) topImg.setVisibility(View.INVISIBLE);
		}

		return true;
	}
	
	private boolean dragUpTouchUp(View v, MotionEvent event) {
		// The temporary views go first, whether or not the gesture was a drag.
		topGrid.removeView(topImg);
		bottomGrid.removeView(bottomImg);
		topImg = null;
		bottomImg = null;
		topGrid.removeView(pending);
		pending = null;
		// A touch that never passed the threshold is turned into a click on the touched view, then
		// the grids are rebuilt.
		if (doingDrag == false) {
			v.performClick();
			loadPages();
			
			return false;
		}
		
		float dragDistance = touchDownPos.y - event.getRawY();
		float n = dragDistance / gridHeight;
		if (n < 0) n = 0;
		if (n > 1) n = 1;
		float degree = n*180.0f;
		// The flip is kept only past its midpoint; a shorter drag springs back to the same pair.
		if (degree >= 90) {
			if (showing + 2 < views.size()) {
				showing += 2;
			}
		}
		
		loadPages();
		doingDrag = false;
		
		return true;
	}
	
	/**
	 * Mirror of dragUpTouchDown for a backward flip from the top grid.
	 */
	private boolean dragDownTouchDown(MotionEvent event) {
		doingDrag = false;
		pressDownTimeMills = System.nanoTime();
		touchDownPos.x = (int)event.getRawX();
		touchDownPos.y = (int)event.getRawY();
		gridHeight = bottomGrid.getHeight();
		
		// The first pair has nothing before it, so a backward flip is declined.
		if (showing - 2 < 0)
			return false;
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		Bitmap topview = mMemoryCache.get(showing + "drag_down_top");
		if(topview == null) {
			topview = ImageUtil.getBitmapFromView(topGrid);
			if(topview != null) {
				mMemoryCache.put(showing + "drag_down_top", topview);
			}
		}
		
		// The previous top page goes under the snapshot of the current top page in the top grid.
		View tmp;
		if (showing - 2 >= 0)
			tmp = views.get(showing - 2);
		else {
			ImageView iv2 = new ImageView(this);
			iv2.setLayoutParams(params);
			iv2.setImageResource(R.color.BKColorDark);
			tmp = iv2;
		}
		topGrid.addView(tmp);

		ImageView iv = new ImageView(this);
		iv.setLayoutParams(params);
		iv.setImageBitmap(topview);
		topImg = iv;
		topGrid.addView(topImg);
		
		// The previous bottom page waits behind the current bottom view until it is snapshotted.
		pending = views.get(showing - 1);
		bottomGrid.addView(pending, 0);

		return true;
	}
	
	private boolean dragDownTouchMove(MotionEvent event) {
		if (doingDrag == false) {
			float x = event.getRawX() - touchDownPos.x;
			float y = event.getRawY() - touchDownPos.y;
			if (x*x + y*y > TOUCH_MOVE_DIST_THRESHOLD) {
				doingDrag = true;
			}
		}
		if (doingDrag == false) {
			return true;
		}
		// Made once, on the first move that counts as a drag, and starts edge-on at 90 degrees.
		if (bottomImg == null && pending != null) {
			Bitmap bottomview = mMemoryCache.get(showing + "drag_down_bottom");
			if(bottomview == null) {
				bottomview = ImageUtil.getBitmapFromView(pending);
				if(bottomview != null) {
					mMemoryCache.put(showing + "drag_down_bottom", bottomview);
				}
			}
			if(bottomview != null) {
				ImageView iv = new ImageView(this);
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				iv.setLayoutParams(params);
				iv.setImageBitmap(bottomview);
				bottomImg = iv;
				bottomGrid.addView(bottomImg);
				rotateFromBottom(bottomImg, 90.0f);
			} else {
			    Log.d(TAG, "bottomImg == null");
			}
		}

		// drag down
		float dragDistance = touchDownPos.y - event.getRawY();
		// Negated so that moving the finger down gives a positive distance.
		dragDistance = -dragDistance;
		float n = dragDistance / gridHeight;
		if (n < 0) n = 0;
		if (n > 1) n = 1;
		float degree = n*180.0f;
		// Up to 90 degrees the current top page folds down about its bottom edge. After that the
		// previous bottom page unfolds from its top edge: at 120 degrees it is drawn at 60.
		if (degree <= 90) {
			if (bottomImg != null) bottomImg.setVisibility(View.INVISIBLE);
			if (topImg != null) {
				rotateFromBottom(topImg, degree);
				topImg.setVisibility(View.VISIBLE);
			}

		} else {
			if (bottomImg != null) {
				rotateFromTop(bottomImg, 180.0f - degree);
				bottomImg.setVisibility(View.VISIBLE);
			}
			if (topImg != null) topImg.setVisibility(View.INVISIBLE);
		}

		return true;
	}
	
	private boolean dragDownTouchUp(View v, MotionEvent event) {
		topGrid.removeView(topImg);
		bottomGrid.removeView(bottomImg);
		topImg = null;
		bottomImg = null;
		bottomGrid.removeView(pending);
		pending = null;
		if (doingDrag == false) {
			v.performClick();
			loadPages();
			
			return false;
		}
		
		float dragDistance = touchDownPos.y - event.getRawY();
		dragDistance = -dragDistance;
		float n = dragDistance / gridHeight;
		if (n < 0) n = 0;
		if (n > 1) n = 1;
		float degree = n*180.0f;
		// Past the midpoint the previous pair is kept; showing is then clamped so it never becomes
		// negative.
		if (degree >= 90) {
			showing -= 2;
		}
		
		if (showing < 0)
			showing = 0;
		
		loadPages();
		doingDrag = false;
		
		return true;
	}
	
	/**
	 * Folds the image about the horizontal centre of its top edge, which is the seam when the
	 * image fills the bottom grid.
	 */
	private void rotateFromTop(final ImageView iv, final float degree) {
		Log.d(TAG, "rotateFromTop:" + degree);
		if(iv == null)
			return;
		// Deferred with post, so it runs after the current touch event is handled; width is read
		// at that time.
		iv.post(new Runnable() {

			@Override
			public void run() {
				Camera c;
				Matrix m2;
				int width = iv.getWidth();
				iv.setScaleType(ScaleType.MATRIX);
				Matrix m = iv.getImageMatrix();
				m.reset();
				m2 = new Matrix();
				c = new Camera();
				c.rotateX(degree);
				m2.reset();
				c.getMatrix(m2);
				// The top-centre point is moved to the origin so that the X rotation and the
				// cosine scale keep that edge in place, then it is moved back.
				m.postTranslate(-width/2, 0);
				m.postConcat(m2);
				// Extra vertical shortening: at 90 degrees cos is 0 and the image becomes a line,
				// and at 0 it keeps full height.
				m.postScale(1.0f, (float)Math.cos(degree*Math.PI/180));
				m.postTranslate(width/2, 0);
				iv.setImageMatrix(m);
				iv.invalidate();
			}
			
		});
	}
	
	/**
	 * Folds the image about the centre of its bottom edge, which is the seam for an image filling
	 * the top grid.
	 */
	private void rotateFromBottom(final ImageView iv, final float degree) {
		Log.d(TAG, "rotateFromBottom:" + degree);
		if(iv == null)
			return;
		iv.post(new Runnable() {

			@Override
			public void run() {
				Camera c;
				Matrix m2;
				int width = iv.getWidth();
				int height = iv.getHeight();
				iv.setScaleType(ScaleType.MATRIX);
				Matrix m = iv.getImageMatrix();
				m.reset();
				m2 = new Matrix();
				c = new Camera();
				// The angle is negated, so a positive degree tips this image the other way from
				// rotateFromTop.
				c.rotateX(-degree);
				m2.reset();
				c.getMatrix(m2);
				// Moves the bottom-centre point to the origin so that edge stays fixed while the
				// image rotates and shrinks.
				m.postTranslate(-width/2, -height);
				m.postConcat(m2);
				m.postScale(1.0f, (float)Math.cos(-degree*Math.PI/180));
				m.postTranslate(width/2, height);
				iv.setImageMatrix(m);
				iv.invalidate();
			}
			
		});
	}
	
	protected void showDetailPage(HotnewsListItem hotnewsItem) {
		// Ignores further clicks until onResume clears the flag.
		if(isAdvClick){
			return;
		}
		isAdvClick = true;
		if(hotnewsItem != null){
			GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".Hotnews." + hotnewsItem.hotnewsId), new HashMap<String, String>());
		}
		// The item is passed to the detail screen as a parcelable under "advertorial_detail".
		Intent intent = new Intent(this, AdvertorialDetailActivity.class);
		Bundle b = new Bundle();
		b.putParcelable("advertorial_detail", hotnewsItem);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	protected void newSearch() {
		currentList.clear();
		// Any earlier request is cancelled so its results do not mix with the new list.
		if (currentApi != null) {
			currentApi.cancel(true);
			currentApi = null;
		}
		isLoadingApi = true;
		currentApi = HotnewsManager.getHotnewsList(this, false, this);
		showLoadingView(true);
	}
	
	private View loadingView;
	private View sepView;
	/**
	 * The loading indicator and the separator are never shown together.
	 */
	private void showLoadingView(boolean b) {
		loadingView.setVisibility(b ? View.VISIBLE : View.GONE);
		sepView.setVisibility(b ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Rebuilds all row views from currentList and goes back to the first pair.
	 */
	private void reloadNews() {
		views.clear();
		createViews();
		showing = 0;
		loadPages();
	}
	
	/**
	 * Clearing both grids also drops any snapshot or pending view left from a drag.
	 */
	private void loadPages() {
		topGrid.removeAllViews();
		bottomGrid.removeAllViews();
		LayoutParams rowParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		int tmpShowing = showing;
		// With no views, the top grid stays empty and the bottom grid gets only the dark filler.
		if (tmpShowing < views.size()) {
			View v = views.get(tmpShowing);
			Log.d(TAG, "loadPages: adding topTouchListener");
			topGrid.addView(v, rowParams);
		}
		if (tmpShowing + 1 < views.size()) {
			View v = views.get(tmpShowing + 1);
			Log.d(TAG, "loadPages: adding bottomTouchListener");
			bottomGrid.addView(v, rowParams);
		} else {
			ImageView iv2 = new ImageView(this);
			iv2.setImageResource(R.color.BKColorDark);
			bottomGrid.addView(iv2, rowParams);
		}
	}
	
	private void onItemClickEvent(View v) {
		// The tag is the item that createViews attached to each clickable news view.
		HotnewsListItem listItem =  ((HotnewsListItem)v.getTag());
		LogController.log("AdvertorialDetailActivity >>>> onclick " + listItem);
		if (listItem != null) {
			showDetailPage(listItem);
		}
	}
	
	private LinearLayout getNewRow(LayoutParams rowParams) {
		LinearLayout rowBgLinearLayout = new LinearLayout(this);
		rowBgLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowBgLinearLayout.setLayoutParams(rowParams);
		
		return rowBgLinearLayout;
	}
	
	/**
	 * A dark filler that takes the free share of a row that ends early.
	 */
	private View getWhiteBlankView(LayoutParams newsparams) {
		View whiteBlankView = new View(this);
		whiteBlankView.setBackgroundResource(R.color.BKColorDark);
		whiteBlankView.setLayoutParams(newsparams);
		
		return whiteBlankView;
	}
	
	/**
	 * Builds rows: a top item ("1" in isTopHotNews) takes a whole row, and other items fill rows
	 * two at a time with a one-pixel line between them.
	 */
	private void createViews() {
		LinearLayout.LayoutParams newsparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		LayoutParams lineParams = new LayoutParams((int)getResources().getDimension(R.dimen.LineWidthHeight1px), LayoutParams.FILL_PARENT);
		LayoutParams rowParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		OnClickListener onItemClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickEvent(v);
			}
		};
		
		LinearLayout rowBgLinearLayout = null;
		for(int i = 0; i < currentList.size(); i++){
			HotnewsListItem item = currentList.get(i);
			
			LogController.log("AdvertorialDetailActivity >>>> item " + item);
			
			if (item != null) {
				if (rowBgLinearLayout == null) {
					rowBgLinearLayout = getNewRow(rowParams);
				}
				
				// A top item closes any half-filled row first, padding it with a filler, so the
				// top item always gets a row of its own.
				if (item.isTopHotNews.equals("1")) { // it is a top news
					if (rowBgLinearLayout.getChildCount() > 0) {
						rowBgLinearLayout.addView(getWhiteBlankView(newsparams));
						views.add(rowBgLinearLayout);
						rowBgLinearLayout = getNewRow(rowParams);
					}
					
					AdvTopView topNewsView = new AdvTopView(this);
					topNewsView.setOnClickListener(onItemClick);
					// views.size() is the index this row will get, so even rows get the top-grid
					// handler and odd rows the bottom-grid handler.
					topNewsView.setOnTouchListener(views.size()%2 == 0 ? topTouchListener : bottomTouchListener);
					topNewsView.setTag(item);
					topNewsView.setData(item);
					rowBgLinearLayout.addView(topNewsView, rowParams);
					views.add(rowBgLinearLayout);
					rowBgLinearLayout = null;
				} else {
					// The first item of a row gets the bottom-caption view and a separator line; a
					// second item gets the top-caption view.
					if (rowBgLinearLayout.getChildCount() == 0) {
						AdvImgBottomView imgBottomView = new AdvImgBottomView(this);
						imgBottomView.setOnClickListener(onItemClick);
						imgBottomView.setOnTouchListener(views.size()%2 == 0 ? topTouchListener : bottomTouchListener);
						imgBottomView.setTag(item);
						imgBottomView.setData(item);
						rowBgLinearLayout.addView(imgBottomView, newsparams);
						
						View sepView = new View(this);
						sepView.setBackgroundResource(R.color.listSameIconLine);
						rowBgLinearLayout.addView(sepView, lineParams);
					} else { // already at least one item added to this row
						AdvImgTopView imgTopView = new AdvImgTopView(this);
						imgTopView.setOnClickListener(onItemClick);
						imgTopView.setOnTouchListener(views.size()%2 == 0 ? topTouchListener : bottomTouchListener);
						imgTopView.setTag(item);
						imgTopView.setData(item);
						rowBgLinearLayout.addView(imgTopView, newsparams);
					}
					
					// Three children (item, separator, item) mean the row is full.
					if (rowBgLinearLayout.getChildCount() > 2) {
						views.add(rowBgLinearLayout);
						rowBgLinearLayout = null;
					}
				}
			}
		}
		
		// A row left with one item is padded with a filler, and the row itself gets the handler
		// for its index.
		if (rowBgLinearLayout != null) {
			rowBgLinearLayout.addView(getWhiteBlankView(newsparams));
			rowBgLinearLayout.setOnTouchListener(views.size()%2 == 0 ? topTouchListener : bottomTouchListener);
			views.add(rowBgLinearLayout);
		}
	}

	@Override
	public void onPostExecuteCallback(String response) {
		isLoadingApi = false;
		currentApi = null;
		
		// A null parse leaves currentList empty, and the screen still rebuilds with just the
		// filler.
		List<HotnewsListItem> items = HotnewsManager.getHotnewsListFromJSONString(response);
		if (items != null) {
			currentList.addAll(items);
		}
		
		reloadNews();
		showLoadingView(false);
	}

	@Override
	public void onResultFail(Object object) {
		// On failure no views are built, and only the loading indicator is hidden.
		isLoadingApi = false;
		currentApi = null;
		
		showLoadingView(false);
	}
	
	@Override
	protected void languageChanged() {

	}
}
