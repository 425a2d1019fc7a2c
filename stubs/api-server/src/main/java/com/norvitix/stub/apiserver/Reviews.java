package com.norvitix.stub.apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in API server (see ApiServer). Reviews and photos: the lists (latest reviews with their filters, a restaurant's reviews and
 * photos), single ones, likes counted once per user, the write-review code lists, and reviews and
 * photos submitted in multipart requests chained by ReviewPendingId, which are listed once
 * complete.
 */
final class Reviews {
    /** The shortest review the server takes, counted the way the app counts it. */
    static final int MIN_REVIEW_LENGTH = 80;

    private final Store st;
    private final Pois pois;
    private final Accounts accounts;

    Reviews(Store st, Pois pois, Accounts accounts) {
        this.st = st;
        this.pois = pois;
        this.accounts = accounts;
    }

    private JsonObject codeNames(String table, String id) {
        for (JsonElement row : st.data.getAsJsonObject("writeReview").getAsJsonArray(table)) {
            if (J.at(row.getAsJsonArray(), 0).equals(id)) {
                return Store.code(row, "Id");
            }
        }
        return J.o("NameLang1", "", "NameLang2", "");
    }

    private String offerNames(JsonObject rv, String lang) {
        List<String> names = new ArrayList<String>();
        for (String id : J.strings(rv, "offers")) {
            names.add(J.s(codeNames("DiningOffers", id), lang));
        }
        if (!J.s(rv, "offerRemark").isEmpty()) {
            names.add(J.s(rv, "offerRemark"));
        }
        return String.join(", ", names);
    }

    JsonObject reviewItem(Req q, JsonObject rv, boolean single) {
        JsonObject r = st.pois.get(J.s(rv, "poi"));
        JsonObject u = st.users.get(J.s(rv, "user"));
        List<String> scores = new ArrayList<String>(J.strings(rv, "scores"));
        while (scores.size() < 5) {
            scores.add("");
        }
        List<JsonObject> photos = new ArrayList<JsonObject>();
        for (JsonObject p : st.photos) {
            if (J.s(p, "review").equals(J.s(rv, "id"))) {
                JsonObject item = pois.photoItem(q, p);
                photos.add(J.o("Id", J.s(p, "id"), "UrlLarge", J.s(item, "UrlLarge"), "Caption", J.s(p, "caption"),
                        "DishName", J.s(p, "dish"), "SubmitTime", J.s(p, "time"), "SubmitTimeLang2", J.s(p, "time"),
                        "Flag", J.s(p, "flag"), "Tag", "[IMG" + J.s(p, "pos") + "]"));
            }
        }
        JsonObject method = codeNames("DiningMethods", J.s(rv, "method"));
        JsonObject day = codeNames("DayCategories", J.s(rv, "dayCat"));
        String date = J.s(rv, "time").length() >= 10 ? J.s(rv, "time").substring(0, 10) : J.s(rv, "time");
        JsonObject item = J.o("Id", J.s(rv, "id"), "Title", J.s(rv, "title"), "Body", J.s(rv, "body"), "SubmitTime", date,
                "SubmitTimeLang2", date, "EditorChoice", J.s(rv, "editor"), "IsTastingEvent", "0", "ScoreSmile", J.s(rv, "smile"),
                "RatingUpCount", J.i(rv, "likes"), "OtherInfo", "", "PoiId", J.s(r, "id"), "PoiName", J.s(r, "zh"),
                "PoiDistrict", J.s(st.districts.get(J.s(r, "district")), "zh"), "Users", J.o("User", pois.userItem(q, u)),
                "NoScore", J.s(rv, "smile").isEmpty() ? "1" : "0", "Score1", scores.get(0), "Score2", scores.get(1),
                "Score3", scores.get(2), "Score4", scores.get(3), "Score5", scores.get(4),
                "DayCategoryLang1", J.s(day, "NameLang1"), "DayCategoryLang2", J.s(day, "NameLang2"),
                "DiningMethod", J.s(rv, "method"), "DiningMethodLang1", J.s(method, "NameLang1"), "DiningMethodLang2", J.s(method, "NameLang2"),
                "WaitTime", J.s(rv, "wait"), "MealDate", J.s(rv, "meal"), "DiningOffersLang1", offerNames(rv, "NameLang1"),
                "DiningOffersLang2", offerNames(rv, "NameLang2"), "Price", J.s(rv, "price"),
                "PriceDescription", J.s(rv, "price").isEmpty() ? "" : "¥" + J.s(rv, "price"),
                "PriceTypes", J.o("PriceType", codeNames("PriceTypes", J.s(rv, "priceType"))),
                "Photos", J.list("Photo", photos), "Tags", J.o("Tag", J.s(rv, "tag")));
        if (single) {
            item.add("Poi", J.one(J.o("Id", J.s(r, "id"), "NameLang1", J.s(r, "zh"), "NameLang2", J.s(r, "en"))));
        }
        return item;
    }

