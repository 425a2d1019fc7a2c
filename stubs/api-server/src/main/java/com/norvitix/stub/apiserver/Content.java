package com.norvitix.stub.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in API server (see ApiServer). What the app sets itself up from: the API token with the version check, the server config with
 * its regions, the home page's icons, menu items and slides, the code tables of a region, the
 * buffet and hot pot code lists, and hot news. A "_checksum" member goes to System.Checksum, a
 * "_status" one to System.Status.
 */
final class Content {
    private final Store st;
    private final Pois pois;

    Content(Store st, Pois pois) {
        this.st = st;
        this.pois = pois;
    }

    /** Compares dotted version numbers: negative, zero or positive. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p - q;
            }
        }
        return 0;
    }

    /** or.auth.api.gettoken: a new API token, and whether the calling app version must or may update (a raised minimum is also the latest). */
    JsonObject token(Req q) {
        String token = st.newToken("A");
        st.apiTokens.put(token, q.p("device_id"));
        JsonObject v = st.data.getAsJsonObject("version");
        String minimum = System.getProperty("norvitix.api.minimumVersion", J.s(v, "minimum"));
        String latest = compareVersions(minimum, J.s(v, "latest")) > 0 ? minimum : J.s(v, "latest");
        boolean current = compareVersions(q.p("app_ver"), latest) >= 0;
        JsonObject check = J.o("LatestAppVer", latest, "IsAppVerCompat", compareVersions(q.p("app_ver"), minimum) >= 0,
                "PromptIntervalDays", J.s(v, "promptDays"), "MsgLang1", current ? "" : String.format(J.s(v, "msgZh"), latest),
                "MsgLang2", current ? "" : String.format(J.s(v, "msgEn"), latest), "Url", J.s(v, "url"));
        return J.o("ApiToken", token, "ServerConfigChecksum", Store.checksum(st.data.get("regions")),
                "HotMobPopUpMinIntervalInMin", "30", "VersionCheck", J.one(check));
    }

    /** or.server.getconfig. */
    JsonObject config(Req q) {
        List<JsonObject> regions = new ArrayList<JsonObject>();
        for (JsonObject r : st.regions.values()) {
            regions.add(J.o("RegionId", J.s(r, "id"), "NameLang1", J.s(r, "zh"), "NameLang2", J.s(r, "en"), "TitleLang1", J.s(r, "zh"),
                    "TitleLang2", J.s(r, "en"), "BannerGroup", "1", "BannerRegionId", J.s(r, "id"), "LandscapeBannerName", "",
                    "ProtraitBannerName", "", "AreaCode", J.s(r, "areaCode"), "AwardStatus", J.s(r, "award")));
        }
        return J.o("_checksum", Store.checksum(st.data.get("regions")), "Configs", J.o("Config", J.o("ApiServerUrl", q.base + "/api/api.htm",
                "WebServerUrl", q.base, "ImgServerUrl", q.base + "/img", "AboutUs", J.o("UrlLang1", q.base + "/page/aboutus",
                        "UrlLang2", q.base + "/page/aboutus?lang=2"), "IsVisaPromotionEnabledForAndroid", "0",
                "VisaPromotionBkgColorAndroid", "", "Regions", J.list("Region", regions))));
    }

    // ------------------------------------------------------------------ home page

    private JsonObject slideItem(int position, String id, int type, String zh, String en, String photo) {
        return J.o("Position", position, "Id", id, "Type", type, "NameLang1", zh, "NameLang2", en, "Displacement", "",
                "WebLinkUrl", "", "DoorPhotos", J.o("DoorPhoto", J.o("DoorPhotoId", id, "UrlLarge", photo)));
    }

    private JsonObject slide(String kind, int slideType, int template, List<JsonObject> items) {
        JsonArray names = st.data.getAsJsonObject("slides").getAsJsonArray(kind);
        return J.o("NameLang1", J.at(names, 0), "NameLang2", J.at(names, 1), "SlideType", slideType, "Template", template,
                "Items", J.one(J.list("Item", items)));
    }

