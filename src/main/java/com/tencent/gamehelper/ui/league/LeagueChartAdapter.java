/*
 * Shows a league's match schedule as a paged list, with a day header and a loading footer.
 * buildNetScene requests one EventMatchListScene page at a time. onPageLoaded stores each raw
 * response through LeagueStorage as a League record of type 6. onPageAttached reads that record
 * back through LeagueManager and parses it, so stored matches appear before the network answers.
 * parseItems puts the date only on the first match of each day. A ChartItem with matchId 0 acts as
 * the loading footer: it is added near the end of the scroll, removed when loading finishes, and
 * drawn with its own layout.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.LeagueManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.League;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.EventMatchListScene;
import com.tencent.gamehelper.storage.LeagueStorage;
import com.tencent.gamehelper.ui.league.leaguemodel.ChartItem;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.pagerlistview.PageAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class LeagueChartAdapter extends PageAdapter<ChartItem> {

    /**
     * Dates that already have a header row. parseItems fills it and a request for page 0 clears
     * it, so after a refresh each date gets its header again.
     */
    private Set<String> loadedDates = new HashSet<>();

    private int leagueId;

    protected LeagueChartAdapter(Context context, int leagueId) {
        super(context);
        this.leagueId = leagueId;
    }

    @Override
    public BaseNetScene buildNetScene() {
        if (pageIndex == 0) {
            loadedDates.clear();
        }
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        EventMatchListScene eventMatchListScene =  new EventMatchListScene(gameId, leagueId, pageIndex);
        // The game id is passed as user data so that onPageLoaded stores the response under the
        // game that was selected when the request was built, not when it returned.
        eventMatchListScene.setUserData(gameId);
        return eventMatchListScene;
    }

    @Override
    public void onPageAttached() {
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        // Type 6 matches the type that onPageLoaded writes, so this reads back what was stored for
        // this game and league.
        League league = LeagueManager.getInstance().getLeagueItem(gameId, leagueId, 6);
        if( league != null ) {
            String strJson = league.f_leagueInfo;
            try {
                JSONObject dataJson = new JSONObject(strJson);
                List<ChartItem> resultList = parseItems(dataJson);
                // If the stored JSON holds no matches, the list and the view are left as they are.
                if (resultList.size() <= 0) return;
                // parseItems has already added these dates to loadedDates, so matches from later
                // pages on the same day get no second header.
                items.addAll(resultList);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollNearEnd() {
        // an item with matchId 0 is the loading footer
        if (items.size() > 0) {
            ChartItem lastItem = items.get(items.size() - 1);
            // If the footer is already last, return so that repeated scroll events do not stack
            // footers.
            if (lastItem.matchId == 0) return;
        }
        ChartItem loadingItem = new ChartItem(0, "");
        items.add(loadingItem);
        notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished() {
        if (items.size() == 0) return;
        ChartItem lastItem = items.get(items.size() - 1);

        // The last item is removed only when it is the footer; if it is a match, nothing changes.
        if (lastItem.matchId == 0) {
            items.remove(lastItem);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onPageLoaded(JSONObject resultJson, Object userData) {
        // The cast works because buildNetScene always sets an Integer as user data.
        int gameId = (Integer) userData;
        try {
            League league = new League();
            league.f_gameId = gameId;
            league.f_leagueId = leagueId;
            league.f_type = 6;
            // The whole response is stored, with its top-level "data" object, because parseItems
            // expects that shape when onPageAttached reads it back.
            league.f_leagueInfo = resultJson.toString();
            LeagueStorage.getInstance().addOrUpdate(league);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLastPage(JSONObject jsonObject) {
        int pageCount = 0;
        try {
            JSONObject dataJson = jsonObject.getJSONObject("data");
            pageCount = dataJson.optInt("pageCount");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If "data" or "pageCount" is missing, pageCount stays 0 and every page counts as the
        // last. With pageCount 3, page indices 0 to 2 are not last, and 3 or higher are.
        return pageIndex >= pageCount;
    }

    @Override
    public List<ChartItem> parseItems(JSONObject dataJson) {
        List<ChartItem> resultList = new ArrayList<>();
        try {
            JSONArray matchList = dataJson.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < matchList.length(); i ++) {
                JSONObject matchObj = matchList.getJSONObject(i);
                String date = matchObj.optString("date");
                // For dates A, A, B in order, the rows get date labels "A", "", "B". Matches on an
                // already seen date get an empty label, so getView shows a gap instead of a
                // header.
                if (loadedDates.contains(date)) {
                    resultList.add(new ChartItem(matchObj, ""));
                } else {
                    resultList.add(new ChartItem(matchObj, date));
                    loadedDates.add(date);
                }
            }
        } catch (Exception e) {
            // If parsing fails, the matches parsed before the bad entry are still returned.
            return resultList;
        }
        return resultList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is the loading footer and type 1 is a match row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ChartItem item = items.get(position);
        if (item.matchId == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChartItem item = items.get(position);
        int type = getItemViewType(position);
        // A reused view comes from the same view type, so a footer view is never bound as a match
        // row, and the reverse never happens either.
        if (convertView == null) {
            if (item.matchId == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.loading_foot, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.league_chart_item, null);
            }
        }
        // The footer needs no data, so only match rows are filled.
        if (type > 0) {
            View mainContent = ViewHolderUtil.findViewCached(convertView, R.id.league_chart_main_content);
            TextView tvCurrentDate = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.league_date);
            View topGap = ViewHolderUtil.findViewCached(convertView, R.id.top_gap);
            TextView tvStatus = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.league_tag);
            TextView tvTitle = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.league_name);
            TextView tvTime = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.league_time);
            TextView tvLeftScore = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.left_team_score);
            TextView tvRightScore = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.right_team_score);
            TextView tvLeftName = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.left_team_name);
            ImageView ivLeftLogo = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.left_team_logo_view);
            ImageView ivRightLogo = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.right_team_logo_view);
            TextView tvRightName = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.right_team_name);
            TextView tvVideo = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.league_video_text);
            // If the date is empty, the header is hidden and a plain gap is shown, so only the
            // first match of each day shows its date.
            if (TextUtils.isEmpty(item.date)) {
                tvCurrentDate.setVisibility(View.GONE);
                topGap.setVisibility(View.VISIBLE);
            } else {
                tvCurrentDate.setVisibility(View.VISIBLE);
                topGap.setVisibility(View.GONE);
                tvCurrentDate.setText(item.date);
            }

            tvTitle.setText(item.title);

            mainContent.setOnClickListener(clickListener);
            // The item is set as the tag so the shared clickListener can tell which match was
            // tapped.
            mainContent.setTag(item);

            if (item.status == 0) {//类型。0-未开始，1-进行中，2-已结束
                tvStatus.setText("未开始");
                tvVideo.setText("观看直播");
            } else if (item.status == 1) {
                tvStatus.setText("进行中");
                tvVideo.setText("观看直播");
            } else if (item.status == 2) {
                tvStatus.setText("已结束");
                tvVideo.setText("观看回顾");
            }
            tvTitle.setText(item.title);
            tvTime.setText(item.time);
            // Adding "" to the score always gives a non-empty string, so this check always passes
            // and the score is always set.
            if (!TextUtils.isEmpty(item.teamaScore + "")) {
                tvLeftScore.setText(item.teamaScore + "");
            }
            tvLeftName.setText(item.teamaName);
            ImageLoader.getInstance().displayImage(item.teamaLogo, ivLeftLogo);
            if (!TextUtils.isEmpty(item.teambScore + "")) {
                tvRightScore.setText(item.teambScore + "");
            }
            tvRightName.setText(item.teambName);
            ImageLoader.getInstance().displayImage(item.teambLogo, ivRightLogo);
        }
        return convertView;
    }
}
