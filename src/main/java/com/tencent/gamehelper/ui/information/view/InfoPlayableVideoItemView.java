/*
 * Shows an information item as a video row that can play in place: a cover image with a play badge
 * sits over a PlayerView. Tapping either one starts muted playback, and so does scrolling the row
 * near the screen's vertical center when auto-play is on and the device is on Wi-Fi. setData
 * injects the views and builds the loader options and event binder, so it must run before setItem
 * and before the view is attached. setItem sizes both views to 16:9, reads the auto-play flag and
 * registers the scroll listener. On detach the playback position is stored, so a later start
 * resumes there. Full-screen requests open SimplePlayerActivity, which reports position and share
 * requests back through onPlayerEvent.
 */
package com.tencent.gamehelper.ui.information.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.storage.ConfigVideoStorage;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InfoUtils;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.ui.share.ShareActivity;
import com.tencent.gamehelper.ui.share.ShareProps;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.PlayerCallback;
import com.tencent.gamehelper.video.PlayerEventListener;
import com.tencent.gamehelper.video.PlayerView;
import com.tencent.gamehelper.video.SimplePlayerActivity;
import com.tencent.gamehelper.video.VideoEventDispatcher;
import com.tencent.skin.SkinThemeManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可播放视频
 */
public class InfoPlayableVideoItemView extends InfoItemView implements EventListener, PlayerEventListener {

    @InjectView(R.id.image)
    private ImageView imageView;

    @InjectView(R.id.info_playable_video)
    private PlayerView playerView;

    @InjectView(R.id.iv_video_logo)
    private ImageView videoLogo;

    private DisplayImageOptions displayOptions;

    /**
     * Target size shared by the cover image and the player. It is computed on the first
     * adjustViewSize call that finds it unset and reused for every later bind.
     */
    private int playerWidth;
    private int playerHeight;
    /**
     * Half the screen height in pixels. Auto-play triggers when the player's visible center is
     * within 2 × scrollThreshold (40dp) of it.
     */
    private int screenCenterY;
    private int scrollThreshold;
    /**
     * Reused buffers for the global visible rectangles read on every scroll callback.
     */
    private Rect playerRect;
    private Rect itemRect;

    /**
     * Set from the "isAp" key in the item's f_param; when f_param is empty or unparsable it is
     * false.
     */
    private boolean autoPlayEnabled;  //是否自动播放
    /**
     * Set once auto-play has acted during the current pass through the center band, so further
     * scroll events don't start it again. It is cleared when the row scrolls mostly out of view or
     * detaches.
     */
    private boolean playTriggered;  //是否已触发播放
    /**
     * Sampled in setItem and kept current by networkListener while attached; auto-play needs it
     * true.
     */
    private boolean onWifi;

    /**
     * Created in setData and bound without a null check in onAttachedToWindow, so setData must
     * come first.
     */
    private EventBinder eventSubscriber;

    public InfoPlayableVideoItemView(Context context) {
        super(context);

        screenCenterY = DisplayUtils.screenHeight(context) / 2;
        scrollThreshold = DisplayUtils.dipToPx(context, 20);
        playerRect = new Rect();
        itemRect = new Rect();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_info_playable_video;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.info_title;
    }

    @Override
    protected int getTimeCommentViewId() {
        return R.id.info_time_comment_view;
    }

    @Override
    public void setData(InformationListState data) {
        super.setData(data);

        ViewInjector.from(this).inject();
        // The cover and the badge share one listener, and both start playback.
        videoLogo.setOnClickListener(clickListener);
        imageView.setOnClickListener(clickListener);

        int defRes = SkinThemeManager.getInstance().getResId(43, context);
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageForEmptyUri(defRes).showImageOnFail(defRes)
                .showImageOnLoading(defRes).build();

        eventSubscriber = new EventBinder();
    }

    @Override
    public void setItem(InfoItemModel item) {
        super.setItem(item);
        // Each bind resets the row to the cover state. The player is made INVISIBLE rather than
        // GONE, so it still takes up layout space.
        imageView.setVisibility(View.VISIBLE);
        videoLogo.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.INVISIBLE);
        adjustViewSize(imageView);
        adjustViewSize(playerView);

        InformationBean information = item.information;
        ImageLoader.getInstance().displayImage(information.f_icon, imageView, displayOptions);

