/*
 * A dialog for acting on the sender of one chat message, either kicking them (manageType 1) or
 * muting them (manageType 2). Before showing it, the host fills it through setters: texts, reason
 * and duration lists, the message, the acting role, attachHost, and prepareSnapshot, which renders
 * the message row into a bitmap. onCreateView reads all of these once and builds a grid of reasons
 * and, for muting, a grid of durations. Taps on grid cells update the selected reason ids and the
 * single selected duration. Confirm validates the selection, sends a KickOutUserScene or
 * ForbidGroupTalkNetScene through SceneCenter, and shows a progress dialog. The response callback
 * hides the progress, dismisses the dialog and toasts the result.
 */
package com.tencent.gamehelper.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.ForbidGroupTalkNetScene;
import com.tencent.gamehelper.netscene.KickOutUserScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天管理页面
 */
public class ChatMangeDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Rendered copy of the message row from prepareSnapshot; while it is null, the image view
	 * keeps its layout default.
	 */
	private Bitmap snapshot;
	/**
	 * Remembered so that tapping a new duration can deselect the old cell, keeping at most one
	 * selected.
	 */
	private View selectedView;//当前选中的时间段
	private EditText markEditText;
	private Activity activity;
	private Context context;
	private Role role;
	private MsgInfo msgInfo;
	private TGTProgressDialog progressDialog;
	/**
	 * Height of the snapshot scroll area: the row height capped at maxHeight (80dp). It stays 0
	 * until prepareSnapshot runs, and then the layout height is kept.
	 */
	private int scrollHeight;
	private int maxHeight;

	/**
	 * 操作类型：1 踢人，2 禁言
	 */
	private int manageType = 1;

	public void setManageType(int manageType) {
		this.manageType = manageType;
	}

	/**
	 * 对话框显示的文本，默认为“”
	 */
	private CharSequence title = "";
	/**
	 * Shown as given in the mute_num and kick_num text views.
	 */
	private CharSequence muteText = "";
	private CharSequence kickText = "";

	/**
	 * 举报原因数据，踢人，禁言数据都由其它页面传入
	 */
	private List<String[]> reasons = new ArrayList<String[]>();

	/**
	 * 禁言时间数据
	 */
	private List<String[]> punishTimes = new ArrayList<String[]>();

	/**
	 * 选中的禁言时间
	 */
	private String selectedTime = "";

	/**
	 * 选中的原因id
	 */
	private List<String> selectedReasons = new ArrayList<String>();

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setMuteText(CharSequence muteText) {
		this.muteText = muteText;
	}

	public void setKickText(CharSequence kickText) {
		this.kickText = kickText;
	}

	public void setReasons(List<String[]> reasons) {
		this.reasons = reasons;
	}

	public void setPunishTimes(List<String[]> punishTimes) {
		this.punishTimes = punishTimes;
	}

	public void setMsgInfo(MsgInfo msgInfo) {
		this.msgInfo = msgInfo;
	}

	/**
	 * 生成消息快照
	 */
	public void prepareSnapshot(View view, Context context) {
		// The snapshot is 72dp narrower than the screen, plus 20px. For example, a 1080px screen
		// at density 3 gives 1080 - 216 + 20 = 884px.
		int dipToPx = DisplayUtils.dipToPx(context, 72);
		// 屏幕宽度-头像（40 padding 12） - 文本和头像 8 - padding 12
		int width = DisplayUtils.screenWidth(PushManager.getInstance().getContext()) - dipToPx + 20;
		// The view must already be laid out: a height of 0 makes Bitmap.createBitmap throw
		// IllegalArgumentException.
		int height = view.getHeight();
		Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(snapshot);
		Drawable background = view.getBackground();
		if (background != null) {
			background.draw(bitmapCanvas);
		} else {
			bitmapCanvas.drawColor(Color.TRANSPARENT);
		}

		view.draw(bitmapCanvas);
		this.snapshot = snapshot;
		maxHeight = DisplayUtils.dipToPx(context, 80);
		// At density 3, maxHeight is 240px, so a 300px row gets a 240px scroll area and a 150px
		// row keeps 150px.
		if (height > maxHeight) {
			scrollHeight = maxHeight;
		} else {
			scrollHeight = height;
		}
	}

	/**
	 * showProgress needs both values, hideProgress needs the activity, and the mute-result toast
	 * uses the context. Without this call, no progress dialog appears.
	 */
	public void attachHost(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	/**
	 * Setter values are read only here, so calling a setter after creation does not change the
	 * layout. manageType picks which lower section is shown.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The title feature must be requested before the dialog's content is set, which
		// DialogFragment does after this method returns. The transparent window background lets
		// the layout's own shape show.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = inflater.inflate(R.layout.chat_room_manage_dialog_layout, container, false);
		((TextView) view.findViewById(R.id.operate_title)).setText(title);
		//消息内容
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
		// With no snapshot prepared (scrollHeight 0), the ScrollView keeps its layout height.
		if (scrollHeight > 0) {
			layoutParams.height = scrollHeight;
			scrollView.setLayoutParams(layoutParams);
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.chat_item_view);
		if (snapshot != null) {
			imageView.setImageBitmap(snapshot);
		}

		((TextView) view.findViewById(R.id.mute_num)).setText(muteText);
		((TextView) view.findViewById(R.id.kick_num)).setText(kickText);

		// Reason cells are tagged type 0, which onReasonClicked treats as multi-select.
		ReasonGridAdapter adapter = new ReasonGridAdapter(reasons, 0);
		GridView gridView = (GridView) view.findViewById(R.id.punish_reason_gridview);
		float height = PushManager.getInstance().getContext().getResources().getDimension(R.dimen.chat_manage_grid_item_height);
		// More than 3 items are sized for two rows plus one vertical gap, e.g. a 40px item and a
		// 10px gap give 90px; otherwise the grid is one item high.
		if (reasons.size() > 3) {
			float spaceHeight = PushManager.getInstance().getContext().getResources().getDimension(R.dimen.chat_manage_gridview_v_space);
			ViewGroup.LayoutParams gridParams = gridView.getLayoutParams();
			gridParams.height = (int) (height * 2 + spaceHeight);
			gridView.setLayoutParams(gridParams);
		} else {
			ViewGroup.LayoutParams gridParams = gridView.getLayoutParams();
			gridParams.height = (int) height;
			gridView.setLayoutParams(gridParams);
		}
		gridView.setAdapter(adapter);

		view.findViewById(R.id.confirm_btn).setOnClickListener(this);
		view.findViewById(R.id.cancel_btn).setOnClickListener(this);

		showManageLayout(view);
		return view;
	}

	/**
	 * Backs both grids. Each row is a String[]: element 0 is the id stored on selection and
	 * element 1 is the label shown. type tells onReasonClicked which grid a cell belongs to.
	 */
	private class ReasonGridAdapter extends BaseAdapter {
		private List<String[]> reasons;
		private int type = 0;

		public ReasonGridAdapter(List<String[]> reasons, int type) {
			this.reasons = reasons;
			this.type = type;
		}

		@Override
		public int getCount() {
			return reasons.size();
		}

		@Override
		public Object getItem(int position) {
			return reasons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.chat_manage_grid_item, parent, false);
			}

			Object item = getItem(position);
			if (item instanceof String[]) {
				String[] values = (String[]) item;
				TextView textView = (TextView) ViewHolderUtil.findViewCached(view, R.id.grid_item_text);
				textView.setText(values[1]);
				// The tags carry the grid type and the row itself, so onClick needs no position
				// lookup; the fragment handles every cell's click.
				textView.setTag(R.id.grid_type, this.type);
				textView.setTag(R.id.punish_reason, values);
				textView.setOnClickListener(ChatMangeDialogFragment.this);
			}

			return view;
		}
	}

	/**
	 * Kick mode shows the remark field and hides the durations. Mute mode does the reverse and
	 * fills the duration grid with type-1 cells. For any other manageType, both sections stay as
	 * inflated and markEditText stays null.
	 */
	private void showManageLayout(View view) {
		View punishTimeLayout = view.findViewById(R.id.punish_time_layout);
		View markLayout = view.findViewById(R.id.mark_layout);
		switch (manageType) {
			case 1:
				punishTimeLayout.setVisibility(View.GONE);
				markLayout.setVisibility(View.VISIBLE);
				markEditText = (EditText) view.findViewById(R.id.mark_edittext);
				break;
			case 2:
				// If punishTimes is null, neither section's visibility is changed.
				if (punishTimes != null) {
					markLayout.setVisibility(View.GONE);
					punishTimeLayout.setVisibility(View.VISIBLE);
					ReasonGridAdapter adapter = new ReasonGridAdapter(punishTimes, 1);
					GridView timeGridView = (GridView) view.findViewById(R.id.punish_time_gridview);
					float height = PushManager.getInstance().getContext().getResources().getDimension(R.dimen.chat_manage_grid_item_height);
					// Sized with the same two-row rule as the reason grid.
					if (punishTimes.size() > 3) {
						float spaceHeight = PushManager.getInstance().getContext().getResources().getDimension(R.dimen.chat_manage_gridview_v_space);
						ViewGroup.LayoutParams timeGridParams = timeGridView.getLayoutParams();
						timeGridParams.height = (int) (height * 2 + spaceHeight);
						timeGridView.setLayoutParams(timeGridParams);
					} else {
						ViewGroup.LayoutParams timeGridParams = timeGridView.getLayoutParams();
						timeGridParams.height = (int) height;
						timeGridView.setLayoutParams(timeGridParams);
					}
					timeGridView.setAdapter(adapter);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Grid cells, cancel and confirm all route here and are told apart by view id.
		switch (v.getId()) {
			case R.id.grid_item_text:
				Object tag = v.getTag(R.id.grid_type);
				Object reasonTag = v.getTag(R.id.punish_reason);
				// Both tags must be present and of the expected types, otherwise the tap is
				// ignored.
				if (tag instanceof Integer && reasonTag instanceof String[]) {
					int type = (int) tag;
					String[] punish = (String[]) reasonTag;
					onReasonClicked(v, type, punish);
				}
				break;

			case R.id.cancel_btn:
				dismiss();
				break;

			case R.id.confirm_btn:
				submitManage();
				break;
			default:
				break;
		}
	}

	/**
	 * Reasons (type 0) toggle independently, so selectedReasons can hold several ids. Durations
	 * (type 1) act as a single choice: selecting one deselects the previous cell, and tapping the
	 * selected cell clears selectedTime.
	 */
	private void onReasonClicked(View v, int type, String[] punish) {
		if (type == 0) {//举报
			if (v.isSelected()) {
				v.setSelected(false);
				// remove(Object) drops the first equal id, matching the single add made when the
				// cell was selected.
				selectedReasons.remove(punish[0]);
			} else {
				v.setSelected(true);
				selectedReasons.add(punish[0]);
			}
		} else if (type == 1) {//禁言
			if (v.isSelected()) {
				v.setSelected(false);
				selectedView = null;
				selectedTime = "";
			} else {
				v.setSelected(true);
				selectedTime = punish[0];
				if (selectedView != null) {
					selectedView.setSelected(false);
				}
				selectedView = v;
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a toast and leaves the dialog
	 * open. Kicking needs at least one reason and a trimmed remark of 5 or more characters. Muting
	 * needs a role, the message, a reason and a duration. Any other manageType just closes the
	 * dialog.
	 */
	private void submitManage() {
		if (manageType == 1) {
			if (selectedReasons.size() <= 0) {
				TGTToast.showToast("踢人原因没有选择", Toast.LENGTH_SHORT);
			} else {
				// markEditText is set only in kick mode. For example, "  abcd " trims to 4
				// characters and is rejected.
				String reason = markEditText.getText().toString().trim();
				if (reason.length() < 5) {
					TGTToast.showToast("详细原因不得低于5个字", Toast.LENGTH_SHORT);
				} else {
					// With no message, nothing is sent and no toast is shown.
					if (msgInfo != null) {
						StringBuilder builder = new StringBuilder();
						// Joins reason ids in selection order, e.g. selecting 3 then 7 gives
						// "3,7".
						for (int i = 0; i < selectedReasons.size(); i++) {
							builder.append(selectedReasons.get(i));
							if (i != selectedReasons.size() - 1) {
								builder.append(",");
							}
						}

						KickOutUserScene netscene = new KickOutUserScene(msgInfo.f_fromRoleId,
								msgInfo.f_svrId, msgInfo.f_groupId, builder.toString(), reason, msgInfo.f_content, msgInfo.f_emojiLinks);
						netscene.setListener(netListener);
						SceneCenter.getInstance().send(netscene);
						showProgress("正在操作...");
					}
				}
			}
		} else if (manageType == 2) {
			// A missing role or message makes confirm do nothing.
			if (role != null) {
				if (msgInfo != null) {
					if (selectedReasons.size() <= 0) {
						TGTToast.showToast("禁言原因没有选择", Toast.LENGTH_SHORT);
					} else {
						if (TextUtils.isEmpty(selectedTime)) {
							TGTToast.showToast("禁言时间没有选择", Toast.LENGTH_SHORT);
						} else {
							StringBuilder builder = new StringBuilder();
							for (int i = 0; i < selectedReasons.size(); i++) {
								builder.append(selectedReasons.get(i));
								if (i != selectedReasons.size() - 1) {
									builder.append(",");
								}
							}
							ForbidGroupTalkNetScene netScene = new ForbidGroupTalkNetScene(
									role.f_roleId,
									msgInfo.f_groupId, msgInfo.f_fromRoleId,
									builder.toString(),
									selectedTime,
									msgInfo.f_content, msgInfo.f_emojiLinks);
							// Muting has its own listener, so success toasts the
							// chat_shutup_success string through the stored context; kicking uses
							// netListener's fixed text.
							netScene.setListener(new OnNetEndListener() {
								@Override
								public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseJson, Object data) {
									hideProgress();
									dismiss();
									if (errType == 0 && errCode == 0) {
										TGTToast.showToast(context, context.getString(R.string.chat_shutup_success), Toast.LENGTH_SHORT);
									} else {
										TGTToast.showToast(context, errMsg, Toast.LENGTH_SHORT);
									}
								}
							});
							SceneCenter.getInstance().send(netScene);
							showProgress("正在操作...");
						}
					}
				}


			}
		} else {
			dismiss();
		}
	}

	/**
	 * Result handler for kicks. Success needs both errType and errCode to be 0; otherwise the
	 * returned errMsg is toasted. The dialog is dismissed either way.
	 */
	private OnNetEndListener netListener = new OnNetEndListener() {
		@Override
		public void onNetEnd(int errType, int errCode, String errMsg,
		                     JSONObject responseJson, Object data) {
			hideProgress();
			dismiss();
			if (errType == 0 && errCode == 0) {
				TGTToast.showToast("操作成功");
			} else {
				TGTToast.showToast(errMsg);
			}
		}
	};

	/**
	 * Runs on the UI thread, so it can be called from any thread. It hides a still-showing dialog
	 * before creating the new one, so progressDialog refers to the only one.
	 */
	private void showProgress(final String message) {
		if (activity != null && context != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						hideProgress();
						progressDialog = TGTProgressDialog.showDialog(context, message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Posted to the UI thread because net callbacks call it. Exceptions while cancelling are
	 * printed, not thrown.
	 */
	private void hideProgress() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
