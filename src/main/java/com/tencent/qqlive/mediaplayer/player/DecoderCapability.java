package com.tencent.qqlive.mediaplayer.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;

/**
 * What the device's MediaCodec decoders can do: whether a mime type decodes (in hardware) at a
 * size, and the highest definition level the hardware decodes.
 */
public class DecoderCapability {
	private static MediaCodecInfo[] decoders;

	/** Reads the decoder list once, ahead of the first question. */
	public static synchronized void preload() {
		if (decoders != null) {
			return;
		}
		try {
			MediaCodecInfo[] all = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
			int n = 0;
			for (MediaCodecInfo info : all) {
				if (!info.isEncoder()) {
					n++;
				}
			}
			decoders = new MediaCodecInfo[n];
			n = 0;
			for (MediaCodecInfo info : all) {
				if (!info.isEncoder()) {
					decoders[n++] = info;
				}
			}
		} catch (Throwable t) {
			decoders = new MediaCodecInfo[0];
		}
	}

	private static boolean isSoftware(MediaCodecInfo info) {
		String name = info.getName().toLowerCase();
		return name.startsWith("omx.google.") || name.startsWith("c2.android.") || !name.startsWith("omx.")
				&& !name.startsWith("c2.");
	}

	/**
	 * @param hardware only hardware decoders count; width and height 0 mean any size
	 */
	public static boolean isSupported(String mime, boolean hardware, int width, int height) {
		preload();
		for (MediaCodecInfo info : decoders) {
			if (hardware && isSoftware(info)) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (!type.equalsIgnoreCase(mime)) {
					continue;
				}
				if (width <= 0 || height <= 0) {
					return true;
				}
				try {
					MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
					if (video == null || video.isSizeSupported(width, height)) {
						return true;
					}
				} catch (Throwable t) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isCodecSupported(String mime, boolean hardware, int width, int height) {
		return isSupported(mime, hardware, width, height);
	}

	private static int maxLevel(String mime) {
		int[][] sizes = {{3840, 2160}, {2560, 1440}, {1920, 1080}, {1280, 720}, {640, 480}, {320, 240}};
		for (int[] size : sizes) {
			if (isSupported(mime, true, size[0], size[1])) {
				return DeviceInfo.getResolutionLevel(size[0], size[1]);
			}
		}
		return 0;
	}

	/** Highest definition level the hardware decodes in H.264. */
	public static int getMaxHwDecodeLevel() {
		return maxLevel("video/avc");
	}

	/** Highest definition level the hardware decodes in HEVC. */
	public static int getHevcHardwareLevel() {
		return maxLevel("video/hevc");
	}

	public static boolean isDolbySupported() {
		return isSupported("audio/eac3", false, 0, 0) || isSupported("audio/ac3", false, 0, 0);
	}
}
