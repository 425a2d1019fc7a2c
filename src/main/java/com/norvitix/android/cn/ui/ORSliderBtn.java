/*
 * Implements a two-state slide switch on top of a SeekBar whose progress runs from 0 to 100. The
 * progress listener turns each value into weights for a left and a right panel and into a margin
 * for a separate thumb image. A touch that never moves the bar toggles the switch, while a drag
 * snaps to the nearer end. Both cases animate through smoothScroll, whose Timer the listener
 * cancels once progress reaches 0 or 100. setIsOn applies a state at once while the window has
 * focus; otherwise it stores the state until the next window focus change runs
 * dispatchWindowProcess.
 */
package com.norvitix.android.cn.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvitix.android.cn.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Slide switch built on a SeekBar. The texts of the "off" and "on" sides are
 * read from the CustomItem styleable attributes.
 */
public class ORSliderBtn extends RelativeLayout {

    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private ImageView thumb;
    private SeekBar seekbar;
    private TextView onTextView;
    private TextView off;
    /**
     * Set when a touch starts and cleared as soon as progress moves away from start, so it stays
     * true only for a tap, not a drag.
     */
    private boolean click = false;
    /**
     * Progress seen at the first change after a touch starts; it is -1 until then and is reset
     * when the touch ends.
     */
    private int start = -1;
    /**
     * Progress at the moment the touch began; a tap restores it before toggling.
     */
    private int begin = -1;

    /**
     * Width in pixels given to every new thumb LayoutParams. The field initializer runs before the
     * constructor body calls init, so it is ready for the listener.
     */
    private int width = (int) getContext().getResources().getDimension(R.dimen.btn_solid_height);

    private int target = 0;
    private int diff = 0;
    /**
     * Window focus from the last dispatchWindowProcess call; setIsOn reads it to choose between
     * applying now and deferring.
     */
    private boolean meFocused = false;
    /**
     * A state requested by setIsOn while unfocused, waiting for the next focus change.
     */
    private boolean overwrite = false;
    private boolean overwriteValue = false;

    public ORSliderBtn(Context context) {
        super(context);
        init(null);
    }

