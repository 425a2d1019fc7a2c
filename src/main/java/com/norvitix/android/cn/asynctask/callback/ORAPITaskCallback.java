/*
 * Callback pair for a task: a string result on success, any object on failure.
 */
package com.norvitix.android.cn.asynctask.callback;

public interface ORAPITaskCallback {
	public void onPostExecuteCallback(String result);
	public void onResultFail(Object obj);
}
