package com.tencent.tauth;

/** Stand-in for QQ Connect's UiError: a call failed. */
public class UiError {
}
