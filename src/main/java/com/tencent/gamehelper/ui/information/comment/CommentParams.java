package com.tencent.gamehelper.ui.information.comment;

import android.app.Activity;

/**
 * Shared settings for comment views and spans: the listeners, the host activity, and the info item
 * being commented on.
 */
public class CommentParams {
    public CommentListCallback operationListener;
    public CommentActionListener clickListener;
    public Activity activity;
    public long infoId;
    public String infoTitle;
    public String infoAuthor;
    public long sessionId;
    public long timestamp;
}
