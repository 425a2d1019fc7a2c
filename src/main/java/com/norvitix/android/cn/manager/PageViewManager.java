/*
 * Routes navigation requests to the app's screens. Requests come from menu items, index icons,
 * slide items, deep-link intents and website links. Each item entry point parses the item's type
 * string to an int, and navigatePageByType maps it through IndexIconsType. The result is a target
 * activity class plus a Bundle of extras, or a direct action: opening a browser, launching another
 * app, or opening the Play Store. Menu navigation first calls checkTypeToSendBroadcast, which
 * sends the finish-activity broadcast unless the target is the current screen. Deep links and
 * matching web URLs are split by host or path and handed to start* helpers, which show an alert
 * popup when the id is missing.
 */
package com.norvitix.android.cn.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.Constants.IndexIconsType;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.bookmark.MyBookmarkListActivity;
import com.norvitix.android.cn.activity.coupon.CouponDetailActivity;
import com.norvitix.android.cn.activity.coupon.CouponListActivity;
import com.norvitix.android.cn.activity.coupon.MyCouponListActivity;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.overview.photo.OverviewImageActivity;
import com.norvitix.android.cn.activity.overview.review.OverviewReviewActivity;
import com.norvitix.android.cn.activity.restaurant.AdvertorialDetailActivity;
import com.norvitix.android.cn.activity.restaurant.AdvertorialListActivity;
import com.norvitix.android.cn.activity.restaurant.AmericanExpressActivity;
import com.norvitix.android.cn.activity.restaurant.BuffetListActivity;
import com.norvitix.android.cn.activity.restaurant.HotpotListActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListActivity;
import com.norvitix.android.cn.activity.restaurant.RandomListActivity;
import com.norvitix.android.cn.activity.restaurant.ReservationListActivity;
import com.norvitix.android.cn.activity.restaurant.RestaurantChartListActivity;
import com.norvitix.android.cn.activity.review.LatestReviewListActivity;
import com.norvitix.android.cn.activity.search.SearchAdvancedSearchActivity;
import com.norvitix.android.cn.activity.setting.MyNorviTixActivity;
import com.norvitix.android.cn.activity.setting.ORWebViewActivity;
import com.norvitix.android.cn.activity.setting.NorviTixQRScanningActivity;
import com.norvitix.android.cn.activity.setting.SettingsActivity;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.hotnews.HotnewsListItem;
import com.norvitix.android.cn.model.index.IndexIcon;
import com.norvitix.android.cn.model.index.MenuItem;
import com.norvitix.android.cn.model.index.SlideItem;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;

import java.util.HashMap;

public class PageViewManager {
	
