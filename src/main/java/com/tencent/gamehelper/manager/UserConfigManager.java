/*
 * Stores settings for the logged-in user in a private SharedPreferences file named after the
 * platform account uin, through a lazily created singleton. init must run before any getter or
 * setter, because it is the only place that opens the file. Calling it again reopens the file for
 * whatever account is current.
 */
package com.tencent.gamehelper.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gamehelper.global.PushManager;

/**从配置文件中读取当前登录用户相关的配置
 */
public class UserConfigManager {
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile UserConfigManager sInstance = null;
	
    //当前选择的角色id
    public static final String KEY_CURRENT_SELECTED_ROLEID = "key_current_selected_roleid_";

    //当前选择的游戏id
    public static final String KEY_CURRENT_SELECTED_GAME_ID = "key_current_selected_game_id";

    public static final String KEY_CURRENT_SELECTED_ACCOUNT = "key_current_selected_account_";

    public static final String KEY_HONOR_PIC_CURRENT_ROLE = "key_honor_pic_current_role";

    public static UserConfigManager getInstance() {
    	if (sInstance == null) {
    		synchronized(UserConfigManager.class) {
    			if (sInstance == null) {
    				sInstance = new UserConfigManager();
    			}
    		}
    	}
    	
    	return sInstance;
    }

    /**
     * Reads the uin from AccountMgr, so an account must already be available; each user gets a
     * separate preferences file.
     */
    public void init() {
        uin = AccountMgr.getInstance().getPlatformAccountInfo().uin;
        mSharedPreferences = PushManager.getInstance().getContext().getSharedPreferences(uin, Context.MODE_PRIVATE);
    }

    private UserConfigManager() {}
    
    private SharedPreferences mSharedPreferences;
    
    private String uin = null;
    
    /**
     * Missing keys give fixed defaults: empty string, 0 or false.
     */
    public String getString(String key) {
    	return mSharedPreferences.getString(key, "");
    }
    
    public void putString(String key, String value) {
    	// commit writes synchronously on the calling thread before returning, as do the other
    	// setters.
    	mSharedPreferences.edit().putString(key, value).commit();
    }
    
    public int getInt(String key) {
    	return mSharedPreferences.getInt(key, 0);
    }
    
    public void putInt(String key, int value) {
    	mSharedPreferences.edit().putInt(key, value).commit();
    }
    public void putLong(String key, long value) {
    	mSharedPreferences.edit().putLong(key, value).commit();
    }
    public long getLong(String key){
        return mSharedPreferences.getLong(key, 0);
    }
    
    public boolean getBoolean(String key) {
    	return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }
    
    public void putBoolean(String key, boolean value) {
    	mSharedPreferences.edit().putBoolean(key, value).commit();
    }
}
