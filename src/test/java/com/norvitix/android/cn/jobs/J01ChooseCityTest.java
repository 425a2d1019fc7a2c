/*
 * Covers choosing a city: the first-start path from the welcome page's city list to the home page,
 * accepting the change-city prompt for a located city, and parsing the server's region list. It
 * also covers mapping coordinates to a city id and filtering the city list. The screen tests read
 * the outcome from SettingManager preferences and from the views' texts, and they wait on Screens
 * helpers for screens and slides to load.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.activity.setting.WelcomeActivity;
import com.norvitix.android.cn.city.CityDetectionManager;
import com.norvitix.android.cn.city.CitySelection;
import com.norvitix.android.cn.city.SortModel;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.RegionDetail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: on a first start the user chooses a city on the welcome page's city list; the app stores it and the home page shows that city. */
@RunWith(RobolectricTestRunner.class)
public class J01ChooseCityTest {
    @Test
    public void aCityChosenOnTheFirstStartIsStoredAndTheHomePageShowsIt() throws Exception {
        // reset rather than ready, so the launch takes the first-start path to the welcome page.
        TestApp.reset();
        Activity welcome = Screens.until(TestApp.launch(), WelcomeActivity.class::isInstance);
        // Waits for the city list to show 北京, which means the regions have loaded.
        Activity cities = Screens.until(welcome, a -> a instanceof CitySelection && Screens.texts(a).contains("北京"));
        ListView list = (ListView) cities.findViewById(R.id.country_lvcountry);
        // Scans up from the last row: 北京 can also appear among the hot cities, which sort above
        // the letter groups, so this finds the row under its letter.
        int row = list.getCount() - 1;
        while (!"北京".equals(((SortModel) list.getAdapter().getItem(row)).getName())) row--;
        // A null view is passed because only the position is used to pick the row.
        list.performItemClick(null, row, row);
        // Choosing 北京 stores region 10 and its name, then finishes the city list.
        assertEquals("10", SettingManager.getStringFromPreference("CurrentRegion"));
        assertEquals("北京", SettingManager.getStringFromPreference("CurrentRegionName"));
        assertTrue(cities.isFinishing());

        // Back from the city list returns to the welcome page, whose button then opens the home
        // page.
        Screens.back(cities);
        Activity shown = NorvitixApp.getCurrentPage();
        assertTrue(shown instanceof WelcomeActivity);
        shown.findViewById(R.id.drop_text_btn).performClick();
        IndexPageActivity home = (IndexPageActivity) Screens.open(shown);
        // 京华烤鸭 appearing in the slider shows that the chosen city's home data has loaded.
        Screens.waitFor(() -> Screens.texts(home.findViewById(R.id.sliderWindow)).contains("京华烤鸭"), "京华烤鸭");
        assertEquals("北京", ((TextView) home.findViewById(R.id.index_header_title)).getText().toString());
    }

    @Test
    public void okOnTheChangeCityPromptMakesTheLocatedCityTheCurrentOne() throws Exception {
        TestApp.ready();
        // Pretends the device was located in region 10, 北京, so the home page offers to switch to
        // it.
        SettingManager.setStringToPreference("GPSCurrentRegion", "10");
        for (String key : new String[] { "GPSRegionName", "GPSRegionTitleName" }) SettingManager.setStringToPreference(key, "北京");
        Activity home = Screens.start(IndexPageActivity.class);
        // Screens.ok accepts the prompt, and the prompt's text must be among the texts it returns.
        assertTrue(Screens.ok(home).contains("你现在位于北京，要切换到这个城市吗？"));
        assertEquals("10", SettingManager.getStringFromPreference("CurrentRegion"));
        Screens.waitFor(() -> Screens.texts(home.findViewById(R.id.sliderWindow)).contains("京华烤鸭"), "京华烤鸭");
        assertEquals("北京", ((TextView) home.findViewById(R.id.index_header_title)).getText().toString());
    }

