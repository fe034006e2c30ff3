/*
 * Turns a ButtonInfo from a clicked function button into an action. dispatch switches on the
 * numeric type and calls one private helper. The helper either opens a web page through
 * LoginUtil.openWebView with a filled DownloadConfig, starts an Activity, posts an EventCenter
 * event or shows a toast. After the action, dispatch reports the click to GameStatReporter. Type
 * 10005 goes through launchComponent, which matches buttonInfo.uri against known class names and
 * reads each screen's arguments from the buttonInfo.param JSON. The class holds no fields and
 * every method is static.
 */
package com.tencent.gamehelper.jump;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.LiveChatFragment;
import com.tencent.gamehelper.ui.chat.RoleAttributeActivity;
import com.tencent.gamehelper.ui.information.ColumnInfoDetailActivity;
import com.tencent.gamehelper.ui.information.InfoActivity;
import com.tencent.gamehelper.ui.league.GameLeagueActivity;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueItem;
import com.tencent.gamehelper.ui.main.ChildrenFunctionActivity;
import com.tencent.gamehelper.ui.moment.MomentMainActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.ui.personhomepage.VisitHistoryActivity;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.ui.smoba.BattleDetailActivity;
import com.tencent.gamehelper.ui.window.BattleInfoGuideActivity;
import com.tencent.gamehelper.ui.window.BattleInfoGuideFragment;
import com.tencent.gamehelper.ui.window.PreventActivity;
import com.tencent.gamehelper.ui.xuanwu.XuanWuAPKActivity;
import com.tencent.gamehelper.ui.zone.ZoneStateActivity;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.webview.DownloadConfig;
import com.tencent.gsdk.GSDKManager;
import com.tencent.gsdk.utils.TMSDKWifiHelper;
import com.raltara.ui.WifiSDKUIActivity;

import org.json.JSONObject;

/**
 * 动作路由
 */
public class ActionRouter 
{
    /**
     * Same as dispatch, which it calls with unchanged arguments.
     */
    public static void handle(Context context, GameItem gameItem, ButtonInfo buttonInfo) {
        dispatch(context, gameItem, buttonInfo);
    }

    /**
     * A null buttonInfo returns at once, with neither action nor report. gameItem may be null:
     * most helpers then fall back to game id 0. Paths that read gameItem.f_gameId directly sit
     * inside try blocks, so a null there is printed and that action is skipped.
     */
    public static void dispatch(Context context, GameItem gameItem, ButtonInfo buttonInfo)
    {
        if(buttonInfo == null) return;
        // A type not listed here, such as 10008, opens nothing but still reaches the report below.
        // Types 10004 and 10009 share one handler, as do 10006 and 10024.
        switch(buttonInfo.type)
        {
            case 10000://跳转阵营页
                openZoneState(context, gameItem, buttonInfo);
                break;
                
            case 10001://打开网页并清红点
                openAndClearRedPoint(context, gameItem, buttonInfo);
                break;
                
            case 10002://跳转到咨询页
                openInfoActivity(context, gameItem, buttonInfo);
                break;
                
            case 10003://打开网页
                openWebView(context, gameItem, buttonInfo);
                break;
                
            case 10004://打开网页    检查绑定角色
                openWebViewChecked(context, gameItem, buttonInfo);
                break;
                
            case 10005://启动指定Activity
                launchComponent(context, gameItem, buttonInfo);
                break;
                
            case 10006://弹出 即将上线 提示
                TGTToast.showToast(context.getString(R.string.opening));
                break;
                
            case 10007://启动子功能列表
                startChildrenFunction(context, gameItem, buttonInfo);
                break;
                
            case 10009://打开网页    检查绑定角色
                openWebViewChecked(context, gameItem, buttonInfo);
                break;
                
            case 10014://跳转玄武APK
                startXuanWuApk(context, gameItem, buttonInfo);
                break;
                
            case 10015://跳转个人主页
                openHomePage(context, gameItem, buttonInfo);
                break;
                
            case 10019://切换Tab项
                // Subscribers receive the whole ButtonInfo as the event object.
                EventCenter.getInstance().postEvent(EventId.ON_SWITCH_TABBAR, buttonInfo);
                break;
                
            case 10020://进入群聊
                openChatGroup(context, gameItem, buttonInfo);
                break;

            case 10021://显示战绩指南
                launchGameWithBattleInfo(context, gameItem, buttonInfo);
                break;

            case 10022://打开战绩指南页面
                startBattleInfoGuide(context, gameItem, buttonInfo);
                break;
                
            case 10023://防沉迷界面
                startPreventActivity(context, gameItem, buttonInfo);
                break;
                
            case 10024://即将上线
                TGTToast.showToast(context.getString(R.string.opening));
                break;
        }
        // Runs for every non-null buttonInfo, whether or not its type was handled. reportType 2
        // sends only the event and module ids; any other value also passes the ButtonInfo itself.
        if (buttonInfo.reportType == 2) {
            GameStatReporter.reportEventIdMod(buttonInfo.eventId, buttonInfo.modId);
        } else {
            GameStatReporter.reportEventWithId(buttonInfo.eventId, buttonInfo.modId, buttonInfo);
        }
    }
    
