package com.norvitix.stub.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer). Users and what is theirs: register, log in and out, forgotten passwords, accounts linked to
 * Facebook, QQ, Weibo or Google+, user info and sharing preferences, bookmarks with their
 * categories, coupon bookmarks, coupon precheck and redeem (quotas, stock and passcodes), order
 * items, contact messages and push tokens.
 */
final class Accounts {
    private final Store st;
    private final Pois pois;

    Accounts(Store st, Pois pois) {
        this.st = st;
        this.pois = pois;
    }

    JsonObject requireUser(Req q) {
        JsonObject u = st.user(q);
        if (u == null) {
            throw new Fail("50", "Please log in first", J.o("Succeed", "0"));
        }
        return u;
    }

    private static JsonObject succeed(String zh, String en) {
        return J.o("Succeed", "1", "MessageLang1", zh, "MessageLang2", en);
    }

    // ------------------------------------------------------------------ log in

    /** A new log-in for the user: its auth token and the user as the app keeps it. */
    private JsonObject auth(Req q, JsonObject u) {
        String token = st.newToken("U");
        st.sessions.put(token, J.s(u, "id"));
        rememberDevice(q, J.s(u, "id"));
        JsonArray prefs = u.getAsJsonArray("prefs");
        JsonObject sns = u.getAsJsonArray("sns").size() > 0 ? u.getAsJsonArray("sns").get(0).getAsJsonObject() : null;
        JsonObject user = J.o("Grade", J.s(u, "grade"), "Id", J.s(u, "id"), "Name", J.s(u, "name"), "Email", J.s(u, "email"),
                "FacebookId", J.s(u, "fbId"), "RegisterCountry", "CN", "RegisterCountryUserId", J.s(u, "id"),
                "SNSId", J.s(sns, "id"), "SSOToken", "sso-" + token, "SSOUserId", "sso-" + J.s(u, "id"));
        if (!"0".equals(q.p("ret_user_prefs"))) {
            user.add("UserPreferences", J.o("FacebookAutoPublishApprovedReview", J.at(prefs, 0), "FacebookShareBookmarks", J.at(prefs, 1),
                    "FacebookShareLikes", J.at(prefs, 2), "SNSAutoPublishApprovedReview", J.at(prefs, 0),
                    "SNSShareBookmarks", J.at(prefs, 1), "SNSShareLikes", J.at(prefs, 2)));
        }
        return J.o("Token", token, "User", user);
    }

    private static JsonObject snsConnected(JsonObject u) {
        if (u == null || u.getAsJsonArray("sns").size() == 0) {
            return null;
        }
        List<JsonObject> sns = new ArrayList<JsonObject>();
        for (JsonObject s : J.objects(u, "sns")) {
            sns.add(J.o("SNSAccessToken", J.s(s, "token"), "SNSId", J.s(s, "id"), "SNSTypeId", J.s(s, "type")));
        }
        return J.o("SNS", sns, "User", J.o("Email", J.s(u, "email"), "Grade", J.s(u, "grade"), "Id", J.s(u, "id"),
                "Name", J.s(u, "name"), "SSOUserId", "sso-" + J.s(u, "id")));
    }

    private JsonObject loggedIn(Req q, JsonObject u) {
        return J.o("Auth", auth(q, u), "SNSConnectedUser", snsConnected(u));
    }

    private void rememberDevice(Req q, String userId) {
        if (q.has("device_token")) {
            st.pushTokens.put(q.p("device_token"), J.o("user", userId, "language", q.p("language"), "device", q.p("device_type")));
        }
    }

    private JsonObject checkPassword(Req q) {
        JsonObject u = st.userByName(q.p("user_name"));
        if (u == null || q.p("user_pwd").isEmpty() || !J.s(u, "password").equals(q.p("user_pwd"))) {
            throw new Fail("500", "Invalid user name or password", J.o("Succeed", "0"));
        }
        return u;
    }

    /** or.auth.user.gettoken. */
    JsonObject login(Req q) {
        return loggedIn(q, checkPassword(q));
    }

