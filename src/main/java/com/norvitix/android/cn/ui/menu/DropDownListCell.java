/*
 * A menu row that shows a MenuItem's localized name and icon and, when tapped, asks
 * PageViewManager to navigate for that item. It reports whether navigation happened through an
 * optional DragMenuEventCallback. init inflates the row layout, sizes the icon from the device
 * width and installs the tap handler. setMenuItem stores the item and redraws the row, and taps do
 * nothing until it has been called. A drag handle image is created only on demand by loadDragImg.
 */
package com.norvitix.android.cn.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.model.index.MenuItem;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.ImageUtil;

public class DropDownListCell extends RelativeLayout {
	
	private RelativeLayout root;
	private LinearLayout sepAreaLinearLayout;
	private TextView title;
	private ImageView image;
	/**
	 * Stays null until loadDragImg finds and inflates the stub, so callers must check it before
	 * use.
	 */
	public ImageView dragImage = null;
	
	private MenuItem menuItem;
	private final float ICON_SIZE_STD = 22f; // (DeviceUtil.getDeviceWidth(getContext()) * 0.06875f) is size for 320pixels width
	private DragMenuEventCallback callback;
	
	/**
	 * When true, taps on the row neither navigate nor call the callback.
	 */
	private boolean mIsDisablePageChange = false;
	
	public DropDownListCell(Context context) {
        super(context);
        init();
    }

    public DropDownListCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DropDownListCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dropdown_list_cell, this);
        
        root = (RelativeLayout) findViewById(R.id.dropdown_list_cell_root);
        sepAreaLinearLayout = (LinearLayout) findViewById(R.id.dropdown_list_cell_sep_area);
        title = (TextView) findViewById(R.id.dropdown_list_cell_title);
        image = (ImageView) findViewById(R.id.dropdown_list_cell_image);
        
		// The icon is a square whose side is 6.875% of the device width, rounded: 320 px gives 22
		// px, and 1080 px gives 74.25, which rounds to 74 px.
		int iconWidth = Math.round(DeviceUtil.getDeviceWidth(getContext()) * 0.06875f);
		image.getLayoutParams().width = iconWidth;
		image.getLayoutParams().height = iconWidth;
        setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cell's context must be an Activity, because it is cast for the navigation
				// call and any other context throws ClassCastException there.
				if (menuItem != null && !mIsDisablePageChange) {
					menuItemOnClicked(PageViewManager.navigatePageByMenuItem((Activity) getContext(), menuItem));
				}
			}
		});
        
    }
	
	public void setBgSelector(int selector) {
		root.setBackgroundResource(selector);
	}
	
	public void setDisableMenuItemPageChangeEvent(boolean aIsDisable) {
		mIsDisablePageChange = aIsDisable;
	}
	
	/**
	 * Passes on the boolean from navigatePageByMenuItem, and does nothing while no callback is
	 * set.
	 */
	private void menuItemOnClicked(boolean isGoToNextPage) {
		 if (this.callback != null) {
				callback.menuItemOnClicked(isGoToNextPage);
		 }
	}
	
	public void loadDragImg() {
    	ViewStub vs = (ViewStub) findViewById(R.id.dropdown_list_cell_drag_image);
    	// Inflates only when a stub with this id is found; otherwise dragImage keeps its current
    	// value.
    	if (vs != null) {
    		dragImage = (ImageView) vs.inflate();
    	}
    }
	
	public void setMenuItem(MenuItem item) {
		menuItem = item;
		// Setting an item redraws the row at once, so no separate refresh call is needed.
		reloadListItem();
	}
	
	private void reloadListItem() {
		if (menuItem != null) {
			if (title != null) {
				title.setText(menuItem.localizedMenuName());
				// menuType is compared as a string against the numeric type converted to text;
				// only items of the LikeUsOnFB type get the dialog_bg text colour.
				if(menuItem.menuType.equals(Constants.IndexIconsType.LikeUsOnFB.getNumericType()+"")){
					title.setTextColor(getResources().getColor(R.color.dialog_bg));
				}
			}
			if (image != null) {
				// ImageUtil.downloadAndUpdate is given the image view and the item's menuUrl to
				// fill in the icon.
				ImageUtil.downloadAndUpdate(getContext(), image, menuItem.menuUrl);
			}
			Log.d("DropDownListCell", String.format("%s:%s", menuItem.localizedMenuName(), menuItem.itemIdentifier));
		}
	}

	public void setCallback(DragMenuEventCallback callback) {
		this.callback = callback;
	}

	/**
	 * Exposes the separator area so callers can change it directly.
	 */
	public LinearLayout getSepAreaLinearLayout() {
		return sepAreaLinearLayout;
	}
	
}
