/*
 * String-keyed holder of arbitrary objects backed by an ArrayMap, for passing data by name; the
 * role list is just the entry stored under BUNDLE_ROLE.
 */
package com.zenvelia.supportjar.plugin;

import android.support.v4.util.ArrayMap;

import com.zenvelia.supportjar.utils.X5Log;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class X5ProxyBundle {
    public static final String BUNDLE_ROLE = "bundle_role";
    //Data
    private ArrayMap<String, Object> bundleData = new ArrayMap<>();

    public void putExtra(String name,Object extra){
        X5Log.d("X5ProxyBundle","putExtra:"+name +"  value:"+extra);
        bundleData.put(name,extra);
    }

    public <T> void putRoleListExtra(List<T> extra){
        bundleData.put(BUNDLE_ROLE, extra);
    }

    public <T> List<T> getRoleListExtra(){
       // Unchecked cast where the caller chooses T, so a wrong element type fails only when
       // elements are read; returns null if no role list was stored.
       return  (List<T>) bundleData.get(BUNDLE_ROLE);
    }

    /**
     * 清楚保存的数据
     */
    public void clearExtra(){
        bundleData.clear();
    }

    public void setBundleData(ArrayMap<String, Object> bundleData) {
        // Replaces the backing map with the caller's instance, so later puts, removes and clears
        // act on that shared map.
        this.bundleData = bundleData;
    }

    public void removeExtra(String key){
        bundleData.remove(key);
    }

    public Set<String> keySet(){
        return bundleData.keySet();
    }

    public Object valueAt(int index){
        // The index follows ArrayMap's own ordering, not insertion order, and must lie in 0 to
        // size()-1.
        return bundleData.valueAt(index);
    }

    public Collection<Object> values(){
        return bundleData.values();
    }

    public <T> T get(String key){
        // Unchecked cast chosen by the caller; a mismatched type fails at the caller's assignment,
        // and a missing key yields null.
        return (T) bundleData.get(key);
    }
    public int size(){
        return bundleData.size();
    }


}
