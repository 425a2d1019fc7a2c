/*
 * An EditText that forwards each key event it receives before the input method to an optional
 * listener, then hands the event to the default handling. The listener only observes the event:
 * whether it is consumed still depends on the superclass.
 */
package com.norvitix.android.cn.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ReviewImageInfoEditText extends EditText {

    private OnKeyImeListener onKeyImeListener;

    public ReviewImageInfoEditText(Context context) {
        super(context);
    }

    public ReviewImageInfoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReviewImageInfoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnKeyImeListener {
        void onKeyImeListenerReceived(int keyCode, KeyEvent event);
    }

    public void setOnKeyImeListener(OnKeyImeListener onKeyImeListener) {
        this.onKeyImeListener = onKeyImeListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With no listener set, the view behaves like a plain EditText.
        if (onKeyImeListener != null) {
            onKeyImeListener.onKeyImeListenerReceived(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
