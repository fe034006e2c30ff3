/*
 * A chat list item that shows one system tip message. initView caches the message text view from
 * the tip_msg layout. bindView then restyles the row for chat type 2 and fills in the text from
 * the bound item's msgInfo. If messageView is null, no bubble styling or text is applied.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.ChatItemView;
import com.tencent.gamehelper.utils.DisplayUtils;

/** 显示系统消息 **/
public class BannedChatItemView extends ChatItemView {
	/**
	 * Set by initView; bindView checks it for null before each use.
	 */
	private TextView messageView;

	public BannedChatItemView(Context context) {
		super(context);
	}

	@Override
	protected void bindView() {
		if (itemData != null) {
			// chatType 2 items get tighter side padding, a 6.66dp bottom spacer and a tip-style
			// bubble; other types keep the layout defaults. The bubble styling applies only when
			// the message view sits in a LinearLayout.
			if (itemData.chatType == 2) {
				View view = findViewById(R.id.frame);
				view.setPadding(DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 6), 0,
						DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 6), 0);

				View bottom = findViewById(R.id.bottomlayout);
				if (bottom != null) {
					if (bottom.getLayoutParams() != null) {
						ViewGroup.LayoutParams layoutParams = bottom.getLayoutParams();
						// 6.66dp is converted as a float and the cast truncates it to whole
						// pixels, e.g. 19.98 becomes 19.
						layoutParams.height = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 6.66f);
						bottom.setLayoutParams(layoutParams);
					}
				}

				if (messageView != null) {
					if (messageView.getLayoutParams() != null) {
						// Other parent layout types get neither the tip background nor the margin
						// and padding.
						if (messageView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
							messageView.setBackgroundResource(R.drawable.liveroom_tip_msg_shape);
							LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) messageView.getLayoutParams();
							linearLayoutParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 10);
							messageView.setLayoutParams(linearLayoutParams);
							int padding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 5);
							messageView.setPadding(padding, padding, padding, padding);
						}
					}
				}
			}
		}
		// Content is filled for every chat type, independent of the type-2 restyling above.
		if (itemData != null && itemData.msgInfo != null) {
			if (messageView != null) {
				MsgInfo msgInfo = itemData.msgInfo;
				messageView.setText(msgInfo.f_content);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tip_msg;
	}

	@Override
	protected void initView() {
		messageView = (TextView) findViewById(R.id.message);
	}
}
