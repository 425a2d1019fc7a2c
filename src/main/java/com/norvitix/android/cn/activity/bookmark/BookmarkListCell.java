/*
 * Renders one bookmarked restaurant as a list row by inflating item_bookmark_list_item into
 * itself. It fills a numbered title, price and category text, smile and cry counts, the door
 * photo, a lock icon for private bookmarks, and a wrapping grid of category tags. Every view
 * reference is null-checked before use. The tag grid is built in a posted task, after the grid has
 * a laid-out width, and it wraps tags into horizontal rows once the running width passes that
 * width.
 */
package com.norvitix.android.cn.activity.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.poi_detail.BookmarkCate;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.StringUtil;

public class BookmarkListCell extends RelativeLayout {

  protected CustomImageView image;
  protected ImageView lock;
  protected TextView title;
  protected TextView dist;
  protected TextView costAndType;
  protected TextView smileCount;
  protected TextView cryCount;
  protected LinearLayout bookmarkCateGrid;


  public BookmarkListCell(Context context) {
    super(context);
    init();
  }

  public BookmarkListCell(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BookmarkListCell(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * All three constructors call this; inflating with this cell as the root attaches the layout's
   * views directly to it.
   */
  private void init() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.item_bookmark_list_item, this);
    image = (CustomImageView) findViewById(R.id.bookmark_center_image_bkm);
    lock = (ImageView) findViewById(R.id.item_layout_lock_img);
    bookmarkCateGrid = (LinearLayout) findViewById(R.id.item_layout_bkm_grid);
    title = (TextView) findViewById(R.id.item_layout_center_image_rest_title);
    dist = (TextView) findViewById(R.id.item_layout_center_image_dist);
    costAndType = (TextView) findViewById(R.id.rest_poi_cuisine_layout_subtitle_bkm);

    smileCount = (TextView) findViewById(R.id.bkm_smile_count);
    cryCount = (TextView) findViewById(R.id.bkm_cry_count);
  }

  /**
   * The index is the display number put before the name, so index 3 gives "3. " and then the full
   * name. For a null item only the image is reset before returning.
   */
  public void updateFromRestaurantListItem(final RestaurantListItem item,final int index) {
    if (item == null) {
      if (image != null) {
        // Default image
        image.loadImageFromUrl(null);
      }
      return;
    }
    // title
    if (this.title != null) {
      title.setText(index + ". " + item.fullName());
    }
    // cost and type
    if (this.costAndType != null) {
      costAndType.setText(item.priceNCate());
    }
    // smile and cry count
    if (this.smileCount != null) {
      smileCount.setText(item.scoreSmile);
    }
    if (this.cryCount != null) {
      cryCount.setText(item.scoreCry);

    }

    // public or private
    this.setPublic(item.bookmarkIsPublic);

    // doorphoto square
    if (this.image != null) {
      image.loadImageFromUrl(item.doorPhotoSquare);
    }

    // Bookmark Cate Grid
    post(new Runnable() {
      @Override
      public void run() {

        // Old tags are always removed, then the item's tag list, if any, is laid out.
        if (bookmarkCateGrid != null) {
          bookmarkCateGrid.removeAllViews();
        }
        if (bookmarkCateGrid != null && item.bookmarkCateList != null) {
          LinearLayout mLayout = null;
          int w = 0;
          for (BookmarkCate mCate : item.bookmarkCateList) {
            if (mCate == null) {
              continue;
            }
            TextView mTv = new TextView(getContext(), null, R.style.bookmarkTxtField);
            mTv.setText(mCate.bookmarkCate());
            mTv.setTextAppearance(getContext(), R.style.bookmarkTxtField);
            mTv.setGravity(Gravity.CENTER);
            mTv.setBackgroundResource(R.drawable.lay_blue_roundedcorner);
            mTv.setMaxLines(1);

            // The first non-null tag opens the first row and resets the running width.
            if (mLayout == null) {

              mLayout = new LinearLayout(getContext());
              mLayout.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
              mLayout.setOrientation(LinearLayout.HORIZONTAL);
              bookmarkCateGrid.addView(mLayout);
              w = 0;
            }
            // getDimension turns the dp sizes into pixels; they are used for both padding and
            // margins.
            int fivepx = (int) getResources().getDimension(R.dimen.fivedp);
            int fourpx = (int) getResources().getDimension(R.dimen.fourdp);
            mTv.setPadding(fourpx, fivepx, fourpx, fivepx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(fivepx, fivepx, fivepx, fivepx);

            mTv.setLayoutParams(params);
            // measure(0, 0) uses UNSPECIFIED in both directions, which gives the tag's natural
            // width including its padding.
            mTv.measure(0, 0);
            float mw = (float) bookmarkCateGrid.getWidth();
            // Each tag adds its measured width plus four times the five-dp size. Example: grid 300
            // px, fivepx 10, tags 100 px wide: w is 140, then 280, then 420, which exceeds 300, so
            // the third tag opens a new row and w restarts at 100.
            w = w + mTv.getMeasuredWidth() + fivepx * 4;
            Log.d(BookmarkListCell.class.getSimpleName(), "mw:" + mw + "w:" + w);
            if (w > mw) {
              mLayout = new LinearLayout(getContext());
              mLayout.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
              mLayout.setOrientation(LinearLayout.HORIZONTAL);
              bookmarkCateGrid.addView(mLayout);

              mLayout.addView(mTv);
              w = mTv.getMeasuredWidth();
            } else {
              mLayout.addView(mTv);
            }
          }
        }
      }
    });
  }

  /**
   * "1" means public and hides the lock; any other non-empty value shows it. A value that
   * StringUtil.isStringEmpty reports as empty is treated as public.
   */
  public void setPublic(String isPublic) {
    if (this.lock == null) {
      return;
    }
    boolean isShow = true;
    if (!StringUtil.isStringEmpty(isPublic)) {
      isShow = isPublic.equals("1");
    }
    this.lock.setVisibility(isShow ? GONE : VISIBLE);
  }
}
