package com.norvitix.android.cn.activity.setting;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norvitix.android.cn.util.LogController;

import java.util.List;

/**
 * Live preview of the back camera. onResume opens the camera and onPause releases it; while the
 * surface exists the preview runs and each frame goes to the CameraPreviewViewCallback with the
 * preview size. The frames share one buffer, handed back to the camera after the callback
 * returns. Without a camera (none, or in use) the view shows nothing and reports no frame.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private Camera.Size previewSize;
    private byte[] previewBuffer;
    private boolean surfaceReady = false;
    private CameraPreviewViewCallback callback;

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void logCat(String log) {
        LogController.log("CameraPreviewView >>> " + log);
    }

    public void setCallback(CameraPreviewViewCallback callback) {
        this.callback = callback;
    }

    public void onResume() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            logCat("no camera: " + e);
            camera = null;
        }
        if (camera != null && surfaceReady) {
            startPreview();
        }
    }

    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
    }

    public void autoFocus() {
        if (camera != null) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                logCat("autoFocus failed: " + e);
            }
        }
    }

    public void switchFlashOn() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void switchFlashOff() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Takes the supported preview size closest to the view's size (the camera's long side
     * against the view's long side), turns the picture upright in a portrait view, and starts.
     */
    private void startPreview() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            int longSide = Math.max(getWidth(), getHeight());
            int shortSide = Math.min(getWidth(), getHeight());
            Camera.Size best = parameters.getPreviewSize();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.width - longSide) + Math.abs(size.height - shortSide)
                            < Math.abs(best.width - longSide) + Math.abs(best.height - shortSide)) {
                        best = size;
                    }
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            previewSize = camera.getParameters().getPreviewSize();
            camera.setDisplayOrientation(getHeight() > getWidth() ? 90 : 0);
            camera.setPreviewDisplay(getHolder());
            int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            // one buffer for the view's life: the scanner keeps decoding the array of its first frame
            if (previewBuffer == null || previewBuffer.length != bufferSize) {
                previewBuffer = new byte[bufferSize];
            }
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
        } catch (Exception e) {
            logCat("preview failed: " + e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (callback != null && data != null) {
            callback.onPreviewFrame(data, previewSize);
        }
        if (this.camera != null) {
            this.camera.addCallbackBuffer(data);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
