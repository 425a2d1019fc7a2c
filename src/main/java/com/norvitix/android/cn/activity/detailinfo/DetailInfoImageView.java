/*
 * Compound view that shows a thumbnail image, with a play icon on top once a video is set.
 * setImagePath keeps the URL and loads it with retries, and setVideoPath keeps a YouTube id or a
 * raw path and shows the icon. A tap opens the video with ACTION_VIEW when a video path is set.
 * Otherwise the tap opens DetailInfoImageActivity with the image URL. getYoutubeVideoId is static
 * and pulls an 11-character id out of common YouTube URL forms.
 */
package com.norvitix.android.cn.activity.detailinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.ImageCacheManager;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailInfoImageView extends RelativeLayout {
	
	private RelativeLayout root;
	private CustomImageView customImageView;
	private ImageView playIcon;
	
	private String imagePath;
	private String videoPath;

	public DetailInfoImageView(Context context) {
		super(context);
		
		init();
	}

	public DetailInfoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public DetailInfoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	/**
	 * All three constructors run this; the layout is inflated into this view itself, so root and
	 * the child views are found by id below.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.detail_info_image_view, this);
        root = (RelativeLayout)findViewById(R.id.root);
        customImageView = (CustomImageView)findViewById(R.id.custom_image_view);
        playIcon = (ImageView)findViewById(R.id.play_icon);
        customImageView.setCallback(new CustomImageView.GetImageCallback() {						
			@SuppressWarnings("static-access")
			@Override
			public void getImageSuccess(Bitmap bitmap, String url) {
				if (bitmap != null) {
		    		int bHeight = bitmap.getHeight();
		    		int bWidth = bitmap.getWidth();
		            Log.v("", "CustomImageView bHeight " + bHeight);
		            Log.v("", "CustomImageView bWidth " + bWidth);
		            Log.v("", "CustomImageView imageGroupView " + root.getWidth());
		    		float ta = root.getWidth()/bWidth;
		    		Log.v("", "CustomImageView ta " + ta);
		    		ta *= (float)bHeight;
		    		float f = (float)customImageView.getHeight();
		    		Log.v("", "CustomImageView bHeight " + ta);
				}
			}
			@Override
			public void getImageFailed(String url) {
			}
			@Override
			public void getImageCancelled(String url) {
			}});
        customImageView.setOnClickListener(new OnClickListener() {						
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// A non-empty videoPath takes precedence over imagePath. A bare YouTube id, which
				// has no scheme, opens as its watch page. The cast requires this view's context to
				// be an Activity.
				if (!StringUtil.isStringNullOrNoLength(videoPath)) {
	    			Uri video = Uri.parse(videoPath);
	    			if (video.getScheme() == null) {
	    				video = Uri.parse("https://www.youtube.com/watch?v=" + videoPath);
	    			}
	    			Intent browserIntent = new Intent(Intent.ACTION_VIEW, video);
					((Activity)getContext()).startActivity(browserIntent);
				} else {					
					Intent intent = new Intent((Activity)getContext(), DetailInfoImageActivity.class);
					intent.putExtra("IMAGE_URL", imagePath);
					((Activity)getContext()).startActivity(intent);
				}
			}});
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		// The path is kept so that a later tap can pass it to the full-screen viewer.
		customImageView.loadImageFromUrlWithRetry(imagePath, true, ImageCacheManager.IMAGE_RETRY_TIMES);
	}
	
	public void setVideoPath(String videoPath) {
		// An http URL is reduced to its id, which is the empty string when no id is found; in that
		// case a tap opens the image instead. Other values are kept as given, and the play icon is
		// shown either way.
		this.videoPath = videoPath.startsWith("http") ? getYoutubeVideoId(videoPath) : videoPath;
		playIcon.setVisibility(View.VISIBLE);
	}

	public static String getYoutubeVideoId(String youtubeUrl) {
        // Returns the empty string, never null, for null, blank or non-http input and when the
        // pattern does not match.
        String video_id="";
        if (youtubeUrl != null && youtubeUrl.trim().length() > 0 && youtubeUrl.startsWith("http")) {

            String expression = "^.*((youtu.be" + "\\/)" + "|(v\\/)" + "|(\\/u\\/w\\/)" + "|(embed\\/)" + "|(watch\\?))\\??v?=?([^#\\&\\?]*).*"; 
            CharSequence input = youtubeUrl;
            Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(input);
            if (matcher.matches()){
                String groupIndex1 = matcher.group(7);
                // Only an id of exactly 11 characters is accepted, so for example watch?v=abc
                // returns the empty string.
                if(groupIndex1!=null && groupIndex1.length()==11)
                    video_id = groupIndex1;
            }
        }
        return video_id;
    }
}
