/*
 * Lists the current game's roles with their remaining packet balance and lets the user exchange a
 * role's balance. onCreate sets up views, then loadRoles sends a RoleMoneyScene. roleListCallback
 * parses the reply and appends it to roleList on the UI thread, and PkgPickAdapter renders that
 * list. Tapping an enabled row button calls exchange with type 0. exchangeCallback reloads the
 * list and opens PkgPickDetailActivity on success. On code 1 with reason -30116 it shows a
 * NoteDialog whose confirm sends type 1; any other failure shows a toast. maxExchange is shared
 * state, written by the role callback and forwarded to the detail screen.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.ExchangeMoneyScene;
import com.tencent.gamehelper.netscene.RoleMoneyScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.view.commonheader.CommonLeftView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提币
 */
public class PkgPickActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled by ViewInjector in initViews. It is null until then, so the adapter is attached only
     * after injection.
     */
    @InjectView(value = R.id.pick_listview)
    private ListView listView;
    private PkgPickAdapter adapter;

    /**
     * Set from the latest successful role reply. It stays null until one arrives, so opening
     * details earlier passes a null extra.
     */
    private String maxExchange;
    /**
     * Backing list for the adapter. It is cleared in loadRoles and appended to in the role
     * callback, both on the UI thread.
     */
    private List<PkgRoleInfo> roleList = new ArrayList<PkgRoleInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_pick);
        initViews();
        // initViews must come first because loadRoles calls notifyDataSetChanged on the adapter it
        // creates.
        loadRoles();

        // The show event is reported only when a current role exists.
        Role role = AccountMgr.getInstance().getCurrentRole();
        if (role != null) {
            GameStatReporter.reportPkgPickShow(role.f_gameId, role.f_roleId);
        }
    }

    private void initViews() {
        //ActionBar
        getSupportActionBar().setCustomView(R.layout.pkg_action_bar_layout);
        ViewInjector.from(this).inject();

        ((TextView) findViewById(R.id.title)).setText(R.string.pkg_pick);
        TextView detailText = (TextView) findViewById(R.id.pkg_function);
        detailText.setVisibility(View.VISIBLE);
        detailText.setText(R.string.pkg_pick_detail);
        findViewById(R.id.note_text).setVisibility(View.GONE);

        findViewById(R.id.pkg_function).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        adapter = new PkgPickAdapter();
        listView.setAdapter(adapter);
    }

    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_avatar_icon)
            .showImageOnFail(R.drawable.default_avatar_icon)
            .showImageForEmptyUri(R.drawable.default_avatar_icon)
            .cacheInMemory(true).cacheOnDisc(true)
            .build();

    /**
     * Parses the roles on the network callback's thread, but roleList, the adapter and views are only
     * touched inside runOnUiThread. A role entry that fails to parse is skipped and does not stop the
     * rest.
     */
    private OnNetEndListener roleListCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int code, int reason, String msg, JSONObject jsonResp, Object userData) {
            // Success needs both code and reason to be 0. Anything else shows the server message.
            if (code == 0 && reason == 0) {
                JSONObject dataJson = jsonResp.optJSONObject("data");
                JSONArray jsonArray = dataJson.optJSONArray("list");
                final List<PkgRoleInfo> parsed = new ArrayList<PkgRoleInfo>();
                // Assigned on the callback thread before the UI runnable reads it, so
                // showExchangeNote sees this reply's value.
                maxExchange = dataJson.optString("maxExchange");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonRole = jsonArray.getJSONObject(i);
                            PkgRoleInfo roleInfo = new PkgRoleInfo();

                            // Each JSON key is stored in the PkgRoleInfo field shown, whatever
                            // that field's name. remain goes into total, which drives the balance
                            // text and the enable check in getView. roleId goes into sendTime,
                            // which getView puts on the button tag and onClick reads back as the
                            // role to exchange.
                            roleInfo.total = jsonRole.optInt("remain");
                            roleInfo.sendTime = StringUtils.parseLong(jsonRole.optString("roleId"));
                            roleInfo.name = jsonRole.optString("roleIcon");
                            roleInfo.openId = jsonRole.optString("roleName");
                            roleInfo.job = jsonRole.optString("roleJob");
                            roleInfo.level = jsonRole.optInt("level");
                            roleInfo.server = jsonRole.optString("areaName");
                            roleInfo.area = jsonRole.optString("serverName");
                            roleInfo.expireTime = jsonRole.optLong("userId");
                            roleInfo.icon = jsonRole.optString("avatar");
                            roleInfo.nickName = jsonRole.optString("nickname");
                            roleInfo.title = jsonRole.optString("roleDesc");
                            roleInfo.remark = jsonRole.optString("v");
                            roleInfo.gender = jsonRole.optInt("sex");
                            roleInfo.guildName = jsonRole.optString("color");
                            roleInfo.guildId = jsonRole.optString("border");
                            roleInfo.rank = jsonRole.optInt("vest");
                            roleInfo.url = jsonRole.optString("userLevel");
                            roleInfo.status = jsonRole.optInt("online");
                            roleInfo.count = jsonRole.optInt("jumpType");

                            parsed.add(roleInfo);
                        } catch (Exception e) {
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showExchangeNote(maxExchange);
                        // Appends rather than replaces, relying on loadRoles having cleared the
                        // list before each request.
                        roleList.addAll(parsed);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                showToast(msg);
            }
        }
    };

    private void loadRoles() {
        roleList.clear();
        // The same user-config key supplies the game id in exchange, so listing and exchanging
        // target one game.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        RoleMoneyScene scene = new RoleMoneyScene(gameId);
        scene.setListener(roleListCallback);
        SceneCenter.getInstance().send(scene);
        // Notifying right after the clear empties the visible list while the request is in flight.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reveals the note that initViews hid. The currency name fills both ends of the format, with
     * maxCount between them.
     */
    private void showExchangeNote(String maxCount) {
        TextView noteText = (TextView) findViewById(R.id.note_text);
        noteText.setVisibility(View.VISIBLE);
        noteText.setText(getResources().getString(
                R.string.pkg_exchange_note,
                PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId),
                maxCount,
                PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId)
        ));
    }

    @Override
    public void onClick(View view) {
        // Read once per click. The click statistics below are skipped when it is null.
        Role curRole = AccountMgr.getInstance().getCurrentRole();
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pkg_button:
                try {
                    // The tag is the Long role id set in getView. A failed cast is caught and
                    // printed, and the click is still reported.
                    long roleId = (Long) view.getTag();
                    exchange(roleId, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (curRole != null) {
                    GameStatReporter.reportPkgPickClick(curRole.f_gameId, curRole.f_roleId);
                }
                break;
            case R.id.pkg_function:
                openDetail();
                if (curRole != null) {
                    GameStatReporter.reportPkgPickDetailClick(curRole.f_gameId, curRole.f_roleId);
                }
                break;
        }
    }

    private OnNetEndListener exchangeCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int code, int reason, String msg, JSONObject jsonResp, Object userData) {
            // After a successful exchange the list is reloaded so balances refresh, and the detail
            // screen opens.
            if (code == 0 && reason == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadRoles();
                        openDetail();
                    }
                });
            } else if (code == 1 && reason == -30116) {
                // show the note dialog; confirming it retries the exchange with type 1
                JSONObject dataJson = jsonResp.optJSONObject("data");
                // userData carries the roleId that exchange attached, so the retry targets the
                // same role. The dialog also shows "max" and "remain" from this reply.
                final long roleId = (Long) userData;
                final String maxCount = dataJson.optString("max");
                final int remain = dataJson.optInt("remain");

                if (PkgPickActivity.this != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoteDialog dialog = new NoteDialog();
                            dialog.setNoteData(noteListener, roleId, remain, maxCount);
                            dialog.show(getSupportFragmentManager(), "note_dialog");
                        }
                    });
                }
            } else {
                showToast(msg);
            }
        }
    };

    private void exchange(long roleId, int type) {
        // A role id of 0 or below sends nothing and gives no feedback.
        if (roleId > 0) {
            int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
            ExchangeMoneyScene scene = new ExchangeMoneyScene(gameId, roleId, type);
            scene.setListener(exchangeCallback);
            // Attaching the role id lets exchangeCallback know which role failed without any extra
            // state.
            scene.setUserData(roleId);
            SceneCenter.getInstance().send(scene);
        }
    }

    private NoteDialog.OnExchangeConfirmListener noteListener = new NoteDialog.OnExchangeConfirmListener() {
        @Override
        public void onConfirm(DialogFragment dialog, long roleId, int type) {
            // Only a positive type retries, and the retry always uses type 1 whatever positive
            // value arrives. With 0 or below the confirm does nothing.
            if (type > 0) {
                exchange(roleId, 1);
            }
        }
    };

    private void openDetail() {
        Intent detailIntent = new Intent(this, PkgPickDetailActivity.class);
        // Passes along the limit from the last role reply, which may still be null.
        detailIntent.putExtra("maxExchange", maxExchange);
        startActivity(detailIntent);
    }


    private class PkgPickAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return roleList.size();
        }

        @Override
        public Object getItem(int position) {
            return roleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item id is just the position, so ids are not stable across reloads.
            return position;
        }

        @Override
        @SuppressLint(value = "InflateParams")
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Inflated without a parent, which lint is told to ignore. A recycled row reuses
                // its views and is fully rebound below.
                view = LayoutInflater.from(PkgPickActivity.this).inflate(R.layout.item_pkg_pick, null);
            }
            PkgRoleInfo roleInfo = roleList.get(position);
            CommonLeftView headerView = (CommonLeftView) ViewHolderUtil.findViewCached(view, R.id.common_header_view);
            TextView moneyText = (TextView) ViewHolderUtil.findViewCached(view, R.id.pkg_money);
            View button = ViewHolderUtil.findViewCached(view, R.id.pkg_button);

            // The header view needs a RoleInfo, so the pick entry is converted before binding.
            RoleInfo roleInfo1 = RoleInfo.fromChatListItem(roleInfo);

            headerView.bind(PkgPickActivity.this, roleInfo1);

            // Fills R.string.pkg_money with the balance and the current game's currency name.
            moneyText.setText(String.format(getResources().getString(R.string.pkg_money),
                    roleInfo.total,
                    PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId)));

            // A balance above 0 tags the button with the role id, makes it clickable and uses the
            // active background. A balance of 0 removes the listener and uses the disabled
            // background, so tapping does nothing even if a recycled row still holds an old tag.
            if (roleInfo.total > 0) {
                button.setTag(roleInfo.sendTime);
                button.setOnClickListener(PkgPickActivity.this);
                button.setBackgroundResource(R.drawable.pkg_btn_selector);
            } else {
                button.setOnClickListener(null);
                button.setBackgroundResource(R.drawable.pkg_btn_disable_selector);
            }

            return view;
        }
    }

}
