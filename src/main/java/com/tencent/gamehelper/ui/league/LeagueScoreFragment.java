/*
 * Shows the standings of one group from a ScoreNav passed in the fragment arguments under
 * "LEAGUE_SCORE". onCreateView inflates the layout, binds the adapter in initViews and then fills
 * the shared scores list in loadScores. That list is a placeholder entry at position 0 followed by
 * the group's teams. The adapter draws a header row for the placeholder and a team row for every
 * other entry. getListView also hands the list to an enclosing LeagueScoreNavFragment so the
 * parent can tell whether the list is scrolled to its top.
 */
package com.tencent.gamehelper.ui.league;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.league.leaguemodel.ScoreNav;
import com.tencent.gamehelper.ui.league.leaguemodel.TeamRank;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

public class LeagueScoreFragment extends LeagueContentFragment
{
    private ListView listView;
    private BaseAdapter adapter;

    /**
     * After loadScores, index 0 holds the header placeholder and the teams start at index 1, so a
     * list of n teams gives n + 1 rows.
     */
    private List<TeamRank> scores = new ArrayList<TeamRank>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_league_score, null);
        // initViews must run first because loadScores calls adapter.notifyDataSetChanged, and the
        // adapter is only created in initViews.
        initViews(v);
        loadScores();
        return v;
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View parent)
    {
        listView = (ListView) parent.findViewById(R.id.league_score_listview);
        adapter = new ScoreListAdapter();
        listView.setAdapter(adapter);
    }

    private void loadScores()
    {
        // This needs arguments holding a ScoreNav under "LEAGUE_SCORE". Without a bundle or with
        // no entry, the call or the later nav.list read throws NullPointerException.
        ScoreNav nav = (ScoreNav) getArguments().getSerializable("LEAGUE_SCORE");
        scores.clear();
        // The entry built with -1 goes first so that position 0 is the header. getItemViewType
        // picks the title layout for any entry whose rank is below zero.
        scores.add(new TeamRank(-1));
        scores.addAll(nav.list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getListView()
    {
        // Stays null while the fragment has no view yet.
        View listView = null;
        if (getView() != null) {
            listView = getView().findViewById(R.id.league_score_listview);
            Fragment parentFrg = getParentFragment();
            // Registering the list with the parent keeps the parent's listView field pointing at
            // the list of the page that was asked most recently.
            if (parentFrg != null && parentFrg instanceof LeagueScoreNavFragment && listView != null && listView instanceof ListView) {
                ((LeagueScoreNavFragment) parentFrg).setListView((ListView) listView);
            }
        }
        return listView;
    }

    class ScoreListAdapter extends BaseAdapter
    {
        public int getCount()
        {
            return scores.size();
        }

        public Object getItem(int i)
        {
            return scores.get(i);
        }

        public long getItemId(int i)
        {
            return i;
        }

        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Type 0 is the header and type 1 is a team row. Both values must stay below the count
            // of 2 given by getViewTypeCount.
            return scores.get(position).rank < 0 ? 0 : 1;
        }

        public View getView(int i, View view, ViewGroup viewGroup)
        {
            TeamRank item = scores.get(i);
            int type = getItemViewType(i);

            // step1 获得列表项视图
            if (view == null)
            {
                // 根据类型创建列表项视图
                if (type == 0)
                {
                    // A recycled view is reused as it is, which is only correct because ListView
                    // recycles views per type.
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_league_score_title, null);
                }
                else
                {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_league_score_content, null);
                }
            }

            // step2 设置数据
            if (type > 0)
            {
                // Header rows skip this block, so only team rows get data bound.
                TextView rank = (TextView) ViewHolderUtil.findViewCached(view, R.id.league_score_rank);
                ImageView ricon = (ImageView) ViewHolderUtil.findViewCached(view, R.id.league_score_ricon);
                ImageView ticon = (ImageView) ViewHolderUtil.findViewCached(view, R.id.league_score_ticon);
                TextView name = (TextView) ViewHolderUtil.findViewCached(view, R.id.league_score_name);
                TextView win = (TextView) ViewHolderUtil.findViewCached(view, R.id.league_score_win);
                TextView lose = (TextView) ViewHolderUtil.findViewCached(view, R.id.league_score_lose);
                TextView point = (TextView) ViewHolderUtil.findViewCached(view, R.id.league_score_point);

                ImageLoader.getInstance().displayImage(item.rankIcon, ricon);
                ImageLoader.getInstance().displayImage(item.teamIcon, ticon);
                // The number shown is the row position, not item.rank. Because of the header at 0,
                // the first team shows 1.
                rank.setText("" + i);
                // Positions 1 to 3 get white text and every later position gets
                // league_score_title_color. For example, row 4 uses the title color.
                if (i <= 3)
                {
                    rank.setTextColor(getResources().getColor(R.color.white));
                }
                else
                {
                    rank.setTextColor(getResources().getColor(R.color.league_score_title_color));
                }
                name.setText(item.teamName);
                win.setText("" + item.win);
                lose.setText("" + item.lose);
                point.setText("" + item.point);
            }

            return view;
        }

    }

}
