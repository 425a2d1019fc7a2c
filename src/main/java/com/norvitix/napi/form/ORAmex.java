/*
 * Shows single-choice pickers for the Amex form and reports each pick to the page's JavaScript.
 * Each show method gets a SelectionView from FormUtil and gives it an ORListAdapter. The adapter's
 * onCreate builds the row list with createKids from ORFormData arrays, FormUtil lookups or a
 * string the caller passes, and stores that list in the static itemList. The method then hands a
 * click callback to FormUtil.update and applies the layout params it returns. On a click, the
 * handler takes the Item at the clicked position, passes its id, value and position to
 * sendChangeCmd, and closes the active window.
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
 * Builds the Amex form pickers and sends each choice to the page through Norvitix.ae. Every picker
 * here writes to the one shared itemList.
 */
public class ORAmex {

	/**
	 * Every click handler indexes this list by the clicked position, so it must already hold the
	 * rows the adapter shows before the first tap.
	 */
	public static List<Item> itemList = null;
    
	/**
	 * Region picker fed from ORFormData.AREAS, so lang must be a valid index into AREAS.
	 */
	public static void showRegions(final ORJSInterface ci, final int selected, int region, final int lang, final String defaultText){
    	final SelectionView select = FormUtil.getInstance().create(ci);
    	select.setAdapter(
            new ORListAdapter(
                new ORListAdapterCallback(){
                    // Runs when the adapter builds its rows. The list createKids returns is stored
                    // here and later read by the click handler, with an extra Item built from "0"
                    // and defaultText passed alongside the data.
                    public void onCreate(){
                        itemList = super.createKids(ci, 1, 
                        			selected, new Item("0", defaultText), ORFormData.AREAS[lang]);
                    }
               }	                                               
           	)      
        );
    	LinearLayout.LayoutParams params = null;
		// FormUtil.update receives the click callback and returns the layout params applied to the
		// picker at the end of the method.
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				// The position comes from the list view, so it must fall within the list
				// createKids returned; a position past its end throws.
				Item item = itemList.get(position);
				// Reports the choice as Norvitix.ae.changeRegionValue, carrying the row position
				// as well as the Item's id and value.
				sendChangeCmd(ci, "changeRegionValue", position, item.id, item.value);
				// Runs only after the change has been sent, so one tap both reports the choice and
				// dismisses the picker.
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	
	/**
	 * District picker. Its rows come from FormUtil.getDistricts for the given region, area and
	 * lang, and the lookup runs inside onCreate rather than when this method is called.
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
				// Same click flow as the region picker, but it reports changeDistrictValue.
				sendChangeCmd(ci, "changeDistrictValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	
	/**
	 * Landmark picker that fetches its data before building any view. When there are no landmarks,
	 * no picker is created and the page is only sent a notify call.
	 */
	public static void showLandmarks(final ORJSInterface ci, final int selected, final int region, final String district, final int lang, final String defaultText){
		// getLandmarks must not return null, because the next line calls equals on the result.
		final String landmarks = FormUtil.getInstance().getLandmarks(region, district, lang);
		if(!landmarks.equals("")){
			final SelectionView select = FormUtil.getInstance().create(ci);
	    	select.setAdapter(
	                new ORListAdapter(
	                    new ORListAdapterCallback(){
	                        public void onCreate(){
	                        	// Reuses the landmarks string fetched above instead of looking it
	                        	// up again.
	                        	itemList = super.createKids(
	                        				ci, 
	                        				1, 
	                        				selected, 
	                        				new Item("0", defaultText), 
	                        				landmarks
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
					// Reports changeLandmarkValue through the same Norvitix.ae namespace.
					sendChangeCmd(ci, "changeLandmarkValue", position, item.id, item.value);
					FormUtil.getInstance().hideActiveWindow();
				}
				
	    	});
			select.setLayoutParams(params);
		}else{
			((DroidGap) ci.getParent()).sendJavascript("javascript:util.notify(Norvitix.currLang.no_landmarks);");
		}
	}
	
	/**
	 * Cuisine picker fed from ORFormData.CUISINES. Unlike the region picker, onCreate checks the
	 * array before indexing it.
	 */
	public static void showCuisines(final ORJSInterface ci, final int selected, int region, final int lang, final String defaultText){
		final SelectionView select = FormUtil.getInstance().create(ci);
    	select.setAdapter(
                new ORListAdapter(
                    new ORListAdapterCallback(){
                        public void onCreate(){
                        	// The check only rules out a null or empty CUISINES array; lang must
                        	// still be below its length, or the index throws.
                        	if(ORFormData.CUISINES != null && ORFormData.CUISINES.length > 0){
                        		itemList = super.createKids(ci, 1, 
	                        				selected, new Item("0", defaultText), ORFormData.CUISINES[lang]);
                        	}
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
	 * Dish picker built the same way from ORFormData.DISHES, with the same null and empty check.
	 */
	public static void showDishes(final ORJSInterface ci, final int selected, int region, final int lang, final String defaultText){
		final SelectionView select = FormUtil.getInstance().create(ci);
    	select.setAdapter(
                new ORListAdapter(
                    new ORListAdapterCallback(){
                        public void onCreate(){
                        	if(ORFormData.DISHES != null && ORFormData.DISHES.length > 0){
	                        	itemList = super.createKids(ci, 1, 
		                        				selected, new Item("0", defaultText), ORFormData.DISHES[lang]);
                        	}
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
	 * Restaurant picker built the same way from ORFormData.RESTAURANTS.
	 */
	public static void showRestaurants(final ORJSInterface ci, final int selected, int region, final int lang, final String defaultText){
		final SelectionView select = FormUtil.getInstance().create(ci);
    	select.setAdapter(
                new ORListAdapter(
                    new ORListAdapterCallback(){
                        public void onCreate(){
                        	if(ORFormData.RESTAURANTS != null && ORFormData.RESTAURANTS.length > 0){
	                        	itemList = super.createKids(ci, 1, 
		                        				selected, new Item("0", defaultText), ORFormData.RESTAURANTS[lang]);
                        	}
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
	 * Price picker built the same way from ORFormData.PRICES.
	 */
	public static void showPrices(final ORJSInterface ci, final int selected, int region, final int lang, final String defaultText){
		final SelectionView select = FormUtil.getInstance().create(ci);
    	select.setAdapter(
                new ORListAdapter(
                    new ORListAdapterCallback(){
                        public void onCreate(){
                        	if(ORFormData.PRICES != null && ORFormData.PRICES.length > 0){
	                        	itemList = super.createKids(ci, 1, 
		                        				selected, new Item("0", defaultText), ORFormData.PRICES[lang]);
                        	}
                        }
                   }	                                               
               	)      
            );
		LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){

			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports changePriceValue.
				sendChangeCmd(ci, "changePriceValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
    	});
		select.setLayoutParams(params);
	}
	/**
	 * Type picker whose rows come entirely from the caller's collection string rather than from
	 * ORFormData.
	 */
	public static void showTypes(final ORJSInterface ci, final int selected, int lang, final String collection){
		final SelectionView select = FormUtil.getInstance().create(ci);
		select.setAdapter(
				new ORListAdapter(
						new ORListAdapterCallback(){
							public void onCreate(){
								// This is the only Amex picker that passes null instead of an
								// extra Item to createKids.
								itemList = super.createKids(ci, 1, 
										selected, null, collection);
							}
						}	                                               
					)      
				);
		LinearLayout.LayoutParams params = null;
		params = FormUtil.getInstance().update(ci, select, new ORFormClickCallback(){
			
			@Override
			public void onItemClicked(AdapterView<?> parent, int position) {
				Item item = itemList.get(position);
				// Reports changeTypeValue.
				sendChangeCmd(ci, "changeTypeValue", position, item.id, item.value);
				FormUtil.getInstance().hideActiveWindow();
			}
			
		});
		select.setLayoutParams(params);
	}
	
	/**
	 * Calls Norvitix.ae.<action>('id', position, 'value'), with position written unquoted as a
	 * number. ci.getParent() must be a DroidGap. value must be non-null, and a null id is sent as
	 * the text "null".
	 */
	public static void sendChangeCmd(ORJSInterface ci, String action, int position, String id, String value){
		// Truncation runs before escaping. A 40-char value keeps its first 32 chars plus "...",
		// giving 35, and escaping may then lengthen it. A value of exactly 32 chars is kept whole.
		if(value.length() > 32){
			value = value.substring(0,32)+"...";
		}
		// escape so the values stay inside the JavaScript string literals
		id = String.valueOf(id).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; for example it's becomes it\'s.
		value = value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		((DroidGap) ci.getParent()).sendJavascript("javascript:Norvitix.ae."+action+"('"+id+"',"+position+",'"+value+"');");
	}
}
