/*
 * A Runnable that writes the activity's mVideoAds.originalData to the file "offerwall.ac" in the
 * video cache directory, passing the activity to FileUtils. mVideoAds must be non-null when run
 * executes.
 */
package com.jalvaren.sdk.view.abs;

import com.jalvaren.sdk.utils.Constants;
import com.jalvaren.sdk.utils.FileUtils;

import java.io.File;

class OfferWallCacheWriter implements Runnable {

	/**
	 * Read only inside run, so the activity's mVideoAds must already hold data at that point.
	 */
	final AbsVideoOfferWallActivity activity;

	OfferWallCacheWriter(AbsVideoOfferWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		FileUtils.writeDataToFile(
				new File(Constants.FileCacheContants.getVideoCacheDirPath(),
						"offerwall.ac").getAbsolutePath(),
				activity.mVideoAds.originalData, activity);

	}

}
