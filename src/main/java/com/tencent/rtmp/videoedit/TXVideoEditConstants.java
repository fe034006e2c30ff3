package com.tencent.rtmp.videoedit;

import android.widget.FrameLayout;

/**
 * Types shared by the video editer and joiner.
 */
public class TXVideoEditConstants {
    public static final int PREVIEW_RENDER_MODE_FILL_SCREEN = 1;
    public static final int PREVIEW_RENDER_MODE_FILL_EDGE   = 2;

    public static final int VIDEO_COMPRESSED_360P = 0;
    public static final int VIDEO_COMPRESSED_480P = 1;
    public static final int VIDEO_COMPRESSED_540P = 2;
    public static final int VIDEO_COMPRESSED_720P = 3;

    public static final int GENERATE_RESULT_OK     = 0;
    public static final int GENERATE_RESULT_FAILED = -1;
    public static final int JOIN_RESULT_OK         = 0;
    public static final int JOIN_RESULT_FAILED     = -1;

    /** Where the preview shows and how the video fills it. */
    public static final class TXPreviewParam {
        public FrameLayout videoView;
        public int renderMode = PREVIEW_RENDER_MODE_FILL_EDGE;
    }

    /** A watermark's place (fractions of the frame) and width (fraction of the frame width). */
    public static final class TXRect {
        public float x;
        public float y;
        public float width;
    }

    public static final class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }

    public static final class TXJoinerResult {
        public int retCode;
        public String descMsg;
    }
}
