/*
 * Hosts one HomePageFragmentV2 showing a single user's home page, and closes older open pages for
 * the same user: each new instance broadcasts its target user id and its own hash code, and any
 * other registered instance with that user id finishes itself. The static start overloads resolve
 * the target user (0 means the logged-in user) and gate other users' pages on a function-limit
 * check and friend lists. They pass TO_USER_ID and roleId as extras, which onCreate and the
 * fragment read back. The fragment gets the first say on back presses, and its state Bundle is
 * captured on pause or save and handed back on restore and on activity results.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SnsFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.List;

/**
 * 个人主页容器Activity
 * 
 * - Activity自己处理broadcast事件，判断userId是否匹配
 * - 如果userId匹配且广播不是自身发出的，Activity自己finish
 * 
 */
public class HomePageActivity extends BaseActivity {
    
    /**
     * Held as the concrete fragment so lifecycle callbacks can pass its state Bundle in and out;
     * null until onCreate runs.
     */
    private HomePageBaseFragment fragment;
    /**
     * Target user from the TO_USER_ID extra, 0 when the extra is missing; compared against the
     * user id in incoming finish broadcasts.
     */
    private long toUserId;  // 页面用户ID
    private long roleId;     // 游戏角色ID
    /**
     * Last Bundle from fragment.saveState() or from restored instance state; null until one of
     * those has run, and onActivityResult forwards results only when it is non-null.
     */
    private Bundle savedState; // 保存的状态
    
    /**
     * BackInterceptor接口，供Fragment实现自定义返回键处理
     */
    public interface BackInterceptor {
        /**
         * Returns true when the fragment has consumed the back press, in which case the activity
         * neither pops nor finishes.
         */
        boolean interceptBackPress();
    }
    
