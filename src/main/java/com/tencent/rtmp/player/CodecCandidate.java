package com.tencent.rtmp.player;

import android.media.MediaCodecInfo;
import android.text.TextUtils;

import java.util.Locale;

/**
 * A decoder the device offers for a mime type, ranked for choosing: known hardware decoders rank
 * high, Google's software decoders and unknown ones low (below 600 is not used).
 */
final class CodecCandidate {
    static final int RANK_MAX = 1000;
    static final int RANK_TESTED = 800;
    static final int RANK_ACCEPTABLE = 700;
    static final int RANK_LAST_CHANCE = 600;
    static final int RANK_SECURE = 300;
    static final int RANK_SOFTWARE = 200;
    static final int RANK_NON_STANDARD = 100;
    static final int RANK_NO_SENSE = 0;

    final MediaCodecInfo codecInfo;
    final int rank;
    String mimeType;

    private CodecCandidate(MediaCodecInfo codecInfo, int rank) {
        this.codecInfo = codecInfo;
        this.rank = rank;
    }

    /** Null when the codec's name tells nothing (empty). */
    static CodecCandidate create(MediaCodecInfo codecInfo, String mimeType) {
        if (codecInfo == null) {
            return null;
        }
        String name = codecInfo.getName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        name = name.toLowerCase(Locale.US);
        int rank;
        if (!name.startsWith("omx.") && !name.startsWith("c2.")) {
            rank = RANK_NON_STANDARD;
        } else if (name.startsWith("omx.pv") || name.startsWith("omx.google.") || name.startsWith("omx.ffmpeg.")
                || name.startsWith("omx.k3.ffmpeg.") || name.startsWith("omx.avcodec.") || name.startsWith("c2.android.")) {
            rank = RANK_SOFTWARE;
        } else if (name.startsWith("omx.ittiam.")) {
            rank = RANK_NO_SENSE;
        } else if (name.endsWith(".secure")) {
            rank = RANK_SECURE;
        } else if (name.startsWith("omx.qcom.") || name.startsWith("omx.exynos.") || name.startsWith("omx.nvidia.")
                || name.startsWith("omx.mtk.") || name.startsWith("omx.hisi.") || name.startsWith("omx.intel.")
                || name.startsWith("omx.sec.") || name.startsWith("omx.ti.") || name.startsWith("c2.qti.")) {
            rank = RANK_TESTED;
        } else {
            rank = RANK_ACCEPTABLE;
        }
        return new CodecCandidate(codecInfo, rank);
    }

    void setMime(String mimeType) {
        this.mimeType = mimeType;
    }
}
