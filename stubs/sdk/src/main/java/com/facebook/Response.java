package com.facebook;

/** Stand-in for Facebook SDK 3.x's Response: the answer to a Request (the stand-in's requests all succeed). */
public class Response {
    Response() {
    }

    /** The stand-in's requests all succeed: there is no error. */
    public FacebookRequestError getError() {
        return null;
    }
}
