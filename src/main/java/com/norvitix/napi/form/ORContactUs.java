/*
 * Shows one picker of report types built from strings the caller passes, and reports the choice as
 * a Norvitix.cu call, with text cut to 20 chars.
 */
package com.norvitix.napi.form;

import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.norvitix.napi.ORJSInterface;
import com.norvitix.napi.widget.SelectionView;

import java.util.List;

import org.apache.cordova.DroidGap;

/**
 * Report-type picker that sends the choice to Norvitix.cu.
 */
public class ORContactUs {

	public static List<Item> itemList = null;
    
	/**
	 * The rows come from the varargs args. Unlike most pickers in these forms, createKids gets 0
	 * as its second argument here.
	 */
	public static void showReportTypes(final ORJSInterface ci, final int selected, int lang, final String defaultText, final String... args){
    	final SelectionView select = FormUtil.getInstance().create(ci);
    	select.setAdapter(
            new ORListAdapter(
                new ORListAdapterCallback(){
                    public void onCreate(){
                        itemList = super.createKids(ci, 0, 
                        			selected, new Item("0", defaultText), args);
                    }
               }	                                               
           	)      
        );
    	LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports changeReportTypeValue with the row's id, position and value.
				sendChangeCmd(ci, "changeReportTypeValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	
	/**
	 * Calls Norvitix.cu.<action>('id', position, 'value'). value must be non-null, and a null id
	 * is sent as "null".
	 */
	public static void sendChangeCmd(ORJSInterface ci, String action, int position, String id, String value){
		// Text over 20 chars keeps 17 plus "...", so a 25-char value becomes exactly 20; 20 chars
		// stay whole.
		if(value.length() > 20){
			value = value.substring(0,17)+"...";
		}
		// escape so the values stay inside the JavaScript string literals
		id = String.valueOf(id).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		// Backslashes are escaped first so that later escapes are not doubled.
		value = value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		((DroidGap) ci.getParent()).sendJavascript("javascript:Norvitix.cu."+action+"('"+id+"',"+position+",'"+value+"');");
	}
}
