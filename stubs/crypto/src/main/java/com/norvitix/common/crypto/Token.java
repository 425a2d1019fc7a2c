package com.norvitix.common.crypto;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * Stand-in for the maker's API token call (its library is absent). It asks the API server for an
 * API token (method or.auth.api.gettoken, signed by Signer) and returns the reply's JSON text, which
 * ORAPILib.getToken parses; null when the server doesn't answer 200. The server's address is the
 * system property norvitix.api.host, as for ORAPILib.
 */
public final class Token {

    public static String getToken(Context context)
            throws IOException, JSONException, URISyntaxException, PackageManager.NameNotFoundException {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        String[] params = { "method", "or.auth.api.gettoken", "app_ver", appVer == null ? "" : appVer,
                "device_id", deviceId == null ? "" : deviceId, "response_type", "json" };
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        body.append("api_sig=").append(Signer.getSignature(context, params));

        String host = System.getProperty("norvitix.api.host", "http://api.dining-service.example");
        HttpURLConnection connection = (HttpURLConnection) new URL(host + "/api/api.htm").openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
