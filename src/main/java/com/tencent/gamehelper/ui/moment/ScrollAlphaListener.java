/*
 * Scroll listener that keeps PauseOnScrollListener's image pausing and fades the title bar as the
 * list scrolls. Alpha grows as the first row scrolls off the top and is 255 once a later row is
 * first. It is applied to the title background and, if present, to the nav_split view's
 * background.
 */
package com.tencent.gamehelper.ui.moment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tencent.gamehelper.codol.R;

/**
 * description:设置类似滑动背景渐变
 */

public class ScrollAlphaListener extends PauseOnScrollListener {

    private Drawable titleBackground;
    private Drawable splitBackground;
    private int alpha = 0;

    public ScrollAlphaListener(ImageLoader imageLoader, boolean pauseOnScroll,
                               boolean pauseOnFling, AbsListView.OnScrollListener customListener, View view) {
        super(imageLoader, pauseOnScroll, pauseOnFling, customListener);
        // The view must have a background. mutate gives these drawables their own state, so alpha
        // changes do not reach other views sharing them.
        titleBackground = view.getBackground().mutate();
        View split = view.findViewById(R.id.nav_split);
        if (split != null) {
            splitBackground = split.getBackground().mutate();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (firstVisibleItem == 0) {
            View firstChild = view.getChildAt(0);
            if (firstChild != null) {
                // The hidden fraction of the first row is scaled to 255 and truncated: a 200-pixel
                // row with top -50 gives 0.25 * 255, stored as 63.
                alpha = (int) ((-firstChild.getTop() / (float) firstChild.getHeight()) * 255);
            }
        } else {
            alpha = 255;
        }

        if (titleBackground != null) {
            titleBackground.setAlpha(alpha);
        }
        if (splitBackground != null) {
            splitBackground.setAlpha(alpha);
        }
    }

    public int getAlpha() {
        return alpha;
    }
}
