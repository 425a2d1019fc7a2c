package com.facebook;

/** Stand-in for Facebook SDK 3.x's FacebookRequestError (sign-in): the error of a failed request. */
public class FacebookRequestError {
}
