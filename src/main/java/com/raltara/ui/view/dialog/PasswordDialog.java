/*
 * Password entry dialog that shows only the password section of the shared layout. The ok view
 * accepts input of 8 or more characters. Shorter input shows a toast and leaves the dialog open.
 * Accepted text goes as the only parameter to the positive listeners, and then the dialog is
 * dismissed. Cancel and close both dismiss it and notify the negative listeners with null.
 */
package com.raltara.ui.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltara.ui.ResManager;

/**
 * 定制Dialog
 */
public class PasswordDialog extends WifiDialog {
	private Context mContext;
	private View dialogView;
	private TextView titleView;
	private EditText inputView;
	private View closeView;
	private View cancelView;
	private View okView;

	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Empty input and 1 to 7 characters get different toasts; for example, 7 characters
			// gives the length message.
			if (inputView.length() == 0) {
				Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
			} else if (inputView.length() < 8) {
				Toast.makeText(mContext, "密码长度不小于8", Toast.LENGTH_LONG).show();
			} else {
				// Listeners are notified before dismiss here, while the close path dismisses
				// first.
				notifyPositive(new Object[] { inputView.getEditableText()
						.toString() });
				dismiss();
			}
		}
	};

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			notifyNegative(null);
		}
	};

	public PasswordDialog(Context context) {
		super(context, ResManager.style("pelmelix_wifi_wifiDialog"));
		mContext = context;
		dialogView = LayoutInflater.from(mContext).inflate(
				ResManager.layout("wifi_sdk_dialog"), null);
		dialogView.findViewById(ResManager.id("password")).setVisibility(
				View.VISIBLE);
		inputView = (EditText) dialogView.findViewById(ResManager.id("input"));
		okView = dialogView.findViewById(ResManager.id("ok"));
		okView.setOnClickListener(okClickListener);
		cancelView = dialogView.findViewById(ResManager.id("cancel"));
		// Cancel and close share one listener, so both act the same way.
		cancelView.setOnClickListener(closeClickListener);
		closeView = dialogView.findViewById(ResManager.id("close"));
		closeView.setOnClickListener(closeClickListener);
		titleView = (TextView) dialogView.findViewById(ResManager.id("title"));
		this.setContentView(dialogView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

}
