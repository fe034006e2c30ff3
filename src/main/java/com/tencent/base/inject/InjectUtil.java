/*
 * Binds views to an object by reflection. injectViews first sets click handlers for @OnClick
 * methods, then fills @InjectView fields by looking up their ids under the root view.
 * getClassAnnotationValue reads the layout id from @ContentView. A failure on one member is logged
 * and skipped, so the other fields and methods are still processed.
 */
package com.tencent.base.inject;

import android.app.Activity;
import android.view.View;

import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InjectUtil {

    public static int getClassAnnotationValue(Object object) {
        Class<? extends Object> clz = object.getClass();
        ContentView contentView = clz.getAnnotation(ContentView.class);
        if (contentView != null)
            return contentView.value();
        else
            return 0;
    }

    /**
     * Click methods are taken only from the object's own class, while fields are filled for that
     * class and every superclass up to Object.
     */
    public static void injectViews(final Object object, View rootView) {
        injectClickListeners(object, object.getClass(), rootView);
        injectFields(object, object.getClass(), rootView);
        Class<?> superClass = object.getClass().getSuperclass();
        do {
            injectFields(object, superClass, rootView);
            superClass = superClass.getSuperclass();
        } while (superClass != null);
    }

    public static void injectViews(final Object object, Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        injectViews(object, rootView);
    }

    /**
     * value is used when nonzero, otherwise id. If no view with that id exists under the root, the
     * field is set to null.
     */
    public static void injectFields(final Object object, Class<?> clz, View rootView) {
        Field fields[] = clz.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    InjectView injectView = field.getAnnotation(InjectView.class);
                    if (injectView != null) {
                        field.set(object, rootView.findViewById(injectView.value() != 0 ? injectView.value() : injectView.id()));
                    }
                } catch (Exception ex) {
                    LogUtil.error("InjectUtil", "", ex);
                }
            }
        }
    }

    /**
     * Methods whose id matches no view are skipped. The annotated method is invoked with the
     * clicked view, so it must take a single View parameter.
     */
    public static void injectClickListeners(final Object object, Class<?> clz, View rootView) {
        Method methods[] = clz.getDeclaredMethods();
        if (methods != null && methods.length > 0) {
            for (final Method method : methods) {
                try {
                    method.setAccessible(true);
                    OnClick onClick = method.getAnnotation(OnClick.class);
                    if (onClick != null) {
                        View v = rootView.findViewById(onClick.value());
                        if (v != null) {
                            v.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Access and invocation errors are printed rather than
                                        // rethrown, so a failing handler does not crash the click.
                                        method.invoke(object, v);
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    LogUtil.error("InjectUtil", "", ex);
                }
            }
        }
    }
}
