/*
 * Shows the signed-in user's bookmarked restaurants as a paged list. Each page is requested
 * through BookmarkManager with this activity as the callback, and the parsed items are appended to
 * currentList, which is handed to the adapter. onResume starts the first load or sends the user to
 * login, and scrolling to the bottom calls loadMore; both result callbacks then clear the loading
 * flags. A long press offers edit, through a popup activity, or remove, through a confirmation
 * popup and a delete task with its own callback that reloads the list. Tapping an item opens its
 * detail screen, and the header buttons open a filter screen or a map of the loaded items.
 */
package com.norvitix.android.cn.activity.bookmark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.map.RestaurantListOnMapActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.search.MyBookmarkSearchActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.BookmarkManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.RestaurantDetailManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.popup.BookmarkPopupActivity;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBookmarkListActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback
{
    private final String TAG = "MyBookmarkListActivity";
    /**
     * Request code for the edit popup; any return with this code reloads page 1.
     */
    private final int EDIT_BOOKMARK = 1;
    private ListView listview;
    private BookmarkListAdapter listviewAdapter;
    /**
     * Set while a page request is in flight; loadMore returns early while it is true.
     */
    private boolean isLoadingApi = false;
    private int currentPage = 1;
    /**
     * startNum, endNum and totalNum are filled from the server's paging fields in
     * onPostExecuteCallback and shown in numLbl; all three stay 0 until the first page parses.
     */
    private int startNum = 0, endNum = 0, totalNum = 0;
    /**
     * Keyword or filter sent with every page request; newSearch replaces it.
     */
    private String loadCondition;
    private ORAPITask currentApi;

    private RelativeLayout loadingView;
    private TextView numLbl;
    protected RelativeLayout noResult;
    private AnimationDrawable anim;
    private boolean startpopup = false;
    /**
     * Item last long-pressed; the delete request and delCallback both read its poiId after the
     * popups return.
     */
    private RestaurantListItem current = null;

    private ImageView loadingImg;

    private boolean canStartAnim = false, pendingStartAnim = false;

    /**
     * Set by the scroll listener before loadMore and cleared in both result callbacks, so one
     * scroll stop starts at most one load.
     */
    protected boolean isLoadingMore = false;
    protected boolean canLoadMore = true;
    /**
     * Lets a logged-out user be sent to login only once; the next logged-out resume finishes the
     * activity.
     */
    private boolean isGoLogin = false;

    private View messageArea;
    private View messageAreaCloseBtn;
    private TextView messageContentText;
    private View messageAreaShadow;

    /**
     * Set when a delete starts so the onResume that follows the confirmation popup skips its
     * reload; delCallback reloads once the delete succeeds.
     */
    private boolean inDeleteProcess = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The framework base class inflates the given layout.
        super.onCreate(savedInstanceState, R.layout.bookmark_list_layout, null);

        GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".Bookmarks"), new HashMap<String, String>());

        initMessageArea();

        // The adapter starts with a null list and is filled later by updateList.
        loadCondition = "";
        listviewAdapter = new BookmarkListAdapter(this, null);

        numLbl = (TextView) findViewById(R.id.lbl_num);
        listview = (ListView) findViewById(R.id.list_poi_list);
        if (listview != null)
        {
            listview.setDivider(this.getResources().getDrawable(R.drawable.list_divider));
            listview.setAdapter(listviewAdapter);
            listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
                {
                    // current is set even when the item is null, so a later delete always uses the
                    // most recent long press.
                    final RestaurantListItem detail = (RestaurantListItem)listviewAdapter.getItem(position);
                    current = detail;

                    if(detail != null){

                        AlertDialog.Builder builder = new AlertDialog.Builder(MyBookmarkListActivity.this);
                        Resources r = getResources();

                        String[] option = new String[] {r.getString(R.string.txt_edit_bookmark), r.getString(R.string.txt_remove_bookmark_from_the_list)};

                        builder.setItems(option, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the edit option; any other index is the remove
                                // option.
                                if(which == 0){
                                    Intent intent = new Intent(MyBookmarkListActivity.this, BookmarkPopupActivity.class);

                                    Bundle b = new Bundle();
                                    b.putParcelable("poiitem", detail);
                                    // needConfirm false is passed with the item to the bookmark
                                    // popup; its result comes back under EDIT_BOOKMARK.
                                    b.putBoolean("needConfirm", false);

                                    intent.putExtras(b);
                                    startActivityForResult(intent, EDIT_BOOKMARK);

                                }else{
                                    // Two-button confirmation with request code 1009; the delete
                                    // only starts in onActivityResult when the confirm result
                                    // comes back.
                                    PopupHelper.showPopup(MyBookmarkListActivity.this,AlertPopupActivity.AlertType.TwoBtn,1009,null,R.string.bookmark_remove_msg,null,R.string.string_ok,null, R.string.txt_cancel);
                                }
                            }
                        });
                        Dialog d = builder.create();
                        d.show();
                        // Returning true consumes the long press so the item click listener does
                        // not also fire.
                        return true;

                    }else{
                        // No item at this position, so the press is not consumed and no dialog
                        // opens.
                        return false;
                    }
                }

            });


            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
                {
                    RestaurantListItem detail = (RestaurantListItem)listviewAdapter.getItem(position);
                    Intent intent = new Intent(MyBookmarkListActivity.this, OverviewViewActivity.class);

                    if(detail != null){

                        String poiId = detail.poiId;

                        Bundle b = new Bundle();
                        b.putString("poiId", detail.poiId);
                        b.putString("title", detail.name());
                        // The whole loaded list, the position and the paging state go to the
                        // detail screen only when the adapter holds items.
                        if (listviewAdapter != null && listviewAdapter.current != null && listviewAdapter.current.size() > 0) {
                            b.putBoolean("isFromList", true);
                            b.putParcelableArrayList("restaurantList", (ArrayList<RestaurantListItem>) listviewAdapter.current);
                            b.putInt("restaurantPosition", position);
                            b.putInt("listType", 8);
                            // Pre-increment passes the next page number and also advances this
                            // activity's own counter.
                            b.putInt("currentPage", ++currentPage);
                            b.putBoolean("isLoadMore", canLoadMore);
                            // Stores the current filter in BookmarkManager along with the paging
                            // extras above.
                            BookmarkManager.setSearchCondition(loadCondition);
                        }


                        intent.putExtras(b);
                        HashMap<String, String> detailDict = new HashMap<String, String>();
                        detailDict.put("POIID", poiId);
                        GAManager.getInstance().trackEvent(MyBookmarkListActivity.this, "User Related", "user.bookmark.get-poi", detailDict);
                        startActivity(intent);
                    }
                }

            });

            //======================
            //Scroll Listener
            //======================
            listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                boolean shouldLoadMore = false;

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    // True when the last visible row reaches the end; for example firstVisibleItem
                    // 10 plus 5 visible with 15 items gives 15 >= 15.
                    if(firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0){
                        shouldLoadMore = true;
                    }else{
                        shouldLoadMore = false;
                    }
                }

                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    // Loading is started from a scroll-state change, not from onScroll, and the
                    // isLoadingMore flag stops repeat calls until a callback clears it.
                    if(shouldLoadMore && !isLoadingMore){
                        isLoadingMore = true;
                        loadMore();
                    }
                }
            });
        }

        //======================
        //no result symbol
        //======================
        noResult = (RelativeLayout) findViewById(R.id.no_result);
        loadingView = (RelativeLayout) findViewById(R.id.loadingView);

        //======================
        //loading symbol
        //======================
        loadingImg = (ImageView) findViewById(R.id.loadImage);
        if(loadingImg != null){
            // The ImageView's drawable is cast to an AnimationDrawable and set to loop; it is
            // started and stopped in onWindowFocusChanged.
            anim = (AnimationDrawable) loadingImg.getDrawable();
            anim.setOneShot(false);
        }
    }

    private void initMessageArea() {
        messageArea = this.findViewById(R.id.message_area);
        messageAreaShadow = this.findViewById(R.id.message_area_shadow);
        messageAreaCloseBtn = this.findViewById(R.id.message_area_close_btn);
        messageContentText = (TextView) this.findViewById(R.id.message_content_text);
        // The message area starts with the default text; setMessageContent shows the area only for
        // non-empty text.
        setMessageContent(getString(R.string.string_message_no_setting));
        messageAreaCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMessageContentVisibility(View.GONE);
            }
        });
    }

    private void setMessageContentVisibility(int visibility) {
        // The area and its shadow always change visibility together.
        messageArea.setVisibility(visibility);
        messageAreaShadow.setVisibility(visibility);
    }

    private void setMessageContent(String message) {
        if (!StringUtil.isStringEmpty(message)) {
            setMessageContentVisibility(View.VISIBLE);
            messageContentText.setText(message);
        }
        else {
            setMessageContentVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Umeng page tracking runs only in the cn region and pairs with the calls in onResume.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("MyBookmarkListActivity");
            MobclickAgent.onPause(this);
        }
    }


    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The loading animation runs only while the window has focus.
        if(hasFocus){
            canStartAnim = true;
            if(anim!= null){	anim.start();	}
        }
        else{
            if(anim!= null){	anim.stop();	}
        }
    }

    protected void showLoading(){
        if(loadingView != null){ loadingView.setVisibility(View.VISIBLE); }
    }
    protected void hideLoading(){
        if(loadingView != null){ loadingView.setVisibility(View.GONE); }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("MyBookmarkListActivity");
            MobclickAgent.onResume(this);
        }

        // When startpopup is set, a single resume skips reloading and clears the flag.
        if (startpopup){
            startpopup = false;
            return;
        } else {
            if (AccountManager.logined()){
                // Returning from the delete confirmation popup lands here after onActivityResult
                // has set inDeleteProcess, so this resume does not reload and the delete callback
                // does it instead.
                if (inDeleteProcess){
                    inDeleteProcess = false;
                } else {
                    // Each other resume while logged in reloads page 1 with the same condition,
                    // for example after returning from the detail or map screens.
                    newSearch(loadCondition);
                }
            }else{
                if(!isGoLogin)
                {
                    // The first logged-out resume opens login; if the user comes back still logged
                    // out, the activity finishes.
                    isGoLogin = true; // for require login one time
                    showLoginPage();
                }
                else
                {
                    finish();
                }

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both tasks are released and cancelled only when they are ORAPIGetTask instances.
        if (mDeleteBookmarkRestaurantTask != null && mDeleteBookmarkRestaurantTask instanceof ORAPIGetTask) {

            ((ORAPIGetTask) mDeleteBookmarkRestaurantTask).releaseTaskData();
            mDeleteBookmarkRestaurantTask.cancel(true);
            mDeleteBookmarkRestaurantTask = null;
            Log.i(TAG, "MyBookmarkListActivity" + "onDestroy---" + "releaseTaskData");
        }
        if (currentApi != null && currentApi instanceof ORAPIGetTask) {

            ((ORAPIGetTask) currentApi).releaseTaskData();
            currentApi.cancel(true);
            currentApi = null;
            Log.i(TAG, "MyBookmarkListActivity" + "onDestroy---" + "releaseTaskData");
        }
    }

    @Override
    public void finish(){
        // Clears the shared search state before closing, then plays the back transition.
        SearchManager.getInstance().setSearchState(null);
        super.finish();
        this.overrideAsBackAnimation();

    }



    //============
    //request api
    //============
    private void loadMore(){

        if(isLoadingApi){ return; }
        // Stops once every item has been loaded; before any page parses, endNum and totalNum are
        // both 0, so no extra page is requested.
        if(endNum == totalNum){ return; }
        Log.d(TAG, "loadMore");
        // The page counter advances before the request; onResultFail steps it back if the request
        // fails.
        currentPage++;
        isLoadingApi = true;

        if(noResult != null){ noResult.setVisibility(View.GONE); }
        currentApi = BookmarkManager.getBookmarkRestaurantWithPage(this, currentPage, loadCondition, false, this);
    }

    private void newSearch(String keyword){

        isLoadingApi = true;
        Log.d(TAG, "newSearch");
        // The adapter's loading row and the full loading view are both shown for a fresh search.
        if(listviewAdapter != null){ listviewAdapter.setShowLoading(true); }
        showLoading();
        if(noResult != null){ noResult.setVisibility(View.GONE); }

        currentPage = 1;
        canLoadMore = true;
        loadCondition = keyword;
        // The list is cleared so page 1 replaces the loaded rows instead of being appended to
        // them.
        if(currentList != null){ currentList.clear(); }
        // Any page request still in flight is cancelled before page 1 is requested.
        if(currentApi != null){ currentApi.cancel(true); }
        currentApi = BookmarkManager.getBookmarkRestaurantWithPage(this, currentPage, keyword, false, this);
    }

    protected String refineCondition = "";
    //==================
    //listener callback
    //==================
    public void onPostExecuteCallback(String result)
    {
        // Resetting these flags lets the next scroll stop request another page.
        isLoadingApi = false;
        if(numLbl != null){ numLbl.setText(""); }
        currentApi = null;
        isLoadingMore = false;
        hideLoading();

        //try to convert result without error
        List<RestaurantListItem> list = BookmarkManager.getBookmarkPoiListFromJSONString(result);
        if (list != null && list.size() != 0)
        {
            // Outside the cn region, the filter button appears in the header once results exist.
            if(!Constants.REGION.equals("cn")){ header.setImgBtn2(R.drawable.filter_header_button); }

            //======================
            //extract count/cat from json
            //======================
            currentList.addAll(list);
            Log.d(TAG, "updateList");
            listviewAdapter.updateList(currentList);

            SearchResult search = BookmarkManager.getSearchTotalFromJsonString(result);

            if(search != null && !StringUtil.isStringEmpty(search.page)){
                String spage = search.page;

                try{
                    int intp = Integer.parseInt(spage);
                    // The server's page number replaces the local counter; a value that does not
                    // parse leaves the counter as it was.
                    currentPage = intp;
                }catch(NumberFormatException e){
                }

                if(numLbl != null )
                {
                    String update = "";
                    String q = getResources().getString(R.string.num_restaurant_in_list);
                    int count = 0, total = 0, page = 0, limit = 0;
                    try
                    {
                        if (!StringUtil.isStringEmpty(search.count)) {
                            count = Integer.parseInt(search.count);
                        }

                        if (!StringUtil.isStringEmpty(search.total)){
                            total = Integer.parseInt(search.total);
                        }

                        if (!StringUtil.isStringEmpty(search.page)){
                            page = Integer.parseInt(search.page);
                        }

                        if (!StringUtil.isStringEmpty(search.limit)) {
                            limit = Integer.parseInt(search.limit);
                        }

                        // For example, page 2 with limit 20 and count 20 gives start 21 and end
                        // 40; startNum is still 1 because the list holds every loaded page.
                        int start = ((page - 1) * limit) + 1;
                        int end = start + count - 1;

                        startNum = 1;
                        endNum = end;
                        totalNum = total;
                        update = String.format(q, startNum, endNum, totalNum);

                        // check can load more to display show loading
                        if (endNum >= total || count == 0) {
                            canLoadMore = false;            // reach end of list
                            listviewAdapter.setShowLoading(false);
                        }

                    }
                    catch(NumberFormatException e)
                    {
                    }
                    // If any field fails to parse, the label is set to an empty string.
                    numLbl.setText(update);
                }
            }

            //======================
            //if count !>0 show "no result"
            //======================
            hideLoading();
            if(noResult != null){ noResult.setVisibility(list == null || list.size() == 0 ? View.VISIBLE : View.GONE); }
        }
        else
        {
            // An empty or unparsable response shows the no-result view.
            if(noResult != null){ noResult.setVisibility(View.VISIBLE); }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == EDIT_BOOKMARK)
        {
            // The list reloads whatever result the edit popup returned.
            newSearch(loadCondition);
        }
        else if (requestCode == 1009)
        {
            // A button result of 1 from the two-button popup starts the delete of the long-pressed
            // item.
            int resultCode1 = data.getIntExtra("AlertPopupActivityBtnPressResult", 0);
            if (resultCode1 == 1) {
                // Delete the bookmark restaurant
                mDeleteBookmarkRestaurantTask = BookmarkManager.deleteBookmarkRestaurant(this,current.poiId, true, delCallback);
                // The flag is set so the onResume that follows this result skips its reload.
                inDeleteProcess = true;
            }
        }
        else if (requestCode == 3001)
        {
            if(data != null){
                // The filter screen returns a search key, which becomes the new load condition
                // through newSearch, and header button 2 is cleared.
                GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".SR1.refined"), new HashMap<String, String>());
                refineCondition = data.getStringExtra("search_key");
                if(header != null ){ header.setImgBtn2(0); }
                newSearch(refineCondition);
            }
        }
        else if (requestCode == 1000 && data.getIntExtra("AlertPopupActivityBtnPressResult", 0) == 1)
        {
            showLoginPage();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    public void onResultFail(Object obj)
    {
        isLoadingApi = false;
        currentApi = null;
        isLoadingMore = false;
        hideLoading();
        // A failed load-more keeps the rows already shown and steps the page back.
        if (currentPage > 1) {
            currentPage--;
            return;
        }

        // Only a failed first page clears the label and shows the no-result view.
        if (numLbl != null) {
            numLbl.setText("");

        }

        if(noResult != null){ noResult.setVisibility(View.VISIBLE); }

    }

    @Override
    public void onImgBtnPressed(int location)
    {
        // Button 1 opens the filter screen with an empty key; its result returns under request
        // 3001.
        if(location == 1){
            GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".filters"), new HashMap<String, String>());
            Intent intent = new Intent(this, MyBookmarkSearchActivity.class);

            Bundle b = new Bundle();
            b.putString("search_key", "");
            intent.putExtras(b);

            startActivityForResult(intent, 3001);
            this.overrideAsBackAnimation();
        }

        if(location == 2){
            // The map screen needs at least one loaded item; otherwise a one-button popup is shown
            // instead.
            if( null == currentList || currentList.size()==0 )
            {
                PopupHelper.showPopup(MyBookmarkListActivity.this, AlertPopupActivity.AlertType.OneBtn, 1035, null,R.string.string_no_restaurant_on_map,null, 2131165404,null,0);
                return;
            }
            GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".maps"), new HashMap<String, String>());

            Intent intent = new Intent(this, RestaurantListOnMapActivity.class);

            Bundle b = new Bundle();
            b.putParcelableArrayList("restaurant_list", (ArrayList<RestaurantListItem>)currentList);
            b.putDouble("latitude", 0.0);
            b.putDouble("longitude", 0.0);
            // Passes the range and total computed in onPostExecuteCallback.
            b.putIntArray("amount", new int[]{startNum, endNum, totalNum});
            b.putString("title", this.getResources().getString(R.string.txt_my_bookmarks));
            b.putInt("listType", 8);
            // As with the item tap, this pre-increment also advances this activity's own page
            // counter.
            b.putInt("currentPage", ++currentPage);
            b.putBoolean("isLoadMore", canLoadMore);

            BookmarkManager.setSearchCondition(loadCondition);

            intent.putExtras(b);
            this.startActivity(intent);
        }
    }

    protected void languageChanged() {

    }


    /**
     * A separate callback, so delete responses do not pass through the page-loading handler above.
     */
    ORAPITaskCallback delCallback = new ORAPITaskCallback()
    {

        @Override
        public void onPostExecuteCallback(String result)
        {
            if(current != null)
            {

                int count = listviewAdapter.getCount();
                String indices = "";
                // Builds a debug log line from each adapter item's string form.
                for (int i=0; i<count; ++i)
                    indices += listviewAdapter.getItem(i) + " ";
                String msg = String.format("list contains restaurants with id(s): %s \ndeleting restaurant with id: %s", indices, current.poiId);
                Log.d(TAG, msg);

                // Marks the poiId as deleted in RestaurantDetailManager, drops it from the pending
                // force-refresh list and clears its cache entry.
                RestaurantDetailManager.addDeletedBookmarkedPoiList(current.poiId);
                RestaurantDetailManager.getPendingForceRefreshList().remove(current.poiId);
                RestaurantDetailManager.clearSpecificCache(current.poiId);
                // The row is removed at once, then page 1 is reloaded with the same condition to
                // refresh the counts.
                listviewAdapter.removeItem(current);
                listviewAdapter.notifyDataSetChanged();

                newSearch(loadCondition);
            }
        }

        @Override
        public void onResultFail(Object obj)
        {
            // A failed delete leaves the loaded list and any running page load as they are.
            mDeleteBookmarkRestaurantTask = null;
        }

    };

    /**
     * Holds every loaded page in order; the adapter, the detail screen and the map screen all
     * receive this list.
     */
    List<RestaurantListItem> currentList = new ArrayList<RestaurantListItem>();

    private String trackGaPageTitleName()
    {
        return "My Restaurant";
    }

    private ORAPITask mDeleteBookmarkRestaurantTask = null;
}