	public static boolean forceFinishActivity = false;
	
/**
 * Returns false for a null activity or item, an empty menuType, or a non-numeric one: "12a" throws
 * NumberFormatException and nothing is sent or started. Otherwise the result is whatever
 * navigatePageByType returns, with the source tagged "Main".
 */
public static boolean navigatePageByMenuItem(Activity activity, MenuItem menuItem) {
    if ( activity == null || menuItem == null ) {
        return false;
    }
    if (StringUtil.isStringEmpty(menuItem.menuType)) {
        return false;
    }
    
    int intType = 0;
    try {
        intType = Integer.parseInt(menuItem.menuType);
    } catch (NumberFormatException e) {
        return false;
    }
    // Runs before navigation, so the finish broadcast goes out before the new screen starts. It is
    // sent even when navigatePageByType later starts nothing, as for LikeUsOnFB.
    checkTypeToSendBroadcast(activity, intType);

    return navigatePageByType(activity, intType, menuItem, "Main");
}

/**
 * Same parsing and false cases as the menu path, but sends no finish broadcast and tags the source
 * as "Index".
 */
public static boolean navigatePageByIndexIcon(Activity activity, IndexIcon indexIcon) {
    if ( activity == null || indexIcon == null ) {
        return false;
    }
    if (StringUtil.isStringEmpty(indexIcon.iconType)) {
        return false;
    }
    
    int intType = 0;
    try {
        intType = Integer.parseInt(indexIcon.iconType);
    } catch (NumberFormatException e) {
        return false;
    }
    
    return navigatePageByType(activity, intType, indexIcon, "Index");
}

/**
 * Same as the icon path but reads itemType; slide items are also tagged "Index".
 */
public static boolean navigatePageBySlideItem(Activity activity, SlideItem slideItem) {
    if ( activity == null || slideItem == null ) {
        return false;
    }
    if (StringUtil.isStringEmpty(slideItem.itemType)) {
        return false;
    }
    
    int intType = 0;
    try {
        intType = Integer.parseInt(slideItem.itemType);
    } catch (NumberFormatException e) {
        return false;
    }
    
    return navigatePageByType(activity, intType, slideItem, "Index");
}

/**
 * Navigates with no item, so fromPage falls back to "Main". Cases that read the item (AdvSearch
 * title, Award, WebLink, RestaurantDetail, CouponDetail, HotNewsSR2) get no item extras. WebLink
 * and HotNewsSR2 then start nothing.
 */
public static boolean navigatePageByType(Activity activity, int intType) {
	return navigatePageByType(activity, intType, null, null);
}

/**
 * Maps the type to a target class and extras, then starts it with a transition. Returns true only
 * when an activity of a different class, or a web view with a different link, was started. Unknown
 * types and cases that leave cls null return false, even when they opened something externally.
 */
public static boolean navigatePageByType(Activity activity, int intType, Object selectedObject, String fromPage) {
    boolean isGotoNextPage = false;
    // Web link chosen by the Award or WebLink case; compared later with the open web view's
    // initUrl. Stays "" for other types, and WebLink may set it to null.
    String nxtLink = "";
    IndexIconsType type = IndexIconsType.fromInteger(intType);
    if(type == null) {
        return false;
    }
    
    Log.d("PageViewManager", "IndexIconsType = "+type);
    Class<?> cls = null;
    Bundle bundle = new Bundle();
    
    // A null or empty fromPage is stored as "Main", so the target screen always receives a source
    // value.
    if(!StringUtil.isStringEmpty(fromPage)) {
    	bundle.putString("key_from_page", fromPage);
    } else {
    	bundle.putString("key_from_page", "Main");
    }
    switch (type) {
    
	    case RandomSearch: {
	        cls = RandomListActivity.class;
	    } break;
	    case AE:{
	    	cls = AmericanExpressActivity.class;
	    } break;
	    case Buffet:{
	        cls = BuffetListActivity.class;
	    } break;
	    case Hotpot: {
	        cls = HotpotListActivity.class;
	    } break;
	    case HotNews:{
	    	cls = AdvertorialListActivity.class;
	    } break;
	    
	    case AdvSearch: {	        
	        cls = SearchAdvancedSearchActivity.class;
	        
	        bundle.putBoolean("search", true);
	        
	        // Only index icons supply a title; menu and slide items open the search screen without
	        // one.
	        if(selectedObject != null && selectedObject instanceof IndexIcon) {
	        	IndexIcon iconSelected = (IndexIcon) selectedObject;
	        	bundle.putString("title", iconSelected.iconName());
	        }
	    } break;
	    case Nearby: {
	        cls = NearbyListActivity.class;
	    } break;
	    case Bookmark: {
	        cls = MyBookmarkListActivity.class;
	    } break;
	    case Coupon: {
	        cls = CouponListActivity.class;
	    } break;
	    case Reservation: {
	        cls = ReservationListActivity.class;
	    } break;
	    case Award: {
	        cls = ORWebViewActivity.class;
	        
	        // Icons and menu items both supply title and url; a slide item or no item opens the
	        // web view without them.
	        if(selectedObject != null && selectedObject instanceof IndexIcon) {
	        	IndexIcon iconSelected = (IndexIcon) selectedObject;
	        	bundle.putString("title", iconSelected.iconName());
	        	bundle.putString("url", iconSelected.iconWebLink());
	        	
	        	nxtLink = iconSelected.iconWebLink();
	        } else if(selectedObject != null && selectedObject instanceof MenuItem) {
	        	MenuItem menuSelected = (MenuItem) selectedObject;
	        	bundle.putString("title", menuSelected.localizedMenuName());
	        	bundle.putString("url", menuSelected.menuWebLink);
	        	
	        	nxtLink = menuSelected.menuWebLink;
	        }
	    } break;
	    case Chart: {
	        cls = RestaurantChartListActivity.class;
	    } break;
	    case LatestReview:{
	    	cls = LatestReviewListActivity.class;
	    } break;
	    case WebLink: {
	        // The tracking event fires for every WebLink request, before the item or its link is
	        // checked.
	        GAManager.getInstance().trackEvent(activity , "Special Listing Related" , "or.award.getlist" , new HashMap<>());
	    	String webLinkStr = null;
	    	String title = null;
	    	LogController.log("Selected refObj " + selectedObject);
	    	// Only these three item types carry a link; any other object leaves webLinkStr null
	    	// and cls null.
	    	if(selectedObject != null && (selectedObject instanceof IndexIcon || selectedObject instanceof MenuItem || selectedObject instanceof SlideItem)) {
	    		
	    		if(selectedObject instanceof IndexIcon) {
	    			IndexIcon iconSelected = (IndexIcon) selectedObject;
	    			webLinkStr = iconSelected.iconWebLink();
	    			title = iconSelected.iconName();
	    			
	    		} else if(selectedObject instanceof MenuItem) {
	    			MenuItem menuSelected = (MenuItem) selectedObject;
	    			webLinkStr = menuSelected.menuWebLink;
	    			title = menuSelected.localizedMenuName();
	    			
	    		} else if(selectedObject instanceof SlideItem) {
	    			SlideItem slideItemSelected = (SlideItem) selectedObject;
	    			webLinkStr = slideItemSelected.itemWebLink;
	    			title = slideItemSelected.itemName();
	    			
	    		}
	    		LogController.log("Selected refObj webLinkStr "+webLinkStr);
	    		// An empty link starts nothing, and the method returns false.
	    		if(!StringUtil.isStringEmpty(webLinkStr)){
	    			
	    			// Links flagged with opensafari=1 open in the external browser
	    			if(!webLinkStr.contains("opensafari=1")) {
		    			cls = ORWebViewActivity.class;
		    			bundle.putString("title", title);
		    			bundle.putString("url", webLinkStr);
	    			} else {

	    				// This path opens the link outside the app and leaves cls null, so the
	    				// method returns false.
	    				Intent i = new Intent(Intent.ACTION_VIEW);
	    				i.setData(Uri.parse(webLinkStr));
	    				activity.startActivity(i);
	    				
	    			}
	    		}
	    	}
	        
	        nxtLink = webLinkStr;
	    } break;
	    
	    // Copies the slide item's name, id, photo, bilingual titles, districts and addresses,
	    // phone, scores, award and virtual flag into extras. Without a SlideItem the overview
	    // screen opens with only key_from_page.
	    case RestaurantDetail:{
	        cls = OverviewViewActivity.class;
	        if (selectedObject != null && selectedObject instanceof SlideItem) {
	        	SlideItem si = (SlideItem) selectedObject;
	        	bundle.putString("title", si.itemName());
	        	bundle.putString("poiId", si.itemId);
	        	bundle.putBoolean("isFromList", false);
	        	
	        	bundle.putString("doorPhotoSquare", si.itemPhoto);
	        	bundle.putString("title_lang1", si.itemNameLang1);
	        	bundle.putString("title_lang2", si.itemNameLang2);
	        	bundle.putString("district_lang1", si.poiDistLang1);
	        	bundle.putString("district_lang2", si.poiDistLang2);
	        	bundle.putString("address_lang1", si.poiAddrLang1);
	        	bundle.putString("address_lang2", si.poiAddrLang2);
	        	bundle.putString("phoneNumber", si.poiPhoneNo);
	        	bundle.putString("score_smile", si.poiScoreSmile);
	    		bundle.putString("score_ok", si.poiScoreOK);
	    		bundle.putString("score_cry", si.poiScoreCry);
	    		bundle.putString("award", si.poiAwardStatus);
	    		bundle.putString("is_virtual", si.poiIsVirtual);
	        }
	    } break;
	    case CouponDetail:{
	    	cls = CouponDetailActivity.class;
	        if (selectedObject != null && selectedObject instanceof SlideItem) {
	        	SlideItem si = (SlideItem) selectedObject;
	        	// The coupon is built with only its id and guest flag and passed as a Parcelable.
	        	// navigate_from carries this class's name.
	        	CouponDetail cd = new CouponDetail ();
	        	cd.couponId = si.itemId;
	        	cd.isGuest = si.couponIsGuest;
	        	bundle.putParcelable("coupon_detail", cd);
	        	bundle.putString("navigate_from", PageViewManager.class.getName());
	        }
	    } break;
	    case MyNorviTix: {
	    	cls = MyNorviTixActivity.class;
	    } break;
	    case Home: {
	    	cls = IndexPageActivity.class;
	    } break;
	    case QRScanner: {
	    	cls = NorviTixQRScanningActivity.class;
	    } break;
	    case MyCoupons: {
	    	cls = MyCouponListActivity.class;
	    } break;
	    case Setting: {
	    	cls = SettingsActivity.class;
	    } break;
	    case MyBookmark: {
	    	cls = MyBookmarkListActivity.class;
	    } break;
	    
	    // Starts no activity here. The request is delegated to SettingManager only when the caller
	    // is an AndroidProjectFrameworkActivity. A null fromPage gives source "", even though the
	    // bundle records "Main".
	    case LikeUsOnFB:{	
	        cls = null;
	        
	        if(activity instanceof AndroidProjectFrameworkActivity) {
	        	
	        	String source = "";
	        	
	        	if("Main".equals(fromPage)) {
	        		source = "Main";
	        		
	        	} else if ("Index".equals(fromPage)) {
	        		source = "Index";
	        		
	        	}
	        	
	        	AndroidProjectFrameworkActivity castedActivity = (AndroidProjectFrameworkActivity) activity;
	        	SettingManager.getInstance().likeOnFB(castedActivity, source);
	        }
	        
	    } break;
	    case PackageName: {
	    	String packNam = "";
	    	// An item that is neither an IndexIcon nor a MenuItem leaves packNam empty; the Play
	    	// Store helper returns null at once for an empty name.
	    	if(selectedObject instanceof IndexIcon) {
	    	    IndexIcon iconSelected = (IndexIcon) selectedObject;
	    	    packNam = iconSelected.packageName;
	    	}
	    	if(selectedObject instanceof MenuItem) {
	    	    MenuItem menuSelected = (MenuItem) selectedObject;
	    	    packNam = menuSelected.packageName;
	    	}
	    	Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packNam);
	    	// Launches the installed app directly. If it is not installed, the helper opens the
	    	// store page for the same package name with FLAG_ACTIVITY_NEW_TASK.
	    	if(launchIntent != null) {
	    		activity.startActivity(launchIntent);
	    	}else {
	    		handleOpenPlayStoreByPackageName(activity, packNam, true);
	    	}
	    } break;
	    
	    case HotNewsSR2:
	    	// Opens the advertorial detail only for a slide item, passing a list item that holds
	    	// just its id; otherwise cls stays null.
	    	if (selectedObject != null && selectedObject instanceof SlideItem) {
	        	cls = AdvertorialDetailActivity.class;
	    		SlideItem item = (SlideItem)selectedObject;
	    		LogController.log("AdvertorialDetailActivity SlideItem >>> "+item);
	    		HotnewsListItem hotNewsItem = new HotnewsListItem();
	    		hotNewsItem.hotnewsId = item.itemId;
	        	bundle.putParcelable("advertorial_detail", hotNewsItem);
	    	} 
	    	break;
	    default: {
    } break;
        
    }
    // From here on only cases that chose a target class are handled; all other cases fall through
    // to return false.
    if (cls != null) {
        final Intent i = new Intent(activity, cls);
        boolean singleTop = true;
        // singleTop stays true for every same-class target except a web view whose link differs.
        // Example: on ORWebViewActivity with initUrl "A", a link "B" clears the flag so a new web
        // view is stacked; a link "A" keeps the flag.
        if (activity.getClass().equals(cls)) {
	        if(cls.equals(ORWebViewActivity.class)) {
	        	
	        	ORWebViewActivity castedActivity = (ORWebViewActivity) activity;
	        	Log.d("PageViewManager", String.format("Link Comparison: \n%s\n%s", nxtLink, castedActivity.initUrl));
	        	
	        	if(!TextUtils.equals(nxtLink, castedActivity.initUrl)) {
	        		singleTop = false;
	        	}
        		
	        }
        }
        if (singleTop) {
        	i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); //Reuse the activity if it is already on top
        }
        // Extras are attached after the flag decision; key_from_page is always among them.
        i.putExtras(bundle);

