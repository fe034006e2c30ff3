/*
 * Builds and shows the app's dialogs by type code, using one static Context. registerContext must
 * run before startDialog, because every builder passes that context to its dialog. Only the
 * password dialog is returned; every other type is shown and gives null. The speed and quality
 * dialogs pick their message, button text and reported action code from WifiStateUtil.getState().
 */
package com.raltara.ui.view.dialog;

import android.content.Context;

import com.raltara.ui.ResManager;

import pelmelix.wifi.impl.ActionCode;
import pelmelix.wifi.impl.ActionReporter;
import pelmelix.wifi.impl.WifiStateUtil;

/**
 * 定制Dialog工厂 单例的对象
 */
public class DialogFactory {

	public final static int TYPE_PASSWORD = 0;
	public final static int TYPE_SPEED = 1;
	public final static int TYPE_QUALITY = 2;
	public final static int TYPE_DISCONNECT = 3;
	public final static int TYPE_DISCONNECT_FAIL = 4;

	private DialogFactory() {
	}

	/**
	 * One context is held for the whole process; the latest registerContext call replaces any
	 * earlier one.
	 */
	private static Context mContext;

	public static void registerContext(Context context) {
		// 很明显此处依赖了Context
		mContext = context;
	}

	/**
	 * TYPE_PASSWORD returns its dialog. Other known types return null after showing, and unknown
	 * codes show nothing and return null.
	 */
	public static WifiDialog startDialog(int type, IDialog listener,
			String title) {
		switch (type) {
		case TYPE_PASSWORD:
			return showPasswordDialog(listener, title);
		case TYPE_SPEED:
			showSpeedDialog(listener, title);
			break;
		case TYPE_QUALITY:
			showQualityDialog(listener, title);
			break;
		case TYPE_DISCONNECT:
			showDisconnectDialog(listener, title);
			break;
		case TYPE_DISCONNECT_FAIL:
			showDisconnectFailDialog(listener, title);
			break;
		default:
			break;
		}
		return null;
	}

	private static WifiDialog showPasswordDialog(IDialog listener, String title) {
		PasswordDialog passwordDialog = new PasswordDialog(mContext);
		passwordDialog.registerListener(listener);
		passwordDialog.setTitle(title);
		passwordDialog.show();
		return passwordDialog;
	}

	private static void showQualityDialog(IDialog listener, String title) {
		ActiveAndNewDialog qualityActiveAndNewDialog = new ActiveAndNewDialog(
				mContext);
		qualityActiveAndNewDialog.registerListener(listener);
		qualityActiveAndNewDialog.setTitle(title);
		// A state outside 0 to 2 leaves the layout's own message and button text, and the dialog
		// is still shown.
		switch (WifiStateUtil.getState()) {
		case 0:
			qualityActiveAndNewDialog.setMessage(mContext
					.getString(ResManager.string("pelmelix_wifi_quality_null")));
			qualityActiveAndNewDialog.setButton(mContext
					.getString(ResManager.string("pelmelix_wifi_download")));
			ActionReporter.saveActionData(ActionCode.QUALITY_DIALOG_NULL);
			break;
		case 1:
			qualityActiveAndNewDialog.setMessage(mContext
					.getString(ResManager
							.string("pelmelix_wifi_quality_downloaded")));
			qualityActiveAndNewDialog.setButton(mContext
					.getString(ResManager.string("pelmelix_wifi_install")));
			ActionReporter.saveActionData(ActionCode.QUALITY_DIALOG_DOWNLOADED);
			break;
		case 2:
			qualityActiveAndNewDialog.setMessage(mContext
					.getString(ResManager
							.string("pelmelix_wifi_quality_installed")));
			qualityActiveAndNewDialog.setButton(mContext
					.getString(ResManager.string("pelmelix_wifi_open")));
			ActionReporter.saveActionData(ActionCode.QUALITY_DIALOG_INSTALLED);
			break;
		}
		qualityActiveAndNewDialog.show();
	}

	private static void showSpeedDialog(IDialog listener, String title) {
		ActiveAndNewDialog speedActiveAndNewDialog = new ActiveAndNewDialog(
				mContext);
		speedActiveAndNewDialog.registerListener(listener);
		// The title argument is ignored here; a fixed title string is always used.
		speedActiveAndNewDialog.setTitle(mContext.getString(ResManager
				.string("pelmelix_wifi_warm_message")));
		switch (WifiStateUtil.getState()) {
		case 0:
			speedActiveAndNewDialog.setMessage(mContext
					.getString(ResManager.string("pelmelix_wifi_speed_null")));
			speedActiveAndNewDialog.setButton(mContext
					.getString(ResManager.string("pelmelix_wifi_download")));
			ActionReporter.saveActionData(ActionCode.SPEED_DIALOG_NULL);
			break;
		case 1:
			speedActiveAndNewDialog.setMessage(mContext
					.getString(ResManager
							.string("pelmelix_wifi_speed_downloaded")));
			speedActiveAndNewDialog.setButton(mContext
					.getString(ResManager.string("pelmelix_wifi_no_mobile_data_open")));
			ActionReporter.saveActionData(ActionCode.SPEED_DIALOG_DOWNLOADED);
			break;
		// State 2 sets only the message, so the button keeps the layout text and no action code is
		// reported.
		case 2:
			speedActiveAndNewDialog.setMessage(mContext
					.getString(ResManager
							.string("pelmelix_wifi_speed_installed")));
			break;
		}
		speedActiveAndNewDialog.show();
	}

	private static void showDisconnectDialog(IDialog listener, String title) {
		// The disconnect confirmation reuses SpeedDialog, so its ok button fires the caller's
		// onPositive, for example the connection adapter's cancelConnection.
		SpeedDialog speedDialog = new SpeedDialog(mContext);
		speedDialog.registerListener(listener);
		speedDialog.setTitle(mContext.getString(ResManager
				.string("pelmelix_wifi_warm_message")));
		String text = mContext.getString(ResManager
				.string("pelmelix_wifi_disconnect_msg"));

		speedDialog.setMessage(text);
		speedDialog.show();
	}

	private static void showDisconnectFailDialog(IDialog listener, String title) {
		SpeedDialog speedDialog = new SpeedDialog(mContext);
		speedDialog.registerListener(listener);
		// As in the other disconnect dialog, the title argument is unused.
		speedDialog.setTitle(mContext.getString(ResManager
				.string("pelmelix_wifi_disconnect_fail")));
		String text = mContext.getString(ResManager
				.string("pelmelix_wifi_disconnect_fail_msg"));
		speedDialog.setMessage(text);
		speedDialog.show();
	}

}
