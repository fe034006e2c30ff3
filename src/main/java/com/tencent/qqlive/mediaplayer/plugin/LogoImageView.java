/*
 * An ImageView that also carries a Bitmap in a plain field; setBitmap only stores it and does not
 * display it.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class LogoImageView extends ImageView {
	
	private Bitmap bitmap;
	
	public LogoImageView(Context context) {
		super(context);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap aBitmap) {
		this.bitmap = aBitmap;
	}

}
