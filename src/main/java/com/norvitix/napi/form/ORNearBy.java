/*
 * Shows the nearby search's single-choice lists and reports each pick to the page under
 * Norvitix.nb. Each show method builds its rows through an ORListAdapterCallback whose onCreate
 * fills the static itemList. The click handler reads the tapped position from that list, sends it
 * with sendChangeCmd and hides the active window. All lists except showTypes start with a default
 * row with id "0".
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
 * Same list pattern as the hotpot form, but picks are reported to Norvitix.nb.
 */
public class ORNearBy
{
	/**
	 * Every show method here shares this list; it holds the entries of the list built most
	 * recently.
	 */
	public static List<Item> itemList = null;
	
	public static void showDistricts(final ORJSInterface ci, final int selected, final int region, final String area, final int lang, final String defaultText)
	{
		SelectionView view = FormUtil.getInstance().create(ci);
		view.setAdapter(new ORListAdapter(new ORListAdapterCallback()
		{
			@Override
			public void onCreate()
			{
				// District JSON comes from FormUtil for the given region, area and language; the
				// default row takes position 0.
				itemList = super.createKids(ci, ORListAdapterType.T_JSON, selected, new Item("0", defaultText), FormUtil.getInstance().getDistricts(region, area, lang));
			}
		}));
		LinearLayout.LayoutParams params = FormUtil.getInstance().update(ci, view, new ORFormClickCallback()
		{
			@Override
			public void onItemClicked(AdapterView<?> adapterView, int position)
			{
				// The lookup needs itemList to have been filled by onCreate of this list;
				// positions count the default row and any separators.
				Item item = itemList.get(position);
				sendChangeCmd(ci, "changeDistrictValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		view.setLayoutParams(params);
	}
	
	public static void showCuisines(final ORJSInterface ci, final int selected, final int region, final int lang, final String defaultText)
	{
		SelectionView view = FormUtil.getInstance().create(ci);
		view.setAdapter(new ORListAdapter(new ORListAdapterCallback()
		{
			@Override
			public void onCreate()
			{
		        // The cuisine table is indexed by lang; region is not read by this list.
		        itemList = super.createKids(ci, ORListAdapterType.T_JSON, selected, new Item("0", defaultText), ORFormData.CUISINES[lang]);
			}
		}));
		LinearLayout.LayoutParams params = FormUtil.getInstance().update(ci, view, new ORFormClickCallback()
		{
			@Override
			public void onItemClicked(AdapterView<?> adapterView, int position)
			{
				Item item = itemList.get(position);
				sendChangeCmd(ci, "changeCuisineValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		view.setLayoutParams(params);
	}
	
	public static void showDishes(final ORJSInterface ci, final int selected, final int region, final int lang, final String defaultText)
	{
		SelectionView view = FormUtil.getInstance().create(ci);
		view.setAdapter(new ORListAdapter(new ORListAdapterCallback()
		{
			@Override
			public void onCreate()
			{
				// Dishes and restaurants follow the same pattern, each with its own table and
				// change function.
				itemList = super.createKids(ci, ORListAdapterType.T_JSON, selected, new Item("0", defaultText), ORFormData.DISHES[lang]);
			}
		}));
		LinearLayout.LayoutParams params = FormUtil.getInstance().update(ci, view, new ORFormClickCallback()
		{
			@Override
			public void onItemClicked(AdapterView<?> adapterView, int position)
			{
				Item item = itemList.get(position);
				sendChangeCmd(ci, "changeDishValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		view.setLayoutParams(params);
	}
	
	public static void showRestaurants(final ORJSInterface ci, final int selected, final int region, final int lang, final String defaultText)
	{
		SelectionView view = FormUtil.getInstance().create(ci);
		view.setAdapter(new ORListAdapter(new ORListAdapterCallback()
		{
			@Override
			public void onCreate()
			{
				itemList = super.createKids(ci, ORListAdapterType.T_JSON, selected, new Item("0", defaultText), ORFormData.RESTAURANTS[lang]);
			}
		}));
		LinearLayout.LayoutParams params = FormUtil.getInstance().update(ci, view, new ORFormClickCallback()
		{
			@Override
			public void onItemClicked(AdapterView<?> adapterView, int position)
			{
				Item item = itemList.get(position);
				sendChangeCmd(ci, "changeRestaurantValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		view.setLayoutParams(params);
	}
	
	public static void showPrices(final ORJSInterface ci, final int selected, final int region, final int lang, final String defaultText)
	{
		SelectionView view = FormUtil.getInstance().create(ci);
		view.setAdapter(new ORListAdapter(new ORListAdapterCallback()
		{
			@Override
			public void onCreate()
			{
		        // Same price table as the hotpot form, indexed by lang.
		        itemList = super.createKids(ci, ORListAdapterType.T_JSON, selected, new Item("0", defaultText), ORFormData.PRICES[lang]);
			}
		}));
		LinearLayout.LayoutParams params = FormUtil.getInstance().update(ci, view, new ORFormClickCallback()
		{
			@Override
			public void onItemClicked(AdapterView<?> adapterView, int position)
			{
				Item item = itemList.get(position);
				sendChangeCmd(ci, "changePriceValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		view.setLayoutParams(params);
	}
	
	public static void showTypes(final ORJSInterface ci, final int selected, final int lang, final String types)
	{
		SelectionView view = FormUtil.getInstance().create(ci);
		view.setAdapter(new ORListAdapter(new ORListAdapterCallback()
		{
			@Override
			public void onCreate()
			{
				// No default row is passed, so the types JSON array supplies every row and
				// position 0 is its first entry.
				itemList = super.createKids(ci, ORListAdapterType.T_JSON, selected, null, types);
			}
		}));
		LinearLayout.LayoutParams params = FormUtil.getInstance().update(ci, view, new ORFormClickCallback()
		{
			@Override
			public void onItemClicked(AdapterView<?> adapterView, int position)
			{
				Item item = itemList.get(position);
				// With no default row, a tap on position 0 reports the first type.
				sendChangeCmd(ci, "changeTypeValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		view.setLayoutParams(params);
	}
	
	public static void sendChangeCmd(final ORJSInterface ci, final String cmd, final int position, final String id, final String value)
	{
		// Labels longer than 32 characters are shortened to 32 plus "...", so a 50-character label
		// becomes 35 characters. The call built below, for example
		// Norvitix.nb.changeDishValue('7',4,'label'), carries the escaped id, the position and the
		// label. The parent of ci must be a DroidGap.
		String _value = value;
		if (_value.length() > 32)
		{
			_value = value.substring(0, 32) + "...";
		}
		((DroidGap) ci.getParent()).sendJavascript("javascript:Norvitix.nb." + cmd + "('" +escape(id)+ "'," +position+ ",'" +escape(_value)+ "');");
	}
	
	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escape(String s)
	{
		// Doubling backslashes first keeps the backslash added before each quote from being
		// doubled again.
		return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'");
	}
}
