/*
 * A drop-down menu panel whose content sits in a ViewStub that is inflated on the first openMenu.
 * It shows up to three favourite cells and the IndexManager menu items grouped by localized
 * section. Opening slides the panel down from one parent height above over 500 ms; closing slides
 * it up and sets it GONE when the animation ends, which is the state DropDownHeader reads as
 * closed. Taps on favourites or list cells open a page through PageViewManager and report whether
 * a page was opened to the DragMenuEventCallback that the header sets. Before the stub is
 * inflated, language and favourite updates change nothing on screen because objList and the cells
 * are still null.
 */
package com.norvitix.android.cn.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.favourite.EditFavouriteActivity;
import com.norvitix.android.cn.manager.IndexManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.model.index.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropDownList extends LinearLayout implements DragMenuEventCallback {

    private ScrollView scrollView;
    private ViewStub stub;
    private TextView editText;
    /**
     * Three favourite slots, filled in order by reloadFavourite; null until the stub is inflated.
     */
    private DropDownFavCell[] favBtnList = new DropDownFavCell[3];
    private LinearLayout objList;
    private DragMenuEventCallback callback;

    /**
     * Slides on y from -1 to 0 parent heights, from just above into place.
     */
    private TranslateAnimation dropMenu =
            new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0);

    private Animation.AnimationListener dropMenuListener = new Animation.AnimationListener() {

        // The panel is GONE while closed, so it is made visible as the slide starts.
        public void onAnimationStart(Animation animation) {
            setVisibility(View.VISIBLE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
        }
    };

    private TranslateAnimation hideMenu =
            new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1);

    private Animation.AnimationListener hideMenuListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        // DropDownHeader reads GONE as closed, so until this slide ends the header still sees the
        // menu as open.
        public void onAnimationEnd(Animation animation) {

            setVisibility(View.GONE);
        }
    };

    private Context context;

    public DropDownList(Context context) {
        super(context);
        this.context = context;
        initHeader();
    }

    public DropDownList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initHeader();
    }

    /**
     * The stub is kept for lazy inflation on the first open.
     */
    public void initHeader() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.drop_down_list, DropDownList.this);
        stub = (ViewStub) findViewById(R.id.editfav);
    }

    /**
     * Runs once, as stub is set to null at the end; animation listeners and durations are set only
     * here, so openMenu calls this before starting any slide.
     */
    public void initInflateHeader() {
        if (stub != null) {
            scrollView = (ScrollView) stub.inflate();
            if (scrollView != null) {
                scrollView.setVerticalScrollBarEnabled(false);
                scrollView.setFadingEdgeLength(0);
            }
            editText = (TextView) findViewById(R.id.edittext);
            if (editText != null) {
                editText.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        tryOpenEdit();
                    }
                });

            }

            dropMenu.setAnimationListener(dropMenuListener);
            dropMenu.setDuration(500);
            hideMenu.setAnimationListener(hideMenuListener);
            hideMenu.setDuration(500);
            objList = (LinearLayout) findViewById(R.id.obj_list);
            if (objList != null) {
                reloadList();
            }
            OnClickListener selectFav = new OnClickListener() {
                public void onClick(View v) {
                    // A cell tagged with a MenuItem opens that item; any other tag, including
                    // none, opens the favourite editor.
                    if (v.getTag() instanceof MenuItem) {
                        onMenuItemSelected((MenuItem) v.getTag());
                    }
                    else {
                        onAddItemSelected();
                    }
                }
            };

            // For these Constants.REGION values the favourites heading and divider are hidden
            // while the three cells stay.
            if (Constants.REGION.equals("sg")
                    || Constants.REGION.equals("th")
                    || Constants.REGION.equals("id")
                    || Constants.REGION.equals("tw")
                    || Constants.REGION.equals("ph")
                    || Constants.REGION.equals("my")
                    || Constants.REGION.equals("cn")
                    || Constants.REGION.equals("in")) {

                findViewById(R.id.favourite_text).setVisibility(View.GONE);
                findViewById(R.id.favDivider).setVisibility(View.GONE);
            }
            favBtnList[0] = (DropDownFavCell) findViewById(R.id.fav1);
            favBtnList[1] = (DropDownFavCell) findViewById(R.id.fav2);
            favBtnList[2] = (DropDownFavCell) findViewById(R.id.fav3);
            for (DropDownFavCell favBtn : favBtnList) {
                favBtn.setOnClickListener(selectFav);
            }
            reloadFavourite();
            stub = null;
        }
    }

    private void reloadFavourite() {
        // Identifiers that resolve to null are dropped and later favourites shift up: with ids [a,
        // x, b] and x unknown, the slots show a, b and the default.
        String[] fav = IndexManager.getFavItems();
        List<MenuItem> list = new ArrayList<MenuItem>();
        for (String s : fav) {
            MenuItem mi = IndexManager.getMenuItemWithItemIdentifer(s);
            if (mi != null) {
                list.add(mi);
            }
        }
        for (int i = 0; i < favBtnList.length; i++) {
            if (favBtnList[i] != null) {
                if (i < list.size()) {
                    favBtnList[i].setFav(list.get(i));
                }
                else {
                    favBtnList[i].setFavDefault();
                }
            }
        }
    }

    private void reloadList() {
        if (objList == null) {
            return;
        }
        // The rebuild is posted to the view's queue, so it runs after the current call returns;
        // each run clears and rebuilds the whole list.
        objList.post(new Runnable() {

            @Override
            public void run() {

                // Items with an empty section are skipped; section names are collected in
                // first-seen order, then sorted by String natural order, and each section is
                // sorted by position.
                objList.removeAllViews();
                List<MenuItem> menuItemList = IndexManager.getInstance().getMenuItemList();
                int menuItemCount = menuItemList.size();
                List<String> sectionNameList = new ArrayList<String>();
                Map<String, List<MenuItem>> sectionGroupList = new HashMap<String, List<MenuItem>>();
                for (int i = 0; i < menuItemCount; i++) {
                    MenuItem menuItem = menuItemList.get(i);
                    if (menuItem != null) {
                        String itemSection = menuItem.localizedMenuSection();
                        if (!StringUtil.isStringEmpty(itemSection)) {
                            List<MenuItem> currentSectionList = sectionGroupList.get(itemSection);
                            if (currentSectionList != null) {
                                currentSectionList.add(menuItem);
                            }
                            else {
                                currentSectionList = new ArrayList<MenuItem>();
                                currentSectionList.add(menuItem);
                                sectionGroupList.put(itemSection, currentSectionList);
                                sectionNameList.add(itemSection);
                            }
                        }
                    }
                }
                Collections.sort(sectionNameList);
                for (int i = 0; i < sectionNameList.size(); i++) {
                    List<MenuItem> currentSectionList = sectionGroupList.get(sectionNameList.get(i));
                    if (currentSectionList != null) {
                        sortMenuItemByPosition(currentSectionList);
                        int currentSectionListCount = currentSectionList.size();
                        for (int j = 0; j < currentSectionListCount; j++) {
                            MenuItem menuItem = currentSectionList.get(j);
                            if (menuItem != null) {
                                String position = menuItem.localizedMenuPosition();
                                if (!StringUtil.isStringEmpty(position)) {
                                    // A thin separator goes between consecutive entries of a
                                    // section that have a non-empty position.
                                    if (j != 0) {
                                        ImageView sep = new ImageView(getContext());
                                        sep.setImageResource(R.drawable.separator);
                                        android.widget.LinearLayout.LayoutParams lp =
                                                new android.widget.LinearLayout.LayoutParams(
                                                        LayoutParams.MATCH_PARENT,
                                                        LayoutParams.WRAP_CONTENT);

                                        objList.addView(sep, lp);
                                    }
                                    // Position "0" makes a recommended header row instead of a
                                    // tappable menu cell.
                                    if ("0".equals(position)) {
                                        TextView t = new TextView(getContext(), null,
                                                R.style.dropdown_header);
                                        t.setBackgroundResource(2130837533);
                                        t.setText(R.string.recommended);
                                        t.setTextAppearance(getContext(), R.style.dropdown_header);
                                        float f = getResources().getDimension(R.dimen.padding_med);
                                        t.setPadding((int) f, 0, (int) f, 0);
                                        t.setGravity(Gravity.CENTER_VERTICAL
                                                | Gravity.LEFT);
                                        android.widget.LinearLayout.LayoutParams lp =
                                                new android.widget.LinearLayout.LayoutParams(
                                                        LayoutParams.MATCH_PARENT,
                                                        LayoutParams.WRAP_CONTENT);

                                        objList.addView(t, lp);
                                    }
                                    else {
                                        // A heavy line goes before the first entry of every
                                        // section but the first in sorted order, unless that entry
                                        // is a "0" header.
                                        if (i != 0 && j == 0) {
                                            ImageView sep = new ImageView(getContext());
                                            sep.setImageResource(R.drawable.separator_heavy);
                                            sep.setScaleType(ImageView.ScaleType.FIT_XY);
                                            android.widget.LinearLayout.LayoutParams thickLP =
                                                    new android.widget.LinearLayout.LayoutParams(
                                                            LayoutParams.MATCH_PARENT,
                                                            Math.round(getResources().getDimension(
                                                                    R.dimen.thick_line_spacing)));
                                            objList.addView(sep, thickLP);
                                        }

                                        DropDownListCell cell = new DropDownListCell(getContext());
                                        cell.setBgSelector(R.drawable.bg_white_item_selector);
                                        cell.setCallback(DropDownList.this);
                                        cell.setMenuItem(menuItem);
                                        objList.addView(cell);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Bubble sort by integer position, in place. For ["3","1","2"] the first pass swaps twice to
     * ["1","2","3"] and later passes change nothing. If either position fails to parse, including
     * null, the pair is swapped whatever the values are.
     */
    private void sortMenuItemByPosition(List<MenuItem> currentSectionList) {
        MenuItem temp;
        for (int i = 0; i < currentSectionList.size(); i++) {
            for (int j = 1; j < currentSectionList.size() - i; j++) {
                boolean changePosition = false;
                int firstItemPosition = 0;
                int secordItemPosition = 0;
                try {
                    firstItemPosition =
                            Integer.parseInt(currentSectionList.get(j - 1).localizedMenuPosition());
                }
                catch (NumberFormatException e) {
                    changePosition = true;
                }
                try {
                    secordItemPosition =
                            Integer.parseInt(currentSectionList.get(j).localizedMenuPosition());
                }
                catch (NumberFormatException e) {
                    changePosition = true;
                }
                if (firstItemPosition > secordItemPosition) {
                    changePosition = true;
                }
                if (changePosition) {
                    temp = currentSectionList.get(j - 1);
                    currentSectionList.set(j - 1, currentSectionList.get(j));
                    currentSectionList.set(j, temp);
                }
            }
        }
    }

    private void onMenuItemSelected(MenuItem item) {
        Log.d("DropDownList", "onMenuItemSelected:" + item.itemIdentifier);
        // The navigation result becomes gotoNextPage for the header: true hides the menu at once,
        // false closes it with the slide.
        menuItemOnClicked(PageViewManager.navigatePageByMenuItem((Activity) getContext(), item));
    }

    private void onAddItemSelected() {
        Log.d("DropDownList", "onAddItemSelected");
        tryOpenEdit();
    }

    private void tryOpenEdit() {
        // The context must be an AndroidProjectFrameworkActivity, or the cast throws
        // ClassCastException.
        AndroidProjectFrameworkActivity a = (AndroidProjectFrameworkActivity) getContext();
        a.startActivity(new Intent(a, EditFavouriteActivity.class));
        a.overrideAsEnterAnimation();
    }

    public void openMenu() {
        // Only the first open inflates the content.
        if (stub != null) {
            initInflateHeader();
        }
        // post delay open menu
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The slide starts 50 ms after openMenu, so the panel stays GONE until then and
                // the header treats it as closed during that gap.
                startAnimation(dropMenu);
            }
        }, 50);
    }

    public void closeMenu() {
        // hideMenuListener sets the panel GONE when this slide ends.
        this.startAnimation(hideMenu);
    }

    public void updateLanguage() {
        reloadList();
    }

    public void updateFavourite() {
        reloadFavourite();
    }

    public void setCallback(DragMenuEventCallback callback) {
        this.callback = callback;
    }

    public void closeMenuWithoutAnimation() {
        // Hides at once, without the slide or its end listener.
        this.setVisibility(GONE);
    }

    /**
     * Forwards to the header; with no callback set, the tap result is dropped.
     */
    public void menuItemOnClicked(boolean needHideMenu) {
        if (callback != null) {
            callback.menuItemOnClicked(needHideMenu);
        }
    }

}
