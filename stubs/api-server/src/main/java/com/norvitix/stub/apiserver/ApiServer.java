package com.norvitix.stub.apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's API server, which can't be reached here: a small working replacement on
 * the JDK's HttpServer. It answers every method the app calls (api.htm, Sr1Api.htm, Sr2Api.htm,
 * CodeGetAllApi.htm and ReviewDoSubmitApi.htm under /api/, each call naming a method) from the
 * data set it ships, checks each call's api_sig (the key and scheme of stubs/crypto's Signer) and
 * api_token (issued by or.auth.api.gettoken), serves placeholder pictures under /img/ and plain
 * pages under /page/. Run alone: java ... com.norvitix.stub.apiserver.ApiServer [port [host]].
 * Settings (system properties, read at each call): norvitix.api.maintenance=true answers every call
 * with error 20000 (system maintenance); norvitix.api.minimumVersion raises the oldest app version
 * the server still serves (data.json's version.minimum); norvitix.api.forgetToken names an API
 * token the server forgets, as when a token expires.
 */
public final class ApiServer {
    /** The stand-in's signing key, the same as stubs/crypto's Signer. */
    static final String KEY = "norvitix-stand-in-signing-key-1";
    private static final List<String> ENDPOINTS = Arrays.asList("/api/api.htm", "/api/Sr1Api.htm", "/api/Sr2Api.htm",
            "/api/CodeGetAllApi.htm", "/api/ReviewDoSubmitApi.htm");

    private final HttpServer http;
    private final Store store = new Store();
    private final Web web = new Web(store);
    private final Map<String, Function<Req, JsonObject>> methods = new HashMap<String, Function<Req, JsonObject>>();

    private ApiServer(HttpServer http) {
        this.http = http;
        Pois pois = new Pois(store);
        Accounts accounts = new Accounts(store, pois);
        Reviews reviews = new Reviews(store, pois, accounts);
        Content content = new Content(store, pois);
        methods.put("or.auth.api.gettoken", content::token);
        methods.put("or.server.getconfig", content::config);
        methods.put("or.ad.indexitem.getlist", content::index);
        methods.put("or.code.getall", content::codes);
        for (String list : new String[] { "category", "pricetype", "tag", "minpricerange", "maxpricerange" }) {
            methods.put("or.code.buffet." + list + ".getlist", content::buffetCodes);
        }
        for (String list : new String[] { "category", "condition", "food", "minpricerange", "maxpricerange" }) {
            methods.put("or.code.hotpot." + list + ".getlist", content::hotpotCodes);
        }
        methods.put("or.hotnews.getlist", content::news);
        methods.put("or.hotnews.getdetail", content::newsItem);
        methods.put("or.poi.getlist", pois::list);
        methods.put("or.poi.getlistbylocation", pois::list);
        methods.put("or.poi.getdetail", pois::detail);
        methods.put("or.poi.getsearchtipsallownearby", pois::tips);
        methods.put("or.poi.getsearchtips", pois::tips);
        methods.put("or.chart.toprestaurants", q -> pois.chart(q, false));
        methods.put("or.chart.jumprestaurants", q -> pois.chart(q, true));
        methods.put("or.buffet.getlist", pois::buffets);
        methods.put("or.buffet.getdetail", pois::buffet);
        methods.put("or.hotpot.getlist", pois::hotpots);
        methods.put("or.hotpot.getdetail", pois::hotpot);
        methods.put("or.auth.user.gettoken", accounts::login);
        methods.put("or.auth.user.droptoken", accounts::logout);
        methods.put("or.user.getinfo", accounts::info);
        methods.put("or.auth.user.forgetpassword", accounts::forgotPassword);
        methods.put("or.auth.user.register", accounts::register);
        methods.put("or.other.contactus", accounts::contact);
        methods.put("or.user.prefs.setfacebookpublishshare", accounts::sharePrefs);
        methods.put("or.auth.user.gettokenwithfacebook", accounts::facebookToken);
        methods.put("or.auth.user.registerwithfacebook", accounts::facebookRegister);
        methods.put("or.auth.user.facebookmapaccount", accounts::facebookMap);
        for (String sns : new String[] { "qq", "weibo", "gplus" }) {
            methods.put("or.auth.user.gettokenwith" + sns, accounts::snsToken);
            methods.put("or.auth.user.registerwith" + sns, accounts::snsRegister);
        }
        methods.put("or.auth.user.gplusmapaccount", accounts::snsMap);
        methods.put("or.auth.user.getssotransittoken", accounts::transitToken);
        methods.put("or.user.bookmark.category.getlist", accounts::categories);
        methods.put("or.user.bookmark.poi.checkexist", accounts::bookmarkState);
        methods.put("or.user.bookmark.poi.add", accounts::bookmark);
        methods.put("or.user.bookmark.poi.delete", accounts::unbookmark);
        methods.put("or.user.bookmark.poi.getlist", accounts::bookmarks);
        methods.put("or.coupon.getlist", accounts::coupons);
        methods.put("or.coupon.getdetail", accounts::couponDetail);
        methods.put("or.coupon.precheck", accounts::precheck);
        methods.put("or.user.coupon.redeem", accounts::redeem);
        methods.put("or.user.coupon.orderitem.getlist", accounts::orderItems);
        methods.put("or.user.bookmark.coupon.add", accounts::bookmarkCoupon);
        methods.put("or.user.bookmark.coupon.delete", accounts::unbookmarkCoupon);
        methods.put("or.user.bookmark.coupon.getlist", accounts::bookmarkedCoupons);
        methods.put("or.push.senddevicetoken", accounts::pushToken);
        methods.put("or.review.getlist", reviews::latest);
        methods.put("or.poi.getreview", reviews::ofPoi);
        methods.put("or.review.getdetail", reviews::detail);
        methods.put("or.review.doratingup", reviews::likeReview);
        methods.put("or.photo.doratingup", reviews::likePhoto);
        methods.put("or.poi.getphoto", reviews::photos);
        methods.put("or.code.getwritereview", reviews::codes);
        methods.put("or.review.dosubmit", reviews::submitReview);
        methods.put("or.photo.dosubmit", reviews::submitPhoto);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a server on host:port (port 0: a free one). */
    public static ApiServer start(String host, int port) throws IOException {
        ApiServer server = new ApiServer(HttpServer.create(new InetSocketAddress(host, port), 0));
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 1 ? args[1] : "127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String host = "http://" + (args.length > 1 ? args[1] : "127.0.0.1") + ":" + server.port();
        System.out.println("API server stand-in on " + host + " (point the app at it with -Dnorvitix.api.host=" + host + ")");
    }

    /** The signature of a call's parameters: HMAC-SHA256 in hex over name=value pairs sorted by name (see Signer). */
    static String sign(Map<String, String> params) {
        try {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
                if (!"api_sig".equals(e.getKey())) {
                    text.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
                }
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (UnsupportedEncodingException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers one API call: checks its signature and token, then runs its method. */
    JsonObject call(Req q) {
        String method = q.method();
        synchronized (store) {
            try {
                if (Boolean.getBoolean("norvitix.api.maintenance")) {
                    throw new Fail("20000", "System maintenance");
                }
                store.apiTokens.remove(System.getProperty("norvitix.api.forgetToken", ""));
                if (!sign(q.params).equals(q.p("api_sig"))) {
                    throw new Fail("41", "Invalid API Signature");
                }
                if (!"or.auth.api.gettoken".equals(method) && !store.apiTokens.containsKey(q.p("api_token"))) {
                    throw new Fail("40", "Invalid API Token");
                }
                Function<Req, JsonObject> handler = methods.get(method);
                if (handler == null) {
                    throw new Fail("42", "Unknown method " + method);
                }
                JsonObject data = handler.apply(q);
                if (data == null) {
                    throw new Fail("43", "Not found");
                }
                JsonElement checksum = data.remove("_checksum");
                JsonElement status = data.remove("_status");
                JsonObject reply = J.ok(method, checksum == null ? "" : checksum.getAsString(), data);
                if (status != null) {
                    reply.getAsJsonObject("Root").getAsJsonArray("System").get(0).getAsJsonObject().add("Status", status);
                }
                System.out.println("[api-server] " + method + " -> " + (status == null ? "200" : status.getAsString()));
                return reply;
            } catch (Fail f) {
                System.out.println("[api-server] " + method + " -> error " + f.id + " " + f.getMessage());
                return J.error(method, f.id, f.getMessage(), f.data);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            Req q = new Req("http://" + (host != null ? host : "127.0.0.1:" + port()));
            parseForm(ex.getRequestURI().getRawQuery(), q);
            if (ENDPOINTS.contains(path)) {
                readBody(ex, q);
                send(ex, 200, "application/json; charset=utf-8", call(q).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/img/[a-z]+/[^/]+\\.png")) {
                send(ex, 200, "image/png", Web.placeholder(path.split("/")[2], name(path)));
            } else {
                byte[] upload;
                String page;
                synchronized (store) {
                    upload = path.startsWith("/img/upload/") ? store.uploads.get(name(path)) : null;
                    page = path.startsWith("/page/") ? web.page(path.substring(6), q) : null;
                }
                if (upload != null) {
                    send(ex, 200, "image/jpeg", upload);
                } else if (page != null) {
                    send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The last path segment without its extension. */
    private static String name(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** name=value&amp;... pairs (a query or a form body). */
    static void parseForm(String raw, Req q) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                q.params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static void readBody(HttpExchange ex, Req q) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(body, boundary.group(1), q);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), q);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** multipart/form-data: string parts become parameters, file parts files. */
    static void parseMultipart(byte[] body, String boundary, Req q) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
        Pattern file = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int headersEnd = indexOf(body, blank, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            Matcher n = name.matcher(headers);
            if (n.find()) {
                if (file.matcher(headers).find()) {
                    q.files.put(n.group(1), content);
                } else {
                    q.params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }
}
