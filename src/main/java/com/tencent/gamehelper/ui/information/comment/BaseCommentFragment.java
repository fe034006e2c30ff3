/*
 * Base fragment for a comment screen. It reads the comment target, title and stat ids from the
 * host activity's intent. It wires up the input box, the submit button, the shadow overlay and one
 * of two swipe-refresh containers, and subclasses do the sending through sendComment and
 * sendReply. inputMode ties the pieces together: 1 means a new comment and 2 means a reply to
 * replyTarget, and the back key, the layout listener and hideCommentBox all return to mode 1 with
 * the default hint. The text watcher enables submit only while the box has text and both
 * commentEnabled and canComment allow it. initViews must run before any listener fires, because
 * the listeners use the views it looks up.
 */
package com.tencent.gamehelper.ui.information.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;

/**
 * 评论Fragment基类
 *
 */
public abstract class BaseCommentFragment extends BaseFragment implements View.OnClickListener, CommentPageCallback{

    /**
     * Starts true but is overwritten in initViews from the "enableComment" intent extra; when it
     * is false, any typed text is cleared at once.
     */
    private boolean commentEnabled = true;
    protected PageStateController tipsController;

    protected EditText commentEdit;
    protected Button submitButton;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected Activity activity;
    protected Context context;
    protected Handler handler = PushManager.getInstance().getHandler();
    protected Comment replyTarget;

    protected View shadowView;
    /**
     * 1 for a new top-level comment, 2 for a reply to replyTarget; onClick picks sendComment or
     * sendReply from this value.
     */
    protected int inputMode = 1;
    /**
     * Holds the keyboard state from the previous layout pass, so the layout listener can tell a
     * keyboard that just closed from one that was already closed.
     */
    protected boolean isKeyboardShown = false;
    protected String commentTargetId;
    protected String detailTitle;
    protected boolean isSubmitting;
    protected boolean canComment;

    protected int eventId;

    protected int modId;
    /**
     * Not set in this class; finishWithResult reports result code 100 when it is true and -100
     * otherwise.
     */
    protected boolean isCommentPosted;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        context = getContext();
        initViews();
        // Begins a stat event whose id is the intent's eventId plus 36. onDestroy ends the same
        // id, so both calls must keep the same offset.
        GameStatReporter.beginGameEventById(eventId + 36, modId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GameStatReporter.endGameEventById(eventId + 36);
    }

    /**
     * Only sets the result code and leaves finishing the activity to the caller; with no activity
     * it does nothing.
     */
    @Override
    public void finishWithResult() {
        if (activity != null) {
            if (isCommentPosted) {
                activity.setResult(100);
            } else {
                activity.setResult(-100);
            }
        }

    }

    @Override
    public void onBackKey(int keyCode, KeyEvent event) {
        // Back leaves reply mode: the overlay hides and the box returns to the default hint and
        // mode 1, so the next submit posts a new comment.
        if (keyCode ==  KeyEvent.KEYCODE_BACK) {
            shadowView.setVisibility(View.GONE);
            commentEdit.setHint("写评论");
            inputMode = 1;
        }
    }

