/*
 * Draws a drawable as a divider after every visible RecyclerView child, below it when orientation
 * is 1 and to its right when it is 2. getItemOffsets reserves the divider's intrinsic height or
 * width after each item, so onDraw paints into that gap. Any other orientation value reserves and
 * draws nothing.
 */
package com.tencent.gamehelper.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	
	private Drawable divider;
	private int orientation=1;
	

	/**
	 * The drawable is read from the resource id once, and its intrinsic size sets both the
	 * reserved offset and the painted band.
	 */
	public DividerItemDecoration(Context context, int orientation,int id) {
		this.orientation=orientation;
		divider=context.getResources().getDrawable(id);

	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if(orientation == 1)
		{
			drawVertical(c, parent);
		}
		else if(orientation == 2)
		{
			drawHorizontal(c, parent);
		}

	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if(orientation == 1)
		{
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		}
		else if(orientation == 2)
		{
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}
	
	/**
	 * Spans the parent's width inside its padding and starts below each child's bottom margin;
	 * e.g. bottom 200, bottomMargin 8 and a height of 2 paint a band from 208 to 210.
	 */
	private void drawVertical(Canvas c, RecyclerView parent) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			android.support.v7.widget.RecyclerView.LayoutParams  params=(RecyclerView.LayoutParams) child.getLayoutParams();
			
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			
			divider.draw(c);
		}


	}
	
	/**
	 * Mirrors drawVertical with a band of the intrinsic width just past each child's right margin,
	 * spanning the parent's height inside its padding.
	 */
	private void drawHorizontal(Canvas c, RecyclerView parent) {
		int top = parent.getPaddingTop();
		int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            android.support.v7.widget.RecyclerView.LayoutParams  params=(RecyclerView.LayoutParams) child.getLayoutParams();            
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);            
            divider.draw(c);
        } 

	}

}
