/*
 * Tests the extra pages reached from a restaurant's page. These are the brand story with its
 * picture menus and cover image, the menu pages with their category picker, job openings with call
 * and mail links, a notice, the restaurant website and a card promotion. Most steps tap a label
 * and follow the screen it starts through the open helper. Steps that leave the app check only the
 * intent's data. Further tests cover a video link on the brand picture, how
 * RestaurantDetailManager reads a brand reply, and that an English session hides the job-openings
 * entry.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.detailinfo.DetailInfoImageActivity;
import com.norvitix.android.cn.activity.detailinfo.RMSDetail;
import com.norvitix.android.cn.activity.foodcard.FoodCardActivity;
import com.norvitix.android.cn.activity.jobopening.JobOpeningDetailActivity;
import com.norvitix.android.cn.activity.overview.NoticeBoardDetailActivity;
import com.norvitix.android.cn.activity.setting.ORWebViewActivity;
import com.norvitix.android.cn.manager.RestaurantDetailManager;
import com.norvitix.android.cn.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J24: from a restaurant's page its brand page and pictures, menus, job openings, notice board and a card promotion. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class J24BrandPageTest {
    /**
     * Taps by label, starts the intent that tap queued, and returns the screen Screens.follow
     * settles on.
     */
    private static Activity open(Activity from, String text) throws Exception {
        Screens.tap(from, text);
        return Screens.follow(Screens.open(from), 800);
    }

    /**
     * Counts menu pages from the pager's adapter, which holds every page and not only those laid
     * out.
     */
    private static int pages(Activity foodCards) {
        return ((ViewPager) foodCards.findViewById(R.id.foodcard_viewPager)).getAdapter().getCount();
    }

    @Test
    public void brandPageMenusJobsNoticesAndPromotions() throws Exception {
        // the home page stores the city's menu, whose card-offer item lets card promotions show
        TestApp.home();
        Activity a = Screens.restaurant("10001", "鼎香小笼 (人民广场店)");

        Activity brand = open(a, "品牌故事");
        assertTrue(Screens.texts(brand).containsAll(java.util.Arrays.asList("一九九五年从一间小铺起家。", "点心菜单", "饮品")));
        // The brand page's picture-menu entry must open the food-card pager, here with two pages.
        Activity picture = open(brand, "点心菜单");
        assertTrue(picture instanceof FoodCardActivity);
        assertEquals(2, pages(picture));
        // The cover picture is clicked on the brand page itself, which still exists behind the
        // pager opened before.
        brand.findViewById(R.id.custom_image_view).performClick();
        Intent image = Screens.next(brand);
        assertEquals(DetailInfoImageActivity.class.getName(), image.getComponent().getClassName());
        // Only the end of the path is checked, which leaves the host to the test server.
        assertTrue(image.getStringExtra("IMAGE_URL").endsWith("/img/cover/corp601.png"));
        assertTrue(Screens.start(image) instanceof DetailInfoImageActivity);

        Activity menus = open(a, "查看菜单");
        assertEquals(2, pages(menus));
        menus.findViewById(R.id.foodcard_item_name).performClick();
        // The picker dialog's second item is chosen, after which the pager keeps one page, the 饮品
        // one.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals(1, pages(menus));
        assertTrue(Screens.texts(menus).contains("饮品"));

        Activity jobs = open(a, "招聘职位");
        // Working districts are joined with a comma and a space.
        assertTrue(Screens.texts(jobs).containsAll(java.util.Arrays.asList("共有1个职位空缺", "点心师傅", "黄浦区, 东城区")));
        Activity job = open(jobs, "更多相关资料");
        assertTrue(job instanceof JobOpeningDetailActivity);
        assertTrue(Screens.texts(job).contains("三年以上点心制作经验。"));
        // Phone and mail are checked as the data of the intents they start, and the phone number
        // keeps its space.
        job.findViewById(R.id.jobopening_detail_contact_phonenumber).performClick();
        assertEquals("tel:021-6321 0000", Screens.next(job).getData().toString());
        job.findViewById(R.id.jobopening_detail_contact_email).performClick();
        assertEquals("mailto:jobs@dingxiang.example", Screens.next(job).getData().toString());

        Activity notice = open(a, "夏季限定");
        assertTrue(notice instanceof NoticeBoardDetailActivity);
        assertTrue(Screens.texts(notice).contains("六月起供应蟹粉小笼。"));

        // The website entry opens the in-app web view, with the restaurant's site in its url
        // extra.
        Activity web = open(a, "餐厅网站");
        assertTrue(web instanceof ORWebViewActivity);
        assertEquals("http://www.dingxiang.example", web.getIntent().getStringExtra("url"));

        // A second restaurant, 10002, carries the card offer checked here.
        Activity card = Screens.restaurant("10002", "外滩江景扒房");
        Activity offer = open(card, "刷卡享九折");
        assertTrue(offer instanceof ORWebViewActivity);
        // Only the path and the poi are fixed, which leaves the host to the server.
        assertTrue(offer.getIntent().getStringExtra("url").endsWith("/page/promotion?poi=10002"));
    }

    /** A picture with a video link opens the video's page, not the picture. */
    @Test
    public void aPictureWithAVideoLinkOpensTheVideo() throws Exception {
        TestApp.home();
        Activity a = Screens.restaurant("10001", "鼎香小笼 (人民广场店)");
        Screens.tap(a, "品牌故事");
        Intent asked = Screens.next(a);
        RMSDetail rms = (RMSDetail) asked.getSerializableExtra("RMS_DETAIL");
        // The video link is set on the first brand file before the brand page starts, so the page
        // runs from this edited copy.
        rms.detailFile.get(0).videoUrl = "http://www.youtube.com/watch?v=abcdefghijk&t=5";
        Activity brand = Screens.start(asked.putExtra("RMS_DETAIL", rms));
        brand.findViewById(R.id.custom_image_view).performClick();
        // The opened link is rebuilt with https and the v parameter alone; the time offset is
        // dropped.
        assertEquals("https://www.youtube.com/watch?v=abcdefghijk", Screens.next(brand).getData().toString());
    }

    @Test
    public void brandReplyParse() {
        // Files belong to categories 2, 1, 2 and 9, while the categories are listed as 1, 3 and 2.
        // Category 3 has no files and category 9 has no entry, so both drop out. That leaves two
        // food cards in category order: 甲, then 乙 with b1 and b2 in file order.
        String rms = "{'CorpLogoUrl':'logo.png','PoiThemeId':'x','Menu':{'Files':{'File':[{'FileCategoryId':'2','FileUrlLarge':'b1'},"
                + "{'FileCategoryId':'1','FileUrlLarge':'a1'},{'FileCategoryId':'2','FileUrlLarge':'b2'},{'FileCategoryId':'9','FileUrlLarge':'z'}]},"
                + "'FileCategories':{'FileCategory':[{'FileCategoryId':'1','NameLang1':'甲'},{'FileCategoryId':'3','NameLang1':'空'},"
                + "{'FileCategoryId':'2','NameLang1':'乙'}]}},'CorpJobs':{'CorpJob':[{'UseCompanyLogo':'1','WorkingDistricts':{'District':"
                + "[{'NameLang1':'黄浦区'},{'NameLang1':'东城区'}]}},{'UseCompanyLogo':'2'}]}}";
        RMSDetail d = RestaurantDetailManager.getRMSDetailFromJsonString(("{'Root':{'Data':[{'Pois':{'Poi':{'Id':'1','RMS':" + rms + "}}}]}}")
                .replace('\'', '"'));
        // A PoiThemeId that is not a number reads as 0.
        assertEquals(0, d.getPoiThemeID());
        assertEquals(2, d.getFoodcards().size());
        assertEquals("甲", d.getFoodcards().get(0).getName());
        assertEquals("[b1, b2]", d.getFoodcards().get(1).getImageURLs().toString());
        assertEquals("黄浦区, 东城区", d.getJobItems().get(0).getJobDistrictString());
        // A job's logo URL comes from the corporation's CorpLogoUrl.
        assertEquals("logo.png", d.getJobItems().get(0).getLogoImageUrl());
        // A UseCompanyLogo of 1 means the logo is used; 2 means it is not.
        assertTrue(d.getJobItems().get(0).isUseLogo() && !d.getJobItems().get(1).isUseLogo());
        // A Poi without RMS yields null rather than an empty detail.
        assertEquals(null, RestaurantDetailManager.getRMSDetailFromJsonString("{\"Root\":{\"Data\":[{\"Pois\":{\"Poi\":{\"Id\":\"1\"}}}]}}"));
    }

    @Test
    public void noJobOpeningsInEnglish() throws Exception {
        TestApp.ready();
        // The language is set to 2 before the page opens, and the page then loads with the
        // restaurant's English name.
        SettingManager.setStringToPreference("CurrentLanguage", "2");
        Activity a = Screens.restaurant("10001", "Dingxiang Xiaolongbao (People's Square)");
        String texts = Screens.texts(a).toString();
        // The site label is still expected in Chinese, while the job-openings entry must be
        // absent.
        assertTrue(texts, texts.contains("168 Xizang Road (M)") && texts.contains("餐厅网站") && !texts.contains("招聘职位"));
    }
}
