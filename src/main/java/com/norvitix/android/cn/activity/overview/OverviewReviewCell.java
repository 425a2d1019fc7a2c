/*
 * Renders one review row: an avatar with grade, a status flag, a title prefixed by a score face, a
 * body of up to three lines with an ellipsis, and a byline. updateFromItem drives the rest by
 * calling setUser, setIcon, setName, setTitle and setContent in that order, all inside one catch,
 * so a bad field stops the remaining steps and only prints the trace. setIcon and setTitle share
 * the ss field, so the face must be built before the title is written.
 */
package com.norvitix.android.cn.activity.overview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.ReviewManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.ui.EllipsizingTextView;
import com.norvitix.android.cn.ui.ORUserAvatar;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

public class OverviewReviewCell extends RelativeLayout {
	protected ORUserAvatar avatar;
	protected ImageView statusFlag;
	protected TextView title;
	protected EllipsizingTextView content;
	protected TextView name;

	public boolean shouldShowAEContent = false;
	public boolean shouldShowDist = false;

	public OverviewReviewCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OverviewReviewCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverviewReviewCell(Context context) {
		super(context);
		init();
	}

	// score icon prepended to the title, consumed by setTitle
	private SpannableString ss;
	protected void init() {
		// inflate view
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.overview_review_detail_cell, this);

		this.avatar = (ORUserAvatar) findViewById(R.id.avatar);
		this.statusFlag = (ImageView) findViewById(R.id.statuFlag);
		this.title = (TextView) findViewById(R.id.title);
		this.content = (EllipsizingTextView) findViewById(R.id.content);
		this.content.setMaxLines(3);
		this.name = (TextView) findViewById(R.id.name);

