/*
 * Loading dialog that shows dialog_loading with an optional message. showDialog builds one, lets
 * the back key cancel it but not taps outside, shows it and returns it so the caller can dismiss
 * it.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;

public class TGTProgressDialog extends android.app.Dialog{

	private TextView messageView;
	
	public TGTProgressDialog(Context context, String message) {
		super(context, R.style.transprarent_dialog);
		
		setContentView(R.layout.dialog_loading);
		this.messageView = (TextView) this.findViewById(R.id.tv_loading_tips);
		// A null message leaves the layout's default text in place.
		if (message != null) {
			this.messageView.setText(message);
		}
	}

	public static TGTProgressDialog showDialog(Context context, String message) {
		TGTProgressDialog dialog = new TGTProgressDialog(context, message);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		return dialog;
	}
}
