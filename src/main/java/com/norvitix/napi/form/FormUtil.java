/*
 * Runs one shared popup list for picking form options, and builds the JSON option data shown in
 * it. Callers call create first. It closes any open popup, hides the keyboard and shows a
 * full-screen popup that holds the list. Then they call update, which registers the list, attaches
 * click and back-key handlers and returns layout parameters. The singleton holds the current popup
 * and the registered list as state shared by the measure callback and the hide methods. The data
 * methods look up ORFormData arrays by language index and return JSON strings, or an empty string
 * when nothing matches.
 */
package com.norvitix.napi.form;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvitix.android.cn.R;
import com.norvitix.gson.JsonArray;
import com.norvitix.gson.JsonObject;
import com.norvitix.gson.JsonParser;
import com.norvitix.napi.ChildTracker;
import com.norvitix.napi.ORFormData;
import com.norvitix.napi.ORJSInterface;
import com.norvitix.napi.widget.SelectionUpdateCallback;
import com.norvitix.napi.widget.SelectionView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.DroidGap;

public class FormUtil {
	static private FormUtil instance = null;
	
	/**
	 * Holds the open popup, or null. create replaces it, and hideActiveWindow and
	 * closeActiveWindow clear it.
	 */
	protected PopupWindow window = null;
	/**
	 * Set by registerView. The measure callback resizes this list, not the local view from create.
	 */
	protected SelectionView selectionView = null;
	
	/**
	 * Creates the single instance lazily under the class lock, so concurrent first calls get the
	 * same object.
	 */
	static public FormUtil getInstance() {
		synchronized(FormUtil.class) {
			if (null == instance) {
				instance = new FormUtil();
			}
			return instance;
		}
	}

	/**
	 * Clears the popup and the registered list only while the popup is showing. A popup that is
	 * not showing leaves both fields unchanged.
	 */
	public void hideActiveWindow() {
		if (null != window && window.isShowing()) {
			window.dismiss();
			window = null;
			selectionView = null;
		}
	}
	
