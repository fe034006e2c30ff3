/*
 * Config list whose entries add two text fields to the base item; each entry's toString appends
 * the base description after its own.
 */
package com.tencent.game.pluginmanager.config.pojo;

public class CapPermConfirmConfigs extends IConfig<CapPermConfirmConfigs.CapConfirmConfig> {

    public static class CapConfirmConfig extends BaseConfigItem {
        public String confirmTxt;
        public String cbxTxt;

        @Override
        public String toString() {
            return "CapConfirmConfig{" +
                    "confirmTxt='" + confirmTxt + '\'' +
                    ", cbxTxt='" + cbxTxt + '\'' +
                    '}' + super.toString();
        }
    }

}
