/*
 * Runs the chat screen for an official account. It builds the views, finds the account and the
 * user's own contact from the launching intent, and hands loading, sending and image picking to an
 * OfficialAccountChatPresenter, whose results come back through notifyRangeChanged and
 * notifyNewMessage. onViewCreated sets things up in a fixed order: pick the game, create the
 * presenter, build the views, then read the intent. handleIntent closes the activity when the
 * account or the self contact cannot be found. Accounts with a JSON menu show a bottom button bar
 * whose entries either dispatch an action through ActionRouter or open a popup of sub-buttons.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.storage.RemindMsgStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.adapter.RecentPicAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.ui.chat.emoji.EmojiManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiPagerAdapter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most view fields live in BaseChatFragment and are filled in initViews. The list's first row is a
 * refresh header, so each list position is one more than its message index.
 */
public class OfficialChatFragment extends BaseChatFragment implements View.OnClickListener {
    /**
     * Also stored in the base field chatListView. Position 0 is the refresh header, not a message.
     */
    private ListView messageList;
    /**
     * Set in handleIntent. It stays null when the screen closes before that point, which onDestroy
     * allows for.
     */
    private AppContact mySelfContact;
    /**
     * Created in initViews and given the account in handleIntent before the first messages load.
     */
    private BaseChatFragment.OfficialMsgAdapter chatAdapter;
    /**
     * Created in onViewCreated before any view setup. Click handlers and callbacks read the
     * account, role and message list through it.
     */
    private OfficialAccountChatPresenter presenter;

    /**
     * One shared popup for every sub-menu; showSubMenu replaces its content view each time it
     * opens.
     */
    private PopupWindow menuPopup;
    /**
     * Chosen in onViewCreated. It can be null when the account has no current game, so later
     * readers check it before use.
     */
    private GameItem currentGame;

