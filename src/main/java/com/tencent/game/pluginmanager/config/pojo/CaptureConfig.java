/*
 * Config list whose entries pair a game version with a delay in milliseconds, on top of the base
 * item fields.
 */
package com.tencent.game.pluginmanager.config.pojo;

public class CaptureConfig extends IConfig<CaptureConfig.CapDelayConfig> {

    public static class CapDelayConfig extends BaseConfigItem{
        public int gameVersion;
        public long delayCapInMills;

        /**
         * An entry is valid only when it is present and its delay is strictly positive, so a zero
         * or negative delay is rejected.
         */
        public static boolean isValid(CapDelayConfig config){
            return config != null && config.delayCapInMills > 0;
        }

        @Override
        public String toString() {
            return "CapConfig{" +
                    "delayCapInMills=" + delayCapInMills +
                    ", gameVersion=" + gameVersion +
                    '}' + super.toString();
        }
    }

}
