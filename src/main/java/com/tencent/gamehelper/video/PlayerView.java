/*
 * Embeds a video player in a FrameLayout. Setters fill one shared ConfigVideo, attachPlayer
 * creates a VideoController and adds its video view, and play or startPlay checks the source and
 * the network before opening the stream. The control overlay depends on the video type: a small or
 * simple layout in portrait, and a full layout in full screen. layoutCallback swaps these overlays
 * and also changes the orientation, the window flags and this view's size. The controller reports
 * problems through playerCallback, which draws one notice card whose button leads back to the
 * controller through retryListener. Host lifecycle calls are forwarded to the active layout
 * callback and to the controller.
 */
package com.tencent.gamehelper.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.VideoPlayUrlScene;
import com.tencent.gamehelper.ui.skin.StatusBarUtil;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.WifiFreeHelper;
import com.tencent.gamehelper.video.uicontroller.ControlCallback;
import com.tencent.gamehelper.video.uicontroller.LayoutCallback;
import com.tencent.gamehelper.video.uicontroller.UIBaseLayout;
import com.tencent.gamehelper.video.uicontroller.UIFullLayout;
import com.tencent.gamehelper.video.uicontroller.UIFullVdoLayout;
import com.tencent.gamehelper.video.uicontroller.UISimpleLayout;
import com.tencent.gamehelper.video.uicontroller.UISmallVdoLayout;
import com.tencent.gamehelper.video.vicontroller.NoticeListener;
import com.tencent.gamehelper.video.vicontroller.VideoController;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频播放组件
 */
public class PlayerView extends FrameLayout implements View.OnClickListener {
  /**
   * Width and height taken from the layout params just before onEnterFullScreen sets them to
   * MATCH_PARENT. onExitFullScreen writes them back. Both start at 0.
   */
  private int savedWidth = 0;
  private int savedHeight = 0;
  private Activity activity;
  /**
   * This one instance is passed to the controller and to every layout built here, so setters
   * change the same object those parts read.
   */
  private ConfigVideo config = ConfigVideo.newInstance();
  private boolean adjustStatusBar = true;
  /**
   * Callback of the live layout (simple or full) that was built last. It receives host pause,
   * resume and release, and danmu messages. The listener fields start as NONE objects, so they can
   * be called without a null check.
   */
  private ControlCallback layoutState = ControlCallback.NONE;
  private PlayerCallback fullScreenListener = PlayerCallback.NONE;
  private VideoController playerController;
  private StringCallback actionListener = StringCallback.NONE;
  private ActionCallback backListener = ActionCallback.NONE;
  private ActionCallback shareListener = ActionCallback.NONE;
  private boolean hideTop = false;
  /**
   * When true, setActivity gives this view a fixed 16:9 height.
   */
  private boolean fixedHeight = true;
  /**
   * adjustTopMargin shifts the view only when this flag and adjustStatusBar are both set.
   */
  private boolean statusBarMargin;
  /**
   * When set, showSmallVdoLayout builds its layout through this factory, and the full-screen
   * callbacks only notify fullScreenListener without switching layouts.
   */
  private LayoutFactory layoutFactory;
  /**
   * Assigned only by showSmallVdoLayout. setControlsVisible and the free-WiFi click act on it.
   */
  private UIBaseLayout currentLayout;
  /**
   * Like a non-null layoutFactory, this stops the full-screen paths from changing the layout, the
   * orientation, the window flags and the size.
   */
  private boolean locked;

  /**
   * Passed to every layout built by this view. The overlay buttons use it to enter or leave full
   * screen, go back, share and request play URLs.
   */
  private LayoutCallback layoutCallback = new LayoutCallback() {
    @Override
    public void onClose() {
      // Finishes the host, so setActivity must have been called first.
      activity.finish();
    }

    @Override
    public void onEnterFullScreen() {
      // With a layout factory or the lock, the host only gets notified and handles layout,
      // orientation and size itself.
      if (layoutFactory != null || locked) {
        fullScreenListener.onEnterFullScreen();
      } else {
        showFullscreenLayout();
        fullScreenListener.onEnterFullScreen();
        // The rotation follows the controller's view of the video. A portrait video stays
        // portrait; any other video forces landscape.
        activity.setRequestedOrientation(playerController.isPortraitVideo() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
            .FLAG_FULLSCREEN);
        // The current size is saved so that exit can restore it. For example, MATCH_PARENT by 607
        // after setActivity on a 1080 px wide screen.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        savedHeight = layoutParams.height;
        savedWidth = layoutParams.width;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);
      }
      // The statistics event is reported in both branches, including when switching is blocked.
      trackFullScreen(true);
    }

