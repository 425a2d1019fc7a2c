/*
 * Opens native single-choice pickers for the table map page and sends each choice back through the
 * DroidGap parent of the ORJSInterface. Every picker follows the same path: FormUtil creates a
 * SelectionView, and an ORListAdapter's onCreate fills the static itemList through createKids.
 * That data comes either from a fixed ORFormData table indexed by lang or from a string supplied
 * by FormUtil or the caller. A click callback then looks up itemList by position, sends a change
 * command through sendChangeCmd and hides the active window. Most pickers pass an Item with id "0"
 * and the caller's defaultValue as the default row, while the types picker passes null. The
 * landmarks picker first checks that there is data and otherwise notifies the page.
 */
package com.norvitix.napi.form;

import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.norvitix.napi.ORFormData;
import com.norvitix.napi.ORJSInterface;
import com.norvitix.napi.widget.SelectionView;

import java.util.List;

import org.apache.cordova.DroidGap;

/**
 * Native pickers for the table map page. Each selection reaches the page as Norvitix.tm.<cmd>(id,
 * position, value) with single-quoted strings.
 */
public class ORTablemap {
	/**
	 * Shared by every picker in this class. Each adapter's onCreate replaces it and each click
	 * reads it by position, so it holds the rows of whichever picker's onCreate ran last.
	 */
	public static List<Item> itemList = null;
	
	public static void sendChangeCmd(ORJSInterface ci, String cmd, int position, String id, String value) {
		String formValue = value;
		
		// Values longer than 32 characters keep their first 32 plus "...", so 50 characters become
		// 35. The id is never shortened, and the escaping that follows can make the value longer
		// again.
		if (formValue.length() > 32) {
			formValue = formValue.substring(0, 32) + "...";
		}
		// escape so the values stay inside the single-quoted JavaScript literals
		String jsId = id.replace("\\", "\\\\").replace("'", "\\'");
		// Backslashes are doubled first so that the backslash added before each single quote is
		// not doubled in turn; O'Brien becomes O\'Brien. Double quotes pass through unchanged
		// because the literals are single-quoted.
		formValue = formValue.replace("\\", "\\\\").replace("'", "\\'");
		((DroidGap) ci.getParent()).sendJavascript("javascript:Norvitix.tm." + cmd + "('" + jsId + "'," + position + ",'" + formValue
				+ "');");
	}
	
	/**
	 * Lists the areas for lang from ORFormData.AREAS. lang must be a valid index into that array,
	 * or the lookup throws ArrayIndexOutOfBoundsException when onCreate runs.
	 */
	public static void showRegions(final ORJSInterface ci, final int selected, int region, final int lang,
			final String defaultValue) {
		final SelectionView selectionView = FormUtil.getInstance().create(ci);
		
		selectionView.setAdapter(new ORListAdapter(new ORListAdapterCallback() {
			@Override
			public void onCreate() {
				itemList = super.createKids(ci, 1, selected, new Item("0", defaultValue), ORFormData.AREAS[lang]);
			}
		}));
		
		LinearLayout.LayoutParams layoutParams = FormUtil.getInstance().update(ci, selectionView,
				new ORFormClickCallback() {
					@Override
					public void onItemClicked(AdapterView<?> adapterView, int position) {
						// The position is taken as an index into itemList, so the rows shown must
						// be in itemList order.
						Item item = itemList.get(position);
						
						sendChangeCmd(ci, "changeRegionValue", position, item.id, item.value);
						FormUtil.getInstance().hideActiveWindow();
					}
				});
		selectionView.setLayoutParams(layoutParams);
	}
	