        // Both startActivity and overridePendingTransition run on the caller. The transition call
        // must come after the start to apply to it.
        activity.startActivity(i);
        
        // Home uses a fade; every other target uses the enter and leave animations. When the app
        // reports no transition support, 0, 0 turns animation off.
        if (type == IndexIconsType.Home) {
	        if (NorvitixApp.getNorvitixApp().isSupportActivityTransition()) {
	    		activity.overridePendingTransition(R.anim.fade_in , R.anim.fade_out);
			} else {
				activity.overridePendingTransition(0, 0);
			}
        } else {
	        if (NorvitixApp.getNorvitixApp().isSupportActivityTransition()) {
	    		activity.overridePendingTransition(R.anim.animation_enter , R.anim.animation_leave);
			} else {
				activity.overridePendingTransition(0, 0);
			}
        }
        
        // Mirrors the singleTop rule. A different class gives true. The same web view gives true
        // only for a new link: "B" against "A" is true, "A" against "A" is false. Any other
        // same-class target gives false.
        if (!activity.getClass().equals(cls)) {
        	isGotoNextPage = true;
        } else if (cls.equals(ORWebViewActivity.class)) {

        	ORWebViewActivity castedActivity = (ORWebViewActivity) activity;
        	if (!TextUtils.equals(nxtLink, castedActivity.initUrl)) {
        		isGotoNextPage = true;
        	} else {
        		isGotoNextPage = false;
        	}
        } else {
        	isGotoNextPage = false;
        }
    }
    return isGotoNextPage;
}

