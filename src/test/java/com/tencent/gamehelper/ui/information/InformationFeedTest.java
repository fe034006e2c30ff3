package com.tencent.gamehelper.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.information.comment.CommentNewMsgActivity;
import com.tencent.gamehelper.ui.information.comment.view.CommentViewItem;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.gamehelper.ui.moment.MomentScreensTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The news button as the home page dispatches it: the feed, then an article with its comments. */
@RunWith(RobolectricTestRunner.class)
public class InformationFeedTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameItem game;

    @Before
    public void setUp() {
        Backend.start(app);
        game = MomentScreensTest.signInWithGame();
    }

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private int count(String path) {
        int n = 0;
        for (String request : Backend.server().getRequests()) {
            if (request.startsWith(path + "?")) n++;
        }
        return n;
    }

    @Test
    public void feedShowsBannerAndArticleWhichTakesACommentAndALike() {
        ButtonInfo button = new ButtonInfo();
        button.type = 10002;
        button.name = "资讯";
        ActionRouter.dispatch(Robolectric.buildActivity(Activity.class).setup().get(), game, button);
        InfoActivity feed = Robolectric.buildActivity(InfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        NetResult.waitFor(() -> {
            ListView list = feed.findViewById(R.id.refreshListView);
            return list != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0;
        });
        ListView list = feed.findViewById(R.id.refreshListView);
        // the two channels' tabs sit above the pages
        int[] tabs = new int[2];
        int[] pages = new int[2];
        feed.findViewById(R.id.tgt_information_indicator).getLocationInWindow(tabs);
        feed.findViewById(R.id.tgt_information_viewpager).getLocationInWindow(pages);
        assertTrue(tabs[1] < pages[1] && com.tencent.gamehelper.start.Screens.texts(feed.findViewById(R.id.tgt_information_tab_items_view)).contains("推荐\n攻略"));
        ViewPager banners = null;
        for (int i = 0; banners == null && i < list.getHeaderViewsCount(); i++) {
            banners = list.getAdapter().getView(i, null, list).findViewById(R.id.tgt_information_header_viewpager);
        }
        assertEquals(1, banners.getAdapter().getCount());
        // the channel offers the game's league
        feed.findViewById(R.id.league_info_button).performClick();
        assertEquals(com.tencent.gamehelper.ui.league.GameLeagueActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // scrolled to its end, the feed brings page 2 with the other articles; one opens its own body with its comment bar
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        NetResult.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);
        assertTrue(Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/listinfov2?") && r.contains("page=2")));
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).performClick();
        Intent third = shadowOf(app).getNextStartedActivity();
        assertEquals("[推荐]赛季结算说明", third.getStringExtra("information_detail_title"));
        InformationDetailActivity other = Robolectric.buildActivity(InformationDetailActivity.class, third).setup().get();
        NetResult.waitFor(() -> NetResult.request(Backend.server(), "/game/detailinfov2").contains("iInfoId=503"));
        assertEquals(View.VISIBLE, other.findViewById(R.id.tgt_information_detail_comment_view).getVisibility());

        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("[推荐]版本更新公告", opened.getStringExtra("information_detail_title"));
        InformationDetailActivity detail = Robolectric.buildActivity(InformationDetailActivity.class, opened).setup().get();
        TextView likes = detail.findViewById(R.id.tgt_information_tv_good_amount);
        NetResult.waitFor(() -> "3".contentEquals(likes.getText()));
        assertEquals("0", ((TextView) detail.findViewById(R.id.tgt_information_tv_comment_amount)).getText().toString());

        EditText input = detail.findViewById(R.id.tgt_information_et_comment);
        input.setText("   ");
        detail.findViewById(R.id.tgt_information_btn_submit).performClick();
        input.setText("好文章");
        detail.findViewById(R.id.tgt_information_btn_submit).performClick();
        detail.findViewById(R.id.tgt_information_comment_good_view).performClick();
        NetResult.waitFor(() -> count("/user/addlike") == 1 && count("/game/postinfocomment") == 1);
        // the like's picture flies over the article, which keeps its room
        NetResult.waitFor(() -> detail.findViewById(R.id.tgt_information_iv_good_down).isShown());
        assertTrue(detail.findViewById(R.id.tgt_content_scrollview).getHeight() > 0);
        assertTrue(NetResult.request(Backend.server(), "/game/postinfocomment").contains("message=好文章"));
        assertTrue(NetResult.request(Backend.server(), "/user/addlike").contains("like=1"));
        // opened again, the article shows the kept like as the user's own: a tap takes it back
        InformationDetailActivity again = Robolectric.buildActivity(InformationDetailActivity.class, opened).setup().get();
        TextView kept = again.findViewById(R.id.tgt_information_tv_good_amount);
        NetResult.waitFor(() -> count("/game/detailinfov2") == 3 && "4".contentEquals(kept.getText()));
        ShadowLooper.idleMainLooper();
        again.findViewById(R.id.tgt_information_comment_good_view).performClick();
        NetResult.waitFor(() -> count("/user/addlike") == 2);
        assertTrue(Backend.server().getRequests().stream().filter(r -> r.startsWith("/user/addlike?")).reduce((a, b) -> b).get().contains("like=0"));

        int asked = count("/game/infocomments");
        detail.findViewById(R.id.tgt_information_comment_amount_view).performClick();
        Robolectric.buildActivity(InformationCommentActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        NetResult.waitFor(() -> count("/game/infocomments") == asked + 1);
        String last = "";
        for (String request : Backend.server().getRequests()) last = request.startsWith("/game/infocomments?") ? request : last;
        assertTrue(last.contains("iInfoId=501"));

        // the 攻略 tab shows that channel's feed, asked of the stand-in by its channel id
        ((com.tencent.gamehelper.view.pagerindicator.TabPageIndicator) feed.findViewById(R.id.tgt_information_indicator)).getTab(1).performClick();
        ViewPager channels = feed.findViewById(R.id.tgt_information_viewpager);
        ListView guides = ((android.support.v4.app.Fragment) channels.getAdapter().instantiateItem(channels, 1)).getView().findViewById(R.id.refreshListView);
        NetResult.waitFor(() -> channels.getCurrentItem() == 1 && guides.getCount() > guides.getHeaderViewsCount() + guides.getFooterViewsCount()
                && "打野入门攻略".equals(((com.tencent.gamehelper.model.InformationBean) guides.getItemAtPosition(guides.getHeaderViewsCount())).f_title));
        assertTrue(Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/listinfov2?") && r.contains("type=2")));
    }

    /** What a home-page button of type 10005 (open a screen) for the given screen starts. */
    private Intent routed(Class<?> screen, String param) throws Exception {
        ButtonInfo button = new ButtonInfo(new JSONObject().put("type", 10005).put("uri", screen.getName()).put("param", new JSONObject(param)));
        ActionRouter.dispatch(Robolectric.buildActivity(Activity.class).setup().get(), game, button);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The search screen as a button opens it: an empty search key sends nothing, each word finds its article, a word in none shows the other-key tip. */
    @Test
    public void searchFindsTheArticle() throws Exception {
        InformationSearchActivity search = Robolectric.buildActivity(InformationSearchActivity.class, routed(InformationSearchActivity.class, "{}")).setup().get();
        EditText input = search.findViewById(R.id.et_search);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.listview);
        String[][] searches = {{"版本", "版本更新公告"}, {"攻略", "新英雄攻略"}, {"天气", null}};
        for (int i = 0; i < searches.length; i++) {
            String[] found = searches[i];
            input.setText(found[0]);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            int asked = i + 1;
            NetResult.waitFor(() -> count("/game/searchinfo") == asked);
            if (found[1] == null) {
                NetResult.waitFor(() -> com.tencent.gamehelper.start.Screens.texts(search.findViewById(R.id.tips_view)).contains(search.getString(R.string.search_another_key)));
            } else {
                NetResult.waitFor(() -> {
                    for (int row = 0; row < results.getAdapter().getCount(); row++) {
                        Object item = results.getAdapter().getItem(row);
                        if (item instanceof com.tencent.gamehelper.model.InformationBean) {
                            return found[1].equals(((com.tencent.gamehelper.model.InformationBean) item).f_title);
                        }
                    }
                    return false;
                });
            }
        }
        assertTrue(NetResult.request(Backend.server(), "/game/searchinfo").contains("版本"));
        // the box's button says it empties the box, and does
        TextView empty = search.findViewById(R.id.iv_cancel);
        assertEquals("清除输入", empty.getText().toString());
        empty.performClick();
        assertEquals("", input.getText().toString());
        // the words are kept: the chat tab's search lists them, each row its word and 删除 only, then 清空历史
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.tencent.gamehelper.ui.search.SearchActivity.start(host, 2);
        ListView history = Robolectric.buildActivity(com.tencent.gamehelper.ui.search.SearchActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get().findViewById(R.id.history_list_view);
        ShadowLooper.idleMainLooper();
        assertEquals("删除\n天气\n", com.tencent.gamehelper.start.Screens.texts(history.getChildAt(0)));
        assertEquals("删除\n攻略\n", com.tencent.gamehelper.start.Screens.texts(history.getChildAt(1)));
        assertEquals("清空历史\n", com.tencent.gamehelper.start.Screens.texts(history.getChildAt(3)));
    }

    /** From the start, 使命召唤OL's 资讯 tab offers 搜索 (the game's param says so): each of two words typed lists its articles. */
    @Test
    public void newsTabSearchFindsTheArticlesOfEachWord() throws Exception {
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> mainScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        com.tencent.gamehelper.ui.main.MainActivity main = mainScreen.get();
        NetResult.openGame(main, 10010);
        main.getTabGroup().getChildAt(3).performClick();
        NetResult.waitFor(() -> main.findViewById(R.id.iv_search) != null && main.findViewById(R.id.iv_search).isShown());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened itself
        }
        main.findViewById(R.id.iv_search).performClick();
        com.tencent.gamehelper.ui.search.SearchActivity search = Robolectric.buildActivity(com.tencent.gamehelper.ui.search.SearchActivity.class,
                NetResult.nextStarted(com.tencent.gamehelper.ui.search.SearchActivity.class)).setup().get();
        EditText box = search.findViewById(R.id.et_search);
        ListView results = search.findViewById(R.id.content_list_view);
        String[][] searches = {{"公告", "版本更新公告"}, {"攻略", "新英雄攻略 打野入门攻略"}};
        for (String[] found : searches) {
            box.setText(found[0]);
            // the screen asks once typing has paused for a second
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
            // each article found is a row the list lays out (the small window shows some of them)
            NetResult.waitFor(() -> results.isShown() && rows(results).equals(found[1]));
        }
        assertTrue(NetResult.sent("/search/getresults").contains("keyword=公告"));
        // a word in no article shows the other-key tip, which goes with the word
        box.setText("天气");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        android.view.View tips = search.findViewById(R.id.tips_view);
        NetResult.waitFor(() -> com.tencent.gamehelper.start.Screens.texts(tips).contains("换个关键字试试？"));
        // an empty box offers the search types: 资讯 searches the articles alone
        box.setText("");
        assertFalse(tips.isShown());
        android.widget.GridView types = search.findViewById(R.id.gv_content);
        NetResult.waitFor(() -> types.isShown() && types.getChildCount() > 0 && com.tencent.gamehelper.start.Screens.texts(types.getChildAt(0)).contains("资讯"));
        types.getChildAt(0).performClick();
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.search.ChildSearchActivity> childScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.search.ChildSearchActivity.class, NetResult.nextStarted(com.tencent.gamehelper.ui.search.ChildSearchActivity.class)).setup();
        EditText childBox = childScreen.get().findViewById(R.id.et_child_search);
        ListView childResults = childScreen.get().findViewById(R.id.lv_child_content);
        childBox.setText("攻略");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        NetResult.waitFor(() -> childResults.isShown() && rows(childResults).equals("新英雄攻略 打野入门攻略"));
        assertTrue(NetResult.sent("/search/getresultbytype").contains("type=info"));
        childScreen.pause().stop().destroy();
        // 用户 finds another player's role of the game by its name
        types.getChildAt(1).performClick();
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.search.ChildSearchActivity> userScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.search.ChildSearchActivity.class, NetResult.nextStarted(com.tencent.gamehelper.ui.search.ChildSearchActivity.class)).setup();
        ListView players = userScreen.get().findViewById(R.id.lv_child_content);
        // the asker's own roles (明哥, 明弟 of its QQ account) are not found
        ((EditText) userScreen.get().findViewById(R.id.et_child_search)).setText("明");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        NetResult.waitFor(() -> com.tencent.gamehelper.start.Screens.texts(userScreen.get().findViewById(R.id.tips_view)).contains("换个关键字试试"));
        ((EditText) userScreen.get().findViewById(R.id.et_child_search)).setText("夜");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        NetResult.waitFor(() -> players.isShown() && com.tencent.gamehelper.start.Screens.texts(players).contains("夜枭"));
        userScreen.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /**
     * 寒鸦 belongs to QQ account 52014, signed in before on another device: from the start, 使命召唤OL's 资讯 → 搜索 →
     * 用户 finds it by 鸦; its page shows its card with the level, job and values the server keeps for it (one role: no
     * dots, no add-role page beside it), and its 发消息 sends the text typed to its owner.
     */
    @Test
    public void userSearchOpensAnotherUsersRolePageWhoseMessageGoesToItsOwner() throws Exception {
        String owner = new JSONObject(com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/user/login", "uin=52014")).getJSONObject("data").getString("userId");
        // 明哥 (31001) bound on the stand-in before the start, as the role bind screen does
        com.tencent.gamehelper.netscene.SceneCenter.getInstance().send(
                new com.tencent.gamehelper.netscene.NetSceneRemoveCommonRole(10010, 31001L, "10001", "明哥", 1, 1, 11, "25"));
        NetResult.sent("/game/setroleadd");
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> mainScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        com.tencent.gamehelper.ui.main.MainActivity main = mainScreen.get();
        NetResult.openGame(main, 10010);
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(10010));
        main.getTabGroup().getChildAt(3).performClick();
        NetResult.waitFor(() -> main.findViewById(R.id.iv_search) != null && main.findViewById(R.id.iv_search).isShown());
        main.findViewById(R.id.iv_search).performClick();
        com.tencent.gamehelper.ui.search.SearchActivity search = Robolectric.buildActivity(com.tencent.gamehelper.ui.search.SearchActivity.class,
                NetResult.nextStarted(com.tencent.gamehelper.ui.search.SearchActivity.class)).setup().get();
        android.widget.GridView types = search.findViewById(R.id.gv_content);
        NetResult.waitFor(() -> types.isShown() && types.getChildCount() > 1);
        types.getChildAt(1).performClick();
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.search.ChildSearchActivity> userScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.search.ChildSearchActivity.class, NetResult.nextStarted(com.tencent.gamehelper.ui.search.ChildSearchActivity.class)).setup();
        ListView players = userScreen.get().findViewById(R.id.lv_child_content);
        ((EditText) userScreen.get().findViewById(R.id.et_child_search)).setText("鸦");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        NetResult.waitFor(() -> players.isShown() && com.tencent.gamehelper.start.Screens.texts(players).contains("寒鸦"));
        for (int i = 0; i < players.getChildCount(); i++) {
            if (com.tencent.gamehelper.start.Screens.texts(players.getChildAt(i)).contains("寒鸦")) players.getChildAt(i).findViewById(R.id.custom_view).performClick();
        }
        com.tencent.gamehelper.ui.chat.RoleAttributeActivity page = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.RoleAttributeActivity.class,
                NetResult.nextStarted(com.tencent.gamehelper.ui.chat.RoleAttributeActivity.class)).setup().get();
        NetResult.waitFor(() -> page.findViewById(R.id.send_msg_layout).isShown()
                && com.tencent.gamehelper.start.Screens.texts(page.findViewById(R.id.home_page_listview)).contains("寒鸦\n微信区 一服\nLV.22"));
        String card = com.tencent.gamehelper.start.Screens.texts(page.findViewById(R.id.home_page_listview));
        assertTrue(card, card.contains("LV.22\n | \n突击") && card.contains("中尉\n军衔") && card.contains("2104\n击杀"));
        assertFalse(page.findViewById(R.id.home_page_common_add_role_bg) != null || page.findViewById(R.id.home_page_header_indicator).isShown());
        page.findViewById(R.id.send_msg_layout).performClick();
        com.tencent.gamehelper.ui.chat.ChatActivity chat = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.ChatActivity.class,
                NetResult.nextStarted(com.tencent.gamehelper.ui.chat.ChatActivity.class)).setup().get();
        ((EditText) chat.findViewById(R.id.chat_msg_input)).setText("一起组队");
        chat.findViewById(R.id.chat_action_send).performClick();
        String text = NetResult.sent("/game/sendmessage");
        assertTrue(text, text.contains("toUserId=" + owner + ",") && text.contains("message=一起组队"));
        userScreen.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /**
     * 小明 commented on 501 and 502 and 小红 replied to both: from the start, 使命召唤OL's drawer entry 评论消息 lists her
     * replies, newest first, each under its article's title.
     */
    @Test
    public void commentMessagesListOthersRepliesToOwnComments() throws Exception {
        for (String info : new String[]{"501", "502"}) {
            String id = post("/game/postinfocomment?userId=10001&iInfoId=" + info + "&message=" + java.net.URLEncoder.encode("写得好", "UTF-8")).getString("commentId");
            post("/game/postinfosubcomment?userId=10002&friendUserId=10001&iInfoId=" + info + "&commentId=" + id + "&message=" + java.net.URLEncoder.encode("同意" + info, "UTF-8"));
        }
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> mainScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        NetResult.openGame(mainScreen.get(), 10010);
        mainScreen.get().toggleDrawer();
        ListView menu = mainScreen.get().findViewById(R.id.lv_slider_menu);
        NetResult.waitFor(() -> menu.getCount() == 5);
        menu.performItemClick(null, 4, 4);
        org.robolectric.android.controller.ActivityController<CommentNewMsgActivity> messages =
                Robolectric.buildActivity(CommentNewMsgActivity.class, NetResult.nextStarted(CommentNewMsgActivity.class)).setup();
        View screen = messages.get().getWindow().getDecorView();
        NetResult.waitFor(() -> com.tencent.gamehelper.start.Screens.texts(screen).contains("回复小红：同意501"));
        String shown = com.tencent.gamehelper.start.Screens.texts(screen);
        assertTrue(shown, shown.indexOf("回复小红：同意502\n新英雄攻略") < shown.indexOf("回复小红：同意501\n版本更新公告"));
        messages.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /** The data of the stand-in's answer to a request a user's app sent (path with its query). */
    public static JSONObject post(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL(Backend.server().getAddress() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
        }
    }

    /** The titles of the article rows the list lays out. */
    private static String rows(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.info_title);
            if (title != null) titles.append(' ').append(title.getText());
        }
        return titles.toString().trim();
    }

    /** A column's button opens its detail, which lists the column's articles; the comment-message screen asks for new comments. */
    @Test
    public void columnDetailAndCommentMessagesAskTheBackend() throws Exception {
        ColumnInfoDetailActivity column = Robolectric.buildActivity(ColumnInfoDetailActivity.class,
                routed(ColumnInfoDetailActivity.class, "{\"columnId\":7,\"name\":\"攻略\"}")).setup().get();
        assertEquals("攻略", ((TextView) column.findViewById(R.id.title)).getText().toString());
        Robolectric.buildActivity(CommentNewMsgActivity.class, routed(CommentNewMsgActivity.class, "{}")).setup();
        NetResult.waitFor(() -> count("/game/listinfoofcolumn") == 1 && count("/user/receivecomments") == 1);
        assertTrue(NetResult.request(Backend.server(), "/game/listinfoofcolumn").contains("columnId=7"));
    }

    /** A role-card button lists the card /game/rolecard gives; tapping it opens the card's page. */
    @Test
    public void roleCardCommentListsTheCardAndOpensItsPage() throws Exception {
        CommentRoleCardActivity cards = Robolectric.buildActivity(CommentRoleCardActivity.class, routed(CommentRoleCardActivity.class, "{}")).setup().get();
        ListView list = cards.findViewById(R.id.listview);
        NetResult.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(NetResult.request(Backend.server(), "/game/rolecard").contains("gameId=20001"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getExtras().toString(), page.getExtras().toString().contains(Backend.server().getAddress() + "/files/page.html"));
    }

    /** A role-card button's screen opened with no current game closes at once. */
    @Test
    public void roleCardCommentClosesWithoutACurrentGame() throws Exception {
        Intent intent = routed(CommentRoleCardActivity.class, "{}");
        AccountMgr.getInstance().setCurrentGame(0, false);
        assertTrue(Robolectric.buildActivity(CommentRoleCardActivity.class, intent).setup().get().isFinishing());
    }

    /** Eleven comments posted from the comment screen: opened again it shows the newest ten, and the next page (the list's end) the first. */
    @Test
    public void commentPagesFollowEachOther() throws Exception {
        Intent intent = routed(InformationCommentActivity.class, "{\"iInfoId\":501}");
        InformationCommentActivity screen = Robolectric.buildActivity(InformationCommentActivity.class, intent).setup().get();
        EditText input = screen.findViewById(R.id.tgt_comment_et_comment);
        // the input and its worded button are on the screen, below the list
        TextView submit = screen.findViewById(R.id.tgt_comment_btn_submit);
        NetResult.waitFor(() -> input.getHeight() > 0 && com.tencent.gamehelper.start.Screens.onScreen(submit));
        assertEquals("发表", submit.getText().toString());
        for (int i = 1; i <= 11; i++) {
            input.setText("评论" + i);
            screen.findViewById(R.id.tgt_comment_btn_submit).performClick();
            int posted = i;
            NetResult.waitFor(() -> count("/game/postinfocomment") == posted);
        }
        com.tencent.gamehelper.ui.information.comment.CommentListView list = Robolectric.buildActivity(InformationCommentActivity.class, intent)
                .setup().get().findViewById(R.id.clv_comment);
        NetResult.waitFor(() -> shownComments(list).size() == 10 && shownComments(list).contains("评论11"));
        list.loadNextPage();
        NetResult.waitFor(() -> shownComments(list).size() == 11 && shownComments(list).contains("评论1"));
        assertTrue(Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/infocomments?") && r.contains("page=2")));
    }

    /** The texts of the newest-comment rows shown. */
    private static java.util.Set<String> shownComments(ListView list) {
        java.util.Set<String> texts = new java.util.HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.tencent.gamehelper.model.Comment && ((com.tencent.gamehelper.model.Comment) item).f_type == 0) {
                texts.add(((com.tencent.gamehelper.model.Comment) item).f_content);
            }
        }
        return texts;
    }

    /** Replying to a comment: an empty reply sends nothing, a typed one goes to /game/postinfosubcomment under the comment. */
    @Test
    public void replyToAnArticleCommentIsPostedUnderIt() throws Exception {
        InformationCommentActivity screen = Robolectric.buildActivity(InformationCommentActivity.class, routed(InformationCommentActivity.class, "{\"iInfoId\":501}")).setup().get();
        EditText input = screen.findViewById(R.id.tgt_comment_et_comment);
        input.setText("第一");
        screen.findViewById(R.id.tgt_comment_btn_submit).performClick();
        NetResult.waitFor(() -> count("/game/postinfocomment") == 1);
        ListView list = screen.findViewById(R.id.clv_comment);
        android.view.View[] row = new android.view.View[1];
        NetResult.waitFor(() -> {
            for (int i = 0; row[0] == null && i < list.getAdapter().getCount(); i++) {
                android.view.View v = list.getAdapter().getView(i, null, list);
                if (v instanceof CommentViewItem) row[0] = v;
            }
            return row[0] != null;
        });
        row[0].performClick();
        input.setText("");
        screen.findViewById(R.id.tgt_comment_btn_submit).performClick();
        input.setText("同意");
        screen.findViewById(R.id.tgt_comment_btn_submit).performClick();
        NetResult.waitFor(() -> count("/game/postinfosubcomment") == 1);
        String reply = NetResult.request(Backend.server(), "/game/postinfosubcomment");
        assertTrue(reply, reply.contains("同意") && reply.contains("iInfoId=501"));

        // the comment's like is kept (not undone), and the screen opened again lists the reply and the like the server keeps
        row[0].findViewById(R.id.comment_likes).performClick();
        NetResult.waitFor(() -> count("/user/addcommentlike") == 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(NetResult.request(Backend.server(), "/user/addcommentlike").contains("like=1"));
        InformationCommentActivity again = Robolectric.buildActivity(InformationCommentActivity.class, routed(InformationCommentActivity.class, "{\"iInfoId\":501}")).setup().get();
        ListView shown = again.findViewById(R.id.clv_comment);
        NetResult.waitFor(() -> count("/game/infocomments") >= 2);
        com.tencent.gamehelper.model.Comment[] first = new com.tencent.gamehelper.model.Comment[1];
        NetResult.waitFor(() -> {
            for (int i = 0; i < shown.getAdapter().getCount(); i++) {
                Object item = shown.getAdapter().getItem(i);
                if (item instanceof com.tencent.gamehelper.model.Comment && "第一".equals(((com.tencent.gamehelper.model.Comment) item).f_content)) {
                    first[0] = (com.tencent.gamehelper.model.Comment) item;
                }
            }
            return first[0] != null && first[0].f_subCommentInfos.contains("同意");
        });
        assertTrue(first[0].f_isGood);
        assertEquals(1, first[0].f_goodAmount);
        assertTrue(first[0].f_commentTime > 1_000_000_000_000L); // milliseconds, as Comment reads them
    }

    /**
     * Four own comments and a like from the comment screen: opened again it shows the newest three under 我的评论 with
     * 查看我的更多评论 (which brings the fourth), and the liked one under 热门评论.
     */
    @Test
    public void ownAndLikedCommentsShowInTheirSections() throws Exception {
        // the own profile, which the start keeps and the screen asks with
        NetResult.send(new com.tencent.gamehelper.netscene.UserInfoScene(10001L));
        Intent intent = routed(InformationCommentActivity.class, "{\"iInfoId\":502}");
        InformationCommentActivity screen = Robolectric.buildActivity(InformationCommentActivity.class, intent).setup().get();
        EditText input = screen.findViewById(R.id.tgt_comment_et_comment);
        for (int i = 1; i <= 4; i++) {
            input.setText("观点" + i);
            screen.findViewById(R.id.tgt_comment_btn_submit).performClick();
            int posted = i;
            NetResult.waitFor(() -> count("/game/postinfocomment") == posted);
        }
        View[] row = new View[1];
        NetResult.waitFor(() -> (row[0] = commentRow(screen.findViewById(R.id.clv_comment), "观点1")) != null);
        row[0].findViewById(R.id.comment_likes).performClick();
        NetResult.waitFor(() -> count("/user/addcommentlike") == 1);

        ListView shown = Robolectric.buildActivity(InformationCommentActivity.class, intent).setup().get().findViewById(R.id.clv_comment);
        NetResult.waitFor(() -> shownRows(shown).startsWith("我的评论 观点4 观点3 观点2 查看我的更多评论 热门评论 观点1 最新评论"));
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            View more = shown.getAdapter().getView(i, null, shown);
            if (more instanceof TextView && "查看我的更多评论".contentEquals(((TextView) more).getText())) more.performClick();
        }
        NetResult.waitFor(() -> shownRows(shown).startsWith("我的评论 观点4 观点3 观点2 观点1 热门评论 观点1 最新评论"));
        assertTrue(NetResult.sent("/user/infocomments").contains("iInfoId=502"));
    }

    /** From the start, 使命召唤OL's 资讯 tab: a comment on an article, listed by its comment screen, names the role it was posted as. */
    @Test
    public void articleCommentNamesTheRoleItWasPostedAs() throws Exception {
        // 明哥 (31001) bound on the stand-in before the start
        NetResult.send(new com.tencent.gamehelper.netscene.NetSceneRemoveCommonRole(10010, 31001L, "10001", "明哥", 1, 1, 11, "25"));
        mainScreen = Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        com.tencent.gamehelper.ui.main.MainActivity main = mainScreen.get();
        NetResult.openGame(main, 10010);
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(10010));
        main.getTabGroup().getChildAt(3).performClick();
        ViewPager channels = main.findViewById(R.id.tgt_information_viewpager);
        ListView[] list = new ListView[1];
        NetResult.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 3 && ((android.support.v4.app.Fragment) channels.getAdapter().instantiateItem(channels, 0)).getView() != null
                && titles(list[0] = ((android.support.v4.app.Fragment) channels.getAdapter().instantiateItem(channels, 0)).getView().findViewById(R.id.refreshListView)).startsWith("版本更新公告"));
        list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]).performClick();
        InformationDetailActivity detail = Robolectric.buildActivity(InformationDetailActivity.class, NetResult.nextStarted(InformationDetailActivity.class)).setup().get();
        ((EditText) detail.findViewById(R.id.tgt_information_et_comment)).setText("明哥来了");
        detail.findViewById(R.id.tgt_information_btn_submit).performClick();
        NetResult.waitFor(() -> count("/game/postinfocomment") == 1);
        detail.findViewById(R.id.tgt_information_comment_amount_view).performClick();
        View comments = Robolectric.buildActivity(InformationCommentActivity.class, NetResult.nextStarted(InformationCommentActivity.class)).setup().get().getWindow().getDecorView();
        NetResult.waitFor(() -> com.tencent.gamehelper.start.Screens.texts(comments).contains("明哥来了"));
        assertTrue(com.tencent.gamehelper.start.Screens.texts(comments).contains("\n明哥\n"));
        mainScreen.pause().stop().destroy();
    }

    /** The list's rows as shown: each section's title, each comment's text, the more-of-mine row's text. */
    private static String shownRows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (!(item instanceof com.tencent.gamehelper.model.Comment)) continue;
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.comment_title);
            rows.append(row instanceof CommentViewItem ? ((com.tencent.gamehelper.model.Comment) item).f_content
                    : title != null ? title.getText() : row instanceof TextView ? ((TextView) row).getText() : "").append(' ');
        }
        return rows.toString().trim();
    }

    /** An article collected on its page (收藏) reads 取消收藏 when the page is opened again, and 我的收藏 lists it. */
    @Test
    public void collectedArticleStaysCollectedAndIsListed() throws Exception {
        ButtonInfo button = new ButtonInfo();
        button.type = 10002;
        button.name = "资讯";
        ActionRouter.dispatch(Robolectric.buildActivity(Activity.class).setup().get(), game, button);
        Intent news = shadowOf(app).getNextStartedActivity();
        InfoActivity feed = Robolectric.buildActivity(InfoActivity.class, news).setup().get();
        NetResult.waitFor(() -> {
            ListView shown = feed.findViewById(R.id.refreshListView);
            return shown != null && shown.getAdapter().getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount() > 0;
        });
        ListView list = feed.findViewById(R.id.refreshListView);
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        TextView collect = collectEntry(opened);
        assertEquals("收藏", collect.getText().toString());
        collect.performClick();
        NetResult.waitFor(() -> "收藏成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(NetResult.request(Backend.server(), "/user/addcollection").contains("iInfoId=502"));
        assertEquals("取消收藏", collectEntry(opened).getText().toString());

        // from the start, the home grid's 更多功能 → 我的收藏 lists it
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> main =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened itself
        }
        NetResult.openFunction(main.get(), "更多功能", "我的收藏");
        InfoActivity mine = Robolectric.buildActivity(InfoActivity.class, NetResult.nextStarted(InfoActivity.class)).setup().get();
        NetResult.waitFor(() -> {
            ListView kept = mine.findViewById(R.id.refreshListView);
            return kept != null && kept.getAdapter().getCount() - kept.getHeaderViewsCount() - kept.getFooterViewsCount() == 1;
        });
        String shown = com.tencent.gamehelper.start.Screens.texts(mine.getWindow().getDecorView());
        assertTrue(shown, shown.contains("我的收藏") && shown.contains("新英雄攻略"));
        main.pause().stop().destroy();
    }

    /** An article page's openInformationTags (its page's bridge, JsCommonApi) opens the tag's list of the data file's articles of that tag. */
    @Test
    public void articlePageOpensItsTagsArticles() throws Exception {
        ButtonInfo button = new ButtonInfo();
        button.type = 10002;
        button.name = "资讯";
        ActionRouter.dispatch(Robolectric.buildActivity(Activity.class).setup().get(), game, button);
        InfoActivity feed = Robolectric.buildActivity(InfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        NetResult.waitFor(() -> {
            ListView shown = feed.findViewById(R.id.refreshListView);
            return shown != null && shown.getAdapter().getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount() > 0;
        });
        ListView list = feed.findViewById(R.id.refreshListView);
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
        InformationDetailActivity detail = Robolectric.buildActivity(InformationDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) detail.findViewById(R.id.tgt_information_detail_webview)).getView();
        NetResult.waitFor(() -> String.valueOf(page.getUrl()).startsWith("file:"));
        Object bridge = shadowOf(page).getJavascriptInterface("JsCommonApi");
        bridge.getClass().getMethod("openInformationTags", String.class, String.class, String.class).invoke(bridge, "502", "11", "攻略");
        InfoActivity tag = Robolectric.buildActivity(InfoActivity.class, NetResult.nextStarted(InfoActivity.class)).setup().get();
        NetResult.waitFor(() -> {
            ListView kept = tag.findViewById(R.id.refreshListView);
            return kept != null && kept.getAdapter().getCount() - kept.getHeaderViewsCount() - kept.getFooterViewsCount() == 2;
        });
        String shown = com.tencent.gamehelper.start.Screens.texts(tag.getWindow().getDecorView());
        assertTrue(shown, shown.contains("攻略") && shown.contains("新英雄攻略") && shown.contains("打野入门攻略") && !shown.contains("版本更新公告"));
        assertTrue(NetResult.request(Backend.server(), "/game/getinfosfromtag").contains("tagId=11"));
    }

    /** The 收藏 entry of the more menu of the article page opened anew by intent, once the article's answer is in (its 1 like shows). */
    private TextView collectEntry(Intent opened) {
        InformationDetailActivity detail = Robolectric.buildActivity(InformationDetailActivity.class, opened).setup().get();
        NetResult.waitFor(() -> "1".contentEquals(((TextView) detail.findViewById(R.id.tgt_information_tv_good_amount)).getText()));
        detail.findViewById(R.id.more_menu).performClick();
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.function1);
    }

    /**
     * On the comment screen a comment with 4 replies shows 3 and a "more" link, which brings the 4th by
     * /game/infosubcomments; the writer's delete (confirmed) removes it, and the screen opened again lists only the other comment.
     */
    @Test
    public void moreRepliesAreFetchedAndCommentsDeleted() throws Exception {
        NetResult.send(new com.tencent.gamehelper.netscene.CommentSendScene(501, 30001, "第二"));
        String comment = NetResult.send(new com.tencent.gamehelper.netscene.CommentSendScene(501, 30001, "第一")).getJSONObject("data").getString("commentId");
        for (int i = 1; i <= 4; i++) {
            NetResult.send(new com.tencent.gamehelper.netscene.CommentReplyScene(501, 30001, comment, "", 10001, "Ming", 30001, "回复" + i));
        }
        Intent intent = routed(InformationCommentActivity.class, "{\"iInfoId\":501}");
        InformationCommentActivity screen = Robolectric.buildActivity(InformationCommentActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.clv_comment);
        View[] row = new View[1];
        NetResult.waitFor(() -> (row[0] = commentRow(list, "第一")) != null);
        TextView replies = row[0].findViewById(R.id.comment_reply);
        assertTrue(replies.getText().toString(), replies.getText().toString().contains("回复2") && !replies.getText().toString().contains("回复1"));
        android.text.Spanned text = (android.text.Spanned) replies.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        links[links.length - 1].onClick(replies);
        NetResult.waitFor(() -> replies.getText().toString().contains("回复1"));
        assertTrue(NetResult.request(Backend.server(), "/game/infosubcomments").contains("commentId=" + comment));

        // the writer's own comment offers 删除
        assertEquals(View.VISIBLE, row[0].findViewById(R.id.comment_delete).getVisibility());
        row[0].findViewById(R.id.comment_delete).performClick();
        NetResult.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("comment_delete") != null
                && ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("comment_delete")).getDialog() != null);
        ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("comment_delete")).getDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(NetResult.sent("/user/delinfocomment").contains("commentId=" + comment));
        ListView again = Robolectric.buildActivity(InformationCommentActivity.class, intent).setup().get().findViewById(R.id.clv_comment);
        NetResult.waitFor(() -> commentRow(again, "第二") != null);
        assertEquals(null, commentRow(again, "第一"));
    }

    /** The row of the comment with the text shown in the list; else null. */
    private static View commentRow(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.tencent.gamehelper.model.Comment && text.equals(((com.tencent.gamehelper.model.Comment) item).f_content)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** From the start, 使命召唤OL's 资讯 → 专栏: a column subscribed is listed as subscribed at the next start (the device's copy gone), and lists its own articles. */
    @Test
    public void subscribedColumnIsKeptAndListsItsArticles() throws Exception {
        ListView columns = columnTab();
        NetResult.waitFor(() -> "推荐 上分课堂 赛事周报".equals(columnRows(columns)));
        com.tencent.gamehelper.ui.adapter.ColumnInfoAdapter adapter = (com.tencent.gamehelper.ui.adapter.ColumnInfoAdapter) ((HeaderViewListAdapter) columns.getAdapter()).getWrappedAdapter();
        adapter.getView(1, null, columns).findViewById(R.id.subscription).performClick();
        NetResult.waitFor(() -> adapter.getColumn(1).f_isSubscribed);
        assertTrue(NetResult.sent("/game/subinfocolumn").contains("columnId=701"));
        com.tencent.gamehelper.storage.ColumnInfoStorage.getInstance().delAll();
        ListView again = columnTab();
        NetResult.waitFor(() -> "已订阅 上分课堂 推荐 赛事周报".equals(columnRows(again)));
        again.performItemClick(null, 1, 0);
        ColumnInfoDetailActivity column = Robolectric.buildActivity(ColumnInfoDetailActivity.class, NetResult.nextStarted(ColumnInfoDetailActivity.class)).setup().get();
        ListView articles = column.findViewById(R.id.refreshListView);
        NetResult.waitFor(() -> "排位选英雄的思路 上分心得：稳住节奏".equals(titles(articles)));
        articles.getAdapter().getView(articles.getHeaderViewsCount(), null, articles).performClick();
        assertTrue(NetResult.nextStarted(InformationDetailActivity.class).getStringExtra("information_detail_title").contains("排位选英雄的思路"));
        mainScreen.pause().stop().destroy();
    }

    private org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> mainScreen;

    /** A new start's 使命召唤OL 资讯 tab, its third channel 专栏 picked: the column list. */
    private ListView columnTab() throws Exception {
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        mainScreen = Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        com.tencent.gamehelper.ui.main.MainActivity main = mainScreen.get();
        NetResult.openGame(main, 10010);
        main.getTabGroup().getChildAt(3).performClick();
        com.tencent.gamehelper.view.pagerindicator.TabPageIndicator tabs = main.findViewById(R.id.tgt_information_indicator);
        NetResult.waitFor(() -> tabs.getTabCount() == 3 && "专栏".contentEquals(tabs.getTab(2).getText()));
        tabs.getTab(2).performClick();
        ViewPager channels = main.findViewById(R.id.tgt_information_viewpager);
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) channels.getAdapter().instantiateItem(channels, 2);
        NetResult.waitFor(() -> page.getView() != null);
        return page.getView().findViewById(R.id.refreshListView);
    }

    /**
     * A new start's 使命召唤OL 资讯 tab, channel 攻略: the video article 五杀集锦 opens its detail, whose player plays it (on
     * Wi-Fi, the display's surfaces there); full-screen 分享 shows the share sheet, full-screen 返回 the small player, whose 返回 leaves.
     */
    @Test
    public void videoArticlePlaysAndItsBackLeavesAndShareShares() throws Exception {
        mainScreen = Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        com.tencent.gamehelper.ui.main.MainActivity main = mainScreen.get();
        NetResult.openGame(main, 10010);
        main.getTabGroup().getChildAt(3).performClick();
        com.tencent.gamehelper.view.pagerindicator.TabPageIndicator tabs = main.findViewById(R.id.tgt_information_indicator);
        NetResult.waitFor(() -> tabs.getTabCount() == 3);
        tabs.getTab(1).performClick();
        ViewPager channels = main.findViewById(R.id.tgt_information_viewpager);
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) channels.getAdapter().instantiateItem(channels, 1);
        ListView[] list = new ListView[1];
        NetResult.waitFor(() -> page.getView() != null && titles(list[0] = page.getView().findViewById(R.id.refreshListView)).contains("五杀集锦"));
        for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
            Object item = list[0].getAdapter().getItem(i);
            if (item instanceof com.tencent.gamehelper.model.InformationBean && "五杀集锦".equals(((com.tencent.gamehelper.model.InformationBean) item).f_title)) {
                list[0].getAdapter().getView(i, null, list[0]).performClick();
            }
        }
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        org.robolectric.android.controller.ActivityController<InformationDetailActivity> detailScreen =
                Robolectric.buildActivity(InformationDetailActivity.class, NetResult.nextStarted(InformationDetailActivity.class)).setup();
        InformationDetailActivity detail = detailScreen.get();
        com.tencent.gamehelper.video.PlayerView player = detail.findViewById(R.id.iplayer_view);
        com.tencent.gamehelper.ui.moment.SubmitMomentActivityTest.createSurfaces(player);
        NetResult.waitFor(() -> {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            return player.isPlaying();
        });
        assertEquals("v0002", player.getConfig().f_videoId);

        detail.findViewById(R.id.live_simple_full).performClick();
        ShadowLooper.idleMainLooper();
        detail.findViewById(R.id.live_full_share).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.tencent.gamehelper.view.ShareDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        detail.findViewById(R.id.video_full_id).findViewById(R.id.back).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.video_simple_id).findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
        // a left player goes on posting to the main thread into the next test
        detailScreen.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /**
     * Two articles collected: from the start, 更多功能 → 我的收藏 lists both under its title, with no 搜索 (the game's search
     * is for its 资讯 channels); a long press's 取消收藏 takes one out, and the next start lists only the other.
     */
    @Test
    public void collectionTakenOutByLongPressStaysOut() throws Exception {
        NetResult.send(new com.tencent.gamehelper.netscene.AddCollectionScene(501));
        NetResult.send(new com.tencent.gamehelper.netscene.AddCollectionScene(502));
        InfoActivity mine = collections();
        NetResult.waitFor(() -> "新英雄攻略 版本更新公告".equals(titles(mine.findViewById(R.id.refreshListView))));
        String shown = com.tencent.gamehelper.start.Screens.texts(mine.getWindow().getDecorView());
        assertTrue(shown, shown.contains("我的收藏") && !shown.contains("搜索"));
        ListView list = mine.findViewById(R.id.refreshListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() instanceof com.tencent.gamehelper.model.InformationBean
                    && "新英雄攻略".equals(((com.tencent.gamehelper.model.InformationBean) list.getChildAt(i).getTag()).f_title)) list.getChildAt(i).performLongClick();
        }
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.funtion1).performClick();
        NetResult.waitFor(() -> "版本更新公告".equals(titles(list)));
        assertTrue(NetResult.sent("/user/delcollection").contains("iInfoId=502"));
        mainScreen.pause().stop().destroy();
        InfoActivity again = collections();
        NetResult.waitFor(() -> count("/user/getcollections") == 2 && "版本更新公告".equals(titles(again.findViewById(R.id.refreshListView))));
        mainScreen.pause().stop().destroy();
    }

    /** A new start's 更多功能 → 我的收藏. */
    private InfoActivity collections() throws Exception {
        mainScreen = Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        NetResult.openFunction(mainScreen.get(), "更多功能", "我的收藏");
        return Robolectric.buildActivity(InfoActivity.class, NetResult.nextStarted(InfoActivity.class)).setup().get();
    }

    /** From the start, 使命召唤OL's 资讯 tab: the banner 新赛季 opens its page under its name. */
    @Test
    public void bannerOpensItsPage() throws Exception {
        mainScreen = Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        com.tencent.gamehelper.ui.main.MainActivity main = mainScreen.get();
        NetResult.openGame(main, 10010);
        main.getTabGroup().getChildAt(3).performClick();
        ViewPager channels = main.findViewById(R.id.tgt_information_viewpager);
        ListView[] list = new ListView[1];
        NetResult.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 3 && ((android.support.v4.app.Fragment) channels.getAdapter().instantiateItem(channels, 0)).getView() != null
                && titles(list[0] = ((android.support.v4.app.Fragment) channels.getAdapter().instantiateItem(channels, 0)).getView().findViewById(R.id.refreshListView)).startsWith("版本更新公告"));
        ViewPager banners = null;
        for (int i = 0; banners == null && i < list[0].getChildCount(); i++) banners = list[0].getChildAt(i).findViewById(R.id.tgt_information_header_viewpager);
        android.support.v4.app.Fragment banner = (android.support.v4.app.Fragment) banners.getAdapter().instantiateItem(banners, 0);
        NetResult.waitFor(() -> banner.getView() != null);
        assertEquals("新赛季", ((TextView) banner.getView().findViewById(R.id.text)).getText().toString());
        banner.getView().findViewById(R.id.image).performClick();
        Intent page = NetResult.nextStarted(WebViewActivity.class);
        assertEquals("新赛季", page.getStringExtra("key_webview_title"));
        assertEquals(Backend.server().getAddress() + "/files/page.html?season=1", page.getStringExtra("open_url"));
        mainScreen.pause().stop().destroy();
    }

    /** The column list's rows: section titles and column names. */
    private static String columnRows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof com.tencent.gamehelper.model.ColumnInfo) {
                rows.append(((com.tencent.gamehelper.model.ColumnInfo) list.getAdapter().getItem(i)).f_name).append(' ');
            }
        }
        return rows.toString().trim();
    }

    /** The texts of the view's text views, laid out or not. */
    private static String allTexts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts.append(allTexts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The titles of a feed's articles. */
    private static String titles(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof com.tencent.gamehelper.model.InformationBean) {
                rows.append(((com.tencent.gamehelper.model.InformationBean) list.getAdapter().getItem(i)).f_title).append(' ');
            }
        }
        return rows.toString().trim();
    }

    /** From the start, 王者荣耀's 更多功能 → 王者时刻 lists the moments of the user's own role, newest first; each opens its own detail. */
    @Test
    public void smobaMomentsListTheRolesMomentsWhichOpenTheirOwnDetail() throws Exception {
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> main =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        NetResult.openFunction(main.get(), "更多功能", "王者时刻");
        InfoActivity moments = Robolectric.buildActivity(InfoActivity.class, NetResult.nextStarted(InfoActivity.class)).setup().get();
        ListView[] list = new ListView[1];
        // a video channel shows its moments two to a row
        NetResult.waitFor(() -> (list[0] = moments.findViewById(R.id.refreshListView)) != null
                && list[0].getAdapter().getCount() - list[0].getHeaderViewsCount() - list[0].getFooterViewsCount() == 1);
        String row = allTexts(list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]));
        assertTrue(row, row.contains("Ming 的五杀时刻") && row.contains("Ming 的三杀时刻") && !row.contains("Hong"));
        View shown = list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]);
        String[][] opened = {{"521", "Ming 的五杀时刻"}, {"522", "Ming 的三杀时刻"}};
        for (String[] moment : opened) {
            shown.findViewById(moment[0].equals("521") ? R.id.rl_left : R.id.rl_right).performClick();
            org.robolectric.android.controller.ActivityController<InformationDetailActivity> detailScreen =
                    Robolectric.buildActivity(InformationDetailActivity.class, NetResult.nextStarted(InformationDetailActivity.class)).setup();
            InformationDetailActivity detail = detailScreen.get();
            View page = detail.getWindow().getDecorView();
            // the moment's detail comes: its player under its title, no 重新加载
            NetResult.waitFor(() -> detail.findViewById(R.id.webview_tips_layout).getVisibility() == View.GONE);
            assertTrue(Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/detailinfov2?") && r.contains("iInfoId=" + moment[0])));
            String texts = com.tencent.gamehelper.start.Screens.texts(page);
            assertTrue(texts, texts.contains(moment[1]) && !texts.contains("重新加载"));
            detailScreen.pause().stop().destroy();
        }
        main.pause().stop().destroy();
    }
}
