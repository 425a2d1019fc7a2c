package com.norvitix.napi.api.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.norvitix.napi.ORFormData;
import com.norvitix.napi.ORNapiUtil;
import com.norvitix.napi.api.ORDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The page hands a region's code-table reply to the native side, which compiles it into the
 * stored table and, when the region is set up, into the form tables that the pickers read.
 * Runs on a plain Application: napi has no place in the app's manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CTHelperTest {

	private static final String REPLY = "{\"Root\":{\"Data\":[{"
			+ "\"Districts\":[{\"District\":["
			+ "{\"GroupDistrictId\":\"10\",\"Id\":\"10\",\"NameLang1\":\"港岛\",\"NameLang2\":\"Island\"},"
			+ "{\"GroupDistrictId\":\"10\",\"Id\":\"11\",\"NameLang1\":\"中环\",\"NameLang2\":\"Central\"},"
			+ "{\"GroupDistrictId\":\"\",\"Id\":\"12\",\"NameLang1\":\"金钟\",\"NameLang2\":\"Admiralty\"},"
			+ "{\"GroupDistrictId\":\"20\",\"Id\":\"20\",\"NameLang1\":\"九龙\",\"NameLang2\":\"Kowloon\"}]}],"
			+ "\"Landmarks\":[{\"Landmark\":[{\"DistrictId\":\"12\",\"LandmarkId\":\"101\",\"NameLang1\":\"太古广场\",\"NameLang2\":\"Pacific Place\"}]}],"
			+ "\"Categories\":[{\"Category\":["
			+ "{\"CategoryTypeId\":\"1\",\"Id\":\"5\",\"NameLang1\":\"粤菜\",\"NameLang2\":\"Cantonese\"},"
			+ "{\"CategoryTypeId\":\"2\",\"Id\":\"6\",\"NameLang1\":\"点心\",\"NameLang2\":\"Dim sum\"}]}],"
			+ "\"PriceRanges\":[{\"PriceRange\":[{\"PriceRangeId\":\"3\",\"NameLang1\":\"￥50以下\",\"NameLang2\":\"Below ￥50\"}]}]}],"
			+ "\"System\":[{\"Checksum\":\"new\"}]}}";

	@Test
	public void codeTableReplyIsCompiledIntoTheFormTables() {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		ORNapiUtil napi = new ORNapiUtil(page);
		ORDataUtil.get().saveCTChecksum(page, "{\"ChecksumTable\":[{\"id\":\"1\",\"chksm\":\"old\"},{\"id\":\"2\",\"chksm\":\"x\"}]}");

		napi.populate("1", REPLY);
		napi.setupCodeTable("1");

		assertEquals("new", napi.getRegionChecksum("1"));
		assertEquals("x", napi.getRegionChecksum("2"));
		assertArrayEquals(new String[] {"10", "20"}, ORFormData.AREA_CODES);
		// district 12 came with no group and is filed under the area listed before it
		assertArrayEquals(new String[] {"[{\"id\":\"11\",\"n\":\"Central\"},{\"id\":\"12\",\"n\":\"Admiralty\"}]", "[]"},
				ORFormData.DISTRICTS[1]);
		assertArrayEquals(new String[] {"11", "12"}, ORFormData.DISTRICT_CODES[0]);
		// one landmark slot per district, in DISTRICT_CODES order
		assertArrayEquals(new String[] {"[]", "[{\"n\":\"太古广场\",\"id\":\"101\"}]"}, ORFormData.LANDMARKS[0]);
		assertArrayEquals(new String[] {"[{\"n\":\"粤菜\",\"id\":\"5\"}]", "[{\"n\":\"Cantonese\",\"id\":\"5\"}]"}, ORFormData.CUISINES);
		assertArrayEquals(new String[] {"[{\"n\":\"点心\",\"id\":\"6\"}]", "[{\"n\":\"Dim sum\",\"id\":\"6\"}]"}, ORFormData.DISHES);
		assertEquals("[{\"n\":\"Below ￥50\",\"id\":\"3\"}]", ORFormData.PRICES[1]);
	}
}
