/*
 * Builds the complete HTML page for one review on a background thread. It escapes the body text
 * and turns line breaks and [b]/[u]/[i] tags into HTML. It swaps smiley codes for inline base64
 * images and embeds each photo, with an optional rating flag and caption box, either at its
 * [IMG:n] marker or at the end. Any extra info goes after that. A script then loads the photos one
 * by one. The result, or null on empty input or any failure, goes to the callback on the UI thread
 * together with the caller's position.
 */
package com.norvitix.android.cn.activity.overview.review;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.review.ReviewHelper;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;

public class OverviewDetailReviewViewReloadContentAsyncTask extends
        AsyncTask<Void, Void, String> {
    private ReviewDetail detail;
    private Context context;
    /**
     * Passed back to the callback unchanged, so the receiver can tell which item the HTML belongs
     * to.
     */
    private int position;
    private OverviewDetailReviewViewReloadContentAsyncTaskCallback callback;

    public OverviewDetailReviewViewReloadContentAsyncTask(Context context, ReviewDetail detail, int position, OverviewDetailReviewViewReloadContentAsyncTaskCallback callback) {
        this.context = context;
        this.detail = detail;
        this.callback = callback;
        this.position = position;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Waits half a second before building. An interrupt lands in the catch below and
            // yields null.
            Thread.sleep(500);
            // A null detail or an empty body returns null, and onPostExecute still forwards that
            // null to the callback.
            if (detail == null || StringUtil.isStringEmpty(detail.reviewBody)) {
                return null;
            }

            // smiley
            int smileyWidth = Math.round(DeviceUtil.getDeviceWidth(context) * 0.1125f);
            // Bitmap sizes scale with screen width: at 720 px the smiley is 81 by 86 (0.1125*720 =
            // 81, 0.11875*720 = 85.5 rounded up).
            int smileyHeight = Math.round(DeviceUtil.getDeviceWidth(context) * 0.11875f);

            // flag
            int flagWidth = Math.round(DeviceUtil.getDeviceWidth(context) * 0.1328125f);
            // At 720 px the flag is 96 by 101 (95.625 and 101.25 rounded).
            int flagHeight = Math.round(DeviceUtil.getDeviceWidth(context) * 0.140625f);
            String bs64 = "";
            String imgPrefix = ReviewHelper.getImagePrefix();

            // review body
            String body = detail.reviewBody;
            // The body is escaped before any markup is inserted, so the tags added afterwards are
            // left as markup. Both real line breaks and the literal backslash sequences become
            // line-break tags.
            LogController.log("body "+body);

            // replace newline to html
            body = StringUtil.escapeHtml(body).replace("\r\n", "<br/>").replace("\n", "<br/>").replace("\\r\\n", "<br/>").replace("\\n", "<br/>");

            // replace custom tags
            body = body.replace("[b]", "<b>").replace("[/b]", "</b>").replace("[u]", "<u>").replace("[/u]", "</u>")
                    .replace("[i]", "<i>").replace("[/i]", "</i>");

            //----------------------------------------------------
            // replace smiley code to real icon in html
            //----------------------------------------------------
            Resources res = context.getResources();

            // :chopstick:
				bs64 = ReviewHelper.getBase64FromResources(res, R.drawable.emo_chopstick, smileyWidth, smileyHeight);
            // Every occurrence of each smiley code becomes an img whose source is the prefix plus
            // the drawable's base64. The page always draws it at 36 by 38 CSS px, whatever bitmap
            // size was encoded.
            body = body.replace(
                    ":chopstick:",
                    "<img src=\""
                            + imgPrefix + bs64
                            + "\" style='width:" + 36.0f + "px; height:" + 38.0f + "px'>"
            );

            // :bowl:
				bs64 = ReviewHelper.getBase64FromResources(res, R.drawable.emo_soup, smileyWidth, smileyHeight);
            body = body.replace(
                    ":bowl:",
                    "<img src=\""
                            + imgPrefix + bs64
                            + "\" style='width:" + 36.0f + "px; height:" + 38.0f + "px'>"
            );

            // :mad:
				bs64 = ReviewHelper.getBase64FromResources(res, R.drawable.emo_mad, smileyWidth, smileyHeight);
            body = body.replace(
                    ":mad:",
                    "<img src=\""
                            + imgPrefix + bs64
                            + "\" style='width:" + 36.0f + "px; height:" + 38.0f + "px'>"
            );

            // :D
				bs64 = ReviewHelper.getBase64FromResources(res, R.drawable.emo_d, smileyWidth, smileyHeight);
            body = body.replace(
                    ":D",
                    "<img src=\""
                            + imgPrefix + bs64
                            + "\" style='width:" + 36.0f + "px; height:" + 38.0f + "px'>"
            );

            // :(
				bs64 = ReviewHelper.getBase64FromResources(res, R.drawable.emo_frown, smileyWidth, smileyHeight);
            body = body.replace(
                    ":(",
                    "<img src=\""
                            + imgPrefix + bs64
                            + "\" style='width:" + 36.0f + "px; height:" + 38.0f + "px'>"
            );

            // :huffy:
				bs64 = ReviewHelper.getBase64FromResources(res, R.drawable.emo_huffy, smileyWidth, smileyHeight);
            body = body.replace(
                    ":huffy:",
                    "<img src=\""
                            + imgPrefix + bs64
                            + "\" style='width:" + 36.0f + "px; height:" + 38.0f + "px'>"
            );

            // :o
				bs64 = ReviewHelper.getBase64FromResources(res, R.drawable.emo_isee, smileyWidth, smileyHeight);
            body = body.replace(
                    ":o",
                    "<img src=\""
                            + imgPrefix + bs64
                            + "\" style='width:" + 36.0f + "px; height:" + 38.0f + "px'>"
            );

            // :)
				bs64 = ReviewHelper.getBase64FromResources(res, R.drawable.emo_smile, smileyWidth, smileyHeight);
            body = body.replace(
                    ":)",
                    "<img src=\""
                            + imgPrefix + bs64
                            + "\" style='width:" + 36.0f + "px; height:" + 38.0f + "px'>"
            );

            // :P
				bs64 = ReviewHelper.getBase64FromResources(res, R.drawable.emo_tongue, smileyWidth, smileyHeight);
            body = body.replace(
                    ":P",
                    "<img src=\""
                            + imgPrefix + bs64
                            + "\" style='width:" + 36.0f + "px; height:" + 38.0f + "px'>"
            );


            // text sizes relative to the screen width
            float w = DeviceUtil.getDeviceWidth(context);
            float foodNameFontSize = 0.053125f * w;
            float captionFontSize = 0.04375f * w;

            Paint fptPaint = new Paint();
            Rect captionBound = new Rect();
            Paint fnpPaint = new Paint();
            Rect foodNameBound = new Rect();


            // replace photo code to real photo
            for (UploadPhotoItem photoItem: detail.photoArray) {
                String photoMarker = "[IMG:" + photoItem.photoPos + "]";
                String photoHTML = "<br/>";

                photoHTML += "<table border='0' cellspacing='0' cellpadding='0'>";
                photoHTML += "<tr><td>";
                // Only Good or Poor ratings get a flag. It is absolutely positioned with z-index 2
                // so it sits over the photo's corner.
                if (photoItem.rating == UploadPhotoItem.PhotoRating.PhotoRatingGood || photoItem.rating == UploadPhotoItem.PhotoRating.PhotoRatingPoor) {
                    int ratingImageBg;
                    if (photoItem.rating == UploadPhotoItem.PhotoRating.PhotoRatingGood) {
                        ratingImageBg = R.drawable.photography_flags_big_good;
                    }
                    else {
                        ratingImageBg = R.drawable.photography_flags_big_poor;
                    }

                    {
                        bs64 = ReviewHelper.getBase64FromResources(res, ratingImageBg, flagWidth, flagHeight);
                        photoHTML += "<img src=\"" + imgPrefix + bs64 + "\" style='margin:0px 0px 0px 8px; width:" + 42.5f + "px; height:" + 45.0f + "px; position:absolute; z-index:2'>";
                    }
                }
                // The photo starts as the bundled placeholder, and the real path waits in
                // data-source, attribute-escaped. The lazy-load script finds these images by the
                // class lazy and copies data-source into src.
                photoHTML += "<img  class=\"lazy\" src=\"file:///android_asset/ajax.png\" data-source=\""+ escapeAttribute(photoItem.imagePath) +"\" style='margin:4px 0px 0px 4px; width:300px'/>";
                photoHTML += "</td></tr>";

                // if has caption or food name
                if (!StringUtil.isStringEmpty(photoItem.caption) || !StringUtil.isStringEmpty(photoItem.foodName)) {
                    float captionWidth = 0.90625f * w;
                    String foodName = photoItem.foodName == null ? "" : photoItem.foodName;
                    String caption = photoItem.caption == null ? "" : photoItem.caption;

                    // measure offset height of div
                    foodNameBound.setEmpty();
                    captionBound.setEmpty();
                    fnpPaint.reset();
                    fptPaint.reset();

                    // food name and caption text sizes
                    fnpPaint.setTextSize(foodNameFontSize);
                    fptPaint.setTextSize(captionFontSize);

                    // measure the first character to get the character size
                    if (foodName.length() >= 1) {
                        fnpPaint.getTextBounds(foodName, 0, 1, foodNameBound);
                    }
                    else {
                        fnpPaint.getTextBounds(foodName, 0, 0, foodNameBound);
                    }

                    if (caption.length() >= 1) {
                        fptPaint.getTextBounds(caption, 0, 1, captionBound);
                    }
                    else {
                        fptPaint.getTextBounds(caption, 0, 0, captionBound);
                    }


                    int outputTextLineCount = Math.round(captionWidth / captionBound.width());
                    outputTextLineCount = Math.round((float)caption.length() / outputTextLineCount+ ((float) caption.length() % outputTextLineCount == 0.0f ? 0.0f : 1.0f));

                    float captionBlockHeight = Math.round(((float) outputTextLineCount * captionBound.height() + (0.0625f * w)) / w * 320);



                    outputTextLineCount = Math.round(captionWidth / foodNameBound.width());
                    outputTextLineCount = Math.round((float) foodName.length() / outputTextLineCount + ((float) foodName.length() % outputTextLineCount == 0.0f ? 0.0f : 1.0f));

                    float foodNameBlockHeight = Math.round(((float) outputTextLineCount * foodNameBound.height() + (0.0625f * w)) / w * 320);


                    // photo caption
                    {
                        photoHTML += "<tr><td>";

                        bs64 = ReviewHelper.getBase64FromResources(res, R.drawable.photography_expand_nopic);
                        // The background image is absolutely positioned behind the text div. Its
                        // id and the div's id carry photoPos, so the script below can pair them.
                        photoHTML += "<img id='img"+ photoItem.photoPos +"' src='" + imgPrefix + bs64 + "' style='margin:0px 0px 0px 4px;  width:300px; height:auto; position:absolute;' />";
                        photoHTML += "<div id='div"+ photoItem.photoPos +"' style='margin:0px 0px 10px 4px; padding:5px; width:290px; height:auto; position:relative; font-family:\"Helvetica Neue\";'>";
                        // Food name and caption are escaped. Null values were turned into empty
                        // strings above, so they render as empty divs.
                        photoHTML += "<div style=\"font-size:17px;color:#644f40;word-wrap:break-word;\">" + StringUtil.escapeHtml(foodName) + "</div>";
                        photoHTML += "<div style=\"font-size:14px;color:#666666;word-wrap:break-word;\">" + StringUtil.escapeHtml(caption) + "</div>";
                        photoHTML += "</div>";

                        // Runs as the page parses and copies the div's rendered offsetHeight onto
                        // the background image, so the box grows with the text.
                        photoHTML += "<script>document.getElementById('img" + photoItem.photoPos + "').style.height=document.getElementById('div" + photoItem.photoPos + "').offsetHeight;</script>";

                        photoHTML += "</td></tr>";
                    }

                    photoHTML += "<tr><td>";

						bs64 = ReviewHelper.getBase64FromResources(res, R.drawable.photography_textbox_shadow);
                    photoHTML += "<img src=\""+imgPrefix + bs64 + "\" style=' margin:-10px 0px  0px 4px;width:300px; position:relative;'>";

                    photoHTML += "</td></tr>";

                }

                photoHTML += "</table>";

                photoHTML += "<br/>";


                // A marker such as [IMG:2] is replaced at every occurrence. Photos with no marker
                // in the body are appended after it in array order.
                if (body.contains(photoMarker)) {
                    body = body.replace(photoMarker, photoHTML);
                }
                else {
                    body += photoHTML;
                }
            }

            // lazy-load the photos one after another
            String js = "<script>var imgs = null;imgs = document.getElementsByClassName('lazy');function n(index, total){if (index <= total){imgs[index].src = imgs[index].getAttribute(\"data-source\");setTimeout(\"n(\"+(index+1)+\",\"+total+\")\", 500);}};n(0, imgs.length-1);</script>";

            String htmlHeader = "<html><head><style type=\"text/css\">p {font-family:'Helvetica Neue'; font-size:14px; color:#644f40; line-height:1.6; text-align:justify;}</style></head><body>";

            // for like button spacing
            String likeBlockSpacing = "<p style='display:block; width:50px; height:38px; float:right; background-color:transparent;'> </p>";

            String contentHeader = "<div style='width:300px; display:inline; word-wrap:break-word;'><br/>";
            // handle extra
            String html = "";

            // Extra info is escaped and placed after the body under a localized title.
            if (!StringUtil.isStringEmpty(detail.otherInfo)) {
                String otherInfoTitle = context.getResources().getString(R.string.see_more_related_details);
                String otherInfoText = StringUtil.escapeHtml(detail.otherInfo);
                String otherInfoLine = "<p style=\"color:#f2b032\">" + otherInfoTitle + "</p>" + otherInfoText + "</br>";
                String otherInfoTitleHTML = "</br></br><div style=\"color:#f2b032\">" + otherInfoTitle + "</div>";
                String otherInfoDetailHTML = otherInfoText + "</br>";
                html += otherInfoTitleHTML + otherInfoDetailHTML;
            }

            // The footer carries the lazy-load script after all content, so getElementsByClassName
            // sees every photo. n(index, total) loads one image and schedules the next 500 ms
            // later. With no lazy images total is -1 and nothing loads.
            String htmlFooter = "<br/></p></div></body>" + js + "</html>";

            // Order: header with the paragraph style, right-floated spacer, content div, converted
            // body, extra info, then the footer and script.
            html = htmlHeader
                    + likeBlockSpacing
                    + contentHeader
                    + body

                    + html
                    + htmlFooter;

            return html;
        } catch (Exception e) {
            // Any exception while building, including resource lookups or an interrupted sleep,
            // ends in a null result instead of a partial page.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Escapes the five characters that could end or break a quoted HTML attribute, so a"b becomes
     * a&quot;b. Null gives an empty string.
     */
    public static String escapeAttribute(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * AsyncTask calls this on the UI thread. The result, HTML or null, is forwarded with the
     * position, and nothing happens when no callback was given.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.getHtmlCodeCallback(position, result);
        }
    }
}
