/*
 * Runs the full-screen live-video overlay: it inflates the bar layout, routes every control to
 * onClick and builds a DanmakuController over the layout's DanmakuView. Back and share clicks go
 * to the LayoutCallback, and the danmaku button cycles config.danmuMode. The route, source and
 * speak controls reach switchContent through onClick's default branch, which replaces whatever
 * panel sits in the content area. The PlayerListener keeps the quality label current. The
 * ControlCallback from getDanmuListener forwards pause, resume, release and incoming messages to
 * the danmaku controller. The shared ConfigVideo supplies title, counts and flags, and has
 * danmuMode written back.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.vicontroller.PlayerListener;
import com.tencent.gamehelper.video.vicontroller.VideoController;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONObject;

public class UIFullLayout extends UIBaseLayout implements View.OnClickListener {

    private Context context;
    private ConfigVideo config;

    private VideoController videoController;
    private DanmakuController danmuController;
    /**
     * Starts as LayoutCallback.DEFAULT so onClick can call the back and share handlers before
     * setListener runs, without a null check.
     */
    private LayoutCallback listener = LayoutCallback.DEFAULT;

    /**
     * Handed out by getDanmuListener. Pausing also closes a gate: messages passed to onMessage are
     * dropped, not queued, until onResume opens it again.
     */
    private ControlCallback danmuListener = new ControlCallback() {

        // Open at start, so messages are shown before any pause has happened.
        private boolean toggle = true;

        @Override
        public void onPause() {
            if (danmuController != null)
                danmuController.pause();
            toggle = false;
        }

        @Override
        public void onResume() {
            if (danmuController != null)
                danmuController.resume();
            toggle = true;
        }

        @Override
        public void onRelease() {
            if (danmuController != null)
                danmuController.release();
        }

        // Like the other callbacks this checks for null, so a message arriving after release()
        // has nulled the controller is dropped.
        @Override
        public void onMessage(MsgInfo msg, int type) {
            if (toggle && danmuController != null)
                danmuController.addDanmaku(msg, type);
        }
    };

    private PlayerListener videoListener = new PlayerListener() {

        @Override
        public void onPrepared() {
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onError(int erreType) {
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onNetVideoInfo(TVK_NetVideoInfo videoInfo) {
            // The label update is posted through uiHandler so it runs on that handler's thread
            // rather than on the one delivering the callback.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateSource(config.quality);
                }
            });
        }

        @Override
        public void onUrlReady(String url) {
        }

        @Override
        public void onQualityChanged() {
            // Unlike onNetVideoInfo, this calls updateSource directly on the calling thread.
            updateSource(config.quality);
        }
    };

    @InjectView(R.id.live_full_title)
    private TextView titleText;

    @InjectView(R.id.live_full_danmu)
    private ImageView danmuButton;

    @InjectView(R.id.live_full_online)
    private TextView onlineText;

    @InjectView(R.id.live_full_source)
    private TextView sourceText;

    @InjectView(R.id.live_full_route)
    private TextView routeText;

    public UIFullLayout(Context context, ConfigVideo config, VideoController videoController) {
        super(context);
        this.context = context;
        this.config = config;
        this.videoController = videoController;

        // Player events reach videoListener from here on; this layout only reacts to the net-info
        // and quality-change ones.
        this.videoController.setPlayerCallback(videoListener);

        LayoutInflater.from(context).inflate(R.layout.full_live_uicontroller_layout,
                this, true);

        // The @InjectView fields stay null until this runs, so it must come before danmuButton and
        // the other injected views are touched below.
        ViewInjector.from(this).inject();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.live_full_speak).setOnClickListener(this);
        findViewById(R.id.live_full_share).setOnClickListener(this);
        findViewById(R.id.live_full_top).setOnClickListener(this);
        findViewById(R.id.live_full_bottom).setOnClickListener(this);

        danmuButton.setOnClickListener(this);
        onlineText.setOnClickListener(this);
        sourceText.setOnClickListener(this);
        routeText.setOnClickListener(this);

        // With the TVK source the route control is hidden, so a click cannot reach switchContent's
        // route branch.
        if (this.config.f_source == ConfigVideo.VC_VIDEO_SOURCE_TVK)
            routeText.setVisibility(View.GONE);

        DanmakuView danmakuView = (DanmakuView) findViewById(R.id.danmaku_view);
        // The controller has to exist and be set up before setDanmuMode below, which calls its
        // setShowMode.
        danmuController = new DanmakuController.DanmuControllerBuilder(danmakuView, this.config).build();
        danmuController.setup();

        // Here refresh() only fills the title, online count and share visibility; it releases
        // nothing.
        refresh();
        // Applies the stored mode so the danmaku area's height and the button icon match config at
        // construction.
        setDanmuMode(this.config.danmuMode);
        // Shows the label for the configured quality; if getQualityLabel returns nothing, the text
        // keeps its layout default.
        updateSource(this.config.quality);

        if (!this.config.showShare)
            findViewById(R.id.live_full_share).setVisibility(View.GONE);
	}

    /**
     * Replaces the DEFAULT callback used by back, share and the refreshUrl requests in
     * switchContent.
     */
    public void setListener(LayoutCallback listener) {
        this.listener = listener;
    }

    public ControlCallback getDanmuListener() {
        return danmuListener;
    }

    /**
     * Route, source and speak have no case of their own and reach switchContent through default.
     * The online text and the two bars take the click and do nothing, which keeps those taps out
     * of default.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                // config.backSmall decides which of the two back callbacks fires.
                if (this.config.backSmall) {
                    this.listener.onBackSmall();
                } else {
                    this.listener.onBack();
                }
                break;
            case R.id.live_full_share:
                this.toggle();
                this.listener.onShare();
                break;
            case R.id.live_full_online:
                break;
            case R.id.live_full_danmu:
                toggleDanmu();
                break;
            case R.id.live_full_top:
                break;
            case R.id.live_full_bottom:
                break;
            default:
                switchContent(id);
                break;
        }
    }

    @Override
    public void refresh() {
        String title;
        // config.title must be non-null. Titles up to 16 characters are shown whole; longer ones
        // are cut to 16 and get an ellipsis, so a 20-character title shows as its first 16
        // characters plus ...
        if (config.title.length() <= 16) {
            title = config.title;
        } else {
            title = config.title.substring(0, 16) + "...";
        }
        titleText.setText(title);

        // The count is formatted into a string resource and passed through Html.fromHtml, so
        // markup in that resource is rendered; hideOnlieText hides the whole text.
        String number = getResources().getString(R.string.live_online_number, config.totalCount);
        onlineText.setText(Html.fromHtml(number));
        onlineText.setVisibility(config.hideOnlieText ? View.GONE : View.VISIBLE);
        if (this.config.showShare) {
            findViewById(R.id.live_full_share).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.live_full_share).setVisibility(View.GONE);
        }
    }

    /**
     * Cycles open, half, closed, open. VC_DANMU_TWO or any other stored mode matches no branch, so
     * the click leaves it unchanged.
     */
    private void toggleDanmu() {
        if (config.danmuMode == ConfigVideo.VC_DANMU_OPEN) {
            setDanmuMode(ConfigVideo.VC_DANMU_HALF); // 半屏
        } else if (config.danmuMode == ConfigVideo.VC_DANMU_HALF) {
            setDanmuMode(ConfigVideo.VC_DANMU_CLOSE);
        } else if (config.danmuMode == ConfigVideo.VC_DANMU_CLOSE) {
            setDanmuMode(ConfigVideo.VC_DANMU_OPEN);
        }
    }

    /**
     * Sets the danmaku view's height, the button icon and the controller's show mode together.
     * Height starts at DisplayUtils.screenWidth: open keeps it, half halves it (1080 becomes 540),
     * VC_DANMU_TWO keeps it with show mode 2, and every other mode gets 0. The show mode stays -1
     * except for VC_DANMU_TWO, and an unknown mode also gets icon 0.
     */
    private void setDanmuMode(int mode) {
        DanmakuView danmakuView = (DanmakuView) findViewById(R.id.danmaku_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) danmakuView.getLayoutParams();

        int height = DisplayUtils.screenWidth(getContext());

        int daemuMode = -1;
        int daemuIcon = 0;

        // Stored before the checks, so even an unknown mode is written to config, and toggleDanmu
        // will then leave it unchanged.
        this.config.danmuMode = mode;
        if (mode == ConfigVideo.VC_DANMU_OPEN) {
            daemuIcon = R.drawable.live_danmu_open; // 插入

        } else if (mode == ConfigVideo.VC_DANMU_HALF) {
            height = height / 2;
            daemuIcon = R.drawable.live_danmu_half; // 半屏

        } else if (mode == ConfigVideo.VC_DANMU_TWO) {
            daemuMode = 2;// 保持显示
            daemuIcon = R.drawable.live_danmu_half;

        } else {
            // closed or unknown mode: the danmaku area takes no height
            height = 0;
            if (mode == ConfigVideo.VC_DANMU_CLOSE)
                daemuIcon = R.drawable.live_danmu_close; // 关闭
        }
        // The params object is changed in place and set again so the view lays out with the new
        // height.
        layoutParams.height = height;
        danmakuView.setLayoutParams(layoutParams);
        danmuButton.setImageResource(daemuIcon);
        danmuController.setShowMode(daemuMode);
    }

    // 更新分辨率按钮
    private void updateSource(String quality) {
        // Only the first element of the returned list is used, cast to String; a null or empty
        // list leaves the old text.
        List<Object> data = videoController.getQualityLabel(quality);
        if (data != null && data.size() > 0) {
            sourceText.setText((String) data.get(0));
        }
    }

    /**
     * Nothing happens while the inherited animating flag is set. Otherwise each click builds a new
     * panel, and the content area is emptied before it is added; an id with no case below simply
     * empties it.
     */
    private void switchContent(int id) {
        if (animating)
            return;
        View view = null;
        switch (id) {
            case R.id.live_full_route:
                routeText.setSelected(!routeText.isSelected());
                // Index 0 of the device screen size is used for portrait video and index 1
                // otherwise. The gap from routeText's right edge to that size, e.g. 1920 - 1700 =
                // 220, is handed to RouteView.
                int index = videoController.isPortraitVideo() ? 0 : 1;
                int screenWidth = DeviceInfo.getInstance().getScreenSize()[index];
                int distance = screenWidth - routeText.getRight();
                RouteView route_view = new RouteView(context, this, distance, getTopHeight(), config, videoController);
                view = route_view;
                // Held weakly so the pending refreshUrl callback does not keep a removed panel
                // alive; the callback refreshes the panel only if it still exists and is visible.
                final WeakReference<BasicView> routeRef = new WeakReference<BasicView>(route_view);
                if (config.updateUrl) {
                    listener.refreshUrl(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int flag, int errCode, String msg, JSONObject obj, Object extra) {
                            // Only flag 0 with errCode 0 counts as success; any other result
                            // leaves the panel as it was.
                            if (flag == 0 && errCode == 0) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        BasicView view = routeRef.get();
                                        if (view != null && view.getVisibility() == View.VISIBLE) {
                                            view.refresh();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            case R.id.live_full_source:
                sourceText.setSelected(!sourceText.isSelected());
                SourceView source_view = new SourceView(context, this, getTopHeight(), config, videoController);
                view = source_view;
                // Same weak-reference refresh as in the route branch, applied to the source panel.
                final WeakReference<BasicView> sourceRef = new WeakReference<BasicView>(source_view);
                if (config.updateUrl) {
                    listener.refreshUrl(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int flag, int errCode, String msg, JSONObject obj, Object extra) {
                            if (flag == 0 && errCode == 0) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        BasicView view = sourceRef.get();
                                        if (view != null && view.getVisibility() == View.VISIBLE) {
                                            view.refresh();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            case R.id.live_full_speak:
                view = new SpeakView(context, videoController);
                // Speak is the only panel that also calls toggle() when opened.
                this.toggle();
                break;
        }
        // Clearing first keeps at most one panel in the content area.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.content_layout);
        layout.removeAllViews();
        if (view != null)
            layout.addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Both bars slide by the top bar's height t over 150 ms: the top one from -t and the bottom
     * one from +t, back to rest. With t = 120 the top bar moves from -120 to 0. animListener comes
     * from the base layout.
     */
    @Override
    protected void showBars() {
        int t = getTopHeight();
        AnimatorSet animatorSet = new AnimatorSet();
        View top = findViewById(R.id.live_full_top);
        View bottom = findViewById(R.id.live_full_bottom);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(top, "translationY", -t, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottom, "translationY", t, 0);
        animatorSet.addListener(animListener);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(animator1, animator2);
        animatorSet.setDuration(150).start();
    }

    /**
     * The reverse of showBars. Only sourceText is deselected here; routeText stays selected until
     * onAutoHide.
     */
    @Override
    protected void hideBars() {
        int t = getTopHeight();
        AnimatorSet animatorSet2 = new AnimatorSet();
        View top = findViewById(R.id.live_full_top);
        View bottom = findViewById(R.id.live_full_bottom);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(top, "translationY", 0, -t);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottom, "translationY", 0, t);
        animatorSet2.addListener(animListener);
        animatorSet2.setInterpolator(new AccelerateInterpolator());
        animatorSet2.playTogether(animator1, animator2);
        animatorSet2.setDuration(150).start();
        sourceText.setSelected(false);
    }

    /**
     * Releases the danmaku controller and nulls it. The danmuListener callbacks then skip it.
     */
    @Override
    public void release() {
        if (danmuController != null) {
            danmuController.release();
            danmuController = null;
        }
    }

    /**
     * After the base handling, this clears both selection states and removes any open panel.
     */
    @Override
    protected void onAutoHide() {
        super.onAutoHide();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.content_layout);
        routeText.setSelected(false);
        sourceText.setSelected(false);
        if (layout != null)
            layout.removeAllViews();
    }

    /**
     * The height is 0 before the first layout pass; in that case the bar animations move nothing
     * and the panels get 0.
     */
    private int getTopHeight() {
        return findViewById(R.id.live_full_top).getHeight();
    }

}
