/*
 * Fills fields marked with InjectView by looking up views by id. from fixes the lookup source
 * once, from the target's type: an Activity (or a fragment's Activity at that moment), a View, or
 * a Dialog. inject walks the target class's declared fields and resolves each annotated one with
 * findViewById. It casts the view to the field's type and assigns it, throwing when a view is
 * missing.
 */
package com.tencent.gamehelper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class ViewInjector {
    /**
     * The constructor sets at most one of activity, view and dialog; all three stay null for a
     * fragment that has no Activity yet.
     */
    private final Activity activity;
	private final View view;
	private final Dialog dialog;
    private Object target;

	@SuppressLint("NewApi")
	private ViewInjector(Object object) {
        target = object;
		if (object instanceof Activity) {
			activity = (Activity) object;
			view = null;
			dialog = null;
		} else if (object instanceof Fragment) {
			Fragment fragment = (Fragment) object;
			// getActivity is read at construction, so the fragment must already be attached;
			// otherwise inject throws at the first annotated field.
			activity = fragment.getActivity();
			view = null;
			dialog = null;
		} else if (object instanceof View) {
			view = (View) object;
			activity = null;
			dialog = null;
		} else if (object instanceof android.app.Fragment) {
			android.app.Fragment fragment;
			// The framework Fragment class needs API 11, so older platforms are rejected before
			// the cast.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				throw new IllegalArgumentException(
						"Call fragment.getActivity() requires API level 11 but current min is "
								+ Build.VERSION.SDK_INT);
			}
			fragment = (android.app.Fragment) object;
			activity = fragment.getActivity();
			view = null;
			dialog = null;
		} else if(object instanceof Dialog) {
            dialog = (Dialog)object;
            activity = null;
            view = null;
        } else {
			throw new IllegalArgumentException(
					"object should be an instance of Activity,Fragment or View ");
		}
	}

	public static ViewInjector from(Object object) {
		return new ViewInjector(object);
	}
	
	/**
	 * 进行注入
	 */
	public void inject() {
        Class<?> clazz = target.getClass();
        // getDeclaredFields covers only fields declared on the runtime class itself, not inherited
        // ones.
        Field[] fields = clazz.getDeclaredFields();
        for(Field field : fields) {
            Annotation[] annotations = field.getAnnotations();
            for(Annotation annotation : annotations) {
                Class<? extends Annotation> type = annotation.annotationType();
                if(type.equals(InjectView.class)) {
                    try {
                        Class<?> fieldType = field.getType();
                        InjectView injectView = InjectView.class.cast(annotation);
                        // value takes priority; id is used only when value is 0, and when both are
                        // 0 the lookup uses id 0.
                        int id = injectView.value() != 0 ? injectView.value() : injectView.id();
                        field.setAccessible(true);
                        Object val = null;
                        if(activity != null) {
                            // cast throws ClassCastException when the view is not of the field's
                            // type; it is not caught here and ends inject early.
                            val = fieldType.cast(activity.findViewById(id));
                        } else if(view != null) {
                            val = fieldType.cast(view.findViewById(id));
                        } else if(dialog != null) {
                            val = fieldType.cast(dialog.findViewById(id));
                        }
                        // A null result, from a missing view or from having no source, becomes an
                        // IllegalStateException naming the id and the field.
                        if(val == null) {
                            throw new IllegalStateException("findViewById(" + id + ") gave null for " + field + ",cann't inject ");
                        }
                        field.set(target, val);
                        // Accessibility is reset after each assignment.
                        field.setAccessible(false);
                    } catch(IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
	}
}
