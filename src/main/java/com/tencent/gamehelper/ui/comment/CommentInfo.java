package com.tencent.gamehelper.ui.comment;

import android.text.TextUtils;

/** Comment config info. */
public class CommentInfo {

    /** Count shown beside the support button. */
    public String commentNum;

    /** Text that displays the comment count. */
    public String commentCountText;

    /** Information id used by the comment service */
    public long infoId;

    /** Target id that associates with a comment */
    public String targetId;

    /** Source value used by the comment service */
    public int sourceValue;

    /** Read domain */
    public String readDomain;

    /** Whether the user supports it */
    public boolean supported;

    /** 评论是否开启 */
    public int commentEnabled = 1;

    /** 点赞是否开启 (enableThumb) */
    public int likeEnabled = 1;

    /** 评论禁止提示 */
    public String limitTips;


    /** 点赞禁止提示 (thumbLimitTips) */
    public String likeLimitTips;

    /** 评论类型（1：弹幕，其他：评论）*/
    public int commentType;

    /** 排序 */
    public String sortKey;

    /** 展示模式，1 时立即加载评论 */
    public int displayMode;

    /**
     * Compares only display settings (sort, enabled flags, display mode). Ids, counts and
     * commentType are ignored. A null argument counts as different.
     */
    public boolean isSameAs(CommentInfo newInfo) {
        if (newInfo == null) {
            return false;
        }

        return TextUtils.equals(sortKey, newInfo.sortKey)
                && commentEnabled == newInfo.commentEnabled
                && likeEnabled == newInfo.likeEnabled
                && displayMode == newInfo.displayMode;
    }

    /**
     * Copies the same four fields isSameAs compares and leaves ids and counts alone. A null
     * argument does nothing.
     */
    public void copyFrom(CommentInfo newInfo) {
        if (newInfo == null) {
            return;
        }

        likeEnabled = newInfo.likeEnabled;
        commentEnabled = newInfo.commentEnabled;

        sortKey = newInfo.sortKey;
        displayMode = newInfo.displayMode;
    }
}
