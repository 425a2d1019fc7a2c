/*
 * Shows a horizontally paged set of reviews, with a header above the pager (avatar, title, author
 * line and score or tag icons) that is filled for whichever page is selected. The review list,
 * start index, paging counters and filter flags come from intent extras; a deep-link extra instead
 * fetches one review by id behind a progress dialog. initReviewArea builds the pager and adapter
 * over the shared reviewItems list, and each page selection runs selectedPage, which fills the
 * header through setTitleText, setOverviewDetailTitle and setIcon. Reaching the last page calls
 * loadMore, whose result lands in onPostExecuteCallback; that method appends to the list,
 * refreshes the adapter, updates the counters and sets the activity result. Lifecycle methods
 * forward to a sharing service and to region-gated analytics, and onDestroy cancels pending
 * requests.
 */
package com.norvitix.android.cn.activity.overview.review;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gt.snssharinglibrary.Config;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.manager.ReviewManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.ShareContentObject;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.ui.EllipsizingTextView;
import com.norvitix.android.cn.ui.ORUserAvatar;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the callback for list paging only; the deep-link fetch uses its own anonymous
 * callback, so its result never reaches onPostExecuteCallback.
 */
public class OverviewReviewActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {

    ORUserAvatar avatar;
    TextView titleTextView;
    EllipsizingTextView ellipsizedTitle;
    TextView desc;
    View fillView;
    View fillView2;
    ImageButton detailButton;
    RelativeLayout captionGrid;
    ImageView captionImg;
    TextView caption;
    ImageView scoreIcon;
    RelativeLayout reviewArea;
    private RelativeLayout root;

    private DirectionalViewPager viewPager;

    private OverviewReviewViewPageAdapter pageAdapter;
    boolean initReviewArea = false;

    /**
     * The same list instance is given to the adapter in initReviewArea and appended to by both
     * callbacks, so the adapter sees new items once it is notified or updated.
     */
    List<ReviewDetail> reviewItems = new ArrayList<ReviewDetail>();
    boolean fromRestaurantDetail = false;

    boolean isDetailTitleExpanded = false;
    String detailTitle = "";
    /**
     * Holds the one-character image span built by setIcon; setTitleText puts it in front of the
     * full title and then clears it, so a later page without a score icon cannot reuse it.
     */
    private SpannableString ss;
    /**
     * Index of the selected page. It starts from the "pos" extra, and selectedPage overwrites it
     * on every selection.
     */
    int currentIndex = 0;

    /**
     * In latest mode it is the last page requested, because loadMore raises it before asking. In
     * restaurant mode it is the next page to ask for, because the callback sets it to the returned
     * page plus one.
     */
    protected int currentpage = 1;
    boolean isFromLatest = false;
    /**
     * Filter flags for the latest feed. loadMore sends "recommend" for the editor flag and
     * "experienced" for the pro flag. It sends "smile" or "cry" for the mood, and smile wins if
     * both are set.
     */
    boolean editorOn = false;
    boolean proOn = false;
    boolean smileOn = false;
    boolean cryOn = false;
    /**
     * Range handed back to the caller in the result intent. Paging sets startNum to 1 and endNum
     * to the last item number on the loaded page.
     */
    protected int startNum = 0;
    protected int endNum = 0;
    /**
     * True while the header shows a tag icon. The detail button then shows fillView when the title
     * is expanded and hides it when collapsed.
     */
    private boolean isExistFlag = false;

    // 标示识别是否是从scheme打开的点评详情
    private boolean isOpenByActivityScheme = false;

    // 餐厅id
    String poiId = null;
    String restaurantTitle = null;

    String shareInfo = null;
    ShareContentObject shareDetail = null;

    String restaurantPopularTagList = null;

    /**
     * The list request in flight, or null when idle; both callbacks reset it, and loadMore cancels
     * it before starting another.
     */
    protected ORAPITask currentApi;
    protected ORAPITask mGetReviewDetailWithReviewIdTask;
    /**
     * Kept so onDestroy can close the dialog without its dismiss listener finishing the activity a
     * second time.
     */
    private ProgressDialog mReviewDetailProgressDialog;

