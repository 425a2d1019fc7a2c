/*
 * Sends a system broadcast carrying the given action and no extras through the supplied context.
 */
package com.norvitix.android.cn.activity;

import android.content.Context;
import android.content.Intent;

public class ORBroadcast {
  
  public static void sendBroadcast(Context context,String action){
    Intent intent = new Intent();
    intent.setAction(action);
    context.sendBroadcast(intent);
  }

}
