/*
 * Reads and writes fields by name via reflection with access checks off, and walks an object's
 * class chain to find an ancestor by simple name. Failures are printed and swallowed, so callers
 * get a skipped write or a null result rather than an exception.
 */
package com.tencent.skin;

import android.text.TextUtils;

import com.tencent.common.log.TLog;

import java.lang.reflect.Field;

/**
 * 反射类工具
 */

public class ReflectHelper {

    /**
     * 设置属性
     */
    public static void setField(Object object, String name, Object value) {
        if(object == null || TextUtils.isEmpty(name)) {
            return;
        }

        TLog.d("sam|ReflectHelper", "setField:"+object.getClass().getName()+" fieldName:"+name);
        try {
            // getDeclaredField sees only fields declared on the runtime class itself, so an
            // inherited field throws here and the write is skipped.
            Field declaredField = object.getClass().getDeclaredField(name);
            declaredField.setAccessible(true);
            declaredField.set(object, value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取属性
     */
    public static Object getField(Object object, Class<?> clazz, String name) {
        if(object == null || TextUtils.isEmpty(name)) {
            return null;
        }
        // A passed ancestor, such as one from findSuperclass, reaches fields that the runtime
        // class only inherits.
        if (clazz == null) {
            clazz = object.getClass();
        }

        try {
            Field declaredField = clazz.getDeclaredField(name);
            declaredField.setAccessible(true);
            return declaredField.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null here means bad input, a failed lookup, or a field that really holds null.
        return null;
    }

    /**
     * 找到对应超类
     */
    public static Class<?> findSuperclass(Object object, String clazz) {
        if(object == null || TextUtils.isEmpty(clazz)) {
            TLog.e("sam|ReflectHelper", "getSuperclass err");
            return null;
        }

        TLog.d("sam|ReflectHelper", "getSuperclass:"+object.getClass().getName()+" className:"+clazz);
        Class<?> superClass = object.getClass();
        do {
            // Names are compared from the runtime class upward, so the nearest match wins; a
            // SkinButton searched for "AppCompatButton" matches on the second pass.
            if (superClass.getSimpleName().equals(clazz)) {
                return superClass;
            }
            superClass = superClass.getSuperclass();
        } while (superClass != null);
        return null;
    }
}
