package com.norvitix.stub.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in API server (see ApiServer). Restaurants: keyword and filter search with paging, searches by location ordered by distance,
 * random picks, detail pages, search tips, charts, buffets and hot pots, all computed from the
 * data set and from what users added (reviews, photos, bookmarks, coupons).
 */
final class Pois {
    /** Parameters that narrow a restaurant list; a plain or.poi.getlist without any is a random pick. */
    private static final List<String> FILTERS = Arrays.asList("district_id", "landmark_id", "cuisine_id", "dish_id",
            "amenity_id", "theme_id", "price_range_id", "keyword", "keyword_what", "keyword_where", "search_type", "shop_id",
            "chain_id", "corp_account_id", "coupon_id", "condition", "is_online_booking", "award", "promotion_id",
            "has_coupon", "maplat");

    private final Store st;

    Pois(Store st) {
        this.st = st;
    }

    // ------------------------------------------------------------------ shapes

    static String img(Req q, String kind, String id) {
        return q.base + "/img/" + kind + "/" + id + ".png";
    }

    JsonObject district(JsonObject r) {
        JsonObject d = st.districts.get(J.s(r, "district"));
        JsonObject out = Store.names(d);
        out.addProperty("Id", J.s(d, "id"));
        out.addProperty("RegionId", J.s(r, "region"));
        return out;
    }

    JsonObject doorPhoto(Req q, JsonObject r) {
        String id = J.s(r, "id");
        return J.o("DoorPhotoId", id, "UrlSquare", img(q, "door", id), "UrlLarge", img(q, "door", id),
                "UrlMedium", img(q, "door", id), "UrlSmall", img(q, "door", id));
    }