    private String fromPage;
    private SNSService facebookServiceImpl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_review_overview, null);
        root = (RelativeLayout) findViewById(R.id.root);
        avatar = (ORUserAvatar) findViewById(R.id.avatar);
        titleTextView = (TextView) findViewById(R.id.title);
        ellipsizedTitle = (EllipsizingTextView) findViewById(R.id.title_ellipsize);
        // The detail button appears only while the two-line title is actually cut short.
        EllipsizingTextView.EllipsizeListener ellipsizeListener = new EllipsizingTextView.EllipsizeListener() {

            @Override
            public void ellipsizeStateChanged(boolean ellipsized) {
                if (ellipsized) {
                    detailButton.setVisibility(View.VISIBLE);
                } else {
                    detailButton.setVisibility(View.GONE);
                }
            }

        };
        ellipsizedTitle.addEllipsizeListener(ellipsizeListener);
        desc = (TextView) findViewById(R.id.desc);
        fillView = findViewById(R.id.fill_view);
        fillView2 = findViewById(R.id.fill_view2);
        detailButton = (ImageButton) findViewById(R.id.detail_button);
        captionGrid = (RelativeLayout) findViewById(R.id.caption_grid);
        caption = (TextView) findViewById(R.id.caption);
        captionImg = (ImageView) findViewById(R.id.captionImg);
        captionGrid.setVisibility(View.GONE);

        reviewArea = (RelativeLayout) findViewById(R.id.review_body);
        Bundle b = getIntent().getExtras();
        if (b != null) {

            //判断是否是scheme打开的
            isOpenByActivityScheme = b.getBoolean("deep_linking_found_key", false);
            // The deep-link request starts here, before initReviewArea has made the adapter, so
            // its callback has to check that pageAdapter exists.
            if (isOpenByActivityScheme) {
                handleOpenReviewDetailFromScheme(b);
            }

            List<ReviewDetail> temp = b.getParcelableArrayList("review_detail");
            currentIndex = b.getInt("pos");
            poiId = b.getString("poi_id");

            if (temp != null) {
                // The passed list replaces the empty default, and its rate-up state is then
                // updated for poiId before any page is drawn.
                reviewItems = temp;
                ReviewManager.updateRateUpStatus(poiId, reviewItems);
            }

            String title = b.getString("title");

            // A non-empty "title" extra marks entry from a restaurant detail page. It decides the
            // drag-up menu and is also passed to the adapter.
            fromRestaurantDetail = !StringUtil.isStringEmpty(title);

            if (fromRestaurantDetail) {
                addDragUpMenu();
            } else {
                removeDragUpMenu();
            }

            currentpage = b.getInt("currentpage");
            isFromLatest = b.getBoolean("isFromLatest", false);
            startNum = b.getInt("startNum");
            endNum = b.getInt("endNum");
            restaurantTitle = b.getString("restaurant_title");
            shareInfo = b.getString("share_info");
            shareDetail = b.getParcelable("share_detail");

            restaurantPopularTagList = b.getString("restaurant_popular_tag_list");

            proOn = b.getBoolean("isProOn");
            editorOn = b.getBoolean("isEditorOn");
            smileOn = b.getBoolean("isSmileOn");
            cryOn = b.getBoolean("isCryOn");

            // Falls back to the restaurant_title extra when no title extra was given.
            if (!StringUtil.isStringEmpty(title)) {
                setHeaderTitle(title);
            } else {
                setHeaderTitle(restaurantTitle);
            }
            fromPage = b.getString("key_from_page");
        }

        // Toggles between the two-line ellipsized title and the full title view. The flag flips
        // only after the views change, so the branch reads the state being left: expanded leads to
        // collapsing and the button_up image.
        detailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isDetailTitleExpanded) {
                	detailButton.setImageDrawable(getResources().getDrawable(R.drawable.button_up));
                	titleTextView.setVisibility(View.GONE);
                	ellipsizedTitle.setVisibility(View.VISIBLE);
                	if (isExistFlag) {
                		fillView.setVisibility(View.GONE);
					}
    			} else {
    				detailButton.setImageDrawable(getResources().getDrawable(R.drawable.button_dw));
    				titleTextView.setVisibility(View.VISIBLE);
    				ellipsizedTitle.setVisibility(View.GONE);
    				if (isExistFlag) {
    					fillView.setVisibility(View.VISIBLE);
					}
    			}
    			isDetailTitleExpanded = !isDetailTitleExpanded;
            }
        });

        // Must run after the extras are read, so the adapter gets the final list and the pager
        // opens at the passed index.
        initReviewArea();
        // The index comes from extras, so it is checked against the list before the initial page
        // view is reported.
        if(reviewItems != null && currentIndex < reviewItems.size()){
            GAManager.getInstance().sendView(
                    this,
                    "",
                    GAManager.getInstance().addRegionCode(".Review."
                            + reviewItems.get(currentIndex).reviewId),
                    new HashMap<>());
        }
        // The static sharing options are set before the service instance is taken and given
        // onCreate.
        Config.SHOW_LOADING_DIALOG = true;
        Config.facebook30SharingType = Config.SHARING_TYPE.PLAIN_TEXT;
        facebookServiceImpl = FacebookService30Impl.getInstance();
        facebookServiceImpl.onCreate(this, savedInstanceState);
    }

    //***************************MobClick STATISTICS*************************//
    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics run only when the build region is "cn"; onPause applies the same check so
        // the start and end calls stay paired.
        if( Constants.REGION.equals("cn") ) {
            MobclickAgent.onPageStart("OverviewReviewActivity");
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if( Constants.REGION.equals("cn") ) {
            MobclickAgent.onPageEnd("OverviewReviewActivity");
            MobclickAgent.onPause(this);
        }
    }
    //*****************************************************************//

    @Override
    protected void onStart() {
        super.onStart();
        // The null checks in onStart, onStop and the other lifecycle forwards guard against a call
        // arriving before onCreate has assigned the service.
        if (facebookServiceImpl != null) {
            facebookServiceImpl.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (facebookServiceImpl != null) {
            facebookServiceImpl.onStop();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (facebookServiceImpl != null) {
            facebookServiceImpl.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookServiceImpl != null) {
            facebookServiceImpl.onActivityResult(this, requestCode, resultCode,data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the paging request so its callback cannot touch views after destruction; task data
        // is released only for the get-task type.
        if (currentApi != null && currentApi instanceof ORAPIGetTask) {
            ((ORAPIGetTask) currentApi).releaseTaskData();
            currentApi.cancel(true);
            currentApi = null;
            Log.i("OverviewReviewActivity", "OverviewReviewActivityonDestroy---releaseTaskData");
        }
        if (mGetReviewDetailWithReviewIdTask != null && mGetReviewDetailWithReviewIdTask instanceof ORAPITask) {
            ((ORAPIGetTask) mGetReviewDetailWithReviewIdTask).releaseTaskData();
            mGetReviewDetailWithReviewIdTask.cancel(true);
            mGetReviewDetailWithReviewIdTask = null;
            Log.i("OverviewReviewActivity", "OverviewReviewActivityonDestroy--- mGetReviewDetailWithReviewIdTask - releaseTaskData");
        }
        // The listener is removed first, because that listener calls finish.
        if (mReviewDetailProgressDialog != null && mReviewDetailProgressDialog.isShowing()) {
            mReviewDetailProgressDialog.setOnDismissListener(null);
            mReviewDetailProgressDialog.dismiss();
        }

        // Lets the adapter release the data held by its page items.
        if (pageAdapter != null) {
            pageAdapter.destroyAllItems();
            Log.i("OverviewReviewActivity", "OverviewReviewActivityonDestroy---release data of items in pageAdapter");
        }
    }

    @Override
    public View getRootView() {
        return root;
    }

    // ********* view pager *********

    private void initReviewArea() {
        // Rebuilds the pager from scratch, clearing any earlier pager and the review area's
        // children first.
        reviewArea.removeAllViews();
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        viewPager = new DirectionalViewPager(this);
        viewPager.setOrientation(DirectionalViewPager.HORIZONTAL);
        // Keeps up to three pages on each side of the current one alive, so nearby pages are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);
        reviewArea.addView(viewPager);
        pageAdapter = new OverviewReviewViewPageAdapter(this, reviewItems, fromRestaurantDetail);
        viewPager.setAdapter(pageAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the last page asks for more. With 10 items, selecting position 9 calls
                // loadMore before the header is filled for that page.
                if (position == reviewItems.size() - 1) {
                    loadMore();
                }
                selectedPage(position);
                // The page view is reported only when the position is inside the list.
                if ( position < reviewItems.size() ) {
                    GAManager.getInstance().sendView(
                            OverviewReviewActivity.this,
                            "",
                            GAManager.getInstance().addRegionCode(".Review."
                                    + reviewItems.get(position).reviewId),
                            new HashMap<>());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setCurrentItem(currentIndex);
        if(currentIndex == 0){ //如果是0,那就不会回调onPageSelected
            selectedPage(currentIndex);
        }
        // The source page reaches the adapter only after it has been created and attached.
        pageAdapter.setFromPage(fromPage);
    }

    /**
     * Fills the header for one page. It resets the title to collapsed, records the index, and
     * returns early when the list is null or the index lies past its end.
     */
    public void selectedPage(int position) {
        isDetailTitleExpanded = false;
        detailButton
                .setImageDrawable(getResources().getDrawable(R.drawable.button_up));
        currentIndex = position;
        if (null == reviewItems) {
            return; // defensive code
        }
        if ( reviewItems.size() <= currentIndex ) {
            return; // defensive code
        }
        ReviewDetail item = reviewItems.get(currentIndex);
        if (item == null) {
            //rendering代碼都應該放到 pageView比較好
        } else {
            setTitleText();
            avatar.setImageUrl(item.userPhotoIcon);
            avatar.setLevel(item.userGrade);

            String s = "";
            String userName = item.userName;
            String userNameLang2 = item.userNameLang2;

            // Each user name fills in for the other when one is empty. With userName "" and
            // userNameLang2 "Lee", both become "Lee", so either language prints a name.
            if (!StringUtil.isStringEmpty(userName)
                    && StringUtil.isStringEmpty(userNameLang2)) {
                userNameLang2 = userName;
            }

            if (StringUtil.isStringEmpty(userName)
                    && !StringUtil.isStringEmpty(userNameLang2)) {
                userName = userNameLang2;
            }

            if( !SettingManager.isChineseLangauge() ) {
                s = "by " + userNameLang2;
            } else {
                s = "by " + userName;
            }

            // The review count is shown only when a user id is also present. The result looks like
            // "by Lee(12) | <submit time>", and the time part is left out when empty.
            if (!StringUtil.isStringEmpty(item.userReviewCount) && !StringUtil.isStringEmpty(item.userId)) {
                s = s + "(" + item.userReviewCount + ") ";
            }
            if(!StringUtil.isStringEmpty(item.reviewSubmitTime)){
                s = s + "| " + item.reviewSubmitTime;
            }
            desc.setText(s);
            // The spacer gets zero width and the author line's natural height, so the layout next
            // to it matches that line.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, getViewHeight(desc));
            fillView2.setLayoutParams(params);
        }
    }

    /**
     * Sets the score icon span and the tag icon for the current review. The score span is built
     * only when noScore is "0". A tasting event of 1 wins over editor choice; in region "hk" it
     * shows the event tag, elsewhere an empty image.
     */
    private void setOverviewDetailTitle() {
        ReviewDetail item = reviewItems.get(currentIndex);
		scoreIcon = (ImageView) findViewById(R.id.score_icon);
		String type = item.scoreSmile;
		if (item.noScore.equals("0")) {
			setIcon(type);
		}
    	boolean editorChoice = NumberUtil.tryParseBoolean(item.editorChoice, false);
        if (item.isTastingEvent != null && item.isTastingEvent != "") {
        	int tastingEvent = -1;
            try {
            	// An unparsable value leaves -1, so the review then falls through to the
            	// editor-choice check.
            	tastingEvent = Integer.parseInt(item.isTastingEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tastingEvent == 1) {
                scoreIcon.setVisibility(View.VISIBLE);
                if("hk".equals(Constants.REGION)){
                	scoreIcon.setImageResource(R.drawable.topic_eatpass_tag);
                }else{
                	scoreIcon.setImageBitmap(null);
                }
                fillView.setVisibility(View.GONE);
                isExistFlag = true;
            } else if (editorChoice) {
            	scoreIcon.setVisibility(View.VISIBLE);
            	scoreIcon.setImageResource(R.drawable.editorchoicesmallicon);
                fillView.setVisibility(View.GONE);
                isExistFlag = true;
                
            } else {
            	scoreIcon.setVisibility(View.GONE);
            	fillView.setVisibility(View.VISIBLE);
            	isExistFlag = false;
            }
        } else if (editorChoice) {
        	scoreIcon.setVisibility(View.VISIBLE);
        	scoreIcon.setImageResource(R.drawable.editorchoicesmallicon);
            fillView.setVisibility(View.GONE);
            isExistFlag = true;
            
        } else {
        	scoreIcon.setVisibility(View.GONE);
        	fillView.setVisibility(View.VISIBLE);
        	isExistFlag = false;
        }
    }
    
    /**
     * Returns the title to its collapsed, two-line state for the current review.
     * setOverviewDetailTitle runs first so that ss is ready before the text is built.
     */
    private void setTitleText() {
        ReviewDetail item = reviewItems.get(currentIndex);
        detailButton.setVisibility(View.GONE);
        ellipsizedTitle.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.GONE);
        if (item == null) {
            //rendering代碼都應該放到 pageView比較好

        } else {
        	setOverviewDetailTitle();
        	// Both views are emptied because the text after this is added with append.
        	ellipsizedTitle.setText("");
            titleTextView.setText("");
            ellipsizedTitle.invalidate();
            detailTitle = ReviewManager.removeHtmlContentInReview(item.reviewTitle);
        	if (!isDetailTitleExpanded) {
        		detailTitle = ReviewManager.removeHtmlContentInReview(detailTitle);
        		ellipsizedTitle.setMaxLines(2);
        		if (ss != null) {
        			titleTextView.setText(ss);
				}
        		ellipsizedTitle.append(detailTitle);
                titleTextView.append(detailTitle);
                ss = null;
        	}
        }
		ellipsizedTitle.invalidate();
		// Checked after the text is set, so the detail button appears only when the new title is
		// truncated.
		if (ellipsizedTitle.isEllipsized()){
            detailButton.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Measures with two UNSPECIFIED specs, so the height is the view's natural height and ignores
     * its parent's limits.
     */
    private int getViewHeight(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int height = view.getMeasuredHeight();
		return height;
	}
    
    /**
     * The overrides below supply the share data, restaurant id, title and tag list passed in the
     * extras, so the base activity can read them.
     */
    @Override
    public String getShareInfo() {
    	return this.shareInfo;
    }
    
    @Override
    public ShareContentObject getShareDetail() {
    	return this.shareDetail;
    }
    
    @Override
    public String getPoiId() {
        return this.poiId;
    }



	@Override
	public String getRestaurantTitle() {
		return this.restaurantTitle;
	}

	@Override
	public String getRestaurantPopularTagList() {
		return this.restaurantPopularTagList;
	}

	/**
	 * Left empty: a language change does not redraw the header or the pages.
	 */
	@Override
	protected void languageChanged() {

	}

    /**
     * Requests the next page in latest mode. From currentpage 2 with nothing pending, page 3 is
     * requested. If a request is still pending, it is cancelled and the increment undone, so the
     * same page is asked for again rather than skipping one.
     */
    protected void loadMore() {

        if (isFromLatest) {
            currentpage++;

            String smileStr = "";
            if (smileOn) {
                smileStr = "smile";
            } else if (cryOn) {
                smileStr = "cry";
            }

            if( currentApi != null ) {
                currentApi.cancel(true); // defensive code to avoid dupilcate api call
                currentpage--;
            }

            currentApi = ReviewManager
                    .getLatestReviewList(this,
                            editorOn ? "recommend" : "",
                            smileStr,
                            proOn ? "experienced" : "",
                            currentpage,
                            false,
                            true, this);
        } else {
            // In restaurant mode the page is not raised here; the success callback advances
            // currentpage.
            if( currentApi != null ) {
                currentApi.cancel(true);
            }
            currentApi = ReviewManager.getReviewList(this, poiId,
                    currentpage, false, true, this);
        }
    }

	@Override
	public void onPostExecuteCallback(String result) {
		currentApi = null;
		List<ReviewDetail> list = ReviewManager
				.getReviewListFromJSONString(result);

		// The rate-up cache is cleared for a first-page result even when that page turns out to be
		// empty.
		if(1 == currentpage) {
			// if current page == 1 
			ReviewManager.cleanRatingUpCache();
		}
		
		// An empty or unparsable list ends the call, leaving the adapter, the counters and the
		// activity result as they were.
		if ((list != null) && (list.size() != 0)) {
		} else {
			return;
		}
		// add list to total list
		reviewItems.addAll(list);
		Log.d("OverviewReviewActivity", "updateList");
		pageAdapter.updateList(reviewItems);

		if (isFromLatest) {
			SearchResult search = ReviewManager
					.getSearchTotalFromJsonString(result);
			// The page number reported by the server replaces the local counter; a value that does
			// not parse keeps the local one.
			if (!StringUtil.isStringEmpty(search.page)) {
                String page = search.page;
                try {
                    int intp = Integer.parseInt(page);
                    currentpage = intp;
                } catch (NumberFormatException e) {
                }
			}

			try{
				int count = 0;
				int page = 0;
				int limit = 0;

				if (!StringUtil.isStringEmpty(search.count)) {
					count = Integer.parseInt(search.count);
				}
				if (!StringUtil.isStringEmpty(search.page)) {
					page = Integer.parseInt(search.page);
				}
				if (!StringUtil.isStringEmpty(search.limit)) {
					limit = Integer.parseInt(search.limit);
				}
				
				// Example: page 2, limit 20 and count 20 give start 21 and end 40, so endNum
				// becomes 40 while startNum stays 1.
				int start = (page - 1) * limit + 1;
				int end = start + count - 1;
				startNum = 1;
				endNum = end;
			}catch(NumberFormatException e ){
			}
		} else {
			// The increment is replaced by updateSearchResult when a search total parses; if none
			// does, it stands.
			currentpage++;
			updateSearchResult(result);
		}

		// The whole list and counters go back to the caller. Each successful load replaces the
		// result set by the one before it.
		Intent manageCollectionIntent = new Intent();
		Bundle b = new Bundle();
		b.putParcelableArrayList("review_detail",
				(ArrayList<? extends Parcelable>) reviewItems);
		b.putInt("startNum", startNum);
		b.putInt("endNum", endNum);
		b.putInt("currentpage", currentpage);
		manageCollectionIntent.putExtras(b);
		setResult(RESULT_OK, manageCollectionIntent);

	}

	@Override
	public void onResultFail(Object obj) {
        currentApi = null;
        // A failed latest-list page gives back the page loadMore advanced, so it is asked for again.
        if (isFromLatest && currentpage > 1) {
            currentpage--;
        }
	}

	/**
	 * Example: page "3", count "15" and limit "20" make currentpage 4, start 41, end 55 and endNum
	 * 55. A page that does not parse keeps the old currentpage and adds one.
	 */
	protected void updateSearchResult(String result) {
		SearchResult search = ReviewManager.getSearchTotalFromJsonString(result);
		if ( search == null ) { return; } // defensive code
		currentpage = NumberUtil.tryParseInt(search.page, currentpage) + 1;

		int count = NumberUtil.tryParseInt(search.count, 0);
		int page = NumberUtil.tryParseInt(search.page, 0);
		int limit = NumberUtil.tryParseInt(search.limit, 0);

		int start = (page - 1) * limit + 1;
		int end = start + count - 1;
		startNum = 1;
		endNum = end;

	}

	/**
	 * Maps score "1", "0" and "-1" to the high, middle and low smile images. Any other value, or
	 * an empty one, leaves ss and the ellipsized view's image unchanged.
	 */
	public void setIcon(String type) {

		if (!StringUtil.isStringEmpty(type)) {
			if (type.equals("1")) {
				ss = new SpannableString(" ");

				Drawable d = getResources().getDrawable(
						LanguageUtil.localizedResId(R.drawable.smile_high,
								R.drawable.smile_high));
				// The span draws using the drawable's bounds, so they are set to its intrinsic
				// size first.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // attach


                // The ellipsized view gets the image directly, while the full title gets it
                // through ss.
                ellipsizedTitle.setDrawable(d);
			}

			else if (type.equals("0")) {
				ss = new SpannableString(" ");

				Drawable d = getResources().getDrawable(
						LanguageUtil.localizedResId(R.drawable.smile_middle,
								R.drawable.smile_middle));
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // attach


                ellipsizedTitle.setDrawable(d);

			}

			else if (type.equals("-1")) {
				ss = new SpannableString(" ");
				Drawable d = getResources().getDrawable(
						LanguageUtil.localizedResId(R.drawable.smile_low,
								R.drawable.smile_low));
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // attach


                ellipsizedTitle.setDrawable(d);
			}

		}

	}
    /**
     * 处理scheme开启该activity
     *
     * @param bundle
     */
    private void handleOpenReviewDetailFromScheme(final Bundle bundle) {
        // Runs only for a non-empty review id. The header is blanked and a loading dialog shown
        // until the single review returns.
        String reviewId = bundle.getString("scheme_open_review_id_intnet_key");
        if (!StringUtil.isStringEmpty(reviewId)) {
            setHeaderTitleSkipEmptyCheck("");
            final ProgressDialog progressDialog = new ProgressDialog(this);
            mReviewDetailProgressDialog = progressDialog;
            progressDialog.setMessage(getResources().getString(R.string.loading_dialog));
            // Dismissing the dialog from outside, such as with the back key, closes the activity;
            // the callbacks remove this listener before dismissing it themselves.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    OverviewReviewActivity.this.finish();
                }
            });
            progressDialog.show();
            final ORAPITaskCallback callback = new ORAPITaskCallback() {

                @Override
                public void onPostExecuteCallback(String result) {
                    mGetReviewDetailWithReviewIdTask = null;
                    if (result != null) {
                        ReviewDetail reviewDetail = ReviewManager.getReviewDetailFromJsonString(result);
                        if (reviewDetail != null) {
                            // The fetched review is appended, page 0 is selected, and the header
                            // shows the restaurant name when one came back.
                            if (reviewItems != null && pageAdapter != null) {
                                currentIndex = 0;
                                reviewItems.add(reviewDetail);
                                pageAdapter.notifyDataSetChanged();
                                selectedPage(0);
                                if (!StringUtil.isStringEmpty(reviewDetail.poiName)) {
                                    setHeaderTitle(reviewDetail.poiName);
                                }
                                GAManager.getInstance().sendView(OverviewReviewActivity.this, "", GAManager.getInstance().addRegionCode(".Review." + reviewDetail.reviewId), new HashMap<>());
                            }
                            // A review with no id is still added, but the deep-link error page is
                            // also shown.
                            if (StringUtil.isStringEmpty(reviewDetail.reviewId)) {
                                PageViewManager.showDeepLinkingPageStartPageError(OverviewReviewActivity.this);
                            }
                        } else {
                            PageViewManager.showDeepLinkingPageStartPageError(OverviewReviewActivity.this);
                        }
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setOnDismissListener(null);
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onResultFail(Object obj) {
                    mGetReviewDetailWithReviewIdTask = null;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setOnDismissListener(null);
                        progressDialog.dismiss();
                    }
                    // Any failure closes the dialog without finishing the activity and shows the
                    // deep-link error page.
                    PageViewManager.showDeepLinkingPageStartPageError(OverviewReviewActivity.this);
                }
            };
            // Stored so onDestroy can cancel the request.
            mGetReviewDetailWithReviewIdTask = ReviewManager.getReviewDetailWithReviewId(OverviewReviewActivity.this, reviewId, false, callback);
        }
    }

    @Override
    public void onBackPressed() {
        // Deep-link entry reports RESULT_OK on back, with no data.
        if (isOpenByActivityScheme) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
