/*
 * Shows league standings as one flat list, grouped by stage name, built from cached league JSON
 * and refreshed over the network. loadLeague reads the cached League record for the current
 * MenuInfo, optionally sends a PointInfoListScene, and flattens data.list into RankEntry rows in
 * items. When the request succeeds, the callback writes the response through LeagueStorage and
 * then, on the UI thread, calls loadLeague(false) to rebuild the rows. It also updates the tips
 * controller and the refresh spinner. A swipe sets refreshing so that the callback shows a fading
 * message when it ends.
 */
package com.tencent.gamehelper.ui.league;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.LeagueManager;
import com.tencent.gamehelper.model.League;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.PointInfoListScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.LeagueStorage;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.ui.league.leaguemodel.RankEntry;
import com.tencent.gamehelper.ui.league.leaguemodel.TeamRank;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeagueScoreFragmentV2 extends LeagueContentFragment
{
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private TextView refreshTips;
    private PageStateController tipsController;

    private List<RankEntry> items = new ArrayList<RankEntry>();
    /**
     * This is true only between a swipe and the next callback. It decides whether a fading text is
     * shown, and the callback resets it.
     */
    private boolean refreshing = false;

    /**
     * Nothing in this callback touches views directly: view work is posted with runOnUiThread.
     * That step is skipped once the fragment has no activity.
     */
    private OnNetEndListener netCallback = new OnNetEndListener()
    {
        @Override
        public void onNetEnd(int nNetId, int nErrCode, String errMsg, final JSONObject data, Object extra)
        {
            // Data is only stored when both the net id and the error code are zero. extra is the
            // MenuInfo attached with setUserData in requestLeague.
            if (nNetId == 0 && nErrCode == 0)
            {
                MenuInfo info = (MenuInfo) extra;

                League league = new League();
                league.f_gameId = info.gameId;
                league.f_leagueId = info.leagueId;
                league.f_type = info.type;
                // The whole response text is kept in f_leagueInfo, which is the field loadLeague
                // parses for data.list.
                league.f_leagueInfo = data.toString();
                LeagueStorage.getInstance().addOrUpdate(league);

                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run()
                        {
                            // This passes false so no new request is sent, which avoids a request
                            // loop on every success.
                            loadLeague(false);
                            if (refreshLayout != null)
                            {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    });
                }
            }

            if (getActivity() != null)
            {
                // This second runnable runs on success and on failure alike, so the tips and the
                // spinner are settled either way.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        if (nNetId == 0 && nErrCode == 0)
                        {
                            tipsController.hide();
                            if (refreshing)
                            {
                                showFadingText(refreshTips, "(づ￣ 3￣)づ已刷新！");
                            }
                        }
                        else
                        {
                            // The retry button calls loadLeague(true), which redraws any cached
                            // rows and sends a fresh request.
                            tipsController.showLoadError(new View.OnClickListener() {

                                @Override
                                public void onClick(View v)
                                {
                                    loadLeague(true);
                                }
                            });
                            if (refreshing)
                            {
                                // Concatenating with an empty string always yields a String, even
                                // when errMsg is null.
                                showFadingText(refreshTips, errMsg + "");
                            }
                        }
                        refreshing = false;
                        if (refreshLayout != null)
                        {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh()
        {
            // getMenuInfo can be null, in which case no request is sent.
            MenuInfo info = getMenuInfo();
            if (info != null)
            {
                requestLeague(info);
            }
            refreshing = true;
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_league_score_v2, null);
        // This runs before initViews. Cached rows already land in items here, because the adapter
        // is a field initializer and exists by now. setAdapter in initViews then shows those rows.
        loadLeague(true);
        initViews(v);
        return v;
    }

    @Override
    public View getListView()
    {
        return getView() == null ? null : getView().findViewById(R.id.league_score_listview);
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View parent)
    {
        refreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(refreshListener);

        listView = (ListView) parent.findViewById(R.id.league_score_listview);
        listView.setAdapter(adapter);

        refreshTips = (TextView) parent.findViewById(R.id.tv_refresh_tips);
        // The tips layout gets a bottom padding equal to league_main_content_height, read through
        // the PushManager context.
        parent.findViewById(R.id.tips_layout).setPadding(0, 0, 0, PushManager.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.league_main_content_height));

        tipsController = new PageStateController(getActivity(), (LinearLayout) parent.findViewById(R.id.tips_layout), refreshLayout);
        // The loading state stays until the network callback hides it or switches it to the error
        // view.
        tipsController.showLoading();
    }

    /**
     * loadLeague flattens the cache into rows: a group-name entry per group, a "title" entry after
     * the first group's name only, then one entry per plist object. For example, group A with 2
     * teams and group B with 1 team give A, title, a1, a2, B, b1, which is six rows.
     */
    private void loadLeague(boolean refresh)
    {
        MenuInfo info = getMenuInfo();
        if (info != null)
        {
            League item = LeagueManager.getInstance().getLeagueItem(info.gameId, info.leagueId, info.type);
            if (refresh)
            {
                // The request is sent before the cache is parsed, so the cached rows show while
                // the fresh data loads.
                requestLeague(info);
            }
            // With no cached record, items and the list are left untouched.
            if (item != null)
            {
                String leagueInfo = item.f_leagueInfo;
                List<RankEntry> result = new ArrayList<RankEntry>();

                // A parse exception stops the loop, but the rows built so far still replace items.
                // An unparsable string therefore clears the list.
                try
                {
                    JSONObject object = new JSONObject(leagueInfo);
                    object = object.getJSONObject("data");
                    JSONArray array = object.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++)
                    {
                        object = array.getJSONObject(i);
                        String gname = object.optString("gname");
                        result.add(new RankEntry(gname));
                        if (i == 0)
                        {
                            result.add(new RankEntry("title"));
                        }
                        JSONArray plist = object.getJSONArray("plist");

                        for (int j = 0; j < plist.length(); j++)
                        {
                            object = plist.getJSONObject(j);
                            result.add(new RankEntry(object));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                items.clear();
                items.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void requestLeague(MenuInfo info)
    {
        // The scene takes the league id narrowed to int.
        PointInfoListScene scene = new PointInfoListScene(info.gameId, (int) info.leagueId);
        scene.setListener(netCallback);
        // The MenuInfo set here comes back as the extra argument of onNetEnd, which uses it to
        // build the stored League.
        scene.setUserData(info);
        SceneCenter.getInstance().send(scene);
    }

    private BaseAdapter adapter = new BaseAdapter()
    {
        public int getCount()
        {
            return items.size();
        }

        public Object getItem(int i)
        {
            return items.get(i);
        }

        public long getItemId(int i)
        {
            return i;
        }

        public int getViewTypeCount()
        {
            // This must cover the three values returned by getItemViewType.
            return 3;
        }

        @Override
        public int getItemViewType(int position)
        {
            RankEntry entry = items.get(position);
            // Type 0 is an entry named exactly "title" (the header). Type 1 is any other non-empty
            // name (a group heading). Type 2 is an entry with an empty or null name (a team row).
            return !TextUtils.isEmpty(entry.name) && TextUtils.equals("title", entry.name) ? 0 : !TextUtils.isEmpty(entry.name) ? 1 : 2;
        }

        public View getView(int i, View view, ViewGroup viewGroup)
        {
            RankEntry entry = items.get(i);
            int type = getItemViewType(i);

            // step1 获得列表项视图
            if (view == null)
            {
                // 根据类型创建列表项视图
                if (type == 0)
                {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_league_score_title_v2, null);
                }
                else if (type == 1)
                {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_league_score_gname, null);
                }
                else
                {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_league_score_content_v2, null);
                }
            }

            // Header rows bind nothing. Group rows show the name, and team rows read entry.team.
            if (type == 1)
            {
                TextView item = (TextView) ViewHolderUtil.findViewCached(view, R.id.step);
                item.setText(entry.name);
            }
            else if (type == 2)
            {
                TeamRank item = entry.team;
                TextView rank = (TextView) ViewHolderUtil.findViewCached(view, R.id.league_score_rank);
                ImageView ticon = (ImageView) ViewHolderUtil.findViewCached(view, R.id.league_score_ticon);
                TextView name = (TextView) ViewHolderUtil.findViewCached(view, R.id.league_score_name);
                TextView win = (TextView) ViewHolderUtil.findViewCached(view, R.id.league_score_win);
                TextView lose = (TextView) ViewHolderUtil.findViewCached(view, R.id.league_score_lose);
                TextView point = (TextView) ViewHolderUtil.findViewCached(view, R.id.league_score_point);

                ImageLoader.getInstance().displayImage(item.teamIcon, ticon);
                // Unlike the position, this shows the rank value carried by the team data.
                rank.setText("" + item.rank);
                name.setText(item.teamName);
                win.setText("" + item.win);
                lose.setText("" + item.lose);
                point.setText("" + item.point);
            }

            return view;
        }

    };

}
