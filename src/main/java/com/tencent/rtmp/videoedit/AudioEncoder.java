/*
 * Configures an AAC-LC MediaCodec encoder that takes PCM buffers, and gives each encoded output
 * its own presentation time. The setters only store values that start() reads into the
 * MediaFormat, so they must be called before start(). encodeFrame records each input timestamp
 * before the base class queues and drains. When the base class forwards an output buffer, it calls
 * computePresentationTime, which takes the smallest recorded timestamp. stop() queues end of
 * stream and lets the base class drain and release the codec.
 */
package com.tencent.rtmp.videoedit;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.tencent.rtmp.TXLog;

import java.util.TreeSet;

@TargetApi(16)
public final class AudioEncoder extends MediaCodecEncoder
{
	private boolean ptsFromInput = true;
	private long lastPts = 0;
	/**
	 * Holds input timestamps not yet given to an output; the set keeps them in ascending order and
	 * stores a duplicate value only once.
	 */
	private TreeSet<Long> pendingPts = new TreeSet<Long>();

	public final void setBitRate(int bitRate)
	{
		TXLog.d("TXAudioEncoder", "setBitRate: " + bitRate);
		if (bitRate > 0)
		{
			this.bitRate = bitRate;
		}
	}

	public final void setSampleRate(int sampleRate)
	{
		TXLog.d("TXAudioEncoder", "setSampleRate: " + sampleRate);
		if (sampleRate > 0)
		{
			this.sampleRate = sampleRate;
		}
	}

	public final void setChannels(int channels)
	{
		TXLog.d("TXAudioEncoder", "setChannels: " + channels);
		if (channels > 0)
		{
			this.channels = channels;
		}
	}

	/**
	 * Defaults that start() uses unless a setter stored a positive value: mono, 98304 bit/s, 44100
	 * Hz.
	 */
	private int channels = 1;
	private int bitRate = 98304;
	private String mimeType = "audio/mp4a-latm";
	private int sampleRate = 44100;

	public final int start()
	{
		TXLog.d("TXAudioEncoder", "start");
		MediaFormat mediaFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, channels);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		// queueInputBuffer throws when a frame does not fit the input buffer, so callers must keep
		// PCM chunks no larger than this size.
		mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 10000);
		TXLog.d("TXAudioEncoder", "audio encode format: " + mediaFormat);
		int ret = startEncoder(mediaFormat, false);

		// Drops timestamps left over from an earlier session, so the first outputs of this one are
		// not stamped with them.
		pendingPts.clear();
		lastPts = 0;

		return ret;
	}

	@Override
	protected final long computePresentationTime(int frameIndex)
	{
		long pts = 0;
		if (ptsFromInput)
		{
			if (!pendingPts.isEmpty())
			{
				lastPts = pendingPts.pollFirst();
			} else
			{
				// With no recorded timestamp, advance by one 1024-sample frame: at 44100 Hz,
				// 1024000000 / 44100 = 23219 µs.
				lastPts += ((1024 * 1000000l) / sampleRate);
				TXLog.w("TXAudioEncoder", "no input audio pts found. create pts manually. pts = " + lastPts);
			}

			pts = lastPts;
		} else if (outputFormat == null)
		{
			TXLog.e("TXAudioEncoder", "audio encoder format missing");
		} else
		{
			int sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			if (sampleRate <= 0)
			{
				TXLog.e("TXAudioEncoder", "sampleRate invalid. = " + sampleRate);
			} else
			{
				// The shift by 10 multiplies by 1024, so frame 10 at 48000 Hz gives 10240000000 /
				// 48000 = 213333 µs.
				pts = (frameIndex * 1000000l << 10) / sampleRate;
			}
		}
		return pts;

	}

	@Override
	public final void stop()
	{
		TXLog.d("TXAudioEncoder", "stop");

		// Queue an empty end-of-stream frame
		MediaCodec.BufferInfo eosInfo = new MediaCodec.BufferInfo();
		eosInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
		queueInputBuffer(new AudioFrame(mimeType, null, eosInfo));

		if (pendingPts.size() > 0)
		{
			TXLog.d("TXAudioEncoder",
					"audio unused pts size. from " + pendingPts.first() + " to last " + pendingPts.last());
		}

		super.stop();
	}

	@Override
	public final void encodeFrame(AudioFrame frame)
	{
		if (ptsFromInput)
		{
			pendingPts.add(frame.getPresentationTimeUs());
		}
		super.encodeFrame(frame);
	}
}
