/*
 * Wraps a MediaCodec encoder for subclasses: startEncoder creates and configures it from a
 * MediaFormat, and each encodeFrame queues one input buffer and then drains whatever output is
 * ready. Each output buffer that is not codec config data goes to the EncoderCallback, with its
 * presentation time replaced by the subclass's computePresentationTime. Ending the stream, through
 * a null, empty or end-of-stream frame or through stop(), drains until the encoder emits its
 * end-of-stream buffer, then releases the codec and calls onEndOfStream. A new session needs
 * startEncoder again.
 */
package com.tencent.rtmp.videoedit;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.tencent.rtmp.TXLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 使用MediaCodec编码的基础类
 */
@TargetApi(16)
public abstract class MediaCodecEncoder
{

	/**
	 * Receives encoder events on the thread that calls encodeFrame or stop, while this object's
	 * lock is held.
	 */
	public interface EncoderCallback
	{
		void onBuffer(String mimeType, ByteBuffer encoderOutputBuffer, MediaCodec.BufferInfo encoderOutputInfo);

		void onFormatChanged(MediaFormat format);

		void onEndOfStream(String mimeType);
	}

	/**
	 * 编码回调
	 */
	private EncoderCallback callback;

	/**
	 * 输出帧数量
	 */
	private int frameCount = 0;
	/**
	 * 编码器
	 */
	protected MediaCodec codec;
	/**
	 * mime类型
	 */
	private String mimeType;
	/**
	 * When true, queueInputBuffer ignores frames, and end of stream is signalled with
	 * signalEndOfInputStream.
	 */
	private boolean useSurfaceInput;
	/**
	 * Whether an end-of-stream input buffer has been queued in buffer-input mode.
	 */
	private boolean inputEndQueued;
	/**
	 * 输入的Surface
	 */
	protected Surface inputSurface;
	/**
	 * 输出格式，编码器输出格式变化后才有效
	 */
	protected MediaFormat outputFormat;


	/**
	 * Reused for every dequeueOutputBuffer call and passed to onBuffer, so the next output
	 * overwrites its fields.
	 */
	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

	public final synchronized Surface getInputSurface()
	{
		return inputSurface;
	}


