/*
 * Activity that lets the user pick a region from a letter-indexed list and stores the choice in
 * preferences before finishing with RESULT_OK. Region data arrive as JSON, either from the server
 * through SettingManager or from a copy cached in preferences. reloadDataFromJson or
 * onPostExecuteCallback turns the JSON into regions and SourceDateList. reloadLanguages then
 * builds the views and starts UiLanguageFromAssertsAsyncTask, whose result arrives in
 * getLanguageFromAsserts. That method runs GPS city detection, rebuilds the list with hot cities
 * and the GPS row, and sorts it.
 */
package com.norvitix.android.cn.city;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.ORBroadcast;
import com.norvitix.android.cn.activity.setting.UiLanguageFromAssertsAsyncTask;
import com.norvitix.android.cn.activity.setting.UiLanguageFromAssertsAsyncTaskCallback;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.PushManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.RegionDetail;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CitySelection extends AndroidProjectFrameworkActivity implements UiLanguageFromAssertsAsyncTaskCallback, ORAPITaskCallback{

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	/**
	 * Full unfiltered list behind the adapter; filterData returns to it when the search text is
	 * cleared.
	 */
	private List<SortModel> SourceDateList;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private ORAPITask mGetRegionSelectionWithCallbackTask;
	private ORAPITask mSendDeviceTokenWithLanguageUpdateTask;
	private List<RegionDetail> regions = null;
	/**
	 * Region matched by GPS detection, null until setRegion finds one; it decides what the GPS row
	 * in filledData shows.
	 */
	private RegionDetail GPSRegionDetail = null;

	/**
	 * Together with currentLanguageRetry, bounds the retries in callRegionSelectionAPI.
	 */
	private final int LANGUAGE_API_RETRY_LIMIT = 3;
	private int currentLanguageRetry = 0;
	private boolean isLanguageFromApi = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.city_selection);
		initDatas();
	}

	@Override
	public void onBackPressed() {
		// Back does nothing until a language is stored, so the user has to pick a region before
		// leaving.
		if(SettingManager.hasLanguage()){
			finish(true);
		}
	}

	@SuppressWarnings("unused")
	private void initDatas(){
		// init CharacterParser
		characterParser = CharacterParser.getInstance();
		// The flag is true once the first-run branch has run. The first launch therefore requests
		// from the server, and later launches use the cached config.
		boolean isAlreadyInitialized = SettingManager.getBooleanToPreference("isFirst");
		if(!isAlreadyInitialized){
			// The request starts after 300 ms, and its response goes to this activity's
			// onPostExecuteCallback.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mGetRegionSelectionWithCallbackTask = SettingManager.getRegionSelectionWithCallback(CitySelection.this, true, CitySelection.this);
				}
			}, 300);
			SettingManager.setBooleanToPreference("isFirst", true);
			setHeaderbackView(false);
		}else{
			isLanguageFromApi = false;
			setHeaderbackView(true);
			boolean updateStatus = SettingManager.getBooleanToPreference("LOCAL_SERVER_CONFIG_NEED_UPDATE");
			//Locals Server Config Exist? if exist, use it.	
			String localConfig = SettingManager.getStringFromPreference("LOCAL_SERVER_CONFIG");
			// Refreshes from the server when flagged or when nothing is cached; the cached copy is
			// still loaded right after, and the list is rebuilt if the request succeeds.
			if(updateStatus || localConfig.length()==0){
				currentLanguageRetry=0;
				callRegionSelectionAPI();
			}
			reloadDataFromJson(localConfig,true);
		}
	}


	/**
	 * The counter is reset before the first call, and each failure retries while the count stays
	 * at or below 3. With constant failures, failures 1–3 retry and failure 4 stops, so 4 requests
	 * are made in total.
	 */
	private void callRegionSelectionAPI(){

		mGetRegionSelectionWithCallbackTask = SettingManager.getRegionSelectionWithCallback(new ORAPITaskCallback() {
			@Override
			public void onResultFail(Object obj) {
				//if fail will call again
				currentLanguageRetry++;

				if(currentLanguageRetry<=LANGUAGE_API_RETRY_LIMIT){
					callRegionSelectionAPI();
				}

			}

			@Override
			public void onPostExecuteCallback(String result) {
				// Cached so the next launch can show the list without waiting for the server.
				SettingManager.setStringToPreference("LOCAL_SERVER_CONFIG", result); //When you get it, write it to the preference.
				reloadDataFromJson(result,true);
			}
		}, false, this);
	}

	@SuppressWarnings("unused")
	private void reloadDataFromJson(String result,boolean saveToDatabase){
		LogController.log("reloadDataFromJson >>> start");
		List<RegionDetail> list= SettingManager.getRegionListFromJSONString(result,saveToDatabase);
		LogController.log("reloadDataFromJson >>> end");
		// A null list leaves the screen unchanged.
		if(list!=null){
			isLanguageFromApi = true;
			regions = list;
			// Built without hot cities; those are added later in getLanguageFromAsserts.
			SourceDateList = filledData(null, regions);
			reloadLanguages();

		}
	}

	private void reloadLanguages(){
		// Runs before the task so the adapter exists when getLanguageFromAsserts calls
		// updateListView.
		initViews();
		new UiLanguageFromAssertsAsyncTask(this, this).execute((Void)null);
	}

	private void initViews(){
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				String hotCity = CitySelection.this.getResources().getString(R.string.hot_city);
				if(s.equals(hotCity)){
					sortListView.setSelection(0);
				}

				// The adapter gives -1 when no row starts with that letter, and the list then
				// stays where it is; for the hot-city label, a found position overrides the jump
				// to row 0.
				if(position != -1){
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				SortModel rd = (SortModel)adapter.getItem(position);
				// Row 0 whose region id equals the GPS match stores the GPS region and finishes at
				// once.
				if(position==0 && null != GPSRegionDetail && !StringUtil.isStringEmpty(GPSRegionDetail.regionId)
						&& GPSRegionDetail.regionId.equals(rd.regionId)){
					SettingManager.setStringToPreference("CurrentRegionName", GPSRegionDetail.regionNameLang1);
					SettingManager.setStringToPreference("CurrentRegionTitleName", GPSRegionDetail.regionTitleLang1);
					SettingManager.setStringToPreference("CurrentRegion", GPSRegionDetail.regionId);
					SettingManager.setStringToPreference("CurrentLanguage", "1");
					updateLanguage();
					finish(false);
					return ;
				}
				// Rows never given region detail keep SortModel's empty regionId, such as the GPS
				// placeholder row, so tapping them does nothing.
				if(StringUtil.isStringEmpty(rd.regionId)){
					return ;
				}
				GAManager.getInstance().trackEvent(CitySelection.this, "Others", "or.lang.toggle", new HashMap<String, String>());
				SettingManager.setStringToPreference("CurrentRegionName", rd.regionNameLang1);
				SettingManager.setStringToPreference("CurrentRegionTitleName", rd.regionTitleLang1);
				SettingManager.setStringToPreference("CurrentRegion", rd.regionId);
				// Language is always reset to "1" when a region is chosen.
				SettingManager.setStringToPreference("CurrentLanguage", "1");
				updateLanguage();
				finish(false);
			}
		});

		if(SourceDateList != null){
			Collections.sort(SourceDateList, pinyinComparator);
		}
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	//isBack: if back will return RESULT_CANCELED
	private void finish(boolean isBack){
		// Back gives RESULT_CANCELED and a selection gives RESULT_OK; no data intent is attached,
		// so callers read the choice from preferences.
		this.setResult(isBack ? RESULT_CANCELED : RESULT_OK,null);
		this.finish();
	}

	private void updateLanguage(){
		// Notifies listeners of the change through a broadcast, then sends a push device-token
		// update.
		ORBroadcast.sendBroadcast(this, "com.norvitix.android.cn.broadcast.languagechanged");
		mSendDeviceTokenWithLanguageUpdateTask = PushManager.sendDeviceTokenWithLanguageUpdate(null, null);
	}

	/**
	 * Builds the list entries: hot cities, the GPS city, then the other regions
	 */
	private List<SortModel> filledData(List<RegionDetail> hotCity, List<RegionDetail> regionDetail){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		//热门城市
		if(null != hotCity)
		{
			// Reverses the caller's list in place before adding its entries.
			Collections.reverse(hotCity);
			for(int i=0; i<hotCity.size(); i++){
				SortModel sortModel = new SortModel();
				sortModel.setName(hotCity.get(i).regionTitleLang1);
				// Rows tagged "@" mark hot cities; filterData leaves them out of search results.
				sortModel.setSortLetters("@"); //hot city use '@' a smb character, don't support chinese
				sortModel.setRegionDetail(hotCity.get(i));
				mSortList.add(sortModel);
			}
		}

		// Without a GPS match, a placeholder row with no region detail is added, so its regionId
		// stays empty.
		if(GPSRegionDetail==null){
			SortModel sortModel = new SortModel();
			String GPSName = getResources().getString(R.string.gps_positioning);
			sortModel.setName(GPSName);
			sortModel.setSortLetters("-"); 
			mSortList.add(sortModel);
		}else{
			//GPS定位城市
			SortModel sortModel = new SortModel();
			String current_city = CitySelection.this.getResources().getString(R.string.current_city);
			sortModel.setName(current_city + ":"+ GPSRegionDetail.regionNameLang1);
			sortModel.setRegionDetail(GPSRegionDetail);
			sortModel.setSortLetters("-"); 
			mSortList.add(sortModel);
		}
		//Other Regions
		if(null != regionDetail){
			for(int i=0; i<regionDetail.size(); i++){
				SortModel sortModel = new SortModel();
				sortModel.setName(regionDetail.get(i).regionNameLang1);
				sortModel.setRegionDetail(regionDetail.get(i));
				// Regions with an empty name are left out of the list.
				if(StringUtil.isStringEmpty(regionDetail.get(i).regionNameLang1)){
					continue;
				}
				// Sort letter is the upper-cased first letter of the name's pinyin, for example
				// "beijing" gives "B"; anything outside A–Z leaves the sort letter unset.
				String sortString = characterParser.getSelling(regionDetail.get(i).regionNameLang1).substring(0, 1).toUpperCase();

				if(sortString.matches("[A-Z]")){
					sortModel.setSortLetters(sortString);
				}
				mSortList.add(sortModel);
			}

		}

		return mSortList;

	}


	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if(TextUtils.isEmpty(filterStr)){
			// Empty text shows the full list itself, so the sort below reorders SourceDateList in
			// place.
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : SourceDateList){
				if("@".equals(sortModel.getSortLetters()))
					continue;
				String name = sortModel.getName();
				// A row matches if its name contains the text or its pinyin starts with it.
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}

		//根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	@Override
	protected void languageChanged() {
	}

	@Override
	public void getLanguageFromAsserts(List<RegionDetail> resultList) {
		if(resultList != null){
			// setRegion runs first so GPSRegionDetail is set before filledData builds the GPS row.
			setRegion();
			SourceDateList = filledData(resultList, regions);
			Collections.sort(SourceDateList, pinyinComparator);
			adapter.updateListView(SourceDateList);
		}
	}

	@Override
	public void onPostExecuteCallback(String result) {
		// Handles the first-launch request from initDatas; it saves to the database like
		// reloadDataFromJson but does not write LOCAL_SERVER_CONFIG.
		List<RegionDetail> list= SettingManager.getRegionListFromJSONString(result,true);
		if(list!=null){
			isLanguageFromApi = true;
			regions = list;
			SourceDateList = filledData(null, regions);
			reloadLanguages();
		}		
	}
	
	@Override
	public void onResultFail(Object obj) {
		
	}

	private void setRegion(){
		// The detected city name from the XML asset is compared with region ids. An empty or null
		// result matches nothing, because empty ids are skipped and null equals nothing.
		CityDetectionManager cityDetector = new CityDetectionManager(CitySelection.this);
		String cityId = cityDetector.getCityID();

		if(regions!=null){
			for(RegionDetail rd : regions){
				if(!StringUtil.isStringEmpty(rd.regionId) && rd.regionId.equals(cityId)){
					GPSRegionDetail = rd;
					// The match is written into row 0 and saved as GPS preferences;
					// getLanguageFromAsserts rebuilds the list right after, taking the GPS row
					// from GPSRegionDetail.
					SourceDateList.get(0).setRegionDetail(GPSRegionDetail);
					String location_city = CitySelection.this.getResources().getString(R.string.current_city);
					SourceDateList.get(0).setName(location_city + ":" + GPSRegionDetail.regionTitleLang1);
					SourceDateList.get(0).setSortLetters("-"); 
					SettingManager.setStringToPreference("GPSRegionName", GPSRegionDetail.regionNameLang1);
					SettingManager.setStringToPreference("GPSRegionTitleName", GPSRegionDetail.regionTitleLang1);
					SettingManager.setStringToPreference("GPSCurrentRegion", GPSRegionDetail.regionId);
					break;
				}
			}
		}
	}
}