    private static void startPreventActivity(Context context, GameItem gameItem, ButtonInfo buttonInfo) 
    {
        Intent intent = new Intent(context, PreventActivity.class);
        // A null param is sent as an empty JSON object, so the extra is JSON text either way.
        intent.putExtra("KEY_HOMEPAGEFUNCTION_PARAM", buttonInfo.param == null ? new JSONObject().toString() : buttonInfo.param.toString());
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an Activity from a non-Activity context
        // such as the application context. An Activity context keeps the new screen in its own
        // task.
        if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void startBattleInfoGuide(Context context, GameItem gameItem, ButtonInfo buttonInfo) {
        Intent intent = new Intent(context, BattleInfoGuideActivity.class);
        if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The custom event is reported only after startActivity returns.
        GameStatReporter.reportCustomEvent("22198", "");
    }

    private static void launchGameWithBattleInfo(Context context, GameItem gameItem, ButtonInfo buttonInfo) {
        // buttonInfo.uri is handed to BattleInfoGuideFragment.launchGame unchanged; this type
        // starts no Activity here.
        BattleInfoGuideFragment.launchGame(context, buttonInfo.uri);
        GameStatReporter.reportCustomEvent("22106", "");
    }

    private static void startXuanWuApk(Context context, GameItem gameItem, ButtonInfo buttonInfo) 
    {
        Intent intent = new Intent( context, XuanWuAPKActivity.class );
        // The flag is set unconditionally, so the screen starts with NEW_TASK even from an
        // Activity context.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ); // 注意本行的FLAG设置
        intent.putExtra("XUANWU_BG_URL", buttonInfo.backgroundIcon );
        context.startActivity( intent );
    }

    /**
     * Without children nothing opens. The children value travels as its string form, the button
     * name as title, and the event and module ids as extras.
     */
    private static void startChildrenFunction(Context context, GameItem gameItem, ButtonInfo buttonInfo) 
    {
        if( buttonInfo.children != null )
        {
            Intent intent = new Intent( context, ChildrenFunctionActivity.class );
            intent.putExtra("key_webview_title", buttonInfo.name );
            intent.putExtra("key_function", buttonInfo.children.toString() );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ); // 注意本行的FLAG设置
            intent.putExtra("eventId", buttonInfo.eventId);
            intent.putExtra("modId", buttonInfo.modId);
            context.startActivity( intent );
        }
    }

