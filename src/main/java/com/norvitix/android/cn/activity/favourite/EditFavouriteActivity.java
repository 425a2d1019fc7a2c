/*
 * Lets the user pick up to three favourite menu items by dragging: rows from a sectioned list of
 * all menu items are dragged into the favourites grid to add them, and favourite buttons are
 * dragged out of it to remove them. A drag starts on ACTION_DOWN through initiateDrag and
 * addDragItem, which put a floating MovingItemCell on root. handleTouch moves that cell on later
 * events and, on ACTION_UP, calls handleDrop to add or remove the item, save the list through
 * IndexManager.setFavItems and refresh the slots with updateFavourite. movingObj, movingImg and
 * addingFav hold the drag in progress between these calls. reloadList builds the list after the
 * view is laid out, then reloadFavourite loads the stored favourites and hides their list rows.
 */
package com.norvitix.android.cn.activity.favourite;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.ImageReceiver;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.IndexManager;
import com.norvitix.android.cn.model.index.MenuItem;
import com.norvitix.android.cn.runnable.ImageReceiverCallback;
import com.norvitix.android.cn.ui.menu.DropDownFavCell;
import com.norvitix.android.cn.ui.menu.DropDownListCell;
import com.norvitix.android.cn.ui.menu.MovingItemCell;
import com.norvitix.android.cn.util.DataUtil;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.ImageUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EditFavouriteActivity extends AndroidProjectFrameworkActivity {

	/**
	 * These are three fixed slots; updateFavourite fills the first favItemList.size() of them and
	 * hides the rest.
	 */
	private DropDownFavCell[] favBtnList = new DropDownFavCell[3];    //长按菜单图标

	private LinearLayout favItemGrid, noFavGrid, allItemListLinearLayout;  //菜单图标

	/**
	 * This holds the current favourites in display order; handleDrop keeps it at three items or
	 * fewer.
	 */
	private List<MenuItem> favItemList;     //菜单列表对象集

	private RelativeLayout root;

	/**
	 * This is true when the current drag began on a list row and false when it began on a
	 * favourite button, and it decides whether a drop adds or removes.
	 */
	private boolean addingFav = false;      

	/**
	 * The item being dragged; it is null whenever no drag is in progress.
	 */
	private MenuItem movingObj = null;

	private MovingItemCell movingImg = null;

	/**
	 * The side of the square floating cell: 85dp converted to pixels.
	 */
	private int movingImgSize = 0;

	private LinearLayout favGrid;

	/**
	 * moveImgByMotionEvent subtracts this from the raw screen Y to turn it into root's top margin.
	 */
	private int statusBarHeight = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.editfavourite);

		root = (RelativeLayout) findViewById(R.id.root);
		noFavGrid = (LinearLayout) findViewById(R.id.no_favourite_grid);
		favItemGrid = (LinearLayout) findViewById(R.id.favourite_grid);

		allItemListLinearLayout = (LinearLayout) findViewById(R.id.allItemList);
		favGrid = (LinearLayout) findViewById(R.id.favitems);

		statusBarHeight = DeviceUtil.getStatusBarHeight(this);
		movingImgSize = Math.round(DataUtil.dip2px(this, 85));

		ScrollView allItemListScrollView = (ScrollView) findViewById(R.id.allItemListScrollView);
		allItemListScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// During a drag, a fresh ACTION_DOWN on the scroll view is consumed. Every other
				// event goes to handleTouch, so the floating cell keeps following the finger over
				// the list.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& movingObj != null) {             
					return true;      
				}
				else {
					return handleTouch(event);
				}
			}
		});

		favItemList = new ArrayList<MenuItem>();
		// This listener is shared by all three favourite buttons, and drags started here are
		// removals, since isAdding is false.
		View.OnTouchListener dragFav = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return initiateDrag(v, event, false);
				} else {
					return handleTouch(event);
				}
			}
		};
		if (allItemListLinearLayout != null) {
			reloadList();
		}
		favBtnList[0] = (DropDownFavCell) findViewById(R.id.favItemButton1);
		favBtnList[1] = (DropDownFavCell) findViewById(R.id.favItemButton2);
		favBtnList[2] = (DropDownFavCell) findViewById(R.id.favItemButton3);
		for (DropDownFavCell favBtn : favBtnList) {
			favBtn.setOnTouchListener(dragFav);
		}
	}

	/**
	 * MOVE and DOWN reposition the floating cell only while one exists. UP always runs the drop
	 * and clears the drag state, even when no drag is active, and returns true.
	 */
	private boolean handleTouch(MotionEvent event) {
		switch (event.getAction()) {                
		case MotionEvent.ACTION_MOVE:     
		case MotionEvent.ACTION_DOWN:
			if (movingImg != null) {
				moveImgByMotionEvent(event);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.d("EditFavouriteActivity", "ACTION_UP");
			handleDrop(event);  //处理拖动后停留位置
			root.removeView(movingImg);       //停留时移除View
			cleanUpDragDrop();
			return true;
		default:
			return false;
		}
		return false;
	}

	private void handleDrop(MotionEvent ev) {	
		Rect r = new Rect();
		favGrid.getGlobalVisibleRect(r);
		// Raw coordinates are compared with favGrid's on-screen rectangle, so the test does not
		// depend on which view received the event.
		boolean inFavRect = r.contains((int) ev.getRawX(), (int) ev.getRawY());
		if (addingFav) {
			// An add needs a drop inside the grid and fewer than three favourites; a fourth item
			// dropped into a full grid is ignored.
			if (inFavRect && favItemList.size() < 3 && this.movingObj != null) { 
				this.favItemList.add(this.movingObj);  //加入常用菜单并保存
				IndexManager.setFavItems(this, this.favItemList);
				updateFavourite();
			}
		}
		if (!addingFav) {
			// A removal needs a drop outside the grid; the item's list row is found by its
			// MenuItem tag and shown again before the list is saved.
			if (!inFavRect && this.favItemList.contains(this.movingObj)) {
				View view = this.allItemListLinearLayout.findViewWithTag(this.movingObj);
				if (view != null)
					view.setVisibility(View.VISIBLE);
				this.favItemList.remove(this.movingObj);
				IndexManager.setFavItems(this, this.favItemList);
				updateFavourite();
			}
		}
	}

	private void cleanUpDragDrop() {
		this.movingObj = null;
		if (this.movingImg != null) {
			this.root.removeView(movingImg);
			this.movingImg = null;
		}
	}

	/**
	 * Builds the floating cell centred on the touch point. Its icon loads asynchronously, so the
	 * cell can appear blank until the bitmap arrives.
	 */
	private MovingItemCell imgFromMenuItem(MenuItem item, MotionEvent event) {              
		final float x = event.getRawX(), y = event.getRawY();

		final MovingItemCell itemCell = new MovingItemCell(this);      
		final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				movingImgSize, movingImgSize);
		// For example, with a 200px square and a touch at x=500, leftMargin = round(500 - 100) =
		// 400.
		param.leftMargin = Math.round(x - param.width / 2.0F);
		param.topMargin = Math.round(y - param.height / 2.0F);
		itemCell.setLayoutParams(param);

		ImageReceiver ir = new ImageReceiver(this, item.getFavIconUrl(), ImageUtil.localLinkFromWebLink(item.getFavIconUrl(), this), new ImageReceiverCallback() {   //异步加载拖动图

			@Override
			public void updateToView(Bitmap bitmap, int position, String url) {
				itemCell.setImageBitmap(bitmap, movingImgSize, movingImgSize);
			}
		}, 0, true);  
		ir.execute(item.menuUrl);

		return itemCell;
	}

	/**
	 * This re-centres the cell on each event, using its measured size and taking the status bar
	 * height off the Y position.
	 */
	private void moveImgByMotionEvent(MotionEvent ev) {              
		if (movingImg != null) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) movingImg.getLayoutParams();
			param.leftMargin = Math
					.round(ev.getRawX() - movingImg.getWidth() / 2.0F);
			param.topMargin = Math.round(ev.getRawY() - movingImg.getHeight()
					/ 2.0F - statusBarHeight);
			movingImg.setLayoutParams(param);
		}
	}

	/**
	 * Only ACTION_DOWN on a view tagged with a MenuItem starts a drag, but every ACTION_DOWN
	 * returns true, so the view keeps receiving the rest of the gesture.
	 */
	private boolean initiateDrag(View v, MotionEvent event, boolean isAdding) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Object obj = v.getTag();
			if (obj instanceof MenuItem) {           
				MenuItem item = (MenuItem) obj;   
				addDragItem(item, event);
				this.addingFav = isAdding;
			}
			return true;    
		}
		return false;
	}

	@Override
	public void finish() {
		// The edit event is tracked on every finish, whether or not the favourites changed.
		GAManager.getInstance().trackEvent(this, "User Related", "user.menu.edited", new HashMap<String, String>());
		super.finish();
	}

	/**
	 * Stored identifiers are resolved to MenuItems; any identifier that resolves to null is
	 * dropped silently.
	 */
	private void reloadFavourite() {
		String[] fav = IndexManager.getFavItems();

		favItemList.clear();

		for (String s : fav) {
			MenuItem mi = IndexManager.getMenuItemWithItemIdentifer(s);
			if (mi != null)
				favItemList.add(mi);
		}
		updateFavourite();  //排列拖动图标
	}

	/**
	 * This toggles between the empty-state grid and the favourites grid, fills the slots in list
	 * order, and hides each favourite's row in the full list.
	 */
	private void updateFavourite() {                 
		if (favItemList == null || favItemList.size() == 0) {
			if (noFavGrid != null)
				noFavGrid.setVisibility(View.VISIBLE);
			if (favItemGrid != null)
				favItemGrid.setVisibility(View.GONE);
		} else {
			if (noFavGrid != null)
				noFavGrid.setVisibility(View.GONE);
			if (favItemGrid != null)
				favItemGrid.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < favBtnList.length; i++) {
			if (favBtnList[i] != null) {
				if (i < favItemList.size()) {
					MenuItem menuItem = favItemList.get(i);
					favBtnList[i].setFav(menuItem);
					favBtnList[i].setVisibility(View.VISIBLE);
					if (this.allItemListLinearLayout != null
							&& menuItem != null) {
						View view = this.allItemListLinearLayout.findViewWithTag(menuItem);
						if (view != null)
							view.setVisibility(View.GONE);
					} else {
						Log.d("EditFavouriteActivity", "objList not here");
					}
				} else {
					favBtnList[i].setFavDefault();
					favBtnList[i].setVisibility(View.GONE);
				}
			}
		}
	}

	private void addDragItem(MenuItem item, MotionEvent event) {         
		movingObj = item;
		if (movingImg != null) 
			root.removeView(movingImg);
		movingImg = imgFromMenuItem(movingObj, event);
		if (root != null && movingImg != null) {
			root.addView(movingImg);
			moveImgByMotionEvent(event);
		}
	}

	/**
	 * The work is posted to the list view's queue, so it runs after the current UI pass rather
	 * than inside onCreate.
	 */
	private void reloadList() {
		if (allItemListLinearLayout == null)
			return;
		allItemListLinearLayout.post(new Runnable() {

			@Override
			public void run() {
				allItemListLinearLayout.removeAllViews();		//清空列表视图
				List<MenuItem> list = IndexManager.getInstance().getMenuItemList();
				int objCount = list.size();

				SparseIntArray indexMap = new SparseIntArray();		

				// Sections are scanned as 1 through objCount. On each pass, items whose section
				// equals i are collected by menu position, skipping menuType "0" and any
				// non-numeric section or position. If two items share a position in one section,
				// the later index overwrites the earlier one.
				for (int i = 1; i <= objCount; i++) {		//按菜单分区依次加载
					indexMap.clear();
					for (int j = 0; j < objCount; j++) {
						LogController.log("list.get(j) " + list.get(j));
						MenuItem mi = list.get(j);

						if (mi != null && !mi.menuType.equals("0")) {
							String s = mi.localizedMenuSection();
							try {
								if (Integer.parseInt(s) == i) {
									int index = Integer.parseInt(mi.localizedMenuPosition());
									indexMap.put(index, j);
								}
							} catch (NumberFormatException e) {
							}
						}
					}
					if (indexMap.size() > 0) {
						List<Integer> pos = new ArrayList<Integer>();
						for (int j = 0; j < indexMap.size(); j++) {
							pos.add(indexMap.keyAt(j));
						}
						// The positions are put in ascending order, so rows within a section
						// follow their menu position, for example 1, 3, 7.
						Collections.sort(pos);
						for (int j = 0; j < pos.size(); j++) {
							final int key = pos.get(j);
							int objPos = indexMap.get(key, -1);
							if (objPos != -1) {
								final MenuItem mi = list.get(objPos);
								int sceIndex = NumberUtil.tryParseInt(
										mi.localizedMenuSection(), 0);
								if (sceIndex > 0) {
									final DropDownListCell cell = new DropDownListCell(EditFavouriteActivity.this);
									cell.setDisableMenuItemPageChangeEvent(true);
									cell.loadDragImg();
									cell.setMenuItem(mi);
									cell.setTag(mi);
									cell.setOnTouchListener(new View.OnTouchListener() {
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											// A drag starts only when the touch lands inside the
											// row's drag image; touches elsewhere go to
											// handleTouch.
											if (cell.dragImage == null) {
												return false;
											}
											Rect outRect = new Rect();
											cell.dragImage.getHitRect(outRect);
											if (outRect.contains(
														(int) event.getX(), (int) event.getY())) {
												return initiateDrag(v, event, true);
											} else {
												return handleTouch(event);
											}
										}
									});

									View sep = new View(EditFavouriteActivity.this);
									// Rows inside a section get a dotted separator, and the last
									// row of each section gets a solid one.
									if (j < pos.size() - 1) {
										sep.setBackgroundResource(R.drawable.general_dotted_line_h);
									} else {
										sep.setBackgroundResource(R.drawable.general_separate_line);
									}
									cell.getSepAreaLinearLayout().addView(sep,
											new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
									allItemListLinearLayout.addView(cell,new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
								}
							}
						}
					}
				}

				// Favourites are loaded only after every row exists, so that updateFavourite can
				// find the rows and hide them.
				reloadFavourite();   
			}
		});
	}

	@Override
	protected void languageChanged() {
		// The activity restarts so the localized sections and positions are read again.
		restartActivity();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics run only for the "cn" region, and this page start pairs with the page end in
		// onPause.
		if(Constants.REGION.equals("cn")){
			MobclickAgent.onPageStart("EditFavouriteActivity"); //统计页面
			MobclickAgent.onResume(this);          //统计时长
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(Constants.REGION.equals("cn")){
			MobclickAgent.onPageEnd("EditFavouriteActivity"); 
			MobclickAgent.onPause(this);
		}
	}
}
