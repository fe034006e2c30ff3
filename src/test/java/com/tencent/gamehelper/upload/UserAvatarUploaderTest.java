package com.tencent.gamehelper.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.account.RoleBindFromStartTest;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.clipimage.ClipImageActivity;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.ui.personhomepage.PrivateInfoActivity;
import com.tencent.gamehelper.ui.personhomepage.view.HeadIconGridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** The avatar picked and clipped on the private info screen is posted and comes back in the avatar list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAvatarUploaderTest {
    private BackendServer server;
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() {
        server = Backend.start(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The user taps the add button of the avatar grid (its last cell). */
    private static void tapAdd(PrivateInfoActivity screen) {
        ViewGroup grid = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.headicon_view)).getChildAt(0);
        tap(grid, grid.getChildAt(grid.getChildCount() - 1));
    }

    private static void tap(ViewGroup grid, View add) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, add.getLeft() + 1, add.getTop() + 1, 0));
        }
    }

    @After
    public void tearDown() {
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        Backend.stop();
    }

    /**
     * From the start: the drawer's edit button, the avatar grid's add button, 从手机相册选择, a picture picked and clipped,
     * twice; each clipped file is posted and the grid shows it beside the add button, newest first. The older one dragged
     * to the front is kept first. Tapped, it opens in the pager, whose 删除 (confirmed) deletes it: the grid holds the other.
     */
    @Test
    public void avatarPickedAndClippedFromTheStartShowsInTheList() throws Exception {
        MainActivity main = (mainScreen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup()).get();
        RoleBindFromStartTest.idle();
        main.findViewById(R.id.iv_info_edit).performClick();
        PrivateInfoActivity screen = RoleBindFromStartTest.open(PrivateInfoActivity.class);
        ViewGroup grid = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.headicon_view)).getChildAt(0);
        String clipped = null;
        // a red picture, then a blue one
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar" + color + ".jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            int before = grid.getChildCount();
            tapAdd(screen);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择");
            Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("imgUri", picture.getPath()));
            Intent clipping = shadowOf(screen).getNextStartedActivityForResult().intent;
            ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, clipping).setup().get();
            clip.findViewById(R.id.clip_image_ok_btn).performClick();
            clipped = clipped != null ? clipped : shadowOf(clip).getResultIntent().getStringExtra("KEY_CROP_IMAGE_RESULT_PATH");
            assertTrue(clipped, clipped.matches(".*/tgt_clip_[0-9_]+\\.jpg"));
            shadowOf(screen).receiveResult(clipping, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

            String upload = NetResult.sent("/user/addavatar");
            assertTrue(upload.contains("file=(file)") && upload.contains("userId=10001,"));
            NetResult.waitFor(() -> server.getRequests().lastIndexOf(upload) < lastIndex(server, "/user/avatars") && grid.getChildCount() == before + 1);
        }
        String red = AppContactManager.getInstance().getAppContactAvatars(10001L).getJSONObject(1).getString("smallUrl");
        // the red avatar's address serves the clipped picture posted
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(clipped).toPath()), served(red));

        // the red one dragged before the blue one is kept first
        View second = grid.getChildAt(1), first = grid.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        second.getLocationOnScreen(at);
        // the grid finds the pressed cell by the press's place on the screen
        MotionEvent press = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0);
        int[] gridAt = new int[2];
        grid.getLocationOnScreen(gridAt);
        press.offsetLocation(-gridAt[0], -gridAt[1]);
        grid.dispatchTouchEvent(press);
        grid.performLongClick();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, first.getLeft() + 1, first.getTop() + 1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, first.getLeft() + 1, first.getTop() + 1, 0));
        assertTrue(NetResult.sent("/user/adjustavatar").contains("avatars=" + red + ","));
        NetResult.waitFor(() -> red.equals(AppContactManager.getInstance().getAppContactAvatars(10001L).optJSONObject(0).optString("smallUrl")));

        // the grid reloaded from the stored order (new cells), red first: the tapped cell's index is that of the stored list
        NetResult.waitFor(() -> grid.getChildAt(0) != second && red.equals(((HeadIconGridView.HeadIconItem) grid.getChildAt(0).getTag()).smallUrl));
        tap(grid, grid.getChildAt(0));
        HeadPagerActivity pager = Robolectric.buildActivity(HeadPagerActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        pager.findViewById(R.id.button_edit).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(NetResult.sent("/user/delavatar").contains("avatar=" + red));
        // the blue one is left beside the add button
        NetResult.waitFor(() -> grid.getChildCount() == 2);
    }

    /**
     * From the start, with 王者荣耀's role Ming bound: the drawer's edit button, Ming's icon in the role list, 从手机相册选择,
     * a picture picked and clipped: it is posted for the role, whose icon then serves it; the next start brings it back.
     */
    @Test
    public void roleIconPickedAndClippedFromTheStartIsKept() throws Exception {
        NetResult.signIn();
        NetResult.bindMingsRole();
        MainActivity main = (mainScreen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup()).get();
        RoleBindFromStartTest.idle();
        main.findViewById(R.id.iv_info_edit).performClick();
        PrivateInfoActivity screen = RoleBindFromStartTest.open(PrivateInfoActivity.class);
        android.widget.ListView roles = screen.findViewById(R.id.role_list);
        NetResult.waitFor(() -> roles.getChildCount() == 1);
        View icon = roles.getChildAt(0).findViewById(R.id.icon);
        // the icon has room on the screen to be tapped, before any picture is set
        assertTrue(com.tencent.gamehelper.start.Screens.onScreen(icon));
        icon.performClick();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "role-icon.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GREEN);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择");
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("imgUri", picture.getPath()));
        Intent clipping = shadowOf(screen).getNextStartedActivityForResult().intent;
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, clipping).setup().get();
        clip.findViewById(R.id.clip_image_ok_btn).performClick();
        String clipped = shadowOf(clip).getResultIntent().getStringExtra("KEY_CROP_IMAGE_RESULT_PATH");
        shadowOf(screen).receiveResult(clipping, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        String upload = NetResult.sent("/game/addroleavatar");
        assertTrue(upload, upload.contains("roleId=30001") && upload.contains("file=(file)"));
        // the role's card, asked again, gives the icon, whose address serves the clipped picture
        com.tencent.gamehelper.manager.RoleManager roleManager = com.tencent.gamehelper.manager.RoleManager.getInstance();
        NetResult.waitFor(() -> !roleManager.getRoleByRoleId(30001L).f_roleIcon.isEmpty());
        String url = roleManager.getRoleByRoleId(30001L).f_roleIcon;
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(clipped).toPath()), served(url));

        // the next start (the icon gone from the phone) has it again from the server
        mainScreen.pause().stop().destroy();
        com.tencent.gamehelper.model.Role ming = roleManager.getRoleByRoleId(30001L);
        ming.f_roleIcon = "";
        com.tencent.gamehelper.storage.RoleStorage.getInstance().addOrUpdate(ming);
        mainScreen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        NetResult.waitFor(() -> url.equals(roleManager.getRoleByRoleId(30001L).f_roleIcon));
    }

    private static int lastIndex(BackendServer server, String path) {
        java.util.List<String> requests = server.getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) if (requests.get(i).startsWith(path + "?")) return i;
        return -1;
    }

    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    private static byte[] served(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A web page's picture (as WebViewFragment's picture upload posts it) is kept at the address answered. */
    @Test
    public void webPagePictureIsKeptAtTheAddressAnswered() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        java.nio.file.Files.write(picture.toPath(), bytes);
        org.json.JSONObject[] answer = new org.json.JSONObject[1];
        BangbangImageUploader uploader = new BangbangImageUploader(RuntimeEnvironment.getApplication(), picture.getPath());
        uploader.setListener(new UploadCallback() {
            @Override public void onSuccess() {
            }

            @Override public void onResponse(org.json.JSONObject response) {
                answer[0] = response;
            }

            @Override public void onFailure() {
            }
        });
        uploader.upload();
        NetResult.waitFor(() -> answer[0] != null);
        assertArrayEquals(bytes, served(answer[0].getString("data")));
    }

    @Test
    public void cancelledCropUploadsNothing() throws Exception {
        NetResult.signIn();
        PrivateInfoActivity screen = Robolectric.buildActivity(PrivateInfoActivity.class).setup().get();
        tapAdd(screen);
        screen.onActivityResult(10003, Activity.RESULT_CANCELED, null);
        Thread.sleep(300);
        NetResult.waitFor(() -> true);
        assertEquals("", NetResult.request(server, "/user/addavatar"));
    }
}