/**
 * Decides whether to send the finish broadcast for a type. An unknown type returns silently, and
 * PackageName never broadcasts. A type whose class matches the current activity is skipped. Every
 * other case, including LikeUsOnFB and types absent from this switch, broadcasts.
 */
public static void checkTypeToSendBroadcast(Activity activity, int intType) {
    IndexIconsType type = IndexIconsType.fromInteger(intType);
    if(type == null) {
        return ;
    }
    
    Class<?> cls = null;

    switch (type) {
        case RandomSearch: {
            cls = RandomListActivity.class;
        } break;
        case AE:{
            cls = AmericanExpressActivity.class;
        } break;
        case Buffet:{
            cls = BuffetListActivity.class;
        } break;
        case Hotpot: {
            cls = HotpotListActivity.class;
        } break;
        case HotNews:{
            cls = AdvertorialListActivity.class;
        } break;
        
        // Award and WebLink both map to the web view here, so from a web view neither sends the
        // broadcast, whatever the link.
        case AdvSearch: {               
            cls = SearchAdvancedSearchActivity.class;
            
            
        } break;
        case Nearby: {
            cls = NearbyListActivity.class;
        } break;
        case Bookmark: {
            cls = MyBookmarkListActivity.class;
        } break;
        case Coupon: {
            cls = CouponListActivity.class;
        } break;
        case Reservation: {
            cls = ReservationListActivity.class;
        } break;
        case Award: {
            cls = ORWebViewActivity.class;
        } break;
        case Chart: {
            cls = RestaurantChartListActivity.class;
        } break;
        case LatestReview: {
            cls = LatestReviewListActivity.class;
        } break;
        case WebLink: {
            cls = ORWebViewActivity.class;
        } break;
        case RestaurantDetail:{
            cls = OverviewViewActivity.class;
        } break;
        case CouponDetail:{
            cls = CouponDetailActivity.class;
        } break;
        case MyNorviTix: {
            cls = MyNorviTixActivity.class;
        } break;
        case Home: {
            cls = IndexPageActivity.class;
        } break;
        case QRScanner: {
            cls = NorviTixQRScanningActivity.class;
        } break;
        case MyCoupons: {
            cls = MyCouponListActivity.class;
        } break;
        case Setting: {
            cls = SettingsActivity.class;
        } break;
            
        case PackageName: {
           return;
        }
        // A null class skips the same-screen check below, so the broadcast is sent.
        case LikeUsOnFB:{   
            cls = null;
        } break;
        
    }
    
    if (cls != null) {
        // Compares class names, so an activity reopening its own type keeps other screens alive.
        if (activity.getClass().getName().equals(cls.getName())) {
            return;
        }
    }

    sendBroadcastToFinishActivity(activity);
}

