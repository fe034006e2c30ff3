/*
 * Runs an H.264 MediaCodec encoder fed through an input Surface, with its output loop on a worker
 * thread of its own. start and startWithListener hold surfaceLock while a newly launched worker
 * configures and starts the codec, and they return the Surface once it notifies, or null if setup
 * failed. Later changes to the listener, the bitrate or the stream end are queued as tasks, which
 * the worker runs one per loop pass between output dequeues. Each output buffer is either sent
 * through TXRtmpApi, with SPS/PPS put in front of key frames and a timestamp from addTimestamp, or
 * handed raw to the listener when not publishing.
 */
package com.tencent.rtmp.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.LinkedList;

//以Surface为输入的H264硬编码器，编码在独立线程中进行
public class HwBFrameSupport {
    static final String TAG = HwBFrameSupport.class.getSimpleName();
    /**
     * Created by the worker thread and used by it, and the queued tasks read it there too; the
     * worker sets it back to null on exit, which lets startEncoder make a new worker.
     */
    MediaCodec encoder = null;
    /**
     * First holds the format passed to configure, then the codec's own format after
     * INFO_OUTPUT_FORMAT_CHANGED; SetListenerTask reads it to replay the format to a late
     * listener.
     */
    MediaFormat outputFormat = null;
    /**
     * Worker of the latest start; start compares it before and after startEncoder to tell whether
     * a new thread was launched and must be waited for.
     */
    EncoderWorker encoderWorker = null;
    private Thread workerThread = null;
    /**
     * Set by the worker while it holds surfaceLock, or left null if setup fails; released and
     * cleared when the worker loop ends.
     */
    private Surface inputSurface = null;
    /**
     * Private copy of the caller's config; the queued bitrate tasks change it on the worker
     * thread, and the exit report reads it.
     */
    CameraManager.VideoConfig config = null;
    /**
     * Guards the handoff between a start call, which waits on it, and the worker, which notifies
     * once the codec and Surface are ready or setup has failed.
     */
    private Object surfaceLock = new Object();

    /**
     * Held only around add, remove and clear on taskQueue, never while a task runs.
     */
    private Object      queueLock     = new Object();
    private LinkedList<Runnable> taskQueue = new LinkedList<Runnable>();

    /**
     * Gets raw output when not publishing; startWithListener sets it directly, setListener through
     * a queued task.
     */
    TXRtmpApi.EncoderOutputListener listener = null;
    /**
     * True when the output format arrived while no listener was set, so that a later
     * SetListenerTask can still deliver it; startEncoder clears it for each new run.
     */
    boolean formatReady = false;

    /**
     * A task queued before any worker exists waits in the list until a worker loop polls it; a
     * worker clears the list on exit, dropping whatever is still pending.
     */
    private void enqueue(Runnable task) {
        synchronized (queueLock) {
            if (taskQueue != null) {
                taskQueue.add(task);
            }
        }
    }

    /**
     * The listener changes only when the worker runs the task, not when this call returns.
     */
    public final void setListener(TXRtmpApi.EncoderOutputListener listener) {
        enqueue(new SetListenerTask(this, listener));
    }