    /** or.auth.user.droptoken. */
    JsonObject logout(Req q) {
        requireUser(q);
        st.sessions.remove(q.p("auth_token"));
        st.pushTokens.remove(q.p("device_token"));
        return J.o("Succeed", "1");
    }

    /** or.user.getinfo. */
    JsonObject info(Req q) {
        JsonObject u = requireUser(q);
        String id = J.s(u, "id");
        JsonArray prefs = u.getAsJsonArray("prefs");
        int purchased = 0;
        for (JsonObject item : st.orderItems) {
            purchased += J.s(item, "user").equals(id) ? 1 : 0;
        }
        Map<String, JsonObject> marks = st.bookmarksOf(id);
        JsonObject data = J.o("UserInfo", J.o("UserId", id, "Username", J.s(u, "name"), "UserPhoto", Pois.img(q, "user", id),
                "PhotoIcon", Pois.img(q, "user", id), "UserGrade", J.s(u, "grade"), "FacebookId", J.s(u, "fbId"),
                "BookmarkCouponCount", st.couponBookmarksOf(id).size(), "PurchasedCouponCount", purchased,
                "BookmarkPoiCount", marks.size(), "RegisterCountrySiteId", J.s(u, "homeRegion"), "RegisterCountry", "CN",
                "SSOUserId", "sso-" + id, "UserPreferences", J.o("FacebookAutoPublishApprovedReview", J.at(prefs, 0),
                        "FacebookShareBookmarks", J.at(prefs, 1), "FacebookShareLikes", J.at(prefs, 2))),
                "SNSConnectedUser", snsConnected(u));
        if (!marks.isEmpty()) {
            JsonObject r = st.pois.get(new ArrayList<String>(marks.keySet()).get(marks.size() - 1));
            data.add("Poi", J.o("Id", J.s(r, "id"), "NameLang1", J.s(r, "zh"), "NameLang2", J.s(r, "en"),
                    "Districts", J.o("District", pois.district(r)), "DoorPhotos", J.o("DoorPhoto", pois.doorPhoto(q, r))));
        }
        List<String> saved = new ArrayList<String>(st.couponBookmarksOf(id));
        if (!saved.isEmpty()) {
            JsonObject c = st.coupons.get(saved.get(saved.size() - 1));
            data.add("Coupon", J.o("Id", J.s(c, "id"), "TitleLang1", J.s(c, "titleZh"), "TitleLang2", J.s(c, "titleEn"),
                    "DoorPhotos", J.o("DoorPhoto", J.o("DoorPhotoId", J.s(c, "id"), "UrlLarge", Pois.img(q, "coupon", J.s(c, "id"))))));
        }
        return data;
    }

    /** or.auth.user.forgetpassword: "mails" the account's owner a reset link. */
    JsonObject forgotPassword(Req q) {
        JsonObject u = st.userByName(q.p("email"));
        if (u == null) {
            throw new Fail("504", "No account uses this e-mail address or user name", J.o("Succeed", "0"));
        }
        String email = J.s(u, "email");
        st.messages.add(J.o("kind", "password", "to", email, "user", J.s(u, "id"), "time", Store.now()));
        String shown = email.charAt(0) + "***" + email.substring(email.indexOf('@'));
        return succeed("重设密码的方法已发送到 " + shown + "。", "We have sent a reset link to " + shown + ".");
    }

