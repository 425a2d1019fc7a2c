package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norvitix.android.cn.factory.GeneralServiceFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for zxing's scanner activity as this app's modified copy has it (a device, the camera): the camera frame is
 * a picture given to it, the image file that the intent extra "capture_frame" or else the system property
 * zxing.capture.frame names. Once resumed it shows the picture, decodes it with zxing core's MultiFormatReader and hands
 * the text to the QRCodeReceiver, as the real scanner does with a camera frame. With no torch, the flash is a setting.
 */
public class CaptureActivity extends Activity {
    public static final String EXTRA_FRAME = "capture_frame";

    private boolean flashOn;
    private boolean decoded;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.capture);
    }

    /** As each screen of the app does (ActivityMonitorService), it reports when it is in front, so the app's alerts show over it. */
    @Override
    protected void onResume() {
        super.onResume();
        GeneralServiceFactory.getActivityMonitorService().activityOnResumed(this);
        if (!decoded) {
            decoded = true;
            // Read after the current work, as the camera's frames come, so that subclasses have set up their receiver.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    decodeFrame();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GeneralServiceFactory.getActivityMonitorService().activityOnStopped(this);
    }

    private void decodeFrame() {
        String path = getIntent().getStringExtra(EXTRA_FRAME);
        if (path == null) {
            path = System.getProperty("zxing.capture.frame");
        }
        Bitmap frame = null;
        // Read as a stream: decodeFile's own file handling is not open to Robolectric on Java 17.
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                frame = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.d("CaptureActivity", "camera frame unreadable: " + e);
            }
        }
        if (frame == null) {
            Log.d("CaptureActivity", "no camera frame: " + path);
            return;
        }
        ((ImageView) findViewById(R.id.capture_preview)).setImageBitmap(frame);
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels))));
            if (QRCodeReceiverHolder.qrCodeReceiver != null) {
                QRCodeReceiverHolder.qrCodeReceiver.qrCodeStringReceived(result.getText());
            }
        } catch (NotFoundException e) {
            Log.d("CaptureActivity", "no code in the frame");
        }
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public void toggleFlashLight(boolean on) {
        flashOn = on;
    }
}
