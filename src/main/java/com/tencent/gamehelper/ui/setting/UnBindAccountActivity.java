/*
 * Shows the logged-in account's avatar and name, with an unbind button whose state is the stored
 * boolean "unbinding_login_account_label". bindData reads that flag into the field unbinding and
 * sets the tip colour and button text to match. The first tap stores the flag and reruns bindData.
 * Once the flag is set, a tap opens a dialog that shows the hours field and can only be closed
 * with its OK button.
 */
package com.tencent.gamehelper.ui.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;

public class UnBindAccountActivity extends BaseActivity {

	private ImageView avatarView;

	private TextView accountView;

	private TextView unbindTipView;

	private Button unbindButton;

	private boolean unbinding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unbind_account_layout);
		initViews();
		bindData();
	}

	private void initViews() {
		avatarView = (ImageView)findViewById(R.id.main_avatar);
		accountView = (TextView)findViewById(R.id.login_account);
		unbindTipView = (TextView)findViewById(R.id.unbind_tip);
		unbindButton = (Button)findViewById(R.id.unbind_account_btn);
		unbindButton.setOnClickListener(unbindClickListener);
	}

	private void bindData() {
		setTitle("登录帐号");
		// The avatar address comes from the "avatar" preference and the account name from the
		// "login_account" intent extra.
		ImageLoader.getInstance().displayImage(GlobalPreferences.getInstance().getString("avatar"), avatarView);
		String account = getIntent().getStringExtra("login_account");
		accountView.setText(getString(R.string.setting_main_account,account));
		// The field mirrors the stored flag, and the click listener decides from the field, so
		// bindData must run before the first tap.
		unbinding = GlobalPreferences.getInstance().getBoolean("unbinding_login_account_label");
		if (unbinding) {
			unbindTipView.setTextColor(getResources().getColor(R.color.red));
			unbindButton.setText("取消解绑");
		} else {
			unbindTipView.setTextColor(getResources().getColor(R.color.black));
			// The tip text is set only in this branch; in the unbinding branch only its colour
			// changes.
			unbindTipView.setText(R.string.unbind_account_tip);
			unbindButton.setText("帐号解绑");
		}
	}

	private int hours;

	private TextView hourText;

	private View.OnClickListener unbindClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first tap sets the stored flag and shows the unbinding state; the next one shows the dialog.
			if (unbinding) {
				showUnbindDialog();
			} else {
				GlobalPreferences.getInstance().putBoolean("unbinding_login_account_label",true);
				bindData();
			}
		}
	};

	private AlertDialog dialog;

	private void showUnbindDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.unbind_account_tip_layout,null);
		hourText = (TextView)view.findViewById(R.id.hour_text);
		// The hours field is shown as plain text.
		hourText.setText(""+hours);
		view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog field is assigned and shown before this button can be tapped, so it
				// is set when the listener runs.
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		dialog = new AlertDialog.Builder(this).setView(view).create();
		// With outside touches disabled, the OK button is the dialog's only handled way to close.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
