/*
 * Listener told when the application moves between foreground and background.
 */
package com.norvitix.android.cn.service.callback;

public interface ActivityMonitorServiceCallback {


    void applicationGoingToForeground();


    void applicationGoingToBackground();

}
