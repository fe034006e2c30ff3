/*
 * Backs a two-way paged list of league matches, fetching pages forward and backward as
 * EventMatchListScene requests and turning each JSON "list" entry into a ChartItem. Each match row
 * shows its stage header only where the stage name changes, which relies on the seenNames history
 * kept across parse calls. A ChartItem with matchId 0 stands in as a loading footer and gets its
 * own view type. The row button either joins a live room, reserves the match by scheduling a home
 * reminder and storing an AlarmItem, or cancels that reservation. Finished matches may show a
 * horizontal strip of video links built by the inner CompeteVideoAdapter.
 */
package com.tencent.gamehelper.ui.league;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.LeagueManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AlarmItem;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.League;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.EventMatchListScene;
import com.tencent.gamehelper.storage.AlarmStorage;
import com.tencent.gamehelper.storage.LeagueStorage;
import com.tencent.gamehelper.ui.chat.LiveChatFragment;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.gamehelper.ui.league.leaguemodel.ChartItem;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueExtra;
import com.tencent.gamehelper.ui.league.leagueview.CompeteRecyclerView;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerlistview.TwinPageAdapter;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueChartAdapter2 extends TwinPageAdapter<ChartItem> implements View.OnClickListener{
    private Activity activity;
    /**
     * League whose matches are requested; it is sent with every page request and is also the cache
     * key for the stored first response.
     */
    private int leagueId;

    /**
     * Stage names that have already received a header, in list order; only the last entry matters
     * to parseItems, while parsePrevItems inserts its names at the front.
     */
    private List<String> seenNames = new ArrayList<>();
    /**
     * Every loading, empty-URI and failed state of a video thumbnail falls back to the same
     * default video image, so blank padding entries still draw something.
     */
    private DisplayImageOptions videoImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_video_img)
            .showImageForEmptyUri(R.drawable.default_video_img)
            .showImageOnFail(R.drawable.default_video_img)
            .build();
    /**
     * Team logos use the same fallback scheme with a default team image.
     */
    private DisplayImageOptions teamImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_team_img)
            .showImageForEmptyUri(R.drawable.default_team_img)
            .showImageOnFail(R.drawable.default_team_img)
            .build();

    /**
     * The activity is kept separately from the base class's context because the role-binding check
     * in onClick needs an Activity.
     */
    protected LeagueChartAdapter2(Activity activity, int leagueId) {
        super(activity);
        this.leagueId = leagueId;
        this.activity = activity;
    }

    @Override
    public BaseNetScene buildNetScene() {
        // A request for page 0 restarts the list, so the header history is cleared first;
        // otherwise the first stage of the fresh list could lose its header.
        if(pageIndex == 0){
            seenNames.clear();
        }
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        EventMatchListScene matchListScene = new EventMatchListScene(gameId, leagueId, pageIndex);
        // The game id is attached as user data so that onPageLoaded caches the response under the
        // game that was selected when the request was made, even if the selection changes in the
        // meantime.
        matchListScene.setUserData(gameId);
        return matchListScene;
    }

    @Override
    public BaseNetScene buildPrevNetScene() {
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        // Backward requests use prevPageIndex and leave seenNames untouched, because
        // parsePrevItems adds its own names to the front.
        EventMatchListScene matchListScene = new EventMatchListScene(gameId, leagueId, prevPageIndex);
        matchListScene.setUserData(gameId);
        return matchListScene;
    }

    @Override
    public void onPageAttached() {
        // Shows the cached response before any network data arrives; the cache row is found by
        // game id, league id and type 6, the same key that onPageLoaded writes.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        // 6: cached chart league type
        League league = LeagueManager.getInstance().getLeagueItem(gameId, leagueId, 6);

        if (league != null) {
            String json = league.f_leagueInfo;
            try {
                JSONObject result = new JSONObject(json);
                List<ChartItem> newItems = parseItems(result);
                // A cache row whose JSON has no usable "data.list" gives an empty list, so the
                // adapter is not notified; malformed JSON is caught and only logged.
                if (newItems.size() > 0) {
                    items.addAll(newItems);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollNearEnd() {
        // Adds at most one loading placeholder: one is appended when the list is empty or the last
        // row is a real match, but not when the last row is already a placeholder with matchId 0.
        if (items.size() <= 0 || items.get(items.size() - 1).matchId != 0) {
            ChartItem loadingItem = new ChartItem(0, "");
            items.add(loadingItem);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinished() {
        if (items.size() == 0) {
            return;
        }

        ChartItem lastItem = items.get(items.size() - 1);
        // Only a trailing placeholder is removed; if a real match is last, nothing changes.
        if (lastItem.matchId == 0) {
            items.remove(lastItem);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onPageLoaded(JSONObject resultObj, Object userData) {
        // The cast assumes the scene's user data is the Integer set in buildNetScene or
        // buildPrevNetScene.
        int gameId = (Integer) userData;
        try {
            League league = new League();
            league.f_gameId = gameId;
            league.f_leagueId = leagueId;
            league.f_type = 6;
            // The whole response is stored as text, so onPageAttached can run it back through
            // parseItems later.
            league.f_leagueInfo = resultObj.toString();
            LeagueStorage.getInstance().addOrUpdate(league);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLastPage(JSONObject resultObj) {
        // If "data" is missing, the exception leaves hasMore true, so paging continues; if "data"
        // exists but has no "hasMore" key, optBoolean gives false and the page counts as the last.
        boolean hasMore = true;
        try {
            JSONObject dataObj = resultObj.getJSONObject("data");
            hasMore = dataObj.optBoolean("hasMore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasMore == false) {
            return true;
        }

        return false;
    }

    @Override
    public List<ChartItem> parseItems(JSONObject resultObj) {
        List<ChartItem> subItems = new ArrayList<>();
        try {
            JSONObject dataObj = resultObj.getJSONObject("data");
            JSONArray listObj = dataObj.getJSONArray("list");
            for (int i = 0; i < listObj.length(); i++) {
                JSONObject item = listObj.getJSONObject(i);
                String title = item.optString("sName");
                ChartItem chartItem = null;
                // Only the last name is compared, so a stage name that comes back after another
                // stage (A, B, A) shows its header again.
                if (seenNames.size() > 0 && TextUtils.equals(seenNames.get(seenNames.size() - 1), title)) {
                    chartItem = new ChartItem(item, "");
                } else {
                    chartItem = new ChartItem(item, title);
                    seenNames.add(title);
                }

                // status 0 with an existing match alarm (type 1) is shown as reserved (3)
                if (chartItem.status == 0) {
                    AlarmItem alarmItem = AlarmStorage.getInstance().getAlarmItem(1, chartItem.matchId);
                    if (alarmItem != null) {
                        chartItem.status = 3;
                    }
                }
                subItems.add(chartItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subItems;
    }

    @Override
    public List<ChartItem> parsePrevItems(JSONObject resultObj) {
        List<ChartItem> subItems = new ArrayList<>();
        Set<String> titles = new LinkedHashSet<String>();
        try {
            JSONObject dataObj = resultObj.getJSONObject("data");
            JSONArray listObj = dataObj.getJSONArray("list");
            for (int i = 0; i < listObj.length(); i++) {
                JSONObject item = listObj.getJSONObject(i);
                String title = item.optString("sName");
                ChartItem chartItem = null;
                if (titles.contains(title)) {
                    chartItem = new ChartItem(item, "");
                } else {
                    chartItem = new ChartItem(item, title);
                    titles.add(title);
                }

                if (chartItem.status == 0) {
                    AlarmItem alarmItem = AlarmStorage.getInstance().getAlarmItem(1, chartItem.matchId);
                    if (alarmItem != null) {
                        chartItem.status = 3;
                    }
                }
                subItems.add(chartItem);
            }
            // The names of this earlier page go in front of the existing history in first-seen
            // order; the newest entry, which parseItems compares against, does not change.
            seenNames.addAll(0, titles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subItems;
    }

    @Override
    public void prependItems(List<ChartItem> newItems) {
        // Joining an earlier page to the current top: if the current first row's stage name is
        // also a header in the new rows, that row's header is blanked so the stage is not labelled
        // twice. For example, new rows with headers A and B placed above a first row headed B
        // leave the B header only on the new row.
        if(items.size() > 0) {
            Set<String> newNames = new HashSet<>();
            for(ChartItem item : newItems) {
                // Rows whose header was already blanked during parsing are not collected, so only
                // names that will actually be shown take part in the comparison.
                if(!TextUtils.isEmpty(item.sName)){
                    newNames.add(item.sName);
                }
            }
            ChartItem firstItem = items.get(0);
            if (!TextUtils.isEmpty(firstItem.sName) && newNames.contains(firstItem.sName)) {
                firstItem.sName = "";
            }
        }
        super.prependItems(newItems);
    }

    @Override
    public boolean isHeadEnd(JSONObject resultObj) {
        boolean hasMore = true;
        try {
            JSONObject dataObj = resultObj.getJSONObject("data");
            hasMore = dataObj.optBoolean("hasMore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasMore == false) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.team_button:
                Object tag = view.getTag();
                // The button's tag is the ChartItem set in getView, so the action follows the
                // row's current status: 1 joins the live room, 0 reserves, 3 cancels, and status 2
                // has no listener at all.
                if (tag != null && tag instanceof ChartItem) {
                    final ChartItem item = (ChartItem) tag;
                    if (item.status == 1) {
                        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                        // The role-binding check runs only when a current game exists; without
                        // one, nothing happens.
                        boolean result = gameInfo != null && RoleBindAlertActivity.checkBindRole(gameInfo.f_gameId, activity);
                        if (result == true) {
                            Role role = AccountMgr.getInstance().getCurrentRole();
                            // The live room is identified by the match's video and image group ids
                            // together with the current role's id.
                            LiveChatFragment.joinLiveRoom(context,
                                    new Intent(),
                                    item.videoGroupId,
                                    item.imageGroupId,
                                    role.f_roleId,
                                    "0");
                        }
                    }
                    else if (item.status == 0) {
                        handleReserve(item);
                    }
                    else if (item.status == 3) {
                        cancelReserve(item);
                    }
                }
                break;
            case R.id.iv_compete_video:
                // The tag is the LeagueExtra set in bindVideoHolder.
                Object videoObj = view.getTag();
                if(videoObj != null && videoObj instanceof LeagueExtra){
                    LeagueExtra extra = (LeagueExtra) videoObj;
                    // A positive info id opens the information detail screen with a JSON parameter
                    // such as {"iInfoId":123}; otherwise a non-empty URL opens a web view, and an
                    // entry with neither does nothing.
                    if(extra.infoId > 0){
                        try {
                            JSONObject paramObj = new JSONObject();
                            paramObj.put("iInfoId", extra.infoId);
                            Intent intent = new Intent(context, InformationDetailActivity.class);
                            intent.putExtra("KEY_HOMEPAGEFUNCTION_PARAM", paramObj.toString());
                            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                            // The current game id is passed along, with -1 when no game is
                            // selected.
                            int gameId = gameItem == null ? -1 : gameItem.f_gameId;
                            intent.putExtra("game_ID", gameId);
                            intent.putExtra("KEY_HOMEPAGEFUNCTION_NAME", context.getString(R.string.information_detail_title));
                            context.startActivity(intent);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }else {
                        if(!TextUtils.isEmpty(extra.url)){
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("key_webview_title", "");
                            intent.putExtra("open_url", extra.url);
                            context.startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Schedules one reminder for a match and records it as an AlarmItem of type 1 linked to the
     * match id, which parseItems and cancelReserve later look up.
     */
    private void handleReserve(ChartItem item) {
        ButtonInfo buttonInfo = new ButtonInfo();
        // The reminder carries a ButtonInfo pointing at the live video chat fragment, whose
        // parameters hold the match's video and image group ids.
        buttonInfo.type = 10005;
        buttonInfo.uri = "com.tencent.gamehelper.ui.chat.LiveVideoChatFragment";

        JSONObject param = new JSONObject();
        buttonInfo.param = param;
        try {
            buttonInfo.param.put("groupId", item.videoGroupId);
            buttonInfo.param.put("iGroupId", item.imageGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An existing alarm for this match is left as is, so tapping twice never schedules a
        // second reminder.
        AlarmItem alarmItem = AlarmStorage.getInstance().getAlarmItem(1, item.matchId);
        if (alarmItem != null) {
            TLog.d("LeagueChartListAdapterV2", "Alarm already exist.");
        } else {
            String alertTitle = context.getResources().getString(R.string.league_alarm_title);
            String alertContent = context.getResources().getString(R.string.league_alarm_content, item.teamaName, item.teambName);
            // The reminder window starts at the match timestamp and ends one unit later; the alarm
            // row is stored only when a positive id comes back.
            long alarmId = TimeUtils.scheduleHomeReminder(context, 0, item.timestamp, item.timestamp + 1, 0, alertTitle, alertContent, buttonInfo, false);
            if (alarmId > 0) {
                AlarmItem alarm = new AlarmItem();
                alarm.f_alarmId = alarmId;
                alarm.f_alarmType = 1;
                alarm.f_linkId = item.matchId;
                AlarmStorage.getInstance().addOrUpdate(alarm);
            }
        }
        // In both branches the row switches to the reserved state and the success toast is shown.
        item.status = 3;
        notifyDataSetChanged();
        TGTToast.showToast(context.getResources().getString(R.string.league_alarm_success));
    }

    /**
     * Removes both the scheduled reminder and its stored AlarmItem; without a stored alarm only a
     * log line is written and the row keeps status 3.
     */
    private void cancelReserve(ChartItem item) {
        AlarmItem alarmItem = AlarmStorage.getInstance().getAlarmItem(1, item.matchId);
        if (alarmItem == null) {
            TLog.d("LeagueChartListAdapterV2", "Alarm not exist.");
        } else {
            TimeUtils.cancelReminder(context, alarmItem.f_alarmId, 0, 0, 0, false);
            AlarmStorage.getInstance().del(alarmItem);
            TGTToast.showToast(context.getResources().getString(R.string.league_alarm_cancel));
            item.status = 0;
            notifyDataSetChanged();
        }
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
        // Ids are positions, so they are not stable across prepends.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types: 0 for the loading placeholder and 1 for match rows, which lets recycled
        // views be reused only for rows of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ChartItem item = items.get(position);
        if (item.matchId == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Holds one video tile and records the padding of its inflated layout so a recycled tile can
     * get it back after it was the last item.
     */
    public static class CompeteVideoHolder extends RecyclerView.ViewHolder {

        private ImageView logoView;
        private ImageView playView;
        private TextView nameView;
        private View shadowView;
        private View itemView;
        private int paddingLeft, paddingTop, paddingRight, paddingBottom;

        public CompeteVideoHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            paddingLeft = itemView.getPaddingLeft();
            paddingTop = itemView.getPaddingTop();
            paddingRight = itemView.getPaddingRight();
            paddingBottom = itemView.getPaddingBottom();

            logoView = (ImageView) itemView.findViewById(R.id.iv_video_logo);
            playView = (ImageView) itemView.findViewById(R.id.iv_play_logo);
            nameView = (TextView) itemView.findViewById(R.id.iv_video_name);
            shadowView = itemView.findViewById(R.id.shadow);
        }
    }

    /**
     * Shows a finished match's video links horizontally and always offers at least minVideoCount
     * tiles.
     */
    private class CompeteVideoAdapter extends RecyclerView.Adapter {

        private List<LeagueExtra> videos = new ArrayList<>();
        private final int minVideoCount = 4;

        public CompeteVideoAdapter(List<LeagueExtra> videos){
            // The given list is kept and extended in place with empty LeagueExtra entries; one
            // video gives 3 blank tiles and a count of 4.
            this.videos = videos;
            if(videos.size() < minVideoCount){
                int initCount = minVideoCount - videos.size();
                for (int i = 0 ; i < initCount; i++){
                    LeagueExtra extra = new LeagueExtra();
                    this.videos.add(extra);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVideoHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindVideoHolder((CompeteVideoHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        public CompeteVideoHolder createVideoHolder(ViewGroup parent, int viewType){
            View itemView = LayoutInflater.from(context).inflate(R.layout.league_compete_video_item_v2, parent, false);
            return new CompeteVideoHolder(itemView);
        }

        public void bindVideoHolder(CompeteVideoHolder holder, int position){
            LeagueExtra leagueExtra = videos.get(position);
            View view = holder.itemView;
            if(view != null){
                // The last tile drops its padding; all other tiles get the original padding back,
                // which matters because holders are reused at different positions.
                if(position == getItemCount() - 1){
                    view.setPadding(0, 0, 0, 0);
                } else {
                    view.setPadding(holder.paddingLeft, holder.paddingTop, holder.paddingRight, holder.paddingBottom);
                }
                view.setTag(leagueExtra);
                // Clicks are handled by the outer adapter's onClick.
                view.setOnClickListener(LeagueChartAdapter2.this);
            }

            // Without an icon the shadow and play overlay are hidden and the empty URI makes
            // ImageLoader show the default video image; with an icon both overlays are shown.
            if(TextUtils.isEmpty(leagueExtra.icon)){
                holder.shadowView.setVisibility(View.GONE);
                holder.playView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(leagueExtra.icon, holder.logoView, videoImageOptions);
            }else{
                holder.shadowView.setVisibility(View.VISIBLE);
                holder.playView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(leagueExtra.icon, holder.logoView, videoImageOptions);
            }

            if(TextUtils.isEmpty(leagueExtra.title)){
                holder.nameView.setVisibility(View.GONE);
            }else{
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(leagueExtra.title);
            }
        }
    }

    /**
     * These pagers are given to each row's video strip in getView.
     */
    public void setViewPagers(List<ParentViewPager> viewPagers){
        this.viewPagers = viewPagers;
    }

    List<ParentViewPager> viewPagers;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChartItem item = items.get(position);
        int type = getItemViewType(position);

        // A new view is inflated only when none is recycled; because the view type follows
        // matchId, a recycled view already has the right layout.
        if (convertView == null) {
            if (item.matchId == 0) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.loading_foot, null);
            }
            else {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.league_chart_item_v2, null);
            }
        }

        // Placeholder rows (type 0) are returned without binding anything.
        if (type > 0) {
            View headerView = ViewHolderUtil.findViewCached(convertView, R.id.header);
            TextView stepTextView = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.step);
            TextView dateTextView = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.date);
            TextView timeTextView = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.time);
            ImageView teamaLogoView = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.teama_logo);
            TextView teamaNameView = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.teama_name);
            ImageView teambLogoView = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.teamb_logo);
            TextView teambNameView = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.teamb_name);
            TextView teamaScoreTextView = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.teama_score);
            TextView teambScoreTextView = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.teamb_score);
            TextView teamButton = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.team_button);
            View footer = ViewHolderUtil.findViewCached(convertView, R.id.footer);
            CompeteRecyclerView videoListView = (CompeteRecyclerView) ViewHolderUtil.findViewCached(convertView, R.id.video_list);
            videoListView.setPagers(viewPagers);

            // An empty sName, set by the header rules in parseItems, parsePrevItems or
            // prependItems, hides the stage header.
            if (TextUtils.isEmpty(item.sName)) {
                headerView.setVisibility(View.GONE);
            }
            else {
                headerView.setVisibility(View.VISIBLE);
                stepTextView.setText(item.sName);
            }

            dateTextView.setText(item.date);
            timeTextView.setText(item.time);

            ImageLoader.getInstance().displayImage(item.teamaLogo, teamaLogoView, teamImageOptions);
            teamaNameView.setText(item.teamaName);

            ImageLoader.getInstance().displayImage(item.teambLogo, teambLogoView, teamImageOptions);
            teambNameView.setText(item.teambName);

            // Appending "" passes text to setText; if the scores are ints, setText(int) would
            // instead treat them as string resource ids.
            teamaScoreTextView.setText(item.teamaScore + "");
            teambScoreTextView.setText(item.teambScore + "");

            // status: 1 playing, 2 over, 3 reserved, otherwise reservable
            if (item.status == 1) {
                teamButton.setText(R.string.league_play);
                teamButton.setTextColor(ContextCompat.getColorStateList(context, R.color.c10_white_text_selector));
                teamButton.setBackgroundResource(R.drawable.league_chart_button_play_selector);
                teamButton.setOnClickListener(this);
            }
            else if (item.status == 2) {
                teamButton.setText(R.string.league_over);
                teamButton.setTextColor(ContextCompat.getColor(context, R.color.c5));
                teamButton.setBackgroundResource(R.drawable.league_chart_button_over_shape);
                teamButton.setOnClickListener(null);
            }
            else if (item.status == 3) {
                teamButton.setText(R.string.league_reserved);
                teamButton.setTextColor(ContextCompat.getColorStateList(context, R.color.c5_white_text_selector));
                teamButton.setBackgroundResource(R.drawable.league_chart_button_over_selector);
                teamButton.setOnClickListener(this);
            }
            else {
                teamButton.setText(R.string.league_reserve);
                SkinThemeManager.getInstance().addSkinAttr(teamButton, new int[]{ 3 }, SkinSupportType.TextColor);
                teamButton.setBackgroundResource(R.drawable.league_chart_button_reserve_selector);
                teamButton.setOnClickListener(this);
            }
            // The tag tells onClick which match and status were tapped.
            teamButton.setTag(item);

            List<LeagueExtra> leagueExtras = new ArrayList<>();
            // Videos are read only for finished matches (status 2) that have a non-empty
            // "videoJson" array; an entry without "iInfoId" gets -1, so tapping it falls back to
            // its URL.
            if (item.status == 2 && item.videoJson != null && !TextUtils.isEmpty(item.videoJson)) {
                try {
                    JSONArray jsonArray = new JSONArray(item.videoJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        LeagueExtra videoExtra = new LeagueExtra();
                        videoExtra.url = obj.optString("url");
                        videoExtra.title = obj.optString("title");
                        videoExtra.icon = obj.optString("icon");
                        videoExtra.infoId = obj.optInt("iInfoId", -1);
                        leagueExtras.add(videoExtra);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // With no videos the footer is hidden; otherwise a new horizontal layout manager and a
            // new adapter are set on every bind, so a recycled row never shows the previous
            // match's videos.
            if(leagueExtras.size() <= 0){
                footer.setVisibility(View.GONE);
            }else{
                footer.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                videoListView.setLayoutManager(linearLayoutManager);
                videoListView.setAdapter(new CompeteVideoAdapter(leagueExtras));
            }
        }

        return convertView;
    }

}
