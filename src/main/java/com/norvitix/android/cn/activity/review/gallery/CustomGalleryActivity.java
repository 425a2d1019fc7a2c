/*
 * Shows the device's MediaStore images in a grid so the user can pick photos for upload, and
 * returns the picks as an activity result. onCreate builds the adapter over displayImageArray and
 * reads earlier selections from the "reviewiamgelist" extra. The first window focus change then
 * runs loadImages, which fills that same list and lowers the adapter's cap once for each row
 * matching an earlier selection. When the OK press arrives through onImgBtnPressed, finish turns
 * the adapter's selection into UploadPhotoItem objects and returns them under the same extra key.
 * The cursor stays open as a field until onDestroy.
 */
package com.norvitix.android.cn.activity.review.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.util.LogController;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CustomGalleryActivity extends AndroidProjectFrameworkActivity {

    private CustomGalleryAdapter customGalleryAdapter;

    /**
     * Kept as a field so onDestroy can close it; loadImages reads all its rows while it is open.
     */
    private Cursor imagecursor;

    private List<UploadPhotoItem> selectedPhotoItemList = new ArrayList<UploadPhotoItem>();

    /**
     * The adapter holds this same list, so filling it in loadImages and calling
     * notifyDataSetChanged is how the grid gets its cells.
     */
    private List<CustomGalleryImageObj> displayImageArray = new ArrayList<CustomGalleryImageObj>();

    /**
     * Guards loadImages so the MediaStore query runs only once, not on every focus change.
     */
    private boolean imageLoaded = false;

    /**
     * Total number of photos one upload may hold; photos chosen before this screen count against
     * it.
     */
    private final int MAX_IMG_NO = 12;

    private GridView imageGrid = null;

    private void logCat(String log) {
        LogController.log("CustomGalleryActivity >>> " + log);
    }

    @Override
    protected void languageChanged() {
    }

    /**
     * Set only by onImgBtnPressed; finish sets a result only when this is true, so leaving by Back
     * returns no list and the caller sees RESULT_CANCELED.
     */
    private boolean isUserClickOkBtn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviewstep_photo_step1_gallery);

        imageGrid = (GridView) findViewById(R.id.photo_upload_gallery_grid);
        TextView note = (TextView) findViewById(R.id.photo_upload_gallery_note);
        String s = getResources().getString(R.string.AUW_BTN_SELECT_PHOTO);

        logCat("kim: user grade = " + getUserGrade());
        // The resource string is a format with a placeholder that is filled with the cap, here 12.
        note.setText(String.format(s, MAX_IMG_NO));

        customGalleryAdapter = new CustomGalleryAdapter(this, displayImageArray, MAX_IMG_NO, handler);
        imageGrid.setAdapter(customGalleryAdapter);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            // finish uses the same key for the result, so a list passed in comes back in the same
            // form.
            List<UploadPhotoItem> temp = b.getParcelableArrayList("reviewiamgelist");
            if (temp != null) {
                selectedPhotoItemList.addAll(temp);
            }
        }
    }
    
    /**
     * Reads the stored grade string for the original login channel; returns -1 when it is missing
     * or empty, otherwise its integer value.
     */
    private int getUserGrade() {
        String grade = AccountManager.getAccountInfoFromSharedPerference("NorviTixUserGrade",
                AccountManager.LoginChannel.ORIGINAL);
        int intGrade = -1;
        logCat("kim: user grade");
        
        if (grade != null && !grade.equals("")) {
            intGrade = Integer.valueOf(grade);
        }
        
        return intGrade;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Loading waits for a focus change rather than onCreate, so the query runs once the window
        // has focus.
        if (!imageLoaded) {
            loadImages();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start and end are sent only for the "cn" region, paired with onPause.
        if (Constants.REGION.equals("cn")){
            MobclickAgent.onPageStart("CustomGalleryActivity");
            MobclickAgent.onResume(this);
        }        
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("CustomGalleryActivity");
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (imagecursor != null) {
            imagecursor.close();
        }
        super.onDestroy();
    }

    private void loadImages() {
        // Paths of photos chosen before this screen, used to mark matching MediaStore rows.
        List<String> currentItems = getImgLocListFromItem(selectedPhotoItemList);
        imageLoaded = true;
        int image_column_index = 0;
        int image_column_id = 0;
        int image_column_orientation = 0;
        int image_column_size = 0;
        int count = 0;
        String imgPath = null;
        String imgSize = null;
        String file_path = MediaStore.Images.Media.DATA;
        String photo_id = MediaStore.Images.Media._ID;
        String photo_orientation = MediaStore.Images.Media.ORIENTATION;
        String photo_size = MediaStore.Images.Media.SIZE;
        String[] filePathColumn = { file_path, photo_id, photo_orientation,
                photo_size };
        // Descending _ID puts the newest-inserted images first; only the path, id, orientation and
        // size columns are read.
        imagecursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn,
                null, null, photo_id + " DESC");

        if (imagecursor != null) {
            image_column_id = imagecursor.getColumnIndex(photo_id);
            image_column_index = imagecursor.getCount();
            count = image_column_index;
        }
        displayImageArray.clear();
        // count stays 0 when the query returns null, so the grid is left empty.
        for (int i = 0; i < count; i++) {
            imagecursor.moveToPosition(i);
            int id = imagecursor.getInt(image_column_id);
            image_column_index = imagecursor.getColumnIndex(file_path);
            int mediaIamgeiId = 0;
            int orientation = 0;
            boolean canBeSelected = true;
            UploadPhotoItem uploadPhotoItem = null;
            image_column_orientation = imagecursor
                    .getColumnIndex(photo_orientation);
            image_column_size = imagecursor.getColumnIndex(photo_size);

            imgSize = imagecursor.getString(image_column_size);
            // Rows with no size or a size of "0" are left out of the grid entirely.
            if (imgSize != null && !imgSize.equals("0")) {
                imgPath = imagecursor.getString(image_column_index);
                mediaIamgeiId = id;
                orientation = imagecursor.getInt(image_column_orientation);

                // Photos are matched to earlier selections by file path. With duplicate paths,
                // the last match is used.
                boolean isSelected = currentItems.contains(imgPath);
                if (isSelected) {
                    /**
                     * get selected item from selectedPhotoItemList
                     */
                    canBeSelected = false;
                    for (UploadPhotoItem item : selectedPhotoItemList) {
                        if (imgPath.equals(item.imagePath)) {
                            uploadPhotoItem = item;
                        }
                    }
                    // Each earlier selection found lowers the cap by one. With a cap of 12 and 3
                    // earlier photos present, trySelect then allows 9 new picks. These cells show
                    // as selected but cannot be toggled.
                    customGalleryAdapter.setMaxImageCount(customGalleryAdapter.getMaxImageCount() - 1);
                }
                
                displayImageArray.add(new CustomGalleryImageObj(isSelected, canBeSelected, imgPath,
                        mediaIamgeiId, orientation, uploadPhotoItem));
            }
        }

        if (customGalleryAdapter != null) {
            // The adapter reads displayImageArray directly, so this refresh is all the grid needs
            // to show the new rows.
            customGalleryAdapter.notifyDataSetChanged();
        }
        imageLoaded = true;
    }

    /**
     * @param items
     * @return add item from the <b>items</b> to the list of item location
     */
    private List<String> getImgLocListFromItem(List<UploadPhotoItem> items) {
        List<String> currentItems = new ArrayList<String>();
        if (selectedPhotoItemList != null) {
            for (UploadPhotoItem item : items) {
                if (!StringUtil.isStringEmpty(item.imagePath)) {
                    currentItems.add(item.imagePath);
                }
            }
        }
        return currentItems;
    }

    @Override
    public void finish() {
        if (isUserClickOkBtn) {
            selectionToItem();
            Intent returnIntent = new Intent();
            // The cast holds because selectedPhotoItemList is created as an ArrayList.
            returnIntent.putParcelableArrayListExtra("reviewiamgelist", (ArrayList<? extends Parcelable>) selectedPhotoItemList);
            setResult(RESULT_OK, returnIntent);
        }

        super.finish();
        overrideAsBackAnimation();
    }

    /**
     * Replaces selectedPhotoItemList with the adapter's selection list. Photos chosen before this
     * screen are not selectable and so are not in that list, which means the returned list holds
     * only photos picked here. Cells with no stored item get a new UploadPhotoItem built from
     * their path and MediaStore orientation.
     */
    private void selectionToItem() {
        selectedPhotoItemList.clear();
        for (CustomGalleryImageObj selectImageObj : customGalleryAdapter.getSelectedItem()) {
            UploadPhotoItem photoItem = selectImageObj.getPhotoItem();

            if (photoItem == null) {
                photoItem = new UploadPhotoItem();
                photoItem.imagePath = selectImageObj.getImgPath();
                photoItem.rotation = selectImageObj.getOrientation();
                
            }

            selectedPhotoItemList.add(photoItem);
        }

    }

    @Override
    public void onImgBtnPressed(int location) {
        isUserClickOkBtn = true;
        finish();
    }
}