    /** A new user from the registration form fields; checks them first (a QQ, Weibo or Google+ account signs in without a password). */
    private JsonObject newUser(Req q, boolean needsPassword) {
        String name = q.p("user_name");
        String email = q.p("email");
        if (name.isEmpty() || email.indexOf('@') < 1) {
            throw new Fail("503", "Please fill in a user name and a valid e-mail address", J.o("Succeed", "0"));
        }
        if (needsPassword && q.p("password").length() < 6) {
            throw new Fail("505", "The password needs at least 6 characters", J.o("Succeed", "0"));
        }
        if (st.userByName(name) != null) {
            throw new Fail("501", "This user name is taken", J.o("Succeed", "0"));
        }
        if (st.userByName(email) != null) {
            throw new Fail("502", "This e-mail address is already registered", J.o("Succeed", "0"));
        }
        String id = st.newId();
        JsonObject u = J.o("id", id, "name", name, "password", q.p("password"), "email", email, "fullName", q.p("full_name"),
                "grade", "1", "title", q.p("user_title"), "homeRegion", q.p("home_region_id"), "fbId", "0",
                "birthYears", q.p("birthday_year_range"), "subscriptions", q.p("all_subscriptions") + q.p("subscription2"));
        u.add("sns", new JsonArray());
        u.add("prefs", J.arr(java.util.Arrays.asList("0", "1", "1")));
        u.add("categories", st.defaultCategories(id));
        st.users.put(id, u);
        return u;
    }

    /** or.auth.user.register. */
    JsonObject register(Req q) {
        newUser(q, true);
        return J.o("Succeed", "1");
    }

    // ------------------------------------------------------------------ linked accounts

    private JsonObject userBySns(String type, String snsId) {
        for (JsonObject u : st.users.values()) {
            for (JsonObject s : J.objects(u, "sns")) {
                if (J.s(s, "type").equals(type) && J.s(s, "id").equals(snsId)) {
                    return u;
                }
            }
        }
        return null;
    }

    private static void link(JsonObject u, String type, String id, String token) {
        JsonArray sns = u.getAsJsonArray("sns");
        for (int i = sns.size() - 1; i >= 0; i--) {
            if (J.s(sns.get(i).getAsJsonObject(), "type").equals(type)) {
                sns.remove(i);
            }
        }
        sns.add(J.o("type", type, "id", id, "token", token));
    }

    private static String snsType(String method) {
        return method.contains("qq") ? "QQ" : method.contains("weibo") ? "Weibo" : "GooglePlus";
    }

    /** or.auth.user.gettokenwithfacebook: logs in the linked user, or tells the app how to link. */
    JsonObject facebookToken(Req q) {
        String fbId = q.p("fb_id");
        if (fbId.isEmpty()) {
            throw new Fail("503", "Facebook account missing", J.o("Succeed", "0"));
        }
        if ("1".equals(q.p("logout_current_user"))) {
            st.sessions.remove(q.p("auth_token"));
        }
        JsonObject current = st.user(q);
        JsonObject linked = null;
        for (JsonObject u : st.users.values()) {
            if (fbId.equals(J.s(u, "fbId"))) {
                linked = u;
            }
        }
        JsonObject data = J.o("Succeed", "1", "AccountNotReadyForMapping", "0", "FacebookEmailAlreadyUsed", "0");
        if (linked != null) {
            data.add("Auth", auth(q, current != null ? current : linked));
            data.add("FacebookConnectedUser", J.o("Facebook", J.o("FacebookId", fbId, "FacebookAccessToken", q.p("fb_access_token")),
                    "User", J.o("Id", J.s(linked, "id"), "Grade", J.s(linked, "grade"), "Name", J.s(linked, "name"))));
        } else if (current == null && q.has("fb_email") && st.userByName(q.p("fb_email")) != null) {
            data.addProperty("FacebookEmailAlreadyUsed", "1");
        }
        return data;
    }

    /** or.auth.user.registerwithfacebook. */
    JsonObject facebookRegister(Req q) {
        JsonObject u = newUser(q, true);
        u.addProperty("fbId", q.p("fb_id"));
        return loggedIn(q, u);
    }

    /** or.auth.user.facebookmapaccount. */
    JsonObject facebookMap(Req q) {
        JsonObject u = checkPassword(q);
        for (JsonObject other : st.users.values()) {
            if (q.p("fb_id").equals(J.s(other, "fbId"))) {
                other.addProperty("fbId", "0");
            }
        }
        u.addProperty("fbId", q.p("fb_id"));
        return loggedIn(q, u);
    }

