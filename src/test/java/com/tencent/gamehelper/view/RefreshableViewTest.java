package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.league.GameLeagueActivity;
import com.tencent.gamehelper.ui.league.LeagueActivity;
import com.tencent.gamehelper.ui.personhomepage.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The league schedule's pull-to-refresh: a long pull reloads the schedule until it comes, a short one does nothing. */
@RunWith(RobolectricTestRunner.class)
public class RefreshableViewTest {
    @Rule
    public final SignedIn signedIn = new SignedIn();

    /** The league screen as a tap in the league list opens it, laid out on a 480x800 screen. */
    public static LeagueActivity league() {
        GameLeagueActivity list = Robolectric.buildActivity(GameLeagueActivity.class).setup().get();
        ListView leagues = (ListView) list.findViewById(R.id.league_info_listview);
        NetResult.waitFor(() -> leagues.getAdapter() != null && leagues.getAdapter().getCount() > 0);
        leagues.performItemClick(null, 0, 0);
        LeagueActivity league = SignedIn.next(LeagueActivity.class);
        View root = league.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return league;
    }

    private static int asked(String path) {
        int n = 0;
        for (String request : Backend.server().getRequests()) {
            n += request.startsWith(path + "?") ? 1 : 0;
        }
        return n;
    }

    private static void pull(View view, float distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 10 + distance * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
    }

    @Test
    public void longPullReloadsTheScheduleShortPullDoesNot() {
        RefreshableView view = (RefreshableView) league().findViewById(R.id.refresh_container);
        NetResult.waitFor(() -> asked("/game/geteventmatchlist") == 1);
        float density = view.getResources().getDisplayMetrics().density;
        pull(view, 30 * density);
        assertEquals(RefreshableView.STATUS_REFRESH_FINISHED, view.getStatus());

        pull(view, 200 * density);
        assertEquals(RefreshableView.STATUS_REFRESHING, view.getStatus());
        assertEquals("正在刷新...", ((android.widget.TextView) view.getChildAt(0)).getText().toString());
        NetResult.waitFor(() -> view.getStatus() == RefreshableView.STATUS_REFRESH_FINISHED);
        assertEquals(2, asked("/game/geteventmatchlist"));
    }
}