    //查询系统的AVC硬编码器是否支持baseline以上的Profile
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isHardwareSupported() {
        boolean ret = false;
        // Below API 21 the result is false without any query; otherwise only the first AVC encoder
        // from findEncoder is checked, and any of Main, Extended, High, High10, High422 or High444
        // gives true, while Baseline alone leaves it false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecInfo              videoCodecInfo          = findEncoder(MediaFormat.MIMETYPE_VIDEO_AVC); //从MediaCodecList查询支持MIME类型的videoCodecInfo
            MediaCodecInfo.CodecProfileLevel[] profileLevels    = videoCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).profileLevels;
            for (MediaCodecInfo.CodecProfileLevel level : profileLevels) {
                if (level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444) {
                    ret = true;
                    break;
                }else if (level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422) {
                    ret = true;
                    break;
                }else if (level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10) {
                    ret = true;
                    break;
                }else if (level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                    ret = true;
                    break;
                }else if (level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileExtended) {
                    ret = true;
                    break;
                }else if (level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Capture timestamps in arrival order; the worker takes one per encoded frame, so each frame
     * pairs with the oldest unused one. Access is synchronized on this.
     */
    private ArrayDeque<Long> timestamps = new ArrayDeque<>(10);
    /**
     * Timestamp of the last frame handled by the worker, used to keep frame timestamps rising.
     */
    private long lastTimestamp = 0L;

    public synchronized final void addTimestamp(long timestamp) {
        timestamps.add(timestamp);
    }

    private synchronized long pollTimestamp() {
        Long timestamp = timestamps.poll();
        // An empty queue gives 0, which the worker treats as no timestamp and replaces with
        // System.nanoTime.
        return timestamp == null ? 0 : timestamp;
    }

    public final Surface start(CameraManager.VideoConfig config) {
        synchronized (surfaceLock) {
            try {
                // A changed worker reference means a thread was launched; wait releases
                // surfaceLock so the worker can enter its own block, and it returns on the
                // worker's notify. With no launch (encoder already exists, API below 18 or null
                // config) the current inputSurface is returned at once.
                EncoderWorker previousWorker = encoderWorker;
                startEncoder(config);
                if (encoderWorker != previousWorker)
                    surfaceLock.wait();
            } catch (InterruptedException e) {
                // On interrupt the call still returns whatever inputSurface holds at that moment.
                e.printStackTrace();
            }
        }
        return inputSurface;
    }

    public final Surface startWithListener(CameraManager.VideoConfig config, TXRtmpApi.EncoderOutputListener listener) {
        synchronized (surfaceLock) {
            try {
                // Set before the worker starts, so the first output format change reaches this
                // listener directly instead of being held back.
                this.listener = listener;
                EncoderWorker previousWorker = encoderWorker;
                startEncoder(config);
                if (encoderWorker != previousWorker)
                    surfaceLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return inputSurface;
    }

    //查找指定MIME类型的编码器,找到返回对应的MediaCodecInfo。否则返回null.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static MediaCodecInfo findEncoder(String mineType) {
        MediaCodecInfo ret = null;
        int numCodecs = MediaCodecList.getCodecCount();
        // Scans MediaCodecList in index order, skips decoders, and the first encoder that lists
        // the type, compared without case, wins.
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String t : types) {
                if (t.equalsIgnoreCase(mineType)) {
                    ret = codecInfo;
                    break;
                }
            }
            // The inner break only leaves the type loop; this check ends the outer scan as well.
            if (ret != null)
                break;
        }
        return ret;
    }

    //创建好Encoder实例
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startEncoder(CameraManager.VideoConfig config) {
        //API Level 18及以上才支持Surface输入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                config != null && encoder == null) {

            // The copy lets the bitrate tasks change settings without touching the caller's
            // object.
            this.config = config.copy();//保存config配置
            // Cleared so that a format flag from an earlier run is not replayed to a listener set
            // in this one.
            formatReady = false;

            // The worker exists before its thread starts, so start sees a new reference and knows
            // to wait; a worker is only made while encoder is null.
            encoderWorker = new EncoderWorker();//启动编码

            workerThread = new Thread(encoderWorker, "HW264EncoderSurface");
            workerThread.start();
        }
    }

    //给h264编码器发送结束信号
    public final void signalEndOfStream() {
        // The task runs on the worker thread, and the loop stops in the same pass.
        enqueue(new EndOfStreamTask(this));
    }

    /**
     * Value in kbps; the codec gets it only when the worker runs the task.
     */
    public final void setBitrate(int bitrateKbps) {
        enqueue(new SetBitrateTask(this, bitrateKbps));
    }

    /**
     * Only the min and max of the given config are used, copied into this encoder's config on the
     * worker thread.
     */
    public final void setBitrateRange(CameraManager.VideoConfig config) {
        enqueue(new SetBitrateRangeTask(this, config));
    }

    public final Surface getInputSurface() {
        return inputSurface;
    }

