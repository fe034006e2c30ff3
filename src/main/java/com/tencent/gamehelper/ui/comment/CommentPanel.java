/*
 * Drives a comment strip that shows comments a page at a time through a CommentView and sends new
 * comments and likes. bind resets paging state, stores the CommentInfo and wires viewListener into
 * the view. From then on the view drives the panel through viewListener: submits, like toggles,
 * opening the full comment page, and queue-shrink events that fetch the next page. commentType 1
 * selects the live path (InfoCommentsScene, CommentSendScene); any other value selects the
 * timeline path (CommentTimelineScene, PostCommentScene). Scene callbacks post their view work
 * through the PushManager handler, and page callbacks compare a captured generation so replies to
 * an earlier bind are ignored.
 */
package com.tencent.gamehelper.ui.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.model.LiveComment;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AddLikeScene;
import com.tencent.gamehelper.netscene.CommentAmountScene;
import com.tencent.gamehelper.netscene.CommentSendScene;
import com.tencent.gamehelper.netscene.CommentTimelineScene;
import com.tencent.gamehelper.netscene.InfoCommentsScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.PostCommentScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.InfoCommentStorage;
import com.tencent.gamehelper.ui.information.InformationCommentActivity;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment panel controller.
 *
 * Loads, posts and counts comments and shows them through the registered
 * {@link CommentView}.
 */
public class CommentPanel {

    /**
     * Handler taken from PushManager; scene callbacks post their follow-up work through it, so
     * view calls run on that handler's thread rather than on the callback's thread.
     */
    private Handler handler;
    private Activity activity;
    private CommentView commentView;
    /**
     * Config of the current binding, replaced by each bind and updated in place by count, like and
     * post results. It is null until the first bind, and most methods check for that.
     */
    private CommentInfo info;

    /**
     * 1-based page number for the next request; bind resets it to 1, and it advances only after a
     * page that returned at least one comment.
     */
    private int pageIndex;

    /**
     * False once the server reports no further page or a page reply fails; loadNextPage then does
     * nothing until the next bind.
     */
    private boolean hasMore;

    /**
     * True while a page request is in flight, so repeated queue-shrink events do not start
     * parallel requests for the same page.
     */
    private boolean loading;

    /**
     * Set by setVisible(false); while set, loadNextPage starts no request, and showing the panel
     * again does not start one by itself.
     */
    private boolean hidden;

    /**
     * Incremented by each bind and captured by page requests, whose replies are dropped when it
     * has changed since. Example: bind gives 1 and a request is sent; bind again gives 2; the old
     * reply sees 1 != 2 and returns.
     */
    private int generation;

    public CommentPanel() {
        handler = PushManager.getInstance().getHandler();
    }

    public CommentInfo getInfo() {
        return info;
    }

    /** Sets the comment view to which adds comments. */
    public void setCommentView(CommentView commentView) {
        // Must be set before bind for the view to receive config, listener and an empty list; bind
        // wires only a view that is already present.
        this.commentView = commentView;
    }

    /** Releases the comment view and the activity. */
    public void release() {
        // Removes the view's layout listener before dropping the reference. Callbacks that still
        // arrive then find commentView null and skip all view updates, though they may still
        // update info and storage.
        if (commentView != null) {
            commentView.removeLayoutListener();
        }

        commentView = null;
        activity = null;
    }

    /**
     * Resets all paging state for a new target before anything loads. The view gets config,
     * listener and an empty list first, so a page loaded for display mode 1 is appended to a
     * cleared list. infoIn must be non-null, since info.displayMode is read without a check.
     */
    public void bind(Activity activityIn, CommentInfo infoIn) {
        activity = activityIn;
        pageIndex = 1;
        generation++;
        hasMore = true;
        // Cleared even if a request from the previous binding is still out. The generation check
        // will ignore that reply, so without this reset the new binding could never start a load.
        loading = false;
        hidden = false;

        info = infoIn;

        if (commentView != null) {
            commentView.setConfig(info);
            commentView.setListener(viewListener);
            commentView.clearComments();
        }

        // Display mode 1 loads the first page right away.
        if (info.displayMode == 1) {
            loadNextPage();
        }
        // Live comments (type 1) only rebind the config here. Other types request the count first,
        // and the view is rebound when that reply arrives.
        if (info.commentType == 1) {
            if (commentView != null) {
                commentView.bindConfig(info);
            }
        } else {
            fetchCommentCount();
        }
    }

