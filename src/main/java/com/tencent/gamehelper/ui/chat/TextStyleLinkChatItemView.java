/*
 * Renders a shared-link chat message as one TextView of styled text: the sender's name, a fixed
 * phrase, a "view link" label and, when the send failed, an inline failure icon. A normal message
 * opens its link through LinkLeftChatItemView.openChatLink when tapped. A failed message (status
 * 2) opens a CustomDialogFragment instead, and its resend button picks the resend path by message
 * type. The MsgInfo is kept as the content view's tag for both listeners.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class TextStyleLinkChatItemView extends ChatItemView {

	private TextView roleNameView;
	
	private TextView contentView;
	/**
	 * If the tag is not a MsgInfo, openChatLink is called with a null message.
	 */
	private View.OnClickListener linkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MsgInfo msgInfo = null;
			if (view.getTag() instanceof MsgInfo) {
				msgInfo = (MsgInfo) view.getTag();
			}
			LinkLeftChatItemView.openChatLink(context, msgInfo);
		}
	};
	/**
	 * Used to open links, to convert the icon size to pixels and to reach the fragment manager for
	 * the resend dialog.
	 */
	private Context context;

	public TextStyleLinkChatItemView (Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.text_chat_layout;
	}

	@Override
	protected void initView() {
		roleNameView = (TextView) findViewById(R.id.rolename);
		contentView = (TextView) findViewById(R.id.content);
	}

	@Override
	protected void bindView() {
		if (itemData == null || itemData.msgInfo == null)
			return;

		final MsgInfo msgInfo = itemData.msgInfo;
		
		String roleName = "" + msgInfo.f_fromRoleName;	// 玩家名
		// Names over 16 chars are cut to 16 and followed by "..."; for example a 17-char name
		// shows 16 chars, "..." and then " : ".
		if (roleName.length() > 16) {
			roleName = roleName.substring(0, 16);
			roleName += "...";
		}
		roleName += " : ";

		roleNameView.setText(roleName);
		// The visible name is the coloured span inside contentView, so this copy is hidden by
		// making it transparent.
		roleNameView.setTextColor(Color.TRANSPARENT);

		int colorId = 0;
		if (!itemData.isFromSelf) {
			colorId = 0xff575757;
		} else {
			colorId = 0xfff95a08;
		}

		SpannableStringBuilder ret = new SpannableStringBuilder(roleName);
		ret.setSpan(new ForegroundColorSpan(colorId), 0, roleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString spreStr = new SpannableString("分享了一个链接");
		spreStr.setSpan(new ForegroundColorSpan(0xff5cbced), 0, spreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ret.append(spreStr);

		String linkText = "【查看链接】";
		SpannableString linkStr = new SpannableString(linkText);
		linkStr.setSpan(new ForegroundColorSpan(0xff5cbced), 0, linkStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ret.append(linkStr);

        // The two placeholder characters are replaced on screen by a 15dp square failure drawable.
        if (msgInfo.f_status == 2) {
    		Drawable d = getResources().getDrawable(R.drawable.msg_fail);

            int size = DisplayUtils.dipToPx(context, 15);

            d.setBounds(0, 0, size, size);
            SpannableString ss =new SpannableString("图片");
            ImageSpan span = new ImageSpan(d);
            ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ret.append(ss);
        }

		contentView.setText(ret);
		contentView.setTag(msgInfo);

		if (msgInfo.f_status == 2) {
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final CustomDialogFragment customDialogFragment = new CustomDialogFragment();
					customDialogFragment.setTitleLayoutVisibility(View.GONE);
					customDialogFragment.setRightText("重新发送");
					// The argument is a colour resource id, not a colour value.
					customDialogFragment.setRightTextColor(R.color.r_btn_orange_orange);
					customDialogFragment.setFunctionTip("是否重新发送该消息？");
					customDialogFragment.setRightClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialogFragment.dismiss();
							// Types 0, 1, 4 and 5 go through the normal resend and type 3 through
							// the official resend. Any other type only closes the dialog.
							if (msgInfo.f_msgType == 0 ||
									msgInfo.f_msgType == 1 ||
									msgInfo.f_msgType == 4 ||
									msgInfo.f_msgType == 5) {
								ChatMsgHelper.resendFailedMsg(msgInfo);
							} else if (msgInfo.f_msgType == 3) {
								ChatMsgHelper.resendOfficialMsg(msgInfo);
							}
						}
					});
					// The cast requires this view's Context to be a FragmentActivity; the tag
					// "send_link_again" names the dialog fragment.
					customDialogFragment.show(((FragmentActivity)context).getSupportFragmentManager(), "send_link_again");
				}
			});
		} else {
			contentView.setOnClickListener(linkClickListener);
		}

		contentView.setOnLongClickListener(longClickListener);
	}
}