    final class EncoderWorker implements Runnable {
        /**
         * Set by EndOfStreamTask; checked after each task, and it also suppresses the failure
         * event on exit.
         */
        public boolean stopRequested = false;

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public final void run() {
            ByteBuffer[] encoderOutputBuffers = null;
            String videoEncodeType = "Default"; //CBR VBR Default
            String videoProfile = "base";       //baseline high ..
            int videoProfileId = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
            //创建MediaCodec对象
            int createErrorCode = 1;
            // Entering this block waits until the start caller releases surfaceLock inside wait(),
            // so the notify below cannot come before the caller is waiting.
            synchronized (surfaceLock) {
                // createErrorCode records the last step passed: an exception leaves 1 for format
                // building or codec creation, 2 for configure, 3 for createInputSurface, 4 for
                // start and 5 for getOutputBuffers.
                try {
                    outputFormat = null;
                    outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.width, config.height);
                    // Shifting by 10 multiplies by 1024, so a videoBitrate of 800 gives 819200.
                    outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.videoBitrate << 10);
                    outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.videoFps);
                    outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    // MediaFormat reads KEY_I_FRAME_INTERVAL as seconds between key frames.
                    outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,  config.videoEncodeGop);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Capabilities come from the first AVC encoder in the codec list.
                        MediaCodecInfo              videoCodecInfo      = findEncoder(MediaFormat.MIMETYPE_VIDEO_AVC);
                        MediaCodecInfo.CodecCapabilities mCodecCap          = videoCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                        MediaCodecInfo.EncoderCapabilities mEnCodecCap      = mCodecCap.getEncoderCapabilities();

                        //开启VBR且编码器支持时使用VBR，否则使用CBR
                        if (config.vbrEnabled && mEnCodecCap.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
                            videoEncodeType = "VBR";
                            outputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                        } else {
                            videoEncodeType = "CBR";
                            outputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                        }

