/*
 * Shows a restaurant's food card: a swipeable pager of menu images for one selected category, with
 * a page indicator, the restaurant's name and logo, and a dialog for switching categories.
 * onCreate reads everything from the launching intent and builds the pager and adapter from the
 * initial selection's image URLs. It then colours the background, title bar and menu key from a
 * numeric theme id. Picking a category in the dialog swaps the adapter's image list and reattaches
 * pager and indicator. Analytics page and session tracking run in onResume and onPause only for
 * the "cn" region.
 */
package com.norvitix.android.cn.activity.foodcard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.ui.CustomImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FoodCardActivity extends AndroidProjectFrameworkActivity {
    private FoodCardViewPager cardPager;
    private FoodCardAdapter adapter;
    private String[] nameList;
    AlertDialog.Builder dialog;
    private ArrayList<FoodcardItem> foodcardItems;
    private PageIndicator pageIndicator;
    private TextView itemType;
    private CustomImageView logoImageView;
    private String restaurantLogo;
    private RelativeLayout foodcard_title_content;
    private RelativeLayout foodcard_bg;
    private LinearLayout selLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_foodcard);

        foodcard_title_content = (RelativeLayout) findViewById(R.id.foodcard_title_content);
        foodcard_bg = (RelativeLayout) findViewById(R.id.foodcard_bg);
        selLayout = (LinearLayout)findViewById(R.id.food_menu);

        String poithemeid = getIntent().getStringExtra("POITHEMEID");

        String restaurantName = getIntent().getStringExtra("RESTAURANT_NAME");
        restaurantLogo = getIntent().getStringExtra("RESTAURANT_LOGO");
        // The full category list may be absent; when it is null no dialog is built, and tapping
        // the category name then does nothing.
        foodcardItems = (ArrayList<FoodcardItem>) getIntent().getSerializableExtra("FOODCARD_ITEMS");
        FoodcardItem foodcardSelection = (FoodcardItem) getIntent().getSerializableExtra("FOODCARD_SELECTION");
        // The first pages shown come from the selected item's own URLs, not from the list above.
        ArrayList<String> imageURLs = foodcardSelection.getImageURLs();

        TextView title = (TextView) findViewById(R.id.foodcard_title);
        title.setText(restaurantName);

        logoImageView = (CustomImageView) findViewById(R.id.foodcardLogoImageView);
        // Needs restaurantLogo, read just above, and logoImageView, found on the previous line,
        // before it runs.
        checkLogoStatus();

        header.setTitle(R.string.context_food);

        cardPager = (FoodCardViewPager) findViewById(R.id.foodcard_viewPager);
        adapter = new FoodCardAdapter(this, imageURLs);
        cardPager.setAdapter(adapter);

        pageIndicator = (PageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(cardPager);

        itemType = (TextView) findViewById(R.id.foodcard_item_name);
        itemType.setText(foodcardSelection.getName());
        itemType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu();
            }
        });

        // nameList is filled index-for-index from foodcardItems, so the dialog's clicked position
        // maps straight back to the same item.
        if (foodcardItems != null) {
            nameList = new String[foodcardItems.size()];
            for (int i = 0; i < foodcardItems.size(); i++) {
                nameList[i] = foodcardItems.get(i).getName();
            }
            createDialog();
        }

        // Theme ids 201 to 204 pick red, green, blue and yellow drawables; any other id, for
        // example 205, falls back to the red set.
        switch (Integer.parseInt(poithemeid)){
            case 201:
                foodcard_bg.setBackgroundResource(R.drawable.foodcard_bg_red);
                foodcard_title_content.setBackgroundResource(R.drawable.titlebar_bg_red);
                selLayout.setBackgroundResource(R.drawable.bg_key_red);
                break;
            case 202:
                foodcard_bg.setBackgroundResource(R.drawable.foodcard_bg_green);
                foodcard_title_content.setBackgroundResource(R.drawable.titlebar_bg_green);
                selLayout.setBackgroundResource(R.drawable.bg_key_green);
                break;
            case 203:
                foodcard_bg.setBackgroundResource(R.drawable.foodcard_bg_blue);
                foodcard_title_content.setBackgroundResource(R.drawable.titlebar_bg_blue);
                selLayout.setBackgroundResource(R.drawable.bg_key_blue);
                break;
            case 204:
                foodcard_bg.setBackgroundResource(R.drawable.foodcard_bg_yellow);
                foodcard_title_content.setBackgroundResource(R.drawable.titlebar_bg_yellow);
                selLayout.setBackgroundResource(R.drawable.bg_key_yellow);
                break;
            default:
                foodcard_bg.setBackgroundResource(R.drawable.foodcard_bg_red);
                foodcard_title_content.setBackgroundResource(R.drawable.titlebar_bg_red);
                selLayout.setBackgroundResource(R.drawable.bg_key_red);
                break;
        }
    }

    /**
     * checking logo exist or not
     */
    public void checkLogoStatus() {
        // A null or empty logo URL hides the logo with GONE, so it also takes no layout space.
        if (restaurantLogo != null && !restaurantLogo.equals("")) {
            logoImageView.loadImageFromUrl(restaurantLogo);
        } else {
            logoImageView.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * create pop up menu dialog
     */
    private void createDialog() {
        // The builder, not a built dialog, is kept in the field; openDialog calls show() on it,
        // which builds and shows a fresh dialog on each tap.
        dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.foodcard_select_dialog).setItems(nameList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the clicked row in nameList, whose order matches foodcardItems.
                FoodcardItem selectedItem = foodcardItems.get(which);
                adapter.setImages(selectedItem.getImageURLs());
                // The same adapter is set again after its image list changes, and the indicator is
                // bound afterwards, so both are refreshed against the new list in that order.
                cardPager.setAdapter(adapter);
                pageIndicator.setViewPager(cardPager);
                itemType.setText(selectedItem.getName());
            }
        });
        dialog.create();
    }

    /**
     * pop up menu
     */
    private void openDialog() {
        // dialog stays null when the intent carried no category list.
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * pop up menu
     */
    private void popupMenu() {
        openDialog();
    }

    @Override
    public void onImgBtnPressed(int location) {
        // Every header button location acts as back; the location argument is ignored.
        onBackPressed();
    }

    @Override
    protected void languageChanged() {
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Page start and session resume here are paired with the page end and pause in onPause;
        // both use the same page name string, so the two must stay equal.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("FoodCardActivity"); // 统计页面
            MobclickAgent.onResume(this);          // 统计时长
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("FoodCardActivity");
            MobclickAgent.onPause(this);
        }


    }

}
