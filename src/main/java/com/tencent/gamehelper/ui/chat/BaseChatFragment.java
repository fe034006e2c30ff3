/*
 * Base chat fragment that the concrete chat screens extend. It owns the shared input-box state,
 * the message-list adapters, scroll-driven paging with unread badges, send cooldown countdowns,
 * the red packet and group-online requests, and broadcasts that close duplicate chat activities.
 * Subclasses supply the presenter through setPresenter, the chat scene, and the abstract send and
 * load methods; the adapters and listeners read the presenter as chatData. The text watchers keep
 * emojiSpans aligned with the edited text as UTF-8 byte offsets, and emojiSpansSnapshot holds the
 * list from before the last edit so that an edit cutting into a mention can be rolled back.
 * Receivers and event bindings set up in onCreate, onViewCreated and the registerCloseDuplicate
 * methods are released in onDestroy, which also cancels both countdowns.
 */
package com.tencent.gamehelper.ui.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.OrderManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Orders;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.CheckMoneyScene;
import com.tencent.gamehelper.netscene.GetMoneyConfigNetScene;
import com.tencent.gamehelper.netscene.InviteBtFriendScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetGroupOnlineScene;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.OrderStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.adapter.RecentPicAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiClickListener;
import com.tencent.gamehelper.ui.chat.emoji.EmojiInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.chat.openblack.BattleDialog;
import com.tencent.gamehelper.ui.chat.pkg.PkgGroupActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgLicenseActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgLoadingDialog;
import com.tencent.gamehelper.ui.chat.pkg.PkgRecordActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgSingleActivity;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.CustomRootLayout;
import com.tencent.gamehelper.view.InfoShareDialog;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the events bound in onViewCreated through eventProc, and serves the back, key and focus
 * callbacks of the hosting chat screen (isHandlingBack, onKeyEvent, onFocusChanged).
 */
