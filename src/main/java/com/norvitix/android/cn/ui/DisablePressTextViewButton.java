package com.norvitix.android.cn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text button that does not take the pressed state of its parent: pressing the surrounding cell
 * leaves it unpressed, while touching the button itself still shows it pressed.
 */
public class DisablePressTextViewButton extends TextView {

    public DisablePressTextViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}