    /**
     * A touch on any view using this listener hides the soft keyboard, and errors from the input
     * service are swallowed. Returning isRefreshing() consumes touches while a refresh runs.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            } catch (Exception e) {

            }
            return swipeRefreshLayout.isRefreshing();
        }
    };

    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text has three outcomes. If the intent disabled comments, the text is
            // cleared and the intent's "commentLimitTips" is shown, or the generic limit string if
            // that is empty. If the role check allows commenting, submit is enabled and the box's
            // drawables are removed. Otherwise the text is cleared and the generic limit string is
            // shown. Empty text always disables submit.
            if (!TextUtils.isEmpty(commentEdit.getText().toString())) {
                if (!commentEnabled) {
                    submitButton.setEnabled(false);
                    // Clearing the text runs afterTextChanged again with empty text, which only
                    // disables the button again.
                    commentEdit.setText("");
                    String tips = "";
                    Activity activity = getActivity();
                    if (activity != null) {
                        tips = activity.getIntent().getStringExtra("commentLimitTips");
                        if (TextUtils.isEmpty(tips)) {
                            tips = activity.getString(R.string.function_limit);
                        }
                    }
                    showToast(tips);
                } else if (canComment){
                    commentEdit.setCompoundDrawables(null, null, null, null);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                    commentEdit.setText("");
                    showToast(getResources().getString(R.string.function_limit));
                }
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    /**
     * Runs on every layout of the root view and uses keyboard visibility as its signal. A shown
     * keyboard brings up the overlay. A hidden keyboard in reply mode resets to mode 1 only if the
     * keyboard was up on the previous pass, so a layout before the keyboard first opens does not
     * cancel reply mode.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (getView() == null || activity == null) return;
            boolean isShown = SoftKeyboardUtils.isKeyboardShown(activity.findViewById(android.R.id.content));
            if (isShown) {
                shadowView.setVisibility(View.VISIBLE);
                isKeyboardShown = true;
            } else {
                if (inputMode == 2) {
                    if (isKeyboardShown) {
                        shadowView.setVisibility(View.GONE);
                        commentEdit.setHint("写评论");
                        inputMode = 1;
                    }
                } else if (inputMode == 1){
                    shadowView.setVisibility(View.GONE);
                }
                isKeyboardShown = false;
            }
        }
    };

    /**
     * With no activity or view it returns before any wiring, and the view fields stay null.
     */
    protected void initViews() {
        final View fragment = getView();
        if (activity == null || fragment == null) {
            return;
        }
        Intent intent = activity.getIntent();
        commentTargetId = intent.getStringExtra("information_comment_target_id");
        detailTitle = intent.getStringExtra("information_detail_title");
        eventId = intent.getIntExtra("eventId", 0);
        modId = intent.getIntExtra("modId", 0);
        RelativeLayout root = (RelativeLayout) fragment.findViewById(R.id.tgt_information_comment_rootview);
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        shadowView = fragment.findViewById(R.id.tgt_information_comment_shadowview);
        shadowView.setOnClickListener(this);
        commentEdit = (EditText) fragment.findViewById(R.id.tgt_comment_et_comment);
        commentEdit.addTextChangedListener(textWatcher);
        submitButton = (Button) fragment.findViewById(R.id.tgt_comment_btn_submit);
        submitButton.setOnClickListener(this);
        // A KEY_COMMENT_NEW extra equal to 1 selects the new swipe container and hides the old
        // one; any other value does the reverse. Exactly one container is visible, and
        // swipeRefreshLayout holds it.
        if(intent.getIntExtra("KEY_COMMENT_NEW", 0) == 1){
            swipeRefreshLayout = (SwipeRefreshLayout) fragment.findViewById(R.id.new_swipe_container);
            fragment.findViewById(R.id.swipe_container).setVisibility(View.GONE);
        }else {
            swipeRefreshLayout = (SwipeRefreshLayout) fragment.findViewById(R.id.swipe_container);
            fragment.findViewById(R.id.new_swipe_container).setVisibility(View.GONE);
        }
        // Checked once when the view is created, so a later change in role limits is not seen
        // until initViews runs again.
        canComment = RoleManager.getInstance().checkFunctionLimit(7);
        commentEnabled = intent.getBooleanExtra("enableComment", true);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tgt_information_comment_shadowview:
                hideCommentBox();
                break;
            case R.id.tgt_comment_btn_submit:
                // With no current game the id falls back to 0. Nothing is sent unless
                // checkBindRole returns true.
                GameItem curGame = AccountMgr.getInstance().getCurrentGameInfo();
                int gameId = curGame != null ? curGame.f_gameId : 0;
                if (RoleBindAlertActivity.checkBindRole(gameId, activity)) {
                    if (inputMode == 1) {
                        sendComment();
                    } else if (inputMode == 2) {
                        sendReply(replyTarget);
                    }
                }
                break;
            default:
                break;
        }
    }

    abstract void sendReply(Comment replyTarget);

    abstract void sendComment();

    /**
     * Used by the overlay click. It hides the keyboard only if it is shown, then resets to
     * new-comment mode with the default hint.
     */
    protected void hideCommentBox() {
        if (getView() == null || activity == null) return;
        boolean isShown = SoftKeyboardUtils.isKeyboardShown(activity.findViewById(android.R.id.content));
        if (isShown) {
            SoftKeyboardUtils.hideKeyboard(commentEdit);
        }
        shadowView.setVisibility(View.GONE);
        commentEdit.setHint("写评论");
        inputMode = 1;
    }
}
