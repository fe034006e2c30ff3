/*
 * Runs the chat panel of a live-video room: it enters the room over the network, joins its
 * instant-messaging group, and shows and sends text, emoji, dice, location, pictures and red
 * packets. onViewCreated builds the views, then enterChatRoom sends a group-online request whose
 * answer goes to bindContact. bindContact replaces the NormalChatPresenter in chatController, and
 * every send and load path goes through that presenter afterwards. When the server answers with a
 * hall of a larger parent group, groupContact holds the parent and the hall list can switch rooms.
 * A two-team cheer panel is rebuilt from cheerInfo whenever a cheer message arrives. onDestroy
 * reports the user offline, clears the unread count and leaves the group.
 */
package com.tencent.gamehelper.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.common.collection.ThreadManager;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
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
import com.tencent.gamehelper.netscene.ChangeSubLargeGroupScene;
import com.tencent.gamehelper.netscene.OfflineChatRoomMessageNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetGroupOnlineScene;
import com.tencent.gamehelper.netscene.SubLargeGroupsScene;
import com.tencent.gamehelper.netscene.SupportMatchTeamScene;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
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
import com.tencent.gamehelper.video.PlayerView;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.CustomRootLayout;
import com.tencent.gamehelper.view.HallView;
import com.tencent.gamehelper.view.OfficiallyMessageView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields used here but not declared here (inputEditText, sendButton, uiHandler, chatRoleId,
 * chatContactId, the emoji and picture panel views, the countdown flags) come from
 * BaseChatFragment, which also supplies setGroupOnline, the countdown helpers and the permission
 * callbacks this class overrides.
 */
public class PageChatFragment extends BaseChatFragment implements View.OnClickListener {
    private ListView listView;
    private TextView msgTipView;
    /**
     * Length of the tap-counting window in milliseconds. bindContact sets it from the seconds
     * value in the monitor config, for example 60 seconds gives 60000, or uses the default of
     * 60000.
     */
    private int tapWindowMillis;
    /**
     * Mirrors the presenter's suppressRefresh flag. bindContact passes it to each new presenter,
     * and updateMessageStatus overwrites it, so a replaced presenter keeps the current display
     * mode.
     */
    private boolean autoScroll = true;
    /**
     * Makes the automatic unfolding of the cheer panel happen only on the first onViewCreated of
     * this fragment instance, not when the view is created again.
     */
    private boolean firstLaunch = true;
    /**
     * True when the game parameter hasMoney equals 1. It shows the red-packet button, and
     * bindContact uses it to decide whether to preload the red-packet config.
     */
    private boolean hasMoneyPkg;
    /**
     * Hall list shared with HallView by reference. loadHallMembers replaces its contents in place,
     * and only when a fetch produced at least one hall, so an empty or failed answer keeps the
     * previous list on screen.
     */
    private List<HallChatFragment.HallItem> hallMembers = new ArrayList<>();
    /**
     * Hall button found inside the parent fragment's PlayerView. It is set only when the room has
     * a parent group and is null otherwise, so every use checks for null first.
     */
    private TextView hallButton = null;
    /**
     * Seconds to wait before retrying a full hall, read from the enter answer. A value of 0 or
     * less makes the full-hall dialogs count down from 60 instead.
     */
    private int enterDelay = 0;
    private OfficiallyMessageView officialMessageView;
    /**
     * Presenter for the room that is currently bound. bindContact shuts down the old presenter's
     * executor and replaces it on every bind, so references to it must not be cached across a room
     * switch.
     */
    private NormalChatPresenter chatController;
    /**
     * Room whose instant-messaging group was joined last. bindContact quits this group before it
     * joins the next one, so switching halls does not leave the user in two groups.
     */
    private Contact currentContact = null;
    private GameItem currentGameItem;
    private ChatMsgAdapter messageAdapter;
    /**
     * Parent group when the entered room is one of its halls; null for a standalone room.
     * hasGroupContact tests it, and session keys, the hall button, the hall list and
     * switchHallRoom all depend on it.
     */
    private Contact groupContact;
    private View chatFrame;
    private View inputFrame;
    private View connectingFrame;
    private HallView hallView;
    /**
     * Name of the hall currently shown. bindContact sets it and writes it to the hall button; the
     * hall list refresh can change it.
     */
    private String groupName;
    private PkgSendReceiver pkgReceiver;
    private View cheerUnfoldedView;
    private View cheerKeepView;
    /**
     * Latest cheer state for the match shown in the panel. Null hides both cheer panels;
     * onCheerMessage replaces it or updates it in place.
     */
    private CheerMatchInfo cheerInfo;
    /**
     * True while a 200 ms cheer panel animation is running. animateCheerPanel ignores any call
     * made in that time, and the animation's end listener clears the flag.
     */
    private boolean cheerAnimating;

