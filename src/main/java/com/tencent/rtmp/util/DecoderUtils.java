package com.tencent.rtmp.util;

public final class DecoderUtils {
    // Called when the decoder has no output buffer ready
    public static void onOutputUnavailable() {
    }
}
