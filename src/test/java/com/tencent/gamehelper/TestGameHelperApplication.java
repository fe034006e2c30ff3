package com.tencent.gamehelper;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.ui.main.GameMenuManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;

import org.robolectric.TestLifecycleApplication;

/**
 * Robolectric runs every test with this subclass of the app's application (found by its "Test"
 * prefix). All tests share one process and its singletons, so after each test this does what
 * closing the test's screens would: listeners of screens that the test did not destroy (and of
 * presenters that hold them) are dropped from EventCenter, the managers' own stay;
 * GameMenuManager forgets the fragments of the test's MainActivity, as MainActivity.onDestroy
 * does; no game screen counts as open; the QQ sign-in manager is made anew for the next
 * test's application; and the stored games are dropped.
 */
public class TestGameHelperApplication extends GameHelperApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void afterTest(Method method) {
        try {
            Field listeners = EventCenter.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            Map<?, ? extends Set<?>> map = (Map<?, ? extends Set<?>>) listeners.get(EventCenter.getInstance());
            synchronized (map) {
                for (Set<?> set : map.values()) {
                    set.removeIf(TestGameHelperApplication::ofAScreen);
                }
            }
            Field instance = GameMenuManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // as BaseActivity.onDestroy does for a game screen left open
            BaseActivity.sPX5GameActivityLaunch = false;
            // the sign-in manager's helper holds this test's application; the next test's is new
            Field wtlogin = com.tencent.gamehelper.ui.login.WtloginManager.class.getDeclaredField("instance");
            wtlogin.setAccessible(true);
            wtlogin.set(null, null);
            // the games the test's sign-in stored and followed go with it, as with a new install
            try {
                com.tencent.gamehelper.storage.GameStorage.getInstance().delAll();
            } catch (RuntimeException e) {
                // no account's storage open
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A screen, a view or dialog, an inner class of one, or a presenter that holds one; the
     * managers' own listeners stay.
     */
    private static boolean ofAScreen(Object listener) {
        for (Object o = listener; o != null; o = outer(o)) {
            if (isScreen(o)) {
                return true;
            }
        }
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                    try {
                        field.setAccessible(true);
                        if (isScreen(field.get(listener))) {
                            return true;
                        }
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        // a field that cannot be read holds no screen of the app
                    }
                }
            }
        }
        return false;
    }

    private static boolean isScreen(Object o) {
        return o instanceof Activity || o instanceof Fragment || o instanceof android.app.Fragment
                || o instanceof View || o instanceof Dialog;
    }

    private static Object outer(Object inner) {
        try {
            Field field = inner.getClass().getDeclaredField("this$0");
            field.setAccessible(true);
            return field.get(inner);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
