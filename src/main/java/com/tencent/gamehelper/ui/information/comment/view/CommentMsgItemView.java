/*
 * A row of the comment message list, made of a title view and a content view found in its inflated
 * layout. bindConfig must run first: it looks up both children, passes the config on and makes the
 * whole row clickable. setTitleContext and bindMsg then rely on those children. A tap opens
 * InformationCommentActivity for the message's information item.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.information.InformationCommentActivity;
import com.tencent.gamehelper.ui.information.comment.CommentMsg;
import com.tencent.gamehelper.ui.information.comment.CommentParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表项
 */
public class CommentMsgItemView extends LinearLayout implements View.OnClickListener {
    private CommentParams config;
    private CommentMsgContentView contentView;
    private CommentMsgTitleView titleView;
    private Context context;
    private CommentMsg msg;

    public CommentMsgItemView(Context context) {
        super(context);
        this.context = context;
    }

    public CommentMsgItemView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    public void bindConfig(CommentParams config) {
        this.config = config;
        contentView = (CommentMsgContentView) findViewById(R.id.comment_msg_content_view);
        titleView = (CommentMsgTitleView) findViewById(R.id.comment_msg_title_view);

        contentView.bindConfig(config);
        titleView.bindConfig(config);
        setOnClickListener(this);
    }

    public void setTitleContext(Context context) {
        // Does nothing if bindConfig has not located the title view yet.
        if (titleView != null) {
            titleView.setHostContext(context);
        }
    }

    public void bindMsg(CommentMsg msg) {
        this.msg = msg;
        this.msg = msg;
        titleView.bindMsg(msg);
        contentView.bindMsg(msg);
    }

    @Override
    public void onClick(View v) {
        if (msg != null) {
            try {
                // The JSON holds the item's title, author, release time and id, and is passed as a
                // string extra alongside the id itself.
                JSONObject jobject = new JSONObject();
                jobject.put("title", msg.f_title);
                jobject.put("author", msg.f_author);
                jobject.put("releaseTime", msg.f_releaseTime);
                jobject.put("iInfoId", msg.f_iInfoId);
                Intent intent = new Intent(context, InformationCommentActivity.class);
                intent.putExtra("KEY_HOMEPAGEFUNCTION_PARAM", jobject.toString());
                intent.putExtra("KEY_INFORMATION_INFO_ID", msg.f_iInfoId);
                intent.putExtra("KEY_COMMENT_NEW", 1);
                // NEW_TASK lets the activity start from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
                // Falls back to game id 0 when no current game is set.
                int currentGameId = currentGame != null ? currentGame.f_gameId : 0;
                intent.putExtra("gameId", currentGameId);
                intent.putExtra("fromNewCommentList", true);
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
