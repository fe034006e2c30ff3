/*
 * Shows a paged list of exchange records for the current game and lets the user re-send an
 * exchange for a record that failed. onCreate builds the views and calls resetAndLoad, which
 * clears the list and requests page 0. listCallback parses each response into PkgRoleInfo rows and
 * appends them on the UI thread. The scroll listener appends a placeholder row whose sendTime is
 * -1 and asks for the next page once the last row is visible; the adapter draws that row with a
 * loading footer. A retry tap sends an exchange request, and its callback updates the flag of the
 * matching row.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.ExchangeListScene;
import com.tencent.gamehelper.netscene.ExchangeScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.ViewInjector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkgPickDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by ViewInjector.inject() in initViews, so it is null until then.
     */
    @InjectView(R.id.pick_detail_listview)
    private ListView listView;
    private View searchProgress;
    private View emptyView;

    /**
     * Page cursor. It is replaced by the server's "lastIndex" on each successful page, and 0 tells
     * the scroll listener that no further page is to be requested.
     */
    private int lastIndex = 0;
    private List<PkgRoleInfo> items = new ArrayList<>();
    private PickDetailAdapter adapter;
    /**
     * True while a scroll-triggered page request is pending, so scrolling cannot start a second
     * one.
     */
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_pick_detail);
        initViews();
        resetAndLoad();
        // The stat event is reported only when a current role exists; loading does not depend on
        // it.
        Role role = AccountMgr.getInstance().getCurrentRole();
        if (role != null) {
            GameStatReporter.reportGameRoleEvent21829(role.f_gameId, role.f_roleId);
        }
    }

    private void initViews() {
        getSupportActionBar().setCustomView(R.layout.pkg_action_bar_layout);
        // Must run after setContentView so the annotated fields resolve; the rest of initViews
        // uses listView.
        ViewInjector.from(this).inject();
        ((TextView) findViewById(R.id.title)).setText(R.string.pkg_pick_detail);
        findViewById(R.id.back).setOnClickListener(this);

        searchProgress = findViewById(R.id.footer_search_progress);

        emptyView = findViewById(R.id.empty_view);
        // ListView shows this view by itself whenever the adapter count is 0.
        listView.setEmptyView(emptyView);

        adapter = new PickDetailAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
    }

    private void resetAndLoad() {
        items.clear();
        lastIndex = 0;

        // The extra may be absent, in which case null goes into the note's format arguments as is.
        String maxExchange = getIntent().getStringExtra("maxExchange");
        // Notifying after the clear drops the old rows before the first page arrives.
        adapter.notifyDataSetChanged();
        // Hidden after the notify so the empty state does not flash while page 0 loads; the next
        // data change lets ListView decide again.
        emptyView.setVisibility(View.GONE);
        showExchangeNote(maxExchange);
        loadPage(lastIndex);
    }

    private void showExchangeNote(String max) {
        TextView note = (TextView) findViewById(R.id.note_text);
        // The currency name fills the first and third format arguments, and max fills the second.
        String text = getResources().getString(R.string.pkg_exchange_note,
                PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId),
                max, PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId));
        note.setText(text);
    }

    private OnNetEndListener listCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object userData) {
            // Success needs both errType and errCode to be 0.
            if (errType == 0 && errCode == 0) {
                final List<PkgRoleInfo> allItems = new ArrayList<>();
                JSONObject data = response.optJSONObject("data");
                // This overwrites the local bump made by the scroll listener. For example, a bump
                // from 2 to 3 followed by a server value of 5 leaves 5, and a server value of 0
                // stops further paging.
                lastIndex = data.optInt("lastIndex");
                JSONArray list = data.optJSONArray("list");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        // An entry that cannot be read is skipped, and the rest of the page is
                        // kept.
                        try {
                            JSONObject item = list.getJSONObject(i);
                            PkgRoleInfo info = new PkgRoleInfo();
                            info.total = item.optInt("exchange");
                            info.text = item.optString("orderId");
                            info.createTime = item.optLong("time");
                            info.flag = item.optInt("status");

                            // sendTime holds the parsed "roleId". Together with text, which holds
                            // "orderId", it identifies a record in exchangeCallback and in the
                            // retry tag.
                            info.sendTime = StringUtils.parseLong(item.optString("roleId"));
                            info.name = item.optString("roleIcon");
                            info.openId = item.optString("roleName");
                            info.job = item.optString("roleJob");
                            info.level = item.optInt("level");
                            info.server = item.optString("areaName");
                            info.area = item.optString("serverName");

                            allItems.add(info);
                        } catch (Exception e) {}
                    }
                }
                if (PkgPickDetailActivity.this != null) {
                    // items and the adapter are changed on the UI thread, where the ListView reads
                    // them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The placeholder is removed before appending, so it never ends up
                            // between two pages.
                            removeLoadingItem();
                            items.addAll(allItems);
                            adapter.notifyDataSetChanged();
                            if (searchProgress.getVisibility() == View.VISIBLE) {
                                searchProgress.setVisibility(View.GONE);
                            }
                            loadingMore = false;
                        }
                    });
                }
            } else {
                // On failure the page bump is undone and loadingMore cleared, so scrolling can
                // request the page again. The footer stays: removing it would relayout the list
                // and re-request at once.
                showToast(errMsg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a scroll-triggered request sets loadingMore, so a failure of the
                        // initial load leaves lastIndex untouched. For example, a bump from 3 to 4
                        // that fails restores 3.
                        if (loadingMore) {
                            lastIndex--;
                            loadingMore = false;
                        }
                    }
                });
            }
        }
    };

    private OnNetEndListener exchangeCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object userData) {
            if (errType == 0 && errCode == 0) {
                // userData is the two-element list [sendTime, orderId] attached by exchangeItem.
                List<String> data = (List<String>) userData;
                final long sendTime = Long.valueOf(data.get(0));
                final String orderId = data.get(1);
                JSONObject result = response.optJSONObject("data");
                // The server's status replaces the row's flag; a status of 2 makes the row show
                // its retry button again.
                final int status = result.optInt("status");
                if (PkgPickDetailActivity.this != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A row must match on both sendTime and orderId, and only the first
                            // match is updated.
                            for (PkgRoleInfo info : items) {
                                if (info.sendTime == sendTime && TextUtils.equals(info.text, orderId)) {
                                    info.flag = status;
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    });
                }
            } else {
                showToast(errMsg);
            }
        }
    };

    // 按页索引加载列表数据
    private void loadPage(int idx) {
        // The game id comes from user config, not from the current role.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        ExchangeListScene scene = new ExchangeListScene(gameId, idx);
        scene.setListener(listCallback);
        SceneCenter.getInstance().send(scene);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Set once the user starts a touch scroll and never cleared here, so every later onScroll
        // call passes the check, including those during a fling.
        private boolean touchScrolling = false;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                touchScrolling = true;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (touchScrolling) {
                // Paging applies only while another page may exist and the rows overflow the
                // screen.
                if (lastIndex != 0 && visibleItemCount < totalItemCount) {
                    if (items != null && items.size() > 0) {
                        // No row is added if the placeholder is already last.
                        addLoadingItem();
                    }
                    // A page is requested only when the last adapter row is visible and no request
                    // is in flight. loadingMore is cleared when the list response arrives.
                    // lastIndex is bumped before the request and then overwritten by the server's
                    // value on success, or undone on failure.
                    if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 && !loadingMore) {
                        loadingMore = true;
                        lastIndex++;
                        loadPage(lastIndex);
                    }
                } else if (lastIndex == 0) {
                    // With lastIndex at 0 there is nothing more to load, so a leftover placeholder
                    // is dropped.
                    removeLoadingItem();
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // The view's tag must be the [sendTime, orderId] list. A bad tag throws inside
            // exchangeItem, and the exception is printed and otherwise ignored.
            case R.id.pkg_state:
            case R.id.pkg_retry:
                try {
                    exchangeItem((List<String>) view.getTag());
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void exchangeItem(List<String> data) {
        // Long.valueOf throws NumberFormatException for a non-numeric first element.
        long sendTime = Long.valueOf(data.get(0));
        String orderId = data.get(1);
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        ExchangeScene exchangeScene = new ExchangeScene(gameId, sendTime, orderId);
        exchangeScene.setListener(exchangeCallback);
        exchangeScene.setUserData(data);
        SceneCenter.getInstance().send(exchangeScene);
    }

    /**
     * Keeps at most one placeholder, always at the end of items.
     */
    public void addLoadingItem() {
        if (items == null) {
            items = new ArrayList<PkgRoleInfo>();
        }
        if (items.size() > 0) {
            PkgRoleInfo item = items.get(items.size() - 1);
            // A sendTime of -1 marks the placeholder row.
            if (item.sendTime == -1) {
                return;
            }
        }
        PkgRoleInfo loadingItem = new PkgRoleInfo();
        loadingItem.sendTime = -1;
        items.add(loadingItem);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the last row only if it is the placeholder; real rows are never touched.
     */
    public void removeLoadingItem() {
        if (items == null || items.size() == 0) {
            return;
        }
        PkgRoleInfo item = items.get(items.size() - 1);
        if (item.sendTime == -1) {
            items.remove(item);
            adapter.notifyDataSetChanged();
        }
    }

    private class PickDetailAdapter extends BaseAdapter {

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
        public int getItemViewType(int position) {
            PkgRoleInfo item = (PkgRoleInfo) getItem(position);
            // Type 1 is the loading placeholder and type 0 a real record.
            return item.sendTime == -1 ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two types make ListView recycle a view only into a row of the same kind.
            return 2;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final PkgRoleInfo info = items.get(position);
            int type = getItemViewType(position);
            if (view == null) {
                if (type == 0) {
                    view = LayoutInflater.from(PkgPickDetailActivity.this).inflate(R.layout.item_pkg_pick_detail, null);
                } else if (type == 1) {
                    view = LayoutInflater.from(PkgPickDetailActivity.this).inflate(R.layout.loading_foot, null);
                    // The loading footer is given a fixed 80dp height and full width.
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            DisplayUtils.dipToPx(PkgPickDetailActivity.this, 80)
                    ));
                }
            }

            // Placeholder rows need no data binding.
            if (type == 0) {
                TextView name = (TextView) ViewHolderUtil.findViewCached(view, R.id.pkg_name);
                TextView role = (TextView) ViewHolderUtil.findViewCached(view, R.id.pkg_role);
                TextView time = (TextView) ViewHolderUtil.findViewCached(view, R.id.pkg_time);
                TextView money = (TextView) ViewHolderUtil.findViewCached(view, R.id.pkg_money);
                TextView retry = (TextView) ViewHolderUtil.findViewCached(view, R.id.pkg_retry);
                TextView state = (TextView) ViewHolderUtil.findViewCached(view, R.id.pkg_state);

                // openId holds the "roleName" value that listCallback stored.
                name.setText(info.openId);
                role.setText(info.getDisplayInfo());

                String timeString = TimeUtils.formatTimestamp(info.createTime, "MM-dd HH:mm");
                time.setText(timeString);

                // Formats the exchanged amount with the current game's currency name.
                money.setText(String.format(getResources().getString(R.string.pkg_money),
                        info.total, PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId)));
                // Retry shows only for flag 2. The else branch hides it again because recycled
                // views may carry it from an earlier row.
                if (info.flag == 2) {
                    retry.setVisibility(View.VISIBLE);
                    retry.setOnClickListener(PkgPickDetailActivity.this);
                    // The tag is read back by onClick and exchangeItem as [sendTime, orderId].
                    retry.setTag(Arrays.asList(String.valueOf(info.sendTime), info.text));
                } else {
                    retry.setVisibility(View.GONE);
                }

                state.setText(getStatusSpannable(info.flag));
            }

            return view;
        }

        /**
         * Maps status 0 to 3 to a label and colour. Any other value gives an empty label in the
         * default colour.
         */
        private SpannableString getStatusSpannable(int status) {
            String text = "";
            int textColor = Color.parseColor("#000000");
            Resources resource = PkgPickDetailActivity.this.getResources();
            if (status == 0) {
                text = resource.getString(R.string.pkg_unexchange);
                textColor = Color.parseColor("#a5a5a5");
            } else if (status == 1) {
                text = resource.getString(R.string.pkg_exchange_success);
                textColor = Color.parseColor("#67d645");
            } else if (status == 2) {
                text = resource.getString(R.string.pkg_exchange_error);
                textColor = Color.parseColor("#a5a5a5");
            } else if (status == 3) {
                text = resource.getString(R.string.pkg_exchange_now);
                textColor = Color.parseColor("#d65645");
            }
            SpannableString ss = new SpannableString(text);
            ForegroundColorSpan span = new ForegroundColorSpan(textColor);
            // The span covers the whole label; for an empty label it spans 0 to 0.
            ss.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }
    }

}
