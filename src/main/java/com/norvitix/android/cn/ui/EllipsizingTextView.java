package com.norvitix.android.cn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-line TextView that cuts text longer than its maxLines and ends it with "...", and tells
 * its listeners when the text becomes cut or whole again. The cut is made whenever the text, the
 * line limit or the width changes: on the next draw, or at once when isEllipsized() is asked and
 * the view already has a width. getText() returns the text as shown. setDrawable puts an icon in
 * front of the text.
 */
public class EllipsizingTextView extends TextView {

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private static final String ELLIPSIS = "...";

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
    private boolean isEllipsized;
    private boolean isStale;
    private boolean programmaticChange;
    private CharSequence fullText = "";

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullText = getText();
        isStale = true;
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.add(listener);
    }

    /**
     * True when the text shown is cut short of the text that was set.
     */
    public boolean isEllipsized() {
        if (isStale) {
            resetText();
        }
        return isEllipsized;
    }

    public void setDrawable(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        isStale = true;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        isStale = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!programmaticChange) {
            fullText = text.toString();
            isStale = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isStale = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    /**
     * Shows as much of the full text as fits in maxLines, ending with "..." when cut. Without a
     * width yet, it waits for the next draw.
     */
    private void resetText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0) {
            return;
        }
        isStale = false;
        int maxLines = getMaxLines();
        String workingText = fullText.toString();
        boolean ellipsized = false;
        if (maxLines > 0) {
            Layout layout = createWorkingLayout(workingText, width);
            if (layout.getLineCount() > maxLines) {
                workingText = workingText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                while (workingText.length() > 0
                        && createWorkingLayout(workingText + ELLIPSIS, width).getLineCount() > maxLines) {
                    workingText = workingText.substring(0, workingText.length() - 1);
                }
                workingText = workingText + ELLIPSIS;
                ellipsized = true;
            }
        }
        if (!workingText.contentEquals(getText())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : new ArrayList<EllipsizeListener>(ellipsizeListeners)) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    private Layout createWorkingLayout(String workingText, int width) {
        return new StaticLayout(workingText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }
}