    List<JsonObject> categoryList(JsonObject r) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String id : J.strings(r, "cats")) {
            JsonObject c = st.categories.get(id);
            JsonObject item = Store.names(c);
            item.addProperty("Id", id);
            item.addProperty("TypeId", J.s(c, "type"));
            out.add(item);
        }
        return out;
    }

    JsonObject priceRange(JsonObject r) {
        return st.priceRanges.get(J.s(r, "range"));
    }

    List<JsonObject> publishedReviews(String poiId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject rv : st.reviews) {
            if ("published".equals(J.s(rv, "status")) && J.s(rv, "poi").equals(poiId)) {
                out.add(rv);
            }
        }
        return out;
    }

    /** Smile, OK and cry counts: the data set's tallies plus the published reviews. */
    int[] scores(JsonObject r) {
        int[] s = { J.i(r, "smile"), J.i(r, "ok"), J.i(r, "cry") };
        for (JsonObject rv : publishedReviews(J.s(r, "id"))) {
            String smile = J.s(rv, "smile");
            s["1".equals(smile) ? 0 : "-1".equals(smile) ? 2 : 1]++;
        }
        return s;
    }

    int rating(JsonObject r) {
        int[] s = scores(r);
        return s[0] - s[2];
    }

    /** Average of the reviews' five sub-scores, or a 1-5 figure from the smile tallies. */
    String overall(JsonObject r) {
        double sum = 0;
        int n = 0;
        for (JsonObject rv : publishedReviews(J.s(r, "id"))) {
            for (String v : J.strings(rv, "scores")) {
                try {
                    sum += Integer.parseInt(v);
                    n++;
                } catch (NumberFormatException e) {
                    // an empty sub-score is left out
                }
            }
        }
        int[] s = scores(r);
        double value = n > 0 ? sum / n : (5.0 * s[0] + 3.0 * s[1] + s[2]) / Math.max(1, s[0] + s[1] + s[2]);
        return String.format(Locale.US, "%.1f", value);
    }

    int bookmarkCount(JsonObject r) {
        int n = J.i(r, "bookmarks");
        for (Map<String, JsonObject> m : st.bookmarks.values()) {
            if (m.containsKey(J.s(r, "id"))) {
                n++;
            }
        }
        return n;
    }

    static boolean active(JsonObject coupon) {
        String today = Store.today();
        return J.s(coupon, "start").compareTo(today) <= 0 && J.s(coupon, "expire").compareTo(today) >= 0;
    }

    List<JsonObject> couponsOf(JsonObject r) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : st.coupons.values()) {
            if (active(c) && J.strings(c, "pois").contains(J.s(r, "id"))) {
                out.add(c);
            }
        }
        return out;
    }

    /** The coupon as restaurant, buffet and hot pot pages embed it. */
    JsonObject embeddedCoupon(Req q, JsonObject c) {
        String id = J.s(c, "id");
        return J.o("Id", id, "CouponType", J.s(c, "type"), "TitleLang1", J.s(c, "titleZh"), "TitleLang2", J.s(c, "titleEn"),
                "Title", J.o("NameLang1", J.s(c, "titleZh"), "NameLang2", J.s(c, "titleEn")), "value", J.s(c, "descZh"),
                "IsMobileAccepted", J.s(c, "mobile"), "HasMobile", J.s(c, "mobile"), "IsGuest", J.s(c, "guest"),
                "DoorPhotos", J.o("DoorPhoto", J.o("DoorPhotoId", id, "UrlSmall", img(q, "coupon", id))));
    }

    private JsonObject couponNameOf(JsonObject r) {
        List<JsonObject> cs = couponsOf(r);
        return cs.isEmpty() ? null : J.o("Coupon", J.o("Id", J.s(cs.get(0), "id"), "NameLang1", J.s(cs.get(0), "titleZh"),
                "NameLang2", J.s(cs.get(0), "titleEn")));
    }

    static JsonObject tableMap(JsonObject r) {
        return J.b(r, "booking") ? J.o("NameLang1", "网上订座", "NameLang2", "Book online") : null;
    }

    JsonObject promotions(Req q, JsonObject r) {
        if (!J.b(r, "ae")) {
            return null;
        }
        String url = q.base + "/page/promotion?poi=" + J.s(r, "id");
        return J.list("PromotionPoi", Collections.singletonList(J.o("PromotionId", "3", "DescriptionLang1", "刷卡享九折",
                "DescriptionLang2", "10% off when paying by card", "PromotionUrl", url, "PromotionUrlLang2", url + "&lang=2")));
    }

    /** A restaurant as the lists show it; from is the searcher's position or null. */
    JsonObject listItem(Req q, JsonObject r, double[] from) {
        JsonObject range = priceRange(r);
        boolean closed = J.b(r, "closed");
        int[] s = scores(r);
        int notices1 = 0;
        int notices2 = 0;
        for (JsonObject n : J.objects(r, "notices")) {
            if ("2".equals(J.s(n, "lang"))) {
                notices2++;
            } else {
                notices1++;
            }
        }
        return J.o("Id", J.s(r, "id"), "Status", closed ? "1" : "0", "StatusText", closed ? "已结业" : "",
                "StatusTextLang2", closed ? "Closed" : "", "AwardStatus", J.s(r, "award"), "NameLang1", J.s(r, "zh"),
                "NameLang2", J.s(r, "en"), "Districts", J.o("District", district(r)), "AddressLang1", J.s(r, "addrZh"),
                "AddressLang2", J.s(r, "addrEn"), "Price", J.s(r, "price"), "PriceDescription", J.s(range, "zh"),
                "PriceDescriptionLang2", J.s(range, "en"), "Categories", J.list("Category", categoryList(r)),
                "DoorPhotos", J.o("DoorPhoto", doorPhoto(q, r)), "ScoreSmile", s[0], "ScoreOK", s[1], "ScoreCry", s[2],
                "Coupons", couponNameOf(r), "TableMapPoiId", J.b(r, "booking") ? J.s(r, "id") : "0",
                "TableMapPromotionPoi", tableMap(r), "PromotionPois", promotions(q, r), "NoticeBoardLang1", notices1,
                "NoticeBoardLang2", notices2, "Displacement", from == null ? null : displacement(distance(from, r)),
                "IsVirtualPoi", "0", "MapZoom", "16", "MapLatitude", J.s(r, "lat"), "MapLongitude", J.s(r, "lng"),
                "MapMarkerGroupId", J.s(r, "id"), "Phone", J.s(r, "phone"));
    }

    // ------------------------------------------------------------------ distance

    /** The searcher's position from maplat/maplng, or null when the call has none. */
    static double[] position(Req q) {
        double lat = q.dbl("maplat");
        double lng = q.dbl("maplng");
        if (Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0)) {
            return null;
        }
        return new double[] { lat, lng };
    }

    /** Metres between a position and a restaurant (haversine). */
    static double distance(double[] from, JsonObject r) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(J.d(r, "lat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(J.d(r, "lng") - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String displacement(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.US, "%.1fkm", metres / 1000);
    }

    // ------------------------------------------------------------------ search

    private Set<String> districtSet(List<String> ids) {
        Set<String> out = new HashSet<String>(ids);
        for (JsonObject d : st.districts.values()) {
            if (ids.contains(J.s(d, "group"))) {
                out.add(J.s(d, "id"));
            }
        }
        return out;
    }

    private static boolean anyIn(List<String> wanted, List<String> have) {
        if (wanted.isEmpty()) {
            return true;
        }
        for (String w : wanted) {
            if (have.contains(w)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String text, String kw) {
        return text.toLowerCase(Locale.ROOT).contains(kw);
    }

    /** The restaurant's texts of one kind: what (names, food) or where (places). */
    private List<String> texts(JsonObject r, boolean what, boolean where) {
        List<String> t = new ArrayList<String>();
        if (what) {
            t.add(J.s(r, "zh"));
            t.add(J.s(r, "en"));
            for (JsonObject c : categoryList(r)) {
                t.add(J.s(c, "NameLang1"));
                t.add(J.s(c, "NameLang2"));
            }
            for (JsonElement tag : r.getAsJsonArray("tags")) {
                t.add(J.at(tag.getAsJsonArray(), 0));
                t.add(J.at(tag.getAsJsonArray(), 1));
            }
            JsonObject chain = st.chains.get(J.s(r, "chain"));
            t.add(J.s(chain, "zh"));
            t.add(J.s(chain, "en"));
        }
        if (where) {
            t.add(J.s(r, "addrZh"));
            t.add(J.s(r, "addrEn"));
            t.add(J.s(st.districts.get(J.s(r, "district")), "zh"));
            t.add(J.s(st.districts.get(J.s(r, "district")), "en"));
            t.add(J.s(st.landmarks.get(J.s(r, "landmark")), "zh"));
            t.add(J.s(st.landmarks.get(J.s(r, "landmark")), "en"));
        }
        return t;
    }

    private boolean textMatch(JsonObject r, String kw, boolean what, boolean where) {
        kw = kw.toLowerCase(Locale.ROOT);
        for (String t : texts(r, what, where)) {
            if (contains(t, kw)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the keyword's digits stand in one of the restaurant's numbers. */
    private static boolean phoneMatch(JsonObject r, String keyword) {
        String digits = keyword.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return false;
        }
        for (String number : J.s(r, "phone").split("/")) {
            if (number.replaceAll("\\D", "").contains(digits)) {
                return true;
            }
        }
        return false;
    }

    /** Signature dishes and the dishes reviewers recommend. */
    private boolean dishMatch(JsonObject r, String dish) {
        dish = dish.toLowerCase(Locale.ROOT);
        for (JsonElement tag : r.getAsJsonArray("tags")) {
            if (contains(J.at(tag.getAsJsonArray(), 0), dish) || contains(J.at(tag.getAsJsonArray(), 1), dish)) {
                return true;
            }
        }
        for (JsonObject rv : publishedReviews(J.s(r, "id"))) {
            if (contains(J.s(rv, "tag"), dish)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a restaurant passes the call's filters (the location radius is applied by the caller). */
    boolean matches(Req q, JsonObject r) {
        if (q.has("region_id") && !q.p("region_id").equals(J.s(r, "region"))) {
            return false;
        }
        if (q.has("district_id") && !districtSet(q.ids("district_id")).contains(J.s(r, "district"))) {
            return false;
        }
        List<String> cats = J.strings(r, "cats");
        if (!anyIn(q.ids("landmark_id"), Collections.singletonList(J.s(r, "landmark")))
                || !anyIn(q.ids("cuisine_id"), cats) || !anyIn(q.ids("dish_id"), cats)
                || !anyIn(q.ids("amenity_id"), cats) || !anyIn(q.ids("theme_id"), cats)
                || !anyIn(q.ids("price_range_id"), Collections.singletonList(J.s(r, "range")))) {
            return false;
        }
        if (!J.strings(r, "features").containsAll(q.ids("condition"))) {
            return false;
        }
        if (("1".equals(q.p("is_online_booking")) && !J.b(r, "booking")) || ("3".equals(q.p("promotion_id")) && !J.b(r, "ae"))
                || ("1".equals(q.p("has_coupon")) && couponsOf(r).isEmpty())) {
            return false;
        }
        if (q.has("award") && (J.s(r, "award").isEmpty() || J.s(r, "award").compareTo(q.p("award")) < 0)) {
            return false;
        }
        if ((q.has("shop_id") && !q.p("shop_id").equals(J.s(r, "id"))) || (q.has("chain_id") && !q.p("chain_id").equals(J.s(r, "chain")))
                || (q.has("corp_account_id") && !q.p("corp_account_id").equals(J.s(r, "corp")))) {
            return false;
        }
        if (q.has("coupon_id") && !J.strings(st.coupons.get(q.p("coupon_id")), "pois").contains(J.s(r, "id"))) {
            return false;
        }
        String type = q.p("search_type");
        String dish = type.startsWith("csign") ? type.substring(5) : type.startsWith("cpopulartag") ? type.substring(11) : null;
        if (dish != null && dish.isEmpty() && q.has("keyword")) {
            dish = q.p("keyword");
        }
        if (dish != null && !dish.isEmpty()) {
            return dishMatch(r, dish);
        }
        // a phone search reads the numbers; a name search leaves out the places, an address search the names
        return (!q.has("keyword") || ("phone".equals(type) ? phoneMatch(r, q.p("keyword"))
                        : textMatch(r, q.p("keyword"), !"caddr".equals(type), !"cname".equals(type))))
                && (!q.has("keyword_what") || textMatch(r, q.p("keyword_what"), true, false))
                && (!q.has("keyword_where") || textMatch(r, q.p("keyword_where"), false, true));
    }

    /** The restaurants a call asks for, in its order: by distance, by score, or at random. */
    List<JsonObject> search(Req q, Iterable<JsonObject> from) {
        final double[] here = position(q);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject r : from) {
            if (matches(q, r) && !J.s(r, "id").equals(q.p("poi_id"))
                    && (here == null || !q.has("distance") || distance(here, r) <= q.num("distance", 1000))) {
                found.add(r);
            }
        }
        boolean random = "or.poi.getlist".equals(q.method());
        for (String f : FILTERS) {
            random &= !q.has(f);
        }
        if (random) {
            Collections.shuffle(found);
        } else if (here != null && !"orscoredesc".equals(q.p("order_by"))) {
            found.sort(Comparator.comparingDouble(r -> distance(here, r)));
        } else {
            found.sort(Comparator.comparingInt((JsonObject r) -> -rating(r)));
        }
        return found;
    }

    /** or.poi.getlist and or.poi.getlistbylocation. */
    JsonObject list(Req q) {
        List<JsonObject> found = search(q, st.pois.values());
        List<JsonObject> sponsors = new ArrayList<JsonObject>();
        List<JsonObject> items = new ArrayList<JsonObject>();
        double[] here = position(q);
        for (JsonObject r : found) {
            JsonObject item = listItem(q, r, here);
            if (J.b(r, "sponsor") && q.has("keyword")) {
                item.addProperty("SponsorItemPosition", String.valueOf(sponsors.size() + 1));
                sponsors.add(item);
            } else {
                items.add(item);
            }
        }
        JsonObject data = J.o("Pois", J.page("Poi", items, q, 20));
        if (q.num("page", 1) == 1 && !sponsors.isEmpty()) {
            data.add("SponsorPois", J.list("Poi", sponsors));
        }
        List<JsonObject> chains = sponsorChains(q, found);
        if (q.num("page", 1) == 1 && !chains.isEmpty()) {
            data.add("SponsorChains", J.list("Chain", chains));
        }
        JsonObject chain = st.chains.get(q.p("chain_id"));
        JsonObject corp = st.corps.get(q.p("corp_account_id"));
        JsonObject landmark = st.landmarks.get(q.p("landmark_id"));
        if (corp != null) {
            data.add("CorpAccount", J.o("CompanyNameLang1", J.s(corp, "zh"), "CompanyNameLang2", J.s(corp, "en"),
                    "CompanyDescriptionLang1", J.s(corp, "descZh"), "CompanyDescriptionLang2", J.s(corp, "descEn"),
                    "MobileCoverPhotoUrl", img(q, "cover", "corp" + J.s(corp, "id"))));
        } else if (chain != null) {
            data.add("Chain", J.o("NameLang1", J.s(chain, "zh"), "NameLang2", J.s(chain, "en"), "DescriptionLang1", J.s(chain, "descZh"),
                    "DescriptionLang2", J.s(chain, "descEn"), "MobileCoverPhotoUrl", img(q, "cover", "chain" + J.s(chain, "id"))));
        } else if (landmark != null) {
            data.add("Landmark", J.o("NameLang1", J.s(landmark, "zh"), "NameLang2", J.s(landmark, "en"), "TopicBodyLang1",
                    J.s(landmark, "topicZh"), "TopicBodyLang2", J.s(landmark, "topicEn"), "MobileCoverPhotoUrl",
                    img(q, "cover", "landmark" + J.s(landmark, "id"))));
        }
        return data;
    }

    /** The sponsoring chains with a branch among a keyword search's finds, each with its branch count in the region. */
    private List<JsonObject> sponsorChains(Req q, List<JsonObject> found) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : st.chains.values()) {
            List<JsonObject> branches = new ArrayList<JsonObject>();
            for (JsonObject r : st.pois.values()) {
                if (J.s(r, "chain").equals(J.s(c, "id")) && J.s(r, "region").equals(q.p("region_id"))) {
                    branches.add(r);
                }
            }
            if (!J.b(c, "sponsor") || !q.has("keyword") || Collections.disjoint(branches, found)) {
                continue;
            }
            JsonObject first = branches.get(0);
            JsonObject range = priceRange(first);
            out.add(J.o("ChainId", J.s(c, "id"), "NameLang1", J.s(c, "zh"), "NameLang2", J.s(c, "en"),
                    "AllBranchesText", "全部" + branches.size() + "间分店", "AllBranchesTextLang2", "All " + branches.size() + " branches",
                    "LogoPhotoURL", img(q, "logo", "chain" + J.s(c, "id")), "Price", J.s(first, "price"), "PriceDescription", J.s(range, "zh"),
                    "PriceDescriptionLang2", J.s(range, "en"), "RegionId", J.s(first, "region"),
                    "Categories", J.list("Category", categoryList(first)), "SponsorItemPosition", String.valueOf(out.size() + 1)));
        }
        return out;
    }

    // ------------------------------------------------------------------ detail

    JsonObject photoItem(Req q, JsonObject p) {
        JsonObject u = st.users.get(J.s(p, "user"));
        String id = J.s(p, "id");
        String url = st.uploads.containsKey(id) ? q.base + "/img/upload/" + id + ".jpg" : img(q, "photo", id);
        JsonObject r = st.pois.get(J.s(p, "poi"));
        JsonObject poi = J.o("Id", J.s(r, "id"), "NameLang1", J.s(r, "zh"), "NameLang2", J.s(r, "en"), "RegionId", J.s(r, "region"));
        return J.o("Id", id, "DishName", J.s(p, "dish"), "Caption", J.s(p, "caption"), "Flag", J.s(p, "flag"),
                "SubmitTimeText1", J.s(p, "time"), "SubmitTimeText2", J.s(p, "time"), "UrlThumbnail", url, "UrlSmall", url,
                "UrlSmallWidth", "240", "UrlSmallHeight", "180", "UrlSquare", url, "UrlLarge", url, "UrlMedium", url,
                "ReviewId", J.s(p, "review"), "RatingUpCount", J.i(p, "likes"), "Users", J.o("User", userItem(q, u)),
                "Pois", J.one(J.list("Poi", Collections.singletonList(poi))));
    }

    JsonObject userItem(Req q, JsonObject u) {
        int count = 0;
        for (JsonObject rv : st.reviews) {
            if ("published".equals(J.s(rv, "status")) && J.s(rv, "user").equals(J.s(u, "id"))) {
                count++;
            }
        }
        return J.o("Id", J.s(u, "id"), "UserName", J.s(u, "name"), "UserNameLang2", J.s(u, "name"),
                "PhotoIcon", img(q, "user", J.s(u, "id")), "ReviewCount", count, "UserGrade", J.s(u, "grade"));
    }

    /** Published photos of a restaurant, newest first. */
    List<JsonObject> photosOf(String poiId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject p : st.photos) {
            if (J.s(p, "poi").equals(poiId) && !J.b(p, "hidden")) {
                out.add(0, p);
            }
        }
        return out;
    }

    /** or.poi.getdetail. */
    JsonObject detail(Req q) {
        JsonObject r = st.pois.get(q.p("poi_id"));
        if (r == null) {
            return null;
        }
        String id = J.s(r, "id");
        JsonObject item = listItem(q, r, null);
        item.addProperty("PoiUrl", q.base + "/page/poi?id=" + id);
        item.addProperty("PoiUrlLang2", q.base + "/page/poi?id=" + id + "&lang=2");
        item.addProperty("BookmarkCount", String.valueOf(bookmarkCount(r)));
        if (!J.s(r, "award").isEmpty()) {
            item.addProperty("AwardVotingUrl1", q.base + "/page/award?poi=" + id);
            item.addProperty("AwardVotingUrl2", q.base + "/page/award?poi=" + id + "&lang=2");
        }
        if (J.b(r, "booking")) {
            item.addProperty("TableMapUrlLang1", q.base + "/page/tablemap?poi=" + id);
            item.addProperty("TableMapUrlLang2", q.base + "/page/tablemap?poi=" + id + "&lang=2");
        }
        JsonArray info = r.getAsJsonArray("info");
        JsonArray hours = r.getAsJsonArray("hours");
        JsonArray other = r.getAsJsonArray("otherHours");
        JsonArray direction = r.getAsJsonArray("direction");
        item.addProperty("InfoLang1", J.at(info, 0));
        item.addProperty("InfoLang2", J.at(info, 1));
        item.add("RestaurantDetail", J.o("HourInfoLang1", J.at(hours, 0), "HourInfoLang2", J.at(hours, 1),
                "OtherHourInfoLang1", J.at(other, 0), "OtherHourInfoLang2", J.at(other, 1), "OtherPayments", "",
                "DirectionLang1", J.at(direction, 0), "DirectionLang2", J.at(direction, 1), "SeatCount", J.s(r, "seats")));
        List<JsonObject> thumbs = new ArrayList<JsonObject>();
        List<JsonObject> photos = photosOf(id);
        for (JsonObject p : photos.subList(0, Math.min(5, photos.size()))) {
            thumbs.add(photoItem(q, p));
        }
        item.add("Thumbnails", J.list("Photo", thumbs));
        List<JsonObject> payments = new ArrayList<JsonObject>();
        for (String p : J.strings(r, "payments")) {
            JsonArray names = st.data.getAsJsonObject("payments").getAsJsonArray(p);
            payments.add(J.o("NameLang1", J.at(names, 0), "NameLang2", J.at(names, 1)));
        }
        item.add("Payments", J.list("Payment", payments));
        item.addProperty("ReviewCount", String.valueOf(publishedReviews(id).size()));
        item.addProperty("PhotoCount", String.valueOf(photos.size()));
        item.addProperty("ScoreOverall", overall(r));
        int[] s = scores(r);
        item.addProperty("NorviTixLikeOverall", String.valueOf(100 * s[0] / Math.max(1, s[0] + s[1] + s[2])));
        List<JsonObject> tags = new ArrayList<JsonObject>();
        for (JsonElement t : r.getAsJsonArray("tags")) {
            tags.add(J.o("NameLang1", J.at(t.getAsJsonArray(), 0), "NameLang2", J.at(t.getAsJsonArray(), 1)));
        }
        item.add("Tags", J.list("Tag", tags));
        item.add("PopularTags", J.list("PopularTag", popularTags(id)));
        item.add("Conditions", J.list("Condition", conditions(r)));
        List<JsonObject> notices = new ArrayList<JsonObject>();
        for (JsonObject n : J.objects(r, "notices")) {
            notices.add(J.o("NoticeId", J.s(n, "id"), "NoticeTitle", J.s(n, "title"), "NoticeBody", J.s(n, "body"),
                    "NoticeLanguage", J.s(n, "lang"), "PublishTime", J.s(n, "time"), "NoticeCountOf14Days", "1",
                    "Photos", J.list("Photo", Collections.singletonList(J.o("UrlMedium", img(q, "notice", id + "-" + J.s(n, "id")),
                            "UrlLarge", img(q, "notice", id + "-" + J.s(n, "id")))))));
        }
        item.add("NoticeBoards", J.list("NoticeBoard", notices));
        List<JsonObject> coupons = new ArrayList<JsonObject>();
        for (JsonObject c : couponsOf(r)) {
            coupons.add(embeddedCoupon(q, c));
        }
        item.add("Coupons", J.list("Coupon", coupons));
        List<JsonObject> listings = new ArrayList<JsonObject>();
        for (String kind : new String[] { "buffet", "hotpot" }) {
            JsonObject l = r.getAsJsonObject(kind);
            if (l != null) {
                String title = "buffet".equals(kind) ? J.s(l.getAsJsonArray("subs").get(0).getAsJsonObject(), "title") : J.s(l, "top");
                listings.add(J.o("ThemeTitle", title, "Description", title, "UrlThumbnail", img(q, "door", id), "Type", kind));
            }
        }
        item.add("Listings", J.list("Listing", listings));
        JsonObject corp = st.corps.get(J.s(r, "corp"));
        if (corp != null) {
            item.add("RMS", rms(q, corp));
        }
        JsonObject data = J.o("Pois", J.o("Poi", item));
        for (JsonObject other2 : st.pois.values()) {
            if (other2 != r && J.s(other2, "region").equals(J.s(r, "region")) && !J.b(other2, "closed")
                    && J.strings(other2, "cats").get(0).equals(J.strings(r, "cats").get(0))) {
                JsonObject same = listItem(q, other2, null);
                data.add("SameCuisineListPois", J.o("Poi", same));
                break;
            }
        }
        JsonObject u = st.user(q);
        if (u != null) {
            JsonObject b = st.bookmarksOf(J.s(u, "id")).get(id);
            data.add("User", J.o("UserId", J.s(u, "id"), "SSOUserId", "sso-" + J.s(u, "id"), "Isbookmarked", b != null,
                    "BookmarkType", b == null ? "" : J.s(b, "public")));
        }
        return data;
    }

    List<JsonObject> conditions(JsonObject r) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String f : J.strings(r, "features")) {
            JsonArray n = st.data.getAsJsonObject("features").getAsJsonArray(f);
            out.add(J.o("NameLang1", J.at(n, 0), "NameLang2", J.at(n, 1), "Description", J.at(n, 2), "DescriptionLang2", J.at(n, 3)));
        }
        return out;
    }

    /** The dishes reviewers recommend (their tags), most often named first. */
    List<JsonObject> popularTags(String poiId) {
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (JsonObject rv : publishedReviews(poiId)) {
            for (String t : J.s(rv, "tag").split(",")) {
                if (!t.trim().isEmpty()) {
                    counts.merge(t.trim(), 1, Integer::sum);
                }
            }
        }
        List<String> names = new ArrayList<String>(counts.keySet());
        names.sort((a, b) -> counts.get(b) - counts.get(a));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String n : names) {
            out.add(J.o("TagName", n));
        }
        return out;
    }

    /** A corporate account's brand page: menus (food cards), job openings and topics. */
    JsonObject rms(Req q, JsonObject corp) {
        String cid = J.s(corp, "id");
        List<JsonObject> files = new ArrayList<JsonObject>();
        List<JsonObject> fileCats = new ArrayList<JsonObject>();
        for (JsonObject m : J.objects(corp, "menus")) {
            fileCats.add(J.o("FileCategoryId", J.s(m, "id"), "NameLang1", J.s(m, "zh"), "NameLang2", J.s(m, "en")));
            for (int n = 1; n <= J.i(m, "files"); n++) {
                files.add(J.o("FileCategoryId", J.s(m, "id"), "FileUrlLarge", img(q, "menu", cid + "-" + J.s(m, "id") + "-" + n)));
            }
        }
        List<JsonObject> jobs = new ArrayList<JsonObject>();
        for (JsonObject j : J.objects(corp, "jobs")) {
            List<JsonObject> where = new ArrayList<JsonObject>();
            for (String d : J.strings(j, "districts")) {
                where.add(Store.names(st.districts.get(d)));
            }
            jobs.add(J.o("UseCompanyLogo", "1", "JobTitleNameLang1", J.s(j, "titleZh"), "JobTitleNameLang2", J.s(j, "titleEn"),
                    "ResponsibilityLang1", J.s(j, "dutyZh"), "ResponsibilityLang2", J.s(j, "dutyEn"), "RequirementLang1", J.s(j, "needZh"),
                    "RequirementLang2", J.s(j, "needEn"), "AdditionalInfoLang1", "", "AdditionalInfoLang2", "", "ContactPerson", J.s(j, "person"),
                    "Email", J.s(j, "email"), "Phone", J.s(j, "phone"), "Fax", "", "EducationLevelLang1", J.s(j, "educationZh"),
                    "EducationLevelLang2", J.s(j, "educationEn"), "ExpInYearsLang1", J.s(j, "yearsZh"), "ExpInYearsLang2", J.s(j, "yearsEn"),
                    "SalaryLang1", J.s(j, "salaryZh"), "SalaryLang2", J.s(j, "salaryEn"), "WorkingDistricts", J.list("District", where)));
        }
        JsonArray topics = corp.getAsJsonArray("topics");
        JsonObject template = J.o("Files", J.list("File", Collections.singletonList(J.o("Caption", J.s(corp, "zh"), "Id", cid,
                "PhotoUrl", img(q, "cover", "corp" + cid), "VideoUrl", ""))));
        for (int t = 0; t < topics.size() && t < 2; t++) {
            JsonArray topic = topics.get(t).getAsJsonArray();
            template.addProperty("OtherTopicTitle" + (t + 1) + "Lang1", J.at(topic, 0));
            template.addProperty("OtherTopicTitle" + (t + 1) + "Lang2", J.at(topic, 1));
            template.addProperty("OtherTopicBody" + (t + 1) + "Lang1", J.at(topic, 2));
            template.addProperty("OtherTopicBody" + (t + 1) + "Lang2", J.at(topic, 3));
        }
        return J.o("CorpLogoUrl", img(q, "logo", cid), "AndroidAppUrl", "", "FacebookFanPageUrl", "", "WebsiteUrl", J.s(corp, "website"),
                "PoiThemeId", "1", "Menu", J.o("Files", J.list("File", files), "FileCategories", J.list("FileCategory", fileCats)),
                "CorpJobs", J.list("CorpJob", jobs), "Templates", J.o("Template", template));
    }

    // ------------------------------------------------------------------ tips and charts

    /** or.poi.getsearchtipsallownearby and or.poi.getsearchtips. */
    JsonObject tips(Req q) {
        String kw = q.p("search_key").toLowerCase(Locale.ROOT);
        String region = q.p("region_id");
        List<JsonObject> items = new ArrayList<JsonObject>();
        double[] here = position(q);
        boolean nearby = "1".equals(q.p("nearby_poi")) && here != null;
        if (kw.isEmpty() && !nearby) {
            return J.o("Items", J.list("Item", items));
        }
        boolean food = !"location".equals(q.p("search_type"));
        for (JsonObject r : st.pois.values()) {
            if ((region.isEmpty() || region.equals(J.s(r, "region"))) && textMatch(r, kw, food, !food)
                    && (!nearby || distance(here, r) <= q.num("distance", 1000))) {
                JsonObject d = st.districts.get(J.s(r, "district"));
                items.add(tip(J.s(r, "id"), 0, J.s(r, "zh"), J.s(r, "en"), d));
            }
        }
        if (!nearby) {
            if (food) {
                for (JsonObject c : st.chains.values()) {
                    if (contains(J.s(c, "zh"), kw) || contains(J.s(c, "en"), kw)) {
                        items.add(tip(J.s(c, "id"), 1, J.s(c, "zh"), J.s(c, "en"), null));
                    }
                }
                Set<String> dishes = new HashSet<String>();
                for (JsonObject r : st.pois.values()) {
                    for (JsonElement t : r.getAsJsonArray("tags")) {
                        String zh = J.at(t.getAsJsonArray(), 0);
                        if ((region.isEmpty() || region.equals(J.s(r, "region"))) && (contains(zh, kw) || contains(J.at(t.getAsJsonArray(), 1), kw)) && dishes.add(zh)) {
                            items.add(tip(zh, 3, zh, J.at(t.getAsJsonArray(), 1), null));
                        }
                    }
                }
                for (JsonObject c : st.categories.values()) {
                    if (contains(J.s(c, "zh"), kw) || contains(J.s(c, "en"), kw)) {
                        items.add(tip(J.s(c, "id"), 5 + J.i(c, "type"), J.s(c, "zh"), J.s(c, "en"), null));
                    }
                }
                for (JsonObject c : st.corps.values()) {
                    if (contains(J.s(c, "zh"), kw) || contains(J.s(c, "en"), kw)) {
                        items.add(tip(J.s(c, "id"), 10, J.s(c, "zh"), J.s(c, "en"), null));
                    }
                }
            } else {
                for (JsonObject d : st.districts.values()) {
                    if ((region.isEmpty() || region.equals(J.s(d, "region"))) && (contains(J.s(d, "zh"), kw) || contains(J.s(d, "en"), kw))) {
                        items.add(tip(J.s(d, "id"), 4, J.s(d, "zh"), J.s(d, "en"), null));
                    }
                }
                for (JsonObject l : st.landmarks.values()) {
                    JsonObject d = st.districts.get(J.s(l, "district"));
                    if ((region.isEmpty() || region.equals(J.s(d, "region"))) && (contains(J.s(l, "zh"), kw) || contains(J.s(l, "en"), kw))) {
                        items.add(tip(J.s(l, "id"), 5, J.s(l, "zh"), J.s(l, "en"), d));
                    }
                }
            }
        }
        return J.o("Items", J.list("Item", items.subList(0, Math.min(10, items.size()))));
    }

    private static JsonObject tip(String id, int type, String zh, String en, JsonObject district) {
        return J.o("Id", id, "ResultType", type, "NameLang1", zh, "NameLang2", en,
                "DistrictNameLang1", J.s(district, "zh"), "DistrictNameLang2", J.s(district, "en"));
    }

    /** The open restaurants of the call's region, best rated first. */
    List<JsonObject> ranked(Req q) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : st.pois.values()) {
            if (!J.b(r, "closed") && (!q.has("region_id") || q.p("region_id").equals(J.s(r, "region")))) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparingInt((JsonObject r) -> -rating(r)));
        return out;
    }

    /** or.chart.toprestaurants (by rating) and or.chart.jumprestaurants (most places gained since the last chart). */
    JsonObject chart(Req q, boolean jump) {
        final List<JsonObject> ranked = ranked(q);
        List<JsonObject> order = new ArrayList<JsonObject>(ranked);
        if (jump) {
            order.removeIf(r -> J.i(r, "lastRank") <= ranked.indexOf(r) + 1);
            order.sort(Comparator.comparingInt((JsonObject r) -> -(J.i(r, "lastRank") - ranked.indexOf(r))));
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject r : order) {
            String id = J.s(r, "id");
            items.add(J.o("Id", id, "Ranking", ranked.indexOf(r) + 1, "NameLang1", J.s(r, "zh"), "NameLang2", J.s(r, "en"),
                    "Districts", J.o("District", district(r)), "DoorPhotos", J.o("DoorPhoto", J.o("DoorPhotoId", id,
                            "UrlMedium", img(q, "door", id))), "Phone", J.s(r, "phone"), "LastRanking", J.s(r, "lastRank")));
        }
        return J.o("Pois", J.page("Poi", items, q, 30));
    }

    // ------------------------------------------------------------------ buffets and hot pots

    private List<JsonObject> withListing(Req q, String kind) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : search(q, st.pois.values())) {
            if (r.has(kind) && !J.b(r, "closed")) {
                out.add(r);
            }
        }
        return out;
    }

    private static boolean priceBetween(Req q, String price) {
        try {
            int p = Integer.parseInt(price);
            return (!q.has("from_price") || p >= q.num("from_price", 0)) && (!q.has("to_price") || p <= q.num("to_price", Integer.MAX_VALUE));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private JsonObject listingPoi(Req q, JsonObject r) {
        JsonObject range = priceRange(r);
        return J.o("Id", J.s(r, "id"), "NameLang1", J.s(r, "zh"), "NameLang2", J.s(r, "en"), "AwardStatus", J.s(r, "award"),
                "Districts", J.o("District", district(r)), "DoorPhoto", doorPhoto(q, r), "TableMapPromotionPoi", tableMap(r),
                "Coupons", couponNameOf(r), "Price", J.s(r, "price"), "PriceDescription", J.s(range, "zh"),
                "PriceDescriptionLang2", J.s(range, "en"), "Categories", J.list("Category", categoryList(r)));
    }

    private static JsonObject codeNames(JsonObject codes, String table, String id) {
        for (JsonElement row : codes.getAsJsonArray(table)) {
            if (J.at(row.getAsJsonArray(), 0).equals(id)) {
                return Store.code(row, "Id");
            }
        }
        return J.o("NameLang1", "", "NameLang2", "");
    }

    /** or.buffet.getlist. */
    JsonObject buffets(Req q) {
        JsonObject codes = st.data.getAsJsonObject("buffetCodes");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject r : withListing(q, "buffet")) {
            JsonObject b = r.getAsJsonObject("buffet");
            boolean priced = !q.has("from_price") && !q.has("to_price");
            List<JsonObject> subs = new ArrayList<JsonObject>();
            for (JsonObject sub : J.objects(b, "subs")) {
                priced |= priceBetween(q, J.s(sub, "min"));
                JsonArray period = codes.getAsJsonObject("periods").getAsJsonArray(J.s(sub, "cat"));
                subs.add(J.o("DataDoc", J.o("SubListing", J.o("ThemeTitle", J.s(sub, "title"), "MinPrice", J.s(sub, "min"))),
                        "SubListingCategory", J.o("SubListingCategoryId", J.s(sub, "cat"), "NameLang1", J.at(period, 0), "NameLang2", J.at(period, 1))));
            }
            if (!priced || !anyIn(q.ids("list_category"), J.strings(b, "cats"))
                    || (q.has("price_type_id") && !q.p("price_type_id").equals(J.s(b, "priceType")))
                    || !anyIn(q.ids("tag"), J.strings(b, "tags"))) {
                continue;
            }
            List<JsonObject> cats = new ArrayList<JsonObject>();
            for (String c : J.strings(b, "cats")) {
                cats.add(codeNames(codes, "categories", c));
            }
            items.add(J.o("Id", J.s(r, "id"), "MapZoom", "16", "MapLatitude", J.s(r, "lat"), "MapLongitude", J.s(r, "lng"),
                    "IsPremium", J.s(b, "premium"), "Phone", J.s(r, "phone"), "Poi", listingPoi(q, r),
                    "ListingCategories", J.list("ListingCategory", cats), "SubListings", J.list("SubListing", subs)));
        }
        JsonObject data = J.o("Listings", J.page("Listing", items, q, 20));
        // The first premium buffet of the list heads its first page with a banner (TopFixedBanners): an HTML picture
        // linking to the buffet's page.
        for (JsonObject b : items) {
            if (q.num("page", 1) == 1 && "1".equals(J.s(b, "IsPremium")) && !data.has("TopFixedBanners")) {
                data.add("TopFixedBanners", J.o("TopFixedBanner", J.o("Html", "<a href=\"" + q.base + "/page/poi?id=" + J.s(b, "Id")
                        + "\"><img src=\"" + img(q, "banner", "buffet" + J.s(b, "Id")) + "\" alt=\"" + J.s(b.getAsJsonObject("Poi"), "NameLang1")
                        + "\" width=\"100%\"/></a>", "FeatureItemId", J.s(b, "Id"), "ChannelId", "1", "SubChannelId", "1")));
            }
        }
        return data;
    }

    private JsonObject listingDetailPoi(Req q, JsonObject r) {
        return J.o("Id", J.s(r, "id"), "NameLang1", J.s(r, "zh"), "NameLang2", J.s(r, "en"), "AddressLang1", J.s(r, "addrZh"),
                "AddressLang2", J.s(r, "addrEn"), "Phone", J.s(r, "phone"), "Districts", J.o("District", district(r)),
                "MapZoom", "16", "MapLatitude", J.s(r, "lat"), "MapLongitude", J.s(r, "lng"),
                "DoorPhotos", J.o("DoorPhoto", doorPhoto(q, r)), "Conditions", J.list("Condition", conditions(r)));
    }

    private List<JsonObject> embeddedCoupons(Req q, JsonObject r) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : couponsOf(r)) {
            out.add(embeddedCoupon(q, c));
        }
        return out;
    }

    /** or.buffet.getdetail. */
    JsonObject buffet(Req q) {
        JsonObject r = st.pois.get(q.p("poi_id"));
        if (r == null || !r.has("buffet")) {
            return null;
        }
        JsonObject b = r.getAsJsonObject("buffet");
        JsonObject codes = st.data.getAsJsonObject("buffetCodes");
        JsonObject poi = listingDetailPoi(q, r);
        List<JsonObject> cats = new ArrayList<JsonObject>();
        for (String c : J.strings(b, "cats")) {
            cats.add(codeNames(codes, "categories", c));
        }
        poi.add("Listings", J.list("Listing", cats));
        List<JsonObject> sections = new ArrayList<JsonObject>();
        for (JsonObject sub : J.objects(b, "subs")) {
            JsonArray period = codes.getAsJsonObject("periods").getAsJsonArray(J.s(sub, "cat"));
            sections.add(J.o("ThemeTitle", J.s(sub, "title"), "ThemeFood", J.s(sub, "food"), "PriceDescritpion", J.s(sub, "price"),
                    "TimeCategory", J.at(period, 0), "TimeDescription", J.s(sub, "time"), "FromDate", "", "ToDate", ""));
        }
        boolean premium = "1".equals(J.s(b, "premium"));
        return J.o("IsPremium", J.s(b, "premium"), "PremiumPhotos", J.list("Photo", premium
                ? Collections.singletonList(J.o("UrlLarge", img(q, "premium", J.s(r, "id")))) : Collections.emptyList()),
                "PremiumArticleTitle", J.s(b, "articleTitle"), "PremiumArticleBody", J.s(b, "articleBody"), "Poi", poi,
                "Coupons", J.list("Coupon", embeddedCoupons(q, r)), "BuffetDetails", sections);
    }

    /** or.hotpot.getlist. */
    JsonObject hotpots(Req q) {
        JsonObject codes = st.data.getAsJsonObject("hotpotCodes");
        List<JsonObject> items = new ArrayList<JsonObject>();
        // cuisine_id is here the hot pot style, not a restaurant category
        for (JsonObject r : withListing(q.without("cuisine_id"), "hotpot")) {
            JsonObject h = r.getAsJsonObject("hotpot");
            boolean unlimited = J.b(h, "unlimited");
            List<String> cats = new ArrayList<String>(J.strings(h, "styles"));
            cats.addAll(J.strings(h, "foods"));
            boolean flags = true;
            for (JsonElement row : codes.getAsJsonArray("conditions")) {
                String param = J.at(row.getAsJsonArray(), 4);
                flags &= param.isEmpty() || !"1".equals(q.p(param)) || "1".equals(J.s(h, flagKey(param)));
            }
            if (!flags || !anyIn(q.ids("cuisine_id"), J.strings(h, "styles")) || !anyIn(q.ids("list_category"), cats)
                    || ("1".equals(q.p("all_you_can_eat")) && !unlimited)
                    || ((q.has("from_price") || q.has("to_price")) && !priceBetween(q, J.s(h, "from")))) {
                continue;
            }
            items.add(J.o("Id", J.s(r, "id"), "MapZoom", "16", "MapLatitude", J.s(r, "lat"), "MapLongitude", J.s(r, "lng"),
                    "IsPremium", "0", "Phone", J.s(r, "phone"),
                    "TopSubListing", J.o("DataDoc", J.o("SubListing", J.o("Description", J.s(h, "top")))), "Poi", listingPoi(q, r),
                    "LiveTV", J.s(h, "liveTV"), "VipRoom", J.s(h, "vipRoom"), "OnePersonOnePot", J.s(h, "onePot"),
                    "OutDoorSeats", J.s(h, "outdoor")));
        }
        return J.o("Listings", J.page("Listing", items, q, 20));
    }

    private static String flagKey(String param) {
        switch (param) {
            case "live_tv":
                return "liveTV";
            case "vip_room":
                return "vipRoom";
            case "one_person_one_pot":
                return "onePot";
            default:
                return "outdoor";
        }
    }

    private static List<JsonObject> pairs(JsonObject h, String key) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement p : h.getAsJsonArray(key)) {
            out.add(J.o("NameLang1", J.at(p.getAsJsonArray(), 0), "NameLang2", J.at(p.getAsJsonArray(), 1)));
        }
        return out;
    }

    /** or.hotpot.getdetail. */
    JsonObject hotpot(Req q) {
        JsonObject r = st.pois.get(q.p("poi_id"));
        if (r == null || !r.has("hotpot")) {
            return null;
        }
        JsonObject h = r.getAsJsonObject("hotpot");
        JsonObject codes = st.data.getAsJsonObject("hotpotCodes");
        List<JsonObject> styles = new ArrayList<JsonObject>();
        for (String s : J.strings(h, "styles")) {
            styles.add(codeNames(codes, "categories", s));
        }
        List<JsonObject> plans = new ArrayList<JsonObject>();
        for (JsonObject p : J.objects(h, "plans")) {
            plans.add(J.o("TimeCategory", J.s(p, "time"), "TimeDescription", J.s(p, "timeDesc"), "PriceDescription", J.s(p, "price"),
                    "ThemeTitle", J.s(p, "title"), "ThemeFood", J.s(p, "food"), "Description", J.s(p, "desc")));
        }
        return J.o("IsPremium", "0", "PremiumPhotos", J.list("Photo", Collections.emptyList()), "PremiumArticleTitle", "",
                "PremiumArticleBody", "", "Poi", listingDetailPoi(q, r), "Coupons", J.list("Coupon", embeddedCoupons(q, r)),
                "HotpotDetails", J.o("Listings", J.list("Listing", styles), "RecommendedDishes", J.list("RecommendedDish", pairs(h, "dishes")),
                        "ThemeFoods", J.list("ThemeFood", pairs(h, "themeFoods"))),
                "UnlimitedPlanDetails", J.list("UnlimitedPlanDetail", plans));
    }
}