    private BackInterceptor backInterceptor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_content);
        
        // 创建 HomePageFragmentV2 Fragment
        fragment = new HomePageFragmentV2();
        // The fragment doubles as the back interceptor because HomePageBaseFragment implements
        // BackInterceptor.
        backInterceptor = fragment;
        
        // 获取intent参数
        Intent intent = getIntent();
        toUserId = intent.getLongExtra("TO_USER_ID", 0L);
        roleId = intent.getLongExtra("roleId", 0L);
        
        // 添加Fragment到Activity
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
        
        // 注册广播接收器，Activity自己处理finish逻辑
        IntentFilter filter = new IntentFilter("com.tencent.gamehelper.ui.personhomepage.HomePageActivity");
        // Registered before the announcement below is sent, so this instance also receives its own
        // broadcast; the hash-code comparison in finishReceiver is what keeps it open.
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext())
                .registerReceiver(finishReceiver, filter);
        
        // 发送广播通知其他同一用户的HomePageActivity实例finish
        Intent finishIntent = new Intent();
        finishIntent.setAction("com.tencent.gamehelper.ui.personhomepage.HomePageActivity");
        finishIntent.putExtra("TO_USER_ID", toUserId);
        // The sender's hash code lets each receiver tell its own announcement apart from another
        // instance's.
        finishIntent.putExtra("KEY_HASHCODE", hashCode());
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).sendBroadcast(finishIntent);
    }
    
    /**
     * 处理返回键
     */
    @Override
    public void onBackPressed() {
        // 如果Fragment设置了BackInterceptor且返回true，则拦截返回键
        if (backInterceptor != null && backInterceptor.interceptBackPress()) {
            return;
        }
        
        // If the superclass back handling throws, the activity still closes through finish instead
        // of crashing.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    protected void onPause() {
        // 保存状态
        if (fragment != null) {
            // Captured on every pause, which gives onActivityResult a non-null savedState to hand
            // back when the activity returns from another screen.
            savedState = fragment.saveState();
        }
        super.onPause();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存状态
        if (fragment != null) {
            savedState = fragment.saveState();
            // Stored under the same key that onRestoreInstanceState reads back.
            outState.putBundle("PersonalHomePageFragment", savedState);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 恢复状态
        if (savedInstanceState != null) {
            savedState = savedInstanceState.getBundle("PersonalHomePageFragment");
            if (fragment != null && savedState != null) {
                // onCreate runs before this callback and has already created the fragment, so the
                // new fragment receives the restored Bundle.
                fragment.restoreState(savedState);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理结果，并传递给Fragment处理
        if (fragment != null && savedState != null) {
            // Skipped entirely while savedState is null, that is before any pause, save or restore
            // has happened.
            fragment.onResultHandled(savedState, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Uses the same LocalBroadcastManager lookup as registration; a failure is only
            // printed so destruction carries on.
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext())
                    .unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long targetUserId = intent.getLongExtra("TO_USER_ID", 0L);
            int hashCode = intent.getIntExtra("KEY_HASHCODE", 0);
            // Finishes only for another instance showing the same user. Example: instance A on
            // user 200 gets B's broadcast carrying 200 and a different hash and finishes, while B
            // ignores its own copy because the hashes match.
            if (hashCode != HomePageActivity.this.hashCode() && toUserId == targetUserId) {
                finish();
            }
        }
    };
    
    /**
     * 启动Activity（带好友检查）
     * 
     * 逻辑：
     * 1. 如果查看自己的主页，直接允许
     * 2. 查看他人主页且功能限制检查返回false时，检查是否是好友
     *    - 是好友：允许访问
     *    - 不是好友：显示"功能已被限制"提示
     * 
     * @param context  上下文
     * @param intent   Intent，可以为null
     * @param toUserId 目标用户ID
     * @param roleId   游戏角色ID
     */
    public static void start(Context context, Intent intent, long toUserId, long roleId) {
        // Without a context there is nothing to start from, so the call returns silently.
        if (context == null) return;
        // A caller-supplied intent is used as given, so it must already target this activity.
        if (intent == null) {
            intent = new Intent(context, HomePageActivity.class);
        }
        
        // 获取当前登录用户ID
        long loginUserId = -1L;
        // loginUserId stays -1 when there is no account info or the id is empty or not all digits.
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (platformAccountInfo != null && 
            !TextUtils.isEmpty(platformAccountInfo.userId) &&
            TextUtils.isDigitsOnly(platformAccountInfo.userId)) {
            loginUserId = StringUtils.parseLong(platformAccountInfo.userId);
        }
        
        // 如果toUserId为0，使用当前用户ID
        if (toUserId == 0) {
            // Example: logged-in user 100 calling start with 0 views page 100; with no usable
            // login id the target becomes -1, which equals loginUserId and skips the checks below.
            toUserId = loginUserId;
        }
        
        // 查看他人主页时检查
        boolean shouldFinish = false;
        if (loginUserId != toUserId) {
            // 检查功能限制
            boolean functionDisabled = RoleManager.getInstance().checkFunctionLimit(9);
            
            // Only a false result from checkFunctionLimit(9) leads to the friend checks; a true
            // result launches the page without them.
            if (!functionDisabled) {
                Role currentRole = AccountMgr.getInstance().getCurrentRole();
                
                // 检查App好友中是否有存在互动的目标用户
                boolean appFriend = false;
                List<AppContact> appContacts = AppContactManager.getInstance().getAppFriendsByUserId(loginUserId);
                if (appContacts != null) {
                    for (AppContact appContact : appContacts) {
                        // App friends count only when f_isInteract is 1.
                        if (appContact != null && appContact.f_userId == toUserId && appContact.f_isInteract == 1) {
                            appFriend = true;
                            break;
                        }
                    }
                }
                
                // 检查当前角色的好友中是否有目标用户
                boolean contactFriend = false;
                if (!appFriend && currentRole != null) {
                    List<Contact> myFriends = ContactManager.getInstance().getFriendsByRole(currentRole);
                    if (myFriends != null) {
                        for (Contact friend : myFriends) {
                            if (friend != null && friend.f_userId == toUserId) {
                                contactFriend = true;
                                break;
                            }
                        }
                    }
                }
                
                // 检查当前角色的SNS好友中是否有目标用户
                boolean snsFriend = false;
                // Gated on contactFriend alone, so this scan also runs after an app-friend match;
                // the outcome is the same because any one match allows the launch.
                if (!contactFriend && currentRole != null) {
                    List<Contact> snsContacts = SnsFriendShipManager.getInstance().getSnsFriend(currentRole);
                    if (snsContacts != null) {
                        for (Contact contact : snsContacts) {
                            if (contact != null && contact.f_userId == toUserId) {
                                snsFriend = true;
                                break;
                            }
                        }
                    }
                }
                
                // 都不是好友关系时，禁止查看
                if (!appFriend && !contactFriend && !snsFriend) {
                    // Example: login 100, target 200, limit check false, and 200 absent from all
                    // three lists or present only as an app friend with f_isInteract 0 gives the
                    // toast and no launch.
                    shouldFinish = true;
                }
            }
        }
        
        // 禁止查看时显示Toast
        if (shouldFinish) {
            String limitedMessage = PushManager.getInstance().getContext().getResources().getString(R.string.function_limit);
            TGTToast.showToast(limitedMessage, Toast.LENGTH_SHORT);
            return;
        }
        
        // 设置Intent参数并跳转
        intent.putExtra("TO_USER_ID", toUserId);
        // Together with TO_USER_ID above, these are the extras that onCreate and
        // HomePageBaseFragment.initPresenter read back.
        intent.putExtra("roleId", roleId);
        
        // 如果context不是Activity，添加NEW_TASK flag
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        context.startActivity(intent);
    }
    
    /**
     * 启动Activity（简化版，roleId默认为0）
     * 
     * @param context  上下文
     * @param toUserId 目标用户ID
     */
    public static void start(Context context, long toUserId) {
        // Goes through the Intent overload, so roleId becomes 0.
        start(context, null, toUserId);
    }
    
    /**
     * 启动Activity（指定roleId）
     * 
     * @param context  上下文
     * @param toUserId 目标用户ID
     * @param roleId   游戏角色ID
     */
    public static void start(Context context, long toUserId, long roleId) {
        start(context, null, toUserId, roleId);
    }
    
    /**
     * 启动Activity（使用Intent，roleId默认为0）
     * 
     * @param context  上下文
     * @param intent   Intent，可以为null
     * @param toUserId 目标用户ID
     */
    public static void start(Context context, Intent intent, long toUserId) {
        start(context, intent, toUserId, 0L);
    }
}
