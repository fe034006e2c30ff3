/*
 * Drives replay playback of a room as a queue of JSON-described segments, each holding a list of
 * pieces in playInfo. initialize parses the first segment, plays its current piece from seekTime
 * and schedules a request for the following segment at a random delay within the remaining play
 * time; a parsed reply is appended to the queue. playNext steps through the head's pieces, and
 * when they run out it drops the head and plays the next segment, or calls restart if no follow-up
 * has loaded. Requests and retries run on the game looper's handler, while playback is posted to
 * PushManager's handler.
 */
package com.tencent.gamehelper.video;

import android.os.Handler;

import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.VideoPlayUrlScene;
import com.tencent.gamehelper.ui.chat.LiveChatFragment;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.view.TGTToast;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求下一个视频播放地址
 */
public class VideoScheduler {
    private PlayerView playerView;
    private long roomId;
    /**
     * Requests and retry timers run on the game looper; removeCallbacks on this handler cancels a
     * pending requestTask.
     */
    private Handler handler = new Handler(DeviceInfo.getInstance().getGameLooper());
    private SegmentQueue queue;
    /**
     * Asks the server for the segment after the head, keyed by the head's lastVideo and nextTime.
     * The busy flag turns a run into a no-op while an earlier request has not answered.
     */
    private Runnable requestTask = new Runnable() {
        @Override
        public void run() {
            if (queue != null && queue.items.size() > 0 && !queue.busy) {
                queue.busy = true;

                final VideoSegment segment = queue.items.get(0);
                VideoPlayUrlScene videoScene = new VideoPlayUrlScene(roomId, segment.lastVideo, segment.nextTime);
                videoScene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object extra) {
                        // The count rises on success as well, so a loaded segment also stops
                        // scheduleNextRequest from posting again.
                        segment.retryCount++;
                        if (flag == 0 && errCode == 0) {
                            LogUtil.d("datata", "mReqRunnable success");
                            String recommend = responseJson.optString("data");
                            // Only a reply that parses into a segment marks the head loaded; a
                            // successful but unparseable reply leaves it unloaded with no retry,
                            // since only failed requests reach the retry branch.
                            if (parseVideoInfo(recommend) != null) {
                                segment.loaded = true;
                                addNext(recommend);
                            }
                        } else if (!segment.loaded && segment.retryCount < 3) {
                            // Removing any pending run first keeps a single retry queued.
                            handler.removeCallbacks(requestTask);
                            handler.postDelayed(requestTask, 1000);
                            LogUtil.d("datata", "mReqRunnable error");
                        }

                        // Cleared when the reply arrives, whatever its outcome.
                        queue.busy = false;
                    }
                });
                SceneCenter.getInstance().send(videoScene);
            }
        }
    };

    public VideoScheduler(PlayerView playerView, long roomId) {
        this.playerView = playerView;
        this.roomId = roomId;
    }

    /**
     * Starts over: a fresh queue, any pending request cancelled, and the given JSON as the only
     * segment, played from its seekTime. The follow-up request is scheduled only if parsing
     * succeeded and a head exists.
     */
    public void initialize(String videoInfo) {
        LogUtil.d("datata", "initialize");
        resetQueue();

        handler.removeCallbacks(requestTask);
        if (addVideoInfo(videoInfo) && playHead()) {
            scheduleNextRequest();
        }
    }

    /**
     * Asks for a fresh starting point keyed by the head's lastVideo, or 0 when the queue is empty,
     * with nextTime 0, and passes a successful reply to initialize. On a failed reply playback is
     * left as it is, with no request pending.
     */
    public void restart() {
        if (queue == null) {
            resetQueue();
        }
        long lastVideo = 0;
        if (queue.items.size() > 0) {
            lastVideo = queue.items.get(0).lastVideo;
        }

        LogUtil.d("datata", "restart");
        handler.removeCallbacks(requestTask);
        VideoPlayUrlScene videoScene = new VideoPlayUrlScene(roomId, lastVideo, 0);
        videoScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object extra) {
                if (flag == 0 && errCode == 0) {
                    String recommend = responseJson.optString("data");
                    initialize(recommend);
                }
            }
        });
        SceneCenter.getInstance().send(videoScene);
    }

    /**
     * Called when a piece ends. segmentIndex is advanced first, so with 3 pieces index 2 becomes 3
     * and the head is finished. A loaded head means its follow-up is already queued, so the head
     * is dropped and the follow-up plays and schedules its own request; otherwise restart fetches
     * a new start.
     */
    public void playNext() {
        if (queue == null || queue.items.size() <= 0) {
            return;
        }

        VideoSegment segment = queue.items.get(0);
        segment.segmentIndex++;
        if (segment.segmentIndex < segment.playInfo.length()) {
            playSegment(segment, 0);
        } else if (segment.loaded) {
            // Removing the head makes the queued follow-up the new head.
            queue.items.remove(0);

            if (playHead()) { //有新的请求过来了
                LogUtil.d("datata", "reqComplete = true");
                scheduleNextRequest();
            }
        } else { //没有新的请求，加载出现问题了
            LogUtil.d("datata", "reqComplete = false");
            restart();
        }
    }

    /**
     * Only cancels a pending request; the queue and a reply already in flight are left alone.
     */
    public void clear() {
        handler.removeCallbacks(requestTask);
        LogUtil.d("datata", "clear");
    }

    private void resetQueue() {
        queue = new SegmentQueue();
        queue.busy = false;
    }

    /**
     * Appends the follow-up behind the head; playNext plays it once the head's pieces run out.
     */
    private void addNext(String videoInfo) {
        if (queue != null) {
            addVideoInfo(videoInfo);
            LogUtil.d("datata", "addNext");
        }
    }

    /**
     * This expects a non-empty queue. The first request is posted at a random delay drawn from the
     * segment's remaining time, in whole seconds. For example, delayMillis 45000 gives
     * nextInt(45)*1000, which is 0 to 44000 ms. A delay below 1000 is never scaled, because only
     * values of 1000 and above reach nextInt.
     */
    private void scheduleNextRequest() {
        VideoSegment segment = queue.items.get(0);
        // Skips when the head is already loaded, has used its three attempts, or calcDelay
        // returned -1.
        if (segment.retryCount < 3 && !segment.loaded && segment.delayMillis >= 0) {
            int delay = 0;
            Random random = new Random();
            if (segment.delayMillis >= 1000) {
                // nextInt throws when its bound is 0, so a delayMillis below 1000 is not passed
                // here.
                delay = random.nextInt((int)(segment.delayMillis / 1000)) * 1000;
            }
            handler.postDelayed(requestTask, delay);
            LogUtil.d("datata", "postDelayed:" + delay);
        }
    }

    /**
     * Plays the head's current piece from the head's seekTime and reports whether a head existed.
     * The seek is applied only here; pieces reached through playNext start at 0.
     */
    private boolean playHead() {
        boolean result = false;
        if (queue.items.size() > 0) {
            VideoSegment segment = queue.items.get(0);
            playSegment(segment, segment.seekTime);
            result = true;
        }
        return result;
    }

    private boolean addVideoInfo(String videoInfo) {
        VideoSegment segment = parseVideoInfo(videoInfo);
        if (segment == null) {
            return false;
        }

        queue.items.add(segment);
        LogUtil.d("datata", "addVideoInfoToSet");
        return true;
    }

    /**
     * Builds a segment from reply JSON: video is the starting piece index, time the seek offset,
     * and lastVideo and nextTime key the next request. Missing numeric fields become 0, while text
     * that is not a JSON object or a missing or non-array playInfo yields null.
     */
    private VideoSegment parseVideoInfo(String videoInfo) {
        VideoSegment segment = null;
        try {
            segment = new VideoSegment();
            JSONObject json = new JSONObject(videoInfo);
            segment.segmentIndex = json.optInt("video");
            segment.seekTime = json.optLong("time");
            segment.lastVideo = json.optLong("lastVideo");
            segment.nextTime = json.optLong("nextTime");
            segment.playInfo = json.getJSONArray("playInfo");
            // Computed once at parse time from the starting piece and seek offset given in the
            // reply.
            segment.delayMillis = calcDelay(segment);
        } catch (JSONException e) {
            e.printStackTrace();
            segment = null;
        }
        return segment;
    }

    /**
     * This gives the remaining play time from segmentIndex onward, minus seekTime, minus 20 s,
     * clamped at 0, so the next request fires before playback ends. For example, pieces of 30000
     * and 40000 ms with seekTime 10000 give 70000-10000-20000 = 40000. It returns -1 if an entry
     * is not an object, and scheduleNextRequest then skips the request.
     */
    private long calcDelay(VideoSegment segment) {
        long result = 0;
        long total = 0;
        JSONObject json;
        JSONArray playInfo = segment.playInfo;
        for (int i = segment.segmentIndex; i < playInfo.length(); i++) {
            try {
                json = playInfo.getJSONObject(i);
                total += json.optLong("videoTime");
            } catch (JSONException e) {
                return -1;
            }
        }

        total = total - segment.seekTime;
        total -= 20000;
        if (total >= 0) {
            result = total;
        }
        return result;
    }

    /**
     * Turns the piece at segmentIndex into a source and starts it at startTime; the player view is
     * configured and started on PushManager's handler, not the calling thread. An index past the
     * end does nothing, and a piece that yields no source shows a toast and stops there.
     */
    private void playSegment(VideoSegment segment, final long startTime) {
        if (segment.segmentIndex < segment.playInfo.length()) {
            try {
                JSONObject json = segment.playInfo.getJSONObject(segment.segmentIndex);
                final VideoItem item = LiveChatFragment.parseVideoSource(json);
                if (item == null) {
                    TGTToast.showToast("获取视频源出错！");
                    return;
                }

                PushManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the source as a replay of type VC_LIVE_TYPE_REP; startPlay runs
                        // after the setters so it uses the new source.
                        playerView.setSource(item.isUrl)
                                .setUpdateUrl(item.isUpdate)
                                .setPlayUrl(item.playUrl)
                                .setVideoType(ConfigVideo.VC_LIVE_TYPE_REP)
                                .setVideoId(item.vid);
                        playerView.startPlay(startTime);
                        LogUtil.d("datata", "mPlayerView.start");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
