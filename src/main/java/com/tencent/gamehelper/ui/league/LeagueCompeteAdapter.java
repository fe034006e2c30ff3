/*
 * Feeds a paged list of match summaries for one league, each row showing event name, time, both
 * teams with logos, scores and a winner marker, plus an optional horizontal strip of video tiles.
 * Page requests carry the selected game id as user data, responses are parsed from data.list into
 * MatchSummary items, and each raw response is stored per game and league under type 10 so
 * onPageAttached can fill the list from that stored copy. While a page loads, a placeholder item
 * with matchId 0 sits at the end of the list and selects the footer view type. Tapping a video
 * tile opens either an information detail screen or a web page.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.LeagueManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.League;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.EliminationInfoListScene;
import com.tencent.gamehelper.storage.LeagueStorage;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueExtra;
import com.tencent.gamehelper.ui.league.leaguemodel.MatchSummary;
import com.tencent.gamehelper.ui.league.leagueview.CompeteRecyclerView;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.pagerlistview.PageAdapter;
import com.tencent.gamehelper.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited items list and pageIndex are shared by the paging callbacks and the row views; the
 * placeholder with matchId 0 is only added and removed at the end of items.
 */
public class LeagueCompeteAdapter extends PageAdapter<MatchSummary> {

    /**
     * League whose matches are requested and under which the raw response is stored and looked up.
     */
    private int leagueId;
    private Context context;
    /**
     * Placeholder drawable shown while a tile image loads, when its URI is empty and when loading
     * fails; only the video tiles use these options.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.information_default_img)
            .showImageForEmptyUri(R.drawable.information_default_img).showImageOnFail(R.drawable.information_default_img)
            .build();

    protected LeagueCompeteAdapter(Context context, int leagueId) {
        super(context);
        this.context = context;
        this.leagueId = leagueId;
    }

    @Override
    public BaseNetScene buildNetScene() {
        // The game id is read when each request is built, not once per adapter, so a change of
        // selected game affects the next page request.
        int currentGameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        // onPageLoaded casts its userData back to Integer and stores the response under that id,
        // so the request and its stored copy use the same game id.
        Integer userData = currentGameId;
        EliminationInfoListScene scene = new EliminationInfoListScene(currentGameId, leagueId, pageIndex);
        scene.setUserData(userData);
        return scene;
    }

    @Override
    public void onScrollNearEnd() {
        // An item with id 0 is the loading footer
        if(items.size() > 0 && items.get(items.size() - 1).matchId == 0) {
            return;
        }
        // The check above keeps repeated near-end calls from adding a second footer.
        MatchSummary m = new MatchSummary(0L);
        items.add(m);
        notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished() {
        // An empty list has no footer to remove.
        if(items.size() == 0) {
            return;
        }
        MatchSummary m = items.get(items.size() - 1);
        // Only a footer in the last slot is removed; real matches are never taken out here.
        if(m.matchId == 0) {
            items.remove(m);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Handed to every match row's video list in getView; it stays null until setParentViewPagers
     * is called.
     */
    List<ParentViewPager> parentViewPagers;
    
    public void setParentViewPagers(List<ParentViewPager> parentViewPagers) {
        this.parentViewPagers = parentViewPagers;
    }