    /** or.auth.user.gettokenwithqq / weibo / gplus: logs in the linked user, or suggests an account. */
    JsonObject snsToken(Req q) {
        String type = snsType(q.method());
        JsonObject linked = userBySns(type, q.p("sns_id"));
        if (linked != null) {
            return J.o("AccountNotReadyForMapping", "0", "Auth", auth(q, linked), "SNSConnectedUser", snsConnected(linked));
        }
        JsonObject byEmail = q.has("sns_email") ? st.userByName(q.p("sns_email")) : null;
        String suggested = q.p("sns_user_name").isEmpty() ? type.toLowerCase(Locale.ROOT) + "user" : q.p("sns_user_name");
        for (int n = 2; st.userByName(suggested) != null; n++) {
            suggested = suggested.replaceAll("\\d+$", "") + n;
        }
        JsonObject data = J.o("AccountNotReadyForMapping", "0", "DefaultSNSEmail", q.p("sns_email"), "SuggestedUsername", suggested,
                "SNSEmailAlreadyUsed", byEmail != null);
        if (byEmail != null) {
            data.add("SNSConnectedUser", J.o("SNS", new JsonArray(), "User", J.o("Email", J.s(byEmail, "email"), "Grade",
                    J.s(byEmail, "grade"), "Id", J.s(byEmail, "id"), "Name", J.s(byEmail, "name"), "SSOUserId", "sso-" + J.s(byEmail, "id"))));
        }
        return data;
    }

    /** or.auth.user.registerwithqq / weibo / gplus. */
    JsonObject snsRegister(Req q) {
        if (userBySns(snsType(q.method()), q.p("sns_id")) != null) {
            throw new Fail("506", "This account is already linked", J.o("Succeed", "0"));
        }
        JsonObject u = newUser(q, false);
        link(u, snsType(q.method()), q.p("sns_id"), q.p("sns_access_token"));
        return loggedIn(q, u);
    }

    /** or.auth.user.gplusmapaccount. */
    JsonObject snsMap(Req q) {
        JsonObject u = checkPassword(q);
        link(u, "GooglePlus", q.p("sns_id"), q.p("sns_access_token"));
        return loggedIn(q, u);
    }

    /** or.user.prefs.setfacebookpublishshare. */
    JsonObject sharePrefs(Req q) {
        JsonObject u = requireUser(q);
        u.add("prefs", J.arr(java.util.Arrays.asList(q.p("fb_publish_review"), q.p("fb_share_bookmarks"), q.p("fb_share_likes"))));
        return succeed("设定已更新。", "Your settings are saved.");
    }

    /** or.auth.user.getssotransittoken: a one-off token the booking pages take. */
    JsonObject transitToken(Req q) {
        JsonObject u = requireUser(q);
        String token = st.newToken("S");
        st.transit.put(token, J.s(u, "id"));
        return J.o("Auth", J.o("SsoTransitToken", token));
    }

    /** or.other.contactus. */
    JsonObject contact(Req q) {
        if (q.p("email").indexOf('@') < 1 || q.p("content").isEmpty()) {
            throw new Fail("503", "Please give your e-mail address and your message", J.o("Succeed", "0"));
        }
        st.messages.add(J.o("kind", "contact", "name", q.p("name"), "from", q.p("email"), "type", q.p("type"),
                "region", q.p("region"), "content", q.p("content"), "time", Store.now()));
        return succeed("谢谢，我们已收到您的留言。", "Thank you: we have your message.");
    }

    /** or.push.senddevicetoken. */
    JsonObject pushToken(Req q) {
        if (!q.has("device_token")) {
            throw new Fail("503", "Device token missing", J.o("Succeed", "0"));
        }
        JsonObject u = st.user(q);
        rememberDevice(q, u == null ? "" : J.s(u, "id"));
        return J.o("Succeed", "1");
    }

    // ------------------------------------------------------------------ bookmarks

    private List<JsonObject> categoriesOf(JsonObject u) {
        return J.objects(u, "categories");
    }

