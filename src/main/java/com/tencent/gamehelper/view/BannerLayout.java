/*
 * A relative layout that broadcasts its own height. onSizeChanged records the latest height. After
 * that, every layout pass posts ON_TOOLBOX_CHANGE_SIZE with the list [0, height] under
 * ToolboxListView.KEY_SIZE.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.ui.toolbox.ToolboxListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BannerLayout extends RelativeLayout {

	private int height = 0;

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		height = h;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Nothing is posted until a non-zero height has been recorded, e.g. on a layout pass
		// before onSizeChanged or while the height is 0.
		if (height != 0) {
			Map<Integer, Object> param = new HashMap<Integer, Object>();
			param.put(ToolboxListView.KEY_SIZE, Arrays.asList(0, height));
			EventCenter.getInstance().postEvent(EventId.ON_TOOLBOX_CHANGE_SIZE,
					param);
		}
	}
}