    @Override
    public boolean isLastPage(JSONObject jsonObject) {
        int pageCount = 0;
        try {
            // If "data" is missing, the exception leaves pageCount at 0. Then any pageIndex of 0
            // or more counts as the last page, which stops further paging.
            pageCount = jsonObject.getJSONObject("data").optInt("pageCount");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With pageCount 3, pageIndex 2 returns false and pageIndex 3 returns true.
        return pageIndex >= pageCount;
    }

    @Override
    public List<MatchSummary> parseItems(JSONObject json) {
        List<MatchSummary> matchSummaries = new ArrayList<>();
        try {
            // A missing data or list key, or a bad element, ends parsing silently; matches added
            // before the failure are still returned, so a five-entry list whose third entry is not
            // an object yields two items.
            JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
            for(int i = 0;i < jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MatchSummary matchSummary = new MatchSummary(jsonObject);
                matchSummaries.add(matchSummary);
            }
        } catch (Exception e) {
        }
        return matchSummaries;
    }

    @Override
    public void onPageAttached() {
        // The lookup uses the same game id, league id and type 10 that onPageLoaded writes under.
        int currentGameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        League leagueItem = LeagueManager.getInstance().getLeagueItem(currentGameId, leagueId, 10);
        if (leagueItem == null) {
            return;
        }
        String leagueInfo = leagueItem.f_leagueInfo;
        try {
            // The stored text is the whole page response, so parseItems reads the same data.list
            // it would from the network.
            JSONObject jsonObject = new JSONObject(leagueInfo);
            List<MatchSummary> parseItems = parseItems(jsonObject);
            // An empty or unparsable stored list leaves items unchanged and triggers no redraw.
            if (parseItems.size() > 0) {
                // Stored matches are appended, so anything already in items stays ahead of them.
                items.addAll(parseItems);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageLoaded(final JSONObject jsonObject, Object userData) {
        // A userData that is not an Integer throws ClassCastException, and null throws
        // NullPointerException on unboxing; both happen outside the try below.
        int currentGameId = (Integer)userData;
        try {
            // The full response text is saved, not the parsed items, so onPageAttached can run it
            // through parseItems again.
            League league = new League();
            league.f_gameId = currentGameId;
            league.f_leagueId = leagueId;
            league.f_type = 10;
            league.f_leagueInfo = jsonObject.toString();
            LeagueStorage.getInstance().addOrUpdate(league);
        } catch (Exception e) {
            e.printStackTrace();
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
        // Positions double as ids, so an id changes whenever an item is inserted or removed ahead
        // of it.
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns: 0 for the footer and 1
        // for a match row.
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        if(items.get(position).matchId == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MatchSummary info = items.get(position);
        int viewType = getItemViewType(position);
        // A recycled convertView is reused as is; the list only hands back views of the same view
        // type, so its layout already matches.
        if(convertView == null) {
            if(viewType == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.loading_foot, parent, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.league_compete_item, parent, false);
            }
        }

        // Footer rows need no binding.
        if(viewType > 0) {
            View line = ViewHolderUtil.findViewCached(convertView, R.id.line);
            // setLayerType exists only from API 11, so older devices skip it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            TextView process = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.process);
            TextView time = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.time);
            TextView teamAScore = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.teama_score);
            TextView teamBScore = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.teamb_score);
            ImageView teamAPromoted = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.teama_promoted);
            ImageView teamALogo = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.teama_logo);
            TextView teamAName = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.teama_name);
            ImageView teamBPromoted = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.teamb_promoted);
            ImageView teamBLogo = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.teamb_logo);
            TextView teamBName = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.teamb_name);

            View videoLayout = ViewHolderUtil.findViewCached(convertView, R.id.video_layout);
            CompeteRecyclerView videoList = (CompeteRecyclerView) ViewHolderUtil.findViewCached(convertView, R.id.video_list);
            // Each bind passes the current pager list, even when it is still null.
            videoList.setPagers(parentViewPagers);
            
            process.setText(info.eventName);
            time.setText(info.time);
            // The empty-string concatenation gives setText a string, so a numeric score is shown
            // as digits and is never taken for a resource id.
            teamAScore.setText(info.teamaScore + "");
            teamBScore.setText(info.teambScore + "");
            ImageLoader.getInstance().displayImage(info.teamaIcon, teamALogo);
            ImageLoader.getInstance().displayImage(info.teambIcon, teamBLogo);
            teamAName.setText(info.teamaName);
            teamBName.setText(info.teambName);

            // Exactly one marker shows; when teamaWin is false, team B is marked.
            if(info.teamaWin) {
                teamAPromoted.setVisibility(View.VISIBLE);
                teamBPromoted.setVisibility(View.GONE);
            } else {
                teamBPromoted.setVisibility(View.VISIBLE);
                teamAPromoted.setVisibility(View.GONE);
            }

            // This local list hides the adapter's items field inside this block; a fresh list is
            // built on every bind.
            List<LeagueExtra> items = new ArrayList<>();
            try {
                // If info.video is not a valid JSON array, the JSONException is caught and the
                // videos parsed so far are kept.
                JSONArray jsonArray = new JSONArray(info.video);
                for(int i = 0;i < jsonArray.length();i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    LeagueExtra item = new LeagueExtra();
                    item.url = jsonObject.optString("url");
                    item.title = jsonObject.optString("title");
                    item.icon = jsonObject.optString("icon");
                    // A missing iInfoId becomes -1, which the tile click handler treats as no
                    // article and falls back to the url.
                    item.infoId = jsonObject.optInt("iInfoId", -1);
                    items.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With no videos the strip is hidden, but the adapter set on an earlier bind stays
            // attached to videoList.
            if(items.size() <= 0) {
                videoLayout.setVisibility(View.GONE);
            } else {
                videoLayout.setVisibility(View.VISIBLE);
                // A new layout manager and adapter on every bind keep a recycled row from showing
                // another match's videos.
                LinearLayoutManager llm = new LinearLayoutManager(context);
                llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                videoList.setLayoutManager(llm);
                videoList.setAdapter(new VideoAdapter(items));
            }
        }

        return convertView;
    }

    /**
     * Inner class so tiles can use the outer context and imageOptions.
     */
    private class VideoAdapter extends RecyclerView.Adapter {

        private List<LeagueExtra> videoItems = new ArrayList<>();

        public VideoAdapter(List<LeagueExtra> items) {
            // The caller's list is kept, not copied, so the padding below also grows the list
            // built in getView.
            videoItems = items;
            // Pad the list so that at least three slots are shown
            if(items.size() < 3) {
                // One video gives n = 2, so the strip shows the video followed by two empty tiles;
                // three or more videos add nothing.
                int n = 3 - items.size();
                for(int i = 0;i < n;i++) {
                    videoItems.add(new LeagueExtra());
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVideoViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindVideoViewHolder((VideoViewHolder)holder, position);
        }

        public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.league_compete_video_item, parent, false);
            float paddingText = context.getResources().getDimension(R.dimen.league_compete_list_padding_left);
            float paddingImage = context.getResources().getDimension(R.dimen.league_compete_video_list_padding_left);
            // Screen width minus twice each padding, split into thirds with integer division: 1080
            // px and paddings of 30 and 15 give (1080 - 90) / 3 = 330 px per tile. Height is fixed
            // at 72 dp.
            int width = (context.getResources().getDisplayMetrics().widthPixels - (int)(paddingText+paddingText+paddingImage+paddingImage)) / 3;
            int height = DisplayUtils.dipToPx(context, 72);
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            return new VideoViewHolder(view);
        }

        public void bindVideoViewHolder(VideoViewHolder holder, int position) {
            final LeagueExtra extra = videoItems.get(position);

            View view = holder.rootView;
            if (view != null) {
                // Only the last tile loses its padding. Other tiles get back the padding the
                // holder had when it was created.
                if (position == getItemCount() - 1) {
                    // The last position counts padding tiles too, so with one video the third,
                    // empty tile is the one without padding.
                    view.setPadding(0, 0, 0, 0);
                } else {
                    view.setPadding(holder.paddingLeft, holder.paddingTop, holder.paddingRight, holder.paddingBottom);
                }

                view.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // An infoId above 0 wins over url; with neither a positive id nor a url
                        // the tap does nothing.
                        if (extra.infoId > 0) {
                            try {
                                // The detail screen gets the article id as a one-field JSON
                                // string, for example {"iInfoId":42}.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("iInfoId", extra.infoId);
                                Intent intent = new Intent(context, InformationDetailActivity.class);
                                intent.putExtra("KEY_HOMEPAGEFUNCTION_PARAM", jsonObject.toString());
                                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                                // -1 is sent when there is no current game.
                                intent.putExtra("game_ID", gameItem == null ? -1 : gameItem.f_gameId);
                                intent.putExtra("KEY_HOMEPAGEFUNCTION_NAME", context.getString(R.string.information_detail_title));
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (!TextUtils.isEmpty(extra.url)) {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("key_webview_title", "");
                                intent.putExtra("open_url", extra.url);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
            }

            // Without an icon the play overlay and shadow are hidden, and logoView shows the
            // empty-uri image instead of whatever a recycled holder last showed.
            if (TextUtils.isEmpty(extra.icon)) {
                holder.shadowView.setVisibility(View.GONE);
                holder.playView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(extra.icon, holder.logoView, imageOptions);
            } else {
                holder.playView.setVisibility(View.VISIBLE);
                holder.shadowView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(extra.icon, holder.logoView, imageOptions);
            }

            // An empty title hides the text view; otherwise the title is shown and set on every
            // bind, so recycled holders never keep an old title.
            if (TextUtils.isEmpty(extra.title)) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(extra.title);
            }
        }

        @Override
        public int getItemCount() {
            // Counts padding tiles, so this is never below 3.
            return videoItems.size();
        }
    }

    /**
     * Caches the tile's views and the padding of the freshly inflated layout, which
     * bindVideoViewHolder restores on every tile but the last.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView logoView;
        private TextView titleView;
        private ImageView playView;
        private View shadowView;
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int paddingBottom;

        public VideoViewHolder(View view) {
            super(view);
            rootView = view;
            // Read before any bind changes it, so these are the layout's own padding values.
            paddingLeft = view.getPaddingLeft();
            paddingTop = view.getPaddingTop();
            paddingRight = view.getPaddingRight();
            paddingBottom = view.getPaddingBottom();
            logoView = (ImageView)view.findViewById(R.id.iv_video_logo);
            titleView = (TextView)view.findViewById(R.id.tv_title);
            playView = (ImageView)view.findViewById(R.id.iv_play_logo);
            shadowView = view.findViewById(R.id.shadow);
        }
    }
}
