/*
 * Turns a code-table JSON response into per-language lists of regions, areas, districts,
 * landmarks, cuisines, dishes, restaurant types and prices, and loads such stored tables back into
 * the static fields of ORFormData. In populate, the input is patched by fixData and deserialized.
 * compileAreas then runs and feeds compileDistricts while recording district_code_list, and
 * compileLandmarks must follow it because it indexes landmarks by that list. Categories and prices
 * come next, and the region checksum and compiled table are written last. compileData goes the
 * other way, copying a loaded CCodeTable into ORFormData. The checksum methods read and rewrite a
 * JSON table of "ChecksumTable" entries, each with an id and a chksm.
 */
package com.norvitix.napi.api.cn;

import android.content.Context;
import android.util.Log;

import com.norvitix.gson.Gson;
import com.norvitix.gson.JsonArray;
import com.norvitix.gson.JsonObject;
import com.norvitix.napi.ORFormData;
import com.norvitix.napi.api.Checksum;
import com.norvitix.napi.api.ChecksumEntry;
import com.norvitix.napi.api.CodetableImpl;
import com.norvitix.napi.api.cls.CApiObject;
import com.norvitix.napi.api.cls.CCategory;
import com.norvitix.napi.api.cls.CData;
import com.norvitix.napi.api.cls.CDistrict;
import com.norvitix.napi.api.cls.CLandmark;
import com.norvitix.napi.api.cls.CPriceRange;
import com.norvitix.napi.api.cls.CRegion;
import com.norvitix.napi.api.codetable.CCodeTable;
import com.norvitix.napi.api.codetable.CTAreaCodes;
import com.norvitix.napi.api.codetable.CTAreas;
import com.norvitix.napi.api.codetable.CTCuisines;
import com.norvitix.napi.api.codetable.CTDishes;
import com.norvitix.napi.api.codetable.CTDistrict;
import com.norvitix.napi.api.codetable.CTDistrictCodes;
import com.norvitix.napi.api.codetable.CTDistricts;
import com.norvitix.napi.api.codetable.CTLandmark;
import com.norvitix.napi.api.codetable.CTLandmarks;
import com.norvitix.napi.api.codetable.CTPrices;
import com.norvitix.napi.api.codetable.CTRegions;
import com.norvitix.napi.api.codetable.CTRestaurants;
import com.norvitix.napi.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CTHelper extends CodetableImpl {  
	/**
	 * Created empty by init; storeChecksum() iterates it, so init must run before that call or the
	 * loop hits a null list.
	 */
	private List<ChecksumData> checksum;
	/**
	 * District ids from the latest compileAreas run, in input order; compileLandmarks sizes and
	 * orders its per-district arrays by this list, so landmark slot i belongs to district code i.
	 */
	private List<String> district_code_list = new ArrayList<String>();
	
	public void init() {
		checksum = new ArrayList<ChecksumData>();
	}
	
	/**
	 * Each entry carries the region id, its first-language name and the area code of its first
	 * MetaData entry; nothing is added when result or its Regions block is null or empty.
	 */
	public void compileRegions(CData result) {
		//Compile regions
		if (result != null && result.Regions != null && result.Regions.length > 0) {
			JsonArray regions = new JsonArray();
			for (CRegion region : result.Regions[0].Region) {
				regions.add(newItem(region.RegionId,region.NameLang1,region.MetaData[0].AreaCode));
			}
			addRegions("REGIONS",regions);
		}
	}
	
	/**
	 * A district whose GroupDistrictId equals its own Id is an area; every other district is
	 * grouped under its group id. Example input A(group A), d1(group A), d2(group ""), B(group B),
	 * d3(group B) gives area_codes [A,B], districts {A:[d1,d2], B:[d3]} and district_codes
	 * [d1,d2,d3]. Index 0 of areas holds the first-language names and index 1 the second.
	 */
	public void compileAreas(String regionId, CData result) {
		List<String> area_codes = new ArrayList<String>();
		JsonArray[] areas = {new JsonArray(),new JsonArray()};
		
		List<String> district_codes = new ArrayList<String>();
		HashMap<String,List<JsonObject>> districts = new HashMap<String, List<JsonObject>>();
		String prevGroupID = "";
		if (result.Districts != null && result.Districts.length > 0) {
			for (CDistrict district: result.Districts[0].District) {
				if (district.GroupDistrictId.equals(district.Id)) {
					//its an AREA
					area_codes.add(district.GroupDistrictId);
					areas[0].add(newItem(district.GroupDistrictId,district.NameLang1));
					areas[1].add(newItem(district.GroupDistrictId,district.NameLang2));
				} else {
					// An empty group id takes the group of the district seen just before it, so
					// this relies on each group's districts arriving together; if the very first
					// district has an empty id it stays "".
					if (prevGroupID.equals("") || !prevGroupID.equals(district.GroupDistrictId)) {
						if (!district.GroupDistrictId.equals("")) {
							prevGroupID = district.GroupDistrictId;
						} else {
							// patch for empty group district id cases
							district.GroupDistrictId = prevGroupID;
						}
					}
					// Both branches record the id and the JSON entry alike; they differ only in
					// whether the group's list already exists, so district_codes keeps input order
					// rather than group order.
					if (districts.containsKey(district.GroupDistrictId)) {
						//append additional district
						district_codes.add(district.Id);
						
						
						JsonObject jso = new JsonObject();
						jso.addProperty("Id", district.Id);
						jso.addProperty("NameLang1",district.NameLang1);
						jso.addProperty("NameLang2", district.NameLang2);
						districts.get(district.GroupDistrictId).add(jso);
					} else {
						//new district code
						List<JsonObject> data = new ArrayList<JsonObject>();
						//store this as district
						district_codes.add(district.Id);
						
						JsonObject jso = new JsonObject();
						jso.addProperty("Id", district.Id);
						jso.addProperty("NameLang1",district.NameLang1);
						jso.addProperty("NameLang2", district.NameLang2);
						data.add(jso);
						districts.put(district.GroupDistrictId,data);
					}
				}
			}
		}
		
		storeString("AREA_CODES",area_codes);
		storeString("AREAS",areas);
		// Reset even when no districts were found, so a later compileLandmarks sees an empty list
		// instead of codes from an earlier region.
		district_code_list = new ArrayList<String>();
		if (district_codes.size() > 0) {
			district_code_list.addAll(district_codes);
			compileDistricts(area_codes,district_codes,districts, result);
		}
		
		
	}
	
	/**
	 * codes is the flat id list in input order, while district_list[lang][i] is a JSON array
	 * string of {id, n} objects for area_codes[i]. With area_codes [A,B] and only A having
	 * districts d1,d2, row 0 becomes ["[{id:d1,...},{id:d2,...}]", "[]"]. Groups whose id is not
	 * in area_codes are dropped.
	 */
	public void compileDistricts(List<String> area_codes, List<String> district_codes, HashMap<String,List<JsonObject>> districts, CData result) {
		String[] codes = new String[district_codes.size()];
		String[][] district_list = new String[2][area_codes.size()];
		
		int codeIdx = 0;
		for (String code : district_codes) {
			codes[codeIdx] = code;
			codeIdx++;
		}
		codeIdx = 0;
	
		for (String code : area_codes) {
			JsonArray[] jsa = {new JsonArray(),new JsonArray()};
			if (districts.containsKey(code)) {
				List<JsonObject> district = districts.get(code);
				for (JsonObject jso: district) {
					JsonObject data1 = new JsonObject();
					data1.addProperty("id", jso.get("Id").getAsString());
					data1.addProperty("n", jso.get("NameLang1").getAsString());
					jsa[0].add(data1);
					
					JsonObject data2 = new JsonObject();
					data2.addProperty("id", jso.get("Id").getAsString());
					data2.addProperty("n", jso.get("NameLang2").getAsString());
					jsa[1].add(data2);
				}
				district_list[0][codeIdx] = jsa[0].toString();
				district_list[1][codeIdx] = jsa[1].toString();
				codeIdx++;
			} else {
				district_list[0][codeIdx] = jsa[0].toString();
				district_list[1][codeIdx] = jsa[1].toString();
				codeIdx++;
			}
		}
		
		storeString("DISTRICT_CODES",codes);
		storeString("DISTRICTS",district_list);
	}
	
	public void compileLandmarks(CData result) {
		HashMap<String,List<JsonObject>> landmarks = new HashMap<String, List<JsonObject>>();
		// Sized from district_code_list, so compileAreas must have run on this same instance
		// first; otherwise the size is 0 or belongs to an earlier region.
		String[][] landmark_list = new String[2][district_code_list.size()];
		
		// When there are no landmarks, LANDMARKS is not stored at all, unlike the category lists,
		// which always store empty arrays.
		if (result.Landmarks != null && result.Landmarks.length > 0) {
			for (CLandmark landmark: result.Landmarks[0].Landmark) {
				// Grouped by DistrictId; landmarks whose district is not in district_code_list are
				// never reached by the loop below.
				if (landmarks.containsKey(landmark.DistrictId)) {
					JsonObject jso = new JsonObject();
					jso.addProperty("Id", landmark.LandmarkId);
					jso.addProperty("NameLang1",landmark.NameLang1);
					jso.addProperty("NameLang2", landmark.NameLang2);
					landmarks.get(landmark.DistrictId).add(jso);
				} else {
					List<JsonObject> data = new ArrayList<JsonObject>();
					JsonObject jso = new JsonObject();
					jso.addProperty("Id", landmark.LandmarkId);
					jso.addProperty("NameLang1",landmark.NameLang1);
					jso.addProperty("NameLang2", landmark.NameLang2);
					data.add(jso);
					landmarks.put(landmark.DistrictId,data);
				}
			}
			
			// One slot per district code, in the same order; districts without landmarks get "[]"
			// in both languages.
			int codeIdx = 0;
			for (String code : district_code_list) {
				if (landmarks.containsKey(code)) {
					List<JsonObject> landmark = landmarks.get(code);
					JsonArray[] jsa = {new JsonArray(),new JsonArray()};
					for (JsonObject data : landmark) {
						jsa[0].add(newItem(data.get("Id").getAsString(),data.get("NameLang1").getAsString()));
						jsa[1].add(newItem(data.get("Id").getAsString(),data.get("NameLang2").getAsString()));
					}
					landmark_list[0][codeIdx] = jsa[0].toString();
					landmark_list[1][codeIdx] = jsa[1].toString();
					codeIdx++;
				} else {
					JsonArray[] jsa = {new JsonArray(),new JsonArray()};
					landmark_list[0][codeIdx] = jsa[0].toString();
					landmark_list[1][codeIdx] = jsa[1].toString();
					codeIdx++;
				}
				
			}
			
			//store landmarks
			storeString("LANDMARKS",landmark_list);
		}
	}

	/**
	 * Three passes over the same category list, each keeping one CategoryTypeId; ids other than
	 * "1", "2" and "3" are kept by none of them.
	 */
	public void compileCategories(CData result) {
		compileCuisines(result);
		compileDishes(result);
		compileRestaurants(result);
	}
	
	public void compileCuisines(CData result) {
		// Both language slots end as "[]" when the response has no categories, so the key is
		// always stored.
		String[] cuisines = {"",""}; 
		JsonArray[] jsa = {new JsonArray(),new JsonArray()};
		
		if (result.Categories != null && result.Categories.length > 0) {
			for (CCategory category : result.Categories[0].Category) {
				// Type "1" marks cuisines; string comparison, so a null CategoryTypeId would throw
				// here.
				if (category.CategoryTypeId.equals("1")) {
					//Cuisines
					jsa[0].add(newItem(category.Id,category.NameLang1));
					jsa[1].add(newItem(category.Id,category.NameLang2));
				}
			}
		}
		cuisines[0] = jsa[0].toString();
		cuisines[1] = jsa[1].toString();
		storeString("CUISINES",cuisines);
	}
	
	public void compileDishes(CData result) {
		String[] dishes = {"",""};
		JsonArray[] jsa = {new JsonArray(),new JsonArray()};
		if (result.Categories != null && result.Categories.length > 0) {
			for (CCategory category: result.Categories[0].Category) {
				// Type "2" marks dishes.
				if (category.CategoryTypeId.equals("2")) {
					//Dishes
					jsa[0].add(newItem(category.Id,category.NameLang1));
					jsa[1].add(newItem(category.Id,category.NameLang2));
				}
			}
		}
		dishes[0] = jsa[0].toString();
		dishes[1] = jsa[1].toString();
		storeString("DISHES",dishes);
	}
	
	public void compileRestaurants(CData result) {
		String[] restaurants = {"",""};
		JsonArray[] jsa = {new JsonArray(),new JsonArray()};
		
		if (result.Categories != null && result.Categories.length > 0) {
			for (CCategory category : result.Categories[0].Category) {
				// Type "3" marks restaurant types.
				if (category.CategoryTypeId.equals("3")) {
					//Restaurants
					jsa[0].add(newItem(category.Id,category.NameLang1));
					jsa[1].add(newItem(category.Id,category.NameLang2));
				}
			}
		}
		restaurants[0] = jsa[0].toString();
		restaurants[1] = jsa[1].toString();
		storeString("RESTAURANTS",restaurants);
	}
	
	/**
	 * Unlike categories, every price range entry is taken with no type filter.
	 */
	public void compilePrices(CData result) {
		String[] prices = {"",""};
		JsonArray[] jsa = {new JsonArray(),new JsonArray()};

		if (result.PriceRanges != null && result.PriceRanges.length > 0) {
			for (CPriceRange range: result.PriceRanges[0].PriceRange) {
				jsa[0].add(newItem(range.PriceRangeId,range.NameLang1));
				jsa[1].add(newItem(range.PriceRangeId,range.NameLang2));
			}
		}
		prices[0] = jsa[0].toString();
		prices[1] = jsa[1].toString();
		storeString("PRICES",prices);
	}
	
	/**
	 * Recompiles only the region list from result and writes it out when the region object holds a
	 * REGIONS entry.
	 */
	public void recheckRegions(Context context,CData result) {
		Log.d("CTHelper","rechecking regions....");
		compileRegions(result);
		if (getRegionObject().has("REGIONS")) {
			saveCTRegions(context,getRegionData());
		}
	}
	
	/**
	 * clear() runs first, then the compile steps in an order that matters (areas before
	 * landmarks). Any exception is printed and stops the remaining steps, so the checksum and the
	 * compiled table are written only after every compile step succeeded.
	 */
	public void populate(Context context,String regionId,String json) {
		try {
			clear();
			Log.d("CTHelper-CODE TABLE",json);
			CApiObject data = JsonUtil.deserialize(fixData(json), CApiObject.class);
			CData result = data.Root.Data[0];
			
			compileAreas(regionId,result);
			compileLandmarks(result);
			compileCategories(result);
			compilePrices(result);
			
			// Uses the checksum of the first System entry; it is written before the table itself
			// is saved.
			updateRegionChecksum(context,regionId,data.Root.System[0].Checksum);
			storeCompiled(context, regionId);
			
		
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Rewrites the whole checksum table, replacing chksm on every entry whose id matches; when no
	 * id matches, no entry is added and the table is written back with its values unchanged.
	 */
	public void updateRegionChecksum(Context context,String regionId,String updateChecksum) {
		Log.d("CTHelper","updateRegionChecksum.....");
		
		Log.d("CTHelper",loadData(context,CT_DB_PATH+CT_CHECKSUM));
		
		Checksum checksum = JsonUtil.deserialize(loadData(context,CT_DB_PATH+CT_CHECKSUM), Checksum.class);
		
		JsonObject checksumTable = new JsonObject();
		JsonArray checksumCollection = new JsonArray();

		for(ChecksumEntry entry : checksum.ChecksumTable) {
			if (entry.id.equals(regionId)) {
				//actual update
				entry.chksm = updateChecksum;
			}
			JsonObject jso = new JsonObject();
			jso.addProperty("id", entry.id);
			jso.addProperty("chksm", entry.chksm);
			checksumCollection.add(jso);
		}
		
		checksumTable.add("ChecksumTable", checksumCollection);
		
		storeChecksum(context,checksumTable.toString());
	}
	
	/**
	 * regionId is not read; for every stored region this builds an {n, id, e} object and calls
	 * copyPreinstalledData with that region's id. A null table leaves ORFormData.REGIONS as it
	 * was.
	 */
	public void loadCompiled(Context context,String regionId) {
		try {
			copyPreinstalledData(context);
			CCodeTable tbl = loadCTDB(context,CCodeTable.class);
			if (tbl != null) {
				JsonArray jsa = new JsonArray();
				for (CTRegions region: tbl.REGIONS) {
					JsonObject jso = new JsonObject();
					jso.addProperty("n", region.n);
					jso.addProperty("id",region.id);
					jso.addProperty("e", region.e);
					jsa.add(jso);
					copyPreinstalledData(context,region.id);
				}
				Log.d("CTHelper","regions compiled with e");
				ORFormData.REGIONS = jsa.toString();
				Log.d("CTHelper","regions compiled with e" + ORFormData.REGIONS);
				
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	public void storeCompiled(Context context,String regionId) {
		saveCTDB(context,regionId);
	}
	
	
	public String getLocations(Context context) {
		return ORFormData.REGIONS;
	}
	
	
	/**
	 * Always returns null; load or compile errors are only printed.
	 */
	public String reload(Context context, String regionId) {
		try {
			compileData(loadCTDB(context,regionId,CCodeTable.class));
			
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Replaces an empty-string value for these four keys with an empty array, allowing whitespace
	 * around the colon, so they deserialize as arrays. For example, "Landmarks" : "" becomes
	 * "Landmarks":[], and the compile methods then take their empty-input paths.
	 */
	public String fixData(String data) {
		return data.replaceAll("\"Currencies\"\\s*:\\s*\"\"", "\"Currencies\":[]")
				.replaceAll("\"PriceRanges\"\\s*:\\s*\"\"", "\"PriceRanges\":[]")
				.replaceAll("\"Landmarks\"\\s*:\\s*\"\"", "\"Landmarks\":[]")
				.replaceAll("\"Districts\"\\s*:\\s*\"\"", "\"Districts\":[]");
	}
	
	public class ChecksumData {
		public String regionId;
		public String checksum;
		
		public ChecksumData(String regionId,String checksum) {
			this.regionId = regionId;
			this.checksum = checksum;
		}
	}
	
	/**
	 * Builds a ChecksumTable in the same {id, chksm} shape that updateRegionChecksum writes, from
	 * the in-memory list filled via init.
	 */
	public void storeChecksum() {
		JsonArray jsa = new JsonArray();
		JsonObject checksumTbl = new JsonObject();
		
		for (ChecksumData chksm : checksum) {
			JsonObject jso = new JsonObject();
			jso.addProperty("id", chksm.regionId);
			jso.addProperty("chksm", chksm.checksum);
			jsa.add(jso);
		}
		
		checksumTbl.add("ChecksumTable",jsa);
	}
	
	/**
	 * Returns the first entry matching regionId, or null when there is none.
	 */
	public String getInstalledChecksum(Context context,String regionId) {
		Checksum checksumTbl = new Gson().fromJson(loadData(context,CT_DB_PATH+CT_CHECKSUM), Checksum.class);
	
		for (ChecksumEntry checksum : checksumTbl.ChecksumTable) {
			if (checksum.id.equals(regionId)) {
				return checksum.chksm;
			}
		}
		
		return null;
		
	}
	
	
	/**
	 * Same region listing as loadCompiled without copying any per-region data; any exception is
	 * swallowed silently and leaves ORFormData.REGIONS unchanged.
	 */
	public void loadRegions(Context context) {
		try {
			CCodeTable tbl = loadCTDB(context,CCodeTable.class);
			if (tbl != null) {
				JsonArray jsa = new JsonArray();
				for (CTRegions region: tbl.REGIONS) {
					JsonObject jso = new JsonObject();
					jso.addProperty("n", region.n);
					jso.addProperty("id",region.id);
					jso.addProperty("e", region.e);
					jsa.add(jso);
				}
				ORFormData.REGIONS = jsa.toString();
			}
		} catch (Exception e) {
			
		}
		
		
	}
	
	/**
	 * Seeds the region file from raw preinstalled data when it is missing and loads it into
	 * ORFormData.REGIONS, then compares the regions in json against the stored ones. The json is
	 * deserialized outside the try, so a parse failure there reaches the caller and the checksum
	 * seeding at the end is skipped.
	 */
	public void setupPreinstalled(Context context,String json) {
		Log.d("CTHelper","setting up...");
		Log.d("CTHelper","checking regions" + json);
		//check if file exists
		if (!fileExists(context,CT_DB_PATH + CT_REGION)) {
			saveCTRegions(context,getRawData(context,PREINSTALLED_REGION_DATA));	
			loadRegions(context);
		} else {
			loadRegions(context);
		}
		CApiObject data = JsonUtil.deserialize(fixData(json), CApiObject.class);
		CData result = data.Root.Data[0];
		Log.d("CTHelper","updating regions....");
		clearRegions();
		
		try {
			CCodeTable tbl = loadCTDB(context,CCodeTable.class);
			JsonArray regions = new JsonArray();
			
			boolean gotupdate = false;
			
			// A count mismatch alone forces a rewrite, e.g. 5 regions from the server against 4
			// stored.
			if (result.Regions[0].Region.length != tbl.REGIONS.length) {
				//means that we need to add a new region to database
				gotupdate = true;
				Log.d("CTHelper","Need to update region table");
			}
			
			// Flags an update when a region's first-language name or area code differs from the
			// stored one, or when the region is new. The rebuilt list follows server order and
			// omits stored regions that the server no longer sends.
			for (CRegion region:result.Regions[0].Region) {
				boolean found = false;
				Log.d("CTHelper", "checking region: " + region.RegionId);
				for (CTRegions tblRegion: tbl.REGIONS) {
					if (region.RegionId.equals(tblRegion.id)) {
						//matching region found
						Log.d("CTHelper", "Id: " + tblRegion.id + " "+region.NameLang1 + " " + tblRegion.e + " " + tblRegion.n + region.MetaData[0].AreaCode);
						found = true;
						
						if (!region.NameLang1.equals(tblRegion.n)) {
							gotupdate = true;
						}
						
						if (!region.MetaData[0].AreaCode.equals(tblRegion.e)) {
							gotupdate = true;
						}
						
						regions.add(newItem(region.RegionId,region.NameLang1,region.MetaData[0].AreaCode));
						break;
					}
				}
				if (!found) {
					//add new record
					gotupdate = true;
					Log.d("CTHelper", "inserting new region...." + region.RegionId);
					regions.add(newItem(region.RegionId,region.NameLang1,region.MetaData[0].AreaCode));
				}
			}
			
			// The region file is rewritten and ORFormData.REGIONS reloaded only when some
			// difference was found.
			if (gotupdate) {
				//add to table
				Log.d("CTHelper", "adding new regions to table");
				addRegions("REGIONS",regions);
				saveCTRegions(context,getRegionData());
				loadRegions(context);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		// The checksum file is seeded from preinstalled data only when missing, so an existing
		// table keeps its values.
		if (!fileExists(context,CT_DB_PATH + CT_CHECKSUM)) {
			saveCTChecksum(context,getRawData(context,PREINSTALLED_CHECKSUM_DATA));	
		}
	}
	
	public void loadRegion(Context context, String regionId) {
		try {
			CCodeTable ctbl = loadCTDB(context,regionId,CCodeTable.class);
			compileData(ctbl);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	
	/**
	 * The int id is compared as its decimal string; the stored checksum is returned only when it
	 * equals the supplied one, so null means no matching region or a differing checksum.
	 */
	public String updateCheck(Context context, int regionId,String checksum) {
		Checksum checksumTBL = JsonUtil.deserialize(loadData(context,CT_DB_PATH+CT_CHECKSUM), Checksum.class);

		for (ChecksumEntry entry : checksumTBL.ChecksumTable) {
			Log.d("CTHelper","regionId: " + regionId + " checksum: " + checksum + " " + entry.chksm);
			if (entry.id.equals(regionId+"")) {
				if (entry.chksm.equals(checksum)) {
					return entry.chksm;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Same lookup as getInstalledChecksum but through JsonUtil, logging each stored checksum; null
	 * when no id matches.
	 */
	public String getRegionChecksum(Context context,String regionId) {
		Log.d("CTHelper","getting checksum....");
		
		Log.d("CTHelper",loadData(context,CT_DB_PATH+CT_CHECKSUM));
		Checksum checksum = JsonUtil.deserialize(loadData(context,CT_DB_PATH+CT_CHECKSUM), Checksum.class);
		for (ChecksumEntry entry : checksum.ChecksumTable) {
			Log.d("CTHelper",entry.chksm);
			if (entry.id.equals(regionId)) {
				return entry.chksm;
			}
		}
		return null;
	}
	
	/**
	 * Copies the preinstalled file for the region when its path does not exist, then loads the
	 * region in both cases.
	 */
	public void setupCodeTable(Context context,String regionId) {
		Log.d("CTHelper","Setting up region : " + createPath(regionId));
		if (!fileExists(context,createPath(regionId))) {
			//copy file
			Log.d("CTHelper","copying data " + regionId);
			copyPreinstalledData(context,regionId);
			loadRegion(context,regionId);
		} else {
			loadRegion(context,regionId);
		}
	}
	
	/**
	 * Every ORFormData field is nulled first and then refilled. A missing or empty section becomes
	 * a zero-length array, not null, but an exception part-way leaves the later fields null.
	 */
	public void compileData(CCodeTable object) {
		Log.d("CTHelper","reloading and recompiling data");
		
		//clear up existing data
		ORFormData.AREA_CODES = null;
		ORFormData.AREAS = null;
		ORFormData.DISTRICT_CODES = null;
		ORFormData.CUISINES = null;
		ORFormData.DISTRICTS = null;
		ORFormData.LANDMARKS = null;
		ORFormData.DISHES = null;
		ORFormData.PRICES = null;
		ORFormData.RESTAURANTS = null;
		
		int itemIndex = 0;
		if (object.AREA_CODES != null && object.AREA_CODES.length > 0) {
			ORFormData.AREA_CODES = new String[object.AREA_CODES.length];
			for (CTAreaCodes code: object.AREA_CODES) {
				ORFormData.AREA_CODES[itemIndex] = code.item.toString();
				itemIndex++;
			}
		} else {
			ORFormData.AREA_CODES = new String[0];
			Log.d("CTHelper","warning: AREA_CODES is empty");
		}
		itemIndex = 0;		
		if (object.AREAS != null && object.AREAS.length > 0) {
			ORFormData.AREAS = new String[object.AREAS.length];
			for (CTAreas code: object.AREAS) {
				ORFormData.AREAS[itemIndex] = code.item.toString();
				itemIndex++;
			}
		} else {
			ORFormData.AREAS = new String[0];
			Log.d("CTHelper","warning: AREAS is empty");
		}
		
		itemIndex = 0;

		if (object.DISTRICT_CODES != null && object.DISTRICT_CODES.length > 0) {
			// Codes fill row 0 only; row 1 is allocated at the same length and holds nulls.
			ORFormData.DISTRICT_CODES = new String[2][object.DISTRICT_CODES.length]; 
			for (CTDistrictCodes code: object.DISTRICT_CODES) {
				ORFormData.DISTRICT_CODES[0][itemIndex] = code.item;
				itemIndex++;
			}
		} else {
			ORFormData.DISTRICT_CODES = new String[2][0];
			Log.d("CTHelper","warning: DISTRICT_CODES is empty");
		}
		
		itemIndex = 0;

		if (object.CUISINES != null && object.CUISINES.length > 0) {
			ORFormData.CUISINES = new String[object.CUISINES.length];
			for (CTCuisines code: object.CUISINES) {
				ORFormData.CUISINES[itemIndex] = code.item.toString();
				itemIndex++;
			}
		} else {
			ORFormData.CUISINES = new String[0];
			Log.d("CTHelper","warning: CUISINES is empty");
		}
		
		int outerIndex = 0;
		itemIndex = 0;

		// Two rows, one per language as compileDistricts stores them; each CTDistricts entry
		// replaces the next row, so a third entry would go out of bounds.
		ORFormData.DISTRICTS = new String[2][0];
		if (object.DISTRICTS != null && object.DISTRICTS.length > 0) {
			for (CTDistricts items : object.DISTRICTS) {
				ORFormData.DISTRICTS[outerIndex] = new String[items.item.length];
				itemIndex = 0;
				for (CTDistrict item: items.item) {
					ORFormData.DISTRICTS[outerIndex][itemIndex] = new String(item.item);
					itemIndex++;
				}
				outerIndex++;
			}
		} else {
			Log.d("CTHelper","warning: DISTRICTS is empty");
		}
		
		outerIndex = 0;
		itemIndex = 0;
		
		// Same two-row, per-language layout as DISTRICTS, with one string per district slot.
		ORFormData.LANDMARKS = new String[2][0];
		if (object.LANDMARKS != null && object.LANDMARKS.length > 0) {
			for (CTLandmarks items : object.LANDMARKS) {
				ORFormData.LANDMARKS[outerIndex] = new String[items.item.length];
				itemIndex = 0;
				for (CTLandmark item: items.item) {
					ORFormData.LANDMARKS[outerIndex][itemIndex] = new String(item.item);
					Log.d("CTHelper","landmark: " + item.item);
					itemIndex++;
				}
				outerIndex++;
			}
		} else {
			Log.d("CTHelper","warning: LANDMARKS is empty");
		}
		
		itemIndex = 0;

		if (object.DISHES != null && object.DISHES.length > 0) {
			ORFormData.DISHES = new String[object.DISHES.length];
			for (CTDishes code: object.DISHES) {
				ORFormData.DISHES[itemIndex] = code.item.toString();	
				itemIndex++;
			}
		} else {
			ORFormData.DISHES = new String[0];
			Log.d("CTHelper","warning: DISHES is empty");
		}

		itemIndex = 0;

		if (object.RESTAURANTS != null && object.RESTAURANTS.length > 0) {
			ORFormData.RESTAURANTS = new String[object.RESTAURANTS.length];
			for (CTRestaurants code: object.RESTAURANTS) {
				ORFormData.RESTAURANTS[itemIndex] = code.item.toString();
				itemIndex++;
			}
		} else {
			ORFormData.RESTAURANTS = new String[0];
			Log.d("CTHelper","warning: RESTAURANTS is empty");
		}
		
		itemIndex = 0;

		// Price strings keep the order in which compilePrices stored them.
		if (object.PRICES != null && object.PRICES.length > 0) {
			ORFormData.PRICES = new String[object.PRICES.length];
			for (CTPrices code: object.PRICES) {
				ORFormData.PRICES[itemIndex] = code.item.toString();
				itemIndex++;
			}
		} else {
			ORFormData.PRICES = new String[0];
			Log.d("CTHelper","warning: PRICES is empty");
		}
	}
	
	
}
