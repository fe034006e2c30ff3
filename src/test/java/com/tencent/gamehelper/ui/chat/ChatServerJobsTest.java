package com.tencent.gamehelper.ui.chat;

import static com.tencent.gamehelper.netscene.NetResult.nextStarted;
import static com.tencent.gamehelper.netscene.NetResult.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.netscene.NetSceneRemoveCommonRole;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.main.MainActivity;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * From the start (account 10001, role Ming 30001 bound on the server), chats whose other side is a second client of the
 * backend stand-in: its /game/sendmessage is relayed to this account in the form of the chat it lands in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    /** The main screen from the start with Ming bound, on its chat tab's message list, the long connection open. */
    private MainActivity start() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        SceneCenter.getInstance().send(new NetSceneRemoveCommonRole(20001, 30001L, "10001", "Ming", 1, 1, 12, "30"));
        sent("/game/setroleadd");
        Intent start = NetResult.startSignedIn();
        AccountMgr.getInstance().setCurrentGame(20001, false);
        // no chats yet (the stored data outlives other tests; the stand-in's message ids start again each run)
        MsgStorage.getInstance().delAll();
        SessionStorage.getInstance().delAll();
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = screen.get();
        NetResult.waitFor(() -> main.getTabGroup().getChildAt(1) != null && main.getTabGroup().getChildAt(1).getTag() != null);
        main.getTabGroup().getChildAt(1).performClick();
        if (!Backend.longConnection().users().contains("10001")) {
            Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        }
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        return main;
    }

    /** What the friend's client posts: a text from its user's role to Ming's role. */
    static void friendSends(long userId, long roleId, String text) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(Backend.server().getAddress() + "/game/sendmessage").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("userId=" + userId + "&fromRoleId=" + roleId + "&toRoleId=30001&message="
                + URLEncoder.encode(text, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        post.getInputStream().close();
    }

    /** The message list's row of the session with userId, once listed under name. */
    private static View sessionRow(MainActivity main, long userId, String name) {
        View[] found = new View[1];
        NetResult.waitFor(() -> {
            ListView list = main.findViewById(R.id.chat_list_view);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                Session session = (Session) row.getTag(R.id.session);
                if (session != null && session.f_roleId == userId
                        && name.equals(((TextView) row.findViewById(R.id.share_tv_name)).getText().toString())) found[0] = row;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The texts of the chat's message rows, oldest first. */
    private static List<String> texts(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMsgItem && ((ChatMsgItem) item).msgInfo != null && ((ChatMsgItem) item).msgInfo.f_type == 0) {
                shown.add(((ChatMsgItem) item).msgInfo.f_content);
            }
        }
        return shown;
    }

    /**
     * Hong's and Bai's first messages list their users' sessions under their names; Hong's row opens the chat with
     * 小红, where Ming's answer goes to her user and her reply, relayed while the chat is open, shows after it.
     */
    @Test
    public void friendsReplyShowsInTheOpenChat() throws Exception {
        MainActivity main = start();
        friendSends(10002, 40001, "今晚开黑吗");
        friendSends(10004, 40004, "带我一个");
        sessionRow(main, 10004, "小白");
        sessionRow(main, 10002, "小红").performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted()).setup().get();
        ((EditText) chat.findViewById(R.id.chat_msg_input)).setText("九点见");
        chat.findViewById(R.id.chat_action_send).performClick();
        String[] answer = new String[1];
        NetResult.waitFor(() -> (answer[0] = Backend.server().getRequests().stream().filter(r -> r.contains("message=九点见")).findFirst().orElse(null)) != null);
        assertTrue(answer[0], answer[0].contains("toUserId=10002"));
        friendSends(10002, 40001, "收到，九点见");
        ListView list = chat.findViewById(R.id.listview);
        NetResult.waitFor(() -> texts(list).equals(java.util.Arrays.asList("今晚开黑吗", "九点见", "收到，九点见")));
    }

    /** A chat of twelve messages shows ten; scrolled to the top, it loads the two before them. */
    @Test
    public void scrollingToTheTopLoadsOlderMessages() throws Exception {
        MainActivity main = start();
        for (int i = 1; i <= 12; i++) friendSends(10002, 40001, "第" + i + "条");
        sessionRow(main, 10002, "小红").performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted()).setup().get();
        ListView list = chat.findViewById(R.id.listview);
        NetResult.waitFor(() -> texts(list).size() == 10);
        list.setSelection(0);
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return texts(list).size() == 12;
        });
    }
}
