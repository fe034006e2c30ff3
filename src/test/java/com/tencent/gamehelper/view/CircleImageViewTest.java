package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The round avatar on the main screen's news tab: the user's picture cut to a circle; a tap opens the side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** A file:// picture of one colour, as the image loader takes it. */
    public static String picture(int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    /** The view laid out and drawn at size w x h. */
    public static Bitmap draw(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    @Test
    public void newsTabAvatarIsRoundAndATapOpensTheSideMenu() throws Exception {
        Backend.start(app);
        Intent main = NetResult.startSignedIn();
        GameItem game = GameStorage.getInstance().getItemByGameId(20001);
        game.f_menu = true;
        game.f_menuConfig = "[{\"buttonId\": 1, \"type\": 10002, \"name\": \"资讯\"}, {\"buttonId\": 2, \"type\": 10011, \"name\": \"聊天\"}]";
        GameStorage.getInstance().addOrUpdate(game);
        AppContact me = AppContactManager.getInstance().getMySelfContact();
        me.f_avatar = picture(Color.RED);
        AppContactStorage.getInstance().addOrUpdate(me, false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        CircleImageView avatar = (CircleImageView) activity.findViewById(R.id.tgt_id_small_avatar);
        NetResult.waitFor(() -> draw(avatar, 40, 40).getPixel(20, 20) == Color.RED);
        assertEquals(0, Color.alpha(draw(avatar, 40, 40).getPixel(1, 1)));

        avatar.performClick();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        draw(activity.getWindow().getDecorView(), 480, 800); // the menu slides in as the screen is drawn
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }
}
