/*
 * Drives the platform android.media.MediaPlayer behind the IPlayerBase interface and keeps its own
 * PlayerState machine alongside it. Public calls such as openByUrl, start, pause, seek and
 * stopSync update that state on the caller's thread. They then post numbered messages to an
 * EventHandler on a HandlerThread that is created for each open, and that thread does the actual
 * MediaPlayer work. Player listeners turn platform callbacks into state changes and into numbered
 * messages for callbackHandler. Errors, completion and timeouts are sent as message 6 into
 * handleResetAndRelease, which releases the player and forwards the code. Scheduled tasks poll the
 * position every 400 ms and watch for stalls and prepare timeouts, and
 * PlayerConfig.system_player_set_surface_on_open decides whether the surface is bound before
 * prepare or at start.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.render.ReleaseHelper;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ParamConverter;
import com.tencent.qqlive.mediaplayer.utils.ThreadPools;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SystemMediaPlayerManager implements IPlayerBase {
    /**
     * Target in ms of the latest handleSeek. getCurrentPosition reports it while in a seeking
     * state. Because the field is static, every instance of this class reads and writes the same
     * value.
     */
    private static long seekTarget = 0;
    /**
     * Position seen at the last buffer check. checkBuffering compares each fourth tick against it
     * to detect a stall, and onSeekComplete and the buffer-check task reset it. Like seekTarget,
     * it is static and shared by all instances.
     */
    static long lastBufferCheckPosition = 0;
    /**
     * Set when a seek that began in STARTED completes. The next stalled tick in checkBuffering is
     * then ignored once, and the flag is cleared instead of raising buffering start.
     */
    static boolean bufferCheckSkipped = false;
    private final String logTag = "MediaPlayerMgr";
    private final String sourceFileName = "SystemMediaPlayer.java";
    /**
     * Receives outward notifications: what 2 for prepared, 1 for seek complete, 3 for video size,
     * 21, 22 and 23 for buffering and rendering, and an error or completion code as what.
     * handleStop clears it, and so does handleResetAndRelease once it has forwarded a code, so
     * later notifications are dropped.
     */
    Handler callbackHandler = null;
    private Context context;
    MediaPlayer mediaPlayer;
    private Map<String, String> headers;
    /**
     * Several checks compare ordinals, for example onInfo only acts between PREPARED and STOPPED.
     * Reordering the PlayerState constants would change those checks.
     */
    IPlayerBase.PlayerState state;
    private String url;
    private String[] backupUrls;
    /**
     * Start offset in ms given to openByUrl, or a mode-2 seek made before the player was prepared.
     * onPrepared seeks to it, and getCurrentPosition reports it while PREPARED.
     */
    int startPosition = 0;
    /**
     * End trim in ms. checkBuffering ends playback once baseDuration minus position minus this
     * value is at most 100.
     */
    long skipEndMs = 0;
    /**
     * Recreated by each openByUrl and quit by handleResetAndRelease. eventHandler is bound to its
     * looper, so every numbered message runs on this thread.
     */
    private HandlerThread playerThread = null;
    EventHandler eventHandler = null;
    /**
     * Main-looper handler used for work that touches the view. The class only posts Runnables to
     * it, so its handleMessage switch is not reached through it.
     */
    private Handler mainHandler = null;
    private SparseArray<String> extraParams;
    /**
     * While true, onError releases and reopens from lastSeekPosition instead of reporting the
     * error. setDisplay sets it for 1000 ms, and openByUrl and handleResetAndRelease clear it.
     */
    private boolean reopenOnError = false;
    /**
     * Duration in ms from the player. It stays 0 until startPlayer, handleGetProfile or a lazy
     * refresh reads it.
     */
    int baseDuration = 0;
    int currentPosition = 0;
    private int lastPosition = 0;
    /**
     * Last seek target, moved forward by checkBuffering as playback progresses in small steps.
     * pause freezes the position at it, and onError uses it as the resume point and the reported
     * position.
     */
    long lastSeekPosition = 0;
    /**
     * System position read on the previous check tick. checkBuffering uses it to accept steady
     * progress that has drifted far from lastSeekPosition.
     */
    long previousPosition = 0;
    private long pausedPosition = 0;
    /**
     * Counts position-check ticks. With the 400 ms period, the skip-end and buffer logic runs on
     * every fourth tick, that is every 1600 ms.
     */
    int tickCounter = 0;
    /**
     * True when openByUrl gets a start position above zero. The first onSeekComplete then reports
     * startPosition and does not send what 1 for that startup seek.
     */
    private boolean startSeekPending = false;
    /**
     * openByUrl creates a fresh one each time. stopSync blocks in acquire until handleStop or
     * EventHandler calls release.
     */
    ReleaseHelper releaseHelper = null;
    volatile boolean released = false;
    private boolean outputMuted = false;
    private boolean looping = false;
    private float audioGain = 1.0f;
    /**
     * Each of these lock objects guards one task field, so that the schedule and cancel pairs
     * never leave two tasks of the same kind pending.
     */
    private Object preparingLock = new Object();
    private Object noDataCheckLock = new Object();
    private Object bufferingLock = new Object();
    private Object bufferCheckLock = new Object();
    private Object positionCheckLock = new Object();
    private Object stopTimerLock = new Object();
    /**
     * Set once the reported position first differs from startPosition after start(). Setting it
     * also ends autoSeeking, and the start-time auto-seek nudge is skipped when it is already
     * true.
     */
    boolean positionAdvanced = false;
    /**
     * These three flags defer work until the view's surface exists. viewCallBack clears the flag
     * it acts on and runs the matching step.
     */
    private boolean startWhenSurfaceReady = false;
    private boolean updateViewWhenSurfaceReady = false;
    private boolean openWhenSurfaceReady = false;
    /**
     * True while the start-time nudge seek is in flight. getCurrentPosition then keeps reporting
     * the previous value, not the nudge target.
     */
    boolean autoSeeking = false;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int bufferPercent = 0;
    /**
     * Set by reportEvent key 3 when the value is 1 or 2. It turns off buffer detection by
     * position.
     */
    private boolean bufferByPositionDisabled = false;
    /**
     * Duration from an outside source, with -1 meaning unset. onCompletion uses it when
     * getDuration is negative, and handleSeek uses it when baseDuration is not positive.
     */
    private long cgiDuration = -1;
    /**
     * Prepare timeout, buffer-stall timeout and no-data delay in ms. reportEvent keys 46 and 44
     * change them, and each new value applies only to tasks scheduled afterwards.
     */
    private int preparingTimeoutMs = PlayerConfig.time_interval_checkpreparing;
    private int bufferCheckDelayMs = 12000;
    private int seekRetryDelayMs = 10000;

    /**
     * Position when buffering was announced. The buffer-check task compares the current position
     * against it, and handleSeek moves it to a new target while buffering.
     */
    private long bufferStartPosition = 0L;
    private IVideoViewBase videoView;
    /**
     * Surface wrapped around the last SurfaceTexture render object. setTextureSurface releases it
     * when a different one replaces it.
     */
    private Surface textureSurface = null;
    /**
     * Whether a buffering start has been announced and not yet ended. The onInfo, checkBuffering,
     * handleSeek and timer paths read and write it.
     */
    boolean buffering = false;

    /**
     * On surface creation only one deferred action runs, in the priority open, then start, then
     * view update. The flag is cleared before posting, so a later creation does not repeat it, and
     * each action runs on the main thread after 50 ms.
     */
    private IVideoViewBase.IVideoViewCallBack viewCallBack = new IVideoViewBase.IVideoViewCallBack() {
        public void onSurfaceCreated(Object renderTarget) {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "onSurfaceCreated, mIsNeedStartWhenSurfaceCreated: " + SystemMediaPlayerManager.this.startWhenSurfaceReady + ", needupdateview: " + SystemMediaPlayerManager.this.updateViewWhenSurfaceReady);

            if (SystemMediaPlayerManager.this.openWhenSurfaceReady) {
                SystemMediaPlayerManager.this.openWhenSurfaceReady = false;
                SystemMediaPlayerManager.this.mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        SystemMediaPlayerManager.this.openAndPreparedWithSurface();
                    }
                }, 50L);
            } else if (SystemMediaPlayerManager.this.startWhenSurfaceReady) {
                SystemMediaPlayerManager.this.startWhenSurfaceReady = false;
                SystemMediaPlayerManager.this.mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            SystemMediaPlayerManager.this.start();
                        } catch (Exception e) {
                            Logger.logException("MediaPlayerMgr", e);
                        }
                    }
                }, 50L);
            } else if (SystemMediaPlayerManager.this.updateViewWhenSurfaceReady) {
                SystemMediaPlayerManager.this.updateViewWhenSurfaceReady = false;
                SystemMediaPlayerManager.this.mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        SystemMediaPlayerManager.this.setDisplay(SystemMediaPlayerManager.this.videoView);
                    }
                }, 50L);
            }

        }

        public void onSurfaceChanged(Object renderTarget) {
        }

        public void onSurfaceDestory(Object renderTarget) {
        }
    };
    /**
     * Acts only in PREPARING. It cancels the prepare timeout, moves to PREPARED and asks the
     * player thread for size and duration through message 7, then applies the pending start seek
     * and mute before notifying what 2.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            if (PlayerState.PREPARING != SystemMediaPlayerManager.this.state) {
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "onPrepared() is called in a wrong situation, mState=" + SystemMediaPlayerManager.this.state);
            } else {
                SystemMediaPlayerManager.this.cancelPrepareTimeout();
                SystemMediaPlayerManager.this.state = PlayerState.PREPARED;
                if (null != SystemMediaPlayerManager.this.eventHandler) {
                    Message msg = Message.obtain(SystemMediaPlayerManager.this.eventHandler);
                    msg.what = 7;
                    msg.sendToTarget();
                }

                int duration = SystemMediaPlayerManager.this.mediaPlayer != null ? SystemMediaPlayerManager.this.mediaPlayer.getDuration() : 0;
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "onPrepared() , mStartPosition=" + SystemMediaPlayerManager.this.startPosition + ", duration: " + duration);
                // Sizing here is limited to surface-on-open mode; in the other mode start() sizes
                // the view after binding the surface.
                if (SystemMediaPlayerManager.this.videoView != null && SystemMediaPlayerManager.this.videoWidth > 0 && SystemMediaPlayerManager.this.videoHeight > 0 && PlayerConfig.system_player_set_surface_on_open) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        SystemMediaPlayerManager.this.mainHandler.post(new Runnable() {
                            public void run() {
                                if (SystemMediaPlayerManager.this.videoView != null) {
                                    SystemMediaPlayerManager.this.videoView.setFixedSize(SystemMediaPlayerManager.this.videoWidth, SystemMediaPlayerManager.this.videoHeight);
                                }

                            }
                        });
                    } else {
                        SystemMediaPlayerManager.this.videoView.setFixedSize(SystemMediaPlayerManager.this.videoWidth, SystemMediaPlayerManager.this.videoHeight);
                    }
                }

                // startSeekPending, set by openByUrl, makes onSeekComplete keep startPosition and
                // skip what 1 for this seek. A seek failure is only logged.
                if (SystemMediaPlayerManager.this.startPosition > 0) {
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "onPrepared(), and seekto:" + SystemMediaPlayerManager.this.startPosition);
                    try {
                        mp.seekTo(SystemMediaPlayerManager.this.startPosition);
                    } catch (Exception e) {
                        Logger.logException("MediaPlayerMgr", e);
                    }

                    SystemMediaPlayerManager.this.currentPosition = SystemMediaPlayerManager.this.startPosition;
                }

                // Re-applies a mute that setOutputMute stored while no player existed.
                if (SystemMediaPlayerManager.this.outputMuted) {
                    mp.setVolume(0.0F, 0.0F);
                    SystemMediaPlayerManager.this.outputMuted = true;
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "onPrepared, setOutputMute, true");
                }

                if (SystemMediaPlayerManager.this.callbackHandler != null) {
                    SystemMediaPlayerManager.this.callbackHandler.sendEmptyMessage(2);
                }
            }

        }
    };
    /**
     * Completion is accepted only in PREPARED, STARTED, PAUSED or a seeking state. A normal finish
     * sends message 6 with obj 0, and handleResetAndRelease then stops and releases the player and
     * notifies what 0.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "onCompletion(),mState=" + SystemMediaPlayerManager.this.state + ", position: " + SystemMediaPlayerManager.this.currentPosition+ "duration:" + SystemMediaPlayerManager.this.getDuration());
            if (PlayerState.PREPARED != SystemMediaPlayerManager.this.state && PlayerState.STARTED != SystemMediaPlayerManager.this.state && PlayerState.PAUSED != SystemMediaPlayerManager.this.state && PlayerState.STARTED_SEEKING != SystemMediaPlayerManager.this.state && PlayerState.PAUSED_SEEKING != SystemMediaPlayerManager.this.state) {
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "onCompletion() is called in a wrong situation, mState=" + SystemMediaPlayerManager.this.state);
            } else {
                long systemDuration = getDuration();
                if (systemDuration < 0L) {
                    systemDuration = cgiDuration;
                }
                // Early-completion check. systemDuration comes from getDuration(), which
                // returns baseDuration, or from cgiDuration when that is negative. If more than
                // on_completion_threshold remains after getCurrentPosition(), completion is reported
                // as error 1015 with the position in arg1.
                if (getCurrentPosition() > PlayerConfig.on_completion_threshold && systemDuration > 0L && systemDuration - getCurrentPosition() > PlayerConfig.on_completion_threshold) {
                    // The state ordinal and position travel in arg2 and arg1. For example, with
                    // duration 600000, position 300000 and a threshold of 5000, the 300000 still
                    // remaining exceeds the threshold, so code 1015 is reported at 300000.
                    int currentState = SystemMediaPlayerManager.this.state.ordinal();
                    if (SystemMediaPlayerManager.this.eventHandler != null) {
                        Message msg = Message.obtain(SystemMediaPlayerManager.this.eventHandler);
                        msg.what = 6;
                        msg.arg1 = (int)SystemMediaPlayerManager.this.getCurrentPosition();
                        msg.arg2 = currentState;
                        msg.obj = 1015;
                        msg.sendToTarget();
                    }
                } else if (null != SystemMediaPlayerManager.this.eventHandler) {
                    Message msg = Message.obtain(SystemMediaPlayerManager.this.eventHandler);
                    msg.what = 6;
                    msg.obj = 0;
                    msg.sendToTarget();
                }
            }

        }
    };
    /**
     * Stops the buffer-check timer, converts the platform codes into one code, then either reports
     * it or reopens. Returning true marks the error as handled, so MediaPlayer does not go on to
     * call onCompletion.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "OnError: mState= " + SystemMediaPlayerManager.this.state + " what = " + what + " extra = " + extra
                    + ", position: " + SystemMediaPlayerManager.this.lastSeekPosition);
            SystemMediaPlayerManager.this.stopBufferCheckTimer();
            int currentState = SystemMediaPlayerManager.this.state.ordinal();
            // The reported position is the last seek or progress point, not a fresh query of a
            // player that may be failing.
            int currentPosition = (int)SystemMediaPlayerManager.this.lastSeekPosition;
            int errorReturned;
            // MEDIA_ERROR_UNKNOWN and unlisted what values map to 1000, SERVER_DIED maps to 1011
            // and NOT_VALID_FOR_PROGRESSIVE_PLAYBACK maps to 1008.
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    errorReturned = 1000;
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    errorReturned = 1011;
                    break;
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    errorReturned = 1008;
                    break;
                default:
                    errorReturned = 1000;
            }

            // The extra code, when recognised, takes precedence over the what code.
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    errorReturned = 1007;
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    errorReturned = 1006;
                    break;
                // These two raw values share 1016 with MEDIA_ERROR_IO and MEDIA_ERROR_TIMED_OUT.
                // An unlisted extra keeps the code from the what switch.
                case -1005:
                case MediaPlayer.MEDIA_ERROR_IO:
                case -1003:
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    errorReturned = 1016;
                    break;
                default:
                    break;
            }

            // Reported path: message 6 carries the code to handleResetAndRelease, which skips
            // mediaPlayer.stop() for codes outside 0, 1009, 1001 and 1002 and forwards what equal
            // to the code. For example, SERVER_DIED at position 42000 in STARTED reaches the
            // callback as what 1011, arg1 42000.
            if (!SystemMediaPlayerManager.this.reopenOnError) {
                if (SystemMediaPlayerManager.this.eventHandler != null) {
                    Message msg = Message.obtain(SystemMediaPlayerManager.this.eventHandler);
                    msg.what = 6;
                    msg.arg1 = currentPosition;
                    msg.arg2 = currentState;
                    msg.obj = errorReturned;
                    msg.sendToTarget();
                }
            } else {
                // Reopen path: the old player is released first. The state is put back to IDLE,
                // because openByUrl throws in any state other than IDLE or STOPPED.
                SystemMediaPlayerManager.this.handleResetAndRelease(null);
                SystemMediaPlayerManager.this.state = PlayerState.IDLE;
                // handleResetAndRelease set mediaPlayer to null, so a new instance is needed.
                // Passing it a null message keeps callbackHandler set for the reopened session.
                SystemMediaPlayerManager.this.mediaPlayer = new MediaPlayer();

                try {
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "reopen systemplayer, position: " + currentPosition);
                    // The reopen resumes from lastSeekPosition and keeps the same skip-end value.
                    // openByUrl clears reopenOnError, so one error triggers at most one
                    // reopen.
                    SystemMediaPlayerManager.this.openByUrl(SystemMediaPlayerManager.this.url, SystemMediaPlayerManager.this.backupUrls, (long)currentPosition, SystemMediaPlayerManager.this.skipEndMs);
                } catch (Exception e) {
                    // A reopen that throws is reported as 1000 with the same position and state.
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "OnError," + e.toString());
                    if (SystemMediaPlayerManager.this.eventHandler != null) {
                        Message msg = Message.obtain(SystemMediaPlayerManager.this.eventHandler);
                        msg.what = 6;
                        msg.arg1 = currentPosition;
                        msg.arg2 = currentState;
                        msg.obj = 1000;
                        msg.sendToTarget();
                    }
                }
            }

            return true;
        }
    };
    /**
     * Maps MEDIA_INFO codes to 23 for rendering start, 21 for buffering start and 22 for buffering
     * end, and 20 for anything else. Buffering start and end are acted on only when buffer
     * detection by position is off and the state lies strictly between PREPARED and STOPPED.
     */
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "onInfo, what: " + what + ", extra: " + extra);
            int errorReturned;
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    errorReturned = 23;
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    errorReturned = 21;
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    errorReturned = 22;
                    break;
                default:
                    errorReturned = 20;
            }

            if (21 == errorReturned && !SystemMediaPlayerManager.this.isBufferCheckByPosition() && SystemMediaPlayerManager.this.state.ordinal() > PlayerState.PREPARED.ordinal() && SystemMediaPlayerManager.this.state.ordinal() < PlayerState.STOPPED.ordinal()) {
                SystemMediaPlayerManager.this.buffering = true;
                // Starts a timeout task that runs after bufferCheckDelayMs unless buffering end
                // cancels it first.
                SystemMediaPlayerManager.this.startBufferingStart();
            } else if (22 == errorReturned && !SystemMediaPlayerManager.this.isBufferCheckByPosition() && SystemMediaPlayerManager.this.state.ordinal() > PlayerState.PREPARED.ordinal() && SystemMediaPlayerManager.this.state.ordinal() < PlayerState.STOPPED.ordinal()) {
                SystemMediaPlayerManager.this.buffering = false;
                SystemMediaPlayerManager.this.cancelBufferingStart();
            }

            // Code 20 is never forwarded. In position mode only 23 passes, because checkBuffering
            // and the seek paths then raise 21 and 22 themselves.
            if (SystemMediaPlayerManager.this.callbackHandler != null && errorReturned != 20) {
                if (!SystemMediaPlayerManager.this.isBufferCheckByPosition()) {
                    if (21 == errorReturned || 22 == errorReturned) {
                        if (SystemMediaPlayerManager.this.state.ordinal() > PlayerState.PREPARED.ordinal() && SystemMediaPlayerManager.this.state.ordinal() < PlayerState.STOPPED.ordinal()) {
                            SystemMediaPlayerManager.this.callbackHandler.sendEmptyMessage(errorReturned);
                        }
                    } else {
                        SystemMediaPlayerManager.this.callbackHandler.sendEmptyMessage(errorReturned);
                    }
                } else if (23 == errorReturned) {
                    SystemMediaPlayerManager.this.callbackHandler.sendEmptyMessage(errorReturned);
                }
            }

            return true;
        }
    };
    /**
     * Updates the position, then finishes the seek transition: PAUSED_SEEKING becomes PAUSED with
     * the position frozen, and STARTED_SEEKING becomes STARTED. In position mode it also ends the
     * buffering that handleSeek announced. A completion in any other state only logs.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(MediaPlayer mp) {
            if (SystemMediaPlayerManager.this.mediaPlayer != null) {
                // Captured before the flag is cleared, so the later what-1 check still knows this
                // was the startup seek.
                boolean pendingBySeekStartPosition = SystemMediaPlayerManager.this.startSeekPending;
                if (SystemMediaPlayerManager.this.startSeekPending) {
                    SystemMediaPlayerManager.this.startSeekPending = false;
                    SystemMediaPlayerManager.this.currentPosition = SystemMediaPlayerManager.this.startPosition;
                } else {
                    SystemMediaPlayerManager.this.currentPosition = (int)SystemMediaPlayerManager.this.getCurrentPosition();
                }

                if (PlayerState.PAUSED_SEEKING != SystemMediaPlayerManager.this.state && PlayerState.STARTED_SEEKING != SystemMediaPlayerManager.this.state && PlayerState.PREPARED != SystemMediaPlayerManager.this.state) {
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "onSeekComplete() is called in a wrong situation, mState=" + SystemMediaPlayerManager.this.state + ", position:" + SystemMediaPlayerManager.this.currentPosition);
                } else {
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "onSeekComplete(), and position:" + SystemMediaPlayerManager.this.currentPosition);
                    // Resets the stall baseline to the post-seek position so that the next check
                    // tick does not compare against the pre-seek value.
                    SystemMediaPlayerManager.lastBufferCheckPosition = SystemMediaPlayerManager.this.getCurrentPosition();
                    if (PlayerState.PAUSED_SEEKING == SystemMediaPlayerManager.this.state) {
                        if (SystemMediaPlayerManager.this.isBufferCheckByPosition()) {
                            SystemMediaPlayerManager.this.buffering = false;
                            SystemMediaPlayerManager.this.stopBufferCheckTimer();
                            if (SystemMediaPlayerManager.this.callbackHandler != null) {
                                SystemMediaPlayerManager.this.callbackHandler.sendEmptyMessage(22);
                            }
                        }

                        SystemMediaPlayerManager.this.pausedPosition = (long)SystemMediaPlayerManager.this.currentPosition;
                        SystemMediaPlayerManager.this.state = PlayerState.PAUSED;
                    } else if (PlayerState.STARTED_SEEKING == SystemMediaPlayerManager.this.state) {
                        if (SystemMediaPlayerManager.this.isBufferCheckByPosition()) {
                            SystemMediaPlayerManager.this.buffering = false;
                            SystemMediaPlayerManager.this.stopBufferCheckTimer();
                            if (SystemMediaPlayerManager.this.callbackHandler != null) {
                                SystemMediaPlayerManager.this.callbackHandler.sendEmptyMessage(22);
                            }
                        }

                        // After a seek in STARTED, the next stalled check tick is consumed by this
                        // flag rather than announcing buffering.
                        SystemMediaPlayerManager.bufferCheckSkipped = true;
                        SystemMediaPlayerManager.this.state = PlayerState.STARTED;
                    }

                    // what 1 goes out for user seeks only, not for the startup seek or seeks
                    // completed while still PREPARED.
                    if (SystemMediaPlayerManager.this.callbackHandler != null && !pendingBySeekStartPosition && PlayerState.PREPARED != SystemMediaPlayerManager.this.state) {
                        SystemMediaPlayerManager.this.callbackHandler.sendEmptyMessage(1);
                    }
                }
            }

        }
    };
    /**
     * Stored percent is read by getBufferProgress, getBufferPercent and getBufferedPosition.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            SystemMediaPlayerManager.this.bufferPercent = percent;
        }
    };
    /**
     * Stores the new size and resizes the view only outside IDLE, INITIALIZED and STOPPED and only
     * for positive sizes. In PREPARING and PREPARED it resizes only in surface-on-open mode, since
     * start() sizes the view in the other mode. It then sends what 3 with width and height when a
     * callback handler is set.
     */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
            SystemMediaPlayerManager.this.videoWidth = videoWidth;
            SystemMediaPlayerManager.this.videoHeight = videoHeight;
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "onVideoSizeChanged(), width:" + videoWidth + " height:" + videoHeight + ", system player state:" + SystemMediaPlayerManager.this.state);
            if (SystemMediaPlayerManager.this.videoView != null && SystemMediaPlayerManager.this.state != PlayerState.IDLE && SystemMediaPlayerManager.this.state != PlayerState.INITIALIZED && SystemMediaPlayerManager.this.state != PlayerState.STOPPED && SystemMediaPlayerManager.this.videoWidth > 0 && SystemMediaPlayerManager.this.videoHeight > 0) {
                if (PlayerConfig.system_player_set_surface_on_open || SystemMediaPlayerManager.this.state != PlayerState.PREPARING && SystemMediaPlayerManager.this.state != PlayerState.PREPARED) {
                    // The callback may arrive off the main thread, so setFixedSize is posted to
                    // mainHandler. The view is re-checked there because it may have been swapped
                    // out meanwhile.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        SystemMediaPlayerManager.this.mainHandler.post(new Runnable() {
                            public void run() {
                                if (SystemMediaPlayerManager.this.videoView != null) {
                                    SystemMediaPlayerManager.this.videoView.setFixedSize(SystemMediaPlayerManager.this.videoWidth, SystemMediaPlayerManager.this.videoHeight);
                                }

                            }
                        });
                    } else {
                        SystemMediaPlayerManager.this.videoView.setFixedSize(SystemMediaPlayerManager.this.videoWidth, SystemMediaPlayerManager.this.videoHeight);
                    }
                }
            }

            try {
                if (SystemMediaPlayerManager.this.callbackHandler != null) {
                    Message m = new Message();
                    m.what = 3;
                    m.arg1 = videoWidth;
                    m.arg2 = videoHeight;
                    SystemMediaPlayerManager.this.callbackHandler.sendMessage(m);
                }
            } catch (Exception e) {
                Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", e.toString());
            }

        }
    };

    /**
     * Handles for the scheduled checks and the stop timer. Each is set by its start method and
     * cleared by its cancel method under its own lock.
     */
    private Future<?> noDataCheckTask = null;
    private Future<?> prepareTimeoutTask = null;
    private Future<?> bufferCheckTask = null;
    private Future<?> positionCheckTask = null;
    private Timer stopCheckTimer = null;
    private Future<?> bufferingStartTask = null;

    /**
     * A null handler is only logged, and outward notifications are then dropped by the null
     * checks. The MediaPlayer is created here, but listeners and the data source are attached
     * later by the open methods.
     */
    public SystemMediaPlayerManager(Context context, Handler handler, IVideoViewBase videoView) {
        if (null == handler) {
            Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "SystemMediaPlayer handler is null");
        }

        this.state = PlayerState.IDLE;
        this.videoView = videoView;
        this.callbackHandler = handler;
        this.context = context;
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            this.mainHandler = new EventHandler(mainLooper);
        } else {
            Looper curLooper = Looper.myLooper();
            if (curLooper != null) {
                Looper.prepare();
                this.mainHandler = new EventHandler(curLooper);
                Looper.loop();
            } else {
                Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "MediaPlayerManager, mEventHandler is NULL");
                this.mainHandler = null;
            }
        }

        this.mediaPlayer = new MediaPlayer();
    }

    /**
     * Binds a SurfaceHolder, Surface or SurfaceTexture render target on the player thread. It is
     * ignored in STOPPED, does nothing before openByUrl creates eventHandler, and ignores any
     * other target type as well as a null view or player.
     */
    public void setSurface(final Object renderTarget) {
        if (PlayerState.STOPPED == this.state) {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "setDisplay in STOPPED, ignore");
        } else if (this.eventHandler != null) {
            this.eventHandler.post(new Runnable() {
                public void run() {
                    if (SystemMediaPlayerManager.this.mediaPlayer != null && renderTarget != null && SystemMediaPlayerManager.this.videoView != null) {
                        try {
                            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "setDisplay");
                            if (renderTarget instanceof SurfaceHolder) {
                                SystemMediaPlayerManager.this.mediaPlayer.setDisplay((SurfaceHolder) renderTarget);
                            } else if (renderTarget instanceof Surface) {
                                SystemMediaPlayerManager.this.mediaPlayer.setSurface((Surface) renderTarget);
                            } else if (renderTarget instanceof SurfaceTexture) {
                                Surface surface = new Surface((SurfaceTexture) renderTarget);
                                SystemMediaPlayerManager.this.mediaPlayer.setSurface(surface);
                            }
                        } catch (Exception e) {
                            Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "setDisplay:" + e.toString());
                        }
                    }

                }
            });
        }

    }

    /**
     * Asks the view to choose display type 1. Without a view it does nothing.
     */
    private void selectDisplayView() throws Exception {
        if (this.videoView != null) {
            this.videoView.chooseDisplayView(1);
        }

    }

    /**
     * Accepted only in IDLE or STOPPED with a non-empty URL. It resets position tracking, starts a
     * new player thread and queues either the plain open (message 1) or the surface open (message
     * 8). The state is INITIALIZED until the open method moves it to PREPARING.
     */
    public void openByUrl(final String openUrl, final String[] urlArray, final long startPos, final long endPos) throws Exception {
        if (this.state != PlayerState.IDLE && this.state != PlayerState.STOPPED) {
            Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "OpenPlayerByURL errPlayerState:" + this.state);
            throw new Exception("OpenPlayerByURL:player error state: " + this.state);
        } else if (TextUtils.isEmpty(openUrl)) {
            Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "OpenPlayerByURL url is null");
            throw new Exception("OpenPlayerByURL:emptyURL: " + openUrl);
        } else {
            this.state = PlayerState.INITIALIZED;
            this.reopenOnError = false;
            this.url = openUrl;
            this.backupUrls = urlArray;
            this.startPosition = (int)startPos;
            this.skipEndMs = endPos;
            // A positive start position marks the first seek completion as the startup seek. For
            // example, startPos 90000 gives startPosition 90000 and startSeekPending true.
            this.startSeekPending = this.startPosition > 0;
            // Quits the previous thread before a new one replaces it, so an old looper does not
            // keep running after the handler moves.
            if (this.playerThread != null) {
                this.playerThread.quit();
                this.playerThread = null;
            }

            try {
                this.playerThread = new HandlerThread("SystemMediaPlayerThread");
                this.playerThread.start();
            } catch (Throwable e) {
                throw new Exception("OpenPlayerByURL failed, err: " + e.toString());
            }

            this.eventHandler = new EventHandler(this.playerThread.getLooper());
            this.baseDuration = 0;
            this.currentPosition = 0;
            this.previousPosition = 0L;
            this.pausedPosition = 0L;
            // lastSeekPosition starts at the start offset, so pause or an early error before any
            // progress refers to it.
            this.lastSeekPosition = startPos;
            this.tickCounter = 0;
            this.positionAdvanced = false;
            // A new ReleaseHelper per open, so the stopSync of this session waits for this
            // session's release.
            this.releaseHelper = new ReleaseHelper(0);
            // With set_surface_on_open, the surface is bound before prepare (message 8), waiting
            // for surface creation if needed. Otherwise the plain open (message 1) runs and the
            // surface is bound in start().
            if (PlayerConfig.system_player_set_surface_on_open) {
                // The surface does not exist yet, so viewCallBack runs openAndPreparedWithSurface
                // on the main thread once it is created.
                if (this.videoView != null && !this.videoView.isSurfaceReady()) {
                    this.openWhenSurfaceReady = true;
                    Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "openPlayerByURL, surface not ready, so wait, : " + this.state);
                    this.videoView.addViewCallBack(this.viewCallBack);
                } else if (Looper.getMainLooper() != Looper.myLooper()) {
                    this.mainHandler.post(new Runnable() {
                        public void run() {
                            try {
                                SystemMediaPlayerManager.this.selectDisplayView();
                                if (null != SystemMediaPlayerManager.this.eventHandler) {
                                    Message msg2 = Message.obtain(SystemMediaPlayerManager.this.eventHandler);
                                    msg2.what = 8;
                                    msg2.sendToTarget();
                                }
                            } catch (Exception e) {
                                Logger.logException("MediaPlayerMgr", e);
                                // A view failure is sent as code 1013 with the start position and
                                // the PREPARING ordinal, and handleResetAndRelease forwards that
                                // to the callback.
                                Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "openAndPreparedWithSurface() Exception: " + e.toString());
                                if (SystemMediaPlayerManager.this.eventHandler != null) {
                                    Message msg = Message.obtain(SystemMediaPlayerManager.this.eventHandler);
                                    msg.what = 6;
                                    msg.obj = 1013;
                                    msg.arg1 = SystemMediaPlayerManager.this.startPosition;
                                    msg.arg2 = PlayerState.PREPARING.ordinal();
                                    msg.sendToTarget();
                                }
                            }

                        }
                    });
                } else {
                    try {
                        this.selectDisplayView();
                        if (null != this.eventHandler) {
                            Message msg = Message.obtain(this.eventHandler);
                            msg.what = 8;
                            msg.sendToTarget();
                        }
                    } catch (Exception e) {
                        Logger.logException("MediaPlayerMgr", e);
                        Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "openAndPreparedWithSurface() Exception: " + e.toString());
                        if (this.eventHandler != null) {
                            Message msg2 = Message.obtain(this.eventHandler);
                            msg2.what = 6;
                            msg2.obj = 1013;
                            msg2.arg1 = this.startPosition;
                            msg2.arg2 = PlayerState.PREPARING.ordinal();
                            msg2.sendToTarget();
                        }
                    }
                }
            } else {
                if (this.eventHandler != null) {
                    Message msg = Message.obtain(this.eventHandler);
                    msg.what = 1;
                    msg.sendToTarget();
                }

            }
        }
    }

    @SuppressLint({"NewApi"})
    public void setDisplay(IVideoViewBase dispView) {
        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "updateVideoView, dispView is null: " + (dispView == null));
        if (this.videoView != null) {
            this.videoView.removeViewCallBack(this.viewCallBack);
        }

        IVideoViewBase orgView = this.videoView;
        this.videoView = dispView;
        this.reopenOnError = true;
        // The reset runs on the shared scheduled executor. A later setDisplay starts another 1000
        // ms window, but an earlier reset can still clear the flag sooner.
        ThreadPools.getScheduledExecutor().schedule(new Runnable() {
            public void run() {
                SystemMediaPlayerManager.this.reopenOnError = false;
            }
        }, 1000L, TimeUnit.MILLISECONDS);
        if (this.videoView != null && !this.videoView.isSurfaceReady()) {
            this.updateViewWhenSurfaceReady = true;
            Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "updateVideoView, surface not ready, so wait, : " + this.state);
            this.videoView.addViewCallBack(this.viewCallBack);
            // Detaching keeps the player from drawing into the old view while the new surface is
            // pending.
            if (orgView != null && this.mediaPlayer != null && this.videoView.getRenderObject() != null && this.videoView.getRenderObject() instanceof SurfaceHolder) {
                this.mediaPlayer.setDisplay((SurfaceHolder) null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && orgView != null && this.mediaPlayer != null && this.videoView.getRenderObject() != null && this.videoView.getRenderObject() instanceof Surface) {
                this.mediaPlayer.setSurface((Surface) null);
            }
        } else {
            // Surface is ready or the view is null: binds the render object now, using
            // setTextureSurface for a SurfaceTexture so that the earlier wrapper surface is
            // released.
            try {
                if (this.videoView != null && this.mediaPlayer != null) {
                    this.videoView.chooseDisplayView(1);
                    Object renderor = this.videoView.getRenderObject();
                    if (renderor != null && renderor instanceof SurfaceHolder) {
                        this.mediaPlayer.setDisplay((SurfaceHolder) renderor);
                        if (((SurfaceHolder) renderor).getSurface() == null || !((SurfaceHolder) renderor).getSurface().isValid()) {
                            Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "getSurfaceHolder is invalid");
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && renderor != null && renderor instanceof SurfaceTexture) {
                        Surface surface = new Surface((SurfaceTexture) renderor);
                        this.setTextureSurface(surface);
                        if (surface == null || !surface.isValid()) {
                            Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "surface is invalid for surfaceTexture");
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && renderor != null && renderor instanceof Surface) {
                        Surface surface = (Surface) renderor;
                        this.mediaPlayer.setSurface(surface);
                        if (surface == null || !surface.isValid()) {
                            Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "surface is invalid");
                        }
                    }

                    // Resizing happens here only on the main thread; off it the next size change
                    // or start() applies the size.
                    if (Looper.myLooper() == Looper.getMainLooper() && this.videoWidth > 0 && this.videoHeight > 0) {
                        this.videoView.setFixedSize(this.videoWidth, this.videoHeight);
                    }
                }

                // A null view clears the display. Any exception here, including one from a
                // released player, is only logged.
                if (this.videoView == null) {
                    this.mediaPlayer.setDisplay((SurfaceHolder) null);
                }
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }

        }
    }

    /**
     * Performs the pause transition. STARTED_SEEKING becomes PAUSED_SEEKING so the pending
     * seek completion still lands in the paused branch.
     */
    public void pause() throws Exception {
        // The state changes at once and message 3 pauses the player on its thread. For example, in
        // STARTED with lastSeekPosition 120400, pause sets pausedPosition to 120400 and
        // getCurrentPosition reports that until resumed.
        if (this.state == PlayerState.STARTED || this.state == PlayerState.STARTED_SEEKING) {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "pause");
            if (this.state == PlayerState.STARTED_SEEKING) {
                this.state = PlayerState.PAUSED_SEEKING;
            } else {
                // The paused position is frozen at the last known seek point, and getCurrentPosition
                // returns it while PAUSED.
                this.pausedPosition = this.lastSeekPosition;
                this.state = PlayerState.PAUSED;
            }

            if (null != this.eventHandler) {
                Message msg = Message.obtain(this.eventHandler);
                msg.what = 3;
                msg.sendToTarget();
            }

        }
    }

    @SuppressLint({"NewApi"})
    public void start() throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper() || PlayerConfig.system_player_set_surface_on_open) {
            if (this.state == PlayerState.PREPARED) {
                if (!PlayerConfig.system_player_set_surface_on_open) {
                    // If the surface is not ready, start is deferred until onSurfaceCreated calls
                    // start() again.
                    if (this.videoView != null && !this.videoView.isSurfaceReady()) {
                        this.startWhenSurfaceReady = true;
                        Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "start, surface not ready, so wait, : " + this.state);
                        this.videoView.addViewCallBack(this.viewCallBack);
                        return;
                    }

                    this.selectDisplayView();

                    try {
                        if (this.videoView != null && this.mediaPlayer != null) {
                            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "start, set display or surface");
                            Object renderor = this.videoView.getRenderObject();
                            if (renderor != null && renderor instanceof SurfaceHolder) {
                                this.mediaPlayer.setDisplay((SurfaceHolder) renderor);
                                if (((SurfaceHolder) renderor).getSurface() == null || !((SurfaceHolder) renderor).getSurface().isValid()) {
                                    Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "getSurfaceHolder is invalid");
                                }
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && renderor != null && renderor instanceof SurfaceTexture) {
                                Surface surface = new Surface((SurfaceTexture) renderor);
                                this.setTextureSurface(surface);
                                if (surface == null || !surface.isValid()) {
                                    Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "surface is invalid for surfaceTexture");
                                }
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && renderor != null && renderor instanceof Surface) {
                                Surface surface = (Surface) renderor;
                                this.mediaPlayer.setSurface(surface);
                                if (surface == null || !surface.isValid()) {
                                    Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "surface is invalid");
                                }
                            }
                        } else {
                            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "start Error");
                        }
                    } catch (IllegalStateException e) {
                        Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "onPrepared(), " + e.toString());
                    }
                }

                // These boards need the display set again on the main thread.
                if (this.mainHandler != null && ("rtd299x".equalsIgnoreCase(DeviceInfo.getBoard()) || "rtd299o".equalsIgnoreCase(DeviceInfo.getBoard()))) {
                    this.mainHandler.post(new Runnable() {
                        public void run() {
                            if (SystemMediaPlayerManager.this.videoView != null) {
                                try {
                                    Object renderor = SystemMediaPlayerManager.this.videoView.getRenderObject();
                                    if (renderor != null && renderor instanceof SurfaceHolder) {
                                        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "Konka setDisplay again");
                                        SystemMediaPlayerManager.this.mediaPlayer.setDisplay((SurfaceHolder) renderor);
                                        if (((SurfaceHolder) renderor).getSurface() == null || !((SurfaceHolder) renderor).getSurface().isValid()) {
                                            Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "getSurfaceHolder is invalid");
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "setDisplay:" + e.toString());
                                }
                            }

                        }
                    });
                }

                if (this.eventHandler != null) {
                    Message startMsg = Message.obtain(this.eventHandler);
                    startMsg.what = 2;
                    startMsg.sendToTarget();
                }

                // STARTED is set before the player thread has run message 2, so isPlaying and
                // getCurrentPosition already treat playback as running.
                this.state = PlayerState.STARTED;
                this.positionAdvanced = false;
                // One position check per session; PositionCheckRunnable runs immediately and then
                // every 400 ms until cancelPositionCheck.
                synchronized (this.positionCheckLock) {
                    if (this.positionCheckTask == null) {
                        this.positionCheckTask = ThreadPools.getScheduledExecutor().scheduleAtFixedRate(new PositionCheckRunnable(this), 0L, 400L, TimeUnit.MILLISECONDS);
                    }
                }


                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "start(), isAllowCheckBufferByPosition = " + this.isBufferCheckByPosition());
                // In position mode a no-data check is scheduled after seekRetryDelayMs, and a
                // one-time nudge runs after start_auto_seek_delay_time.
                if (this.isBufferCheckByPosition()) {
                    synchronized (this.noDataCheckLock) {
                        if (null == this.noDataCheckTask) {
                            this.noDataCheckTask = ThreadPools.getScheduledExecutor().schedule(new NoDataCheckRunnable(this), (long)this.seekRetryDelayMs, TimeUnit.MILLISECONDS);
                        }
                    }

                    this.eventHandler.postDelayed(new Runnable() {
                        public void run() {
                            // The nudge only applies when seekRetryDelayMs exceeds the default
                            // 10000. For example, key 44 set to 15000 with lastSeekPosition 30000
                            // and no progress seeks to 30500 with autoSeeking set.
                            if (!SystemMediaPlayerManager.this.positionAdvanced && SystemMediaPlayerManager.this.seekRetryDelayMs > 10000) {
                                SystemMediaPlayerManager.this.autoSeeking = true;
                                SystemMediaPlayerManager.this.handleSeek((int)(SystemMediaPlayerManager.this.lastSeekPosition + 500L), 2);
                            }

                        }
                    }, PlayerConfig.start_auto_seek_delay_time);
                }

                // Falls back to the player for the size if no size callback arrived yet.
                if (this.videoHeight <= 0 || this.videoWidth <= 0) {
                    this.videoHeight = this.mediaPlayer.getVideoHeight();
                    this.videoWidth = this.mediaPlayer.getVideoWidth();
                }

                if (Looper.myLooper() != Looper.getMainLooper()) {
                    this.mainHandler.post(new Runnable() {
                        public void run() {
                            if (SystemMediaPlayerManager.this.videoView != null && SystemMediaPlayerManager.this.videoHeight > 0 && SystemMediaPlayerManager.this.videoWidth > 0) {
                                SystemMediaPlayerManager.this.videoView.setFixedSize(SystemMediaPlayerManager.this.videoWidth, SystemMediaPlayerManager.this.videoHeight);
                            }

                        }
                    });
                } else if (this.videoView != null && this.videoHeight > 0 && this.videoWidth > 0) {
                    this.videoView.setFixedSize(this.videoWidth, this.videoHeight);
                }
            } else if (this.state == PlayerState.PAUSED || this.state == PlayerState.PAUSED_SEEKING) {
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "Resume");
                if (null != this.eventHandler) {
                    Message msg = Message.obtain(this.eventHandler);
                    msg.what = 2;
                    msg.sendToTarget();
                }

                if (this.state == PlayerState.PAUSED_SEEKING) {
                    this.state = PlayerState.STARTED_SEEKING;
                } else {
                    this.state = PlayerState.STARTED;
                }
            }

        } else {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    try {
                        SystemMediaPlayerManager.this.start();
                    } catch (Exception e) {
                        Logger.logException("MediaPlayerMgr", e);
                    }

                }
            });
        }
    }

    /**
     * Runs on the player thread for message 2, both for the first start and for each resume, and
     * refreshes baseDuration each time.
     */
    private void startPlayer() {
        this.mediaPlayer.start();
        this.baseDuration = this.mediaPlayer.getDuration();
        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "mBaseDuration=" + this.baseDuration);
    }

    /**
     * Runs on the player thread for message 3. A failure is logged and the state that pause()
     * already set stays.
     */
    private void handlePause() {
        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handlePause");

        try {
            this.mediaPlayer.pause();
        } catch (Exception e) {
            Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "[handlPause] " + e.toString());
        }

    }

    /**
     * stopSync() stops and releases the player; stop() only delegates here.
     */
    public void stopSync() throws Exception {
        // A repeated stop only logs.
        if (this.state == PlayerState.STOPPED) {
            Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "Stop:error state: " + this.state);
        } else if (PlayerConfig.sys_player_asyn_stop) {
            if (this.eventHandler != null) {
                synchronized (this.stopTimerLock) {
                    if (this.stopCheckTimer == null) {
                        this.stopCheckTimer = new Timer("SystemMediaPlayer.startCheckStopTimer");
                        StopCheckTimerTask stopCheckTask = new StopCheckTimerTask(this);
                        this.stopCheckTimer.schedule(stopCheckTask, 2500L);
                    }
                }

                Message msgStop = Message.obtain(this.eventHandler);
                msgStop.what = 5;
                msgStop.sendToTarget();
                // This blocks the caller until handleStop or the event handler calls
                // notifyReleased. The 2500 ms StopCheckTimerTask is scheduled just before.
                this.releaseHelper.acquire();
            }
        } else {
            // Sync mode tears down on the caller's thread.
            this.handleStop();
        }
    }

    public void stop() throws Exception {
        this.stopSync();
    }

    /**
     * STOPPED is set first, so handlers and listeners that check the state ignore late callbacks.
     * The null message makes handleResetAndRelease call stop() before release, and clearing
     * callbackHandler drops all later notifications.
     */
    private void handleStop() {
        if (this.state == PlayerState.STOPPED) {
            Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "Stop:error state: " + this.state);
        }

        this.state = PlayerState.STOPPED;

        try {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handleStop()");
            this.handleResetAndRelease(null);
            this.callbackHandler = null;
        } catch (Exception e) {
            Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "stop_Async exception: ");
        }

        // Releasing the helper wakes the caller blocked in stopSync; the stop timer is cancelled
        // first since the stop has finished.
        if (PlayerConfig.sys_player_asyn_stop) {
            this.cancelStopTimer();
            if (this.releaseHelper != null) {
                synchronized (this.releaseHelper) {
                    if (!this.released) {
                        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handleResetAndRelease.release");
                        this.released = true;
                    }

                    this.releaseHelper.release();
                }
            }
        }

    }

    public long getDownloadSpeed() {
        return 0L;
    }

    /**
     * From PREPARED onward the seek is queued as message 4, and handleSeek decides whether the
     * state allows it. Before that, only mode 2 is kept, as the new start position; other modes
     * are dropped.
     */
    public void seek(int value, int mode) throws Exception {
        if (PlayerState.IDLE != this.state && PlayerState.INITIALIZED != this.state && PlayerState.PREPARING != this.state) {
            if (this.eventHandler != null) {
                Message immediateMsg = Message.obtain(this.eventHandler);
                immediateMsg.what = 4;
                immediateMsg.arg1 = value;
                immediateMsg.arg2 = mode;
                immediateMsg.sendToTarget();
            }
            return;
        }

        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "system player seekto state:" + this.state + ", value" + value);
        // For example, seek(60000, 2) during PREPARING makes onPrepared seek to 60000.
        // startSeekPending keeps the value openByUrl gave it.
        if (2 == mode) {
            this.lastSeekPosition = (long)value;
            this.startPosition = (int)(this.lastSeekPosition);
        }
    }

    /**
     * Accepted in STARTED, PAUSED, PREPARED and the two seeking states. Started and paused states
     * move to their seeking forms, while PREPARED stays PREPARED so the completion does not
     * notify. Modes 2 and 16 take ms, mode 4 a percentage, and any other mode only logs.
     */
    void handleSeek(int value, int mode) {
        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "system player handleSeek state:" + this.state + ", value" + value);
        if (this.state != PlayerState.STARTED && this.state != PlayerState.PAUSED && this.state != PlayerState.STARTED_SEEKING && this.state != PlayerState.PAUSED_SEEKING && this.state != PlayerState.PREPARED) {
            Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "SeekTo:error state:" + this.state);
        } else {
            if(this.state == PlayerState.STARTED || this.state == PlayerState.STARTED_SEEKING){
                this.state = PlayerState.STARTED_SEEKING;
            }else if((this.state == PlayerState.PAUSED || this.state == PlayerState.PAUSED_SEEKING)){
                this.state = PlayerState.PAUSED_SEEKING;
            }

            // The duration is needed for percentage seeks and is read lazily when not yet known.
            if (this.baseDuration <= 0) {
                this.baseDuration = this.mediaPlayer.getDuration();
            }

            int mTotalTime = this.baseDuration;
            if (this.baseDuration <= 0 && this.cgiDuration > 0L) {
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handleSeek: system duration :" + mTotalTime + ", use cgi duration: " + this.cgiDuration);
                mTotalTime = (int)this.cgiDuration;
            }

            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "In SysPlayer SeekTo: value= " + value + " mode= " + mode + " duration= " + mTotalTime);
            if (mode != 2 && mode != 16) {
                if (mode == 4) {
                    // Mode 4 seeks to a percentage of the duration.
                    int seekValue = mTotalTime * value / 100;
                    // For example, mTotalTime 200000 and value 25 give 50000. The product is
                    // computed in int, so it is exact only while mTotalTime times value fits in an
                    // int.
                    SystemMediaPlayerManager.seekTarget = seekValue;
                    this.lastSeekPosition = seekValue;
                    this.mediaPlayer.seekTo(seekValue);
                    // While already buffering, only the baseline moves to the new target.
                    // Otherwise position mode announces 21 and starts the stall timer, whose
                    // baseline is read from getCurrentPosition and so equals seekTarget in a
                    // seeking state.
                    if (this.buffering) {
                        this.bufferStartPosition = seekValue;
                    } else if (this.isBufferCheckByPosition()) {
                        this.buffering = true;
                        if (this.callbackHandler != null) {
                            this.callbackHandler.sendEmptyMessage(21);
                        }

                        this.startBufferCheckTimer();
                    }
                } else {
                    Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "Wrong Seek Mode: " + mode);
                }
            } else {
                this.lastSeekPosition = (long)value;
                SystemMediaPlayerManager.seekTarget = (long)value;
                this.mediaPlayer.seekTo(value);
                if (this.buffering) {
                    this.bufferStartPosition = (long)value;
                } else if (this.isBufferCheckByPosition()) {
                    this.buffering = true;
                    if (this.callbackHandler != null) {
                        this.callbackHandler.sendEmptyMessage(21);
                    }

                    this.startBufferCheckTimer();
                }
            }
        }

    }

    /**
     * The gain is kept so that setOutputMute can restore it when unmuting.
     */
    public void setAudioGain(float gain) {
        this.audioGain = gain;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setVolume(this.audioGain, this.audioGain);
        }

    }

    /**
     * Only isLoop is used; the range arguments are ignored. The flag is stored only when a player
     * exists, and openAndPrepared re-applies it after prepareAsync.
     */
    public void setLoopRange(boolean isLoop, long iStartPos, long iEndPos) {
        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "setLoopback : " + isLoop);
        if (this.mediaPlayer != null && this.looping != isLoop) {
            this.looping = isLoop;
            this.mediaPlayer.setLooping(this.looping);
        }

    }

    public void seekToNextClip() throws Exception {
    }

    public long getBufferedPosition() {
        // Buffered amount is getDuration() times the buffering percent, divided by 100, minus
        // getCurrentPosition(). For example, 200000 * 50 / 100 - 40000 = 60000. It can be negative
        // when the buffer percent lags the position.
        return this.getDuration() * (long)this.getBufferProgress() / 100L - this.getCurrentPosition();
    }

    public int getVideoWidth2() {
        return 0;
    }

    public long getDuration() {
        // getDuration returns baseDuration in every state. It only refreshes it from the
        // player in playing states.
        if (this.mediaPlayer != null && this.state != PlayerState.IDLE && this.state != PlayerState.INITIALIZED && this.state != PlayerState.PREPARING && this.state != PlayerState.PREPARED && this.state != PlayerState.STOPPED) {
            // PREPARED is excluded here even though handleGetProfile has usually filled
            // baseDuration by then.
            if (this.baseDuration <= 0) {
                try {
                    this.baseDuration = this.mediaPlayer.getDuration();
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
            }

            return (long)this.baseDuration;
        } else {
            return (long)this.baseDuration;
        }
    }

    /**
     * The value comes from cached fields and does not query the player. In STARTED it is the
     * currentPosition that checkBuffering refreshes every 400 ms.
     */
    public long getCurrentPosition() {
        if (this.mediaPlayer != null && this.state != PlayerState.IDLE && this.state != PlayerState.INITIALIZED && this.state != PlayerState.PREPARING && this.state != PlayerState.STOPPED) {
            // getCurrentPosition returns the playback position in ms. In PREPARED it is the start
            // position, and while seeking it is the seek target. While PAUSED it is the frozen
            // paused position when that is above zero.
            if (this.state == PlayerState.PREPARED) {
                this.currentPosition = this.startPosition;
            } else if (this.state != PlayerState.STARTED_SEEKING && this.state != PlayerState.PAUSED_SEEKING) {
                if (this.state == PlayerState.PAUSED && this.pausedPosition > 0L) {
                    return this.pausedPosition;
                }
            } else if (!this.autoSeeking) {
                this.currentPosition = (int)SystemMediaPlayerManager.seekTarget;
            }
        }

        // A position past the known duration is replaced by the previous result. For example,
        // baseDuration 100000, currentPosition 100400 and lastPosition 99800 return 99800.
        if (this.currentPosition > this.baseDuration && this.baseDuration > 0) {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "getCurrentPostion, position error , posi: " + this.currentPosition + ", lastPosi: " + this.lastPosition + ", duration: " + this.baseDuration);
            this.currentPosition = this.lastPosition;
        }

        // During the auto-seek nudge, a value equal to the nudge target is hidden by repeating the
        // previous result.
        if (this.autoSeeking && this.currentPosition == (int)SystemMediaPlayerManager.seekTarget) {
            this.currentPosition = this.lastPosition;
        }

        // lastPosition remembers the returned value for the two substitutions above; the paused
        // return skips this update.
        this.lastPosition = this.currentPosition;
        return (long)this.lastPosition;
    }

    public int getBitrate() {
        return 0;
    }

    public int getVideoWidth() {
        // The width is read lazily from the player once, in states where the player has a stream,
        // and is 0 elsewhere.
        if (this.mediaPlayer != null && this.state != PlayerState.IDLE && this.state != PlayerState.INITIALIZED && this.state != PlayerState.PREPARING && this.state != PlayerState.STOPPED) {
            if (this.videoWidth <= 0) {
                this.videoWidth = this.mediaPlayer.getVideoWidth();
            }

            return this.videoWidth;
        } else {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "getVideoWidth() is called in improper situation: " + this.state);
            return 0;
        }
    }

    public int getVideoHeight() {
        if (this.mediaPlayer != null && this.state != PlayerState.IDLE && this.state != PlayerState.INITIALIZED && this.state != PlayerState.PREPARING && this.state != PlayerState.STOPPED) {
            if (this.videoHeight <= 0) {
                this.videoHeight = this.mediaPlayer.getVideoHeight();
            }

            return this.videoHeight;
        } else {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "getVideoHeight() is called in improper situation: " + this.state);
            return 0;
        }
    }

    public int getBufferProgress() {
        return this.bufferPercent;
    }

    /**
     * Judged by PlayerState, not by MediaPlayer.isPlaying, so it is true as soon as start() sets
     * STARTED.
     */
    public boolean isPlaying() {
        if (null == this.mediaPlayer) {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "isPlaying() is called when mMediaPlayer is null!");
            return false;
        } else {
            return this.state == PlayerState.STARTED || this.state == PlayerState.STARTED_SEEKING;
        }
    }

    /**
     * True only in PAUSED and PAUSED_SEEKING; PREPARED itself gives false.
     */
    public boolean isPrepared() {
        return PlayerState.PAUSED == this.state || PlayerState.PAUSED_SEEKING == this.state;
    }

    public int getPlayerType() {
        return 1;
    }

    public int getCurrentDecoderType() {
        return 0;
    }

    public int setPlaySpeed(float speed) {
        return -1;
    }

    public int getStrategyCode() {
        return 0;
    }

    public int getDefaultDecoderType() {
        return 0;
    }

    public void setDataSource(String openUrl, String[] urlArray) {
    }

    public void setDataCallback(DataCallback dataCallback) {
    }

    /**
     * Options are handled as extra parameters in reportEvent.
     */
    public void setOption(int key, String value) {
        this.reportEvent(key, value, (String) null, (String) null);
    }

    public void setMute(boolean mute) {
    }

    /**
     * Muting sets both channels to 0. Unmuting restores either the system music volume ratio, when
     * the gain is the default 1.0, or the stored gain. It returns false only when no player
     * exists, in which case it just stores the flag for onPrepared, or when the player throws.
     */
    public boolean setOutputMute(boolean mute) {
        if (this.mediaPlayer == null) {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "setOutputMute, player is null");
            this.outputMuted = mute;
        } else {
            try {
                if (mute) {
                    this.mediaPlayer.setVolume(0.0F, 0.0F);
                    this.outputMuted = true;
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "setOutputMute, true");
                    return true;
                }

                if (this.audioGain == 1.0F) {
                    AudioManager mgr = (AudioManager)this.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    // Stream 3 equals AudioManager.STREAM_MUSIC. For example, volume 6 of 15 gives
                    // 0.4; a ratio of 0 leaves the player silent while outputMuted becomes false.
                    float volume = (float)mgr.getStreamVolume(3) / (float)mgr.getStreamMaxVolume(3);
                    if ((double)volume != 0.0D) {
                        this.mediaPlayer.setVolume(volume, volume);
                    }

                    this.outputMuted = false;
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "setOutputMute, false, volume: " + volume);
                    return true;
                }

                // This path sets the stored gain and leaves outputMuted as it was.
                this.mediaPlayer.setVolume(this.audioGain, this.audioGain);
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "setOutputMute, false, mAudioGain: " + this.audioGain);
                return true;
            } catch (Exception e) {
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "setOutputMute, Exception: " + e.toString());
            }
        }

        return false;
    }

    public int getBufferPercent() {
        return this.bufferPercent;
    }

    /** The network the system is on: 0 none, 1 Wi-Fi, 2 2G, 3 3G, 4 4G. */
    public int getNetworkType() {
        return DeviceInfo.getNetworkType(this.context);
    }

    public boolean isLooping() {
        return this.looping;
    }

    /**
     * Like the self-developed player, it answers whether output is muted.
     */
    public boolean isMuted() {
        return this.outputMuted;
    }

    public String getCurrentUrl() {
        return "";
    }

    /**
     * Every key is stored in extraParams, and a repeated key replaces its earlier value. Keys 44,
     * 3 and 46 also change the buffer timeouts, the position-buffering switch and the prepare
     * timeout.
     */
    public void reportEvent(int eventId, String para1, String para2, String para3) {
        if (this.extraParams == null) {
            this.extraParams = new SparseArray<>();
        }

        this.extraParams.append(eventId, para1);
        if (44 == eventId) {
            try {
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "setExtraParameters() PLAYER_BASE_KEY_BUFFER_TIMEOUT: " + para1);
                // For example, "15000" sets both delays to 15000, which also enables the
                // start-time nudge. Text that is null or not a number throws here and leaves both
                // values unchanged.
                this.bufferCheckDelayMs = Integer.valueOf(para1);
                this.seekRetryDelayMs = this.bufferCheckDelayMs;
            } catch (Exception e) {
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "setExtraParameters() PLAYER_BASE_KEY_BUFFER_TIMEOUT, exception");
            }
        } else if (3 == eventId) {
            if (ParamConverter.optInt(para1, 0) == 1 || ParamConverter.optInt(para1, 0) == 2) {
                this.bufferByPositionDisabled = true;
            } else {
                this.bufferByPositionDisabled = false;
            }
        } else if (46 == eventId) {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "setExtraParameters() PLAYER_BASE_KEY_PREPARING_TIMEOUT: " + para1);
            // A value that cannot be read falls back to the configured default.
            this.preparingTimeoutMs = ParamConverter.optInt(para1, PlayerConfig.time_interval_checkpreparing);
        }

    }

    /**
     * Runs on the player thread for message 1. It attaches the listeners, sets the data source
     * with headers from setOptions on API 14 and later, and starts prepareAsync. Each exception
     * type becomes its own code in message 6: 1003 IllegalState, 1004 IllegalArgument, 1005
     * Security, 1012 IO and 1013 other.
     */
    private void openAndPrepared() {
        if (null == this.mediaPlayer) {
            Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "openAndPrepared() error, null pointer: ");
        } else {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "openAndPrepared()");
            this.mediaPlayer.setOnPreparedListener(this.preparedListener);
            this.mediaPlayer.setOnCompletionListener(this.completionListener);
            this.mediaPlayer.setOnErrorListener(this.errorListener);
            this.mediaPlayer.setOnInfoListener(this.infoListener);
            this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingListener);
            this.mediaPlayer.setOnSeekCompleteListener(this.seekCompleteListener);
            this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);

            try {
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "mUrl = " + this.url);
                if (this.headers != null && this.headers.size() >= 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        Uri uri = Uri.parse(this.url);
                        this.mediaPlayer.setDataSource(this.context, uri, this.headers);
                    } else {
                        this.mediaPlayer.setDataSource(this.url);
                    }
                } else {
                    this.mediaPlayer.setDataSource(this.url);
                }

                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // PREPARING must be set before prepareAsync, because onPrepared ignores every
                // other state.
                this.state = PlayerState.PREPARING;
                this.mediaPlayer.prepareAsync();
                if (this.looping) {
                    this.mediaPlayer.setLooping(this.looping);
                }

                // If prepare finished before this point, the timeout task still runs later but
                // sees no PREPARING state and does nothing.
                this.startPrepareTimeout();
            } catch (IllegalStateException e) {
                this.cancelPrepareTimeout();
                Logger.logException("MediaPlayerMgr", e);
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "OpenPlayerByURL() IllegalStateException: " + e.toString());
                if (this.eventHandler != null) {
                    Message msg = Message.obtain(this.eventHandler);
                    msg.what = 6;
                    msg.obj = 1003;
                    msg.arg1 = this.startPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            } catch (IllegalArgumentException e) {
                Logger.logException("MediaPlayerMgr", e);
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "OpenPlayerByURL() IllegalArgumentException: " + e.toString());
                if (this.eventHandler != null) {
                    Message msg = Message.obtain(this.eventHandler);
                    msg.what = 6;
                    msg.obj = 1004;
                    msg.arg1 = this.startPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            } catch (SecurityException e) {
                Logger.logException("MediaPlayerMgr", e);
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "OpenPlayerByURL() SecurityException: " + e.toString());
                if (this.eventHandler != null) {
                    Message msg = Message.obtain(this.eventHandler);
                    msg.what = 6;
                    msg.obj = 1005;
                    msg.arg1 = this.startPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            } catch (IOException e) {
                Logger.logException("MediaPlayerMgr", e);
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "OpenPlayerByURL() IOException: " + e.toString());
                if (this.eventHandler != null) {
                    Message msg = Message.obtain(this.eventHandler);
                    msg.what = 6;
                    msg.obj = 1012;
                    msg.arg1 = this.startPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "OpenPlayerByURL() Exception: " + e.toString());
                if (this.eventHandler != null) {
                    Message msg = Message.obtain(this.eventHandler);
                    msg.what = 6;
                    msg.obj = 1013;
                    msg.arg1 = this.startPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            }

        }
    }

    @SuppressLint({"NewApi"})
    private void openAndPreparedWithSurface() {
        if (null == this.mediaPlayer) {
            Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "openAndPreparedWithSurface() error, null pointer: ");
        } else {
            try {
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "openAndPreparedWithSurface()");
                this.mediaPlayer.setOnPreparedListener(this.preparedListener);
                this.mediaPlayer.setOnCompletionListener(this.completionListener);
                this.mediaPlayer.setOnErrorListener(this.errorListener);
                this.mediaPlayer.setOnInfoListener(this.infoListener);
                this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingListener);
                this.mediaPlayer.setOnSeekCompleteListener(this.seekCompleteListener);
                this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "url = " + this.url);
                if (this.headers != null && this.headers.size() >= 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        Uri uri = Uri.parse(this.url);
                        this.mediaPlayer.setDataSource(this.context, uri, this.headers);
                    } else {
                        this.mediaPlayer.setDataSource(this.url);
                    }
                } else {
                    this.mediaPlayer.setDataSource(this.url);
                }

                try {
                    if (this.videoView != null && this.mediaPlayer != null) {
                        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "openAndPreparedWithSurface, set display or surface");
                        Object renderor = this.videoView.getRenderObject();
                        if (renderor != null && renderor instanceof SurfaceHolder) {
                            this.mediaPlayer.setDisplay((SurfaceHolder) renderor);
                            if (((SurfaceHolder) renderor).getSurface() == null || !((SurfaceHolder) renderor).getSurface().isValid()) {
                                Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "getSurfaceHolder is invalid");
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && renderor != null && renderor instanceof SurfaceTexture) {
                            Surface surface = new Surface((SurfaceTexture) renderor);
                            this.setTextureSurface(surface);
                            if (surface == null || !surface.isValid()) {
                                Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "surface is invalid for surfaceTexture");
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && renderor != null && renderor instanceof Surface) {
                            Surface surface = (Surface) renderor;
                            this.mediaPlayer.setSurface(surface);
                            if (surface == null || !surface.isValid()) {
                                Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "surface is invalid");
                            }
                        }
                    } else {
                        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "start Error, view is null");
                    }
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                    Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "openAndPreparedWithSurface(), " + e.toString());
                }

                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.state = PlayerState.PREPARING;
                this.mediaPlayer.prepareAsync();
                if (this.looping) {
                    this.mediaPlayer.setLooping(this.looping);
                }

                this.startPrepareTimeout();
            } catch (IllegalStateException e) {
                this.cancelPrepareTimeout();
                Logger.logException("MediaPlayerMgr", e);
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "openAndPreparedWithSurface() IllegalStateException: " + e.toString());
                if (this.eventHandler != null) {
                    Message msg = Message.obtain(this.eventHandler);
                    msg.what = 6;
                    msg.obj = 1003;
                    msg.arg1 = this.startPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            } catch (IllegalArgumentException e) {
                Logger.logException("MediaPlayerMgr", e);
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "openAndPreparedWithSurface() IllegalArgumentException: " + e.toString());
                if (this.eventHandler != null) {
                    Message msg = Message.obtain(this.eventHandler);
                    msg.what = 6;
                    msg.obj = 1004;
                    msg.arg1 = this.startPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            } catch (SecurityException e) {
                Logger.logException("MediaPlayerMgr", e);
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "openAndPreparedWithSurface() SecurityException: " + e.toString());
                if (this.eventHandler != null) {
                    Message msg = Message.obtain(this.eventHandler);
                    msg.what = 6;
                    msg.obj = 1005;
                    msg.arg1 = this.startPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            } catch (IOException e) {
                Logger.logException("MediaPlayerMgr", e);
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "openAndPreparedWithSurface() IOException: " + e.toString());
                if (this.eventHandler != null) {
                    Message msg = Message.obtain(this.eventHandler);
                    msg.what = 6;
                    msg.obj = 1012;
                    msg.arg1 = this.startPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "openAndPreparedWithSurface() Exception: " + e.toString());
                if (this.eventHandler != null) {
                    Message msg = Message.obtain(this.eventHandler);
                    msg.what = 6;
                    msg.obj = 1013;
                    msg.arg1 = this.startPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            }

        }
    }

    /**
     * cancel(true) interrupts the task if it is running, and the field is cleared so that start()
     * can schedule it again.
     */
    private synchronized void cancelNoDataCheck() {
        synchronized (this.noDataCheckLock) {
            if (this.noDataCheckTask != null) {
                this.noDataCheckTask.cancel(true);
                this.noDataCheckTask = null;
            }
        }
    }

    /**
     * Schedules one task that reports code 1001 with the start position if PREPARING lasts
     * preparingTimeoutMs. The field is cleared only by cancelPrepareTimeout, which onPrepared and
     * handleResetAndRelease call, so a new timeout needs one of those first.
     */
    private void startPrepareTimeout() {
        synchronized (this.preparingLock) {
            if (this.prepareTimeoutTask == null) {
                this.prepareTimeoutTask = ThreadPools.getScheduledExecutor().schedule(new Runnable() {
                    public void run() {
                        if (SystemMediaPlayerManager.this.state == PlayerState.PREPARING) {
                            Logger.log("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr", "mCheckPreparingStatus, post PLAYER_SYSPLAYER_PREPARE_TIMEOUT");
                            if (SystemMediaPlayerManager.this.eventHandler != null) {
                                Message msg = Message.obtain(SystemMediaPlayerManager.this.eventHandler);
                                msg.what = 6;
                                msg.obj = 1001;
                                msg.arg1 = SystemMediaPlayerManager.this.startPosition;
                                msg.arg2 = PlayerState.PREPARING.ordinal();
                                msg.sendToTarget();
                            }
                        }

                    }
                }, (long)this.preparingTimeoutMs, TimeUnit.MILLISECONDS);
            }

        }
    }

    private synchronized void cancelPrepareTimeout() {
        synchronized (this.preparingLock) {
            if (this.prepareTimeoutTask != null) {
                this.prepareTimeoutTask.cancel(true);
                this.prepareTimeoutTask = null;
            }
        }
    }

    // The Surface made for the previous SurfaceTexture is released once the player has the new one.
    private void setTextureSurface(Surface surface) {
        // A repeat call with the same Surface keeps it instead of releasing it.
        this.mediaPlayer.setSurface(surface);
        if (this.textureSurface != null && this.textureSurface != surface) {
            this.textureSurface.release();
        }
        this.textureSurface = surface;
    }

    /**
     * Records the baseline position, using startPosition when it reads 0, and arms one stall check
     * after bufferCheckDelayMs. A second call while a check is pending only moves the baseline.
     */
    final void startBufferCheckTimer() {
        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "startCheckBufferTimer");
        this.bufferStartPosition = this.getCurrentPosition();
        if (0L == this.bufferStartPosition) {
            this.bufferStartPosition = (long)this.startPosition;
        }

        this.buffering = true;
        synchronized (this.bufferCheckLock) {
            if (this.bufferCheckTask == null) {
                this.bufferCheckTask = ThreadPools.getScheduledExecutor().schedule(new Runnable() {
                    public void run() {
                        // Movement ends buffering with what 22, PAUSED stops the check quietly,
                        // and otherwise code 1009 is reported. For example, a baseline of 45000
                        // still seen after 12000 ms in STARTED sends message 6 with obj 1009 and
                        // arg1 45000, and that teardown calls stop().
                        if (SystemMediaPlayerManager.this.bufferStartPosition != SystemMediaPlayerManager.this.getCurrentPosition()) {
                            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "mCheckBufferStatus, position not equal");
                            SystemMediaPlayerManager.this.stopBufferCheckTimer();
                            SystemMediaPlayerManager.lastBufferCheckPosition = SystemMediaPlayerManager.this.getCurrentPosition();
                            SystemMediaPlayerManager.this.buffering = false;
                            if (SystemMediaPlayerManager.this.callbackHandler != null) {
                                SystemMediaPlayerManager.this.callbackHandler.sendEmptyMessage(22);
                            }

                            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "mCheckBufferStatus: PLAYER_INFO_ENDOF_BUFFERING.");
                        } else if (PlayerState.PAUSED == SystemMediaPlayerManager.this.state) {
                            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "mCheckBufferStatus, paused state");
                            SystemMediaPlayerManager.this.stopBufferCheckTimer();
                            SystemMediaPlayerManager.this.buffering = false;
                        } else {
                            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "mCheckBufferStatus post error");
                            if (SystemMediaPlayerManager.this.eventHandler != null) {
                                Message msg = Message.obtain(SystemMediaPlayerManager.this.eventHandler);
                                msg.what = 6;
                                msg.obj = 1009;
                                msg.arg1 = (int)SystemMediaPlayerManager.this.bufferStartPosition;
                                msg.arg2 = SystemMediaPlayerManager.this.state.ordinal();
                                msg.sendToTarget();
                            }

                            SystemMediaPlayerManager.this.buffering = false;
                        }

                    }
                }, (long)this.bufferCheckDelayMs, TimeUnit.MILLISECONDS);
            }

        }
    }

    /**
     * Clears buffering even if no check was pending.
     */
    final synchronized void stopBufferCheckTimer() {
        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "destroyCheckBufferTimer");
        this.buffering = false;
        synchronized (this.bufferCheckLock) {
            if (this.bufferCheckTask != null) {
                this.bufferCheckTask.cancel(true);
                this.bufferCheckTask = null;
            }

        }
    }

    /**
     * Ends the 400 ms position polling; start() schedules a new one only while this field is null.
     */
    private synchronized void cancelPositionCheck() {
        synchronized (this.positionCheckLock) {
            if (this.positionCheckTask != null) {
                this.positionCheckTask.cancel(true);
                this.positionCheckTask = null;
            }

        }
    }

    /**
     * Timer.cancel also discards the pending StopCheckTimerTask.
     */
    private synchronized void cancelStopTimer() {
        synchronized (this.stopTimerLock) {
            if (this.stopCheckTimer != null) {
                this.stopCheckTimer.cancel();
                this.stopCheckTimer = null;
            }

        }
    }

    /**
     * Central teardown for stop (null message) and for error, completion and timeout (message 6).
     * It sets STOPPED, stops the player only for some codes, waits 100 ms, releases it and cancels
     * every scheduled check. It then forwards the code to the callback, drops the handlers and
     * thread, and detaches from the view.
     */
    private void handleResetAndRelease(Message msg) {
        this.state = PlayerState.STOPPED;
        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handleResetAndRelease()");
        int errorCode = 0;
        if (null != msg && null != msg.obj) {
            // Every message 6 sender in this class puts an Integer into obj.
            errorCode = (Integer)msg.obj;
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "msg.obj = " + errorCode);
        }

        if (this.mediaPlayer != null) {
            try {
                // On these models, detach the listeners and clear the player's internal A2DP handler before release.
                if ("N1W".equalsIgnoreCase(Build.MODEL) || "X909T".equalsIgnoreCase(Build.MODEL) || "X909".equalsIgnoreCase(Build.MODEL) || "N1T".equalsIgnoreCase(Build.MODEL)) {
                    this.mediaPlayer.setOnPreparedListener(null);
                    this.mediaPlayer.setOnCompletionListener(null);
                    this.mediaPlayer.setOnErrorListener(null);
                    this.mediaPlayer.setOnInfoListener(null);
                    this.mediaPlayer.setOnBufferingUpdateListener(null);
                    this.mediaPlayer.setOnSeekCompleteListener(null);
                    this.mediaPlayer.setOnVideoSizeChangedListener(null);
                    Handler handler = (Handler)this.mediaPlayer.getClass().getDeclaredField("mA2dpHandler").get(this.mediaPlayer);
                    handler.removeCallbacksAndMessages((Object)null);
                }

                // stop() is called for the null message, code 0 (completion or skip end), 1009,
                // 1001 and 1002. Other error codes go straight to release.
                if (null == msg || null == msg.obj || 0 == errorCode || 1009 == errorCode || 1001 == errorCode || 1002 == errorCode) {
                    this.mediaPlayer.stop();
                }

                try {
                    // The 100 ms sleep blocks the calling thread; on the player thread it also
                    // delays any queued messages.
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "exception = " + e.toString());
                }

                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "release before");
                this.mediaPlayer.release();
                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "release, after");
            } catch (Exception e) {
                Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "exception = " + e.toString());
            }

            this.mediaPlayer = null;
        }

        this.tickCounter = 0;
        this.cancelNoDataCheck();
        this.cancelPrepareTimeout();
        this.stopBufferCheckTimer();
        this.cancelPositionCheck();
        this.cancelBufferingStart();
        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "mCallBackHandler is" + (this.callbackHandler == null));
        // The callback's what is the code itself, so a normal completion arrives as what 0.
        // callbackHandler is cleared after this so that no further notices follow.
        if (null != msg && null != msg.obj && this.callbackHandler != null) {
            int errorReturned = (Integer)msg.obj;
            Message message = Message.obtain();
            message.what = errorReturned;
            message.arg1 = msg.arg1;
            message.arg2 = msg.arg2;
            this.callbackHandler.sendMessage(message);
            this.callbackHandler = null;
        }

        // With eventHandler null, later public calls post nothing until the next openByUrl.
        this.eventHandler = null;
        if (this.playerThread != null) {
            this.playerThread.quit();
            this.playerThread = null;
        }

        this.reopenOnError = false;
        this.startWhenSurfaceReady = false;
        if (this.videoView != null) {
            this.videoView.removeViewCallBack(this.viewCallBack);
        }

    }

    /**
     * The only place the playing position is read from the player. PREPARED returns startPosition,
     * and states without a stream return the cached currentPosition.
     */
    final long getSystemPosition() {
        if (this.mediaPlayer != null && this.state != PlayerState.IDLE && this.state != PlayerState.INITIALIZED && this.state != PlayerState.PREPARING && this.state != PlayerState.STOPPED) {
            if (this.state == PlayerState.PREPARED) {
                return (long)this.startPosition;
            } else {
                try {
                    int position = this.mediaPlayer.getCurrentPosition();
                    // A system position is accepted only in the range 0 to getDuration(),
                    // which returns baseDuration. Values outside that range keep the previous
                    // currentPosition.
                    if (position >= 0 && position <= this.getDuration()) {
                        this.currentPosition = position;
                    }
                } catch (Exception e) {
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "SystemMediaPlayer.getSystemCurrentPosition =" + e.toString());
                }
            }
        }

        return (long)this.currentPosition;
    }

    // Periodic progress check: tracks playback position, handles the skip-end point and
    // reports start/end of buffering when buffering is detected by position.
    void checkBuffering() {
        // lastSeekPosition follows the reading when it is below lastSeekPosition plus 1500,
        // backward readings included, or within 1500 of the previous reading. For example, from
        // 30000 a reading of 30400 is taken; 35000 is taken only if the previous reading was above
        // 33500.
        this.currentPosition = (int)this.getSystemPosition();
        if (this.currentPosition != this.lastSeekPosition && this.currentPosition > 0 && (this.currentPosition - this.lastSeekPosition < 1500L || this.previousPosition > 0L && this.currentPosition - this.previousPosition < 1500L)) {
            this.lastSeekPosition = this.currentPosition;
        }

        this.previousPosition = this.currentPosition;
        // This value may be seekTarget or pausedPosition rather than the system reading, depending
        // on the state.
        long position = this.getCurrentPosition();
        // Nothing more happens until the duration is known and playback has a position above 0 or
        // has advanced once.
        if (this.mediaPlayer != null && (position > 0L || this.positionAdvanced) && this.getDuration() > 0L) {
            if (!this.positionAdvanced && position != this.startPosition) {
                this.positionAdvanced = true;
                if (this.autoSeeking) {
                    this.autoSeeking = false;
                }
            }

            // With the 400 ms schedule, the block below runs every 1600 ms.
            this.tickCounter++;
            if (this.tickCounter % 4 == 0) {
                this.tickCounter = 0;
                // For example, baseDuration 600000, skipEndMs 90000 and position 509950 give 50,
                // which is at most 100, so message 6 with obj 0 ends playback as a normal
                // completion.
                if (this.baseDuration > 0 && this.skipEndMs > 0L && this.baseDuration - position - this.skipEndMs <= 100L) {
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "checkBuffingEvent, skip end, mBaseDuration: " + this.baseDuration + ", curPosition:" + position + ", mSkipEndMilsec:" + this.skipEndMs);
                    if (this.eventHandler != null) {
                        Message msg = Message.obtain(this.eventHandler);
                        msg.what = 6;
                        msg.obj = 0;
                        msg.sendToTarget();
                    }
                } else if (this.isBufferCheckByPosition()) {
                    // Ending buffering: STARTED ends it once the position changes, the seeking
                    // states leave it to onSeekComplete, and the listed non-playing states end it
                    // at once with the position in arg1.
                    if (this.buffering) {
                        if (this.state != PlayerState.IDLE && this.state != PlayerState.INITIALIZED && this.state != PlayerState.PREPARING && this.state != PlayerState.PREPARED && this.state != PlayerState.PAUSED && this.state != PlayerState.STOPPED) {
                            if (this.state != PlayerState.PAUSED_SEEKING && this.state != PlayerState.STARTED_SEEKING) {
                                if (this.state == PlayerState.STARTED) {
                                    if (SystemMediaPlayerManager.lastBufferCheckPosition != position) {
                                        this.stopBufferCheckTimer();
                                        SystemMediaPlayerManager.lastBufferCheckPosition = position;
                                        this.buffering = false;
                                        if (this.callbackHandler != null) {
                                            this.callbackHandler.sendEmptyMessage(22);
                                        }

                                        Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "checkBuffing(): PLAYER_INFO_ENDOF_BUFFERING is sent because pos is changed.");
                                    }
                                } else {
                                    Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "checkBuffing(): We find a unproceeded status " + this.state);
                                }
                            } else {
                                Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "checkBuffing(): SEEKING's END_OF_BUFFERING will be sent in onSeekComplete, status " + this.state);
                            }
                        } else {
                            this.stopBufferCheckTimer();
                            SystemMediaPlayerManager.lastBufferCheckPosition = position;
                            this.buffering = false;
                            if (this.callbackHandler != null) {
                                Message message = new Message();
                                message.what = 22;
                                message.arg1 = (int)position;
                                this.callbackHandler.sendMessage(message);
                            }

                            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "checkBuffing(): PLAYER_INFO_ENDOF_BUFFERING is sent in status " + this.state);
                        }
                    } else if (this.state != PlayerState.IDLE && this.state != PlayerState.INITIALIZED && this.state != PlayerState.PREPARING && this.state != PlayerState.PREPARED && this.state != PlayerState.PAUSED && this.state != PlayerState.STOPPED && this.state != PlayerState.PAUSED_SEEKING && this.state != PlayerState.STARTED_SEEKING) {
                        if (this.state == PlayerState.STARTED) {
                            if (SystemMediaPlayerManager.lastBufferCheckPosition == position && position != 0L) {
                                if (SystemMediaPlayerManager.bufferCheckSkipped) {
                                    SystemMediaPlayerManager.bufferCheckSkipped = false;
                                } else {
                                    // The duration is refreshed before the end-of-stream
                                    // comparison, because a 0 would let any stall at the end count
                                    // as buffering.
                                    if (this.baseDuration == 0) {
                                        try {
                                            this.baseDuration = this.mediaPlayer.getDuration();
                                        } catch (Exception e) {
                                            Logger.logException("MediaPlayerMgr", e);
                                        }
                                    }

                                    if (this.baseDuration != position) {
                                        this.buffering = true;
                                        if (this.callbackHandler != null) {
                                            this.callbackHandler.sendEmptyMessage(21);
                                        }

                                        this.startBufferCheckTimer();
                                    }
                                }
                            } else {
                                SystemMediaPlayerManager.lastBufferCheckPosition = position;
                            }
                        } else {
                            Logger.log("SystemMediaPlayer.java", 0, 20, "MediaPlayerMgr", "checkBuffing(): We find a unproceeded status " + this.state);
                        }
                    }
                }
            }
        }
    }

    public boolean isOutputMuted() {
        return this.outputMuted;
    }

    /**
     * Position mode needs the switch not disabled by key 3, a known duration, a platform other
     * than the one named, and PlayerConfig.check_buffer_by_position. Until the duration is known,
     * the onInfo buffering path is used instead.
     */
    final boolean isBufferCheckByPosition() {
        return !this.bufferByPositionDisabled && this.baseDuration > 0 && !DecoderSelector.getPlatform().equalsIgnoreCase("210603") ? PlayerConfig.check_buffer_by_position : false;
    }

    public void setForceSoftwareDecode(boolean force) {
    }

    /**
     * Headers are read when the data source is set, so they must be given before the open message
     * runs.
     */
    public void setOptions(Map<String, String> options) {
        this.headers = options;
    }

    /**
     * Consulted by onCompletion when getDuration is negative and by handleSeek when baseDuration
     * is not positive.
     */
    public void setCgiDuration(long duration) {
        this.cgiDuration = duration;
    }

    public String getProperty(String propertyName) {
        return "";
    }

    /**
     * Called on buffering end and in teardown; cancel(true) interrupts the task if it is running.
     */
    private synchronized void cancelBufferingStart() {
        synchronized (this.bufferingLock) {
            if (this.bufferingStartTask != null) {
                this.bufferingStartTask.cancel(true);
                this.bufferingStartTask = null;
            }

        }
    }

    /**
     * Schedules one BufferTimeoutRunnable after bufferCheckDelayMs; later calls do nothing while
     * one is pending.
     */
    private void startBufferingStart() {
        synchronized (this.bufferingLock) {
            if (this.bufferingStartTask == null) {
                this.bufferingStartTask = ThreadPools.getScheduledExecutor().schedule(new BufferTimeoutRunnable(this), (long)this.bufferCheckDelayMs, TimeUnit.MILLISECONDS);
            }

        }
    }

    /**
     * Runs on the looper it is built with: the per-open player thread for eventHandler, the main
     * looper for mainHandler.
     */
    class EventHandler extends Handler {
        public EventHandler(Looper looperT) {
            super(looperT);
        }

        public void handleMessage(Message msg) {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "EventHandler msg msg.what: " + msg.what + ", value: " + msg.what + ", arg1: " + msg.arg1 + ", arg2: " + msg.arg2);
            // Any message handled after STOPPED releases the helper, which also wakes a stopSync
            // blocked in acquire.
            if (SystemMediaPlayerManager.this.state == PlayerState.STOPPED) {
                SystemMediaPlayerManager.this.releaseHelper.release();
            }

            // The codes are 1 plain open, 2 start or resume, 3 pause, 4 seek (arg1 value, arg2
            // mode), 5 stop, 6 reset with an error or completion code, 7 read profile and 8 open
            // with surface.
            switch (msg.what) {
                case 1:
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "eventHandler OPEN_MSG");
                    SystemMediaPlayerManager.this.openAndPrepared();
                    break;
                case 2:
                    SystemMediaPlayerManager.this.startPlayer();
                    break;
                case 3:
                    SystemMediaPlayerManager.this.handlePause();
                    break;
                case 4:
                    SystemMediaPlayerManager.this.handleSeek(msg.arg1, msg.arg2);
                    break;
                case 5:
                    SystemMediaPlayerManager.this.handleStop();
                    break;
                case 6:
                    SystemMediaPlayerManager.this.handleResetAndRelease(msg);
                    break;
                case 7:
                    SystemMediaPlayerManager.this.handleGetProfile();
                    break;
                case 8:
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "eventHandler OPEN_WITH_SUFACE_MSG");
                    SystemMediaPlayerManager.this.openAndPreparedWithSurface();
                    break;
                default:
                    Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "eventHandler unknow msg");
            }

        }
    }

    /**
     * Runs for message 7 after onPrepared and overwrites width, height and duration with the
     * player's values; any Throwable is logged.
     */
    private void handleGetProfile(){
        try {
            if (null != this.mediaPlayer) {
                this.videoWidth = this.mediaPlayer.getVideoWidth();
                this.videoHeight = this.mediaPlayer.getVideoHeight();
                this.baseDuration = this.mediaPlayer.getDuration();
            }
        } catch (Throwable e) {
            Logger.log("SystemMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handleGetProfile() : " + e.toString());
        }
    }
}