        // Reset before parsing so a previous item's flag can't carry over. For example, f_param
        // {"isAp":1} enables auto-play, while a missing key reads as 0 and disables it.
        autoPlayEnabled = false;
        if (!TextUtils.isEmpty(information.f_param)) {
            try {
                JSONObject param = new JSONObject(information.f_param);
                int autoPlay = param.optInt("isAp");
                autoPlayEnabled = autoPlay == 1 ? true : false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        onWifi = NetTools.getInstance().isWifi();

        toggleScrollListener(true);
    }

    @Override
    protected void onItemClick(View view) {
        // Before the base click handling, a playing or prepared player gets onHostResume. Its
        // current position is saved into its ConfigVideo record, where startPlayback later reads
        // f_seekTo as the start point.
        if (playerView != null) {
            if (playerView.isPlaying() || playerView.isPrepared()) {
                playerView.onHostResume();
                long seekTo = playerView.getCurrentPosition();
                // A position of 0 is not stored, which leaves any earlier saved position in place.
                if (seekTo > 0) {
                    ConfigVideo config = playerView.getConfig();
                    if (config != null) {
                        config.f_seekTo = seekTo;
                        ConfigVideoStorage.getInstance().addOrUpdate(config);
                    }
                }
            }
        }
        super.onItemClick(view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscriptions exist only while attached; onDetachedFromWindow unbinds them all.
        eventSubscriber.bind(EventId.ON_INFO_CHANNEL_CHANGED, this);
        eventSubscriber.bind(EventId.ON_INFO_LIST_VIDEO_PLAY, this);
        NetTools.getInstance().registerListener(networkListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Detach undoes attach: the network and scroll listeners are removed, the position is
        // saved as in onItemClick, and the player is paused and released. playTriggered is cleared
        // so auto-play can act again after the row is bound again.
        NetTools.getInstance().unregisterListener(networkListener);
        toggleScrollListener(false);
        if (playerView != null) {
            if (infoItem != null && infoItem.information != null) {
                if (playerView.isPlaying() || playerView.isPrepared()) {
                    long seekTo = playerView.getCurrentPosition();
                    if (seekTo > 0) {
                        ConfigVideo config = playerView.getConfig();
                        if (config != null) {
                            config.f_seekTo = seekTo;
                            ConfigVideoStorage.getInstance().addOrUpdate(config);
                        }
                    }
                }
            }

            playTriggered = false;
            playerView.pause();
            playerView.release();
        }

        if (eventSubscriber != null) {
            eventSubscriber.unbindAll();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onPlayerEvent(int event, int netWorkMode, final Bundle bundle) {
        // EVENT_POSITION carries the full-screen player's position back so the inline player
        // continues from the same point.
        if (event == VideoEventDispatcher.EVENT_POSITION) {
            if (bundle != null) {
                // The seek is posted through PushManager's handler, so it runs later on that
                // handler's thread rather than inside the dispatcher callback.
                final long position = bundle.getLong("position");

                if (infoItem != null && infoItem.information != null) {
                    PushManager.getInstance().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            playerView.seekTo(position);
                        }
                    });
                }
            }

        } else if (event == VideoEventDispatcher.EVENT_SHARE) {
            if (infoItem != null && infoItem.information != null) {
                PushManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            // 文章
                            InformationBean information = infoItem.information;

                            // commentSource and commentDomain come from the current channel's JSON
                            // param when those keys are present. A missing or unparsable param
                            // keeps the defaults.
                            int commentSource = 0;
                            String commentDomain = "";
                            try {
                                JSONObject param = new JSONObject(data.channel.param);
                                if (param.has("commentDomain")) {
                                    commentDomain = param.optString("commentDomain");
                                }
                                if (param.has("commentSource")) {
                                    commentSource = param.optInt("commentSource");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Share props combine the item fields, its list position and the
                            // current page and page size from data. The share screen is then
                            // opened and the share is reported with the item id.
                            ShareProps params = InfoUtils.createShareProps(context.getApplicationContext(), information.f_infoId, information.f_targetId,
                                    information.f_isRedirect, information.f_isVideo == 1, information.f_isNew, information.f_commentNum, information.f_title,
                                    information.f_subTitle, information.f_icon, information.f_channelId == -2, infoItem.position, commentSource, commentDomain,
                                    data.pageSize, data.page);
                            ShareActivity.start(context, params, 0);

                            Bundle b = new Bundle();
                            b.putLong("iInfoId", infoItem.information.f_infoId);
                            GameStatReporter.reportInfoEvent21700(params.linkUrl, params.title, params.description, b);
                        }
                    }

                });
            }
        }
    }

