/*
 * Shows one comment's text and relative time, plus a delete button for its writer. The text is
 * measured with a StaticLayout at the content width, which is cached in GlobalPreferences per app
 * version code. Above 500 lines the text is capped, and a toggle button switches between the cap
 * and the full text. Clicks only work after bindConfig, which attaches the listeners and stores
 * commentConfig.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.information.comment.CommentParams;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;

import java.text.SimpleDateFormat;

public class CommentContentView extends CommentBaseView<Comment> implements View.OnClickListener {
    private Context context;
    private Comment comment;
    private CommentParams commentConfig;

    private final int stateNone = 0;
    private final int stateCollapsed = 1;
    private final int stateExpanded = 2;
    /**
     * Starts at 0 (stateNone); applyMaxLines sets it, and each tap of the toggle flips it between
     * the other two states.
     */
    private int expandState;

    private int lineCount;

    /**
     * Including the version code makes each app version measure and store the width afresh.
     */
    private static final String contentWidthKey = "INFO_COMMENT_CONTENT_WIDTH"
            + DeviceInfo.getInstance().getVersionCode();

    @InjectView(R.id.comment_content)
    private TextView contentText;

    @InjectView(R.id.comment_time)
    private TextView timeText;

    @InjectView(R.id.comment_content_more)
    private TextView moreText;

    @InjectView(R.id.comment_delete)
    private TextView deleteText;

    public CommentContentView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CommentContentView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.comment_content_view,
                this, true);
        ViewInjector.from(this).inject();
    }

    @Override
    void bindConfig(CommentParams config) {
        this.commentConfig = config;
        moreText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    public void bindComment(Comment comment) {
        this.comment = comment;
        String timeShowText = TimeUtils.formatRelativeTime(comment.f_commentTime,
                new SimpleDateFormat("yyyy-MM-dd"));
        timeText.setText(timeShowText);

        contentText.setText(comment.f_content);
        // the writer may delete the comment (others are offered 举报 by a long press instead)
        AccountMgr.PlatformAccountInfo me = AccountMgr.getInstance().getPlatformAccountInfo();
        // Delete shows only when the signed-in user's id, as text, equals the comment's f_userId.
        deleteText.setVisibility(me != null && String.valueOf(me.userId).equals(comment.f_userId) ? View.VISIBLE : View.GONE);
        contentText.measure(0, 0);
        // A one-element array lets the posted Runnable write the width back. A stored width above
        // 0 is used at once; otherwise the width is read after layout, stored and applied. If the
        // width read that way is 0, 0 is stored, and the next bind posts again.
        final int[] widths = {GlobalPreferences.getInstance().getInt(contentWidthKey)};
        if (widths[0] > 0) {
            applyMaxLines(widths[0]);
        } else {
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    widths[0] = contentText.getWidth();
                    GlobalPreferences.getInstance().putInt(contentWidthKey, widths[0]);
                    applyMaxLines(widths[0]);
                }
            });
        }
    }

    private void applyMaxLines(int maxWidth) {
        if (comment != null) {
            // Wraps f_content at maxWidth with the TextView's own paint, no extra line spacing and
            // padding included, to count lines as they will appear.
            StaticLayout layout = new StaticLayout(comment.f_content,
                    contentText.getPaint(), maxWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0, true);
            lineCount = layout.getLineCount();
            // For example, 600 lines are capped at 500 with the toggle shown, while 20 lines leave
            // the toggle hidden and no cap.
            if (lineCount > 500) {
                moreText.setVisibility(View.VISIBLE);
                contentText.setMaxLines(500);
                moreText.setText(context.getString(R.string.display_all));
                moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_blue, 0);
                expandState = stateExpanded;
            } else {
                moreText.setVisibility(View.GONE);
                expandState = stateCollapsed;
                contentText.setMaxLines(Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_content_more:
                // Starting from the long-text state set by applyMaxLines, the first tap lifts the
                // cap and shows the up arrow, and the next tap restores the 500-line cap.
                if (expandState == stateCollapsed) {
                    contentText.setMaxLines(500);
                    moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_blue, 0);
                    moreText.setText(context.getString(R.string.display_all));
                    expandState = stateExpanded;
                } else {
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_up_blue, 0);
                    moreText.setText(context.getString(R.string.display_up));
                    expandState = stateCollapsed;
                }
                break;
            case R.id.comment_delete:
                // Passes a null row callback, and does nothing when the params hold no list
                // callback.
                if (commentConfig.callback != null) {
                    commentConfig.callback.deleteComment(comment, null);
                }
                break;
            default:
                break;
        }
    }
}
