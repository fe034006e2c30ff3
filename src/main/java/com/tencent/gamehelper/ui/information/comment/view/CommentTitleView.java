/*
 * Shows a comment header: the author header, an optional support badge tinted with the comment's
 * color, and a like counter that can be toggled. bindComment fills these from a Comment, and
 * refreshLikes redraws the count and icon from the stored comment. A tap on the likes text updates
 * the count and flag locally at once, then passes the comment to config.callback.toggleLike with
 * updateListener, which rebinds when an updated Comment is delivered. bindConfig must run before
 * any click, since onClick reads config.callback without a null check on config.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.information.comment.CommentItemView;
import com.tencent.gamehelper.ui.information.comment.CommentParams;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.commonheader.CommonLeftView;

public class CommentTitleView extends CommentBaseView<Comment> implements View.OnClickListener{

    @InjectView(R.id.common_header_view)
    private CommonLeftView headerView;
    @InjectView(R.id.comment_likes)
    private TextView likesText;
    @InjectView(R.id.support_team)
    private TextView supportText;

    private CommentParams config;
    private Context context;
    private Comment comment;


    public CommentTitleView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CommentTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.comment_title_view, this, true);
        ViewInjector.from(this).inject();
    }


    @Override
    void bindConfig(CommentParams params) {
        this.config = params;
    }

    public void bindComment(Comment c) {
        this.comment = c;
        // c is dereferenced here and below without a null check, so callers must pass a non-null
        // comment.
        RoleInfo roleInfo = RoleInfo.fromComment(c);
        headerView.bind(context, roleInfo);

        if(!TextUtils.isEmpty(c.f_support)){
            supportText.setVisibility(View.VISIBLE);

            // mutate() gives this view its own drawable state, so the 1 px stroke in the comment's
            // color does not spread to other views sharing the same background resource.
            GradientDrawable gd = (GradientDrawable)supportText.getBackground();
            if(gd != null) {
                gd = (GradientDrawable) gd.mutate();
                gd.setStroke(1, c.f_supportColor);
                supportText.setBackgroundDrawable(gd);
            }

            supportText.setTextColor(c.f_supportColor);
            supportText.setText(c.f_support);
        } else {
            supportText.setVisibility(View.GONE);
        }

        // Only likesText is registered with this listener in this class.
        likesText.setOnClickListener(this);

        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(c.f_roleName)){
            sb.append(c.f_roleName).append(" ");
        }
        if(!TextUtils.isEmpty(c.f_areaName)){
            sb.append(c.f_areaName).append(" ");
        }
        if(!TextUtils.isEmpty(c.f_serverName)){
            sb.append(c.f_serverName).append(" ");
        }
        sb.append(c.f_roleJob);

        refreshLikes();
    }

    private void refreshLikes(){
        // Concatenating with "" turns the count into a String; passing the int directly would make
        // setText treat it as a string resource id.
        likesText.setText("" + comment.f_goodAmount);
        if(comment.f_isGood){
            Drawable img = getResources().getDrawable(R.drawable.comment_good_check);
            // setCompoundDrawables uses the bounds given here as-is, so the bounds are set to the
            // intrinsic size first or the icon would not be drawn at its natural size.
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            likesText.setCompoundDrawables(img, null, null, null);
        } else {
            Drawable img = getResources().getDrawable(R.drawable.comment_good_normal);
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            likesText.setCompoundDrawables(img, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.avatar:
            case R.id.nickname:
                if(config.callback != null){
                    config.callback.showCommentUser(comment);
                }
                break;
            case R.id.comment_likes:
                if(config.callback != null){
                    // Example: 10 likes while liked becomes 9 and unliked; 10 while not liked
                    // becomes 11. The clamp keeps a liked comment with 0 likes from going to -1.
                    comment.f_goodAmount += comment.f_isGood? -1 : 1;
                    if(comment.f_goodAmount < 0){
                        comment.f_goodAmount = 0;
                    }
                    comment.f_isGood = !comment.f_isGood;
                    // The callback receives the comment with its flag already flipped, and
                    // refreshLikes shows the local result before any update reaches
                    // updateListener.
                    config.callback.toggleLike(comment, updateListener);
                    refreshLikes();
                    // The reported id is picked from the new like state after the flip.
                    GameStatReporter.reportInfoTarget540(comment.f_isGood? "22615" : "22616", -1L, null);
                }

            default:
                break;


        }
    }


    // Inner class

    private CommentItemView updateListener = new CommentItemView() {
        // Replaces the held comment with the delivered one and rebinds all header parts from it;
        // null results are ignored.
        @Override
        public void onCommentUpdated(Comment comment) {
            if(comment != null) {
                CommentTitleView.this.comment = comment;
                bindComment(comment);
            }
        }
    };

}
