/*
 * Renders the body of one feed message. For f_type 1 it shows a check icon with no text; for
 * f_type 2 it shows emoji-parsed text, prefixed by a reply line when the message answers someone.
 * Every message also shows the moment's summary and a thumbnail. bind builds the image options
 * that setData later passes to ImageLoader, so bind runs before setData. Types 3 and 5 take the
 * thumbnail from their VideoContent and show the video tag.
 */
package com.tencent.gamehelper.ui.moment.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.FeedMsg;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.model.VideoContent;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListener;
import com.tencent.gamehelper.ui.moment.section.SectionView;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;

public class MessageContentView extends SectionView<FeedMsg> implements MsgListener {

  @InjectView(value = R.id.reply_content)
  private TextView replyText;

  @InjectView(value = R.id.summary)
  private TextView summaryView;

  @InjectView(value = R.id.thumbnail)
  private ImageView thumbnailView;

  @InjectView(value = R.id.video_tag)
  private View videoTagView;

  private DisplayImageOptions displayOptions;

  private Context context;

  public MessageContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.message_content_view, this, true);
    // Field injection needs the inflated children to exist, so it must follow inflate.
    ViewInjector.from(this).inject();
  }

  @Override
  public void bind(Activity activity, MsgCenter msgCenter, MomentParams page) {
    // A new options object is built on every bind call. The def_link drawable covers loading,
    // empty URIs and failures.
    displayOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .showImageOnLoading(R.drawable.def_link)
        .showImageForEmptyUri(R.drawable.def_link)
        .showImageOnFail(R.drawable.def_link)
        .build();
  }

  @Override
  protected void setMsgCenter(MsgCenter msgCenter) {
  }

  @Override
  public void setData(FeedMsg data) {
    // Types other than 1 and 2 leave replyText unchanged, so a reused view keeps its previous
    // content there.
    if (data.f_type == 1) {// 赞
      Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.comment_good_check);
      d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
      replyText.setCompoundDrawables(d, null, null, null);
      // Clearing also removes any comment text left from an earlier bind of this view.
      replyText.setText("");
    } else if (data.f_type == 2) {// 评论
      replyText.setCompoundDrawables(null, null, null, null);
      // Text is reset before the append calls, so they build on an empty line: the optional reply
      // prefix naming f_name, then the parsed comment.
      replyText.setText("");
      // The float dimension is truncated to int and used for both emoji width and height.
      int emojiSize = (int) context.getResources().getDimension(R.dimen.feed_emoji_size);
      CharSequence text = EmojiParser.parse(data.f_text, data.f_links, emojiSize, emojiSize);
      if (data.f_replyRoleId > 0) {
        replyText.append(context.getString(R.string.comment_reply, data.f_name));
      }
      text = text == null ? "" : text;
      replyText.append(text);
    }
    summaryView.setText(data.f_momentText);

    if (data.type == 3 || data.type == 5) {
      // The cast throws ClassCastException if contentForm holds another type; a null contentForm
      // falls back to a fresh VideoContent.
      VideoContent videoContent = data.contentForm == null ? new VideoContent() : (VideoContent) data.contentForm;
      ImageLoader.getInstance().displayImage(videoContent.thumbUrl, thumbnailView, displayOptions);
      videoTagView.setVisibility(View.VISIBLE);
    } else {
      ImageLoader.getInstance().displayImage(data.f_thumbnail, thumbnailView, displayOptions);
      videoTagView.setVisibility(View.GONE);
    }

  }

  @Override
  public void onMessage(MsgId msgId, Object context) {
  }
}
