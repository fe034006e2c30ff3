package com.tencent.game.pluginmanager.config;

import android.os.Build;

import com.tencent.game.pluginmanager.config.pojo.ShieldNotificationSetting;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The plug-in's settings for this device. The notification shield config names the apps whose
 * notifications the shield may hold back during a game; the built-in one covers the usual
 * chat apps on every maker.
 */
public class ConfigManager {
    private static volatile ConfigManager instance;
    private ShieldNotificationSetting notificationSetting;

    private ConfigManager() {
        notificationSetting = builtInNotificationSetting();
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null)
                    instance = new ConfigManager();
            }
        }
        return instance;
    }

    private static ShieldNotificationSetting builtInNotificationSetting() {
        ShieldNotificationSetting setting = new ShieldNotificationSetting();
        setting.version = 1;
        ShieldNotificationSetting.NotificationStrConfig config = new ShieldNotificationSetting.NotificationStrConfig();
        config.pkg = "com.tencent.gamehelper.codol";
        config.manufacturer = "";
        config.notiTexts = new ArrayList<String>();
        config.parentNotiTexts = new ArrayList<String>();
        config.shieldPkgs = new ArrayList<String>(Arrays.asList("com.tencent.mobileqq", "com.tencent.mm", "com.tencent.tim"));
        setting.configs = new ArrayList<ShieldNotificationSetting.NotificationStrConfig>();
        setting.configs.add(config);
        return setting;
    }

    /**
     * The valid item for this device's maker, else the valid item for any maker (""), else null.
     */
    public ShieldNotificationSetting.NotificationStrConfig getNotificationStrConfig() {
        if (notificationSetting == null || notificationSetting.configs == null)
            return null;
        ShieldNotificationSetting.NotificationStrConfig any = null;
        for (ShieldNotificationSetting.NotificationStrConfig config : notificationSetting.configs) {
            if (!ShieldNotificationSetting.NotificationStrConfig.isValid(config))
                continue;
            if (config.manufacturer != null && config.manufacturer.equalsIgnoreCase(Build.MANUFACTURER))
                return config;
            if (config.manufacturer == null || config.manufacturer.length() == 0)
                any = config;
        }
        return any;
    }
}
