/*
 * Drives the connection bar inside an Activity. init finds the bar's views by resource name, loads
 * the display strings and wires the cancel and speed-test clicks. The show methods switch the bar
 * between its connecting, success and failed looks, and updateDetailState changes only the state
 * text. Each of these posts its work through runOnUiThread, so any thread may call them. Cancel
 * clicks go to the registered ConnectionPresenter, which asks for confirmation in state 1.
 */
package com.raltara.ui.view.connectionview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;
import com.raltara.ui.view.animation.ProcessAnimation;
import com.raltara.ui.view.dialog.DialogFactory;
import com.raltara.ui.view.dialog.IDialog;

import pelmelix.wifi.impl.ActionCode;
import pelmelix.wifi.impl.ActionReporter;
import pelmelix.wifi.impl.ConnectionPresenter;
import pelmelix.wifi.impl.Presenter;
import pelmelix.wifi.impl.SpeedTestTask;
import pelmelix.wifi.impl.WifiInfo;
import pelmelix.wifi.impl.WifiStateUtil;

/**
 * 登录wifi后的连接信息界面
 */
public class WifiConnectionAdapter implements IAdapter {

	private TextView ssidView;
	private TextView speedView;
	private TextView stateView;
	private TextView cancelView;
	private View connectionBar;
	private ImageView wifiIconView;
	/**
	 * These strings are static, so all instances share them; every init call replaces the literal
	 * defaults with resource strings.
	 */
	private static String defaultSpeedText = "网络测速";
	private static String successText = "连接成功";
	private static String failText = "连接失败";

	private static String connectingText = "正在连接……";

