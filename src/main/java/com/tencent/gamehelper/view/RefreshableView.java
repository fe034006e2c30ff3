package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container: when its content is scrolled to the top, pulling down shows a header
 * ("pull to refresh", then "release to refresh"); releasing past the header's height starts a
 * refresh (listener.onRefresh) that lasts until finishRefresh().
 */
public class RefreshableView extends LinearLayout {

    public interface RefreshableViewListener {
        void onRefresh();
    }

    public static final int STATUS_PULL_TO_REFRESH = 0;
    public static final int STATUS_RELEASE_TO_REFRESH = 1;
    public static final int STATUS_REFRESHING = 2;
    public static final int STATUS_REFRESH_FINISHED = 3;

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private RefreshableViewListener listener;
    private int id;
    private int status = STATUS_REFRESH_FINISHED;
    private float downY;
    private boolean pulling;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        lp.topMargin = -headerHeight;
        addView(header, 0, lp);
    }

    /** id tells refreshable views apart (kept for the caller; one listener per view). */
    public void setRefreshListener(RefreshableViewListener listener, int id) {
        this.listener = listener;
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void finishRefresh() {
        status = STATUS_REFRESH_FINISHED;
        setHeaderMargin(-headerHeight);
    }

    private View content() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void setHeaderMargin(int margin) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.topMargin = margin;
        header.setLayoutParams(lp);
    }

    private void updateHeader() {
        if (status == STATUS_REFRESHING) {
            header.setText("正在刷新...");
        } else if (status == STATUS_RELEASE_TO_REFRESH) {
            header.setText("释放立即刷新");
        } else {
            header.setText("下拉可以刷新");
        }
    }

    /** A downward drag past the touch slop while the content is at its top starts a pull. */
    private boolean startsPull(MotionEvent ev) {
        View content = content();
        boolean atTop = content == null || !content.canScrollVertically(-1);
        return atTop && ev.getY() - downY > touchSlop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (status == STATUS_REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsPull(ev)) {
                    pulling = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (status == STATUS_REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !startsPull(ev)) {
                    return true;
                }
                pulling = true;
                int distance = (int) ((ev.getY() - downY) / 2);
                setHeaderMargin(Math.max(-headerHeight, distance - headerHeight));
                status = distance >= headerHeight ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
                updateHeader();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    return true;
                }
                pulling = false;
                if (status == STATUS_RELEASE_TO_REFRESH) {
                    status = STATUS_REFRESHING;
                    updateHeader();
                    setHeaderMargin(0);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    finishRefresh();
                }
                return true;
            default:
                return true;
        }
    }
}
