/*
 * Shows one image in a zoomable ScaleImageView, loading the URL passed under the image_url extra
 * through Universal Image Loader and setting a fixed title.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.view.ScaleImageView;

public class ScaleImageActivity extends BaseActivity {

	public static String imageUrlExtra = "image_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_scale_image);
		loadImage();
	}

	private void loadImage() {
		ScaleImageView imageView = (ScaleImageView)findViewById(R.id.scaleImageView);
		Intent intent = getIntent();
		// Callers must start this activity with extras; getExtras() returns null when none were
		// set.
		String imageUrl = intent.getExtras().getString(imageUrlExtra);
		ImageLoader.getInstance().displayImage(imageUrl, imageView);
		setTitle(getString(R.string.information_fight_trick));
	}
}
