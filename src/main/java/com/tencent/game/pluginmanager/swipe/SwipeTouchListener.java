package com.tencent.game.pluginmanager.swipe;

import android.widget.AbsListView;
import android.widget.ListView;

import com.tencent.game.pluginmanager.widget.SwipeDismissTouchListener;

/**
 * The swipe-to-dismiss listener under the name the notification list uses.
 */
public class SwipeTouchListener extends SwipeDismissTouchListener {

    public interface DismissCallback extends SwipeDismissTouchListener.DismissCallback {
    }

    public SwipeTouchListener(ListView listView, DismissCallback callback) {
        super(listView, callback);
    }

    public AbsListView.OnScrollListener createScrollListener() {
        return makeScrollListener();
    }
}
