/*
 * Runs the comment screen for one news item: it sends new comments and replies, and shows the
 * results at once. It does this without reloading the list. initViews builds the shared
 * CommentParams (info id, role, account ids) that the adapter, the list and both network senders
 * read. A reply starts in commentListener, which stores the target comment and switches the input
 * to reply mode. sendReply then posts it, and onReplySent attaches the result to its top-level
 * comment in storage and in the list. Server callbacks are handed to the inherited handler before
 * they touch views.
 */
package com.tencent.gamehelper.ui.information.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.CommentReplyScene;
import com.tencent.gamehelper.netscene.CommentSendScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.InfoCommentStorage;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.main.ReportActivity;
import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.ChatActionPopup;
import com.tencent.gamehelper.view.TGTToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentNewFragment extends BaseCommentFragment implements View.OnClickListener
{
    /**
     * Called when a list load ends. A non-empty adapter hides the tips view. With no rows, the
     * Bundle in extra decides what shows: the empty tip when ACTION_CHECK_EMPTY is set, or a
     * load-error view whose click runs the Callback stored under ACTION_CHECK_EXCEPTION.
     */
    private OnNetEndListener netListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int code, final int subCode, final String reason, final JSONObject data, Object extra) {
            int count = adapter.getCount();
            if(count > 0) {
                tipsController.hide();
            } else if(extra instanceof Bundle) {
                Bundle callPoints = (Bundle)extra;
                boolean checkEmpty = callPoints.getBoolean("ACTION_CHECK_EMPTY");
                if(checkEmpty && count == 0) {
                    Context context = PushManager.getInstance().getContext();
                    tipsController.showEmpty(context.getString(R.string.empty_comment_tips));
                }

                Object exception = callPoints.getSerializable("ACTION_CHECK_EXCEPTION");
                if(exception != null && exception instanceof Callback && count == 0) {
                    tipsController.showLoadError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Callback)exception).callback();
                        }
                    });
                }
            }
        }
    };
    private InfoCommentAdapter adapter;
    private CommentListView commentListView;
    private CommentParams params;
    /**
     * Replies are allowed on any top-level comment, or on a sub-comment by another user. With user
     * id 123, a sub-comment whose f_userId is "123" is ignored, but a top-level one by 123 can
     * still be replied to.
     */
    private CommentActionListener commentListener = new CommentActionListener() {
        @Override
        public void onReplyRequest(Comment comment, CommentItemView view) {
            if(comment != null && (TextUtils.isEmpty(comment.f_parentCommentId)
                    || params.userId != StringUtils.parseDigitsLong(comment.f_userId))) {
                // The item view is kept so onReplySent can refresh it; replyTarget is what the
                // base class later passes to sendReply.
                replyCallback = view;
                replyTarget = comment;

                String userNick;
                // The hint names the user nickname and falls back to the role name when the
                // nickname is empty.
                if(!TextUtils.isEmpty(replyTarget.f_userName))
                    userNick = replyTarget.f_userName;
                else userNick = replyTarget.f_roleName;
                commentEdit.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);
                commentEdit.setHint("回复 " + userNick);
                // Existing draft text stays, so submit is enabled only if something is already
                // typed.
                submitButton.setEnabled(commentEdit.getText().length() > 0);

                // 2 marks reply mode; onReplySent sets it back to 1 after a reply succeeds.
                inputMode = 2;
                commentEdit.requestFocus();
                ViewUtils.setSoftKeyboardVisible(commentEdit, true);
            }
        }

        @Override
        public void onActionMenuRequest(View itemView, final Comment comment) {
            AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            // The report action appears only for comments by someone else, or when no account info
            // is available.
            if(accountInfo == null || !comment.f_userId.equals(accountInfo.userId)) {
                popupWindow = ChatActionPopup.showSingleAction(context, itemView, itemView.getWidth()/2, 200 - itemView.getHeight(), "举报", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The report key joins info id and comment id, e.g. info 42 and comment
                        // "abc" give "42_abc".
                        ReportActivity.start(context, comment.f_userId, 4,
                                (params.infoId + "_" + comment.f_commentId));
                        popupWindow.dismiss();
                    }
                });
            }
        }
    };
    /**
     * Item view of the comment being replied to; it stays null until a reply is first requested.
     */
    private CommentItemView replyCallback;
    private PopupWindow popupWindow;

    @Override
    protected void initViews() {
        super.initViews();

        Activity activity = getActivity();
        View view = getView();
        // Returns early when the fragment is detached; params and adapter then stay unset.
        if (activity == null || view == null) return;

        Intent intent = activity.getIntent();
        commentListView = (CommentListView) view.findViewById(R.id.clv_comment);
        commentListView.setOnTouchListener(touchListener);
        params = new CommentParams();
        params.activity = this.activity;
        params.targetId = commentTargetId;
        params.actionListener = commentListener;
        // Falls back to 0 when the launching intent carries no info id.
        params.infoId = intent.getLongExtra("KEY_INFORMATION_INFO_ID", 0);

        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        if (currentRole != null) params.roleId = currentRole.f_roleId;
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (accountInfo != null) {
            params.uin = accountInfo.uin;
            params.userId = StringUtils.parseDigitsLong(accountInfo.userId);
        }

        // The adapter is built only after params is filled, because it takes params at creation.
        adapter = new InfoCommentAdapter(activity, params);
        commentListView.setActivity(this.activity);
        commentListView.bindRefreshLayout(swipeRefreshLayout, null);
        commentListView.setNetEndListener(netListener);
        commentListView.bindAdapter(adapter);

        tipsController = new PageStateController(context, (LinearLayout) view.findViewById(R.id.comment_empty_view), swipeRefreshLayout);
        // Loading shows until netListener hides it or swaps it for the empty or error state.
        tipsController.showLoading();

        this.showInfoCard();
    }

    private void showInfoCard() {
        final Intent intent = this.activity.getIntent();
        View view = this.getView();
        // The info card shows only when the screen was opened with the fromButton or
        // fromNewCommentList flag.
        if (view == null || (!intent.getBooleanExtra("fromButton", false)
                && !intent.getBooleanExtra("fromNewCommentList", false))) return;
        JSONObject object;

        try {
            final String homepageParam = intent.getStringExtra("KEY_HOMEPAGEFUNCTION_PARAM");
            if(!TextUtils.isEmpty(homepageParam)) {
                object = new JSONObject(homepageParam);
                View infoView = view.findViewById(R.id.rl_info_view);
                infoView.setVisibility(View.VISIBLE);

                TextView tvInfoTitle = (TextView) infoView.findViewById(R.id.tv_info_title);
                TextView tvInfoAuthor = (TextView) infoView.findViewById(R.id.tv_info_author);
                tvInfoTitle.setText(object.optString("title"));
                tvInfoAuthor.setText(getString(R.string.author, object.optString("author")));

                String releaseTime = object.optString("releaseTime");
                // Parsing and reformatting with the same pattern normalises the text. If the value
                // does not parse, no time is appended and the card still shows.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date date = sdf.parse(releaseTime);
                    releaseTime = sdf.format(date);
                    tvInfoAuthor.append("  " + releaseTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                View tvLookInfo = infoView.findViewById(R.id.tv_look_info);
                tvLookInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent detailIntent = new Intent(context, InformationDetailActivity.class);
                        // The game id defaults to 0 when the launching intent has none.
                        detailIntent.putExtra("game_ID", intent.getIntExtra("gameId", 0));
                        detailIntent.putExtra("KEY_HOMEPAGEFUNCTION_PARAM", homepageParam);
                        startActivity(detailIntent);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void sendComment() {
        final String text = commentEdit.getText().toString().trim();
        if(TextUtils.isEmpty(text)) {
            this.showToast("请输入评论内容！");
        } else {
            // Disabled so the same text cannot be sent twice while waiting; onCommentError turns
            // it back on.
            submitButton.setEnabled(false);
            CommentSendScene sendScene = new CommentSendScene(params.infoId, params.roleId, text);
            sendScene.setCallback(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int code, final int subCode, final String message, final JSONObject data, Object extra) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both code and subCode to be 0; anything else goes to
                        // onCommentError.
                        if (code == 0 && subCode == 0) {
                            onCommentSent(data, text);
                            ViewUtils.setSoftKeyboardVisible(commentEdit, false);
                        } else {
                            onCommentError(subCode, message, data);
                        }
                    }
                });
            }});
            SceneCenter.getInstance().send(sendScene);
            GameStatReporter.reportMessageEventAsText(this.commentTargetId, text, (eventId + 29) + "", this.detailTitle);
        }
    }

    /**
     * Builds a local copy of the posted comment from the response's "data" object so it shows
     * without a reload. If "data" is missing, the input is still cleared but nothing is added.
     */
    private void onCommentSent(JSONObject resp, String text) {
        tipsController.hide();
        this.isCommentPosted = true;
        commentEdit.setText("");
        commentEdit.clearFocus();
        ViewUtils.setSoftKeyboardVisible(commentEdit, false);
        JSONObject jsonObject = resp.optJSONObject("data");
        if (jsonObject != null) {
            Comment comment = new Comment();
            comment.f_iInfoId = params.infoId;
            comment.f_targetId = params.targetId;
            comment.f_content = text;
            comment.f_commentId = jsonObject.optString("commentId");
            comment.f_support = jsonObject.optString("support");
            comment.f_supportColor = jsonObject.optInt("supportColor");
            comment.f_type = 2;
            comment.f_userId = "" + params.userId;
            comment.f_isNew = 1;
            long timeStamp = GlobalPreferences.getInstance().getLong("long_time_stamp");
            // The time is local time plus the offset stored under "long_time_stamp".
            comment.f_commentTime = System.currentTimeMillis() + timeStamp;
            AppContact contact = AppContactManager.getInstance().getMySelfContact();

            if (contact != null) {
                comment.f_userIcon = contact.f_avatar;
                comment.f_sex = contact.f_sex;
                comment.f_userName = contact.f_nickname;
            }

            Role currentRole = AccountMgr.getInstance().getCurrentRole();
            if (currentRole != null) {
                comment.f_roleId = currentRole.f_roleId;
                comment.f_areaName = currentRole.f_areaName;
                comment.f_serverName = currentRole.f_serverName;
                comment.f_roleJob = currentRole.f_roleJob;
                comment.f_roleName = currentRole.f_roleName;
                comment.f_roleDesc = currentRole.f_roleDesc;
            }

            // Added to both the adapter and local storage, so the shown list and stored comments
            // stay in step.
            adapter.addUserComment(comment);
            adapter.notifyDataSetChanged();
            this.showToast("评论成功！");

            InfoCommentStorage.getInstance().add(comment);
            GameStatReporter.reportGameEventOnly(eventId + 32, modId);
        }
    }

    private void onCommentError(int subCode, String message, JSONObject data) {
        this.submitButton.setEnabled(true);
        // For -30415 the real reason is the int under "data", or 0 without data. Known states get
        // fixed messages and others show the server text; e.g. {"data":12} shows the too-fast
        // message.
        if (subCode == -30415) {
            int infoState = 0;
            if (data != null) infoState = data.optInt("data");
            // the detailed state is what gets reported below
            subCode = infoState;

            final String toastStr;
            switch (infoState) {
                case 9:
                    toastStr = "由于您的不当行为，您已被关进小黑屋！";
                    break;
                case 8:
                    toastStr = "登录信息失效啦，请重新登录！";
                    break;
                case 12:
                    toastStr = "发的太快咯，请等等再发吧！";
                    break;
                case 7:
                case 100:
                    toastStr = "评论系统开小差啦，请稍后再试！";
                    break;
                case 14:
                    toastStr = "请不要发表重复的内容哦！ ";
                    break;
                default:
                    toastStr = message;
            }

            TGTToast.showToast(toastStr);
        } else TGTToast.showToast(message);
        // Reports the detailed state for -30415 and the raw subCode for other errors.
        GameStatReporter.reportCodeResultWithGame(subCode, "", eventId + 33, modId);
    }

    @Override
    protected void sendReply(final Comment comment) {
        final String text = this.commentEdit.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            showToast("请输入评论内容！");
        } else {
            GameStatReporter.reportMessageEventAsText(this.commentTargetId, text, (eventId + 29) + "", this.detailTitle);

            this.submitButton.setEnabled(false);
            // Replies always attach to a top-level comment. Replying to sub-comment "s1" under
            // "c1" sends root "c1" and sub "s1"; replying to "c1" itself sends root "c1" and an
            // empty sub id.
            String rootCommentId = TextUtils.isEmpty(comment.f_parentCommentId)
                    ? comment.f_commentId
                    : comment.f_parentCommentId;
            String subCommentId = TextUtils.isEmpty(comment.f_parentCommentId)
                    ? ""
                    : comment.f_commentId;

            CommentReplyScene replyScene = new CommentReplyScene(this.params.infoId,
                    this.params.roleId, rootCommentId, subCommentId,
                    StringUtils.parseDigitsLong(comment.f_userId),
                    comment.f_roleName, comment.f_roleId, text);
            replyScene.setCallback(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int code, final int subCode, final String message, final JSONObject data, Object extra) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Sends and replies share onCommentError, which re-enables submit and
                            // reports the failure.
                            if (code == 0 && subCode == 0)
                                onReplySent(data, comment, text);
                            else onCommentError(subCode, message, data);
                        }
                    });
                }
            });
            SceneCenter.getInstance().send(replyScene);
            GameStatReporter.reportInfoTarget540("22603", -1L, commentTargetId);
        }
    }

    /**
     * If the response or its "data" object is missing, it returns before clearing the input or
     * leaving reply mode.
     */
    private void onReplySent(JSONObject resp, Comment comment, String text) {
        if(resp == null) return;
        JSONObject jsonObject = resp.optJSONObject("data");
        if(jsonObject == null) return;

        tipsController.hide();
        isCommentPosted = true;
        commentEdit.setText("");
        commentEdit.setHint("写评论");
        inputMode = 1;
        commentEdit.clearFocus();
        ViewUtils.setSoftKeyboardVisible(commentEdit, false);
        Comment replyComment = new Comment();
        replyComment.f_replyUserId = StringUtils.parseDigitsLong(comment.f_userId);
        replyComment.f_replyNickName = comment.f_userName;
        replyComment.f_replyRoleId = comment.f_roleId;
        replyComment.f_replyRoleName = comment.f_roleName;
        replyComment.f_iInfoId = this.params.infoId;
        // The same root and sub id rule as sendReply, so the local copy matches what was sent.
        replyComment.f_parentCommentId = TextUtils.isEmpty(comment.f_parentCommentId)
                ? comment.f_commentId
                : comment.f_parentCommentId;
        replyComment.f_subReplyCommentId = TextUtils.isEmpty(comment.f_parentCommentId)
                ? ""
                : comment.f_commentId;
        replyComment.f_content = text;
        // The server id for the new reply comes back under subCommentId, not commentId.
        replyComment.f_commentId = jsonObject.optString("subCommentId");
        replyComment.f_type = 2;
        replyComment.f_userId = "" + this.params.userId;
        replyComment.f_commentTime = System.currentTimeMillis() + GlobalPreferences.getInstance().getLong("long_time_stamp");
        AppContact contact = AppContactManager.getInstance().getMySelfContact();

        if (contact != null) {
            replyComment.f_userIcon = contact.f_avatar;
            replyComment.f_sex = contact.f_sex;
            replyComment.f_userName = contact.f_nickname;
        }

        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        if (currentRole != null) {
            replyComment.f_roleId = currentRole.f_roleId;
            replyComment.f_areaName = currentRole.f_areaName;
            replyComment.f_serverName = currentRole.f_serverName;
            replyComment.f_roleJob = currentRole.f_roleJob;
            replyComment.f_roleName = currentRole.f_roleName;
            replyComment.f_roleDesc = currentRole.f_roleDesc;
        }

        // A top-level target takes the reply directly. For a sub-comment target, the parent is
        // looked up in storage and replaces the local reference.
        if (TextUtils.isEmpty(comment.f_parentCommentId)) {
            comment.joinSubComment(replyComment);
            InfoCommentStorage.getInstance().addOrUpdate(comment);
        } else {
            comment = InfoCommentStorage.getInstance().getCommentByCommentId(comment.f_parentCommentId);
            if(comment != null) {
                comment.joinSubComment(replyComment);
                if (!TextUtils.isEmpty(comment.f_subCommentInfos)) {
                    try {
                        JSONArray array = new JSONArray(comment.f_subCommentInfos);
                        // The total reply count is recounted from the stored JSON array. If
                        // parsing fails, the exception is swallowed and storage is left unchanged.
                        comment.f_totalReplyNum = array.length();
                        InfoCommentStorage.getInstance().addOrUpdate(comment);
                    } catch (Exception e) {}
                }
            }
        }

        // The shown row whose id matches the top-level comment gets its sub-comment data and
        // counts copied, and its item view is told. If the parent was not found in storage,
        // comment is null and no row changes, though the success toast still shows.
        List<Comment> currentComments = adapter.getDisplayComments();
        if(comment != null && currentComments != null && currentComments.size() > 0) {
            String subComments = comment.f_commentId;
            for(Comment targetComment : currentComments) {
                if(subComments.equals(targetComment.f_commentId)) {
                    targetComment.f_subCommentInfos = comment.f_subCommentInfos;
                    targetComment.f_totalReplyNum = comment.f_totalReplyNum;
                    targetComment.showReplyNum += 1;
                    if(replyCallback != null) {
                        replyCallback.onCommentUpdated(targetComment);
                    }
                }
            }
        }

        this.showToast("回复评论成功！");
        GameStatReporter.reportGameEventOnly(eventId + 32, modId);
    }
}