		// make sure content's "..." is show
		this.content.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            @Override
            public void ellipsizeStateChanged(boolean ellipsized) {
                // When the view reports it has cut the text, the last five characters of the shown
                // text are replaced by "..." so the cut is marked; e.g. "abcdefghij" becomes
                // "abcde...".
                if (ellipsized) {
                	String tmpString = OverviewReviewCell.this.content.getText().toString();
                		tmpString = tmpString.substring(0, tmpString.length()-5);
                		tmpString += "...";
                	OverviewReviewCell.this.content.setText(tmpString);
                }
            }
		});
	}

	// set information content
	public void updateFromItem(ReviewDetail item, boolean sameRestaurant) {
		// A null item leaves the cell showing whatever it held before.
		if (item == null) {
			return;
		}

		try {
			// set user
			setUser(item.userPhotoIcon, item.userGrade);

			// set icon
			if (item.noScore.equals("0")) {
				// The score face is built only when noScore is "0"; otherwise setIcon is skipped
				// and ss is not rebuilt here.
				setIcon(item.scoreSmile);
			}

			// set name
			String userName = item.userName;
			String userNameLang2 = item.userNameLang2;

			// Each name falls back to the other when it is empty: with userName "A" and an empty
			// userNameLang2, both become "A". If both are empty, neither changes.
			if(!StringUtil.isStringEmpty(userName)){
				if(StringUtil.isStringEmpty(userNameLang2)){
					userNameLang2 = userName;
				}
			}

			if(StringUtil.isStringEmpty(userName)){
				if(!StringUtil.isStringEmpty(userNameLang2)){
					userName = userNameLang2;
				}
			}
			
			// A Chinese UI shows userName and any other language shows userNameLang2. The
			// three-argument setName omits the restaurant name and is used when sameRestaurant is
			// true.
			if (sameRestaurant) {
				if (!SettingManager.isChineseLangauge())
					setName(userNameLang2, item.userReviewCount, item.reviewSubmitTime);
				else
					setName(userName, item.userReviewCount, item.reviewSubmitTime);
			} else {
				if (!SettingManager.isChineseLangauge())
					setName(userNameLang2, item.userReviewCount, item.poiName, item.reviewSubmitTime);
				else
					setName(userName, item.userReviewCount, item.poiName, item.reviewSubmitTime);
			}

			// editorChoice falls back to false when the string does not parse.
			boolean editorChoice = NumberUtil.tryParseBoolean(item.editorChoice, false);	
			String isTastingEvent = "";
			// A null tasting-event value is passed as an empty string, which setTitle treats as no
			// event.
			if(item.isTastingEvent!=null){
				isTastingEvent = ReviewManager.removeHtmlContentInReview(item.isTastingEvent);
			}
			setTitle(ReviewManager.removeHtmlContentInReview(item.reviewTitle), editorChoice, isTastingEvent);
			
			setContent(ReviewManager.removeHtmlContentInReview(item.reviewBody));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without doing anything if the layout has no avatar view.
	 */
	public void setUser(String thumb, String grade) {
		if (this.avatar == null) {
			return;
		}
		this.avatar.setImageUrl(thumb);
		this.avatar.setLevel(grade);
	}

	/**
	 * Clears the title first, chooses the status flag, then appends the pending score face and the
	 * trimmed text.
	 */
	public void setTitle(String str, boolean editorChoice, String isTasingEvent) {
		if (this.title != null) {
			this.title.setText("");
			boolean hasTastingEventFlag = false; //是否有美食大赛标志位
			if(isTasingEvent!=null && isTasingEvent!=""){
				// An unparseable value leaves te at -1, so only the value 1 counts as a tasting
				// event; any other value falls through to the editor-choice check.
				int te = -1;
				try {
					te = Integer.parseInt(isTasingEvent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (te==REVIEW_TASINGEVENT_TYPE) {
					hasTastingEventFlag = true;
					this.statusFlag.setVisibility(View.VISIBLE);
					// The tasting-event flag shows a logo only when the region is "hk"; in other
					// regions the flag stays visible with its image cleared.
					if ("hk".equals(Constants.REGION))
					{this.statusFlag.setImageResource(R.drawable.hongkong_logo);}
					else
					{this.statusFlag.setImageBitmap(null);}
				}
			}
			
			if(!hasTastingEventFlag){
				if (editorChoice) {
					this.statusFlag.setVisibility(View.VISIBLE);
					this.statusFlag.setImageResource(R.drawable.norvitix_editor_choice_logo);
				} else {
					// INVISIBLE rather than GONE keeps the flag's space in the layout.
					this.statusFlag.setVisibility(View.INVISIBLE);
				}
			}
			// ss is consumed and cleared only when there is title text; with an empty title the
			// face is not shown and stays pending for the next call.
			if (!StringUtil.isStringEmpty(str)) {
				if(ss!=null){
					this.title.append(ss);	
				}
				this.title.append(str.trim());
				ss=null;
			}
		}
	}

	/**
	 * Null or empty text clears the body rather than leaving the old content.
	 */
	public void setContent(String str) {
		if (this.content != null) {
			if (!StringUtil.isStringEmpty(str)) {
				this.content.setText(str.trim());
			} else {
				this.content.setText("");
			}
		}
	}

	/**
	 * Builds "name(count) @ restaurant | date"; e.g. name "N", count "12" and restaurant "R" give
	 * "N(12) @ R | " followed by the date. An empty count drops the parentheses.
	 */
	public void setName(String _name, String reviewCount, String restaurantName, String date) {
		String s = "" + _name;

		if (!StringUtil.isStringEmpty(reviewCount)) {
			s += "(" + reviewCount + ")";
		}
		s += " @ " + restaurantName;
		s += " | " + date;

		if (this.name != null) {
			this.name.setText(s);
		}
	}

	/**
	 * Same as the four-argument form, without the " @ restaurant" part.
	 */
	public void setName(String _name, String reviewCount, String date) {
		String s = "" + _name;

		if (!StringUtil.isStringEmpty(reviewCount)) {
			s += "(" + reviewCount + ")";
		}
		s += " | " + date;

		if (this.name != null) {
			this.name.setText(s);
		}
	}

	/**
	 * Maps "1", "0" and "-1" to the smile, expressionless and frown drawables; any other value
	 * leaves ss untouched. Each face becomes an image span over a single space so it can be
	 * appended inline before the title. setBounds is required because ImageSpan draws the drawable
	 * within its bounds, which are empty until set.
	 */
	public void setIcon(String icon) {
		if(!StringUtil.isStringEmpty(icon)){
			if(icon.equals("1")){
				ss = new SpannableString(" ");
				// smile
				Drawable d = getResources().getDrawable(LanguageUtil.localizedResId(R.drawable.review_smile_normal,R.drawable.review_smile_normal));
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if(icon.equals("0")){
				ss = new SpannableString(" ");
				// expressionless
				Drawable d = getResources().getDrawable(LanguageUtil.localizedResId(R.drawable.review_smile_expressionless,R.drawable.review_smile_expressionless));
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if(icon.equals("-1")){
				ss = new SpannableString(" ");
				// frown
				Drawable d = getResources().getDrawable(LanguageUtil.localizedResId(R.drawable.review_smile_frown,R.drawable.review_smile_frown));
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}


	}

	private static final int REVIEW_TASINGEVENT_TYPE = 1;
}
