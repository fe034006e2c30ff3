package com.tencent.gamehelper.ui.chat;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.AddFriendScene;
import com.tencent.gamehelper.netscene.FriendsSyncScene;
import com.tencent.gamehelper.netscene.LiveGiftConfigNetScene;
import com.tencent.gamehelper.netscene.OfflineChatRoomMessageNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SendFreeGiftNetScene;
import com.tencent.gamehelper.netscene.SendGiftNetScene;
import com.tencent.gamehelper.netscene.SetGroupOnlineScene;
import com.tencent.gamehelper.netscene.SetLiveTypeNetScene;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.adapter.RecentPicAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.ui.chat.emoji.EmojiManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiPagerAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.chat.liveroom.BeautyDialogFragment;
import com.tencent.gamehelper.ui.chat.liveroom.LiveRoomAnimationGiftView;
import com.tencent.gamehelper.ui.chat.liveroom.LiveRoomFrameView;
import com.tencent.gamehelper.ui.chat.liveroom.LiveRoomUtils;
import com.tencent.gamehelper.ui.chat.liveroom.LiveroomGiftView;
import com.tencent.gamehelper.ui.chat.liveroom.LiveroomInputDialog;
import com.tencent.gamehelper.ui.chat.liveroom.TCAudioControl;
import com.tencent.gamehelper.ui.chat.liveroom.TCHeartLayout;
import com.tencent.gamehelper.ui.chat.liveroom.TCScreenRecordActivity;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.AlwaysMarqueeTextView;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;
import com.tencent.gamehelper.webview.DividerItemDecoration;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on BaseChatFragment, reusing its input fields (inputEditText, emojiSpans, uiHandler,
 * chatRoleId, chatContactId and others), and serves as the click listener for the close button,
 * the unread badge and the input dialog's buttons, all of which onClick dispatches by view id.
 */
public class LiveRoomChatFragment extends BaseChatFragment implements View.OnClickListener
{
    /**
     * Bound in refreshRoomLayout, which also stores it in the base field chatListView; a new
     * ListView replaces it on every layout rebuild.
     */
    private ListView chatList;
    private RecyclerView avatarList;
    /**
     * Destroyed and recreated on every refreshRoomLayout so that only one controller stays bound
     * to the current avatar RecyclerView.
     */
    private ChatVipController avatarHelper;
    /**
     * When true, onDestroy skips the offline report and the IM group quit and instead reopens the
     * ship chat through ChatActivity.startShipChat.
     */
    private boolean isCanceled;
    /**
     * Set only when the anchor hands the stream over to TCScreenRecordActivity; onDestroy then
     * keeps the group membership and online state because the broadcast continues in that
     * activity.
     */
    private boolean isFromSelfExit;
    /**
     * Kept in liveStatus; OFFLINE makes startPlay show offlineView instead of starting the stream,
     * and onRoomMessage moves between LIVE and OFFLINE.
     */
    private enum Status
    {
        LIVE, // 正在直播中
        PLAYBACK,
        OFFLINE, // 离线状态
    }

    /**
     * Records which overlay layout is inflated; onConfigurationChanged rebuilds only when the
     * measured orientation differs from it.
     */
    private enum Scenes
    {
        VERTICAL, HORIZONTAL
    }

    /**
     * Stays null until loadRoomInfo sets it, so lifecycle, push, play and release code that
     * branches on it does none of its pusher or player work before the room has loaded.
     */
    private enum Identity
    {
        ANCHOR, AUDIENCE
    }

    /**
     * Created lazily by createPusher from startPush and kept for the fragment's life;
     * releasePusher stops it but leaves the field set.
     */
    private TXLivePusher pusher;
    private ITXLivePushListener pushListener;

    /**
     * Set by onStop for the anchor and by onPause for the audience, and consumed once by onResume
     * to resume the pusher or restart playback.
     */
    private boolean resumeNeeded = false;

    /**
     * Assigned only after initFromIntent has found a ship of type 15; onAppReturnedToFront treats
     * a non-null value as proof that the room was set up.
     */
    private RoleFriendShip friendShip;
    private LiveRoomChatEventHandler chatHelper;

    /**
     * Starts as the account's current game and is replaced in initFromIntent by the game of the
     * chat role; gift loading and session keys use it.
     */
    private GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();

    /**
     * Does nothing once detached; initViews uses it to lock portrait until the room info arrives,
     * after which loadRoomInfo or startLive unlocks it to SCREEN_ORIENTATION_SENSOR.
     */
    private void setScreenOrientation(int screenOrientation)
    {
        if (getActivity() != null)
        {
            getActivity().setRequestedOrientation(screenOrientation);
        }
    }

    private Identity identity;
    private Status liveStatus;

    private Scenes scenes;

    private TCHeartLayout heartLayout;

    /**
     * Read from liveInfo "anchor" only in the audience branch of refreshRoomLayout; the profile
     * click, follow lookup, AddFriendScene and gift scenes all use it, and while it is 0 the
     * anchor avatar click does nothing.
     */
    private long anchorId;
    private int anchorSex;

    private FrameLayout animationGiftFrame;
    private LiveRoomAnimationGiftView animationGiftView;
    private LiveroomGiftView giftView;
    /**
     * While true the anchor branches of onResume, onPause and onStop leave the pusher alone,
     * because the private-mode toggle has already paused and muted it.
     */
    private boolean privateMode = false;

    /**
     * The liveInfo object from the room response; onRoomMessage writes the latest "followed" and
     * "popularity" values back into it, so a layout rebuild shows current numbers rather than
     * those from the first load.
     */
    private JSONObject liveInfo;
    private View anchorLayout;

    private FrameLayout adminChatFrame;
    private AlwaysMarqueeTextView adminMarqueeText;

    private ImageView recordBall;
    private TextView anchorNameView;
    private ObjectAnimator recordAnimator;
    /**
     * Created once by startRecordBlink; its task increments durationSeconds every second, and the
     * anchor's name view shows that elapsed time.
     */
    private Timer durationTimer;
    private DurationTask durationTask;
    private long durationSeconds = 0;

    private TXCloudVideoView videoView;
    private FrameLayout operaFrame;
    private FrameLayout infoFrame;
    private View connectingView;
    private View offlineView;

    private ChatMsgAdapter chatAdapter;

    private TXLivePlayer player;
    private String playUrl;
    private int playType = 1;
    /**
     * Filled from liveInfo "pushUrl" for the anchor; startLiveWithClarity refuses to hand off
     * while it is empty.
     */
    private String pushUrl = "";

    /**
     * Queue of hearts still to draw: onRoomMessage adds to it on popularity rises and
     * heartRunnable draws one heart per tick.
     */
    private long pendingHearts = 0L;
    /**
     * Count choices for the gift panel taken from the "giftCount" array; replaced only when the
     * server sends a non-empty array.
     */
    private String[] giftCounts = null;
    /**
     * popularityStep and popularityDivisor come from liveInfo "popY" and "popX" (defaults 50 and
     * 5) and set how fast heartRunnable drains the queue.
     */
    private int popularityStep = 50;
    private int popularityDivisor = 5;
    private int heartDelay = 100;
    /**
     * True while the two-minute networkErrorRunnable is queued; it stops repeated playback
     * failures from restarting that delay, and startPlay keeps offlineView shown while it is set.
     */
    private boolean networkErrorPending = false;
    /**
     * Last known popularity; onRoomMessage compares each new value with it to decide how many
     * hearts to add.
     */
    private int popularity = 0;

    /**
     * Changed only on the UI thread (through uiHandler or runOnUiThread), where the countdown
     * ticks that decrement its entries also run.
     */
    private List<LiveroomGiftView.Gift> giftList = new ArrayList<>();
    /**
     * Initial values come from the gift config; balance changes later through broadcasts,
     * updateBalance and deductBalance.
     */
    private int balance;
    private int giftRate;
    private String midasAppId;
    private String platform;
    /**
     * The gift countdown's task and timer, replaced as a pair in scheduleGiftCountdown and
     * cancelled together in stopGiftCountdown.
     */
    private TimerTask refreshTask;
    private Timer refreshTimer;

