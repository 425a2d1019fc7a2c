/*
 * Shows buffet filter pickers and reports each choice to the page as a Norvitix.filter.buffet
 * call. Most show methods follow one pattern. A FormUtil SelectionView gets an ORListAdapter whose
 * onCreate stores the createKids result in itemList, and a click callback passed to
 * FormUtil.update sends the clicked Item and closes the window. Their rows come from ORFormData
 * arrays indexed by lang or from FormUtil.getDistricts. showTypes instead parses JSON and lets an
 * ORListTool act as both adapter and change sender.
 */
package com.norvitix.napi.form;

import android.util.Log;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.norvitix.gson.Gson;
import com.norvitix.napi.ORFormData;
import com.norvitix.napi.ORJSInterface;
import com.norvitix.napi.widget.SelectionView;

import java.util.List;

import org.apache.cordova.DroidGap;

/**
 * Buffet filter pickers that send choices to Norvitix.filter.buffet. The list pickers share
 * itemList, but showTypes does not use it.
 */
public class ORBuffet {

	/**
	 * Every click handler indexes this list by the clicked position, so its order must match the
	 * rows the adapter shows.
	 */
	public static List<Item> itemList = null;
    
	/**
	 * District picker with the same getDistricts lookup as the other forms, but it reports to the
	 * buffet namespace.
	 */
	public static void showDistricts(final ORJSInterface ci, final int selected, final int region, final String area, final int lang, final String defaultText){
    	final SelectionView select = FormUtil.getInstance().create(ci);
    	select.setAdapter(
            new ORListAdapter(
                new ORListAdapterCallback(){
                    public void onCreate(){
                        itemList = super.createKids(ci, 1, 
                        			selected, new Item("0", defaultText), FormUtil.getInstance().getDistricts(region, area, lang));
                    }
               }	                                               
           	)      
        );
    	LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports Norvitix.filter.buffet.changeDistrictValue with the row's id, position
				// and value.
				sendChangeCmd(ci, "changeDistrictValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	
	/**
	 * Category picker from ORFormData.BUFFET_CATEGORIES; lang must be a valid index into that
	 * array.
	 */
	public static void showCategories(final ORJSInterface ci, final int selected, final int lang, final String defaultText){
		final SelectionView select = FormUtil.getInstance().create(ci);
		select.setAdapter(
            new ORListAdapter(
                    new ORListAdapterCallback(){
                        public void onCreate(){
                        	itemList = super.createKids(ci, 1, 
                        				selected, new Item("0", defaultText), ORFormData.BUFFET_CATEGORIES[lang]);
                        }
               }	                                               
           	)      
        );
		LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports changeCategoryValue.
				sendChangeCmd(ci, "changeCategoryValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	
	/**
	 * Minimum price picker from ORFormData.BUFFET_MIN_PRICES.
	 */
	public static void showMinPrices(final ORJSInterface ci, final int selected, final int lang, final String defaultText){
		final SelectionView select = FormUtil.getInstance().create(ci);
		select.setAdapter(
            new ORListAdapter(
                new ORListAdapterCallback(){
                    public void onCreate(){
                        itemList = super.createKids(ci, 1, 
                        			selected, new Item("0", defaultText), ORFormData.BUFFET_MIN_PRICES[lang]);
                    }
               }	                                               
           	)      
        );
		LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports changeMinPriceValue, kept separate from the maximum so the page can
				// track each bound on its own.
				sendChangeCmd(ci, "changeMinPriceValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	
	/**
	 * Maximum price picker from ORFormData.BUFFET_MAX_PRICES, built like the minimum picker.
	 */
	public static void showMaxPrices(final ORJSInterface ci, final int selected, final int lang, final String defaultText){
		final SelectionView select = FormUtil.getInstance().create(ci);
		select.setAdapter(
            new ORListAdapter(
                    new ORListAdapterCallback(){
                        public void onCreate(){
                        	itemList = super.createKids(ci, 1, 
                        			 selected, new Item("0", defaultText), ORFormData.BUFFET_MAX_PRICES[lang]);
                        }
                   }	                                               
               	)      
            );
    	LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports changeMaxPriceValue.
				sendChangeCmd(ci, "changeMaxPriceValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	
	/**
	 * Time slot picker from ORFormData.BUFFET_TIME_SLOT.
	 */
	public static void showTimeSlot(final ORJSInterface ci, final int selected, final int lang, final String defaultText){
		final SelectionView select = FormUtil.getInstance().create(ci);
		// Logs the raw time-slot data for lang at debug level before the picker is built, reading
		// the same array entry that onCreate later reads.
		Log.d("ORBuffet", ORFormData.BUFFET_TIME_SLOT[lang]);
		select.setAdapter(
            new ORListAdapter(
                new ORListAdapterCallback(){
                    public void onCreate(){
                    	itemList = super.createKids(ci, 1, 
                    			selected, new Item("0", defaultText), ORFormData.BUFFET_TIME_SLOT[lang]);
                    }
               }	                                               
           	)      
        );
    	LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports changeTimeSlotValue.
				sendChangeCmd(ci, "changeTimeSlotValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}

	/**
	 * Type picker built from a JSON collection instead of an ORFormData array.
	 */
	public static void showTypes(final ORJSInterface ci, final int selected, final int lang, final String collection){
		// Gson returns null for null input, so collection must be non-null JSON; cjson.items is
		// read on the next use without a check.
		CJsonItems cjson = new Gson().fromJson(collection, CJsonItems.class);
		SelectionView select = FormUtil.getInstance().create(ci);
		// ORListTool receives the picker, the selected index and the parsed items, and is set as
		// the adapter below.
		ORListTool orList = new ORListTool(ci, select, selected, cjson.items);
		// prepare gets a command naming the buffet namespace and changeTypeValue. This takes the
		// place of the ORFormClickCallback used by the other pickers, and no FormUtil.update call
		// or layout params follow.
		orList.prepare(new ORSendChangeCommand("buffet", "changeTypeValue"));
		select.setAdapter(orList);
	}
	
	/**
	 * Calls Norvitix.filter.buffet.<action>('id', position, 'value'). value must be non-null. A
	 * value over 32 chars becomes 32 plus "..." before escaping, so 40 chars become 35.
	 */
	public static void sendChangeCmd(ORJSInterface ci, String action, int position, String id, String value){
		// position is written unquoted as a number, and a null id becomes the text "null" through
		// String.valueOf.
		if(value.length() > 32){
			value = value.substring(0,32)+"...";
		}
		// escape so the values stay inside the JavaScript string literals
		id = String.valueOf(id).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		// Backslashes are escaped before quotes and line breaks, so an input quote ends up as \'
		// and still stays inside the literal.
		value = value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		((DroidGap) ci.getParent()).sendJavascript("javascript:Norvitix.filter.buffet."+action+"('"+id+"',"+position+",'"+value+"');");
	}
}