	/**
	 * The district list comes from FormUtil.getDistricts for the given region, area and lang
	 * rather than from a fixed table, and it is fetched only when onCreate runs.
	 */
	public static void showDistricts(final ORJSInterface ci, final int selected, final int region, final String area,
			final int lang, final String defaultValue) {
		final SelectionView selectionView = FormUtil.getInstance().create(ci);
		
		selectionView.setAdapter(new ORListAdapter(new ORListAdapterCallback() {
			@Override
			public void onCreate() {
				itemList = super.createKids(ci, 1, selected, new Item("0", defaultValue),
						FormUtil.getInstance().getDistricts(region, area, lang));
			}
		}));
		
		LinearLayout.LayoutParams layoutParams = FormUtil.getInstance().update(ci, selectionView,
				new ORFormClickCallback() {
					@Override
					public void onItemClicked(AdapterView<?> adapterView, int position) {
						Item item = itemList.get(position);
						
						sendChangeCmd(ci, "changeDistrictValue", position, item.id, item.value);
						FormUtil.getInstance().hideActiveWindow();
					}
				});
		selectionView.setLayoutParams(layoutParams);
	}
	
	public static void showLandmarks(final ORJSInterface ci, final int selected, int region, final String district,
			final int lang, final String defaultValue) {
		// Unlike the other pickers, landmarks are fetched before any view is made, so an empty
		// result can skip the picker. The result must not be null, since equals is called on it.
		final String landmarks = FormUtil.getInstance().getLandmarks(region, district, lang);
		
		// An empty string means no landmarks. In that case the page is asked to show its
		// no_landmarks notice through util.notify, and no picker opens.
		if (!landmarks.equals("")) {
			final SelectionView selectionView = FormUtil.getInstance().create(ci);
			
			selectionView.setAdapter(new ORListAdapter(new ORListAdapterCallback() {
				@Override
				public void onCreate() {
					// Reuses the landmarks string fetched above instead of fetching it again in
					// onCreate.
					itemList = super.createKids(ci, 1, selected, new Item("0", defaultValue), landmarks);
				}
			}));
			
			LinearLayout.LayoutParams layoutParams = FormUtil.getInstance().update(ci, selectionView,
					new ORFormClickCallback() {
						@Override
						public void onItemClicked(AdapterView<?> adapterView, int position) {
							Item item = itemList.get(position);
							
							sendChangeCmd(ci, "changeLandmarkValue", position, item.id, item.value);
							FormUtil.getInstance().hideActiveWindow();
						}
					});
			selectionView.setLayoutParams(layoutParams);
		} else {
			((DroidGap)ci.getParent()).sendJavascript("javascript:util.notify(Norvitix.currLang.no_landmarks);");
		}
	}
	
	/**
	 * Cuisines, dishes, restaurants and prices follow the same shape. Each reads its own
	 * ORFormData table indexed by lang and sends its own change command.
	 */
	public static void showCuisines(final ORJSInterface ci, final int selected, int region, final int lang,
			final String defaultValue) {
		final SelectionView selectionView = FormUtil.getInstance().create(ci);
		
		selectionView.setAdapter(new ORListAdapter(new ORListAdapterCallback() {
			@Override
			public void onCreate() {
				itemList = super.createKids(ci, 1, selected, new Item("0", defaultValue), ORFormData.CUISINES[lang]);
			}
		}));
		
		LinearLayout.LayoutParams layoutParams = FormUtil.getInstance().update(ci, selectionView,
				new ORFormClickCallback() {
					@Override
					public void onItemClicked(AdapterView<?> adapterView, int position) {
						Item item = itemList.get(position);
						
						sendChangeCmd(ci, "changeCuisineValue", position, item.id, item.value);
						FormUtil.getInstance().hideActiveWindow();
					}
				});
		selectionView.setLayoutParams(layoutParams);
	}
	
