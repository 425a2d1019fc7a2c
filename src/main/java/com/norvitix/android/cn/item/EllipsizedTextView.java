/*
 * Shortens a TextView's text to the number of lines its laid-out height can hold and ends it with
 * "...". The first text change registers a one-shot global layout listener. On that layout the
 * view works out how many lines fit and caps that by the value given to setMaxLines. If the layout
 * needs more lines, it cuts the stored text and sets the shorter text. The listener removes itself
 * and the flag stays set, so this trimming happens at most once per view.
 */
package com.norvitix.android.cn.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.norvitix.android.cn.util.LogController;

public class EllipsizedTextView extends TextView {

    /**
     * The last text passed to onTextChanged; the cut is taken from this, and setting the shortened
     * text overwrites it.
     */
    private CharSequence realText;
    /**
     * The line cap from setMaxLines; it is applied only when positive, and Integer.MAX_VALUE
     * leaves the lines uncapped.
     */
    private int max = Integer.MAX_VALUE;
    private boolean listenerAdded = false;

    public EllipsizedTextView(Context context) {
        super(context);
    }

    public EllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

        realText = text;
        if (listenerAdded == false) {
            addListener();
            listenerAdded = true;
        }
    }

    @Override
    public void setMaxLines(int maxlines) {
        max = maxlines;
        super.setMaxLines(maxlines);
    }

    @SuppressLint("DefaultLocale")
    @SuppressWarnings("deprecation")
    private void addListener() {
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = EllipsizedTextView.this.getViewTreeObserver();
                // Removed first so that the setText calls below, which cause another layout, do
                // not run this again.
                obs.removeGlobalOnLayoutListener(this);
                int acceptedTextLine;
                try {
                    // Text that lays out on one line or none is never trimmed.
                    if (EllipsizedTextView.this.getLineCount() <= 1) {
                        return;
                    }
                    // Example: a height of 100 px and a text size of 20 px give 100 / 23 = 4.35,
                    // so 4 lines fit; with max set to 3 this drops to 3.
                    float lineEndFloat = (float) getHeight() / (getTextSize() * 1.15f);
                    acceptedTextLine = (int) lineEndFloat;
                    if (acceptedTextLine > max && max > 0) {
                        acceptedTextLine = max;
                    }
                    int orgTextRequestedLine = getLayout().getLineCount();

                    LogController.log("acceptedTextLine " + acceptedTextLine);
                    LogController.log("orgTextRequestedLine " + orgTextRequestedLine);

                    // Continuing the example, if the layout needs 6 lines, the end offset of line
                    // index 2 (the third line) is taken, the two characters before it are dropped
                    // and "..." is appended.
                    if (acceptedTextLine < orgTextRequestedLine) {

                        int lineEndIndex = getLayout().getLineEnd(acceptedTextLine - 1);
                        try {
                            // If the cut fails, for example because the end offset is under 2, the
                            // failure is ignored and the text stays as it was.
                            String text = realText.subSequence(0, lineEndIndex - 2) + "...";
                            LogController.log("new Text " + text);
                            setText(text);

                        } catch (Exception ex) {
                        }
                        // When not even one line fits, the text is cleared.
                        if (acceptedTextLine < 1) {
                            try {
                                setText("");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }
}
