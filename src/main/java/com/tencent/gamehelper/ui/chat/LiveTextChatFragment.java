/*
 * Runs a live text chat room screen with two message lists: an upper list for the main messages
 * and a lower list whose adapter is set to show history, each with its own unread tip, refresh
 * header and paging. On creation it reads the group contact, role ship and role from the launching
 * intent and finishes the activity if any is missing. It then joins the IM group, reports online
 * status and loads the latest and offline messages. A GroupChatPresenter holds the contact, ship,
 * role and both message lists that every handler reads. Text, image, location, dice and money
 * package messages all go through the presenter, with per-chat send cooldowns stored in
 * preferences. On destroy it reports leaving, quits the group or relaunches the chat.
 */
package com.tencent.gamehelper.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.common.log.TLog;
import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.GroupHostsScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.OfflineChatRoomMessageNetScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetGroupOnlineScene;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.adapter.RecentPicAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.ui.chat.emoji.EmojiManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiPagerAdapter;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.view.CustomRootLayout;
import com.tencent.gamehelper.view.OfficiallyMessageView;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveTextChatFragment extends BaseChatFragment implements View.OnClickListener {

    /**
     * Upper list; it is also stored as the base class's chatListView and is the list for type 0 in
     * the paging and notify callbacks.
     */
    private ListView aboveList;
    /**
     * Lower list; it is also stored as the base class's historyListView and is the list for type 1
     * in the paging and notify callbacks.
     */
    private ListView belowList;
    /**
     * Unread badge for the upper list, shared with the base class as unreadCountView; tapping it
     * jumps to the newest message.
     */
    private TextView aboveTipText;
    /**
     * Unread badge for the lower list, shared with the base class as historyUnreadCountView.
     */
    private TextView belowTipText;
    /**
     * Tap-monitor interval in milliseconds, built from the first config field in seconds times
     * 1000 (60 s gives 60000).
     */
    private int tapIntervalMillis;
    private ImageView actionBackView;

    private ImageView actionSetView;

    /**
     * Presenter created first in onViewCreated; it holds the contact, ship and role that almost
     * every method reads, so those calls assume readIntentExtras has filled it.
     */
    private GroupChatPresenter chatState;

    private CustomRootLayout rootLayout;

    /**
     * Registered on the local broadcast manager in onViewCreated and unregistered in onDestroy.
     */
    private PkgSendReceiver pkgSendReceiver;

    /**
     * Drag handle whose bottom margin moveTouchListener changes; it is only moved inside the
     * middle of its parent.
     */
    private View moveButton;

    /**
     * Set from the game's "hasMoney" parameter in initViews; it gates the money package button and
     * the config preload in readIntentExtras.
     */
    private boolean hasMoney;

    /**
     * Hidden together with inputFrame while the group connection is pending, with connectingView
     * shown in their place.
     */
    private View chatFrame;

    private View connectingView;

    private View inputFrame;

    /**
     * Set only when onViewCreated takes the connection path, so onAppReturnedToFront rejoins only
     * in that case.
     */
    private TextView connectingText;

    private TextView onlineText;

    /**
     * Member counts and JSON strings written by loadMemberList and read in openSettings; each load
     * resets them first.
     */
    private int onlineNum;

    private String hostList;

    private String guestList;

    /**
     * Stays null until the first batch of unread official messages arrives; later batches are
     * appended to the same view.
     */
    private OfficiallyMessageView officialMessageView;

    private GameItem gameItem;

    private ChatMsgAdapter aboveAdapter;

    private ChatMsgAdapter belowAdapter;

    /**
     * Inflates without a parent, so the fragment container supplies the layout params.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.livetext_chat_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order below matters: the presenter must exist before initViews, and initViews must
        // build the adapters, emoji pager and buttons that readIntentExtras then uses.
        super.onViewCreated(view, savedInstanceState);
        chatState = new GroupChatPresenter(this);
        gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        richTextMode = true;
        initViews(view, false);
        // readIntentExtras may finish the activity and return early; the contact, ship and role
        // checks below then skip the connection and offline loads.
        readIntentExtras(getActivity().getIntent());
        handleShareIntent(getActivity().getIntent());
        IntentFilter filter = new IntentFilter("ACTION_PKG_SEND_SUCCESS_BY_LICENSE");
        pkgSendReceiver = new PkgSendReceiver();
        // Listens for money package sends reported by broadcast; only those for this chat's
        // chatRoleId are forwarded into the room.
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).registerReceiver(pkgSendReceiver, filter);
        loadOfficialMessages();
        if (chatState != null && chatState.getContact() != null && chatState.getRoleFriendShip() != null && chatState.getRole() != null) {
            chatState.getRoleFriendShip();
            // The connection step runs unless the launching intent sets this extra to false;
            // without the extra it defaults to true.
            boolean needConnection = getActivity().getIntent().getBooleanExtra(
                    "KEY_CHATROOM_ESTABLISH_CONNECTION", true);
            if (needConnection) {
                chatFrame.setVisibility(View.GONE);
                inputFrame.setVisibility(View.GONE);
                connectingView.setVisibility(View.VISIBLE);
                connectingText = (TextView) connectingView.findViewById(R.id.connectingtext);
                joinGroup(connectingText);
            }
            // The long connection is started whether or not the group join above ran.
            ClientLongConnectionService.startConnectChatRoom(PushManager.getInstance().getContext());
        }
        // For non-admin contacts this disables the clipboard and context menu on the input box.
        handleInputFocus(inputEditText);
        if (chatState != null && chatState.getContact() != null && chatState.getRoleFriendShip() != null
                && chatState.getRole() != null) {
            final RoleFriendShip friendShip = chatState.getRoleFriendShip();
            // Offline messages are requested for both lists, kinds 0 and 1, on a low-priority
            // thread so the screen setup is not held up.
            ThreadManager.getInstance().postLowPriority(new Runnable() {
                @Override
                public void run() {
                    OfflineChatRoomMessageNetScene chatScene = new OfflineChatRoomMessageNetScene(
                            friendShip.f_roleId, 0);
                    SceneCenter.getInstance().send(chatScene);
                    chatScene = new OfflineChatRoomMessageNetScene(friendShip.f_roleId, 1);
                    SceneCenter.getInstance().send(chatScene);
                }
            });
        }
        // Starts the tap-monitor clock used by the base class together with the limits read in
        // readIntentExtras.
        lastTouchTime = System.currentTimeMillis();
        registerCloseDuplicateChat();
    }

    /**
     * Applies to join the IM group named by the contact's f_roleId as a string. Success and error
     * code 10013 both continue to loadGroupInfo; any other error turns the connecting text into a
     * failure message whose clickable retry link calls this method again. Every callback first
     * checks that the fragment is still attached, so no view is touched after it leaves.
     */
    private void joinGroup(final TextView textView) {
        TIMGroupManager groupManager = TIMGroupManager.getInstance();
        groupManager.applyJoinGroup("" + chatState.getContact().f_roleId,
                "", new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        // The IM callback can return after the fragment is gone; touching views
                        // then would fail, so it returns early.
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        if (code == 10013) {
                            loadGroupInfo(textView);
                        }
                        else {
                            SpannableStringBuilder spannableStr = new SpannableStringBuilder("聊天室连接失败，请点击");
                            Context context = PushManager.getInstance().getContext();
                            SpannableString spanStr = new SpannableString("重试");
                            int colorOrange = context.getResources().getColor(R.color.account_btn_orange);
                            ForegroundColorSpan colorSpanBlue = new ForegroundColorSpan(colorOrange);
                            // The clickable and color spans both cover characters 0 to 2, the
                            // whole two-character retry word, so the entire link is tappable and
                            // colored.
                            spanStr.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    textView.setText("正在进入聊天室……");
                                    // The click listener is cleared before rejoining, so the old
                                    // handler does not fire again while the new attempt runs.
                                    textView.setOnClickListener(null);
                                    joinGroup(textView);
                                }

                            }, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spanStr.setSpan(colorSpanBlue, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStr.append(spanStr);
                            textView.setText(spannableStr);
                            // Without LinkMovementMethod the ClickableSpan would not receive taps.
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        loadGroupInfo(textView);
                    }
                });
    }

    /**
     * Reports this role as online in the group through setGroupOnline, passing the frames and
     * connecting text so the base method can switch the views, and game id 0 when no game is
     * known. On a reply with flag 0, errCode 0 and an inner "data" object it parses the newest
     * group contact, refreshes the title, stores the contact, may show the upgrade dialog, and
     * renames the matching session.
     */
    private void loadGroupInfo(final TextView textView) {
        String loadingText = "正在进入聊天室……";
        setGroupOnline(""+chatState.getRole().f_roleId, chatState.getContact().f_roleId,
                gameItem!=null?gameItem.f_gameId:0, new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int flag, int errCode, final String errMsg, final JSONObject data, Object extra) {
                        if (flag == 0 && errCode == 0) {
                            if (data != null) {
                                JSONObject jsonObject = data.optJSONObject("data");
                                if (jsonObject != null ) {
                                    // The parsed contact replaces the presenter's contact, so
                                    // later cooldowns and admin checks use the fresh values.
                                    Contact newest = Contact.parseGroupContact(jsonObject);
                                    if (newest != null) {
                                        chatState.setContact(newest);
                                        refreshTitle();
                                        ContactStorage.getInstance().addOrUpdate(newest);
                                        // A dialog appears only when the ship type is not 9 or 10
                                        // and updateGroupShipType reports a change. Ships of type 9
                                        // or 10 skip this check.
                                        if (chatState != null && chatState.getRoleFriendShip() != null
                                                && (chatState.getRoleFriendShip().f_type != 9 && chatState.getRoleFriendShip().f_type != 10)) {
                                            if (updateGroupShipType(newest, chatContactId) && getActivity() != null) {
                                                showChatRoomUpgradeDialog();
                                            }
                                        }

                                        Session targetSession = null;
                                        // Chat-group types look up the session by kind 10 keyed by
                                        // game id; other groups use kind 0 keyed by chatContactId.
                                        // A type of 0 or below always takes the kind 0 branch.
                                        int type = ContactManager.getInstance().getGroupTypeFromGroupId(chatRoleId);
                                        if (type > 0 && RoleFriendShip.isChatGroup(RoleFriendShip.getGroupShipType(type, true))) {
                                            targetSession = SessionMgr.getInstance().getSession(10, chatRoleId, gameItem.f_gameId);
                                        }
                                        else {
                                            targetSession = SessionMgr.getInstance().getSession(0, chatRoleId, chatContactId);
                                        }
                                        if (targetSession != null) {
                                            // Only the session name is copied from the newest
                                            // contact before it is saved.
                                            targetSession.f_roleName = newest.f_roleName;
                                            SessionStorage.getInstance().update(targetSession);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, chatFrame, connectingView, textView, inputFrame, loadingText, 0L, 0);
    }

    @Override
    protected void onAppReturnedToFront() {
        // connectingText is non-null only if the connection path ran in onViewCreated, so only
        // those screens rejoin the group when the app comes back to the front.
        if (connectingText != null) {
            joinGroup(connectingText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatState != null) {
            // Applies the stored role again on each resume.
            applyReceivedRole(chatState.getRole());
        }
        // The chatting flag and the open chat's id are written here and the flag is cleared in
        // onStop, so they describe only a chat that is currently in front.
        GlobalPreferences.getInstance().putBoolean("KEY_STATE_CHATTING", true);
        GlobalPreferences.getInstance().putLong("KEY_CHATTING_FRINED_ROLE_ID", chatRoleId);
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is chatRoleId cast to int, so only the low 32 bits of the long are
        // used.
        manager.cancel((int) chatRoleId);

        // chat countdown
        if (chatState != null && chatState.getContact() != null) {
            // The last send time is stored in seconds by onClick, so curr is also taken in
            // seconds; for example duration 30 with the last send 12 s ago gives remain 18 and an
            // 18-second countdown.
            long last = GlobalPreferences.getInstance().getLong("KEY_LAST_SEND_TIME" + chatRoleId);
            long curr = System.currentTimeMillis() / 1000;
            int remain = (int) (chatState.getContact().f_duration - (curr - last));
            if (remain > 0) {
                messageCountingDown = true;
                startMessageCountdown(remain);
                textSendEnabled = false;
            }
            else {
                messageCountingDown = false;
                sendButton.setText("发送");
                // The send button is enabled only when there is text and the more panel is closed,
                // the same rule onClick uses when it closes that panel.
                if (inputEditText.getText().length() > 0 && morePanel.getVisibility() != View.VISIBLE) {
                    sendButton.setEnabled(true);
                }
                textSendEnabled = true;
            }

            // The photo cooldown works like the text cooldown, with the time stored by
            // sendImageMessage; for example f_photoDuration 20 with the last photo 25 s ago gives
            // remain -5 and enables sending at once.
            long photoLast = GlobalPreferences.getInstance().getLong("KEY_LAST_PHOTO_SEND_TIME" + chatRoleId);
            long photoCurr = System.currentTimeMillis() / 1000;
            int photoRemain = (int) (chatState.getContact().f_photoDuration - (photoCurr - photoLast));
            if (photoRemain > 0) {
                photoCountingDown = true;
                startPhotoCountdown(photoRemain);
                photoSendEnabled = false;
            }
            else {
                photoCountingDown = false;
                photoSendButton.setText("发送");
                photoSendEnabled = true;
                // The photo send button comes back only if a recent image is still selected in the
                // shortcut list.
                if (!TextUtils.isEmpty(chatInputAdapter.getSelectedPath())) {
                    photoSendButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalPreferences.getInstance().putBoolean("KEY_STATE_CHATTING", false);
        // Both countdown flags are cleared here; onResume rebuilds them from the stored send
        // times, so the cooldown survives leaving the screen.
        messageCountingDown = false;
        photoCountingDown = false;
    }

    /**
     * Requests the group's hosts and members and caches them in onlineNum, hostList and guestList
     * before calling the given listener. The listener is always called once: with the outer reply
     * when the inner "data" object is missing, otherwise with the inner object on success or with
     * the unchanged reply on failure.
     */
    private void loadMemberList(final OnNetEndListener listener) {
        GroupHostsScene groupHostsScene = new GroupHostsScene(chatState.getContact().f_roleId);
        groupHostsScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errMsg, JSONObject data, Object extra) {
                // The three fields are reset before parsing, so a failed reply or one that lacks
                // "hosts" or "list" cannot leave stale members from an earlier call.
                onlineNum = 0;
                hostList = null;
                guestList = null;
                if (flag == 0 && errCode == 0 && data != null) {
                    JSONObject jsonObject = data.optJSONObject("data");
                    if (jsonObject == null) {
                        if (listener != null) {
                            listener.onNetEnd(flag, errCode, errMsg, data, extra);
                        }
                        return;
                    }
                    // the listener receives the inner "data" object on success
                    data = jsonObject;
                    JSONArray hosts = jsonObject.optJSONArray("hosts");
                    JSONArray list = jsonObject.optJSONArray("list");
                    onlineNum = jsonObject.optInt("onlineNum");
                    JSONArray guests = new JSONArray();
                    if (hosts != null) {
                        hostList = hosts.toString();
                    }
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.optJSONObject(i);
                            if (object == null) {
                                continue;
                            }
                            // The size is checked before each put, so at most 201 guests are kept:
                            // the put at length 200 makes 201 and the next pass breaks.
                            if (guests.length() > 200) {
                                break;
                            }
                            guests.put(object);
                        }
                        // guestList is set whenever "list" exists, even if it held no objects,
                        // which gives the string "[]".
                        guestList = guests.toString();
                    }
                }
                if (listener != null) {
                    listener.onNetEnd(flag, errCode, errMsg, data, extra);
                }
            }
        });
        SceneCenter.getInstance().send(groupHostsScene);
    }

    @SuppressLint("InflateParams")
    private void initViews(View root, boolean inflateChild) {
        moveButton = root.findViewById(R.id.movebutton);
        // moveButton must be looked up first, because attachMoveListener only attaches the drag
        // listener to it.
        attachMoveListener();
        // Builds the custom action bar, which sets titleText and onlineText; refreshTitle and the
        // notify callbacks rely on this having run.
        refreshChatView();

        unreadCountView = aboveTipText = (TextView) root.findViewById(R.id.msg_tip_num_above);
        aboveTipText.setOnClickListener(this);
        historyUnreadCountView = belowTipText = (TextView) root.findViewById(R.id.msg_tip_num_below);
        belowTipText.setOnClickListener(this);
        chatListView = aboveList = (ListView) root.findViewById(R.id.listview_above);
        if (aboveList.getViewTreeObserver() != null) {
            // While the upper list has no height yet, each layout pass moves its selection to the
            // end, so the first visible frame starts at the newest message.
            aboveList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (aboveList != null && aboveList.getAdapter() != null) {
                        if (aboveList.getHeight() <= 0) {
                            aboveList.setSelection(aboveList.getAdapter().getCount());
                        }
                    }
                }
            });
        }
        if (!inflateChild) {
            hasMoreTop = true;
            View refreshMsg = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.chat_refresh, null);
            // The header takes index 0, so each message row sits one position after its index in
            // the presenter's list; notifyRangeChanged and the tip handlers add this one.
            aboveList.addHeaderView(refreshMsg);
        }
        historyListView = belowList = (ListView) root.findViewById(R.id.listview_below);
        if (!inflateChild){
            hasMoreBottom = true;
            View refreshMsg = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.chat_refresh, null);
            belowList.addHeaderView(refreshMsg);
        }
        aboveAdapter = new ChatMsgAdapter();
        aboveList.setAdapter(aboveAdapter);
        aboveList.setOnScrollListener(topScrollListener);
        // Touching either list closes the panels and keyboard; it returns false so the list still
        // scrolls.
        aboveList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideAllPanels();
                SoftKeyboardUtils.hideKeyboard(inputEditText);
                return false;
            }
        });
        belowAdapter = new ChatMsgAdapter();
        belowAdapter.setShowHistory(true);
        belowList.setAdapter(belowAdapter);
        belowList.setOnScrollListener(bottomScrollListener);
        belowList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideAllPanels();
                SoftKeyboardUtils.hideKeyboard(inputEditText);
                return false;
            }
        });
        inputEditText = (EditText) root.findViewById(R.id.chat_msg_input);
        inputEditText.setOnClickListener(this);
        inputEditText.setOnKeyListener(keyListener);
        inputEditText.addTextChangedListener(emojiTextWatcher);
        sendButton = (TextView) root.findViewById(R.id.chat_action_send);
        sendButton.setOnClickListener(this);
        // Send starts disabled; the text watchers and onResume enable it once there is text and
        // sending is allowed.
        sendButton.setEnabled(false);
        emojiPager = (ViewPager) root.findViewById(R.id.tgt_chat_emoji_viewpager);
        emojiIndicator = (CirclePageIndicator) root.findViewById(R.id.tgt_chat_emoji_indicator);
        emojiToggle = (CheckBox) root.findViewById(R.id.function_emoji);
        emojiToggle.setOnClickListener(this);
        emojiPanel = root.findViewById(R.id.tgt_chat_emoji_view);
        photoButton = (ImageView) root.findViewById(R.id.function_pkg);
        rootLayout = (CustomRootLayout) root.findViewById(R.id.chat_layout_view);
        rootLayout.setKeyboardListener(touchListener);
        addPhotoIcon = (ImageView) root.findViewById(R.id.function_open_black);
        if (gameItem != null) {
            try {
                // gameItem.f_param is parsed as JSON; a flag equal to 1 shows its button. On a
                // JSONException both buttons stay in their layout state and hasMoney stays false.
                JSONObject param = new JSONObject(gameItem.f_param);
                hasMoney = param.optInt("hasMoney") == 1;
                if (hasMoney) {
                    photoButton.setVisibility(View.VISIBLE);
                    photoButton.setOnClickListener(this);
                    root.findViewById(R.id.ll_pkg_view).setVisibility(View.VISIBLE);
                }
                if (param.optInt("canSponsorBattle") == 1) {
                    root.findViewById(R.id.ll_open_black).setVisibility(View.VISIBLE);
                    addPhotoIcon.setOnClickListener(this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        chatFrame = root.findViewById(R.id.chat_frame);
        connectingView = root.findViewById(R.id.connecting);
        inputFrame = root.findViewById(R.id.input_frame);
        root.findViewById(R.id.function_camera).setOnClickListener(this);
        root.findViewById(R.id.function_distance).setOnClickListener(this);
        root.findViewById(R.id.function_pic).setOnClickListener(this);
        root.findViewById(R.id.chat_photo_store).setOnClickListener(this);
        root.findViewById(R.id.chat_emoji_dice).setOnClickListener(this);
        photoSendButton = (TextView) root.findViewById(R.id.chat_pic_send);
        photoSendButton.setOnClickListener(this);
        photoSendButton.setEnabled(false);
        morePanel = root.findViewById(R.id.ll_recent_img_view);
        moreToggle = (CheckBox) root.findViewById(R.id.function_pic);
        moreToggle.setOnClickListener(this);
        shortcutList = (HorizontalListView) root.findViewById(R.id.hlv_recent_pic);
        headerView = root.findViewById(R.id.hlv_recent_pic_empty);
        // The recent-picture strip uses a 3 dp gap between items, converted to pixels for this
        // device.
        shortcutList.setDividerWidth(DisplayUtils.dipToPx(getActivity().getApplicationContext(), 3));
        imagePaths = new ArrayList<String>();
        chatInputAdapter = new RecentPicAdapter(getActivity().getApplicationContext(), imagePaths);
        chatInputAdapter.setSelectListener(inputCallback);
        shortcutList.setAdapter(chatInputAdapter);
        shortcutList.setOnItemClickListener(imagePreviewListener);
        inputEditText.setOnFocusChangeListener(focusChangeListener);
        inputEditText.addTextChangedListener(sendLimitWatcher);
    }

    @Override
    protected void refreshChatView() {
        View actionBar = LayoutInflater.from(getActivity()).inflate(R.layout.chat_action_bar_group, null);
        onlineText = (TextView) actionBar.findViewById(R.id.chat_title_online);
        actionBackView = (ImageView) actionBar.findViewById(R.id.chat_action_back);
        actionBackView.setOnClickListener(this);
        actionSetView = (ImageView) actionBar.findViewById(R.id.chat_action_set);
        actionSetView.setOnClickListener(this);
        titleText = (TextView) actionBar.findViewById(R.id.chat_title_nickname);
        ActionBar bar = ((BaseActivity) getActivity()).getSupportActionBar();
        ActionBar.LayoutParams ll = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        if (bar != null) {
            bar.setCustomView(actionBar, ll);
            bar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Fills the title and online count from the presenter's contact; it returns early when the
     * fragment is detached, since it can run from network callbacks.
     */
    private void refreshTitle() {
        if (getActivity() == null || getView() == null) {
            return;
        }

        Contact contact = chatState.getContact();
        titleText.setText(contact.f_roleName);
        onlineText.setText(contact.f_friendGroupCountStr);
        SkinThemeManager.getInstance().addSkinAttr(titleText, new int[]{-1, -1, 109, -1}, SkinSupportType.TextDrawable);
    }

    /**
     * Sends a dice message through the presenter, hides the keyboard, and closes the panels even
     * when there is no presenter.
     */
    protected void rollDice() {
        if (chatState != null) {
            chatState.sendDiceRoll();
            if (inputEditText != null) {
                SoftKeyboardUtils.hideKeyboard(inputEditText);
            }
        }
        hideAllPanels();
    }

    private void attachMoveListener() {
        moveButton.setOnTouchListener(moveTouchListener);
    }


    /**
     * Drags the handle vertically. Each move takes the distance from the previous event, then
     * zeroes it if the handle's top would go above one sixth of the parent height or its bottom
     * below five sixths. With a parent of 1200 px the handle stays between 200 and 1000 px.
     * Returning true keeps all events on the handle.
     */
    View.OnTouchListener moveTouchListener = new View.OnTouchListener() {
        private float downRawY = 0;
        private int parentHeight = 0;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawY = event.getRawY();
                    // The parent height is read once per press, so both bounds stay fixed while
                    // one drag lasts.
                    parentHeight = ((View) v.getParent()).getHeight();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int diff = (int)(event.getRawY() - downRawY);
                    if (v.getTop() + diff < parentHeight/6.0f) {
                        diff = 0;
                    }
                    if ((v.getBottom() + diff) > parentHeight/6.0f*5) {
                        diff = 0;
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
                    // The bottom margin is lowered by diff, so a positive diff (finger moving
                    // down) lowers the margin by that many pixels.
                    layoutParams.bottomMargin -= diff;
                    v.setLayoutParams(layoutParams);
                    // Resetting the start point makes each move add only the new distance instead
                    // of the total from the press.
                    downRawY = event.getRawY();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Loads the chat's contact, role ship and role from the intent ids and finishes the activity
     * if the contact is missing, the ship is not type 9 or 10, or the role is missing or has id
     * -1. It then loads both lists, clears the session's new-message count, fills the emoji pager,
     * may preload money config, and reads the tap-monitor limits.
     */
    private void readIntentExtras(Intent intent) {
        // Both ids default to -1; chatRoleId is the group contact's key and chatContactId the
        // user's own role key, as the lookups below use them.
        chatRoleId = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1);
        chatContactId = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1);
        Contact contact = null;
        try {
            // A NullPointerException during the lookup is swallowed and treated like a missing
            // contact, which finishes the activity.
            contact = ContactManager.getInstance().getContact(chatRoleId);
        } catch (NullPointerException e) {
        }
        if (contact == null) {
            getActivity().finish();
            return;
        }
        RoleFriendShip roleFriendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(chatContactId, chatRoleId);
        if (roleFriendShip == null || (roleFriendShip.f_type != 9 && roleFriendShip.f_type != 10)) {
            getActivity().finish();
            return;
        }
        chatState.setContact(contact);
        chatState.setRoleFriendShip(roleFriendShip);
        // The title is filled as soon as the contact is set, even if the role check below then
        // finishes the activity.
        refreshTitle();
        Role role = RoleManager.getInstance().getRoleByRoleId(chatContactId);
        if (role == null || role.f_roleId == -1) {
            getActivity().finish();
            return;
        }

        chatState.setRole(role);
        // Both adapters need the ship to render messages for this chat.
        aboveAdapter.setRoleShip(roleFriendShip);
        belowAdapter.setRoleShip(roleFriendShip);

        applyReceivedRole(role);

        chatState.loadLatestMessagesQuietly(new BaseChatPresenter.MessageLoadCallback() {
            @Override
            public void onResult(boolean noMore) {
                if (noMore) {
                    // Once the quiet load reports no more, the top refresh header is hidden and no
                    // more top loading is attempted. The limit is 10 for the upper list and 20 for
                    // the lower.
                    hasMoreTop = false;
                    aboveList.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
                    aboveList.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
                }
            }
        }, chatState.getRole(), chatState.getRoleFriendShip(), chatState.getContact(), 10);

        chatState.loadLatestSecondaryMessages(new BaseChatPresenter.MessageLoadCallback() {
            @Override
            public void onResult(boolean noMore) {
                if (noMore) {
                    // Same rule as the upper list: a no-more result hides the lower refresh header
                    // and stops bottom loading.
                    hasMoreBottom = false;
                    belowList.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
                    belowList.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
                }
            }
        }, chatState.getRole(), chatState.getRoleFriendShip(), chatState.getContact(), 20);

        // Update session info
        Session session = null;
        int type = ContactManager.getInstance().getGroupTypeFromGroupId(contact.f_roleId);
        if (type > 0 && RoleFriendShip.isChatGroup(RoleFriendShip.getGroupShipType(type, true))) {
            // Same session rule as loadGroupInfo, keyed here by the contact and role just loaded.
            session = SessionMgr.getInstance().getSession(10, contact.f_roleId, gameItem.f_gameId);
        }
        else {
            session = SessionMgr.getInstance().getSession(0, contact.f_roleId, role.f_roleId);
        }
        if (session != null) {
            session.f_newMsg = 0;
            SessionStorage.getInstance().update(session, true);
        }

        emojiPages = EmojiManager.getInstance(PushManager.getInstance().getContext()).load().getPages();
        emojiPager.setAdapter(new EmojiPagerAdapter(emojiPages, emojiClickListener, PushManager.getInstance().getContext()));
        emojiIndicator.setViewPager(emojiPager);
        // Money config is fetched only when this game has no cached config under the key gameId +
        // "PKG_MONEY_JSON" and hasMoney is set.
        if (!GlobalPreferences.getInstance().hasKey(role.f_gameId + "PKG_MONEY_JSON")) {
            if (hasMoney) {
                loadPkgMoneyConfig(gameItem, false, 1, role, chatRoleId, chatState.getRoleFriendShip(), chatState.getContact());
            }
        }
        String configStr = GlobalPreferences.getInstance().getString("KEY_CHAT_CLICK_MONITOR_CONFIG");
        if (!TextUtils.isEmpty(configStr)) {
            // The config must hold at least four numeric fields split by "-", as interval seconds,
            // minimum taps, ratio percent and tap limit; "30-40-10-200" gives 30000 ms, 40, 10 and
            // 200.
            String[] config = configStr.split("-");
            tapIntervalMillis = Integer.valueOf(config[0]) * 1000;
            tapMinCount = Integer.valueOf(config[1]);
            tapRatioPercent = Integer.valueOf(config[2]);
            tapCountLimit = Integer.valueOf(config[3]);
        }
        else {
            // Without a stored config the defaults are 60 s, 50 taps, 20 percent and a limit of
            // 300.
            tapIntervalMillis = 60*1000;
            tapMinCount = 50;
            tapRatioPercent = 20;
            tapCountLimit = 300;
        }
    }

    /**
     * Handles every tap on the action bar, input row, function buttons and unread badges, keyed by
     * view id. Several cases check function limits, photo ability or the cooldown first and stop
     * with a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_action_send: {
                int duration = chatState.getContact().f_duration;
                // Non-admins may speak only when f_duration is at least 0; admins (f_belongToAdmin
                // of 1 or more) may always speak. A negative duration blocks others with a toast.
                if (duration >= 0 || chatState.getContact().f_belongToAdmin >= 1) {
                    if (sendTextMessage(
                            toPlainText(inputEditText.getText().toString(), emojiSpans),
                            emojiSpans, 1)) {
                        // The input and emoji spans are cleared only after a successful send, so a
                        // failed send keeps the text.
                        emojiSpansSnapshot.clear();
                        emojiSpans.clear();
                        inputEditText.setText("");
                        // Only durations above 1 start a cooldown, and admins never get one;
                        // duration 5 stores the current second and counts 5 s down.
                        if (duration > 1 && chatState.getContact().f_belongToAdmin < 1) {
                            messageCountingDown = true;
                            GlobalPreferences.getInstance().putLong("KEY_LAST_SEND_TIME" + chatRoleId,
                                    System.currentTimeMillis()/1000);
                            startMessageCountdown(duration);
                        }
                        SoftKeyboardUtils.hideKeyboard(inputEditText);
                        if (emojiPanel.getVisibility() == View.VISIBLE) {
                            emojiPanel.setVisibility(View.GONE);
                            emojiToggle.setChecked(false);
                            // Closing the emoji panel changes the list height, so the upper list
                            // is moved back to its last row.
                            aboveList.setSelection(aboveList.getAdapter().getCount());
                        }
                    }
                }
                else {
                    showToast("暂时无法发言哦");
                }
                break;
            }
            case R.id.chat_action_set: {
                openSettings();
                break;
            }
            case R.id.chat_action_back: {
                getActivity().finish();
                break;
            }
            case R.id.function_emoji: {
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    // With the emoji panel open, the tap only brings the keyboard back; the other
                    // branch hides the keyboard and more panel before showing emojis.
                    SoftKeyboardUtils.showKeyboard(inputEditText);
                }
                else {
                    SoftKeyboardUtils.hideKeyboard(inputEditText);
                    moreToggle.setChecked(false);
                    morePanel.setVisibility(View.GONE);
                    emojiPanel.setVisibility(View.VISIBLE);
                }
                GameStatReporter.reportGameEvent21426(gameItem == null ? 0 : gameItem.f_gameId);
                break;
            }
            case R.id.function_pic: {
                // Function 1 of the role's limits gates the picture panel; a blocked tap also
                // unchecks the toggle so it does not look open.
                if (!RoleManager.getInstance().checkFunctionLimit(1, chatState.getRole())) {
                    showToast(getResources().getString(R.string.function_limit));
                    moreToggle.setChecked(false);
                    break;
                }
                if (morePanel.getVisibility() == View.GONE) {
                    SoftKeyboardUtils.hideKeyboard(inputEditText);
                    emojiPanel.setVisibility(View.GONE);
                    emojiToggle.setChecked(false);
                    morePanel.setVisibility(View.VISIBLE);
                    // Text send is disabled while the picture panel is open and re-enabled on
                    // close only if there is text and the text cooldown is over.
                    sendButton.setEnabled(false);
                    chatState.loadRecentImages(getActivity().getApplicationContext(), imagePaths, chatInputAdapter);
                    // An empty image list swaps the strip for the empty placeholder view.
                    if (imagePaths.size() == 0) {
                        shortcutList.setVisibility(View.GONE);
                        headerView.setVisibility(View.VISIBLE);
                    }
                    else {
                        shortcutList.setVisibility(View.VISIBLE);
                        headerView.setVisibility(View.GONE);
                    }
                }
                else if (morePanel.getVisibility() == View.VISIBLE) {
                    if (inputEditText.getText().length() > 0 && textSendEnabled) {
                        sendButton.setEnabled(true);
                    }
                    morePanel.setVisibility(View.GONE);
                    SoftKeyboardUtils.showKeyboard(inputEditText);
                }
                break;
            }
            case R.id.function_camera: {
                // The camera needs function 2 of the role's limits, photo permission for this chat
                // and no running photo cooldown, checked in that order; photoDelaySeconds fills
                // the cooldown toast.
                if (!RoleManager.getInstance().checkFunctionLimit(2, chatState.getRole())) {
                    showToast(getResources().getString(R.string.function_limit));
                    break;
                }
                if (!canSendPhoto()) {
                    showToast("暂时无法发送图片哦");
                    break;
                }
                if (!photoSendEnabled) {
                    showToast(photoDelaySeconds + "秒后才能继续发图哦");
                    break;
                }
                hideAllPanels();
                // The photo is taken only after the permission result reaches onCameraGranted.
                requestCameraPermission();
                break;
            }
            case R.id.function_distance: {
                hideAllPanels();
                requestLocationPermission();
                break;
            }
            case R.id.function_open_black: {
                showBattleDialog(chatContactId, chatRoleId);
                break;
            }
            case R.id.function_pkg: {
                hideAllPanels();
                // Opening the money package flow loads the config with its first flag true; the
                // result returns through onActivityResult or the package broadcast.
                loadPkgMoneyConfig(gameItem, true, 1, chatState.getRole(), chatRoleId, chatState.getRoleFriendShip(), chatState.getContact());
                if (chatState.getRoleFriendShip() != null) {
                    GameStatReporter.reportGameRoleEvent21802(gameItem.f_gameId, chatContactId);
                }
                break;
            }
            case R.id.chat_photo_store: {
                if (!canSendPhoto()) {
                    showToast("暂时无法发送图片哦");
                    break;
                }
                if (!photoSendEnabled) {
                    showToast(photoDelaySeconds + "秒后才能继续发图哦");
                    break;
                }
                // The album result comes back through onActivityResult, which sends the chosen
                // image.
                chatState.openAlbum(getActivity(), this, true);
                hideAllPanels();
                break;
            }
            case R.id.chat_emoji_dice: {
                rollDice();
                break;
            }
            case R.id.chat_pic_send: {
                String filePath = chatInputAdapter.getSelectedPath();
                if (TextUtils.isEmpty(filePath)) {
                    showToast("请选择图片");
                }
                else {
                    sendImageMessage(filePath);
                    // The selection is cleared after sending so the same picture is not sent twice
                    // by a second tap.
                    chatInputAdapter.clearSelection();
                }
                break;
            }
            case R.id.msg_tip_num_above: {
                Runnable scrollTask = new Runnable() {
                    public void run() {
                        if (chatState != null && chatState.getMessages() != null) {
                            if (aboveList != null) {
                                // Position equals the message count, which with the header at
                                // index 0 is the last message; 12 messages give row 12.
                                int position = chatState.getMessages().size() - 1 + 1;
                                aboveList.setSelectionFromTop(position, 0);
                            }
                        }
                    }
                };
                // The same scroll is posted at 10, 50 and 100 ms, so the jump is repeated if the
                // list's later layout passes move it.
                uiHandler.postDelayed(scrollTask, 10L);
                uiHandler.postDelayed(scrollTask, 50L);
                uiHandler.postDelayed(scrollTask, 100L);
                aboveTipText.setVisibility(View.GONE);
                // The badge is hidden and the presenter's unread count reset at once, before the
                // delayed scrolls run.
                chatState.setUnreadCount(0);
                break;
            }
            case R.id.msg_tip_num_below:{
                Runnable scrollTask = new Runnable() {
                    public void run() {
                        if (chatState != null && chatState.getSecondaryMessages() != null) {
                            if (belowList != null) {
                                int position = chatState.getSecondaryMessages().size() - 1 + 1;
                                belowList.setSelectionFromTop(position, 0);
                            }
                        }
                    }
                };
                uiHandler.postDelayed(scrollTask, 10L);
                uiHandler.postDelayed(scrollTask, 50L);
                uiHandler.postDelayed(scrollTask, 100L);
                belowTipText.setVisibility(View.GONE);
                chatState.setUnreadSecondaryCount(0);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLocationGranted() {
        super.onLocationGranted();
        chatState.sendLocationMessage((BaseActivity) getActivity(), chatState.getRole(), chatState.getRoleFriendShip(), chatState.getContact(), false);
    }

    @Override
    public void onCameraGranted() {
        super.onCameraGranted();
        // cameraImagePath holds the camera output path. It is sent when request 10001 returns OK.
        cameraImagePath = chatState.startCaptureImage(getActivity(), this, true);
    }
    
    /**
     * Reads unread official messages for this ship on a worker thread and posts them to the UI
     * thread; the view is built only for a non-empty result.
     */
    private void loadOfficialMessages() {
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (chatState != null && chatState.getRoleFriendShip() != null) {
                    final List<MsgInfo> messages = ChatMsgHelper.loadUnreadOfficialMsgs(chatState.getRoleFriendShip().f_roleId, chatState.getRoleFriendShip().f_belongToRoleId);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (messages != null && messages.size() > 0) {
                                addOfficialMessageView(messages);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void addMessages(List<MsgInfo> messages) {
        if (messages != null && messages.size() > 0) {
            if (officialMessageView == null) {
                addOfficialMessageView(messages);
            }
            else {
                officialMessageView.setVisibility(View.VISIBLE);
                officialMessageView.appendMessages(messages);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void addOfficialMessageView(List<MsgInfo> messages) {
        // It can run from posted callbacks, so it returns if the fragment is no longer attached.
        if (getActivity() == null || getView() == null) {
            return;
        }

        officialMessageView = (OfficiallyMessageView) LayoutInflater.from(PushManager.getInstance().getContext()).inflate(
                R.layout.officially_message_layout, null);
        officialMessageView.setBackgroundColor(0xFFFCF2C7);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The view is added to the chat frame found through the activity; if that frame is
        // missing, the messages are still set but the view is never shown.
        ViewGroup container = (ViewGroup) getActivity().findViewById(R.id.chat_frame);
        if (container != null) {
            container.addView(officialMessageView, layoutParams);
        }
        officialMessageView.setMessages(messages);
    }

    /**
     * Shows a progress message, loads the member list and opens the settings screen with the group
     * id, role id, game id, both member lists and the online count. The screen is not opened when
     * the activity is gone or when both lists are empty, which also covers a failed load.
     */
    private void openSettings() {
        showProgress("正在获取成员列表...");
        loadMemberList(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errMsg, JSONObject data, Object extra) {
                hideProgress();
                if (getActivity() == null || (TextUtils.isEmpty(guestList) && TextUtils.isEmpty(hostList))) {
                    return;
                }
                Intent inent = new Intent(getActivity(), LiveTextChatSettingActivity.class);
                inent.putExtra("groupId", chatState.getContact().f_roleId);
                inent.putExtra("roleId", chatContactId);
                inent.putExtra("gameId", gameItem.f_gameId);
                inent.putExtra("hostlist", hostList);
                inent.putExtra("guestlist", guestList);
                inent.putExtra("guestTotal", onlineNum);
                getActivity().startActivity(inent);
            }
        });
    }

    @Override
    public void notifyRangeChanged(int type, int toPosition, int offset) {
        if (type == 0) {
            aboveAdapter.notifyDataSetChanged();
            if (toPosition >= 0) {
                // toPosition + 1 accounts for the header. offset is passed through as the pixel
                // offset from the top.
                aboveList.setSelectionFromTop(toPosition + 1, offset);
                int maxIndex = chatState.getMessages().size();
                if (maxIndex == 0) {
                    return;
                }
                // Reaching the last index means the user now sees the newest message, so its
                // unread badge and count are reset; with 8 messages, toPosition 7 does this.
                if ((maxIndex - 1) == toPosition) {
                    aboveTipText.setVisibility(View.GONE);
                    chatState.setUnreadCount(0);
                }
                MsgInfo msgInfo = chatState.getMessages().get(maxIndex-1).getMsgInfo();
                if (msgInfo != null && msgInfo.f_onlineNum != null && !TextUtils.isEmpty(msgInfo.f_onlineNum)) {
                    onlineText.setText(msgInfo.f_onlineNum);
                }
            }
        }
        else if (type == 1) {
            belowAdapter.notifyDataSetChanged();
            if (toPosition >= 0) {
                belowList.setSelectionFromTop(toPosition + 1, offset);
                int maxIndex = chatState.getSecondaryMessages().size();
                if (maxIndex == 0) {
                    return;
                }
                if ((maxIndex - 1) == toPosition) {
                    belowTipText.setVisibility(View.GONE);
                    chatState.setUnreadSecondaryCount(0);
                }
                MsgInfo msgInfo = chatState.getSecondaryMessages().get(maxIndex-1).getMsgInfo();
                if (msgInfo != null && msgInfo.f_onlineNum != null && !TextUtils.isEmpty(msgInfo.f_onlineNum)) {
                    onlineText.setText(msgInfo.f_onlineNum);
                }
            }
        }
    }

    @Override
    public boolean isPositionVisible(int type) {
        if (type == 0) {
            return loadingTop;
        }
        else if (type == 1) {
            return  loadingBottom;
        }
        return false;
    }

    @Override
    public boolean isListBottomVisible(int type, int minIndex2) {
        boolean visible = true;
        if (type == 0) {
            int last = aboveList.getLastVisiblePosition();
            if (last >= 0 && last < minIndex2) {
                visible = false;
            }
        }
        else if (type == 1) {
            int last = belowList.getLastVisiblePosition();
            if (last >= 0 && last < minIndex2) {
                visible = false;
            }
        }
        return visible;
    }

    @Override
    public void notifyNewMessage(int type) {
        if (type == 0) {
            if (chatState != null && chatState.getUnreadCount() > 0) {
                aboveTipText.setVisibility(View.VISIBLE);
                if (chatState.getUnreadCount() > 99) {
                    aboveTipText.setText("99+");
                } else {
                    aboveTipText.setText(""+chatState.getUnreadCount());
                }
            } else {
                aboveTipText.setVisibility(View.GONE);
            }
        }
        else if (type == 1) {
            if (chatState != null && chatState.getUnreadSecondaryCount() > 0) {
                belowTipText.setVisibility(View.VISIBLE);
                if (chatState.getUnreadSecondaryCount() > 99) {
                    belowTipText.setText("99+");
                } else {
                    belowTipText.setText(""+chatState.getUnreadSecondaryCount());
                }
            } else {
                belowTipText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!finishedByDuplicate) {
            if (chatState != null && chatState.getContact() != null && chatState.getRoleFriendShip() != null) {
                if (!needRelaunch) {
                    Contact contact = chatState.getContact();
                    // The ids of every role that has a ship with this group are joined with "|",
                    // so roles 101, 102 and 103 give "101|102|103"; nothing is sent if there are
                    // no ships.
                    StringBuilder sb = new StringBuilder("");
                    List<RoleFriendShip> ships = RoleFriendShipManager.getInstance().getShipByContact(contact.f_roleId);
                    if (ships != null && ships.size() > 0) {
                        for (int i = 0; i < ships.size(); i++) {
                            sb.append(ships.get(i).f_belongToRoleId);
                            if (i < ships.size() - 1) {
                                sb.append("|");
                            }
                        }
                        SetGroupOnlineScene groupOnlineScene = new SetGroupOnlineScene(sb.toString(),
                                contact.f_roleId, 0, 0,
                                gameItem != null ? gameItem.f_gameId : 0, 0L, 0);
                        SceneCenter.getInstance().send(groupOnlineScene);
                    }
                }
            }
        }

        if (chatState != null) {
            chatState.shutdownExecutor();
        }
        
        try {
            // Unregistering is wrapped so an exception here is only logged and the rest of the
            // cleanup still runs.
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).unregisterReceiver(pkgSendReceiver);
        }
        catch (Exception e) {
            TLog.printStackTrace(e);
        }

        try {
            // Chat-group ships clear the kind 10 session keyed by game id; any other case,
            // including a missing game, clears the kind 0 session keyed by chatContactId.
            if (chatState != null && chatState.getRoleFriendShip() != null && RoleFriendShip.isChatGroup(chatState.getRoleFriendShip())
                    && gameItem != null) {
                clearSessionNewMsg(10, chatRoleId, gameItem.f_gameId);
            }
            else {
                clearSessionNewMsg(0, chatRoleId, chatContactId);
            }
        }
        catch (Exception e) {
            TLog.printStackTrace(e);
        }

        if (!finishedByDuplicate && !needRelaunch) {
            // The quit result is ignored; the screen is closing either way.
            TIMGroupManager.getInstance().quitGroup(""+chatRoleId, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess() {
                }
            });
        }

        // A relaunch reopens the ship chat with the same ids, ship and share bundle, plus the
        // image group id and online count read from this activity's intent.
        if (needRelaunch && chatState != null && chatState.getContact() != null
                && chatState.getRoleFriendShip() != null && getActivity() != null && getActivity().getIntent() != null) {
            ChatActivity.startShipChat(getActivity(), chatContactId, chatRoleId,
                    getActivity().getIntent().getLongExtra("imageGroupId", 0L),
                    getActivity().getIntent().getStringExtra("groupOnlineNum"),
                    chatState.getRoleFriendShip(), getActivity().getIntent().getBundleExtra("KEY_SHARE_BUNDLE"));
        }
    }

    /**
     * Admins keep copy, paste and the context menu on the input box; any other contact, or no
     * contact, has them disabled.
     */
    private void handleInputFocus(EditText view) {
        if (view != null) {
            if (chatState != null) {
                Contact contact = chatState.getContact();
                if (contact != null && contact.f_belongToAdmin > 0) {
                    return;
                }
            }
            disableClipboardAndMenu(view);
        }
    }


    private class PkgSendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing role id extra reads as -1, and only broadcasts for this chat's chatRoleId
            // are turned into a package message.
            if (intent.getLongExtra("PKG_RECEIVE_ROLE_ID", -1) == chatRoleId) {
                String orderId = intent.getStringExtra("PKG_ORDER_ID");
                String msg = intent.getStringExtra("PKG_MSG");
                sendPkgMessage(orderId, msg);
            }
        }
    }

    @Override
    protected boolean sendTextMessage(String msg, List<EmojiLink> emojiInfos, int richType) {
        boolean result = false;
        if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
            showToast("网络不可用，请检查网络");
        }
        else {
            EmojiMessage emojiMessage = chatState.buildSendMessage(msg, emojiInfos, richType);
            if (emojiMessage != null) {
                chatState.sendMessage(emojiMessage, chatState.getRole(), chatState.getRoleFriendShip(), chatState.getContact());
                result = true;
            }
        }
        return result;
    }

    @Override
    protected String getChatScene() {
        return "LIVE_TEXT_CHAT_SCENES";
    }

    @Override
    protected void loadMoreMessages(int type, BaseChatPresenter.MessageLoadCallback callback, int offset) {
        if (type == 0) {
            chatState.loadOlderShipMessages(callback, offset, chatState.getRole(), chatState.getRoleFriendShip(), chatState.getContact());
        }
        else if (type == 1) {
            chatState.loadOlderSecondaryMessages(callback, offset, chatState.getRole(), chatState.getRoleFriendShip(), chatState.getContact());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; cancelled pickers do nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000 || requestCode == 2000
                    || requestCode == 3000) {
                // Request codes 1000, 2000 and 3000 all return a package order id and message,
                // which are sent the same way as the package broadcast.
                String orderId = data.getStringExtra("PKG_ORDER_ID");
                String message = data.getStringExtra("PKG_MSG");
                sendPkgMessage(orderId, message);
                GameStatReporter.reportGameRoleEvent21812(gameItem.f_gameId, chatContactId);
            }
            else if (requestCode == 10000) {
                String path = ImageUtil.getPathFromUri(getActivity().getApplicationContext(), data);
                if (!TextUtils.isEmpty(path)) {
                    sendImageMessage(path);
                }
            }
            else if (requestCode == 10001) {
                // Sends the path saved in onCameraGranted when the capture started.
                sendImageMessage(cameraImagePath);
            }
            else if (requestCode == 6) {
                int index = data.getIntExtra("CHAT_IMG_SELECTED_INDEX", -1);
                // The returned index is checked against the current recent images, so -1 or a
                // stale index sends nothing.
                if (index >= 0 && index < imagePaths.size()) {
                    sendImageMessage(imagePaths.get(index));
                }
            }
        }
    }

    private void sendPkgMessage(String orderId, String message) {
        chatState.sendMoneyMessage(orderId, message,
                chatState.getRole(), chatState.getRoleFriendShip(), chatState.getContact());
    }

    @Override
    protected boolean sendImageMessage(String filePath) {
        boolean result = false;
        if (!TextUtils.isEmpty(filePath)) {
            if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
                showToast("网络不可用，请检查网络");
            } else {
                chatState.sendEmojiMessage(filePath, chatState.getRole(), chatState.getRoleFriendShip(), chatState.getContact());
                int duration = chatState.getContact().f_photoDuration;
                moreToggle.setChecked(false);
                morePanel.setVisibility(View.GONE);
                if (duration > 1 && chatState.getContact().f_belongToAdmin < 1) {
                    photoCountingDown = true;
                    GlobalPreferences.getInstance().putLong("KEY_LAST_PHOTO_SEND_TIME" + chatRoleId,
                            System.currentTimeMillis() / 1000);
                    startPhotoCountdown(duration);
                }
                result = true;
            }
        }
        return result;
    }
}
