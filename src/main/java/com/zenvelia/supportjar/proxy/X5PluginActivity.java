package com.zenvelia.supportjar.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.zenvelia.supportjar.plugin.APPluginStatic;
import com.zenvelia.supportjar.plugin.IAPPluginActivity;

/**
 * Base of an activity inside a plugin. It is no Android activity: a host proxy activity
 * (PX5GameActivity, PX52GameActivity) creates it from the plugin's class loader, hands itself over
 * in IInit and forwards its callbacks. While created it is listed in APPluginStatic, so that
 * APPluginStatic.removeAll() can finish it.
 */
public class X5PluginActivity implements IAPPluginActivity {

	/** the host proxy activity this plugin activity runs in */
	protected Activity that;
	protected ClassLoader classLoader;
	protected PackageInfo packageInfo;
	protected Intent intent;
	protected Handler outHandler;
	private View contentView;

	@Override
	public void IInit(String prefix, String suffix, Activity iContext, ClassLoader classLoader, PackageInfo info) {
		this.that = iContext;
		this.classLoader = classLoader;
		this.packageInfo = info;
	}

	/** Sets the view the proxy shows. */
	public void setContentView(View view) {
		contentView = view;
		if (that != null) {
			that.setContentView(view);
		}
	}

	@Override
	public View IGetContentView() {
		return contentView;
	}

	@Override
	public boolean IIsWrapContent() {
		return false;
	}

	@Override
	public void IFinish() {
		if (that != null) {
			that.finish();
		}
	}

	@Override
	public void IOnCreate(Bundle savedInstanceState) {
		APPluginStatic.addProxyActivity(this);
	}

	@Override
	public void IOnbackPressed() {
		IFinish();
	}

	@Override
	public void IOrestart() {
	}

	@Override
	public void IOnRestart() {
	}

	@Override
	public void IOnStart() {
	}

	@Override
	public void IOnUserInteraction() {
	}

	@Override
	public void IOnPause() {
	}

	@Override
	public void IOnResume() {
	}

	@Override
	public void IOnStop() {
	}

	@Override
	public void IOnDestroy() {
		APPluginStatic.clearAllProxyActivity(this);
	}

	@Override
	public void ISetOutHandler(Handler mH) {
		outHandler = mH;
	}

	@Override
	public void ISetIntent(Intent intent) {
		this.intent = intent;
	}

	@Override
	public boolean IOnMenuItemSelected(int featureId, MenuItem menuItem) {
		return false;
	}

	@Override
	public void IOnConfigurationChanged(Configuration config) {
	}

	@Override
	public Resources IGetResource() {
		return that != null ? that.getResources() : null;
	}

	@Override
	public boolean IOnKeyMultiple(int keyCode, int repeatCount, KeyEvent keyEvent) {
		return false;
	}

	@Override
	public void IOnRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void IOnSaveInstanceState(Bundle outState) {
	}

	@Override
	public void IOnSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
	}

	@Override
	public boolean IOnKeyUp(int keyCode, KeyEvent keyEvent) {
		return false;
	}

	@Override
	public void IOnWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public boolean IOnKeyDown(int keyCode, KeyEvent keyEvent) {
		return false;
	}

	@Override
	public boolean IOnTouchEvent(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean IDispatchTouchEvent(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public void IOnActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void IOnNewIntent(Intent intent) {
		this.intent = intent;
	}

	@Override
	public boolean IOnCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean IOnPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public Handler IGetInHandler() {
		return null;
	}

	@Override
	public boolean IOnOptionsItemSelected(MenuItem menuItem) {
		return false;
	}
}
