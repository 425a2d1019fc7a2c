/*
 * Serves a selection list from prebuilt row views, one per CData entry, with no default or
 * separator rows. prepare must run before the adapter is used, since it creates kids and inflates
 * the rows. It also installs the click handler that hides the active window and reports the picked
 * entry through the given command.
 */
package com.norvitix.napi.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.napi.ChildTracker;
import com.norvitix.napi.ORJSInterface;
import com.norvitix.napi.widget.SelectionView;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.DroidGap;

public class ORListTool extends BaseAdapter
{
	/**
	 * Null until prepare runs; getCount and getView read it directly.
	 */
	private List<View> kids = null;
    
    private ORJSInterface iface = null;
    private SelectionView view = null;
    
    private int selected = 0;
    private CData[] items = null;
    
    private int fontSize = 0;
    
    public ORListTool(ORJSInterface iface, SelectionView view, int selected, CData[] items)
    {
    	this.iface = iface;
    	this.view = view;
    	this.selected = selected;
    	this.items = items;
    	
    	// Computed once here and applied to every row.
    	this.fontSize = SU.scale(0.02f, 0x10, this.iface.getMetrics());
    }
    
    public void prepare(final ORSendChangeCommand changeCommand)
    {
    	kids = new ArrayList<View>();
		createKids(selected, items);
		view.setLayoutParams(FormUtil.getInstance().update(iface, view, new ORFormClickCallback()
		{
			@Override
			public void onItemClicked(AdapterView<?> adapterView, int position)
			{
				FormUtil.getInstance().hideActiveWindow();
				// With a null command the tap only closes the window.
				if (changeCommand != null)
				{
					changeCommand.setDroidGap((DroidGap) iface.getParent());
					// position indexes items directly because each item has exactly one row, in
					// order.
					changeCommand.sendChangeCmd(position, items[position].id, items[position].n);
				}
			}
		}));
    }
    
	@Override
	public int getCount()
	{
		return kids.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the row view, not the CData entry.
		return kids.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored; each position always returns its own prebuilt view, which keeps
		// the checked radio on the right row.
		return kids.get(position);
	}
	
	public void createKids(int selected, CData[] items)
	{
		LayoutInflater f = (LayoutInflater) iface.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int i = 0;

		for (CData item : items)
		{
			inflateChild(f, item, selected, i);
			i++;
		}
		
		ChildTracker.getInstance().setMaxChild(items.length);
	}
	
	private void inflateChild(LayoutInflater f, CData item, int selected, int index)
	{
		FrameLayout frame = (FrameLayout)f.inflate(R.layout.selection_item, null);
        
        RadioButton radio = (RadioButton) frame.findViewById(R.id.ap_selection_radio);
        TextView text = (TextView) frame.findViewById(R.id.ap_selection_text);
        
        if (radio != null)
        {
            // A non-clickable, non-focusable radio lets row taps reach the list's item click
            // handler; only the row whose index equals selected is checked.
            radio.setClickable(false);
    		radio.setFocusable(false);
    		
    		text.setText(" " + item.n);
    		text.setTextSize(fontSize);
    		
            if (index == selected)
            {
            	radio.setSelected(true);
            	radio.setChecked(true);
            }
        }
        
        kids.add(frame);
	}
}
