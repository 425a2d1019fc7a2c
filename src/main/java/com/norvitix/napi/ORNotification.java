/*
 * Shows native dialogs at the page's request, built on the parent activity. Both dialogs are not
 * cancelable, so only their buttons close them. confirm reports the choice back by sending
 * JavaScript through the parent, which must be a DroidGap; a different activity fails with
 * ClassCastException only when a button is clicked. alert reports nothing back.
 */
package com.norvitix.napi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.apache.cordova.DroidGap;

public class ORNotification extends ORJSInterface {

    public ORNotification(Activity parent_) {
        super(parent_);
    }
    /**
     * Returns null at once, before the user chooses. The answer reaches JavaScript later as
     * Norvitix.dialog.call(1) for OK or call(2) for cancel.
     */
    public String confirm(String message_, String lbOk_, String lbCancel_) {
        // create dialog using getParent as tie to lifecycle
        AlertDialog.Builder b = new AlertDialog.Builder(getParent());
        // Without this, back or an outside tap could close the dialog with neither callback sent.
        b.setCancelable(false);
        b.setMessage(message_);
        
        
        b.setPositiveButton(lbOk_, new DialogInterface.OnClickListener() {                
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The cast happens at click time, inside the listener.
                        DroidGap app = (DroidGap)getParent();
                        app.sendJavascript("javascript:Norvitix.dialog.call(1);");
                    }
                });
        
        b.setNegativeButton(lbCancel_, new DialogInterface.OnClickListener() {                
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DroidGap app = (DroidGap)getParent();
                app.sendJavascript("javascript:Norvitix.dialog.call(2);");
            }
        });
        
        b.create();
        b.show();
        
        return null;
    }
    
    public String alert(String message_, String lbOk_) {
    	// create dialog using getParent as tie to lifecycle
        AlertDialog.Builder b = new AlertDialog.Builder(getParent());
        b.setCancelable(false);
        b.setMessage(message_);
        
        
        // The single button only dismisses; the page gets no notice.
        b.setNeutralButton(lbOk_, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        
        b.create();
        b.show();
        return null;
    }

}
