/*
 * Config list whose entries add a button package and button text to the base item.
 */
package com.tencent.game.pluginmanager.config.pojo;

public class MMSAccInfoList extends IConfig<MMSAccInfoList.MMSAccConfig>{

    /**
     * Prints only the entry list; this override leaves out the inherited version.
     */
    @Override
    public String toString() {
        return "AccInfoList{" +
                "configs=" + configs +
                '}';
    }

    public static class MMSAccConfig extends BaseConfigItem {
        public String btnPkg;
        public String btnTxt;
        @Override
        public String toString() {
            return "MMSAccConfig{" +
                    "btnPkg='" + btnPkg + '\'' +
                    ", btnTxt='" + btnTxt + '\'' +
                    '}' + super.toString();
        }
    }
}
