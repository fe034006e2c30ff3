package com.tencent.gamehelper.ui.signin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * Grid that measures to its full content height and ignores drag gestures, for use inside a
 * scrolling container.
 */
public class CustomGridView extends GridView {
    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * 重写该方法，达到使GridView适应ScrollView的效果
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;
        // When laid out with wrap_content, the grid is measured AT_MOST with the largest size a
        // spec can carry, so it reports its full height for all rows inside a scrolling parent
        // rather than a single row's height.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The two leftmost bits in the height measure spec have
            // a special meaning, hence we can't use them to describe height.
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
        }
        else {
            // Any other height should be respected as is.
            heightSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightSpec);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       // Every move event is swallowed before reaching the grid, so the grid never scrolls itself;
       // down and up still pass, so item clicks keep working.
       if (ev.getAction() == MotionEvent.ACTION_MOVE){
           return true;
       }
        return super.dispatchTouchEvent(ev);
    }
}
