package com.tencent.gamehelper.ui.chat;

import static com.tencent.gamehelper.netscene.NetResult.sent;
import static com.tencent.gamehelper.netscene.NetResult.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.chat.openblack.BattleDialog;
import com.tencent.gamehelper.ui.chat.openblack.OpenBlackSettingActivity;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.session.SessionFolderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat screens as the app reaches them, for account 10001 with role 30001 in game 20001 and the
 * known role 40001 (Hong), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;

    @Before
    public void setUp() {
        Backend.start(app);
        SignedIn.withRole();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // the groups and friends made here would show in later tests' lists (the storage outlives a test)
        RoleFriendShipStorage.getInstance().delAll();
        // and a chat switched to 消息免打扰 would raise no notification
        com.tencent.gamehelper.storage.ContactPropertiesStorage.getInstance().delAll();
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private static Contact contact(long roleId, String name) {
        Contact contact = new Contact();
        contact.f_roleId = roleId;
        contact.f_gameId = 20001;
        contact.f_roleName = name;
        ContactStorage.getInstance().addOrUpdate(contact, false);
        return contact;
    }

    private static RoleFriendShip ship(long roleId, int type) {
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_belongToRoleId = 30001L;
        ship.f_roleId = roleId;
        ship.f_type = type;
        RoleFriendShipStorage.getInstance().addOrUpdate(ship, false);
        return ship;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent privateChatIntent() {
        ChatActivity.startChatByContact(host, ContactManager.getInstance().getContact(40001L));
        return nextStarted(ChatActivity.class);
    }

    private ChatActivity privateChat() {
        return open(ChatActivity.class, privateChatIntent());
    }

    /** Opens the long connection and has the server push a message from the given role to role 30001. */
    private static void push(long from, String type, long messageId, String text, boolean notify, JSONArray links) throws Exception {
        push(new JSONObject().put("type", type).put("fromRoleId", from).put("toRoleId", 30001).put("groupId", 0).put("message", text)
                .put("links", links).put("messageId", messageId).put("time", System.currentTimeMillis() / 1000 + messageId % 100), notify);
    }

    /** Pushes the message to account 10001 on the long connection and waits until it is stored. */
    private static void push(JSONObject message, boolean notify) throws Exception {
        if (!Backend.longConnection().users().contains("10001")) {
            Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
            NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        }
        Backend.longConnection().push("10001", "chatMessage", new JSONObject().put("notify", notify ? 1 : 0).put("param", new JSONArray().put(message)));
        String messageId = message.getString("messageId");
        NetResult.waitFor(() -> !MsgStorage.getInstance().getSelectItemList("f_svrId = ?", messageId).isEmpty());
    }

    /**
     * Hong's first message (role to role) lists a session whose row opens the chat with him as
     * Ming's user chat. Ming's text goes out there, and Hong's two replies, pushed to the user as
     * the server sends them from his user (c2c 1, the role being 小红's), show after it in order, with one
     * session row for Hong holding the newest text.
     */
    @Test
    public void repliesPushedToTheOpenChatShowInOrder() throws Exception {
        push(new JSONObject().put("type", "text").put("fromRoleId", 40001).put("toRoleId", 30001).put("message", "free tonight?")
                .put("messageId", 8501).put("time", System.currentTimeMillis() / 1000 - 60), false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NetResult.stopRoomTickers(main);
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new MessageFragment()).commitNow();
        View[] row = new View[1];
        NetResult.waitFor(() -> (row[0] = sessionRow(main.findViewById(R.id.chat_list_view), s -> s.f_roleId == 40001L)) != null);
        row[0].performClick();
        ChatActivity chat = open(ChatActivity.class, nextStarted(ChatActivity.class));
        ((EditText) chat.findViewById(R.id.chat_msg_input)).setText("9pm?");
        chat.findViewById(R.id.chat_action_send).performClick();
        assertTrue(sent("/game/sendmessage").contains("message=9pm?"));
        String[] replies = {"ok, 9pm it is", "bring snacks"};
        for (int i = 0; i < replies.length; i++) {
            push(new JSONObject().put("type", "text").put("c2c", 1).put("fUserId", 10002).put("fromRoleId", 40001).put("toRoleId", 30001).put("toUserId", 10001)
                    .put("message", replies[i]).put("messageId", 8502 + i).put("time", System.currentTimeMillis() / 1000 + 1 + i), false);
        }
        ListView list = chat.findViewById(R.id.listview);
        List<String> wanted = Arrays.asList("9pm?", replies[0], replies[1]);
        NetResult.waitFor(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof ChatMsgItem && ((ChatMsgItem) item).msgInfo != null && wanted.contains(((ChatMsgItem) item).msgInfo.f_content)) {
                    shown.add(((ChatMsgItem) item).msgInfo.f_content);
                }
            }
            return shown.equals(wanted);
        });
        // her user's session, which SessionMgr updates on the game looper beside the chat's own list
        NetResult.waitFor(() -> SessionStorage.getInstance().getSelectItemList("f_roleId = ?", new String[] {"10002"}).stream()
                .anyMatch(s -> replies[1].equals(s.f_showContent)));
        List<Session> sessions = SessionStorage.getInstance().getSelectItemList("f_roleId = ?", new String[] {"10002"}); // her user's session
        assertEquals(1, sessions.size());
        assertEquals(replies[1], sessions.get(0).f_showContent);
    }

    /**
     * A message from role 40077 (Qian, a game account's role in the data file), which the app does
     * not know, has the role asked of the server (/game/roleinfo) and is listed under its name.
     */
    @Test
    public void messageFromAnUnknownRoleShowsWithItsName() throws Exception {
        push(40077L, "text", 8601, "who is this", false, null);
        assertTrue(sent("/game/roleinfo").contains("roleId=40077"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NetResult.stopRoomTickers(main);
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new MessageFragment()).commitNow();
        View[] row = new View[1];
        NetResult.waitFor(() -> (row[0] = sessionRow(main.findViewById(R.id.chat_list_view), s -> s.f_roleId == 40077L)) != null);
        assertEquals("Qian", ((TextView) row[0].findViewById(R.id.share_tv_name)).getText().toString());
        assertEquals("who is this", ((TextView) row[0].findViewById(R.id.share_tv_amount)).getText().toString());
    }

    /** Panel cells: smile, a blank filler (adds nothing), delete (drops the smile), thumb; then send. */
    @Test
    public void emojiFromThePanelIsSentAsLink() {
        ChatActivity chat = privateChat();
        chat.findViewById(R.id.function_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = chat.findViewById(R.id.tgt_chat_emoji_viewpager);
        GridView grid = pager.findViewById(R.id.tgt_chat_gridview_emoji);
        EditText input = chat.findViewById(R.id.chat_msg_input);
        input.setText("gg");
        input.setSelection(2);
        for (int cell : new int[] {0, 12, 23, 7}) {
            grid.performItemClick(null, cell, cell);
        }
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        chat.findViewById(R.id.chat_action_send).performClick();
        String request = sent("/game/sendmessage");
        assertTrue(request, request.contains("emoji_thumb") && !request.contains("emoji_smile") && request.contains("toRoleId=40001"));
    }

    /** The 表情 page shows its three rows of eight cells whole; the lowest row's delete cell, tapped where it shows, takes back the emoji typed. */
    @Test
    public void emojiPanelShowsItsRowsWhole() {
        ChatActivity chat = privateChat();
        chat.findViewById(R.id.function_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = ((ViewPager) chat.findViewById(R.id.tgt_chat_emoji_viewpager)).findViewById(R.id.tgt_chat_gridview_emoji);
        NetResult.waitFor(() -> grid.getChildCount() == 24);
        java.util.Set<Integer> rows = new java.util.TreeSet<>();
        for (int i = 0; i < 24; i++) {
            rows.add(grid.getChildAt(i).getTop());
        }
        assertEquals(3, rows.size());
        View delete = grid.getChildAt(23);
        assertTrue(delete.getTop() > grid.getChildAt(15).getTop() && delete.getBottom() <= grid.getHeight());
        EditText input = chat.findViewById(R.id.chat_msg_input);
        input.setText("gg");
        input.setSelection(2);
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        grid.performItemClick(delete, 23, 23);
        assertEquals("gg", input.getText().toString());
    }

    /**
     * A cancelled album pick stores nothing; a picked picture is uploaded through IM, then sent with its url, and shows in
     * the chat as itself (it stood as the yellow loading square while the IM file store's address was none the image loader reads).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pictureFromAlbumIsUploadedThenSent() throws Exception {
        ChatActivity chat = privateChat();
        chat.findViewById(R.id.function_pic).performClick();
        chat.findViewById(R.id.chat_photo_store).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // the chats start empty once SignedIn's delAll has run on the chat looper (earlier tests' messages are counted till then)
        NetResult.waitFor(() -> MsgStorage.getInstance().getAllItem().isEmpty());
        int stored = MsgStorage.getInstance().getAllItem().size();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(stored, MsgStorage.getInstance().getAllItem().size());

        chat.findViewById(R.id.chat_photo_store).performClick();
        pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        File picture = new File(app.getFilesDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            red.eraseColor(android.graphics.Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String request = sent("/game/sendmessage");
        assertTrue(request, request.contains("file:") && request.contains("picType") && request.contains("toRoleId=40001"));
        assertRed(chat.findViewById(R.id.chat_img_right));

        // 小红, signing in through the app (on wifi, where pictures load at once), finds it in her chat with Ming: his
        // avatar, and the picture beside it
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ChatServerJobsTest.post("/game/setroleadd", "userId=10002&gameId=20001&uin=5566778&roleId=40001&add=1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, NetResult.startHongSignedIn()).setup();
        MainActivity hers = main.get();
        NetResult.stopRoomTickers(hers);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        hers.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new MessageFragment()).commitNow();
        View[] row = new View[1];
        NetResult.waitFor(() -> (row[0] = sessionRow(hers.findViewById(R.id.chat_list_view), s -> s.f_roleId == 10001L)) != null);
        row[0].performClick();
        ActivityController<ChatActivity> theirs = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup();
        View[] left = new View[1];
        NetResult.waitFor(() -> {
            ListView list = theirs.get().findViewById(R.id.listview);
            for (int i = 0; list != null && i < list.getChildCount(); i++) if (list.getChildAt(i) instanceof NetImgLeftItemView) left[0] = list.getChildAt(i);
            return left[0] != null;
        });
        assertEquals(View.VISIBLE, left[0].findViewById(R.id.common_avatar_view).getVisibility());
        assertRed(left[0].findViewById(R.id.chat_img_left));
        theirs.pause().stop().destroy();
        main.pause().stop().destroy();
        MsgStorage.getInstance().delAll();
        SessionStorage.getInstance().delAll();
    }

    /** A picture of the recent-picture strip opens the preview: its title, tick box and worded 发送 show beside the page; ticked, 发送 sends it. */
    @Test
    public void recentPictureIsSentFromThePreviewsSendButton() throws Exception {
        ChatActivity chat = privateChat();
        File picture = new File(app.getFilesDir(), "recent.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the album's newest picture (the strip reads the path as the second column it asked for)
        com.tencent.gamehelper.ui.selectimage.MultiImageSelectorActivityTest.MediaStoreRows.rows = new Object[][]{{picture.getPath(), picture.getPath()}};
        Robolectric.buildContentProvider(com.tencent.gamehelper.ui.selectimage.MultiImageSelectorActivityTest.MediaStoreRows.class).create(MediaStore.AUTHORITY);
        chat.findViewById(R.id.function_pic).performClick();
        ((android.widget.AdapterView<?>) chat.findViewById(R.id.hlv_recent_pic)).performItemClick(null, 0, 0);
        Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;
        ChatPreviewImageActivity preview = Robolectric.buildActivity(ChatPreviewImageActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView send = preview.findViewById(R.id.chat_action_send);
        assertEquals("1/1 发送", ((TextView) preview.findViewById(R.id.tv_title)).getText() + " " + send.getText());
        assertTrue(Screens.onScreen(send) && Screens.onScreen(preview.findViewById(R.id.checkbox)) && Screens.onScreen(preview.findViewById(R.id.tv_title)));
        assertTrue(Screens.onScreen(preview.findViewById(R.id.viewpager)));
        ((CheckBox) preview.findViewById(R.id.checkbox)).setChecked(true);
        send.performClick();
        shadowOf(chat).receiveResult(opened, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        String request = sent("/game/sendmessage");
        assertTrue(request, request.contains("picType") && request.contains("toRoleId=40001"));
    }

    /** The picture row's image once loaded: the sent picture (red), drawn with its rounded corners. */
    private static void assertRed(android.widget.ImageView shown) {
        NetResult.waitFor(() -> shown.getDrawable() instanceof com.tencent.gamehelper.view.CornerRoundedBitmapDisplayer.RoundedDrawable);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shown.getDrawable().setBounds(0, 0, 40, 40);
        shown.getDrawable().draw(new android.graphics.Canvas(drawn));
        assertEquals(android.graphics.Color.RED, drawn.getPixel(20, 20));
    }

    /**
     * With the stranger folder on, a message from Lan (no friendship: a stranger) is listed under
     * one folder row, which opens the folder listing it; an empty battle folder closes at once.
     */
    @Test
    public void strangerSessionsFoldIntoAFolder() throws Exception {
        GlobalPreferences.getInstance().putBoolean("KEY_STRANGER_FOLDER10001", true);
        contact(40003L, "Lan");
        push(40003L, "text", 8101, "who are you", false, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NetResult.stopRoomTickers(main);
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new MessageFragment()).commitNow();
        View[] row = new View[1];
        NetResult.waitFor(() -> (row[0] = sessionRow(main.findViewById(R.id.chat_list_view), s -> s.f_sessionType == 4)) != null);
        row[0].performClick();
        Intent folder = nextStarted(SessionFolderActivity.class);
        assertEquals(4, folder.getIntExtra("SESSION_TYPE", 0));
        SessionFolderActivity strangers = open(SessionFolderActivity.class, folder);
        assertEquals(app.getString(R.string.setting_stranger_folder), ((TextView) strangers.findViewById(R.id.title)).getText().toString());
        NetResult.waitFor(() -> sessionRow(strangers.findViewById(R.id.chat_list_view), s -> s.f_roleId == 40003L) != null);

        SessionFolderActivity battles = open(SessionFolderActivity.class, new Intent(app, SessionFolderActivity.class).putExtra("SESSION_TYPE", 5));
        NetResult.waitFor(battles::isFinishing);
    }

    private static View sessionRow(ListView list, Predicate<Session> wanted) {
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            Session session = (Session) row.getTag(R.id.session);
            if (session != null && wanted.test(session)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The private chat's settings button opens its settings, where Hong's online notice is
     * switched on: without a network the box flips back, with one the server is told.
     */
    @Test
    public void privateSettingsSwitchTheOnlineNotice() {
        AccountMgr.getInstance().getCurrentGameInfo().f_param = "{\"changeRole\":1}";
        ship(40001L, 0); // Hong is Ming's game friend (his role is 小红's, so the chat is with her user)
        ChatActivity chat = privateChat();
        chat.getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        PrivateChatSettingActivity settings = open(PrivateChatSettingActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
        // the private rows only, each once (a user's chat also offers 加入黑名单)
        assertEquals("单聊设置\n置顶聊天\n消息免打扰\n好友上线提醒\n加入黑名单\n", Screens.texts(settings.findViewById(android.R.id.content)));
        CheckBox notice = settings.findViewById(R.id.tgt_chat_setting_cb_online_awake);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        notice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设置失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(notice.isChecked());

        shadowOf(network).setActiveNetworkInfo(connected);
        notice.performClick();
        String request = sent("/game/setmessage");
        assertTrue(request, request.contains("friendRoleId=40001") && request.contains("notify=1"));
        NetResult.waitFor(() -> ContactManager.getInstance().getContact(40001L).f_noitfyOnlie == 1);
    }

    /**
     * With Hong a user (10002), the chat opens with the roles the server lists for him; its
     * settings show the online-notice row for the role that is Ming's friend, and 消息免打扰
     * switched on there is on again when the settings open on a phone that kept nothing.
     */
    @Test
    public void userFriendsSettingsShowTheOnlineNotice() throws Exception {
        AccountMgr.getInstance().getCurrentGameInfo().f_param = "{\"changeRole\":1}";
        Contact hong = ContactManager.getInstance().getContact(40001L);
        hong.f_userId = 10002L;
        ContactStorage.getInstance().addOrUpdate(hong, false);
        ship(40001L, 0);
        com.tencent.gamehelper.storage.ContactPropertiesStorage.getInstance().delAll();
        ChatActivity chat = privateChat();
        assertTrue(sent("/game/allrolelistv2").contains("friendUserId=10002"));
        chat.getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        PrivateChatSettingActivity settings = open(PrivateChatSettingActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
        // the screen shows the server's 消息免打扰 (kept on the phone) before it is tapped
        NetResult.waitFor(() -> !com.tencent.gamehelper.storage.ContactPropertiesStorage.getInstance().getSelectItemList("f_notifyState = ?", "0").isEmpty());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tgt_chat_setting_friend_awake_view).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tgt_chat_setting_cb_online_awake).getVisibility());
        settings.findViewById(R.id.tgt_chat_setting_cb_tips).performClick();
        String request = sent("/user/setfriend");
        assertTrue(request, request.contains("friendUserId=10002") && request.contains("shield=1"));
        NetResult.waitFor(() -> !com.tencent.gamehelper.storage.ContactPropertiesStorage.getInstance().getSelectItemList("f_notifyState = ?", "1").isEmpty());
        com.tencent.gamehelper.storage.ContactPropertiesStorage.getInstance().delAll();
        chat.getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        PrivateChatSettingActivity again = open(PrivateChatSettingActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
        NetResult.waitFor(((CheckBox) again.findViewById(R.id.tgt_chat_setting_cb_tips))::isChecked);
    }

    /**
     * In a chat room of a game that offers battles (canSponsorBattle), the 开黑 button opens the
     * battle dialog; with no room of its own yet, the role is led to the room settings.
     */
    @Test
    public void battleButtonInAChatRoomOpensTheBattleDialog() {
        AccountMgr.getInstance().getCurrentGameInfo().f_param = "{\"canSponsorBattle\":1}";
        contact(50001L, "Team");
        ship(50001L, 1);
        ChatActivity.startShipChat(host, 30001L, 50001L, "", RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, 50001L), null);
        ChatActivity chat = open(ChatActivity.class, nextStarted(ChatActivity.class));
        NetResult.waitFor(() -> chat.findViewById(R.id.connecting).getVisibility() == View.GONE);
        chat.findViewById(R.id.function_open_black).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BattleDialog && dialog.isShowing());
        assertEquals(app.getString(R.string.battle_create_room), ((TextView) dialog.findViewById(R.id.tv_function3)).getText().toString());
        assertEquals("进入房间", ((TextView) dialog.findViewById(R.id.tv_function1)).getText().toString());
        dialog.findViewById(R.id.tv_function1).performClick();
        nextStarted(OpenBlackSettingActivity.class);
    }

    /**
     * While the chat with Hong is open his message raises no notification; once it is closed one
     * does, and tapping it goes through PrivateChatTransitActivity to the chat with him.
     */
    @Test
    public void notificationOpensTheChatThroughTheTransit() throws Exception {
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, privateChatIntent()).setup();
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(40001L, "text", 8201, "still there?", true, null);
        assertEquals(0, shadowOf(notices).size());
        chat.pause().stop().destroy();

        push(40001L, "text", 8202, "answer me", true, null);
        assertEquals(1, shadowOf(notices).size());
        shadowOf(notices).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        open(PrivateChatTransitActivity.class, nextStarted(PrivateChatTransitActivity.class));
        Intent intent = nextStarted(ChatActivity.class);
        assertEquals("UU_CHAT_SCENES", intent.getStringExtra("KEY_CHAT_SCENES"));
        assertEquals(40001L, intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));
    }

    /**
     * The group chat's settings button opens the group settings, whose member row lists the
     * members the server names, and whose notice (role 30001 manages group 50001) is edited: an
     * empty notice is not sent, a written one is and shows when the settings open again, as does
     * 消息免打扰 switched on (on a phone that kept nothing).
     */
    @Test
    public void groupSettingsListMembersAndPostTheNotice() {
        // the notice board posts as the role chosen last (AccountMgr keeps that only when the role changes)
        com.tencent.gamehelper.manager.UserConfigManager.getInstance().putLong("key_current_selected_roleid_20001", 30001L);
        contact(50001L, "Team");
        ship(50001L, 1);
        ChatActivity.startShipChat(host, 30001L, 50001L, "", RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, 50001L), null);
        ChatActivity chat = open(ChatActivity.class, nextStarted(ChatActivity.class));
        // the room is entered once the server has answered
        NetResult.waitFor(() -> chat.findViewById(R.id.connecting).getVisibility() == View.GONE);
        chat.getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        Intent opened = nextStarted(ChatSettingActivity.class);
        com.tencent.gamehelper.storage.ContactPropertiesStorage.getInstance().delAll();
        ChatSettingActivity settings = open(ChatSettingActivity.class, opened);
        assertTrue(sent("/game/getgroupnotice").contains("groupId=50001"));
        // the screen shows the server's 消息免打扰 (kept on the phone) before it is tapped
        NetResult.waitFor(() -> !com.tencent.gamehelper.storage.ContactPropertiesStorage.getInstance().getSelectItemList("f_roleId = ? AND f_notifyState = ?", "50001", "0").isEmpty());
        // a group (ship type 1, kept on entering) shows its member counts
        NetResult.waitFor(() -> Screens.texts(settings.findViewById(android.R.id.content)).matches("群聊设置\n群成员\n总人数：\\d+\n在线：\\d+\n群公告\n置顶聊天\n消息免打扰\n"));

        settings.findViewById(R.id.tgt_chat_setting_member).performClick();
        ChatMembersActivity members = open(ChatMembersActivity.class, nextStarted(ChatMembersActivity.class));
        ListView list = members.findViewById(R.id.lv_members);
        NetResult.waitFor(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
        assertEquals("Ming", ((Contact) list.getAdapter().getItem(0)).f_roleName);

        settings.findViewById(R.id.tgt_group_announce).performClick();
        AnnounceBoardActivity board = open(AnnounceBoardActivity.class, nextStarted(AnnounceBoardActivity.class));
        EditText text = board.findViewById(R.id.text_input);
        text.setText("");
        board.findViewById(R.id.funcation).performClick();
        text.setText("Meet at 8");
        board.findViewById(R.id.funcation).performClick();
        String request = sent("/game/setgroupnotice");
        assertTrue(request, request.contains("notice=Meet at 8") && request.contains("groupId=50001"));
        assertEquals(1, Backend.server().getRequests().stream().filter(r -> r.startsWith("/game/setgroupnotice")).count());
        settings.findViewById(R.id.tgt_chat_setting_cb_tips).performClick();
        request = sent("/game/setmessage");
        assertTrue(request, request.contains("groupId=50001") && request.contains("shield=1") && request.contains("type=group"));
        NetResult.waitFor(() -> !com.tencent.gamehelper.storage.ContactPropertiesStorage.getInstance().getSelectItemList("f_notifyState = ?", "1").isEmpty());
        com.tencent.gamehelper.storage.ContactPropertiesStorage.getInstance().delAll();
        // the settings opened again show the notice posted and the box switched on
        ChatSettingActivity again = open(ChatSettingActivity.class, opened);
        TextView notice = again.findViewById(R.id.common_group_setting_view).findViewById(R.id.tv_announce_content);
        NetResult.waitFor(() -> "Meet at 8".equals(notice.getText().toString()) && ((CheckBox) again.findViewById(R.id.tgt_chat_setting_cb_tips)).isChecked());
    }

    /**
     * A self-made group's settings rename it (the new name comes back to the settings) and invite
     * a friend: confirming with nobody picked only asks for a pick.
     */
    @Test
    public void selfGroupIsRenamedAndInvitesAFriend() {
        Contact group = contact(50004L, "Mine");
        group.f_owner = 10001;
        ContactStorage.getInstance().addOrUpdate(group, false);
        ship(50004L, 7);
        Contact bai = contact(40004L, "Bai");
        bai.f_userId = 10004L;
        ContactStorage.getInstance().addOrUpdate(bai, false);
        ship(40004L, 0);
        // as the start's /game/setting (maxGroupMember) leaves it
        GlobalPreferences.getInstance().putInt("INVOKE_GROUP_MAX_MEMBERS", 50);
        ChatSettingActivity settings = open(ChatSettingActivity.class, new Intent(app, ChatSettingActivity.class).putExtra("chat_group_id", 50004L));
        settings.findViewById(R.id.rl_group_name).performClick();
        Intent rename = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(50004L, open(ModifyGroupNameActivity.class, rename).getIntent().getLongExtra("MODIFIED_GROUP_ID", 0));
        shadowOf(settings).receiveResult(rename, Activity.RESULT_OK, new Intent().putExtra("MODIFIED_GROUP_NAME", "Night owls"));
        assertEquals("Night owls", ((TextView) settings.findViewById(R.id.tv_group_name)).getText().toString());

        GridView grid = settings.findViewById(R.id.gv_self_group);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.addMember).performClick();
        InvokeGroupChatActivity invoke = open(InvokeGroupChatActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent);
        invoke.findViewById(R.id.funcation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(invoke.getString(R.string.select_contact_tips), ShadowToast.getTextOfLatestToast());
        ListView friends = invoke.findViewById(R.id.lv_friends);
        NetResult.waitFor(() -> friends.getAdapter().getCount() > 1);
        friends.getAdapter().getView(1, null, friends).performClick();
        invoke.findViewById(R.id.funcation).performClick();
        String request = sent("/game/buildselfgroup");
        assertTrue(request, request.contains("40004") && request.contains("50004"));
    }

    /**
     * A new group made with friend Bai (the invite screen without a group, as a chat's 发起群聊 opens it) is made by the
     * server: it is kept under the server's new id, named by its members; confirming with nobody picked only asks for a pick.
     */
    @Test
    public void newSelfGroupIsMadeByTheServer() {
        Contact bai = contact(40004L, "Bai");
        bai.f_userId = 10004L;
        ContactStorage.getInstance().addOrUpdate(bai, false);
        ship(40004L, 0);
        GlobalPreferences.getInstance().putInt("INVOKE_GROUP_MAX_MEMBERS", 50);
        InvokeGroupChatActivity invoke = open(InvokeGroupChatActivity.class, new Intent(app, InvokeGroupChatActivity.class));
        invoke.findViewById(R.id.funcation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", NetResult.request(Backend.server(), "/game/buildselfgroup"));
        ListView friends = invoke.findViewById(R.id.lv_friends);
        NetResult.waitFor(() -> friends.getAdapter().getCount() > 1);
        friends.getAdapter().getView(1, null, friends).performClick();
        invoke.findViewById(R.id.funcation).performClick();
        String request = sent("/game/buildselfgroup");
        assertTrue(request, request.contains("groupId=0") && request.contains("40004"));
        NetResult.waitFor(() -> !ContactStorage.getInstance().getSelectItemList("f_roleName = ?", new String[]{"Ming、Bai"}, null, null).isEmpty());
        Contact group = ContactStorage.getInstance().getSelectItemList("f_roleName = ?", new String[]{"Ming、Bai"}, null, null).get(0);
        assertTrue(group.f_roleId > 0);
        assertEquals(1000, group.f_groupType);
    }

    /**
     * With no friend or group on the phone, the invite screen shows its title bar (取消 at its left) and one tip in the
     * place of the search box and list; 取消 leaves.
     */
    @Test
    public void invitingWithNoFriendsShowsOneTip() {
        // no friend kept by an earlier test
        com.tencent.gamehelper.storage.AppFriendShipStorage.getInstance().delAll();
        com.tencent.gamehelper.storage.SnsFriendShipStorage.getInstance().delAll();
        RoleFriendShipStorage.getInstance().delAll();
        InvokeGroupChatActivity invoke = open(InvokeGroupChatActivity.class, new Intent(app, InvokeGroupChatActivity.class));
        assertEquals("取消\n发起群聊\n确定\n暂无好友，快去添加吧\n", Screens.texts(invoke.findViewById(android.R.id.content)));
        invoke.getSupportActionBar().getCustomView().findViewById(R.id.function_left).performClick();
        assertTrue(invoke.isFinishing());
    }

    /** A kick-out notice for this role shows the kick screen with the reason, once per role. */
    @Test
    public void kickOutNoticeShowsTheReasonOnce() throws Exception {
        push(40001L, "kickOutUser", 8301, "Ming因【刷屏】被踢出", false, null);
        Intent kick = nextStarted(KickOutUserActivity.class);
        assertEquals("刷屏", kick.getStringExtra("punish_reason"));
        open(KickOutUserActivity.class, kick);
        push(40001L, "kickOutUser", 8302, "Ming因【刷屏】被踢出", false, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A kick-out notice with no bracketed reason still shows the kick screen, with an empty reason. */
    @Test
    public void kickOutNoticeWithoutReasonShowsTheScreen() throws Exception {
        push(40001L, "kickOutUser", 8303, "Ming被踢出", false, null);
        assertEquals("", nextStarted(KickOutUserActivity.class).getStringExtra("punish_reason"));
    }

    /**
     * Past the stranger-message count the server gives (2 here), the message tab asks to fold
     * strangers' messages: the prompt shows its text, and 开启 tells the server and folds them;
     * the main screen opened again on a phone that kept nothing folds them too.
     */
    @Test
    public void strangerPromptOpensAndFoldsStrangers() throws Exception {
        GlobalPreferences.getInstance().putInt("KEY_STRANGER_NOTIFY_MGS_COUNT10001", 2);
        contact(40005L, "Qiu");
        push(40005L, "text", 8611, "hi", false, null);
        push(40005L, "text", 8612, "hello?", false, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NetResult.stopRoomTickers(main);
        MessageFragment tab = new MessageFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, tab).commitNow();
        // as the main screen's pager does when the tab is shown
        tab.setUserVisibleHint(true);
        // the prompt, once it shows its text (another dialog of the main screen's start may show first)
        Dialog[] shown = new Dialog[1];
        NetResult.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && Screens.texts((shown[0] = d).getWindow().getDecorView()).contains("陌生人")));
        Dialog prompt = shown[0];
        assertTrue(Screens.texts(prompt.getWindow().getDecorView()).matches("(?s)温馨提示\n.*陌生人.*\n取消\n开启\n"));
        prompt.findViewById(R.id.positive_text).performClick();
        NetResult.waitFor(() -> NetResult.request(Backend.server(), "/user/setconfig").contains("strangerMessageBox=1"));
        NetResult.waitFor(() -> !prompt.isShowing() && "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        NetResult.waitFor(() -> GlobalPreferences.getInstance().getBoolean("KEY_STRANGER_FOLDER10001"));
        GlobalPreferences.getInstance().putBoolean("KEY_STRANGER_FOLDER10001", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        NetResult.waitFor(() -> GlobalPreferences.getInstance().getBoolean("KEY_STRANGER_FOLDER10001"));
    }

    /** A "style" message Hong sends to the group shows in the group chat with its text. */
    @Test
    public void styleMessageShowsInTheGroupChat() throws Exception {
        contact(50001L, "Team");
        ship(50001L, 1);
        push(new JSONObject().put("type", "style").put("groupId", 50001).put("toRoleId", 30001).put("fromRoleId", 40001).put("fromRoleName", "Hong")
                .put("message", "今晚八点集合").put("messageId", 8711).put("time", System.currentTimeMillis() / 1000), false);
        ChatActivity.startShipChat(host, 30001L, 50001L, "", RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, 50001L), null);
        ChatActivity chat = open(ChatActivity.class, nextStarted(ChatActivity.class));
        NetResult.waitFor(() -> Screens.texts(chat.findViewById(R.id.listview)).contains("今晚八点集合\n"));
    }
}
