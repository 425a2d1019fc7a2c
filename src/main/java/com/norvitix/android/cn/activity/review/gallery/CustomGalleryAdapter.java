/*
 * Feeds the gallery grid with one cell for each CustomGalleryImageObj in a list shared with the
 * activity, and keeps the list of cells the user picked. getView binds a new or recycled
 * ViewHolder and shows a cached thumbnail, or else queues an AlbumImageReceiveRunnable on a
 * five-thread pool. The worker calls onImageReceived, which posts to the handler so the bitmap is
 * cached and set on the holder whose requestingId still matches. Taps reach trySelect through each
 * cell's block view, whose tag holds its position. Each bitmap is drawn through a matrix that fits
 * it to the cell and turns it by the photo's orientation.
 */
package com.norvitix.android.cn.activity.review.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.zxing.client.android.R;
import com.norvitix.android.cn.asynctask.AlbumImageReceiveRunnable;
import com.norvitix.android.cn.asynctask.callback.AlbumImageReceiveCallback;
import com.norvitix.android.cn.item.RotationImageView;
import com.norvitix.android.cn.manager.ImageCacheManager;
import com.norvitix.android.cn.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CustomGalleryAdapter extends BaseAdapter implements
        AlbumImageReceiveCallback {
    private Context context;
    /**
     * Cap on the size of tempSelectedItem; the activity lowers it after construction for photos
     * chosen earlier.
     */
    private int MAX_IMAGE_COUNT = 0;
    private List<CustomGalleryImageObj> imageObjArray;
    /**
     * Photos picked on this screen, in the order picked; the activity reads it through
     * getSelectedItem when finishing.
     */
    private List<CustomGalleryImageObj> tempSelectedItem = new ArrayList<CustomGalleryImageObj>();
    /**
     * Every holder ever created, never trimmed; onImageReceived searches it for the cell that
     * still waits for a given image id.
     */
    private List<ViewHolder> holderList = new ArrayList<ViewHolder>();
    /**
     * onImageReceived posts through this handler to reach the thread that owns the views, so it
     * must run on the main looper.
     */
    private Handler handler;
    private int noColor;
    private int selectedColor;

    private ExecutorService executorService = null;

    public CustomGalleryAdapter(Context context,
            List<CustomGalleryImageObj> imageObjArray, int MaxImage,
            Handler handler) {
        this.context = context;
        this.imageObjArray = imageObjArray;
        this.MAX_IMAGE_COUNT = MaxImage;
        this.handler = handler;
        this.selectedColor = context.getResources().getColor(
                R.color.photo_select);
        this.noColor = context.getResources().getColor(R.color.transparent);

        // Idle threads end after 30 s, so a closed screen leaves none behind.
        executorService = new ThreadPoolExecutor(5, 5, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
    }

    @Override
    public int getCount() {
        return imageObjArray != null ? imageObjArray.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the image object; code that needs the object reads
        // imageObjArray.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View.OnClickListener blockOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // getView sets the tag to the cell's position; a view without an Integer tag is
            // ignored.
            if (v.getTag() != null && v.getTag() instanceof Integer) {
                trySelect((Integer) v.getTag());
            }
        }

    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 先判斷是否有convertView
        if (convertView == null) {
            // 沒有convertView去建立一個新的。
            holder = new ViewHolder();
            RelativeLayout mLayout = new RelativeLayout(context);
            mLayout.addView(holder.mainLayout);
            convertView = mLayout;
            // 讓convertView存取holder這個物件。
            convertView.setTag(holder);
            // 緩存當前的新建對像進行複用
            holderList.add(holder);
        } else {
            // 有convertView直接reuse後再取出舊有的holder
            holder = (ViewHolder) convertView.getTag();
        }

        // 設置ViewHolder，並為holder附值
        if (holder != null) {
            holder.orientation = imageObjArray.get(position).getOrientation();
            // The MATRIX scale type is what makes the setImageMatrix call below take effect.
            holder.imageview.setScaleType(ImageView.ScaleType.MATRIX);
            holder.block.setTag(position);
            holder.block.setOnClickListener(blockOnClick);
            CustomGalleryImageObj currentObj = imageObjArray
                    .get(position);

            // start throw a new request for loading images to a new thread
            int requestingImageId = imageObjArray.get(position)
                    .getMediaIamgeiId();
            // Updated on every bind, so a late result for the image this holder showed before no
            // longer matches it.
            holder.requestingId = requestingImageId;

            // 判斷比較圖片id是否和imageview的tag相等
            // 如果相等不需要再設定一次imageview圖片
            // 如果不相等則需要重新設定imageview圖片
            boolean isSameImage = false;
            if (holder.imageview.getTag() instanceof String
                    && ((String) holder.imageview.getTag())
                            .equals("" + requestingImageId)) {
                isSameImage = true;
            }

            // 設置tag
            holder.imageview.setTag("" + requestingImageId);

            if (!isSameImage) {
                // 初始化設定imageview的bitmap
                Bitmap bm = ImageCacheManager.getInstance().getImage(
                        "" + requestingImageId);
                if (bm == null) {
                    // Clears the recycled bitmap so the previous photo is not shown while the new
                    // one loads.
                    holder.imageview.setImageBitmap(null);

                    // send a runnable to the worker thread
                    Runnable getImageRunnable = new AlbumImageReceiveRunnable(
                            position, context.getContentResolver(),
                            requestingImageId, this);
                    startGetImageInRunnable(getImageRunnable);
                } else {
                    holder.imageview.setImageBitmap(bm);
                }
            }

            // Apply the image's rotation to the shown drawable
            if (holder.imageview.getDrawable() != null) {
                // prepareMatrix reads the drawable's size, which is why it runs only when a
                // drawable is present.
                holder.imageview.setImageMatrix(prepareMatrix(holder.orientation, holder.imageview));
            }
            
            boolean isSelect = imageObjArray.get(position).isSelected();

            // Items that arrive selected and selectable join the pick list on their first bind;
            // the contains check stops a second add on later binds. Items the activity marked as
            // not selectable stay out of it.
            if (isSelect 
                    && currentObj.isCanBeSelected() 
                    && !tempSelectedItem.contains(imageObjArray.get(position))){
                /**
                 * add the item to temp selected item list reviewImage list
                 */
                tempSelectedItem.add(imageObjArray.get(position));
            }
            holder.toggle.setChecked(isSelect);
            // The mask follows isSelected even for cells that cannot be selected, so photos chosen
            // earlier stay tinted while their toggle is cleared below.
            holder.mask.setBackgroundColor(isSelect ? selectedColor : noColor);

            boolean canBeSelected = currentObj.isCanBeSelected();
            if (!canBeSelected) {
                holder.toggle.setChecked(false);
                // With the listener removed, taps on these cells never reach trySelect.
                holder.block.setOnClickListener(null);
            }
        }
        return convertView;
    }

    /**
     * Deselecting is always allowed, but selecting works only while the pick list is below the
     * cap. Example: with a cap of 9 and nine picks made, a tenth tap does nothing until one is
     * removed. Indexes past the end of the list are ignored.
     */
    private void trySelect(int index) {
        if (index < imageObjArray.size()) {
            if (imageObjArray.get(index).isCanBeSelected()) {
                boolean isSelected = imageObjArray.get(index).isSelected();

                if (isSelected) {
                    tempSelectedItem.remove(imageObjArray.get(index));
                    imageObjArray.get(index).setSelected(!isSelected);
                    notifyDataSetChanged();
                } else if (tempSelectedItem.size() < MAX_IMAGE_COUNT) {
                    tempSelectedItem.add(imageObjArray.get(index));
                    imageObjArray.get(index).setSelected(!isSelected);
                    notifyDataSetChanged();

                }
            }

        }
    }

    /**
     * Inflates one grid cell and finds its image, toggle, mask and tap block. The cell is square:
     * a quarter of the device width minus the padding on both sides. A width of 1080 and padding
     * of 16 give 270 - 32 = 238.
     */
    class ViewHolder {
        int orientation = 0;
        /**
         * Field initializers run before the constructor body, so mainLayout is already inflated
         * when the constructor checks it for null.
         */
        View mainLayout = LayoutInflater.from(context).inflate(
                R.layout.widget_photo_uploader_item, null);
        RotationImageView imageview;
        ToggleButton toggle;
        View mask;
        View block;
        int requestingId;

        public ViewHolder() {
            if (mainLayout != null) {
                // 設置固定的View尺寸
                int d2 = (int) context.getResources().getDimension(
                        R.dimen.padding_8);
                int width = DeviceUtil.getDeviceWidth(context);

                mainLayout.setPadding(d2, d2, d2, d2);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        width / 4 - d2 * 2, width / 4 - d2 * 2);
                mainLayout.setLayoutParams(params);

                imageview = (RotationImageView) mainLayout
                        .findViewById(R.id.photo_upload_gallery_image);
                toggle = (ToggleButton) mainLayout
                        .findViewById(R.id.photo_upload_gallery_checkbox);
                mask = mainLayout
                        .findViewById(R.id.photo_upload_gallery_screen_mask);
                block = mainLayout
                        .findViewById(R.id.photo_upload_gallery_screen_block);
            }
        }
    }

    /**
     * Returns the live list, which the activity iterates directly.
     */
    public List<CustomGalleryImageObj> getSelectedItem() {
        return tempSelectedItem;
    }

    public int getMaxImageCount() {
        return MAX_IMAGE_COUNT;
    }

    /**
     * Affects only later trySelect calls; picks already made are kept.
     */
    public void setMaxImageCount(int mAX_IMAGE_COUNT) {
        MAX_IMAGE_COUNT = mAX_IMAGE_COUNT;
    }

    private void startGetImageInRunnable(Runnable getImageRunnable) {
        if (getImageRunnable != null) {
            executorService.execute(getImageRunnable);
        }
    }

    /**
     * Runs on a pool thread, so the work is posted to the handler. A result goes to every holder
     * whose requestingId equals requestId; when none matches, the bitmap is neither shown nor
     * cached. The cache key is the id of the item at position, the same string getView looks up.
     */
    @Override
    synchronized public void onImageReceived(final int position,
            final int requestId, final Bitmap bitmap) {
        if (holderList != null && handler != null) {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    for (ViewHolder viewHolder : holderList) {
                        if (viewHolder != null
                                && viewHolder.requestingId == requestId) {
                            if (bitmap != null) {// Cache
                                ImageCacheManager.getInstance().setImage(
                                        "" + imageObjArray.get(position)
                                                .getMediaIamgeiId(), bitmap);
                            }
                            viewHolder.imageview.setImageBitmap(bitmap);
                            viewHolder.imageview
                                    .setImageMatrix(prepareMatrix(viewHolder.orientation, viewHolder.imageview));
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Scales the drawable to fit the view, centred, then rotates it by orientation degrees around
     * the view's centre. Example: a 200x200 view, a 400x300 drawable and orientation 90. Scaling
     * by 0.5 gives 200x150, centred 25 px down, and the turn makes it 150 wide and 200 tall, still
     * inside the view. The view must hold a drawable.
     */
    private Matrix prepareMatrix(int orientation, RotationImageView imageview) {
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.preRotate(
                orientation,
                imageview.getWidth() / 2,
                imageview.getHeight() / 2);

        Matrix scaleMatrix = new Matrix();
        RectF drawableRect = new RectF(0, 0,
                imageview.getDrawable().getIntrinsicWidth(),
                imageview.getDrawable().getIntrinsicHeight());
        RectF viewRect = new RectF(0, 0, imageview.getWidth(),
                imageview.getHeight());
        scaleMatrix.setRectToRect(drawableRect, viewRect,
                Matrix.ScaleToFit.CENTER);
        scaleMatrix.postConcat(rotateMatrix);
        
        return scaleMatrix;
    }
}
