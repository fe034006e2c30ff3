/*
 * Generic config container holding a version number and a list of entries of some BaseConfigItem
 * subtype; each config list class in this package extends it.
 */
package com.tencent.game.pluginmanager.config.pojo;

import com.tencent.common.model.NonProguard;

import java.util.List;

public class IConfig<T extends BaseConfigItem> implements NonProguard {
    public int version;
    public List<T> configs;

    @Override
    public String toString(){
        return "IConfig{" +
                "version=" + version +
                ", configs=" + configs +
                '}';
    }
}
