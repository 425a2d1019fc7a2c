/*
 * Opens native pickers for a photo upload page and reports each choice back to the page by running
 * JavaScript through the DroidGap parent of the given ORJSInterface. Each picker gets a
 * SelectionView from FormUtil and fills it through an ORListAdapter whose onCreate stores the rows
 * in the static itemList. It then registers a click callback that looks up itemList by the clicked
 * position, sends the result and hides the active window. Because itemList is a single static
 * field, a click is resolved against whichever picker's onCreate ran last.
 */
package com.norvitix.napi.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.napi.ORJSInterface;
import com.norvitix.napi.widget.SelectionView;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.DroidGap;

/**
 * Native pickers for the photo upload page. Each selection is sent back to the page as an
 * Norvitix.pu call.
 */
public class ORPhotoUpload {
    /**
     * Rows of the picker built most recently. Each adapter's onCreate replaces this list, and
     * every click callback in the class indexes it by position, so it must match the rows
     * currently shown.
     */
    public static List<Item> itemList = null;
    
    /**
     * Calls Norvitix.pu.<cmd>(id, position, value) on the page. position goes in unquoted as a
     * number, and ci.getParent() must be a DroidGap or the cast throws.
     */
    public static void sendChangeCmd(ORJSInterface ci, String cmd, int position, String id, String value) {
        String formValue = value;
        
        // Only the value is shortened, to its first 32 characters plus "...", so a 40-character
        // value goes out as 35 characters while the id is sent whole. Truncation runs before
        // escaping, so the escaped text can end up longer than 35.
        if (formValue.length() > 32) {
            formValue = formValue.substring(0, 32) + "...";
        }
        // escape so the values stay inside the double-quoted JavaScript literals
        String jsId = id.replace("\\", "\\\\").replace("\"", "\\\"");
        // Backslashes are doubled before quotes are escaped, because in the other order the
        // backslash added for a quote would itself be doubled and the quote would close the
        // literal; a"b becomes a\"b.
        formValue = formValue.replace("\\", "\\\\").replace("\"", "\\\"");
        ((DroidGap) ci.getParent()).sendJavascript("javascript:Norvitix.pu." + cmd + "(\"" + jsId + "\"," + position + ",\"" 
                + formValue + "\");");
    }
    
    /**
     * Shows the category picker built from items and, on a click, sends changeCategoryValue with
     * that row's id and value; null is passed where the ORTablemap pickers pass a default Item.
     */
    public static void showPhotoUploaderCategories(final ORJSInterface ci, final int selected, int lang, 
            final String items) {
        final SelectionView selectionView = FormUtil.getInstance().create(ci);
        
        selectionView.setAdapter(new ORListAdapter(new ORListAdapterCallback() {
            @Override
            public void onCreate() {
                itemList = super.createKids(ci, 1, selected, null, items);
            }
        }));
        
        LinearLayout.LayoutParams layoutParams = FormUtil.getInstance().update(ci, selectionView, new ORFormClickCallback() {
            @Override
            public void onItemClicked(AdapterView<?> adapterView, int position) {
                // The clicked position is used directly as an index into the static itemList, so
                // the adapter's rows and itemList must be in the same order.
                Item item = itemList.get(position);
                
                sendChangeCmd(ci, "changeCategoryValue", position, item.id, item.value);
                // The window is hidden only after the choice has been sent to the page.
                FormUtil.getInstance().hideActiveWindow();
            }
        });
        selectionView.setLayoutParams(layoutParams);
    }
    
    /**
     * Same flow as the category picker, but it sends changeRatingValue, and its onCreate also
     * replaces the shared itemList.
     */
    public static void showPhotoUploaderRatings(final ORJSInterface ci, final int selected, int lang, 
            final String items) {
        final SelectionView selectionView = FormUtil.getInstance().create(ci);
        
        selectionView.setAdapter(new ORListAdapter(new ORListAdapterCallback() {
            @Override
            public void onCreate() {
                itemList = super.createKids(ci, 1, selected, null, items);
            }
        }));
        
        LinearLayout.LayoutParams layoutParams = FormUtil.getInstance().update(ci, selectionView, new ORFormClickCallback() {
            @Override
            public void onItemClicked(AdapterView<?> adapterView, int position) {
                Item item = itemList.get(position);
                
                sendChangeCmd(ci, "changeRatingValue", position, item.id, item.value);
                FormUtil.getInstance().hideActiveWindow();
            }
        });
        selectionView.setLayoutParams(layoutParams);
    }
    
