/*
 * Checked exception adding nothing to Exception; only the no-argument constructor exists.
 */
package com.norvitix.android.cn.api;

public class NoInternetException extends Exception {
}
