package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.EnterBtGroupNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.QuitBattleGroupNetScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.ui.chat.emoji.EmojiManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiPagerAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * The chat of a battle ("open black") room: a group chat of the room's members, opened in
 * ChatActivity with the scene OPENBLACK_CHAT_SCENES, the role and the room's group id. It also
 * starts the game for a room ready to play, and for watching a friend's battle.
 */
public class OpenBlackChatFragment extends BaseChatFragment implements View.OnClickListener {
    private static final int PAGE_SIZE = 20;

    private OpenBlackChatPresenter presenter;
    private ListView messageList;
    private ChatMsgAdapter messageAdapter;
    private TextView newMsgTip;

    /** Opens the chat of battle room groupId for the role. */
    public static void startOpenBlackChat(Activity activity, long roleId, long groupId, Bundle shareBundle, String text, int isInvite, long inviteTime) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("KEY_CHAT_SCENES", "OPENBLACK_CHAT_SCENES");
        intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", roleId);
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", groupId);
        intent.putExtra("KEY_OPENBLACK_IS_INVITE", isInvite);
        intent.putExtra("KEY_OPENBLACK_INVITE_TIME", inviteTime);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("KEY_CHAT_TEXT", text);
        }
        if (shareBundle != null) {
            intent.putExtra("KEY_INFORMATION_SHARE", true);
            intent.putExtra("KEY_SHARE_BUNDLE", shareBundle);
        }
        activity.startActivity(intent);
    }

    public static void launch(Activity activity, long roleId, long groupId, Bundle shareBundle, String text, int isInvite, long inviteTime) {
        startOpenBlackChat(activity, roleId, groupId, shareBundle, text, isInvite, inviteTime);
    }

    /**
     * Watches a friend's battle: starts the game with the friend's game type, area and role as its
     * game data, from the current role.
     */
    public static void launch(Activity activity, GameItem gameItem, Contact contact, String gameType, String areaId, String roleId) {
        if (activity == null || gameItem == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("action", "watch");
            data.put("gameType", gameType);
            data.put("areaId", areaId);
            data.put("roleId", roleId);
            if (contact != null) {
                data.put("contactRoleId", contact.f_roleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startGame(activity, gameItem, AccountMgr.getInstance().getCurrentRole(), data.toString());
    }

    public static void open(Activity activity, GameItem gameItem, Contact contact, String gameType, String areaId, String roleId) {
        launch(activity, gameItem, contact, gameType, areaId, roleId);
    }

    /**
     * Starts the game's app (the packageName of the game's f_param) with the game data; a game
     * that is not installed gets a toast.
     */
    public static void startGame(Activity activity, GameItem gameItem, Role role, String gameData) {
        if (activity == null || gameItem == null) {
            return;
        }
        String packageName = null;
        try {
            packageName = new JSONObject(gameItem.f_param).optString("packageName", null);
        } catch (Exception e) {
            // no packageName: not installable here
        }
        Intent intent = TextUtils.isEmpty(packageName) ? null
                : activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(activity, R.string.need_install_game, Toast.LENGTH_LONG).show();
            return;
        }
        intent.putExtra("startFrom", activity.getPackageName());
        intent.putExtra("gameData", gameData == null ? "" : gameData);
        if (role != null) {
            intent.putExtra("roleId", role.f_roleId);
        }
        activity.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new OpenBlackChatPresenter(this);
        final Intent intent = getActivity().getIntent();
        chatRoleId = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", 0L);
        chatContactId = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0L);
        // The room is entered on the server first (an invited friend joins it there); its answer keeps the room as the
        // role's group, and the chat opens once it is known. A room the server refuses (gone, full) closes the chat.
        EnterBtGroupNetScene scene = new EnterBtGroupNetScene(chatRoleId, chatContactId, intent.getIntExtra("KEY_OPENBLACK_IS_INVITE", 0),
                0, 0, intent.getLongExtra("KEY_OPENBLACK_INVITE_TIME", 0L));
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject resp, Object data) {
                JSONObject result = resp != null ? resp.optJSONObject("data") : null;
                if (errType == 0 && errCode == 0 && result != null && result.optJSONObject("info") != null) {
                    Contact room = Contact.parseGroupContact(result.optJSONObject("info"));
                    ContactStorage.getInstance().addOrUpdate(room);
                    RoleFriendShipStorage.getInstance().addOrUpdate(RoleFriendShip.getGroupShip(room, chatRoleId, true), true);
                } else if (!TextUtils.isEmpty(errMsg)) {
                    TGTToast.showToast(errMsg);
                }
                final boolean refused = errType == 0 && errCode != 0;
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) return;
                        if (refused) dropRoom(); else openRoom(intent);
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /** Shows the chat of the room as it is kept for the role. */
    private void openRoom(Intent intent) {
        Role role = RoleManager.getInstance().getRoleByRoleId(chatRoleId);
        Contact contact = ContactManager.getInstance().getContact(chatContactId);
        RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(chatRoleId, chatContactId);
        // A room that is not known locally (left, or never joined) closes the chat.
        if (role == null || contact == null || ship == null) {
            getActivity().finish();
            return;
        }
        presenter.setRole(role);
        presenter.setContact(contact);
        presenter.setRoleFriendShip(ship);
        refreshChatView();
        String text = intent.getStringExtra("KEY_CHAT_TEXT");
        if (!TextUtils.isEmpty(text)) {
            inputEditText.setText(text);
        }
        handleShareIntent(intent);
        presenter.loadLatestMessages(new BaseChatPresenter.MessageLoadCallback() {
            @Override
            public void onResult(boolean noMore) {
                notifyRangeChanged(0, presenter.getMessages().size() - 1, 0);
            }
        }, role, ship, contact, PAGE_SIZE);
        registerCloseDuplicateChat();
    }

    @Override
    protected void refreshChatView() {
        View parent = getView();
        // the room's top bar: its name, back, its settings, and leaving it (the owner's leaving dissolves it)
        ActionBar bar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            View actionBar = LayoutInflater.from(getActivity()).inflate(R.layout.chat_action_bar_group, null);
            actionBar.findViewById(R.id.chat_action_back).setOnClickListener(this);
            actionBar.findViewById(R.id.chat_action_set).setOnClickListener(this);
            TextView quit = (TextView) actionBar.findViewById(R.id.chat_action_quit);
            quit.setText(isOwner() ? "解散" : "退出");
            quit.setVisibility(View.VISIBLE);
            quit.setOnClickListener(this);
            titleText = (TextView) actionBar.findViewById(R.id.chat_title_nickname);
            bar.setCustomView(actionBar);
            bar.setDisplayShowCustomEnabled(true);
        }
        setTitleText(presenter.getContact().f_roleName);
        newMsgTip = (TextView) parent.findViewById(R.id.msg_tip_num);
        newMsgTip.setOnClickListener(this);
        messageList = (ListView) parent.findViewById(R.id.listview);
        messageAdapter = new ChatMsgAdapter();
        messageAdapter.setRoleShip(presenter.getRoleFriendShip());
        messageList.setAdapter(messageAdapter);
        inputEditText = (android.widget.EditText) parent.findViewById(R.id.chat_msg_input);
        inputEditText.setOnKeyListener(keyListener);
        inputEditText.addTextChangedListener(emojiTextWatcher);
        inputEditText.addTextChangedListener(sendLimitWatcher);
        sendButton = (TextView) parent.findViewById(R.id.chat_action_send);
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(false);
        emojiToggle = (android.widget.CheckBox) parent.findViewById(R.id.function_emoji);
        emojiToggle.setOnClickListener(this);
        emojiPanel = parent.findViewById(R.id.tgt_chat_emoji_view);
        emojiPager = (android.support.v4.view.ViewPager) parent.findViewById(R.id.tgt_chat_emoji_viewpager);
        emojiPages = EmojiManager.getInstance(PushManager.getInstance().getContext()).load().getPages();
        emojiPager.setAdapter(new EmojiPagerAdapter(emojiPages, emojiClickListener, PushManager.getInstance().getContext()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_action_send) {
            String text = toPlainText(inputEditText.getText().toString(), emojiSpans);
            if (sendTextMessage(text, emojiSpans, 1)) {
                inputEditText.setText("");
                emojiSpans.clear();
            }
        } else if (id == R.id.function_emoji) {
            emojiPanel.setVisibility(emojiPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.msg_tip_num) {
            notifyRangeChanged(0, presenter.getMessages().size() - 1, 0);
        } else if (id == R.id.chat_action_back) {
            getActivity().finish();
        } else if (id == R.id.chat_action_set) {
            startActivity(new Intent(getActivity(), ChatSettingActivity.class).putExtra("chat_group_id", chatContactId).putExtra("is_owner", isOwner())
                    .putExtra("open_black_owner_id", presenter.getContact().f_owner));
        } else if (id == R.id.chat_action_quit) {
            quitRoom();
        }
    }

    /** The role owns this room (a room's owner is its owner's role, as ChatActionPopup reads it). */
    private boolean isOwner() {
        return presenter.getContact().f_owner == chatRoleId;
    }

    /** Leaves the room on the server (the owner dissolves it); the room is then dropped from the role's groups. */
    private void quitRoom() {
        final Role role = presenter.getRole();
        final boolean owner = isOwner();
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        QuitBattleGroupNetScene scene = new QuitBattleGroupNetScene(game != null ? game.f_gameId : role.f_gameId, chatContactId, role.f_roleId, owner ? 1 : 0);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject resp, Object data) {
                if (errType != 0 || errCode != 0) {
                    TGTToast.showToast(TextUtils.isEmpty(errMsg) ? "操作失败" : errMsg);
                    return;
                }
                if (owner) {
                    role.f_battleGroupId = 0;
                    RoleStorage.getInstance().addOrUpdate(role);
                }
                TGTToast.showToast(owner ? "已解散房间" : "已退出房间");
                dropRoom();
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /** The room is no longer the role's (left, dissolved, put out, or gone on the server): dropped from its groups, closed. */
    private void dropRoom() {
        RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(chatRoleId, chatContactId);
        // a list, so that its deletion's event carries the ship and the room's message list row goes with it (SessionMgr)
        if (ship != null) RoleFriendShipStorage.getInstance().delList(java.util.Collections.singletonList(ship));
        if (getActivity() != null) getActivity().finish();
    }

    /**
     * A battle-room push while the room is open: its owner dissolving it (ownerQuitGameRoom, whose text the app shows
     * on arrival) or the role put out of it (kickOutGroup) drops the room; another push's text is shown as a tip.
     */
    public void handlePushMsg(MsgInfo msg) {
        if (msg == null || presenter == null || presenter.getContact() == null) {
            return;
        }
        if (msg.f_groupId != 0 && msg.f_groupId != presenter.getContact().f_roleId) {
            return;
        }
        if (msg.f_type == 31 || (msg.f_type == 24 && msg.f_toRoleId == chatRoleId)) {
            if (msg.f_type == 24) TGTToast.showToast(msg.f_content);
            dropRoom();
        } else if (!TextUtils.isEmpty(msg.f_content)) {
            presenter.addTipMessage(msg.f_content, chatRoleId);
        }
    }

    @Override
    protected String getChatScene() {
        return "OPENBLACK_CHAT_SCENES";
    }

    @Override
    protected boolean sendTextMessage(String text, List<EmojiLink> emojiInfos, int msgType) {
        EmojiMessage message = presenter.buildSendMessage(text, emojiInfos, msgType);
        if (message == null) {
            return false;
        }
        presenter.sendMessage(message, presenter.getRole(), presenter.getRoleFriendShip(), presenter.getContact());
        return true;
    }

    @Override
    protected boolean sendImageMessage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }
        presenter.sendEmojiMessage(imagePath, presenter.getRole(), presenter.getRoleFriendShip(), presenter.getContact());
        return true;
    }

    @Override
    protected void loadMoreMessages(int type, BaseChatPresenter.MessageLoadCallback callback, int offset) {
        presenter.loadOlderMessages(callback, offset, presenter.getRole(), presenter.getRoleFriendShip(), presenter.getContact());
    }

    @Override
    public void notifyRangeChanged(int type, int toPosition, int offset) {
        if (messageAdapter == null) {
            return;
        }
        messageAdapter.notifyDataSetChanged();
        if (toPosition >= 0) {
            messageList.setSelectionFromTop(toPosition, offset);
            if (toPosition == presenter.getMessages().size() - 1) {
                presenter.setUnreadCount(0);
                newMsgTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void addMessages(List<MsgInfo> msgs) {
    }

    @Override
    public void notifyNewMessage(int type) {
        if (newMsgTip == null) {
            return;
        }
        int count = presenter.getUnreadCount();
        if (count > 0) {
            newMsgTip.setVisibility(View.VISIBLE);
            newMsgTip.setText(count > 99 ? "99+" : "" + count);
        } else {
            newMsgTip.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowingLatest(int type, int size) {
        return messageList == null || messageList.getLastVisiblePosition() >= size - 1;
    }

    @Override
    public boolean isScrolledUp(int type) {
        return messageAdapter != null && !isShowingLatest(type, messageAdapter.getCount());
    }

    @Override
    public boolean isPositionVisible(int position) {
        return messageList != null && position >= messageList.getFirstVisiblePosition() && position <= messageList.getLastVisiblePosition();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.shutdownExecutor();
        }
        // the room is read: its 消息 row (a chat group's, type 10 of the room and the role's game) shows no count, as the other chats clear theirs
        if (presenter != null && presenter.getRole() != null) {
            clearSessionNewMsg(10, chatContactId, presenter.getRole().f_gameId);
        }
        super.onDestroy();
    }
}