	public SelectionView create(final ORJSInterface jsInterface) {
		closeActiveWindow();
		checkActiveKeyboard(jsInterface);
		ChildTracker.getInstance().init();
    	LayoutInflater layoutInflater = (LayoutInflater) jsInterface.getParent().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View viewGroup = layoutInflater.inflate(R.layout.selection, null);
    	SelectionView mSelectionView = null;
    	if (null != viewGroup) {
    		
    		// The tracker gets 70% of the popup height, so a height of 1280 becomes 896.
    		ChildTracker.getInstance().setScreenHeight( Math.round(jsInterface.getHeight() * 0.7f));
    		// The popup fills the whole area reported by jsInterface. Passing true makes it
    		// focusable, so it receives key events such as back.
    		window = new PopupWindow(viewGroup, jsInterface.getWidth(), jsInterface.getHeight(), true);
    		viewGroup.getBackground().setAlpha(196);
    		
    		mSelectionView = (SelectionView)viewGroup.findViewById(R.id.ap_selection_list);
    		mSelectionView.setOnMeasureUpdate(new SelectionUpdateCallback() {
				@Override
				public void onFinishMeasuringView(int width, int height) {
					if (null != window) {
						if (window.isShowing()) {
							SelectionView mSelectionView = getRegisteredView();
							
							LayoutParams params = new LayoutParams(width, height);
							
							// center the measured list inside the full-screen popup
							int yMargin = Math.round((jsInterface.getHeight() - height) / 2);
							int xMargin = Math.round((jsInterface.getWidth() - width) / 2);

							// Subtraction and halving happen in integers, so Math.round changes
							// nothing. A 720-wide area with a 600-wide list gives 60, and an odd
							// gap of 121 also gives 60.
							params.setMargins(xMargin, yMargin, xMargin, yMargin);
							mSelectionView.setLayoutParams(params);
						}
					}
				}
    		});
    		
    		window.setOutsideTouchable(false);
    		window.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);					
    		
    	}
    	// Null when inflation yields no view, and then no popup is opened.
    	return mSelectionView;
	}

	public LayoutParams update(final ORJSInterface jsInterface, final SelectionView mSelectionView, final ORFormClickCallback callback) {
		registerView(mSelectionView);
		// The list is 97% of the area wide, so 720 gives 698 after 698.4 is rounded. Its height
		// wraps the content.
		LayoutParams params = new LayoutParams(Math.round(jsInterface.getWidth() * .97f), LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mSelectionView.setCacheColorHint(Color.WHITE);		
		mSelectionView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				if (null != callback) {
					// The adapter position is passed unchanged, so callers index their own item
					// list with it.
					callback.onItemClicked(parent, index);
				}
			}
		});
		addKeyHandler(mSelectionView);
		return params;
	}

	public void registerView(SelectionView view) {
		selectionView = view;
	}
	
	public SelectionView getRegisteredView() {
		return selectionView;
	}
	
	public void addKeyHandler(final ListView listView) {
		
		// The list's context must be a DroidGap activity, because the back handler casts it to
		// send script.
		listView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					if (null != window) {
						window.dismiss();
						((DroidGap)listView.getContext()).sendJavascript( "Norvitix.nativeKeyBackInvoked.dispatch();");
					}
				}
				// Returning false leaves the key event unconsumed, so other handlers still see it.
				return false;
			}
    	});
	}

	public void checkActiveKeyboard(final ORJSInterface jsInterface) {
		InputMethodManager imm = (InputMethodManager) jsInterface.getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hides the keyboard only while an input field is active and accepting text, using
			// HIDE_NOT_ALWAYS as the hide flag.
			if (imm.isActive() && imm.isAcceptingText()) {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Unlike hideActiveWindow, this keeps the registered list. create calls it before building a
	 * new popup.
	 */
	public void closeActiveWindow() {
		if (null != window) {
			if (window.isShowing()) {
				window.dismiss();
				window = null;
			}
		}
	}
	
	/**
	 * True only when DISTRICTS exists and is non-empty, and its entry for langIndex is non-empty.
	 * In that case langIndex must be a valid index.
	 */
	public boolean hasDistricts(int langIndex) {
		
		if (null != ORFormData.DISTRICTS) {
			if (0 < ORFormData.DISTRICTS.length) {
				if (0 < ORFormData.DISTRICTS[langIndex].length) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * When area matches an AREA_CODES entry, returns the DISTRICTS string at that position.
	 * Otherwise it merges every district group for the language into one JSON array. Returns an
	 * empty string when AREA_CODES is null or empty.
	 */
	public String getDistricts(int region, String area, int langIndex) {
		String districtId = area;
		int position = 0;
		int current = 0;
		StringBuffer sb = new StringBuffer();
		if (null != ORFormData.AREA_CODES) {
			if (0 < ORFormData.AREA_CODES.length) {
				for (String id : ORFormData.AREA_CODES) {
					if (districtId.equals(id)) {
						// current holds position plus one, so 0 means not found. A match at the
						// third code gives current 3 and position 2.
						current = position + 1;
						break;
					}
					position++;
				}
				if (0 < current) {
					position = current - 1;
					sb.append(ORFormData.DISTRICTS[langIndex][position]);
				} else {
					// dynamically re-sort
					JsonArray jsa = new JsonArray();
					// Language index 1 gets one list sorted by name. Every other index keeps group
					// order and adds separators.
					if (1 == langIndex) {
						HashMap<String, String> map = new HashMap<String, String>();
						for (String allDistricts : ORFormData.DISTRICTS[langIndex]) {
							JsonParser parser = new JsonParser();
							JsonArray districts = parser.parse(allDistricts).getAsJsonArray();
							for (int index = 0; index < districts.size(); index++) {
								JsonObject jso = districts.get(index).getAsJsonObject();
								// Keyed by name, so when two groups share a name only one entry
								// survives, carrying the id seen last.
								map.put(jso.get("n").getAsString(), jso.get("id").getAsString());
							}
						}
						List<String> keys = new ArrayList<String>(map.keySet());
						Collections.sort(keys);
					    for (String k : keys){
					    	JsonObject jso = new JsonObject();
							jso.addProperty("id", map.get(k));
							jso.addProperty("n", k);
							jsa.add(jso);
					    }
					} else {
						// combine all arrays into one, adding a "sep" separator after each group for display
						JsonParser parser = null;
						JsonArray districts = null;
						for (String allDistricts : ORFormData.DISTRICTS[langIndex]) {
							parser = new JsonParser();
							districts = parser.parse(allDistricts).getAsJsonArray();
							int size = districts.size();
							for (int index = 0; index < size; index++) {
								jsa.add(districts.get(index).getAsJsonObject());
							}
							JsonObject sep = new JsonObject();
							sep.addProperty("sep", true);
							// A separator follows every group, including the last, so groups of 2
							// and 3 give 7 entries.
							jsa.add(sep);
						}
					}
					sb.append(jsa.toString());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Finds districtString in the language's DISTRICT_CODES and returns the LANDMARKS string at
	 * the same index. Returns an empty string when the code, an array or the entry is missing.
	 */
	public String getLandmarks(int region, String districtString, int langIndex) {
		String districtId = districtString;
		
		int landmark = -1;
		int position = 0;
		StringBuffer sb = new StringBuffer();
	
		if (null != ORFormData.DISTRICT_CODES && null != ORFormData.DISTRICT_CODES[langIndex]) {
			if (0 < ORFormData.DISTRICT_CODES[langIndex].length) {
				for (String id : ORFormData.DISTRICT_CODES[langIndex]) {
					Log.d("Landmark", "id: " + id + " dis:" + districtString);
					if (districtId.equals(id)) {
						landmark = position;
						break;
					}
					position++;
				}

				Log.d("Landmark", "position: " + landmark);
				
				if (0 <= landmark && landmark <= ORFormData.DISTRICT_CODES[langIndex].length) {
					if (null != ORFormData.LANDMARKS && null != ORFormData.LANDMARKS[langIndex]) {
						// Reads the landmark only when its index is below the LANDMARKS length,
						// which may differ from the DISTRICT_CODES length.
						if (0 < ORFormData.LANDMARKS[langIndex].length && ORFormData.LANDMARKS[langIndex].length > landmark) {
							if (null != ORFormData.LANDMARKS[langIndex][landmark]) {
								sb.append( ORFormData.LANDMARKS[langIndex][landmark] );
							}
						}
						
					}
				}
			}
		}
		return sb.toString();
	}	
}
