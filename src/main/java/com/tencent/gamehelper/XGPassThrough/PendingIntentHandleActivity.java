/*
 * Handles a tapped push or alarm that arrives as a launch intent carrying an action name and a
 * payload string, routes it, and finishes at once. For the alarm web view and zone actions the
 * payload is an intent URI that parseBusinessIntent limits to this package. For the notification
 * event the payload is JSON that ActionRouter dispatches. When isAppRunning is false, the welcome
 * screen starts in a fresh task and the payload is parked in GlobalPreferences; otherwise that
 * preference is cleared and the target opens directly.
 */
package com.tencent.gamehelper.XGPassThrough;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvelia.supportjar.proxy.PX5GameActivity;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.LoginSessionHolder;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingIntentHandleActivity extends Activity{
    /**
     * Turns an intent URI into an Intent limited to this package. It clears the selector and masks
     * out the four URI grant flags. An explicit component from another package yields null.
     * Otherwise the package is pinned to this one, so an implicit intent resolves only inside the
     * app. A malformed URI throws URISyntaxException, which callers catch.
     */
    private Intent parseBusinessIntent(String uri) throws URISyntaxException {
        Intent parsed = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        parsed.setSelector(null);
        parsed.setFlags(parsed.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ComponentName component = parsed.getComponent();
        if (component != null && !getPackageName().equals(component.getPackageName())) {
            return null;
        }
        parsed.setPackage(getPackageName());
        return parsed;
    }

    /**
     * Returns true only when no login is needed and the root activity of the most recent task is
     * the welcome, login or main screen.
     */
    private boolean isAppRunning() {
        boolean result = false;

        if(LoginSessionHolder.needsLogin()) return result;

        //判断栈顶任务的根activity是否为欢迎页、登录页或主页
        Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
        // Each screen is resolved through the package manager, so its ComponentName can be
        // compared by equality with the task's baseActivity.
        ComponentName welcomeComponent = welcomeIntent.resolveActivity(getPackageManager());
        Intent loginIntent = new Intent(this, LoginActivity.class);
        ComponentName loginComponent = loginIntent.resolveActivity(getPackageManager());
        Intent mainIntent = new Intent(this, MainActivity.class);
        ComponentName mainComponent = mainIntent.resolveActivity(getPackageManager());

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only one task, the most recent, is requested and checked.
        ActivityManager.RunningTaskInfo topTask = am.getRunningTasks(1).get(0);
        LogUtil.d("", "info1.baseActivity = " + topTask.baseActivity);
        if(topTask.baseActivity.equals(welcomeComponent) ||
                topTask.baseActivity.equals(loginComponent) ||
                topTask.baseActivity.equals(mainComponent)){
            result = true;
        }

        return result;
    }
    /**
     * All routing runs synchronously before finish, so this activity never shows; the delayed
     * dispatch posted below runs after it has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("", "PendingIntentHandleActivity onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        handleIntent(intent);
        finish();
    }

    /**
     * Missing gameId and messageId extras default to 0. Nothing happens unless both the action and
     * the payload are non-empty, and this also applies to XUANWUPUSH, even though that branch
     * never reads the payload.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getStringExtra("key_pendingintent_service_action");
        String businessIntent = intent.getStringExtra("key_pendingintent_service_intent");
        int gameId = intent.getIntExtra("gameId",0);
        int messageId = intent.getIntExtra("key_pendingintent_activity_messageid",0);
        if(!TextUtils.isEmpty(action) && !TextUtils.isEmpty(businessIntent)) {
            // point the target component at this build's package name
            if (businessIntent.contains(";component=com.tencent.gamehelper/")){
                // Only the first occurrence is rewritten, and only when the hard-coded package
                // name is followed by a slash.
                businessIntent = businessIntent.replaceFirst(";component=com.tencent.gamehelper/", ";component=" + getPackageName() + "/");
            }
            if("ACTION_ALARMWEBVIEW".equals(action)){
                // If the app is not running, the welcome screen starts in a new, cleared task and
                // the raw payload is saved under alarmwebview_intent. If it is running, that key
                // is blanked so no stale payload is left, and the parsed intent is started
                // directly.
                if(!isAppRunning()){
                    LogUtil.d("","APP IS NOT RUNNING");
                    Intent welcomeIntent = new Intent(this,WelcomeActivity.class);
                    welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(welcomeIntent);
                    GlobalPreferences.getInstance().putString("alarmwebview_intent",businessIntent);
                }else{
                    LogUtil.d("","APP IS RUNNING");
                    GlobalPreferences.getInstance().putString("alarmwebview_intent","");
                    try {
                        Intent webviewIntent = parseBusinessIntent(businessIntent);
                        if (webviewIntent != null) {
                            startActivity(webviewIntent);
                        }
                    } catch (Exception e) {
                        // A malformed URI or a failed start is only logged; the report below still
                        // runs.
                        e.printStackTrace();
                    }
                }
                // Sent on both the running and the not-running path.
                GameStatReporter.reportAlarmWebViewOpen(gameId);
            }else if ("ACTION_ZONE".equals(action)){
                if(!isAppRunning()){
                    LogUtil.d("","APP IS NOT RUNNING");
                    Intent welcomeIntent = new Intent(this,WelcomeActivity.class);
                    welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(welcomeIntent);
                    GlobalPreferences.getInstance().putString("alarmwebview_intent",businessIntent);
                }else{
                    LogUtil.d("","APP IS RUNNING");
                    GlobalPreferences.getInstance().putString("alarmwebview_intent","");
                    try {
                        Intent webviewIntent = parseBusinessIntent(businessIntent);
                        if (webviewIntent != null) {
                            startActivity(webviewIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                GameStatReporter.reportZoneOpen(gameId);
            }else if ("ACTION_NOTIFICATION_EVENT".equals(action)){
                // Reported before the running check, so it is sent on both paths, with ids of 0
                // when their extras are missing.
                GameStatReporter.reportMessageEvent21209(messageId,gameId);
                if(!isAppRunning()){
                    LogUtil.d("","APP IS NOT RUNNING");
                    Intent welcomeIntent = new Intent(this,WelcomeActivity.class);
                    welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(welcomeIntent);
                    // This action parks its payload under its own key, handle_notification_event.
                    GlobalPreferences.getInstance().putString("handle_notification_event",businessIntent);
                }else{
                    LogUtil.d("","APP IS RUNNING");
                    GlobalPreferences.getInstance().putString("handle_notification_event","");
                    try {
                        GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
                        // Here the payload is JSON, not an intent URI; a parse failure is caught
                        // below and nothing is dispatched.
                        final JSONObject json = new JSONObject(businessIntent);
                        int gameIdNF = json.optInt( "gameId" );
                        // A missing or non-positive JSON gameId falls back to the current game.
                        // For example, gameId 0 with current game 20 gives 20, while gameId 30
                        // stays 30.
                        if (gameIdNF <= 0 && currentGame != null) {
                            gameIdNF = currentGame.f_gameId;
                        }
                        final GameItem game = GameManager.getInstance().getGameItemById(gameIdNF);
                        // Dispatch needs both a game known to GameManager and a current game;
                        // otherwise the tap is dropped.
                        if (game != null && currentGame != null) {
                            // For a different game, the change broadcast goes out first and the
                            // button action is dispatched 1000 ms later on the push handler, so it
                            // follows the switch request; for the same game, dispatch is
                            // immediate.
                            if (gameIdNF != currentGame.f_gameId) {
                                Intent changeGameIntent = new Intent("change_game_broadcast_action");
                                changeGameIntent.putExtra("key_change_current_game", game.f_gameId);
                                sendBroadcast(changeGameIntent);
                                PushManager.getInstance().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ButtonInfo info = new ButtonInfo(json);
                                        ActionRouter.dispatch(PendingIntentHandleActivity.this, game, info);
                                    }
                                }, 1000);
                            } else {
                                ButtonInfo info = new ButtonInfo(json);
                                ActionRouter.dispatch(PendingIntentHandleActivity.this, game, info);
                            }
                        }
                    } catch(JSONException e) {
                            e.printStackTrace();
                    }
                }
            }else if("ACTION_XUANWUPUSH".equals(action)){
                // Checks up to 20 tasks for one rooted at MainActivity, a wider search than the
                // single-task check in isAppRunning.
                ComponentName mainComponent = new Intent(this,MainActivity.class).resolveActivity(getPackageManager());
                boolean isMainActivityExists = false;
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(20);
                for (ActivityManager.RunningTaskInfo info:tasks
                        ) {
                    if(info.baseActivity.equals(mainComponent)){
                        isMainActivityExists = true;
                    }
                }
                // The static launch flag is checked before an existing main task. Both of these
                // branches broadcast a change to game 10020 and bring a screen forward in a new
                // task.
                if(BaseActivity.sPX5GameActivityLaunch){
                    Intent gameIntent = new Intent("change_game_broadcast_action");
                    gameIntent.putExtra("key_change_current_game", 10020);
                    sendBroadcast(gameIntent);
                    Intent it = new Intent(this, PX5GameActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                }else if(isMainActivityExists){
                    Intent gameIntent = new Intent("change_game_broadcast_action");
                    gameIntent.putExtra("key_change_current_game", 10020);
                    sendBroadcast(gameIntent);
                    Intent i = new Intent(this,MainActivity.class);
                    i.putExtra("from","PendingIntentHandleActivity2");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }else{
                    // When neither applies, the welcome screen starts only if isAppRunning is
                    // false. Game 10020 is recorded under HANDLE_GAME_CHANGE in either case,
                    // instead of being broadcast.
                    if(!isAppRunning()){
                        Intent welcomeIntent = new Intent(this,WelcomeActivity.class);
                        welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(welcomeIntent);
                    }
                    GlobalPreferences.getInstance().putInt("HANDLE_GAME_CHANGE",10020);
                }
            }
        }
    }
}
