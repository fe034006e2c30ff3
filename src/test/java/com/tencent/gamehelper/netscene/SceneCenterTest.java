package com.tencent.gamehelper.netscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.start.Backend;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SceneCenterTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start(RuntimeEnvironment.getApplication());
        NetResult.signIn();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** The update check goes to the stand-in and its reply reaches the listener on the net looper. */
    @Test
    public void sceneIsSentParsedAndHandedToListener() throws Exception {
        NetResult result = new NetResult();
        AppUpdateScene scene = new AppUpdateScene("test");
        scene.setListener(result);
        SceneCenter.getInstance().send(scene);
        result.await(1);

        assertEquals(0, result.codes.get(0)[0]);
        assertEquals(0, result.codes.get(0)[1]);
        assertSame(DeviceInfo.getInstance().getNetLooper(), result.loopers.get(0));
        assertTrue(NetResult.request(server, "/app/checkupdate").contains("from=test"));
    }

    /** After the app's sign-in a scene's request carries the account the login answer saved. */
    @Test
    public void requestAfterSignInCarriesTheAccount() throws Exception {
        NetResult.startSignedIn();
        NetResult result = new NetResult();
        AppUpdateScene scene = new AppUpdateScene("signedIn");
        scene.setListener(result);
        SceneCenter.getInstance().send(scene);
        result.await(1);

        String request = NetResult.request(server, "/app/checkupdate");
        assertTrue(request.matches(".*[{ ]userId=10001[,}].*") && request.matches(".*[{ ]token=stand-in-token[,}].*"));
    }

    /** A caching scene gets its stored reply first, then the live result (here a failure). */
    @Test
    public void cachedResponseComesFirst() {
        NetResult first = new NetResult();
        SquareTagsScene scene = new SquareTagsScene(20001);
        scene.setListener(first);
        SceneCenter.getInstance().send(scene);
        first.await(1);

        Backend.stop();
        NetResult second = new NetResult();
        SquareTagsScene again = new SquareTagsScene(20001);
        again.setListener(second);
        SceneCenter.getInstance().send(again);
        second.await(2);

        assertEquals(0, second.codes.get(0)[0]);
        assertEquals(2, second.replies.get(0).optJSONObject("data").optJSONArray("list").length());
        assertEquals(-1, second.codes.get(1)[0]);
    }

    @Test
    public void noNetworkGivesNoNetworkResult() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        NetResult result = new NetResult();
        AppUpdateScene scene = new AppUpdateScene("test");
        scene.setListener(result);
        SceneCenter.getInstance().send(scene);
        result.await(1);

        assertEquals(-2, result.codes.get(0)[0]);
        assertEquals(-1, result.codes.get(0)[1]);
        assertEquals("", NetResult.request(server, "/app/checkupdate"));
    }

    /** A reply that is not 200 reaches the listener as (-1, status). */
    @Test
    public void httpErrorGivesFailure() {
        NetResult result = new NetResult();
        BaseNetScene scene = new BaseNetScene() {
            @Override
            protected String getCmdPath() {
                return "/files/missing";
            }

            @Override
            protected Map<String, Object> getParams() {
                return null;
            }

            @Override
            protected int parseResult(int errType, int errCode, String errMsg, JSONObject data) {
                return 0;
            }
        };
        scene.setListener(result);
        SceneCenter.getInstance().send(scene);
        result.await(1);

        assertEquals(-1, result.codes.get(0)[0]);
        assertEquals(404, result.codes.get(0)[1]);
    }

    /**
     * A scene whose request throws (the search's comment counts with no comment domain: "Target host
     * is null") ends in its listener's error, and requests sent after it still go out.
     */
    @Test
    public void throwingSceneEndsInErrorAndLaterRequestsGoOut() {
        NetResult counts = new NetResult();
        CommentAmountScene scene = new CommentAmountScene(java.util.Arrays.asList("7", "9"), 1, "");
        scene.setListener(counts);
        SceneCenter.getInstance().send(scene);
        counts.await(1);
        assertEquals(-1, counts.codes.get(0)[0]);

        NetResult later = new NetResult();
        for (int i = 0; i < 5; i++) {
            AppUpdateScene update = new AppUpdateScene("later" + i);
            update.setListener(later);
            SceneCenter.getInstance().send(update);
        }
        later.await(5);
        assertTrue(NetResult.request(server, "/app/checkupdate").contains("from=later"));
    }

    /** The common params go with every request; a scene's own value is kept. */
    @Test
    public void commonParamsKeepSceneValues() {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("userId", "own");
        new AppUpdateScene("x").fillCommonParams(params);
        assertEquals("own", params.get("userId"));
        assertTrue(params.containsKey("cGameId"));
        assertTrue(params.containsKey("cClientVersionCode"));
    }
}
