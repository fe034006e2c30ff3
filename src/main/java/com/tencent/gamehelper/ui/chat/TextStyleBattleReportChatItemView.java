/*
 * Renders a battle-report chat message from the JSON link payload of its MsgInfo. A "roleList"
 * array fills up to four fixed slots, each with an avatar, a name, a score and a unit label. The
 * rows for the filled slots are then shown, and an integer "result" picks the result label and the
 * background image. bindView tags the content view with the MsgInfo and attaches the long-click
 * listener before it parses anything, so those two hold even when the payload is missing. The
 * annotated view fields are only usable after initView has run the injector.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.utils.ViewInject;
import com.tencent.gamehelper.utils.ViewInjector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each of the four slots i uses avatar{i}, nameText{i}, scoreText{i} and unitText{i}, and the rows
 * ll1 to ll4 in the layout.
 */
public class TextStyleBattleReportChatItemView extends ChatItemView{
	@ViewInject(id = R.id.content_view)
	private View contentView;
	@ViewInject(id = R.id.iv_avatar0)
	private ImageView avatar0;
	@ViewInject(id = R.id.iv_avatar1)
	private ImageView avatar1;
	@ViewInject(id = R.id.iv_avatar2)
	private ImageView avatar2;
	@ViewInject(id = R.id.iv_avatar3)
	private ImageView avatar3;
	@ViewInject(id = R.id.tv_name0)
	private TextView nameText0;
	@ViewInject(id = R.id.tv_name1)
	private TextView nameText1;
	@ViewInject(id = R.id.tv_name2)
	private TextView nameText2;
	@ViewInject(id = R.id.tv_name3)
	private TextView nameText3;
	@ViewInject(id = R.id.tv_score0)
	private TextView scoreText0;
	@ViewInject(id = R.id.tv_score1)
	private TextView scoreText1;
	@ViewInject(id = R.id.tv_score2)
	private TextView scoreText2;
	@ViewInject(id = R.id.tv_score3)
	private TextView scoreText3;
	@ViewInject(id = R.id.tv_unit0)
	private TextView unitText0;
	@ViewInject(id = R.id.tv_unit1)
	private TextView unitText1;
	@ViewInject(id = R.id.tv_unit2)
	private TextView unitText2;
	@ViewInject(id = R.id.tv_unit3)
	private TextView unitText3;
	@ViewInject(id = R.id.iv_bg)
	private ImageView bgImage;
	@ViewInject(id = R.id.tv_result)
	private TextView resultText;
	// 从未赋值，内容区点击不做处理
	private View.OnClickListener contentClickListener;

