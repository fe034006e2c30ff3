/*
 * A feed-list cell that shows a video's cover image, start button and caption, and switches in
 * place to a muted inline player when the start button is tapped. The start button's tag holds a
 * PlayState, and onClick passes it to applyState. Each tap also posts ON_MOMENT_VIDEO_PAUSE with
 * this item's feed id. Every attached cell with a different id then shows its cover and retags its
 * button. The small player layout's full-screen button opens SimplePlayerActivity, and
 * onPlayerEvent applies the position reported back. setData resets the player only when the feed
 * id changes, and detaching releases the player and unbinds events.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.model.VideoContent;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgRegistry;
import com.tencent.gamehelper.ui.moment.view.UIMomentSmallVideoLayout;
import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.PlayerCallback;
import com.tencent.gamehelper.video.PlayerEventListener;
import com.tencent.gamehelper.video.PlayerView;
import com.tencent.gamehelper.video.SimplePlayerActivity;
import com.tencent.gamehelper.video.VideoEventDispatcher;
import com.tencent.gamehelper.video.VideoItem;
import com.tencent.gamehelper.video.uicontroller.UIBaseLayout;
import com.tencent.gamehelper.video.vicontroller.VideoController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentVideoView extends ContentBaseView<FeedItem> implements View.OnClickListener, EventListener, MsgListener, PlayerEventListener {
    @InjectView(value = R.id.video_layout)
    private ViewGroup videoLayout;
    @InjectView(value = R.id.video_view)
    private PlayerView playerView;
    @InjectView(value = R.id.video_image)
    private ImageView videoImage;
    @InjectView(value = R.id.video_mask)
    private View videoMask;
    @InjectView(value = R.id.video_start)
    private ImageView videoStart;
    @InjectView(value = R.id.video_text)
    private TextView videoText;
    private MyImageLoader imageLoader;
    private Context context;
    private MsgRegistry msgRegistry;
    private EventBinder eventDispatcher;
    private FeedItem feedItem;
    /**
     * Edge length of the video box: three normal image sizes plus two grid gaps, the width of a
     * three-column image grid.
     */
    private int videoSize;
    /**
     * Set only by the START branch of applyState; it decides whether a pause event retags the
     * button RESTART and sets forcePlay in the full-screen request.
     */
    private boolean started = false;

    public ContentVideoView(Context context) {
        super(context);
        this.context = context;
        this.eventDispatcher = new EventBinder();
        LayoutInflater.from(context).inflate(R.layout.feed_content_video_view, this, true);
        ViewInjector.from(this).inject();
        this.videoStart.setOnClickListener(this);
        this.imageLoader = MyImageLoader.getInstance(context, MyImageLoader.Type.FREQUENT);
        // For example, a 100px image size and a 10px gap give 3*100 + 2*10 = 320px.
        videoSize = context.getResources().getDimensionPixelSize(R.dimen.feed_normal_img_size) * 3 +
                context.getResources().getDimensionPixelSize(R.dimen.moment_gridview_space) * 2;
    }// end constructor

    @Override
    protected void setMsgCenter(MsgCenter msgCenter) {
        this.msgCenter = msgCenter;
        this.msgRegistry = new MsgRegistry(this.msgCenter);
        // onMessage has no cases, so every message received through this subscription is ignored.
        this.msgRegistry.subscribe(MsgId.MSG_TEST, this);
    }// end setMsgCenter

    @Override
    public void onMessage(MsgId msgId, Object param) {
        switch (msgId) {
            default:
                break;
        }
    }// end onMessage

    @Override
    public void bind(Activity activity, MsgCenter msgCenter, MomentParams state) {
        this.setMsgCenter(msgCenter);
        this.activity = activity;
        // bind does not touch the cover views, but it does reset the button to START so the next
        // tap builds the player from scratch.
        this.videoStart.setTag(PlayState.START);
        this.playerView.setVisibility(GONE);
    }// end bind

    @Override
    public void setData(FeedItem item) {
        // If the rebind is for the same feed id, only the reference is swapped, so playback and
        // cover state survive, for example on a list refresh.
        if (this.feedItem != null && this.feedItem.f_feedId == item.f_feedId) {
            this.feedItem = item;
        } else {
            this.feedItem = item;
            this.showCover();
            // A new item means a new video, so the old player is paused and released, and the cell
            // goes back to cover and START before the new content is shown.
            this.playerView.pause();
            this.playerView.release();
            this.videoStart.setTag(PlayState.START);
            this.started = false;
            // Assumes every item bound here carries a VideoContent in contentForm; any other type
            // fails the cast.
            VideoContent videoContent = (VideoContent) item.contentForm;
            resizeVideo(videoContent.width, videoContent.height);
            // The caption is hidden when the text is null or empty. Otherwise it is built by
            // appendTag on the base class loader from f_corner and the text.
            if (videoContent.text == null || TextUtils.isEmpty(videoContent.text))
                this.videoText.setVisibility(GONE);
            else {
                this.videoText.setVisibility(VISIBLE);
                this.videoText.setText(super.imageLoader.appendTag(item.f_corner, videoContent.text));
            }
            this.imageLoader.displayImage(videoContent.thumbUrl, this.videoImage, MyImageLoader.displayOptions);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_start:
                applyState((PlayState) v.getTag());
                // The event carries this cell's id so that this cell ignores it and every other
                // attached cell covers its player.
                EventCenter.getInstance().postEvent(EventId.ON_MOMENT_VIDEO_PAUSE, feedItem.f_feedId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unbindAll in onDetachedFromWindow, so only cells currently on screen react
        // to pause events.
        this.eventDispatcher.bind(EventId.ON_MOMENT_VIDEO_PAUSE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A recycled or removed cell must not keep a player running, so it gets the same reset
        // that setData applies for a new item.
        if (this.playerView != null) {
            showCover();
            this.playerView.pause();
            this.playerView.release();
            this.videoStart.setTag(PlayState.START);
            this.started = false;
        }
        if (this.eventDispatcher != null)
            this.eventDispatcher.unbindAll();
    }

    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_MOMENT_VIDEO_PAUSE:
                // Runs only for events raised by another cell. The view work is posted to the UI
                // thread with runOnUiThread.
                if ((Long) param != feedItem.f_feedId) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A playing player is tagged RESUME. A player that was started but is
                            // no longer playing is tagged RESTART. A player never started keeps
                            // its tag, normally START.
                            if (playerView.isPlaying())
                                videoStart.setTag(PlayState.RESUME);
                            else if (started)
                                videoStart.setTag(PlayState.RESTART);
                            showCover();
                        }
                    });
                }// end if
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerEvent(int event, int msg, Bundle bundle) {
        // Only position events are handled. The listener is registered just before the full-screen
        // activity opens, and the position in the bundle is sought to before onHostPause is
        // called.
        if (event == VideoEventDispatcher.EVENT_POSITION) {
            if (bundle != null) {
                long time = bundle.getLong("position");
                this.playerView.seekTo(time);
                this.playerView.onHostPause();
            }// end if
        }
    }

    /**
     * START attaches, configures and plays from scratch. RESTART resumes the attached player,
     * muted. RESUME shows the player and calls onHostPause.
     */
    public enum PlayState {START, RESTART, RESUME}

    private void resizeVideo(int videoWidth, int videoHeight) {
        // A zero or negative dimension leaves the current layout untouched.
        if (videoWidth > 0 && videoHeight > 0) {
            int newVideoWidth;
            int newVideoHeight;
            // Landscape keeps width at videoSize with 16:9 height, so 320 gives 320x180. Portrait
            // and square get height 320 and width 180. The source's own ratio is not used beyond
            // picking the branch.
            if (videoWidth > videoHeight) { //横屏（宽大于高）
                newVideoWidth = videoSize;
                newVideoHeight = Math.round(newVideoWidth * 1.0f / 16 * 9);
            } else {
                newVideoHeight = videoSize;
                newVideoWidth = Math.round(newVideoHeight * 1.0f / 16 * 9);
            }
            // The container and the player get the same size, so the cover and the player occupy
            // identical bounds.
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)videoLayout.getLayoutParams();
            containerParams.width = newVideoWidth;
            containerParams.height = newVideoHeight;
            videoLayout.setLayoutParams(containerParams);
            RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams)playerView.getLayoutParams();
            playerParams.width = newVideoWidth;
            playerParams.height = newVideoHeight;
            playerView.setLayoutParams(playerParams);
        }
    }

    private void applyState(PlayState playState) {
        switch (playState) {
            case START:
                // The player is configured first: activity, completion listener, video type and
                // small-layout factory. Only then is attachPlayer called, followed by sizing and
                // source setup before play.
                this.playerView.setActivity(this.activity);
                registerPlayerListener();
                this.playerView.setVideoType(ConfigVideo.VC_VIDEO_TYPE_REP);
                setLayoutFactory();
                this.playerView.attachPlayer();
                VideoContent content = (VideoContent) feedItem.contentForm;
                VideoItem videoItem = content.videoInfo;
                resizeVideo(content.width, content.height);
                showPlayer();
                setPlayInfo(videoItem);
                this.playerView.play();
                // Every start and restart is muted right after the play or resume call.
                this.playerView.setPlayerMuted(true);
                started = true;
                break;
            case RESTART:
                showPlayer();
                this.playerView.resume();
                this.playerView.setPlayerMuted(true);
                break;
            case RESUME:
                showPlayer();
                this.playerView.onHostPause();
                break;
            default:
                break;
        }
    }

    private void setPlayInfo(VideoItem videoItem) {
        // Copies the source flag, update flag, URL, video id and rotation from the VideoItem onto
        // the player in one builder chain.
        this.playerView.setSource(videoItem.isUrl).setUpdateUrl(videoItem.isUpdate).setPlayUrl(videoItem.playUrl).setVideoId(videoItem.vid).setVideoRotation(videoItem.rotation);
    }

    private void registerPlayerListener() {
        this.playerView.setFullScreenListener(new PlayerCallback() {
            @Override
            public void onVideoPrepared() {

            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoComplete() {
                // On completion, the tag becomes RESTART and the cover returns. This work is
                // posted through PushManager's handler rather than run inside the player callback.
                PushManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        videoStart.setTag(PlayState.RESTART);
                        showCover();
                    }
                });
            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoError() {

            }
        });
    }

    /**
     * showPlayer and showCover are exact opposites: the cover image, mask and start button are
     * visible only while the player is gone.
     */
    private void showPlayer() {
        videoImage.setVisibility(GONE);
        videoMask.setVisibility(GONE);
        videoStart.setVisibility(GONE);
        playerView.setVisibility(VISIBLE);
    }

    private void showCover() {
        videoImage.setVisibility(VISIBLE);
        videoMask.setVisibility(VISIBLE);
        videoStart.setVisibility(VISIBLE);
        playerView.setVisibility(GONE);
    }

    private void setLayoutFactory() {
        PlayerView.LayoutFactory layoutFactory = new PlayerView.LayoutFactory() {
            @Override
            public UIBaseLayout createLayout(Context context, ConfigVideo configVideo, final VideoController controller) {
                UIMomentSmallVideoLayout uiSmallVideoLayout = new UIMomentSmallVideoLayout(context, configVideo, controller);
                uiSmallVideoLayout.setFullScreenCallback(new Callback() {
                    @Override
                    public void callback(Object... objects) {
                        // Nothing happens if the item has no VideoContent or no videoInfo. A
                        // JSONException is only printed, and the activity is not launched.
                        try {
                            VideoContent content = (VideoContent) feedItem.contentForm;
                            if (content != null) {
                                VideoItem videoItem = content.videoInfo;
                                if (videoItem != null) {
                                    // This cell becomes the VideoEventDispatcher listener, so the
                                    // position reported back arrives in onPlayerEvent.
                                    playerView.onHostResume();
                                    VideoEventDispatcher.getInstance().setListener(ContentVideoView.this);
                                    // playInfo is a one-element JSON array. forcePlay is 1 only if
                                    // this cell started playback, and seekTo passes the current
                                    // inline position so full screen can continue from there.
                                    JSONArray array = new JSONArray();
                                    JSONObject object = new JSONObject();
                                    object.put("vid", videoItem.vid);
                                    object.put("sIsUrl", videoItem.isUrl);
                                    object.put("playUrl", videoItem.playUrl);
                                    object.put("forcePlay", started ? 1 : 0);
                                    object.put("seekTo", playerView.getCurrentPosition()); // 时间seek
                                    object.put("rotation", videoItem.rotation); // 方向
                                    object.put("showShare", false);
                                    array.put(object);
                                    Intent intent = new Intent(ContentVideoView.this.context, SimplePlayerActivity.class);
                                    intent.putExtra("start", 0);
                                    intent.putExtra("width", content.width);
                                    intent.putExtra("height", content.height);
                                    intent.putExtra("playInfo", array.toString());
                                    ContentVideoView.this.context.startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return uiSmallVideoLayout;
            }
        };
        playerView.setLayoutFactory(layoutFactory);
    }
}// end class