    /** or.user.bookmark.category.getlist. */
    JsonObject categories(Req q) {
        JsonObject u = requireUser(q);
        return J.o("User", J.o("Id", J.s(u, "id")), "Categories", J.list("Category", categoriesOf(u)));
    }

    private JsonObject poi(Req q) {
        JsonObject r = st.pois.get(q.p("poi_id"));
        if (r == null) {
            throw new Fail("43", "No such restaurant", J.o("Succeed", "0"));
        }
        return r;
    }

    /** or.user.bookmark.poi.checkexist. */
    JsonObject bookmarkState(Req q) {
        JsonObject u = requireUser(q);
        JsonObject r = poi(q);
        JsonObject b = st.bookmarksOf(J.s(u, "id")).get(J.s(r, "id"));
        List<String> cats = b == null ? Collections.<String>emptyList() : J.strings(b, "cats");
        return J.o("User", J.o("Id", J.s(u, "id")), "Poi", J.o("Id", J.s(r, "id"), "IsBookmarkExist", b != null,
                "IsPublic", b == null ? "1" : J.s(b, "public"), "CategoryIds", String.join(",", cats)),
                "Categories", J.list("Category", categoriesOf(u)));
    }

    /** or.user.bookmark.poi.add (and edit). */
    JsonObject bookmark(Req q) {
        JsonObject u = requireUser(q);
        JsonObject r = poi(q);
        List<String> known = new ArrayList<String>();
        for (JsonObject c : categoriesOf(u)) {
            known.add(J.s(c, "CategoryId"));
        }
        List<String> cats = q.ids("category_ids");
        cats.retainAll(known);
        Map<String, JsonObject> marks = st.bookmarksOf(J.s(u, "id"));
        JsonObject old = marks.get(J.s(r, "id"));
        boolean edit = old != null && "1".equals(q.p("is_edit"));
        if (!edit) {
            marks.remove(J.s(r, "id")); // a new bookmark goes last, the newest; an edit keeps its place
        }
        String time = edit ? J.s(old, "time") : Store.now();
        marks.put(J.s(r, "id"), J.o("cats", cats, "public", "0".equals(q.p("is_public")) ? "0" : "1", "time", time));
        return J.o("Succeed", "1", "User", J.o("Id", J.s(u, "id")), "Poi", J.o("Id", J.s(r, "id"), "IsBookmarkExist", "1"));
    }

    /** or.user.bookmark.poi.delete. */
    JsonObject unbookmark(Req q) {
        JsonObject u = requireUser(q);
        if (st.bookmarksOf(J.s(u, "id")).remove(q.p("poi_id")) == null) {
            throw new Fail("43", "This restaurant is not bookmarked", J.o("Succeed", "0"));
        }
        return J.o("Succeed", "1");
    }

    /** or.user.bookmark.poi.getlist: newest first, narrowed by category and the refine filters. */
    JsonObject bookmarks(Req q) {
        JsonObject u = requireUser(q);
        List<JsonObject> items = new ArrayList<JsonObject>();
        List<String> wanted = q.ids("poi_category_id");
        for (Map.Entry<String, JsonObject> e : st.bookmarksOf(J.s(u, "id")).entrySet()) {
            JsonObject r = st.pois.get(e.getKey());
            List<String> cats = J.strings(e.getValue(), "cats");
            boolean inCategory = wanted.isEmpty();
            for (String c : wanted) {
                inCategory |= cats.contains(c);
            }
            if (!inCategory || !pois.matches(q, r)) {
                continue;
            }
            JsonObject item = pois.listItem(q, r, null);
            List<JsonObject> all = pois.categoryList(r);
            for (JsonObject c : categoriesOf(u)) {
                if (cats.contains(J.s(c, "CategoryId"))) {
                    all.add(J.o("Id", J.s(c, "CategoryId"), "TypeId", "", "NameLang1", J.s(c, "NameLang1"), "NameLang2", J.s(c, "NameLang2")));
                }
            }
            item.add("Categories", J.list("Category", all));
            item.addProperty("BookmarkIsPublic", J.s(e.getValue(), "public"));
            items.add(0, item);
        }
        return J.o("Pois", J.page("Poi", items, q, 20));
    }

