/*
 * Receives picker and menu requests from the web page and passes each to a static method of a form
 * helper class, handing over itself so the helper can reach the activity and web view through the
 * base class. Most show methods take a fromPage code (the S_ constants) to choose the helper, and
 * a code a method has no branch for does nothing. For pickers keyed by a region, landmark,
 * cuisine, dish, restaurant or price code, check() resets the preselected index to 0 whenever the
 * key differs from the key of the previous checked call. That previous key is the static
 * lastUsedRegionID, shared by every picker type and every instance. All show and hide methods
 * return null.
 */
package com.norvitix.napi;

import android.app.Activity;
import android.util.Log;

import com.norvitix.napi.form.FormUtil;
import com.norvitix.napi.form.ORAdvSearch;
import com.norvitix.napi.form.ORAmex;
import com.norvitix.napi.form.ORBuffet;
import com.norvitix.napi.form.ORContactUs;
import com.norvitix.napi.form.ORCoupon;
import com.norvitix.napi.form.ORHotpot;
import com.norvitix.napi.form.ORNearBy;
import com.norvitix.napi.form.ORPhotoUpload;
import com.norvitix.napi.form.ORTablemap;

public class ORForm extends ORJSInterface {
    /**
     * Page codes passed as fromPage; each method handles only some of them, e.g. showCategories
     * acts only on 6 and 7.
     */
    public static final int S_ADVANCED = 1;
    public static final int S_NEARBY = 2;
    public static final int S_COUPON = 3;
    public static final int S_AMEX = 4;
    public static final int S_TABLEMAP = 5;
    public static final int S_HOTPOT = 6;
    public static final int S_BUFFET = 7;
    
    /**
     * Key of the last check() call, shared across all keyed picker types, so a cuisine code can be
     * compared against a region ID stored earlier. It starts at 0, so a first call with key 0
     * keeps the old selection.
     */
    public static int lastUsedRegionID = 0;
    
    public ORForm(Activity parent_) {
        super(parent_);
    }
    
    /**
     * Closes whatever window FormUtil currently tracks as active.
     */
    public String hideActive() {
        FormUtil.getInstance().hideActiveWindow();
        return null;
    }
    
    /**
     * Returns OldSelected_ unchanged when the key matches the last key, else 0, and always records
     * the new key. Example: lastUsedRegionID is 3; check(5, 2) returns 0 and stores 5; a following
     * check(5, 2) returns 2.
     */
    private int check(int regionID_, int OldSelected_) {
    	if(lastUsedRegionID != regionID_) {
    		OldSelected_ = 0; 
    	}
    	lastUsedRegionID = regionID_;
    	return OldSelected_;
    	
    }
    
    /**
     * No page dispatch and no check(): the report type picker always goes to ORContactUs with the
     * selection as given.
     */
    public String showReportTypes(int OldSelected_, int systemid_, String title_, String brandName_, String priceForHk_, 
        String priceForMacau_) {
    	ORContactUs.showReportTypes(this, OldSelected_, systemid_, title_, brandName_, priceForHk_, priceForMacau_);
    	return null;
    }
    
    /**
     * Coupon list picker; the selection is passed without check(), so lastUsedRegionID is not
     * touched.
     */
    public String showCoupons(int OldSelected_, int systemid_, String titles_, String submit_) {
    	ORCoupon.showCoupons(this, OldSelected_, systemid_, titles_, submit_);
    	return null;
    }
    
    /**
     * Only advanced search, amex and tablemap have a region picker. Because check() runs inside
     * the matched branch, an unmatched fromPage leaves lastUsedRegionID unchanged.
     */
    public String showRegions(int fromPage_, int OldSelected_, int regionID_, int systemID_, String titles_) {
        if (fromPage_ == S_ADVANCED) {
            // The empty-string prefix makes a null title log as "null" instead of failing.
            Log.d("ORForm", "" + titles_);
            ORAdvSearch.showRegions(this, check(regionID_, OldSelected_), regionID_, systemID_, titles_);
        } else if (fromPage_ == S_AMEX) {
        	ORAmex.showRegions(this, check(regionID_, OldSelected_), regionID_, systemID_, titles_);
        } else if (fromPage_ == S_TABLEMAP) {
        	ORTablemap.showRegions(this, check(regionID_, OldSelected_), regionID_, systemID_, titles_);
        }
        return null;
    }
    
    /**
     * The only method here that returns data; it always asks ORAdvSearch, whatever page is
     * showing.
     */
    public String hasDistricts(int regionID_) {
    	return ORAdvSearch.hasDistricts(regionID_);
    }
    
