/*
 * Lets the user write a review's text body with inline emoji and photo images, keeping the text as
 * plain markup: emoji codes such as ":)" and photo tags "[IMG:n]", where n is a photo's 1-based
 * photoPos. setText turns that markup into ImageSpans whose underlying characters are the codes
 * themselves, so reading content.getText().toString() gives the markup back. Photos live in
 * photoItems with a matching row of ReviewImageCell views in photoCells, and a cell is masked
 * while its tag is in the text. Photos arrive from the camera, a gallery screen or the system
 * picker through onActivityResult and are edited in ReviewImageActivity. getPhotos renumbers them
 * and rewrites the tags before the text and list are returned through finish, or uploaded one
 * photo per request by trySaveDraft and onPostExecuteCallback.
 */
package com.norvitix.android.cn.activity.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.review.gallery.CustomGalleryActivity;
import com.norvitix.android.cn.api.response.SubmitResponse;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.PhotoManager;
import com.norvitix.android.cn.manager.ReviewManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity.AlertType;
import com.norvitix.android.cn.popup.LoadingDialog;
import com.norvitix.android.cn.ui.menu.DropDownHeader;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.ImageUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReviewContentActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback
{

	/**
	 * Upper bound on attached photos; reloadImages and deleteCurrent hide the add button at this
	 * count, and the system-picker result path drops a new photo once it is reached.
	 */
	private final int MAX_PHOTO_COUNT = 12;
	/**
	 * Request code for ReviewImageActivity; it equals the literal 2 passed to
	 * startActivityForResult in openEditPage.
	 */
	private final int BACK_FROM_REVIEW_IMAGE = 2;
	/**
	 * Read from the "reviewvalid" extra; when false, trySaveDraft shows a one-button popup instead
	 * of uploading.
	 */
	private boolean valid = false;

	RelativeLayout addMoreBtn;

	EditText content;
	TextView count;

	/**
	 * currentView, currentItem and currentPosition are set by imgClicked and read by the popover
	 * actions editCurrent, insertCurrent and deleteCurrent.
	 */
	private View currentView;
	private UploadPhotoItem currentItem;
	private Bundle orgBundle;

	ToggleButton imgBtn;
	ToggleButton faceBtn;

	HorizontalScrollView faceScroll;
	HorizontalScrollView imgScroll;

	LinearLayout faceGrid;
	LinearLayout imgGrid;

	ReviewImageChoosingCell edit1, edit2, insert, delete;
	RelativeLayout pop3items, pop1item, mask;
	ImageView img3pop, img3popFlip, img1pop, img1popFlip;

	private ReviewDetail review;
	private boolean isSaveDraftTriggered = false;
	String temp = null;
	/**
	 * Kept in the same order as photoCells; refreshImages indexes photoCells by each item's
	 * position in this list.
	 */
	List<UploadPhotoItem> photoItems = new ArrayList<UploadPhotoItem>();
	List<ReviewImageCell> photoCells = new ArrayList<ReviewImageCell>();
	/**
	 * Set while one toggle's listener runs, so the setChecked calls it makes on the other toggle
	 * return at once instead of re-running the panel logic.
	 */
	private boolean handleCheck = false;
	private boolean fromPhotoPicker = false;
	protected LoadingDialog loadingDialog;

	int currentPosition;
	LinearLayout fakeButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_review_content, null);

		// Opening the header menu hides the soft keyboard; closing it does nothing.
		header.setImgBtn1(R.drawable.cspt_write_complete_btn_selector);
		header.dropDownHeaderCallback = new DropDownHeader.DropDownHeaderCallback()
		{
			@Override
			public void onDropDownHeaderWillOpenMenu()
			{
				hideKeyboard();
			}

			@Override
			public void onDropDownHeaderWillCloseMenu()
			{

			}
		};

		content = (EditText) findViewById(R.id.reviewcontent_content);
		// Gaining focus hides both panels and unchecks the image toggle.
		content.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean b)
			{
				if (b)
				{
					if (null != faceScroll)
					{
						faceScroll.setVisibility(View.GONE);
					}
					if (null != imgScroll)
					{
						imgBtn.setChecked(false);
						imgScroll.setVisibility(View.GONE);
					}
				}
			}
		});

		// A tap also hides both panels and unchecks both toggles, covering taps when the editor
		// already has focus.
		content.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != imgScroll)
				{
					imgScroll.setVisibility(View.GONE);
					imgBtn.setChecked(false);
				}
				if (null != faceScroll)
				{
					faceScroll.setVisibility(View.GONE);
					faceBtn.setChecked(false);
				}
			}
		});
		fakeButton = (LinearLayout) findViewById(R.id.fakeButton);
		fakeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != imgScroll)
				{
					imgBtn.setChecked(false);
					faceBtn.setChecked(false);
				}
			}
		});
		fakeButton.setVisibility(View.GONE);

		count = (TextView) findViewById(R.id.content_count);

		TextView minContentCountTextView = (TextView) findViewById(R.id.minContentCountTextView);

		if (minContentCountTextView != null)
		{
			String unformattedStr = getResources().getString(R.string.WriteReview003);
			if (unformattedStr != null)
			{
				// Fills the minimum-length hint with the region's minimum count from
				// ReviewManager.
				minContentCountTextView.setText(String.format(unformattedStr,
						ReviewManager.getWriteReviewContentMinCountByRegion()));
			}
		}

		initWoodBar();
		initImagePopOver();

		// The launching intent's extras are the only source of the review; without extras or
		// without a "review" parcelable the screen stays empty.
		Bundle b = getIntent().getExtras();
		orgBundle = b;
		LogController.log("ReviewContentActivity Bundle onSaveInstanceState >>>> b " + b);
		LogController.log("ReviewContentActivity Bundle onSaveInstanceState >>>> b StringTesting " + (b != null ? b.getString("StringTesting") : null));

		if (b != null)
		{
			valid = b.getBoolean("reviewvalid");

			review = (ReviewDetail) b.getParcelable("review");

			if (null == review)
			{
				// Returning here means no TextWatcher is attached, so the counter and cell masks
				// are not updated while typing.
				return;
			}

			List<UploadPhotoItem> temp = review.photoArray;
			if (temp != null)
			{
				// Photos are loaded before setText so "[IMG:n]" tags can be resolved against
				// photoItems.
				photoItems = temp;
				reloadImages();
			}

			String s = review.reviewBody;
			if (null != content)
			{
				setText(s);
				// Attached after the initial setText so filling the editor here does not fire it;
				// later setText calls from deleteCurrent and restore do fire it for each append.
				content.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{

					}

					@Override
					public void afterTextChanged(Editable s)
					{
						countText();
						// Re-masks every photo cell from the current markup, so deleting an image
						// span's text unmasks its cell.
						refreshImages(content.getText().toString());
					}
				});
			}
		}

	}

	/**
	 * Shows the count ReviewManager computes from the markup, so an emoji or photo tag counts by
	 * ReviewManager's rule, not as one visible image.
	 */
	protected void countText()
	{

		if (null != count)
		{
			String s = content.getText().toString();
			count.setText("" + ReviewManager.countReviewText(s));
		}
	}

	private boolean comeFromOnRestoreInstanceState = false;

	/**
	 * Rebuilds the editor from markup by repeatedly taking the earlier of the next ":" or "[IMG:"
	 * and consuming text up to or through it. Example: "Nice :) [IMG:2] done" appends "Nice ",
	 * then the :) emoji span, then " ", then photo 2's image if photoItems has at least two
	 * entries, then " done" as plain text once no marker remains.
	 */
	protected void setText(String s)
	{
		content.setText("");
		int textCount = ReviewManager.countReviewText(s);
		// The counter is set from the incoming markup before the editor is cleared and refilled.
		count.setText("" + String.valueOf(textCount));

		if (!StringUtil.isStringEmpty(s))
		{
			List<String> codes = codes();
			while (s.length() > 0)
			{
				// The ":" inside "[IMG:" lies after its "[", so a tag is handled by the tag branch
				// unless another colon comes earlier.
				if (s.contains(":") || s.contains("[IMG:"))
				{
					int index = s.indexOf(":");
					int ii = s.indexOf("[IMG:");
					boolean indexFirst = true;
					if (ii == -1)
					{
						indexFirst = true;
					} else if (index == -1)
					{
						indexFirst = false;
					} else if (index < ii)
					{
						indexFirst = true;
					} else
					{
						indexFirst = false;
					}

					if (indexFirst)
					{
						if (index == 0)
						{
							boolean handle = false;
							// The first code in codes() that s starts with wins; if none matches,
							// the lone ":" is kept as plain text.
							for (String c : codes)
							{
								if (s.indexOf(c) == 0)
								{
									SpannableString ss = getSpannableStringByCode(c);
									// Into an empty editor the first emoji is preceded by a space,
									// matching the emoji-grid click handler.
									if (content.getText().toString().length() < 1) {
										content.getText().append(" ").append(ss);
									}else {
										content.getText().append(ss);
									}
									s = s.substring(c.length());
									handle = true;
									break;
								}
							}

							if (!handle)
							{
								content.getText().append(":");
								s = s.substring(1);
							}
						} else
						{
							content.getText().append(s.substring(0, index));
							s = s.substring(index);
						}
					} else
					{
						if (ii == 0)
						{
							if (s.contains("]"))
							{
								int codeEnd = s.indexOf("]");

								String codeStr = s.substring(0, codeEnd + 1);
								s = s.substring(codeEnd + 1);

								// The number between "[IMG:" and "]" is read as a 1-based index;
								// anything unparsable becomes 0 and the tag stays plain text.
								int imgIndex = NumberUtil.tryParseInt(codeStr.substring(5, codeStr.length() - 1), 0);

								SpannableString ss = null;
								if (imgIndex > 0 && imgIndex <= photoItems.size())
								{
									// getSpannableStringByUploadPhotoItem returns null when the
									// editor already holds this tag, so a repeated tag is kept as
									// plain text and each photo shows as an image at most once.
									ss = getSpannableStringByUploadPhotoItem(photoItems.get(imgIndex - 1));
								}

								if (ss != null)
								{
									content.getText().append(ss);
								} else
								{
									content.getText().append(codeStr);
								}
							} else
							{
								// A "[IMG:" with no closing bracket anywhere is copied literally
								// and scanning continues after it.
								content.getText().append(s.substring(0, ii+5));
								s = s.substring(ii+5);
							}
						} else
						{
							content.getText().append(s.substring(0, ii));
							s = s.substring(ii);
						}
					}
				} else
				{
					content.getText().append(s);
					return;
				}
			}
		}
	}

	/**
	 * Wires the popover buttons, hides both popovers and prepares mirrored popup backgrounds for
	 * when the pointer must sit on the left.
	 */
	private void initImagePopOver()
	{
		edit1 = (ReviewImageChoosingCell) findViewById(R.id.pop2_edit);
		if (null != edit1)
		{
			edit1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					editCurrent();
				}
			});
		}

		edit2 = (ReviewImageChoosingCell) findViewById(R.id.pop1_edit);
		if (null != edit2)
		{
			edit2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					editCurrent();
				}
			});
		}

		insert = (ReviewImageChoosingCell) findViewById(R.id.pop2_insert);
		if (null != insert)
		{
			insert.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					insertCurrent();
				}
			});
		}

		delete = (ReviewImageChoosingCell) findViewById(R.id.pop2_delete);
		if (null != delete)
		{
			delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					deleteCurrent();
				}
			});
		}

		pop3items = (RelativeLayout) findViewById(R.id.pop3items);
		if (null != pop3items)
		{
			pop3items.setVisibility(View.GONE);
		}

		pop1item = (RelativeLayout) findViewById(R.id.pop1item);
		if (null != pop1item)
		{
			pop1item.setVisibility(View.GONE);
		}

		mask = (RelativeLayout) findViewById(R.id.mask);
		img3pop = (ImageView) findViewById(R.id.img3pop);
		img3popFlip = (ImageView) findViewById(R.id.img3popflip);
		img1pop = (ImageView) findViewById(R.id.img1pop);
		img1popFlip = (ImageView) findViewById(R.id.img1popflip);

		Resources res = getResources();
		int d149 = (int) res.getDimension(R.dimen.cs_149);
		int d63 = (int) res.getDimension(R.dimen.cs_63);
		int d151 = (int) res.getDimension(R.dimen.cs_151);

		// The mirrored backgrounds are built at the popups' dimension sizes; if a bitmap is null
		// the flip view keeps whatever its layout supplied.
		Bitmap bm = ReviewHelper.getFlipBitmapFromResources(getResources(), R.drawable.send_photo_popup_1, d149, d63);
		if (bm != null)
		{
			img1popFlip.setImageBitmap(bm);
		}

		bm = ReviewHelper.getFlipBitmapFromResources(getResources(), R.drawable.send_photo_popup_3, d149, d151);
		if (null != bm)
		{
			img3popFlip.setImageBitmap(bm);
		}
	}

	/**
	 * Sets up the emoji and image toggles with their scrolling panels; checking one unchecks the
	 * other and hides its panel, and the keyboard is hidden when either is checked.
	 */
	private void initWoodBar()
	{
		faceBtn = (ToggleButton) findViewById(R.id.content_toggle_face);
		if (faceBtn != null)
		{
			faceBtn.setChecked(false);
			faceBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean checked)
				{
					// A nested call made by the other toggle's setChecked lands here and is
					// ignored.
					if (handleCheck)
					{
						Log.d("ReviewContentActivity", "handleCheck:" + handleCheck);
						return;
					}

					handleCheck = true;
					if (checked)
					{
						hiddenSoftKeyboard();
					}
					if (null != faceScroll)
					{
						faceScroll.setVisibility(checked ? View.VISIBLE : View.GONE);
					}
					if (null != imgBtn)
					{
						imgBtn.setChecked(false);
					}
					if (null != imgScroll)
					{
						imgScroll.setVisibility(View.GONE);
					}
					handleCheck = false;
				}
			});
		}

		faceScroll = (HorizontalScrollView) findViewById(R.id.content_face_wood);
		if (null != faceScroll)
		{
			faceScroll.setVisibility(View.GONE);
		}
		faceGrid = (LinearLayout) findViewById(R.id.content_facegrid);

		imgBtn = (ToggleButton) findViewById(R.id.content_toggle_img);
		if (null != imgBtn)
		{
			imgBtn.setChecked(false);
			imgBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean checked)
				{
					// Set only around super.onRestoreInstanceState; the restored checked state
					// would otherwise run this listener and could open the picker, so the first
					// such call is skipped.
					if (comeFromOnRestoreInstanceState) {
						comeFromOnRestoreInstanceState = false;
						return;
					}
					if (handleCheck)
					{
						Log.d("ReviewContentActivity", "handleCheck:" + handleCheck);
						return;
					}
					handleCheck = true;
					if (checked)
					{
						hiddenSoftKeyboard();
					}
					if (null != faceBtn)
					{
						faceBtn.setChecked(false);
					}
					if (null != faceScroll)
					{
						faceScroll.setVisibility(View.GONE);
					}

					if (null != imgScroll)
					{
						imgScroll.setVisibility(checked ? View.VISIBLE : View.GONE);
					}

					if (checked)
					{
						// Checking the image toggle with no photos goes straight to the source
						// picker.
						if (photoItems.size() == 0)
						{
							openPicker();
						}
					}
					handleCheck = false;
				}
			});

		}
		imgScroll = (HorizontalScrollView) findViewById(R.id.content_img_wood);
		if (null != imgScroll)
		{
			imgScroll.setVisibility(View.GONE);
		}
		imgGrid = (LinearLayout) findViewById(R.id.content_imggrid);
		addMoreBtn = (RelativeLayout) findViewById(R.id.cell_add_img);
		if (null != addMoreBtn)
		{
			addMoreBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hiddenSoftKeyboard();
					openPicker();
				}
			});
		}

		initIcons();
	}

	private void hiddenSoftKeyboard()
	{
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(this.content.getWindowToken(), 0);

	}

	/**
	 * Builds one tappable icon per drawable; tapping inserts that drawable's code as an image span
	 * at the cursor. The grid shows icons in this array's order, and any drawable here needs a
	 * code in codeFromResId, resIdFromCode and codes().
	 */
	private void initIcons()
	{
		int[] emoji = new int[] { R.drawable.level1, R.drawable.level2, R.drawable.level3, R.drawable.level4,
				R.drawable.level6, R.drawable.level7, R.drawable.level5, R.drawable.level8, R.drawable.level10, };

		if (null != faceGrid)
		{
			faceGrid.removeAllViews();
			for (int res : emoji)
			{
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(res);

				int d36 = (int) getResources().getDimension(R.dimen.cs_36);
				int d38 = (int) getResources().getDimension(R.dimen.cs_38);
				int d5 = (int) getResources().getDimension(R.dimen.cs_5);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d36, d38);
				params.setMargins(d5, d5, d5, d5);
				iv.setLayoutParams(params);

				iv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String code = codeFromResId(res);
						if (null != code)
						{
							int start = content.getSelectionStart();
							SpannableString ss = getSpannableStringByResId(res);
							if (ss != null)
							{
								// In an empty editor a space is inserted first and the insertion
								// index becomes 1, so the emoji follows the space.
								if (content.getText().toString().length() < 1)
								{
									content.setText(" ");
									start = 1;
								}
								content.getText().insert(start, ss);
								// Places the cursor just after the inserted span, whose length is
								// the code's length.
								content.setSelection(ss.length() + start);
							}

						}
					}
				});

				faceGrid.addView(iv);
			}
		}
	}

	/**
	 * Discards and recreates every cell from photoItems, masking those whose tag is in the text,
	 * so photoCells again matches photoItems one-to-one.
	 */
	private void reloadImages()
	{

		if (imgGrid == null)
		{
			return;
		}

		imgGrid.removeAllViews();
		photoCells.clear();

		if (photoItems != null && photoItems.size() != 0)
		{

			for (final UploadPhotoItem item : photoItems)
			{
				final ReviewImageCell cell = new ReviewImageCell(this);

				int viewWidth = (int) getResources().getDimension(R.dimen.cs_88);
				int d5 = (int) getResources().getDimension(R.dimen.cs_5);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, viewWidth);
				params.setMargins(d5, d5, d5, d5);
				cell.setLayoutParams(params);
				cell.setPhotoItem(item, viewWidth);
				if (content.getText().toString().contains(item.getCode()))
				{
					cell.showMask(true);
				}

				cell.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The position is looked up at click time, so it stays correct after
						// earlier photos are removed.
						imgClicked(cell, item, photoItems.indexOf(item));
					}
				});
				imgGrid.addView(cell);
				photoCells.add(cell);
			}

			if (null != addMoreBtn)
			{
				Log.d("ReviewContentActivity", "max num of photos: " + MAX_PHOTO_COUNT);
				// Example: with 12 photos the add button is hidden; deleting one brings it back.
				addMoreBtn.setVisibility(photoItems.size() >= MAX_PHOTO_COUNT ? View.GONE : View.VISIBLE);
			}

		} else
		{
			if (null != addMoreBtn)
			{
				addMoreBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Expects photoCells to have at least as many entries as photoItems in the same order; callers
	 * run reloadImages when the counts differ.
	 */
	private void refreshImages(String contentString)
	{

		int index = 0;
		for (final UploadPhotoItem item : photoItems)
		{
			if (contentString.contains(item.getCode()))
			{
				photoCells.get(index).showMask(true);

			} else
			{
				photoCells.get(index).showMask(false);

			}
			index++;
		}
	}

	/**
	 * Records the tapped cell and photo for the popover actions, refreshes the photo's used flag
	 * from the text and opens pop1item for photos already in the text or pop3items for the rest.
	 */
	private void imgClicked(final ReviewImageCell v, final UploadPhotoItem item, int position)
	{
		currentView = v;
		currentItem = item;
		currentPosition = position;
		if (item == null || v == null)
		{
			return;
		}
		String code = item.getCode();
		if (content.getText().toString().contains(code))
		{
			photoItems.get(position).used = true;
			Log.d("imageUsed", "imgClicked 1: set to " + photoItems.get(position).used);
			showPopOver(v, pop1item);
		} else
		{
			photoItems.get(position).used = false;
			Log.d("imageUsed", "imgClicked 3: set to " + photoItems.get(position).used);
			showPopOver(v, pop3items);
		}
	}

	private void hidePop()
	{
		if (null != pop3items)
		{
			pop3items.setVisibility(View.GONE);
		}

		if (null != pop1item)
		{
			pop1item.setVisibility(View.GONE);
		}

		// Removing the listener stops later touches on the mask from re-running hidePop.
		mask.setOnTouchListener(null);

		Log.d("ReviewContentActivity", "Final text = " + content.getText().toString());
	}

	/**
	 * Places the popover under the tapped cell and picks plain or mirrored backgrounds by which
	 * half of the screen the cell centre is on; a mask touch closes it.
	 */
	private void showPopOver(ReviewImageCell v, View popover)
	{

		if (null != mask)
		{
			mask.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent)
				{
					Log.d("ReviewContentActivity", "hiding everything");
					hidePop();
					// Returning false lets the touch also reach the views beneath the mask.
					return false;
				}
			});
		}

		int pointerPadding = (int) getResources().getDimension(R.dimen.cs_10);
		// Cell centre minus the panel's horizontal scroll. Example: cell left 200, width 88,
		// scrollX 100 gives 144.
		int left = Math.round(v.getLeft() + v.getWidth() / 2f - imgScroll.getScrollX());
		int top = Math.round(v.getTop() + v.getHeight() * 0.7f + imgScroll.getTop());

		int width = DeviceUtil.getDeviceWidth(this);
		int d149 = (int) getResources().getDimension(R.dimen.cs_149);

		if (left > width / 2)
		{ // pointer right;
			// On the right half the popup is shifted left by its width less the padding so its
			// pointer ends near the cell centre.
			left = left - d149 + pointerPadding;
			img3pop.setVisibility(View.VISIBLE);
			img1pop.setVisibility(View.VISIBLE);

			img3popFlip.setVisibility(View.GONE);
			img1popFlip.setVisibility(View.GONE);

		} else
		{ // pointer left
			left -= pointerPadding;
			img3pop.setVisibility(View.GONE);
			img1pop.setVisibility(View.GONE);

			img3popFlip.setVisibility(View.VISIBLE);
			img1popFlip.setVisibility(View.VISIBLE);
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popover.getLayoutParams();
		params.setMargins(left, top, 0, 0);
		popover.setLayoutParams(params);

		popover.setVisibility(View.VISIBLE);

	}

    private void editCurrent()
    {
        openEditPage(photoItems.indexOf(currentItem));
        hidePop();
    }

    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
    }

    /**
     * Inserts the current photo as a block: newline, image, newline at the cursor. Each insert
     * goes at the same index, so the three calls in reverse order produce that sequence.
     */
    private void insertCurrent()
    {
        int start = content.getSelectionStart();
        SpannableString ss = getSpannableStringByUploadPhotoItem(currentItem);

        // The flag is set before the span is built; when the photo is already in the text the span
        // is null and only the flag and popover change.
        photoItems.get(currentPosition).used = true;
        Log.d("deleteIMG", "insertCurrent: set to " + photoItems.get(currentPosition).used);

        Log.d("deleteIMG", "spannableString = " + ss);

        if (ss != null)
        {
            Editable cntnt = content.getText();
            Log.d("deleteIMG", "edittext = " + content.getText().toString());

            cntnt.insert(start, "\r\n");
            cntnt.insert(start, ss);
            cntnt.insert(start, "\r\n");

            if (currentView != null && currentView instanceof ReviewImageCell)
            {
                ((ReviewImageCell) currentView).showMask(true);
            }
        }

        hidePop();
    }
	
	/**
	 * Removes the chosen cell and photo, then rebuilds the editor so the remaining "[IMG:n]" tags
	 * follow the new positions.
	 */
	private void deleteCurrent()
	{
		if (currentView != null)
		{	
			Log.d("deleteIMG", "currentView = " + currentView);
			
			if (imgGrid != null && photoCells != null)
			{
				imgGrid.removeView(currentView);
				// The cell is removed from photoCells too, keeping it parallel with photoItems
				// after editContentString drops the item.
				photoCells.remove(currentView);
			}
			
			currentView = null;
		}

		if (currentItem != null)
		{
			String contentString = content.getText().toString(); 
			String editedContentString = editContentString(contentString);
			
			// setText re-resolves every tag against the shortened photoItems, and refreshImages
			// then re-masks the remaining cells.
			setText(editedContentString);
			refreshImages(content.getText().toString());
			currentItem = null;
		}

		hidePop();
		if (addMoreBtn!=null)
		{
			addMoreBtn.setVisibility(photoItems.size() >= MAX_PHOTO_COUNT ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Returns an image span whose text is the photo's tag, or null for a null item or one whose
	 * tag is already in the editor. The image is scaled to the editor's width less a small margin.
	 */
	private SpannableString getSpannableStringByUploadPhotoItem(UploadPhotoItem item)
	{
		if (item == null)
		{
			return null;
		}
		String code = item.getCode();

		if (content.getText().toString().contains(code))
		{
			return null;
		}

		int width = content.getWidth() - Math.round(getResources().getDimension(R.dimen.cs_5));
		if (width <= 0)
		{
			// Before layout the editor width is 0, so 80% of the device width is used. Example: a
			// 1080-pixel device gives 864.
			width = Math.round(DeviceUtil.getDeviceWidth(ReviewContentActivity.this) * 0.8f);
		}

		SpannableString ss = new SpannableString(code);
		Bitmap bm = ReviewHelper.getBitmapFromUploadPhotoItem(item, this, width, width);

		if (bm.getWidth() != width)
		{
			bm = ImageUtil.getScaleImageByMaxWidth(bm, width);
		}

		ImageSpan span = new ImageSpan(ReviewContentActivity.this, bm);
		ss.setSpan(span, 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}

	/**
	 * Builds an emoji span sized to the same cs_36 by cs_38 box as the grid icons, or returns null
	 * for a drawable with no code.
	 */
	private SpannableString getSpannableStringByResId(int resId)
	{
		String code = codeFromResId(resId);

		int d36 = (int) getResources().getDimension(R.dimen.cs_36);
		int d38 = (int) getResources().getDimension(R.dimen.cs_38);

		if (null != code)
		{
			SpannableString ss = new SpannableString(code);
			Drawable d = getResources().getDrawable(resId);
			d.setBounds(0, 0, d36, d38);
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			ss.setSpan(span, 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			return ss;
		}

		return null;
	}

	/**
	 * Reverse of getSpannableStringByResId: returns null when resIdFromCode gives 0 for an unknown
	 * code.
	 */
	private SpannableString getSpannableStringByCode(String code)
	{
		int resId = resIdFromCode(code);
		if (resId == 0)
		{
			return null;
		}

		int d36 = (int) getResources().getDimension(R.dimen.cs_36);
		int d38 = (int) getResources().getDimension(R.dimen.cs_38);

		if (null != code)
		{
			SpannableString ss = new SpannableString(code);
			Drawable d = getResources().getDrawable(resId);
			d.setBounds(0, 0, d36, d38);
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			ss.setSpan(span, 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			return ss;
		}

		return null;
	}

	/**
	 * Must stay the inverse of resIdFromCode and list the same nine codes as codes(); setText and
	 * the emoji grid depend on all three agreeing.
	 */
	private String codeFromResId(int resId)
	{
		if (resId == R.drawable.level2)
		{
			return ":chopstick:";
		} else if (resId == R.drawable.level1)
		{
			return ":bowl:";
		} else if (resId == R.drawable.level7)
		{
			return ":mad:";
		} else if (resId == R.drawable.level6)
		{
			return ":D";
		} else if (resId == R.drawable.level4)
		{
			return ":(";
		} else if (resId == R.drawable.level3)
		{
			return ":huffy:";
		} else if (resId == R.drawable.level5)
		{
			return ":o";
		} else if (resId == R.drawable.level8)
		{
			return ":)";
		} else if (resId == R.drawable.level10)
		{
			return ":P";
		}
		return null;
	}

	/**
	 * setText tries these in this order and takes the first one the remaining text starts with.
	 */
	private List<String> codes()
	{
		List<String> result = new ArrayList<String>();
		result.add(":chopstick:");
		result.add(":bowl:");
		result.add(":mad:");
		result.add(":D");
		result.add(":(");
		result.add(":huffy:");
		result.add(":o");
		result.add(":)");
		result.add(":P");
		return result;
	}

	private int resIdFromCode(String code)
	{
		if (code.equals(":chopstick:"))
		{
			return R.drawable.level2;
		} else if (code.equals(":bowl:"))
		{
			return R.drawable.level1;
		} else if (code.equals(":mad:"))
		{
			return R.drawable.level7;
		} else if (code.equals(":D"))
		{
			return R.drawable.level6;
		} else if (code.equals(":("))
		{
			return R.drawable.level4;
		} else if (code.equals(":huffy:"))
		{
			return R.drawable.level3;
		} else if (code.equals(":o"))
		{
			return R.drawable.level5;
		} else if (code.equals(":)"))
		{
			return R.drawable.level8;
		} else if (code.equals(":P"))
		{
			return R.drawable.level10;
		}
		return 0;
	}

	/**
	 * Reached only through request code 0 in onActivityResult; the system picker's result returns
	 * as 4001.
	 */
	private void openImageChooser()
	{
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, 4001);
	}

	/**
	 * Refreshes every used flag from the text, then opens the image editor with the whole list and
	 * the index to show; the result returns under BACK_FROM_REVIEW_IMAGE.
	 */
	private void openEditPage(int pos)
	{

		updateUsedStatus();

		Intent intent = new Intent(this, ReviewImageActivity.class);
		Bundle b = new Bundle();
		b.putParcelableArrayList("reviewiamgelist", (ArrayList<? extends Parcelable>) photoItems);
		if (pos >= 0)
		{
			Log.d("imageUsed", "openEditPage: " + photoItems.get(pos).used);

		}
		b.putInt("index", pos);
		intent.putExtras(b);
		startActivityForResult(intent, 2);
	}

	/**
	 * Marks each photo used exactly when its tag occurs in the current text.
	 */
	private void updateUsedStatus()
	{
		for (int i = 0; i < photoItems.size(); i++)
		{
			String code = photoItems.get(i).getCode();
			if (content.getText().toString().contains(code))
			{
				photoItems.get(i).used = true;
			} else
			{
				photoItems.get(i).used = false;
			}
		}
	}

	/**
	 * Offers camera, gallery and cancel; cancel also closes the image panel so the toggle and
	 * panel stay in step.
	 */
	public void openPicker()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);

		Resources r = this.getResources();
		String[] option = new String[] { r.getString(R.string.photo_picker_dialog_camera),
				r.getString(R.string.photo_picker_dialog_gallery), r.getString(R.string.NorviTixCommon195) };
		builder.setItems(option, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
				{

					Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED);
					// Without mounted external storage the camera choice does nothing.
					if (!isSDPresent)
					{
						return;
					}
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					ImageUtil.createImageFileName();

					ContentValues values = new ContentValues();
					String mCurrentPhotoName = ImageUtil.getCurImageFileName();
					values.put(MediaStore.Images.Media.TITLE, mCurrentPhotoName);
					// A MediaStore row is created up front and its URI is given to the camera as
					// the output; the URI is kept in PhotoManager so the 4002 branch can read the
					// captured file's path.
					Uri aCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);

					PhotoManager.getInstance().photoShareUri = aCapturedImageURI;
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, aCapturedImageURI);
					ReviewContentActivity.this.setTempStopHotmobCheck();
					// Raised before the camera starts and lowered at the top of onActivityResult.
					SettingManager.isActivityIntentOn = true;
					startActivityForResult(takePictureIntent, 4002);
				} else if (which == 1)
				{

					// The current list goes to the gallery so it can see what is already chosen;
					// it returns only the newly picked items under 4004.
					Intent photoPickerIntent = new Intent(ReviewContentActivity.this, CustomGalleryActivity.class);
					Bundle b = new Bundle();
					b.putParcelableArrayList("reviewiamgelist", (ArrayList<? extends Parcelable>) photoItems);
					photoPickerIntent.putExtras(b);
					startActivityForResult(photoPickerIntent, 4004);

				} else
				{
					if (imgScroll != null)
					{
						imgScroll.setVisibility(View.GONE);
						imgBtn.setChecked(false);

					}
				}
			}
		});

		Dialog d = builder.create();
		d.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cleared for every result, including ones this class passes to super.
		SettingManager.isActivityIntentOn = false;

		Log.d("ReviewContentActivity", "onActivityResult requestCode = " + requestCode);

		if (requestCode == 0)
		{
			openImageChooser();
		} else if (requestCode == 4001)
		{
			// When an Image is picked
			if (resultCode == RESULT_OK)
			{
				fromPhotoPicker = true;
				// The projection asks for the file path and orientation, so column 1 is the
				// orientation.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION };

				// Get the cursor
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				// Move to first row
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.getColumnIndex(filePathColumn[1]);
				int orientation = cursor.getInt(1);

				cursor.close();

				// Gives every photo still at photoPos 0 the next number after the highest one,
				// then gives the new photo the number after that. Example: positions 1, 0, 3
				// become 1, 4, 3 and the new photo gets 5.
				int index = 0;
				for (UploadPhotoItem item : photoItems)
				{
					if (item.photoPos > index)
					{
						index = item.photoPos;
					}
				}
				
				for (UploadPhotoItem item : photoItems)
				{
					if (item.photoPos == 0)
					{
						item.photoPos = ++index;
					}
				}

				// The limit is checked after renumbering, so existing photos keep their new
				// numbers even when the new one is dropped.
				if (photoItems.size() >= MAX_PHOTO_COUNT)
				{
					return;
				}

				UploadPhotoItem tmp = new UploadPhotoItem();
				tmp.photoPos = ++index;
				tmp.imagePath = filePath;
				tmp.rotation = orientation;

				Log.d("ReviewContentActivity", "filePath:" + tmp.imagePath + "o:" + orientation);

				photoItems.add(tmp);
				openEditPage(photoItems.indexOf(tmp));
			}
		} else if (requestCode == 4004)
		{
			// When an Image is picked
			if (resultCode == RESULT_OK)
			{
				fromPhotoPicker = true;
				// The first gallery item will sit at the current size, so the editor opens on it.
				int newIndex = photoItems.size();
				
				// Get the Image from data
				ArrayList<UploadPhotoItem> datalist = data.getParcelableArrayListExtra("reviewiamgelist");
				photoItems.addAll(datalist);
				
				// An empty selection returns before numbering or editing.
				if (0 == data.getParcelableArrayListExtra("reviewiamgelist").size())
				{
					return;
				}

				if (photoItems != null && photoItems.size() > 0)
				{

					int index = 0;
					for (UploadPhotoItem item : photoItems)
					{
						if (item.photoPos > index)
						{
							index = item.photoPos;
						}
					}
					for (UploadPhotoItem item : photoItems)
					{
						if (item.photoPos == 0)
						{
							item.photoPos = ++index;
						}
					}
					openEditPage(newIndex);

				} else
				{
					reloadImages();
				}
			}
		} else if (requestCode == 4002)
		{
			fromPhotoPicker = true;
			Uri aCapturedImageURI = PhotoManager.getInstance().photoShareUri;
			if (resultCode == RESULT_OK)
			{
				if (null != aCapturedImageURI)
				{

					Uri selectedImage = aCapturedImageURI;
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					// Get the cursor
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					// Move to first row
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String filePath = cursor.getString(columnIndex);

					cursor.close();

					// The EXIF tag is turned into degrees; any other or missing value leaves 0,
					// and a read failure is only logged. Example: ORIENTATION_ROTATE_90 gives 90.
					int orientation = 0;
					try
					{

						ExifInterface exif = new ExifInterface(filePath);
						int orii = NumberUtil.tryParseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION), 0);

						if (orii == ExifInterface.ORIENTATION_ROTATE_180)
						{
							orientation = 180;
						}

						if (orii == ExifInterface.ORIENTATION_ROTATE_90)
						{
							orientation = 90;
						}
						if (orii == ExifInterface.ORIENTATION_ROTATE_270)
						{
							orientation = 270;
						}

					} catch (IOException e)
					{
						e.printStackTrace();
					}

					int index = 0;
					for (UploadPhotoItem item : photoItems)
					{
						if (item.photoPos > index)
						{
							index = item.photoPos;
						}
					}
					
					for (UploadPhotoItem item : photoItems)
					{
						if (item.photoPos == 0)
						{
							item.photoPos = ++index;
						}
					}
					
					UploadPhotoItem tmp = new UploadPhotoItem();
					tmp.photoPos = ++index;
					tmp.imagePath = filePath;
					tmp.rotation = orientation;
					Log.d("ReviewContentActivity", "filePath:" + tmp.imagePath + "o:" + orientation);

					photoItems.add(tmp);
					openEditPage(photoItems.indexOf(tmp));
					// Runs after the photo is added with the path from MediaStore.
					ImageUtil.deleteLastCapturedImage(this, true);
				}
			} else if (resultCode == RESULT_CANCELED && null != aCapturedImageURI)
			{
				// A cancelled capture leaves the pre-created MediaStore entry empty, so it is
				// cleared here.
				ImageUtil.deleteEmptyImageFile(this);
			}
		} else if (requestCode == 1015)
		{
			// Result of the popup opened in onImgBtnPressed; a value of 1 starts the upload.
			if (null != data && 1 == data.getIntExtra("AlertPopupActivityBtnPressResult", 0))
			{
				trySaveDraft();
			}
		} else if (requestCode == 1000)
		{
			// Result of the popup shown after the last upload; super.finish is called directly so
			// this class's finish, which returns content and photos, is skipped and only the
			// "finish" flag goes back.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("finish", true);
			setResult(RESULT_OK, returnIntent);
			super.finish();
			overrideAsBackAnimation();
		} else if (requestCode == BACK_FROM_REVIEW_IMAGE)
		{

			try {
				List<UploadPhotoItem> temp = data.getParcelableArrayListExtra("reviewiamgelist");
				if (temp != null && photoItems != null)
				{
					for (UploadPhotoItem remainingItem : temp)
					{
						if (remainingItem != null)
						{
							// Each returned item is matched by its photoPos as a 1-based index
							// into photoItems; lookup failures fall into the catch and leave the
							// remaining items unmatched.
							UploadPhotoItem originalItem = photoItems.get(remainingItem.photoPos - 1);
							matchUploadPhotoItemFromEditor(originalItem, remainingItem);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			List<UploadPhotoItem> removedPhotoItems = data.getParcelableArrayListExtra("reviewiamgeremovedlist");
			if (photoItems != null && removedPhotoItems != null && removedPhotoItems.size() > 0)
			{
				try
				{
					String editedContentString = content.getText().toString();
					// Each removed photo is found by its path plus filename and becomes
					// currentItem, so editContentString takes it out of photoItems and shifts
					// higher tags down.
					for (UploadPhotoItem removedPhotoItem : removedPhotoItems)
					{
						if (removedPhotoItem != null)
						{
							currentItem = getUploadPhotoItemByFilePath(removedPhotoItem.imagePath + "/" + removedPhotoItem.filename);
							editedContentString = editContentString(editedContentString);
							refreshImages(editedContentString);
						}
					}
					
					// setText runs only when a tag changed, avoiding a rebuild of unchanged text.
					if (!editedContentString.equals(content.getText().toString()))
					{
						setText(editedContentString);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Rebuilding only on a count mismatch keeps cells when nothing was removed.
			if (photoCells.size() != photoItems.size())
			{
				reloadImages();
			}
		} else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Page-timing analytics run only for the "cn" region, in pairs with onPause.
		if (Constants.REGION.equals("cn"))
		{
			MobclickAgent.onPageStart("ReviewContentActivity");
			MobclickAgent.onResume(this);
		}

		// A dialog still showing during an upload gets its animation restarted after the activity
		// returns to the front.
		if (isUploading && loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.restartAnimation();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (Constants.REGION.equals("cn"))
		{
			MobclickAgent.onPageEnd("ReviewContentActivity");
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void languageChanged()
	{
	}
	
	/**
	 * Every exit through finish, including back, returns RESULT_OK with the renumbered text, the
	 * photo list and whether a draft save started.
	 */
	@Override
	public void finish()
	{
		Intent returnIntent = getReturnIntent();
		setResult(RESULT_OK, returnIntent);
		super.finish();
		overrideAsBackAnimation();
	}
	
	/**
	 * Written by getPhotos and read by getReturnIntent and trySaveDraft; it is only current right
	 * after getPhotos runs.
	 */
	private String contentString = "";

	private Intent getReturnIntent()
	{
		Intent returnIntent = new Intent();
		// getPhotos must run before contentString is read, since it is what fills contentString.
		List<UploadPhotoItem> items = getPhotos();
		returnIntent.putExtra("content", contentString);
		returnIntent.putParcelableArrayListExtra("reviewiamgelist", (ArrayList<? extends Parcelable>) items);
		returnIntent.putExtra("REVIEW_CONTENT_DID_SAVE_DRAFT_FLAG", this.isSaveDraftTriggered);
		return returnIntent;
	}

	/**
	 * Renumbers photos so the item at list index i has photoPos i+1, rewriting tags to match, and
	 * leaves the result in contentString. Example: positions 2, 1 move photo 1 to 3 and its tag to
	 * [IMG:3], then 2 to 1, then 3 to 2, swapping the two tags.
	 */
	public List<UploadPhotoItem> getPhotos()
	{
		String contentStr = content.getText().toString();

		List<UploadPhotoItem> items = new ArrayList<UploadPhotoItem>();

		List<Integer> ids = new ArrayList<Integer>();
		int max = 0;

		for (UploadPhotoItem item : photoItems)
		{
			ids.add(item.photoPos);
			if (max < item.photoPos)
			{
				max = item.photoPos;
			}
		}

		for (int i = 0; i < photoItems.size(); i++)
		{
			UploadPhotoItem item = photoItems.get(i);
			if (item.photoPos != i + 1)
			{
				// A photo already holding the wanted number is first moved past the maximum, so
				// the following replace cannot merge two tags into one.
				if (ids.contains(i + 1))
				{
					for (UploadPhotoItem item2 : photoItems)
					{
						if (item2.photoPos == i + 1)
						{
							++max;

							contentStr = contentStr.replace("[IMG:" + (i + 1) + "]", "[IMG:" + max + "]");
							item2.photoPos = max;
						}
					}
				}
				contentStr = contentStr.replace("[IMG:" + item.photoPos + "]", "[IMG:" + (i + 1) + "]");
				item.photoPos = i + 1;
			}
			items.add(item);
		}

		contentString = contentStr;

		return items;
	}

	/**
	 * Saves the current text into the review and, when valid, starts the upload chain: the first
	 * request carries the first photo or none, and onPostExecuteCallback sends each later photo
	 * with the pending id the server returns.
	 */
	public void trySaveDraft()
	{
		if (null == review)
		{
			return;
		}

		isSaveDraftTriggered = true;
		review.reviewBody = content.getText().toString();

		if (!valid)
		{
			PopupHelper.showPopup(ReviewContentActivity.this, AlertType.OneBtn, 1016, null,
					2131165403, null, R.string.NorviTixCommon042, null, 0);
			return;
		}

		// scoreSmile "1", "2", "3" map to "1", "0", "-1"; anything else leaves it blank.
		String score = "";
		if (review.scoreSmile.equals("1"))
		{
			score = "1";
		} else if (review.scoreSmile.equals("2"))
		{
			score = "0";
		} else if (review.scoreSmile.equals("3"))
		{
			score = "-1";
		}

		submitIndex = 0;
		review.photoArray = getPhotos();
		review.reviewBody = contentString;

		UploadPhotoItem item = null;
		if (review.photoArray != null && review.photoArray.size() > submitIndex)
		{
			item = review.photoArray.get(submitIndex);
		}
		// Example: smile "2", taste 4, env 3, service 5, hygiene 4, price 2 give "0,4,3,5,4,2";
		// with diningMethodId "3" the environment score is left out, giving "0,4,,5,4,2".
		score += String.format(",%s,%s,%s,%s,%s", review.scoreTaste, review.diningMethodId.equals("3") ? ""
				: review.scoreEnv, review.scoreService, review.scoreHygiene, review.scorePrice);

		isUploading = true;
		showLoadingDialog(0, review.photoArray.size());
		// The sequence number is 1-based while submitIndex is 0-based.
		int photo_seq_num = submitIndex;
		++photo_seq_num;

		ReviewManager.submitReview(this, review.poiId, review.reviewTitle, review.diningMethodId,
				StringUtil.extractDigits(review.waitTime), review.reviewBody, review.photoArray.size(), item, score,
				review.editorChoice, review.mealDate, review.price, review.priceDesc, review.diningOffer,
				review.diningOfferLang1, review.feature, true, "", photo_seq_num, false, this);
		
		HashMap<String, String> detailDict = new HashMap<String, String>();
		detailDict.put("POIID", review.poiId);
		GAManager.getInstance().trackEvent(this, "User Related", "user.review.draft", detailDict);
		
	}

	/**
	 * Index 0 creates and shows a new dialog, so the first call of each upload must pass 0; later
	 * calls only update the text. Example: index 0, count 3 shows "1/3-" followed by the uploading
	 * string; count 0 shows only the uploading string.
	 */
	protected void showLoadingDialog(int index, int count)
	{

		if (0 == index)
		{
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			loadingDialog.showBowlAnim(true);
		}

		String uploading = getResources().getString(R.string.NorviTixCommon294);

		loadingDialog.updateLoadingDesc(0 == count ? (uploading) : String.format("%d/%d%s", index + 1, count, "-"
				+ uploading));
	}

	protected void hideLoadingDialog()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}

	int submitIndex;
	private boolean isUploading = false;

	@Override
	public void onImgBtnPressed(int location)
	{
		// The popup's result returns under 1015, which onActivityResult turns into trySaveDraft.
		PopupHelper.showPopup(this, AlertType.TwoBtn, 1015, null,
				R.string.NorviTixCommon019, null,
                2131165395, null,
                R.string.NorviTixCommon044, null, R.string.NorviTixCommon195);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * On a "200" status the next photo is sent with the returned pending id until every photo has
	 * gone; any other status or unparsable result goes to onResultFail.
	 */
	@Override
	public void onPostExecuteCallback(String result)
	{
		
			SubmitResponse response = ReviewManager.getSubmitReviewResponseFromJsonString(result);

			Log.d("ReviewContentActivity", "onPostExecuteCallback");
			if (null != response && response.statusId.equals("200"))
			{
				submitIndex++;
				Log.d("ReviewContentActivity", "onPostExecuteCallback:" + submitIndex );
				if (review.photoArray != null && submitIndex < review.photoArray.size())
				{
					Log.d("ReviewContentActivity", "onPostExecuteCallback:upload again");
					String score = "";
					if (review.scoreSmile.equals("1"))
					{
						score = "1";
					} else if (review.scoreSmile.equals("2"))
					{
						score = "0";
					} else if (review.scoreSmile.equals("3"))
					{
						score = "-1";
					}
					UploadPhotoItem item = null;
					if (review.photoArray != null && review.photoArray.size() > submitIndex)
					{
						item = review.photoArray.get(submitIndex);
					}
					score += String.format(",%s,%s,%s,%s,%s", review.scoreTaste,
							review.diningMethodId.equals("3") ? "" : review.scoreEnv, review.scoreService,
							review.scoreHygiene, review.scorePrice);
					int photo_seq_num = submitIndex;
					++photo_seq_num;
	
					showLoadingDialog(submitIndex, review.photoArray.size());
					ReviewManager.submitReview(this, review.poiId, review.reviewTitle, review.diningMethodId,
							StringUtil.extractDigits(review.waitTime), review.reviewBody, review.photoArray.size(), item, score,
							review.editorChoice, review.mealDate, review.price, review.priceDesc, review.diningOffer,
							review.diningOfferLang1, review.feature, true, response.reviewPendingId, photo_seq_num, false, this);
				} else
				{
					
					Log.d("ReviewContentActivity", "onPostExecuteCallback:finish");
					hideLoadingDialog();
					isUploading = false;
					// The popup's result returns under 1000, which makes onActivityResult finish
					// the screen.
					PopupHelper.showPopup(this, AlertType.OneBtn, 1000, null,
							R.string.NorviTixCommon205, null,
				            R.string.NorviTixCommon198, null, R.string.NorviTixCommon042, null, 0);
				}
			} else
			{
				onResultFail(result);
			}
	}

	/**
	 * Ends the upload state and shows the shared API alert when the raw result has one, otherwise
	 * a generic failure popup.
	 */
	@Override
	public void onResultFail(Object obj)
	{
		hideLoadingDialog();
		isUploading = false;
		
		boolean globalAlertDisplayed = false;
		if (obj instanceof String)
		{
			globalAlertDisplayed = SettingManager.displayAlertForApiErrorFromRootLevel((String) obj);
		}
		
		if (!globalAlertDisplayed)
		{
			PopupHelper.showPopup(ReviewContentActivity.this, AlertType.OneBtn, 1021, null,
					R.string.NorviTixCommon203, null,
		            R.string.NorviTixCommon042, null, 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		
		super.onSaveInstanceState(outState);
		// Saves the review only when the screen was started with extras and a review; its body
		// holds the renumbered markup and its photos the renumbered list.
		if (orgBundle != null && review != null)
		{
			String s = getReturnIntent().getStringExtra("content");
			review.reviewBody = s;
			review.photoArray = getPhotos();
			outState.putParcelable("review", review);
			LogController.log("ReviewContentActivity Bundle onSaveInstanceState >>>> review.reviewBody " + review.reviewBody);
			LogController.log("ReviewContentActivity Bundle onSaveInstanceState >>>> review.photoArray "+ review.photoArray);
		}	
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{		LogController.log("ReviewContentActivity Bundle onSaveInstanceState >>>> onRestoreInstanceState");

		// Marks view-state restoration so imgBtn's listener ignores the checked state restored by
		// super.
		comeFromOnRestoreInstanceState = true;
		super.onRestoreInstanceState(savedInstanceState);
		comeFromOnRestoreInstanceState = false;

		if (savedInstanceState != null)
		{
			Bundle b = savedInstanceState;
			review = (ReviewDetail) b.getParcelable("review");
			
			LogController.log("ReviewContentActivity Bundle onSaveInstanceState >>>> review " + review);

			if (null == review)
			{
				return;
			}
			
			LogController.log("ReviewContentActivity Bundle onSaveInstanceState >>>> review review.reviewBody " + review.reviewBody);
			LogController.log("ReviewContentActivity Bundle onSaveInstanceState >>>> review review.photoArray "+ review.photoArray);

			List<UploadPhotoItem> temp = review.photoArray;
			if (temp != null)
			{
				LogController.log("ReviewContentActivity Bundle onSaveInstanceState >>>> review temp size " + temp.size());
				// The restored list replaces photoItems before setText so tags resolve against it.
				photoItems = temp;
				reloadImages();
			}

			String s = review.reviewBody;
			if (null != content)
			{
				setText(s);
			}
		}
	}

	/**
	 * Removes currentItem, renumbers the rest 1..n and moves every tag above the removed position
	 * down by one; the removed photo's own tag is not replaced here. Example: with 3 photos and
	 * photo 2 removed, [IMG:3] becomes [IMG:2].
	 */
	private String editContentString(String contentString)
	{
		if (currentItem != null)
		{
			int photoItemsListSize = photoItems.size();
			
			if (photoItems != null)
			{
				photoItems.remove(currentItem);
			}
			
			for (int i = 0; i < photoItems.size(); i++)
			{
				UploadPhotoItem photoItem = photoItems.get(i);
				if (photoItem != null)
				{
					photoItem.photoPos = i + 1;
				}
			}
			
			// currentItem was taken out of the list before renumbering, so this is still its old
			// position.
			int currentItemPhotoPos = currentItem.photoPos;
			
			// Ascending order matters: a tag rewritten to a lower number is never visited again in
			// this loop.
			for (int i = currentItemPhotoPos; i <= photoItemsListSize; i++)
			{
				String pendingReplaceKey = "[IMG:" + (i + 1) + "]";
				
				if (contentString.contains(pendingReplaceKey))
				{
					contentString = contentString.replace(pendingReplaceKey, "[IMG:" + i + "]");
				}
			}
		}
		return contentString;
	}

	/**
	 * Matches on imagePath + "/" + filename and returns the first match, or null when none or the
	 * path is null.
	 */
	private UploadPhotoItem getUploadPhotoItemByFilePath(String filePath)
	{
		if (filePath == null)
		{
			return null;
		}

		if (photoItems != null)
		{
			for (UploadPhotoItem uploadPhotoItem : photoItems)
			{
				if (uploadPhotoItem != null)
				{
					if (filePath.equals(uploadPhotoItem.imagePath + "/" + uploadPhotoItem.filename))
					{
						return uploadPhotoItem;
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Copies the editor's values onto the existing object, so the list entry keeps the same
	 * instance.
	 */
	private void matchUploadPhotoItemFromEditor(UploadPhotoItem originalItem, UploadPhotoItem editedItem)
	{
		if (originalItem != null && editedItem != null)
		{
			originalItem.photoPos= editedItem.photoPos;
			originalItem.canDelete 	= editedItem.canDelete;
			originalItem.type 		= editedItem.type;
			originalItem.rating 	= editedItem.rating;
			originalItem.caption 	= editedItem.caption;
			originalItem.foodName 	= editedItem.foodName;
			
			originalItem.imagePath 	= editedItem.imagePath;
			originalItem.calibratedPath 	= editedItem.calibratedPath;
			originalItem.filename 	= editedItem.filename;
			
			originalItem.submitTime = editedItem.submitTime;
			originalItem.used 		= editedItem.used;
			originalItem.rotation 	= editedItem.rotation;
		}
	}

}
