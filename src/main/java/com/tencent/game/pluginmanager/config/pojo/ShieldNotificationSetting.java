/*
 * Config list of notification shielding rules. Each entry holds lists of notification texts,
 * parent texts and package names, and has a validity check and a clone that copies its lists.
 */
package com.tencent.game.pluginmanager.config.pojo;

import com.tencent.common.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description:通知配置，要屏蔽的通知<br/>
 */
public class ShieldNotificationSetting extends IConfig<ShieldNotificationSetting.NotificationStrConfig>{

    public static class NotificationStrConfig extends BaseConfigItem {
        public List<String> notiTexts;
        public List<String> parentNotiTexts;
        public List<String> shieldPkgs;

        /**
         * An entry is valid only when it is present and its package list has at least one item;
         * the two text lists are not checked.
         */
        public static boolean isValid(NotificationStrConfig config){
            return config != null && !CollectionUtils.isEmpty(config.shieldPkgs);
        }

        @Override
        public String toString() {
            return super.toString() + " NotificationStrConfig{" +
                    "notiTexts=" + notiTexts +
                    ", parentNotiTexts=" + parentNotiTexts +
                    ", shieldPkgs=" + shieldPkgs +
                    '}';
        }

        @Override
        public NotificationStrConfig clone() throws CloneNotSupportedException {
            // super.clone copies the list references, so each list is rebuilt below to let the
            // copy be edited without changing the original.
            NotificationStrConfig ret = (NotificationStrConfig)super.clone();
            ret.notiTexts = new ArrayList<>(notiTexts);
            ret.parentNotiTexts = new ArrayList<>(parentNotiTexts);
            ret.shieldPkgs = new ArrayList<>(shieldPkgs);
            return ret;
        }
    }
}