    /**
     * Runs on the Timer's background thread once a second after startRecordBlink schedules it.
     */
    private class DurationTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Once the fragment has lost its activity or view, the task cancels its timer and
            // itself, so the ticking stops without stopRecordBlink.
            if (getActivity() == null || getView() == null)
            {
                if (durationTimer != null)
                {
                    durationTimer.cancel();
                }
                this.cancel();
                return;
            }
            // The counter moves on the timer thread and only the TextView update is posted to the
            // UI thread, because views may only be touched there.
            durationSeconds++;
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (anchorNameView != null)
                    {
                        anchorNameView.setText(LiveRoomUtils.formatDuration(durationSeconds));
                    }
                }
            });
        }
    }

    /**
     * Registered in initViews on LocalBroadcastManager for "GIFTBROADCASTACTION" and unregistered
     * in onDestroy; ACTION_KEY selects sending a gift or updating the balance, and both paths go
     * through giftCallback.
     */
    private BroadcastReceiver giftReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getStringExtra("ACTION_KEY");
            if (TextUtils.equals("ACTION_SENDGIFT", action))
            {
                LiveroomGiftView.Gift gift = (LiveroomGiftView.Gift) intent.getSerializableExtra("GIFT_KEY");
                // The count defaults to 0 when the extra is missing, so such broadcasts and any
                // without a gift are dropped.
                int count = intent.getIntExtra("COUNT_KEY", 0);
                if (gift != null && count > 0)
                {
                    if (giftCallback != null)
                    {
                        giftCallback.sendGift(gift, count);
                    }
                }
            }
            else if (TextUtils.equals("ACTION_UPDATEBALANCE", action))
            {
                // A missing BALANCE_KEY reads as 0, which passes the check and sets the shown
                // balance to zero; only negative values are ignored.
                int balance = intent.getIntExtra("BALANCE_KEY", 0);
                if (balance >= 0)
                {
                    if (giftCallback != null)
                    {
                        giftCallback.updateBalance(balance);
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The inflated root has to be a LiveRoomFrameView, because showAudioControl and
        // showGiftView cast getView() to that type.
        return inflater.inflate(R.layout.liveroom_chat_layout, null);
    }

    private TCAudioControl audioControl;
    private BeautyDialogFragment beautyDialog;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        try
        {
            // Records the push SDK version in crash report user data; the Throwable catch means
            // any failure, including an unexpected array shape, only logs and setup continues.
            int[] versions = TXLivePusher.getSDKVersion();
            CrashReport.putUserData(PushManager.getInstance().getContext(), "TXLivePusher_SDKVersion", String.format
                    (Locale.US, "%d.%d.%d", versions[0], versions[1], versions[2]));
        }
        catch (Throwable t)
        {
            TLog.printStackTrace(t);
        }

        // Mentions are on in the live room, so the base class keeps the input's spans as rich
        // text; set before initViews.
        richTextMode = true;

        // initViews must come first, since the loading path started by initFromIntent uses
        // connectingView, videoView, offlineView and the input dialog fields that initViews binds.
        initViews(view);
        initFromIntent(getActivity().getIntent());
    }

    /**
     * Rebuilds the overlay when orientation flips, rotates the video rendering to match the
     * display, and recreates the input dialog so it fits the new window.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The layout is rebuilt only when the scene changes, so other configuration changes keep
        // the current overlay; the offline caption's top margin is 150dp in portrait and 60dp in
        // landscape.
        if (isPortrait())
        { // 竖屏
            if (scenes != Scenes.VERTICAL)
            {
                scenes = Scenes.VERTICAL;
                refreshRoomLayout();
                // The count popup belongs to the old layout, so it is dismissed before the new
                // layout takes over.
                if (giftView != null)
                {
                    giftView.dismissCountPopup();
                }
                if (offlineView != null)
                {
                    View text = offlineView.findViewById(R.id.text);
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
                    mlp.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 150);
                    text.setLayoutParams(mlp);
                }
            }
        }
        else
        {// 横屏
            if (scenes != Scenes.HORIZONTAL)
            {
                scenes = Scenes.HORIZONTAL;
                refreshRoomLayout();
                if (giftView != null)
                {
                    giftView.dismissCountPopup();
                }
                if (offlineView != null)
                {
                    View text = offlineView.findViewById(R.id.text);
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
                    mlp.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 60);
                    text.setLayoutParams(mlp);
                }
            }
        }

        // The display rotation constant is mapped to degrees, for example ROTATION_90 gives 90,
        // and passed to the pusher; if a push is running, the camera preview is stopped and
        // restarted on the same videoView.
        if (identity == Identity.ANCHOR && pusher != null && pushConfig != null)
        {
            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            int result = 0;
            switch (rotation)
            {
            case Surface.ROTATION_0:
                result = 0;
                break;
            case Surface.ROTATION_90:
                result = 90;
                break;
            case Surface.ROTATION_180:
                result = 180;
                break;
            case Surface.ROTATION_270:
                result = 270;
                break;
            }
            pusher.setRenderRotation(result);

            if (pusher.isPushing())
            {
                pusher.stopCameraPreview(false);
                pusher.startCameraPreview(videoView);
            }

        }
        else if (identity == Identity.AUDIENCE && player != null && playConfig != null)
        {
            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            int result = 0;
            switch (rotation)
            {
            case Surface.ROTATION_0:
                result = 0;
                break;
            case Surface.ROTATION_90:
                result = 90;
                break;
            case Surface.ROTATION_180:
                result = 180;
                break;
            case Surface.ROTATION_270:
                result = 270;
                break;
            }
            player.setRenderRotation(result);
        }
        // Clears the base class's emoji span state and text watcher, then sets inputDialog to null
        // because initInputDialog builds only when it is null; the new dialog rebinds
        // inputEditText, sendButton and the panels.
        hideInputDialog();
        suppressTextChange = false;
        emojiSpansSnapshot = new ArrayList<>();
        emojiSpans = new ArrayList<>();
        needsRefresh = false;
        emojiTextWatcher.reset();
        if (inputEditText != null)
        {
            inputEditText.setCursorVisible(false);
        }
        inputDialog = null;
        initInputDialog();
    }

    /**
     * Compares pixel height with width, so a square display counts as landscape; for example
     * 1080×1920 is portrait, and a detached fragment reports portrait.
     */
    private boolean isPortrait()
    {
        if (getActivity() == null)
        {
            return true;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels > dm.widthPixels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick leaves the state as it was.
        if (resultCode == Activity.RESULT_OK)
        {
            // Request code 1218018 returns a music Uri for the audio control, and the method
            // returns early so the image branches below never see it.
            if (requestCode == 1218018 && data != null)
            {
                Uri uri = data.getData();
                if (audioControl != null && uri != null)
                {
                    audioControl.setMusicUri(uri);
                }
                return;
            }

            // Request code 10000 carries a picked image whose Uri in data is turned into a file
            // path; an empty path sends nothing.
            if (requestCode == 10000)
            {
                String path = ImageUtil.getPathFromUri(getActivity().getApplicationContext(), data);
                if (!TextUtils.isEmpty(path))
                {
                    sendImageMessage(path);
                }
            }
            else if (requestCode == 10001)
            {
                // For the camera result the image path comes from cameraImagePath, which
                // onCameraGranted filled, not from the intent.
                sendImageMessage(cameraImagePath);
            }
            else if (requestCode == 6)
            {
                // Request code 6 returns an index into imagePaths, the recent-image list behind
                // the input dialog; -1 or an index past the end is ignored.
                int position = data.getIntExtra("CHAT_IMG_SELECTED_INDEX", -1);
                if (position >= 0 && position < imagePaths.size())
                {
                    sendImageMessage(imagePaths.get(position));
                }
            }
        }
    }

    @Override
    public boolean isHandlingBack()
    {
        // Returning true consumes the back press. The gift panel closes first, then the audio
        // panel, and only then can the anchor's exit confirmation appear.
        if (giftView != null && giftView.getVisibility() == View.VISIBLE)
        {
            giftView.setVisibility(View.GONE);
            return true;
        }
        else if (audioControl != null && audioControl.getVisibility() == View.VISIBLE)
        {
            audioControl.setVisibility(View.GONE);
            return true;
        }

        // 主播页需退出确认
        if (identity == Identity.ANCHOR && infoFrame != null && infoFrame.getVisibility() == View.GONE)
        {
            // infoFrame is GONE only after startLive, so an anchor still on the publish settings
            // screen gets false and the default back handling.
            CustomDialogFragment dialogFragment = new CustomDialogFragment();
            dialogFragment.setTitleLayoutVisibility(View.GONE);
            dialogFragment.setFunctionTip("当前正在直播，是否退出直播？");
            dialogFragment.setRightClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    releasePusher();
                    getActivity().finish();
                }
            });
            dialogFragment.show(getFragmentManager(), "dialog");
            return true;
        }

        return false;
    }

    /**
     * Reconnects the chat room's long connection and repeats the join and load, which replaces
     * chatHelper and refreshes anchor or audience state through loadRoomInfo.
     */
    @Override
    protected void onAppReturnedToFront()
    {
        if (friendShip != null)
        {
            ClientLongConnectionService.startConnectChatRoom(PushManager.getInstance().getContext());
            joinGroupThenLoad(chatRoleId, friendShip);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (videoView != null)
        {
            videoView.onResume();
        }
        // The pusher is resumed only if onStop set resumeNeeded, so a pause without a stop only
        // resumes videoView; private mode skips this entirely.
        if (identity == Identity.ANCHOR && !privateMode)
        {
            if (resumeNeeded)
            {
                resumeNeeded = false;
                if (pusher != null)
                {
                    pusher.resumePusher();
                    pusher.startCameraPreview(videoView);
                    pusher.resumeBGM();
                }
            }
        }
        else if (identity == Identity.AUDIENCE)
        {
            // Playback restarts through startPlay, which reuses the existing player and reapplies
            // its view, rotation and listener.
            if (resumeNeeded)
            {
                resumeNeeded = false;
                startPlay();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The anchor keeps pushing through onPause, pausing only the view and background music;
        // the pusher itself is paused later, in onStop.
        if (identity == Identity.ANCHOR && !privateMode)
        {
            if (videoView != null)
            {
                videoView.onPause();
            }
            if (pusher != null)
            {
                pusher.pauseBGM();
            }
        }
        else if (identity == Identity.AUDIENCE)
        {
            if (videoView != null)
            {
                videoView.onPause();
            }
            resumeNeeded = true;

            // On API 23 and later playback stops but keeps the last frame (false) while paused;
            // onResume restarts it because resumeNeeded was set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                stopPlayer(false);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (identity == Identity.ANCHOR && !privateMode)
        {
            // The push is paused and resumeNeeded is set, so the next onResume resumes the pusher,
            // camera preview and background music.
            resumeNeeded = true;
            if (pusher != null)
            {
                pusher.pausePusher();
            }
        }
        else if (identity == Identity.AUDIENCE)
        {

        }
    }

    /**
     * Sends a dice message through chatHelper and closes the keyboard and input dialog; without a
     * chatHelper only the dialog closes.
     */
    protected void rollDice()
    {
        if (chatHelper != null)
        {
            chatHelper.sendDiceRoll();
            if (inputEditText != null)
            {
                SoftKeyboardUtils.hideKeyboard(inputEditText);
            }
        }
        hideInputDialog();
    }

    /**
     * Tears down in order: cursor, pusher or player, global push listener and hearts, the
     * server-side offline report and group quit, the chat executor, animations, timers, the
     * receiver, queued runnables, unread state, and finally an optional return to the ship chat.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (inputEditText != null)
        {
            inputEditText.setCursorVisible(false);
        }
        // 主播
        if (identity == Identity.ANCHOR)
        {
            if (videoView != null)
            {
                videoView.onDestroy();
            }
            releasePusher();
        }
        else if (identity == Identity.AUDIENCE)
        {
            if (videoView != null)
            {
                videoView.onDestroy();
            }
            stopPlayer(true);
        }

        // Clears the global TXRtmpApi push listener for every identity.
        TXRtmpApi.setPushListener(null);
        if (heartLayout != null)
        {
            heartLayout.clearAnimation();
        }
        // Unless the stream moved to screen recording or isCanceled is set, the server is told
        // this user left: every ship's f_belongToRoleId is joined with "|", so ships 11 and 22
        // give "11|22".
        if (!isFromSelfExit && chatHelper != null && chatHelper.getContact() != null && chatHelper.getRoleFriendShip() != null)
        {
            if (!isCanceled)
            {
                List<RoleFriendShip> shipLists = RoleFriendShipManager.getInstance().getShipByContact(chatHelper.getContact().f_roleId);
                if (shipLists != null && shipLists.size() > 0)
                {
                    StringBuilder strId = new StringBuilder("");
                    for (int i = 0; i < shipLists.size(); i++)
                    {
                        strId.append(shipLists.get(i).f_belongToRoleId);
                        if (i < shipLists.size() - 1)
                        {
                            strId.append("|");
                        }
                    }
                    SetGroupOnlineScene scene = new SetGroupOnlineScene(strId.toString(), chatHelper.getContact().f_roleId, 0, 0,
                            gameItem != null ? gameItem.f_gameId : 0, 0L, 0);
                    SceneCenter.getInstance().send(scene);
                }
            }
        }

        // Leaves the IM group under the same conditions; both callbacks ignore the result.
        if (!isFromSelfExit && !isCanceled)
        {
            TIMGroupManager.getInstance().quitGroup("" + chatRoleId, new TIMCallBack()
            {
                @Override
                public void onError(int code, String desc)
                {
                }

                @Override
                public void onSuccess()
                {
                }
            });
        }

        if (chatHelper != null)
        {
            chatHelper.shutdownExecutor();
        }

        if (animationGiftView != null)
        {
            animationGiftView.cancelCallbacks();
        }
        stopRecordBlink();
        stopGiftCountdown();
        try
        {
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).unregisterReceiver(giftReceiver);
        }
        catch (Exception e)
        {
            TLog.printStackTrace(e);
        }

        // Stops the self-reposting heart loop and any pending network error dialog so neither runs
        // against a destroyed view.
        uiHandler.removeCallbacks(heartRunnable);
        uiHandler.removeCallbacks(networkErrorRunnable);

        try
        {
            // Clears the session's new-message count with the same key rule loadRoomInfo uses for
            // lookups: type 10 with the game id for chat groups, otherwise type 0 with
            // chatContactId.
            if (chatHelper != null && chatHelper.getRoleFriendShip() != null && RoleFriendShip.isChatGroup(chatHelper.getRoleFriendShip()) && gameItem != null)
            {
                clearSessionNewMsg(10, chatRoleId, gameItem.f_gameId);
            }
            else
            {
                clearSessionNewMsg(0, chatRoleId, chatContactId);
            }
        }
        catch (Exception e)
        {
            TLog.printStackTrace(e);
        }

        // With isCanceled set, the ship chat is reopened with the intent's image group id, online
        // count and share bundle.
        if (isCanceled && chatHelper != null && chatHelper.getContact() != null && chatHelper.getRoleFriendShip() != null)
        {
            if (getActivity() != null && getActivity().getIntent() != null)
            {
                ChatActivity.startShipChat(getActivity(), chatContactId, chatRoleId, getActivity().getIntent().getLongExtra("imageGroupId", 0L), getActivity()
                        .getIntent().getStringExtra("groupOnlineNum"), chatHelper.getRoleFriendShip(), getActivity().getIntent().getBundleExtra
                        ("KEY_SHARE_BUNDLE"));
            }
        }
    }

    private void initViews(View view)
    {
        ((BaseActivity) getActivity()).getSupportActionBar().hide();

        // 创建直播播放视图
        videoView = (TXCloudVideoView) view.findViewById(R.id.video_view);
        // Tapping the video shows or hides the control overlay with a 350ms fade; clearAnimation
        // stops any fade still running before the new one starts.
        videoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 点击视频切换操作层的显示与隐藏
                if (operaFrame != null)
                {
                    if (operaFrame.getVisibility() == View.VISIBLE)
                    {
                        operaFrame.setVisibility(View.GONE);
                        operaFrame.clearAnimation();
                        AlphaAnimation animation = new AlphaAnimation(1.f, 0.f);
                        animation.setDuration(350);
                        operaFrame.startAnimation(animation);
                    }
                    else
                    {
                        operaFrame.setVisibility(View.VISIBLE);
                        operaFrame.clearAnimation();
                        AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
                        animation.setDuration(350);
                        operaFrame.startAnimation(animation);
                    }
                }
            }
        });

        operaFrame = (FrameLayout) view.findViewById(R.id.opera_frame);
        infoFrame = (FrameLayout) view.findViewById(R.id.info_frame);
        connectingView = view.findViewById(R.id.connecting);
        offlineView = view.findViewById(R.id.offline_frame);
        // Portrait stays locked until loadRoomInfo (audience) or startLive (anchor) unlocks the
        // sensor.
        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        scenes = Scenes.VERTICAL;

        // The input dialog is built early so inputEditText exists when loadChatHistory checks
        // admin rights.
        initInputDialog();

        connectingView.setVisibility(View.VISIBLE);

        // Gift send and balance broadcasts are received from here until onDestroy unregisters
        // them.
        IntentFilter commentFilter = new IntentFilter("GIFTBROADCASTACTION");
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).registerReceiver(giftReceiver, commentFilter);

        // Starts the heart loop now; it reposts itself and shows nothing until heartLayout exists
        // and pendingHearts is positive.
        uiHandler.post(heartRunnable);
    }

    private void initFromIntent(Intent intent)
    {
        // Beauty and whitening levels default to 100 and 0 and use the same preference keys the
        // beauty dialog writes.
        beautyLevel = GlobalPreferences.getInstance().getIntOrDefault("BEAUTY_LEVEL", (int) 100.f);
        whiteningLevel = GlobalPreferences.getInstance().getIntOrDefault("WHITENINGLEVEL", 0);

        // chatRoleId is read from KEY_CHAT_CONTACT_PRIMARY_KEY and chatContactId from
        // KEY_CHAT_ROLE_PRIMARY_KEY, both -1 when absent.
        chatRoleId = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1);
        chatContactId = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1);
        Contact contact = null;
        // A NullPointerException from the lookup is swallowed and treated as a missing contact.
        try
        {
            contact = ContactManager.getInstance().getContact(chatRoleId);
        }
        catch (NullPointerException e)
        {

        }
        // 数据为空，退出
        if (contact == null)
        {
            // Each failed check below finishes the activity: no contact, no ship or a ship type
            // other than 15, no role or role id -1, or an unknown game.
            releasePusher();
            getActivity().finish();
        }
        else
        {
            RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(chatContactId, chatRoleId);
            if (friendShip == null || friendShip.f_type != 15)
            {
                releasePusher();
                getActivity().finish();
            }
            else
            {
                this.friendShip = friendShip;

                Role role = RoleManager.getInstance().getRoleByRoleId(chatContactId);
                if (role != null && role.f_roleId != -1)
                {
                    gameItem = GameManager.getInstance().getGameItemById(role.f_gameId);
                    if (gameItem == null)
                    {
                        releasePusher();
                        getActivity().finish();
                    }
                    else
                    {
                        // The role is applied through the base class before the group join, so the
                        // chat state has the role when the room loads.
                        applyReceivedRole(role);
                        joinGroupThenLoad(chatRoleId, friendShip);
                    }
                }
                else
                {
                    releasePusher();
                    getActivity().finish();
                }
            }
        }
    }

    private void joinGroupThenLoad(long chatRoomId, final RoleFriendShip friendShip)
    {
        TIMGroupManager.getInstance().applyJoinGroup("" + chatRoomId, "", new TIMCallBack()
        {
            @Override
            public void onError(int errCode, String errStr)
            {
                // Both the error and the success path go on to loadRoomInfo, so a failed IM group
                // join does not block loading; a detached fragment stops both.
                if (getActivity() == null || getView() == null)
                {
                    return;
                }

                loadRoomInfo(friendShip);
            }

            @Override
            public void onSuccess()
            {
                if (getActivity() == null || getView() == null)
                {
                    return;
                }

                loadRoomInfo(friendShip);
            }
        });
    }

    private void loadRoomInfo(final RoleFriendShip friendShip)
    {
        // Uses the base class's setGroupOnline, handing it connectingView and its text view with
        // the entering-room message; the callback returns early once the fragment is detached.
        setGroupOnline("" + chatContactId, chatRoleId, gameItem.f_gameId, new OnNetEndListener()
        {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseData, Object userData)
            {
                if (getActivity() == null || getView() == null)
                {
                    return;
                }
                // Network or server errors return silently, with no toast and no finish.
                if (errType != 0 || errCode != 0 || responseData == null)
                {
                    return;
                }

                // A response without "data", a group contact or "liveInfo" shows a server error
                // toast and ends the room.
                JSONObject json = responseData.optJSONObject("data");
                if (json == null)
                {
                    showToast("服务器内部错误");
                    releasePusher();
                    getActivity().finish();
                    return;
                }

                JSONObject liveJson = json.optJSONObject("liveInfo");
                Contact contact = Contact.parseGroupContact(json);
                if (contact == null || liveJson == null)
                {
                    showToast("服务器内部错误");
                    releasePusher();
                    getActivity().finish();
                    return;
                }

                liveInfo = liveJson;
                if (liveInfo != null)
                {
                    // Heart pacing comes from the room; see heartRunnable for how these two
                    // numbers set the delay.
                    popularityStep = liveInfo.optInt("popY", 50);
                    popularityDivisor = liveInfo.optInt("popX", 5);
                }

                // The contact is saved first; if updateGroupShipType reports a change, the chat
                // room upgrade dialog appears.
                ContactStorage.getInstance().addOrUpdate(contact);
                if (updateGroupShipType(contact, chatContactId) && getActivity() != null)
                {
                    showChatRoomUpgradeDialog();
                }

                Session session;
                // Chat groups key their session by type 10 and game id, other rooms by type 0 and
                // contact id; the session's name is then refreshed from the contact.
                if (ContactManager.getInstance().getGroupTypeFromGroupId(chatRoleId) > 0 && RoleFriendShip.isChatGroup(RoleFriendShip
                        .getGroupShipType(ContactManager.getInstance().getGroupTypeFromGroupId(chatRoleId), true)))
                { // 若是游戏的聊天群。取roleId
                    session = SessionMgr.getInstance().getSession(10, chatRoleId, gameItem.f_gameId);
                }
                else
                { // 否则是单聊。取contactId
                    session = SessionMgr.getInstance().getSession(0, chatRoleId, chatContactId);
                }

                if (session != null)
                {
                    session.f_roleName = contact.f_roleName;
                    SessionStorage.getInstance().update(session);
                }

                // The previous handler is released and its executor shut down before the
                // replacement is built, so a reload from onAppReturnedToFront starts with one
                // handler.
                if (chatHelper != null)
                {
                    chatHelper.release();
                    chatHelper.shutdownExecutor();
                }
                chatHelper = new LiveRoomChatEventHandler(LiveRoomChatFragment.this);

                chatHelper.setContact(contact);
                chatHelper.setRoleFriendShip(friendShip);
                chatHelper.setRole(RoleManager.getInstance().getRoleByRoleId(chatContactId));

                // On first load an anchor does not register chat events or load history here. That
                // waits for startLive in the publish settings. An audience member starts playback,
                // layout, gifts and history right away.
                if (liveJson.optBoolean("isAnchor"))
                {
                    // wasAnchor tells a first load from a reload. On a reload while already live
                    // (infoFrame GONE) events, layout and history are refreshed; a reload while
                    // still on the settings screen changes nothing.
                    boolean wasAnchor = identity == Identity.ANCHOR;
                    identity = Identity.ANCHOR;
                    liveStatus = Status.LIVE;
                    pushUrl = liveJson.optString("pushUrl");

                    connectingView.setVisibility(View.GONE);
                    if (!wasAnchor)
                    {
                        showPublishSettings();
                    }
                    else if (infoFrame.getVisibility() == View.GONE)
                    {
                        chatHelper.registerEvents();
                        refreshRoomLayout();
                        loadChatHistory();
                    }
                }
                else
                {
                    chatHelper.registerEvents();

                    identity = Identity.AUDIENCE;
                    // liveStatus 0 means OFFLINE and any other value LIVE; startPlay uses this to
                    // choose between showing offlineView and starting the stream.
                    if (liveJson.optInt("liveStatus") == 0)
                    {
                        liveStatus = Status.OFFLINE;
                    }
                    else
                    {
                        liveStatus = Status.LIVE;
                    }
                    playUrl = liveJson.optString("playUrl");

                    connectingView.setVisibility(View.GONE);

                    // Rotation is unlocked only now, after the room is known, so the overlay never
                    // needs rebuilding before liveInfo exists.
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    scenes = Scenes.VERTICAL;

                    // Playback starts before the overlay is built; startPlay needs only videoView
                    // and offlineView, while refreshRoomLayout needs liveInfo and chatHelper, both
                    // set above.
                    refreshPlayback();
                    refreshRoomLayout();

                    // Gifts are fetched in the background without opening the panel, so the first
                    // tap on the gift button can show them at once.
                    loadGiftList(false);
                    loadChatHistory();
                }
            }
        }, null, connectingView, (TextView) connectingView.findViewById(R.id.connectingtext), null, "正在进入直播间...", 0,
                0);
    }

    private void showPublishSettings()
    {
        videoView.setVisibility(View.GONE);
        operaFrame.setVisibility(View.GONE);
        infoFrame.setVisibility(View.VISIBLE);

        // The settings fragment goes into info_frame under the tag "public_setting_fragment", the
        // same tag startLive uses to remove it.
        PublishSettingFragment fragment = new PublishSettingFragment();
        fragment.setCoverUrl(chatHelper.getContact().f_roleIcon);
        fragment.setListener(new PublishSettingFragment.PublishListener()
        {
            @Override
            public void startLive()
            {
                // Order matters: events register, the settings screen is removed, the push starts,
                // the overlay is built and history loads; startRecordBlink comes after
                // refreshRoomLayout because it animates the recordBall that layout binds.
                chatHelper.registerEvents();

                videoView.setVisibility(View.VISIBLE);
                operaFrame.setVisibility(View.VISIBLE);
                infoFrame.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentByTag("public_setting_fragment"))
                        .commitAllowingStateLoss();

                refreshPlayback();
                refreshRoomLayout();
                loadChatHistory();

                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                startRecordBlink();

                // Reports live type 1 for the room's contact id once the in-app push begins.
                SetLiveTypeNetScene netScene = new SetLiveTypeNetScene(ViewUtils.getCurrentUserId(), chatHelper.getContact().f_roleId, 1);
                SceneCenter.getInstance().send(netScene);

            }

            @Override
            public void startLiveWithClarity(int clarityType)
            {
                if (getActivity() == null || getView() == null)
                {
                    return;
                }

                // Without a pushUrl from the room info there is nothing to hand over, so the
                // request is ignored.
                if (TextUtils.isEmpty(pushUrl))
                {
                    return;
                }

                // The screen-record activity receives the clarity choice, push URL, group id and
                // game id, and pushes from there.
                Intent intent = new Intent(getActivity(), TCScreenRecordActivity.class);
                intent.putExtra("CLARITYTYPE", clarityType);
                intent.putExtra("PUSHURL", pushUrl);
                intent.putExtra("GROUPID", chatRoleId);
                intent.putExtra("GAMEID", gameItem.f_gameId);
                getActivity().startActivity(intent);

                // Set before finish so onDestroy keeps the group membership and online state for
                // the screen-record session; live type 2 is reported afterwards.
                isFromSelfExit = true;

                releasePusher();
                getActivity().finish();

                SetLiveTypeNetScene netScene = new SetLiveTypeNetScene(ViewUtils.getCurrentUserId(), chatHelper.getContact().f_roleId, 2);
                SceneCenter.getInstance().send(netScene);
            }

            @Override
            public void close()
            {
                if (getActivity() != null)
                {
                    releasePusher();
                    getActivity().finish();
                }
            }
        });
        // commitAllowingStateLoss lets the transaction through even after the state has been
        // saved, at the cost of losing it on restore.
        getChildFragmentManager().beginTransaction().add(R.id.info_frame, fragment, "public_setting_fragment").commitAllowingStateLoss();
    }

    private void refreshPlayback()
    {
        if (identity == Identity.ANCHOR)
        {
            startPush();
        }
        else if (identity == Identity.AUDIENCE)
        {
            startPlay();
        }
    }

    /**
     * Requires liveInfo and chatHelper to be set, as loadRoomInfo does; it replaces anchorLayout,
     * so every view field bound below points into the new layout.
     */
    private void refreshRoomLayout()
    {
        if (getActivity() == null || getView() == null)
        {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        operaFrame.setVisibility(View.VISIBLE);
        // Exactly one of the two overlay layouts is inflated, chosen by scenes, after clearing the
        // previous one.
        if (scenes == Scenes.VERTICAL)
        {
            operaFrame.removeAllViews();
            anchorLayout = inflater.inflate(R.layout.liveroom_chat_layout_vertical, null);
            operaFrame.addView(anchorLayout, params);
        }
        else if (scenes == Scenes.HORIZONTAL)
        {
            operaFrame.removeAllViews();
            anchorLayout = inflater.inflate(R.layout.liveroom_chat_layout_horizontal, null);
            operaFrame.addView(anchorLayout, params);
        }
        ImageView avartar = (ImageView) anchorLayout.findViewById(R.id.anchor_avatar);

        View anchorFrame = anchorLayout.findViewById(R.id.anchor_frame);
        anchorFrame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The anchor header opens the anchor's home page only for audience members and
                // only once anchorId is positive.
                if (identity == Identity.AUDIENCE && anchorId > 0)
                {
                    HomePageActivity.start(getActivity(), anchorId);
                }
            }
        });
        recordBall = (ImageView) anchorLayout.findViewById(R.id.iv_record_ball);

        anchorNameView = (TextView) anchorLayout.findViewById(R.id.anchor_name);
        TextView onlineView = (TextView) anchorLayout.findViewById(R.id.anchor_online);
        ImageView sexView = (ImageView) anchorLayout.findViewById(R.id.sex);

        final TextView followView = (TextView) anchorLayout.findViewById(R.id.anchor_follow);
        // The follow button's old listener is cleared; updateFollowButton below sets the right one
        // for the identity and relationship.
        followView.setOnClickListener(null);
        ImageView closeView = (ImageView) anchorLayout.findViewById(R.id.close);
        closeView.setOnClickListener(this);

        // 人气
        final TextView popularityText = (TextView) anchorLayout.findViewById(R.id.popularity_text);
        avatarList = (RecyclerView) anchorLayout.findViewById(R.id.avatar_list);
        // A transparent divider drawable spaces the avatars.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), 2,
                R.drawable.decoration_transparent);
        avatarList.addItemDecoration(itemDecoration);

        // The previous controller is destroyed before a new one binds the new RecyclerView, set up
        // with a limit of 15, click mode 1 and the current friendship, and reloaded.
        if (avatarHelper != null)
        {
            avatarHelper.destroy();
        }
        avatarHelper = new ChatVipController();
        avatarHelper.setFriendShip(chatHelper.getRoleFriendShip());
        avatarHelper.setMaxCount(15);
        avatarHelper.setClickMode(1);
        avatarHelper.bindRecyclerView(avatarList);
        avatarHelper.reload();

        adminChatFrame = (FrameLayout) anchorLayout.findViewById(R.id.administrator_chat_frame);
        // The marquee is created once and kept across rebuilds; a View can have only one parent,
        // so it is detached from the old frame before being added to the new one.
        if (adminMarqueeText == null)
        {
            adminMarqueeText = (AlwaysMarqueeTextView) LayoutInflater.from(getActivity()).inflate(R.layout.liveroom_administrator_chat,
                    null);
        }
        else
        {
            if (adminMarqueeText.getParent() != null)
            {
                ViewGroup vg = (ViewGroup) adminMarqueeText.getParent();
                vg.removeView(adminMarqueeText);
            }
        }

        // The admin banner stays visible after a rebuild only if a message is still shown;
        // hideAdminRunnable blanks it later.
        if (adminMarqueeText.getText().length() <= 0)
        {
            adminChatFrame.setVisibility(View.INVISIBLE);
        }
        else
        {
            adminChatFrame.setVisibility(View.VISIBLE);
        }

        // The marquee gets a 25dp strip centred in the frame, with text aligned to the bottom.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 25.0F));
        lp.gravity = Gravity.CENTER_VERTICAL;
        adminChatFrame.addView(adminMarqueeText, lp);
        adminMarqueeText.setGravity(Gravity.BOTTOM);

        ImageLoader.getInstance().displayImage(chatHelper.getContact().f_roleIcon, avartar, DisplayUtils.avatarOptions);

        onlineView.setText(chatHelper.getContact().f_friendGroupCountStr);

        if (identity == Identity.ANCHOR)
        {
            // The anchor sees the blinking record ball; an existing animator is retargeted to the
            // new ball so the blink survives orientation changes, and the name view shows the
            // elapsed live time.
            recordBall.setVisibility(View.VISIBLE);
            if (recordAnimator != null)
            {
                recordAnimator.setTarget(recordBall);
                recordAnimator.start();
            }

            anchorNameView.setText(LiveRoomUtils.formatDuration(durationSeconds));

            updateFollowButton();

            // The anchor's gender icon comes from the user's own app contact.
            AppContact appContact = AppContactManager.getInstance().getMySelfContact();
            if (appContact != null)
            {
                setGenderIcon(sexView, appContact.f_sex);
            }
        }
        else
        {// audience
            // Audience members see the room name, and anchorId and anchorSex are taken from
            // liveInfo here, before updateFollowButton needs anchorId.
            recordBall.setVisibility(View.GONE);
            anchorNameView.setText(chatHelper.getContact().f_roleName);

            anchorId = liveInfo.optLong("anchor");
            anchorSex = liveInfo.optInt("anchorSex");
            setGenderIcon(sexView, anchorSex);

            updateFollowButton();
        }
        // Popularity is reset from liveInfo, which onRoomMessage keeps current, so the counter
        // stays right across rebuilds.
        popularity = liveInfo.optInt("popularity");
        popularityText.setText("人气：" + popularity);
        View popularityContainer = anchorLayout.findViewById(R.id.popularity);
        popularityContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), FanRankingActivity.class);
                intent.putExtra("GROUP_ID", chatHelper.getContact().f_roleId);
                startActivity(intent);
            }
        });

        // The unread badge is stored in both the base unreadCountView and msgTipNum, so the base
        // class and this fragment update the same view.
        unreadCountView = msgTipNum = (TextView) anchorLayout.findViewById(R.id.msg_tip_num);
        msgTipNum.setOnClickListener(this);
        chatListView = chatList = (ListView) anchorLayout.findViewById(R.id.chatlist);
        // The refresh header goes in first, so message i sits at list position i + 1;
        // notifyRangeChanged and the badge click add 1 for it.
        View reflush = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.chat_refresh, null);
        chatList.addHeaderView(reflush);

        // A new adapter is attached on every rebuild; with messages present the list jumps to the
        // last position.
        chatAdapter = new ChatMsgAdapter();
        chatAdapter.setRoleShip(chatHelper.getRoleFriendShip());
        chatList.setAdapter(chatAdapter);
        if (chatAdapter.getCount() > 0)
        {
            chatList.setSelection(chatAdapter.getCount());
        }
        chatList.setOnScrollListener(topScrollListener);
        // Touching the list closes the input dialog; returning false lets the list keep scrolling.
        chatList.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideInputDialog();
                return false;
            }
        });
        chatList.setVerticalFadingEdgeEnabled(true);
        // Fades the list's top and bottom edges over 10dp.
        int maxFading = DisplayUtils.dipToPx(getContext(), (int) 10.f);
        chatList.setFadingEdgeLength(maxFading);

        // Once loadChatHistory has found no older messages, a rebuilt list keeps the refresh
        // header hidden.
        if (!hasMoreTop)
        {
            chatList.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
            chatList.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
        }

        animationGiftFrame = (FrameLayout) anchorLayout.findViewById(R.id.animation_gift_view_frame);
        // The gift animation view is kept across rebuilds and re-parented the same way as the
        // marquee, so animations still queued move with it.
        if (animationGiftView == null)
        {
            animationGiftView = (LiveRoomAnimationGiftView) LayoutInflater.from(getActivity()).inflate(R.layout
                    .liveroom_animation_gift_layout, null);
        }
        else
        {
            if (animationGiftView.getParent() != null)
            {
                ViewGroup vg = (ViewGroup) animationGiftView.getParent();
                vg.removeView(animationGiftView);
            }
        }
        FrameLayout.LayoutParams giftParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        animationGiftFrame.addView(animationGiftView, giftParams);

        heartLayout = (TCHeartLayout) anchorLayout.findViewById(R.id.heart_layout);

        // 直播控制
        if (identity == Identity.ANCHOR)
        {
            // The anchor gets camera, music, beauty, privacy and chat tools plus the audio
            // control; the audience gets chat and gift buttons.
            initAnchorInput();
            showAudioControl();
        }
        else if (identity == Identity.AUDIENCE)
        {
            initAudienceInput();
        }
    }

    /**
     * Sex id 1 shows the male icon and 2 the female icon; any other value clears the image with
     * resource 0.
     */
    protected void setGenderIcon(ImageView sexView, int sexId)
    {
        if (sexId == 1)
        {
            sexView.setImageResource(R.drawable.contact_male);
        }
        else if (sexId == 2)
        {
            sexView.setImageResource(R.drawable.contact_female);
        }
        else
        {
            sexView.setImageResource(0);
        }
    }

    /**
     * Shared push settings: createPusher fills it, the private-mode toggle and event 1103 change
     * it, and onConfigurationChanged requires it to be non-null.
     */
    private TXLivePushConfig pushConfig = new TXLivePushConfig();
    /**
     * Overwritten from preferences in initFromIntent and by the beauty dialog; startPush and the
     * dialog turn both into filter parameters.
     */
    private int beautyLevel = (int) 100.f;
    private int whiteningLevel = 0;

    private void initAnchorInput()
    {
        // Hides the audience input and shows the anchor tool row inside the freshly built overlay.
        anchorLayout.findViewById(R.id.audience_input_frame).setVisibility(View.GONE);
        View anchorInputFrame = anchorLayout.findViewById(R.id.anchor_input_frame);
        anchorInputFrame.setVisibility(View.VISIBLE);
        View toolFrame = anchorInputFrame.findViewById(R.id.anchor_tool_frame);
        ImageView cameraView = (ImageView) toolFrame.findViewById(R.id.anchor_camera);
        cameraView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pusher != null)
                {
                    pusher.switchCamera();
                }
            }
        });
        ImageView musicView = (ImageView) toolFrame.findViewById(R.id.anchor_music);
        musicView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (audioControl != null)
                {
                    audioControl.setVisibility(audioControl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        ImageView beautyView = (ImageView) toolFrame.findViewById(R.id.anchor_beauty);
        beautyView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is created once and reused. Type 0 changes beauty and type 1
                // whitening; each is saved under the key initFromIntent reads and applied at once
                // when a pusher exists, with a toast if the device rejects the filter.
                if (beautyDialog == null)
                {
                    beautyDialog = new BeautyDialogFragment();
                    beautyDialog.beautyProgress = beautyLevel;
                    beautyDialog.whiteningProgress = whiteningLevel;
                    beautyDialog.setCancelable(true);
                    beautyDialog.setBeautyListener(new BeautyDialogFragment.BeautyChangeListener()
                    {
                        @Override
                        public void onBeautyChanged(int beauty, int type)
                        {
                            if (type == 0)
                            {
                                beautyLevel = beauty;
                                GlobalPreferences.getInstance().putInt("BEAUTY_LEVEL", beautyLevel);
                            }
                            else if (type == 1)
                            {
                                whiteningLevel = beauty;
                                GlobalPreferences.getInstance().putInt("WHITENINGLEVEL", whiteningLevel);
                            }

                            if (pusher != null)
                            {
                                if (!pusher.setBeautyFilter(LiveRoomUtils.toBeautyParam(9, 100, beautyLevel), LiveRoomUtils.toBeautyParam(3,
                                        100, whiteningLevel)))
                                {
                                    TGTToast.showToast("当前机型的性能无法支持美颜功能");
                                }
                            }
                        }
                    });

                }
                beautyDialog.show(getFragmentManager(), "");
            }
        });

        final ImageView privateView = (ImageView) toolFrame.findViewById(R.id.anchor_private);
        // The icon reflects the current mode, because every layout rebuild calls this method
        // again.
        if (privateMode)
        {
            // 打开状态
            privateView.setImageResource(R.drawable.liveroom_private_btn_open);
        }
        else
        {
            // 关闭状态
            privateView.setImageResource(R.drawable.liveroom_private_btn_close);
        }

        privateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaving private mode undoes the entry steps: resume the push, unmute, resume the
                // view, preview and music, reapply home orientation 1, and unlock rotation; the
                // pause cover is hidden after 100ms and its caption shown again for later offline
                // use.
                if (privateMode)
                {// 打开状态——>关闭状态
                    privateMode = !privateMode;
                    TGTToast.showToast("隐私模式已关闭");

                    privateView.setImageResource(R.drawable.liveroom_private_btn_close);

                    pusher.resumePusher();
                    pusher.setMute(false);
                    videoView.onResume();
                    pusher.startCameraPreview(videoView);
                    pusher.resumeBGM();

                    pushConfig.setHomeOrientation(1);
                    pusher.setConfig(pushConfig);
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    // 延时隐藏暂停画面
                    uiHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            offlineView.setVisibility(View.GONE);
                            offlineView.findViewById(R.id.text).setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
                else
                {// 关闭状态——>打开状态
                    // Entering private mode pauses video, music and the push, mutes the stream,
                    // and locks rotation to the current axis so no rebuild happens while paused;
                    // offlineView then shows the pause image for that orientation without its
                    // caption.
                    privateMode = !privateMode;
                    TGTToast.showToast("隐私模式已开启");

                    privateView.setImageResource(R.drawable.liveroom_private_btn_open);

                    videoView.onPause();
                    pusher.pauseBGM();
                    pusher.pausePusher();
                    pusher.setMute(true);

                    if (isPortrait())
                    { // 竖屏
                        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    else
                    {// 横屏
                        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    offlineView.setVisibility(View.VISIBLE);
                    if (identity == Identity.ANCHOR)
                    {
                        if (isPortrait())
                        { // 竖屏
                            offlineView.setBackgroundResource(R.drawable.liveroom_pause_ver);
                        }
                        else
                        {// 横屏
                            offlineView.setBackgroundResource(R.drawable.liveroom_pause_hor);
                        }
                    }
                    offlineView.findViewById(R.id.text).setVisibility(View.INVISIBLE);
                }
            }
        });
        ImageView chatView = (ImageView) toolFrame.findViewById(R.id.anchor_chat);
        chatView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showInputDialog();
            }
        });
    }

    private void initAudienceInput()
    {
        anchorLayout.findViewById(R.id.anchor_input_frame).setVisibility(View.GONE);
        View audienceInputFrame = anchorLayout.findViewById(R.id.audience_input_frame);
        audienceInputFrame.setVisibility(View.VISIBLE);
        View chatFrame = audienceInputFrame.findViewById(R.id.audience_chat_input);
        ImageView chatView = (ImageView) chatFrame.findViewById(R.id.audience_chat);
        chatView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showInputDialog();
            }
        });
        ImageView giftView = (ImageView) chatFrame.findViewById(R.id.audience_gift);
        giftView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The local ImageView named giftView hides the field, so the panel is reached
                // through LiveRoomChatFragment.this; a tap closes a visible panel or opens it.
                if (LiveRoomChatFragment.this.giftView != null && LiveRoomChatFragment.this.giftView.getVisibility() == View.VISIBLE)
                {
                    LiveRoomChatFragment.this.giftView.setVisibility(View.GONE);
                }
                else
                {
                    showGiftView();
                }
            }
        });
    }

    private void showAudioControl()
    {
        if (identity != Identity.ANCHOR || getActivity() == null || getView() == null)
        {
            return;
        }
        // The audio control is created once, added at the bottom of anchorLayout and registered
        // with the root LiveRoomFrameView; after a rebuild it is detached from its old parent and
        // added to the new layout.
        if (audioControl == null)
        {
            audioControl = (TCAudioControl) LayoutInflater.from(getActivity()).inflate(R.layout.liveroom_audiocontrol, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            ((ViewGroup) anchorLayout).addView(audioControl, lp);
            ((LiveRoomFrameView) getView()).setAudioControl(audioControl);

        }
        else
        {
            // audioControl已经被addView到了Layout中时先移除
            if (audioControl.getParent() != null)
            {
                ViewGroup vg = (ViewGroup) audioControl.getParent();
                vg.removeView(audioControl);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            ((ViewGroup) anchorLayout).addView(audioControl, lp);
        }
        // The control is handed the pusher on every call so it drives the current instance.
        audioControl.setPusher(pusher);
    }

    /**
     * Built by initInputDialog; onConfigurationChanged sets it to null to force a rebuild after
     * rotation.
     */
    private LiveroomInputDialog inputDialog;
    /** 初始化输入框对话框 */
    private void initInputDialog()
    {
        // Builds only when no dialog exists, binding the base class's input, send, emoji,
        // more-panel and recent-image fields to the new view.
        if (inputDialog == null)
        {
            View view = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.dialog_input_text, null);
            // 文本输入框
            inputEditText = (EditText) view.findViewById(R.id.chat_msg_input);
            inputEditText.setOnClickListener(this);
            inputEditText.setOnKeyListener(keyListener);
            inputEditText.addTextChangedListener(emojiTextWatcher);
            inputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // 发送按钮
            sendButton = (TextView) view.findViewById(R.id.chat_action_send);
            sendButton.setOnClickListener(this);
            // Send buttons start disabled; the text watchers and picture selection enable them.
            sendButton.setEnabled(false);

            emojiPager = (ViewPager) view.findViewById(R.id.tgt_chat_emoji_viewpager);
            emojiIndicator = (CirclePageIndicator) view.findViewById(R.id.tgt_chat_emoji_indicator);
            emojiToggle = (CheckBox) view.findViewById(R.id.function_emoji);
            emojiToggle.setOnClickListener(this);
            emojiPanel = view.findViewById(R.id.tgt_chat_emoji_view);
            // 礼包
            view.findViewById(R.id.function_pkg).setVisibility(View.GONE);
            view.findViewById(R.id.function_open_black).setVisibility(View.GONE);
            // 拍摄
            view.findViewById(R.id.function_camera).setOnClickListener(this);
            // 定位
            view.findViewById(R.id.function_distance).setOnClickListener(this);
            view.findViewById(R.id.function_pic).setOnClickListener(this);
            view.findViewById(R.id.chat_photo_store).setOnClickListener(this);
            view.findViewById(R.id.chat_emoji_dice).setOnClickListener(this);
            // 图片发送
            photoSendButton = (TextView) view.findViewById(R.id.chat_pic_send);
            photoSendButton.setOnClickListener(this);
            photoSendButton.setEnabled(false);
            // The same function_pic checkbox doubles as moreToggle, so onClick handles it under
            // R.id.function_pic.
            moreToggle = (CheckBox) view.findViewById(R.id.function_pic);
            moreToggle.setOnClickListener(this);
            morePanel = view.findViewById(R.id.ll_recent_img_view);

            shortcutList = (HorizontalListView) view.findViewById(R.id.hlv_recent_pic);
            headerView = view.findViewById(R.id.hlv_recent_pic_empty);
            shortcutList.setDividerWidth(DisplayUtils.dipToPx(getActivity().getApplicationContext(), 3));
            // 最近照片
            imagePaths = new ArrayList<>();
            // The adapter shows imagePaths, the same list loadRecentImages fills and
            // onActivityResult indexes into.
            chatInputAdapter = new RecentPicAdapter(getActivity().getApplicationContext(), imagePaths);
            chatInputAdapter.setSelectListener(inputCallback);
            shortcutList.setAdapter(chatInputAdapter);
            shortcutList.setOnItemClickListener(imagePreviewListener);

            // sendLimitWatcher is added after emojiTextWatcher, so it sees each change after the
            // emoji handling.
            inputEditText.addTextChangedListener(sendLimitWatcher);

            // Emoji pages come from EmojiManager's loaded set, and the indicator follows the
            // pager.
            emojiPages = EmojiManager.getInstance(PushManager.getInstance().getContext()).load().getPages();
            EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(emojiPages, emojiClickListener, PushManager.getInstance().getContext());
            emojiPager.setAdapter(pagerAdapter);
            emojiIndicator.setViewPager(emojiPager);

            inputDialog = new LiveroomInputDialog(getActivity(), view);
        }
    }

    private void showInputDialog()
    {
        if (getActivity() != null)
        {
            if (inputDialog == null)
            {
                initInputDialog();
            }
            Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams attributes = inputDialog.getWindow().getAttributes();
            // The dialog window spans the display width and full height and resizes for the soft
            // keyboard; panels are hidden first so it always opens on plain text input.
            attributes.width = defaultDisplay.getWidth();
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            inputDialog.getWindow().setAttributes(attributes);
            inputDialog.setCancelable(true);
            inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            hideAllPanels();
            inputDialog.show();
        }
    }

    private void hideInputDialog()
    {
        if (inputDialog != null)
        {
            // The keyboard is hidden before dismissing so it does not stay up after the dialog
            // closes.
            SoftKeyboardUtils.hideKeyboard(inputEditText);
            hideAllPanels();
            inputDialog.dismiss();
        }
    }

    private void loadChatHistory()
    {
        // 重连长连接
        ClientLongConnectionService.startConnectChatRoom(PushManager.getInstance().getContext());
        // 管理员可调起输入法，普通用户无法调起
        hideKeyboardIfNotAdmin(inputEditText);

        // Restarts the chat room connection, disables input for non-admins, and reports the room
        // entry when helper, ship and contact exist.
        if (chatHelper != null && chatHelper.getRoleFriendShip() != null && chatHelper.getContact() != null)
        {
            Contact contact = chatHelper.getContact();
            GameStatReporter.reportGameEvent21427(gameItem == null ? 0 : gameItem.f_gameId, contact.f_roleId);
        }

        // Base class registration for duplicate-close handling, done before history loads.
        registerCloseDuplicateScene();
        if (chatHelper != null)
        {
            // Loads the latest 20 messages; when the result says there are no more, hasMoreTop
            // turns false and the refresh header hides, which later rebuilds respect.
            chatHelper.loadLatestMessages(new BaseChatPresenter.MessageLoadCallback()
            {
                @Override
                public void onResult(boolean noMore)
                {
                    if (noMore)
                    {
                        hasMoreTop = false;

                        chatList.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
                        chatList.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
                    }
                }
            }, chatHelper.getRole(), chatHelper.getRoleFriendShip(), chatHelper.getContact(), 20);
        }

        if (chatHelper != null && chatHelper.getContact() != null && chatHelper.getRoleFriendShip() != null)
        {
            // Requests offline room messages for the ship's role id twice, with arguments 0 and 1.
            OfflineChatRoomMessageNetScene scene = new OfflineChatRoomMessageNetScene(chatHelper.getRoleFriendShip().f_roleId, 0);
            SceneCenter.getInstance().send(scene);
            OfflineChatRoomMessageNetScene scene2 = new OfflineChatRoomMessageNetScene(chatHelper.getRoleFriendShip().f_roleId, 1);
            SceneCenter.getInstance().send(scene2);
        }
    }

    private void loadGiftList(final boolean showAfterLoad)
    {
        if (identity != Identity.AUDIENCE)
        {
            return;
        }
        LiveGiftConfigNetScene scene = new LiveGiftConfigNetScene(gameItem.f_gameId);
        scene.setListener(new OnNetEndListener()
        {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseData, Object userData)
            {
                // On any failure the previous gift list and settings stay in place.
                if (errType != 0 || errCode != 0 || responseData == null || responseData.optJSONObject("data") == null)
                {
                    return;
                }
                JSONObject data = responseData.optJSONObject("data");
                JSONArray countArray = data.optJSONArray("giftCount");
                // Count options are replaced only when the array is non-empty, so an empty reply
                // keeps the earlier choices.
                if (countArray != null && countArray.length() > 0)
                {
                    giftCounts = new String[countArray.length()];
                    for (int i = 0; i < countArray.length(); i++)
                    {
                        giftCounts[i] = countArray.optString(i);
                    }
                }
                balance = data.optInt("balance");
                giftRate = data.optInt("rate");
                // A missing or non-positive rate falls back to 100.
                if (giftRate <= 0)
                {
                    giftRate = 100;
                }
                midasAppId = data.optString("midasAppid");
                platform = data.optString("pf");
                final List<LiveroomGiftView.Gift> gifts = new ArrayList<>();
                JSONArray giftArray = data.optJSONArray("list");
                if (giftArray != null)
                {
                    for (int i = 0; i < giftArray.length(); i++)
                    {
                        // Entries parseGift cannot read are skipped rather than failing the whole
                        // list.
                        LiveroomGiftView.Gift gift = LiveroomGiftView.parseGift(giftArray.optJSONObject(i));
                        if (gift != null)
                        {
                            gifts.add(gift);
                        }
                    }
                }
                // The list swap and countdown restart are posted to uiHandler, the same thread
                // where the countdown ticks change giftList.
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        giftList.clear();
                        giftList.addAll(gifts);
                        scheduleGiftCountdown();
                        if (showAfterLoad)
                        {
                            showGiftView();
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    private Runnable heartRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Removing queued copies first keeps a single chain even if the runnable is posted
            // again; the loop ends only when the fragment detaches or onDestroy removes it.
            uiHandler.removeCallbacks(heartRunnable);
            uiHandler.removeCallbacks(this);
            if (getActivity() == null || getView() == null)
            {
                return;
            }

            if (heartLayout != null)
            {
                // At most one heart is drawn per tick, taken from the pending queue.
                if (pendingHearts > 0)
                {
                    heartLayout.addHeart();
                    pendingHearts--;
                }
            }
            // 不足popularityStep按照比例算时间
            if (pendingHearts >= popularityStep)
            {
                // 间隔最长1s
                double speed = popularityStep * 1.0 / popularityDivisor;
                if (speed < 1.0)
                {
                    speed = 1.0;
                }
                // With a backlog of at least popularityStep the speed is capped at step/divisor
                // per second; with defaults 50 and 5 that is 10, giving a 100ms delay.
                heartDelay = (int) (1000.0 / speed + 0.5);
            }
            else
            {
                heartDelay = (int) (pendingHearts * 1.0 / popularityDivisor + 0.5);
                // 间隔最长1s
                double speed = pendingHearts * 1.0 / popularityDivisor;
                if (speed < 1.0)
                {
                    speed = 1.0;
                }
                // Below the step the speed is backlog/divisor, floored at 1, so the delay never
                // exceeds one second: 20 left gives 4 and 250ms, 3 left gives 0.6, raised to 1 and
                // 1000ms, and an empty queue also ticks every 1000ms.
                heartDelay = (int) (1000.0 / speed + 0.5);
            }
            uiHandler.postDelayed(this, heartDelay);
        }
    };

    private void scheduleGiftCountdown()
    {
        if (giftList != null && giftList.size() > 0)
        {
            boolean counting = false;
            // A countdown is needed only while some gift still has stock (remain > 0) and seconds
            // left (countdown > 0).
            for (LiveroomGiftView.Gift gift : giftList)
            {
                if (gift.remain > 0 && gift.countdown > 0)
                {
                    counting = true;
                    break;
                }
            }
            if (counting)
            {
                // A cancelled java.util.Timer cannot schedule again, so a fresh Timer replaces it
                // and any old task is cancelled.
                if (refreshTimer == null)
                {
                    refreshTimer = new Timer();
                }
                else
                {
                    refreshTimer.cancel();
                    refreshTimer = new Timer();
                }
                if (refreshTask != null)
                {
                    refreshTask.cancel();
                }
                refreshTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        uiHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Each tick runs on uiHandler, decrements every active gift and
                                // redraws a visible panel; a tick that finds nothing active stops
                                // the timer.
                                boolean stillCounting = false;
                                for (LiveroomGiftView.Gift gift : giftList)
                                {
                                    if (gift.remain > 0 && gift.countdown > 0)
                                    {
                                        gift.countdown--;
                                        stillCounting = true;
                                    }
                                }
                                if (stillCounting)
                                {
                                    if (giftView != null && giftView.getVisibility() == View.VISIBLE)
                                    {
                                        giftView.refreshGifts();
                                    }
                                }
                                else
                                {
                                    stopGiftCountdown();
                                }
                            }
                        });
                    }
                };
                // The first tick fires immediately and then once a second: a gift with countdown 3
                // reads 2, 1, 0 on the first three ticks, and the fourth tick stops the timer.
                refreshTimer.schedule(refreshTask, 0L, 1000L);
                return;
            }
        }
        stopGiftCountdown();
    }

    /**
     * Cancels both but keeps the references; scheduleGiftCountdown replaces them on the next
     * start.
     */
    private void stopGiftCountdown()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
        }
        if (refreshTask != null)
        {
            refreshTask.cancel();
        }
    }

    /**
     * Works only for the audience and after an overlay exists; anchors and early calls are
     * ignored.
     */
    private void showGiftView()
    {
        if (identity != Identity.AUDIENCE || anchorLayout == null || getView() == null || getActivity() == null)
        {
            return;
        }

        // The panel is created once, added to the bottom of anchorLayout and registered with the
        // root LiveRoomFrameView; after a rebuild it is re-parented into the new layout.
        if (giftView == null)
        {
            giftView = (LiveroomGiftView) LayoutInflater.from(getActivity()).inflate(R.layout.liveroom_giftview_layout, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            ((ViewGroup) anchorLayout).addView(giftView, lp);
            ((LiveRoomFrameView) getView()).setGiftView(giftView);
            // Count choices are applied only when the panel is first created, so later giftCount
            // changes do not reach an existing panel.
            giftView.setCountOptions(giftCounts);
        }
        else
        {
            // giftView已经被addView到了Layout中
            if (giftView.getParent() != null)
            {
                ViewGroup vg = (ViewGroup) giftView.getParent();
                vg.removeView(giftView);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            ((ViewGroup) anchorLayout).addView(giftView, lp);
        }

        // Each showing pushes the current callback, gifts, balance, contact id, rate, midas app id
        // and pf into the panel.
        giftView.setGiftCallback(giftCallback);
        giftView.setVisibility(View.VISIBLE);
        giftView.updateGifts(giftList, balance, chatContactId, giftRate, midasAppId, platform);
        // 礼物列表为空时重新拉取
        if (giftList == null || giftList.size() <= 0)
        {
            loadGiftList(true);
        }
    }

    private Runnable networkErrorRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Clears the pending flag first, so a later failure can start a new two-minute wait;
            // the dialog appears only while the view exists.
            networkErrorPending = false;
            if (getActivity() == null || getView() == null)
            { // 界面不处于显示状态
                return;
            }

            showErrorDialog("网络异常，请检查网络");
        }
    };

    /**
     * Posted 60 seconds after each admin message by addMessages, blanking the banner until the
     * next one.
     */
    private Runnable hideAdminRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (adminChatFrame != null)
            {
                adminChatFrame.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Passed to the player in every startPlay; onConfigurationChanged requires it to be non-null.
     */
    private TXLivePlayConfig playConfig = new TXLivePlayConfig();
    /**
     * Works only for an anchor with a view; the pusher is created on first use and reused on later
     * calls.
     */
    private void startPush()
    {
        if (identity != Identity.ANCHOR || getActivity() == null || getView() == null)
        {
            return;
        }

        if (videoView == null)
        {
            return;
        }

        // 创建推流器
        if (pusher == null)
        {
            createPusher();
        }

        // 填充view
        videoView.setVisibility(View.VISIBLE);

        // Beauty settings are applied before the preview starts, with a toast when the device
        // cannot support the filter.
        if (!pusher.setBeautyFilter(LiveRoomUtils.toBeautyParam(9, 100, beautyLevel), LiveRoomUtils.toBeautyParam(3, 100, whiteningLevel)))
        {
            TGTToast.showToast("当前机型的性能无法支持美颜功能");
        }
        pusher.startCameraPreview(videoView);
        // 开启推流
        boolean start = pusher.startPusher(pushUrl);
        // The start result is only logged; push failures reach the user through onPushEvent.
        LogUtil.d("test", "startPusher " + start);
    }

    private void createPusher()
    {
        pusher = new TXLivePusher(getActivity());
        pushListener = new ITXLivePushListener()
        {
            @Override
            public void onPushEvent(int event, Bundle param)
            {
                // Negative events end the session: three of them show specific network, camera or
                // microphone dialogs, which finish the activity on OK, and any other shows the
                // SDK's description and leaves the room at once.
                if (event < 0)
                {
                    if (event == -1307)
                    {
                        showErrorDialog("网络异常，请检查网络");
                    }
                    else if (event == -1301)
                    {
                        showErrorDialog("无法打开摄像头，需要摄像头权限，请在系统设置打开摄像头权限");
                    }
                    else if (event == -1302)
                    {
                        showErrorDialog("无法打开麦克风，需要麦克风权限，请在系统设置打开麦克风权限");
                    }
                    else
                    {
                        TGTToast.showToast(param.getString("EVT_DESCRIPTION"));
                        if (videoView != null)
                        {
                            videoView.onPause();
                        }
                        if (getActivity() != null)
                        {
                            releasePusher();
                            getActivity().finish();
                        }
                    }
                }
                else if (event == 1103)
                {
                    // Event 1103 drops to resolution 0, 700 bitrate and no hardware acceleration,
                    // the same values used on devices below API 18.
                    pushConfig.setVideoResolution(0);
                    pushConfig.setVideoBitrate(700);
                    pushConfig.setHardwareAcceleration(0);
                    pusher.setConfig(pushConfig);
                }
                else if (event == TXLiveConstants.PUSH_EVT_PUSH_BEGIN)
                {
                }
                else if (event == 1101)
                {
                    // Event 1101 only warns the anchor; pushing continues.
                    TGTToast.showToast("您当前网络不稳定，观众可能出现卡顿现象");
                }
            }

            @Override
            public void onNetStatus(Bundle status)
            {
            }
        };
        pusher.setPushListener(pushListener);
        // Automatic bitrate is off, so bitrate changes come only from these settings and event
        // 1103.
        pushConfig.setAutoAdjustBitrate(false);
        // Below API 18 the pusher starts with lower settings; newer devices get resolution 2, 1600
        // bitrate and hardware acceleration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            pushConfig.setVideoBitrate(700);
            pushConfig.setVideoResolution(0);
            pushConfig.setHardwareAcceleration(0);
        }
        else
        {
            pushConfig.setVideoResolution(2);
            pushConfig.setVideoBitrate(1600);
            pushConfig.setHardwareAcceleration(1);
        }
        // The pause image and flag set what the stream carries while the pusher is paused, as in
        // onStop or private mode.
        pushConfig.setPauseImg(300, 10);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.liveroom_pause_ver, options);
        pushConfig.setPauseImg(bitmap);
        pushConfig.setPauseFlag(1);
        pushConfig.setHomeOrientation(1);
        pusher.setConfig(pushConfig);
    }

    private void releasePusher()
    {
        if (identity == Identity.ANCHOR)
        {
            if (pusher != null)
            {
                // Anchor only: the preview stops, the listener is detached so no further events
                // arrive, pushing stops and the config is cleared; the audio control is released
                // and set to null.
                pusher.stopCameraPreview(false);
                pusher.setPushListener(null);
                pusher.stopPusher();
                pusher.setConfig(null);
            }
            if (audioControl != null)
            {
                audioControl.release();
                audioControl = null;
            }
        }
    }

    /**
     * Works only for the audience with a view; a missing playUrl shows the invalid link dialog,
     * which ends the room.
     */
    private void startPlay()
    {
        if (identity != Identity.AUDIENCE || getActivity() == null || getView() == null)
        {
            return;
        }

        if (videoView == null)
        {
            return;
        }

        if (TextUtils.isEmpty(playUrl))
        {
            showErrorDialog("非法直播链接");
            return;
        }

        // The player is created once and reused, so restarts from onResume, the retry path and
        // live status changes reattach the view, rotation, listener and config each time.
        if (player == null)
        {
            player = new TXLivePlayer(getActivity());
        }

        // 关键 player 对象与界面 view
        player.setPlayerView(videoView);
        player.setRenderMode(0);
        // 根据屏幕方向设置渲染角度
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int result = 0;
        switch (rotation)
        {
        case Surface.ROTATION_0:
            result = 0;
            break;
        case Surface.ROTATION_90:
            result = 90;
            break;
        case Surface.ROTATION_180:
            result = 180;
            break;
        case Surface.ROTATION_270:
            result = 270;
            break;
        }
        player.setRenderRotation(result);
        player.setPlayListener(new ITXLivePlayListener()
        {
            @Override
            public void onPlayEvent(int status, Bundle param)
            {
                if (getActivity() == null || getView() == null)
                {
                    return;
                }

                Log.e("test", "onPlayEvent = " + status);
                // A play failure when the network is down shows the error dialog at once; when the
                // room is offline it shows offlineView; otherwise playback retries right away
                // while a single two-minute error timer runs.
                if (status == -2301)
                {
                    if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext()))
                    {
                        uiHandler.removeCallbacks(networkErrorRunnable);
                        networkErrorPending = false;
                        showErrorDialog("网络异常，请检查网络");
                    }
                    else if (liveStatus == Status.OFFLINE)
                    {
                        uiHandler.removeCallbacks(networkErrorRunnable);
                        networkErrorPending = false;
                        offlineView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // The flag keeps repeated failures from pushing the deadline back:
                        // failures at 0s and 30s still show the dialog at 120s unless a success
                        // event cancels it first.
                        if (!networkErrorPending)
                        {
                            networkErrorPending = true;
                            uiHandler.removeCallbacks(networkErrorRunnable);
                            uiHandler.postDelayed(networkErrorRunnable, 120000L);
                        }
                        startPlay();
                    }
                }
                else if (status == 2003)
                {
                    // A success event cancels the pending error dialog and, while live, hides the
                    // offline cover.
                    uiHandler.removeCallbacks(networkErrorRunnable);
                    networkErrorPending = false;

                    if (liveStatus == Status.LIVE)
                    {
                        offlineView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNetStatus(Bundle status)
            {
            }
        });

        player.setConfig(playConfig);

        if (liveStatus == Status.LIVE)
        {// 直播中
            // While an error is pending the offline cover stays visible during the restart.
            if (!networkErrorPending)
            {
                offlineView.setVisibility(View.GONE);
            }
            else
            {
                offlineView.setVisibility(View.VISIBLE);
            }
            int ret = -1;
            if (!TextUtils.isEmpty(playUrl))
            {
                playType = 1;
                ret = player.startPlay(playUrl, playType);
            }
            // ret stays -1 when playUrl is empty and gives the invalid link dialog; any other
            // non-zero result gives the playback failure dialog, both ending the room.
            if (ret != 0)
            {
                if (ret == -1)
                {
                    showErrorDialog("非法直播链接");
                }
                else
                {
                    showErrorDialog("视频流播放失败");
                }
            }
        }
        else
        {// 未开播
            // When the room is not live nothing is played and only the offline cover shows.
            offlineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 只有管理员才可以输入群聊
     */
    private void hideKeyboardIfNotAdmin(EditText contentText)
    {

        // Admins (f_belongToAdmin > 0) keep full input; everyone else, including the case of no
        // helper or contact yet, goes through the base class's disableClipboardAndMenu.
        if (contentText == null)
        {
            return;
        }

        if (chatHelper != null)
        {
            Contact contactInfo = chatHelper.getContact();
            if (contactInfo != null)
            {
                if (contactInfo.f_belongToAdmin > 0)
                {
                    return;
                }
            }
        }

        disableClipboardAndMenu(contentText);
    }

    private void stopPlayer(boolean clearLastFrame)
    {
        if (player != null)
        {
            // The listener is removed before stopping so the stop cannot call back into this
            // fragment; clearLastFrame chooses whether the last frame stays on screen.
            player.setPlayListener(null);
            player.stopPlay(clearLastFrame);
        }
    }

    protected void showErrorDialog(String errorTips)
    {
        if (getActivity() == null)
        {
            return;
        }
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setFunctionTip("" + errorTips);
        // The dialog is not cancelable, and its single button dismisses it, releases the pusher
        // and finishes the activity, so every error shown here ends the room.
        dialog.setCancelable(false);
        dialog.setSingleButton(true);
        dialog.setLeftText("确定");
        dialog.setLeftClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                if (getActivity() != null)
                {
                    releasePusher();
                    getActivity().finish();
                }
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    public void updateFollowButton()
    {
        if (anchorLayout == null)
        {
            return;
        }
        final TextView followView = (TextView) anchorLayout.findViewById(R.id.anchor_follow);

        // An anchor always sees the followed label with the current count from liveInfo.
        if (identity == Identity.ANCHOR)
        {
            followView.setText("已关注\n" + liveInfo.optString("followed"));
            followView.setBackgroundResource(R.drawable.liveroom_follow);
        }
        else if (identity == Identity.AUDIENCE)
        {
            // An audience member counts as following when an AppFriendShip between the anchor and
            // the current user exists with f_type 0.
            AppFriendShip appFriendShip = AppFriendShipManager.getInstance().getShip(anchorId, StringUtils.parseLong(ViewUtils.getCurrentUserId()));
            if (appFriendShip != null && appFriendShip.f_type == 0)
            {
                followView.setText("已关注\n" + liveInfo.optString("followed"));
                followView.setBackgroundResource(R.drawable.liveroom_follow);
                followView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        TGTToast.showToast("您已关注主播");
                    }
                });
            }
            else
            {
                // Otherwise the button offers to follow and sends AddFriendScene; a success
                // switches it to the followed label on the UI thread, and a failure toasts the
                // server message.
                followView.setText("+关注");
                followView.setBackgroundResource(R.drawable.common_btn_bg);
                followView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        AddFriendScene scene = new AddFriendScene("" + anchorId, chatHelper.getContact().f_roleId);
                        scene.setListener(new OnNetEndListener()
                        {
                            @Override
                            public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject responseData,
                                    final Object userData)
                            {
                                if (getActivity() == null || getView() == null)
                                {
                                    return;
                                }

                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {

                                        if (errType == 0 && errCode == 0)
                                        {
                                            followView.setText("已关注\n" + liveInfo.optString("followed"));
                                            followView.setBackgroundResource(R.drawable.liveroom_follow);
                                            followView.setOnClickListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View view)
                                                {
                                                    TGTToast.showToast("您已关注主播");
                                                }
                                            });
                                        }
                                        else
                                        {
                                            showToast("" + errMsg);
                                        }
                                    }
                                });
                            }
                        });
                        SceneCenter.getInstance().send(scene);
                    }
                });

                List<AppFriendShip> shipList = AppFriendShipManager.getInstance().getAppFriendShipByUserId(StringUtils.parseLong(ViewUtils
                        .getCurrentUserId()));
                // With no local friendships at all the list may not be synced yet, so
                // FriendsSyncScene runs and the relationship is checked again when it returns.
                if (shipList == null || shipList.size() <= 0)
                {
                    FriendsSyncScene syncScene = new FriendsSyncScene(gameItem.f_gameId);
                    syncScene.setListener(new OnNetEndListener()
                    {
                        @Override
                        public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject responseData,
                                final Object userData)
                        {
                            if (getActivity() == null || getView() == null)
                            {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    AppFriendShip ship = AppFriendShipManager.getInstance().getShip(anchorId, StringUtils.parseLong(ViewUtils
                                            .getCurrentUserId()));
                                    if (ship != null && ship.f_type == 0)
                                    {
                                        followView.setText("已关注\n" + liveInfo.optString("followed"));
                                        followView.setBackgroundResource(R.drawable.liveroom_follow);
                                    }
                                }
                            });
                        }
                    });
                    SceneCenter.getInstance().send(syncScene);
                }
            }
        }
    }

    private void startRecordBlink()
    {
        // The record ball fades out and back every second without end; refreshRoomLayout retargets
        // the animator after rebuilds.
        recordAnimator = ObjectAnimator.ofFloat(recordBall, "alpha", 1, 0, 1);
        recordAnimator.setDuration(1000);
        recordAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        recordAnimator.start();
        // A daemon Timer is created only once, first firing after one second, so repeated calls do
        // not start a second clock.
        if (durationTimer == null)
        {
            durationTimer = new Timer(true);
            durationTask = new DurationTask();
            durationTimer.schedule(durationTask, 1000, 1000);
        }
    }

    /**
     * Cancels the animator, task and timer but keeps the references; startRecordBlink does not
     * create a new timer while the old reference remains.
     */
    private void stopRecordBlink()
    {
        if (recordAnimator != null)
        {
            recordAnimator.cancel();
        }
        if (durationTask != null)
        {
            durationTask.cancel();
        }
        if (durationTimer != null)
        {
            durationTimer.cancel();
        }
    }

    public void onRoomMessage(MsgInfo message)
    {
        // Messages for other groups are ignored, so only this room's events change the screen.
        if (message == null || message.f_groupId != chatRoleId)
        {
            return;
        }
        // Type 37 messages change playback only for the audience; the "liveStatus" field decides
        // the new state.
        if (message.f_type == 37 && identity == Identity.AUDIENCE)
        {
            JSONObject json = null;
            try
            {
                json = new JSONObject(message.f_data);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            if (json == null || !json.has("liveStatus"))
            {
                return;
            }
            int status = json.optInt("liveStatus");
            Log.e("test", "liveStatus = " + status);
            // Only real transitions act: 0 while LIVE becomes OFFLINE and 1 while OFFLINE becomes
            // LIVE, and refreshPlayback then shows the offline cover or starts the stream; repeats
            // change nothing.
            if (status == 0 && liveStatus == Status.LIVE)
            {
                liveStatus = Status.OFFLINE;
                refreshPlayback();
            }
            else if (status == 1 && liveStatus == Status.OFFLINE)
            {
                liveStatus = Status.LIVE;
                refreshPlayback();
            }
        }
        else if (message.f_type == 38)
        {
            JSONObject json = null;
            try
            {
                json = new JSONObject(message.f_data);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            if (json == null)
            {
                return;
            }
            // Type 38 may carry a follower count, stored in liveInfo and shown through
            // updateFollowButton when it is non-empty and the overlay exists.
            if (json.has("followed"))
            {
                String count = json.optString("followed");
                if (liveInfo != null)
                {
                    try
                    {
                        liveInfo.put("followed", count);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (identity == Identity.ANCHOR)
                {
                    if (!TextUtils.isEmpty(count) && anchorLayout != null)
                    {
                        updateFollowButton();
                    }
                }
                else if (identity == Identity.AUDIENCE)
                {
                    if (!TextUtils.isEmpty(count) && anchorLayout != null)
                    {
                        updateFollowButton();
                    }
                }
            }
            if (json.has("popularity"))
            {
                int newPopularity = json.optInt("popularity");
                if (newPopularity > 0)
                {
                    int heartCount = 1;
                    // Hearts track the rise in popularity: a rise of 1–9 adds one heart, larger
                    // changes add diff/10 rounded, so 100→135 adds 4, while 100→95 gives 0 and
                    // 100→80 gives -1, and neither adds anything.
                    int diff = newPopularity - popularity;
                    if (diff > 0 && diff < 10)
                    {
                        heartCount = 1;
                    }
                    else
                    {
                        // 按人气差值每10点一颗心
                        heartCount = (int) (diff / 10.0 + 0.5);
                    }
                    if (heartCount > 0)
                    {
                        pendingHearts += heartCount;
                    }
                    popularity = newPopularity;
                    if (liveInfo != null)
                    {
                        try
                        {
                            liveInfo.put("popularity", popularity);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // The new value replaces popularity and liveInfo's copy even when it is lower,
                    // and the header text updates in place.
                    if (anchorLayout != null)
                    {
                        ((TextView) anchorLayout.findViewById(R.id.popularity_text)).setText("人气：" + popularity);
                    }
                }
            }
        }
        else if (message.f_type == 39)
        {
            JSONObject object = null;
            try
            {
                // Type 39 keeps its data as the fourth element of the first entry in f_emojiLinks,
                // the layout buildGiftMessage writes; a bad payload makes the message be ignored.
                String json = new JSONArray(message.f_emojiLinks).getJSONArray(0).getString(3);
                object = new JSONObject(json);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            if (object == null)
            {
                return;
            }
            if (object.has("popularity"))
            {
                int newPopularity = object.optInt("popularity");
                if (newPopularity > 0)
                {
                    int heartCount = 1;
                    int diff = newPopularity - popularity;
                    if (diff > 0 && diff < 10)
                    {
                        heartCount = 1;
                    }
                    else
                    {
                        // 按人气差值每10点一颗心
                        heartCount = (int) (diff / 10.0 + 0.5);
                    }
                    if (heartCount > 0)
                    {
                        pendingHearts += heartCount;
                    }
                    popularity = newPopularity;
                    if (liveInfo != null)
                    {
                        try
                        {
                            liveInfo.put("popularity", popularity);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (anchorLayout != null)
                    {
                        ((TextView) anchorLayout.findViewById(R.id.popularity_text)).setText("人气：" + popularity);
                    }
                }
            }
            // 带礼物id时播放礼物动画
            if (object.has("giftId"))
            {
                // A payload with a giftId also queues the gift animation for this message.
                if (animationGiftView != null)
                {
                    animationGiftView.addGift(message);
                }
            }
        }
        else if (message.f_type == 41)
        {
            // Type 41 carries the online count; it updates the header and the contact's
            // f_friendGroupCountStr, which refreshRoomLayout shows after a rebuild.
            if (message.f_onlineNum != null && !TextUtils.isEmpty(message.f_onlineNum))
            {
                if (anchorLayout != null)
                {
                    TextView chatNum = (TextView) anchorLayout.findViewById(R.id.anchor_online);
                    if (chatNum != null)
                    {
                        chatNum.setText(message.f_onlineNum);
                    }
                }
                if (chatHelper.getContact() != null)
                {
                    chatHelper.getContact().f_friendGroupCountStr = message.f_onlineNum;
                }
            }
        }
    }

    /**
     * Any input change from the base class reopens the input dialog.
     */
    @Override
    public void onInputChanged()
    {
        showInputDialog();
    }

    @Override
    protected boolean sendTextMessage(String textMessage, List<EmojiLink> emojiInfoList, int flowChatSize)
    {
        if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext()))
        {
            showToast("网络不可用，请检查网络");
            return false;
        }

        // Returns true only when a message was built and sent, which tells onClick to clear the
        // input; no network gives a toast and false.
        EmojiMessage message = chatHelper.buildSendMessage(textMessage, emojiInfoList, flowChatSize);
        if (message != null)
        {
            chatHelper.sendMessage(message, chatHelper.getRole(), chatHelper.getRoleFriendShip(), chatHelper.getContact());
            return true;
        }

        return false;
    }

    @Override
    protected boolean sendImageMessage(String imagePath)
    {
        if (!TextUtils.isEmpty(imagePath))
        {
            if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext()))
            {
                showToast("网络不可用，请检查网络");
            }
            else
            {
                chatHelper.sendEmojiMessage(imagePath, chatHelper.getRole(), chatHelper.getRoleFriendShip(), chatHelper.getContact());
                // 发图倒计时
                int intervalTime = chatHelper.getContact().f_photoDuration;
                // Non-admins in rooms with a photo interval above one second start a photo
                // cooldown, storing the send time in seconds under a key that includes chatRoleId.
                if (intervalTime > 1 && chatHelper.getContact().f_belongToAdmin < 1)
                {
                    photoCountingDown = true;
                    GlobalPreferences.getInstance().putLong("KEY_LAST_PHOTO_SEND_TIME" + chatRoleId, System.currentTimeMillis() / 1000);
                    startPhotoCountdown(intervalTime);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The type argument is not used; older messages always load through chatHelper with its role,
     * ship and contact.
     */
    @Override
    protected void loadMoreMessages(int type, BaseChatPresenter.MessageLoadCallback loadCallback, int offset)
    {
        chatHelper.loadOlderMessages(loadCallback, offset, chatHelper.getRole(), chatHelper.getRoleFriendShip(), chatHelper.getContact());
    }

    /**
     * Scene name identifying this chat to the base class.
     */
    @Override
    protected String getChatScene()
    {
        return "LIVEROOM_CHAT_SCENES";
    }

    @Override
    protected void refreshChatView()
    {
    }

    @Override
    public void notifyRangeChanged(int type, int toPosition, int offset)
    {
        List<ChatMsgItem> oldMessages = chatHelper.getMessages();
        for (ChatMsgItem msgItem : oldMessages)
        {
            // Every message item is re-bound as chat type 2 against chatContactId before the
            // adapter refreshes.
            msgItem.chatType = 2;

            if (msgItem.msgInfo != null)
            {
                msgItem.bindMsg(msgItem.getMsgInfo(), chatContactId);
            }
        }
        chatAdapter.notifyDataSetChanged();

        // toPosition + 1 skips the refresh header. Reaching the last message clears the unread
        // badge.
        if (toPosition >= 0)
        {
            chatList.setSelectionFromTop(toPosition + 1, offset);

            // toPosition is a message index, +1 skips the refresh header; when it is the last
            // message, the badge hides and the unread count resets.
            int newItemCount = chatHelper.getMessages().size();
            if (newItemCount != 0)
            {
                if (newItemCount - 1 == toPosition)
                {
                    msgTipNum.setVisibility(View.GONE);
                    chatHelper.setUnreadCount(0);
                }

                List<ChatMsgItem> list = chatHelper.getMessages();
                // The newest message's online count, if present, refreshes the header and the
                // contact, as for type 41 room messages.
                MsgInfo messageInfo = list.get(newItemCount - 1).getMsgInfo();
                if (messageInfo != null && messageInfo.f_onlineNum != null && !TextUtils.isEmpty(messageInfo.f_onlineNum))
                {
                    if (anchorLayout != null)
                    {
                        TextView chatNum = (TextView) anchorLayout.findViewById(R.id.anchor_online);
                        if (chatNum != null)
                        {
                            chatNum.setText(messageInfo.f_onlineNum);
                        }
                    }
                    if (chatHelper.getContact() != null)
                    {
                        chatHelper.getContact().f_friendGroupCountStr = messageInfo.f_onlineNum;
                    }
                }
            }
        }
    }

    /**
     * Ignores position and reports whether the top is loading, so while loading every position
     * counts as visible.
     */
    @Override
    public boolean isPositionVisible(int position)
    {
        return loadingTop;
    }

    @Override
    public void notifyNewMessage(int type)
    {
        if (chatHelper != null && chatHelper.getUnreadCount() > 0)
        {
            msgTipNum.setVisibility(View.VISIBLE);
            // Counts above 99 show "99+", so 120 unread reads 99+ and 7 reads 7.
            if (chatHelper.getUnreadCount() > 99)
            {
                msgTipNum.setText("99+");
            }
            else
            {
                msgTipNum.setText("" + chatHelper.getUnreadCount());
            }
        }
        else
        {
            msgTipNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void addMessages(List<MsgInfo> newMsgs)
    {
        // 只展示第一条
        if (newMsgs == null || newMsgs.size() <= 0 || adminMarqueeText == null)
        {
            return;
        }
        // Only the first new message is shown, as an admin banner; the call does nothing before
        // the marquee exists.
        if (adminChatFrame != null)
        {
            adminChatFrame.setVisibility(View.VISIBLE);
        }
        MsgInfo messageInfo = newMsgs.get(0);
        int size = DisplayUtils.dipToPx(getContext(), (int) 25.f);
        // Emoji in the content become 25dp images after the sender's name, which is drawn in
        // 0xFF24BAF6.
        CharSequence builder = EmojiParser.parse("" + messageInfo.f_content, messageInfo.f_emojiLinks, size, size);

        SpannableString nickSpan = new SpannableString(messageInfo.f_fromRoleName + " 说：");
        nickSpan.setSpan(new ForegroundColorSpan(0xFF24BAF6), 0, nickSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder result = new SpannableStringBuilder();
        result.append(nickSpan);
        result.append(builder);
        adminMarqueeText.setText(result);

        // Each new admin message restarts the 60 second hide delay, so the banner disappears a
        // minute after the last one.
        uiHandler.removeCallbacks(hideAdminRunnable);
        uiHandler.postDelayed(hideAdminRunnable, 60000L);

        // Admin messages also carry the online count, applied the same way as for type 41 room
        // messages.
        if (messageInfo.f_onlineNum != null && !TextUtils.isEmpty(messageInfo.f_onlineNum))
        {
            if (anchorLayout != null)
            {
                TextView chatNum = (TextView) anchorLayout.findViewById(R.id.anchor_online);
                if (chatNum != null)
                {
                    chatNum.setText(messageInfo.f_onlineNum);
                }
            }
            if (chatHelper.getContact() != null)
            {
                chatHelper.getContact().f_friendGroupCountStr = messageInfo.f_onlineNum;
            }
        }
    }

    /* =============================== Geolocation BEGIN ======================================== */
    // 发送位置消息回调
    @Override
    public void onLocationGranted()
    {
        // After location permission the location message is sent through chatHelper with its role,
        // ship and contact.
        super.onLocationGranted();
        chatHelper.sendLocationMessage((BaseActivity) getActivity(), chatHelper.getRole(),
                chatHelper.getRoleFriendShip(), chatHelper.getContact(), false);
    }

    /* =============================== Camera BEGIN ======================================== */
    @Override
    public void onCameraGranted()
    {
        super.onCameraGranted();
        // The capture path returned here is what onActivityResult sends for request code 10001.
        cameraImagePath = chatHelper.startCaptureImage(getActivity(), this, true);
    }

    /* =============================== 动画礼物 BEGIN ======================================== */
    private LiveroomGiftView.GiftCallback giftCallback = new LiveroomGiftView.GiftCallback()
    {
        // Runs for the gift panel and for ACTION_SENDGIFT broadcasts; detached fragments and
        // anchors send nothing.
        @Override
        public void sendGift(LiveroomGiftView.Gift gift, int count)
        {
            if (getActivity() == null || getView() == null)
            {
                return;
            }

            if (identity == Identity.ANCHOR)
            {
                return;
            }

            // 构造礼物消息
            MsgInfo message = buildGiftMessage(gift, count);
            // The local gift message is stored first so it shows at once, then the same message is
            // passed to the send scene.
            if (message != null)
            {
                // 插入数据库，瞬间显示
                MsgStorage.getInstance().add(message);
            }

            // 计费
            if (gift.price <= 0)
            { // 免费礼物
                // Gifts with price 0 or below use SendFreeGiftNetScene, others SendGiftNetScene;
                // both take the game id from AccountMgr's current game, not from gameItem.
                SendFreeGiftNetScene scene = new SendFreeGiftNetScene(AccountMgr.getInstance().getCurrentGameInfo().f_gameId, gift.giftId, count,
                        chatRoleId, anchorId, chatContactId, message);
                SceneCenter.getInstance().send(scene);

            }
            else
            { // 付费礼物
                SendGiftNetScene scene = new SendGiftNetScene(AccountMgr.getInstance().getCurrentGameInfo().f_gameId, gift.giftId, count, chatRoleId, anchorId,
                        chatContactId, message);
                SceneCenter.getInstance().send(scene);
            }
        }

        @Override
        public void updateBalance(int newBalance)
        {
            balance = newBalance;
            if (getActivity() != null)
            {
                // The balance field changes on the caller's thread, and the panel redraw is posted
                // to the UI thread.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (giftView != null)
                        {
                            giftView.setBalance(balance);
                        }
                    }
                });
            }
        }
    };

    private MsgInfo buildGiftMessage(LiveroomGiftView.Gift gift, int count)
    {
        MsgInfo messageInfo = null;
        // Returns null without a chatHelper, role or contact; sendGift still sends the scene in
        // that case.
        if (chatHelper == null || chatHelper.getRole() == null || chatHelper.getContact() == null)
        {
            return messageInfo;
        }

        messageInfo = new MsgInfo();
        messageInfo.f_type = 39;

        AppContact appContact = AppContactManager.getInstance().getMySelfContact();
        if (appContact != null)
        {
            // App contact details are copied only when the role's f_vest is 0; role details are
            // applied afterwards in every case.
            if (chatHelper.getRole().f_vest == 0)
            {
                messageInfo = MsgInfo.initAppInfoByAppContact(messageInfo, appContact);
            }
        }

        // The stored "long_time_stamp" is added to the current milliseconds before converting to
        // seconds: an offset of 2000 moves the time 2 seconds later.
        messageInfo.f_createTime = (GlobalPreferences.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000;
        messageInfo.f_from = 2;
        messageInfo.f_status = 1;
        // The visible text reads "送了N个【gift name】" with the count and gift name filled in.
        messageInfo.f_content = "送了" + count + "个【" + gift.giftName + "】";

        messageInfo.f_fromRoleId = chatHelper.getRole().f_roleId;
        messageInfo = MsgInfo.initRoleInfoByRole(messageInfo, chatHelper.getRole());
        messageInfo.f_groupId = chatHelper.getContact().f_roleId;

        messageInfo.f_msgType = 0;
        messageInfo.f_fromRoleRank = chatHelper.getContact().f_rank;
        try
        {
            // The payload becomes [[14, 0, 2, {giftName, number, giftId, price, anchor}]];
            // onRoomMessage reads the object back from index 3 of the first entry.
            JSONArray array = new JSONArray();
            JSONArray giftEntry = new JSONArray();
            giftEntry.put(14);
            giftEntry.put(0);
            giftEntry.put(2);
            JSONObject json = new JSONObject();
            json.put("giftName", gift.giftName);
            json.put("number", count);
            json.put("giftId", gift.giftId);
            json.put("price", gift.price);
            json.put("anchor", anchorId);
            giftEntry.put(json);
            array.put(giftEntry);
            messageInfo.f_emojiLinks = array.toString();
        }
        catch (Exception e)
        {
            TLog.printStackTrace(e);
        }
        return messageInfo;
    }

    // 更新礼物剩余数量和倒计时
    public void updateGiftRemain(final long giftId, final int remain, final int countDown)
    {
        if (getActivity() == null || getView() == null)
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Every gift with the given id gets the new stock and countdown, and
                // scheduleGiftCountdown then starts or stops the timer to match.
                for (LiveroomGiftView.Gift gift : giftList)
                {
                    if (gift.giftId == giftId)
                    {
                        gift.remain = remain;
                        gift.countdown = countDown;
                    }
                }
                scheduleGiftCountdown();
            }
        });
    }

    // 按单价与数量扣减余额
    public void deductBalance(final int rate, final int count)
    {
        if (getActivity() == null || getView() == null)
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Cost is rate × count, floored at zero: a balance of 500 with rate 100 and count
                // 3 leaves 200, and count 6 leaves 0.
                balance -= rate * count;
                if (balance < 0)
                {
                    balance = 0;
                }
                if (giftCallback != null)
                {
                    giftCallback.updateBalance(balance);
                }
            }
        });
    }

    /* ===================================== 点击相关事件 START ================================== */
    @Override
    public void onClick(View v)
    {
        // Every click is ignored until loadRoomInfo has created chatHelper.
        if (chatHelper == null)
        {
            return;
        }

        switch (v.getId())
        {
        // Tapping the text field unchecks the emoji toggle and closes all panels so the keyboard
        // has the space.
        case R.id.chat_msg_input:
        {
            if (emojiToggle.isChecked())
            {
                emojiToggle.setChecked(false);
            }
            hideAllPanels();
            break;
        }
        case R.id.chat_action_send:
        { // 消息发送

            // A negative f_duration blocks speaking for non-admins; a value above 1 starts a send
            // cooldown after a successful message.
            int duration = chatHelper.getContact().f_duration;
            if (duration < 0 && chatHelper.getContact().f_belongToAdmin < 1)
            {
                showToast("暂时无法发言哦");
                break;
            }

            // The text is converted to plain form together with the emoji spans before sending,
            // and both span lists are cleared only after a successful send.
            String content = toPlainText(inputEditText.getText().toString(), emojiSpans);
            if (sendTextMessage(content, emojiSpans, 1))
            {
                emojiSpansSnapshot.clear();
                emojiSpans.clear();

                inputEditText.setText("");

                // The send time is stored in seconds under a key that includes chatRoleId, and
                // startMessageCountdown locks sending for duration seconds.
                if (duration > 1 && chatHelper.getContact().f_belongToAdmin < 1)
                {
                    messageCountingDown = true;
                    GlobalPreferences.getInstance().putLong("KEY_LAST_SEND_TIME" + chatRoleId, System.currentTimeMillis() / 1000);
                    startMessageCountdown(duration);
                }
                hideInputDialog();
                // If the emoji panel was open it closes and the list scrolls to its end so the new
                // message shows.
                if (emojiPanel.getVisibility() == View.VISIBLE)
                {
                    emojiPanel.setVisibility(View.GONE);
                    emojiToggle.setChecked(false);
                    chatList.setSelection(chatList.getAdapter().getCount());
                }
            }
            break;
        }
        case R.id.close:
        {
            if (getActivity() == null)
            {
                return;
            }
            // The anchor must confirm leaving, and confirming releases the pusher before
            // finishing; the audience leaves at once.
            if (identity == Identity.ANCHOR)
            {
                // 弹出询问框
                CustomDialogFragment dialogFragment = new CustomDialogFragment();
                dialogFragment.setTitleLayoutVisibility(View.GONE);
                dialogFragment.setFunctionTip("当前正在直播，是否退出直播？");
                dialogFragment.setRightClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        releasePusher();
                        getActivity().finish();
                    }
                });
                dialogFragment.show(getFragmentManager(), "dialog");
            }
            else if (identity == Identity.AUDIENCE)
            {
                getActivity().finish();
            }
            break;
        }
        case R.id.function_pic:
            // The picture panel is refused when checkFunctionLimit(1, role) fails, and the toggle
            // is reset.
            if (!RoleManager.getInstance().checkFunctionLimit(1, chatHelper.getRole()))
            {
                showToast(getResources().getString(R.string.function_limit));
                moreToggle.setChecked(false);
                break;
            }
            // Opening the panel hides the keyboard and emoji panel, disables text send and loads
            // recent images; an empty result shows the placeholder instead of the list.
            if (morePanel.getVisibility() == View.GONE)
            {
                SoftKeyboardUtils.hideKeyboard(inputEditText);
                emojiPanel.setVisibility(View.GONE);
                emojiToggle.setChecked(false);

                morePanel.setVisibility(View.VISIBLE);
                sendButton.setEnabled(false);

                chatHelper.loadRecentImages(getActivity().getApplicationContext(), imagePaths, chatInputAdapter);
                if (imagePaths.size() == 0)
                {
                    shortcutList.setVisibility(View.GONE);
                    headerView.setVisibility(View.VISIBLE);
                }
                else
                {
                    shortcutList.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.GONE);
                }
            }
            else if (morePanel.getVisibility() == View.VISIBLE)
            {
                // Closing the panel re-enables text send only when there is text and
                // textSendEnabled allows it, then brings the keyboard back.
                if (inputEditText.getText().length() > 0 && textSendEnabled)
                {
                    sendButton.setEnabled(true);
                }
                morePanel.setVisibility(View.GONE);
                SoftKeyboardUtils.showKeyboard(inputEditText);
            }
            break;
        case R.id.chat_pic_send:
            // Sends the selected recent image, clears the selection and closes the dialog; with
            // nothing selected it only shows a toast.
            String id = chatInputAdapter.getSelectedPath();
            if (TextUtils.isEmpty(id))
            {
                showToast("请选择图片");
                break;
            }
            sendImageMessage(id);
            chatInputAdapter.clearSelection();
            hideInputDialog();
            break;
        // Location goes through the permission request, which leads to onLocationGranted.
        case R.id.function_distance:
            hideInputDialog();
            requestLocationPermission();
            break;
        case R.id.function_camera:
            // The camera needs checkFunctionLimit(2, role), canSendPhoto and an ended photo
            // cooldown; then the permission request leads to onCameraGranted.
            if (!RoleManager.getInstance().checkFunctionLimit(2, chatHelper.getRole()))
            {
                showToast(getResources().getString(R.string.function_limit));
            }
            else
            {
                if (!canSendPhoto())
                {
                    showToast("暂时无法发送图片哦");
                }
                else if (!photoSendEnabled)
                {
                    showToast(photoDelaySeconds + "秒后才能继续发图哦");
                }
                else
                {
                    hideInputDialog();
                    requestCameraPermission();
                }
            }
            break;
        // The album path applies the same photo checks; its result comes back through
        // onActivityResult.
        case R.id.chat_photo_store:
            if (!canSendPhoto())
            {
                showToast("暂时无法发送图片哦");
            }
            else if (!photoSendEnabled)
            {
                showToast(photoDelaySeconds + "秒后才能继续发图哦");
            }
            else
            {
                chatHelper.openAlbum(getActivity(), LiveRoomChatFragment.this, true);
                hideInputDialog();
            }
            break;
        case R.id.function_emoji:
            // The emoji toggle swaps between the emoji panel and the keyboard, closing the picture
            // panel when the emoji panel opens, and reports the event either way.
            if (emojiPanel.getVisibility() == View.VISIBLE)
            {
                SoftKeyboardUtils.showKeyboard(inputEditText);
            }
            else
            {
                SoftKeyboardUtils.hideKeyboard(inputEditText);
                moreToggle.setChecked(false);
                morePanel.setVisibility(View.GONE);
                emojiPanel.setVisibility(View.VISIBLE);
            }
            GameStatReporter.reportGameEvent21426(gameItem != null ? gameItem.f_gameId : 0);
            break;
        case R.id.chat_emoji_dice:
            rollDice();
            break;
        case R.id.msg_tip_num:
            // size - 1 + 1 is the list position of the last message because of the refresh header:
            // with 20 messages the header is at 0 and the last message at 20.
            int lastPosition = chatHelper.getMessages().size() - 1 + 1;
            chatList.setSelectionFromTop(lastPosition, 0);
            msgTipNum.setVisibility(View.GONE);
            chatHelper.setUnreadCount(0);
            break;
        }
    }
}