    // ------------------------------------------------------------------ coupons

    private int used(String userId, String couponId) {
        int n = 0;
        for (JsonObject item : st.orderItems) {
            n += J.s(item, "user").equals(userId) && J.s(item, "coupon").equals(couponId) ? 1 : 0;
        }
        return n;
    }

    /** Coupons left in stock, or -1 for an unlimited stock. */
    private int stockLeft(JsonObject c) {
        if (J.b(c, "stockUnlimited")) {
            return -1;
        }
        int left = J.i(c, "stock");
        for (JsonObject item : st.orderItems) {
            left -= J.s(item, "coupon").equals(J.s(c, "id")) ? 1 : 0;
        }
        return Math.max(0, left);
    }

    /** A coupon as the coupon pages read it. */
    JsonObject coupon(Req q, JsonObject c) {
        String id = J.s(c, "id");
        int left = stockLeft(c);
        List<JsonObject> shops = new ArrayList<JsonObject>();
        for (String p : J.strings(c, "pois")) {
            JsonObject r = st.pois.get(p);
            shops.add(J.o("Id", p, "NameLang1", J.s(r, "zh"), "NameLang2", J.s(r, "en"), "Districts", J.o("District", pois.district(r)),
                    "AddressLang1", J.s(r, "addrZh"), "AddressLang2", J.s(r, "addrEn"), "TMPoiId", J.b(r, "booking") ? p : "0",
                    "Phone", J.s(r, "phone")));
        }
        JsonObject chain = st.chains.get(J.s(c, "chain"));
        return J.o("Id", id, "Status", "10", "CouponType", J.s(c, "type"), "ExpireTime", J.s(c, "expire"), "StartTime", J.s(c, "start"),
                "CouponUrl", q.base + "/page/coupon?id=" + id, "CouponUrlLang2", q.base + "/page/coupon?id=" + id + "&lang=2",
                "IsMobileAccepted", J.s(c, "mobile"), "IsExclusive", J.s(c, "exclusive"), "TitleLang1", J.s(c, "titleZh"),
                "TitleLang2", J.s(c, "titleEn"), "SubTitleLang1", J.s(c, "subZh"), "SubTitleLang2", J.s(c, "subEn"),
                "DescLang1", J.s(c, "descZh"), "DescLang2", J.s(c, "descEn"), "IntroLang1", J.s(c, "introZh"), "IntroLang2", J.s(c, "introEn"),
                "DoorPhotos", J.o("DoorPhoto", J.o("DoorPhotoId", id, "UrlLarge", Pois.img(q, "coupon", id))),
                "RedemptionInstructionLang1", J.s(c, "instrZh"), "RedemptionInstructionLang2", J.s(c, "instrEn"),
                "TcLang1", J.s(c, "tcZh"), "TcLang2", J.s(c, "tcEn"), "OriginalPrice", J.s(c, "original"),
                "DiscountPercentage", J.s(c, "discountPct"), "DiscountPrice", J.s(c, "discountPrice"),
                "DiscountTextLang1", J.s(c, "discountZh"), "DiscountTextLang2", J.s(c, "discountEn"),
                "StockLang1", left < 0 ? "" : "尚余" + left + "张", "StockLang2", left < 0 ? "" : left + " left",
                "Stock", left < 0 ? "" : String.valueOf(left), "IsGuest", J.s(c, "guest"), "MaxQuotaPerUser", J.s(c, "maxPerUser"),
                "IsStockUnlimited", J.b(c, "stockUnlimited"), "DisplayStockWhenLessEqualTo", "10",
                "IsMaxQuotaPerUserUnlimited", J.b(c, "perUserUnlimited"), "RedeemMethodId", J.s(c, "redeemMethod"),
                "Pois", J.list("Poi", shops), "Chains", chain == null ? null : J.o("Chain", J.o("ChainId", J.s(chain, "id"),
                        "NameLang1", J.s(chain, "zh"), "NameLang2", J.s(chain, "en"))),
                "DisplayNameForMultiplePois", shops.size() < 2 ? null : J.o("NameLang1", chain == null ? shops.size() + "间餐厅" : J.s(chain, "zh"),
                        "NameLang2", chain == null ? shops.size() + " restaurants" : J.s(chain, "en")));
    }

