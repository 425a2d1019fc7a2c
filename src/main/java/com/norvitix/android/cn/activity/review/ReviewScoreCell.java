/*
 * Four toggle buttons behave as one single-choice score from 1 to 4, and the fourth's label is
 * shown only when the region is "hk". Checking any button routes through setScore, which checks
 * only the matching button and tells a weakly held callback whether score 4 is chosen. A shared
 * flag stops the setChecked calls inside setScore from re-entering the listener.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;

import java.lang.ref.WeakReference;

public class ReviewScoreCell extends RelativeLayout {
	private ToggleButton t1;
	private ToggleButton t2;
	private ToggleButton t3;
	private ToggleButton t4;
	/**
	 * True while setScore is changing buttons, so the listener ignores the change events it
	 * causes.
	 */
	private boolean toggleing = false;
	/**
	 * Starts at 2 until a button or a setScore call changes it.
	 */
	private int score = 2;
	private WeakReference<ORAPITaskCallback> scoreChangeCallbackRef;
	public ReviewScoreCell(Context context) {
		super(context);
		init(null);
	}

	public ReviewScoreCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ReviewScoreCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

	private void init(AttributeSet attrs) {
		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.module_review_score_cell, this);
		CompoundButton.OnCheckedChangeListener l = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Also fires on unchecking: tapping an already checked button reads its tag and
				// setScore checks it again, so a selection cannot be cleared.
				if(toggleing)
					return;
				toggleing = true;
				score = (Integer) buttonView.getTag();
				setScore(score);
				toggleing = false;
			}
		};
		t1 = (ToggleButton) findViewById(R.id.toggle1);
		t1.setTag(1);
		t1.setOnCheckedChangeListener(l);
		t2 = (ToggleButton) findViewById(R.id.toggle2);
		t2.setTag(2);
		t2.setOnCheckedChangeListener(l);
		t3 = (ToggleButton) findViewById(R.id.toggle3);
		t3.setTag(3);
		t3.setOnCheckedChangeListener(l);
		t4 = (ToggleButton) findViewById(R.id.toggle4);
		t4.setTag(4);
		t4.setOnCheckedChangeListener(l);
		if(!Constants.REGION.equals("hk")){
			findViewById(R.id.toggle4Txt).setVisibility(View.GONE);
		}
	}
	
	public int getScore()
	{
		return score;
	}

	public void setScore(int _score) {
		toggleing = true;
		Log.d("ReviewScoreCell",""+_score);
		t1.setChecked(_score==1);
		t2.setChecked(_score==2);
		t3.setChecked(_score==3);
		t4.setChecked(_score==4);
		// Held weakly, so this view does not keep the callback alive; once it is collected,
		// changes go unreported.
		ORAPITaskCallback callback = scoreChangeCallbackRef!=null?scoreChangeCallbackRef.get():null;
		// Score 4 reports "true" and 1 to 3 report "false"; any other value has already unchecked
		// all four buttons but leaves score unchanged and sends nothing.
		switch(_score)
		{
		case 1:
		case 2:
		case 3:
			if(callback!=null)
				callback.onPostExecuteCallback("false");
			break;
		case 4:
			if(callback!=null)
				callback.onPostExecuteCallback("true");
			break;
		default:
			toggleing = false;
			return;
		}
		score = _score;
		toggleing = false;
	}

	public void setScoreChangedCallback(ORAPITaskCallback _scoreChangeCallback) {
		// A null argument keeps the earlier callback rather than clearing it.
		if(_scoreChangeCallback!=null)
			scoreChangeCallbackRef = new WeakReference<ORAPITaskCallback>(_scoreChangeCallback);
	}
}