/**
 * Sends an implicit broadcast with only an action and no extras; receivers registered for that
 * action decide what to close.
 */
public static void sendBroadcastToFinishActivity(Activity activity) {
    Intent intent = new Intent();
    intent.setAction("com.norvitix.android.cn.finish.activity");
    activity.sendBroadcast(intent);
    Log.i("PageViewManager", "PageViewManagerGTGZ---sendBroadcast---com.norvitix.android.cn.finish.activity");
}

/**
 * Returns true as soon as the scheme matches the custom scheme or "http", even if the handler then
 * finds no known host or id. A null activity or intent gives false. Scheme matching is exact, so
 * "https" returns false.
 */
public static boolean deepLinkSchemeRedirect(Activity activity,Intent intent) {
	boolean isRedirect = false;
	if(activity == null || intent == null || intent == null) {
		
	} else {
		String schemaText = intent.getScheme();
		Uri schemaUri = intent.getData();
		if("openriceapphk".equals(schemaText)) {
			isRedirect = true;
			deepLinkingSchemeHandling(activity,schemaUri);
		} else if("http".equals(schemaText)) {
			isRedirect = true;
			websiteSchemeHandling(activity,schemaUri);
		}
	}
	return isRedirect;
}

/**
 * The host picks the detail screen, and all handlers use deep-linking mode. The restaurant host
 * reads "poiId"; the others read "id". A null URI, null host or unknown host does nothing.
 */
