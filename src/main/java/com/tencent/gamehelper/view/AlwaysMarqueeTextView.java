/*
 * A skinnable text view that always reports itself as focused, so TextView's marquee scrolling,
 * which runs only on focused views, keeps running without real focus.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.skin.SkinTextView;

public class AlwaysMarqueeTextView extends SkinTextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

}
