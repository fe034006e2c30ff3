/*
 * Renders a sticker chat message: a truncated sender name and a failure icon shown only for status
 * 2. The sticker is an animated drawable whose resource name comes from the message's emoji link.
 * The GIF view's tag, visibility and listeners are cleared first and set again only when the
 * drawable resolves, so a recycled view never keeps an earlier message's sticker. A failed message
 * gets a click listener that offers a resend dialog, and the name colour depends on whether the
 * user sent the message.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.GifView;

public class TextStyleLocalImgItemView extends ChatItemView {

	private TextView roleNameView;

	private GifView gifView;
	private ImageView failIcon;

	public TextStyleLocalImgItemView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.text_locimg_layout;
	}

	@Override
	protected void initView() {
		roleNameView = (TextView) findViewById(R.id.rolename);
		gifView = (GifView) findViewById(R.id.chat_gif_left);
		failIcon = (ImageView) findViewById(R.id.fail);
	}

	@Override
	protected void bindView() {
		if (itemData == null || itemData.msgInfo == null)
			return;

		final MsgInfo msgInfo = itemData.msgInfo;

		// A null name becomes "null" through the concatenation. Anything over 16 chars keeps 16
		// chars plus "...".
		String roleName = "" + msgInfo.f_fromRoleName; // 玩家名
		if (roleName.length() > 16) {
			roleName = roleName.substring(0, 16);
			roleName += "...";
		}
		roleName += " : ";

		roleNameView.setText(roleName);
		if (msgInfo.f_status == 2) {
			failIcon.setVisibility(View.VISIBLE);
		}
		else {
			failIcon.setVisibility(View.GONE);
		}

		// These resets undo what a previous binding of this recycled view set.
		gifView.setTag(null);
		gifView.setOnLongClickListener(null);
		gifView.setVisibility(View.GONE);
		// A null result leaves the GIF view hidden, with no tag and no long-click listener.
		EmojiLink emojiInfo = ChatUtil.parseEmojiLink(msgInfo);
		if (emojiInfo != null) {
			// Looks up the drawable by name in the app package; 0 means no such resource, and then
			// the GIF view stays hidden.
			int id =  getResources().getIdentifier(emojiInfo.data, "drawable", PushManager.getInstance().getContext().getPackageName());
			if (id != 0) {
				gifView.setVisibility(View.VISIBLE);
				gifView.setGifResId(id);
				gifView.setTag(msgInfo);
				gifView.setOnLongClickListener(longClickListener);
			}
		}

		// The click listener is only set for failed messages and is cleared for all others.
		if (msgInfo.f_status == 2) {
			gifView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final CustomDialogFragment customDialogFragment = new CustomDialogFragment();
					customDialogFragment.setTitleLayoutVisibility(View.GONE);
					customDialogFragment.setRightText("重新发送");
					customDialogFragment.setRightTextColor(R.color.r_btn_orange_orange);
					customDialogFragment.setFunctionTip("是否重新发送该消息？");
					customDialogFragment.setRightClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialogFragment.dismiss();
							// Only types 0, 1, 4 and 5 are resent; for any other type the button
							// just closes the dialog.
							if (msgInfo.f_msgType == 0 ||
									msgInfo.f_msgType == 1 ||
									msgInfo.f_msgType == 4 ||
									msgInfo.f_msgType == 5) {
								ChatMsgHelper.resendFailedMsg(msgInfo);
							}
						}
					});
					// The dialog is shown only when the view's activity is a FragmentActivity;
					// otherwise the tap does nothing.
					Activity activity = ViewUtils.getActivity(view);
					if (activity != null && activity instanceof FragmentActivity) {
						customDialogFragment.show(((FragmentActivity)activity).getSupportFragmentManager(), "send_text_again");
					}
				}
			});
		} else {
			gifView.setOnClickListener(null);
		}

		// The name colour for other users differs from the colour for the user's own messages.
		if (!itemData.isFromSelf) {
			roleNameView.setTextColor(0xff575757);
		} else {
			roleNameView.setTextColor(0xfff95a08);
		}
	}
}
