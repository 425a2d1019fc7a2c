package com.norvitix.common.crypto;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's request signer (its library is absent). The api_sig of a request is
 * HMAC-SHA256, in lower-case hex, over the request's parameters sorted by name, each written as
 * urlencode(name)=urlencode(value)& (api_sig itself left out; a name given twice keeps its last
 * value). The key is this stand-in's own and is shared with stubs/api-server, which checks it.
 */
public final class Signer {

    /** The stand-in's signing key; stubs/api-server holds the same one. */
    static final String KEY = "norvitix-stand-in-signing-key-1";

    /**
     * Signs the JSON object text of a request's parameters (ApiWrapper.getNewSign).
     */
    public static String getSignature(Context context, String url) throws JSONException, URISyntaxException {
        JSONObject params = new JSONObject(url);
        Map<String, String> sorted = new TreeMap<String, String>();
        for (Iterator<String> keys = params.keys(); keys.hasNext();) {
            String key = keys.next();
            sorted.put(key, String.valueOf(params.get(key)));
        }
        return sign(sorted);
    }

    /**
     * Signs a flat list of a request's parameters: name, value, name, value, ...
     */
    public static String getSignature(Context context, String[] data) throws JSONException, URISyntaxException {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (int i = 0; i + 1 < data.length; i += 2) {
            sorted.put(data[i], data[i + 1] == null ? "" : data[i + 1]);
        }
        return sign(sorted);
    }

    private static String sign(Map<String, String> sorted) {
        try {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                if (!"api_sig".equals(e.getKey())) {
                    text.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
                }
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
