package com.tencent.gamehelper.ui.information.comment;

import android.app.Activity;

/**
 * Shared settings for comment views and spans: the listeners, the host activity, and the info item
 * being commented on.
 */
public class CommentParams {
    public CommentListCallback callback;
    public CommentActionListener actionListener;
    public Activity activity;
    /** the target the comments hang on (Comment.f_targetId) */
    public String targetId;
    /** the current role, uin and user */
    public long roleId;
    public String uin;
    public long userId;
    public long infoId;
    public String infoTitle;
    public String infoAuthor;
    public long sessionId;
    public long timestamp;
}
