/*
 * Turns an ampersand-separated key=value condition string into a SearchConditionObject and logs
 * the result. The string is split once. Each known key is then searched for separately, and the
 * first token containing it supplies that field. The online-booking flag falls back to a second
 * key when the first gives nothing. One eagerly created instance is shared through getInstcance.
 */
package com.norvitix.android.cn.manager;

import com.norvitix.android.cn.pojo.SearchConditionObject;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;

public class GAApiManager {

	private static GAApiManager manager = new GAApiManager();
	
	private void logCat(String log) {
		LogController.log("GAApiManager >>> " + log);
	}
	
	public static GAApiManager getInstcance() {
		return manager;
	}
	
	private GAApiManager() {
	}
	
	/**
	 * True only for the exact strings "Main" or "Index"; a null argument gives false, because
	 * equals is called on the literals.
	 */
	public boolean isFromHome(String condition) {
		return ("Main".equals(condition) || "Index".equals(condition));
	}
	
	/**
	 * When StringUtil reports the condition empty, an object with no fields set is returned, and
	 * it is still logged.
	 */
	public SearchConditionObject getConditionObject(String condition) {
		SearchConditionObject conditionObject = new SearchConditionObject();

		if (!StringUtil.isStringEmpty(condition)) {
			
			String []conditionArray = condition.split("&");
			
			// AmtID Start
			String findingKey = "amenity_id=";
			for (String string : conditionArray) {
				// The value is whatever follows the key's length, so "amenity_id=12" yields "12".
				// Later tokens with the same key are ignored because of the break.
				if (string.contains(findingKey)) {
					conditionObject.setAmtID(string.substring(findingKey.length()));
					break;
				}
			}
			// AmtID End
			
			// CsnID Start
			findingKey = "cuisine_id=";
			for (String string : conditionArray) {
				if (string.contains(findingKey)) {
					conditionObject.setCsnID(string.substring(findingKey.length()));
					break;
				}
			}
			// CsnID End
			
			// DishID Start
			findingKey = "dish_id=";
			for (String string : conditionArray) {
				if (string.contains(findingKey)) {
					conditionObject.setDishID(string.substring(findingKey.length()));
					break;
				}
			}
			// DishID End
			
			// DistID Start
			findingKey = "district_id=";
			for (String string : conditionArray) {
				if (string.contains(findingKey)) {
					conditionObject.setDistID(string.substring(findingKey.length()));
					break;
				}
			}
			// DistID End
			
			// Keywords Start
			findingKey = "keyword=";
			for (String string : conditionArray) {
				if (string.contains(findingKey)) {
					conditionObject.setKeywords(string.substring(findingKey.length()));
					break;
				}
			}
			// Keywords End
			
			// LndID Start
			findingKey = "landmark_id=";
			for (String string : conditionArray) {
				if (string.contains(findingKey)) {
					conditionObject.setLndID(string.substring(findingKey.length()));
					break;
				}
			}
			// LndID End
			
			// Price Start
			findingKey = "price_range_id=";
			for (String string : conditionArray) {
				if (string.contains(findingKey)) {
					conditionObject.setPrice(string.substring(findingKey.length()));
					break;
				}
			}
			// Price End
			
			// SchTp Start
			findingKey = "search_type=";
			for (String string : conditionArray) {
				if (string.contains(findingKey)) {
					conditionObject.setSchTp(string.substring(findingKey.length()));
					break;
				}
			}
			// SchTp End
			
			// IfTM Start
			
			findingKey = "is_online_booking=";
			// is_online_booking is checked first for the TM field.
			for (String string : conditionArray) {
				if (string.contains(findingKey)) {
					conditionObject.setTM(string.substring(findingKey.length()));
					break;
				}
			}
			
			// is_tm_poi is used only when is_online_booking was absent or had an empty value. So
			// "is_tm_poi=1&is_online_booking=0" gives "0".
			if (StringUtil.isStringEmpty(conditionObject.getTM())) {
				findingKey = "is_tm_poi=";
				for (String string : conditionArray) {
					if (string.contains(findingKey)) {
						conditionObject.setTM(string.substring(findingKey.length()));
						break;
					}
				}
			}
			// IfTM End
		}
		
		logCat(conditionObject.toString());
		
		return conditionObject;
	}
}