    /** or.ad.indexitem.getlist: icons and menu items (Type = Constants.IndexIconsType) and slides computed for the region. */
    JsonObject index(Req q) {
        String region = q.p("region_id");
        List<JsonObject> icons = new ArrayList<JsonObject>();
        for (JsonObject i : J.objects(st.data, "icons")) {
            icons.add(J.o("Type", J.s(i, "type"), "NameLang1", J.s(i, "zh"), "NameLang2", J.s(i, "en"), "PositionLang1", J.s(i, "pos"),
                    "PositionLang2", J.s(i, "pos"), "IconUrl", Pois.img(q, "icon", J.s(i, "type")), "WebLinkUrl", ""));
        }
        List<JsonObject> menu = new ArrayList<JsonObject>();
        for (JsonObject m : J.objects(st.data, "menu")) {
            String icon = Pois.img(q, "icon", J.s(m, "type"));
            JsonArray section = m.getAsJsonArray("section");
            menu.add(J.o("Type", J.s(m, "type"), "NameLang1", J.s(m, "zh"), "NameLang2", J.s(m, "en"), "PositionLang1", J.s(m, "pos"),
                    "PositionLang2", J.s(m, "pos"), "SectionLang1", J.at(section, 0), "SectionLang2", J.at(section, 1), "IconUrl", icon,
                    "WebLinkUrl", m.has("link") ? q.base + J.s(m, "link") : "", "ItemIdentifier", J.s(m, "id"),
                    "LargeIconUrl", icon, "MediumIconUrl", icon, "SmallIconUrl", icon));
        }
        List<JsonObject> top = new ArrayList<JsonObject>();
        for (JsonObject r : pois.ranked(q)) {
            if (top.size() < 3) {
                JsonObject item = slideItem(top.size() + 1, J.s(r, "id"), 17, J.s(r, "zh"), J.s(r, "en"), Pois.img(q, "door", J.s(r, "id")));
                item.addProperty("Phone", J.s(r, "phone"));
                item.addProperty("AddressLang1", J.s(r, "addrZh"));
                item.addProperty("AddressLang2", J.s(r, "addrEn"));
                top.add(item);
            }
        }
        List<JsonObject> offers = new ArrayList<JsonObject>();
        for (JsonObject c : st.coupons.values()) {
            boolean inRegion = false;
            for (String p : J.strings(c, "pois")) {
                inRegion |= J.s(st.pois.get(p), "region").equals(region);
            }
            if (inRegion && Pois.active(c) && offers.size() < 3) {
                JsonObject item = slideItem(offers.size() + 1, J.s(c, "id"), 23, J.s(c, "titleZh"), J.s(c, "titleEn"),
                        Pois.img(q, "coupon", J.s(c, "id")));
                item.addProperty("IsGuest", J.s(c, "guest"));
                offers.add(item);
            }
        }
        List<JsonObject> news = new ArrayList<JsonObject>();
        for (JsonObject n : st.hotNews.values()) {
            if ((J.s(n, "region").isEmpty() || J.s(n, "region").equals(region)) && news.size() < 2) {
                news.add(slideItem(news.size() + 1, J.s(n, "id"), 24, J.s(n, "title"), J.s(n, "title"), Pois.img(q, "news", J.s(n, "id"))));
            }
        }
        JsonObject award = slideItem(news.size() + 1, "award", 16, "美食大奖", "Food awards", Pois.img(q, "news", "award"));
        award.addProperty("WebLinkUrl", q.base + "/page/award");
        news.add(award);
        List<JsonObject> slides = new ArrayList<JsonObject>();
        slides.add(slide("top", 2, 1, top));
        slides.add(slide("nearby", 3, 2, new ArrayList<JsonObject>()));
        slides.add(slide("coupons", 1, 3, offers));
        slides.add(slide("news", 1, 4, news));
        JsonObject items = J.o("IconItems", J.list("Item", icons), "MenuItems", J.list("Item", menu));
        String checksum = Store.checksum(items) + region;
        items.add("SliderItems", J.list("Slide", slides));
        items.addProperty("_checksum", checksum);
        return items;
    }

    // ------------------------------------------------------------------ code tables

    /** or.code.getall: the region's districts, landmarks, categories and price ranges; "304" when the app's checksum is current. */
    JsonObject codes(Req q) {
        String region = q.p("region_id");
        List<JsonObject> districts = new ArrayList<JsonObject>();
        for (JsonObject d : st.districts.values()) {
            if (J.s(d, "region").equals(region)) {
                districts.add(J.o("Id", J.s(d, "id"), "GroupDistrictId", J.s(d, "group"), "Status", J.b(d, "area") ? "20" : "10",
                        "NameLang1", J.s(d, "zh"), "NameLang2", J.s(d, "en")));
            }
        }
        List<JsonObject> landmarks = new ArrayList<JsonObject>();
        for (JsonObject l : st.landmarks.values()) {
            if (J.s(st.districts.get(J.s(l, "district")), "region").equals(region)) {
                landmarks.add(J.o("LandmarkId", J.s(l, "id"), "DistrictId", J.s(l, "district"), "Status", "10",
                        "NameLang1", J.s(l, "zh"), "NameLang2", J.s(l, "en")));
            }
        }
        List<JsonObject> categories = new ArrayList<JsonObject>();
        for (JsonObject c : st.categories.values()) {
            categories.add(J.o("Id", J.s(c, "id"), "CategoryTypeId", J.s(c, "type"), "CategoryGroupId", "", "Status", "10",
                    "NameLang1", J.s(c, "zh"), "NameLang2", J.s(c, "en")));
        }
        List<JsonObject> prices = new ArrayList<JsonObject>();
        for (JsonObject p : st.priceRanges.values()) {
            prices.add(J.o("PriceRangeId", J.s(p, "id"), "NameLang1", J.s(p, "zh"), "NameLang2", J.s(p, "en"),
                    "RangeStart", J.s(p, "from"), "RangeEnd", J.s(p, "to")));
        }
        JsonObject data = J.o("Districts", J.list("District", districts), "Landmarks", J.list("Landmark", landmarks),
                "Categories", J.list("Category", categories), "PriceRanges", J.list("PriceRange", prices));
        String checksum = Store.checksum(data);
        if (checksum.equals(q.p("checksum"))) {
            return J.o("_checksum", checksum, "_status", "304");
        }
        data.addProperty("_checksum", checksum);
        return data;
    }

