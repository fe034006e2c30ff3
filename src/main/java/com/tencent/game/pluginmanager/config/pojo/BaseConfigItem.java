/*
 * Base of the config entries: it holds the target package, manufacturer and sub-version, and
 * supports a shallow clone that subclasses with mutable fields extend.
 */
package com.tencent.game.pluginmanager.config.pojo;

import com.tencent.common.model.NonProguard;

/**
 * description: 基础设置的item<br/>
 */
public class BaseConfigItem implements NonProguard, Cloneable{
    public String pkg;
    public String manufacturer;
    public int subVersion;

    /**
     * This only checks for null; subclasses add their own isValid with stricter rules.
     */
    public static boolean isValid(BaseConfigItem configItem){
        return configItem != null;
    }

    @Override
    public String toString() {
        return "BaseConfigItem{" +
                "pkg='" + pkg + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                '}';
    }

    @Override
    public BaseConfigItem clone() throws CloneNotSupportedException {
        return (BaseConfigItem)super.clone();
    }
}
