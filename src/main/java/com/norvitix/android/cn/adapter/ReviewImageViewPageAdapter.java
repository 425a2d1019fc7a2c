/*
 * Feeds a pager with full-screen previews of upload photos. It reuses a pool of four ImageViews
 * chosen by position modulo four. Decoded bitmaps go into a cache of at most four entries keyed by
 * image path. When a view is reused, the bitmap tagged on it is recycled and dropped from the
 * cache. New entries push out the oldest one once the cache is full.
 */
package com.norvitix.android.cn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gt.snssharinglibrary.util.LogController;
import com.norvitix.android.cn.activity.review.ReviewHelper;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class ReviewImageViewPageAdapter extends PagerAdapter {
        
        private List<UploadPhotoItem> objectList;
        private Context mContext;
        
        /**
         * Bounds both the view pool and the bitmap cache.
         */
        private final int MAX_CACHE_SIZE = 4;
        
        private ImageView[] imageViewArray = new ImageView[MAX_CACHE_SIZE];
        
        /**
         * Parallel lists: the path at index i belongs to the bitmap at index i, so every add and
         * remove touches both at the same index.
         */
        private List<String> cacheImagePathList = new ArrayList<String>();
        private List<Bitmap> cacheImageBitmapList = new ArrayList<Bitmap>();
        
        /**
         * Screen size taken once at construction and used to size decoded bitmaps.
         */
        int width;
        int height;
        
        public ReviewImageViewPageAdapter(Context context, List<UploadPhotoItem> objectList){
            this.objectList = objectList;
            mContext = context;
            width = DeviceUtil.getDeviceWidth(mContext);
            height = DeviceUtil.getDeviceHeight(mContext);
        }
        
        private void logCat(String log) {
            LogController.log("ReviewImageViewPageAdapter >>> " + log);
        }
        

        
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
        
        /**
         * The list passed in is changed directly. notifyDataSetChanged then rebuilds the pages,
         * because getItemPosition returns POSITION_NONE.
         */
        public UploadPhotoItem removeItem(int position) {
            UploadPhotoItem removedItem = objectList.remove(position);
            notifyDataSetChanged();
            return removedItem;
        }

        @Override
        public int getCount() {
            return objectList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            
            // Example: position 5 takes slot 1, the same view that showed position 1.
            ImageView imageView = imageViewArray[position % MAX_CACHE_SIZE];
            if (imageView == null) {
                imageView = new ImageView(mContext);

            } else {
                // The pooled view may still be attached from its earlier position, so it is
                // detached before being added again.
                container.removeView(imageView);
            }
            // Cleared before recycling so the view no longer draws the bitmap that is about to be
            // recycled.
            imageView.setImageBitmap(null);
            
            // reset the existing imageview bitmap since it's reused for different position
            if (imageView.getTag() != null && imageView.getTag() instanceof String) {
                String recycleImagePath = (String) imageView.getTag();
                if (cacheImagePathList.contains(recycleImagePath)) {
                    int recycleImageIndex = cacheImagePathList.indexOf(recycleImagePath);
                    Bitmap tagBitmap = cacheImageBitmapList.get(recycleImageIndex);
                    if (tagBitmap != null) {
                        tagBitmap.recycle();
                    }
                    cacheImageBitmapList.remove(recycleImageIndex);
                    cacheImagePathList.remove(recycleImageIndex);
                }
                
            }
            
            UploadPhotoItem item = objectList.get(position);
            
            Bitmap bm;
            
            if (cacheImagePathList.contains(item.imagePath)) {
                // use the cached version
                bm = cacheImageBitmapList.get(cacheImagePathList.indexOf(item.imagePath));
                if (bm != null) {
                    logCat("position " + position +" Bitmap cached: " + bm.getWidth() + "X" + bm.getHeight());
                }
                
                
            } else {    // not cached
                // drop the oldest cached bitmap when the cache is full
                if (cacheImageBitmapList.size() >= MAX_CACHE_SIZE) {
                    cacheImageBitmapList.remove(0);
                    cacheImagePathList.remove(0);
                    
                }
                
                // Decodes at half the screen width and height; the result may be null, and null is
                // cached and shown like any bitmap.
                bm = ReviewHelper.getBitmapFromUploadPhotoItemNoCache(mContext, item, width/2, height/2);
                cacheImageBitmapList.add(bm);
                cacheImagePathList.add(item.imagePath);
                
                if (bm != null) {
                    logCat("position " + position +" new Bitmap: " + bm.getWidth() + "X" + bm.getHeight());
                }
            }
            
            imageView.setImageBitmap(bm);
            // The path tag is how the next reuse of this view finds the bitmap to recycle.
            imageView.setTag(item.imagePath);
            container.addView(imageView);
            
            
            return imageView;
        }

        @Override
        public void finishUpdate(View view) {
            
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void startUpdate(View view) {
            
        }
        
        /**
         * This override function is intended for notifyDataSetChanged()
         */
        @Override
        public int getItemPosition(Object object) {
            
            // Treats every page as changed, so notifyDataSetChanged destroys and re-creates each
            // visible page after a removal.
            return POSITION_NONE;
        }

}