	public static void showDishes(final ORJSInterface ci, final int selected, int region, final int lang,
			final String defaultValue) {
		final SelectionView selectionView = FormUtil.getInstance().create(ci);
		
		selectionView.setAdapter(new ORListAdapter(new ORListAdapterCallback() {
			@Override
			public void onCreate() {
				itemList = super.createKids(ci, 1, selected, new Item("0", defaultValue), ORFormData.DISHES[lang]);
			}
		}));
		
		LinearLayout.LayoutParams layoutParams = FormUtil.getInstance().update(ci, selectionView,
				new ORFormClickCallback() {
					@Override
					public void onItemClicked(AdapterView<?> adapterView, int position) {
						Item item = itemList.get(position);
						
						// Sends changeDishValue with the chosen row's id and value before hiding
						// the window.
						sendChangeCmd(ci, "changeDishValue", position, item.id, item.value);
						FormUtil.getInstance().hideActiveWindow();
					}
				});
		selectionView.setLayoutParams(layoutParams);
	}
	
	public static void showRestaurants(final ORJSInterface ci, final int selected, int region, final int lang,
			final String defaultValue) {
		final SelectionView selectionView = FormUtil.getInstance().create(ci);
		
		selectionView.setAdapter(new ORListAdapter(new ORListAdapterCallback() {
			@Override
			public void onCreate() {
				itemList = super.createKids(ci, 1, selected, new Item("0", defaultValue),
						ORFormData.RESTAURANTS[lang]);
			}
		}));
		
		LinearLayout.LayoutParams layoutParams = FormUtil.getInstance().update(ci, selectionView,
				new ORFormClickCallback() {
					@Override
					public void onItemClicked(AdapterView<?> adapterView, int position) {
						Item item = itemList.get(position);
						
						// Sends changeRestaurantValue; the restaurant rows come from
						// ORFormData.RESTAURANTS for lang.
						sendChangeCmd(ci, "changeRestaurantValue", position, item.id, item.value);
						FormUtil.getInstance().hideActiveWindow();
					}
				});
		selectionView.setLayoutParams(layoutParams);
	}
	
	public static void showPrices(final ORJSInterface ci, final int selected, int region, final int lang,
			final String defaultValue) {
		final SelectionView selectionView = FormUtil.getInstance().create(ci);
		
		selectionView.setAdapter(new ORListAdapter(new ORListAdapterCallback() {
			@Override
			public void onCreate() {
				itemList = super.createKids(ci, 1, selected, new Item("0", defaultValue), ORFormData.PRICES[lang]);
			}
		}));
		
		LinearLayout.LayoutParams layoutParams = FormUtil.getInstance().update(ci, selectionView,
				new ORFormClickCallback() {
					@Override
					public void onItemClicked(AdapterView<?> adapterView, int position) {
						Item item = itemList.get(position);

						// Sends changePriceValue; as in every picker here, the id and value come
						// from the itemList row at the clicked position.
						sendChangeCmd(ci, "changePriceValue", position, item.id, item.value);
						FormUtil.getInstance().hideActiveWindow();
					}
				});
		selectionView.setLayoutParams(layoutParams);
	}
	
	/**
	 * The types come from the caller as a string, and null is passed for the default row, so this
	 * list has no id "0" entry carrying defaultValue.
	 */
	public static void showTypes(final ORJSInterface ci, final int selected, int lang, final String types) {
		final SelectionView selectionView = FormUtil.getInstance().create(ci);
		
		selectionView.setAdapter(new ORListAdapter(new ORListAdapterCallback() {
			@Override
			public void onCreate() {
				itemList = super.createKids(ci, 1, selected, null, types);
			}
		}));
		
		LinearLayout.LayoutParams layoutParams = FormUtil.getInstance().update(ci, selectionView,
				new ORFormClickCallback() {
					@Override
					public void onItemClicked(AdapterView<?> adapterView, int position) {
						Item item = itemList.get(position);
						
						// Sends changeTypeValue with the chosen row's id and value, then hides the
						// window, like every other picker in this class.
						sendChangeCmd(ci, "changeTypeValue", position, item.id, item.value);
						FormUtil.getInstance().hideActiveWindow();
					}
				});
		selectionView.setLayoutParams(layoutParams);
	}
	
}
