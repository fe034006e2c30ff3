/*
 * Plain in-memory holder for a live comment, not a database row, carrying text, an avatar string,
 * a support label with its color, and the ImageView it is bound to. The constants describe
 * display: mode says whether new comments appear right or left, and DISPLAY_NUM caps visible
 * comments at 3.
 */
package com.tencent.gamehelper.model;

import android.widget.ImageView;

public class LiveComment {
    /**
     * Constructors that take no mode leave it at LEFT_LIVECOMMENT (0).
     */
    public int mode = LEFT_LIVECOMMENT;
    public String content;
    public String avatar;
    public String support;
    public int supportColor;
    public int commendId;
    public ImageView imageView;

    public static final int DISPLAY_NUM = 3;//最多显示3条评论
    public static final int RIGHT_LIVECOMMENT = 1; //新的在右边
    public static final int LEFT_LIVECOMMENT = 0; //新的在左边
    public static final int COMMENT_TYPE_COUNT = 2; //2种type
    public static final int LIVE_COMMENT_DURATION = 1500;

    public LiveComment(String content, String avatar, int mode, ImageView imageView,String support, int supportColor) {
        this.content = content;
        this.avatar = avatar;
        this.mode = mode;
        this.imageView = imageView;
        this.support = support;
        this.supportColor = supportColor;
    }

    public LiveComment(String content, String avatar, ImageView imageView, String support, int supportColor) {
        this.content = content;
        this.avatar = avatar;
        this.imageView = imageView;
        this.support = support;
        this.supportColor = supportColor;
    }

    /**
     * This is the only constructor that sets commendId; the other two leave it at 0.
     */
    public LiveComment(int commendId, String content, String avatar, ImageView imageView, String support, int supportColor) {
        this.commendId = commendId;
        this.content = content;
        this.avatar = avatar;
        this.imageView = imageView;
        this.support = support;
        this.supportColor = supportColor;
    }
}
