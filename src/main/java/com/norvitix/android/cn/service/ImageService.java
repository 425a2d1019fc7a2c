package com.norvitix.android.cn.service;

import android.content.Context;

/**
 * Implementations prepare the folder structure that images are stored in.
 */
public interface ImageService {

	/**
	 * A method to prepare the file structure used for images
	 */
	void prepareFileStructure(Context context);

}