    private void startPlayback() {
        // Nothing happens without list state or an item with information. Playback also needs an
        // Activity context, which is used for the keep-screen-on flag and the player.
        if (data == null || infoItem == null) {
            return;
        }
        final InformationBean information = infoItem.information;
        if (information == null) {
            return;
        }

        // f_isUrl selects the URL source over the TVK source, and the same value is part of the
        // stored-position lookup.
        int playSource = information.f_isUrl ? ConfigVideo.VC_VIDEO_SOURCE_URL : ConfigVideo.VC_VIDEO_SOURCE_TVK;
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            long seekTo = 0L;
            // A stored ConfigVideo for this video supplies the resume point; without one, playback
            // starts at 0.
            ConfigVideo config = ConfigVideoStorage.getInstance().getItem(ConfigVideo.VC_VIDEO_TYPE_VOD, playSource, information.f_sVid, information.f_playUrl);
            if (config != null) {
                seekTo = config.f_seekTo;
            }
            setPlayerVisible(true);
            playerView.setFixedHeight(false);
            playerView.setLocked(true);
            playerView.setHideTop(true);
            playerView.setActivity(activity);
            playerView.setVideoId(information.f_sVid).setTitle(information.f_title).setPlayUrl(information.f_playUrl).setSource(playSource).setVideoType(ConfigVideo.VC_VIDEO_TYPE_VOD)
                    .setQuality("shd").setMute(true).setSeekTo(seekTo);

            playerView.setFullScreenListener(new PlayerCallback() {

                @Override
                public void onEnterFullScreen() {
                    // Full screen is handed to SimplePlayerActivity. This view first registers
                    // with VideoEventDispatcher to receive position and share events. It then
                    // passes a one-element JSON array holding the video id, the source flag, the
                    // URL, the current position and forcePlay, which is 1 when playing or
                    // prepared.
                    try {
                        VideoEventDispatcher.getInstance().setListener(InfoPlayableVideoItemView.this);
                        JSONArray param = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("vid", information.f_sVid);
                        jsonObject.put("sIsUrl", information.f_isUrl ? 1 : 0);
                        jsonObject.put("playUrl", information.f_playUrl);
                        jsonObject.put("seekTo", playerView.getCurrentPosition());
                        jsonObject.put("showShare", true);
                        jsonObject.put("forcePlay", playerView.isPlaying() || playerView.isPrepared() ? 1 : 0);

                        param.put(jsonObject);
                        Intent intent = new Intent(context, SimplePlayerActivity.class);
                        intent.putExtra("start", 0);
                        intent.putExtra("playInfo", param.toString());
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onExitFullScreen() {
                }

                @Override
                public void onPlay() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onComplete() {

                }
            });

            playerView.attachPlayer();
            playerView.showNetworkError();
            playerView.play();

            // Other rows receive this item's bean in eventProc, and any other row whose player is
            // playing calls onHostResume.
            EventCenter.getInstance().postEvent(EventId.ON_INFO_LIST_VIDEO_PLAY, information);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Only the cover and badge ids start playback; other views are ignored.
            switch (v.getId()) {
                case R.id.iv_video_logo:
                case R.id.image:
                    startPlayback();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 调整视频view大小
     */
    private void adjustViewSize(View v) {
        if (v != null) {
            try {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                // The size is computed once per view instance. The width is the view's measured
                // width or, before layout, the screen width minus its margins and root padding.
                // The height is 9/16 of that width plus 1dp; for example, 1080px at density 3
                // gives 607.5 + 3, which is 610px.
                if (playerWidth == 0 || playerHeight == 0) {
                    int imageWidth = v.getWidth();
                    if (imageWidth == 0) {
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        View rootView = findViewById(R.id.root_container);
                        int margin = layoutParams.leftMargin + layoutParams.rightMargin + rootView.getPaddingLeft() + rootView.getPaddingRight();
                        imageWidth = screenWidth - margin;
                    }
                    playerWidth = imageWidth;
                    playerHeight = (int) (playerWidth * 9.0f / 16.0f + DisplayUtils.dipToPx(context, 1));
                }

                if (playerHeight > 0 && playerWidth > 0) {
                    // The params are not rewritten when either dimension already matches.
                    if (playerHeight == layoutParams.height || playerWidth == layoutParams.width) return;
                    layoutParams.width = playerWidth;
                    layoutParams.height = playerHeight;
                    v.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                // Errors such as a missing root container are only logged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void eventProc(EventId id, final Object eventData) {
        switch (id) {
            case ON_INFO_CHANNEL_CHANGED: {
                // On a channel change, a playing player gets onHostResume, and the work is posted
                // to PushManager's handler.
                PushManager.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (playerView != null && playerView.isPlaying()) {
                            playerView.onHostResume();
                        }
                    }
                });
                break;
            }
            case ON_INFO_LIST_VIDEO_PLAY: {
                PushManager.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // Only a different item's bean, compared by reference, triggers
                        // onHostResume, so this row's own start event is ignored.
                        if (playerView != null && playerView.isPlaying()) {
                            if (eventData instanceof InformationBean) {
                                InformationBean information = (InformationBean) eventData;
                                if (infoItem != null) {
                                    if (infoItem.information != information) {
                                        playerView.onHostResume();
                                    }
                                }
                            }
                        }
                    }
                });
                break;
            }

            default:
                break;
        }
    }

    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Both rectangles are in global coordinates. A top or bottom edge shared by player and
            // row sends the event to the else branch.
            playerView.getGlobalVisibleRect(playerRect);
            getGlobalVisibleRect(itemRect);

            // 自动播放开启且在wifi下，播放器靠近屏幕中部时开始播放
            if (autoPlayEnabled && onWifi && playerRect.top != itemRect.top && playerRect.bottom != itemRect.bottom) {
                // For example, with a 2400px screen the center is 1200. At density 3 the band is 2
                // × 60 = 120px, so a player centered between 1080 and 1320 triggers.
                int playerCenterY = (playerRect.bottom + playerRect.top) / 2;
                if (Math.abs(playerCenterY - screenCenterY) <= scrollThreshold * 2) {
                    if (!playerView.isPlaying() && !playTriggered) {
                        // A prepared player is only made visible and given onHostPause; otherwise
                        // a full startPlayback runs.
                        if (playerView.isPrepared()) {
                            setPlayerVisible(true);
                            playerView.onHostPause();
                        } else {
                            startPlayback();
                        }
                        playTriggered = true;
                    }
                }
            } else {
                int height;
                // Visible player height is measured from the row's top. Below two thirds of
                // playerHeight, or at exactly 0, a playing player gets onHostResume and
                // playTriggered is cleared; for example, playerHeight 610 gives a limit of about
                // 407px.
                height = playerRect.bottom - itemRect.top;
                if (height < playerHeight * 2.0 / 3 || height == 0) {
                    if (playerView.isPlaying()) {
                        playerView.onHostResume();
                    }
                    playTriggered = false;
                }
            }
        }
    };

    private void toggleScrollListener(boolean enable) {
        // Nothing is registered before an item is bound. Removing before adding keeps a single
        // registration across repeated binds.
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver != null && infoItem != null) {
            if (enable) {
                viewTreeObserver.removeOnScrollChangedListener(scrollListener);
                viewTreeObserver.addOnScrollChangedListener(scrollListener);
            } else {
                viewTreeObserver.removeOnScrollChangedListener(scrollListener);
            }
        }
    }

    /**
     * 网络监听的回调
     */
    private NetTools.NetworkListener networkListener = new NetTools.NetworkListener() {
        @Override
        public void onNetworkChanged(NetTools.NetworkType type) {
            // Any network type other than WIFI disables auto-play until Wi-Fi returns.
            onWifi = (type == NetTools.NetworkType.WIFI);
        }
    };

    /**
     * 视频展示的显示隐藏
     */
    private void setPlayerVisible(boolean visible) {
        // Views change only on a real transition, so repeated calls with the same value leave them
        // untouched. Hiding brings the cover and badge back as VISIBLE and makes the player GONE.
        int visibility = playerView.getVisibility();
        if (visible) {
            if (visibility != View.VISIBLE) {
                imageView.setVisibility(View.GONE);
                videoLogo.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                imageView.setVisibility(View.VISIBLE);
                videoLogo.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.GONE);
            }
        }
    }
}
