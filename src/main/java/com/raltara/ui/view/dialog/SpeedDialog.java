/*
 * Two-button message dialog from the speed section of the shared layout; DialogFactory uses it for
 * disconnect prompts. speed_ok dismisses it and sends the context to the positive listeners.
 * speed_cancel and close dismiss it and notify the negative listeners with null. The title,
 * message and ok text are set through setters after construction.
 */
package com.raltara.ui.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raltara.ui.ResManager;

/**
 * 测速Dialog
 */
public class SpeedDialog extends WifiDialog {
	private Context mContext;
	private View dialogView;
	private TextView titleView;
	private TextView messageView;
	private TextView speedOkView;
	private View closeView;
	private View cancelView;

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

	public SpeedDialog(Context context) {
		super(context, ResManager.style("pelmelix_wifi_wifiDialog"));
		mContext = context;
		dialogView = LayoutInflater.from(mContext).inflate(
				ResManager.layout("wifi_sdk_dialog"), null);
		dialogView.findViewById(ResManager.id("speed")).setVisibility(
				View.VISIBLE);
		titleView = (TextView) dialogView.findViewById(ResManager.id("title"));
		messageView = (TextView) dialogView
				.findViewById(ResManager.id("speed_message"));
		// setButton changes this view's text; the cancel view's text comes from the layout.
		speedOkView = (TextView) dialogView.findViewById(ResManager
				.id("speed_ok"));
		speedOkView.setOnClickListener(okClickListener);
		closeView = dialogView.findViewById(ResManager.id("close"));
		closeView.setOnClickListener(closeClickListener);
		cancelView = dialogView.findViewById(ResManager.id("speed_cancel"));
		cancelView.setOnClickListener(closeClickListener);

		this.setContentView(dialogView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setButton(String speed) {
		speedOkView.setText(speed);
	}

}
