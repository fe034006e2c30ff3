/*
 * Shows a sent emoji-image chat message on the right side of the chat. bindView turns the
 * message's emoji link into a drawable by name and plays it in a GifView. It then binds the sender
 * avatar and picks a common, stranger or member header from the message type, group id and sender
 * rank. Last, it shows a loading bar or an error icon by send status. A failed message makes the
 * whole item clickable, and a tap opens a confirmation dialog that resends the message. initView
 * looks up the child views that bindView uses, so it must run before any bind.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.GifView;

public class LocalImgRightItemView extends ChatItemView
{
	private GifView gifView;
	private ImageView errorIcon;
	private ProgressBar loadingBar;
	private Context hostContext;

	public LocalImgRightItemView(Context context)
	{
		super(context);
		hostContext = context;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.chat_right_local_img_view;
	}
	
	@Override
	protected void bindView()
	{
		// Without a message nothing is bound, and the views keep what they showed before.
		if (itemData == null || itemData.msgInfo == null)
		{
			return;
		}
		
		int resId = 0;
		MsgInfo msgInfo = itemData.msgInfo;
		EmojiLink emoji = ChatUtil.parseEmojiLink(msgInfo);
		if (emoji != null)
		{
			// getIdentifier returns 0 when the package has no drawable with that name, and the
			// GifView is then left as it was.
			resId = getResources().getIdentifier(emoji.data, "drawable", hostContext.getPackageName());

			if (resId != 0)
			{
				gifView.setGifResource(resId);
				gifView.setTag(msgInfo);
				gifView.setOnLongClickListener(longClickListener);
			}
		}

			bindAvatarGroup(RoleInfo.fromMsgInfo(msgInfo), avatarGroup);

			// Types 0, 1, 4 and 5 keep the info header. Any other type hides it and zeroes the gif
			// margins.
			if (msgInfo.f_msgType == 0 || msgInfo.f_msgType == 1 || msgInfo.f_msgType == 4 || msgInfo.f_msgType == 5)
			{
				if (msgInfo.f_groupId == 0)
				{   // 普通私聊
					bindCommon(msgInfo);
				} else
				{   // 群聊
					if (msgInfo.f_msgType == 0)
					{
						if (msgInfo.f_fromRoleRank == 5)
						{
							bindStranger(msgInfo);
						} else
						{
							bindMember(msgInfo);
						}
					}
				}
			} else
			{
				contentLayout.setVisibility(View.GONE);
				LinearLayout.LayoutParams langlayout = (android.widget.LinearLayout.LayoutParams) gifView.getLayoutParams();
				langlayout.setMargins(0, 0, 0, 0);
				gifView.setLayoutParams(langlayout);
			}

			switch (msgInfo.f_status)
			{
				case 0:

					loadingBar.setVisibility(View.INVISIBLE);
					errorIcon.setVisibility(View.INVISIBLE);
					// Clearing the listener drops any resend handler left by an earlier bind of
					// this view.
					setOnClickListener(null);
					break;
				case 1:

					// Status 1 shows only the loading bar, and status 2 shows only the error icon.
					loadingBar.setVisibility(View.VISIBLE);
					errorIcon.setVisibility(View.INVISIBLE);
					setOnClickListener(null);
					break;
				case 2:

					loadingBar.setVisibility(View.INVISIBLE);
					errorIcon.setVisibility(View.VISIBLE);
					OnClickListener listener = new OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
							Spannable spannable = new SpannableString("重新发送");
							// The red span runs from 0 to 4, which covers all four characters of
							// the button label.
							spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							// The dialog needs an Activity, so if the view has none the tap does
							// nothing.
							Activity activity = ViewUtils.getActivity(view);
							if (activity != null)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage("是否重新发送该消息？");
								builder.setPositiveButton(spannable, new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialogInterface, int which)
									{
										dialogInterface.dismiss();
										// Resends the msgInfo captured when this item was bound,
										// and only after the user confirms.
										ChatMsgHelper.resendFailedMsg(msgInfo);
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialogInterface, int which)
									{
										dialogInterface.dismiss();
									}
								});
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						}
					};

					setOnClickListener(listener);
					break;
			}
			;
	}

	@Override
	protected void initView()
	{
		// findViews comes from the parent class. contentLayout is then set here from info_frame.
		findViews();
		loadingBar = (ProgressBar) findViewById(R.id.loading);
		errorIcon = (ImageView) findViewById(R.id.error);
		gifView = (GifView) findViewById(R.id.chat_gif_right);
		contentLayout = (LinearLayout) findViewById(R.id.info_frame);
	}
}
