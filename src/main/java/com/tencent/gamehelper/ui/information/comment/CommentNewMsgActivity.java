/*
 * Shows new comment messages by giving the base new-message list screen a CommentNewMsgAdapter
 * built on the application context.
 */
package com.tencent.gamehelper.ui.information.comment;

import android.os.Bundle;

import com.tencent.gamehelper.ui.common.BaseNewMsgAdapter;
import com.tencent.gamehelper.ui.common.BaseNewMsgListActivity;
import com.tencent.gamehelper.ui.common.ListRefreshCallback;

public class CommentNewMsgActivity extends BaseNewMsgListActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseNewMsgAdapter createAdapter() {
        return new CommentNewMsgAdapter(this.getApplicationContext());
    }

    @Override
    protected ListRefreshCallback createRefreshCallback() {
        // No refresh callback is supplied here.
        return null;
    }
}