    /**
     * Lets another screen close this chat by broadcasting the action. It is registered in
     * onCreateView and unregistered in onDestroyView, so those two calls must stay paired.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("action_finish_OfficialChatFragment")) {
                getActivity().finish();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View root = inflater.inflate(R.layout.chat_layout, null);
        // The receiver is registered on the activity, not the fragment, so onDestroyView must
        // remove it again.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_finish_OfficialChatFragment");
        getActivity().registerReceiver(finishReceiver, intentFilter);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getActivity().getIntent();
        // The default of 0 means no game was requested, and that falls through to the account's
        // current game.
        int gameId = intent.getIntExtra("gameId", 0);
        if (gameId > 0) {
            GameItem game = GameManager.getInstance().getGameItemById(gameId);
            // A requested game is used only if it is found and flagged f_isSelected. Otherwise the
            // account's current game is used, so an intent with gameId 5 for an unselected game
            // still opens under the current game.
            if (game != null && game.f_isSelected) {
                currentGame = game;
            } else {
                currentGame = AccountMgr.getInstance().getCurrentGameInfo();
            }
        } else {
            currentGame = AccountMgr.getInstance().getCurrentGameInfo();
        }
        // The presenter must exist before initViews and handleIntent, which both call into it
        // (handleIntent through showAccountTitle and buildMenuButtons).
        presenter = new OfficialAccountChatPresenter(this);
        richTextMode = false;
        initViews(view);
        handleIntent(getActivity().getIntent());
        registerCloseDuplicateChat();

    }

    @Override
    public void onResume() {
        super.onResume();
        // When the globally selected game differs from this chat's game, a broadcast asks the app
        // to switch to the chat's game. For example, selected id 3 with chat game 7 sends 7.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        if (currentGame != null && gameId != currentGame.f_gameId) {
            Intent intent = new Intent("change_game_broadcast_action");
            intent.putExtra("key_change_current_game", currentGame.f_gameId);
            getActivity().sendBroadcast(intent);
        }
        // These two preferences record that a chat is in the foreground and with which role id.
        // onStop clears only the flag.
        GlobalPreferences.getInstance().putBoolean("KEY_STATE_PLATFORM_CHATTING", true);
        GlobalPreferences.getInstance().putLong("KEY_CHATTING_PLATFORM_FRINED_ROLE_ID", chatRoleId);
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is chatRoleId cast to int, so opening the chat removes a
        // notification posted under that id.
        notificationManager.cancel((int) chatRoleId);
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalPreferences.getInstance().putBoolean("KEY_STATE_PLATFORM_CHATTING", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must stay in the callback that matches onCreateView.
        getActivity().unregisterReceiver(finishReceiver);
    }

    private void initViews(View root) {
        // 创建自定义ActionBar
        refreshChatView();
        emojiPages = EmojiManager.getInstance(PushManager.getInstance().getContext()).load().getPages();
        // One TextView serves as both the base class's unread counter and the tappable new-message
        // tip.
        unreadCountView = msgTipNum = (TextView) root.findViewById(R.id.msg_tip_num);
        msgTipNum.setOnClickListener(this);
        chatListView = messageList = (ListView) root.findViewById(R.id.listview);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View header = inflater.inflate(R.layout.chat_refresh, null);
        // The header holds the refresh frame and progress bar. handleIntent hides them once no
        // older messages remain.
        messageList.addHeaderView(header);
        chatAdapter = new BaseChatFragment.OfficialMsgAdapter();
        messageList.setAdapter(chatAdapter);
        messageList.setOnScrollListener(topScrollListener);
        // Any touch on the list closes the emoji and image panels and the keyboard. Returning
        // false lets the list still scroll and take clicks.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAllPanels();
                SoftKeyboardUtils.hideKeyboard(inputEditText);
                return false;
            }
        });

        inputEditText = (EditText) root.findViewById(R.id.chat_msg_input);
        inputEditText.setOnClickListener(this);
        inputEditText.setOnKeyListener(keyListener);
        inputEditText.addTextChangedListener(emojiSelectionWatcher);

        sendButton = (TextView) root.findViewById(R.id.chat_action_send);
        sendButton.setOnClickListener(this);
        // Starts disabled; the base class's text watchers decide when it turns on.
        sendButton.setEnabled(false);

        emojiPager = (ViewPager) root.findViewById(R.id.tgt_chat_emoji_viewpager);
        emojiIndicator = (CirclePageIndicator) root.findViewById(R.id.tgt_chat_emoji_indicator);
        emojiToggle = (CheckBox) root.findViewById(R.id.function_emoji);
        emojiToggle.setOnClickListener(this);
        emojiPanel = root.findViewById(R.id.tgt_chat_emoji_view);
        // Emoji pages and their adapter use the app context from PushManager rather than the
        // activity.
        emojiPager.setAdapter(new EmojiPagerAdapter(emojiPages, emojiClickListener,
                PushManager.getInstance().getContext()));
        emojiIndicator.setViewPager(emojiPager);

        root.findViewById(R.id.function_camera).setOnClickListener(this);
        root.findViewById(R.id.function_pic).setOnClickListener(this);
        root.findViewById(R.id.chat_photo_store).setOnClickListener(this);
        // This screen hides the distance function row.
        root.findViewById(R.id.ll_function_distance).setVisibility(View.GONE);
        root.findViewById(R.id.chat_emoji_dice).setOnClickListener(this);

        photoSendButton = (TextView) root.findViewById(R.id.chat_pic_send);
        photoSendButton.setOnClickListener(this);
        photoSendButton.setEnabled(false);
        moreToggle = (CheckBox) root.findViewById(R.id.function_pic);
        moreToggle.setOnClickListener(this);
        morePanel = root.findViewById(R.id.ll_recent_img_view);
        shortcutList = (HorizontalListView) root.findViewById(R.id.hlv_recent_pic);
        headerView = root.findViewById(R.id.hlv_recent_pic_empty);
        // Puts a 3 dp gap between recent-image thumbnails.
        shortcutList.setDividerWidth(DisplayUtils.dipToPx(getActivity().getApplicationContext(), 3));
        // The list the thumbnail adapter shows. loadRecentImages fills it, and request 6 in
        // onActivityResult indexes into it.
        imagePaths = new ArrayList<>();
        chatInputAdapter = new RecentPicAdapter(getActivity().getApplicationContext(), imagePaths);
        chatInputAdapter.setSelectListener(inputCallback);
        shortcutList.setAdapter(chatInputAdapter);
        shortcutList.setOnItemClickListener(imagePreviewListener);

        inputEditText.setOnFocusChangeListener(focusChangeListener);
        inputEditText.addTextChangedListener(sendLimitWatcher);

        toolbarLayout = (LinearLayout) root.findViewById(R.id.input_frame);
        pkgLayout = (LinearLayout) root.findViewById(R.id.menu_frame);
        inputLayout = (LinearLayout) root.findViewById(R.id.menu_group);
        moreIcon = (ImageView) root.findViewById(R.id.bt_show_menu);
        moreIcon.setOnClickListener(this);
        emojiIcon = (ImageView) root.findViewById(R.id.bt_hide_menu);
        emojiIcon.setOnClickListener(this);
        footerView = root.findViewById(R.id.split_line);
        // Focusable and outside-touchable, so the popup takes touches and a tap outside dismisses
        // it.
        menuPopup = new PopupWindow(getActivity());
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setFocusable(true);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_menu));
    }

    @Override
    protected void refreshChatView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View actionBarView = inflater.inflate(R.layout.chat_action_bar_single, null);
        View actionBack = actionBarView.findViewById(R.id.chat_action_back);
        actionBack.setOnClickListener(this);
        ImageView actionSet = (ImageView) actionBarView.findViewById(R.id.chat_action_set);
        actionSet.setOnClickListener(this);
        titleText = (TextView) actionBarView.findViewById(R.id.chat_title_nickname);

        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        if (actionBar != null) {
            actionBar.setCustomView(actionBarView, layoutParams);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    private void handleIntent(Intent intent) {
        // Defaults to -1 when the extra is absent. onResume also uses this value as the
        // notification id and preference value.
        chatRoleId = intent.getIntExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1);
        OfficialAccountsItem officialAccount;
        // A NullPointerException from the lookup is treated the same as a missing account.
        try {
            officialAccount = OfficialAccountManager.getInstance().getOfficialAccountById(chatRoleId);
        } catch (NullPointerException e) {
            officialAccount = null;
        }

        // Returning here leaves the rest of setup undone: the presenter's account, the title and
        // the menus stay unset.
        if (officialAccount == null) {
            getActivity().finish(); // close when official account is invalid
            return;
        }
        mySelfContact = AppContactManager.getInstance().getMySelfContact();
        if (mySelfContact == null) {
            getActivity().finish();
            return;
        }
        presenter.setOfficialAccount(officialAccount);
        chatAdapter.setOfficialAccount(officialAccount);

        // cancel push
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), officialAccount.f_accountId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            pendingIntent.cancel();
        }
        showAccountTitle();

        // Assume older messages exist until the first load reports no more; that hides the top
        // refresh header and stops further top loading.
        hasMoreTop = true;
        presenter.loadLatestOfficialMessages(new BaseChatPresenter.MessageLoadCallback() {
            @Override
            public void onResult(boolean noMore) {
                if (noMore) {
                    hasMoreTop = false;
                    // Both views sit inside the list header added in initViews, so they are looked
                    // up through messageList.
                    messageList.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
                    messageList.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
                }
            }
        }, mySelfContact, officialAccount);
        // Session type 3 is keyed by account id and user id. Its new-message count is zeroed and
        // saved as soon as the chat opens, and onDestroy clears it again.
        Session session = SessionMgr.getInstance().getSession(3, officialAccount.f_accountId, mySelfContact.f_userId);
        if (session != null) {
            session.f_newMsg = 0;
            SessionStorage.getInstance().update(session, true);
        }

        // generate the bottom menu
        if (officialAccount.f_menus != null && !officialAccount.f_menus.equals("") && !officialAccount.f_menus.equals("[]")) {
            toolbarLayout.setVisibility(View.GONE);
            pkgLayout.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            buildMenuButtons();
        } else {
            pkgLayout.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }

        String xgpush = "XGPUSH";
        // Event 22305 is reported only when the XGPUSH extra equals "XGPUSH". It carries the
        // MESSAGETYPE extra, and a missing type becomes the text "null" through concatenation.
        // Event 22302 is reported on every open that gets this far.
        if (xgpush.equals(getActivity().getIntent().getStringExtra("XGPUSH"))) {
            GameStatReporter.reportOfficialMessage510("22305", officialAccount.f_accountId, -1, officialAccount.f_gameId, getActivity().getIntent().getStringExtra("MESSAGETYPE") + "");
        }
        GameStatReporter.reportOfficialMessage510("22302", officialAccount.f_accountId, -1, officialAccount.f_gameId, "");
    }

    /**
     * Sets the title to the account name; it relies on presenter.setOfficialAccount having run
     * first.
     */
    private void showAccountTitle() {
        OfficialAccountsItem mAccount = presenter.getOfficialAccount();
        titleText.setText(mAccount.f_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_action_send:
                // The input and emojiSpans are cleared only when sendTextMessage returns true, so
                // with no network the draft stays in the box.
                if (inputEditText != null && inputEditText.getEditableText() != null) {
                    boolean result = sendTextMessage(inputEditText.getEditableText().toString(),
                            emojiSpans, 1);
                    if (result) {
                        inputEditText.setText("");
                        emojiSpans.clear();
                    }
                }
                break;
            case R.id.chat_action_back:
                getActivity().finish();
                break;
            case R.id.chat_action_set:

                // 官方聊天设置
                Intent intent = new Intent(getContext(), OfficialSettingActivity.class);
                // The settings screen receives the account id under the key "accountId".
                intent.putExtra("accountId", presenter.getOfficialAccount().f_accountId);
                startActivity(intent);
                break;
            case R.id.chat_emoji_dice:
                // Rolls a dice message through the presenter, then hides the keyboard.
                if (presenter == null) break;
                presenter.sendDiceRoll();
                if (inputEditText != null) {
                    SoftKeyboardUtils.hideKeyboard(inputEditText);
                }
                break;
            case R.id.bt_show_menu:
                // bt_show_menu and bt_hide_menu switch between the input toolbar and the menu bar.
                toolbarLayout.setVisibility(View.GONE);
                pkgLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.function_emoji:
                // If the emoji panel is already showing, the tap brings the keyboard back.
                // Otherwise the keyboard and image panel close and the emoji panel opens. The
                // event report uses game id 0 when there is no current game.
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    SoftKeyboardUtils.showKeyboard(inputEditText);
                } else {
                    SoftKeyboardUtils.hideKeyboard(inputEditText);
                    moreToggle.setChecked(false);
                    morePanel.setVisibility(View.GONE);
                    emojiPanel.setVisibility(View.VISIBLE);
                }
                int gameId = 0;
                if (null != currentGame) {
                    gameId = currentGame.f_gameId;
                }
                GameStatReporter.reportGameEvent21426(gameId);
                break;
            case R.id.function_pic:
                // Checks function code 1 against the presenter's role. On failure the toggle is
                // unchecked so it matches the closed panel.
                if (!RoleManager.getInstance().checkFunctionLimit(1, presenter.getRole())) {
                    showToast(getResources().getString(R.string.function_limit));
                    moreToggle.setChecked(false);
                    break;
                }
                if (morePanel.getVisibility() == View.GONE) {
                    // Opening the panel disables text send and refills imagePaths. The empty
                    // placeholder is chosen from the list size right after loadRecentImages
                    // returns.
                    SoftKeyboardUtils.hideKeyboard(inputEditText);
                    emojiPanel.setVisibility(View.GONE);
                    emojiToggle.setChecked(false);
                    morePanel.setVisibility(View.VISIBLE);
                    sendButton.setEnabled(false);
                    presenter.loadRecentImages(getActivity().getApplicationContext(),
                            imagePaths,
                            chatInputAdapter);
                    if (imagePaths.size() == 0) {
                        shortcutList.setVisibility(View.GONE);
                        headerView.setVisibility(View.VISIBLE);
                    } else {
                        shortcutList.setVisibility(View.VISIBLE);
                        headerView.setVisibility(View.GONE);
                    }
                } else if (morePanel.getVisibility() == View.VISIBLE) {
                    // Closing the panel re-enables send only when the box has text and
                    // textSendEnabled is set; an empty box keeps it disabled.
                    if (inputEditText.getText().length() > 0 && textSendEnabled) {
                        sendButton.setEnabled(true);
                    }
                    morePanel.setVisibility(View.GONE);
                    SoftKeyboardUtils.showKeyboard(inputEditText);
                }
                break;
            case R.id.function_camera:
                // Same check with function code 2. On success the panels close and camera
                // permission is requested; capture starts in onCameraGranted.
                if (!RoleManager.getInstance().checkFunctionLimit(2, presenter.getRole())) {
                    showToast(getResources().getString(R.string.function_limit));
                    break;
                }
                hideAllPanels();
                requestCameraPermission();
                break;
            case R.id.chat_photo_store:
                presenter.openAlbum(getActivity(), this, true);
                hideAllPanels();
                break;
            case R.id.chat_pic_send:
                // Sends the thumbnail chosen in the adapter, then clears the choice, so the next
                // send needs a new selection.
                String path = chatInputAdapter.getSelectedPath();
                if (TextUtils.isEmpty(path)) {
                    showToast("请选择图片");
                } else {
                    sendImageMessage(path);
                    chatInputAdapter.clearSelection();
                }
                break;
            case R.id.msg_tip_num:
                // The header sits at position 0, so the message at index size - 1 is at list
                // position size. With 12 messages, this scrolls to position 12, the newest
                // message.
                int count = presenter.getMessages().size();
                count = count - 1 + 1;
                messageList.setSelectionFromTop(count, 0);
                msgTipNum.setVisibility(View.GONE);
                presenter.setUnreadCount(0);
                break;
            case R.id.bt_hide_menu:
                toolbarLayout.setVisibility(View.VISIBLE);
                pkgLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCameraGranted() {
        super.onCameraGranted();
        // The returned path is kept in cameraImagePath, which onActivityResult sends for request
        // 10001.
        cameraImagePath = presenter.startCaptureImage(getActivity(), this, true);
    }

    /**
     * Builds the bottom menu from the account's JSON f_menus: each entry
     * gets a divider and an equal-width button. Any parse error is only logged, which leaves the
     * menu partly built.
     */
    private void buildMenuButtons() {
        OfficialAccountsItem account = this.presenter.getOfficialAccount();
        try {
            JSONArray ja = new JSONArray(account.f_menus);
            // Zero width with weight 1 splits the bar evenly, so three entries each get a third.
            // Dividers are 1 px wide.
            LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // A divider goes before every button, including the first.
                View split = new View(getActivity());
                split.setBackgroundColor(0xffd2d2d2);
                inputLayout.addView(split, splitParams);

                final JSONObject button = jo;
                final Button bt = createMenuButton(jo.optString("name"));
                final JSONArray subButtons = jo.optJSONArray("subMenus");
                // Entries with a non-empty subMenus array open the popup. All others build a
                // ButtonInfo from the whole entry, dispatch it with currentGame and report event
                // 22304 with its buttonId.
                if (subButtons != null && subButtons.length() > 0) {
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSubMenu(subButtons, bt);
                        }
                    });
                    bt.setBackgroundResource(R.drawable.bottom_more_button_selector);
                } else {
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ButtonInfo button_info = new ButtonInfo(button);
                            ActionRouter.dispatch(getContext(), currentGame, button_info);

                            GameStatReporter.reportOfficialMessage510("22304", presenter.getOfficialAccount().f_accountId, button.optInt("buttonId"), presenter.getOfficialAccount().f_gameId, "");
                        }
                    });
                    bt.setBackgroundResource(R.drawable.bottom_button_selector);
                }
                inputLayout.addView(bt, menuParams);

            }

        } catch (Exception e) {
            LogUtil.d("OfficialChatFragment", "generateBottomMenu has exception : " + e.getMessage());
        }
    }

    /**
     * Builds a vertical column of sub-buttons, separated by 1 px lines, and shows it in menuPopup
     * centred above the anchor button.
     */
    private void showSubMenu(final JSONArray subButtons, final View anchor) {
        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(0, 0, 0, DisplayUtils.dipToPx(getContext(), 5));
        LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(getContext(), 50));
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dipToPx(getContext(), 50));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

        // Finds the length of the longest sub-button name, which decides the width rule below.
        int maxLength = 0;
        for (int i = 0; i < subButtons.length(); i++) {
            String name = subButtons.optJSONObject(i).optString("name");
            if (name.length() > maxLength) {
                maxLength = name.length();
            }
        }
        int padding = DisplayUtils.dipToPx(getContext(), 25);
        for (int i = 0; i < subButtons.length(); i++) {
            final JSONObject button = subButtons.optJSONObject(i);
            Button bt = createMenuButton(button.optString("name"));
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                    ButtonInfo button_info = new ButtonInfo(button);
                    ActionRouter.dispatch(getContext(), currentGame, button_info);

                    GameStatReporter.reportOfficialMessage510("22304", presenter.getOfficialAccount().f_accountId, button.optInt("buttonId"), presenter.getOfficialAccount().f_gameId, "");
                }
            });
            bt.setPadding(padding, 0, padding, 0);
            bt.setBackgroundResource(R.drawable.bottom_button_selector);
            // Buttons whose name has the maximum length use WRAP_CONTENT and set the column width;
            // shorter ones use MATCH_PARENT and stretch to it. With names "News" and "Events",
            // "Events" wraps and "News" fills.
            if (bt.getText().length() == maxLength) {
                container.addView(bt, wrapParams);
            } else {
                container.addView(bt, fullParams);
            }

            // Separator lines go only between rows, none after the last.
            if (i != subButtons.length() - 1) {
                View view = new View(getActivity());
                view.setBackgroundColor(0xffd2d2d2);
                container.addView(view, lineParams);
            }
        }
        // Measured with UNSPECIFIED specs so its natural size is known before the offsets are
        // computed.
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        menuPopup.setContentView(container);
        // showAsDropDown places the popup below the anchor, so the offsets move it up and centre
        // it. With an anchor of 200x50 and a column of 120x160, xoff = 40 and yoff = -210, which
        // puts the column's bottom at the anchor's top.
        int xoff = (anchor.getWidth() - container.getMeasuredWidth()) / 2;
        int yoff = 0 - anchor.getHeight() - container.getMeasuredHeight();
        menuPopup.showAsDropDown(anchor, xoff, yoff);
    }

    private Button createMenuButton(String title) {
        // Black 15 dip text, shared by bar and popup buttons; callers set the background and
        // listener.
        Button bt = new Button(getActivity());
        bt.setText(title);
        bt.setTextColor(0xff000000);
        bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        return bt;
    }


    @Override
    protected boolean sendTextMessage(String text, List<EmojiLink> spans, int type) {
        // Checks the network before building the message. Returning false tells onClick to keep
        // the draft.
        if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
            showToast("网络不可用，请检查网络");
            return false;
        }
        EmojiMessage messageObj = presenter.buildSendMessage(text, spans, type);
        presenter.sendEmojiMessage(messageObj);
        return true;
    }

    @Override
    protected boolean sendImageMessage(String text) {
        // An empty path returns false without a network check. Otherwise the path goes to
        // presenter.sendEmoji.
        if (!TextUtils.isEmpty(text)) {
            if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
                showToast("网络不可用，请检查网络");
                return false;
            }
            presenter.sendEmoji(text);
            return true;
        }
        return false;
    }

    @Override
    protected void loadMoreMessages(int type, final BaseChatPresenter.MessageLoadCallback callback, int offset) {
        // The type argument is ignored. Older messages load from offset for the peer contact and
        // the current account.
        presenter.loadOlderOfficialMessages(callback, offset, presenter.getPeerAppContact(), presenter.getOfficialAccount());
    }

    @Override
    protected String getChatScene() {
        return "OFFICAL_CHAT_SCENES";
    }

    /**
     * Refreshes the list and, for toPosition >= 0, scrolls to toPosition + 1 to skip the header;
     * when toPosition is the last message, the unread tip is hidden and the unread count reset.
     */
    @Override
    public void notifyRangeChanged(int type, int toPosition, int offset) {
        this.chatAdapter.notifyDataSetChanged();
        if (toPosition >= 0) {
            // With 8 messages and toPosition 7, the list selects position 8. Because 7 is the last
            // index, the tip hides and the unread count resets.
            this.messageList.setSelectionFromTop(toPosition + 1, offset);
            if (this.presenter.getMessages().size() - 1 == toPosition) {
                this.msgTipNum.setVisibility(View.GONE);
                int newSize = this.presenter.getMessages().size();
                if (newSize != 0 && newSize - 1 == toPosition) {
                    this.msgTipNum.setVisibility(View.GONE);
                    this.presenter.setUnreadCount(0);
                }
            }
        }
    }

    @Override
    public boolean isPositionVisible(int source) {
        // Returns loadingTop whatever source is passed.
        return loadingTop;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, is dropped.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 10000) {
            // Request 10000 carries a URI that is resolved to a file path; an empty path sends
            // nothing.
            String path = ImageUtil.getPathFromUri(getActivity().getApplicationContext(), data);
            if (!TextUtils.isEmpty(path)) {
                sendImageMessage(path);
            }
        } else if (requestCode == 10001) {
            sendImageMessage(cameraImagePath);
        } else if (requestCode == 6) {
            // The returned index defaults to -1 and is sent only when it lies inside imagePaths,
            // so 5 with four paths sends nothing.
            int pos = data.getIntExtra("CHAT_IMG_SELECTED_INDEX", -1);
            if (pos >= 0 && pos < imagePaths.size()) {
                sendImageMessage(imagePaths.get(pos));
            }
        }
    }

    @Override
    public void notifyNewMessage(int type) {
        // Shows the count, capped as "99+" above 99: 100 shows "99+" and 42 shows "42". A null
        // presenter or a zero count hides the tip.
        if (presenter != null && this.presenter.getUnreadCount() > 0) {
            this.msgTipNum.setVisibility(View.VISIBLE);
            if (this.presenter.getUnreadCount() > 99)
                msgTipNum.setText("99+");
            else
                msgTipNum.setText("" + presenter.getUnreadCount());
        } else {
            msgTipNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void addMessages(List<MsgInfo> objs) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null if onViewCreated never ran.
        if (presenter != null) {
            presenter.shutdownExecutor();
        }
        try {
            // Uses user id 0 when mySelfContact was never set, for example after handleIntent
            // closed early. Any exception is dropped so onDestroy completes.
            clearSessionNewMsg(3, chatRoleId, mySelfContact != null ? mySelfContact.f_userId : 0L);
        } catch (Exception e) {
        }
    }

    @Override
    protected void loadUnsentRedPacket() {
        super.loadUnsentRedPacket();
        // Runs on a ThreadManager thread. It uses the chat's game, falls back to the account's
        // current game when that id is 0, and marks reminders read under game id 0 when neither
        // exists.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int gameId = currentGame != null ? currentGame.f_gameId : 0;
                if (gameId == 0) {
                    GameItem currentGameFromLocal = AccountMgr.getInstance().getCurrentGameInfo();
                    if (null != currentGameFromLocal) {
                        gameId = currentGameFromLocal.f_gameId;
                    }
                }
                RemindMsgStorage.getInstance().markAllRemindMsgRead(gameId);
            }
        });
    }
}
