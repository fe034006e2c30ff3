/*
 * Records a short camera video, plays it back in a loop and returns the result to the calling
 * activity. start() passes the minimum and maximum seconds as extras. onCreate reads them, creates
 * the recorder and player, opens the camera preview and wires the capture layout's callbacks. The
 * layout's onStart begins recording and onEnd or onTooShort stops it; the recorder's
 * onRecordComplete then shows the cover and loops playback. Confirm returns the paths, duration,
 * size and orientation. Accelerometer values kept in gravity decide, at record start, which way
 * the phone is held; this swaps width and height and later rotates the saved cover.
 */
package com.tencent.gamehelper.ui.moment.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ugc.TXRecordCommon;
import com.tencent.rtmp.ugc.TXUGCRecord;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Description: 录制视频
 */
public class MomentVideoActivity extends BaseActivity implements SensorEventListener, TXRecordCommon.ITXVideoRecordListener {
    private static final String LOG_TAG = "videodev|" + MomentVideoActivity.class.getSimpleName();

    /**
     * Minimum and maximum recording lengths in seconds. These defaults apply when no extras are
     * given; the values are converted to milliseconds for the capture layout.
     */
    private int shortSeconds = 2;
    private int limitSeconds = 10;

    private VideoCaptureLayout captureLayout;

    private TXCloudVideoView previewView;// 预览view
    private TXUGCRecord recorder;// 视频录制
    private ImageView switchView;
    private boolean useFrontCamera = false;// 是否使用前置摄像头
    private TXLivePlayer player;// 视频播放
    private TXCloudVideoView coverView;// 视频封面
    private String videoPath;// 视频路径
    /**
     * Whole seconds, rounded up from the milliseconds reported by onEnd.
     */
    private long videoDuration;// 视频时长
    /**
     * Width and height as reported to the caller. They are swapped against the capture size when
     * the phone was held sideways at record start.
     */
    private int videoWidth;// 视频宽
    private int videoHeight;// 视频高

    private AudioManager audioManager;
    private SensorManager sensorManager;
    /**
     * Latest accelerometer x, y and z. This is null until the first reading, which getOrientation
     * treats as upright.
     */
    private float[] gravity;
    /**
     * Surface.ROTATION_* value (0 to 3) sampled when recording starts. It is put in the result
     * intent and used to rotate the cover by 90 degrees per step.
     */
    private int orientation;

    /**
     * Last result from onRecordComplete; onConfirm returns data only when its retCode is 0.
     */
    private TXRecordCommon.TXRecordResult recordResult;

