package com.tencent.gamehelper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.gamehelper.AppAttr;

/**
 * A list whose height is fixed to a given number of rows, which neither scrolls nor passes touches
 * to its rows.
 */
public class SlideDisableListView extends ListView {
	
	public SlideDisableListView(Context context) {
		this(context, null);
	}

	public SlideDisableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * visibleItemCount defaults to 3. itemHeight of 0 means rows are measured one by one.
	 * cachedHeight of -1 means not yet measured.
	 */
	private int visibleItemCount = 3;
	private float itemHeight;
	private int cachedHeight = -1;
	private int cachedRows = -1;
	private boolean autoHeight = true;
	
	public SlideDisableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppAttr.StyleableAttrs.SlideDisableListView, defStyle, 0);
		int indexs = typedArray.getIndexCount();
		for(int ii = 0; ii < indexs; ii++) {
			int attr = typedArray.getIndex(ii);
			switch(attr) {
			// Attribute indexes follow the order of AppAttr.StyleableAttrs.SlideDisableListView.
			// Item height defaults to 90 px when the attribute has no value.
			case 0: // visible item count
				visibleItemCount = typedArray.getInteger(attr, 3);
				break;
			case 1: // item height
				itemHeight = typedArray.getDimension(attr, 90);
				break;
			}
		}
		typedArray.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ListAdapter adapter = getAdapter();
		if(adapter == null) {
			return;
		}
		// Since autoHeight is never false, the height is computed once and then reused until
		// the number of shown rows changes.
		// The shown row count is visibleItemCount clamped down to the adapter count for this pass.
		int rows = Math.min(visibleItemCount, adapter.getCount());
		if(!autoHeight || cachedHeight < 0 || rows != cachedRows) {
			int measureHeight = 0;
			if(itemHeight > 0) {
				// Example: itemHeight 90 with 3 rows gives 270, plus 3 times the divider height.
				measureHeight = (int) (itemHeight * rows);
			} else {
				for(int ii = 0; ii < rows; ii++) {
					// Each row is inflated fresh without a convertView only to read its measured
					// height.
					View itemView = adapter.getView(ii, null, this);
					itemView.measure(widthMeasureSpec, heightMeasureSpec);
					measureHeight += itemView.getMeasuredHeight();
				}
			}
			measureHeight += (getDividerHeight() * rows);
			cachedHeight = measureHeight;
			cachedRows = rows;
		}
		// The width measured by the superclass is kept as the measured width.
		setMeasuredDimension(getMeasuredWidth(), cachedHeight);
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept every touch so children never receive them
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Ignore touches so the list cannot be scrolled
        return false;
    }
}