public abstract class BaseChatFragment extends BaseFragment implements EventListener, ChatKeyHandler, ChatViewCallback {
    protected TextView msgTipNum;
    protected String cameraImagePath;
    protected EventBinder eventDispatcher; // 事件监听
    /**
     * Presenter set by setPresenter and null until then; the scroll listeners, adapters and
     * checkInputLimit test it for null, but some other callbacks dereference it directly, so it
     * must be set before they can fire.
     */
    private BaseChatPresenter chatData;
    protected RecyclerView chatRecyclerView;
    protected boolean needRelaunch = false;
    /**
     * Selects between two offset schemes in insertEmoji and deleteEmojiBeforeCursor: true measures
     * the cursor with ChatUtil.getByteOffset, which accounts for existing spans, and false uses
     * the raw UTF-8 length of the text before the cursor.
     */
    protected boolean richTextMode = false;
    protected String imagePathPending = null;
    protected List<String> imagePaths;
    /**
     * Spans of the current input, each an EmojiLink whose type is 1 for an emoji or 5 for a
     * mention, whose start is a byte offset and whose length is 2. The list is kept ordered by
     * start, which toPlainText and buildEmojiSpannable rely on.
     */
    protected List<EmojiLink> emojiSpans = new ArrayList<EmojiLink>();
    /**
     * List as it stood before the latest span change; the watchers rebuild the previous text from
     * it and copy it back into emojiSpans on a rollback.
     */
    protected List<EmojiLink> emojiSpansSnapshot = new ArrayList<EmojiLink>();
    /**
     * Bound to the main looper, so network callbacks can post their UI work here from any thread.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set after a mention is inserted; touchListener returns it, so the root layout intercepts
     * touches until the next touch-up clears it.
     */
    protected boolean needsRefresh = false;
    /**
     * Tap counters for touchListener: index 0 holds the taps of the previous time window and index
     * 1 the taps of the current one.
     */
    protected int[] touchCounters = new int[]{0, 0};
    /**
     * Read from GameManager in onViewCreated. gameLevelLimitValue, the window length in
     * milliseconds used by touchListener, is a separate field that is not set in this class.
     */
    protected int gameLevelLimit = 0;
    protected int gameLevelLimitValue;
    protected long lastTouchTime;
    protected float touchDownY;
    /**
     * Chooses the send path in onLocationGranted: true sends through the app-contact path, false
     * through the role friendship path.
     */
    private boolean inUUScene;
    protected ChatVipController vipController;
    protected boolean textSendEnabled = true;
    protected boolean photoSendEnabled = true;
    /**
     * Set to true just before an emoji or mention is inserted at the cursor, so the next watcher
     * pass leaves the span starting at the cursor unshifted. The watcher then clears it, so it
     * applies to one edit only.
     */
    protected boolean suppressTextChange;
    protected PkgCountdownTask photoCountdownTask;
    protected MsgCountdownTask messageCountdownTask;
    protected boolean messageCountingDown;
    protected boolean photoCountingDown;
    /**
     * Seconds left on the text cooldown, written by MsgCountdownTask on each tick; eventProc
     * restarts the countdown only while this is above zero.
     */
    protected int messageDelaySeconds;
    protected int photoDelaySeconds;
    protected boolean finishedByDuplicate = false;
    protected boolean activityFinishing = false;
    /**
     * 1 by default; closeDuplicateSceneReceiver sets it to 0 before finishing the activity, so
     * code that runs later can tell how the activity was closed.
     */
    protected int duplicateCloseMode = 1;
    /**
     * tapCountLimit, tapMinCount and tapRatioPercent are the thresholds touchListener uses to spot
     * regular tapping; they are not assigned in this class.
     */
    protected int tapCountLimit;
    protected int tapMinCount;
    protected int tapRatioPercent;
    protected List<List<EmojiInfo>> emojiPages;
    /**
     * Set in onPause and rechecked two seconds later; onResume uses it together with lastPauseTime
     * to decide whether the app came back from the background.
     */
    protected boolean wentToBackground;
    private long lastPauseTime;
    protected long chatRoleId;
    protected long chatContactId;
    /**
     * Static, so it is shared by every chat fragment at once. touchListener clears it when the tap
     * pattern matches and sets it again after a vertical drag of more than 60 px.
     */
    public static boolean sScrollAllowed = true;
    protected View headerView;
    protected LinearLayout toolbarLayout;
    protected ImageView emojiIcon;
    protected ImageView moreIcon;
    protected ImageView addPhotoIcon;
    protected EditText inputEditText;
    protected TextView sendButton;
    protected ImageView photoButton;
    protected View emojiPanel;
    protected CheckBox emojiToggle;
    protected View morePanel;
    protected CheckBox moreToggle;
    protected TextView photoSendButton;
    protected View footerView;
    protected ViewPager emojiPager;
    protected CirclePageIndicator emojiIndicator;
    protected LinearLayout pkgLayout;
    protected LinearLayout inputLayout;
    protected RecentPicAdapter chatInputAdapter;
    protected HorizontalListView shortcutList;
    protected TextView titleText;
    /**
     * When the input gains focus, unchecks both panel toggles, hides the more panel and re-enables
     * send when there is text and no cooldown is running.
     */
    protected View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                if(emojiToggle != null) {
                    emojiToggle.setChecked(false);
                }
                if(moreToggle != null) {
                    moreToggle.setChecked(false);
                }
                if(morePanel != null) {
                    morePanel.setVisibility(View.GONE);
                }
                // sendButton is used without a null check here, so it must be bound whenever
                // inputEditText is.
                if(inputEditText != null && inputEditText.getText().length() > 0 && textSendEnabled) {
                    sendButton.setEnabled(true);
                }
            }
        }
    };
    /**
     * Called when a recent picture is picked. Photo send is enabled only for a non-empty path,
     * with no photo cooldown running, when canSendPhoto allows it; a blocked send also shows a
     * toast, and an empty path or a running cooldown simply disables the button.
     */
    protected RecentPicAdapter.OnSelectListener inputCallback = new RecentPicAdapter.OnSelectListener() {
        public void onSelected(String imagePath) {
            if(photoSendButton != null) {
                if(!TextUtils.isEmpty(imagePath) && photoSendEnabled) {
                    if(!canSendPhoto()) {
                        BaseChatFragment.this.showToast("暂时无法发送图片哦");
                        photoSendButton.setEnabled(false);
                    } else {
                        photoSendButton.setEnabled(true);
                    }
                }
                else {
                    photoSendButton.setEnabled(false);
                }
            }
        }
    };
    /**
     * Counts touch-downs per time window to detect regular repeated tapping and clears
     * sScrollAllowed when it is found. The return value is needsRefresh, so interception happens
     * only while a mention refresh is pending.
     */
    protected CustomRootLayout.TouchInterceptor touchListener = new CustomRootLayout.TouchInterceptor() {
        public boolean interceptTouch(MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    touchCounters[1]++;

                    try {
                        // Builds a band of plus or minus tapRatioPercent around the previous
                        // window's count. For example, with 10 previous taps and 20 percent,
                        // bandLow = (int)(10 × 0.8) = 8 and bandHigh = (int)(10 × 1.2) = 12.
                        int bandLow = (int)((double)touchCounters[0] * (1.0D - (double)tapRatioPercent * 1.0D / 100.0D));
                        int bandHigh = (int)((double)touchCounters[0] * ((double)tapRatioPercent * 1.0D / 100.0D + 1.0D));
                        // Scrolling is blocked once the current count reaches tapCountLimit, or
                        // when both counts exceed tapMinCount and the current count lies strictly
                        // inside the band, meaning it is close to the previous window. With the
                        // band above, 9, 10 or 11 taps match.
                        if(touchCounters[1] >= tapCountLimit || touchCounters[0] > tapMinCount && touchCounters[1] > tapMinCount && touchCounters[1] > bandLow && touchCounters[1] < bandHigh) {
                            sScrollAllowed = false;
                        }

                        // The window rolls over only after the comparison, so the tap that
                        // triggers the rollover is counted in the window that is closing. The
                        // current count becomes the previous one and counting restarts from 0.
                        if(System.currentTimeMillis() - lastTouchTime >= gameLevelLimitValue) {
                            lastTouchTime = System.currentTimeMillis();
                            touchCounters[0] = touchCounters[1];
                            touchCounters[1] = 0;
                        }
                    } catch (NullPointerException ne) {
                        TLog.printStackTrace(ne);
                    }
                    break;
                // Clearing here means this touch-up already returns false, so a pending refresh
                // intercepts one gesture, from its touch-down until this touch-up.
                case MotionEvent.ACTION_UP:
                    if(needsRefresh) {
                        needsRefresh = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A vertical drag of more than 60 px from the touch-down point counts as real
                    // scrolling and lifts the block.
                    if(Math.abs(event.getY() - touchDownY) > 60.0F) {
                        sScrollAllowed = true;
                    }
            }

            return needsRefresh;
        }
    };
    protected EmojiClickListener emojiClickListener = new EmojiClickListener() {
        public void onEmojiClick(EmojiInfo emojiInfo) {
            // The delete icon is recognised by its drawable resource and removes the emoji before
            // the cursor; emojis with an empty name are ignored.
            if(emojiInfo.resId == R.drawable.face_del_ico_dafeult) {
                deleteEmojiBeforeCursor();
            } else if(!TextUtils.isEmpty(emojiInfo.name)) {
                insertEmoji(emojiInfo);
            }
        }
    };
    /**
     * Keeps the send button in step with the text: it is enabled for non-empty text when no
     * cooldown is running, unless the role lacks function 0 in a group whose type is above 20000.
     */
    protected TextWatcher sendLimitWatcher = new TextWatcher() {

        int lastLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.length();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // When checkInputLimit rejects the change, it has already cleared the input, and the
            // button state is left to the watcher pass that this clearing triggers.
            if (checkInputLimit(lastLength, s.length())) {
                if(textSendEnabled && sendButton != null && s.length() > 0) {
                    if(!RoleManager.getInstance().checkFunctionLimit(0, chatData.getRole()) && chatData.getContact() != null && chatData.getContact().f_groupType > 20000) {
                        sendButton.setEnabled(false);
                        // Clearing the text runs every watcher again with length 0, which takes
                        // the branch that disables the button.
                        inputEditText.setText("");
                        BaseChatFragment.this.showToast(BaseChatFragment.this.getResources().getString(R.string.function_limit));
                    } else {
                        sendButton.setEnabled(true);
                    }
                } else if(sendButton != null) {
                    sendButton.setEnabled(false);
                }
            }
        }
    };
    protected EmojiTextWatcher emojiTextWatcher = new EmojiTextWatcher();
    /**
     * Shifts span starts by the byte size of an edit made in the middle of the text. It measures
     * with the raw UTF-8 length, which matches the offsets insertEmoji uses when richTextMode is
     * off.
     */
    protected TextWatcher emojiSelectionWatcher = new TextWatcher() {

        int currentTextLenBytes = -1;
        int afterTextChangedBytes = -1;
        int currentTextLen = 0;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            currentTextLenBytes = ChatUtil.getUtf8Length(s);
            currentTextLen = s.length();
        }

        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            if (checkInputLimit(currentTextLen, s.length())) {
                int cursorPos = inputEditText.getSelectionStart();
                // With the cursor at the end of the text no span lies after the edit, so there is
                // nothing to shift; both branches still clear suppressTextChange so it never
                // carries over to a later edit.
                if(cursorPos != inputEditText.getText().toString().length() && emojiSpans.size() != 0) {
                    afterTextChangedBytes = ChatUtil.getUtf8Length(s) - currentTextLenBytes;
                    // Subtracting the byte change gives the cursor position as it was before the
                    // edit. For example, typing one ASCII character at byte 3 leaves the cursor at
                    // byte 4, minus 1 gives 3, and a span at byte 6 moves to 7.
                    int cursorPosBytes = ChatUtil.getUtf8Length(inputEditText.getText().toString().substring(0, cursorPos)) - afterTextChangedBytes;

                    for (int i = 0; i < emojiSpans.size(); i++) {
                        EmojiLink link = emojiSpans.get(i);
                        if (link.start > cursorPosBytes) {
                            link.start = afterTextChangedBytes + link.start;
                        } else if (link.start == cursorPosBytes) {
                            if (afterTextChangedBytes > 0) {
                                if (suppressTextChange) {
                                    suppressTextChange = false;
                                } else {
                                    link.start = afterTextChangedBytes + link.start;
                                }
                            } else {
                                link.start = afterTextChangedBytes + link.start;
                            }
                        }
                    }
                    suppressTextChange = false;
                } else {
                    suppressTextChange = false;
                }
            }
        }
    };
    protected View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The key is consumed only when
            // a whole emoji was removed; otherwise normal backspace proceeds.
            return keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && deleteEmojiBeforeCursor();
        }
    };
    private View.OnLongClickListener msgLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            Object tag = v.getTag();
            if(tag instanceof MsgInfo) {
                // In groups whose type is above 20000, a role that lacks function 3 gets a toast
                // instead of a mention.
                if(chatData.getContact() != null && chatData.getContact().f_groupType > 20000 && !RoleManager.getInstance().checkFunctionLimit(3, chatData.getRole())) {
                    TGTToast.showToast(BaseChatFragment.this.getResources().getString(R.string.function_limit), Toast.LENGTH_SHORT);
                } else {
                    try {
                        // Set before the insert below so the watchers keep the new span at the
                        // cursor rather than shifting it.
                        suppressTextChange = true;
                        MsgInfo msgInfo = (MsgInfo)tag;
                        String name = "@" + msgInfo.f_fromRoleName + " ";
                        int selection = inputEditText.getSelectionStart();
                        JSONObject cd = new JSONObject();
                        cd.put("roleId", msgInfo.f_fromRoleId);
                        cd.put("roleName", name);
                        // The span records the roleId and the display name as JSON, and its start
                        // is the byte offset of the cursor, counted with the existing spans.
                        int start = ChatUtil.getByteOffset(inputEditText.getText().toString().substring(0, selection), emojiSpans);
                        EmojiLink info = new EmojiLink(5, start, 2, cd.toString());
                        // Snapshot taken before the span is added, so a rollback returns to the
                        // text without this mention.
                        emojiSpansSnapshot = copyEmojiSpans(emojiSpans);
                        emojiSpans.add(info);
                        // add appends at the end, and sortEmojiSpans then moves the new span back
                        // to its place by start.
                        sortEmojiSpans();
                        // The insert fires the text watchers, which is why the span list and
                        // suppressTextChange must be ready before this line.
                        inputEditText.getText().insert(selection, name);
                        SoftKeyboardUtils.showKeyboard(inputEditText);
                        needsRefresh = true;
                        onInputChanged();
                    } catch (Exception ine) {
                        TLog.printStackTrace(ine);
                    }
                }
            }

            // Always returns true, consuming the long press even when the tag is not a MsgInfo.
            return true;
        }
    };
    /**
     * Paging flags for each list: hasMore turns false once a load reports no more messages; the
     * volatile loading flags stop a second request while one is in flight and are cleared in the
     * load callback.
     */
    protected boolean hasMoreTop = true;
    protected volatile boolean loadingTop = false;
    protected boolean hasMoreBottom = true;
    protected volatile boolean loadingBottom = false;
    protected ListView chatListView;
    protected ListView historyListView;
    protected TextView unreadCountView;
    protected TextView historyUnreadCountView;
    /**
     * Loads older messages when chatListView is scrolled to its very top and more remain;
     * otherwise it counts down the unread badge as unread rows come into view.
     */
    protected AbsListView.OnScrollListener topScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (chatData == null) return;
            // Top is reached when the first visible position is 0 and the first child is not cut
            // off above, meaning its top is 0 or more.
            if(hasMoreTop && view != null && view.getCount() > 0 && view.getChildCount() > 0 && view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0 && !loadingTop) {
                loadingTop = true;
                int firstRowTop = 0;

                try {
                    for (int i = 0; i < chatData.getMessages().size(); ++i) {
                        if(!chatData.getMessages().get(i).isTimeSeparator()) {
                            // Takes the top of the view for the first non-separator message at
                            // child index i + 1, one past its message index, and passes it as the
                            // offset to loadMoreMessages. If that child is missing, the exception
                            // is logged and the offset stays 0.
                            firstRowTop = view.getChildAt(i + 1).getTop();
                            break;
                        }
                    }
                } catch (Exception ed) {
                    TLog.printStackTrace(ed);
                }


                BaseChatFragment.this.loadMoreMessages(0, new BaseChatPresenter.MessageLoadCallback() {
                    public void onResult(boolean noMore) {
                        loadingTop = false;
                        if(noMore) {
                            hasMoreTop = false;
                            chatListView.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
                            chatListView.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
                        }

                    }
                }, firstRowTop);
            } else if (chatData.getMessages().size() > 0) {
                // Index of the last message already seen. For example, with 30 messages and 5
                // unread it is 24, and a last visible position above 25 counts one more as seen,
                // leaving the badge at 4.
                int unreadMsgCount = chatData.getMessages().size() - chatData.getUnreadCount() - 1;
                if (chatListView.getLastVisiblePosition() > unreadMsgCount + 1) {
                    chatData.setUnreadCount(chatData.getUnreadCount() - 1);
                    if (chatData.getUnreadCount() > 0) {
                        if (chatData.getUnreadCount() > 99) {
                            unreadCountView.setText("99+");
                        } else {
                            unreadCountView.setText("" + chatData.getUnreadCount());
                        }
                    } else {
                        unreadCountView.setVisibility(View.GONE);
                    }
                }

                // Once the count reaches 0 or the bottom row is visible, the badge is hidden and
                // the count is reset, so it never stays negative or stale.
                if(chatData.getUnreadCount() <= 0 || isListBottomVisible(0, chatData.getMessages().size())) {
                    unreadCountView.setVisibility(View.GONE);
                    chatData.setUnreadCount(0);
                }
            }
        }
    };
    /**
     * Same paging and badge logic as topScrollListener, applied to historyListView, the secondary
     * message list, loader type 1 and the secondary unread count.
     */
    protected AbsListView.OnScrollListener bottomScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (chatData == null) return;
            if(hasMoreBottom && view != null && view.getCount() > 0 && view.getChildCount() > 0 && view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0 && !loadingBottom) {
                loadingBottom = true;
                int firstRowTop = 0;

                try {
                    for (int i = 0; i < chatData.getSecondaryMessages().size(); ++i) {
                        if(!chatData.getSecondaryMessages().get(i).isTimeSeparator()) {
                            firstRowTop = view.getChildAt(i + 1).getTop();
                            break;
                        }
                    }
                } catch (Exception ed) {
                    TLog.printStackTrace(ed);
                }


                BaseChatFragment.this.loadMoreMessages(1, new BaseChatPresenter.MessageLoadCallback() {
                    public void onResult(boolean noMore) {
                        loadingBottom = false;
                        if(noMore) {
                            hasMoreBottom = false;
                            historyListView.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
                            historyListView.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
                        }

                    }
                }, firstRowTop);
            } else if (chatData.getSecondaryMessages().size() > 0) {
                int unreadMsgCount = chatData.getSecondaryMessages().size() - chatData.getUnreadSecondaryCount() - 1;
                if (historyListView.getLastVisiblePosition() > unreadMsgCount + 1) {
                    chatData.setUnreadSecondaryCount(chatData.getUnreadSecondaryCount() - 1);
                    if (chatData.getUnreadSecondaryCount() > 0) {
                        if (chatData.getUnreadSecondaryCount() > 99) {
                            historyUnreadCountView.setText("99+");
                        } else {
                            historyUnreadCountView.setText("" + chatData.getUnreadSecondaryCount());
                        }
                    } else {
                        historyUnreadCountView.setVisibility(View.GONE);
                    }
                }

                if(chatData.getUnreadSecondaryCount() <= 0 || isListBottomVisible(1, chatData.getSecondaryMessages().size())) {
                    historyUnreadCountView.setVisibility(View.GONE);
                    chatData.setUnreadSecondaryCount(0);
                }
            }
        }
    };
    /**
     * Finishes this chat when another chat of the same scene and role announces itself. The hash
     * check skips the activity that sent the broadcast, so only the newest one survives.
     */
    private BroadcastReceiver closeDuplicateChatReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String chatScene = intent.getStringExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_CHATSCENE");
            long roleId = intent.getLongExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_ROLEID", 0L);
            int activityHash = intent.getIntExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_HASHCODE", 0);
            if(TextUtils.equals(BaseChatFragment.this.getChatScene(), chatScene) && chatRoleId == roleId) {
                if(BaseChatFragment.this.getActivity() != null && BaseChatFragment.this.getActivity().hashCode() != activityHash) {
                    finishedByDuplicate = true;
                    BaseChatFragment.this.getActivity().finish();
                }
            }

        }
    };
    /**
     * Like closeDuplicateChatReceiver but ignores the role, so any other open activity of the same
     * scene is finished.
     */
    private BroadcastReceiver closeDuplicateSceneReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String chatScene = intent.getStringExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_CHATSCENE");
            int activityHash = intent.getIntExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_HASHCODE", 0);
            if(TextUtils.equals(BaseChatFragment.this.getChatScene(), chatScene)) {
                if(BaseChatFragment.this.getActivity() != null && BaseChatFragment.this.getActivity().hashCode() != activityHash) {
                    BaseChatFragment.this.duplicateCloseMode = 0;
                    BaseChatFragment.this.getActivity().finish();
                }
            }

        }
    };
    /**
     * Only the activity whose hash matches acts on this. It picks the location send path and asks
     * for permission; every permission result then reaches onLocationGranted. If neither branch
     * matches, inUUScene keeps its previous value.
     */
    private BroadcastReceiver resendDistanceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int activityHash = intent.getIntExtra("KEY_ACTIVITY_HASH", 0);
            if(BaseChatFragment.this.getActivity() != null && BaseChatFragment.this.getActivity().hashCode() == activityHash) {
                if(chatData != null) {
                    if (TextUtils.equals(BaseChatFragment.this.getChatScene(), "UU_CHAT_SCENES")) {
                        inUUScene = true;
                    } else if (chatData.getRoleFriendShip() != null) {
                        inUUScene = false;
                    }
                    requestLocationPermission();
                }
            }
        }
    };
    /**
     * Updates the title with the new group name; an empty name leaves the title as it is.
     */
    private BroadcastReceiver groupNameReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent initent) {
            String name = initent.getStringExtra("MODIFIED_GROUP_NAME");
            if (!TextUtils.isEmpty(name)) {
                setTitleText(name);
            }
        }
    };

    /**
     * Hook called after a mention is inserted; empty here, for subclasses to override.
     */
    public void onInputChanged() {

    }

    protected abstract String getChatScene();

    /**
     * Sends the location through the presenter on the path chosen by inUUScene, using the current
     * role and contacts.
     */
    @Override
    public void onLocationGranted() {
        if (inUUScene) {
            chatData.sendLocation((BaseActivity) getActivity(), chatData.getPeerAppContact(), chatData.getRole(), chatData.getAppContact(), chatData.getContact(), chatData.getSceneType(), true);
        } else {
            chatData.sendLocationMessage((BaseActivity) getActivity(), chatData.getRole(), chatData.getRoleFriendShip(), chatData.getContact(), true);
        }
    }

    /**
     * A denied permission still leads to the send attempt below, so the location message is sent
     * whatever the permission result.
     */
    @Override
    public void onLocationDenied() {
        super.onLocationDenied();
        TLog.i("BaseChatFragment", "onLocationPermissionDenied");
        onLocationGranted();
    }

    /**
     * Same as a plain denial: logs the result and still calls onLocationGranted.
     */
    @Override
    public void onLocationNeverAskResult() {
        TLog.i("BaseChatFragment", "onLocationPermissionDeniedForever");
        super.onLocationNeverAskResult();
        onLocationGranted();
    }

    /**
     * Registers the location-resend and group-name receivers with LocalBroadcastManager on the
     * application context from PushManager; onDestroy unregisters both.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("RESEND_DISTANCE_ACTION");
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).registerReceiver(this.resendDistanceReceiver, filter);
        IntentFilter groupNameFilter = new IntentFilter("ACTION_MODIFY_SELF_GROUP_NAME");
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).registerReceiver(this.groupNameReceiver, groupNameFilter);
    }

    /**
     * Creates the event binder and binds the five events handled in eventProc; onDestroy calls
     * unbindAll. It also reads the level limit of the current game.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.eventDispatcher = new EventBinder();
        this.eventDispatcher.bind(EventId.ON_SEND_MESSAGE_DELAY_CHANGE, this);
        this.eventDispatcher.bind(EventId.ON_SEND_PHOTO_DELAY_CHANGE, this);
        this.eventDispatcher.bind(EventId.ON_SELF_GROUP_DISSOLVE, this);
        this.eventDispatcher.bind(EventId.ON_SELF_GROUP_MEMBER_MODIFY, this);
        this.eventDispatcher.bind(EventId.ON_GROUP_KICK_OUT_USER, this);
        GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
        gameLevelLimit = GameManager.getInstance().getGameLevelLimit(currentGame);
    }

    /**
     * Checks for unsent red packets each time the activity is created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.loadUnsentRedPacket();
    }

    /**
     * Must be called before the adapters, watchers or listeners that read chatData run.
     */
    protected void setPresenter(BaseChatPresenter presenter) {
        chatData = presenter;
    }

    /**
     * Consumes back only while the more panel is showing, closing both panels; a visible emoji
     * panel on its own is handled by onKeyEvent.
     */
    @Override
    public boolean isHandlingBack() {
        boolean handled = false;
        if (morePanel != null && morePanel.getVisibility() == View.VISIBLE) {
            hideAllPanels();
            handled = true;
        }
        return handled;
    }

    /**
     * Back closes the emoji panel and unchecks its toggle, returning true so the key goes no
     * further; any other key, or a hidden panel, returns false.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            if(emojiToggle != null) {
                emojiToggle.setChecked(false);
            }
            emojiPanel.setVisibility(View.GONE);
            handled = true;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Saves the received role's name and makes that role current. A role from another game
     * triggers a game-switch broadcast through the activity, which must be attached; a different
     * role of the same game is set directly, and the same role changes nothing more.
     */
    protected synchronized void applyReceivedRole(Role role) {
        if (role != null) {
            GlobalPreferences.getInstance().putString("KEY_CHAT_RECEIVED_ROLE_NAME", role.f_roleName);
            int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
            long previousRoleId = UserConfigManager.getInstance().getLong("key_current_selected_roleid_" + gameId);
            if (gameId != role.f_gameId) {
                Intent loadRes = new Intent("change_game_broadcast_action");
                loadRes.putExtra("KEY_CHANGE_CURRENT_ROLE", role.f_roleId);
                loadRes.putExtra("key_change_current_game", role.f_gameId);
                getActivity().sendBroadcast(loadRes);
            } else if (previousRoleId != role.f_roleId) {
                AccountMgr.getInstance().setCurrentRole(role);
            }
        }

    }


    public static boolean isScrollAllowed() {
        return sScrollAllowed;
    }

    /**
     * Inserts the picked emoji at the cursor and records its span. When the presenter disallows
     * long text, input longer than 98 characters gets a toast and nothing is inserted.
     */
    protected void insertEmoji(EmojiInfo emoji) {
        if(chatData != null) {
            String inputText = inputEditText.getText().toString();
            if(!chatData.canSendLongText() && inputText.length() > 98) {
                this.showToast("已达到字数上限");
            } else {
                if (this.richTextMode) {
                    this.suppressTextChange = true;
                    int selection = this.inputEditText.getSelectionStart();
                    // Rich mode measures the cursor in bytes with the existing spans taken into
                    // account, snapshots the list, appends the span and sorts it into place.
                    int start = ChatUtil.getByteOffset(inputText.substring(0, selection), this.emojiSpans);
                    EmojiLink emojiLink = new EmojiLink(1, start, 2, emoji.fileName);
                    this.emojiSpansSnapshot = this.copyEmojiSpans(this.emojiSpans);
                    this.emojiSpans.add(emojiLink);
                    this.sortEmojiSpans();
                    // The emoji goes in as a span over the two-character text "em", which matches
                    // the length 2 given to its EmojiLink.
                    SpannableString span = EmojiParser.createEmojiSpan(emoji.resId, "em");
                    this.inputEditText.getText().insert(selection, span);
                } else {
                    this.suppressTextChange = true;
                    int sb = this.inputEditText.getSelectionStart();
                    // Plain mode uses the raw UTF-8 byte length of the text before the cursor as
                    // the span start.
                    int pos = ChatUtil.getUtf8Length(inputText.substring(0, sb));
                    EmojiLink insertPos = new EmojiLink(1, pos, 2, emoji.fileName);
                    int len = -1;

                    int k;
                    // The new span goes before the first span with the same start, or at the end
                    // of the list when there is none; in this mode the list is not sorted
                    // afterwards and no snapshot is taken.
                    for (k = 0; k < this.emojiSpans.size(); ++k) {
                        if ((this.emojiSpans.get(k)).start == pos) {
                            len = k;
                            break;
                        }
                    }

                    if (len != -1) {
                        this.emojiSpans.add(len, insertPos);
                    } else {
                        this.emojiSpans.add(insertPos);
                    }

                    SpannableString emojiSpan = EmojiParser.createEmojiSpan(emoji.resId, "em");
                    this.inputEditText.getText().insert(sb, emojiSpan);
                }
            }
        }
    }

    /**
     * Performs one backward pass of adjacent swaps, which moves only the last element down to its
     * place. The rest of the list must already be ordered, as it is right after an add. Because of
     * <=, a new span goes before an existing one with an equal start: [0,4,9,4] becomes
     * [0,4(new),4,9].
     */
    protected void sortEmojiSpans() {
        for(int i = this.emojiSpans.size() - 1; i > 0; --i) {
            if(this.emojiSpans.get(i).start <= (this.emojiSpans.get(i - 1)).start) {
                EmojiLink temp = this.emojiSpans.get(i);
                this.emojiSpans.set(i, this.emojiSpans.get(i - 1));
                this.emojiSpans.set(i - 1, temp);
            }
        }

    }

    /**
     * This is a shallow copy: the list is new but the EmojiLink objects are shared. Shifting
     * start on a span in one list also changes it in the other.
     */
    protected List<EmojiLink> copyEmojiSpans(List<EmojiLink> src) {
        ArrayList copy = new ArrayList();
        copy.addAll(src);
        return copy;
    }

    /**
     * Removes a whole emoji that ends exactly at the cursor and returns true. It returns false at
     * position 0, with no spans, or when no span ends there, so keyListener lets a normal
     * backspace happen.
     */
    protected boolean deleteEmojiBeforeCursor() {
        boolean handled = false;
        int startPos;
        Editable s;
        EmojiLink emojiLink;
        int len;
        int i;
        if (this.richTextMode) {
            startPos = this.inputEditText.getSelectionStart();
            if (startPos == 0 || this.emojiSpans.size() == 0) {
                return handled;
            }

            s = this.inputEditText.getText();
            // Cursor position as a byte offset counted with the spans, so it can be compared with
            // span ends. For example, an emoji span at start 4 with length 2 matches a cursor at
            // byte 6.
            int cursorBytes = ChatUtil.getByteOffset(s.toString().substring(0, startPos), this.emojiSpans);

            for (i = 0; i < this.emojiSpans.size(); ++i) {
                emojiLink = this.emojiSpans.get(i);
                len = emojiLink.start + emojiLink.length;
                // In rich mode only emojis (type 1) are removed here; mentions are handled by the
                // text watchers.
                if (emojiLink.type == 1 && len == cursorBytes) {
                    // Snapshot taken before the removal so the watchers can rebuild the previous
                    // state.
                    this.emojiSpansSnapshot = this.copyEmojiSpans(this.emojiSpans);
                    this.emojiSpans.remove(i);
                    // An emoji occupies emojiLink.length chars before the cursor in the editor,
                    // which is 2 as created by insertEmoji.
                    s.delete(startPos - emojiLink.length, startPos);
                    return true;
                }
            }
        } else {
            startPos = this.inputEditText.getSelectionStart();
            if (startPos == 0 || this.emojiSpans.size() == 0) {
                return handled;
            }

            s = this.inputEditText.getText();
            // Plain mode compares span ends with the raw UTF-8 length of the text before the
            // cursor.
            i = ChatUtil.getUtf8Length(s.toString().substring(0, startPos));

            for (int beforeEmoji = 0; beforeEmoji < this.emojiSpans.size(); ++beforeEmoji) {
                emojiLink = this.emojiSpans.get(beforeEmoji);
                if (emojiLink.start + emojiLink.length == i) {
                    this.emojiSpans.remove(beforeEmoji);
                    // Finds the character index where the emoji starts from the text before its
                    // byte offset; a null result is treated as index 0.
                    String textBefore = EmojiParser.getTextBeforeEmoji(s.toString(), emojiLink.start);
                    len = 0;
                    if (textBefore != null) {
                        len = textBefore.length();
                    }

                    // Deletes the emoji's characters from the index where it starts; this edit
                    // runs the text watchers like any other.
                    s.delete(len, emojiLink.length + len);
                    return true;
                }
            }
        }
        return handled;
    }

    /**
     * Acts only on intents flagged KEY_INFORMATION_SHARE, and then needs KEY_SHARE_BUNDLE. Data
     * type 0 opens the link-share dialog, 1 sends an image, and any other type is ignored.
     */
    protected void handleShareIntent(Intent data) {
        if(data.getBooleanExtra("KEY_INFORMATION_SHARE", false)) {
            Bundle bundle = data.getBundleExtra("KEY_SHARE_BUNDLE");
            switch (bundle.getInt("KEY_SHARE_DATA_TYPE", 0)) {
                case 0:
                    this.showInfoShareDialog(bundle);
                    break;
                case 1:
                    this.shareImageAndSend(bundle);
            }
        }
    }

    /**
     * Packs the shared link into a JSON payload, shows a preview dialog, and on send posts it as a
     * share message.
     */
    private void showInfoShareDialog(Bundle bundle) {
        InfoShareDialog dialog = new InfoShareDialog(BaseChatFragment.this.getActivity());
        String title = bundle.getString("KEY_SHARE_TITLE");
        String summary = bundle.getString("KEY_SHARE_SUMMARY");
        String linkUrl = bundle.getString("KEY_SHARE_LINK");
        String img = bundle.getString("KEY_SHARE_IMG_URL");
        final String chatScenes = bundle.getString("KEY_CHAT_SCENES");
        JSONObject json = new JSONObject();
        try {
            json.put("url", linkUrl);
            json.put("title", title);
            json.put("summary", summary);
            json.put("icon", img);
            boolean ex = bundle.getBoolean("isRedirect");
            json.put("isRedirect", ex);
            json.put("infoId", bundle.getLong("infoId"));
            json.put("roleSwitch", bundle.get("roleSwitch"));
            json.put("KEY_CHAT_SCENES", chatScenes == null ? "" : chatScenes);
            json.put("KEY_CHAT_CONTACT_PRIMARY_KEY", bundle.getLong("KEY_CHAT_CONTACT_PRIMARY_KEY", 0L));
            json.put("imageGroupId", bundle.getLong("imageGroupId"));
            json.put("groupOnlineNum", bundle.getString("groupOnlineNum"));
            json.put("noFunction", bundle.getBoolean("noFunction"));
            // Non-redirect shares also carry the target, domain, source, comment and event fields,
            // with defaults of -1 for commentAmount and 0 for isNew.
            if(!ex) {
                json.put("targetId", bundle.getString("targetId"));
                json.put("domain", bundle.getString("domain"));
                json.put("source", bundle.getInt("source"));
                json.put("commentAmount", bundle.getInt("commentAmount", -1));
                json.put("eventId", bundle.getInt("eventId"));
                json.put("modId", bundle.getInt("modId"));
                json.put("toFlag", bundle.getBoolean("toFlag"));
                json.put("isNew", bundle.getInt("isNew", 0));
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        final ArrayList shareItems = new ArrayList();
        // The whole payload travels as the data of one type-2 EmojiLink at offset 0 with length 0,
        // and the plain text is null.
        shareItems.add(new EmojiLink(2, 0, 0, json.toString()));
        dialog.setShareInfo(title, summary, img);
        dialog.setOnShareListener(new InfoShareDialog.OnShareListener() {
            public void onSend(String word) {
                // The share is sent as message type 2 first; the optional comment the user typed
                // follows as a separate type-1 text message.
                BaseChatFragment.this.sendTextMessage(null, shareItems, 2);
                if(!TextUtils.isEmpty(word)) {
                    BaseChatFragment.this.sendTextMessage(word, null, 1);
                }

                sendShareBroadcast();
            }

            // Cancelling finishes the whole activity.
            public void onCancel() {
                BaseChatFragment.this.getActivity().finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends the shared image URL as an image message and then announces the share.
     */
    private void shareImageAndSend(Bundle bundle) {
        String imageUrl = bundle.getString("KEY_SHARE_IMG_URL");
        sendImageMessage(imageUrl);
        sendShareBroadcast();
    }

    /**
     * Local broadcast sent after either kind of share.
     */
    private void sendShareBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.tencent.gamehelper.ACTION_SHARE_SEND");
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Implemented by subclasses; msgType is 1 for plain text and 2 for a share payload, as used in
     * showInfoShareDialog.
     */
    protected abstract boolean sendTextMessage(String plainText, List<EmojiLink> emojiInfoList, int msgType);

    protected abstract boolean sendImageMessage(String imageUrl);

    /**
     * Stops copy and paste on the field: every touch wipes the clipboard text, long-click is off,
     * and text selection shows no menu.
     */
    @SuppressLint({"NewApi"})
    protected void disableClipboardAndMenu(EditText editText) {
        if(editText != null) {
            // Returns false so the EditText still gets the touch and keeps focus and cursor
            // handling.
            editText.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        ClipboardManager clipboard = (ClipboardManager)BaseChatFragment.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText("");
                    } catch (Exception ce) {
                        TLog.printStackTrace(ce);
                    }

                    return false;
                }
            });
            editText.setLongClickable(false);
            // IME_FLAG_NO_EXTRACT_UI keeps the IME from using a fullscreen
            // extract view where paste would be offered.
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Before Honeycomb the context menu is emptied; later versions get an action mode
            // callback whose onCreateActionMode returns false, so the selection mode never starts.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                editText.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        menu.clear();
                    }
                });
            } else {
                editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    public void onDestroyActionMode(ActionMode mode) {
                    }

                    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                        return false;
                    }

                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return false;
                    }
                });
            }
        }

    }

    /**
     * Turns display text back into plain form, where each mention shows as the two characters
     * "at", matching its span length of 2.
     */
    protected String toPlainText(String src, List<EmojiLink> emojiSpans) {
        StringBuilder str = new StringBuilder(src);
        Iterator iterator = emojiSpans.iterator();

        while(iterator.hasNext()) {
            EmojiLink emojiSpan = (EmojiLink)iterator.next();
            // Starts are byte offsets in the plain form, so spans must be handled in ascending
            // order: each replacement shortens the text to those coordinates before the next span
            // is located.
            if(emojiSpan.type == 5) {
                int pos = 0;

                try {
                    byte[] e = str.toString().getBytes("UTF-8");
                    // Decoding the first start bytes turns the byte offset into a character index.
                    // Replacing one name can leave bytes after it in place, since the name may be
                    // longer than 2.
                    pos = ChatUtil.bytesToUtf8(e, 0, emojiSpan.start).length();
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }

                // Replaces as many characters as the name from getRoleName. For example, if it
                // returns "@Bob " for a span at byte 3, then "hi @Bob x" becomes "hi atx".
                str.replace(pos, pos + ChatUtil.getRoleName(emojiSpan.data).length(), "at");
            }
        }

        return str.toString();
    }

    /**
     * The reverse of toPlainText: replaces each two-character slot with an emoji image (type 1) or
     * the role name (other types). It returns src unchanged when there are no spans, and null when
     * the text before a span cannot be found.
     */
    protected CharSequence buildEmojiSpannable(String src, List<EmojiLink> emojiSpans) {
        SpannableStringBuilder richText = new SpannableStringBuilder(src);

        try {
            if(emojiSpans.size() == 0) {
                return src;
            }

            // ex holds the extra bytes that names inserted earlier added over their 2-byte slots,
            // so later plain-form starts still point into the growing richText.
            int ex = 0;
            Iterator iterator = emojiSpans.iterator();

            while(iterator.hasNext()) {
                EmojiLink emojiSpan = (EmojiLink)iterator.next();
                SpannableString span;
                String originString;
                if(emojiSpan.type == 1) {
                    span = EmojiParser.createEmojiSpan(emojiSpan.data);
                } else {
                    originString = ChatUtil.getRoleName(emojiSpan.data);
                    span = new SpannableString(originString);
                }

                int s;
                if(0 == emojiSpan.start) {
                    s = 0;
                } else {
                    // The text before the span's byte offset, shifted by ex, gives the character
                    // index of its slot.
                    originString = EmojiParser.getTextBeforeEmoji(richText.toString(), emojiSpan.start + ex);
                    if(originString == null) {
                        return null;
                    }

                    s = originString.length();
                }

                // Every slot is two characters wide, so the replaced range is always s to s + 2.
                richText.replace(s, s + 2, span);
                if(emojiSpan.type == 5) {
                    // Only names change the length; for example, a name of 5 bytes adds 3 to ex.
                    // Emoji images add nothing.
                    ex += EmojiParser.toBytes(span).length - 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return richText;
    }

    /**
     * Maps each mention of the plain text to its character range in the display text. It returns
     * new EmojiLink copies holding only the type-5 spans, so the input list is left unchanged.
     */
    protected List<EmojiLink> computeEmojiOffsets(String src, List<EmojiLink> emojiSpans) {
        int increase = 0;
        ArrayList offsetList = new ArrayList();

        try {
            byte[] e = src.getBytes("UTF-8");
            Iterator iterator = emojiSpans.iterator();

            while(iterator.hasNext()) {
                EmojiLink emojiSpan = (EmojiLink)iterator.next();
                if(emojiSpan.type == 5) {
                    String start = ChatUtil.bytesToUtf8(e, 0, emojiSpan.start);
                    String name = ChatUtil.getRoleName(emojiSpan.data);
                    EmojiLink newEmojiSpan = new EmojiLink(emojiSpan);
                    // Start is the number of characters before its byte offset, plus the extra
                    // characters that earlier names added; length is the character length of the
                    // name.
                    newEmojiSpan.start = start.length() + increase;
                    newEmojiSpan.length = name.length();
                    increase += ChatUtil.getEmojiCharLength(emojiSpan);
                    offsetList.add(newEmojiSpan);
                }
            }
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        return offsetList;
    }

    /**
     * Fetches the red packet money settings for the game and caches the returned data. With
     * showLoading it then opens the license page the first time and the send page after that;
     * without it the call only refreshes the cache, and errors are not shown.
     */
    protected void loadPkgMoneyConfig(final GameItem gameItem, final boolean showLoading, final int chatType, final Role role, final long receiveRoleId, final RoleFriendShip ship, final Contact contact) {
        if (getActivity() != null) {
            final long startTime = System.currentTimeMillis();
            final PkgLoadingDialog loadingDialog = new PkgLoadingDialog(getActivity());
            if (showLoading) {
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }
            GetMoneyConfigNetScene scene = new GetMoneyConfigNetScene(role.f_roleId, gameItem.f_gameId);
            scene.setListener(new OnNetEndListener() {
                public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject reDataJson, Object userData) {
                    // Keeps the loading dialog up for at least 500 ms. For example, a reply after
                    // 200 ms runs 300 ms later; a reply after 700 ms gives a negative delay and
                    // runs at once.
                    long remain = 500L - (System.currentTimeMillis() - startTime);
                    long delay = !showLoading ? 0L : remain;
                    BaseChatFragment.this.uiHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (showLoading) {
                                loadingDialog.dismiss();
                            }
                            if (errType == 0 && errCode == 0) {
                                if (reDataJson != null) {
                                    JSONObject data = reDataJson.optJSONObject("data");
                                    if (data != null) {
                                        // Cached per game under the game id followed by
                                        // PKG_MONEY_JSON.
                                        GlobalPreferences.getInstance().putString(gameItem.f_gameId + "PKG_MONEY_JSON", data.toString());
                                        if (showLoading && !GlobalPreferences.getInstance().getBooleanOrDefault("PKG_LICENSE_ALREADY_READ", false)) {
                                            BaseChatFragment.this.openPkgLicense(gameItem, chatType, role, receiveRoleId, ship, contact);
                                        } else if (showLoading) {
                                            BaseChatFragment.this.openPkgSend(chatType, role, receiveRoleId, ship, contact);
                                        }
                                    }
                                }
                            } else if (showLoading) {
                                BaseChatFragment.this.showToast("" + errMsg);
                            }
                        }
                    }, delay);
                }
            });
            SceneCenter.getInstance().send(scene);
        }
    }

    /**
     * Opens the license page with request code 4000; it is filled in with the game id, or 0
     * without a game.
     */
    private void openPkgLicense(GameItem gameItem, int chatType, Role role, long receiveRoleId, RoleFriendShip ship, Contact contact) {
        Intent intent = new Intent(getActivity(), PkgLicenseActivity.class);
        intent.putExtra("open_url", getString(R.string.pkg_money_lisence, Integer.valueOf(gameItem == null ? 0 : gameItem.f_gameId)));
        intent.putExtra("PKG_RECEIVE_ROLE_ID", receiveRoleId);
        intent.putExtra("PKG_SEND_ROLE_ID", role.f_roleId);
        intent.putExtra("key_chat_type", chatType);
        // Group chats (chatType 1) also pass a member count text; with a null ship the text stays
        // empty.
        if (chatType == 1) {
            String memberCount = "";
            if (ship != null) {
                // For ship types other than 1, 7 and 8, the count is the online number of the last
                // message, then the contact's count text, then the fixed zero text; types 1, 7 and
                // 8 use the stored member count of the group.
                if (ship.f_type != 1 && ship.f_type != 7 && ship.f_type != 8) {
                    MsgInfo lastMsg = null;
                    if (chatData != null) {
                        int size = chatData.getMessages().size();
                        if (size > 0) {
                            List<ChatMsgItem> msgList = chatData.getMessages();
                            lastMsg = msgList.get(size - 1).getMsgInfo();
                        }
                    }
                    memberCount = lastMsg != null && !TextUtils.isEmpty(lastMsg.f_onlineNum) ? lastMsg.f_onlineNum
                            : contact == null ? "0人" : contact.f_friendGroupCountStr;
                } else {
                    memberCount = GroupMemberShipManager.getInstance().getGroupMemberCount(receiveRoleId) + "人";
                }
            }
            intent.putExtra("PKG_GROUP_MEMBER", memberCount);
        }
        startActivityForResult(intent, 4000);
    }

    /**
     * Opens the single send page (request 1000) for chatType 0 or the group page (request 2000)
     * for chatType 1, where the member count is built as in openPkgLicense; other types open
     * nothing.
     */
    private void openPkgSend(int chatType, Role role, long receiveRoleId, RoleFriendShip ship, Contact contact) {
        Intent intent = new Intent();
        intent.putExtra("PKG_RECEIVE_ROLE_ID", receiveRoleId);
        intent.putExtra("PKG_SEND_ROLE_ID", role.f_roleId);
        if (chatType == 0) {
            intent.setClass(getActivity(), PkgSingleActivity.class);
            startActivityForResult(intent, 1000);
        } else if (chatType == 1) {
            intent.setClass(getActivity(), PkgGroupActivity.class);
            String memberCount = "";
            if (ship != null) {
                if (ship.f_type != 1 && ship.f_type != 7 && ship.f_type != 8) {
                    MsgInfo lastMsg = null;
                    if (chatData != null) {
                        int size = chatData.getMessages().size();
                        if (size > 0) {
                            List<ChatMsgItem> msgList = chatData.getMessages();
                            lastMsg = msgList.get(size - 1).getMsgInfo();
                        }
                    }
                    memberCount = lastMsg != null && !TextUtils.isEmpty(lastMsg.f_onlineNum) ? lastMsg.f_onlineNum
                            : contact == null ? "0人" : contact.f_friendGroupCountStr;
                } else {
                    memberCount = GroupMemberShipManager.getInstance().getGroupMemberCount(receiveRoleId) + "人";
                }
            }
            intent.putExtra("PKG_GROUP_MEMBER", memberCount);
            startActivityForResult(intent, 2000);
        }
    }

    /**
     * Asks the server to put this role online in the group, then updates the chat views on the UI
     * thread. On failure it shows a tip with a retry link that repeats this call with the same
     * arguments.
     */
    protected void setGroupOnline(final String roleKey, final long groupId, final int onlineType, final OnNetEndListener listener, final View contentView, final View loadingView, final TextView tipView, final View inputView, final String loadingTip, final long extraId, final int extraType) {
        final long startTime = System.currentTimeMillis();
        SetGroupOnlineScene scene = new SetGroupOnlineScene(roleKey, groupId, 1, -1, onlineType, extraId, extraType);
        scene.setListener(new OnNetEndListener() {
            public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject reDataJson, final Object userData) {
                long now = System.currentTimeMillis();
                // Holds the result until at least 500 ms after the request: wait + startTime is
                // 500 minus the elapsed time, so a reply after 120 ms sleeps 380 ms. The sleep
                // blocks whichever thread delivers the callback.
                if (now - startTime < 500L) {
                    long wait = 500L - now;
                    try {
                        Thread.sleep(wait + startTime);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
                BaseChatFragment.this.uiHandler.post(new Runnable() {
                    public void run() {
                        // The caller's listener runs before the views change, on success and
                        // failure alike.
                        if (listener != null) {
                            listener.onNetEnd(errType, errCode, errMsg, reDataJson, userData);
                        }
                        if (errType == 0 && errCode == 0) {
                            if (contentView != null) {
                                contentView.setVisibility(View.VISIBLE);
                            }
                            if (inputView != null) {
                                inputView.setVisibility(View.VISIBLE);
                            }
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                            if (chatListView != null) {
                                // Jumps to the newest message; the list's adapter must already be
                                // set.
                                chatListView.setSelection(chatListView.getAdapter().getCount());
                            }
                            if (reDataJson != null) {
                                JSONObject data = reDataJson.optJSONObject("data");
                                if (data != null) {
                                    JSONObject config = data.optJSONObject("config");
                                    if (config != null) {
                                        try {
                                            GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
                                            // An empty or invalid game param makes JSONObject
                                            // throw; the exception is caught and the battle entry
                                            // keeps its visibility.
                                            JSONObject gameParam = new JSONObject(currentGame != null ? currentGame.f_param : "");
                                            if (BaseChatFragment.this.getView() != null) {
                                                // The battle entry shows only when both the game
                                                // param and the server config have canSponsorBattle
                                                // set to 1.
                                                if (gameParam.optInt("canSponsorBattle") == 1 && config.optInt("canSponsorBattle") == 1) {
                                                    BaseChatFragment.this.getView().findViewById(R.id.ll_open_black).setVisibility(View.VISIBLE);
                                                } else {
                                                    BaseChatFragment.this.getView().findViewById(R.id.ll_open_black).setVisibility(View.GONE);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else {
                            // -30175 opens the kick-out page with the reason and group id and
                            // finishes this activity; -30191 just finishes it.
                            if (errCode == -30175 && reDataJson != null) {
                                JSONObject data = reDataJson.optJSONObject("data");
                                Intent intent = new Intent(BaseChatFragment.this.getActivity(), KickOutUserActivity.class);
                                intent.putExtra("punish_reason", data != null ? data.optString("kickOutReason") : "");
                                intent.putExtra("GROUP_ID", groupId);
                                // NEW_TASK is set on the intent before this activity finishes.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                BaseChatFragment.this.getActivity().startActivity(intent);
                                BaseChatFragment.this.getActivity().finish();
                            } else if (errCode == -30191 && reDataJson != null) {
                                BaseChatFragment.this.getActivity().finish();
                            } else if (tipView != null) {
                                // For any other failure, when a tip view is given, the tip gets a
                                // tappable retry word in the accent color; LinkMovementMethod
                                // makes the span clickable.
                                SpannableStringBuilder tipText = new SpannableStringBuilder("聊天室连接失败，请点击");
                                Context context = PushManager.getInstance().getContext();
                                SpannableString retryText = new SpannableString("重试");
                                int color = context.getResources().getColor(R.color.account_btn_orange);
                                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                                retryText.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View view) {
                                        // Retry first restores the loading text and drops the old
                                        // click listener so one tap starts one request.
                                        tipView.setText("" + loadingTip);
                                        tipView.setOnClickListener(null);
                                        BaseChatFragment.this.setGroupOnline(roleKey, groupId, onlineType, listener, contentView, loadingView, tipView, inputView, loadingTip, extraId, extraType);
                                    }
                                }, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                retryText.setSpan(colorSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tipText.append(retryText);
                                tipView.setText(tipText);
                                tipView.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                            // A non-empty server message is shown as a toast for every failure.
                            if (!TextUtils.isEmpty(errMsg)) {
                                TGTToast.showToast(errMsg);
                            }
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Brings the stored friendship type in line with the contact's group type; returns true only
     * when it changed and was saved.
     */
    protected boolean updateGroupShipType(Contact contact, long roleId) {
        boolean updated = false;
        if (contact != null) {
            RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, contact.f_roleId);
            if (ship != null) {
                int groupShipType = RoleFriendShip.getGroupShipType(contact.f_groupType, false);
                if (ship.f_type != groupShipType) {
                    ship.f_type = groupShipType;
                    RoleFriendShipStorage.getInstance().addOrUpdate(ship);
                    updated = true;
                }
            }
        }
        return updated;
    }

    /**
     * Shows a dialog that cannot be cancelled; confirming sets needRelaunch before finishing, so
     * code that runs later can reopen the chat.
     */
    protected void showChatRoomUpgradeDialog() {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setContent("当前聊天室已升级，点击确认重新打开聊天室");
        dialog.setSingleButton(true);
        dialog.setLeftText("确认");
        dialog.setLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (BaseChatFragment.this.getActivity() != null) {
                    needRelaunch = true;
                    BaseChatFragment.this.getActivity().finish();
                }
            }
        });
        dialog.show(getChildFragmentManager(), "CustomDialogFragment");
    }

    // 统计消息列表中图片类消息的数量
    private int countImageMsgs() {
        int count = 0;
        if (chatData != null && chatData.getMessages() != null) {
            for (ChatMsgItem item : chatData.getMessages()) {
                if (item.viewType == 17 || item.viewType == 18 || item.viewType == 24 || item.viewType == 40 || item.viewType == 38) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * This counts image messages in the history list, using the same type set as countImageMsgs.
     */
    private int countHistoryImageMsgs() {
        int count = 0;
        if (chatData != null && chatData.getSecondaryMessages() != null) {
            for (ChatMsgItem item : chatData.getSecondaryMessages()) {
                if (item.viewType == 17 || item.viewType == 18 || item.viewType == 24 || item.viewType == 40 || item.viewType == 38) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Hook called when a message row is bound; empty here.
     */
    public void onMsgItemBound(MsgInfo msgInfo, int position) {
    }

    /**
     * Whether the list of the type (0 the messages, 1 the secondary ones) shows the last of its
     * size items. Lists that do not track this count as showing the latest.
     */
    public boolean isShowingLatest(int type, int size) {
        return true;
    }

    /** Whether the user scrolled the list of the type away from its newest message. */
    public boolean isScrolledUp(int type) {
        return false;
    }

    /** Whether the list of the type shows its last count items. */
    public boolean isRangeVisible(int type, int count) {
        return isShowingLatest(type, count);
    }

    /** One more message came while the list of the type was scrolled up; the tip shows the count. */
    public void increaseNewMsgCount(int type) {
        // Does nothing before the presenter is set.
        if (chatData == null) {
            return;
        }
        // Type 1 adds to the secondary unread count, any other type to the main one;
        // notifyNewMessage is then called with the same type.
        if (type == 1) {
            chatData.setUnreadSecondaryCount(chatData.getUnreadSecondaryCount() + 1);
        } else {
            chatData.setUnreadCount(chatData.getUnreadCount() + 1);
        }
        notifyNewMessage(type);
    }

    /** Unread messages that mention this role; fragments that mark them override this. */
    public void onUnreadMessages(List<MsgInfo> unread) {
    }

    /**
     * Hook for subclasses once the chat is ready; empty here.
     */
    public void onChatPrepared() {
    }

    /**
     * Registers this fragment's own receiver first and then broadcasts its role, activity hash and
     * scene, so other chats with the same scene and role close. Its own receiver skips the message
     * because the hash matches; chatRoleId must be set and the fragment attached.
     */
    protected void registerCloseDuplicateChat() {
        IntentFilter intentFilter = new IntentFilter("ACTION_CLOSE_DUPLICATE_CHATACTIVITY");
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).registerReceiver(this.closeDuplicateChatReceiver, intentFilter);
        Intent intent = new Intent();
        intent.setAction("ACTION_CLOSE_DUPLICATE_CHATACTIVITY");
        intent.putExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_ROLEID", chatRoleId);
        intent.putExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_HASHCODE", BaseChatFragment.this.getActivity().hashCode());
        intent.putExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_CHATSCENE", getChatScene());
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Same handshake per scene only, so every other activity of this scene closes whatever its
     * role.
     */
    protected void registerCloseDuplicateScene() {
        IntentFilter intentFilter = new IntentFilter("ACTION_CLOSE_DUPLICATE_CHATSCENEACTIVITY");
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).registerReceiver(this.closeDuplicateSceneReceiver, intentFilter);
        Intent intent = new Intent();
        intent.setAction("ACTION_CLOSE_DUPLICATE_CHATSCENEACTIVITY");
        intent.putExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_HASHCODE", BaseChatFragment.this.getActivity().hashCode());
        intent.putExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_CHATSCENE", getChatScene());
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Stores the focus flag that the host passes in; onDestroy resets it to false.
     */
    @Override
    public void onFocusChanged(boolean isFocusable) {
        this.activityFinishing = isFocusable;
    }

    /**
     * True when the list is missing or the type is neither 0 nor 1. Otherwise it is false only
     * when the last visible position lies in [0, msgSize); for example, with 20 messages, position
     * 20 counts as visible and 15 does not, and -1 counts as visible.
     */
    public boolean isListBottomVisible(int listType, int msgSize) {
        boolean visible = true;
        if((listType != 0 || this.chatListView != null) && (listType != 1 || this.historyListView != null)) {
            int lastVisible = -1;
            if(listType == 0) {
                lastVisible = this.chatListView.getLastVisiblePosition();
            } else if(listType == 1) {
                lastVisible = this.historyListView.getLastVisiblePosition();
            }

            if(lastVisible >= 0 && lastVisible < msgSize) {
                visible = false;
            }
        }

        return visible;
    }

    /**
     * Marks the app as possibly backgrounded, records the pause time and clears the session update
     * mark for one message.
     */
    public void onPause() {
        super.onPause();
        this.wentToBackground = true;
        // After 2 s the flag is set again from whether the app is still in the foreground, so a
        // switch to another screen of the app clears it.
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            public void run() {
                BaseChatFragment.this.wentToBackground = !ProcessUtil.isAppForeground(BaseChatFragment.this.getActivity());
                TLog.i("BaseChatFragment", "mGoBackground:" + BaseChatFragment.this.wentToBackground);
            }
        }, 2000L);
        this.lastPauseTime = System.currentTimeMillis();
        if(this.chatData != null) {
            List<ChatMsgItem> msgList = this.chatData.getMessages();
            if(msgList != null) {
                Iterator<ChatMsgItem> iterator = msgList.iterator();

                // Skips messages without info or whose type is not 0, 2, 4, 8 or 11, and clears
                // the session update for the first one that matches only.
                while(true) {
                    ChatMsgItem msgItem;
                    do {
                        if(!iterator.hasNext()) {
                            return;
                        }

                        msgItem = iterator.next();
                    } while(msgItem.msgInfo == null || msgItem.msgInfo.f_type != 0 && msgItem.msgInfo.f_type != 2 && msgItem.msgInfo.f_type != 4 && msgItem.msgInfo.f_type != 8 && msgItem.msgInfo.f_type != 11);

                    SessionMgr.getInstance().clearUpdateSession(msgItem.msgInfo);
                    return;
                }
            }
        }

    }

    /**
     * Restarts the chat room connection on every resume. onAppReturnedToFront runs only when the
     * app was in the background and the pause lasted more than 90 s, and the flag is then cleared.
     */
    public void onResume() {
        super.onResume();
        ClientLongConnectionService.startConnectChatRoom(PushManager.getInstance().getContext());

        try {
            if(this.wentToBackground && Math.abs(this.lastPauseTime - System.currentTimeMillis()) > 90000L) {
                TLog.i("BaseChatFragment", "appGoFront, isForground:" + ProcessUtil.isAppForeground(this.getActivity()));
                this.onAppReturnedToFront();
                this.wentToBackground = false;
            }
        } catch (Exception e) {
            TLog.e("BaseChatFragment", "", e);
        }

    }

    /**
     * Hook for a return after a long stay in the background; empty here.
     */
    protected void onAppReturnedToFront() {
    }

    /**
     * Releases everything this fragment set up. Each receiver is unregistered in its own try block
     * so one failure does not skip the rest; the duplicate receivers are registered only when the
     * register methods were called.
     */
    public void onDestroy() {
        super.onDestroy();

        try {
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).unregisterReceiver(this.closeDuplicateChatReceiver);
        } catch (Exception re) {
            TLog.printStackTrace(re);
        }

        try {
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).unregisterReceiver(this.resendDistanceReceiver);
        } catch (Exception re) {
            TLog.printStackTrace(re);
        }

        try {
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).unregisterReceiver(this.groupNameReceiver);
        } catch (Exception re) {
            TLog.printStackTrace(re);
        }

        try {
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).unregisterReceiver(this.closeDuplicateSceneReceiver);
        } catch (Exception re) {
            TLog.printStackTrace(re);
        }

        // Cancelling with true interrupts the sleeping countdown thread; runCountdown catches the
        // interrupt and ends only when its counter passes below zero or its counting flag is
        // false.
        try {
            if(this.messageCountdownTask != null) {
                this.messageCountdownTask.cancel(true);
            }

            if(this.photoCountdownTask != null) {
                this.photoCountdownTask.cancel(true);
            }

            this.eventDispatcher.unbindAll();
            if (this.chatListView != null) {
                // Hides the keyboard that is still tied to the list's window; the activity must
                // still be attached, and a failure is logged.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(this.chatListView.getWindowToken(), 0);
                }
            }
        } catch (Exception re) {
            TLog.printStackTrace(re);
        }

        this.activityFinishing = false;
        if(this.vipController != null) {
            this.vipController.destroy();
        }
        // 清除不保存的消息
        if (chatData != null) {
            // For contacts whose messages are not kept, deletes every stored message whose
            // f_groupId equals the contact's role id.
            Contact contact = chatData.getContact();
            if (contact != null) {
                if (ContactManager.isMessageNotSave(contact)) {
                    long msgTgId = contact.f_roleId;
                    List<MsgInfo> delList =  MsgStorage.getInstance().getSelectItemList("f_groupId = ?", new String[]{"" + msgTgId});
                    MsgStorage.getInstance().delList(delList);
                }
            }
        }

    }

    /**
     * Unchecks both toggles and hides both panels, skipping any view that is not bound.
     */
    protected void hideAllPanels() {
        if (emojiToggle != null) {
            emojiToggle.setChecked(false);
        }
        if (moreToggle != null) {
            moreToggle.setChecked(false);
        }
        if (emojiPanel != null) {
            emojiPanel.setVisibility(View.GONE);
        }
        if (morePanel != null) {
            morePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores null or empty titles, so a failed lookup never blanks the title.
     */
    protected void setTitleText(CharSequence title) {
        if(this.titleText != null && !TextUtils.isEmpty(title)) {
            this.titleText.setText(title);
        }

    }

    /**
     * False without a presenter. In chats with a role friendship it is also false when the contact
     * is missing, or when it is not admin-owned and its photo duration is negative; chats without
     * a friendship are always allowed.
     */
    protected boolean canSendPhoto() {
        boolean result = true;
        if(chatData == null) {
            result = false;
        } else {
            if(chatData.getRoleFriendShip() != null) {
                Contact contact = chatData.getContact();
                if(contact == null || contact.f_belongToAdmin <= 0 && contact.f_photoDuration < 0) {
                    result = false;
                }
            }

        }
        return result;
    }

    /**
     * Handles the bound events: cooldown changes restart the matching countdown, group changes go
     * to onSelfGroupChanged, and a kick-out of this role from this group finishes the activity.
     */
    public void eventProc(final EventId eventType, Object eventData) {
        Integer remainTime;
        switch (eventType) {
            case ON_SEND_MESSAGE_DELAY_CHANGE:
                // The event data must be an Integer of remaining seconds. The countdown restarts
                // only when a task already exists and its delay is still above zero; the send time
                // is saved in seconds, keyed by chatRoleId.
                if(this.chatData != null && (remainTime = (Integer)eventData).intValue() > 0 && this.messageCountdownTask != null && this.messageDelaySeconds > 0) {
                    GlobalPreferences.getInstance().putLong("KEY_LAST_SEND_TIME" + chatRoleId, System.currentTimeMillis() / 1000L);
                    startMessageCountdown(remainTime.intValue());
                }
                break;
            case ON_SEND_PHOTO_DELAY_CHANGE:
                if(this.chatData != null) {
                    remainTime = (Integer)eventData;
                    // Same rule as the message cooldown, using the photo task, delay and send time
                    // key.
                    if(remainTime.intValue() > 0 && this.photoCountdownTask != null && this.photoDelaySeconds > 0) {
                        GlobalPreferences.getInstance().putLong("KEY_LAST_PHOTO_SEND_TIME" + chatRoleId, System.currentTimeMillis() / 1000L);
                        startPhotoCountdown(remainTime.intValue());
                    }
                }
                break;
            case ON_SELF_GROUP_DISSOLVE:
            case ON_SELF_GROUP_MEMBER_MODIFY:
            {
                onSelfGroupChanged(eventType, eventData);
                break;
            }
            case ON_GROUP_KICK_OUT_USER:
                if (this.chatData != null && eventData instanceof MsgInfo && getActivity() != null) {
                    MsgInfo msgInfo = (MsgInfo) eventData;
                    Role role = chatData.getRole();
                    // Finishes only when the kick-out names this group and targets the current
                    // role.
                    if (msgInfo.f_groupId == chatRoleId && role != null && msgInfo.f_toRoleId == role.f_roleId) {
                        getActivity().finish();
                    }
                }
                break;

        }

    }

    /**
     * Replaces the photo countdown. A time of 0 or less leaves a running task alone, and
     * photoCountingDown must be true or the new task ends at once.
     */
    protected void startPhotoCountdown(int time) {
        if(this.photoCountdownTask != null && time > 0) {
            this.photoCountdownTask.cancel(true);
        }

        if(time > 0) {
            this.photoCountdownTask = new PkgCountdownTask();
            // From Honeycomb on, plain execute runs tasks one after another, so the thread pool
            // lets the two countdowns run side by side.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                this.photoCountdownTask.execute(new Integer[]{Integer.valueOf(time)});
            } else {
                this.photoCountdownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{Integer.valueOf(time)});
            }
        }

    }

    /**
     * Cancels the running text countdown even when time is 0 or less, and starts a new one only
     * for a positive time; messageCountingDown must be true for it to tick.
     */
    protected void startMessageCountdown(int time) {
        if(this.messageCountdownTask != null) {
            this.messageCountdownTask.cancel(true);
        }

        if(time > 0) {
            this.messageCountdownTask = new MsgCountdownTask();
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                this.messageCountdownTask.execute(new Integer[]{Integer.valueOf(time)});
            } else {
                this.messageCountdownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{Integer.valueOf(time)});
            }
        }

    }

    /**
     * Hook for group dissolve and member changes; empty here.
     */
    protected void onSelfGroupChanged(EventId eventType, Object eventData) {}

    /**
     * Opens a group battle invite only for a role known to RoleManager and positive role and
     * contact keys; otherwise nothing is shown.
     */
    protected void showBattleDialog(final long rolePrimaryKey, final long contactPrimaryKey) {
        RoleManager roleManager = RoleManager.getInstance();
        if(roleManager.containsRole(rolePrimaryKey) && contactPrimaryKey > 0 && rolePrimaryKey > 0) {
            BattleDialog dialog = new BattleDialog(this.getActivity(), this.getActivity());
            Bundle data = new Bundle();
            data.putInt(InviteBtFriendScene.inviteSceneKey, InviteBtFriendScene.TYPE_GROUP);
            data.putLong("KEY_CHAT_CONTACT_PRIMARY_KEY", contactPrimaryKey);
            data.putLong("KEY_CHAT_ROLE_PRIMARY_KEY", rolePrimaryKey);
            dialog.setArguments(data);
            dialog.show();
        }
    }

    /**
     * Opens a user battle invite and returns the dialog. It returns null unless fromRole is set
     * and either receiverFriend or contact is; missing ids are sent as 0.
     */
    protected BattleDialog showBattleInvite(final AppContact receiver, final Role fromRole, final AppContact receiverFriend, final Contact contact) {
        BattleDialog dialog = null;
        if((receiver != null || fromRole != null) && (receiverFriend != null || contact != null)) {
            if (fromRole != null) {
                dialog = new BattleDialog(this.getActivity(), this.getActivity());
                Bundle data = new Bundle();
                data.putInt(InviteBtFriendScene.inviteSceneKey, InviteBtFriendScene.TYPE_USER);
                data.putLong("KEY_CHAT_RECEIVED_USER_ID", receiver != null ? receiver.f_userId : 0L);
                data.putLong("KEY_CHAT_ROLE_PRIMARY_KEY", fromRole != null ? fromRole.f_roleId : 0L);
                data.putLong("KEY_CHAT_FRIEND_USER_ID", receiverFriend != null ? receiverFriend.f_userId : 0L);
                data.putLong("KEY_CHAT_CONTACT_PRIMARY_KEY", contact != null ? contact.f_roleId : 0L);
                dialog.setArguments(data);
                dialog.show();
            }
        }

        return dialog;
    }

    /**
     * Resets the new-message count of the session and saves it, only when it is above zero.
     */
    protected void clearSessionNewMsg(int type, long contactId, long roleId) {
        Session session = SessionMgr.getInstance().getSession(type, contactId, roleId);
        if(session != null && session.f_newMsg > 0) {
            session.f_newMsg = 0;
            SessionStorage.getInstance().update(session);
        }

    }

    /**
     * Loads a page of older messages: type 0 for the main list, 1 for the secondary one; offset is
     * the pixel top of the first message row, and the callback reports whether none remain.
     */
    protected abstract void loadMoreMessages(int type, BaseChatPresenter.MessageLoadCallback callback, int offset);

    protected abstract void refreshChatView();

    /**
     * Checks each stored type-0 order of the current game (game id 0 when there is none) and
     * offers to resume sending when the server says one is still unsent.
     */
    protected void loadUnsentRedPacket() {
        // A one-element array, so the callbacks can share the flag and at most one dialog is
        // shown.
        final boolean[] isDialogShowed = new boolean[]{false};
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        List orderList = OrderStorage.getInstance().getOrders(0, gameItem != null?gameItem.f_gameId:0);
        if(orderList != null && orderList.size() > 0) {
            Iterator iterator = orderList.iterator();

            // The flag only stops the loop if a callback has already set it; checks already sent
            // can still answer, and the flag ignores them.
            while(iterator.hasNext() && !isDialogShowed[0]) {
                Orders order = (Orders)iterator.next();
                CheckMoneyScene scene = new CheckMoneyScene(order.f_orderId);
                scene.setListener(new OnNetEndListener() {
                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject reDataJson, Object userData) {
                        if(errType == 0 && errCode == 0) {
                            if(reDataJson != null) {
                                JSONObject data = reDataJson.optJSONObject("data");
                                if(data != null && data.optBoolean("needSend") && !isDialogShowed[0]) {
                                    isDialogShowed[0] = true;
                                    final CustomDialogFragment fragment = new CustomDialogFragment();
                                    fragment.setTitle("提示");
                                    fragment.setContent("检测到您有未发送的红包，进入红包记录页面可以继续发送哦！是否继续发送？");
                                    fragment.setRightText("去发送");
                                    fragment.setLeftText("取消");
                                    fragment.setRightClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            final Context context = BaseChatFragment.this.getContext();
                                            Intent intent = new Intent(context, PkgRecordActivity.class);
                                            intent.putExtra("PKG_RECORD_TYPE", 2);
                                            context.startActivity(intent);
                                            // Confirming opens the record page in mode 2 and
                                            // deletes every type-0 order, so the prompt is not
                                            // shown again for them.
                                            OrderManager.getInstance().delOrderByType(0);
                                            fragment.dismiss();
                                        }
                                    });
                                    fragment.show(BaseChatFragment.this.getChildFragmentManager(), "unsend_pkg");
                                }
                            }
                        }
                    }
                });
                SceneCenter.getInstance().send(scene);
            }
        }

    }

    /**
     * Limits pasting. When one change grows the text by more than 15 characters (for example from
     * 3 to 20), the input is kept only for group admins, app admins, interactive app friends or
     * role friends of type 0; otherwise it is cleared along with both span lists and false is
     * returned.
     */
    private boolean checkInputLimit(int currentLen, int newLen) {
        boolean checkResult = true;
        if((newLen - currentLen) > 15 && chatData != null) {
            // do-while(false) lets each allowed case leave early with break.
            do {
                Contact contact = chatData.getContact();
                boolean isTribeMaster = contact != null && contact.f_belongToAdmin > 0;
                if (isTribeMaster) {
                    break;
                }

                AppContact appContact = AppContactManager.getInstance().getMySelfContact();
                isTribeMaster = appContact != null && appContact.f_isAdmin == 1;
                if (isTribeMaster) {
                    break;
                }

                AppFriendShip appFriendShip = chatData.getAppFriendShip();
                if (appFriendShip != null && appFriendShip.f_type == 0) {
                    appContact = AppContactManager.getInstance().getAppContact(appFriendShip.f_userId);
                    if (appContact != null && appContact.f_isInteract == 1) {
                        break;
                    }
                }

                RoleFriendShip roleFriendShip = chatData.getRoleFriendShip();
                boolean isFriend = roleFriendShip != null && roleFriendShip.f_type == 0;
                if (isFriend) {
                    break;
                }

                // Clearing the text runs the watchers again with a shrinking change, which passes
                // this check.
                if (inputEditText != null) {
                    inputEditText.setText("");
                    emojiSpans.clear();
                    emojiSpansSnapshot.clear();
                    checkResult = false;
                }
            } while (false);
        }

        return checkResult;
    }

    /**
     * Adapter over the main list or, with showHistory, the secondary list, and binds each row with
     * the role friendship.
     */
    protected class ChatMsgAdapter extends BaseAdapter {

        private RoleFriendShip roleShip;
        private boolean showHistory = false;

        public void setRoleShip(RoleFriendShip roleShip) {
            this.roleShip = roleShip;
        }

        public void setShowHistory(boolean showHistory) {
            this.showHistory = showHistory;
        }

        public int getCount() {
            if (chatData == null) return 0;
            return showHistory ? chatData.getSecondaryMessages().size() : chatData.getMessages().size();
        }

        public Object getItem(int position) {
            return showHistory ? chatData.getSecondaryMessages().get(position) : chatData.getMessages().get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public int getItemViewType(int position) {
            ChatMsgItem item = (ChatMsgItem) getItem(position);
            return item.viewType;
        }

        /**
         * ListView recycles rows by view type, so every item's viewType must be below 45; getView
         * relies on this when it reuses convertView.
         */
        public int getViewTypeCount() {
            return 45;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ChatMsgItem item = (ChatMsgItem) getItem(position);
            View childView;
            if (convertView == null) {
                childView = ChatItemView.create(item, BaseChatFragment.this.getActivity());
            } else
                childView = convertView;


            ChatItemView cv = (ChatItemView) childView;
            cv.bindFriendShip(item, roleShip);
            View view = cv.findViewById(R.id.avatar);
            // Rows from others carry their MsgInfo so msgLongClickListener can insert a mention;
            // own rows get a null tag. Battle report rows lose both click and long click.
            if (view != null) {
                if (item.isFromSelf) {
                    view.setTag(null);
                } else {
                    view.setTag(item.getMsgInfo());
                }

                if (canLongClick(cv))
                    view.setOnLongClickListener(msgLongClickListener);
                else {
                    view.setOnClickListener(null);
                    view.setOnLongClickListener(null);
                }

            }

            view = cv.findViewById(R.id.nickname);
            final MsgInfo msgInfo = item.getMsgInfo();
            if (msgInfo != null && view != null && view instanceof TextView) {
                final String nickColor = msgInfo.f_nickNameColor;
                final String clickDesc = msgInfo.f_nickNameClickDesc;
                // Nickname color is bound except for high-rank senders. Tapping shows the click
                // text only when both the color and that text are set.
                if (!ChatItemView.isHighRank(msgInfo)) {
                    cv.bindNickNameColor();
                }
                view.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(nickColor) && !TextUtils.isEmpty(clickDesc)) {
                            TGTToast.showToast(clickDesc, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            view = cv.findViewById(R.id.rolename);
            if (view != null) {
                if (item.isFromSelf) {
                    view.setTag(null);
                } else {
                    view.setTag(item.getMsgInfo());
                }

                view.setOnLongClickListener(msgLongClickListener);
            }

            // The last row keeps its bottom spacer as INVISIBLE, so it still takes space; every
            // other row removes it with GONE.
            view = cv.findViewById(R.id.bottomlayout);
            if (view != null) {
                if (position >= getCount() - 1)
                    view.setVisibility(View.INVISIBLE);
                else
                    view.setVisibility(View.GONE);
            }

            // Image rows get the image message count of the list they show, and host1 marks which
            // list: 0 for the secondary list, 1 for the main list.
            if (childView instanceof NetImgRightItemView
                    || childView instanceof NetImgLeftItemView
                    || childView instanceof TextStyleNetImgChatItemView
                    || childView instanceof LiveRoomNetImgChatItemView
                    || childView instanceof LiveRoomMyNetImgChatItemView
            ) {
                if (showHistory) {
                    childView.setTag(R.id.loaded_msg_size, countHistoryImageMsgs());
                    childView.setTag(R.id.host1, 0);
                } else {
                    childView.setTag(R.id.loaded_msg_size, countImageMsgs());
                    childView.setTag(R.id.host1, 1);
                }
            }

            return childView;
        }

        private boolean canLongClick(ChatItemView cv) {
            return !(cv instanceof BattleReportItemView);
        }
    }

    /**
     * Adapter for app-contact chats over the main list only; each row is bound with the self,
     * role, friend and group contacts set before use.
     */
    protected class ContactMsgAdapter extends BaseAdapter {

        private AppContact selfContact;
        private Role role;
        private AppContact friendContact;
        private Contact groupContact;

        public int getCount() {
            if (chatData == null) return 0;
            return chatData.getMessages().size();
        }

        public void setSelfContact(AppContact selfContact) {
            this.selfContact = selfContact;
        }

        public void setRole(Role role) {
            this.role = role;
        }

        public void setFriendContact(AppContact friendContact) {
            this.friendContact = friendContact;
        }

        public void setGroupContact(Contact groupContact) {
            this.groupContact = groupContact;
        }

        public Object getItem(int position) {
            return chatData.getMessages().get(position);
        }

        public long getItemId(int position) {
            return 0L;
        }

        public int getItemViewType(int position) {
            ChatMsgItem item = (ChatMsgItem) getItem(position);
            return item.viewType;
        }

        public int getViewTypeCount() {
            return 45;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ChatMsgItem item = (ChatMsgItem) getItem(position);
            View view;
            if (convertView == null)
                view = ChatItemView.create(item, BaseChatFragment.this.getActivity());
            else
                view = convertView;

            ChatItemView cv = (ChatItemView) view;
            cv.bindAppContact(item, selfContact, role, friendContact, groupContact);
            View child = cv.findViewById(R.id.avatar);
            if (child != null) {
                if (item.isFromSelf) {
                    child.setTag(null);
                } else {
                    child.setTag(item.getMsgInfo());
                }
                if (canLongClick(cv))
                    child.setOnLongClickListener(msgLongClickListener);
                else {
                    child.setOnClickListener(null);
                    child.setOnLongClickListener(null);
                }

            }

            child = cv.findViewById(R.id.chat_nickname);
            final MsgInfo msgInfo = item.getMsgInfo();
            if (msgInfo != null && child != null && child instanceof TextView) {
                final String nickColor = msgInfo.f_nickNameColor;
                final String clickDesc = msgInfo.f_nickNameClickDesc;
                // Here the nickname color is parsed straight from the message rather than through
                // bindNickNameColor, and the same high-rank exception applies.
                if (!TextUtils.isEmpty(nickColor) && !ChatItemView.isHighRank(msgInfo)) {
                    int color = StringUtils.parseColorId(nickColor);
                    ((TextView) child).setTextColor(color);
                }
                child.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(nickColor) && !TextUtils.isEmpty(clickDesc)) {
                            TGTToast.showToast(clickDesc, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            child = cv.findViewById(R.id.rolename);
            if (child != null) {
                if (item.isFromSelf) {
                    child.setTag(null);
                } else {
                    child.setTag(item.getMsgInfo());
                }
                child.setOnLongClickListener(msgLongClickListener);
            }

            child = cv.findViewById(R.id.bottomlayout);
            if (child != null) {
                if (position >= getCount() - 1) {
                    child.setVisibility(View.INVISIBLE);
                } else
                    child.setVisibility(View.GONE);
            }

            if (view instanceof NetImgRightItemView
                    || view instanceof NetImgLeftItemView
                    || view instanceof TextStyleNetImgChatItemView
                    || view instanceof LiveRoomNetImgChatItemView
                    || view instanceof LiveRoomMyNetImgChatItemView
                    ) {
                view.setTag(R.id.loaded_msg_size, countImageMsgs());
            }

            return view;
        }

        private boolean canLongClick(ChatItemView cv) {
            return !(cv instanceof BattleReportItemView);
        }
    }

    /**
     * Adapter for official account chats; its rows get no long-press mentions or nickname
     * handling.
     */
    protected class OfficialMsgAdapter extends BaseAdapter {

        private OfficialAccountsItem officialAccount;

        public void setOfficialAccount(OfficialAccountsItem officialAccount) {
            this.officialAccount = officialAccount;
        }

        public int getCount() {
            if (chatData == null) return 0;
            return chatData.getMessages().size();
        }

        public Object getItem(int position) {
            return chatData.getMessages().get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public int getItemViewType(int position) {
            ChatMsgItem item = (ChatMsgItem) getItem(position);
            return item.viewType;
        }

        public int getViewTypeCount() {
            return 45;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ChatMsgItem item = (ChatMsgItem) getItem(position);
            View view;
            if (convertView == null)
                view = ChatItemView.create(item, BaseChatFragment.this.getActivity());
            else
                view = convertView;

            ChatItemView cv = (ChatItemView) view;
            cv.bindOfficialAccount(item, officialAccount);
            View childView = cv.findViewById(R.id.bottomlayout);
            if (childView != null) {
                if (position >= getCount() - 1)
                    childView.setVisibility(View.INVISIBLE);
                else
                    childView.setVisibility(View.GONE);
            }

            if (view instanceof NetImgRightItemView
                    || view instanceof NetImgLeftItemView
                    || view instanceof TextStyleNetImgChatItemView
                    || view instanceof LiveRoomNetImgChatItemView
                    || view instanceof LiveRoomMyNetImgChatItemView) {
                view.setTag(R.id.loaded_msg_size, countImageMsgs());
            }

            return view;
        }
    }

    /**
     * Watcher that keeps mentions whole. An edit that lands inside a mention is rolled back or
     * removes the whole mention; any other edit made mid-text shifts the later spans by its byte
     * size.
     */
    public class EmojiTextWatcher implements TextWatcher {

        /**
         * Recorded before each change: emojiBytesBefore is the byte size of the whole text counted
         * with the snapshot, and cursorEmojiOffset is the same measure up to the change start.
         */
        int emojiBytesBefore = 0;
        int emojiShiftDelta  = 0;
        int cursorEmojiOffset= 0;
        int lastCursor       = 0;
        String lastText      = null;
        int textLengthBefore = 0;

        /** Forgets the text it last saw, as when the input is cleared for another room. */
        public void reset() {
            emojiBytesBefore = 0;
            emojiShiftDelta = 0;
            cursorEmojiOffset = 0;
            lastCursor = 0;
            lastText = null;
            textLengthBefore = 0;
        }

        /**
         * Clears what reset clears except textLengthBefore.
         */
        public void resetState() {
            lastText = null;
            lastCursor = 0;
            emojiBytesBefore = 0;
            emojiShiftDelta  = 0;
            cursorEmojiOffset= 0;
        }

        /**
         * Saves the text, change start and byte sizes before the edit, because the span lists are
         * adjusted only after it.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s.toString();
            lastCursor = start;
            emojiBytesBefore = ChatUtil.getByteOffset(s, emojiSpansSnapshot);
            cursorEmojiOffset = ChatUtil.getByteOffset(s.subSequence(0, start).toString(), emojiSpansSnapshot);
            textLengthBefore = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Does nothing when checkInputLimit has just cleared the input.
            if(checkInputLimit(textLengthBefore, s.length())) {
                // Rebuilds the previous plain text and the character ranges of its mentions from
                // the snapshot, so the change start can be tested against them.
                final String lastPlainText = toPlainText(lastText, emojiSpansSnapshot);
                final List<EmojiLink> lastEmojiOffsets = computeEmojiOffsets(lastPlainText, emojiSpansSnapshot);

                // Growth that starts inside a mention is undone; shrinking that starts inside one
                // removes the whole mention. Each returns early after rewriting the text.
                if (s.length() > lastText.length()) {
                    if (handleEmojiDeletion(lastCursor, lastEmojiOffsets)) {
                        return;
                    }
                }

                if (s.length() < lastText.length()) {
                    if (handleEmojiEdit(lastCursor, lastEmojiOffsets)) {
                        return;
                    }
                }

                // The snapshot is refreshed only for edits that were accepted, so a rollback
                // always returns to the last accepted state.
                emojiSpansSnapshot = copyEmojiSpans(emojiSpans);
                int cursorPos = inputEditText.getSelectionStart();
                // Edits at the end of the text, or with no spans, shift nothing.
                if (cursorPos == inputEditText.getText().toString().length() || emojiSpans.size() == 0) {
                    suppressTextChange = false;
                    return;
                }

                // Byte size of the edit. For example, two ASCII characters typed before a span at
                // byte 8 give 2 and move it to 10.
                emojiShiftDelta = ChatUtil.getByteOffset(s, emojiSpans) - emojiBytesBefore;

                for (int i = 0; i < emojiSpans.size(); i++) {
                    EmojiLink link = emojiSpans.get(i);
                    if (link.start > cursorEmojiOffset) {
                        link.start = emojiShiftDelta + link.start;
                    } else if (link.start == cursorEmojiOffset) {
                        // As in emojiSelectionWatcher, suppressTextChange spares only the first
                        // span found at the change start, the one just inserted.
                        if (suppressTextChange) {
                            suppressTextChange = false;
                        } else {
                            link.start = emojiShiftDelta + link.start;
                        }
                    }
                }

                suppressTextChange = false;
                // A typed edit in the middle of the text resets the tap counters used by
                // touchListener.
                touchCounters[0] = 0;
                touchCounters[1] = 0;
            }
        }


        /**
         * Undoes text added strictly inside a mention and restores the snapshot's text and spans.
         * For a mention at characters 3 to 7, typing at 5 is undone, while typing at 3 or 8 is
         * kept.
         */
        private boolean handleEmojiDeletion(int cursorPosition, List<EmojiLink> lastEmojiOffsets) {
            for (EmojiLink lastEmoji : lastEmojiOffsets) {
                if (lastEmoji.start >= cursorPosition) continue;
                if (cursorPosition <= lastEmoji.start + lastEmoji.length - 1) {
                    // The watcher is detached while setText runs so the rollback does not trigger
                    // itself, then attached again.
                    inputEditText.removeTextChangedListener(this);

                    String lastPlainText = toPlainText(lastText, emojiSpansSnapshot);
                    CharSequence spannableText = buildEmojiSpannable(lastPlainText, emojiSpansSnapshot);
                    emojiSpans = copyEmojiSpans(emojiSpansSnapshot);
                    inputEditText.setText(spannableText);
                    // A null result from buildEmojiSpannable leaves the field empty with no
                    // selection change; otherwise the cursor goes to the end.
                    if(spannableText != null) {
                        inputEditText.setSelection(spannableText.length());
                    }
                    inputEditText.addTextChangedListener(this);
                    return true;
                }
            }

            return false;
        }


        /**
         * When a deletion starts inside a mention, removes the whole mention. For a mention at
         * characters 3 to 7, a backspace at 7 deletes all five characters and leaves the cursor at
         * 3.
         */
        private boolean handleEmojiEdit(int cursorPosition, List<EmojiLink> lastEmojiOffsets) {
            for (int i = 0; i < lastEmojiOffsets.size(); i++) {
                EmojiLink lastEmoji = lastEmojiOffsets.get(i);
                if (lastEmoji.start > cursorPosition || cursorPosition >= lastEmoji.start + lastEmoji.length)
                    continue;

                final StringBuilder editedText = new StringBuilder(lastText);
                editedText.replace(lastEmoji.start, lastEmoji.start + lastEmoji.length, "");

                // further check and remove emojiSpan
                int atCount = 0;
                int idx = -1;
                // lastEmojiOffsets holds only mentions, so index i picks the i-th type-5 span of
                // the snapshot; with none found, normal handling goes on.
                for (int j = 0; j < emojiSpansSnapshot.size(); j++) {
                    if (emojiSpansSnapshot.get(j).type == 5) {
                        if (atCount++ == i) {
                            idx = j;
                            break;
                        }
                    }
                }

                if (idx != -1) {
                    emojiSpansSnapshot.remove(idx);
                    for (int j = idx; j < emojiSpansSnapshot.size(); ++j) {
                        // Later spans move back 2 bytes, the width the removed mention had in
                        // plain form.
                        emojiSpansSnapshot.get(j).start -= 2;
                    }
                    emojiSpans = copyEmojiSpans(emojiSpansSnapshot);
                    inputEditText.removeTextChangedListener(this);
                    String plainText = toPlainText(editedText.toString(), emojiSpansSnapshot);
                    CharSequence spannableText = buildEmojiSpannable(plainText, emojiSpansSnapshot);
                    inputEditText.setText(spannableText);
                    inputEditText.setSelection(lastEmoji.start);
                    inputEditText.addTextChangedListener(this);
                    return true;
                }
            }

            return false;
        }

    }


    protected AdapterView.OnItemClickListener imagePreviewListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(imagePaths != null && imagePaths.size() != 0) {
                ArrayList pics = new ArrayList();

                for(int i = 0; i < imagePaths.size(); ++i) {
                    pics.add(new ImgUri("" + i, "", "file://" + imagePaths.get(i), 0));
                }

                Intent intent = new Intent(BaseChatFragment.this.getActivity().getApplicationContext(), ChatPreviewImageActivity.class);
                intent.putExtra("CHAT_IMG_PREVIEW_INDEX", position);
                intent.putExtra("CHAT_IMG_PREVIEW_DATA", pics);
                BaseChatFragment.this.startActivityForResult(intent, 6);
            }

        }
    };

    /**
     * Counts down the text cooldown once per second, updating the send button on the UI thread.
     */
    class MsgCountdownTask extends AsyncTask<Integer, Integer, Object> {

        @Override
        protected Object doInBackground(Integer... params) {
            return runCountdown(params);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateCountdown(progress);
        }

        /**
         * Publishes the counter and then decrements it in place, sleeping 1 s between steps.
         * Starting at 3 it publishes 3, 2, 1, 0 and stops about 4 s later; an interrupt is caught
         * and the loop goes on.
         */
        protected Void runCountdown(final Integer... counter) {
            while(counter[0].intValue() >= 0 && messageCountingDown) {
                try {
                    this.publishProgress(new Integer[]{counter[0]});
                    Integer[] e = counter;
                    e[0] = Integer.valueOf(e[0].intValue() - 1);
                    Thread.sleep(1000L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

            return null;
        }

        protected void updateCountdown(final Integer... progress) {
            // While seconds remain, send is disabled and the button shows the count. At 0 the
            // label comes back, and send is enabled again only with text present and the more
            // panel hidden; morePanel must be bound.
            if(progress[0].intValue() > 0) {
                sendButton.setEnabled(false);
                sendButton.setText(progress[0] + "s");
                textSendEnabled = false;
                messageDelaySeconds = progress[0].intValue();
            } else {
                if(inputEditText.getText().length() > 0 && !(morePanel.getVisibility() == View.VISIBLE)) {
                    sendButton.setEnabled(true);
                }

                sendButton.setText("发送");
                messageCountingDown = false;
                textSendEnabled = true;
                messageDelaySeconds = 0;
            }

        }
    }

    /**
     * Counts down the photo cooldown the same way for photoSendButton, while photoCountingDown
     * stays true.
     */
    class PkgCountdownTask extends AsyncTask<Integer, Integer, Object> {

        @Override
        protected Object doInBackground(Integer... params) {
            return runCountdown(params);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateCountdown(progress);
        }

        protected Void runCountdown(final Integer... counter) {
            while(counter[0].intValue() >= 0 && photoCountingDown) {
                try {
                    this.publishProgress(new Integer[]{counter[0]});
                    Integer[] e = counter;
                    e[0] = Integer.valueOf(e[0].intValue() - 1);
                    Thread.sleep(1000L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

            return null;
        }

        protected void updateCountdown(final Integer... progress) {
            if(progress[0].intValue() > 0) {
                photoSendButton.setEnabled(false);
                photoSendButton.setText(progress[0] + "s");
                photoSendEnabled = false;
                photoDelaySeconds = progress[0].intValue();
            } else {
                // At 0 the photo send button is enabled again only while a picture is still
                // selected in chatInputAdapter.
                if(!TextUtils.isEmpty(chatInputAdapter.getSelectedPath())) {
                    photoSendButton.setEnabled(true);
                }

                photoSendButton.setText("发送");
                photoCountingDown = false;
                photoSendEnabled = true;
                photoDelaySeconds = 0;
            }

        }
    }

}
