/*
 * Declares one callback for a menu item click, which receives a boolean isOpen flag.
 */
package com.norvitix.android.cn.ui.menu;

public interface DragMenuEventCallback {
    void menuItemOnClicked(boolean isOpen);
}