    @Test
    public void theServersRegionsAreReadAndStoredAndTheDeviceLocationNamesItsCity() throws Exception {
        // Config reply with two regions and an AboutUs link in both languages.
        String config = "{\"Root\":{\"System\":[{\"Status\":\"200\",\"Checksum\":\"c1\"}],\"Data\":[{\"Configs\":{\"Config\":{"
                + "\"AboutUs\":{\"UrlLang1\":\"http://a/1\",\"UrlLang2\":\"http://a/2\"},\"Regions\":{\"Region\":["
                + "{\"RegionId\":\"21\",\"NameLang1\":\"上海\",\"NameLang2\":\"Shanghai\",\"TitleLang1\":\"上海\",\"AreaCode\":\"021\"},"
                + "{\"RegionId\":\"10\",\"NameLang1\":\"北京\",\"NameLang2\":\"Beijing\",\"TitleLang1\":\"北京\",\"AreaCode\":\"010\"}]}}}}]}}";
        List<RegionDetail> regions = SettingManager.getRegionListFromJSONString(config, true);
        assertEquals(2, regions.size());
        // Regions come back in reply order, so index 1 is 北京.
        assertEquals("10", regions.get(1).regionId);
        assertEquals("Beijing", regions.get(1).regionNameLang2);
        assertEquals("http://a/2", SettingManager.getStringFromPreference("AboutUsUrlLang2"));
        // Pauses so the region save has reached the database before the area code is read from it.
        Thread.sleep(300);
        assertEquals("010", SettingManager.getAreaCodeFromDb("10"));
        // The regex removes every Region entry, leaving an empty array, and the parse then returns
        // null.
        assertNull(SettingManager.getRegionListFromJSONString(config.replaceAll("\\{\\\"RegionId.*\\}\\]", "]"), false));

        CityDetectionManager cities = new CityDetectionManager(RuntimeEnvironment.getApplication());
        // Arguments go longitude then latitude: a point in 上海 gives 21, one in 北京 gives 10, and a
        // point in neither gives null.
        assertEquals("21", cities.getCityId(RuntimeEnvironment.getApplication(), 121.4737, 31.2304));
        assertEquals("10", cities.getCityId(RuntimeEnvironment.getApplication(), 116.4074, 39.9042));
        assertNull(cities.getCityId(RuntimeEnvironment.getApplication(), 114.17, 22.30));
    }

    /** Typing in the city filter while the list holds a city whose name has no A-Z initial filters the list. */
    @Test
    public void theCityFilterPassesOverACityWithoutAnIndexLetter() throws Exception {
        TestApp.ready();
        // isFirst plus a config marked as not needing an update make CitySelection build its list
        // from the stored config below.
        SettingManager.setBooleanToPreference("isFirst", true);
        SettingManager.setBooleanToPreference("LOCAL_SERVER_CONFIG_NEED_UPDATE", false);
        // Region 99's name starts with a digit, so it gets no index letter; the city list gives it
        // a null letter.
        SettingManager.setStringToPreference("LOCAL_SERVER_CONFIG", "{\"Root\":{\"System\":[{\"Status\":\"200\"}],\"Data\":[{\"Configs\":{\"Config\":{\"Regions\":{\"Region\":["
                + "{\"RegionId\":\"99\",\"NameLang1\":\"1号城\",\"TitleLang1\":\"1号城\"},"
                + "{\"RegionId\":\"10\",\"NameLang1\":\"北京\",\"TitleLang1\":\"北京\"}]}}}}]}}");
        Activity cities = Screens.start(CitySelection.class);
        ((EditText) cities.findViewById(R.id.filter_edit)).setText("北");
        ListView list = (ListView) cities.findViewById(R.id.country_lvcountry);
        // Typing 北 leaves only 北京, with the letterless city filtered out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("北京", ((SortModel) list.getAdapter().getItem(0)).getName());
    }
}