private static void deepLinkingSchemeHandling(Activity activity,Uri schemaUri) {
	if(schemaUri != null) {
		String urlHost = schemaUri.getHost();
		if(urlHost != null) {
			    if("poiSr2".equals(urlHost)) {
					String poiIdTemp = schemaUri.getQueryParameter("poiId");
					startOverviewViewActivityByPoiId(activity,poiIdTemp,true);
			    } else if ("couponSr2".equals(urlHost)) {
			    	String couponIdTemp = schemaUri.getQueryParameter("id");
			    	startCouponDetailActivityByCouponId(activity,couponIdTemp,true);
			    } else if ("reviewSr2".equals(urlHost)) {
			    	String reviewIdTemp = schemaUri.getQueryParameter("id");
			    	startReviewDetailActivityByCommentId(activity,reviewIdTemp,true);
			    } else if ("photoSr2".equals(urlHost)) {
			    	String photoIdTemp = schemaUri.getQueryParameter("id");
			    	startPhotoDetailActivityByPhotoId(activity,photoIdTemp,true);
			    }
		}
	}
}

/**
 * Acts only when REGION is "hk" and the host matches exactly. Paths are matched by substring.
 * Example: path "/restaurant/sr2.htm" with shopid=123 opens the overview for "123"; without shopid
 * the id is null and the error popup shows.
 */
