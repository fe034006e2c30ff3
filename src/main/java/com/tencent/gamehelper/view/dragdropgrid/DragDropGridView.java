/*
 * Wraps a single DragDropGrid in a vertical ScrollView and forwards adapter, listener, order and
 * reset calls to it. It also serves as the grid's ScrollLockable, so a drag inside the grid can
 * stop this view from scrolling while it runs.
 */
package com.tencent.gamehelper.view.dragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.List;

public class DragDropGridView extends ScrollView implements ScrollLockable {

    private DragDropGrid grid;

    private int backgroundRes;

    public DragDropGridView(Context context) {
        super(context);

        setupGrid();
    }

    public DragDropGridView(Context context, DragDropAdapter adapter) {
        super(context);

        setupGrid();
        setAdapter(adapter);
    }

    public DragDropGridView(Context context, AttributeSet attrs, int defStyle, DragDropAdapter adapter) {
        super(context, attrs, defStyle);

        readBackground(attrs);
        setupGrid();
        setAdapter(adapter);
    }

    public DragDropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readBackground(attrs);
        setupGrid();
    }

    public DragDropGridView(Context context, AttributeSet attrs, DragDropAdapter adapter) {
        super(context, attrs);

        readBackground(attrs);
        setupGrid();
        setAdapter(adapter);
    }

    public DragDropGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readBackground(attrs);
        setupGrid();
    }

    /**
     * Reads android:background as a resource id, or -1 when absent; constructors read it before
     * setupGrid so the grid can receive it.
     */
    private void readBackground(AttributeSet attrs) {
        String androidNamespace = "http://schemas.android.com/apk/res/android";
        backgroundRes = attrs.getAttributeResourceValue(androidNamespace, "background", -1);
    }

    /**
     * Without attributes, backgroundRes keeps its default 0, and setBackgroundResource(0) leaves
     * the grid with no background.
     */
    private void setupGrid() {
        grid = new DragDropGrid(getContext());

        if (backgroundRes != -1) {
            grid.setBackgroundResource(backgroundRes);
        }

        addView(grid);
    }

    /**
     * Registers this view as the grid's scroll controller, which the grid needs before any drag
     * can start or end.
     */
    public void setAdapter(DragDropAdapter adapter) {
        grid.setAdapter(adapter);
        grid.setScrollController(this);
    }

    public void setDragEnabled(boolean enabled) {
        grid.setDragEnabled(enabled);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        grid.setOnClickListener(listener);
    }

    public void setItemTouchListener(View.OnTouchListener listener) {
        grid.setTouchListener(listener);
    }

    public List<Object> getOrderedTags() {
        return grid.getOrderedTags();
    }

    public void reset() {
        grid.reload();
    }

    /**
     * Clears the ScrollView's own disallow-intercept flag so it can intercept moves and scroll
     * again; the framework also clears the flag on each new ACTION_DOWN.
     */
    @Override
    public void enableScrolling() {
        requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Stops this ScrollView and its ancestors from intercepting touches, so drag moves reach the
     * grid.
     */
    @Override
    public void disableScrolling() {
        requestDisallowInterceptTouchEvent(true);
    }
}