    /**
     * Launches the recorder for a result, with the two second values as the minimum and maximum
     * recording lengths. A null activity does nothing, and launch failures are only printed.
     */
    public static void start(Activity activity, int requestCode, int pictureShortSeconds, int pictureLimitSeconds) {
        if (activity != null) {
            try {
                TLog.d(LOG_TAG, "shortSecond =" + pictureShortSeconds + " limitSecond=" + pictureLimitSeconds);
                Intent intent = new Intent(activity, MomentVideoActivity.class);
                intent.putExtra("moment_short_seconds", pictureShortSeconds);
                intent.putExtra("moment_limit_seconds", pictureLimitSeconds);
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_video);
        ViewInjector.from(this).inject();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Must be set before onResume registers the listener.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        initComponents();
        initViews();
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Only accelerometer readings are kept, as input for getOrientation.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered only while in the foreground and removed in onPause, so gravity keeps the
        // last value read before pausing.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is detached before stopping, so this activity is no longer the recorder's
        // listener when the stop completes.
        if (recorder != null) {
            recorder.stopCameraPreview();
            recorder.setVideoRecordListener(null);
            stopRecording();
            recorder = null;
            previewView.onDestroy();
        }

        if (player != null) {
            player.stopPlay(true);
            player = null;
            coverView.onDestroy();
        }
    }

    /** 初始化组件 */
    private void initComponents() {
        // Falls back to 2 and 10 seconds when an extra is missing.
        if (getIntent() != null) {
            shortSeconds = getIntent().getIntExtra("moment_short_seconds", 2);
            limitSeconds = getIntent().getIntExtra("moment_limit_seconds", 10);
        }
        // The recorder comes from getInstance on the application context, and this activity
        // receives its completion callbacks.
        recorder = TXUGCRecord.getInstance(this.getApplicationContext());
        recorder.setVideoRecordListener(this);

        player = new TXLivePlayer(this);
        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                // 视频播放完毕后重新播放
                if (event == TXLiveConstants.PLAY_EVT_PLAY_END && !TextUtils.isEmpty(videoPath)) {
                    // videoPath is set only after a successful recording. Restarting from the same
                    // local file on each end event loops the clip until retry, confirm or destroy
                    // stops the player.
                    player.startPlay("file://" + videoPath, TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO);
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });

        // Used to hold audio focus while recording.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    private void initViews() {

        previewView = (TXCloudVideoView) findViewById(R.id.video_view);
        if (previewView != null) {
            previewView.enableHardwareDecode(true);
        }

        // 录制视频质量
         TXRecordCommon.TXUGCSimpleConfig config = new TXRecordCommon.TXUGCSimpleConfig();
         config.videoQuality = 1;
         config.isFront = useFrontCamera;
        // The preview starts as soon as the screen is created, before any recording, on the back
        // camera since useFrontCamera is still false.
        recorder.startCameraSimplePreview(config, previewView);

        switchView = (ImageView) findViewById(R.id.iv_switch);
        if (switchView != null) {
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first so the recorder switches to the camera opposite
                    // the one in use.
                    useFrontCamera = !useFrontCamera;
                    if (recorder != null) {
                        recorder.switchCamera(useFrontCamera);
                    }
                }
            });
        }

        coverView = (TXCloudVideoView) findViewById(R.id.video_cover);
        // Recorded clips play into the cover view, which showCover brings up over the hidden
        // preview.
        player.setPlayerView(coverView);

        captureLayout = (VideoCaptureLayout) findViewById(R.id.capture_layout);
        if (captureLayout != null) {
            // The layout works in milliseconds, so 2 and 10 seconds become 2000 and 10000.
            captureLayout.setMinDuration(shortSeconds * 1000);// 最小录制时间：单位是毫秒
            captureLayout.setMaxDuration(limitSeconds * 1000);// 最大录制时间：单位是毫秒
            // The capture button in this package reacts to touches only in modes 258 and 259.
            captureLayout.setMode(258);// 录制模式
            captureLayout.setCaptureListener(new CaptureCallback() {
                @Override
                public void onStart(int width, int height) {
                    // Sampled once, at start. For example, ROTATION_90 or ROTATION_270 turn a 720
                    // by 1280 capture into videoWidth 1280 and videoHeight 720.
                    orientation = getOrientation(MomentVideoActivity.this.gravity);
                    if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
                        videoWidth = width;
                        videoHeight = height;
                    } else {
                        videoWidth = height;
                        videoHeight = width;
                    }
                    // Capture is disabled only when recording actually began. On failure it stays
                    // enabled so the user can try again.
                    boolean start = startRecording();
                    captureLayout.setCaptureDisabled(start);
                }

                @Override
                public void onTooShort(long recordTime) {
                    TLog.d(LOG_TAG, "recordShort()...");
                    // Discards the attempt: capture is re-enabled, and the listener is detached
                    // before stopping so this activity is no longer notified.
                    captureLayout.setCaptureDisabled(false);
                    recorder.setVideoRecordListener(null);
                    stopRecording();
                    TGTToast.showToast("录制时间过短");
                }

                @Override
                public void onEnd(long recordTime) {
                    TLog.d(LOG_TAG, "recordEnd()...time=" + recordTime);
                    // Rounds up to whole seconds: 2500 ms gives 2 + 1 = 3, while 3000 ms gives
                    // exactly 3.
                    videoDuration = recordTime / 1000;
                    if (recordTime % 1000 != 0) {
                        videoDuration += 1;
                    }
                    captureLayout.setCaptureDisabled(false);
                    // The listener stays attached here, so completion arrives in onRecordComplete,
                    // which shows the cover and starts playback.
                    stopRecording();
                }

                @Override
                public void onZoom(float zoom) {
                    TLog.d(LOG_TAG, "recordZoom()...zoom=" + zoom);
                }
            });
            captureLayout.setConfirmListener(new ConfirmListener() {
                @Override
                public void onRetry() {
                    // Brings the live camera preview back and stops the looping playback so
                    // another clip can be recorded.
                    showPreview();
                    player.stopPlay(true);
                }

                @Override
                public void onConfirm() {
                    if (recordResult != null && recordResult.retCode == 0) {
                        // ROTATION_0 needs no change. Values 1 to 3 rotate the cover by 90, 180 or
                        // 270 degrees, overwriting the file before its path is returned.
                        if (orientation > 0) {
                            saveRotatedCover(recordResult.coverPath, 90 * orientation);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("moment_video_path", recordResult.videoPath);
                        intent.putExtra("moment_cover_path", recordResult.coverPath);
                        intent.putExtra("moment_video_duration", videoDuration);
                        intent.putExtra("moment_video_width", videoWidth);
                        intent.putExtra("moment_video_height", videoHeight);
                        intent.putExtra("moment_video_orientation", orientation);
                        setResult(RESULT_OK, intent);
                    }
                    // Without a successful result no result is set, so the caller sees the default
                    // RESULT_CANCELED.
                    finish();
                }
            });
            captureLayout.setCloseListener(new CloseListener() {
                @Override
                public void onClose() {
                    // As in onTooShort, the listener is removed before the recording stops, then
                    // the screen closes without a result.
                    if (recorder != null) {
                        recorder.setVideoRecordListener(null);
                        stopRecording();
                    }
                    finish();
                }
            });
        }
    }

    @Override
    public void onRecordEvent(int event, Bundle param) {

    }

    @Override
    public void onRecordProgress(long milliSecond) {
    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {
        // Stored even on failure, so onConfirm can tell success from failure by retCode.
        recordResult = txRecordResult;
        if (txRecordResult.retCode != 0) {
            TGTToast.showToast("录制失败，原因：" + txRecordResult.descMsg);
        } else {
            showCover(txRecordResult.coverPath);
            videoPath = txRecordResult.videoPath;
            // Stopping first restarts playback if an earlier clip was still looping.
            player.stopPlay(false);
            player.startPlay("file://" + txRecordResult.videoPath, TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO);
        }
    }

    /** 显示预览 */
    private void showPreview()
    {
        previewView.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.INVISIBLE);
        switchView.setVisibility(View.VISIBLE);
    }

    /** 显示封面 */
    private void showCover(String coverPath)
    {
        previewView.setVisibility(View.INVISIBLE);
        // View.setBackground needs API 16; on older versions the cover view gets no image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            coverView.setBackground(Drawable.createFromPath(coverPath));
        }
        coverView.setVisibility(View.VISIBLE);
        switchView.setVisibility(View.INVISIBLE);
    }

    /** 开始录制 */
    private boolean startRecording() {
        // Returns whether recording began; onStart passes this to setCaptureDisabled.
        boolean ret = true;

        // A nonzero code means the recorder did not start; the code is shown to the user.
        int result = recorder.startRecord();
        if (result != 0) {
            TGTToast.showToast("录制失败，错误码：" + result);
            recorder.setVideoRecordListener(null);
            stopRecording();
            ret = false;
        } else {
            // Reattached here because onTooShort and onClose detach it.
            recorder.setVideoRecordListener(this);
            // Audio focus is held only while recording and is given back in stopRecording.
            requestAudioFocus();
        }
        return ret;
    }

    /** 停止录制 */
    private void stopRecording()
    {
        // Every stop path also gives up audio focus, including the stops from onDestroy and from
        // focus loss.
        recorder.stopRecord();
        abandonAudioFocus();
    }

    /**
     * Both permanent and transient focus loss stop the recording; other focus changes are ignored.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            try {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    stopRecording();
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {// 短暂性丢失焦点
                    stopRecording();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /** 获取音频焦点 */
    private void requestAudioFocus() {
        try {
            // abandonAudioFocus is later passed this same listener object, which is how the
            // request is matched.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 释放焦点 */
    private void abandonAudioFocus() {
        try {
            if (audioManager != null && audioFocusListener != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** 获取方向 */
    private int getOrientation(float[] values)
    {
        // Maps the accelerometer x and y values to a Surface rotation relative to the current
        // display rotation. Missing or short data counts as upright.
        int orientation = Surface.ROTATION_0;// 0度
        if (values == null || values.length < 3) {
            return orientation;
        }
        double angle;
        // This is the cosine of the angle between the y axis and gravity in the x-y plane.
        // Clamping keeps rounding from pushing it past ±1 before acos.
        double g = values[1] / Math.sqrt(values[0] * values[0] + values[1] * values[1]);
        if (g > 1.0) {
            g = 1.0;
        } else if (g < -1.0) {
            g = -1.0;
        }
        angle = Math.acos(g);
        // acos only yields 0 to π, so a negative x mirrors the angle into π to 2π, covering the
        // full circle.
        if (values[0] < 0) {
            angle = 2 * Math.PI - angle;
        }
        // Subtracting the display rotation in quarter turns makes the angle relative to the
        // screen's current orientation.
        double a = angle - getWindowManager().getDefaultDisplay().getRotation() * Math.PI / 2.;
        // Quarter-circle buckets are centred on 90, 180 and 270 degrees. Anything else stays
        // ROTATION_0, including the NaN from x and y both 0. For example, x 9.8 and y 0 on an
        // unrotated display give g 0 and angle π/2, so ROTATION_270.
        if (a > Math.PI / 4 && a <= 3 * Math.PI / 4) {
            orientation = Surface.ROTATION_270;// 270度
        } else if (a > 3 * Math.PI / 4 && a <= 5 * Math.PI / 4) {
            orientation = Surface.ROTATION_180;// 180度
        } else if (a > 5 * Math.PI / 4 && a <= 7 * Math.PI / 4) {
            orientation = Surface.ROTATION_90;// 90度
        }
        return orientation;
    }

    /** 保存翻转后的封面 */
    private boolean saveRotatedCover(String filePath, int rotation) {
        // Decodes the file, rotates it around the image centre and writes it back as JPEG to the
        // same path. Returns what FileUtils.saveBitmap reports.
        Bitmap bitmap = BitmapUtils.decodeFile(filePath);
        if (rotation != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the source itself; only a distinct copy lets the
                // original be recycled.
                if (bitmap != rotated) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            } catch (OutOfMemoryError e) {
                // Logged, then rethrown, so the out-of-memory error still reaches the caller.
                TLog.printStackTrace(e);
                throw e;
            }
        }
        return FileUtils.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG);
    }
}
