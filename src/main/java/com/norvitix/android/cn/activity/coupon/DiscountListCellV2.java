/*
 * Two-line list cell: showInfo sets an upper and a lower text and picks the upper text's style by
 * language each call, using the Chinese style when LanguageUtil reports Chinese and the other
 * style otherwise. All three constructors inflate the same layout and bind both views.
 */
package com.norvitix.android.cn.activity.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.util.LanguageUtil;

public class DiscountListCellV2 extends RelativeLayout {
	private TextView textView_upperCenter;
	private TextView textView_lower;

	public DiscountListCellV2(Context context) {
		super(context);
		init();
	}

	public DiscountListCellV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DiscountListCellV2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.discount_list_cell_v2, this);

		textView_upperCenter = (TextView) findViewById(R.id.textView_upperCenter);
		textView_lower = (TextView) findViewById(R.id.textView_lower);
	}

	public void showInfo(String upperPart, String lowerPart) {
		textView_upperCenter.setText(upperPart);
		textView_lower.setText(lowerPart);
		// The style is reapplied on every call, so a language change shows up the next time
		// showInfo runs.
		textView_upperCenter.setTextAppearance(getContext(),
				LanguageUtil.isChinese() ? R.style.or_font_medium_black
						: R.style.or_font_medium_black_hk);
		// The upper text is cut to at most two lines whatever its length.
		textView_upperCenter.setMaxLines(2);
	}
}
