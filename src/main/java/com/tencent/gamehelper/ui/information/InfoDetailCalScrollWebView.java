/*
 * WebView that sorts every scroll change into reaching the bottom, being at the top or in between,
 * and reports it to one ScrollListener with the new and old offsets.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 资讯详情WebView，自定义增加滚动监听，设置内容的滚动，底部，以及顶部监听
 *
 */

public class InfoDetailCalScrollWebView extends WebView{
    private ScrollListener scrollListener;

    public InfoDetailCalScrollWebView(Context context) {
        super(context);
    }

    public InfoDetailCalScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Bottom means the scaled content height is within 1 px of the viewport height plus the
        // scroll offset. Example: content 1000 at scale 2 gives 2000, and height 800 plus scrollY
        // 1200 also gives 2000. The bottom test runs before the top test.
        if(Math.abs((getContentHeight() * getScale()) - (getHeight() + getWebScrollY())) < 1.0F){
            scrollListener.onScrollBottom(l, t, oldl, oldt);
        }else if(getWebScrollY() == 0){
            scrollListener.onScrollTop(l, t, oldl, oldt);
        } else {
            scrollListener.onScrolling(l, t, oldl, oldt);
        }
    }

    /**
     * onScrollChanged calls the listener without a null check, so it must be set before the page
     * can scroll.
     */
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * All three callbacks receive the horizontal and vertical scroll positions after and before
     * the change, as passed to onScrollChanged.
     */
    public interface ScrollListener{
        public void onScrollTop(int x, int y, int oldX, int oldY);
        public void onScrollBottom(int x, int y, int oldX, int oldY);
        public void onScrolling(int x, int y, int oldX, int oldY);
    }
}
