/*
 * Shows the hotpot filter's single-choice lists and reports each pick back to the web page. Each
 * show method creates a SelectionView through FormUtil and builds its rows in an
 * ORListAdapterCallback. That callback's onCreate stores the parsed entries in the static
 * itemList. The click handler looks up the tapped position in that same itemList, passes the entry
 * to sendChangeCmd, which runs a JavaScript call on the DroidGap host, and then hides the active
 * window. Most lists start with a default row whose id is "0"; showTypes instead builds its rows
 * with ORListTool from a JSON collection.
 */
package com.norvitix.napi.form;

import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.norvitix.gson.Gson;
import com.norvitix.napi.ORFormData;
import com.norvitix.napi.ORJSInterface;
import com.norvitix.napi.widget.SelectionView;

import java.util.List;

import org.apache.cordova.DroidGap;

/**
 * Opens single-choice lists for the hotpot filter form and reports each pick to the page as a call
 * on Norvitix.filter.hotpot.
 */
public class ORHotpot
{
	/**
	 * Every show method in this class shares this list, so the list built last owns it, and each
	 * click handler indexes into it by the tapped position.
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
				// Position 0 is the default row with id "0" and defaultText, so the district JSON
				// entries start at position 1 and selected counts the default row too.
				itemList = super.createKids(ci, ORListAdapterType.T_JSON, selected, new Item("0", defaultText), FormUtil.getInstance().getDistricts(region, area, lang));
			}
		}));
		LinearLayout.LayoutParams params = FormUtil.getInstance().update(ci, view, new ORFormClickCallback()
		{
			@Override
			public void onItemClicked(AdapterView<?> adapterView, int position)
			{
				// Positions line up with itemList because createKids adds one Item for every row
				// view, separators included.
				Item item = itemList.get(position);
				sendChangeCmd(ci, "changeDistrictValue", position, item.id, item.value);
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
		        // Price labels come from a table indexed by lang, so lang must be a valid index
		        // into ORFormData.PRICES.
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
	
	public static void showCategories(final ORJSInterface ci, final int selected, final int lang, final String defaultText)
	{
		SelectionView view = FormUtil.getInstance().create(ci);
		view.setAdapter(new ORListAdapter(new ORListAdapterCallback()
		{
			@Override
			public void onCreate()
			{
				itemList = super.createKids(ci, ORListAdapterType.T_JSON, selected, new Item("0", defaultText), ORFormData.HOTPOT_CATEGORIES[lang]);
			}
		}));
		LinearLayout.LayoutParams params = FormUtil.getInstance().update(ci, view, new ORFormClickCallback()
		{
			@Override
			public void onItemClicked(AdapterView<?> adapterView, int position)
			{
				Item item = itemList.get(position);
				sendChangeCmd(ci, "changeCategoryValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		view.setLayoutParams(params);
	}
	
	public static void showMinPrices(final ORJSInterface ci, final int selected, final int lang, final String defaultText)
	{
		SelectionView view = FormUtil.getInstance().create(ci);
		view.setAdapter(new ORListAdapter(new ORListAdapterCallback()
		{
			@Override
			public void onCreate()
			{
				// Min and max prices use separate tables, but each list still puts the default row
				// at position 0.
				itemList = super.createKids(ci, ORListAdapterType.T_JSON, selected, new Item("0", defaultText), ORFormData.HOTPOT_MIN_PRICES[lang]);
			}
		}));
		LinearLayout.LayoutParams params = FormUtil.getInstance().update(ci, view, new ORFormClickCallback()
		{
			@Override
			public void onItemClicked(AdapterView<?> adapterView, int position)
			{
				Item item = itemList.get(position);
				sendChangeCmd(ci, "changeMinPriceValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		view.setLayoutParams(params);
	}
	
	public static void showMaxPrices(final ORJSInterface ci, final int selected, final int lang, final String defaultText)
	{
		SelectionView view = FormUtil.getInstance().create(ci);
		view.setAdapter(new ORListAdapter(new ORListAdapterCallback()
		{
			@Override
			public void onCreate()
			{
				itemList = super.createKids(ci, ORListAdapterType.T_JSON, selected, new Item("0", defaultText), ORFormData.HOTPOT_MAX_PRICES[lang]);
			}
		}));
		LinearLayout.LayoutParams params = FormUtil.getInstance().update(ci, view, new ORFormClickCallback()
		{
			@Override
			public void onItemClicked(AdapterView<?> adapterView, int position)
			{
				Item item = itemList.get(position);
				sendChangeCmd(ci, "changeMaxPriceValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		view.setLayoutParams(params);
	}
	
	public static void showMainFood(final ORJSInterface ci, final int selected, final int lang, final String defaultText)
	{
		SelectionView view = FormUtil.getInstance().create(ci);
		view.setAdapter(new ORListAdapter(new ORListAdapterCallback()
		{
			@Override
			public void onCreate()
			{
				itemList = super.createKids(ci, ORListAdapterType.T_JSON, selected, new Item("0", defaultText), ORFormData.HOTPOT_MAIN_FOOD[lang]);
			}
		}));
		LinearLayout.LayoutParams params = FormUtil.getInstance().update(ci, view, new ORFormClickCallback()
		{
			@Override
			public void onItemClicked(AdapterView<?> adapterView, int position)
			{
				Item item = itemList.get(position);
				sendChangeCmd(ci, "changeMainFoodValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
		});
		view.setLayoutParams(params);
	}
	
	public static void showTypes(final ORJSInterface ci, final int selected, final int lang, String collection)
	{
		// The collection string is parsed as a CJsonItems object whose items array feeds the list
		// directly, so there is no default row and position 0 is the first type.
		CJsonItems types = new Gson().fromJson(collection, CJsonItems.class);
		
		SelectionView view = FormUtil.getInstance().create(ci);
		ORListTool tool = new ORListTool(ci, view, selected, types.items);
		// prepare builds the rows and installs the click handler before the tool becomes the
		// adapter; the command is given "hotpot" and "changeTypeValue".
		tool.prepare(new ORSendChangeCommand("hotpot", "changeTypeValue"));
		view.setAdapter(tool);
	}
	
	public static void sendChangeCmd(final ORJSInterface ci, final String cmd, final int position, final String id, final String value)
	{
		// Builds a call such as Norvitix.filter.hotpot.changePriceValue('3',2,'label') with the id
		// and label escaped into single-quoted literals; the cast requires the parent of ci to be
		// a DroidGap.
		String _value = value;
		// Labels over 32 characters are cut to their first 32 and marked with "...", so a
		// 40-character name reaches the page as 35 characters.
		if (_value.length() > 32)
		{
			_value = value.substring(0, 32) + "...";
		}
		((DroidGap) ci.getParent()).sendJavascript("javascript:Norvitix.filter.hotpot." +cmd+ "('" +escape(id)+ "'," +position+ ",'" +escape(_value)+ "');");
	}
	
	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escape(String s)
	{
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again: it's becomes it\'s and a\b becomes a\\b.
		return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'");
	}
}
