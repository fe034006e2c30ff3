/*
 * Renders the header of one feed message: the sender's avatar and nickname built from a RoleInfo
 * of the message, its time text, and a reply button. setData keeps the message so the reply
 * button's listener can open SingleMomentActivity for that message's game and feed, with reply
 * mode on and the message serialized as JSON. The constructor also prepares a SpanBinding holding
 * a badge span with a white fill, c2 text and stroke, and a crown icon.
 */
package com.tencent.gamehelper.ui.moment.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.FeedMsg;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.SingleMomentActivity;
import com.tencent.gamehelper.ui.moment.common.BadgeSpan;
import com.tencent.gamehelper.ui.moment.common.SpanBinding;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;
import com.tencent.gamehelper.ui.moment.section.SectionView;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.commonheader.ComNickNameGroup;

public class MessageSimpleTitleView extends SectionView<FeedMsg> {

  @InjectView(value = R.id.message_title_reply)
  private TextView replyView;

  @InjectView(value = R.id.message_title_time)
  private TextView timeView;

  @InjectView(value = R.id.message_title_avatar_layout)
  private ComAvatarViewGroup avatarGroup;

  @InjectView(value = R.id.message_title_name_layout)
  private ComNickNameGroup nickNameGroup;

  /**
   * Holds the last message passed to setData. The reply listener reads it at click time, so a
   * reused view replies to its current message.
   */
  private FeedMsg msg;

  private SpanBinding titleStyle;

  /**
   * One listener instance serves every bind, and it acts only on clicks from the reply view.
   */
  private View.OnClickListener replyClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.message_title_reply :
        {
          Context c = MessageSimpleTitleView.this.getContext();
          Intent intent = new Intent(c, SingleMomentActivity.class);
          intent.putExtra("friendGameId", msg.f_gameId);
          intent.putExtra("feedId", msg.f_feedId);
          intent.putExtra("reply", true);
          // The whole message travels as a JSON string built by FeedMsg.toJSON, next to its game
          // and feed ids.
          intent.putExtra("feedMsg", FeedMsg.toJSON(msg).toString());
          c.startActivity(intent);
        }
        break;

        default:
          break;
      }
    }
  };

  public MessageSimpleTitleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.message_title_view, this, true);
    ViewInjector.from(this).inject();
    titleStyle = new SpanBinding();
    // Margins, icon offset and icon spacing go through dipToPx, so they scale with screen density;
    // the corner radius of 6 is passed without conversion.
    BadgeSpan.BadgeStyle badgeStyle = new BadgeSpan.BadgeStyle()
        .setFillColor(ContextCompat.getColor(context, R.color.white))
        .setTextColor(ContextCompat.getColor(context, R.color.c2))
        .setStrokeColor(ContextCompat.getColor(context, R.color.c2))
        .setCornerRadius(6)
        .setMarginLeft(0)
        .setMarginRight(DisplayUtils.dipToPx(context, 2))
        .setTextSize(context.getResources().getDimensionPixelSize(R.dimen.t7))
        .setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.crown_normal))
        .setIconOffsetY(DisplayUtils.dipToPx(context, 2))
        .setIconSpacing(DisplayUtils.dipToPx(context, 1));
    titleStyle.bind(new BadgeSpan(badgeStyle), null);
  }

  @Override
  public void bind(Activity activity, MsgCenter msgCenter, MomentParams page) {

  }

  @Override
  public void setData(FeedMsg data) {

    this.msg = data;

    // Type 1 is a like and hides the reply button; other types besides 2 hide it as well.
    if (data.f_type == 1) {// 赞
      replyView.setVisibility(GONE);
    } else if (data.f_type == 2) {
      replyView.setVisibility(VISIBLE);
      replyView.setOnClickListener(replyClickListener);
    } else {
      replyView.setVisibility(GONE);
    }

    timeView.setText(data.f_timeDesc);
    // A RoleInfo is built twice from the same message, once for the avatar and once for the
    // nickname.
    avatarGroup.bind(getContext(), RoleInfo.fromFeedMsg(data));
    nickNameGroup.bind(getContext(), RoleInfo.fromFeedMsg(data));
    // Passes feed_text_blue, resolved through PushManager's context, as the default nickname color
    // beside the message's own f_nickNameColor.
    nickNameGroup.setNicknameColorOrDefault(data.f_nickNameColor, PushManager.getInstance().getContext().getResources().getColor(R.color.feed_text_blue));
    nickNameGroup.setNicknameSize(1, 16.0F);
  }

  @Override
  protected void setMsgCenter(MsgCenter msgCenter) {

  }
}
