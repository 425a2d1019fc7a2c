package com.tencent.tauth;

/** Stand-in for QQ Connect's IUiListener: hears how a sign-in, profile or share call ended. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
