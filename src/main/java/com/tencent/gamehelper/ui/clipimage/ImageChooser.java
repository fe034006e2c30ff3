/*
 * Lets the user pick an image from the album (request 10001) or take a photo (10002), then passes
 * that image to ClipImageActivity (10003) and gives the cropped path to the callback. The host
 * must forward its activity results to handleActivityResult, which drives each step. fileName is
 * shared across the steps: it is renamed before each launch, names the camera's output file and is
 * passed on as the crop's file name. requestCode records which source was opened and becomes the
 * key given to the callback.
 */
package com.tencent.gamehelper.ui.clipimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.tencent.common.collection.DirManager;
import com.tencent.gamehelper.ui.selectimage.MultiImageSelectorActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageChooser {
	private Activity activity;
	private String fileName = "tgt_clip.jpg";
	private CropResultListener callback;
	private int requestCode = 10001;
	public ImageChooser(Activity activity) {
		this.activity = activity;
	}

	public ImageChooser(Fragment fragment) {
		this.activity = fragment.getActivity();
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setCallback(CropResultListener callback) {
		this.callback = callback;
	}

	/**
	 * Makes sure the camera directory exists, because the camera is told to write into it, and
	 * gives each launch a fresh timestamped file name.
	 */
	public void prepareFileName() {
		String dir = DirManager.getCameraDir();
		File parent = new File(dir);
		if (!parent.exists()) {
			parent.mkdirs();
		}
		Date now = new Date();
		// The time is taken to the millisecond, so names differ unless two calls fall in the same
		// millisecond.
		String nowStr = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS").format(now);
		this.fileName = "tgt_clip_" + nowStr + ".jpg";
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, and request codes not listed below, are ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 10001:
				if (data != null) {
					String path = data.getStringExtra("imgUri");
					if (path != null) {
						startCrop(path);
					}
				}
				break;

			case 10002:
				// The camera returns no path, so the file it was told to write (see openCamera) is
				// cropped.
				startCrop(DirManager.getCameraDir() + fileName);
				break;

			case 10003:
				if (data != null) {
					String result = data.getStringExtra("KEY_CROP_IMAGE_RESULT_PATH");
					// Uses the field, not the argument, so the key tells whether the album or the
					// camera started this crop. callback must be set before a crop result arrives.
					callback.onCropResult(this.requestCode, result);
				}
				break;
			}
			break;
		}
	}

	public void openAlbum() {
		if (activity != null) {
			prepareFileName();
			Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
			intent.putExtra("EXTRA_SELECT_MODE", 0);
			intent.putExtra("EXTRA_SHOW_CAMERA", false);
			intent.putExtra("EXTRA_SHOW_PREVIEW", false);
			intent.putExtra("EXTRA_IS_DIRECT_SELECT_MODE", true);
			activity.startActivityForResult(intent, 10001);
			// Recorded only after the launch is requested; when activity is null nothing changes.
			requestCode = 10001;
		}
	}

	public void openCamera() {
		if (activity != null) {
			prepareFileName();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = new File(DirManager.getCameraDir(), fileName);
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			activity.startActivityForResult(intent, 10002); 
			requestCode = 10002;
		}
	}

	private void startCrop(String path) {
		ClipImageActivity.start(activity, path, fileName, 10003);
	}
}
