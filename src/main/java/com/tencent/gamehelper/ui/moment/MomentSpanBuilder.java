/*
 * Turns a feed's like list and comment list into styled text for display. Every clickable or
 * decorated range gets its span from the MomentSpanFactory given to the constructor, while the
 * like icon, the reply and colon words, the 'more' text and the emoji size are loaded once from
 * resources and reused. buildReplySpans joins each comment built by buildReply with small-gap
 * separators and can end with a 'more' link. buildLikeSpans puts an icon first, joins the liker
 * names and may add a total count.
 */
package com.tencent.gamehelper.ui.moment;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.moment.common.MomentSpanFactory;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;
import com.tencent.gamehelper.ui.moment.model.UserRef;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.MarginImageSpan;
import com.tencent.skin.SkinThemeManager;

import java.util.List;

/**
 * 作用: span构造类
 */

public class MomentSpanBuilder {

    private Context context;

    private MomentSpanFactory spanListener;

    /**
     * Pixel size used for both the width and the height of emoji images in comment text.
     */
    private final int emojiSize;

    private final ImageSpan iconSpan;

    private final String colonText;
    private final String replyText;
    private final String moreText;

    public MomentSpanBuilder(Context context, MomentSpanFactory spanListener) {
        this.context = context;
        this.spanListener = spanListener;

        // The icon drawable comes from the skin theme, so it follows the active theme; the span is
        // built once and the same instance is attached to every like list.
        int resId = SkinThemeManager.getInstance().getResId(94);
        iconSpan = new MarginImageSpan(context, resId, 0, DisplayUtils.dipToPx(context,3));

        colonText = context.getString(R.string.feed_title_colon);
        replyText = context.getString(R.string.feed_title_reply);
        moreText = context.getString(R.string.feed_title_more);

        emojiSize = (int) context.getResources().getDimension(R.dimen.feed_emoji_size);
    }