    private JsonObject findCoupon(Req q) {
        JsonObject c = st.coupons.get(q.p("coupon_id"));
        if (c == null) {
            throw new Fail("43", "No such coupon", J.o("Succeed", "0"));
        }
        return c;
    }

    /** or.coupon.getlist: free (is_paid=0) or paid coupons of the region, narrowed like restaurants. */
    JsonObject coupons(Req q) {
        Req shops = q.without("keyword", "search_type");
        String kw = q.p("keyword").toLowerCase(Locale.ROOT);
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject c : st.coupons.values()) {
            if (!Pois.active(c) || J.b(c, "paid") != "1".equals(q.p("is_paid"))
                    || (q.has("redeem_method_id") && !q.ids("redeem_method_id").contains(J.s(c, "redeemMethod")))) {
                continue;
            }
            boolean shop = false;
            boolean text = kw.isEmpty() || (J.s(c, "titleZh") + J.s(c, "titleEn") + J.s(c, "descZh") + J.s(c, "descEn")).toLowerCase(Locale.ROOT).contains(kw);
            for (String p : J.strings(c, "pois")) {
                JsonObject r = st.pois.get(p);
                boolean here = pois.matches(shops, r) && (!"1".equals(q.p("is_tm_poi")) || J.b(r, "booking"));
                shop |= here;
                if (here && !text) {
                    Req named = new Req(q.base);
                    named.params.put("keyword", kw);
                    text = pois.matches(named, r);
                }
            }
            if (shop && text) {
                items.add(coupon(q, c));
            }
        }
        return J.o("Coupons", J.page("Coupon", items, q, 20));
    }

    /** or.coupon.getdetail. */
    JsonObject couponDetail(Req q) {
        return J.o("Coupons", J.list("Coupon", Collections.singletonList(coupon(q, findCoupon(q)))));
    }

    /**
     * How many more times the user may redeem it: a voucher's bought, unused order items, else (a coupon, or a voucher
     * not yet bought) the stock and per-user quota left.
     */
    private String remaining(JsonObject u, JsonObject c) {
        if (J.b(c, "paid")) {
            int unused = 0;
            for (JsonObject o : st.orderItems) {
                unused += J.s(o, "user").equals(J.s(u, "id")) && J.s(o, "coupon").equals(J.s(c, "id")) && J.s(o, "redeemed").isEmpty() ? 1 : 0;
            }
            if (unused > 0) {
                return String.valueOf(unused);
            }
        }
        int left = stockLeft(c);
        if (left == 0) {
            return "0";
        }
        if (J.b(c, "perUserUnlimited")) {
            return left < 0 ? "99" : String.valueOf(left);
        }
        return String.valueOf(Math.max(0, J.i(c, "maxPerUser") - used(J.s(u, "id"), J.s(c, "id"))));
    }

    /** or.coupon.precheck: how many more times the user may redeem it. */
    JsonObject precheck(Req q) {
        JsonObject u = requireUser(q);
        JsonObject c = findCoupon(q);
        return J.o("Coupon", J.o("Id", J.s(c, "id"), "RemainingUserQuota", remaining(u, c)));
    }

    /** or.user.coupon.redeem: the shop's passcode (typed, or read from its QR code) redeems it. */
    JsonObject redeem(Req q) {
        JsonObject u = requireUser(q);
        JsonObject c = findCoupon(q);
        if (!Pois.active(c)) {
            throw new Fail("708", "This coupon can't be used now", J.o("Succeed", "0"));
        }
        if (!J.s(c, "passcode").equals(q.p("redeem_code"))) {
            throw new Fail("707", "Wrong passcode", J.o("Succeed", "0"));
        }
        JsonObject item = null;
        if (J.b(c, "paid")) {
            for (JsonObject o : st.orderItems) {
                if (J.s(o, "id").equals(q.p("coupon_order_item_id")) && J.s(o, "user").equals(J.s(u, "id"))
                        && J.s(o, "coupon").equals(J.s(c, "id")) && J.s(o, "redeemed").isEmpty()) {
                    item = o;
                }
            }
            if (item == null) {
                throw new Fail("708", "This voucher is used or isn't yours", J.o("Succeed", "0"));
            }
        } else {
            if (stockLeft(c) == 0) {
                throw new Fail("705", "This coupon is sold out", J.o("Succeed", "0"));
            }
            if ("0".equals(remaining(u, c))) {
                throw new Fail("706", "You have used this coupon as often as allowed", J.o("Succeed", "0"));
            }
            item = J.o("id", st.newId(), "user", J.s(u, "id"), "coupon", J.s(c, "id"), "purchased", "");
            st.orderItems.add(item);
        }
        JsonObject r = st.pois.get(J.strings(c, "pois").get(0));
        item.addProperty("redeemed", Store.now());
        item.addProperty("poi", J.s(r, "id"));
        item.addProperty("manual", q.p("is_manual_input"));
        return J.o("Succeed", "1", "Redeem", J.o("CouponOrderItemId", J.s(item, "id"), "RedeemTime", J.s(item, "redeemed"),
                "RedeemPoi", J.o("Id", J.s(r, "id"), "NameLang1", J.s(r, "zh"), "NameLang2", J.s(r, "en"),
                        "Districts", J.o("District", pois.district(r)))));
    }

    /** or.user.coupon.orderitem.getlist: the user's bought vouchers and redeemed coupons, newest first. */
    JsonObject orderItems(Req q) {
        JsonObject u = requireUser(q);
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject o : st.orderItems) {
            if (J.s(o, "user").equals(J.s(u, "id"))) {
                items.add(0, J.o("CouponOrderItemId", J.s(o, "id"), "Status", J.s(o, "redeemed").isEmpty() ? "0" : "1",
                        "RedeemTime", J.s(o, "redeemed"), "PurchaseTime", J.s(o, "purchased"), "Coupon", coupon(q, st.coupons.get(J.s(o, "coupon")))));
            }
        }
        return J.o("CouponOrderItems", J.page("CouponOrderItem", items, q, 20));
    }

    /** or.user.bookmark.coupon.add: IsBookmarkExist tells whether it was bookmarked already. */
    JsonObject bookmarkCoupon(Req q) {
        JsonObject u = requireUser(q);
        JsonObject c = findCoupon(q);
        boolean added = st.couponBookmarksOf(J.s(u, "id")).add(J.s(c, "id"));
        return J.o("Succeed", "1", "Coupon", J.o("Id", J.s(c, "id"), "IsBookmarkExist", !added), "User", J.o("Id", J.s(u, "id")));
    }

    /** or.user.bookmark.coupon.delete. */
    JsonObject unbookmarkCoupon(Req q) {
        JsonObject u = requireUser(q);
        if (!st.couponBookmarksOf(J.s(u, "id")).remove(q.p("coupon_id"))) {
            throw new Fail("43", "This coupon is not bookmarked", J.o("Succeed", "0"));
        }
        return J.o("Succeed", "1");
    }

    /** or.user.bookmark.coupon.getlist. */
    JsonObject bookmarkedCoupons(Req q) {
        JsonObject u = requireUser(q);
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (String id : st.couponBookmarksOf(J.s(u, "id"))) {
            items.add(0, coupon(q, st.coupons.get(id)));
        }
        return J.o("Coupons", J.page("Coupon", items, q, 20));
    }

}
