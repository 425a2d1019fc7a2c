/*
 * A cell view inflated from image_cell that holds a photo and a blocker overlay that starts
 * hidden. setPhotoItem loads the item's bitmap through ReviewHelper at the given cell size,
 * setImage shows a ready bitmap, and showMask toggles the overlay.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.UploadPhotoItem;

public class ReviewImageCell extends RelativeLayout {
	private ImageView image;
	private ImageView mask;
	/**
	 * Set by setPhotoItem and readable by callers to learn which photo the cell shows.
	 */
	public UploadPhotoItem item = null;
	public ReviewImageCell(Context context) {
		super(context);
		init(null);
	}
	

	public ReviewImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public ReviewImageCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.image_cell, this);
		image = (ImageView)findViewById(2131493707);
		mask = (ImageView)findViewById(R.id.blocker);
		if (mask != null) {
			mask.setVisibility(View.GONE);
		}
		
	}
	
	public void showMask(boolean show){
		View v = findViewById(R.id.topSep);
		if (mask != null) {
			mask.setVisibility(show?View.VISIBLE:View.GONE);
		}
	}
	
	
	/**
	 * cellSize serves as both width and height, so the sample size targets a square. Loading runs
	 * on the calling thread, including any download ReviewHelper makes for an http path; a null
	 * item is stored but the shown image is left as it was.
	 */
	public void setPhotoItem(UploadPhotoItem item, int cellSize){
		this.item = item;
		if (this.item != null) {
			Bitmap bitmap = ReviewHelper.getBitmapFromUploadPhotoItem(this.item, getContext(), cellSize, cellSize);
			// CENTER draws the bitmap at its own size without scaling, cropping it when it is
			// larger than the view.
			image.setScaleType(ImageView.ScaleType.CENTER);
			image.setImageBitmap(bitmap);
		}	
	}
	
	public void setImage(Bitmap bmp) {
		if (image != null) {
			image.setImageBitmap(bmp);
		}
	}
}