    public SpannableStringBuilder buildLikeSpans(List<UserRef> likes, String likeCnt) {
        SpannableStringBuilder like = new SpannableStringBuilder();
        // A single space is the placeholder character the icon span covers, so the icon sits at
        // index 0.
        like.append(" ");
        like.setSpan(iconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (int i = 0; i < likes.size(); ++i) {
            UserRef ref = likes.get(i);
            if (i > 0) {
                like.append("、");
            }
            String name = ref.name;
            final int start = like.length();
            final int end = start + name.length();
            like.append(name);
            // Each name gets its own factory span over exactly its characters, so the separators
            // stay unstyled.
            like.setSpan(spanListener.newSpanFromInfo(ref), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // When likeCnt is not an integer, the count defaults to one more than the names shown,
        // which forces the count text to appear with likeCnt as given. Example: three names with
        // likeCnt "10" append the count, "3" adds no count, and an empty list with "0" yields only
        // the icon.
        long likeCount = likes.size() + 1;
        if (StringUtils.isInteger(likeCnt)) {
            likeCount = StringUtils.parseLong(likeCnt);
        }
        if (likeCount > likes.size()) {
            String likeText = context.getString(R.string.feed_like_count, likeCnt);
            final int start = like.length();
            final int end = start + likeText.length();
            like.append(likeText);
            like.setSpan(spanListener.newPlaceholderSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return like;
    }

    public SpannableStringBuilder buildReplySpans(List<CommentInfo> comments, boolean showMore) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        SpannableStringBuilder replyList = buildReplyList(comments);
        spanBuilder.append(replyList);
        if (showMore) {
            spanBuilder.append(buildMoreLink());
        }
        return spanBuilder;
    }

    private SpannableStringBuilder buildReplyList(List<CommentInfo> comments) {
        SpannableStringBuilder replyListSpan = new SpannableStringBuilder();
        for (int i = 0; i < comments.size(); ++i) {
            CommentInfo reply = comments.get(i);
            // A separator goes in only once something is already present, so the list never starts
            // with one.
            if (replyListSpan.length() > 0) {
                replyListSpan.append(buildSeparator());
            }
            SpannableStringBuilder replySpan = buildReply(reply);
            if (replySpan.length() > 0) {
                replyListSpan.append(replySpan);
            }
        }
        return replyListSpan;
    }

    /**
     * replyRoleId picks the layout. 0 builds author, colon and content. A positive value inserts
     * the reply word and the replied-to user's level, name and badge before the colon. A negative
     * value returns an empty builder.
     */
    public SpannableStringBuilder buildReply(CommentInfo comment) {
        SpannableStringBuilder replyItemSpan = new SpannableStringBuilder();
        if (comment.replyRoleId == 0) {


            replyItemSpan
                    .append(buildLevelSpan(comment, true))
                    .append(buildNameSpan(comment))
                    .append(buildVipSpan(comment, true))
                    .append(getColonText())
                    .append(buildContentSpan(comment));
        } else if (comment.replyRoleId > 0) {
            replyItemSpan
                    .append(buildLevelSpan(comment, true))
                    .append(buildNameSpan(comment))
                    .append(buildVipSpan(comment, true))
                    .append(getReplyText())
                    .append(buildLevelSpan(comment, false))
                    .append(buildReplyNameSpan(comment))
                    .append(buildVipSpan(comment, false))
                    .append(getColonText())
                    .append(buildContentSpan(comment));
        }
        // else if (comment.replyRoleId < 0) do nothing.
        return replyItemSpan;
    }

    private SpannableStringBuilder buildNameSpan(CommentInfo comment) {
        SpannableStringBuilder nameSpan = new SpannableStringBuilder();
        nameSpan.append(comment.name);
        nameSpan.setSpan(spanListener.newSpanFromComment(comment), 0, nameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return nameSpan;
    }

    private SpannableStringBuilder buildReplyNameSpan(CommentInfo comment) {
        SpannableStringBuilder replyNameSpan = new SpannableStringBuilder();
        replyNameSpan.append(comment.replyName);
        replyNameSpan.setSpan(spanListener.newSpanFromOwner(comment), 0, replyNameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return replyNameSpan;
    }

    private SpannableStringBuilder buildContentSpan(CommentInfo comment) {
        SpannableStringBuilder contentSpan = new SpannableStringBuilder();
        // EmojiParser turns the text and its links into spanned text with square emojis of
        // emojiSize; the factory span then covers the whole content.
        final CharSequence spannedText = EmojiParser.parse(comment.text, comment.links, emojiSize, emojiSize);
        contentSpan.append(spannedText);
        contentSpan.setSpan(spanListener.newSpanForType(comment), 0, contentSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return contentSpan;
    }

    /**
     * isName true reads the comment author's level and false reads the replied-to user's level; an
     * empty level yields an empty builder, so nothing is added.
     */
    private SpannableStringBuilder buildLevelSpan(CommentInfo comment, boolean isName) {
        SpannableStringBuilder levelSpan = new SpannableStringBuilder();
        String userLevel = isName ? comment.userLevel : comment.replyUserLevel;
        if (!TextUtils.isEmpty(userLevel)) {
            levelSpan.append(userLevel);
            levelSpan.setSpan(spanListener.createFeedSpan(comment, isName), 0, levelSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return levelSpan;
    }

    private SpannableStringBuilder buildVipSpan(CommentInfo comment, boolean isName) {
        SpannableStringBuilder vipSpan = new SpannableStringBuilder();
        String vipBadge = isName ? comment.vBadge : comment.replyVBadge;
        if (!TextUtils.isEmpty(vipBadge)) {
            // The badge is not shown as text: a single space carries the span from createVipSpan,
            // and nothing is added when the badge is empty.
            vipSpan.append(" ");
            vipSpan.setSpan(spanListener.createVipSpan(comment, isName), 0, vipSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return vipSpan;
    }

    private String getReplyText() {
        return replyText;
    }

    private String getColonText() {
        return colonText;
    }

    private SpannableStringBuilder buildMoreLink() {
        SpannableStringBuilder moreSpan = new SpannableStringBuilder();
        // The link starts with the same separator used between replies, so it sits below them;
        // only the text part gets the placeholder span.
        moreSpan.append(buildSeparator());
        final int start = moreSpan.length();
        final int end = start + moreText.length();
        moreSpan.append(moreText);
        moreSpan.setSpan(spanListener.newPlaceholderSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return moreSpan;
    }

    private SpannableStringBuilder buildSeparator() {
        SpannableStringBuilder splitSpan = new SpannableStringBuilder();
        String twoLineSep = "\n\n";
        final int splitLen = twoLineSep.length();
        splitSpan.append(twoLineSep);
        // Shrinking the two line breaks to 22% of the text size leaves a small gap between entries
        // instead of a full blank line.
        splitSpan.setSpan(new RelativeSizeSpan(0.22f), 0, splitLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return splitSpan;
    }

}
