/*
 * Hosts a single comment fragment: CommentNewFragment when the KEY_COMMENT_NEW extra is 1,
 * CommentFragment otherwise. Key presses and back are forwarded to it through CommentPageCallback.
 */
package com.tencent.gamehelper.ui.information;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.information.comment.BaseCommentFragment;
import com.tencent.gamehelper.ui.information.comment.CommentFragment;
import com.tencent.gamehelper.ui.information.comment.CommentNewFragment;
import com.tencent.gamehelper.ui.information.comment.CommentPageCallback;

public class InformationCommentActivity extends BaseActivity {

    private CommentPageCallback commentHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_comment);
        BaseCommentFragment handlerFragment;
        if (getIntent().getIntExtra("KEY_COMMENT_NEW", 0) == 1) {
            handlerFragment = new CommentNewFragment();
        }
        else {
            handlerFragment = new CommentFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, handlerFragment).commitAllowingStateLoss();
        // Kept as the callback so key and back handling reach the same fragment.
        commentHandler = handlerFragment;
        setTitle(getString(R.string.comment));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (commentHandler != null) {
            // The fragment sees each key first; default handling still runs whatever it does.
            commentHandler.onBackKey(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (commentHandler != null) {
            // The fragment returns its result before the activity closes; if the default back
            // handling throws, the activity is finished directly.
            commentHandler.finishWithResult();
        }

        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }
}