    @Override
    public void onExitFullScreen() {
      if (layoutFactory != null || locked) {
        fullScreenListener.onExitFullScreen();
      } else {
        showPortraitLayout();
        fullScreenListener.onExitFullScreen();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Clears FLAG_FULLSCREEN through the attributes, then also clears FLAG_LAYOUT_NO_LIMITS,
        // whether or not that flag was set.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attrs);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = savedWidth;
        layoutParams.height = savedHeight;
        setLayoutParams(layoutParams);
      }
      trackFullScreen(false);
    }

    @Override
    public void onBack() {
      backListener.onAction();
    }

    @Override
    public void onBackSmall() {
      // Back from the small layout takes the same path as leaving full screen.
      onExitFullScreen();
    }

    @Override
    public void onShare() {
      shareListener.onAction();
    }

    @Override
    public void requestPlayUrl(final OnNetEndListener listener) {
      // Asks the server for the URLs of the configured group.
      VideoPlayUrlScene scene = new VideoPlayUrlScene(config.groupId);
      scene.setListener(new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String msg, JSONObject jsonObject, final Object userData) {
          // The caller's listener is called only on success (flag 0, code 0) with data.playUrls
          // present. On failure, or when parsing fails, it is never called.
          if (flag == 0 && errCode == 0) {
            try {
              JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("playUrls");
              // The whole playUrls array is stored as its JSON text in f_playUrl, replacing any
              // URL set before. For example, an array of two URLs becomes one string holding both.
              config.f_playUrl = jsonArray.toString();
              listener.onNetEnd(flag, errCode, msg, jsonObject, userData);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      });
      SceneCenter.getInstance().send(scene);
    }
  };

