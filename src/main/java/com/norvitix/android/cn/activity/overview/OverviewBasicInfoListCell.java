/*
 * Builds a list row with an icon, a text description, an arrow indicator and a clickable root
 * layout. setContent either fills the icon and text, or rebuilds the row into a badge followed by
 * the text. descriptionContent holds the text that the phone-call listener dials, and it is read
 * at click time, so any later setContent or setDescriptionContent changes the number dialed. Ids
 * 201 to 204 pick the arrow colour, and setPressed keeps the row from showing pressed while its
 * parent already is.
 */
package com.norvitix.android.cn.activity.overview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.PhoneManager;
import com.norvitix.android.cn.util.StringUtil;

@SuppressLint("NewApi")
public class OverviewBasicInfoListCell extends RelativeLayout {

	/**
	 * Field initializers run after the superclass constructor and before init, so getResources is
	 * already available. Each dimension is truncated to int, so 2.75 px becomes 2.
	 */
	int DIP2 = (int) getResources().getDimension(R.dimen.padding_1);
	int DIP5 = (int) getResources().getDimension(R.dimen.padding_2_5);
	int DIP10 = (int) getResources().getDimension(R.dimen.margin_5);
	int DIP20 = (int) getResources().getDimension(R.dimen.margin_10);
	
	private ImageView icon;
	private TextView description;
	private ImageView indicator;
	private RelativeLayout root;
	private String poiId;

	public OverviewBasicInfoListCell(Context context) {
		super(context);
		init();
	}

	public OverviewBasicInfoListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverviewBasicInfoListCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.overview_basic_info_list_cell, this);
		root = (RelativeLayout) findViewById(R.id.overview_basic_info_list_cell_root);
		icon = (ImageView) findViewById(R.id.overview_basic_info_list_cell_icon);
		description = (TextView) findViewById(R.id.overview_basic_info_list_cell_description);
		indicator = (ImageView) findViewById(R.id.overview_basic_info_list_cell_indicator);
	}

	public void enableClickEvent() {
		if( root != null ){
			root.setBackgroundResource(R.drawable.custom_common_btn_v1);
		}
	}

	/**
	 * A null poiId is stored as "" so the click handler never passes null.
	 */
	public void setContent(int icon, String description, String poiId) {
		this.descriptionContent = description;
		if (poiId != null) {
			this.poiId = poiId;
		} else {
			this.poiId = "";
		}
		this.icon.setImageResource(icon);
		this.description.setText(description);
	}

	/**
	 * Returns the text on screen, which can differ from descriptionContent after
	 * setDescriptionContent.
	 */
	public String getDesc() {
		return description != null ? description.getText().toString() : "";
	}

    public void setOnClickListener(OnClickListener l, boolean isShowArrow) {
        root.setOnClickListener(l);

        // The arrow is only ever shown here. Passing false leaves it as it was.
        if (isShowArrow) {
            indicator.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * The description view is moved out of its current parent. If that parent is not root, the
	 * parent is removed from root as well, and the icon is dropped. A horizontal holder is then
	 * built with the badge followed by the description, and root's height is set to wrap content.
	 */
	public void setContent(String discountText, int noDiscount, String description){
		this.descriptionContent = description;
		ViewParent oldParent = this.description.getParent();
		if (oldParent instanceof ViewGroup) {
			((ViewGroup) oldParent).removeView(this.description);
			if (oldParent != root) {
				root.removeView((View) oldParent);
			}
		}
		root.removeView(this.icon);
		root.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		LinearLayout holder = new LinearLayout(getContext());
		holder.setGravity(Gravity.CENTER_VERTICAL);
		holder.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams holderParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		root.addView(holder, holderParams);
		TextView discountButton = new TextView(getContext());
		discountButton.setTextAppearance(getContext(), R.style.Discount_Text_Style);
		discountButton.setPadding(DIP5, DIP2, DIP5, DIP2);
		// noDiscount is used as a background drawable id.
		discountButton.setBackgroundResource(noDiscount);
		discountButton.setText(discountText);
		// The badge text is made transparent, so only the background drawable noDiscount is
		// visible.
		discountButton.setTextColor(getContext().getResources().getColor(R.color.transparent));
		discountButton.setHighlightColor(getContext().getResources().getColor(R.color.transparent));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, DIP10, 0, DIP10);
		holder.addView(discountButton, params);
		this.description.setPadding(DIP10, DIP10, 0, DIP10);
		this.description.setGravity(Gravity.CENTER_VERTICAL);
		this.description.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		holder.addView(this.description);
		this.description.setText(description);
	}

	public String descriptionContent;
	
	public void setDescriptionContent(String descriptionContent){
		this.descriptionContent = descriptionContent;
	}
	public OnClickListener PhoneCall_OnClickListener;
	/*
		the arrow indicator is shown depending on the parameter
	*/
	public void setPhoneCallOnClickListener(boolean isShowArrow) {
		// The listener is created once and reused on later calls. It is a public field, so a
		// listener assigned from outside is kept instead.
		if (null == PhoneCall_OnClickListener) {
			PhoneCall_OnClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					String phNumber = descriptionContent;
					if (!StringUtil.isStringEmpty(phNumber)) {
						// The context must be an Activity or this cast fails when tapped. Empty
						// text is skipped, so no call is attempted.
						PhoneManager.onPhoneNumClicked((Activity)getContext(), phNumber,"sr2",
								poiId);
					}
				}

			};
		}
		
		root.setOnClickListener(PhoneCall_OnClickListener);
		enableClickEvent();
		if (isShowArrow) {
			indicator.setVisibility(View.VISIBLE);
		}
	}
	
	/*
		display arrow indicator 
	*/
	public void setShowIndicator( boolean isShowArrow ){
		if (isShowArrow) {
			indicator.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void setPressed(boolean pressed) {
		// If the parent is pressed, do not set to pressed.
		if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}
	
	public void setTheme( int id ){
		
		// Ids 201 to 204 map to pink, green, orange and blue. Any other id falls back to pink.
		switch (id) {
		case 201:
			indicator.setBackgroundResource(R.drawable.arrow_pink);
			break;
		case 202:
			indicator.setBackgroundResource(R.drawable.arrow_green);
			break;
		case 203:
			indicator.setBackgroundResource(R.drawable.arrow_orange);
			break;
		case 204:
			indicator.setBackgroundResource(R.drawable.arrow_blue);
			break;
		default:
			indicator.setBackgroundResource(R.drawable.arrow_pink);
			break;
		}
	}
}
