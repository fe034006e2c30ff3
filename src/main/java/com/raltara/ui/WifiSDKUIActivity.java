/*
 * Shows the Wi-Fi list page. onCreate builds seven adapter and presenter pairs through two
 * factories keyed by the same integers 0 to 6, links each presenter to its adapter, sets the
 * pinned-header adapter on the list view, and attaches six of the presenters to the shared
 * WifiController as state or connection listeners. onResume starts controller updates or pauses
 * them for lack of permission. onDestroy detaches exactly the listeners that onCreate attached.
 */
package com.raltara.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import com.raltara.ui.view.AdapterFactory;
import com.raltara.ui.view.connectionview.WifiConnectionAdapter;
import com.raltara.ui.view.dialog.DialogFactory;
import com.raltara.ui.view.hint.WifiBannerAdapter;
import com.raltara.ui.view.hint.WifiNoneAdapter;
import com.raltara.ui.view.hint.WifiSwitchAdapter;
import com.raltara.ui.view.hint.WifiToastAdapter;
import com.raltara.ui.view.hint.WifiWaitingAdapter;
import com.raltara.ui.view.listview.PinnedHeaderListView;
import com.raltara.ui.view.listview.WifiPinnedHeaderAdapter;

import pelmelix.wifi.impl.ActionCode;
import pelmelix.wifi.impl.ActionReporter;
import pelmelix.wifi.impl.BannerPresenter;
import pelmelix.wifi.impl.ConnectionPresenter;
import pelmelix.wifi.impl.WifiLog;
import pelmelix.wifi.impl.NonePresenter;
import pelmelix.wifi.impl.PermissionHelper;
import pelmelix.wifi.impl.PinnedHeaderPresenter;
import pelmelix.wifi.impl.PresenterFactory;
import pelmelix.wifi.impl.SwitchPresenter;
import pelmelix.wifi.impl.ToastPresenter;
import pelmelix.wifi.impl.WaitingPresenter;
import pelmelix.wifi.impl.WifiController;

/**
 * The activity is its own scroll listener, so it can move the pinned header as the list scrolls.
 */
public class WifiSDKUIActivity extends Activity implements AbsListView.OnScrollListener {

	PinnedHeaderListView pinnedListView;

	/**
	 * Holds the WifiController singleton, the same object PELMELIXWifiManager uses, so listeners
	 * added here live beyond this activity until they are removed.
	 */
	WifiController updateController;

	// The presenters this page adds to the shared controller, removed again at destroy.
	PinnedHeaderPresenter pinnedHeaderPres;
	ConnectionPresenter connectionPresenter;
	NonePresenter nonePresenter;
	WaitingPresenter waitingPresenter;
	ToastPresenter toastPresenter;
	SwitchPresenter switchPresenter;

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WifiLog.logInfo("on create");
		// Window features must be requested before setContentView; Android throws if content has
		// already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ResManager.layout("wifi_sdk_activity_main"));

