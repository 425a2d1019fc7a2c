package com.norvitix.android.cn.activity.setting;

import android.hardware.Camera;

/**
 * Callback for the camera live preview.
 * Sent when a frame is captured.
 */
public interface CameraPreviewViewCallback {

    /**
     * Called with each preview frame's bytes and the preview size.
     */
    void onPreviewFrame(byte[] data, Camera.Size size);
}
