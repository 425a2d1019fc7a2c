/*
 * Shows a user avatar loaded from a URL, with a level badge image over it. setImageUrl hands the
 * URL to the inflated CustomImageView. setLevel builds a drawable name from the level, lets
 * LanguageUtil choose between two name forms, and looks the name up at run time. The badge is
 * hidden for level "0" and when no drawable matches.
 */
package com.norvitix.android.cn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.util.LanguageUtil;

/**
 * User avatar image with a member level badge.
 */
public class ORUserAvatar extends RelativeLayout {

    private CustomImageView img;
    private ImageView lvl;

    public ORUserAvatar(Context context) {
        super(context);
        init(null);
    }

    public ORUserAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ORUserAvatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Inflates the avatar layout
     *
     * @param attrs
     */
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.or_avatar, this);

        img = (CustomImageView)findViewById(R.id.avatar);
        lvl = (ImageView)findViewById(R.id.img_level);
    }

    public void setImageUrl(final String url) {
        Log.d("ORUserAvatar", "setImageUrl:" + url);
        img.loadImageFromUrl(url);
    }

    public void setLevel(final String level) {

        // The level must not be null. INVISIBLE keeps the badge's space in the layout.
        if(level.equals("0")){
            Log.d("ORUserAvatar", "non-member user");
            lvl.setVisibility(View.INVISIBLE);
        }else{
            Log.d("ORUserAvatar", "setLevel:" + level);
            // For level "3" the candidate names are "icon_level3_2" and "icon_level3";
            // localizedContent returns the one to use.
            String imageNameTc = "icon_level"+level+"_2";
            String imageNameEn = "icon_level"+level;
            String imageName = LanguageUtil.localizedContent( imageNameTc, imageNameEn );
            int imageResId = getContext().getResources().getIdentifier(imageName, "drawable", "com.norvitix.android.cn");
            // getIdentifier returns 0 when no drawable has that name, so unknown levels hide the
            // badge instead of failing.
            if(imageResId != 0){
                lvl.setImageResource(imageResId);
                lvl.setVisibility(View.VISIBLE);
            }else{
                lvl.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void dispatchWindowFocusChanged(final boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
    }
}