    /**
     * Opens only when context is an Activity and checkBindRole(gameId, context) returns true;
     * otherwise nothing more happens here. It differs from openWebView only in that gate and in
     * config.checkRole = true. With no gameItem, the role check runs for game id 0.
     */
    private static void openWebViewChecked(Context context, GameItem gameItem, ButtonInfo buttonInfo) 
    {
        int gameId = (gameItem != null) ? gameItem.f_gameId : 0;
        if (context instanceof Activity && RoleBindAlertActivity.checkBindRole(gameId, context)) {
            boolean isBack = true;
            boolean isEncrypt = false;
            if (buttonInfo.param != null) {
                // isBack stays true when the key is absent. isEncrypt is true only when the
                // param's isEncrypt reads as exactly 1: {"isEncrypt":1} gives true,
                // {"isEncrypt":2} gives false.
                isBack = buttonInfo.param.optBoolean("isBack", true);
                isEncrypt = (StringUtils.getJsonInt(buttonInfo.param.toString(), "isEncrypt") == 1) ? true : false;
            }
            DownloadConfig config = new DownloadConfig();
            config.context = context;
            config.url = buttonInfo.uri;
            config.title = buttonInfo.name;
            config.gameId = gameId;
            config.checkRole = true;
            config.eventId = buttonInfo.eventId;
            config.modId = buttonInfo.modId;
            config.buttonId = buttonInfo.buttonId;
            config.webExtra = buttonInfo.cache;
            config.webOption = buttonInfo.folder;
            config.webSetting = buttonInfo.start;
            config.buttonName = buttonInfo.name;
            config.fromButton = true;
            config.isEncrypt = isEncrypt;
            config.isBack = isBack;
            LoginUtil.openWebView(config);
        }
    }

    /**
     * Builds the same config as openWebViewChecked, but without the Activity and bound-role gate
     * and with checkRole left at its default. isBack and isEncrypt come from param in the same
     * way.
     */
    private static void openWebView(Context context, GameItem gameItem, ButtonInfo buttonInfo) 
    {
        boolean isBack = true;
        boolean isEncrypt = false;
        if( buttonInfo.param != null )
        {
            isBack = buttonInfo.param.optBoolean( "isBack", true );
            isEncrypt = (StringUtils.getJsonInt(buttonInfo.param.toString(), "isEncrypt") == 1) ? true : false;
        }
        DownloadConfig config = new DownloadConfig();
        config.context = context;
        config.url = buttonInfo.uri;
        config.title = buttonInfo.name;
        config.gameId = (gameItem != null) ? gameItem.f_gameId : 0;
        config.eventId = buttonInfo.eventId;
        config.modId = buttonInfo.modId;
        config.buttonId = buttonInfo.buttonId;
        config.webExtra = buttonInfo.cache;
        config.webOption = buttonInfo.folder;
        config.webSetting = buttonInfo.start;
        config.buttonName = buttonInfo.name;
        config.isBack = isBack;
        config.fromButton = true;
        config.isEncrypt = isEncrypt;
        LoginUtil.openWebView(config);
    }

    /**
     * Always opens with isBack true and never reads isEncrypt from param. The page opens first;
     * the red point is cleared afterwards, and only when a gameItem is present.
     */
    private static void openAndClearRedPoint(Context context, GameItem gameItem, ButtonInfo buttonInfo) 
    {
        DownloadConfig config = new DownloadConfig();
        config.context = context;
        config.url = buttonInfo.uri;
        config.title = buttonInfo.name;
        config.gameId = (gameItem != null) ? gameItem.f_gameId : 0;
        config.eventId = buttonInfo.eventId;
        config.modId = buttonInfo.modId;
        config.buttonId = buttonInfo.buttonId;
        config.webExtra = buttonInfo.cache;
        config.webOption = buttonInfo.folder;
        config.webSetting = buttonInfo.start;
        config.buttonName = buttonInfo.name;
        config.isBack = true;
        config.fromButton = true;
        LoginUtil.openWebView(config);
        if( gameItem != null )
        {
            // The flag is kept per game: game id 1001 writes need_show_redpoint_1001 = false. The
            // change is then announced through the UPDATE_GRIDVIEW_ACTION broadcast.
            GlobalPreferences.getInstance().putBoolean( "need_show_redpoint_" + gameItem.f_gameId, false );
            Intent intent = new Intent( "UPDATE_GRIDVIEW_ACTION" );
            context.sendBroadcast( intent );
        }
    }