    private static List<JsonObject> rows(JsonObject codes, String table, String idKey) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement row : codes.getAsJsonArray(table)) {
            out.add(Store.code(row, idKey));
        }
        return out;
    }

    /** or.code.buffet.*.getlist; System.Check names the list. */
    JsonObject buffetCodes(Req q) {
        JsonObject codes = st.data.getAsJsonObject("buffetCodes");
        switch (q.method()) {
            case "or.code.buffet.category.getlist":
                return J.o("Categories", J.list("Category", rows(codes, "categories", "Id")));
            case "or.code.buffet.pricetype.getlist":
                return J.o("PriceType", rows(codes, "priceTypes", "Id"));
            case "or.code.buffet.tag.getlist":
                return J.o("Tags", J.list("Tag", rows(codes, "tags", "Value")));
            case "or.code.buffet.minpricerange.getlist":
                return J.o("PriceRanges", J.list("PriceRange", rows(codes, "minPrices", "PriceRangeId")));
            default:
                return J.o("PriceRanges", J.list("PriceRange", rows(codes, "maxPrices", "PriceRangeId")));
        }
    }

    /** or.code.hotpot.*.getlist; System.Check names the list. */
    JsonObject hotpotCodes(Req q) {
        JsonObject codes = st.data.getAsJsonObject("hotpotCodes");
        switch (q.method()) {
            case "or.code.hotpot.category.getlist":
                return J.o("Categories", J.list("Category", rows(codes, "categories", "Id")));
            case "or.code.hotpot.condition.getlist": {
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonElement row : codes.getAsJsonArray("conditions")) {
                    JsonObject c = Store.code(row, "Id");
                    c.addProperty("QueryName", J.at(row.getAsJsonArray(), 3));
                    c.addProperty("ParameterName", J.at(row.getAsJsonArray(), 4));
                    out.add(c);
                }
                return J.o("Conditions", J.list("Condition", out));
            }
            case "or.code.hotpot.food.getlist": {
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonElement row : codes.getAsJsonArray("foods")) {
                    JsonArray a = row.getAsJsonArray();
                    out.add(J.o("ListingCategoryId", J.at(a, 0), "ListCategoryGroupId", J.at(a, 1), "NameLang1", J.at(a, 2), "NameLang2", J.at(a, 3)));
                }
                return J.o("ListCategoryItems", J.list("ListCategoryItem", out));
            }
            case "or.code.hotpot.minpricerange.getlist":
                return J.o("PriceRanges", J.list("PriceRange", rows(codes, "minPrices", "PriceRangeId")));
            default:
                return J.o("PriceRanges", J.list("PriceRange", rows(codes, "maxPrices", "PriceRangeId")));
        }
    }

    // ------------------------------------------------------------------ hot news

    /** or.hotnews.getlist: the region's items and those for every region. */
    JsonObject news(Req q) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject n : st.hotNews.values()) {
            if (J.s(n, "region").isEmpty() || !q.has("region_id") || J.s(n, "region").equals(q.p("region_id"))) {
                items.add(J.o("ItemId", J.s(n, "id"), "Title", J.s(n, "title"), "Body", J.s(n, "body"),
                        "DoorPhoto", Pois.img(q, "news", J.s(n, "id")), "IsTopHotNews", J.s(n, "top"), "IsRandomHotNews", J.s(n, "random")));
            }
        }
        return J.o("HotNews", J.list("HotNew", items));
    }

    /** or.hotnews.getdetail. */
    JsonObject newsItem(Req q) {
        JsonObject n = st.hotNews.get(q.p("cms_id"));
        if (n == null) {
            throw new Fail("43", "No such news item");
        }
        JsonObject template = J.o("Header", J.s(n, "header"), "MainTitleB1", J.s(n, "mainTitle"), "MainBody", J.s(n, "mainBody"),
                "MainBodyB1", J.s(n, "mainBodyB1"), "LogoImage", Pois.img(q, "news", J.s(n, "id")), "RestaurantId", J.s(n, "poi"),
                "CouponId", J.s(n, "coupon"), "ChainId", J.s(n, "chain"));
        return J.o("CMSContent", J.o("CMSSubContents", J.list("CMSSubContent",
                java.util.Collections.singletonList(J.o("TemplateDataDoc", J.o("Template", template))))));
    }
}
