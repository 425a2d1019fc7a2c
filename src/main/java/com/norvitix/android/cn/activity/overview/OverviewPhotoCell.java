/*
 * A single photo tile in the overview grid. It sizes itself from a PhotoDetail, shows a looping
 * progress animation, and downloads the small photo through an ImageReceiver task only while its
 * top edge lies in a band running from one cell height above the screen to 1.3 screen heights
 * down. setPhotoDetail sets that band and the URL, so it comes first. Visibility changes,
 * detectSelfPosition and setImageBitmap then start, cancel, reload or finish the download, and a
 * tile that leaves the band recycles its bitmap. Clicks are forwarded to the owning
 * OverviewPhotoGridView.
 */
package com.norvitix.android.cn.activity.overview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.asynctask.ImageReceiver;
import com.norvitix.android.cn.item.OverviewGridImageView;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.runnable.ImageReceiverCallback;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.ImageUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class OverviewPhotoCell extends RelativeLayout {


    /**
     * The download in flight, or null. The download callback clears it, and so does stopLoading
     * after cancelling it.
     */
    ImageReceiver task = null;
    String url = null;
    /**
     * Lower edge of the load band in screen pixels, 1.3 times the screen height given to
     * setPhotoDetail; it is zero until then.
     */
    private int acceptScreenHeight;
    protected OverviewGridImageView img;
    protected AnimationDrawable frameAnimation;
    protected ImageView progressImageView;
    private OverviewPhotoGridView delegate;
    PhotoDetail photoDetail;
    /**
     * The last bitmap loaded, kept so clearBitmap can detach and recycle it.
     */
    private Bitmap bitmap;
    private Executor executor;
    /**
     * Becomes true once a non-null bitmap arrives; from then on startLoading and stopLoading
     * return at once.
     */
    boolean gotImg = false;
    /**
     * Set when stopLoading cancels a running download, so the next startLoading restarts it even
     * though task is null.
     */
    private boolean stoppedWhileLoading = false;
    /**
     * addCell in the grid reads these. height is the photo's small height plus both half-margins
     * and is used to balance the columns.
     */
    public int width = 0;
    public int height = 0;
    private int position = -1;

    public OverviewPhotoCell(Context context) {
        super(context);
        init();

    }

    public OverviewPhotoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public OverviewPhotoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Inflates the tile layout and starts the spinner if its drawable is a frame animation. The
     * click handler reads delegate and photoDetail only at click time, so both may be set after
     * this runs.
     */
    protected void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.overview_photo_item, this);
        img = (OverviewGridImageView) findViewById(R.id.img_main);
        progressImageView = (ImageView) findViewById(R.id.processing_imageview);
        if (progressImageView.getDrawable() instanceof AnimationDrawable) {
            frameAnimation = (AnimationDrawable) progressImageView.getDrawable();
            frameAnimation.setOneShot(false);
            frameAnimation.start();
        }
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("OverviewPhotoCell", "OnClickListener.OnClickListener");
                if(delegate != null){
                    delegate.onItemClicked(photoDetail);
                }
            }
        });
    }

    /**
     * On VISIBLE an interrupted download resumes; INVISIBLE or GONE cancels a running one.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.d("OverviewPhotoCell", "onVisibilityChanged:" + visibility);
        if (View.VISIBLE == visibility) {
            startLoading();

        } else {
            stopLoading();

        }


    }

    public void startLoading() {
        if(gotImg){
            return;
        }
        // A reload happens only when a download had started and not yet finished, or was
        // cancelled by stopLoading. A cell whose first request was skipped because it was off
        // screen is reloaded by detectSelfPosition instead.
        if (task != null || stoppedWhileLoading) {
            stoppedWhileLoading = false;
            if (task != null) {
                task.cancel(true);
            }
            task = null;

            if (photoDetail != null && !gotImg) {
                loadImageFromUrl(photoDetail.photoUrlSmall, true);
            }
            if (progressImageView != null) {
                if (frameAnimation != null) {
                    frameAnimation.start();
                }
                progressImageView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Acts only on a running download. With no task it does nothing and leaves stoppedWhileLoading
     * unchanged.
     */
    public void stopLoading() {
        if(gotImg){
            return;
        }
        if (task != null) {
            task.cancel(true);
            task = null;
            stoppedWhileLoading = true;
            if (progressImageView != null) {
                progressImageView.setVisibility(View.GONE);
                if (frameAnimation != null) {
                    frameAnimation.stop();
                }
            }
        }
    }


    public void setPhotoDetail(final PhotoDetail detail, int position, int screenHeight) {

        photoDetail = detail;
        // For example, a screen height of 1920 gives a band down to 2496, so tiles just below the
        // visible area also load.
        this.acceptScreenHeight = Math.round((float) screenHeight * 1.3f);

        // The load is delayed 300 ms, which gives the cell time to be added to a column and laid
        // out before loadImageProcessing tests its position.
        if (photoDetail != null && !gotImg) {
            loadImageFromUrl(photoDetail.photoUrlSmall, true);
        }

        //set the cell size before the image is loaded
        if (photoDetail.photoUrlSmallHeight > 0 && photoDetail.photoUrlSmallWidth > 0) {
            int margin = (int) getContext().getResources().getDimension(R.dimen.horizontal_margin_xsmall);
            int deviceWidth = DeviceUtil.getDeviceWidth(getContext());
            // The width is a third of the device width and the height keeps the photo's aspect
            // ratio using integer division. A device width of 1080 gives 360, and a 400x600 photo
            // gets 600*360/400 = 540.
            int imgWidth = deviceWidth / 3;
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(imgWidth, detail.photoUrlSmallHeight * imgWidth / detail.photoUrlSmallWidth);
            p.setMargins(0, margin / 2, 0, margin / 2);
            width = photoDetail.photoUrlSmallWidth;
            height = photoDetail.photoUrlSmallHeight + (margin / 2) + (margin / 2);
            setLayoutParams(p);

        }

        if (img != null) {
            String photoId = null;
            String reviewId = null;
            if(photoDetail != null){
                photoId = photoDetail.photoId;
                reviewId = photoDetail.reviewId;

            }
            img.setPosition(position, screenHeight,photoId, reviewId);
        }
    }


    /**
     * The URL is stored before the empty check, and detectSelfPosition later reloads whatever was
     * stored here.
     */
    public void loadImageFromUrl(final String imgUrl, boolean needDelay) {
        url = imgUrl;
        Log.d("OverviewPhotoCell", "loadImageFromUrl:" + imgUrl);
        if (StringUtil.isStringEmpty(url)) {
            return;
        }

        // Any older download is cancelled before the new request is considered.
        if (task != null) {
            task.cancel(true);
        }


        if(needDelay){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadImageProcessing();
                }
            }, 300);
        }else{
            loadImageProcessing();
        }

    }

    private void loadImageProcessing(){
        // A cell outside the band starts nothing, and detectSelfPosition tries again once
        // scrolling stops.
        if (isVisibleOnScreen()) {
            // The callback holds the cell only weakly, so a pending download does not keep a
            // discarded cell reachable.
            final WeakReference<OverviewPhotoCell> w = new WeakReference<OverviewPhotoCell>(this);
            task = new ImageReceiver(getContext(), url, ImageUtil.localLinkFromWebLink(url, getContext()) + "overview/", new ImageReceiverCallback() {

                @Override
                public void updateToView(Bitmap bitmap, int position, String url) {

                    if (w != null && w.get() != null) {
                        OverviewPhotoCell view = w.get();
                        view.setImageBitmap(bitmap);
                    }
                    task = null;
                }
            }, 0, true);

            // The grid's three-thread pool is used when it was provided; otherwise the task's own
            // execute is called.
            if (executor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                task.executeOnExecutor(executor, url);
            }else{
                task.execute(url);
            }
        }
    }

    /**
     * The work is posted to the view's thread so the views are updated there whatever thread the
     * callback ran on. A null bitmap still hides the spinner and clears task but leaves gotImg
     * false. After that startLoading will not retry, though detectSelfPosition will.
     */
    public void setImageBitmap(final Bitmap bitmap) {
        Log.d("OverviewPhotoCell", "setImageBitmap:" + (bitmap != null));
        post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    OverviewPhotoCell.this.bitmap = bitmap;
                    gotImg = true;
                    img.setImageBitmap(bitmap);
                }

                task = null;
                if (progressImageView != null) {
                    progressImageView.setVisibility(View.GONE);
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                    }
                }
            }
        });
    }


    public void setDelegate(OverviewPhotoGridView overviewPhotoGridView) {
        this.delegate = overviewPhotoGridView;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /**
     * Called by the grid when scrolling stops. A cell outside the band drops its bitmap, and a
     * cell inside reloads its URL at once, without the 300 ms delay.
     */
    public void detectSelfPosition() {


        if (!isVisibleOnScreen()) {
            clearBitmap();
        } else {
            loadImageFromUrl(url, false);
        }
    }

    private boolean isVisibleOnScreen() {

        int[] locationInt = new int[2];
        this.getLocationOnScreen(locationInt);
        // The cell counts as visible when its bottom edge is below the screen top and its top edge
        // is not below the band. A 540-pixel cell at y = -539 passes, and at y = -540 it fails.
        if(locationInt[1] > 0 - this.getHeight() && locationInt[1] <= acceptScreenHeight){
            return true;
        }else{
            return false;
        }

    }



    /**
     * The ImageView lets go of the bitmap first, so it never draws a recycled one, and the
     * recycling itself runs on a separate thread.
     */
    private void clearBitmap() {
        if (bitmap != null && img != null) {
            img.setImageBitmap(null);
            final Bitmap tempBitmap = bitmap;
            bitmap = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(!tempBitmap.isRecycled()){
                        tempBitmap.recycle();
                    }
                }
            }).start();

        }
    }


}
