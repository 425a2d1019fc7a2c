/*
 * Describes one photo picked for upload: its file path, rotation, category and rating enums,
 * caption, food name and position number. ImagePath() decides which file to use. It prefers a
 * rotation-corrected copy, whose path comes from ReviewHelper.getCalibratedPhotoPath, once that
 * file exists, and caches the path in calibratedPath. The enums travel through a Parcel as int
 * codes and are rebuilt with fromInteger, so writeToParcel and the Parcel constructor must keep
 * the same order.
 */
package com.norvitix.android.cn.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.activity.review.ReviewHelper;

import java.io.File;

public class UploadPhotoItem implements Parcelable {
    public static final Creator<UploadPhotoItem> CREATOR;
    /**
     * Cache filled lazily by ImagePath once the calibrated file has been found on disk.
     */
    public String calibratedPath;
    public boolean canDelete;
    public String caption;
    public String filename;
    public String foodName;
    /**
     * Feeds the placeholder built by getCode.
     */
    public int photoPos;
    public PhotoRating rating;
    public int rotation;
    public String imagePath;
    public String submitTime;
    public PhotoType type;
    public boolean used;

    public enum PhotoRating {
        PhotoRatingGood(1),
        PhotoRatingPoor(2),
        PhotoRatingNoComment(3);
        
        private int type;

        private PhotoRating(int typeId) {
            this.type = typeId;
        }

        public int getNumericType() {
            return this.type;
        }

        /**
         * Maps parcel codes back to constants; any value outside 1 to 3 returns null rather than
         * failing.
         */
        public static PhotoRating fromInteger(int x) {
            switch (x) {
                case 1:
                    return PhotoRatingGood;
                case 2:
                    return PhotoRatingPoor;
                case 3:
                    return PhotoRatingNoComment;
                default:
                    return null;
            }
        }
    }

    public enum PhotoType {
        PhotoTypeFood(1),
        PhotoTypeInterior(2),
        PhotoTypeOutside(3),
        PhotoTypeOther(4);
        
        private int type;

        private PhotoType(int typeId) {
            this.type = typeId;
        }

        public int getNumericType() {
            return this.type;
        }

        /**
         * Same mapping for codes 1 to 4; other values give null.
         */
        public static PhotoType fromInteger(int x) {
            switch (x) {
                case 1:
                    return PhotoTypeFood;
                case 2:
                    return PhotoTypeInterior;
                case 3:
                    return PhotoTypeOutside;
                case 4:
                    return PhotoTypeOther;
                default:
                    return null;
            }
        }
    }

    /**
     * imagePath, calibratedPath and submitTime stay null, photoPos is 0 and used is false until
     * they are set.
     */
    public UploadPhotoItem() {
        this.rotation = 0;
        this.type = PhotoType.PhotoTypeFood;
        this.rating = PhotoRating.PhotoRatingNoComment;
        this.caption = "";
        this.foodName = "";
        this.canDelete = true;
        this.filename = "";
    }

    /**
     * Rotation 0 returns imagePath as is. Otherwise a cached calibratedPath wins. Otherwise, if
     * the calibrated file already exists, its path is cached and returned. Failing all of that,
     * the unrotated imagePath is returned. Example: rotation 90, calibratedPath empty and the
     * calibrated file present gives the calibrated path, and later calls skip the file check.
     */
    public String ImagePath() {
        if (0 == this.rotation) {
            return this.imagePath;
        }
        if (!StringUtil.isStringEmpty(this.calibratedPath)) {
            return this.calibratedPath;
        }
        if (hasOrientationFreeImage()) {
            this.calibratedPath = ReviewHelper.getCalibratedPhotoPath(this.imagePath);
            return this.calibratedPath;
        }
        return this.imagePath;
    }

    /**
     * Returns true without touching the disk when rotation is 0 or a calibrated path is cached.
     * Otherwise it checks whether the calibrated file exists, and any exception while building the
     * path or checking it counts as false.
     */
    public boolean hasOrientationFreeImage() {
        if (0 == this.rotation || !StringUtil.isStringEmpty(this.calibratedPath)) {
            return true;
        }
        boolean exists = false;
        try {
            exists = new File(ReviewHelper.getCalibratedPhotoPath(this.imagePath)).exists();
        } catch (Exception e) {
        }
        return exists;
    }

    static {
        CREATOR = new Creator<UploadPhotoItem>() {
            public UploadPhotoItem createFromParcel(Parcel in) {
                return new UploadPhotoItem(in);
            }

            public UploadPhotoItem[] newArray(int size) {
                return new UploadPhotoItem[size];
            }
        };
    }

    /**
     * A canDelete int of 0 gives false and any other value gives true; unknown type or rating
     * codes leave those fields null.
     */
    public UploadPhotoItem(Parcel in) {
        this();
        boolean deletable = true;
        this.photoPos = in.readInt();
        if (in.readInt() == 0) {
            deletable = false;
        }
        this.canDelete = deletable;
        this.type = PhotoType.fromInteger(in.readInt());
        this.rating = PhotoRating.fromInteger(in.readInt());
        this.caption = in.readString();
        this.foodName = in.readString();
        this.imagePath = in.readString();
        this.calibratedPath = in.readString();
        this.filename = in.readString();
        this.submitTime = in.readString();
        this.rotation = in.readInt();
        this.used = in.readInt() != 0;
    }

    /**
     * For example, photoPos 3 yields "[IMG:3]".
     */
    public String getCode() {
        return "[IMG:" + this.photoPos + "]";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * type and rating must be non-null here, because their numeric codes are read directly.
     * Booleans are written as 1 or 0 to match the reader's != 0 test.
     */
    public void writeToParcel(Parcel out, int flag) {
        int canDeleteFlag;
        out.writeInt(this.photoPos);
        if (this.canDelete) {
            canDeleteFlag = 1;
        } else {
            canDeleteFlag = 0;
        }
        out.writeInt(canDeleteFlag);
        out.writeInt(this.type.getNumericType());
        out.writeInt(this.rating.getNumericType());
        out.writeString(this.caption);
        out.writeString(this.foodName);
        out.writeString(this.imagePath);
        out.writeString(this.calibratedPath);
        out.writeString(this.filename);
        out.writeString(this.submitTime);
        out.writeInt(this.rotation);
        out.writeInt(this.used ? 1 : 0);
    }
}
