package com.norvitix.stub.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the stand-in API server (see ApiServer). What the server hands out besides the API: plain placeholder pictures (door photos, photos,
 * icons, ...; one solid colour each, told apart by kind and id) and the plain web pages the app
 * opens (about us, table booking, awards, promotions, restaurant, coupon and hot news pages).
 */
final class Web {
    /** Muted colours that dark and light text both read on. */
    private static final int[] PALETTE = { 0xc0776b, 0xc49a5a, 0xa8a85c, 0x7fa866, 0x5fa88a, 0x5e9fae, 0x6b85c0,
            0x8a73bd, 0xb06ea8, 0x9c8f80, 0x7d9aa0, 0xb88a6e };

    private final Store st;

    Web(Store st) {
        this.st = st;
    }

    /** A PNG of one solid colour, chosen from the picture's kind and id. */
    static byte[] placeholder(String kind, String id) {
        int size = "icon".equals(kind) || "logo".equals(kind) ? 96 : "user".equals(kind) ? 64 : 0;
        int w = size > 0 ? size : 480;
        int h = size > 0 ? size : 360;
        return png(w, h, PALETTE[Math.floorMod(kind.hashCode() * 31 + id.hashCode(), PALETTE.length)]);
    }

    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String p(String text) {
        return "<p>" + esc(text) + "</p>";
    }

    /** A page by name, or null when there is none. */
    String page(String name, Req q) {
        boolean en = "2".equals(q.p("lang"));
        JsonObject r = st.pois.get(q.has("poi") ? q.p("poi") : q.p("id"));
        switch (name) {
            case "aboutus":
                return html(en ? "About us" : "关于我们", p(en ? "A restaurant guide to Shanghai and Beijing: search, read reviews, book tables and use coupons."
                        : "上海和北京的餐厅指南：找餐厅、看食评、网上订座、使用优惠券。") + p(st.pois.size() + (en ? " restaurants, " : " 间餐厅，")
                        + st.reviews.size() + (en ? " reviews." : " 篇食评。")));
            case "tablemap": {
                if (r == null) {
                    return null;
                }
                String user = null;
                for (String v : q.params.values()) {
                    user = user == null && st.transit.containsKey(v) ? J.s(st.users.get(st.transit.get(v)), "name") : user;
                }
                return html((en ? "Book a table: " : "网上订座：") + J.s(r, en ? "en" : "zh"),
                        p(J.s(r, en ? "addrEn" : "addrZh") + " · " + J.s(r, "phone"))
                        + (user == null ? "" : p((en ? "Signed in as " : "已登录：") + user))
                        + "<form><label>" + (en ? "Date" : "日期") + " <input type=\"date\" name=\"date\"></label> <label>"
                        + (en ? "Time" : "时间") + " <input type=\"time\" name=\"time\"></label> <label>" + (en ? "Guests" : "人数")
                        + " <input type=\"number\" name=\"people\" value=\"2\"></label> <button>" + (en ? "Book" : "订座") + "</button></form>");
            }
            case "award": {
                StringBuilder list = new StringBuilder("<ul>");
                for (JsonObject a : st.pois.values()) {
                    if (!J.s(a, "award").isEmpty()) {
                        list.append("<li>").append(esc(J.s(a, en ? "en" : "zh"))).append(" — ")
                                .append("20".equals(J.s(a, "award")) ? (en ? "Winner" : "得奖") : (en ? "Finalist" : "入围")).append("</li>");
                    }
                }
                return html(en ? "Food awards" : "美食大奖", list.append("</ul>").toString());
            }
            case "promotion":
                return r == null ? null : html(J.s(r, en ? "en" : "zh"), p(en ? "10% off when paying by card." : "刷卡享九折。"));
            case "poi":
                return r == null ? null : html(J.s(r, en ? "en" : "zh"), p(J.s(r, en ? "addrEn" : "addrZh")) + p(J.s(r, "phone"))
                        + p(J.at((JsonArray) r.get("hours"), en ? 1 : 0)));
            case "coupon": {
                JsonObject c = st.coupons.get(q.p("id"));
                return c == null ? null : html(J.s(c, en ? "titleEn" : "titleZh"), p(J.s(c, en ? "descEn" : "descZh")) + p(J.s(c, en ? "tcEn" : "tcZh")));
            }
            case "hotnews": {
                JsonObject n = st.hotNews.get(q.p("id"));
                return n == null ? null : html(J.s(n, "title"), p(J.s(n, "body")) + "<p>" + J.s(n, "mainBody") + "</p>");
            }
            default:
                return null;
        }
    }
}
