/*
 * Builds the row views for a selection list together with the matching list of Item entries,
 * keeping one Item per view so a tapped position can be looked up in either. Subclasses call a
 * createKids overload from onCreate. The views collect in kids, and the number of rows is passed
 * to ChildTracker.
 */
package com.norvitix.napi.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.gson.JsonArray;
import com.norvitix.gson.JsonObject;
import com.norvitix.gson.JsonParser;
import com.norvitix.napi.ChildTracker;
import com.norvitix.napi.ORJSInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class ORListAdapterCallback
{
	public List<View> kids = null;
	
	public ORListAdapterCallback()
	{
		kids = new ArrayList<View>();
	}
	
	public void addView(View v)
	{
		kids.add(v);
	}
	
	public List<View> getKids()
	{
		return kids;
	}
	
	public abstract void onCreate();
	
	/**
	 * When type is T_JSON, only jsonList[0] is read, as a JSON array; otherwise every string
	 * becomes a row labeled with that string.
	 */
	public List<Item> createKids(ORJSInterface iface, int type, int selected, Item defaultSelectedItem, String... jsonList)
	{
		List<Item> itemList = new ArrayList<Item>();
		
		int startIdx = 0;
		
		if (defaultSelectedItem != null)
		{
			// With a default row at position 0, the selection index of each later row is shifted
			// by one.
			startIdx = 1;
			
			itemList.add(defaultSelectedItem);
			
			inflateChild(iface, defaultSelectedItem, selected, 0);
		}
		
		if (type == ORListAdapterType.T_JSON)
		{
			JsonParser parser = new JsonParser();
			try
			{
				// A parse failure is caught below and printed, leaving the rows added before it,
				// at least the default row if one was given.
				JsonArray array = parser.parse(jsonList[0]).getAsJsonArray();
				for (int i = 0; i < array.size(); i++)
				{
					JsonObject json = array.get(i).getAsJsonObject();
					// A separator still adds an empty Item and a view, so item and view positions
					// stay equal.
					if (json.has("sep"))
					{
						itemList.add(new Item());
						
						//Inflate separator
						inflateSeparator(iface);
					}
					else
					{
						// Selection compares i plus the shift, for example selected 3 with a
						// default row checks the JSON element at i = 2.
						Item itm = new Item();
						itm.id = json.get("id").getAsString();
						itm.value = json.get("n").getAsString();
						itemList.add(itm);
						//Inflate child
						inflateChild(iface, itm, selected, i + startIdx);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			ChildTracker.getInstance().setMaxChild(itemList.size());
		}
		else
		{
			int index = 0;
			for (String json : jsonList)
			{
				// The first string is compared against selected as 1.
				Item itm = new Item(index + 1, json);
				itemList.add(itm);
				inflateChild(iface, itm, selected, index + 1);
				index++;
			}
			
			ChildTracker.getInstance().setMaxChild(itemList.size());
		}
		
		return itemList;
	}
	
	private void inflateChild(ORJSInterface iface, Item itm, int selected, int index)
	{
		LayoutInflater factory = (LayoutInflater) iface.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (factory != null)
		{
            FrameLayout item = (FrameLayout) factory.inflate(R.layout.selection_item, null);
            
            RadioButton radio = (RadioButton) item.findViewById(R.id.ap_selection_radio);
            TextView text = (TextView) item.findViewById(R.id.ap_selection_text);
            
            if (radio != null)
            {
            	// The radio is made non-clickable and non-focusable so taps on the row reach the
            	// list's item click handler rather than the button.
            	radio.setClickable(false);
    			radio.setFocusable(false);
    			
    			text.setText(" " + itm.value);
				text.setTextSize(SU.scale(0.02f, 0x10, iface.getMetrics()));
				
	            if (index == selected)
	            {
	            	radio.setSelected(true);
	            	radio.setChecked(true);
	            }
            }            
            
            // The row is added even when the layout has no radio, so the view count still matches
            // the item count.
            addView(item);
		}
	}
	
	private void inflateSeparator(ORJSInterface iface)
	{
		LayoutInflater factory = (LayoutInflater) iface.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (factory != null)
		{
            FrameLayout frame = (FrameLayout) factory.inflate(R.layout.selection_item, null);
            // A full-width strip 4 pixels high in light grey, with the radio hidden below.
            frame.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 4));
            frame.setBackgroundColor(0xFFD5D5D5);
            frame.setClickable(false);
            
            RadioButton radio = (RadioButton) frame.findViewById(R.id.ap_selection_radio);
            radio.setVisibility(View.GONE);
            
            addView(frame);
		}
	}

	/**
	 * Entries keep their own id and label with no default row, so positions and selection indexes
	 * start at 0.
	 */
	public List<Item> createKids(ORJSInterface iface, int selected, CData[] items)
	{
		List<Item> result = new ArrayList<Item>();
		
		int index = 0;
		
		for (CData item : items)
		{
			Item itm = new Item(item.id, item.n);
			inflateChild(iface, itm, selected, index);
			result.add(itm);
			index++;
		}
		ChildTracker.getInstance().setMaxChild(result.size());
		
		return result;
	}
}