private static void websiteSchemeHandling(Activity activity,Uri schemaUri) {
	String urlHost = schemaUri.getHost();
	String urlPath = schemaUri.getPath();
	if(urlHost != null && urlPath != null) {
		if("hk".equals(Constants.REGION)) {
			if("www.dining-guide.example".equals(urlHost)) {
				if(urlPath.indexOf("/restaurant/sr2.htm") >= 0) {
					String poiIdTemp = schemaUri.getQueryParameter("shopid");
					startOverviewViewActivityByPoiId(activity,poiIdTemp,true);
				} else if(urlPath.indexOf("/coupon/detail.htm") >= 0) {
					String couponIdTemp = schemaUri.getQueryParameter("couponid");
					startCouponDetailActivityByCouponId(activity,couponIdTemp,true);
				} else if(urlPath.indexOf("/restaurant/commentdetail.htm") >= 0) {
					String commentIdTemp = schemaUri.getQueryParameter("commentid");
					startReviewDetailActivityByCommentId(activity,commentIdTemp,true);
				} else if(urlPath.indexOf("/restaurant/photos.htm") >= 0) {
					String photoIdTemp = schemaUri.getQueryParameter("photoid");
					startPhotoDetailActivityByPhotoId(activity,photoIdTemp,true);
				}
			}
		}
	}
}

/**
 * An empty id shows the error popup instead. In deep-linking mode the screen is started for result
 * with request code 1678, so the caller gets it in onActivityResult. This helper stores
 * isDeepLinking itself in the bundle.
 */
public static void startOverviewViewActivityByPoiId(Activity activity,String poiId,boolean isDeepLinking) {
	if (!StringUtil.isStringEmpty(poiId)) {
		Intent openSR2Intent = new Intent(activity, OverviewViewActivity.class);
		Bundle openSR2Bundle = new Bundle();
		openSR2Bundle.putBoolean("deep_linking_found_key", isDeepLinking);
		openSR2Bundle.putString("poiId", poiId);
		openSR2Intent.putExtras(openSR2Bundle);
		if(isDeepLinking) {
			activity.startActivityForResult(openSR2Intent, 1678);
		} else {
			activity.startActivity(openSR2Intent);
		}
	} else {
		showDeepLinkingPageStartPageError(activity);
	}
}

/**
 * Passes the coupon id under schema_open_coupon_id_intnet_key with deep_linking_found_key set to
 * true. Start mode and the empty-id popup follow the overview helper.
 */
public static void startCouponDetailActivityByCouponId(Activity activity,String couponId,boolean isDeepLinking) {
	if (!StringUtil.isStringEmpty(couponId)) {
		Intent openSR2Intent = new Intent(activity, CouponDetailActivity.class);
		Bundle openSR2Bundle = new Bundle();
		openSR2Bundle.putBoolean("deep_linking_found_key", true);
		openSR2Bundle.putString("schema_open_coupon_id_intnet_key", couponId);
		openSR2Intent.putExtras(openSR2Bundle);
		if(isDeepLinking) {
			activity.startActivityForResult(openSR2Intent, 1678);
		} else {
			activity.startActivity(openSR2Intent);
		}
	} else {
		showDeepLinkingPageStartPageError(activity);
	}
}

