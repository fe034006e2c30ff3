package com.tencent.gamehelper.ui.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

/**
 * The toolbox list, laid out at its full height inside the page's scroll view. The toolbox
 * items post their sizes keyed by button style (KEY_ITEM_SIZE for grid cells, KEY_SIZE for the
 * banner); once every style has one, updateItemSizes sets the list's height to the sum of its
 * rows and shows it.
 */
public class ToolboxListView extends ListView {
	public static final Integer KEY_ITEM_SIZE = 1;
	public static final Integer KEY_SIZE = 2;

	private boolean active = true;

	public ToolboxListView(Context context) {
		super(context);
	}

	public ToolboxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolboxListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** An inactive list (its page is gone) no longer changes its size. */
	public void setActive(boolean active) {
		this.active = active;
	}

	public void updateItemSizes(View root, Map<Integer, List> sizes) {
		ListAdapter adapter = getAdapter();
		if (!active || adapter == null || sizes == null) {
			return;
		}
		int width = getWidth() > 0 ? getWidth() : root.getWidth();
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, this);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (item instanceof GridView) {
				height += gridHeight((GridView) item, sizes.get(KEY_ITEM_SIZE));
			} else {
				height += item.getMeasuredHeight();
			}
		}
		height += getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.height = height;
			setLayoutParams(params);
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * A grid inside a list measures only one row, so its height is counted from its rows: the
	 * cell height posted under KEY_ITEM_SIZE ([width, height]), else the measured one.
	 */
	private static int gridHeight(GridView grid, List itemSize) {
		int count = grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
		int columns = Math.max(1, grid.getNumColumns());
		int rows = (count + columns - 1) / columns;
		int cell = grid.getMeasuredHeight() - grid.getPaddingTop() - grid.getPaddingBottom();
		if (itemSize != null && itemSize.size() > 1 && itemSize.get(1) instanceof Integer) {
			cell = (Integer) itemSize.get(1);
		}
		return rows * cell + Math.max(0, rows - 1) * grid.getVerticalSpacing()
				+ grid.getPaddingTop() + grid.getPaddingBottom();
	}
}
