/*
 * Renders a distance-measurement chat message as one TextView of styled text: the sender's name, a
 * fixed phrase, a bracketed link label and, for failed messages, an inline failure icon. Tapping a
 * message with status 2 opens a dialog that asks whether to resend it. Any other status routes the
 * tap through distanceClickListener, which asks ChatDistanceActivity for location permission and
 * opens the distance chat only when permission is granted. The MsgInfo is stored as the content
 * view's tag, and the listeners read it back from there.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.distance.ChatDistanceActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewUtils;

public class TextStyleDistanceChatItemView extends ChatItemView {
	private TextView roleNameView;

	private TextView contentView;


	/**
	 * Reads the MsgInfo from the tapped view's tag; it does nothing unless the tag is a MsgInfo
	 * and the host activity is a BaseActivity.
	 */
	private View.OnClickListener distanceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final Activity activity = ViewUtils.getActivity(view);
			if (view == null || view.getTag() == null)
				return;
			if (view.getTag() instanceof MsgInfo && activity != null
					&& activity instanceof BaseActivity) {
				final MsgInfo msgInfo = (MsgInfo) view.getTag();
				ChatDistanceActivity.checkLocationPermission(
						(BaseActivity) activity,
						new ChatDistanceActivity.PermissionCallback() {
							@Override
							public void onAllowed() {
								// Passes roleFriendShip when it is set. Otherwise it builds a
								// four-element array from the inherited fields in this order:
								// senderAppContact, role, ownerAppContact, contact.
								ChatDistanceActivity.openDistanceChat(
										(BaseActivity) activity, msgInfo,
										roleFriendShip != null ? roleFriendShip
												: new Object[] {
														senderAppContact, role,
														ownerAppContact,
														contact });
							}

							// A refused permission leaves the chat closed, and nothing else
							// happens.
							@Override
							public void onDenied() {

							}
						});
			}
		}
	};

	/**
	 * Kept for the dp-to-pixel conversion of the failure icon's size.
	 */
	private Context context;

	public TextStyleDistanceChatItemView(Context context) {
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

		// Concatenating with "" turns a null name into the text "null". Names longer than 16 chars
		// are cut: a 20-char name becomes its first 16 chars plus "..." and then " : ".
		String roleName = "" + msgInfo.f_fromRoleName; // 玩家名
		if (roleName.length() > 16) {
			roleName = roleName.substring(0, 16);
			roleName += "...";
		}
		roleName += " : ";

		roleNameView.setText(roleName);
		// The name view gets the same text but is drawn transparent; the visible coloured name is
		// the first span of contentView's text.
		roleNameView.setTextColor(Color.TRANSPARENT);

		int colorId = 0;
		// Names from other users and the user's own name get different colours.
		if (!itemData.isFromSelf) {
			colorId = 0xff575757;
		} else {
			colorId = 0xfff95a08;
		}

		SpannableStringBuilder ret = new SpannableStringBuilder(roleName);
		ret.setSpan(new ForegroundColorSpan(colorId), 0, roleName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString spreStr = new SpannableString("发了一次测距离");
		spreStr.setSpan(new ForegroundColorSpan(0xff5cbced), 0,
				spreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ret.append(spreStr);

		String linkText = "【看看我们的距离】";
		SpannableString linkStr = new SpannableString(linkText);
		linkStr.setSpan(new ForegroundColorSpan(0xff5cbced), 0, linkStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ret.append(linkStr);

		// Status 2 marks a failed send. The placeholder "图片" is covered by an ImageSpan, so only a
		// 15dp square failure icon appears.
		if (msgInfo.f_status == 2) {
			Drawable d = getResources().getDrawable(R.drawable.msg_fail);

			int size = DisplayUtils.dipToPx(context, 15);

			d.setBounds(0, 0, size, size);
			SpannableString ss = new SpannableString("图片");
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
					Spannable str = new SpannableString("重新发送");
					// The span covers indexes 0 to 4, which is the whole four-character button
					// label.
					str.setSpan(new ForegroundColorSpan(0xffff0000), 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					final Activity activity = ViewUtils.getActivity(view);
					if (activity != null) {
						AlertDialog dlg = new AlertDialog.Builder(activity)
								.setMessage("是否重新发送该消息？")
								.setPositiveButton(str,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Resends through ChatMsgHelper whatever the message
												// type.
												dialog.dismiss();
												ChatMsgHelper
														.resendFailedMsg(msgInfo);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						dlg.show();
					}
				}
			});
		} else {
			contentView.setOnClickListener(distanceClickListener);
		}

		// The long-click listener is attached for failed and normal messages alike.
		contentView.setOnLongClickListener(longClickListener);

	}
}
