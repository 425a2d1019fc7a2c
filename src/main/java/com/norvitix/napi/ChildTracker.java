package com.norvitix.napi;

/**
 * Process-wide sizes of the selection popup that is being built: the greatest height its list may
 * take and the number of rows it holds. FormUtil and the list builders set them, and
 * widget.SelectionView reads them when it is measured.
 */
public class ChildTracker {
	private static ChildTracker instance = null;

	private int screenHeight = 0;
	private int maxChild = 0;

	public static ChildTracker getInstance() {
		synchronized (ChildTracker.class) {
			if (instance == null) {
				instance = new ChildTracker();
			}
			return instance;
		}
	}

	/**
	 * Forgets the previous popup's sizes.
	 */
	public void init() {
		screenHeight = 0;
		maxChild = 0;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Rows of the list, the default row and separators included.
	 */
	public void setMaxChild(int maxChild) {
		this.maxChild = maxChild;
	}

	public int getMaxChild() {
		return maxChild;
	}
}
