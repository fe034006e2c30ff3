/*
 * Message dialog built from the shared wifi_sdk_dialog layout with only its active_and_new section
 * shown. Callers set its title, message and button text. The button dismisses the dialog and sends
 * the context as the only parameter to the positive listeners. The close view dismisses it and
 * notifies the negative listeners with null.
 */
package com.raltara.ui.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raltara.ui.ResManager;

/**
 * 定制Dialog
 */
public class ActiveAndNewDialog extends WifiDialog {

	private Context mContext;
	private View dialogView;
	private TextView titleView;
	private TextView messageView;
	private TextView buttonView;
	private View closeView;

	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			notifyPositive(new Object[] { mContext });

		}
	};

	private View.OnClickListener closeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			notifyNegative(null);
		}
	};

	public ActiveAndNewDialog(Context context) {
		super(context, ResManager.style("pelmelix_wifi_wifiDialog"));
		mContext = context;
		dialogView = LayoutInflater.from(mContext).inflate(
				ResManager.layout("wifi_sdk_dialog"), null);
		// The shared layout holds several sections; this dialog shows only its own.
		dialogView.findViewById(ResManager.id("active_and_new")).setVisibility(
				View.VISIBLE);
		titleView = (TextView) dialogView.findViewById(ResManager.id("title"));
		messageView = (TextView) dialogView
				.findViewById(ResManager.id("message"));
		buttonView = (TextView) dialogView.findViewById(ResManager
				.id("button"));
		buttonView.setOnClickListener(okClickListener);
		closeView = dialogView.findViewById(ResManager.id("close"));
		closeView.setOnClickListener(closeClickListener);

		// The setters below depend on the views bound in this constructor.
		this.setContentView(dialogView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setButton(String ok) {
		buttonView.setText(ok);
	}

}