    /**
     * The new info is stored at once, but the panel is redrawn on the UI thread, and only if the
     * fragment is attached and its view exists. If the view is not created yet, refreshCheerPanel
     * in onViewCreated shows the stored info later.
     */
    public void setCheerInfo(CheerMatchInfo cheerInfo) {
        this.cheerInfo = cheerInfo;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (getView() == null) {
                    return;
                }

                refreshCheerPanel();
            }
        });
    }

    /**
     * Cheer state of one match. A is the left team and B the right team. supportedTeamId equals
     * teamAId or teamBId once this user has cheered, and currentTime lets onCheerMessage drop
     * updates older than the one it holds.
     */
    public static class CheerMatchInfo {
        String eventId;
        String messageId;
        String nameA;
        String nameB;
        String logoA;
        String logoB;
        String teamAId;
        String teamBId;
        int supportA;
        int supportB;
        String supportedTeamId;
        long currentTime;
    }

    /**
     * Inflates the chat layout without attaching it to the container; the fragment framework adds
     * the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.plugin_chat_layout, null);
    }

    /**
     * The order of these steps matters. The game item must be read before setupViews, which reads
     * its parameters. setupViews must run before enterChatRoom, which shows and hides the frames
     * it looks up. The red-packet receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentGameItem = AccountMgr.getInstance().getCurrentGameInfo();
        richTextMode = true;
        // The false argument makes setupViews add the pull-to-load header to the message list.
        setupViews(view, getActivity().getIntent(), false);
        handleShareIntent(getActivity().getIntent());
        IntentFilter intentFilter = new IntentFilter("ACTION_PKG_SEND_SUCCESS_BY_LICENSE");
        pkgReceiver = new PkgSendReceiver();
        // Registered on the LocalBroadcastManager of the application context from PushManager, so
        // onDestroy must unregister it through that same context.
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).registerReceiver(pkgReceiver, intentFilter);
        enterChatRoom(getActivity().getIntent());
        onInputFocused(inputEditText);
        lastTouchTime = System.currentTimeMillis();
        registerCloseDuplicateChat();
        // Runs before the first-launch check, so the collapsed panel is already visible for any
        // cheerInfo that setCheerInfo stored before the view existed.
        refreshCheerPanel();

        // The flag is cleared before the check, so the automatic unfolding is tried at most once
        // per fragment instance, even when cheerInfo is still null.
        if (firstLaunch) {
            firstLaunch = false;
            if (cheerInfo != null) {
                // 如果之前已经支持某一个队伍了，那么也不展开。
                if (!TextUtils.equals(cheerInfo.supportedTeamId, cheerInfo.teamAId) && !TextUtils.equals(cheerInfo.supportedTeamId, cheerInfo.teamBId)) {
                    // Unfolds only when the unfolded panel is not showing yet;
                    // animateCheerPanel(true) would otherwise run its slide-in again over a
                    // visible panel.
                    if (cheerUnfoldedView.getVisibility() != View.VISIBLE) {
                        // 如果之间没有支持，并且没有展开，则动画展开。
                        animateCheerPanel(true);
                    }
                }
            }
        }
    }

    /**
     * Receives HallView's messages on the main looper. MSG_TOGGLE closes the hall list.
     * MSG_SELECT_HALL carries a HallItem: a volume of 1.0 or more counts as full and opens a retry
     * dialog, and anything below switches rooms at once. For example, 0.8 switches directly, while
     * 1.0 shows the dialog.
     */
    private Handler hallHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HallView.MSG_TOGGLE: {
                    if (hallView != null) {
                        toggleHallView();
                    }
                    break;
                }
                case HallView.MSG_SELECT_HALL: {
                    // Returns instead of breaking out of the switch when the payload is not a
                    // HallItem or the fragment has no FragmentManager; dialog.show needs a
                    // FragmentManager.
                    if (msg.obj == null || !(msg.obj instanceof HallChatFragment.HallItem) || getFragmentManager() == null) {
                        return;
                    }
                    final HallChatFragment.HallItem item = (HallChatFragment.HallItem) msg.obj;

                    // The volume is the hall's fill ratio as sent by the server. Only values of at
                    // least 1.0 are treated as full.
                    if (item.volume >= 1.0d) {
                        final CustomDialogFragment dialog = new CustomDialogFragment();
                        dialog.setTitle("提示");
                        dialog.setContent("你选择进入的" + item.contact.f_roleName + "人数已满啦，你可以继续等待重新进入或者选择其他未满的厅继续聊天哦~");
                        dialog.setCountdownEnabled(true);
                        // The countdown uses the server's enterDelay when it is positive,
                        // otherwise 60 seconds; Retry calls switchHallRoom for the same hall.
                        dialog.setCountdown(enterDelay > 0 ? enterDelay : 60);
                        dialog.setRightText("重试");
                        dialog.setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                switchHallRoom(item);
                            }
                        });
                        dialog.show(getFragmentManager(), "hall_dialog");
                    } else {
                        switchHallRoom(item);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Sends the group-online request for the room named in the intent and shows the connecting
     * frame until the answer arrives. On success it decides whether the answer is a hall of a
     * parent group and hands the room to bindContact. It does nothing when the activity intent
     * sets KEY_CHATROOM_ESTABLISH_CONNECTION to false; the extra defaults to true.
     */
    private void enterChatRoom(Intent intent) {
        final long contactId = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1);
        final long roleId = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1);
        // Reads the same extra as roleId, so chatContactId and roleId start with the same value.
        // Later code uses chatContactId as the user's own role id, for example as f_belongToRoleId
        // of the friendship record.
        chatContactId = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1);

        // The flag is read from the activity's intent, not the intent parameter. The two are the
        // same for both callers shown here.
        if (getActivity().getIntent().getBooleanExtra("KEY_CHATROOM_ESTABLISH_CONNECTION", true)) {
            chatFrame.setVisibility(View.GONE);
            inputFrame.setVisibility(View.GONE);
            connectingFrame.setVisibility(View.VISIBLE);
            TextView connectingText = (TextView) connectingFrame.findViewById(R.id.connectingtext);
            // Last hall entered under this contact, written by bindContact under the same key. It
            // is sent with the request so the server can return the user to that hall.
            long savedGroupId = GlobalPreferences.getInstance().getLong("HCI_" + contactId);
            // The game id falls back to 0 when there is no current game item. The views passed
            // after the listener let setGroupOnline switch the connecting frame back to the chat
            // frame and show the entering message.
            setGroupOnline("" + roleId, contactId, (currentGameItem != null ? currentGameItem.f_gameId : 0), new OnNetEndListener() {
                @Override
                public void onNetEnd(int errCode, int errSubCode, String message, JSONObject result, Object scene) {
                    // Any error code, sub-code or missing result leaves the connecting state as
                    // setGroupOnline set it, and no room is bound.
                    if (errCode == 0 && errSubCode == 0 && result != null) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            Contact contact = Contact.parseGroupContact(data);
                            // Stored for later full-hall dialogs. optInt gives 0 when the field is
                            // missing, which makes those dialogs fall back to 60 seconds.
                            enterDelay = data.optInt("enterDelay");
                            if (contact != null) {
                                // A room id different from the requested contactId means the
                                // request named a parent group and the server placed the user in
                                // one of its halls. The parent is then read from the local
                                // ContactManager; a matching id means a standalone room with no
                                // parent.
                                if (contact.f_roleId != contactId) {
                                    groupContact = ContactManager.getInstance().getContact(contactId);
                                    // The upgrade dialog is shown only if updateGroupShipType
                                    // reports a change and the fragment is still attached, since
                                    // the answer can arrive after the user has left.
                                    if (updateGroupShipType(groupContact, chatContactId) && getActivity() != null) {
                                        showChatRoomUpgradeDialog();
                                    }
                                } else {
                                    groupContact = null;
                                    if (updateGroupShipType(contact, chatContactId) && getActivity() != null) {
                                        showChatRoomUpgradeDialog();
                                    }
                                }
                                // The group info used by messages is set up from the room and its
                                // parent (null for a standalone room) before bindContact creates
                                // the presenter that produces those messages.
                                MsgInfo.initGroupInfoByGroup(contact, groupContact);
                                bindContact(contact);
                                // The hall button and room count live in the parent fragment's
                                // PlayerView, so this block does nothing when the fragment is not
                                // nested or the parent has no view.
                                Fragment parentFragment = getParentFragment();
                                if (parentFragment != null && parentFragment.getView() != null) {
                                    PlayerView playerView = (PlayerView) parentFragment.getView().findViewById(R.id.live_video);
                                    if (playerView != null) {
                                        playerView.setTotalCount(contact.f_friendGroupCountStr);
                                        TextView hallBtn = (TextView) playerView.findViewById(R.id.live_hall_btn);
                                        // The hall button is wired only for rooms with a parent
                                        // group. Otherwise the field is cleared and the button is
                                        // hidden, so a stale button from an earlier room cannot
                                        // open the hall list.
                                        if (hasGroupContact() && hallBtn != null) {
                                            hallButton = hallBtn;
                                            hallButton.setText(groupName);
                                            hallButton.setVisibility(View.VISIBLE);
                                            hallButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    toggleHallView();
                                                }
                                            });
                                        } else {
                                            hallButton = null;
                                            if (hallBtn != null) {
                                                hallBtn.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }, chatFrame, connectingFrame, connectingText,
                    inputFrame, "正在进入聊天室……", savedGroupId, 0);
        }
    }

    /**
     * Runs the whole enter flow again. Because currentContact is already set, the resulting
     * bindContact first quits the previously joined group and then joins again.
     */
    @Override
    protected void onAppReturnedToFront() {
        enterChatRoom(getActivity().getIntent());
    }

    /**
     * Restores the send cooldowns from stored send times, once a room is bound. For example, with
     * f_duration 30, a last send stored at second 1000 and now at second 1010, the interval is 10
     * and a 20-second countdown starts with text sending disabled. A zero or negative remainder
     * enables sending again.
     */
    @Override
    public void onResume() {
        super.onResume();

        // isChatReady is false until bindContact has set the contact, friendship and role, so a
        // resume before the room answer only calls the base class.
        if (isChatReady()) {

            if (chatController != null) {
                // Applies the presenter's role again so the views match the role after the
                // fragment returns to the front.
                applyReceivedRole(chatController.getRole());
            }
            if (chatController != null && chatController.getContact() != null) {
                // Send times are stored in seconds under keys that end with the room id. They are
                // written by the send button and by sendImageMessage, so each room has its own
                // cooldown.
                long lastTime = GlobalPreferences.getInstance().getLong("KEY_LAST_SEND_TIME" + chatRoleId);
                long interval = System.currentTimeMillis() / 1000 - lastTime;

                int duration;

                // 判断文字发送是否被冻结。
                duration = (int) (chatController.getContact().f_duration - interval);
                // The cast to int of the remaining seconds comes after the long subtraction, so
                // only the remainder has to fit in an int.
                if (duration > 0) {
                    messageCountingDown = true;
                    startMessageCountdown(duration);
                    textSendEnabled = false;
                } else {
                    messageCountingDown = false;
                    sendButton.setText("发送");
                    // The send button is enabled only with text in the input and the picture panel
                    // hidden, the same rule the picture toggle uses when it closes the panel.
                    if (inputEditText.getText().length() > 0 && morePanel.getVisibility() != View.VISIBLE) {
                        sendButton.setEnabled(true);
                    }
                    textSendEnabled = true;
                }
                // The picture cooldown works like the text one, but uses f_photoDuration and the
                // picture send-time key.
                lastTime = GlobalPreferences.getInstance().getLong("KEY_LAST_PHOTO_SEND_TIME" + chatRoleId);
                interval = System.currentTimeMillis() / 1000 - lastTime;
                // 判断图片发送是否被冻结。
                duration = (int) (chatController.getContact().f_photoDuration - interval);
                if (duration > 0) {
                    photoCountingDown = true;
                    startPhotoCountdown(duration);
                    photoSendEnabled = false;
                } else {
                    photoCountingDown = false;
                    photoSendButton.setText("发送");
                    photoSendEnabled = true;
                    // The picture send button is re-enabled only when a recent picture is still
                    // selected in the adapter.
                    if (!TextUtils.isEmpty(this.chatInputAdapter.getSelectedPath())) {
                        photoSendButton.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Clears both countdown flags when the fragment stops; onResume works out the remaining time
     * again from the stored send times.
     */
    @Override
    public void onStop() {
        super.onStop();
        messageCountingDown = false;
        photoCountingDown = false;
    }

    /**
     * Looks up and wires every view of the chat page: message list, input, emoji pager, picture
     * panel, cheer panels, frames and function buttons. The header added to the list takes
     * position 0, so message i sits at list position i + 1; the scroll code at the unread tip and
     * in notifyRangeChanged adds 1 for this reason.
     */
    private void setupViews(View frameView, Intent intent, boolean hasTopRefresh) {
        refreshChatView();
        unreadCountView = msgTipView = (TextView) frameView.findViewById(R.id.msg_tip_num);
        msgTipView.setOnClickListener(this);
        chatListView = listView = (ListView) frameView.findViewById(R.id.listview);
        // hasMoreTop is set to true here so the base class's top scroll listener can load older
        // pages through loadMoreMessages.
        if (!hasTopRefresh) {
            hasMoreTop = true;
            View refreshView = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.chat_refresh, null);
            listView.addHeaderView(refreshView);
        }
        messageAdapter = new ChatMsgAdapter();
        listView.setAdapter(messageAdapter);
        listView.setOnScrollListener(topScrollListener);
        // Any touch on the list closes the panels and the keyboard. Returning false leaves the
        // touch to the list, so scrolling still works.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAllPanels();
                SoftKeyboardUtils.hideKeyboard(inputEditText);
                return false;
            }
        });

        inputEditText = (EditText) frameView.findViewById(R.id.chat_msg_input);
        inputEditText.setOnClickListener(this);
        inputEditText.setOnKeyListener(keyListener);
        inputEditText.addTextChangedListener(emojiTextWatcher);

        sendButton = (TextView) frameView.findViewById(R.id.chat_action_send);
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(false);

        emojiPager = (ViewPager) frameView.findViewById(R.id.tgt_chat_emoji_viewpager);
        emojiIndicator = (CirclePageIndicator) frameView.findViewById(R.id.tgt_chat_emoji_indicator);
        emojiToggle = (CheckBox) frameView.findViewById(R.id.function_emoji);
        emojiToggle.setOnClickListener(this);
        emojiPanel = frameView.findViewById(R.id.tgt_chat_emoji_view);

        photoButton = (ImageView) frameView.findViewById(R.id.function_pkg);

        // The keyboard listener goes on a layout found in the activity, not in this fragment's
        // view, so the activity's layout must contain chat_layout_view.
        CustomRootLayout rootLayout = (CustomRootLayout) getActivity().findViewById(R.id.chat_layout_view);
        rootLayout.setKeyboardListener(touchListener);
        addPhotoIcon = (ImageView) frameView.findViewById(R.id.function_open_black);

        // The game parameters are a JSON string. hasMoney equal to 1 shows the red-packet button
        // and canSponsorBattle equal to 1 shows the battle button. A JSONException stops the
        // parsing and leaves any button not yet shown hidden.
        if (currentGameItem != null) {
            try {
                JSONObject json = new JSONObject(currentGameItem.f_param);
                hasMoneyPkg = json.optInt("hasMoney") == 1;
                if (hasMoneyPkg) {
                    photoButton.setVisibility(View.VISIBLE);
                    photoButton.setOnClickListener(this);
                    frameView.findViewById(R.id.ll_pkg_view).setVisibility(View.VISIBLE);
                }

                // This button's view is kept in addPhotoIcon, and its clicks reach the
                // function_open_black case, which opens the battle dialog.
                if (json.optInt("canSponsorBattle") == 1) {
                    frameView.findViewById(R.id.ll_open_black).setVisibility(View.VISIBLE);
                    addPhotoIcon.setOnClickListener(this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // enterChatRoom swaps these three frames: the connecting frame is shown while the room
        // request is pending.
        chatFrame = frameView.findViewById(R.id.chat_frame);
        inputFrame = frameView.findViewById(R.id.input_frame);
        connectingFrame = frameView.findViewById(R.id.connecting);

        cheerUnfoldedView = frameView.findViewById(R.id.live_cheer_unfloded);
        cheerKeepView = frameView.findViewById(R.id.live_cheer_keep);

        // Tapping the unfolded panel collapses it. Tapping the collapsed bar toggles between the
        // two states, depending on whether the unfolded panel is visible.
        cheerUnfoldedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateCheerPanel(false);
            }
        });

        cheerKeepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cheerUnfoldedView.getVisibility() == View.VISIBLE) {
                    animateCheerPanel(false);
                } else {
                    animateCheerPanel(true);
                }
            }
        });
        frameView.findViewById(R.id.function_camera).setOnClickListener(this);
        frameView.findViewById(R.id.function_pic).setOnClickListener(this);

        frameView.findViewById(R.id.chat_photo_store).setOnClickListener(this);
        frameView.findViewById(R.id.function_distance).setOnClickListener(this);
        frameView.findViewById(R.id.chat_emoji_dice).setOnClickListener(this);

        photoSendButton = (TextView) frameView.findViewById(R.id.chat_pic_send);
        photoSendButton.setOnClickListener(this);
        photoSendButton.setEnabled(false);

        // This is the same view that got this fragment as click listener a few lines above, and
        // its clicks reach the function_pic case.
        moreToggle = (CheckBox) frameView.findViewById(R.id.function_pic);
        moreToggle.setOnClickListener(this);

        morePanel = frameView.findViewById(R.id.ll_recent_img_view);
        shortcutList = (HorizontalListView) frameView.findViewById(R.id.hlv_recent_pic);
        headerView = frameView.findViewById(R.id.hlv_recent_pic_empty);
        shortcutList.setDividerWidth(DisplayUtils.dipToPx(getActivity().getApplicationContext(), 3));
        // The image path list is shared by reference with the recent-picture adapter. The
        // presenter fills it in loadRecentImages, and result code 6 reads an index from it.
        imagePaths = new ArrayList<String>();
        chatInputAdapter = new RecentPicAdapter(getActivity().getApplicationContext(), imagePaths);

        chatInputAdapter.setSelectListener(inputCallback);
        shortcutList.setAdapter(chatInputAdapter);
        shortcutList.setOnItemClickListener(imagePreviewListener);

        // The focus and send-limit watchers are attached last, after the send button and the
        // picture panel they update exist.
        inputEditText.setOnFocusChangeListener(focusChangeListener);
        inputEditText.addTextChangedListener(sendLimitWatcher);
    }

    /**
     * Replaces the action bar content with the group chat bar. The back and settings buttons go to
     * this fragment's onClick, and titleText is filled later by setTitleText in bindContact.
     */
    @Override
    public void refreshChatView() {
        ActionBar bar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            View actionBar = LayoutInflater.from(getActivity()).inflate(R.layout.chat_action_bar_group, null);
            actionBar.findViewById(R.id.chat_action_back).setOnClickListener(this);
            actionBar.findViewById(R.id.chat_action_set).setOnClickListener(this);
            titleText = (TextView) actionBar.findViewById(R.id.chat_title_nickname);
            bar.setCustomView(actionBar);
            bar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * This check tells the two kinds of room apart: a hall of a parent group, or a standalone
     * room.
     */
    private boolean hasGroupContact() {
        return groupContact != null;
    }

    /**
     * Makes the given room the current one. It leaves the previous instant-messaging group and
     * joins the new one, replaces the presenter, writes the friendship record, then loads messages
     * and resets the session unread count. It also loads emojis, the red-packet config, the tap
     * monitor settings, offline messages and official messages. It finishes the activity when the
     * contact is null, and also when no valid role exists for chatContactId.
     */
    private void bindContact(Contact contact) {
        if (getActivity() == null) {
            // the room's answer can come after the user has left it
            return;
        }
        if (contact == null) {
            getActivity().finish();
            return;
        }
        // The quit and join callbacks are empty, so the result of either group call has no effect
        // on the flow that follows.
        if (currentContact != null) {
            TIMGroupManager.getInstance().quitGroup("" + currentContact.f_roleId, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) { }
                @Override
                public void onSuccess() { }
            });
        }
        // currentContact is set before the join, so the next bindContact quits this group even if
        // the join has not finished yet.
        currentContact = contact;
        setTitleText(contact.f_roleName);
        TIMGroupManager.getInstance().applyJoinGroup("" + contact.f_roleId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) { }
            @Override
            public void onSuccess() { }
        });
        // The old presenter's executor is shut down before the new presenter is created, so work
        // queued for the previous room stops.
        if (chatController != null) {
            chatController.shutdownExecutor();
        }
        // For a hall, the room is linked to its parent and stored. Its id is saved under the
        // parent's HCI_ key, and enterChatRoom sends that id to return the user to this hall next
        // time.
        if (hasGroupContact()) {
            contact.f_parentGroupId = groupContact.f_roleId;
            ContactStorage.getInstance().addOrUpdate(contact);
            groupName = contact.f_roleName;
            if (hallButton != null && !TextUtils.isEmpty(groupName)) {
                hallButton.setText(groupName);
            }
            GlobalPreferences.getInstance().putLong("HCI_" + groupContact.f_roleId, contact.f_roleId);
        }

        // A new presenter is created for every room, so any state it holds (messages, unread
        // count) starts empty after a hall switch.
        chatController = new NormalChatPresenter(this);
        chatRoleId = contact.f_roleId;
        chatController.setContact(contact);
        RoleFriendShip roleFriendShip = new RoleFriendShip();
        // The friendship record ties the user's role (chatContactId) to the room (chatRoleId) and
        // is stored before the presenter receives it.
        roleFriendShip.f_belongToRoleId = chatContactId;
        roleFriendShip.f_roleId = chatRoleId;
        // The ship type depends on whether the room is a sub-hall of a parent group or a
        // standalone room; a room entered as itself (no hall) keeps the type it was opened with.
        RoleFriendShip kept = RoleFriendShipManager.getInstance().getShipByRoleContact(chatContactId, chatRoleId);
        if (kept != null && !hasGroupContact()) {
            roleFriendShip.f_type = kept.f_type;
        } else if (hasGroupContact()) {
            roleFriendShip.f_type = 12;
        } else {
            roleFriendShip.f_type = 6;
        }
        RoleFriendShipStorage.getInstance().addOrUpdate(roleFriendShip);
        chatController.setContact(contact);
        chatController.setRoleFriendShip(roleFriendShip);
        // Carries the current display mode over to the new presenter; updateMessageStatus reads it
        // back through getSuppressRefresh.
        chatController.setSuppressRefresh(autoScroll);
        Role role = RoleManager.getInstance().getRoleByRoleId(chatContactId);
        // A role id of -1 is handled like a missing role: the else branch finishes the activity.
        if (role != null && role.f_roleId != -1) {
            chatController.setRole(role);
            messageAdapter.setRoleShip(roleFriendShip);
            applyReceivedRole(role);
            // Loads the latest 20 messages. When the callback reports that no older messages
            // exist, the header's refresh frame and progress bar are hidden and further top
            // loading stops.
            chatController.loadLatestMessages(new BaseChatPresenter.MessageLoadCallback() {
                @Override
                public void onResult(boolean noMore) {
                    if (noMore) {
                        hasMoreTop = false;
                        listView.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
                        listView.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
                    }
                }
            }, chatController.getRole(), chatController.getRoleFriendShip(), chatController.getContact(), 20);

            Session session;
            // Group types that map to a chat group or a self group use session kind 10 keyed by
            // game id; all others use kind 0 keyed by role id. onDestroy uses the same split
            // through clearSessionNewMsg.
            int shipType = RoleFriendShip.getGroupShipType(contact.f_groupType, true);
            if (contact.f_groupType > 0 && (RoleFriendShip.isChatGroup(shipType) || RoleFriendShip.isSelfGroup(shipType))) {
                session = SessionMgr.getInstance().getSession(10, contact.f_roleId, role.f_gameId);
            } else {
                session = SessionMgr.getInstance().getSession(0, contact.f_roleId, role.f_roleId);
            }
            if (session != null) {
                session.f_newMsg = 0;
                SessionStorage.getInstance().update(session, true);
            }

            emojiPages = EmojiManager.getInstance(PushManager.getInstance().getContext()).load().getPages();
            emojiPager.setAdapter(new EmojiPagerAdapter(emojiPages, emojiClickListener, PushManager.getInstance().getContext()));
            emojiIndicator.setViewPager(emojiPager);
            // 首次进聊天室自动弹出发红包框
            if (GlobalPreferences.getInstance().hasKey(role.f_gameId + "PKG_MONEY_JSON")) {
                // do nothing
            } else if (hasMoneyPkg) {
                // Runs only when no red-packet config is stored for this game and the game allows
                // red packets. It passes false where the button click passes true.
                loadPkgMoneyConfig(currentGameItem, false, 1, role, chatRoleId, chatController.getRoleFriendShip(), chatController.getContact());
            }

            // The monitor config is four dash-separated integers: window seconds, minimum taps,
            // ratio percent and tap limit. For example, "60-50-20-300" gives 60000 ms, 50, 20 and
            // 300, the same values as the defaults used when the string is empty.
            String monitorConfig = GlobalPreferences.getInstance().getString("KEY_CHAT_CLICK_MONITOR_CONFIG");
            if (TextUtils.isEmpty(monitorConfig)) {
                tapWindowMillis = 60000;
                tapMinCount = 50;
                tapRatioPercent = 20;
                tapCountLimit = 300;
            } else {
                // Each of the four parts must be an integer and all four must be present, since
                // they are read by index 0 to 3.
                String[] results = monitorConfig.split("-");
                tapWindowMillis = Integer.valueOf(results[0]) * 1000;
                tapMinCount = Integer.valueOf(results[1]);
                tapRatioPercent = Integer.valueOf(results[2]);
                tapCountLimit = Integer.valueOf(results[3]);
            }

            // 更新离线消息
            if (chatController != null && chatController.getContact() != null && chatController.getRoleFriendShip() != null) {
                // Requests the room's offline messages by the room id held in the friendship
                // record.
                OfflineChatRoomMessageNetScene offlineChatRoomMessageNetScene = new OfflineChatRoomMessageNetScene(chatController.getRoleFriendShip().f_roleId);
                SceneCenter.getInstance().send(offlineChatRoomMessageNetScene);
            }

            // 上报进入聊天室
            if (chatController != null && chatController.getRoleFriendShip() != null && chatController.getContact() != null) {
                Contact oneContact = chatController.getContact();
                int gameId = currentGameItem == null ? 0 : currentGameItem.f_gameId;
                // Reports entry into the room with the game id, 0 when there is no current game
                // item.
                GameStatReporter.reportGameEvent21427(gameId, oneContact.f_roleId);
            }
            // 加载未读的官方消息
            if (chatController != null && chatController.getContact() != null && chatController.getRoleFriendShip() != null) {
                loadUnreadOfficialMessages();
            }
            // 唤醒系统长连接
            ClientLongConnectionService.startConnectChatRoom(PushManager.getInstance().getContext());
        } else {
            // A missing or invalid role ends the chat activity instead of showing a room that
            // cannot send.
            getActivity().finish();
        }
    }

    /**
     * Handles every button of the action bar, input bar and function panels. Most cases read
     * chatController without a null check, so they need bindContact to have run first.
     */
    @Override
    public void onClick(View v) {
        final int viewID = v.getId();
        switch (viewID) {
            case R.id.chat_action_back:
                getActivity().finish();
                break;
            case R.id.chat_action_set:
                // the settings hand back EXIT_BY_DISSOLVE_SELF_GROUP once the group is left or dissolved
                startActivityForResult(new Intent(getActivity(), ChatSettingActivity.class).putExtra("chat_group_id", chatRoleId), 7);
                break;
            case R.id.chat_action_send: {
                // A negative f_duration means speaking is blocked for non-admins (f_belongToAdmin
                // below 1). A duration above 1 second starts a cooldown after a send, and the
                // stored send time lets onResume pick the cooldown up again.
                int duration = chatController.getContact().f_duration;
                if (duration < 0 && chatController.getContact().f_belongToAdmin < 1) {
                    showToast("暂时无法发言哦");
                    break;
                }

                String content = inputEditText.getText().toString();
                // The emoji span lists and the input are cleared only when the send succeeds, so
                // text stays in the input when the network is down.
                if ((sendTextMessage(toPlainText(content, emojiSpans), emojiSpans, 1))) {
                    emojiSpansSnapshot.clear();
                    emojiSpans.clear();
                    inputEditText.setText("");
                    // Admins and durations of 0 or 1 skip the cooldown, so no send time is stored
                    // for them.
                    if (duration > 1 && chatController.getContact().f_belongToAdmin < 1) {
                        messageCountingDown = true;
                        GlobalPreferences.getInstance().putLong("KEY_LAST_SEND_TIME" + chatRoleId, System.currentTimeMillis() / 1000);
                        startMessageCountdown(duration);
                    }

                    //发送完毕， 关闭键盘
                    SoftKeyboardUtils.hideKeyboard(inputEditText);

                    //若ToggleButton为checked状态需手动将其设置为unchecked，且隐藏表情面板
                    if (emojiPanel.getVisibility() == View.VISIBLE) {
                        emojiPanel.setVisibility(View.GONE);
                        emojiToggle.setChecked(false);
                        // Selecting the adapter's count moves the list to its end; the header
                        // makes the count one larger than the number of messages.
                        listView.setSelection(listView.getAdapter().getCount());
                    }
                }

                break;
            }
            case R.id.chat_emoji_dice: {
                rollDice();
                break;
            }
            case R.id.chat_msg_input: {
                // Typing into the input unchecks the emoji toggle so its state follows the
                // keyboard.
                if (emojiToggle.isChecked()) {
                    emojiToggle.setChecked(false);
                }
                break;
            }
            case R.id.function_emoji: {
                // When the emoji panel is visible, only the keyboard is requested. Otherwise the
                // keyboard and the picture panel close and the emoji panel opens. The click is
                // reported in both cases.
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    SoftKeyboardUtils.showKeyboard(inputEditText);
                } else {
                    SoftKeyboardUtils.hideKeyboard(inputEditText);
                    moreToggle.setChecked(false);
                    morePanel.setVisibility(View.GONE);

                    emojiPanel.setVisibility(View.VISIBLE);
                    emojiToggle.setChecked(true);
                }

                // Reports the emoji click with the current game id, or 0 when no game item exists.
                int gameId = currentGameItem == null ? 0 : currentGameItem.f_gameId;
                GameStatReporter.reportGameEvent21426(gameId);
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
            case R.id.function_pic: {
                // Function limit 1 controls the picture panel and 2 the camera. The toggle is
                // unchecked on refusal because the click has already checked it.
                if (!RoleManager.getInstance().checkFunctionLimit(1, chatController.getRole())) {
                    String resultString = getResources().getString(R.string.function_limit);
                    showToast(resultString);
                    moreToggle.setChecked(false);
                    break;
                }
                // The panel's visibility decides whether the click opens or closes it; the
                // toggle's checked state is not read here.
                if (morePanel.getVisibility() == View.GONE) {

                    // 隐藏键盘
                    SoftKeyboardUtils.hideKeyboard(inputEditText);
                    //隐藏表情
                    emojiPanel.setVisibility(View.GONE);
                    emojiToggle.setChecked(false);

                    morePanel.setVisibility(View.VISIBLE);
                    // The text send button stays disabled while the picture panel is open; closing
                    // the panel enables it again only when there is text and textSendEnabled is
                    // true.
                    sendButton.setEnabled(false);
                    // The presenter fills the shared imagePaths list and the adapter. The list
                    // size right after the call decides between the thumbnail strip and the empty
                    // placeholder.
                    chatController.loadRecentImages(getActivity().getApplicationContext(), imagePaths, chatInputAdapter);

                    if (imagePaths.size() == 0) {
                        shortcutList.setVisibility(View.GONE);
                        headerView.setVisibility(View.VISIBLE);
                    } else {
                        shortcutList.setVisibility(View.VISIBLE);
                        headerView.setVisibility(View.GONE);
                    }
                } else if (morePanel.getVisibility() == View.VISIBLE) {
                    // 当文字框中有内容且是当前可发送时才将发送文字按钮设置成可用状态
                    if (inputEditText.getText().length() > 0 && textSendEnabled) {
                        sendButton.setEnabled(true);
                    }
                    morePanel.setVisibility(View.GONE);
                    SoftKeyboardUtils.showKeyboard(inputEditText);
                }
                break;
            }
            case R.id.function_camera: {
                // The camera needs three checks to pass: the function limit, permission to send
                // pictures in this room, and no picture cooldown. Only then is the camera
                // permission requested, and onCameraGranted continues from there.
                if (!RoleManager.getInstance().checkFunctionLimit(2, chatController.getRole())) {
                    String resultString = getResources().getString(R.string.function_limit);
                    showToast(resultString);
                    break;
                }
                // canSendPhoto comes from the base class and is checked before the cooldown, so a
                // room that blocks pictures shows its own message.
                if (!canSendPhoto()) {
                    showToast("暂时无法发送图片哦");
                    break;
                }

                // photoDelaySeconds, kept by the base class countdown, is the number shown in the
                // wait message.
                if (!photoSendEnabled) {
                    showToast(photoDelaySeconds + "秒后才能继续发图哦");
                    break;
                }

                hideAllPanels();
                requestCameraPermission();
                break;
            }
            case R.id.function_pkg: {
                hideAllPanels();
                // Passing true loads the red-packet config for the click, unlike the automatic
                // preload in bindContact. The report is sent only when a friendship record exists.
                loadPkgMoneyConfig(currentGameItem, true, 1, chatController.getRole(), chatRoleId, chatController.getRoleFriendShip(), chatController.getContact());
                if (chatController.getRoleFriendShip() != null) {
                    // 上报玩家点击打开游戏红包ICON
                    GameStatReporter.reportGameRoleEvent21802(currentGameItem.f_gameId, chatContactId);
                }
                break;
            }
            case R.id.chat_photo_store: {
                // The album path has the same two checks as the camera, but no function-limit
                // check.
                if (!canSendPhoto()) {
                    showToast("暂时无法发送图片哦");
                    break;
                }

                if (!photoSendEnabled) {
                    showToast(photoDelaySeconds + "秒后才能继续发图哦");
                    break;
                }

                // openAlbum is given this fragment, so the picked image comes back through
                // onActivityResult.
                chatController.openAlbum(getActivity(), this, true);
                hideAllPanels();

                break;
            }
            case R.id.chat_pic_send: {
                // Sends the thumbnail selected in the picture panel and then clears the selection,
                // so the same picture is not sent twice by accident.
                String path = chatInputAdapter.getSelectedPath();
                if (TextUtils.isEmpty(path)) {
                    showToast("请选择图片");
                } else {
                    sendImageMessage(path);
                    chatInputAdapter.clearSelection();
                }
                break;
            }
            case R.id.msg_tip_num: {
                // Scrolls to the newest message. With n messages the last one is at list position
                // (n - 1) + 1 because of the header; for example, 30 messages give position 30.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (chatController != null && chatController.getMessages() != null && listView != null) {
                            // Writing size - 1 + 1 keeps the two parts visible: the last message
                            // index, plus 1 for the header view.
                            int pos = chatController.getMessages().size() - 1 + 1;
                            listView.setSelectionFromTop(pos, 0);
                        }
                    }
                };
                // 延时多次滚动到列表底部
                uiHandler.postDelayed(r, 10);
                uiHandler.postDelayed(r, 50);
                uiHandler.postDelayed(r, 100);
                msgTipView.setVisibility(View.GONE);
                // Clicking the tip counts as reading everything, so the presenter's unread count
                // is reset together with the hidden tip.
                chatController.setUnreadCount(0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The location message goes through the presenter with the current role, friendship and room;
     * the false argument is passed on as given.
     */
    @Override
    public void onLocationGranted() {
        chatController.sendLocationMessage((BaseActivity) getActivity(), chatController.getRole(), chatController.getRoleFriendShip(), chatController.getContact(), false);
    }

    /**
     * The path of the capture file is kept so that result code 10001 can send the photo once the
     * camera returns.
     */
    @Override
    public void onCameraGranted() {
        super.onCameraGranted();
        cameraImagePath = chatController.startCaptureImage(getActivity(), this, true);
    }

    /**
     * The dice roll is sent only when a presenter exists, but the panels are closed in either
     * case.
     */
    protected void rollDice() {
        if (chatController != null) {
            chatController.sendDiceRoll();
            if (inputEditText != null) {
                SoftKeyboardUtils.hideKeyboard(inputEditText);
            }
        }
        hideAllPanels();
    }

    /** The player asks for the new-message tip to be brought up to date. */
    public void refreshNewMsgTip() {
        notifyNewMessage(0);
    }

    /** The player asks for the room's unread official messages to be shown. */
    public void showUnreadOfficialMessages() {
        loadUnreadOfficialMessages();
    }

    /**
     * Reads the room's unread official messages on a worker thread and shows them on the UI
     * thread. Each call with a non-empty result inflates and adds a new message view, unlike
     * addMessages, which reuses the existing one.
     */
    private void loadUnreadOfficialMessages() {
        // The database read runs on ThreadManager's thread, so the presenter is checked again
        // there: it can have been replaced or torn down since the call.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The friendship record supplies both ids for the lookup: the room id and the
                // user's role id.
                if (chatController == null || chatController.getRoleFriendShip() == null) {
                    return;
                }
                final List<MsgInfo> messages = ChatMsgHelper.loadUnreadOfficialMsgs(chatController.getRoleFriendShip().f_roleId, chatController.getRoleFriendShip().f_belongToRoleId);
                // View changes must happen on the UI thread, so the result is handed back through
                // uiHandler.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messages != null && messages.size() > 0) {
                            addOfficialMessageView(messages);
                        }
                    }
                });
            }
        });
    }

    // page中添加官方消息列表
    @Override
    public void addMessages(List<MsgInfo> messages) {
        // An empty or null list leaves the current official message view as it is. Once the view
        // exists, it is made visible again and its messages are replaced instead of a new view
        // being inflated.
        if (messages != null && messages.size() > 0) {
            if (officialMessageView == null) {
                addOfficialMessageView(messages);
            } else {
                officialMessageView.setVisibility(View.VISIBLE);
                officialMessageView.setMessages(messages);
            }
        }
    }

    /**
     * Each message the adapter binds is also passed to the parent fragment's PlayerView, together
     * with its position. Nothing is forwarded when the fragment is not nested.
     */
    @Override
    public void onMsgItemBound(MsgInfo msgInfo, int position) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null || parentFragment.getView() == null) {
            return;
        }
        // The player is looked up again on every bind, so a player that has been removed is simply
        // skipped.
        PlayerView playerView = (PlayerView) parentFragment.getView().findViewById(R.id.live_video);
        if (playerView != null) {
            playerView.appendDanmu(msgInfo, position);
        }
    }

    /**
     * Inflates the official message view and adds it at full width to the activity's chat_frame.
     * Nothing is done when the fragment is detached or has no view.
     */
    @SuppressLint("InflateParams")
    private void addOfficialMessageView(List<MsgInfo> messages) {
        if (getActivity() == null || getView() == null) {
            return;
        }
        // The field is replaced before the view is attached, so addMessages afterwards updates
        // this newest view.
        officialMessageView = (OfficiallyMessageView) LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.officially_message_layout, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container is looked up in the activity. If it is not found, the view is still
        // created and filled but never shown.
        ViewGroup content = (ViewGroup) getActivity().findViewById(R.id.chat_frame);
        if (content != null) {
            content.addView(officialMessageView, lp);
        }
        officialMessageView.appendMessages(messages);
    }

    /**
     * Refreshes all message rows, then scrolls to the given message plus 1 for the header. A
     * negative position only refreshes. Reaching the last message while unread messages exist
     * hides the tip; for example, with 30 messages a toPosition of 29 clears it.
     */
    @Override
    public void notifyRangeChanged(int type, int toPosition, int offset) {
        updateMessageStatus(autoScroll);
        if (toPosition >= 0) {
            listView.setSelectionFromTop(toPosition + 1, offset);
            int count = chatController.getMessages().size();
            // The unread count is cleared only when the target is the final message and the count
            // is positive, so jumps to older messages keep the tip.
            if (count != 0 && (chatController.getUnreadCount() > 0 && (count - 1) == toPosition)) {
                msgTipView.setVisibility(View.GONE);
                chatController.setUnreadCount(0);
            }
        }
    }

    /**
     * Shows the presenter's unread count on the tip, capped at 99+; for example, 120 shows "99+"
     * and 5 shows "5". A count of 0, or no presenter, hides the tip. The type argument is not
     * read.
     */
    @Override
    public void notifyNewMessage(int type) {
        if (chatController != null && chatController.getUnreadCount() > 0) {
            msgTipView.setVisibility(View.VISIBLE);
            // Counts above 99 show a fixed label so the tip keeps its size.
            if (chatController.getUnreadCount() > 99) {
                msgTipView.setText("99+");
            } else {
                msgTipView.setText(""+chatController.getUnreadCount());
            }
        } else {
            msgTipView.setVisibility(View.GONE);
        }
        return;
    }

    @Override
    public boolean isPositionVisible(int position) {
        return loadingTop;
    }

    /**
     * Tears the room down in this order: offline report, executor shutdown, receiver removal,
     * session unread reset, group quit, then an optional relaunch. finishedByDuplicate skips the
     * offline report and the group quit. needRelaunch skips them as well and starts the chat again
     * at the end.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 房间重复登录不调用setOnlineScene
        if (!finishedByDuplicate) {
            // 退出gidChatRoom
            if (chatController != null && chatController.getContact() != null && chatController.getRoleFriendShip() != null && !needRelaunch) {
                // The offline report covers every local role that has a friendship with this room,
                // not only the current one.
                Contact contact = chatController.getContact();
                // No report is sent when the manager has no friendships for the room.
                List<RoleFriendShip> list = RoleFriendShipManager.getInstance().getShipByContact(contact.f_roleId);
                if (list != null && list.size() > 0) {
                    // Role ids are joined with "|". For example, roles 11 and 22 give "11|22".
                    StringBuilder goal = new StringBuilder("");
                    for (int i = 0; i < list.size(); i++) {
                        goal.append(list.get(i).f_belongToRoleId);
                        if (i < list.size() - 1) {
                            goal.append("|");
                        }
                    }
                    // The trailing zeros and 0L are passed to SetGroupOnlineScene as given; the
                    // game id falls back to 0 without a game item.
                    SetGroupOnlineScene scene = new SetGroupOnlineScene(goal.toString(), contact.f_roleId, 0, 0,
                            currentGameItem != null ? currentGameItem.f_gameId : 0, 0L, 0);
                    SceneCenter.getInstance().send(scene);
                }
            }
        }

        // Shut down in onDestroy as well as in bindContact, so the last presenter's executor also
        // stops.
        if (chatController != null) {
            chatController.shutdownExecutor();
        }
        // Any exception from unregistering is logged instead of thrown, so the rest of the
        // teardown still runs.
        try {
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).unregisterReceiver(pkgReceiver);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        // With a parent group, the session being cleared is the parent's, not the hall's.
        long targetId = chatRoleId;
        if (hasGroupContact()) {
            targetId = groupContact.f_roleId;
        }
        // Uses the same session split as bindContact: kind 10 keyed by game id for chat and self
        // groups when a game item exists, and kind 0 keyed by the user's role otherwise.
        if (chatController != null && chatController.getRoleFriendShip() != null && (RoleFriendShip.isChatGroup(chatController.getRoleFriendShip()) || RoleFriendShip.isSelfGroup(chatController.getRoleFriendShip())) && currentGameItem != null) {
            clearSessionNewMsg(10, targetId, currentGameItem.f_gameId);
        } else {
            clearSessionNewMsg(0, targetId, chatContactId);
        }

        // 直播间重新进入的房间多处退出房间，除了finish外都要处理
        if (!finishedByDuplicate && !needRelaunch) {
            TIMGroupManager.getInstance().quitGroup("" + chatRoleId, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess() {

                }
            });
        }

        // A relaunch needs a bound room and a live activity intent. It reopens the chat with the
        // same ids, friendship and share bundle taken from the old intent.
        if (needRelaunch && chatController != null && chatController.getContact() != null && chatController.getRoleFriendShip() != null
                && getActivity() != null && getActivity().getIntent() != null) {
            ChatActivity.startShipChat(getActivity(), chatContactId, chatRoleId,
                    getActivity().getIntent().getLongExtra("imageGroupId", 0),
                    getActivity().getIntent().getStringExtra("groupOnlineNum"),
                    chatController.getRoleFriendShip(), getActivity().getIntent().getBundleExtra("KEY_SHARE_BUNDLE"));
        }

        if (cheerUnfoldedView != null) {
            ImageView dao = (ImageView) cheerUnfoldedView.findViewById(R.id.dao);
            if (dao != null) {
                Drawable daoDrawable = dao.getDrawable();
                if (daoDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) daoDrawable).start();
                }
            }
        }
        if (cheerKeepView != null) {
            ImageView dao = (ImageView) cheerKeepView.findViewById(R.id.dao);
            if (dao != null) {
                Drawable daoDrawable = dao.getDrawable();
                if (daoDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) daoDrawable).start();
                }
            }
        }
    }

    /**
     * Switches the display mode of every message row. chatType becomes 0 while refresh is
     * suppressed and 1 otherwise, and each row with a message is bound again before the adapter
     * redraws. Nothing happens before a presenter and an adapter exist.
     */
    public void updateMessageStatus(boolean autoScroll) {
        if (chatController == null || messageAdapter == null) {
            return;
        }
        this.autoScroll = autoScroll;
        chatController.setSuppressRefresh(autoScroll);
        // 按当前模式刷新所有消息的显示形式
        List<ChatMsgItem> list = chatController.getMessages();
        for (ChatMsgItem item : list) {
            // The value is read back from the presenter right after being set, so the rows follow
            // the presenter's flag.
            item.chatType = chatController.getSuppressRefresh() ? 0 : 1;
            if (item.msgInfo != null) {
                item.bindMsg(item.getMsgInfo(), chatContactId);
            }
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Turns off clipboard and context-menu actions on the input, but not for room admins. When no
     * presenter or contact exists yet, the restriction is applied.
     */
    private void onInputFocused(EditText editText) {
        if (editText != null) {
            if (chatController != null) {
                Contact contact = chatController.getContact();
                // f_belongToAdmin above 0 marks an admin, the same test the send paths use (admins
                // are exempt from cooldowns below 1).
                if (contact != null && contact.f_belongToAdmin > 0) {
                    return;
                }
            }
            disableClipboardAndMenu(editText);
        }
    }

    /**
     * Returns true only when the presenter built a message and handed it to sendMessage. It
     * returns false without network or when buildSendMessage returns null, and the send button
     * handler then keeps the input text.
     */
    @Override
    public boolean sendTextMessage(String content, List<EmojiLink> emojiInfo2List, int isRich) {
        boolean result = false;
        if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
            showToast("网络不可用，请检查网络");
            return result;
        }

        // The presenter builds the message from the plain text and the emoji positions; isRich is
        // passed through unchanged.
        EmojiMessage emojiMessage = chatController.buildSendMessage(content, emojiInfo2List, isRich);
        if (emojiMessage != null) {
            chatController.sendMessage(emojiMessage, chatController.getRole(), chatController.getRoleFriendShip(),chatController.getContact());
            result = true;
        }
        return result;
    }

    /**
     * Hides the message list and the keyboard; the input bar stays as it is.
     */
    public void hideListPanel() {
        if (inputEditText != null)
            SoftKeyboardUtils.hideKeyboard(inputEditText);
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the list again also runs the unread tip's click handling, which jumps to the newest
     * message and clears the unread count. Any exception from that is logged so the list is still
     * shown.
     */
    public void showListPanel() {
        try {
            if (msgTipView != null) {
                // performClick runs the tip's listener even when the tip itself is hidden.
                msgTipView.performClick();
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        if (listView != null)
            listView.setVisibility(View.VISIBLE);
    }

    /**
     * Names the chat scene for this live-video page to the base class.
     */
    @Override
    protected String getChatScene() {
        return "LIVE_VIDEO_CHAT_SCENES";
    }

    @Override
    protected void loadMoreMessages(int type, BaseChatPresenter.MessageLoadCallback callback, int offset) {
        // type is not used; paging always follows the controller's current room.
        chatController.loadOlderMessages(callback, offset, chatController.getRole(), chatController.getRoleFriendShip(), chatController.getContact());
    }

    /**
     * Results other than RESULT_OK are ignored. Codes 1000, 2000 and 3000 carry a red-packet order
     * to send. 10000 is a picked image URI, 10001 the camera photo, 7 the settings screen and 6 a
     * picked preview index.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Each case reads the extras it needs from data; only case 7 checks data for null.
            switch (requestCode) {
                // All three codes send the order id and message as a red-packet message and then
                // report it with the current game id.
                case 1000:
                case 2000:
                case 3000: {
                    String orderId = data.getStringExtra("PKG_ORDER_ID");
                    String message = data.getStringExtra("PKG_MSG");
                    sendPkgOrder(orderId, message);
                    GameStatReporter.reportGameRoleEvent21812(currentGameItem.f_gameId, chatContactId);
                    break;
                }
                // The URI in data is turned into a file path, and an empty path sends nothing.
                case 10000:
                    String path = ImageUtil.getPathFromUri(getActivity().getApplicationContext(), data);
                    if (!TextUtils.isEmpty(path)) {
                        sendImageMessage(path);
                    }
                    break;
                // Sends the file whose path onCameraGranted stored when the capture started.
                case 10001:
                    sendImageMessage(cameraImagePath);
                    break;
                // The settings screen started from the action bar with code 7 returns this flag
                // after the group is left or dissolved, and the chat then closes.
                case 7:
                    if (data != null && data.getBooleanExtra("EXIT_BY_DISSOLVE_SELF_GROUP", false)) {
                        getActivity().finish();
                    }
                    break;
                // The index must fall inside the current imagePaths list. For example, with 4
                // paths, -1 and 4 are ignored and 0 to 3 are sent.
                case 6:
                    int selectedIndex = data.getIntExtra("CHAT_IMG_SELECTED_INDEX", -1);
                    if (selectedIndex >= 0 && selectedIndex < imagePaths.size()) {
                        sendImageMessage(imagePaths.get(selectedIndex));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every red-packet path ends here, so the order is sent with the presenter's current role,
     * friendship and room.
     */
    private void sendPkgOrder(String orderId, String message) {
        chatController.sendMoneyMessage(orderId, message, chatController.getRole(), chatController.getRoleFriendShip(),chatController.getContact());
    }

    /**
     * Handles the broadcast sent when a red-packet payment finishes elsewhere, and forwards the
     * order to sendPkgOrder.
     */
    private class PkgSendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing role id reads as -1. Orders for any room other than the current one are
            // dropped.
            long roleId = intent.getLongExtra("PKG_RECEIVE_ROLE_ID", -1);
            // 只处理发给当前聊天对象的红包
            if (roleId == chatRoleId) {
                String orderId = intent.getStringExtra("PKG_ORDER_ID");
                String message = intent.getStringExtra("PKG_MSG");
                sendPkgOrder(orderId, message);
            }
        }
    }

    /**
     * Sends a picture through the presenter and closes the picture panel. For non-admins with
     * f_photoDuration above 1, it stores the send time and starts the picture cooldown. It returns
     * false for an empty path or no network, and true once the send has been handed to the
     * presenter.
     */
    @Override
    protected boolean sendImageMessage(String imagePath) {
        boolean result = false;
        if (TextUtils.isEmpty(imagePath)) {
            return result;
        }

        if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
            showToast("网络不可用，请检查网络");
            return result;
        }

        // The path goes to sendEmojiMessage with the current role, friendship and room.
        chatController.sendEmojiMessage(imagePath, chatController.getRole(), chatController.getRoleFriendShip(), chatController.getContact());
        int duration = chatController.getContact().f_photoDuration;
        moreToggle.setChecked(false);
        morePanel.setVisibility(View.GONE);

        // Storing the send time lets onResume restore the picture cooldown later.
        if (duration > 1 && chatController.getContact().f_belongToAdmin < 1) {
            photoCountingDown = true;
            GlobalPreferences.getInstance().putLong("KEY_LAST_PHOTO_SEND_TIME" + chatRoleId, System.currentTimeMillis() / 1000);
            startPhotoCountdown(duration);
        }
        result = true;
        return result;
    }

    /**
     * Takes a cheer message from any thread and applies it on the UI thread. It drops messages
     * older than the held state, clears the panel when the message has no mId, and merges the data
     * into cheerInfo. A new match, meaning no previous info or a different mId, unfolds the panel
     * unless the user already cheered.
     */
    public void onCheerMessage(final MsgInfo info) {
        if (info == null || TextUtils.isEmpty(info.f_data)) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (getView() == null) {
            return;
        }
        // Parsing and the view updates run together on the UI thread, so cheerInfo is only changed
        // on that thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(info.f_data);
                    long currentTime = json.optLong("currentTime");
                    // Stale updates are dropped. For example, with state held from time 500, a
                    // message stamped 480 is ignored, while 500 or later is applied.
                    if (cheerInfo != null && currentTime < cheerInfo.currentTime) {
                        // 如果当前的数据时间小于中保持的数据时间，丢弃该消息。
                        return;
                    }
                    // A payload without mId means the match is over: the state is cleared and both
                    // panels are hidden.
                    if (!json.has("mId")) {
                        cheerInfo = null;
                        refreshCheerPanel();
                        return;
                    }
                    // newPanel is true when there was no state, or when the message id differs
                    // from the held one; the same id only updates counts and names.
                    boolean newPanel = false;
                    if (cheerInfo == null) {
                        newPanel = true;
                    } else {
                        if (cheerInfo == null || TextUtils.equals(json.optString("mId"), cheerInfo.messageId)) {
                            newPanel = false;
                        } else {
                            newPanel = true;
                        }
                    }

                    // The payload is merged into the existing object, so fields missing from it
                    // keep their earlier values.
                    cheerInfo = parseCheerInfo(json, cheerInfo);
                    refreshCheerPanel();
                    if (newPanel) {
                        // 如果没有支持过，展开面板
                        if (!TextUtils.equals(cheerInfo.supportedTeamId, cheerInfo.teamAId) && !TextUtils.equals(cheerInfo.supportedTeamId, cheerInfo.teamBId)) {
                            if (cheerUnfoldedView != null && cheerUnfoldedView.getVisibility() != View.VISIBLE) {
                                animateCheerPanel(true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Slides and fades the unfolded cheer panel in or out over 200 ms, starting from the collapsed
     * bar's height. It does nothing while another animation runs or before the views exist. For
     * example, a 300 px panel and a 60 px bar start the slide-in 240 px above its resting place.
     */
    private void animateCheerPanel(boolean show) {
        if (cheerUnfoldedView == null || cheerKeepView == null) {
            return;
        }
        // cheerAnimating is set in both branches before the animation starts and is cleared only
        // by onAnimationEnd, so a call made during the animation is dropped, not queued.
        if (cheerAnimating) {
            // 如果动画过程中，返回
            return;
        }

        // Any leftover animation is stopped so the new one starts from a clean state.
        cheerUnfoldedView.clearAnimation();
        cheerKeepView.clearAnimation();

        if (show) {
            cheerAnimating = true;
            cheerUnfoldedView.setVisibility(View.VISIBLE);
            // A panel that was just made visible may not have been measured yet. A height of 0 or
            // less is replaced by the sum of the unfolded and button height dimensions.
            int unfoldedViewHeight = cheerUnfoldedView.getMeasuredHeight();
            if (unfoldedViewHeight <= 0) {
                unfoldedViewHeight = (int) (PushManager.getInstance().getContext().getResources().getDimension(R.dimen.cheer_unfolded_height) + PushManager.getInstance().getContext().getResources().getDimension(R.dimen.cheer_btn_height));
            }

            // The slide runs from the panel's height minus the collapsed bar's height above its
            // place, down to its place; the AnimationSet shares one interpolator and the 200 ms
            // duration between slide and fade.
            TranslateAnimation translationTopAnim = new TranslateAnimation(0.0F, 0.0F, -(unfoldedViewHeight) + cheerKeepView.getMeasuredHeight(), 0.0F);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            AnimationSet translationTopAnimSet = new AnimationSet(true);
            translationTopAnimSet.addAnimation(translationTopAnim);
            translationTopAnimSet.addAnimation(alphaAnimation);
            translationTopAnimSet.setRepeatCount(0);
            translationTopAnimSet.setDuration(200);
            translationTopAnimSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cheerAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cheerUnfoldedView.startAnimation(translationTopAnimSet);
        } else {
            // The panel is set to GONE before the reverse animation starts, and the animation uses
            // the height measured while it was visible.
            cheerAnimating = true;
            cheerUnfoldedView.setVisibility(View.GONE);
            int unfoldedViewHeight = cheerUnfoldedView.getMeasuredHeight();
            // The reverse slide moves to the same offset the slide-in started from: the panel
            // height minus the bar height, upward.
            TranslateAnimation translationBottomAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, -(unfoldedViewHeight) + cheerKeepView.getMeasuredHeight());
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            AnimationSet translationBottomAnimSet = new AnimationSet(true);
            translationBottomAnimSet.addAnimation(translationBottomAnim);
            translationBottomAnimSet.addAnimation(alphaAnimation);
            translationBottomAnimSet.setRepeatCount(0);
            translationBottomAnimSet.setDuration(200);
            translationBottomAnimSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cheerAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cheerUnfoldedView.startAnimation(translationBottomAnimSet);
        }
    }

    /**
     * Asks the server to move the user from the current hall to the chosen one. It works only when
     * the room has a parent group. Success closes the hall list and binds the new hall; sub-code
     * -30161 shows the full-hall retry dialog; any other failure shows the server's message.
     */
    private void switchHallRoom(final HallChatFragment.HallItem item) {
        // Hall switching needs a parent group; for a standalone room the call returns without
        // showing any progress.
        if (!hasGroupContact() || item == null) {
            return;
        }
        showProgress("正在切换到" + item.contact.f_roleName + "...");
        // The request names the user's role, the current hall and the target hall; the trailing 0
        // is passed as given.
        ChangeSubLargeGroupScene scene = new ChangeSubLargeGroupScene(chatContactId, chatRoleId, item.contact.f_roleId, 0);
        scene.setListener(new OnNetEndListener() {

            @Override
            public void onNetEnd(final int errCode, final int errSubCode, final String message, JSONObject result, Object scene) {
                hideProgress();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getView() == null) {
                           return;
                        }
                        if (errCode == 0 && errSubCode == 0) {
                            if (hallView != null) {
                                toggleHallView();
                            }
                            MsgInfo.initGroupInfoByGroup(groupContact, item.contact);
                            bindContact(item.contact);
                        } else if (errSubCode == -30161) {
                            // Same retry dialog as in hallHandler: it counts down from enterDelay,
                            // or from 60 when that is not positive, and Retry calls this method
                            // again for the same hall.
                            final CustomDialogFragment dialog = new CustomDialogFragment();
                            dialog.setTitle("提示");
                            dialog.setContent("你选择进入的" + item.contact.f_roleName + "人数已满啦，你可以继续等待重新进入或者选择其他未满的厅继续聊天哦~");
                            dialog.setCountdownEnabled(true);
                            dialog.setCountdown(enterDelay > 0 ? enterDelay : 60);
                            dialog.setRightText("重试");
                            dialog.setRightClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    switchHallRoom(item);
                                }
                            });
                            dialog.show(getFragmentManager(), "hall_dialog");
                        } else {
                            // Any other error shows the server's message text, or the text "null"
                            // when the message is null.
                            showToast("" + message);
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Opens or closes the hall list over the chat frame. Opening hides the input panels, shows the
     * cached halls at once and then fetches fresh ones. Closing animates the view out, removes it
     * and clears the field so the next call builds a new one. It does nothing without a parent
     * group.
     */
    private void toggleHallView() {
        final ViewGroup rootView = (ViewGroup) chatFrame;
        if (rootView == null) {
            return;
        }
        if (groupContact == null) {
            return;
        }
        // The field being null means the list is closed, so this branch opens it and reports the
        // opening with the parent group id.
        if (hallView == null) {
            GameStatReporter.reportGroupEvent23211(groupContact.f_roleId);
            hideAllPanels();
            SoftKeyboardUtils.hideKeyboard(inputEditText);
            hallView = (HallView) LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.hall_layout, null);
            hallView.setHandler(hallHandler);
            hallView.load(hallMembers, chatRoleId);
            // The fetch fills hallMembers, which HallView already holds, and setMembers then
            // redraws the list.
            loadHallMembers(new OnNetEndListener() {
                @Override
                public void onNetEnd(int errCode, int errSubCode, String message, JSONObject result, Object scene) {
                    if (errCode == 0 && errSubCode == 0 && result != null && hallView != null) {
                        hallView.setMembers(hallMembers);

                        if (hallMembers != null) {
                            for (HallChatFragment.HallItem tmpItem : hallMembers) {
                                // Finds the current hall in the fresh list and takes its name into
                                // groupName; the hall button text is not updated here.
                                if (isChatReady() && hasGroupContact() && tmpItem.contact != null && tmpItem.contact.f_roleId == chatController.getContact().f_roleId
                                        && groupContact != null && !TextUtils.isEmpty(tmpItem.contact.f_friendGroupCountStr)) {
                                    // 根据大厅信息更新subChatRoom的信息
                                    groupName = tmpItem.contact.f_roleName;
                                    break;
                                }
                            }
                        }

                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Match-parent parameters make the hall list cover the whole chat frame; the hall
            // button is shown selected while the list is open.
            rootView.addView(hallView, params);
            if (hallButton != null) {
                hallButton.setSelected(true);
            }
        } else {
            // The view is removed only when the hide animation ends, so a toggle made during the
            // animation still sees the old view and calls hide again.
            hallView.hide(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.removeView(hallView);
                    hallView = null;
                    if (hallButton != null) {
                        hallButton.setSelected(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * True only when the presenter has a contact, a friendship and a role, which bindContact sets
     * on its successful path; the send and restore paths check this first.
     */
    private boolean isChatReady() {
        return chatController != null && chatController.getContact() !=  null && chatController.getRoleFriendShip() != null && chatController.getRole() != null && chatController.getRole() != null;
    }

    /**
     * Fetches the halls of the parent group. Entries that are not objects, or whose groupId is 0
     * or less, are skipped. The parsed halls replace hallMembers on the UI thread, and the
     * caller's listener then gets the original result.
     */
    private void loadHallMembers(final OnNetEndListener listener) {
        if (groupContact == null) {
            return;
        }
        SubLargeGroupsScene scene = new SubLargeGroupsScene(chatContactId, groupContact.f_roleId);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int errSubCode, final String message, final JSONObject result, final Object scene) {
                final List<HallChatFragment.HallItem> tmpList = new ArrayList<>();
                // The list stays empty when the request failed; the callback below then keeps the
                // earlier halls.
                if (errCode == 0 && errSubCode == 0 && result != null) {
                    JSONArray jsonArray = result.optJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject contactJson = jsonArray.optJSONObject(i);
                        if (contactJson == null) {
                            continue;
                        }
                        long groupId = contactJson.optLong("groupId");
                        // groupId must be positive for an entry to count as a hall.
                        if (groupId <= 0) {
                            continue;
                        }
                        HallChatFragment.HallItem item = new HallChatFragment.HallItem();
                        Contact contactBean = Contact.parseGroupContact(contactJson);
                        item.contact = contactBean;
                        // volume is the fill ratio that hallHandler compares with 1.0 when
                        // deciding whether a hall is full.
                        item.volume = contactJson.optDouble("volume");
                        tmpList.add(item);
                    }
                }
                // hallMembers is shared with HallView, so its contents change only on the UI
                // thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The old list is replaced only when the new one is not empty, so a failed
                        // or empty answer never blanks the hall list.
                        if (tmpList.size() > 0) {
                            hallMembers.clear();
                            hallMembers.addAll(tmpList);
                        }
                        if (listener != null) {
                            listener.onNetEnd(errCode, errSubCode, message, result, scene);
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Redraws both cheer panels from cheerInfo. Both are hidden when it is null; otherwise at
     * least the collapsed bar is shown. Team A's share is turned into per-mille progress, where -1
     * means nobody has cheered, and it sets the bar weights and the marker position. The buttons
     * follow supportedTeamId.
     */
    private void refreshCheerPanel() {
        if (cheerInfo == null) {
            // 如果没有竞猜消息，不显示欢呼面板
            cheerUnfoldedView.setVisibility(View.GONE);
            cheerKeepView.setVisibility(View.GONE);
        } else {
            // An already visible panel keeps its state, so a refresh does not collapse a panel the
            // user unfolded.
            if (cheerUnfoldedView.getVisibility() != View.VISIBLE && cheerKeepView.getVisibility() != View.VISIBLE) {
                // 如果收起面板和展开面板都不可见，那么直接显示收起面板。
                cheerUnfoldedView.setVisibility(View.GONE);
                cheerKeepView.setVisibility(View.VISIBLE);
            }
            // 进度以千分比表示，-1 表示双方都没有助威
            int progress = 0;
            // With both counts positive, A's share is clamped so the marker never goes past either
            // end. For example, a 200 px bar and a 20 px marker give bounds of 0.05 and 0.95, and
            // 30 to 10 gives 0.75 and so progress 750.
            if (cheerInfo.supportA > 0 && cheerInfo.supportB > 0) {
                double temp = (cheerInfo.supportA * 1.0 / (cheerInfo.supportA + cheerInfo.supportB));
                float progressWidth = PushManager.getInstance().getContext().getResources().getDimension(R.dimen.cheer_progress_width);
                float daoWidth = PushManager.getInstance().getContext().getResources().getDimension(R.dimen.cheer_dao_width);
                // The marker is as wide as cheer_dao_width, so its centre must stay half a marker
                // width from each end of the bar.
                double daoRatio = (daoWidth / 2) * 1.0f / progressWidth;
                double daoRatioRight = (progressWidth - daoWidth / 2) / progressWidth;
                if (temp < daoRatio) {
                    temp = daoRatio;
                } else if (temp > daoRatioRight) {
                    temp = daoRatioRight;
                }
                // The share is rounded up to three decimal places before the per-mille value is
                // taken. For example, 1/3 becomes 0.334, which gives 334.
                BigDecimal bigDecimal = new BigDecimal(temp);
                bigDecimal = bigDecimal.setScale(3, RoundingMode.UP);
                progress = (int) (bigDecimal.doubleValue() * 1000);
            } else if (cheerInfo.supportA > 0 && cheerInfo.supportB <= 0) {
                progress = 1000;
            } else if (cheerInfo.supportA <= 0 && cheerInfo.supportB > 0) {
                progress = 0;
            } else if (cheerInfo.supportA <= 0 && cheerInfo.supportB <= 0) {
                // Both counts are 0 or less: -1 marks a match nobody has cheered yet.
                progress = -1;
            }

            // === 展开面板的显示 ===
            // 左侧队伍
            ImageView team1icon = (ImageView) cheerUnfoldedView.findViewById(R.id.team1icon);
            TextView team1Name = (TextView) cheerUnfoldedView.findViewById(R.id.team1name);
            TextView team1CheerBtn = (TextView) cheerUnfoldedView.findViewById(R.id.team1cheer);
            TextView team1Count = (TextView) cheerUnfoldedView.findViewById(R.id.team1count);

            //右侧队伍
            TextView team2Count = (TextView) cheerUnfoldedView.findViewById(R.id.team2count);
            ImageView team2icon = (ImageView) cheerUnfoldedView.findViewById(R.id.team2icon);
            TextView team2Name = (TextView) cheerUnfoldedView.findViewById(R.id.team2name);
            TextView team2CheerBtn = (TextView) cheerUnfoldedView.findViewById(R.id.team2cheer);

            // 进度条
            View progressLayout = cheerUnfoldedView.findViewById(R.id.progress_frame);
            View progressLeft = cheerUnfoldedView.findViewById(R.id.progress1);
            View progressRight = cheerUnfoldedView.findViewById(R.id.progress2);
            // dao的动画
            ImageView daoImage = (ImageView) cheerUnfoldedView.findViewById(R.id.dao);
            Drawable daoDrawable = daoImage.getDrawable();
            if (daoDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) daoDrawable).start();
            }

            // On the unfolded panel the bar is hidden at -1. At 0 or 1000 one side takes the whole
            // bar and the marker is hidden. In between, the two sides split the bar by weight and
            // the marker is placed on the border.
            if (progress < 0) {
                // 未竞猜不显示进度条
                progressLayout.setVisibility(View.INVISIBLE);
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                // The end values use fixed weights of 0 and 1, so no marker overlaps the edge.
                if (progress == 0) {
                    daoImage.setVisibility(View.INVISIBLE);
                    if (progressLeft.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) progressLeft.getLayoutParams();
                        paramsLeft.weight = 0.0f;
                        progressLeft.setLayoutParams(paramsLeft);
                    }
                    if (progressRight.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) progressRight.getLayoutParams();
                        paramsRight.weight = 1.0f;
                        progressRight.setLayoutParams(paramsRight);
                    }
                } else if (progress >= 1000) {
                    daoImage.setVisibility(View.INVISIBLE);
                    if (progressLeft.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) progressLeft.getLayoutParams();
                        paramsLeft.weight = 1.0f;
                        progressLeft.setLayoutParams(paramsLeft);
                    }
                    if (progressRight.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) progressRight.getLayoutParams();
                        paramsRight.weight = 0.0f;
                        progressRight.setLayoutParams(paramsRight);
                    }
                } else {
                    daoImage.setVisibility(View.VISIBLE);
                    // 用ditance算出百分比，然后把两边的比例设置好。
                    float leftPercent = progress * 1.0f / 1000;
                    // The weights always add up to 1. For example, 750 gives 0.75 on the left and
                    // 0.25 on the right.
                    float rightPercent = 1 - leftPercent;
                    if (progressLeft.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) progressLeft.getLayoutParams();
                        paramsLeft.weight = leftPercent;
                        progressLeft.setLayoutParams(paramsLeft);
                    }

                    if (progressRight.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) progressRight.getLayoutParams();
                        paramsRight.weight = rightPercent;
                        progressRight.setLayoutParams(paramsRight);
                    }

                    // The marker's left margin centres it on the split: bar width times the left
                    // share, minus half the marker width. For example, 200 × 0.75 − 10 gives 140.
                    if (daoImage.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams paramsDao = (RelativeLayout.LayoutParams) daoImage.getLayoutParams();
                        paramsDao.leftMargin = (int) ((PushManager.getInstance().getContext().getResources().getDimension(R.dimen.cheer_progress_width)) * leftPercent -
                                PushManager.getInstance().getContext().getResources().getDimension(R.dimen.cheer_dao_width) / 2);
                    }
                }
            }

            // The counts are shown as they are, including any local increment made after a
            // successful cheer.
            team1Count.setText(cheerInfo.supportA + "次");
            team2Count.setText(cheerInfo.supportB + "次");

            // 左侧队伍信息
            ImageLoader.getInstance().displayImage(cheerInfo.logoA, team1icon, DisplayUtils.emptyOptions);
            team1Name.setText(cheerInfo.nameA);

            // 右侧队伍信息
            ImageLoader.getInstance().displayImage(cheerInfo.logoB, team2icon, DisplayUtils.emptyOptions);
            team2Name.setText(cheerInfo.nameB);

            // Once the user has cheered either team, both buttons are disabled and drawn in the
            // neutral style, and only the chosen team's button reads 已助威.
            if (TextUtils.equals(cheerInfo.supportedTeamId, cheerInfo.teamAId)) {
                // 支持过A队伍
                team1CheerBtn.setEnabled(false);
                team2CheerBtn.setEnabled(false);

                team1CheerBtn.setText("已助威");
                team1CheerBtn.setBackgroundResource(R.drawable.c6_btn_bg_shape);
                team1CheerBtn.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c5));
                team2CheerBtn.setText("助威");
                team2CheerBtn.setBackgroundResource(R.drawable.c6_btn_bg_shape);
                team2CheerBtn.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c5));
            } else if (TextUtils.equals(cheerInfo.supportedTeamId, cheerInfo.teamBId)) {
                // Same as the team A case, with the labels swapped.
                team1CheerBtn.setEnabled(false);
                team2CheerBtn.setEnabled(false);

                // 支持过B队伍
                team2CheerBtn.setText("已助威");
                team2CheerBtn.setBackgroundResource(R.drawable.c6_btn_bg_shape);
                team2CheerBtn.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c5));
                team1CheerBtn.setText("助威");
                team1CheerBtn.setBackgroundResource(R.drawable.c6_btn_bg_shape);
                team1CheerBtn.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c5));

            } else {
                // 两个都未支持过
                team1CheerBtn.setText("助威");
                team2CheerBtn.setText("助威");

                team1CheerBtn.setBackgroundResource(R.drawable.c8_btn_bg_shape);
                team2CheerBtn.setBackgroundResource(R.drawable.c9_btn_bg_shape);

                team1CheerBtn.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c8));
                team2CheerBtn.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c9));

                // The buttons are enabled, and their listeners set again, on every refresh while
                // the user has not cheered.
                team1CheerBtn.setEnabled(true);
                team2CheerBtn.setEnabled(true);
                // 主动给竞猜按钮添加竞猜监听
                team1CheerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chatController == null || chatController.getContact() == null) {
                            return;
                        }
                        // 支持A队
                        showProgress(PushManager.getInstance().getContext().getResources().getString(R.string.loading));
                        // The request uses the game id of the current game info, and the match and
                        // message ids held in cheerInfo when the button is clicked.
                        SupportMatchTeamScene scene = new SupportMatchTeamScene(AccountMgr.getInstance().getCurrentGameInfo().f_gameId, cheerInfo.eventId, cheerInfo.messageId, cheerInfo.teamAId);
                        scene.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int errCode, int errSubCode, String message, JSONObject result, Object scene) {
                                hideProgress();
                                // On success the change is applied locally on the UI thread: A is
                                // marked as supported, its count goes up by 1, and the panel is
                                // redrawn and collapsed. A failure only shows the server message.
                                if (errCode == 0 && errSubCode == 0) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This write changes cheerInfo only locally; a later
                                            // cheer message for the same match can overwrite it
                                            // with the server's values.
                                            cheerInfo.supportedTeamId = cheerInfo.teamAId;
                                            cheerInfo.supportA++;
                                            refreshCheerPanel();
                                            animateCheerPanel(false);
                                        }
                                    });
                                } else {
                                    TGTToast.showToast("" + message);
                                }
                            }
                        });
                        SceneCenter.getInstance().send(scene);
                    }
                });
                team2CheerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chatController == null || chatController.getContact() == null) {
                            return;
                        }
                        // 支持B队
                        showProgress(PushManager.getInstance().getContext().getResources().getString(R.string.loading));
                        // Same request as for team A, naming team B's id.
                        SupportMatchTeamScene scene = new SupportMatchTeamScene(AccountMgr.getInstance().getCurrentGameInfo().f_gameId,
                                cheerInfo.eventId, cheerInfo.messageId, cheerInfo.teamBId);
                        scene.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int errCode, int errSubCode, String message, JSONObject result, Object scene) {
                                hideProgress();
                                if (errCode == 0 && errSubCode == 0) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Applied locally in the same way as for A: B is
                                            // marked and its count goes up by 1 before the redraw
                                            // and collapse.
                                            cheerInfo.supportedTeamId = cheerInfo.teamBId;
                                            cheerInfo.supportB++;
                                            refreshCheerPanel();
                                            animateCheerPanel(false);
                                        }
                                    });
                                } else {
                                    TGTToast.showToast("" + message);
                                }
                            }
                        });
                        SceneCenter.getInstance().send(scene);
                    }
                });
            }

            // === 收起面板的显示 ===
            View keepProgressLayout = cheerKeepView.findViewById(R.id.progress_frame);
            // The collapsed bar has its own progress views, positioned with the narrower
            // cheer_progress_keep_width.
            View keepProgressLeft = cheerKeepView.findViewById(R.id.progress1);
            View keepProgressRight = cheerKeepView.findViewById(R.id.progress2);
            ImageView keepDaoImage = (ImageView) cheerKeepView.findViewById(R.id.dao);
            Drawable keepDaoDrawable = keepDaoImage.getDrawable();
            if (keepDaoDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) keepDaoDrawable).start();
            }

            // Unlike the unfolded panel, the collapsed bar stays visible at -1, with the left side
            // filling the whole bar and no marker.
            if (progress < 0) {
                // 未竞猜时进度条整条显示为左侧
                keepProgressLayout.setVisibility(View.VISIBLE);
                // The marker is hidden whenever one side fills the bar, so it never shows at an
                // end.
                keepDaoImage.setVisibility(View.INVISIBLE);
                if (keepProgressLeft.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) keepProgressLeft.getLayoutParams();
                    paramsLeft.weight = 1.0f;
                    keepProgressLeft.setLayoutParams(paramsLeft);
                }
                if (keepProgressRight.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) keepProgressRight.getLayoutParams();
                    paramsRight.weight = 0.0f;
                    keepProgressRight.setLayoutParams(paramsRight);
                }
            } else {
                keepProgressLayout.setVisibility(View.VISIBLE);
                if (progress == 0) {
                    keepDaoImage.setVisibility(View.INVISIBLE);
                    if (keepProgressLeft.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) keepProgressLeft.getLayoutParams();
                        paramsLeft.weight = 0.0f;
                        keepProgressLeft.setLayoutParams(paramsLeft);
                    }
                    if (keepProgressRight.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) keepProgressRight.getLayoutParams();
                        paramsRight.weight = 1.0f;
                        keepProgressRight.setLayoutParams(paramsRight);
                    }
                } else if (progress >= 1000) {
                    keepDaoImage.setVisibility(View.INVISIBLE);
                    if (keepProgressLeft.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) keepProgressLeft.getLayoutParams();
                        paramsLeft.weight = 1.0f;
                        keepProgressLeft.setLayoutParams(paramsLeft);
                    }
                    if (keepProgressRight.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) keepProgressRight.getLayoutParams();
                        paramsRight.weight = 0.0f;
                        keepProgressRight.setLayoutParams(paramsRight);
                    }
                } else {
                    keepDaoImage.setVisibility(View.VISIBLE);
                    // 用ditance算出百分比，然后把两边的比例设置好。
                    float leftPercent = progress * 1.0f / 1000;
                    float rightPercent = 1 - leftPercent;
                    if (keepProgressLeft.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) keepProgressLeft.getLayoutParams();
                        paramsLeft.weight = leftPercent;
                        keepProgressLeft.setLayoutParams(paramsLeft);
                    }
                    if (keepProgressRight.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) keepProgressRight.getLayoutParams();
                        paramsRight.weight = rightPercent;
                        keepProgressRight.setLayoutParams(paramsRight);
                    }
                    // The marker is centred the same way as on the unfolded bar, but using the
                    // collapsed bar's width.
                    if (keepDaoImage.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams paramsDao = (RelativeLayout.LayoutParams) keepDaoImage.getLayoutParams();
                        paramsDao.leftMargin = (int) ((PushManager.getInstance().getContext().getResources().getDimension(R.dimen.cheer_progress_keep_width)) * leftPercent -
                                PushManager.getInstance().getContext().getResources().getDimension(R.dimen.cheer_dao_width) / 2);
                    }
                }
            }
        }

    }

    /**
     * Merges a cheer payload into the given object, or into a new one when it is null, and returns
     * it. It acts only when both mId and eId are present; otherwise the argument comes back
     * unchanged, which may be null.
     */
    public static CheerMatchInfo parseCheerInfo(JSONObject json, CheerMatchInfo cheerInfo) {
        if (json != null && json.has("mId") && json.has("eId")) {
            // The passed object is changed in place, so the caller's cheerInfo and the returned
            // value are the same object whenever one was passed.
            if (cheerInfo == null) {
                cheerInfo = new CheerMatchInfo();
            }
            // The message and event ids are always overwritten; they identify the match that the
            // support request refers to.
            cheerInfo.messageId = json.optString("mId");
            cheerInfo.eventId = json.optString("eId");
            // Every other field is set only when its key is present, so a partial update, for
            // example counts only, keeps the names, logos and team ids from earlier payloads.
            if (json.has("namea")) {
                cheerInfo.nameA = json.optString("namea");
            }
            if (json.has("nameb")) {
                cheerInfo.nameB = json.optString("nameb");
            }
            if (json.has("logoa")) {
                cheerInfo.logoA = json.optString("logoa");
            }
            if (json.has("logob")) {
                cheerInfo.logoB = json.optString("logob");
            }
            if (json.has("aid")) {
                cheerInfo.teamAId = json.optString("aid");
            }
            if (json.has("bid")) {
                cheerInfo.teamBId = json.optString("bid");
            }
            if (json.has("aSupNum")) {
                cheerInfo.supportA = json.optInt("aSupNum");
            }
            if (json.has("bSupNum")) {
                cheerInfo.supportB = json.optInt("bSupNum");
            }
            if (json.has("supTeamId")) {
                cheerInfo.supportedTeamId = json.optString("supTeamId");
            }
            if (json.has("currentTime")) {
                cheerInfo.currentTime = json.optLong("currentTime");
            }
        }
        // The return value is what onCheerMessage stores; a payload without eId leaves cheerInfo
        // unchanged.
        return cheerInfo;
    }
}