    public ORSliderBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ORSliderBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Inflates the slider layout, wires up the seek bar and reads the texts
     *
     * @param attrs
     */
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater)this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.or_slider_btn, this);

        leftLayout = (RelativeLayout)findViewById(R.id.slide_left_layout);
        rightLayout = (RelativeLayout)findViewById(R.id.slide_right_layout);
        thumb = (ImageView)findViewById(R.id.slider_thumb);
        seekbar = (SeekBar)findViewById(R.id.custom_slide_seekbar);
        onTextView = (TextView)findViewById(R.id.slide_on);
        off = (TextView)findViewById(R.id.slide_off);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("NorviTix +ORSliderBtn", "ORSliderBtn onStopTrackingTouch:" + seekBar.getProgress());
                int progress = seekbar.getProgress();
                // A tap undoes the jump to the touch point and animates to the opposite end; for
                // example, begin 70 is restored and then animates to 0.
                if (click) {
                    seekbar.setProgress(begin);
                    smoothScroll(begin >= 50 ? 0 : 100);
                } else {
                    // A drag snaps to the nearer end: 49 goes to 0 and 50 goes to 100.
                    smoothScroll(progress >= 50 ? 100 : 0);
                }

                click = false;
                start = -1;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("NorviTix +ORSliderBtn", "ORSliderBtn onStartTrackingTouch:" + seekBar.getProgress());
                click = true;
                begin = seekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("NorviTix +ORSliderBtn", "ORSliderBtn progress:" + progress);

                // Reaching either end stops any running smoothScroll timer.
                if (progress == 0 || progress == 100) {
                    if (t != null) {
                        t.cancel();
                        t = null;
                    }
                }

                if (click) {
                    // The first change after a touch is only recorded and returns early, so the
                    // panels and thumb do not follow that change.
                    if (start == -1) {
                        start = seekBar.getProgress();
                        return;
                    } else if (seekBar.getProgress() != start) {
                        click = false;
                    }
                }

                // Weights mirror each other: progress 0 gives right 5 and left 105, and 100 gives
                // the reverse. The +5 keeps each panel from collapsing, and the casts require both
                // panels to sit in a LinearLayout.
                LinearLayout.LayoutParams rParam = (LinearLayout.LayoutParams)rightLayout.getLayoutParams();
                rParam.weight = progress + 5;
                rightLayout.setLayoutParams(rParam);

                LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams)leftLayout.getLayoutParams();
                lParam.weight = (100 - progress) + 5;
                leftLayout.setLayoutParams(lParam);

                LayoutParams param = new LayoutParams(width, LayoutParams.MATCH_PARENT);
                // The thumb is centred on the progress point and clamped inside the bar; with a
                // 400 px bar and an 80 px thumb, 50 gives 160, 0 clamps to 0 and 100 clamps to
                // 320.
                int pos = progress * seekBar.getWidth() / 100 - thumb.getWidth() / 2;
                if (pos < 0) pos = 0;
                if (pos > seekBar.getWidth() - thumb.getWidth()) pos = seekBar.getWidth() - thumb.getWidth();
                param.setMargins(pos, 0, 0, 0);
                thumb.setLayoutParams(param);
            }
        });

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomItem);
            String soff = typedArray.getString(20);
            off.setText(soff);
            String son = typedArray.getString(21);
            onTextView.setText(son);
            typedArray.recycle();
        }
        seekbar.setProgress(0);
    }

    public void setThumbWidth(int thumbWidth) {
        // Stored so that the fresh LayoutParams built by the listener and setIsOn keep this width.
        width = thumbWidth;
        if (thumb != null) {
            ViewGroup.LayoutParams param = thumb.getLayoutParams();
            param.width = thumbWidth;
            thumb.setLayoutParams(param);
            if (thumbWidth > 0) {
                // A positive width also becomes the right margin of the onTextView text.
                RelativeLayout.LayoutParams leftViewLayoutParam = (LayoutParams)onTextView.getLayoutParams();
                leftViewLayoutParam.setMargins(0, 0, thumbWidth, 0);
                onTextView.setLayoutParams(leftViewLayoutParam);
            }
        }
    }

    Timer t;
    /**
     * Halves the remaining distance on each tick, rounding away from zero; from 60 to 100 the
     * steps are 20, 10, 5, 3 and 2, giving 80, 90, 95, 98 and 100.
     */
    public void smoothScroll(int newTarget) {
        // Any earlier animation is stopped so that only one timer drives the bar at a time.
        if (t != null) {
            t.cancel();
        }
        target = newTarget;
        diff = target - seekbar.getProgress();
        if (diff == 0) {
            t = null;
            return;
        }
        t = new Timer();
        // The first tick runs immediately, and later ticks follow every 100 ms until the listener
        // cancels the timer at an end.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                int progress = seekbar.getProgress();
                // round away from zero so the thumb always reaches either end
                diff = diff < 0 ? (int) Math.floor(diff / 2.0f) : (int) Math.ceil(diff / 2.0f);
                progress += diff;
                seekbar.setProgress(progress);
            }
        }, 0, 100);
    }

    public boolean isOn() {
        // Uses the same 50 threshold as the drag snap.
        return seekbar.getProgress() >= 50;
    }

    /**
     * Applies a state deferred by setIsOn. The thumb is pinned by a parent alignment rule rather
     * than a margin, and the flag is cleared so the state is applied only once.
     */
    public void dispatchWindowProcess(boolean hasFocus) {
        meFocused = hasFocus;
        if (overwrite) {
            int progress = overwriteValue ? 100 : 0;
            seekbar.setProgress(progress);
            LayoutParams param = new LayoutParams(width, LayoutParams.MATCH_PARENT);
            param.setMargins(0, 0, 0, 0);
            param.addRule(overwriteValue ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            thumb.setLayoutParams(param);
            overwrite = false;
        }
    }

    @Override
    public void dispatchWindowFocusChanged(final boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
        // Both gaining and losing focus pass through here, so either event applies a pending
        // state.
        dispatchWindowProcess(hasFocus);
    }

    public void setIsOn(final boolean on) {
        // The work is posted, so isOn still reports the old state until the runnable runs. When
        // unfocused, the state is stored instead.
        if (meFocused) {
            this.post(new Runnable() {
                public void run() {
                    int progress = on ? 100 : 0;
                    seekbar.setProgress(progress);
                    LayoutParams param = new LayoutParams(width, LayoutParams.MATCH_PARENT);
                    int pos = progress * seekbar.getWidth() / 100 - thumb.getWidth() / 2;
                    if (pos < 0) pos = 0;
                    if (pos > seekbar.getWidth() - thumb.getWidth()) pos = seekbar.getWidth() - thumb.getWidth();
                    param.setMargins(0, 0, 0, 0);
                    // These params are set after setProgress, so the end alignment replaces any
                    // margin the progress listener applied.
                    param.addRule(on ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
                    thumb.setLayoutParams(param);
                }
            });
        } else {
            overwrite = true;
            overwriteValue = on;
        }
    }
}
