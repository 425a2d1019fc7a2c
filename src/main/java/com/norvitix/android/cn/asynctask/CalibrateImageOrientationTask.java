/*
 * Hands a photo's image path to the callback on the AsyncTask background thread, so the callback's
 * work runs off the UI thread. The path is passed on unchanged.
 */
package com.norvitix.android.cn.asynctask;

import android.os.AsyncTask;

import com.norvitix.android.cn.asynctask.callback.CalibrateImageOrientationCallback;
import com.norvitix.android.cn.model.UploadPhotoItem;

public class CalibrateImageOrientationTask extends AsyncTask
{

    private CalibrateImageOrientationCallback callback;
    private UploadPhotoItem photo;

    public CalibrateImageOrientationTask(UploadPhotoItem photo, CalibrateImageOrientationCallback callback)
    {
        this.photo = photo;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // Without either the photo or the callback, the task ends and nothing is reported.
        if (photo != null && callback != null)
            callback.imageCalibrated(photo.imagePath);
            
        // The callback is the only output, so the task result is always null.
        return null;
    }

}
