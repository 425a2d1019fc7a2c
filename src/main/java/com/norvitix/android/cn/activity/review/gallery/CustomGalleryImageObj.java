/*
 * Holds one gallery cell's state: the photo's path, MediaStore id and orientation, whether it is
 * selected, whether the user may toggle it, and the UploadPhotoItem it came from if it was chosen
 * before. Only the selected flag can change after construction, through setSelected.
 */
package com.norvitix.android.cn.activity.review.gallery;

import com.norvitix.android.cn.model.UploadPhotoItem;

public class CustomGalleryImageObj {
    private boolean isSelected = false;
    private String imgPath;
    private int mediaIamgeiId;
    private int orientation;
    /**
     * Non-null only for photos matched to an earlier selection; selectionToItem builds a new item
     * when it is null.
     */
    private UploadPhotoItem photoItem;
    private boolean canBeSelected = true;
    
    public CustomGalleryImageObj(boolean isSelected, boolean canBeSelected, String imgPath,
            int mediaIamgeiId, int orientation, UploadPhotoItem photoItem) {
        super();
        this.isSelected = isSelected;
        this.imgPath = imgPath;
        this.mediaIamgeiId = mediaIamgeiId;
        this.orientation = orientation;
        this.photoItem = photoItem;
        this.canBeSelected = canBeSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getMediaIamgeiId() {
        return mediaIamgeiId;
    }

    public int getOrientation() {
        return orientation;
    }

    public UploadPhotoItem getPhotoItem() {
        return photoItem;
    }

    @Override
    public String toString() {
        return "CustomGalleryImageObj [isSelected=" + isSelected
                + ", imgPath=" + imgPath + ", mediaIamgeiId=" + mediaIamgeiId
                + ", orientation=" + orientation + ", photoItem=" + photoItem
                + "]";
    }

    public boolean isCanBeSelected() {
        return canBeSelected;
    }
}