    private List<JsonObject> published() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject rv : st.reviews) {
            if ("published".equals(J.s(rv, "status"))) {
                out.add(rv);
            }
        }
        out.sort(Comparator.comparing((JsonObject rv) -> J.s(rv, "time")).reversed());
        return out;
    }

    /** or.review.getlist: the region's latest reviews; editor's choice, pro reviewers, smile or cry. */
    JsonObject latest(Req q) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject rv : published()) {
            JsonObject r = st.pois.get(J.s(rv, "poi"));
            String smile = q.p("smile");
            if ((q.has("region_id") && !q.p("region_id").equals(J.s(r, "region")))
                    || ("recommend".equals(q.p("reviewtype")) && !"1".equals(J.s(rv, "editor")))
                    || ("smile".equals(smile) && !"1".equals(J.s(rv, "smile"))) || ("cry".equals(smile) && !"-1".equals(J.s(rv, "smile")))
                    || ("experienced".equals(q.p("membertype")) && J.i(st.users.get(J.s(rv, "user")), "grade") < 2)) {
                continue;
            }
            items.add(reviewItem(q, rv, false));
        }
        return J.o("Reviews", J.page("Review", items, q, 20));
    }

    /** or.poi.getreview. */
    JsonObject ofPoi(Req q) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject rv : published()) {
            if (J.s(rv, "poi").equals(q.p("poi_id"))) {
                items.add(reviewItem(q, rv, false));
            }
        }
        return J.o("Reviews", J.page("Review", items, q, 20));
    }

    private JsonObject find(List<JsonObject> in, String id, String what) {
        for (JsonObject o : in) {
            if (J.s(o, "id").equals(id) && !"draft".equals(J.s(o, "status")) && !"pending".equals(J.s(o, "status")) && !J.b(o, "hidden")) {
                return o;
            }
        }
        throw new Fail("43", "No such " + what);
    }

    /** or.review.getdetail. */
    JsonObject detail(Req q) {
        return J.o("Reviews", J.o("Review", reviewItem(q, find(st.reviews, q.p("review_id"), "review"), true)));
    }

    /** A like, counted once per user. */
    private JsonObject like(Req q, List<JsonObject> in, String kind, String id) {
        JsonObject u = accounts.requireUser(q);
        JsonObject o = find(in, id, kind);
        boolean before = !st.likes.add(kind + ":" + id + ":" + J.s(u, "id"));
        if (!before) {
            o.addProperty("likes", J.i(o, "likes") + 1);
        }
        String name = "review".equals(kind) ? "Review" : "Photo";
        return J.o(name, J.o("Id", id, "IsRateUpBefore", before, "RateUpSucceed", !before, "RatingUpCount", J.i(o, "likes")),
                "User", J.o("Id", J.s(u, "id")));
    }

    /** or.review.doratingup. */
    JsonObject likeReview(Req q) {
        return like(q, st.reviews, "review", q.p("review_id"));
    }

    /** or.photo.doratingup. */
    JsonObject likePhoto(Req q) {
        return like(q, st.photos, "photo", q.p("photo_id"));
    }

    /** or.poi.getphoto: one photo (photo_id), or a restaurant's, newest or most liked first. */
    JsonObject photos(Req q) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        if (q.has("photo_id")) {
            items.add(pois.photoItem(q, find(st.photos, q.p("photo_id"), "photo")));
        } else {
            List<JsonObject> list = pois.photosOf(q.p("poi_id"));
            if ("ratingup".equals(q.p("order_by"))) {
                list.sort(Comparator.comparingInt((JsonObject p) -> -J.i(p, "likes")));
            }
            for (JsonObject p : list) {
                items.add(pois.photoItem(q, p));
            }
        }
        return J.o("Photos", J.page("Photo", items, q, 20));
    }

    /** or.code.getwritereview. */
    JsonObject codes(Req q) {
        JsonObject data = new JsonObject();
        JsonObject tables = st.data.getAsJsonObject("writeReview");
        for (String table : tables.keySet()) {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement row : tables.getAsJsonArray(table)) {
                rows.add(Store.code(row, "Id"));
            }
            String item = table.endsWith("ies") ? table.substring(0, table.length() - 3) + "y" : table.substring(0, table.length() - 1);
            data.add(table, J.list(item, rows));
        }
        return data;
    }

    /** The review's length as the app counts it: without smileys, image tags and white space. */
    static int textLength(String body) {
        String s = body;
        for (String smiley : Arrays.asList(":chopstick:", ":bowl:", ":mad:", ":D", ":(", ":huffy:", ":o", ":)", ":P")) {
            s = s.replace(smiley, "");
        }
        return s.replaceAll("\\[IMG:\\d+\\]", "").replaceAll("\\s", "").length();
    }

    /** The photo that comes with a submission, if any; hidden until its review is published. */
    private void addPhoto(Req q, JsonObject u, JsonObject r, String reviewId, boolean hidden) {
        byte[] image = q.files.get("image");
        if (image == null || image.length == 0) {
            return;
        }
        String id = st.newId();
        st.uploads.put(id, image);
        st.photos.add(J.o("id", id, "poi", J.s(r, "id"), "user", J.s(u, "id"), "review", reviewId, "pos", q.p("photo_pos"),
                "dish", q.p("dish_name"), "caption", q.p("photo_caption"), "flag", q.p("photo_rating_id"), "type", q.p("photo_type_id"),
                "time", Store.now(), "likes", 0, "hidden", hidden));
    }

    private JsonObject chain(Req q) {
        JsonObject sub = st.pending.get(q.p("review_pending_id"));
        if (sub == null) {
            throw new Fail("43", "Unknown ReviewPendingId");
        }
        return sub;
    }

    /** or.review.dosubmit: the first request makes the review, each carries at most one photo. */
    JsonObject submitReview(Req q) {
        JsonObject u = accounts.requireUser(q);
        JsonObject r = st.pois.get(q.p("poi_id"));
        if (r == null) {
            throw new Fail("43", "No such restaurant");
        }
        boolean draft = "1".equals(q.p("is_draft"));
        String pendingId = q.p("review_pending_id");
        JsonObject sub;
        if (pendingId.isEmpty()) {
            if (!draft && textLength(q.p("body")) < MIN_REVIEW_LENGTH) {
                throw new Fail("405", "A review needs at least " + MIN_REVIEW_LENGTH + " characters");
            }
            boolean noScore = !"0".equals(q.p("no_score"));
            List<String> offers = q.ids("dining_offers");
            JsonObject rv = J.o("id", st.newId(), "poi", J.s(r, "id"), "user", J.s(u, "id"), "title", q.p("title"), "body", q.p("body"),
                    "smile", noScore ? "" : q.p("score_smile"), "scores", noScore ? Collections.emptyList()
                            : Arrays.asList(q.p("score1"), q.p("score2"), q.p("score3"), q.p("score4"), q.p("score5")),
                    "time", Store.now(), "editor", "0", "method", q.p("dining_method_id"), "price", q.p("price"),
                    "priceType", q.p("price_type_id"), "dayCat", q.p("special_day_id"), "wait", q.p("waiting_time"),
                    "meal", q.p("meal_date"), "offers", offers, "offerRemark", q.p("dining_offer_remark"), "tag", q.p("tag"),
                    "likes", 0, "status", "pending");
            st.reviews.add(rv);
            pendingId = st.newToken("R");
            sub = J.o("review", J.s(rv, "id"), "count", q.num("photo_count", 0), "received", 0);
            st.pending.put(pendingId, sub);
        } else {
            sub = chain(q);
        }
        JsonObject rv = find(st.reviews, J.s(sub, "review"), "review", true);
        if (q.files.containsKey("image")) {
            addPhoto(q, u, r, J.s(rv, "id"), true);
            sub.addProperty("received", J.i(sub, "received") + 1);
        }
        boolean complete = J.i(sub, "received") >= J.i(sub, "count");
        if (complete) {
            rv.addProperty("status", draft ? "draft" : "published");
            rv.addProperty("time", Store.now());
            for (JsonObject p : st.photos) {
                if (J.s(p, "review").equals(J.s(rv, "id"))) {
                    p.addProperty("hidden", draft);
                }
            }
            st.pending.remove(pendingId);
        }
        return J.o("ReviewPendingId", pendingId, "IsReviewApproved", complete && !draft ? "1" : "0");
    }

    private JsonObject find(List<JsonObject> in, String id, String what, boolean any) {
        for (JsonObject o : in) {
            if (J.s(o, "id").equals(id)) {
                return o;
            }
        }
        throw new Fail("43", "No such " + what);
    }

    /** or.photo.dosubmit: photos of a restaurant, one per request, chained by ReviewPendingId; listed once all have come. */
    JsonObject submitPhoto(Req q) {
        JsonObject u = accounts.requireUser(q);
        JsonObject r = st.pois.get(q.p("poi_id"));
        if (r == null) {
            throw new Fail("43", "No such restaurant");
        }
        if (!q.files.containsKey("image")) {
            throw new Fail("503", "No photo in the request");
        }
        String pendingId = q.p("review_pending_id");
        JsonObject sub;
        if (pendingId.isEmpty()) {
            pendingId = st.newToken("P");
            sub = J.o("count", q.num("photo_count", 1), "received", 0);
            st.pending.put(pendingId, sub);
        } else {
            sub = chain(q);
        }
        addPhoto(q, u, r, "", true);
        st.photos.get(st.photos.size() - 1).addProperty("chain", pendingId);
        sub.addProperty("received", J.i(sub, "received") + 1);
        if (J.i(sub, "received") >= J.i(sub, "count")) {
            st.pending.remove(pendingId);
            for (JsonObject p : st.photos) {
                if (pendingId.equals(J.s(p, "chain"))) {
                    p.addProperty("hidden", false);
                }
            }
        }
        return J.o("ReviewPendingId", pendingId);
    }

}