    /**
     * The event and module ids ride along as extras, and NEW_TASK is set whatever the context.
     */
    private static void openZoneState(Context context, GameItem gameItem, ButtonInfo buttonInfo) 
    {
        Intent intent = new Intent( context, ZoneStateActivity.class );
        // Without a gameItem, game id 0 is passed.
        intent.putExtra("game_ID", (gameItem != null) ? gameItem.f_gameId : 0);
        intent.putExtra("eventId", buttonInfo.eventId);
        intent.putExtra("modId", buttonInfo.modId);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ); // 注意本行的FLAG设置
        context.startActivity( intent );
    }

    /**
     * Also passes the button id, name and sub-category, plus param as JSON text (an empty object
     * when null).
     */
    private static void openInfoActivity(Context context, GameItem gameItem, ButtonInfo buttonInfo) 
    {
        Intent intent = new Intent(context, InfoActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ); // 注意本行的FLAG设置
        intent.putExtra("eventId", buttonInfo.eventId);
        intent.putExtra("modId", buttonInfo.modId);
        // Like openZoneState, game id 0 is passed without a gameItem.
        intent.putExtra( "game_ID", (gameItem != null) ? gameItem.f_gameId : 0); // 注意这里的游戏Id
        intent.putExtra( "KEY_HOMEPAGEFUNCTION_PARAM", buttonInfo.param == null ? new JSONObject().toString() : buttonInfo.param.toString());
        intent.putExtra( "information_subcategory", buttonInfo.subCategory );
        intent.putExtra( "KEY_INFORMATION_BUTTON_ID", buttonInfo.buttonId );
        intent.putExtra( "KEY_INFORMATION_TITLE", buttonInfo.name );
        context.startActivity(intent);
    }

    /**
     * userId stays 0 when there is no param. Otherwise it is whatever StringUtils.getJsonLong
     * returns for the userId key, and it goes straight to HomePageActivity.start.
     */
    private static void openHomePage(Context context, GameItem gameItem, ButtonInfo buttonInfo) 
    {
        long userId = 0;
        if(buttonInfo.param != null)
        {
            userId = StringUtils.getJsonLong(buttonInfo.param, "userId");
        }

        HomePageActivity.start(context, userId);
    }

    /**
     * Opens a group chat for the current chat role after making sure a RoleFriendShip row and a
     * Contact row exist for the group. A null param, a null gameItem or any other exception is
     * printed and swallowed, and the button then does nothing.
     */
    private static void openChatGroup(Context context, GameItem gameItem, ButtonInfo buttonInfo) 
    {
        try
        {
            // optLong and optInt yield 0 for a missing key, so a param without groupId stops at
            // the gid check below.
            long gid = buttonInfo.param.optLong("groupId");
            int groupType = buttonInfo.param.optInt("groupType");

            if( gid <= 0 ) return;
            // The Activity check is needed because startShipChat at the end casts context to
            // Activity.
            if( !( context instanceof Activity ) ) return;

            if (RoleBindAlertActivity.checkBindRole(gameItem.f_gameId, context)) {
                // 获取当前聊天角色
                Role bindRole = AccountMgr.getInstance().getCurrentRole();
                if( bindRole == null ) { TGTToast.showToast("请先设置聊天角色"); return; }

                RoleFriendShip shipEntity = RoleFriendShipManager.getInstance().getShipByRoleContact( bindRole.f_roleId, gid );
                // shipType is the type expected for this group type. A stored row is rewritten
                // when its f_type differs, except that types 9 and 10 count as matching each
                // other.
                int shipType = RoleFriendShip.getGroupShipType( groupType, false );
                if( shipEntity == null || shipEntity.f_type != shipType )
                {
                    if( shipEntity == null )
                    {
                        shipEntity = new RoleFriendShip();
                        shipEntity.f_belongToRoleId = bindRole.f_roleId;
                        shipEntity.f_roleId = gid;
                        shipEntity.f_type = RoleFriendShip.getGroupShipType( groupType, false );
                        // A newly created row never stores 9; that value is saved as 10.
                        if( shipEntity.f_type == 9 )
                            shipEntity.f_type = 10;
                        RoleFriendShipStorage.getInstance().addOrUpdate(shipEntity);
                    }
                    else if( (shipType == 9 && shipEntity.f_type == 10)
                            || (shipType == 10 && shipEntity.f_type == 9 ))
                    {
                        // no-op
                    }
                    else
                    {
                        // Reached when the stored type differs and the pair is not 9 and 10. For
                        // example, a stored 9 with an expected 11 is rewritten to 11.
                        shipEntity.f_type = shipType;
                        RoleFriendShipStorage.getInstance().addOrUpdate(shipEntity);
                    }
                }

                // A missing contact is created and stored with only the group id, so its
                // friend-group count string is whatever a new Contact holds.
                Contact contact = ContactManager.getInstance().getContact( gid );
                if ( contact == null) {
                    contact = new Contact();
                    contact.f_roleId = gid;
                    ContactStorage.getInstance().addOrUpdate(contact);
                }
                // shipEntity can still carry 9 where shipType is 10, or the reverse, since that
                // case keeps the stored row.
                ChatActivity.startShipChat((Activity)context, bindRole.f_roleId, gid, contact.f_friendGroupCountStr, shipEntity, buttonInfo.param, null);
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Matches buttonInfo.uri against known fully qualified class names in order; the first match
     * wins. The final else starts uri as an Activity class of this app. Everything is inside one
     * try, so a missing param, a null gameItem where f_gameId is read, or an unknown class
     * (ActivityNotFoundException) is printed and the action is skipped.
     */
    private static void launchComponent(Context context, GameItem gameItem, ButtonInfo buttonInfo) 
    {
        try
        {
            if("com.tencent.gamehelper.ui.league.GameLeagueActivity".equals(buttonInfo.uri))
            {
                // Opens only with a bound role for this game; NEW_TASK is added only for
                // non-Activity contexts.
                if (RoleBindAlertActivity.checkBindRole(gameItem.f_gameId, context)) {
                    Intent intent = new Intent(context, GameLeagueActivity.class);
                    if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            else if("com.tencent.gamehelper.ui.chat.LiveVideoChatFragment".equals(buttonInfo.uri) ||
                    ("com.tencent.gamehelper.ui.league.LeagueActivity".equals(buttonInfo.uri) && buttonInfo.param.optInt("isLive") == 1))
            {
                // The group id comes from groupId for LiveVideoChatFragment and from vGroupId for
                // LeagueActivity; iGroupId is read the same way for both. Nothing happens unless
                // vGroupId is positive, context is an Activity and a role is bound.
                long vGroupId = 0;
                if("com.tencent.gamehelper.ui.chat.LiveVideoChatFragment".equals(buttonInfo.uri))
                {
                    vGroupId = buttonInfo.param.optLong("groupId");
                }
                else if("com.tencent.gamehelper.ui.league.LeagueActivity".equals(buttonInfo.uri))
                {
                    vGroupId = buttonInfo.param.optLong("vGroupId");
                }
                long iGroupId = buttonInfo.param.optLong("iGroupId");

                if( vGroupId > 0 && context instanceof Activity )
                {
                    if (RoleBindAlertActivity.checkBindRole(gameItem.f_gameId, context)) {
                        // 获取当前聊天角色
                        Role bindRole = AccountMgr.getInstance().getCurrentRole();
                        Intent intent = new Intent();
                        // The fresh intent is handed to joinLiveRoom together with the current
                        // chat role's id.
                        LiveChatFragment.joinLiveRoom(context, intent, vGroupId, iGroupId, bindRole.f_roleId, "0");
                    }
                }
            }
            else if("com.tencent.gamehelper.ui.league.LeagueActivity".equals(buttonInfo.uri) && buttonInfo.param.optInt("isLive") == 0) {
                // A LeagueActivity param without isLive also lands here, since optInt returns 0.
                // An isLive other than 0 or 1 matches neither league branch and falls to the
                // generic branch at the end. ON_JOB_PATTERN_CLOSE is posted before the screen
                // starts.
                EventCenter.getInstance().postEvent(EventId.ON_JOB_PATTERN_CLOSE, null);
                ComponentName componentName = new ComponentName(context, buttonInfo.uri);
                Intent intent = new Intent();
                intent.setComponent(componentName);
                // The league item carries eId, menuList, icon, bannerList and the whole param
                // string; the title goes as a separate extra.
                LeagueItem leagueInfo = new LeagueItem();
                leagueInfo.id = buttonInfo.param.optLong("eId");
                leagueInfo.menuList = buttonInfo.param.optString("menuList");
                leagueInfo.icon = buttonInfo.param.optString("icon");
                leagueInfo.param = buttonInfo.param.toString();
                leagueInfo.bannerList = buttonInfo.param.optString("bannerList");
                intent.putExtra("league_item", leagueInfo);
                intent.putExtra("league_title", buttonInfo.param.optString("title"));
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ); // 注意本行的FLAG设置
                context.startActivity(intent);
            }
            else if ("com.tencent.gamehelper.ui.personhomepage.HomePageActivity".equals(buttonInfo.uri))
            {
                openHomePage(context, gameItem, buttonInfo);
            }
            else if( "com.tencent.gamehelper.ui.moment.SingleMomentActivity".equals(buttonInfo.uri) )
            {
                JSONObject args = buttonInfo.param;
                // Both gameItem and param are required here; without either, nothing opens.
                if( gameItem == null || args == null )
                    return;

                ComponentName componentName = new ComponentName(context, buttonInfo.uri);
                Intent intent = new Intent();
                intent.setComponent(componentName);

                int scene = 0;
                // scene is 1 when GlobalConfig.gameId is 0 or negative, and 0 otherwise. The
                // feed's game id comes from gameItem, not from GlobalConfig.
                if( GlobalConfig.gameId <= 0 )
                    scene = 1;
                else
                    scene = 0;
                long fromUserId = StringUtils.getJsonLong(args, "fromUserId");
                long momentId = StringUtils.getJsonLong( args, "momentId");

                intent.putExtra( "scene", scene );
                intent.putExtra( "friendUserId", fromUserId );
                intent.putExtra( "feedGameId", gameItem.f_gameId );
                intent.putExtra( "feedId", momentId );
                if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else if( "com.raltara.ui.WifiSDKUIActivity".equals(buttonInfo.uri) )
            {
                // With an Activity, GSDKManager starts the Wi-Fi screen. From any other context it
                // opens only when TMSDKWifiHelper.InitSucc is true; otherwise nothing happens.
                if (context instanceof  Activity) {
                    GSDKManager.StartWifiActivity((Activity) context);
                } else {
                    if (TMSDKWifiHelper.InitSucc) {
                        Intent intent = new Intent(context, WifiSDKUIActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
            else if("com.tencent.gamehelper.ui.information.InformationCommentActivity".equals(buttonInfo.uri))
            {
                JSONObject args = buttonInfo.param;
                if( gameItem == null || args == null )
                    return;

                ComponentName componentName = new ComponentName(context, buttonInfo.uri);
                Intent intent = new Intent();
                intent.setComponent(componentName);
                long iInfoId = StringUtils.getJsonLong(args,"iInfoId");


                // KEY_COMMENT_NEW is fixed at 1 and fromButton at true for every comment page
                // opened here.
                intent.putExtra("KEY_HOMEPAGEFUNCTION_PARAM", buttonInfo.param.toString());
                intent.putExtra("KEY_INFORMATION_INFO_ID", iInfoId);
                intent.putExtra("KEY_COMMENT_NEW", 1);
                intent.putExtra("gameId", gameItem.f_gameId);
                intent.putExtra("fromButton", true);
                if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else if("com.tencent.gamehelper.ui.personhomepage.VisitHistoryActivity".equals(buttonInfo.uri))
            {
                {
                    JSONObject args = buttonInfo.param;
                    if( gameItem == null || args == null )
                        return;
                    Intent intent = new Intent(context, VisitHistoryActivity.class);
                    // followed_or_visited is fixed at 0 for this entry point.
                    intent.putExtra("followed_or_visited", 0);

                    long userId = StringUtils.getJsonLong(args,"userId");
                    intent.putExtra("userId", userId);
                    intent.putExtra("gameId", gameItem.f_gameId);
                    if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            else if("com.tencent.gamehelper.ui.moment.MomentMainActivity".equals(buttonInfo.uri))
            {
                // Without platform account info nothing opens.
                AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
                if( info != null )
                {
                    long userId = StringUtils.parseLong(info.userId);
                    long friendUserId = buttonInfo.param.optLong( "friendUserId", 0);

                    long fUserId = 0;
                    int tabType = 0;
                    // With own id 100: a missing friendUserId gives tab 5 for 100, friendUserId
                    // 100 gives tab 1 for 100, and friendUserId 200 gives tab 2 for 200.
                    if( friendUserId == 0 )
                    {
                        fUserId = userId;
                        tabType = 5;
                    }
                    else if( friendUserId == userId )
                    {
                        fUserId = userId;
                        tabType = 1;
                    }
                    else
                    {
                        fUserId = friendUserId;
                        tabType = 2;
                    }

                    // The lobby variant is used only for tab 5 with lobby set to 1; every other
                    // case opens the friend moments.
                    if (tabType == 5 && buttonInfo.param.optInt("lobby",0) == 1) {

                        MomentMainActivity.startLobbyMoment(context, fUserId, tabType, 0);

                    } else {

                        MomentMainActivity.startFriendMoment(context, fUserId, tabType, 0);
                    }
                }
            }
            else if( "com.tencent.gamehelper.ui.smoba.BattleDetailActivity".equals(buttonInfo.uri) )
            {
                if( buttonInfo.param != null )
                {
                    JSONObject json = buttonInfo.param;
                    // All five keys must be present, or nothing opens. The role id is read as long, the other ids as int.
                    if( json.has("roleId") && json.has("gameSvrId") && json.has("relaySvrId") && json.has("gameSeq") && json.has("pvpType") )
                    {
                        // Two arguments are fixed, 0 and false. analyseUrl and the nested param
                        // object are optional.
                        BattleDetailActivity.start(context, 0, json.optLong("roleId"), json.optInt("gameSvrId")
                                , json.optInt("relaySvrId"), json.optInt("gameSeq"), json.optInt("pvpType"), false, json.optString("analyseUrl"), json.optJSONObject("param"));
                    }
                }
            }
            else if( "com.tencent.gamehelper.ui.information.ColumnInfoDetailActivity".equals(buttonInfo.uri) )
            {
                if( buttonInfo.param != null )
                {
                    JSONObject json = buttonInfo.param;
                    // The game id comes from AccountMgr's current game, not from the gameItem
                    // argument, and is 0 when there is none. isSub is true only for the value 1.
                    GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
                    ColumnInfoDetailActivity.start(context, ColumnInfo.parseColumnInfo(json, item != null ? item.f_gameId : 0, json.optInt("isSub")==1, 0));
                }
            }
            else if( "com.tencent.gamehelper.ui.chat.RoleAttributeActivity".equals(buttonInfo.uri) )
            {
                if( buttonInfo.param != null )
                {
                    // A param without roleId passes 0, since optLong defaults to 0.
                    RoleAttributeActivity.launch(context, buttonInfo.param.optLong("roleId"));
                }
            }
            else if( "com.tencent.gamehelper.ui.signin.SignInActivity".equals(buttonInfo.uri) )
            {
                // Sends the same extras as the generic branch below, but opens only for an
                // Activity context with a bound role.
                if( context instanceof Activity && RoleBindAlertActivity.checkBindRole(gameItem.f_gameId, context) )
                {
                    ComponentName componentName = new ComponentName(context, buttonInfo.uri);
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    intent.putExtra("eventId", buttonInfo.eventId);
                    intent.putExtra("modId", buttonInfo.modId);
                    intent.putExtra( "game_ID", gameItem.f_gameId); // 注意这里的游戏Id
                    intent.putExtra( "KEY_HOMEPAGEFUNCTION_PARAM", buttonInfo.param == null ? new JSONObject().toString() : buttonInfo.param.toString());
                    intent.putExtra( "KEY_HOMEPAGEFUNCTION_NAME", buttonInfo.name);
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ); // 注意本行的FLAG设置
                    context.startActivity(intent);
                }
            }
            else
            {
                // uri is used as a class name inside this app's package via ComponentName(context,
                // uri). A null gameItem here ends in the catch block.
                ComponentName componentName = new ComponentName(context, buttonInfo.uri);
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.putExtra("eventId", buttonInfo.eventId);
                intent.putExtra("modId", buttonInfo.modId);
                intent.putExtra( "game_ID", gameItem.f_gameId); // 注意这里的游戏Id
                intent.putExtra( "KEY_HOMEPAGEFUNCTION_PARAM", buttonInfo.param == null ? new JSONObject().toString() : buttonInfo.param.toString());
                intent.putExtra( "KEY_HOMEPAGEFUNCTION_NAME", buttonInfo.name);
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ); // 注意本行的FLAG设置
                context.startActivity(intent);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