		findViewById(ResManager.id("back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		updateController = WifiController.getInstance();
        // Each integer key must select matching classes in both factories. Key 1 has to produce a
        // WifiPinnedHeaderAdapter and a PinnedHeaderPresenter, or these casts throw
        // ClassCastException.
        WifiPinnedHeaderAdapter adapter =  (WifiPinnedHeaderAdapter) AdapterFactory.createAdapter(this, 1);
        pinnedHeaderPres = (PinnedHeaderPresenter) PresenterFactory.createPresenter(1, adapter);
        adapter.registerPresenter(pinnedHeaderPres);
        
		WifiConnectionAdapter wifiConnectionAdapter = (WifiConnectionAdapter) AdapterFactory.createAdapter(
				this, 0);
		connectionPresenter = (ConnectionPresenter) PresenterFactory.createPresenter(0,
				wifiConnectionAdapter);
		wifiConnectionAdapter.registerPresenter(connectionPresenter);
		WifiNoneAdapter wifiNoneAdapter = (WifiNoneAdapter) AdapterFactory.createAdapter(this,
                2);
		nonePresenter = (NonePresenter) PresenterFactory.createPresenter(2,
				wifiNoneAdapter);
		wifiNoneAdapter.registerPresenter(nonePresenter);
		
		WifiWaitingAdapter wifiWaitingAdapter = (WifiWaitingAdapter) AdapterFactory.createAdapter(this,
                3);
		waitingPresenter = (WaitingPresenter) PresenterFactory.createPresenter(3, wifiWaitingAdapter);
		wifiWaitingAdapter.registerPresenter(waitingPresenter);

		WifiBannerAdapter wifiBannerAdapter = (WifiBannerAdapter) AdapterFactory.createAdapter(this,
                4);
		// The banner presenter is kept only in a local variable and is never added to the
		// controller, so onDestroy has nothing to remove for it.
		BannerPresenter bannerPresenter = (BannerPresenter) PresenterFactory.createPresenter(4, wifiBannerAdapter);
		wifiBannerAdapter.registerPresenter(bannerPresenter);
		
		WifiToastAdapter wifiToastAdapter  = (WifiToastAdapter) AdapterFactory.createAdapter(this,
                5);
		toastPresenter = (ToastPresenter) PresenterFactory.createPresenter(5, wifiToastAdapter);
		wifiToastAdapter.registerPresenter(toastPresenter);
		
		WifiSwitchAdapter switchAdapter = (WifiSwitchAdapter) AdapterFactory.createAdapter(this, 6);
		switchPresenter = (SwitchPresenter) PresenterFactory.createPresenter(6, switchAdapter);
		switchAdapter.registerPresenter(switchPresenter);

		pinnedListView = (PinnedHeaderListView) this.findViewById(ResManager.id("mylistview"));

		pinnedListView.setAdapter(adapter);

		// 1. 设置pinned header view
		View pinnedHeaderView = LayoutInflater.from(this).inflate(ResManager.layout("wifi_sdk_list_view_pinned"),
				pinnedListView, false);
		pinnedListView.setPinnedHeaderView(pinnedHeaderView);

		// 2. 监听滚动以更新pinned header view
		pinnedListView.setOnScrollListener(this);

		pinnedListView.setOnItemClickListener(adapter.wifiPinnedOnItemClickListener);
		
		DialogFactory.registerContext(this);
	    
		// pinnedHeaderPres is added here as a state listener and again at the connection listeners
		// below, so onDestroy removes it from both.
		updateController.addWifiStateListener(pinnedHeaderPres);
		updateController.addWifiStateListener(nonePresenter);
		updateController.addWifiStateListener(waitingPresenter);
		updateController.addWifiStateListener(switchPresenter);
		updateController.addConnectionListener(connectionPresenter);
		
		updateController.addConnectionListener(pinnedHeaderPres);
		updateController.addConnectionListener(toastPresenter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		AdapterFactory.onResume(this);
		
		WifiLog.logInfo("on resume");
		ActionReporter.saveActionData(ActionCode.WIFI_PAGE);
		// Permission is checked on every resume, so if it is granted while the page is away,
		// updates start when the user returns.
		if (PermissionHelper.hasPermission()) {
			updateController.startUpdate(true);
		} else {
			// Pauses with UPDATE_NO_PERMISSION (-3).
			updateController.pauseUpdate(WifiStateCode.UPDATE_NO_PERMISSION);
		}
	}

	// 实现OnScrollListener接口
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// 实现OnScrollListener接口
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 根据第一个可见项更新pinned header view
		pinnedListView.configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onPause() {
	    super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passes true to enableUpdate, where PELMELIXWifiManager.stopUpdateTask passes false.
		updateController.enableUpdate(true);
		// These removals mirror the adds in onCreate one for one. A presenter added there without
		// a removal here would stay referenced by the shared controller after this activity is
		// destroyed.
		updateController.removeWifiStateListener(pinnedHeaderPres);
		updateController.removeWifiStateListener(nonePresenter);
		updateController.removeWifiStateListener(waitingPresenter);
		updateController.removeWifiStateListener(switchPresenter);
		updateController.removeConnectionListener(connectionPresenter);
		updateController.removeConnectionListener(pinnedHeaderPres);
		updateController.removeConnectionListener(toastPresenter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