	public final synchronized void setCallback(EncoderCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * 启动编码器
	 *
	 * @param mFormat         媒体格式
	 * @param useSurfaceInput 是否使用surface
	 */
	protected final synchronized int startEncoder(MediaFormat mFormat, boolean useSurfaceInput)
	{
		int ret = 0;
		TXLog.d("TXMediaCodec", "start");

		try
		{
			// Per-session state is reset before creation, and mimeType is read first so the
			// failure log below can name it.
			frameCount = 0;
			inputEndQueued = false;
			mimeType = mFormat.getString(MediaFormat.KEY_MIME);
			codec = MediaCodec.createEncoderByType(mimeType);
		} catch (IOException e)
		{
			e.printStackTrace();
			TXLog.e("TXMediaCodec", "can not create by Code Name \"" + mimeType + "\"");
			// Only a failure to create the codec returns -1; exceptions from configure or start
			// propagate to the caller.
			return -1;

		}

		this.useSurfaceInput = useSurfaceInput;

		codec.configure(mFormat, null /* surface */, null /* crypto */, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// createInputSurface must come after configure and before start; below API 18, surface
		// mode leaves inputSurface null.
		if (useSurfaceInput && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			inputSurface = codec.createInputSurface();
		}

		codec.start();

		return ret;
	}

	/**
	 * 把数据编码为对应的输出
	 */

	public synchronized void encodeFrame(AudioFrame frameData)
	{
		queueInputBuffer(frameData);
		// A non-empty data frame drains only what is ready; a null, empty or end-of-stream frame
		// ends the stream and releases the codec.
		if (frameData != null && frameData.getFlags() != MediaCodec.BUFFER_FLAG_END_OF_STREAM && frameData.getSize() > 0)
		{
			drainEncoder(false);
		} else
		{
			drainEncoder(true);
		}
	}

	/**
	 * 停止编码器
	 */
	public synchronized void stop()
	{
		TXLog.d("TXMediaCodec", "stop");

		// Ends input, waits for the final output and releases the codec; later encodeFrame calls
		// then find codec null and only log.
		drainEncoder(true);

		inputSurface = null;
	}

	/**
	 * 数据写入输入缓冲区
	 */
	protected final synchronized void queueInputBuffer(AudioFrame frameData)
	{
		if (frameData != null && !useSurfaceInput && codec != null)
		{
			int inputBufferId = codec.dequeueInputBuffer(-1);
			ByteBuffer inputBuffer = null;
			if (inputBufferId < 0)
			{
				TXLog.w("TXMediaCodec", "no buffer available." + "mime:" + mimeType);
				return;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				inputBuffer = codec.getInputBuffer(inputBufferId);
			} else
			{
				inputBuffer = codec.getInputBuffers()[inputBufferId];
			}

			inputBuffer.clear();
			int len = frameData.getSize();
			if (len > 0 && frameData.getFlags() != MediaCodec.BUFFER_FLAG_END_OF_STREAM)
			{
				// Copies bytes 0 to len of the frame's buffer through a duplicate, so the caller's
				// position and limit stay unchanged.
				ByteBuffer buf = frameData.getBuffer().duplicate();
				buf.rewind();
				buf.limit(len);

				inputBuffer.rewind();

				// Throws only when len exceeds the remaining room.
				if (len > inputBuffer.remaining())
				{
					String err = "input size is larger than buffer capacity. " +
							"should increate buffer capacity by setting MediaFormat.KEY_MAX_INPUT_SIZE while configure. mime = " + mimeType;
					TXLog.e("TXMediaCodec", err);
					throw new IllegalArgumentException(err);
				}

				inputBuffer.put(buf);

				codec.queueInputBuffer(inputBufferId, 0, len, frameData.getPresentationTimeUs(), 0);
			} else
			{
				TXLog.d("TXMediaCodec", "queueInputBuffer set end of stream" + "mime:" + mimeType);
				// Also reached for any frame of size 0, so an empty frame ends the input;
				// inputEndQueued keeps drainEncoder from queueing a second end of stream.
				codec.queueInputBuffer(inputBufferId, 0, 0, frameData.getPresentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				inputEndQueued = true;
			}
		}
	}

	/**
	 * Called once per forwarded output with the number already forwarded, starting at 0 after
	 * startEncoder.
	 */
	protected abstract long computePresentationTime(int frameIndex);

	/**
	 * 读取编码器输出缓冲区
	 */
	private synchronized void drainEncoder(boolean endOfStream)
	{
		if (codec == null)
		{
			TXLog.w("TXMediaCodec", "mMediaCodec == null." + "mime:" + mimeType);
			return;
		}

		if (endOfStream)
		{
			// Below API 18 there is no signalEndOfInputStream, so the codec is released without
			// draining.
			if (useSurfaceInput)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					TXLog.d("TXMediaCodec", "end encoder." + "mime:" + mimeType);
					releaseCodec();
					return;
				}
				TXLog.d("TXMediaCodec", "sending EOS to encoder." + "mime:" + mimeType);
				try
				{
					codec.signalEndOfInputStream();
				} catch (IllegalStateException e)
				{
					releaseCodec();
					return;
				}
			} else
			{
				TXLog.d("TXMediaCodec", "end encoder." + "mime:" + mimeType);
				if (!inputEndQueued)
				{
					int inputBufferId = codec.dequeueInputBuffer(-1);
					if (inputBufferId < 0)
					{
						releaseCodec();
						return;
					}
					codec.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					inputEndQueued = true;
				}
			}
		}

		// The outer loop serves only to fetch the output buffer array again after
		// INFO_OUTPUT_BUFFERS_CHANGED.
		while (true)
		{
			ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
			while (true)
			{
				int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 500);
				// When draining to end of stream this keeps polling; otherwise, having no ready
				// output falls through to the return below with the codec still running.
				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
				{
					if (endOfStream)
					{
						TXLog.d("TXMediaCodec", "no output available, spinning to await EOS." + "mime:" + mimeType);
						continue;
					}
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
				{
					// 重新获取输出缓冲区
					break;
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
				{
					outputFormat = codec.getOutputFormat();
					TXLog.d("TXMediaCodec", "encoder output format changed: " + outputFormat + " mime:" + mimeType);
					if (callback != null) callback.onFormatChanged(outputFormat);
					continue;
				} else if (encoderStatus < 0)
				{
					TXLog.w("TXMediaCodec", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus + " mime:" + mimeType);
					continue;
				} else
				{
					ByteBuffer encoderOutputBuffer = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						encoderOutputBuffer = codec.getOutputBuffer(encoderStatus);
					} else
					{
						encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
					}
					if (encoderOutputBuffer == null)
					{
						throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null." + "mime:" + mimeType);
					}

					// Codec config data is not forwarded and does not advance frameCount.
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
					{
						TXLog.d("TXMediaCodec", "ignoring BUFFER_FLAG_CODEC_CONFIG." + "mime:" + mimeType);
						bufferInfo.size = 0;
					}

					if (bufferInfo.size != 0)
					{
						if (callback != null)
						{
							// frameCount advances only when a callback is set.
							bufferInfo.presentationTimeUs = computePresentationTime(frameCount);
							callback.onBuffer(mimeType, encoderOutputBuffer, bufferInfo);
							frameCount++;
						}
					}

					// The buffer goes back to the codec right after onBuffer returns, so the
					// callback must copy anything it keeps.
					codec.releaseOutputBuffer(encoderStatus, false);

					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)
					{
						continue;
					}
					// An end-of-stream buffer during a normal drain only logs and returns, without
					// releasing the codec.
					if (!endOfStream)
					{
						TXLog.w("TXMediaCodec", "reached end of stream unexpectedly." + "mime:" + mimeType);
					} else
					{
						TXLog.d("TXMediaCodec", "end of stream reached." + "mime:" + mimeType);
					}
				}
				if (endOfStream)
				{
					TXLog.d("TXMediaCodec", "mFrameCount:" + frameCount + ", mime:" + mimeType);
					releaseCodec();
				}
				return;
			}
		}
	}

	private void releaseCodec()
	{
		// onEndOfStream fires on every release path, including the early exits taken before the
		// end-of-stream buffer arrives.
		if (callback != null) callback.onEndOfStream(mimeType);
		if (codec != null)
		{
			codec.stop();
			codec.release();
			codec = null;
		}
	}


}