                        outputFormat.setInteger("level", 1024);
                        outputFormat.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_FULL);
                        Range<Integer> complexityRange = mEnCodecCap.getComplexityRange();
                        // clamp keeps 5 inside the encoder's supported complexity range; with a
                        // range of 0 to 2 the value set is 2.
                        outputFormat.setInteger(MediaFormat.KEY_COMPLEXITY, complexityRange.clamp(5));

                        //videoProfile只在api21以后才设置；其他情况下使用默认的baseline
                        if (config.hardEncoderMainProfile) {
                            MediaCodecInfo.CodecProfileLevel[] profileLevels = mCodecCap.profileLevels;
                            // bestRank is the best profile so far: 6 High422, 5 High10, 4 High, 3
                            // Extended, 2 Main, 1 Baseline. A lower rank never replaces a higher
                            // one, and High444 ends the scan; e.g. the list Baseline, High, Main
                            // ends with High.
                            int bestRank = 0;
                            for (MediaCodecInfo.CodecProfileLevel level : profileLevels) {
                                if(level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444) {
                                    videoProfileId = level.profile;
                                    videoProfile = "high444";
                                    outputFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444);
                                    break;
                                }
                                if(level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422 && bestRank < 6) {
                                    bestRank = 6;
                                    videoProfileId = level.profile;
                                    videoProfile = "high422";
                                    outputFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422);
                                }
                                if(level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10 && bestRank < 5) {
                                    bestRank = 5;
                                    videoProfileId = level.profile;
                                    videoProfile = "high10";
                                    outputFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10);
                                }
                                if(level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh && bestRank < 4) {
                                    bestRank = 4;
                                    videoProfileId = level.profile;
                                    videoProfile = "high";
                                    outputFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
                                }
                                if(level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileExtended && bestRank < 3) {
                                    bestRank = 3;
                                    videoProfileId = level.profile;
                                    videoProfile = "Extended";
                                    outputFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileExtended);
                                }
                                if(level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain && bestRank < 2) {
                                    bestRank = 2;
                                    videoProfileId = level.profile;
                                    videoProfile = "main";
                                    outputFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileMain);
                                }
                                // The <= 0 test lets Baseline win only when nothing higher came
                                // earlier in the list, and any later higher profile still replaces
                                // it.
                                if(level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline && bestRank <= 0) {
                                    bestRank = 1;
                                    videoProfileId = level.profile;
                                    videoProfile = "baseline";
                                    outputFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
                                }
                            }
                        }
                    }
                    Log.d("VideoEncodeType", Build.MANUFACTURER + "|" + Build.MODEL + "\n" +
                            "API:" + Build.VERSION.SDK_INT + "\n" +
                            "EncodeType:" + videoEncodeType + "\n" +
                            "Profile:" + videoProfile);
                    
                    // Sent before the codec is created, so this start event, with the chosen
                    // profile id, goes out even if creation then fails.
                    Bundle bundle = new Bundle();
                    bundle.putString("EVT_DESCRIPTION", "启动硬编");
                    bundle.putInt("EVT_PARAM1", 1); //硬编
                    bundle.putInt("EVT_PARAM2", videoProfileId); //选用的profile
                    TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true,
                            1008, bundle);
                    encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    createErrorCode = 2;
                    //指定编码或者解码的格式，CONFIGURE_FLAG_ENCODE表明使用该MediaCodec进行编码
                    encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    createErrorCode = 3;
                    //设置输入Surface
                    inputSurface = encoder.createInputSurface();//格式：MediaFormat.COLOR_FormatSurface
                    createErrorCode = 4;
                    //调用MediaCodec.start()之后编码器处于Flushed状态，拥有所有的输入和输出buffer，即拥有所有的buffer的所有权
                    encoder.start();
                    createErrorCode = 5;
                    // The loop indexes this array by the dequeued buffer index.
                    encoderOutputBuffers = encoder.getOutputBuffers();
                    createErrorCode = 6;
                } catch (Exception e) {
                    e.printStackTrace();
                    TXLog.e(TAG, "createEncoderByType error[" + createErrorCode + "] : " + e.toString());
                    // stop runs only from step 5 on, when start has succeeded; release of the
                    // codec and of the Surface runs for any failure after they exist.
                    if (createErrorCode >= 5 && encoder != null) {
                        encoder.stop();
                    }
                    if (encoder != null)
                        encoder.release();
                    encoder = null;
                    if (inputSurface != null)
                        inputSurface.release();
                    inputSurface = null;
                }
                // Runs after success and failure alike, so the waiting start call always wakes and
                // reads inputSurface, which is null on failure.
                surfaceLock.notify();
            }

            // A setup failure ends the thread here, with only the catch block's cleanup and no
            // failure event.
            if (encoder == null || encoderOutputBuffers == null || inputSurface == null) {
                TXLog.e(TAG, "EncoderWorker return when create encoder error[" + createErrorCode + "]");
            } else {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();//保存与每个输出相关的信息
                boolean bEncFailed = false; //硬编失败
                // These start at 0, so the first published frame triggers an FPS report at once
                // over all the time since the nanoTime origin; later reports come about every 2 s.
                long nLastStatFPSTick = 0;
                int nStatEncFrames = 0;
                // Stays 0 until the first key frame while publishing; frames before it are counted
                // for FPS but not sent.
                int bRecvIFrame = 0;
                // nGopIndex counts key frames seen; nGopFrameIndex counts frames sent since the
                // last one.
                int nGopIndex = 0;
                int nGopFrameIndex = 0;
                long nCurEncStartTick = 0;
                byte[] localCSD = null; //缓存的SPS+PPS，拼接到关键帧前面
                boolean endOfStream = false;

                TXRtmpApi.setVideoPixel(config.width, config.height);
                while (true) {
                    //每次循环执行一个排队的任务：结束编码、设置码率、设置listener等
                    Runnable task = null;
                    // One task per pass: with the 50 ms dequeue timeout and no output, a backlog
                    // drains at about one task per 50 ms.
                    synchronized (queueLock) {
                        if (taskQueue != null && !taskQueue.isEmpty()) {
                            task = taskQueue.removeFirst();
                        }
                    }
                    if (task != null) {
                        task.run();
                    }
                    // Checked after the task so a stop task ends the loop in the same pass; an
                    // end-of-stream buffer seen in the previous pass also exits here.
                    if (endOfStream || stopRequested)
                        break; //如果编码结束了，就退出循环；否则不退出
                    int encoderStatus;
                    try {
                        //timeoutUs 尝试获取输出队列中的下一个buffer的超时时间(us)，0为不等待直接返回，小于0则一直等待。
                        encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 50000);//最长等待时间50ms
                    } catch (IllegalStateException e) {
                        bEncFailed = true;
                        e.printStackTrace();
                        TXLog.e(TAG, "dequeueOutputBuffer error:" + e);
                        break;
                    }
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        //没有可用的输出buffer，等待结果超时
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        //输出buffer有变化，重新获取
                        encoderOutputBuffers = encoder.getOutputBuffers();
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        //输出格式变化，有listener时通知listener，否则记下格式已就绪
                        outputFormat = encoder.getOutputFormat();
                        if (outputFormat != null) {
                            TXLog.d(TAG, "New format " + outputFormat);
                        }
                        TXLog.w(TAG, "record:encoder format change listener:" + String.valueOf(listener));
                        if (listener != null) {
                            listener.onOutputFormatChanged(0, outputFormat);
                        } else {
                            formatReady = true;
                        }

                    } else if (encoderStatus < 0) {
                        //其他不可预期的错误情况
                        bEncFailed = true;
                        // bEncFailed makes the exit path report the failure event unless a stop
                        // was requested.
                        break;
                    } else {
                        //encoderStatus为输出buffer的index
                        ByteBuffer encodeData = encoderOutputBuffers[encoderStatus];

                        if (encodeData == null) {
                            TXLog.e(TAG, "============It's NULL. BREAK! dequeueOutputBuffer encoderStatus:" + encoderStatus + " =============");
                            bEncFailed = true;
                            break;
                        }

                        // Copies offset..offset+size out of the codec buffer; the buffer keeps its
                        // limit at offset+size, which the listener path uses.
                        byte[] dst = new byte[bufferInfo.size];
                        encodeData.position(bufferInfo.offset);
                        encodeData.limit(bufferInfo.offset + bufferInfo.size);
                        encodeData.get(dst, 0, bufferInfo.size);

                        //数据以多个0开头时，去掉第一个起始码00 00 00 01之前的部分
                        int dstLen = dst.length;
                        // Only when the first six bytes are all zero, the first 00 00 00 01 found
                        // from index 3 marks the start: 00 00 00 00 00 00 00 00 00 01 65 gives
                        // out_offset 6 and keeps 00 00 00 01 65. With no such start code,
                        // out_offset stays 0 and the copy is the whole array.
                        if (bufferInfo.size > 5 && dst[0] == 0 && dst[1] == 0 && dst[2] == 0 && dst[3] == 0 && dst[4] == 0 && dst[5] == 0) {
                            int out_offset = 0;
                            for (int i = 3; i < dst.length - 4; i++) {
                                if (dst[i] == 0 && dst[i + 1] == 0 && dst[i + 2] == 0 && dst[i + 3] == 1) {
                                    out_offset = i;
                                    dstLen = dst.length - out_offset;
                                    break;
                                }
                            }
                            byte[] lumaData = new byte[dstLen];
                            System.arraycopy(dst, out_offset, lumaData, 0, dstLen);
                            dst = lumaData;
                        }

                        // A zero-size buffer marks the end: it goes back to the codec, and the
                        // next pass runs one more task, then exits.
                        if (bufferInfo.size == 0) {
                            try {
                                encoder.releaseOutputBuffer(encoderStatus, false);//释放一个output buffer，并返回到编码器。
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            endOfStream = true;
                            continue;
                        }

                        // Codec-config data is only kept in localCSD, never sent or given to the
                        // listener; the array is reused when the size matches.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                            //缓存SPS+PPS，不单独发送
                            if (localCSD == null || localCSD.length != dst.length)
                                localCSD = new byte[dst.length];
                            System.arraycopy(dst, 0, localCSD, 0, dst.length);

                            encoder.releaseOutputBuffer(encoderStatus, false);
                            continue;
                        }
                        int frameType; //0:关键帧 1:其他帧
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
                            //关键帧开始新的GOP，并在前面拼接SPS+PPS
                            frameType = 0;
                            nGopIndex++;
                            nGopFrameIndex = 0;
                            // The key frame path reads localCSD, so it expects a codec-config
                            // buffer earlier in the stream; 24 bytes of SPS/PPS and a 9000-byte
                            // frame give 9024 bytes.
                            byte[] goodFrameData = new byte[localCSD.length + dst.length];
                            System.arraycopy(localCSD, 0, goodFrameData, 0, localCSD.length);
                            System.arraycopy(dst, 0, goodFrameData, localCSD.length, dst.length);
                            dst = goodFrameData;
                        } else {
                            frameType = 1;
                        }

                        //取采集时间戳，保证单调递增且不晚于编码输出的时间戳
                        long nFrameTimestamp = pollTimestamp();
                        if (nFrameTimestamp == 0)
                            nFrameTimestamp = System.nanoTime();
                        // Traced: last 1000 and polled 900 give 1001; with presentationTimeUs 2
                        // the cap is 2000, so 1001 stays. The cap is applied last, so it wins over
                        // the +1 step.
                        if (nFrameTimestamp <= lastTimestamp)
                            nFrameTimestamp = lastTimestamp + 1;
                        // presentationTimeUs is in microseconds; times 1000 puts it in nanoseconds
                        // like System.nanoTime.
                        if (nFrameTimestamp > bufferInfo.presentationTimeUs * 1000)
                            nFrameTimestamp = bufferInfo.presentationTimeUs * 1000;
                        lastTimestamp = nFrameTimestamp;

                        // When publishing, frames go to TXRtmpApi; otherwise only a set listener
                        // receives the raw buffer.
                        if (TXRtmpApi.isPublishing()) {
                            if (nCurEncStartTick == 0)
                                nCurEncStartTick = TXRtmpApi.getStartTick(System.nanoTime());
                            long nSendEncSysTicks = (System.nanoTime() / 1000) / 1000; //转毫秒
                            nStatEncFrames++;
                            if (nSendEncSysTicks > nLastStatFPSTick + 2000) {//2s统计一次帧率
                                // With integer division, 61 frames over 2030 ms give 61000 / 2030
                                // = 30 fps.
                                int curEncFps = (int) (nStatEncFrames * 1000 / (nSendEncSysTicks - nLastStatFPSTick));
                                nLastStatFPSTick = nSendEncSysTicks;
                                nStatEncFrames = 0;
                                TXRtmpApi.setVideoEncFPS(curEncFps); //交给底层去统计了
                            }

                            if (bRecvIFrame == 0 && frameType == 0) { //从第一个关键帧开始发送
                                bRecvIFrame = 1;
                            }

                            if (bRecvIFrame != 0) {
                                // Presentation µs / 1000 minus start ns / 1,000,000, both in ms: a
                                // pts of 5,000,000 µs and a start of 2,000,000,000 ns give 3000.
                                long nCurEncDT = bufferInfo.presentationTimeUs / 1000 - nCurEncStartTick / 1000 / 1000; //微秒转毫秒
                                // The timestamp argument is (nFrameTimestamp - start) / 1,000,000
                                // in ms; nGopFrameIndex advances only for frames actually sent.
                                TXRtmpApi.sendVideoWithH264DataWithPTS(dst, frameType, nGopIndex, nGopFrameIndex,
                                        (nFrameTimestamp - nCurEncStartTick) / 1000 / 1000, nCurEncDT);
                                nGopFrameIndex++;
                            }
                        } else  {
                            if (listener != null) {
                                //回调原始输出buffer
                                encodeData.position(bufferInfo.offset);
                                listener.onOutputBuffer(0, encodeData, bufferInfo);
                            }
                        }

                        // Read before release so the flag reflects this buffer; the loop exits at
                        // the check after the next task.
                        endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        try {
                            encoder.releaseOutputBuffer(encoderStatus, false);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            TXLog.e(TAG, "releaseOutputBuffer error:" + e);
                            bEncFailed = true;
                            break;
                        }
                    }
                }

                TXLog.w(TAG, "exit hw264 encode thread!!! + bEncFailed:" + bEncFailed);
                // Pending tasks are dropped, so queued bitrate or listener changes do not carry
                // into a later run.
                synchronized (queueLock) {
                    if (taskQueue != null) {
                        taskQueue.clear();
                    }
                }

                // If stop throws, release still runs in the catch; clearing encoder lets a later
                // start create a new worker.
                try {
                    if (encoder != null) {
                        encoder.stop();
                        encoder.release();
                    }
                    encoder = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    TXLog.w(TAG, "mediacodec stop error:" + e);
                    if (encoder != null)
                        encoder.release();
                    encoder = null;
                }

                if (inputSurface != null)
                    inputSurface.release();
                inputSurface = null;
                outputFormat = null;

                workerThread = null;

                //编码异常退出时上报硬编失败事件
                if (!stopRequested && bEncFailed) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVT_DESCRIPTION", "硬编失败");
                    bundle.putLong("EVT_TIME", System.currentTimeMillis());
                    TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1303,  bundle);
                    // Uses the config copy as it stands at exit, so a bitrate applied by
                    // SetBitrateTask shows here.
                    String param = " Device:" + android.os.Build.MANUFACTURER + "|" + android.os.Build.MODEL +
                            " Width:" + config.width + " Height:" + config.height + " videoBitRate:" + config.videoBitrate + "kbps" +
                            " FPS:" + config.videoFps + " GOP:" + config.videoEncodeGop;
                    TXRtmpApi.reportEvt40003(2006, "Android HW encode failed", param);
                }
            }
        }
    }



}