/**
 * Opens the review screen with the id under scheme_open_review_id_intnet_key. Request code and
 * empty-id handling are the same as the other start helpers.
 */
public static void startReviewDetailActivityByCommentId(Activity activity,String reviewId,boolean isDeepLinking) {
	if (!StringUtil.isStringEmpty(reviewId)) {
		Intent openSR2Intent = new Intent(activity, OverviewReviewActivity.class);
		Bundle openSR2Bundle = new Bundle();
		openSR2Bundle.putBoolean("deep_linking_found_key", true);
		openSR2Bundle.putString("scheme_open_review_id_intnet_key", reviewId);
		openSR2Intent.putExtras(openSR2Bundle);
		if(isDeepLinking) {
			activity.startActivityForResult(openSR2Intent, 1678);
		} else {
			activity.startActivity(openSR2Intent);
		}
	} else {
		showDeepLinkingPageStartPageError(activity);
	}
}

/**
 * Opens the image screen with the id under scheme_open_photo_id_intnet_key. Request code and
 * empty-id handling are the same as the other start helpers.
 */
public static void startPhotoDetailActivityByPhotoId(Activity activity,String photoId,boolean isDeepLinking) {
	if (!StringUtil.isStringEmpty(photoId)) {
		Intent openSR2Intent = new Intent(activity, OverviewImageActivity.class);
		Bundle openSR2Bundle = new Bundle();
		openSR2Bundle.putBoolean("deep_linking_found_key", true);
		openSR2Bundle.putString("scheme_open_photo_id_intnet_key", photoId);
		openSR2Intent.putExtras(openSR2Bundle);
		if(isDeepLinking) {
			activity.startActivityForResult(openSR2Intent, 1678);
		} else {
			activity.startActivity(openSR2Intent);
		}
	} else {
		showDeepLinkingPageStartPageError(activity);
	}
}

public static void showDeepLinkingPageStartPageError(Activity activity) {
	// Skips the popup for a null or finishing activity, because it would be started from a screen
	// that is closing. The popup has one button and text from string resources.
	if(activity != null && !activity.isFinishing()) {
		PopupHelper.showPopup(activity, AlertPopupActivity.AlertType.OneBtn, 0, null, R.string.shacare_warning_message_details, null, R.string.register_return_label, null, 0);
	}
}

public static Intent handleOpenPlayStoreByPackageName(Context aoContext , String navigationResPackName , boolean isStartActivity) {
	if(aoContext == null || StringUtil.isStringEmpty(navigationResPackName)) {
		return null;
	}
	Intent playStoreIntentObject = null;
	boolean isSuccessOpenActivity = false;
	try
	{
		playStoreIntentObject = new Intent(Intent.ACTION_VIEW);
		if(isStartActivity) {
			// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context.
			playStoreIntentObject.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		playStoreIntentObject.setData(Uri.parse("market://details?id="+navigationResPackName));
		aoContext.startActivity(playStoreIntentObject);
		// Set only if startActivity did not throw; an ActivityNotFoundException leaves it false
		// and triggers the web fallback below.
		isSuccessOpenActivity = true;
	}catch(ActivityNotFoundException anfe)
	{
		
	}
	// Fall back to the Play Store web page when no market app is available
	if(!isSuccessOpenActivity) {
		try {
			String finalUrl = "https://play.google.com/store/apps/details?id="+navigationResPackName;
			playStoreIntentObject = new Intent(Intent.ACTION_VIEW);
			if(isStartActivity) {
				playStoreIntentObject.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			playStoreIntentObject.setData(Uri.parse(finalUrl));
			aoContext.startActivity(playStoreIntentObject);
		}catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}
	}
	// After a fallback this is the https intent, not the market one.
	return playStoreIntentObject;
}

}
