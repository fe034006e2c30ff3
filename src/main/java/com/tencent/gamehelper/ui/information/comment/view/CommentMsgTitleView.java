/*
 * Shows the sender header of a comment message: a RoleInfo built from the message feeds the header
 * view, and the likes area is hidden. onClick handles the avatar and nickname ids by opening the
 * sender through ComAvatarViewGroup. It uses hostContext, set separately by setHostContext, rather
 * than the view's own context.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.ui.information.comment.CommentMsg;
import com.tencent.gamehelper.ui.information.comment.CommentParams;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.commonheader.CommonLeftView;

/**
 * 消息用户信息
 */
public class CommentMsgTitleView extends CommentBaseView<CommentMsg> implements View.OnClickListener {

    private Context context;
    /**
     * Context handed to avatar-click handling; it is null until setHostContext is called.
     */
    private Context hostContext;
    private CommentMsg msg;

    @InjectView(R.id.common_header_view)
    private CommonLeftView headerView;

    public CommentMsgTitleView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CommentMsgTitleView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.comment_title_view,
                this, true);
        ViewInjector.from(this).inject();
    }

    public void setHostContext(Context context) {
        this.hostContext = context;
    }

    @Override
    void bindConfig(CommentParams config) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nickname:
            case R.id.avatar: {
                // The RoleInfo is rebuilt from the last bound msg on each click.
                RoleInfo roleInfo = RoleInfo.fromCommentMsg(msg);
                ComAvatarViewGroup.handleAvatarClick(hostContext, roleInfo);
                break;
            }
            default:
                break;
        }
    }

    public void bindMsg(CommentMsg msg) {
        this.msg = msg;
        RoleInfo roleInfo = RoleInfo.fromCommentMsg(msg);
        headerView.bind(context, roleInfo);

        View likeLayout = findViewById(R.id.comment_likes);
        // Messages show no like count, so the layout's likes block is hidden.
        likeLayout.setVisibility(View.GONE);

        // Joins the non-empty role, area and server names, each followed by a space, then appends
        // f_roleJob; for example role "A", an empty area and server "S" give "A S " plus the job.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(msg.f_roleName)) {
            builder.append(msg.f_roleName).append(" ");
        }
        if (!TextUtils.isEmpty(msg.f_areaName)) {
            builder.append(msg.f_areaName).append(" ");
        }
        if (!TextUtils.isEmpty(msg.f_serverName)) {
            builder.append(msg.f_serverName).append(" ");
        }
        builder.append(msg.f_roleJob);
    }
}