    /**
     * Shows a full-screen popup titled submit_photo with two rows, camera and gallery, and on a
     * click tells the page which picture source to use; nothing is shown if inflation returns
     * null.
     */
    public static void showPhotoImporter(final ORJSInterface ci, String submit_photo, final String camera, final String gallery) {
        LayoutInflater inflater = (LayoutInflater) ci.getParent().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View photoup = inflater.inflate(R.layout.photoup, null);
        
        if (photoup != null) {
            // Any open window is closed and the keyboard checked before FormUtil.window is
            // replaced, since that single field holds the active popup.
            FormUtil.getInstance().closeActiveWindow();
            FormUtil.getInstance().checkActiveKeyboard(ci);
            
            // The popup is sized to ci's width and height and is created focusable, which is what
            // the last constructor argument sets.
            FormUtil.getInstance().window = new PopupWindow(photoup, ci.getWidth(), ci.getHeight(), true);
            // Alpha 196 out of 255 leaves the background about 77% opaque, so the page behind
            // shows through.
            photoup.getBackground().setAlpha(196);
            
            LinearLayout photoupContainer = (LinearLayout) photoup.findViewById(R.id.ap_photoup_container);
            TextView photoupLabel = (TextView) photoup.findViewById(R.id.ap_photoup_label);
            
            photoupLabel.setText(submit_photo);
            
            final SelectionView photoupList = (SelectionView) photoup.findViewById(R.id.ap_photoup_list);
            
            FormUtil.getInstance().window.setOutsideTouchable(false);
            // Gravity 0 with offsets 0 and 0 places the popup at the top-left corner, and photoup
            // only supplies the window token.
            FormUtil.getInstance().window.showAtLocation(photoup, 0, 0, 0);
            
            photoupList.setAdapter(new ORListAdapter(new ORListAdapterCallback() {
                @Override
                public void onCreate() {
                    // The add order puts camera at position 0 and gallery at position 1, and the
                    // click callback below depends on that order.
                    itemList = new ArrayList<Item>();
                    itemList.add(new Item("0", camera));
                    itemList.add(new Item("1", gallery));
                    
                    LayoutInflater inflater = (LayoutInflater) ci.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    
                    if (inflater != null) {
                        for (Item item : itemList) {
                            View photoupItem = inflater.inflate(R.layout.photoup_item, null);
                            // Each row is the full width and a tenth of the height, rounded, so a
                            // 1280-pixel height gives 128-pixel rows.
                            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ci.getWidth(), Math
                                    .round(ci.getHeight() * 0.10f));
                            
                            photoupItem.setLayoutParams(layoutParams);
                            
                            TextView photoupItemText = (TextView) photoupItem.findViewById(R.id.ap_photoup_text);
                            
                            photoupItemText.setTextSize(SU.scale(0.02f, 16, ci.getMetrics()));
                            photoupItemText.setText(item.value);
                            
                            // These rows are added through the callback's addView instead of being
                            // built by createKids as in the other pickers.
                            super.addView(photoupItem);
                        }
                    }
                }
            }));
            
            LinearLayout.LayoutParams layoutParams = FormUtil.getInstance().update(ci, photoupList, new ORFormClickCallback() {
                @Override
                public void onItemClicked(AdapterView<?> adapterView, int position) {
                    // The popup is hidden first. Position 1 then asks the page for a gallery
                    // picture, and any other position asks for a camera picture.
                    FormUtil.getInstance().hideActiveWindow();
                    ((DroidGap) ci.getParent()).sendJavascript("javascript:Norvitix.pu." + 
                            (position == 1 ? "getPictureFromGallery();" : "getPictureFromCamera();"));
                }
            });
            // The params returned by update go to the container that holds both label and list,
            // not to the list itself as in the other pickers.
            photoupContainer.setLayoutParams(layoutParams);
        }
    }
}
