/*
 * A ListView that checks what its first visible row contains during horizontal movement. If that
 * row is a FrameLayout whose first child is a ViewPager, the list consumes the move by returning
 * true without running its own touch handling. This keeps the list from scrolling while a
 * horizontal swipe is in progress inside that pager. All other events fall through to the normal
 * ListView handling.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tencent.gamehelper.utils.LogUtil;

public class CustomListView extends ListView {
    private float downX;
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The x position at ACTION_DOWN is the origin for every later move in the same
                // gesture.
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 滑动距离
                final float offset = Math.abs(ev.getX() - downX);
                // Any non-zero horizontal change counts, because there is no touch slop here.
                if (offset > 0) {
                    // 如果在里面viewpager左右滑动
                    View first = getChildAt(0);
                    LogUtil.d("CustomListView", "listview fist child > " + (first != null ? first.getClass() : null));
                    if(first instanceof FrameLayout){
                        first = ((FrameLayout) first).getChildAt(0);
                        LogUtil.d("CustomListView", "framelayout fist child > " + first.getClass());
                        if(first instanceof ViewPager){
                            return true;
                        }
                    }
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
