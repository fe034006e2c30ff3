package com.tencent.gamehelper.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: starts the backend stand-in on 127.0.0.1 before the application (made lazily, so the
 * application's own start already asks the stand-in), points the app's host setting at it, launches
 * the manifest's MAIN/LAUNCHER activity under Robolectric, prints the on-screen texts and the view
 * tree and writes a screenshot. Not part of the normal test run (excluded in
 * surefire); README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the manifest's application itself: Robolectric makes a test application before the test starts
@Config(qualifiers = "w360dp-h640dp-hdpi", application = com.tencent.gamehelper.GameHelperApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launch {

    /** The start command's entry: runs {@link #start()} under Robolectric once the app is built. */
    public static void main(String[] args) {
        try {
            Class.forName("com.tencent.gamehelper.GameHelperApplication");
        } catch (ClassNotFoundException e) {
            System.out.println("=== the app's own code does not compile yet: its Application is not in the"
                    + " build (see the pom's excludes and README)");
            return;
        }
        org.junit.runner.Result result = org.junit.runner.JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Backend touches the app's own classes, so it builds only with them: reached by name
        Class<?> backend = Class.forName("com.tencent.gamehelper.start.Backend");
        backend.getMethod("start", Context.class).invoke(null, (Object) null);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        backend.getMethod("start", Context.class).invoke(null, context);
        try {
            System.out.println("=== launching " + cls.getName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            ShadowLooper.idleMainLooper();
            Activity activity = controller.get();

            System.out.println("=== visible texts");
            System.out.print(Screens.texts(activity.getWindow().getDecorView()));
            System.out.println("=== view tree");
            System.out.print(Screens.dump(activity.getWindow().getDecorView()));

            File out = new File(System.getProperty("launch.screenshot", "target/screenshots/launch.png"));
            try {
                Screens.screenshot(activity, out);
                System.out.println("=== screenshot " + out.getAbsolutePath());
            } catch (Throwable t) {
                System.out.println("=== no screenshot: " + t);
            }
            // the welcome flow goes on by itself: the screen or request it opened
            Intent next = org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity();
            System.out.println("=== next screen: " + (next == null ? "none" : next));
            controller.pause().stop().destroy();
        } finally {
            backend.getMethod("stop").invoke(null);
        }
    }
}
