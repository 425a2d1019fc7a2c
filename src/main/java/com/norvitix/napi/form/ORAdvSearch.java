/*
 * Each show method opens the shared popup through FormUtil.create. It gives the list an
 * ORListAdapter whose onCreate fills the static itemList via createKids from a JSON option source.
 * It then calls FormUtil.update with a click handler and applies the returned layout parameters. A
 * click takes the item at the clicked position from itemList, sends it to the page with
 * sendChangeCmd and hides the popup. Apart from data source and command name, showLandmarks
 * differs by checking its data first, and showTypes by passing no clear-filter item.
 */
package com.norvitix.napi.form;

import android.widget.AdapterView;
import android.widget.LinearLayout.LayoutParams;

import com.norvitix.napi.ORFormData;
import com.norvitix.napi.ORJSInterface;
import com.norvitix.napi.widget.SelectionView;

import java.util.List;

import org.apache.cordova.DroidGap;

/**
 * Opens one selection popup per search filter and reports the chosen option back to the page
 * through Norvitix.as calls.
 */
public class ORAdvSearch {
	
	/**
	 * Shared by every popup. Each onCreate overwrites it, and click handlers read whatever was
	 * stored last.
	 */
	public static List<Item> itemList = null;
	
	/**
	 * Reads from ORFormData.AREAS for the language. A default item with id 0, labelled by
	 * clearFilter, is passed ahead of the parsed options.
	 */
	public static void showRegions(final ORJSInterface jsInterface, final int selected, final int regionIndex, final int langIndex, final String clearFilter) {

		SelectionView mSelectionView = FormUtil.getInstance().create(jsInterface);
		mSelectionView.setAdapter( new ORListAdapter(
			new ORListAdapterCallback() {
				public void onCreate() {
					ORAdvSearch.itemList = super.createKids(jsInterface, 1, selected, new Item("0", clearFilter), ORFormData.AREAS[langIndex]);
				}
			}
		));

		LayoutParams params = FormUtil.getInstance().update(jsInterface, mSelectionView, new ORFormClickCallback() {
			public void onItemClicked(AdapterView<?> parent, int index) {
				// The adapter position is used as the itemList index unchanged, so both must count
				// entries the same way.
				Item item = ORAdvSearch.itemList.get(index);
				sendChangeCmd(jsInterface, "changeRegionValue", index, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		// Width 97% of the area, wrapped height, centered. The measure callback later replaces
		// these with the measured size and centering margins.
		mSelectionView.setLayoutParams(params);	
	}
	
	/**
	 * Returns the answer as the text true or false for the page.
	 */
	public static String hasDistricts(int langIndex) {
		return FormUtil.getInstance().hasDistricts(langIndex) ? "true" : "false";
	}
	
	/**
	 * Same flow as showRegions, with districts for the given area and the changeDistrictValue
	 * command.
	 */
	public static void showDistricts(final ORJSInterface jsInterface, final int selected, final int regionIndex, final String area, final int langIndex, final String clearFilter) {
		
		SelectionView mSelectionView = FormUtil.getInstance().create(jsInterface);
		mSelectionView.setAdapter( new ORListAdapter(new ORListAdapterCallback() {
			public void onCreate() {
				// The district JSON is built inside the callback, unlike showLandmarks, which
				// builds it before opening.
				ORAdvSearch.itemList = super.createKids(jsInterface, 1, selected, new Item("0", clearFilter), FormUtil.getInstance().getDistricts(regionIndex, area, langIndex));
			}
		}));

		LayoutParams params = FormUtil.getInstance().update(jsInterface, mSelectionView, new ORFormClickCallback() {
			public void onItemClicked(AdapterView<?> parent, int index) {
				Item item = ORAdvSearch.itemList.get(index);
				sendChangeCmd(jsInterface, "changeDistrictValue", index, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		mSelectionView.setLayoutParams(params);	
	}	
	
	/**
	 * Same flow, with landmarks for districtString and the changeLandmarkValue command.
	 */
	public static void showLandmarks(final ORJSInterface jsInterface, final int selected, final int regionIndex, final String districtString, final int langIndex, final String clearFilter) {
		
		final String landmarks = FormUtil.getInstance().getLandmarks(regionIndex, districtString, langIndex);
		// An empty string (no match) and an empty JSON array both count as no landmarks. The page
		// shows a notice, and since create is not called, any open popup stays.
		if (landmarks.equals("") || landmarks.equals("[]")) {
			((DroidGap)jsInterface.getParent()).sendJavascript("javascript:util.notify(Norvitix.currLang.no_landmarks,Norvitix.currLang.dialog.ok);");
		} else {
			SelectionView mSelectionView = FormUtil.getInstance().create(jsInterface);
			mSelectionView.setAdapter( new ORListAdapter(
				new ORListAdapterCallback() {
					public void onCreate() {
						ORAdvSearch.itemList = super.createKids(jsInterface, 1, selected, new Item("0", clearFilter), landmarks);
					}
				}
			));
			LayoutParams params = FormUtil.getInstance().update(jsInterface, mSelectionView, new ORFormClickCallback() {
				public void onItemClicked(AdapterView<?> parent, int index) {
					Item item = ORAdvSearch.itemList.get(index);
					sendChangeCmd(jsInterface, "changeLandmarkValue", index, item.id, item.value);
					FormUtil.getInstance().hideActiveWindow();
				}
			});
			mSelectionView.setLayoutParams(params);
		}
	}

	/**
	 * Same flow with ORFormData.CUISINES and changeCuisineValue.
	 */
	public static void showCuisines(final ORJSInterface jsInterface, final int selected, final int regionIndex, final int langIndex, final String clearFilter) {
		
		SelectionView mSelectionView = FormUtil.getInstance().create(jsInterface);
		mSelectionView.setAdapter( new ORListAdapter(
			new ORListAdapterCallback() {
				public void onCreate() {
					ORAdvSearch.itemList = super.createKids(jsInterface, 1, selected, new Item("0", clearFilter), ORFormData.CUISINES[langIndex]);
				}
			}
		));

		LayoutParams params = FormUtil.getInstance().update(jsInterface, mSelectionView, new ORFormClickCallback() {
			public void onItemClicked(AdapterView<?> parent, int index) {
				Item item = ORAdvSearch.itemList.get(index);
				sendChangeCmd(jsInterface, "changeCuisineValue", index, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		mSelectionView.setLayoutParams(params);
	}	
	
	/**
	 * Same flow with ORFormData.DISHES and changeDishValue.
	 */
	static public void showDishes(final ORJSInterface jsInterface, final int selected, final int regionIndex, final int langIndex, final String clearFilter) {
		SelectionView mSelectionView = FormUtil.getInstance().create(jsInterface);
		mSelectionView.setAdapter( new ORListAdapter(
				new ORListAdapterCallback() {
					public void onCreate() {
						ORAdvSearch.itemList = super.createKids(jsInterface, 1, selected, new Item("0", clearFilter), ORFormData.DISHES[langIndex]);
					}
				}
		));
		
		LayoutParams params = FormUtil.getInstance().update(jsInterface, mSelectionView, new ORFormClickCallback() {
			public void onItemClicked(AdapterView<?> parent, int index) {
				Item item = ORAdvSearch.itemList.get(index);
				sendChangeCmd(jsInterface, "changeDishValue", index, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		mSelectionView.setLayoutParams(params);			
	}

	/**
	 * Same flow with ORFormData.RESTAURANTS and changeRestaurantValue.
	 */
	static public void showRestaurants(final ORJSInterface jsInterface, final int selected, final int regionIndex, final int langIndex, final String clearFilter) {
		SelectionView mSelectionView = FormUtil.getInstance().create(jsInterface);
		mSelectionView.setAdapter( new ORListAdapter(
				new ORListAdapterCallback() {
					public void onCreate() {
						ORAdvSearch.itemList = super.createKids(jsInterface, 1, selected, new Item("0", clearFilter), ORFormData.RESTAURANTS[langIndex]);
					}
				}
		));
		
		LayoutParams params = FormUtil.getInstance().update(jsInterface, mSelectionView, new ORFormClickCallback() {
			public void onItemClicked(AdapterView<?> parent, int index) {
				Item item = ORAdvSearch.itemList.get(index);
				sendChangeCmd(jsInterface, "changeRestaurantValue", index, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		mSelectionView.setLayoutParams(params);
	}
	
	/**
	 * Same flow with ORFormData.PRICES and changePriceValue.
	 */
	static public void showPrices(final ORJSInterface jsInterface, final int selected, final int regionIndex, final int langIndex, final String clearFilter) {
		SelectionView mSelectionView = FormUtil.getInstance().create(jsInterface);
		mSelectionView.setAdapter( new ORListAdapter(
				new ORListAdapterCallback() {
					public void onCreate() {
						ORAdvSearch.itemList = super.createKids(jsInterface, 1, selected, new Item("0", clearFilter), ORFormData.PRICES[langIndex]);
					}
				}
		));
		
		LayoutParams params = FormUtil.getInstance().update(jsInterface, mSelectionView, new ORFormClickCallback() {
			public void onItemClicked(AdapterView<?> parent, int index) {
				Item item = ORAdvSearch.itemList.get(index);
				sendChangeCmd(jsInterface, "changePriceValue", index, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		mSelectionView.setLayoutParams(params);
	}

	/**
	 * Takes the option JSON straight from the caller and passes null as the default item instead
	 * of a clear-filter entry.
	 */
	public static void showTypes(final ORJSInterface jsInterface, final int selected, final int langIndex, final String types) {
		SelectionView mSelectionView = FormUtil.getInstance().create(jsInterface);
		mSelectionView.setAdapter( new ORListAdapter(new ORListAdapterCallback() {
				
				public void onCreate() {
					ORAdvSearch.itemList = super.createKids(jsInterface, 1, selected, null, types);
				}

		}));

		LayoutParams params = FormUtil.getInstance().update(jsInterface, mSelectionView, new ORFormClickCallback() {
			public void onItemClicked(AdapterView<?> parent, int index) {
				Item item = ORAdvSearch.itemList.get(index);
				sendChangeCmd(jsInterface, "changeTypeValue", index, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		mSelectionView.setLayoutParams(params);
	}
	
	/**
	 * Calls the page function named by cmd with the id, position and value as string and number
	 * arguments.
	 */
	static public void sendChangeCmd(final ORJSInterface jsInterface, String cmd, int position, String id, String value) {
		String v = value;
		// value must not be null. Longer than 32 characters it is cut to 32 plus an ellipsis, so
		// 40 characters become 35. Shorter values pass unchanged.
		if (v.length() > 32)
		{
			v = v.substring(0, 32) + "...";
		}
		((DroidGap)jsInterface.getParent()).sendJavascript( "javascript:Norvitix.as." + cmd + "('" + escapeJs(id) + "',"+ position +",'" + escapeJs(v) + "');");
	}

	// escape text placed inside a single-quoted JavaScript string literal
	static private String escapeJs(String text) {
		if (null == text) {
			// Null comes back unchanged and is written as null in the script.
			return text;
		}
		// Backslashes are doubled first, so the backslashes added before quotes and line breaks
		// are not doubled again. For example, it's becomes it\'s.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
}
