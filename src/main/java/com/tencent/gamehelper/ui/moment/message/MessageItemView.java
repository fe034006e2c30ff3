/*
 * Pairs a title section and a content section for one feed message row. bind finds both children,
 * which must already be inflated inside this layout, and hands each the MsgCenter owned by this
 * row. bindMsg then pushes the same FeedMsg into both, so bind must precede bindMsg.
 */
package com.tencent.gamehelper.ui.moment.message;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.FeedMsg;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;

public class MessageItemView extends LinearLayout {

  private MessageSimpleTitleView titleView;
  private MessageContentView contentView;

  private MsgCenter messageState = new MsgCenter();

  public MessageItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void bind(Activity activity, MomentParams page) {
    titleView = (MessageSimpleTitleView) findViewById(R.id.message_title);
    contentView = (MessageContentView) findViewById(R.id.message_content_container);

    titleView.bind(activity, messageState, page);
    contentView.bind(activity, messageState, page);
  }

  public void bindMsg(FeedMsg data) {
    titleView.setData(data);
    contentView.setData(data);
  }
}
