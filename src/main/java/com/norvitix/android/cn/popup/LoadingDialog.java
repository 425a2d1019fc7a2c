/*
 * A loading dialog that cannot be dismissed by the user, showing an image and a text that starts
 * as the common loading string. showBowlAnim either shows a static image or loads an
 * AnimationDrawable and starts it 50 ms later. restartAnimation depends on the handler created by
 * an animated showBowlAnim, so before that call it does nothing. updateLoadingDesc replaces the
 * text.
 */
package com.norvitix.android.cn.popup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.ui.AnimationImageView;

public class LoadingDialog extends Dialog {
    private AnimationImageView imgView;
    private TextView txt;
    private AnimationDrawable imgSrc;
    private Handler handler;

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Trans);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // Neither an outside touch nor the back key closes it, so the owner must dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        imgView = (AnimationImageView) findViewById(R.id.img);
        txt = (TextView) findViewById(R.id.desc);
        txt.setText(getContext().getResources().getString(R.string.common_loading));
    }

    // if animate is true, then start
    @SuppressLint("NewApi")
    public void showBowlAnim(boolean animate) {
        if (null == imgView) return;
        if (!animate) {
            imgView.setImageResource(R.drawable.loading_fullmark);
        } else {
            imgView.setImageResource(R.drawable.loading);
            // The drawable is also stored on the custom image view's field, and restartAnimation
            // later restarts it.
            imgSrc = (AnimationDrawable) imgView.getDrawable();
            imgView.animationDrawable = imgSrc;
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgSrc.start();
                }
            }, 50);
        }
    }


    public void restartAnimation() {
        // handler is created only by showBowlAnim(true), so calling this earlier has no effect.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // start on an already running AnimationDrawable is ignored; stopping first
                    // makes it replay from the first frame.
                    imgSrc.stop();
                    imgSrc.start();
                }
            }, 50);
        }
    }
    
    public void updateLoadingDesc(String desc) {
        if (txt != null) txt.setText(desc);
    }

}
