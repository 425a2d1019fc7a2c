package com.norvitix.android.cn.service.impl;

import android.content.Context;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.service.ImageService;
import com.norvitix.android.cn.util.LogController;

import java.io.File;

/**
 * Prepares the image folders that ImageUtil downloads into (Constants.getImageFolder) and clears
 * (its "overview/" folder).
 */
public class ImageServiceImpl implements ImageService {

	@Override
	public void prepareFileStructure(Context context) {
		File overview = new File(Constants.getImageFolder(context) + "overview/");
		if (!overview.isDirectory() && !overview.mkdirs()) {
			LogController.log("ImageServiceImpl cannot create " + overview);
		}
	}
}
