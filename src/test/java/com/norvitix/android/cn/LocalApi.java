package com.norvitix.android.cn;

import com.norvitix.stub.apiserver.ApiServer;

/**
 * Starts the stand-in API server (stubs/api-server) once per JVM on a free 127.0.0.1 port and points
 * the app at it (system property norvitix.api.host), unless that property already names a server.
 */
public final class LocalApi {
    private LocalApi() {
    }

    /** The API host the app uses after this call. */
    public static synchronized String start() throws Exception {
        if (System.getProperty("norvitix.api.host") == null) {
            ApiServer server = ApiServer.start("127.0.0.1", 0);
            System.setProperty("norvitix.api.host", "http://127.0.0.1:" + server.port());
        }
        return System.getProperty("norvitix.api.host");
    }
}
