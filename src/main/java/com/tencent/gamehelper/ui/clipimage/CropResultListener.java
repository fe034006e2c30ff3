/*
 * Receives the cropped image's path, keyed by the chooser's last request code.
 */
package com.tencent.gamehelper.ui.clipimage;

public interface CropResultListener {
	
	void onCropResult(int key, String path);
	
}
