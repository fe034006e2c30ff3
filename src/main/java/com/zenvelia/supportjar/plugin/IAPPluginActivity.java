/*
 * Contract a plugin activity implements so that a host proxy activity can drive it. IInit hands
 * over the hosting Activity, a class loader and package info. The other methods mirror Activity
 * lifecycle, input, menu, configuration, intent and state-saving callbacks for the proxy to
 * forward. Handlers pass in both directions through ISetOutHandler and IGetInHandler, and
 * APPluginStatic.removeAll closes registered plugins through IFinish.
 */
package com.zenvelia.supportjar.plugin;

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

public interface IAPPluginActivity {

    void IInit(String prefix, String suffix, Activity iContext, ClassLoader classLoader, PackageInfo info);

    View IGetContentView();

    boolean IIsWrapContent();

    void IFinish();

    void IOnCreate(Bundle savedInstanceState);

    void IOnbackPressed();

    void IOrestart();

    void IOnRestart();

    void IOnStart();

    void IOnUserInteraction();

    void IOnPause();

    void IOnResume();

    void IOnStop();

    void IOnDestroy();

    void ISetOutHandler(Handler mH);

    void ISetIntent(Intent intent);

    boolean IOnMenuItemSelected(int featureId, MenuItem menuItem);

    void IOnConfigurationChanged(Configuration config);

    Resources IGetResource();

    boolean IOnKeyMultiple(int keyCode, int repeatCount, KeyEvent keyEvent);

    void IOnRestoreInstanceState(Bundle savedInstanceState);

    void IOnSaveInstanceState(Bundle outState);

    /**
     * Overload for the save-state callback that also carries a PersistableBundle.
     */
    void IOnSaveInstanceState(Bundle outState, PersistableBundle outPersistentState);

    boolean IOnKeyUp(int keyCode, KeyEvent keyEvent);

    void IOnWindowFocusChanged(boolean hasFocus);

    boolean IOnKeyDown(int keyCode, KeyEvent keyEvent);

    boolean IOnTouchEvent(MotionEvent motionEvent);

    boolean IDispatchTouchEvent(MotionEvent motionEvent);

    void IOnActivityResult(int requestCode, int resultCode, Intent intent);

    void IOnNewIntent(Intent intent);

    boolean IOnCreateOptionsMenu(Menu menu);

    boolean IOnPrepareOptionsMenu(Menu menu);

    Handler IGetInHandler();

    boolean IOnOptionsItemSelected(MenuItem menuItem);
}
