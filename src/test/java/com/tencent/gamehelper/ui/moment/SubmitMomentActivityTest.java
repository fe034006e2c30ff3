package com.tencent.gamehelper.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.moment.section.ContentPhotoView;
import com.tencent.gamehelper.ui.moment.section.ContentVideoView;
import com.tencent.gamehelper.video.PlayerView;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A share into the editor becomes link mode with the payload's button moved under "button". */
@RunWith(RobolectricTestRunner.class)
public class SubmitMomentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shareExtrasSwitchToLinkMode() throws Exception {
        Bundle payload = new Bundle();
        payload.putString("momentButton", "{\"type\":1}");
        payload.putString("url", "http://127.0.0.1/news/1");
        Intent intent = new Intent();
        SubmitMomentActivity.putShareExtras(intent, "Patch notes", "/sdcard/icon.png", payload);

        assertEquals(1, intent.getIntExtra("PUBLISH_MODE", 0));
        JSONObject data = new JSONObject(intent.getStringExtra("publishData"));
        assertEquals("Patch notes", data.getString("summary"));
        assertEquals("/sdcard/icon.png", data.getString("icon"));
        assertEquals("{\"type\":1}", data.getString("button"));
        assertEquals("http://127.0.0.1/news/1", data.getString("url"));
        assertFalse(data.has("momentButton"));
    }

    @Before
    public void setUp() {
        Backend.start(app);
        MomentScreensTest.signInWithGame();
    }

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private File file(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private String posted(SubmitMomentActivity activity) {
        activity.findViewById(R.id.funcation).performClick();
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/moment/add").isEmpty());
        return NetResult.request(Backend.server(), "/moment/add");
    }

    /** From the friend feed: no picture is refused; a picked one is uploaded, posted and drawn back in the feed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureMomentNeedsAPictureThenPosts() throws Exception {
        // the friend feed (a home button naming no friend): its create button opens the composer
        com.tencent.gamehelper.jump.ActionRouter.dispatch(Robolectric.buildActivity(Activity.class).setup().get(), MomentScreensTest.signInWithGame(),
                new com.tencent.gamehelper.entity.ButtonInfo(new JSONObject().put("type", 10005).put("uri", MomentMainActivity.class.getName()).put("param", new JSONObject())));
        MomentMainActivity feed = Robolectric.buildActivity(MomentMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        feed.findViewById(R.id.moment_create_float).performClick();
        SubmitMomentActivity activity = Robolectric.buildActivity(SubmitMomentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.moment_et_content)).setText("五连胜");
        activity.findViewById(R.id.funcation).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("必须选择一张图片！", ShadowToast.getTextOfLatestToast());

        ArrayList<ImgUri> picked = new ArrayList<>();
        picked.add(new ImgUri("1", file("pick.jpg").getPath()));
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT", picked));
        String posted = posted(activity);
        assertTrue(posted, posted.contains("text=五连胜") && posted.contains(".jpg"));

        // back in the feed, the moment shows with its picture
        NetResult.waitFor(activity::isFinishing);
        View[] photo = new View[1];
        NetResult.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // the feed once refreshed: the new moment first
            return (photo[0] = find(feed.getWindow().getDecorView(), ContentPhotoView.class)) != null
                    && "五连胜".equals(((TextView) photo[0].findViewById(R.id.textView_content)).getText().toString());
        });
        ViewGroup cells = photo[0].findViewById(R.id.pic_content);
        assertEquals(1, cells.getChildCount());
        // the image loader draws the posted (red) picture in its cell
        NetResult.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ((ImageView) cells.getChildAt(0)).getDrawable() instanceof BitmapDrawable;
        });
        int pixel = ((BitmapDrawable) ((ImageView) cells.getChildAt(0)).getDrawable()).getBitmap().getPixel(4, 4);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    /** Pictures handed in with the intent stay once in the grid when the composer is recreated (rotation). */
    @Test
    public void givenPicturesStayOnceWhenRecreated() throws Exception {
        Intent intent = new Intent(app, SubmitMomentActivity.class).putExtra("PUBLISH_MODE", 0)
                .putExtra("publishData", new JSONObject().put("images", new org.json.JSONArray().put(file("given.jpg").getPath())).toString());
        ActivityController<SubmitMomentActivity> screen = Robolectric.buildActivity(SubmitMomentActivity.class, intent).setup();
        screen.recreate();
        // the picture and the add cell
        assertEquals(2, ((GridView) screen.get().findViewById(R.id.pic_grid_view)).getAdapter().getCount());
        screen.destroy();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The address of a file the posted moment's content names under key, which must exist. */
    private static File posted(String posted, String key) {
        int at = posted.indexOf("\"" + key + "\":\"") + key.length() + 4;
        File file = new File(java.net.URI.create(posted.substring(at, posted.indexOf('"', at)).replace("\\/", "/")));
        assertTrue(posted, file.isFile());
        return file;
    }

    /**
     * From the start, 动态's friend feed: the composer's add button offers 摄像 (the server's moment config allows
     * videos); the recorder's clip is uploaded with the server's signature for the user, posted as a video moment
     * whose video and cover are kept, and played from the feed.
     */
    @Test
    public void recordedVideoIsUploadedAndPosted() throws Exception {
        // 小明's role bound before (the role bind screen's request), which the start fetches
        NetResult.bindMingsRole();
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        MainActivity main = mainScreen.get();
        NetResult.waitFor(() -> main.getTabGroup().getChildAt(3) != null && main.getTabGroup().getChildAt(3).getTag() != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened itself
        }
        main.getTabGroup().getChildAt(3).performClick();
        NetResult.waitFor(() -> main.findViewById(R.id.moment_create_float) != null && main.findViewById(R.id.moment_create_float).isShown());
        // the start's roles in: the add button asks for a bound role of the game
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(20001));
        main.findViewById(R.id.moment_create_float).performClick();
        SubmitMomentActivity activity = Robolectric.buildActivity(SubmitMomentActivity.class, NetResult.nextStarted(SubmitMomentActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.moment_et_content)).setText("五连胜");
        // camera and microphone allowed, the add button's sheet: 摄像 opens the recorder, whose clip comes back
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        GridView grid = activity.findViewById(R.id.pic_grid_view);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.add_img).performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_top_container);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            TextView item = sheet.getChildAt(i).findViewById(R.id.item_title);
            if ("摄像".contentEquals(item.getText())) item.performClick();
        }
        Intent recorder = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.tencent.gamehelper.ui.moment.video.MomentVideoActivity.class.getName(), recorder.getComponent().getClassName());
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("moment_video_path", file("clip.mp4").getPath())
                .putExtra("moment_cover_path", file("clip.jpg").getPath()).putExtra("moment_video_duration", 5L));
        String posted = posted(activity);
        assertTrue(NetResult.request(Backend.server(), "/moment/videouploadsign").contains("userId=10001"));
        assertTrue(posted, posted.contains("\"duration\":5"));
        File video = posted(posted, "originalUrl");
        assertEquals(file("clip.mp4").length(), video.length());
        posted(posted, "thumb");

        // the feed shows it, and its start button plays the uploaded video (on Wi-Fi: no mobile-data prompt)
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        View[] card = new View[1];
        NetResult.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return (card[0] = find(main.getWindow().getDecorView(), ContentVideoView.class)) != null;
        });
        card[0].findViewById(R.id.video_start).performClick();
        PlayerView player = card[0].findViewById(R.id.video_view);
        createSurfaces(player);
        NetResult.waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return player.isPlaying();
        });
        assertEquals(video, new File(java.net.URI.create(player.getConfig().f_playUrl)));
        mainScreen.pause().stop().destroy();
    }

    /** What the display does on a device: the player's surfaces are created. */
    public static void createSurfaces(View view) {
        if (view instanceof com.tencent.qqlive.mediaplayer.renderview.SurfaceRenderView) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }
}