	protected TextStyleBattleReportChatItemView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.text_battle_report_chat_layout;
	}

	@Override
	protected void initView() {
		// Fills every @ViewInject field from its id; bindView dereferences these fields without
		// null checks.
		ViewInjector.from(this).inject();
	}

	@Override
	protected void bindView() {
		// With no item or message nothing is rebound, so a recycled view keeps whatever it showed
		// before.
		if (itemData == null || itemData.msgInfo == null)
			return;

		final MsgInfo msgInfo = itemData.msgInfo;
		// The tag lets the inherited long-click listener find the message behind the tapped view.
		contentView.setTag(msgInfo);
		contentView.setOnLongClickListener(longClickListener);
		contentView.setOnClickListener(contentClickListener);

		// A null payload returns here, after the listeners are set, which leaves the slots, the
		// rows and the result label unchanged.
		JSONObject jsonObject = ChatUtil.parseLinkPayload(msgInfo);
		if(jsonObject == null)
			return;

		JSONArray jsonArray = jsonObject.optJSONArray("roleList");
		if(jsonArray!=null) {
			// Every entry is read, but only indexes 0 to 3 have slots; a fifth or later entry
			// falls to default and is ignored.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				switch (i) {
					case 0:
						// optInt gives 0 for a missing key, so only an explicit isMvp of 1 shows
						// "desc" with the unit hidden. Any other value shows "kda" with the unit
						// visible.
						if (json.optInt("isMvp") == 1) {
							scoreText0.setText(json.optString("desc"));
							unitText0.setVisibility(View.GONE);
						} else {
							scoreText0.setText(json.optString("kda"));
							unitText0.setVisibility(View.VISIBLE);
						}
						nameText0.setText(json.optString("roleName"));
						// The icon is loaded asynchronously by the shared ImageLoader into the
						// slot's avatar view.
						ImageLoader.getInstance().displayImage(json.optString("roleIcon"), avatar0);
						break;
					case 1:
						if (json.optInt("isMvp") == 1) {
							scoreText1.setText(json.optString("desc"));
							unitText1.setVisibility(View.GONE);
						} else {
							scoreText1.setText(json.optString("kda"));
							unitText1.setVisibility(View.VISIBLE);
						}
						nameText1.setText(json.optString("roleName"));
						ImageLoader.getInstance().displayImage(json.optString("roleIcon"), avatar1);
						break;
					case 2:
						if (json.optInt("isMvp") == 1) {
							scoreText2.setText(json.optString("desc"));
							unitText2.setVisibility(View.GONE);
						} else {
							scoreText2.setText(json.optString("kda"));
							unitText2.setVisibility(View.VISIBLE);
						}
						nameText2.setText(json.optString("roleName"));
						ImageLoader.getInstance().displayImage(json.optString("roleIcon"), avatar2);
						break;
					case 3:
						if (json.optInt("isMvp") == 1) {
							scoreText3.setText(json.optString("desc"));
							unitText3.setVisibility(View.GONE);
						} else {
							scoreText3.setText(json.optString("kda"));
							unitText3.setVisibility(View.VISIBLE);
						}
						nameText3.setText(json.optString("roleName"));
						ImageLoader.getInstance().displayImage(json.optString("roleIcon"), avatar3);
						break;
					default:
						break;
				}
			}
			// Slot rows are shown for the first N entries and hidden after that; a list longer than
			// four shows all four rows. An empty list leaves the rows as they were, so a recycled
			// view can still show an earlier report's slots.
			switch (Math.min(jsonArray.length(), 4)) {
				// The case is min(length, 4): for example 6 entries give 4, so all rows show; 2
				// entries show ll1 and ll2 and hide ll3 and ll4.
				case 1:
					findViewById(R.id.ll1).setVisibility(View.VISIBLE);
					findViewById(R.id.ll2).setVisibility(View.GONE);
					findViewById(R.id.ll3).setVisibility(View.GONE);
					findViewById(R.id.ll4).setVisibility(View.GONE);
					break;
				case 2:
					findViewById(R.id.ll1).setVisibility(View.VISIBLE);
					findViewById(R.id.ll2).setVisibility(View.VISIBLE);
					findViewById(R.id.ll3).setVisibility(View.GONE);
					findViewById(R.id.ll4).setVisibility(View.GONE);
					break;
				case 3:
					findViewById(R.id.ll1).setVisibility(View.VISIBLE);
					findViewById(R.id.ll2).setVisibility(View.VISIBLE);
					findViewById(R.id.ll3).setVisibility(View.VISIBLE);
					findViewById(R.id.ll4).setVisibility(View.GONE);
					break;
				case 4:
					findViewById(R.id.ll1).setVisibility(View.VISIBLE);
					findViewById(R.id.ll2).setVisibility(View.VISIBLE);
					findViewById(R.id.ll3).setVisibility(View.VISIBLE);
					findViewById(R.id.ll4).setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}

		// A missing "result" reads as 0. Like any value other than 1, 2 or 3, it matches no branch
		// and leaves the earlier label and background in place.
		int result = jsonObject.optInt("result");
		// 1 shows "胜利" (victory) with the success background, and 2 shows "失败" (defeat) with the
		// failed one.
		if(result == 1){
			resultText.setText("胜利");
			bgImage.setImageResource(R.drawable.report_success);
		}else if(result == 2){
			resultText.setText("失败");
			bgImage.setImageResource(R.drawable.report_failed);
		}else if(result == 3){
			resultText.setText("平局");
			bgImage.setImageResource(R.drawable.report_success);
		}
	}
}
