/*
 * Shows the official accounts that OfficialAccountManager holds for the current game and offers
 * pull-to-refresh. On create it reads the game id and, if a platform account exists, sends an
 * OfficialAccountsNetScene without a listener, then fills the list at once with loadAccounts.
 * Three bound events later rebuild the list on PushManager's handler. The refresh request's
 * callback only stops the spinner, so new data reaches the list only through those event reloads.
 * Tapping a row opens the settings screen for an unfollowed account or the chat screen for a
 * followed one.
 */
package com.tencent.gamehelper.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.netscene.OfficialAccountsNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.OfficialSettingActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.ContactSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OfficialAccountsActivity extends BaseActivity implements EventListener {

    private Context context = null;
    private EventBinder eventBinder = null;
    private ListView listView = null;
    private ContactSwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Stays -1 when no current game is known, and that value is then used both in the request and
     * in the local lookup.
     */
    private int gameId = -1;
    /**
     * Backing list shared by the adapter and the row click listener. Only loadAccounts replaces
     * its contents.
     */
    private List<OfficialAccountsItem> items = new ArrayList<OfficialAccountsItem>();

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            // Without a platform account no request is sent and the spinner is cleared at once.
            if (accountInfo != null) {
                OfficialAccountsNetScene scene = new OfficialAccountsNetScene(accountInfo.userId, gameId);
                scene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int flag, final int errCode, String errMsg, JSONObject data, Object extra) {
                        // The spinner reset is posted to PushManager's handler for every result,
                        // success or error, so the spinner is stopped whatever the outcome.
                        PushManager.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
                SceneCenter.getInstance().send(scene);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Item ids are simply row positions. Rows reuse convertView and only rebind the icon and name.
     */
    private BaseAdapter adapter = new BaseAdapter() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final OfficialAccountsItem item = items.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.official_accounts_item, null);
            }
            ImageView accountImage = (ImageView) convertView.findViewById(R.id.official_account_image);
            ImageLoader.getInstance().displayImage(item.f_icon, accountImage, DisplayUtils.emptyOptions);
            TextView accountName = (TextView) convertView.findViewById(R.id.official_account_name);
            accountName.setText(item.f_name);
            return convertView;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_account);
        setTitle("订阅");
        // The adapter and listeners are created as field initializers, before onCreate runs.
        // getView relies on this field being set here before the list first asks for rows.
        context = this;
        listView = (ListView) findViewById(R.id.official_account_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OfficialAccountsItem item = items.get(position);
                Intent intent;
                // Any nonzero f_follow counts as followed.
                if (item.f_follow == 0) {
                    // 跳到公众号详情界面
                    intent = new Intent(context, OfficialSettingActivity.class);
                    intent.putExtra("accountId", item.f_accountId);
                } else {
                    // 跳到公众号聊天界面
                    intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("KEY_CHAT_SCENES", "OFFICAL_CHAT_SCENES");
                    intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", item.f_accountId);
                }
                startActivity(intent);
            }
        });
        swipeRefreshLayout = (ContactSwipeRefreshLayout) findViewById(R.id.official_account_refresh);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setScrollableLists(listView, listView);

        // The three bindings stay active until onDestroy calls unbindAll.
        eventBinder = new EventBinder();
        eventBinder.bind(EventId.ON_STG_OFFICIAL_ADD, this);
        eventBinder.bind(EventId.ON_STG_OFFICIAL_MOD, this);
        eventBinder.bind(EventId.ON_STG_OFFICIAL_DEL, this);

        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (gameItem != null) {
            gameId = gameItem.f_gameId;
        }

        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (accountInfo != null) {
            // This first request has no listener, so its outcome is not observed in this activity.
            OfficialAccountsNetScene scene = new OfficialAccountsNetScene(accountInfo.userId, gameId);
            SceneCenter.getInstance().send(scene);
        }

        // The list is filled from the manager right away, without waiting for the request to
        // finish.
        loadAccounts();
    }

    @Override
    public void eventProc(EventId id, Object data) {
        switch (id) {
            case ON_STG_OFFICIAL_ADD:
            case ON_STG_OFFICIAL_MOD:
            case ON_STG_OFFICIAL_DEL:
                // All three events trigger the same full reload. Other event ids are ignored.
                PushManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadAccounts();
                    }
                });
                break;
        }
    }

    /**
     * The list is cleared and refilled rather than diffed. The manager must return a non-null
     * list, since the for-each loop dereferences it.
     */
    private void loadAccounts() {
        items.clear();
        List<OfficialAccountsItem> accountItems = OfficialAccountManager.getInstance().getOfficialAccountListByGameId(gameId);
        for (OfficialAccountsItem item : accountItems) {
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding stops later events from reloading a destroyed activity.
        eventBinder.unbindAll();
    }
}