    /** Sets the panel visible or not. */
    public void setVisible(boolean visible) {
        hidden = !visible;

        if (commentView != null) {
            commentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Entry point for paging, called by bind and by the view's queue-shrink event. It returns
     * without a request when unbound, out of pages, already loading or hidden; otherwise it marks
     * loading and dispatches by comment type.
     */
    private synchronized void loadNextPage() {
        if (info == null) {
            return;
        }

        if (!hasMore || loading) {
            return;
        }

        if (hidden) {
            return;
        }

        loading = true;
        if (info.commentType == 1) {
            loadLiveComments();
        } else {
            loadHotComments();
        }
    }

    /**
     * Requests the comment total for targetId; with no targetId it does nothing, and
     * commentCountText keeps its value.
     */
    private void fetchCommentCount() {
        if (info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.targetId)) {
            return;
        }

        CommentAmountScene scene = new CommentAmountScene(info.targetId, info.sourceValue, info.readDomain);
        scene.setListener(new OnNetEndListener() {

            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject data, Object object) {
                if (data == null) {
                    return;
                }

                // The reply body carries its own errCode; a missing one reads as -1 and, like any
                // other non-zero code, leaves the count untouched.
                int bodyErrCode = data.optInt("errCode", -1);
                if (bodyErrCode != 0) {
                    return;
                }

                JSONArray jsonArray = data.optJSONArray("data");
                if (jsonArray == null || jsonArray.length() <= 0) {
                    return;
                }

                JSONObject jsonObject = jsonArray.optJSONObject(0);
                // Only the first array element is read. Its commentnum goes through
                // StringUtils.formatCount, and the view is then rebound on the handler.
                info.commentCountText = StringUtils.formatCount(jsonObject.optInt("commentnum"));
                handler.post(new Runnable() {
                @Override
                public void run (){
                if (commentView != null) {
                    commentView.bindConfig(info);
                }
                }});
            }
        });

        SceneCenter.getInstance().getScene(scene);
    }