    /**
     * Every one of the seven page codes has a district picker.
     */
    public String showDistricts(int fromPage_, int OldSelected_, int regionID_,
        String districtList_, int systemID_, String titles_) {
        if (fromPage_ == S_ADVANCED) {
        	ORAdvSearch.showDistricts(this, check(regionID_, OldSelected_), regionID_, districtList_, systemID_, titles_);
        } else if (fromPage_ == S_NEARBY) {
        	ORNearBy.showDistricts(this, check(regionID_, OldSelected_), regionID_, districtList_, systemID_, titles_);
        } else if (fromPage_ == S_COUPON) {
        	ORCoupon.showDistricts(this, check(regionID_, OldSelected_), regionID_, districtList_, systemID_, titles_);
        } else if (fromPage_ == S_AMEX) {
        	ORAmex.showDistricts(this, check(regionID_, OldSelected_), regionID_, districtList_, systemID_, titles_);
        } else if (fromPage_ == S_TABLEMAP) {
        	ORTablemap.showDistricts(this, check(regionID_, OldSelected_), regionID_, districtList_, systemID_, titles_);
        } else if (fromPage_ == S_HOTPOT) {
        	ORHotpot.showDistricts(this, check(regionID_, OldSelected_), regionID_, districtList_, systemID_, titles_);
        } else if (fromPage_ == S_BUFFET) {
        	ORBuffet.showDistricts(this, check(regionID_, OldSelected_), regionID_, districtList_, systemID_, titles_);
        }
        
        return null;
    }
    
    /**
     * The landmark code is the check() key, so it is compared against whatever key was stored
     * last, possibly from another picker type.
     */
    public String showLandmarks(int fromPage_, int OldSelected_, int landmarkCode_,
        String landmarks_, int systemID_, String titles_) {
        if (fromPage_ == S_ADVANCED) {
            ORAdvSearch.showLandmarks(this, check(landmarkCode_, OldSelected_), 
                landmarkCode_, landmarks_, systemID_, titles_);
        } else if (fromPage_ == S_AMEX) {
        	ORAmex.showLandmarks(this, check(landmarkCode_, OldSelected_), 
        			landmarkCode_, landmarks_, systemID_, titles_);
        } else if (fromPage_ == S_TABLEMAP) {
        	ORTablemap.showLandmarks(this, check(landmarkCode_, OldSelected_), 
        			landmarkCode_, landmarks_, systemID_, titles_);
        }
        return null;
    }
    
    /**
     * Cuisine pickers exist for advanced, nearby, coupon, amex and tablemap; hotpot and buffet are
     * ignored.
     */
    public String showCuisines(int fromPage_, int OldSelected_, int cuisineID_, int systemID_,
    		String titles_) {
        if (fromPage_ == S_ADVANCED) {
        	ORAdvSearch.showCuisines(this, check(cuisineID_, OldSelected_), cuisineID_, systemID_, titles_);
        } else if (fromPage_ == S_NEARBY) {
        	ORNearBy.showCuisines(this, check(cuisineID_, OldSelected_), cuisineID_, systemID_, titles_);
        } else if (fromPage_ == S_COUPON) {
        	ORCoupon.showCuisines(this, check(cuisineID_, OldSelected_), cuisineID_, systemID_, titles_);
        } else if (fromPage_ == S_AMEX) {
        	ORAmex.showCuisines(this, check(cuisineID_, OldSelected_), cuisineID_, systemID_, titles_);
        } else if (fromPage_ == S_TABLEMAP) {
        	ORTablemap.showCuisines(this, check(cuisineID_, OldSelected_), cuisineID_, systemID_, titles_);
        }
        
        return null;
    }
    
    /**
     * Same five pages as cuisines, keyed by dish code.
     */
    public String showDishes(int fromPage_, int OldSelected_, int dishCode_,
        int systemID_, String titles_) {
        if (fromPage_ == S_ADVANCED) {
        	ORAdvSearch.showDishes(this, check(dishCode_, OldSelected_), dishCode_, systemID_, titles_);
        } else if (fromPage_ == S_NEARBY) {
        	ORNearBy.showDishes(this, check(dishCode_, OldSelected_), dishCode_, systemID_,
        			titles_);
        } else if (fromPage_ == S_COUPON) {
        	ORCoupon.showDishes(this, check(dishCode_, OldSelected_), dishCode_, systemID_,
        			titles_);
        } else if (fromPage_ == S_AMEX) {
        	ORAmex.showDishes(this, check(dishCode_, OldSelected_), dishCode_, systemID_,
        			titles_);
        } else if (fromPage_ == S_TABLEMAP) {
        	ORTablemap.showDishes(this, check(dishCode_, OldSelected_), dishCode_, systemID_,
        			titles_);
        }
        
        return null;
    }
    
    /**
     * Same five pages, keyed by restaurant code.
     */
    public String showRestaurants(int fromPage_, int OldSelected_, int restCode_,
        int systemID_, String titles_) {
        if (fromPage_ == S_ADVANCED) {
            ORAdvSearch.showRestaurants(this, check(restCode_, OldSelected_), restCode_, systemID_, titles_);
        } else if (fromPage_ == S_NEARBY) {
        	ORNearBy.showRestaurants(this, check(restCode_, OldSelected_), restCode_, systemID_, titles_);
        } else if (fromPage_ == S_COUPON) {
        	ORCoupon.showRestaurants(this, check(restCode_, OldSelected_), restCode_, systemID_, titles_);
        } else if (fromPage_ == S_AMEX) {
        	ORAmex.showRestaurants(this, check(restCode_, OldSelected_), restCode_, systemID_, titles_);
        } else if (fromPage_ == S_TABLEMAP) {
        	ORTablemap.showRestaurants(this, check(restCode_, OldSelected_), restCode_, systemID_, titles_);
        }
        return null;
    }
    