  /**
   * Receives status reports from the controller. Every notice is drawn into the same single card
   * view inside this player.
   */
  private NoticeListener playerCallback = new NoticeListener() {
    @Override
    public void onNotice(int state, String text) {
      showNotice(state, text);
    }

    @Override
    public void onMessage(String text) {
      // Shows a text-only notice. attachPlayer calls this with an empty string, so the card
      // appears with no text.
      showNotice(ConfigVideo.VC_NOTICE_TEXT, text);
    }

    @Override
    public void hideNotice() {
      // The card is only hidden, not removed, so createNoticeView can show it again.
      View card = PlayerView.this.findViewById(R.id.live_notice_content);
      if (card != null) {
        card.setVisibility(View.GONE);
      }
    }

    @Override
    public void onAction(String id) {
      actionListener.onValue(id);
    }

    @Override
    public void onVideoEvent() {
      fullScreenListener.onVideoEvent();
    }

    // The state goes into the button tag so retryListener can tell which action a tap means. The
    // text shown may be replaced per state below.
    private void showNotice(int state, String text) {
      View card = createNoticeView();
      TextView button = (TextView) card.findViewById(R.id.live_notice_ok);
      final TextView buttonFree = (TextView) card.findViewById(R.id.live_notice_free_wifi);
      button.setTag(state);
      switch (state) {
        case ConfigVideo.VC_NOTICE_TEXT:
          // Plain text notices have no button.
          button.setVisibility(View.GONE);
          break;
        case ConfigVideo.VC_NOTICE_NONWIFI:
          button.setVisibility(View.VISIBLE);
          button.setText("继续观看");
          button.setOnClickListener(retryListener);
          // The caller's text is ignored here and a fixed mobile-data warning is shown instead.
          text = "当前处于非WIFI连接状态，\n继续观看可能产生超额流量费哟~";
          // The second button is shown only when the free-WiFi check reports that one is
          // available; otherwise it is hidden.
          WifiFreeHelper.getInstance().checkFreeWifi(new WifiFreeHelper.WifiFreeCallback() {
            @Override
            public void onResult(boolean inWifiFree) {
              if (inWifiFree) {
                buttonFree.setText("免费WiFi");
                buttonFree.setVisibility(View.VISIBLE);
                buttonFree.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    // Before opening the WiFi screen, the small layout is told to suppress its
                    // play icon.
                    if (currentLayout != null && currentLayout instanceof UISmallVdoLayout) {
                      ((UISmallVdoLayout) currentLayout).setSuppressPlayIcon(true);
                    }
                    WifiFreeHelper.getInstance().openWifiUI(activity);
                  }
                });
              } else {
                buttonFree.setVisibility(View.GONE);
              }
            }
          });
          // The controller is told which notice is showing.
          playerController.setNoticeState(ConfigVideo.VC_NOTICE_NONWIFI);
          break;
        case ConfigVideo.VC_NOTICE_LOADING_ERROR:
          button.setVisibility(View.VISIBLE);
          button.setText("重新加载");
          button.setOnClickListener(retryListener);
          // A null or empty text falls back to the default loading-error message.
          if (text == null || TextUtils.isEmpty(text)) {
            text = "视频加载出错";
          }
          playerController.setNoticeState(ConfigVideo.VC_NOTICE_LOADING_ERROR);
          break;
        case ConfigVideo.VC_NOTICE_NETWORK_ERROR:
          // The network-error notice has no button, and the caller's text is shown unchanged.
          button.setVisibility(View.GONE);
          playerController.setNoticeState(ConfigVideo.VC_NOTICE_NETWORK_ERROR);
          break;
      }

      // Any state that matches no case above leaves the button as it was from an earlier notice,
      // and still gets its text set.
      TextView tipText = (TextView) card.findViewById(R.id.live_notice_text);
      tipText.setText(text);
    }

    // The card is found by id, or else inflated once and added on top of the views already
    // present. Later calls reuse it.
    private View createNoticeView() {
      View card = PlayerView.this.findViewById(R.id.live_notice_content);
      if (card == null) {
        // The card is inflated without a parent, so its layout params are set by hand before it is
        // added.
        card = LayoutInflater.from(getContext()).inflate(R.layout.live_notice_view, null);
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        PlayerView.this.addView(card);
      }
      // Visibility is set every time, because hideNotice leaves the card GONE.
      card.setVisibility(View.VISIBLE);
      return card;
    }
  };

  /**
   * Handles only the notice's OK button. For the non-WiFi notice it continues playback, and for a
   * loading error it hands the config back to the controller. Every other state does nothing.
   */
  private View.OnClickListener retryListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.live_notice_ok) {
        // The tag always holds the int stored by showNotice before this listener was attached.
        int state = (int) v.getTag();
        switch (state) {
          case ConfigVideo.VC_NOTICE_NONWIFI:
            playerController.continuePlay();
            playerCallback.hideNotice();
            break;
          case ConfigVideo.VC_NOTICE_LOADING_ERROR:
            playerController.updateConfig(config);
            playerCallback.hideNotice();
            break;
        }
      }
    }
  };

  /**
   * 构造函数，从布局加载时调用
   *
   * @param context
   * @param attrs
   */
  public PlayerView(Context context, AttributeSet attrs) {
    // Default config values are set before any setter can run.
    super(context, attrs);
    initDefaults();
  }

  /**
   * 设置宿主Activity
   * 若布局HEIGHT没有设置, setActivity之后立即设置固定视频高度
   *
   * @param value
   * @return
   */
  public PlayerView setActivity(Activity value) {
    // The activity is kept for full-screen changes and onClose. The height is the screen width
    // times 9/16: a 1080 px width gives 607.5, cast down to 607. If the view has no params yet,
    // new ones with MATCH_PARENT width are made.
    activity = value;
    if (fixedHeight) {
      int height = (int) getVideoHeight(getContext());
      ViewGroup.LayoutParams params = getLayoutParams();
      if (params != null) {
        params.height = height;
      } else {
        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
      }
      setLayoutParams(params);
    }
    return this;
  }

  /**
   * 设置视频类型
   *
   * @param value 0、3-短视频, 1、2-直播
   * @return
   */
  public PlayerView setVideoType(int value) {
    // The type decides which layouts are used and which message appears when there is no source.
    config.f_videoType = value;
    return this;
  }

  /**
   * 设置视频Id
   *
   * @param value
   * @return
   */
  public PlayerView setVideoId(String value) {
    config.f_videoId = value;
    return this;
  }

  /**
   * 设置视频组
   *
   * @param groupId
   * @return
   */
  public PlayerView setGroupId(long groupId) {

    this.config.groupId = groupId;

    return this;
  }

  /**
   * 设置直播清晰度
   *
   * @param value
   * @return
   */
  public PlayerView setQuality(String value) {
    config.quality = value;
    return this;
  }

  /**
   * 设置起播时间
   *
   * @param value
   * @return
   */
  public PlayerView setSeekTo(long value) {
    config.f_seekTo = value;
    return this;
  }

  /**
   * 设置旋转画面角度 0/1/2/3正向/90/180/270度
   *
   * @param value 0/1/2/3正向/90/180/270度
   * @return
   */
  public PlayerView setVideoRotation(int value) {
    config.rotation = value;
    return this;
  }

  /**
   * 设置静音开关 true:静音 false：正常
   *
   * @param value true:静音 false：正常
   * @return
   */
  public PlayerView setMute(boolean value) {
    config.mute = value;
    return this;
  }

  /**
   * 设置在线观看人数
   *
   * @param value
   * @return
   */
  public PlayerView setTotalCount(String value) {
    try {
      if (value != null) {
        // Every run of non-digit characters is removed. For example, "12,345 online" becomes
        // "12345". If nothing is left, the config stays as it was and no refresh happens.
        String count = value.replaceAll("\\D+", "");
        if (!TextUtils.isEmpty(count)) {
          config.totalCount = count;
          refreshLayouts();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return this;
  }

  /**
   * 设置视频来源
   *
   * @param value 0-系统视频建, 1-播放地址
   * @return
   */
  public PlayerView setSource(int value) {
    // The source decides which field hasPlayableSource checks: the video id or the play URL.
    config.f_source = value;
    return this;
  }

  public PlayerView setUpdateUrl(boolean updateUrl) {
    config.updateUrl = updateUrl;
    return this;
  }

  /**
   * 设置播放地址
   *
   * @param value
   * @return
   */
  public PlayerView setPlayUrl(String value) {
    // requestPlayUrl may later overwrite this value.
    config.f_playUrl = value;
    return this;
  }

  /**
   * 设置直播标题
   *
   * @param value
   * @return
   */
  public PlayerView setTitle(String value) {
    config.title = value;
    // Attached layouts are refreshed so they show the new title. Setters without this call only
    // affect layouts built later.
    refreshLayouts();
    return this;
  }

  /**
   * 设置直播数字
   *
   * @param value
   * @return
   */
  public PlayerView setShowIGroup(int value) {
    config.showIGroup = value;
    // The layouts are refreshed, as in setTitle.
    refreshLayouts();
    return this;
  }

  /**
   * 设置话题id
   *
   * @param value
   * @return
   */
  public PlayerView setImageGroupId(long value) {
    config.imageGroupId = value;
    return this;
  }

  public PlayerView setShowShare(boolean value) {
    config.showShare = value;
    // Refreshes the attached layouts so the share setting takes effect at once.
    refreshLayouts();
    return this;
  }

  public PlayerView setForcePlay(boolean value) {
    config.forcePlay = value;
    return this;
  }

  public PlayerView setHideOnlineText(boolean value) {
    config.hideOnlieText = value;
    // Refreshes the attached layouts so the online-count text follows the new setting.
    refreshLayouts();
    return this;
  }

  public PlayerView setBackSmall(boolean value) {
    config.backSmall = value;
    return this;
  }

  public PlayerView setAdjustStatusBar(boolean adjustStatusBar) {
    this.adjustStatusBar = adjustStatusBar;
    return this;
  }

  public PlayerView setHideTop(boolean hide) {
    this.hideTop = hide;
    return this;
  }

  /**
   * Returns the live instance, not a copy, so changes to it reach the player and the layouts.
   */
  public ConfigVideo getConfig() {
    return this.config;
  }

  /**
   * 设置半屏/全屏状态改变监听
   *
   * @param value
   */
  public void setFullScreenListener(PlayerCallback value) {
    // This listener hears full-screen changes, video events, and pause and resume for live replay.
    fullScreenListener = value;
  }

  /**
   * 设置action点击监听
   *
   * @param value
   */
  public void setActionListener(StringCallback value) {
    actionListener = value;
  }

  /**
   * 设置返回点击监听
   *
   * @param value
   * @return
   */
  public void setBackListener(ActionCallback value) {
    backListener = value;
  }

  /**
   * 设置分享点击监听（全屏布局的分享按钮）
   */
  public void setShareListener(ActionCallback value) {
    shareListener = value;
  }

  /**
   * 加载播放器组件
   *
   * @return 返回播放器View
   */
  public View attachPlayer() {
    // This must run before resume or any layout switch, because those use playerController, and
    // some of them do not check it for null; play attaches it when the host has not. It returns
    // null and adds nothing if the controller has no video view.
    playerController = new VideoController(getContext(), config);
    playerController.setStatusListener(playerCallback);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    View surfaceView = playerController.createView();
    if (surfaceView == null) {
      return null;
    }
    // The id lets onClick recognise taps on the video.
    surfaceView.setId(R.id.live_video_id);
    surfaceView.setLayoutParams(params);
    surfaceView.setVisibility(View.VISIBLE);
    surfaceView.setOnClickListener(this);

    // Black fills any area the video does not cover.
    setBackgroundColor(0xff000000);
    // The video view is added first, so the layouts and the notice card added later stack above
    // it.
    addView(surfaceView);

    // The portrait overlay is chosen by video type, before any notice appears.
    showPortraitLayout();
    playerCallback.onMessage("");
    return surfaceView;
  }

  /**
   * 启动播放
   */
  public void play() {
    startPlay(0);
  }

  public void startPlay(long playPos) {
    if (playerController == null) {
      attachPlayer();
    }

    // Playback stops before any check, so a failed check leaves nothing playing.
    playerController.stop();

    // Without a source, the message depends on the type. Types not listed here get an empty
    // message.
    if (!hasPlayableSource()) {
      String msg = "";
      switch (config.f_videoType) {
        case ConfigVideo.VC_VIDEO_TYPE_VOD:
        case ConfigVideo.VC_VIDEO_TYPE_REP:
          msg = "未知视频源";
          break;
        case ConfigVideo.VC_VIDEO_TYPE_LIVE:
        case ConfigVideo.VC_LIVE_TYPE_REP:
          msg = "直播暂未开始";
          break;
      }
      playerCallback.onMessage(msg);
    } else {
      int netType = NetTools.getInstance().getNetType();
      // With no network, only a message is shown. On mobile data without forcePlay, the non-WiFi
      // notice is shown and continuePlay waits for its button. Otherwise the stream opens at
      // playPos.
      if (netType == NetTools.NET_NONE) {
        playerCallback.onMessage("网络异常，请检查后重试");
      } else if (!config.forcePlay && netType != NetTools.NET_WIFI) {
        playerCallback.onNotice(ConfigVideo.VC_NOTICE_NONWIFI, null);
      } else {
        playerController.open(playPos);
      }
    }
  }


  /**
   * 恢复视频播放
   */
  public void resume() {
    if (this.playerController == null || this.config == null) {
      return;
    }
    // Live replay resumes through the host listener. Other types hand the config back to the
    // controller, the same call the reload button uses.
    if (this.config.f_videoType == ConfigVideo.VC_LIVE_TYPE_REP) {
      this.fullScreenListener.onLiveResume();
    } else {
      this.playerController.updateConfig(this.config);
    }
  }

  /**
   * 暂停视频播放
   */
  public void pause() {
    if (this.playerController == null || this.config == null) {
      return;
    }
    // The host listener is notified only for live replay, but the controller is paused for every
    // type. Any error from pause is ignored.
    if (this.config.f_videoType == ConfigVideo.VC_LIVE_TYPE_REP) {
      this.fullScreenListener.onLivePause();
    }
    try {
      this.playerController.pause();
    } catch (Throwable e) {
    }
  }

  /**
   * 调用原生onPause
   */
  public void onHostPause() {
    // layoutState is NONE until a live layout is built, and is still called in that case.
    if (layoutState != null) {
      layoutState.onPause();
    }
    if (playerController != null) {
      playerController.pause();
    }
  }


  /**
   * 调用原生onResume
   */
  public void onHostResume() {
    if (layoutState != null) {
      layoutState.onResume();
    }
    if (playerController != null) {
      playerController.resume();
    }
  }


  /**
   * 释放PLayerView对象，释放播放器对象
   */
  public void release() {
    // The layouts are released before removeAllViews, because after that the id lookups can no
    // longer find them.
    UIBaseLayout layoutFull = findViewById(R.id.video_full_id);
    if (layoutFull != null) {
      layoutFull.release();
    }
    UIBaseLayout layoutSimple = findViewById(R.id.video_simple_id);
    if (layoutSimple != null) {
      layoutSimple.release();
    }
    // Removes the video view, the overlays and the notice card. After that, the layout callback
    // and the controller are released.
    removeAllViews();
    if (layoutState != null) {
      layoutState.onRelease();
    }
    if (playerController != null) {
      playerController.release();
    }
  }

  /**
   * 设置播放位置
   *
   * @param position
   */
  public void seekTo(long position) {
    if (playerController != null) {
      playerController.seekTo(position);
    }
  }

  /**
   * 设置播放器静音
   *
   * @param muted 静音状态
   */
  public void setPlayerMuted(boolean muted) {
    if (playerController != null) {
      playerController.setMuted(muted);
    }
  }

  /**
   * 获取正在播放状态
   *
   * @return
   */
  public boolean isPlaying() {
    return playerController != null && playerController.isPlaying();
  }

  /**
   * 获取直播已开始状态
   *
   * @return
   */
  public boolean isPrepared() {
    return playerController != null && playerController.isPrepared();
  }

  /**
   * 设置控条显示
   *
   * @param visible true:可见
   */
  public void setControlsVisible(boolean visible) {
    // Does nothing until showSmallVdoLayout has assigned currentLayout.
    if (currentLayout != null) {
      currentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * 根据视频宽度调整上下布局与全屏
   *
   * @param videoWidth
   * @param videoHeight
   */
  public void adjustLayoutForSize(int videoWidth, int videoHeight) {
    // An unknown size goes through the rotating path. A taller video, such as 720x1280, fills the
    // screen without turning it. A wider one, such as 1920x1080, goes through the rotating path,
    // where the controller decides the orientation.
    if (videoWidth <= 0 || videoHeight <= 0) {
      enterFullScreen();
    } else {
      if (videoWidth < videoHeight) {
        applyFullScreen();
      } else {
        enterFullScreen();
      }
    }
  }

  /**
   * 进入全屏模式
   */
  public void enterFullScreen() {
    layoutCallback.onEnterFullScreen();
  }

  /**
   * 进入全屏模式，不改变屏幕方向
   */
  public void applyFullScreen() {
    // Works like onEnterFullScreen but leaves the requested orientation unchanged.
    if (layoutFactory == null && !locked) {
      showFullscreenLayout();
      fullScreenListener.onEnterFullScreen();
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      ViewGroup.LayoutParams layoutParams = getLayoutParams();
      layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      setLayoutParams(layoutParams);
    } else {
      fullScreenListener.onEnterFullScreen();
    }
    trackFullScreen(true);
  }

  /**
   * 退出全屏模式
   */
  public void exitFullScreen() {
    layoutCallback.onExitFullScreen();
  }

  /**
   * 添加弹幕
   *
   * @param msg
   * @param type
   */
  public void appendDanmu(MsgInfo msg, int type) {
    if (layoutState != null) {
      // Danmu is added only while a full layout is attached and danmu is not closed. At that point
      // layoutState is the full layout's danmu listener.
      if (hasFullLayout() && config.danmuMode != ConfigVideo.VC_DANMU_CLOSE) {
        layoutState.addDanmu(msg, type);
      }
    }
    // The online count is taken from every message, even when the danmu is dropped.
    setTotalCount(msg.f_onlineNum);
  }

  @Override
  public void onClick(View view) {
    // Only taps on the video view, set up in attachPlayer, are handled.
    switch (view.getId()) {
      case R.id.live_video_id:
        onVideoClick();
        break;
    }
  }

  /**
   * With these defaults the view starts as a live video with the TVK source and share and
   * backSmall enabled.
   */
  private void initDefaults() {
    this.config.quality = "non";
    this.config.qualityList = new ArrayList<>();
    this.config.danmuMode = ConfigVideo.VC_DANMU_OPEN;
    this.config.f_source = ConfigVideo.VC_VIDEO_SOURCE_TVK;
    this.config.f_videoType = ConfigVideo.VC_VIDEO_TYPE_LIVE;
    this.config.route = "";
    this.config.title = "";
    this.config.showIGroup = -1;
    this.config.showShare = true;
    this.config.backSmall = true;
  }

  /**
   * VOD and replay use the small layout, and the two live types use the simple layout. Any other
   * type, or a null config, uses the small layout.
   */
  private void showPortraitLayout() {
    if (this.config != null) {
      switch (this.config.f_videoType) {
        case ConfigVideo.VC_VIDEO_TYPE_VOD:
        case ConfigVideo.VC_VIDEO_TYPE_REP:
          showSmallVdoLayout();
          break;
        case ConfigVideo.VC_VIDEO_TYPE_LIVE:
        case ConfigVideo.VC_LIVE_TYPE_REP:
          showSimpleLayout();
          break;
        default:
          showSmallVdoLayout();
      }
    } else {
      showSmallVdoLayout();
    }
    // Adds the status bar height to the top margin, which showFullscreenLayout takes off again.
    // With a 60 px bar, a margin of 0 becomes 60 and then 0 again.
    adjustTopMargin(false);
  }

  /**
   * Maps types to full layouts the same way showPortraitLayout does, then removes the status bar
   * margin.
   */
  private void showFullscreenLayout() {
    if (this.config != null) {
      switch (this.config.f_videoType) {
        case ConfigVideo.VC_VIDEO_TYPE_VOD:
        case ConfigVideo.VC_VIDEO_TYPE_REP:
          showFullVdoLayout();
          break;
        case ConfigVideo.VC_VIDEO_TYPE_LIVE:
        case ConfigVideo.VC_LIVE_TYPE_REP:
          showFullLayout();
          break;
        default:
          showFullVdoLayout();
      }
    } else {
      showFullVdoLayout();
    }
    adjustTopMargin(true);
  }

  /**
   * The portrait and full layouts share the ids video_simple_id and video_full_id. So the full
   * layout is released and removed, and an existing simple layout is reused.
   */
  private void showSimpleLayout() {
    UIFullLayout fullLayout = (UIFullLayout) findViewById(R.id.video_full_id);
    if (fullLayout != null) {
      fullLayout.release();
      removeView(fullLayout);
    }
    UISimpleLayout layout = (UISimpleLayout) findViewById(R.id.video_simple_id);
    if (layout == null) {
      layout = new UISimpleLayout(getContext(), this.config, this.playerController);
      layout.setId(R.id.video_simple_id);
      layout.setListener(this.layoutCallback);
      layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      // layoutState changes only when a new layout is built.
      layoutState = layout.getCallback();
      if (this.hideTop) {
        // With hideTop, the top bar stays in the layout but is invisible.
        View topLayout = layout.findViewById(R.id.live_simple_top);
        topLayout.setVisibility(View.INVISIBLE);
      }
      addView(layout);
    }
  }

  /**
   * The reverse of showSimpleLayout: the simple layout is dropped, and the full layout's danmu
   * listener becomes layoutState.
   */
  private void showFullLayout() {
    UISimpleLayout simpleLayout = findViewById(R.id.video_simple_id);
    if (simpleLayout != null) {
      simpleLayout.release();
      removeView(simpleLayout);
    }
    UIFullLayout layout = findViewById(R.id.video_full_id);
    if (layout == null) {
      layout = new UIFullLayout(getContext(), this.config, this.playerController);
      layout.setId(R.id.video_full_id);
      layout.setListener(this.layoutCallback);
      layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      layoutState = layout.getDanmuListener();
      addView(layout);
    }
  }

  private void showSmallVdoLayout() {
    UIFullVdoLayout layoutFull = findViewById(R.id.video_full_id);
    if (layoutFull != null) {
      layoutFull.release();
      removeView(layoutFull);
    }
    // Any view with the shared simple id is reused. A factory-built layout is not given
    // layoutCallback here.
    currentLayout = findViewById(R.id.video_simple_id);
    if (currentLayout == null) {
      if (layoutFactory != null) {
        currentLayout = layoutFactory.createLayout(getContext(), config, playerController);
      } else {
        currentLayout = new UISmallVdoLayout(getContext(), this.config, this.playerController);
        ((UISmallVdoLayout) currentLayout).setListener(this.layoutCallback);
        if (this.hideTop) {
          View topLayout = currentLayout.findViewById(R.id.live_simple_top);
          topLayout.setVisibility(View.INVISIBLE);
        }
      }
      currentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      currentLayout.setId(R.id.video_simple_id);
      addView(currentLayout);
    }
    // If the notice button is visible, the layout's play icon is hidden so the two do not overlap.
    View view = findViewById(R.id.live_notice_ok);
    View playView = currentLayout.findViewById(R.id.iv_play);
    if (view != null && view.getVisibility() == VISIBLE && playView != null) {
      playView.setVisibility(GONE);
    }
  }


  /**
   * Drops whatever sits under the simple id and builds or reuses the full VOD layout. It does not
   * change layoutState.
   */
  private void showFullVdoLayout() {
    UIBaseLayout simpleLayout = findViewById(R.id.video_simple_id);
    if (simpleLayout != null) {
      simpleLayout.release();
      removeView(simpleLayout);
    }
    UIFullVdoLayout layout = findViewById(R.id.video_full_id);
    if (layout == null) {
      layout = new UIFullVdoLayout(getContext(), this.config, this.playerController);
      layout.setId(R.id.video_full_id);
      layout.setListener(this.layoutCallback);
      layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      addView(layout);
    }
    View view = findViewById(R.id.live_notice_ok);
    View playView = layout.findViewById(R.id.iv_play);
    if (view != null && view.getVisibility() == VISIBLE && playView != null) {
      playView.setVisibility(GONE);
    }
  }

  private void onVideoClick() {
    // The full layout gets the tap first, and the simple one only when no full layout exists.
    UIBaseLayout currentLayout = findViewById(R.id.video_full_id);
    if (currentLayout == null) {
      currentLayout = findViewById(R.id.video_simple_id);
    }
    if (currentLayout != null) {
      currentLayout.toggle();
    }
  }

  /**
   * True for any view with the full id, whether live or VOD.
   */
  private boolean hasFullLayout() {
    return findViewById(R.id.video_full_id) != null;
  }

  private void refreshLayouts() {
    // Refreshes whichever of the two layouts is attached.
    UIBaseLayout fullLayout = findViewById(R.id.video_full_id);
    if (fullLayout != null) {
      fullLayout.refresh();
    }
    UIBaseLayout simpleLayout = findViewById(R.id.video_simple_id);
    if (simpleLayout != null) {
      simpleLayout.refresh();
    }
  }

  @Override
  public Parcelable onSaveInstanceState() {
    // The parent's state is wrapped together with the serialized config.
    Bundle bundle = new Bundle();
    bundle.putParcelable("superState", super.onSaveInstanceState());
    bundle.putSerializable("videoConfig", this.config);
    return bundle;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // The config is replaced only when the bundle holds one. The parent gets back its own
    // unwrapped state.
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      ConfigVideo cfg = (ConfigVideo) bundle.getSerializable("videoConfig");
      if (cfg != null) {
        this.config = cfg;
      }
      state = bundle.getParcelable("superState");
    }
    super.onRestoreInstanceState(state);
  }

  /**
   * Like startPlay, except that no network gives the network-error notice. Mobile data always
   * gives the non-WiFi notice, even with forcePlay. On WiFi nothing opens after the stop.
   */
  public void showNetworkError() {
    playerController.stop();
    if (!hasPlayableSource()) {
      String msg = "";
      switch (config.f_videoType) {
        case ConfigVideo.VC_VIDEO_TYPE_VOD:
        case ConfigVideo.VC_VIDEO_TYPE_REP:
          msg = "未知视频源";
          break;
        case ConfigVideo.VC_VIDEO_TYPE_LIVE:
        case ConfigVideo.VC_LIVE_TYPE_REP:
          msg = "直播暂未开始";
          break;
      }
      playerCallback.onMessage(msg);
    } else {
      int netType = NetTools.getInstance().getNetType();
      if (netType == NetTools.NET_NONE) {
        playerCallback.onNotice(ConfigVideo.VC_NOTICE_NETWORK_ERROR, "网络异常，请检查后重试");
      } else if (netType != NetTools.NET_WIFI) {
        playerCallback.onNotice(ConfigVideo.VC_NOTICE_NONWIFI, null);
      }
    }
  }

  /**
   * TVK needs a video id other than empty or "0". URL needs a non-empty play URL. Any other source
   * always counts as unplayable.
   */
  private boolean hasPlayableSource() {
    return (config.f_source == ConfigVideo.VC_VIDEO_SOURCE_TVK && config.f_videoId != null
        && !TextUtils.isEmpty(config.f_videoId) && !TextUtils.equals(config.f_videoId, "0")) ||
        (config.f_source == ConfigVideo.VC_VIDEO_SOURCE_URL && config.f_playUrl != null && !TextUtils.isEmpty(config
            .f_playUrl));
  }

  /**
   * A 16:9 height from the screen width; 720 px gives 405.
   */
  private float getVideoHeight(Context context) {
    int width = DisplayUtils.screenWidth(context);
    return (width * 9.0f / 16.0f);
  }

  /**
   * Reports the full-screen flag with the current URL and video id. The string concatenation turns
   * a null into "null".
   */
  private void trackFullScreen(boolean isFulllScreen) {
    Properties properties = GameStatReporter.createBaseProperties("540");
    properties.put("isFullScreen", isFulllScreen);
    properties.put("playUrl", "" + this.config.f_playUrl);
    properties.put("videoId", "" + this.config.f_videoId);
    StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22613", properties);
  }

  private void adjustTopMargin(boolean isFullScreen) {
    // Runs only on API 19 or later, and only when the parent's params support margins.
    if (this.statusBarMargin && this.adjustStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      ViewGroup.LayoutParams params = this.getLayoutParams();
      if (params instanceof ViewGroup.MarginLayoutParams) {
        MarginLayoutParams mParams = (MarginLayoutParams) params;
        int statusBarHeight = StatusBarUtil.getStatusBarHeight();
        if (isFullScreen) {
          mParams.setMargins(mParams.leftMargin,
              mParams.topMargin - statusBarHeight,
              mParams.rightMargin,
              mParams.bottomMargin);
        } else {
          mParams.setMargins(mParams.leftMargin,
              mParams.topMargin + statusBarHeight,
              mParams.rightMargin,
              mParams.bottomMargin);
        }
        this.setLayoutParams(mParams);
      }
    }
  }

  public void setStatusBarMargin(boolean statusBarMargin) {
    this.statusBarMargin = statusBarMargin;
  }

  /**
   * This must be set before setActivity to have any effect.
   */
  public void setFixedHeight(boolean fixedHeight) {
    this.fixedHeight = fixedHeight;
  }

  /**
   * Read by the enter, exit and apply full-screen paths.
   */
  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  /**
   * Returns 0 before attachPlayer.
   */
  public long getCurrentPosition() {
    return playerController != null ? playerController.getCurrentPosition() : 0;
  }

  /**
   * Gets the shared config and controller. This view then sets the returned layout's id and params
   * and adds it.
   */
  public interface LayoutFactory {

    UIBaseLayout createLayout(Context context, ConfigVideo config, VideoController playerController);
  }

  /**
   * This should be set before attachPlayer, so the first portrait layout comes from the factory.
   * It also stops this view from switching layouts on full-screen changes.
   */
  public void setLayoutFactory(LayoutFactory layoutFactory) {
    this.layoutFactory = layoutFactory;
  }
}
