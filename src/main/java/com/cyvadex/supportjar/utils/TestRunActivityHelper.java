/*
 * Wires four test buttons of a PX52GameActivity's layout to start, stop, bind and unbind
 * X5PluginService, so the plugin service can be exercised by hand. onCreate should run after the
 * activity has set its content view, because every view lookup goes through the activity. The bind
 * and unbind handlers share one connection object.
 */
package com.cyvadex.supportjar.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvadex.supportjar.proxy.PX52GameActivity;
import com.cyvadex.supportjar.proxy.X5PluginService;
import com.cyvadex.supportjar.proxy.X5PluginServiceConnection;
import com.cyvadex.x52support.R;

public class TestRunActivityHelper {
	private PX52GameActivity gameActivity;
	private Button startServiceButton;
	private Button btns;
	private TextView content;
	/**
	 * Appended to each start request, so successive presses send "abc:1", "abc:2" and so on.
	 */
	private int clickCount=1;
	/**
	 * Null while unbound; created on first bind and cleared after unbind.
	 */
	private X5PluginServiceConnection serviceConnection;
	
	public TestRunActivityHelper(PX52GameActivity activity) {
		super();
		this.gameActivity = activity;
	}
	
	public void onCreate(Bundle extras){
		startServiceButton = findViewById(R.id.btns);
		content = findViewById(R.id.tv2);

		startServiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent service = new Intent(gameActivity, X5PluginService.class);
				service.putExtra(X52Support_Global.START_SERVICE_KEY, "abc:"+(clickCount++));
				gameActivity.startService(service);
			}
		});
		findViewById(R.id.btns2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent stopService = new Intent(gameActivity, X5PluginService.class);
				stopService.setAction(X5PluginService.class.getName());

				gameActivity.stopService(stopService);
			}
		});
		findViewById(R.id.btns3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bindService = new Intent(gameActivity, X5PluginService.class);
				// Pressing bind again reuses the same connection object instead of creating
				// another.
				if(serviceConnection==null){
					serviceConnection = new X5PluginServiceConnection();
				}
				gameActivity.bindService(bindService, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		});
		findViewById(R.id.btns4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips unbinding when nothing is bound, since unbindService throws
				// IllegalArgumentException for a connection that is not registered.
				if(serviceConnection!=null){
					gameActivity.unbindService(serviceConnection);
					serviceConnection = null;
				}
			}
		});
	}
	/**
	 * The cast is unchecked, so a wrong target type at the call site fails with ClassCastException
	 * where the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	<T extends View> T findViewById(int id){
		return (T) gameActivity.findViewById(id);
	}
	
}
