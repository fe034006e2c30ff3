package com.tencent.gamehelper.view.pagergridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.view.pagerlistview.PageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The paging grid: dragging it to its last item asks for the next page; a failed page lets a later drag ask again. */
@RunWith(RobolectricTestRunner.class)
public class PageGridViewTest {

    /** Twenty rows of 100 px; counts the page requests it is asked to build. */
    private static class Rows extends PageAdapter<String> {
        int built;

        Rows(Activity activity) {
            super(activity);
            for (int i = 0; i < 20; i++) items.add("row " + i);
        }

        @Override public int getCount() { return items.size(); }
        @Override public Object getItem(int position) { return items.get(position); }
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = new TextView(context);
            row.setText(items.get(position));
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return row;
        }

        @Override public void onScrollNearEnd() {}
        @Override public void onLoadFinished() {}
        @Override public List<String> parseItems(JSONObject obj) { return new ArrayList<String>(); }
        @Override public boolean isLastPage(JSONObject obj) { return false; }

        @Override
        public BaseNetScene buildNetScene() {
            built++;
            return new BaseNetScene() {
                @Override protected String getCmdPath() { return "/game/nextpage"; }
                @Override protected Map<String, Object> getParams() { return new HashMap<String, Object>(); }
                @Override protected int parseResult(int errType, int errCode, String errMsg, JSONObject data) { return 0; }
            };
        }
    }

    /** The grid of rows, 500 px high, in activity; offline, so a page request fails at once. */
    private PageGridView grid(Activity activity, Rows rows) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PageGridView grid = new PageGridView(activity, null);
        grid.activity = activity;
        grid.adapter = rows;
        grid.setAdapter(rows);
        activity.setContentView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    @Test
    public void draggingToTheLastItemAsksForTheNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Rows rows = new Rows(activity);
        PageGridView grid = grid(activity, rows);

        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 450, 0));
        for (int i = 1; i <= 25; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 50, 450 - i * 100, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 260, MotionEvent.ACTION_UP, 50, 450 - 2500, 0));

        assertEquals(19, grid.getLastVisiblePosition());
        // offline, the page fails at once, so a later move may ask again
        assertTrue(rows.built > 0);
    }

    @Test
    public void aFailedPageLetsALaterDragAskAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Rows rows = new Rows(activity);
        PageGridView grid = grid(activity, rows);
        boolean[] ended = new boolean[1];
        grid.netEndListener = (result, error, message, response, userData) -> ended[0] = true;

        // as the drag to the last item does
        rows.loading = true;
        grid.loadNextPage();
        NetResult.waitFor(() -> ended[0]);

        assertFalse(rows.loading);
    }
}
