/*
 * Runs a QR scanner screen: it registers itself as the camera preview's callback, decodes each
 * delivered frame with ZXing's MultiFormatReader, and opens ORWebViewActivity with the decoded
 * text as its URL. Decoding happens off the UI path, but the result is handed back through
 * runOnUiThread, where the resultHandled flag lets only the first result after each onResume
 * through. A flash toggle appears only on devices that report a camera flash, and tapping the scan
 * area asks the preview to autofocus.
 */
package com.norvitix.android.cn.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.LogController;

import java.util.HashMap;

public class QRScannerActivity extends AndroidProjectFrameworkActivity implements CameraPreviewViewCallback {

    
    private CameraPreviewView cameraPreview;
    protected RelativeLayout root;
    private MultiFormatReader multiFormatReader;
    private Point            screenSize = new Point();
    ImageView flashBtn, searchArea;
    /**
     * Built on the first preview frame and reused for every later frame, so the runnable is
     * created only once.
     */
    private Thread decodeThread = null;
    /**
     * Read and written only on the UI thread; it stops a burst of successful frames from opening
     * several web views.
     */
    private boolean resultHandled = false;
    private void logCat(String log) {
        LogController.log("QRScannerActivity >>> " + log);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init must run after this call because it looks up views from this layout.
        super.onCreate(savedInstanceState, R.layout.af_activity_qr_scanner, null);
        GAManager.getInstance().trackEvent(this, "Others", "or.scanner.getlist", new HashMap<String, String>());
        init();
    }

    @Override
    protected void languageChanged() {

    }
    
    protected void init() {
        screenSize.set(DeviceUtil.getDeviceWidth(this), DeviceUtil.getDeviceHeight(this));
        
        root = (RelativeLayout) findViewById(R.id.af_qr_scanner_root_rl);
        flashBtn = (ImageView) findViewById(R.id.qr_flash_btn);
        searchArea = (ImageView) findViewById(R.id.scan_area_iv);
        cameraPreview = (CameraPreviewView) findViewById(R.id.camera_preview);
        // Without this registration no frames reach onPreviewFrame and nothing is decoded.
        cameraPreview.setCallback(this);
        
        
        // The flash button is wired and made visible only when the system reports a flash;
        // otherwise it keeps the state set by the layout.
        if (flashExists()) {
            flashBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's selected state mirrors the flash: selected means on, so a tap
                    // switches the flash and flips the state together.
                    if (v.isSelected()) {
                        cameraPreview.switchFlashOff();
                        v.setSelected(false);
                    } else {
                        cameraPreview.switchFlashOn();
                        v.setSelected(true);
                    }
                }
            });
            flashBtn.setClickable(true);
            flashBtn.setVisibility(View.VISIBLE);
         }
        
        multiFormatReader = new MultiFormatReader();
        
        searchArea.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                cameraPreview.autoFocus();
            }
        });
    }
    
    
    @Override
    protected void onResume() {
        // Cleared before the preview restarts, so a scan made after coming back from the web view
        // can open it again.
        resultHandled = false;
        cameraPreview.onResume();
        super.onResume();
    }
    
    
    @Override
    protected void onPause() {
        cameraPreview.onPause();
        super.onPause();
    }
    
    
    @Override
    public void onBackPressed() {
        // Tells the calling activity that the scan was cancelled and returns no data.
        this.setResult(Activity.RESULT_CANCELED, null);
        finish();
    }
    
    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, including the one triggered by back.
        overrideAsBackAnimation();
    }
    
    public boolean flashExists() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera.Size optimalSize) {
        if (decodeThread == null) {
            decodeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    logCat("onPreviewFrame decode: 1 >>>> ");
                    final Result result = decode(data, optimalSize);
                    logCat("onPreviewFrame decode: 2 <<<< " + result);
                    if (QRScannerActivity.this != null) {
                        QRScannerActivity.this.runOnUiThread(new Runnable() {
    
                            @Override
                            public void run() {
                                // A null result means the frame held no readable code; later
                                // non-null results are ignored until the next onResume.
                                if (result != null && !resultHandled) {
                                    resultHandled = true;
                                    onResultGot(result);
                                }
                            }
                        });
                    }
                }
            });
        }
        // The decode runnable is executed synchronously on the calling thread
        if (!decodeThread.isAlive()) {
            decodeThread.run();
        }
    }
    
    protected void onResultGot(Result result) {
        logCat("got result! " + result);
        if (result != null) {
            // The scanner stays on the back stack, so returning from the web view resumes
            // scanning.
            Intent forwardIntent = new Intent(this, ORWebViewActivity .class);
            Bundle b = new Bundle();
            b.putString("url", result.getText());
            b.putString("title", getResources().getString(R.string.QR_actionbar_title));
            forwardIntent.putExtras(b);
            startActivity(forwardIntent);
        }
        
    }    
    
    /**
     * Returns null when no code is found, because ReaderException is caught and only logged.
     */
    protected Result decode(final byte[] data, final Camera.Size optimalSize) {
        logCat("decode >>> data " + data.toString());
        Result rawResult = null;
        
        Rect rect = new Rect();
        searchArea.getGlobalVisibleRect(rect);
        
        // The crop covers the whole frame: left 0, top 0, full width and height, not mirrored. For
        // a 1280x720 preview this reads the first 921600 bytes as luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, optimalSize.width, optimalSize.height, 0, 0, optimalSize.width, optimalSize.height, false);
        logCat("decode >>> source=null? " + (source == null));
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            if (bitmap != null) {
                try {
                    // Most frames with no code in view end here with a ReaderException, so the
                    // error log fires often.
                    rawResult = multiFormatReader.decode(bitmap);
                } catch (ReaderException re) {
                    logCat("decode >>> error " + re.toString());
                    re.printStackTrace();
                }
            }
        }
        return rawResult;
    }
    
}
