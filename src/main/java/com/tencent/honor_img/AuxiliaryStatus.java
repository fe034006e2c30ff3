package com.tencent.honor_img;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.log.TLog;

/**
 * Process-wide cache of the auxiliary switches. The fields are only as current as the last
 * loadAuxiliary, setFlag or direct assignment, and nothing here guards concurrent access.
 */
public class AuxiliaryStatus {
    public static boolean honorImageSaveSwitch = false;

    public static boolean geekPicCapSwitch = false;

    public static boolean gamePlayerInfo = false;

    public static boolean rejectPhone = false;

    public static boolean rejectNotify = false;

    public static boolean rejectSms = false;

    public static boolean accessibilityService = false;

    public static boolean againstSkill = false;

    /**
     * account is used only in the log line and does not select a separate store, so every account
     * shares the same switches.
     */
    public static void loadAuxiliary(Context context, String account) {
        // MODE_MULTI_PROCESS makes the store reread its file, so values committed by another
        // process are picked up. A key never written reads as false.
        SharedPreferences sp = context.getSharedPreferences("auxiliary_config_file",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        honorImageSaveSwitch = sp.getBoolean("honor_image_save_switch", false);
        gamePlayerInfo = sp.getBoolean("game_player_info", false);
        rejectPhone = sp.getBoolean("reject_phone", false);
        rejectNotify = sp.getBoolean("reject_notify", false);
        rejectSms = sp.getBoolean("reject_sms", false);
        accessibilityService = sp.getBoolean("accessibility_service", false);
        geekPicCapSwitch = sp.getBoolean("geek_pic_cap_switch", false);
        againstSkill = sp.getBoolean("against_skill", false);

        String format = String.format("%b;%b;%b;%b;%b;%b;%b",
                honorImageSaveSwitch, gamePlayerInfo, rejectPhone, rejectNotify,
                accessibilityService, geekPicCapSwitch, againstSkill);
        TLog.d("AuxiliaryConfig", "loadAuxiliary account=" + account + format);
    }

    /**
     * Writes all the static switch fields at once, so set every field first, or unchanged ones will
     * overwrite newer stored values.
     */
    public static void saveAuxiliary(Context context, String account) {

        String format = String.format("%b;%b;%b;%b;%b;%b;%b",
                honorImageSaveSwitch, gamePlayerInfo, rejectPhone, rejectNotify,
                accessibilityService, geekPicCapSwitch, againstSkill);
        TLog.i("AuxiliaryConfig", "start saveAuxiliary account=" + account + format);

        SharedPreferences sp = context.getSharedPreferences("auxiliary_config_file",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("honor_image_save_switch", honorImageSaveSwitch);
        editor.putBoolean("game_player_info", gamePlayerInfo);
        editor.putBoolean("reject_phone", rejectPhone);
        editor.putBoolean("reject_notify", rejectNotify);
        editor.putBoolean("reject_sms", rejectSms);
        editor.putBoolean("accessibility_service", accessibilityService);
        editor.putBoolean("geek_pic_cap_switch", geekPicCapSwitch);
        editor.putBoolean("against_skill", againstSkill);
        // commit() is synchronous, so the values are on disk when this method returns.
        editor.commit();
        format = String.format("%b;%b;%b;%b;%b;%b",
                honorImageSaveSwitch,//区域渲染图片存储
                gamePlayerInfo,
                rejectPhone,//电话接管
                rejectNotify,//通知接管
                accessibilityService,//无障碍使能
                geekPicCapSwitch //是否截取界面信息
        );
        TLog.d("AuxiliaryConfig", "end saveAuxiliary account=" + account + format);
    }

    /**
     * flag is the raw preference key. Only the keys read in loadAuxiliary update a field after the
     * reload that follows the write.
     */
    public static void setFlag(Context context, String flag, boolean onoff) {
        SharedPreferences sp = context.getSharedPreferences("auxiliary_config_file",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(flag, onoff);
        editor.commit();
        loadAuxiliary(context, "");
    }

    /**
     * Returns onoff when context is null or the key is absent. The static fields are neither read
     * nor updated.
     */
    public static boolean getFlag(Context context, String flag, boolean onoff) {
        boolean value = onoff;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("auxiliary_config_file",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            value = sp.getBoolean(flag, onoff);
        }
        return value;
    }


    /**
     * The stored switch under key, or def: the same as getFlag, under the name the game plug-in,
     * the float windows and the battle scene read it by.
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        return getFlag(context, key, def);
    }

    /**
     * Whether the feature stored under key is on; the same as getFlag.
     */
    public static boolean isFeatureEnabled(Context context, String key, boolean def) {
        return getFlag(context, key, def);
    }
}
