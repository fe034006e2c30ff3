/*
 * Runs a screen-capture live push and keeps control overlays floating over other apps while the
 * activity is in the background. onCreate reads clarity, push URL, group and game ids from the
 * intent. It then builds a floating button with a popup, a camera overlay and a danmaku overlay,
 * restores three message filters from preferences, binds message events and starts pushing. onStop
 * shows the overlays and onResume hides them. onDestroy releases the overlays, stops the push,
 * reports the group's roles and quits the chat group. Dialogs requested after the state is saved
 * are deferred to onResume.
 */
package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetGroupOnlineScene;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCScreenRecordActivity extends BaseActivity implements OnClickListener, EventListener {

    /**
     * True while togglePrivacy has paused the pusher; it is flipped only there.
     */
    private boolean privacyOn = false;
    /**
     * Tracks whether the floating camera preview is open; onResume clears it together with the
     * preview.
     */
    private boolean cameraOn = false;
    private String  pushUrl;
    /**
     * Read from the CLARITYTYPE extra; startPush maps it to a resolution and bitrate.
     */
    private int     clarityType;
    private TXLivePusher pusher;
    private TXLivePushConfig pushConfig;
    private FloatingView floatingView;

    /**
     * In-activity buttons; every toggle updates these and their popup twins together, so the icons
     * stay in sync.
     */
    private ImageView privateModeButton;
    private ImageView cameraToggleButton;

    /**
     * Popup twins of the buttons above, found in the floating view's popup.
     */
    private ImageView privacyButton;
    private ImageView cameraButton;

    private long groupId;
    private int gameId;
    /**
     * Filter flags that default to true and are persisted under the LIVEROOM_ keys. Each flag
     * drives one danmaku message category and its label.
     */
    private boolean showSysMsg = true;
    private boolean showFreeGiftMsg = true;
    private boolean showChatMsg = true;

    private TextView systemMsgText;
    private TextView freeGiftMsgText;
    private TextView chatMsgText;
    private View pbFrame;
    private ImageView pbButton;

    private EventBinder eventCenter;

    private FloatingCameraView cameraFloatingView;

    private DanmakuFloatingView danmakuView;

    /**
     * Set in onSaveInstanceState and cleared in onResume. While it is true, showDialog stores its
     * request here instead of showing it.
     */
    private boolean stateSaved = false;
    /**
     * Holds only one deferred dialog, so a second request made before resuming overwrites the
     * first. The message and flag are set together, so the flag is non-null whenever the message
     * is.
     */
    private String pendingDialogMsg;
    private Boolean pendingDialogSingle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_record);
        findViewById(R.id.close).setOnClickListener(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        privateModeButton = (ImageView) findViewById(R.id.private_mode);
        privateModeButton.setOnClickListener(this);

        cameraToggleButton = (ImageView) findViewById(R.id.camera);
        cameraToggleButton.setOnClickListener(this);

        Intent intent = getIntent();
        // getExtras() must be non-null or this throws. A missing CLARITYTYPE reads as 0, which
        // takes the default branch in startPush.
        clarityType = intent.getExtras().getInt("CLARITYTYPE");
        pushUrl = intent.getExtras().getString("PUSHURL");
        // GROUPID defaults to 0. With 0, no message passes the group filters, because they require
        // a positive group id.
        groupId = intent.getLongExtra("GROUPID", 0);
        gameId = intent.getIntExtra("GAMEID", 0);

        // Overlays are built on the application context because onStop shows them after the
        // activity has left the screen.
        floatingView = new FloatingView(this.getApplicationContext(), R.layout.view_floating_default);
        floatingView.addPopup(R.layout.popup_layout);

        cameraFloatingView = new FloatingCameraView(this.getApplicationContext());

        // These lookups need the popup that addPopup created above.
        privacyButton = (ImageView) floatingView.getPopupContentView().findViewById(R.id.btn_privacy);

        cameraButton = (ImageView) floatingView.getPopupContentView().findViewById(R.id.btn_camera);

        pbButton = (ImageView) floatingView.getPopupContentView().findViewById(R.id.pb);
        pbFrame = floatingView.getPopupContentView().findViewById(R.id.pb_frame);
        systemMsgText = (TextView) floatingView.getPopupContentView().findViewById(R.id.pb_system_msg);
        freeGiftMsgText = (TextView) floatingView.getPopupContentView().findViewById(R.id.pb_free_gift_msg);
        chatMsgText = (TextView) floatingView.getPopupContentView().findViewById(R.id.pb_chat_msg);
        systemMsgText.setOnClickListener(this);
        freeGiftMsgText.setOnClickListener(this);
        chatMsgText.setOnClickListener(this);

        // Popup clicks go to the same onClick, so the popup's ids share its switch.
        floatingView.setPopupClickListener(this);

        showSysMsg = GlobalPreferences.getInstance().getBooleanOrDefault("LIVEROOM_MSHOWSYSMSG", true);
        showFreeGiftMsg = GlobalPreferences.getInstance().getBooleanOrDefault("LIVEROOM_MSHOWFREEGIFTMSG", true);
        showChatMsg = GlobalPreferences.getInstance().getBooleanOrDefault("LIVEROOM_MSHOWCHATMSG", true);

        danmakuView = new DanmakuFloatingView(this.getApplicationContext(), R.layout.danmaku_floating_layout);
        danmakuView.setShowTextMessages(showChatMsg);
        danmakuView.setShowGiftMessages(showFreeGiftMsg);
        danmakuView.setShowRichMessages(showSysMsg);

        // Each label offers the opposite of the current state. A shown category reads as "block",
        // and a hidden one as "enable".
        if (showChatMsg) {
            chatMsgText.setText("屏蔽聊天消息");
        } else {
            chatMsgText.setText("开启聊天消息");
        }

        if (showFreeGiftMsg) {
            freeGiftMsgText.setText("屏蔽免费礼物消息");
        } else {
            freeGiftMsgText.setText("开启免费礼物消息");
        }

        if (showSysMsg) {
            systemMsgText.setText("屏蔽系统消息");
        } else {
            systemMsgText.setText("开启系统消息");
        }

        // Both events arrive in eventProc; onDestroy unbinds them.
        eventCenter = new EventBinder();
        eventCenter.bind(EventId.ON_STG_MSG_ADD, this);
        eventCenter.bind(EventId.ON_CHAT_VIP_ENTER, this);

        startPush();
    }

    protected void startPush() {

        // The pusher and config are created once, so later calls reuse them and only reapply the
        // settings below.
        if (pusher == null) {
            pusher = new TXLivePusher(this);
            pushConfig = new TXLivePushConfig();

            if (DeviceModelChecker.isSupportedDevice()) {
                pushConfig.setHardwareAcceleration(1);
            } else {
                pushConfig.setVideoResolution(0);
            }
        }

        // The three known values serve both as the bitrate and as the resolution selector, with
        // auto-adjust off. For example, 1200 gives resolution 1 at bitrate 1200. Any other value,
        // including 0 from a missing extra, gives resolution 0 at 1000.
        switch (clarityType) {
            case 900:
                pushConfig.setVideoResolution(0);
                pushConfig.setAutoAdjustBitrate(false);
                pushConfig.setVideoBitrate(clarityType);
                break;
            case 1200:
                pushConfig.setVideoResolution(1);
                pushConfig.setAutoAdjustBitrate(false);
                pushConfig.setVideoBitrate(clarityType);
                break;
            case 1600:
                pushConfig.setVideoResolution(2);
                pushConfig.setAutoAdjustBitrate(false);
                pushConfig.setVideoBitrate(clarityType);
                break;
            default:
                pushConfig.setVideoResolution(0);
                pushConfig.setAutoAdjustBitrate(false);
                pushConfig.setVideoBitrate(1000);
                break;
        }

        // This sets up the pause image shown while togglePrivacy has paused the pusher; it is
        // decoded as ARGB_8888 from a drawable.
        pushConfig.setCustomModeType(0);
        pushConfig.setPauseImg(300, 10);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.liveroom_pause_ver, opts);

        pushConfig.setPauseImg(bitmap);
        pushConfig.setPauseFlag(3);
        // The config must be applied before startPusher runs below.
        pusher.setConfig(pushConfig);

        pusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onPushEvent(int event, Bundle param) {
                // Only negative events are handled. Four listed codes show a single-button dialog
                // that finishes the activity once it is confirmed. One of them also toasts the
                // event description. Any other negative code toasts the description and finishes
                // at once.
                if (event < 0) {
                    if (event == -1307) {
                        showDialog("网络异常，请检查网络", true);
                    } else if (event == -1301) {
                        showDialog("无法打开摄像头，需要摄像头权限，请在系统设置打开摄像头权限", true);
                    } else if (event == -1308) {
                        showDialog("无法进行录屏,需要录屏权限，请在系统设置打开录屏权限", true);
                    } else if (event == -1302) {
                        Toast.makeText(getApplicationContext(), param.getString("EVT_DESCRIPTION"), Toast.LENGTH_SHORT).show();
                        showDialog("无法打开麦克风，需要麦克风权限，请在系统设置打开麦克风权限", true);
                    } else {
                        Toast.makeText(getApplicationContext(), param.getString("EVT_DESCRIPTION"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onNetStatus(Bundle param) {

            }
        });

        // Screen capture starts before the stream is opened to pushUrl.
        pusher.startScreenCapture();
        pusher.startPusher(pushUrl);
    }

    private void stopPush() {
        if (pusher != null) {
            pusher.stopScreenCapture();
            // The listener is cleared before stopping, so events raised during teardown cannot
            // open dialogs or call finish.
            pusher.setPushListener(null);
            pusher.stopPusher();
        }
    }

    /**
     * stateSaved is cleared first so the replayed dialog actually shows. The pending fields are
     * nulled before showing, so the dialog is not replayed on the next resume.
     */
    protected void onResume() {
        super.onResume();
        stateSaved = false;
        if (pendingDialogMsg != null) {
            String pendingMsg = pendingDialogMsg;
            pendingDialogMsg = null;
            showDialog(pendingMsg, pendingDialogSingle);
        }

        // The activity is in front again, so the overlays are hidden. The camera preview is closed
        // and both camera icons are reset, so the next toggle reopens it.
        if (floatingView.isShown()) {
            floatingView.hide();
        }

        if (danmakuView != null && danmakuView.isShown()) {
            danmakuView.hide();
        }

        if (cameraFloatingView != null && cameraFloatingView.isShown()) {
            cameraFloatingView.hideCameraPreview();
            cameraButton.setImageResource(R.drawable.camera_off);
            cameraToggleButton.setImageResource(R.drawable.camera_off);
            cameraOn = false;
        }
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * The overlays are shown only after leaving the screen. The floating view needs an existing
     * pusher, and the danmaku view needs an active push. This relies on startPush in onCreate
     * having created the pusher.
     */
    protected void onStop() {
        super.onStop();
        if (!floatingView.isShown() && pusher != null) {
            floatingView.show();
            floatingView.setPopupClickListener(this);
        }

        if (!danmakuView.isShown() && pusher.isPushing()) {
            danmakuView.show();
        }
    }

    /**
     * The overlays and camera are released before the push stops. Then the group's roles are
     * reported, the chat group is quit and the events are unbound.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (floatingView.isShown()) {
            floatingView.hide();
        }
        floatingView.resetMessageView();

        if (cameraFloatingView != null) {
            if (cameraFloatingView.isShown()) {
                cameraFloatingView.hideCameraPreview();
            }
            cameraFloatingView.releaseCamera();
        }

        if (danmakuView != null) {
            if (danmakuView.isShown()) {
                danmakuView.hide();
            }
            danmakuView.release();
        }

        // Only a non-empty role list is sent. For example, role ids 11, 22 and 33 are joined as
        // "11|22|33".
        stopPush();
        List<RoleFriendShip> groupOnlineRolesList =
                RoleFriendShipManager.getInstance().getShipByContact(groupId);
        if(groupOnlineRolesList != null && groupOnlineRolesList.size() > 0){

            // 用 | 拼接本群组关联的角色 ID
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < groupOnlineRolesList.size(); i++) {
                stringBuilder.append(groupOnlineRolesList.get(i).f_belongToRoleId);
                if (i < (groupOnlineRolesList.size() - 1)) {
                    stringBuilder.append("|");
                }
            }
            SetGroupOnlineScene setGroupOnlineScene =
                    new SetGroupOnlineScene("" + stringBuilder.toString(), groupId,0,
                            0, gameId, 0L
                            , 0);
            SceneCenter.getInstance().send(setGroupOnlineScene);
        }
        // Both callbacks are empty, so the result of quitting is ignored.
        TIMGroupManager.getInstance().quitGroup(""+groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess() {

            }
        });

        if (eventCenter != null) {
            eventCenter.unbindAll();
        }
    }


    /**
     * After onSaveInstanceState a fragment transaction would throw IllegalStateException, so the
     * request is stored and replayed by onResume. The dialog is not cancelable, so only its
     * buttons close it.
     */
    public void showDialog(String msg, final Boolean single) {
        if (stateSaved) {
            pendingDialogMsg = msg;
            pendingDialogSingle = single;
            return;
        }
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setFunctionTip("" + msg);
        dialog.setCancelable(false);
        // In single mode, the left button is the only one, labelled "OK", and it closes the dialog
        // and finishes the activity. In two-button mode, only the right button is wired here to
        // finish.
        if (single) {
            dialog.setSingleButton(true);
            dialog.setLeftText("确定");
            dialog.setLeftClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    TCScreenRecordActivity.this.finish();
                }
            });
        } else {
            dialog.setSingleButton(false);
            dialog.setRightClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    TCScreenRecordActivity.this.finish();
                }
            });
        }

        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Pauses or resumes the stream and updates both lock icons; the flag is flipped after the
     * branch.
     */
    public void togglePrivacy() {
        if (privacyOn) {
            TGTToast.showToast("隐私模式已关闭");
            privateModeButton.setImageResource(R.drawable.lock_off);
            privacyButton.setImageResource(R.drawable.lock_off);
            pusher.resumePusher();
        } else {
            TGTToast.showToast("隐私模式已开启");
            pusher.pausePusher();
            privateModeButton.setImageResource(R.drawable.lock_on);
            privacyButton.setImageResource(R.drawable.lock_on);
        }

        privacyOn = !privacyOn;
    }

    /**
     * If the preview fails to open, this toasts and returns before the flip, so cameraOn stays
     * false.
     */
    public void toggleCamera() {
        if (cameraOn) {
            cameraButton.setImageResource(R.drawable.camera_off);
            cameraToggleButton.setImageResource(R.drawable.camera_off);
            cameraFloatingView.hideCameraPreview();
        } else {
            boolean ret = cameraFloatingView.showCameraPreview();

            if (ret) {
                cameraButton.setImageResource(R.drawable.camera_on);
                cameraToggleButton.setImageResource(R.drawable.camera_on);
            } else {
                TGTToast.showToast("打开摄像头权限失败,请在系统设置打开摄像头权限");
                return;
            }
        }
        cameraOn = !cameraOn;
    }

    /**
     * Back does not leave directly; it asks for confirmation with the two-button exit dialog.
     */
    @Override
    public void onBackPressed() {
        showDialog("当前正在直播，是否退出直播？", false);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                showDialog("当前正在直播，是否退出直播？", false);
                break;
            case R.id.private_mode:
            case R.id.btn_privacy:
                togglePrivacy();
                break;
            case R.id.camera:
            case R.id.btn_camera:
                toggleCamera();
                break;
            // Toggles the filter panel and swaps the button icon to match.
            case R.id.pb:
                if (pbFrame.getVisibility() == View.VISIBLE) {
                    pbFrame.setVisibility(View.GONE);
                    pbButton.setImageResource(R.drawable.liveroom_pingbi_open);
                } else {
                    pbFrame.setVisibility(View.VISIBLE);
                    pbButton.setImageResource(R.drawable.liveroom_pingbi_close);
                }
                break;
            // Restarts this activity from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK.
            case R.id.btn_return:
                Toast.makeText(getApplicationContext(), "返回主界面", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), TCScreenRecordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                break;
            // The three filter cases share one pattern: set the label from the old value, flip the
            // flag, pass it to danmaku and persist it. For example, if system messages are shown,
            // a tap sets the label to "enable system messages" and hides rich messages.
            case R.id.pb_system_msg:
                if (!showSysMsg) {
                    systemMsgText.setText("屏蔽系统消息");
                } else {
                    systemMsgText.setText("开启系统消息");
                }
                showSysMsg = !showSysMsg;
                if (danmakuView != null) {
                    danmakuView.setShowRichMessages(showSysMsg);
                }
                GlobalPreferences.getInstance().putBoolean("LIVEROOM_MSHOWSYSMSG", showSysMsg);
                break;
            case R.id.pb_free_gift_msg:
                if (!showFreeGiftMsg) {
                    freeGiftMsgText.setText("屏蔽免费礼物消息");
                } else {
                    freeGiftMsgText.setText("开启免费礼物消息");
                }
                showFreeGiftMsg = !showFreeGiftMsg;
                if (danmakuView != null) {
                    danmakuView.setShowGiftMessages(showFreeGiftMsg);
                }
                GlobalPreferences.getInstance().putBoolean("LIVEROOM_MSHOWFREEGIFTMSG", showFreeGiftMsg);
                break;
            case R.id.pb_chat_msg:
                if (!showChatMsg) {
                    chatMsgText.setText("屏蔽聊天消息");
                } else {
                    chatMsgText.setText("开启聊天消息");
                }
                showChatMsg = !showChatMsg;
                if (danmakuView != null) {
                    danmakuView.setShowTextMessages(showChatMsg);
                }
                GlobalPreferences.getInstance().putBoolean("LIVEROOM_MSHOWCHATMSG", showChatMsg);
                break;
            default:
                break;
        }
    }

    @Override
    public void eventProc(EventId event, Object msg) {
        switch (event) {
            case ON_STG_MSG_ADD:
                // The payload is cast unchecked to a list of MsgInfo.
                List<MsgInfo> msgList = (List<MsgInfo>) msg;
                if (msgList != null && msgList.size() > 0) {
                    for(MsgInfo msgInfo : msgList) {
                        // Skips messages from another group; later messages in the same list are
                        // still handled.
                        if (groupId != msgInfo.f_groupId) {
                            continue;
                        }
                        MsgInfo emojiMsg = null;
                        MsgInfo commentMsg = null;
                        // Animated emoji is checked before group text. Either kind goes to the
                        // floating view. Anything else from this group, such as non-animated
                        // emoji, goes to the danmaku overlay.
                        if (isAnimatedEmojiMsg(msgInfo, groupId)) {
                            emojiMsg = msgInfo;
                        } else if (isGroupTextMsg(msgInfo, groupId)) {
                            commentMsg = msgInfo;
                        }
                        if (commentMsg != null && floatingView != null) {
                            floatingView.enqueueMessage(commentMsg);
                        } else if (emojiMsg != null && floatingView != null) {
                            floatingView.enqueueMessage(emojiMsg);
                        } else if (danmakuView != null) {
                            danmakuView.enqueueMessage(msgInfo);
                        }
                    }
                }
                break;
            // The JSON is parsed into a message, and only type 41 for this group is queued on the
            // danmaku overlay.
            case ON_CHAT_VIP_ENTER:
                if (msg instanceof JSONObject) {
                    MsgInfo msgInfo = ChatMsgHelper.parseChatMsg((JSONObject) msg);
                    // vip用户进入直播间
                    if (msgInfo != null && msgInfo.f_groupId == groupId && msgInfo.f_type == 41) {
                        danmakuView.enqueueMessage(msgInfo);
                    }
                }
                break;
        }
    }

    /**
     * Returns true only when the host type is positive, the type is 0 and the group id is positive
     * and equal to specGroupId. A null message returns false.
     */
    public static boolean isGroupTextMsg(MsgInfo msgInfo, long specGroupId) {
        if (msgInfo != null) {
            if (msgInfo.f_hostType > 0 &&
                    msgInfo.f_type == 0 &&
                    msgInfo.f_groupId > 0 && msgInfo.f_groupId == specGroupId) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Requires type 39, a matching positive group id and non-empty emoji links. The links must
     * parse as a JSON array whose element [0][3] is an object string. A noAni of 1 returns false;
     * a missing or other value returns true.
     */
    public static boolean isAnimatedEmojiMsg(MsgInfo msgInfo, long specGroupId) {
        if (msgInfo != null &&
                msgInfo.f_type == 39 &&
                msgInfo.f_groupId > 0 &&
                msgInfo.f_groupId == specGroupId &&
                !TextUtils.isEmpty(msgInfo.f_emojiLinks)) {
            try {
                int noAni = 0;
                // A short array or a bad string also throws JSONException here, so the message
                // counts as animated.
                String tempStr = new JSONArray(msgInfo.f_emojiLinks).getJSONArray(0).getString(3);
                JSONObject obj = new JSONObject(tempStr);
                noAni = obj.optInt("noAni", 0);
                if (noAni != 1) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                // 解析失败时按动画表情处理
                return true;
            }
        } else {
            return false;
        }
    }
}
