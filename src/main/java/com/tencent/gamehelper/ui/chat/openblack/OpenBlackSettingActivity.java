package com.tencent.gamehelper.ui.chat.openblack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.CreateBtGroupNetScene;
import com.tencent.gamehelper.netscene.GetBtGroupOptionsNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.UpdateBattleGroupSettingScene;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;
import com.tencent.gamehelper.view.TGTToast;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a battle room (mode, win rate, level, slogan). KEY_ENTER 0 and 1 come from the
 * battle dialog when the role has no room yet: the room is created and its chat opened. KEY_ENTER
 * 2 comes from a room's chat settings (KEY_OPEN_BLACK_SETTING_ARGUMENTS, CHAT_OPEN_BLACK_GROUP_ID):
 * the room's settings are updated.
 */
public class OpenBlackSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final int CMD_OPTIONS = 20001;

    private final List<OpenBlackRoom> options = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Role role;
    private int gameId;
    private long groupId;
    private Bundle dialogArguments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_black_setting);
        setTitle("开黑设置");
        dialogArguments = getIntent().getBundleExtra("KEY_DIALOG_ARGUMENTS");
        Bundle settingArguments = getIntent().getBundleExtra("KEY_OPEN_BLACK_SETTING_ARGUMENTS");
        groupId = settingArguments != null ? settingArguments.getLong("CHAT_OPEN_BLACK_GROUP_ID") : 0L;
        long roleId = dialogArguments != null ? dialogArguments.getLong("KEY_CHAT_ROLE_PRIMARY_KEY") : 0L;
        role = roleId > 0 ? RoleManager.getInstance().getRoleByRoleId(roleId) : AccountMgr.getInstance().getCurrentRole();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        gameId = gameItem != null ? gameItem.f_gameId : 0;
        if (role == null) {
            finish();
            return;
        }

        ListView listView = (ListView) findViewById(R.id.open_black_option_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseOption(options.get(position));
            }
        });
        findViewById(R.id.open_black_confirm).setOnClickListener(this);
        loadOptions();
    }

    private void loadOptions() {
        GetBtGroupOptionsNetScene scene = new GetBtGroupOptionsNetScene(gameId, role.f_roleId, groupId);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject resp, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errType == 0 && errCode == 0) {
                            options.clear();
                            options.addAll(OpenBlackRoomParser.parseRoomList(resp, CMD_OPTIONS, true));
                            showOptions();
                        } else {
                            TGTToast.showToast(TextUtils.isEmpty(errMsg) ? "获取房间设置失败" : errMsg);
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    private void showOptions() {
        adapter.clear();
        for (OpenBlackRoom option : options) {
            adapter.add(option.mDesc + "：" + (TextUtils.isEmpty(option.mChooseTxt) ? "" : option.mChooseTxt));
        }
        adapter.notifyDataSetChanged();
    }

    private void chooseOption(final OpenBlackRoom option) {
        if (option.mType == OpenBlackRoom.SLOGAN) {
            final EditText input = new EditText(this);
            input.setText(option.mChooseTxt);
            input.setHint(option.mHintTxt);
            new AlertDialog.Builder(this).setTitle(option.mDesc).setView(input)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            option.mChooseTxt = input.getText().toString();
                            showOptions();
                        }
                    }).show();
            return;
        }
        if (option.mChooseRange == null || option.mChooseRange.isEmpty()) {
            return;
        }
        String[] names = new String[option.mChooseRange.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = option.mChooseRange.get(i).chooseName;
        }
        new AlertDialog.Builder(this).setTitle(option.mDesc)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OpenBlackRoom.RoomChoice choice = option.mChooseRange.get(which);
                        option.mChooseTxt = choice.chooseName;
                        // The levels on offer follow the chosen mode.
                        if (option.mType == OpenBlackRoom.FIGHT_MODE) {
                            for (OpenBlackRoom other : options) {
                                if (other.mType == OpenBlackRoom.LEVEL) {
                                    other.updateChooseRange(choice.displayLevelList);
                                }
                            }
                        }
                        showOptions();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.open_black_confirm || options.isEmpty()) {
            return;
        }
        BaseNetScene scene;
        if (groupId > 0) {
            scene = new UpdateBattleGroupSettingScene(gameId, role.f_roleId, groupId, options);
        } else {
            long receiverId = dialogArguments != null ? dialogArguments.getLong("KEY_CHAT_CONTACT_PRIMARY_KEY") : 0L;
            int receiverType = dialogArguments != null ? dialogArguments.getInt("INVITESCENE_KEY", 0) : 0;
            scene = new CreateBtGroupNetScene(gameId, role.f_roleId, options, receiverId, receiverType);
        }
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject resp, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errType != 0 || errCode != 0) {
                            TGTToast.showToast(TextUtils.isEmpty(errMsg) ? "保存失败" : errMsg);
                            return;
                        }
                        if (groupId <= 0) {
                            JSONObject result = resp != null ? resp.optJSONObject("data") : null;
                            long newGroupId = result != null ? result.optLong("groupId") : 0L;
                            if (newGroupId > 0) {
                                // the room is a server group of the role, kept as the chat opens it
                                JSONObject info = result.optJSONObject("info");
                                if (info != null) {
                                    Contact room = Contact.parseGroupContact(info);
                                    ContactStorage.getInstance().addOrUpdate(room);
                                    RoleFriendShipStorage.getInstance().addOrUpdate(RoleFriendShip.getGroupShip(room, role.f_roleId, true), true);
                                }
                                role.f_battleGroupId = newGroupId;
                                RoleStorage.getInstance().addOrUpdate(role);
                                OpenBlackChatFragment.launch(OpenBlackSettingActivity.this, role.f_roleId, newGroupId, null, null, 0, 0L);
                            }
                        }
                        finish();
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }
}