	/**
	 * Must be set by registerPresenter before onResume or any cancel click, since both call it.
	 */
	private ConnectionPresenter presenter;
	/**
	 * 取消联网
	 */
	private View.OnClickListener actionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// State 1 asks for confirmation before cancelling; any other state cancels at once.
			if (presenter.getState() == 1) {
				// The title is passed empty because the disconnect dialog sets its own title;
				// confirming leads to the same cancelConnection call.
				DialogFactory.startDialog(DialogFactory.TYPE_DISCONNECT,
						dialogListener, "");
			} else {
				presenter.cancelConnection();
			}

		}
	};

	/**
	 * Confirming the disconnect dialog cancels the connection; declining does nothing.
	 */
	private IDialog dialogListener = new IDialog() {

		@Override
		public void onPositive(Object[] params) {
			presenter.cancelConnection();
		}

		@Override
		public void onNagtive(Object[] params) {

		}
	};

	/**
	 * 重新测速
	 */
	private View.OnClickListener speedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActionReporter.saveActionData(ActionCode.SPEED_TEST_CLICK);
			// A new task is created for every click, so repeated clicks start separate tests.
			SpeedTestTask speedTask = new SpeedTestTask();
			speedTask.start();
		}
	};

	private Context mContext;

	/**
	 * The context must be an Activity whose layout holds connection_bar, because init casts it and
	 * looks the bar up there.
	 */
	public WifiConnectionAdapter(Context context) {
		init(context);
	}

	public void setViewGone() {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				connectionBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void registerPresenter(Presenter presenter) {
		// Any presenter that is not a ConnectionPresenter fails this cast with ClassCastException.
		this.presenter = (ConnectionPresenter) presenter;
	}

	/**
	 * 展示连接成功的详细指引信息
	 * 
	 * @param wifiInfo
	 */
	public void showSuccessView(final WifiInfo wifiInfo) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				connectionBar.setVisibility(View.VISIBLE);
				// Status 1 picks the success icon set for the signal level.
				wifiIconView.setBackgroundResource(getWifiIconRes(wifiInfo.level,
						1));
				// Stops the rotation started by showConnectingView.
				wifiIconView.clearAnimation();
				speedView.setVisibility(View.VISIBLE);
				ActionReporter.saveActionData(ActionCode.SUCCESS_VIEW_SHOWN);
				cancelView.setText(mContext.getString(ResManager
						.string("pelmelix_wifi_interupt")));
				// setFlags replaces all paint flags with the underline flag alone.
				cancelView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				stateView.setText(successText);

				ssidView.setText(wifiInfo.SSID);
			}
		});
	}

	/**
	 * 展示正在连接的指引信息
	 * 
	 * @param wifiInfo
	 */
	public void showConnectingView(final WifiInfo wifiInfo) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				connectionBar.setVisibility(View.VISIBLE);
				wifiIconView.setBackgroundResource(ResManager
						.drawable("pelmelix_wifi_connecting"));
				wifiIconView.startAnimation(new ProcessAnimation(mContext));
				speedView.setVisibility(View.GONE);
				cancelView.setText(mContext.getString(ResManager
						.string("pelmelix_wifi_cancel")));
				cancelView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				stateView.setText(connectingText);

				ssidView.setText(wifiInfo.SSID);
			}
		});
	}

	/**
	 * 展示连接失败的指引信息
	 * 
	 * @param wifiInfo
	 */
	public void showFailedView(final WifiInfo wifiInfo) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				connectionBar.setVisibility(View.VISIBLE);
				// Any status other than 1, here 2, picks the failure icon set.
				wifiIconView.setBackgroundResource(getWifiIconRes(wifiInfo.level,
						2));
				wifiIconView.clearAnimation();
				speedView.setVisibility(View.GONE);
				cancelView.setText(mContext.getString(ResManager
						.string("pelmelix_wifi_cancel")));
				stateView.setText(failText);

				ssidView.setText(wifiInfo.SSID);
			}
		});
	}

	/**
	 * 更新连接详细状态信息，例如正在连接、验证中
	 * 
	 * @param state
	 */
	public void updateDetailState(final int state) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only 1 and 2 get their own text; any other value falls back to the connecting
				// string.
				switch (state) {
				case 1:
					stateView.setText(mContext
							.getString(ResManager
									.string("pelmelix_wifi_connection_authenticating")));
					break;
				case 2:
					stateView.setText(mContext
							.getString(ResManager
									.string("pelmelix_wifi_connection_ip")));
					break;
				default:
					stateView.setText(mContext
							.getString(ResManager
									.string("pelmelix_wifi_connection_connecting")));
					break;
				}
			}
		});
	}

	/**
	 * 获取信号强度图标
	 * 
	 * @param level
	 * @param status 1 为连接成功，其他为连接失败
	 * @return
	 */
	private int getWifiIconRes(int level, int status) {
		// Levels other than 0 and 2 keep this default, for example level 1 with status 1 gives
		// pelmelix_wifi_wifi_3_2.
		int iconId = ResManager.drawable("pelmelix_wifi_wifi_2_2");
		if (status == 1) {
			iconId = ResManager.drawable("pelmelix_wifi_wifi_3_2");
		}
		// Only levels 0 and 2 override the default, for example level 0 with status 2 gives
		// pelmelix_wifi_wifi_2_1 and level 2 with status 1 gives pelmelix_wifi_wifi_3.
		switch (level) {
		case 0:
			if (status == 1) {
				iconId = ResManager.drawable("pelmelix_wifi_wifi_3_1");
			} else {
				iconId = ResManager.drawable("pelmelix_wifi_wifi_2_1");
			}
			break;
		case 2:
			if (status == 1) {
				iconId = ResManager.drawable("pelmelix_wifi_wifi_3");
			} else {
				iconId = ResManager.drawable("pelmelix_wifi_wifi_2");
			}
			break;
		}
		return iconId;
	}

	@Override
	public void onResume(Context context) {
		// Rebinds all views and listeners against the new context, which may be a new Activity,
		// before asking the presenter to refresh.
		mContext = context;
		init(context);
		presenter.onResume();
	}

	private void init(Context context) {
		mContext = context;
		// The strings must load first, because the speed view text set below falls back to
		// defaultSpeedText.
		defaultSpeedText = mContext
				.getString(ResManager.string("pelmelix_wifi_default_speed_word"));
		successText = mContext
				.getString(ResManager.string("pelmelix_wifi_connection_success"));
		failText = mContext
				.getString(ResManager.string("pelmelix_wifi_connection_fail"));
		connectingText = mContext
				.getString(ResManager
						.string("pelmelix_wifi_connection_connecting"));
		// Every child view is looked up inside this bar, so the bar must be found before them.
		connectionBar = ((Activity) mContext).findViewById(ResManager
				.id("connection_bar"));

		ssidView = (TextView) connectionBar.findViewById(ResManager.id("ssid"));
		stateView = (TextView) connectionBar.findViewById(ResManager
				.id("state"));
		cancelView = (TextView) connectionBar.findViewById(ResManager
				.id("cancel"));
		cancelView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		cancelView.setOnClickListener(actionClickListener);

		speedView = (TextView) connectionBar.findViewById(ResManager
				.id("speed"));
		// Passes the freshly loaded default text as the fallback.
		speedView.setText(WifiStateUtil.getNespeedOrDefault(defaultSpeedText));
		speedView.setOnClickListener(speedClickListener);

		wifiIconView = (ImageView) connectionBar.findViewById(ResManager
				.id("wifi_icon"));
	}

}