    /**
     * Sends a timeline comment for targetId. On success the reply's data object becomes a Comment
     * that is appended locally, without reloading the page.
     */
    private void postComment(final String comment) {
        PostCommentScene scene = new PostCommentScene(info.targetId, comment, info.sourceValue);
        scene.setListener(new OnNetEndListener() {


            @Override
            public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject data, final Object object) {

                // An error type or error code shows the comment error and
                // adds nothing. On success a missing data object adds nothing.
                handler.post(new Runnable() {

                @Override
                public void run (){

                    if ( errType != 0 || errCode != 0) {
                        InformationDetailActivity.showCommentError( errCode );
                        return;
                    }

                    JSONObject jsonObject = data != null ? data.optJSONObject("data") : null;
                    if (jsonObject == null) {
                        return;
                    }
                    try {
                        // targetid and id are written into the reply object before it is parsed;
                        // id copies commentid, or is empty when commentid is absent. A
                        // JSONException is only logged, and the comment is still built.
                        jsonObject.put("targetid", info.targetId);
                        jsonObject.put("id", jsonObject.optString("commentid", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Comment comment = new Comment(jsonObject);
                    addCommentToList(comment);
                    }});
            }
        });

        SceneCenter.getInstance().postScene(scene);
    }

    /**
     * Sends a live comment for infoId under the current role id, or 0 when no role is selected.
     * Unlike postComment, the Comment is built field by field from the sent text and the reply's
     * commentId, support and supportColor.
     */
    private void postLiveComment(final String content) {
        Role role = AccountMgr.getInstance().getCurrentRole();
        CommentSendScene scene = new CommentSendScene(info.infoId, null != role ? role.f_roleId : 0L, content);
        scene.setListener(new OnNetEndListener() {


            @Override
            public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject data, final Object object) {

                handler.post(new Runnable() {

                @Override
                public void run (){

                    if ( errType == 0 && errCode == 0) {
                        if(data != null){
                            JSONObject dataObj = data.optJSONObject("data");
                            if(dataObj != null){
                                Comment comment = new Comment();
                                comment.f_isNew = 1;
                                comment.f_iInfoId = info.infoId;
                                comment.f_targetId = info.targetId;
                                comment.f_content = content;
                                comment.f_commentId = dataObj.optString("commentId");
                                comment.f_support = dataObj.optString("support");
                                comment.f_supportColor = dataObj.optInt("supportColor");
                                comment.f_type = 2;
                                // The comment time is the local clock shifted by the
                                // long_time_stamp value stored in GlobalPreferences.
                                comment.f_commentTime = System.currentTimeMillis() +GlobalPreferences.getInstance().getLong("long_time_stamp");
                                addCommentToList(comment);
                            }
                        }

                    } else if ( errCode == -30415 ) {
                        // For error code -30415, the code passed to showCommentError is read from
                        // the reply's data field, not from errCode; other failures toast errMsg.
                        InformationDetailActivity.showCommentError(data.optInt("data"));
                    } else {
                        TGTToast.showToast(errMsg);
                    }
                    }});

            }
        });

        SceneCenter.getInstance().send(scene);
    }

    /**
     * Shared success path for both post methods. It stamps the comment with the user's own contact
     * and current role, shows it as a single LiveComment, bumps the displayed count, then stores
     * the comment and toasts success.
     */
    private void addCommentToList(Comment comment) {
        if ( comment == null ) {
            return;
        }

        AppContact me = AppContactManager.getInstance().getMySelfContact();
        if (me != null) {
            comment.f_userId = "" + me.f_userId;
            comment.f_userIcon = me.f_avatar;
            comment.f_sex = me.f_sex;
            comment.f_userName = me.f_nickname;
        }

        Role role = AccountMgr.getInstance().getCurrentRole();
        if ( role != null ) {
            comment.f_roleId = role.f_roleId;
            comment.f_areaName = role.f_areaName;
            comment.f_serverName = role.f_serverName;
            comment.f_roleJob = role.f_roleJob;
            comment.f_roleName = role.f_roleName;
            comment.f_roleDesc = role.f_roleDesc;
        }

        Context context = PushManager.getInstance().getContext();
        List<LiveComment> deltas = new ArrayList<LiveComment>();
        // The avatar is loaded into a fresh ImageView held by the LiveComment; the adapter later
        // copies that view's drawable into its row.
        LiveComment delta = new LiveComment(comment.f_content, comment.f_userIcon, 1,
                new ImageView(context),comment.f_support,comment.f_supportColor);
        ImageLoader.getInstance().displayImage(comment.f_userIcon, delta.imageView,
                DisplayUtils.avatarOptions);

        deltas.add(delta);

        // The count is bumped only when commentCountText is all digits, e.g. "12" becomes "13".
        // Text with any other character, or a number too large for an int, is left as is.
        if (!TextUtils.isEmpty(info.commentCountText) && (TextUtils.isDigitsOnly(info.commentCountText))) {
            try {
                int commentText = Integer.valueOf(info.commentCountText);
                info.commentCountText = "" + (commentText + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // bindConfig runs before addComments so the new count appears together with the comment,
        // and clearInput empties the input box after a successful post.
        if (commentView != null) {
            commentView.bindConfig(info);
            commentView.clearInput();
            commentView.addComments(deltas);
        }

        // Local storage is written even when no view is attached.
        InfoCommentStorage.getInstance().add(comment);

        TGTToast.showToast("评论成功");
    }

    /**
     * Sends a like (1) or unlike (0) for infoId. Only a success updates supported and commentNum,
     * but the view is rebound in every case, so after a failure it shows the stored state again.
     */
    private void updateSupport(final boolean supported) {
        if (info == null) {
            return;
        }

        AddLikeScene scene = new AddLikeScene(info.infoId, supported ? 1 : 0);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject data, final Object object) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (0 == errType && 0 == errCode) {
                            info.supported = supported;

                            // When all digits, commentNum moves by one in the chosen direction:
                            // "5" becomes "6" on like and "4" on unlike. Other text stays
                            // unchanged.
                            if (!TextUtils.isEmpty(info.commentNum) && TextUtils.isDigitsOnly(info.commentNum)) {
                                try {
                                    int num = Integer.valueOf(info.commentNum);
                                    info.commentNum = supported ? "" + (num + 1) : "" + (num - 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        if (commentView != null) {
                            commentView.bindConfig(info);
                        }
                    }
                });
            }
        });

        SceneCenter.getInstance().send(scene);
    }

    /**
     * Opens the full comment activity with the current binding's ids and settings; it reads info
     * fields directly, so a bound info is required.
     */
    private void openCommentPage() {

        Context context = PushManager.getInstance().getContext();
        Intent intent = new Intent(context, InformationCommentActivity.class);
        intent.putExtra("information_comment_target_id", info.targetId);
        intent.putExtra("KEY_INFORMATION_INFO_ID", info.infoId);
        intent.putExtra("comment_source_value", info.sourceValue);
        intent.putExtra("comment_read_domain", info.readDomain);
        intent.putExtra("KEY_COMMENT_NEW", info.commentType);
        intent.putExtra("fromWebview", true);
        // Comments are reported as enabled only when commentEnabled is 1. The limit tip falls back
        // to the function_limit string when limitTips is empty.
        intent.putExtra("enableComment",(info==null || info.commentEnabled ==1));
        intent.putExtra("commentLimitTips",(info==null || TextUtils.isEmpty(info.limitTips))?context.getString(R.string.function_limit):info.limitTips);
        // The context comes from PushManager, not from the bound activity, and need not be an
        // Activity; starting an activity from such a context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Fetches one page of live comments for infoId at pageIndex. It turns each comment into a
     * LiveComment row, appends the rows to the view and caches the parsed comments in
     * InfoCommentStorage.
     */
    private void loadLiveComments() {
        // Captured now so the reply can tell whether bind ran again in the meantime.
        final int requestGeneration = generation;
        InfoCommentsScene scene = new InfoCommentsScene(info.infoId, pageIndex);
        scene.setFrom(1);
        scene.setListener(new OnNetEndListener() {

            @Override
            public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject data, final Object object) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        // A response to an earlier bind is dropped. Otherwise both flags are reset
                        // before any early return, so a failed or empty response ends paging
                        // (hasMore false) and never leaves loading stuck at true.
                        if (requestGeneration != generation) {
                            return;
                        }
                        loading = false;
                        hasMore = false;

                        if (data == null) {
                            return;
                        }

                        Context context = PushManager.getInstance().getContext();

                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            return;
                        }

                        // A missing hasMore key reads as false, which ends paging.
                        hasMore = dataObj.optBoolean("hasMore");

                        JSONArray datas = dataObj.optJSONArray("commentInfos");
                        if (datas == null || datas.length() <= 0) {
                            return;
                        }

                        int size = datas.length();
                        List<LiveComment> deltas = new ArrayList<LiveComment>();
                        LiveComment delta;

                        List<Comment> comments = new ArrayList<Comment>();

                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = datas.optJSONObject(i);
                            Comment comment = Comment.parseComment(jsonObject);

                            // Each parsed comment is tagged with the current targetId before it is
                            // cached.
                            comment.f_targetId = info.targetId;
                            comments.add(comment);

                            // The first page starts with two references to one placeholder row
                            // built with -1 and empty values. The adapter hides the content of any
                            // row whose commendId is -1.
                            if (pageIndex == 1 && i == 0) {
                                delta = new LiveComment(-1, "", "", null,"",0);
                                deltas.add(delta);
                                deltas.add(delta);
                            }
                            delta = new LiveComment(comment.f_content, comment.f_userIcon,new ImageView(context),comment.f_support,comment.f_supportColor);
                            ImageLoader.getInstance().displayImage(comment.f_userIcon, delta.imageView, DisplayUtils.avatarOptions);
                            deltas.add(delta);
                        }

                        if (deltas.size() > 0 && commentView != null) {
                            commentView.addComments(deltas);
                        }

                        InfoCommentStorage.getInstance().addOrUpdateList(comments);
                        // pageIndex advances only here, after a non-empty page, so an empty or
                        // failed page does not skip a number; hasMore already stops further
                        // requests.
                        pageIndex++;
                    }
                });
            }
        });

        SceneCenter.getInstance().send(scene);
    }

    /**
     * Timeline counterpart of loadLiveComments, keyed by targetId and sent with getScene. It reads
     * hasnext and the commentid array instead, and does not cache the page.
     */
    private void loadHotComments() {
        final int requestGeneration = generation;
        CommentTimelineScene scene = new CommentTimelineScene(info.targetId, pageIndex, info.sourceValue, info.readDomain);
        scene.setListener(new OnNetEndListener() {

            @Override
            public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject data, final Object object) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (requestGeneration != generation) {
                            return;
                        }
                        loading = false;
                        hasMore = false;

                        if (data == null) {
                            return;
                        }

                        Context context = PushManager.getInstance().getContext();

                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            return;
                        }

                        hasMore = dataObj.optBoolean("hasnext");

                        JSONArray datas = dataObj.optJSONArray("commentid");
                        if (datas == null || datas.length() <= 0) {
                            return;
                        }

                        int size = datas.length();
                        List<LiveComment> deltas = new ArrayList<LiveComment>();
                        LiveComment delta;

                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = datas.optJSONObject(i);
                            Comment comment = new Comment(jsonObject);
                            comment.f_isHotComment = false;
                            // A comment already in storage lends its role icon, which then takes
                            // precedence over the user icon for the avatar.
                            Comment stored = InfoCommentStorage.getInstance().getCommentByCommentId(comment.f_commentId);
                            if (stored != null) {
                                comment.f_roleIcon = stored.f_roleIcon;
                            }
                            if (pageIndex == 1 && i == 0) {
                                delta = new LiveComment(-1, "", "", null,"",0);
                                deltas.add(delta);
                                deltas.add(delta);
                            }
                            String iconUrl = !TextUtils.isEmpty(comment.f_roleIcon) ? comment.f_roleIcon : comment.f_userIcon;
                            delta = new LiveComment(comment.f_content, iconUrl,new ImageView(context),comment.f_support,comment.f_supportColor);
                            ImageLoader.getInstance().displayImage(iconUrl, delta.imageView, DisplayUtils.avatarOptions);
                            deltas.add(delta);
                        }

                        if (deltas.size() > 0 && commentView != null) {
                            commentView.addComments(deltas);
                        }

                        pageIndex++;
                    }
                });
            }
        });

        SceneCenter.getInstance().getScene(scene);
    }

    /**
     * Callbacks from the CommentView, set on the view by bind.
     */
    private CommentView.CommentListener viewListener = new CommentView.CommentListener() {

        @Override
        public void onSubmit(String text) {
            // Empty input only shows a prompt toast; any other text is sent by the post method for
            // the comment type.
            if (TextUtils.isEmpty(text)) {
                TGTToast.showToast("请输入评论内容！");
                return;
            }

            if (info == null) {
                return;
            }

            if (info.commentType== 1) {
                postLiveComment(text);
            } else {
                postComment(text);
            }
        }

        @Override
        public void onGoodChanged(boolean good) {
            updateSupport(good);
        }

        @Override
        public void onCommentsClick() {
            openCommentPage();
        }

        @Override
        public void onCommentQueueShrink() {
            // The view reports that its comment queue is running low. This is the only trigger for
            // pages beyond the one bind may load.
            loadNextPage();
        }
    };
}