    /**
     * Coupon has no price picker here, while hotpot does.
     */
    public String showPrices(int fromPage_, int OldSelected_, int priceID_, int systemID_, 
        String titles_) {
        
        if (fromPage_ == S_ADVANCED) {
            ORAdvSearch.showPrices(this, check(priceID_, OldSelected_), priceID_, systemID_, titles_);
        } else if (fromPage_ == S_NEARBY) {
        	ORNearBy.showPrices(this, check(priceID_, OldSelected_), priceID_, systemID_, titles_);
        } else if (fromPage_ == S_AMEX) {
        	ORAmex.showPrices(this, check(priceID_, OldSelected_), priceID_, systemID_, titles_);
        } else if (fromPage_ == S_TABLEMAP) {
        	ORTablemap.showPrices(this, check(priceID_, OldSelected_), priceID_, systemID_, titles_);
        } else if (fromPage_ == S_HOTPOT) {
        	ORHotpot.showPrices(this, check(priceID_, OldSelected_), priceID_, systemID_, titles_);
        }
        return null;
    }
    
    /**
     * There is no key for types, so check() is not used: the selection passes unchanged and
     * lastUsedRegionID stays as it was.
     */
    public String showTypes(int fromPage_, int OldSelected_, int systemID_, String titles_) {
        
        if (fromPage_ == S_ADVANCED) {
            ORAdvSearch.showTypes(this, OldSelected_, systemID_, titles_);
        } else if (fromPage_ == S_NEARBY) {
            ORNearBy.showTypes(this, OldSelected_, systemID_, titles_);
        } else if (fromPage_ == S_AMEX) {
        	ORAmex.showTypes(this, OldSelected_, systemID_, titles_);
        } else if (fromPage_ == S_TABLEMAP) {
        	ORTablemap.showTypes(this, OldSelected_, systemID_, titles_);
        } else if (fromPage_ == S_HOTPOT) {
        	ORHotpot.showTypes(this, OldSelected_, systemID_, titles_);
        } else if (fromPage_ == S_BUFFET) {
        	ORBuffet.showTypes(this, OldSelected_, systemID_, titles_);
        }
        return null;
    }
    
    
    /**
     * Photo upload pickers take no page code and no check().
     */
    public String showPhotoUploaderCategories(int oldSelected_, int systemID_, 
        String titles_) {
        ORPhotoUpload.showPhotoUploaderCategories(this, oldSelected_, systemID_, titles_);
        return null;
    }
    
    public String showPhotoUploaderRatings(int oldSelected_, int systemID_, 
        String titles_) {
    	ORPhotoUpload.showPhotoUploaderRatings(this, oldSelected_, systemID_, titles_);
        return null;
    }
    
    /**
     * Only labels are passed on; this menu has no preselected item.
     */
    public String showPhotoImporter(String menuTitle_, String cameraTitle_, String galleryTitle_) {
    	ORPhotoUpload.showPhotoImporter(this, menuTitle_, cameraTitle_, galleryTitle_);
        return null;
    }
    
    /**
     * Only hotpot and buffet have categories; other codes do nothing.
     */
    public String showCategories(int fromPage_, int OldSelected_, int systemID_, String titles_) {
    	if (fromPage_ == S_HOTPOT) {
    		ORHotpot.showCategories(this, OldSelected_, systemID_, titles_);
    	} else if (fromPage_ == S_BUFFET) {
    		ORBuffet.showCategories(this, OldSelected_, systemID_, titles_);
    	}
    	return null;
    }
    
    /**
     * Only hotpot and buffet have a minimum price picker.
     */
    public String showMinPrices(int fromPage_, int OldSelected_, int systemID_, String titles_) {
    	if (fromPage_ == S_HOTPOT) {
    		ORHotpot.showMinPrices(this, OldSelected_, systemID_, titles_);
    	} else if (fromPage_ == S_BUFFET) {
    		ORBuffet.showMinPrices(this, OldSelected_, systemID_, titles_);
    	}
    	return null;
    }
    
    /**
     * Only hotpot and buffet have a maximum price picker.
     */
    public String showMaxPrices(int fromPage_, int OldSelected_, int systemID_, String titles_) {
    	if (fromPage_ == S_HOTPOT) {
    		ORHotpot.showMaxPrices(this, OldSelected_, systemID_, titles_);
    	} else if (fromPage_ == S_BUFFET) {
    		ORBuffet.showMaxPrices(this, OldSelected_, systemID_, titles_);
    	}
    	return null;
    }
    
    /**
     * Hotpot only, with no page code.
     */
    public String showMainFood(int oldSelected_, int systemID_, 
            String titles_) {
    	ORHotpot.showMainFood(this, oldSelected_, systemID_, titles_);
        return null;
    }
    
    /**
     * Buffet only, with no page code.
     */
    public String showTimeSlot(int oldSelected_, int systemID_, 
            String titles_) {
    	ORBuffet.showTimeSlot(this, oldSelected_, systemID_, titles_);
        return null;
    }
}
