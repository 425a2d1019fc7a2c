/*
 * Shows the coupon form pickers and reports each choice to the page as a Norvitix.cf call. Each
 * show method builds a FormUtil SelectionView whose ORListAdapter onCreate fills itemList through
 * createKids. Rows come from caller options, ORFormData arrays indexed by lang, or
 * FormUtil.getDistricts. A click callback passed to FormUtil.update reads the clicked Item, calls
 * sendChangeCmd and closes the window, and the layout params update returns are applied last.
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
 * Coupon form pickers that send choices to Norvitix.cf. Every picker shares itemList, which each
 * onCreate overwrites and each click handler reads by position.
 */
public class ORCoupon {

	public static List<Item> itemList = null;
	
	/**
	 * Coupon picker whose rows are the caller's varargs options. Like the report-type picker, it
	 * passes 0 as createKids' second argument.
	 */
	public static void showCoupons(final ORJSInterface ci, final int selected, final int lang, final String defaultText, final String... options){
		final SelectionView select = FormUtil.getInstance().create(ci);
    	select.setAdapter(
            new ORListAdapter(
            	new ORListAdapterCallback(){
            		public void onCreate(){
            			itemList = super.createKids(
	        				ci, 
	        				0,	
	        				selected, 
	        				new Item("0", defaultText), 
	        				options
	        			); 
            		}
            	}
        	)      
        );
    	LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports changeCouponValue with the row's id, position and value.
				sendChangeCmd(ci, "changeCouponValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	
	/**
	 * Cuisine picker. ORFormData.CUISINES is indexed with no check, so the array and its lang
	 * entry must exist.
	 */
	public static void showCuisines(final ORJSInterface ci, final int selected, int region, final int lang, final String defaultText){
		final SelectionView select = FormUtil.getInstance().create(ci);
    	select.setAdapter(
            new ORListAdapter(
            	new ORListAdapterCallback(){
            		public void onCreate(){
            			itemList = super.createKids(ci, 1, selected, new Item("0", defaultText), ORFormData.CUISINES[lang]);	
            		}
            	}
        	)      
        );
    	LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports changeCuisineValue.
				sendChangeCmd(ci, "changeCuisineValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	
	/**
	 * Dish picker built the same way from ORFormData.DISHES; lang must be a valid index.
	 */
	public static void showDishes(final ORJSInterface ci, final int selected, int region, final int lang, final String defaultText){
		final SelectionView select = FormUtil.getInstance().create(ci);
    	select.setAdapter(
            new ORListAdapter(
            	new ORListAdapterCallback(){
            		public void onCreate(){
            			itemList = super.createKids(ci, 1, selected, new Item("0", defaultText), ORFormData.DISHES[lang]);	
            		}
            	}
        	)      
        );
    	LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports changeDishValue.
				sendChangeCmd(ci, "changeDishValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	
	/**
	 * District picker whose rows come from FormUtil.getDistricts for the given region, area and
	 * lang, looked up when onCreate runs.
	 */
	public static void showDistricts(final ORJSInterface ci, final int selected, final int region, final String area, final int lang, final String defaultText){
		final SelectionView select = FormUtil.getInstance().create(ci);
    	select.setAdapter(
            new ORListAdapter(
            	new ORListAdapterCallback(){
            		public void onCreate(){
            			itemList = super.createKids(
            				ci, 
            				1, 
            				selected, 
            				new Item("0", defaultText), 
            				FormUtil.getInstance().getDistricts(region, area, lang)
            			);	
            		}
            	}
        	)      
        );
    	LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports changeDistrictValue.
				sendChangeCmd(ci, "changeDistrictValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	
	/**
	 * Restaurant picker from ORFormData.RESTAURANTS, indexed by lang with no check.
	 */
	public static void showRestaurants(final ORJSInterface ci, final int selected, int region, final int lang, final String defaultText){
		final SelectionView select = FormUtil.getInstance().create(ci);
    	select.setAdapter(
        	new ORListAdapter(
            	new ORListAdapterCallback(){
            		public void onCreate(){
            			itemList = super.createKids(ci, 1, selected, new Item("0", defaultText), ORFormData.RESTAURANTS[lang]);	
            		}
            	}
        	)      
        );
    	LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports changeRestaurantValue.
				sendChangeCmd(ci, "changeRestaurantValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	
	/**
	 * Calls Norvitix.cf.<action>('id', position, 'value'). value must be non-null, and a null id
	 * is sent as "null". Over 32 chars becomes 32 plus "...", so 40 chars become 35.
	 */
	public static void sendChangeCmd(ORJSInterface ci, String action, int position, String id, String value){
		if(value.length() > 32){
			value = value.substring(0,32)+"...";
		}
		// escape so the values stay inside the JavaScript string literals
		id = String.valueOf(id).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		// Backslashes are escaped before quotes and line breaks so that added backslashes are not
		// doubled.
		value = value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		((DroidGap) ci.getParent()).sendJavascript("javascript:Norvitix.cf."+action+"('"+id+"',"+position+",'"+value+"');");
	}
}
