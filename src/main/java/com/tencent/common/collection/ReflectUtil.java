/*
 * Reflection helpers that load classes by name, find fields declared anywhere in a class
 * hierarchy, read static field values and read Android system properties through the hidden
 * SystemProperties.get method. Most failures are logged or printed and turn into null or an empty
 * string rather than exceptions.
 */
package com.tencent.common.collection;

import android.text.TextUtils;

import com.tencent.common.log.TLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static Class<?> forName(String className) {
        Class cl = null;
        // A null or empty name returns null without logging.
        if(!TextUtils.isEmpty(className)) {
            try {
                cl = Class.forName(className);
            } catch (Exception e) {
                TLog.e("ReflectUtil","",e);
            }
        }

        return cl;
    }

    public static Field findField(Class clazz, String fieldName) {
        Field field = null;

        // Walks from the class up through its superclasses, using getDeclaredField so private
        // fields count; returns the first match, or null once the top of the hierarchy is passed
        // or clazz was null.
        while(true) {
            if(clazz != null) {
                try {
                    field = clazz.getDeclaredField(fieldName);
                    break;
                } catch (NoSuchFieldException e) {
                    ;
                } catch (SecurityException e) {
                    ;
                }

                clazz = clazz.getSuperclass();
                continue;
            }

            return field;
        }

        return field;
    }

    public static String getSystemProperty(String propName) {
        String sysVirNo = "";

        try {
            Class systemPropertiesClass = forName("android.os.SystemProperties");
            if(systemPropertiesClass == null) {
                return sysVirNo;
            } else {
                Method systemProperties_getMethod = systemPropertiesClass.getMethod("get", new Class[]{String.class, String.class});
                systemProperties_getMethod.setAccessible(true);
                // Passing unknown as the default lets a missing property be detected; both a
                // missing property and one literally set to unknown come back as an empty string.
                sysVirNo = (String)systemProperties_getMethod.invoke(null, new Object[]{propName, "unknown"});
                return sysVirNo != null && !"unknown".equals(sysVirNo)?sysVirNo:"";
            }
        } catch (Exception e) {
            TLog.e("ReflectUtil","",e);
            return sysVirNo;
        }
    }

    public static Object getStaticFieldValue(Class<?> c, String fieldName) {
        Object value = null;

        Field field;
        try {
            field = findField(c, fieldName);
            if(field != null) {
                // A null receiver works only for static fields; the field is made accessible
                // so that a private one can be read too.
                field.setAccessible(true);
                value = field.get(null);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return value;
    }
}
