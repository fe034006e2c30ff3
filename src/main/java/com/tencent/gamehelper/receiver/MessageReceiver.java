/*
 * Receives push messages from the XG push service, parses their custom JSON and, depending on its
 * "action" field, posts system notifications, fetches more message detail over the network, or
 * starts an update check or log upload. onTextMessage stores the title, content and context in
 * instance fields and hands the parsed JSON to handleMessage, which filters by selected game and
 * the "notify" flag before branching. The sysNotification branch sends a request whose reply
 * reaches netEndListener, which reads the title and content back from those shared fields to build
 * its notification. isMatchingRole is a static helper that limits a push to the main role's area
 * and server.
 */
package com.tencent.gamehelper.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.common.collection.DirManager;
import com.tencent.common.collection.ThreadManager;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.XGPassThrough.PendingIntentHandleActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.GetCustomOffMessageNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.ContactInfoRequest;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.OfficialMessageNetScene;
import com.tencent.gamehelper.ui.chat.PrivateChatTransitActivity;
import com.tencent.gamehelper.ui.zone.ZoneStateActivity;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.LogReporter;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.webview.WebViewActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义消息接收器
 */
public class MessageReceiver extends XGPushBaseReceiver {

    private static final String TAG = MessageReceiver.class.getSimpleName();

    /**
     * Written by onTextMessage and handleMessage and read later by netEndListener, so they hold
     * whichever message was handled most recently.
     */
    private String messageTitle;
    private String messageContent;
    /**
     * Kept so that the network callback and the log upload task, which run after handleMessage has
     * returned, still have a context.
     */
    private Context context;

    // 通知打开回调
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    }

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
    }
    // 反注册
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }
    // 设置标签
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }
    // 删除标签
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }
    // 通知和透传消息
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // 获取自定义key-value
        TLog.i(TAG,"~~~ onTextMessage message = "+message);
        // A null message is ignored without logging beyond the line above.
        if(message!=null){
            messageTitle = message.getTitle();
            this.context = context;
            messageContent = message.getContent();
            String customContent = message.getCustomContent();
            try {
                // Missing or malformed custom content makes the JSONObject constructor throw, and
                // the catch drops the whole message without a notification.
                JSONObject jsonObject = new JSONObject(customContent);
                handleMessage(context,messageTitle,messageContent,jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 注册结果
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
    }

    // 自定义消息处理
    public void handleMessage(final Context context,final String title,final String content,final JSONObject paramJsonOb){
        // An empty title or content discards the message even for actions that never display them.
        if(context == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || paramJsonOb == null)
            return;

        this.context = context;
        messageTitle = title;
        messageContent = content;
        // 单独判断一次是否是所选游戏的推送
        try {
            // A positive gameId must be in the selected game list, or the push is dropped; a
            // missing or non-positive id (default -1) skips the check. Example: gameId 3 with
            // selected games [1, 2] returns here.
            int gameId = paramJsonOb.optInt("gameId",-1);
            if(gameId > 0){
                List<Integer> gameIdList = GameManager.getInstance().getSelectedGameIdList();
                boolean exist = false;
                for(int gId:gameIdList){
                    if(gId == gameId)
                        exist = true;
                }
                if(!exist)
                    return;
            }
        } catch (Exception e) {
            // A failure while reading the selected games does not block the message; processing
            // continues as if the game were selected.
            e.printStackTrace();
        }


        int notify = 0;
        try {
            // Any notify value other than 1 is normalised to 0, so the branches below only see 0
            // or 1.
            notify = paramJsonOb.optInt("notify",0);
            if(notify == 1)
                notify = 1;
            else
                notify =0;
            // 根据type分别处理
            String type = paramJsonOb.optString("action","");
            // Read again here because the filter above is scoped to its own try; -1 when absent,
            // and passed on unchanged to reporting and intent extras.
            int gameId = paramJsonOb.optInt("gameId",-1);
            if(type.equals("actNotification")){
                // actNotification is shown only when notify is 1.
                if(notify ==  0){
                    return;
                }
                // The show is reported before the decision below between notification and red
                // point.
                GameStatReporter.reportGameShow(gameId);
                Intent intent       = null;
                String url          = paramJsonOb.optString("param","");
                try {
                    // param is an intent URI whose alarm_main_url extra is the page to open; it is
                    // rewrapped as a WebViewActivity intent and serialised back into url. A param
                    // that cannot be parsed ends handling with no notification.
                    intent          = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                    String mainUrl  = intent.getStringExtra("alarm_main_url");
                    intent          = new Intent(context,WebViewActivity.class);
                    intent.putExtra("open_url",mainUrl);
                    intent.putExtra("game_ID",gameId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    url             = intent.toUri(Intent.URI_INTENT_SCHEME);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
                // The notification does not start the target directly; PendingIntentHandleActivity
                // gets an action name plus the serialised target intent.
                intent  = new Intent(context, PendingIntentHandleActivity.class);
                intent.putExtra("key_pendingintent_service_action", "ACTION_ALARMWEBVIEW");
                intent.putExtra("key_pendingintent_service_intent",url);
                intent.putExtra("gameId",gameId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // A per-day counter is kept in preferences under a key of year.month.day in GMT+8;
                // Time.month is zero-based, so January appears as 0 in the key. Only the first
                // push of a day becomes a system notification, and from the second on (count >= 2)
                // a red point flag for the game is set and the grid is told to refresh.
                Time t          = new Time("GMT+8");
                t.setToNow();
                String date     = t.year + "."+ t.month + "." +t.monthDay;
                String key      = "alarm_activity_count_" + date;
                int count       = GlobalPreferences.getInstance().getInt(key);
                ++count;
                GlobalPreferences.getInstance().putInt(key,count);
                    if(count >= 2){
                        GlobalPreferences.getInstance().putBoolean("need_show_redpoint_"+gameId,true);
                        context.sendBroadcast(new Intent("UPDATE_GRIDVIEW_ACTION"));
                    }
                    else{
                        // The sound setting is stored per account name and defaults to on.
                        String saveKey = "global_message_notification_sound" + GlobalPreferences.getInstance().getString("account_name");
                        boolean isMessageSound = GlobalPreferences.getInstance().getBooleanOrDefault(saveKey,true);

                        Bitmap largeIconResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_notification_large);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.app_notification)
                                .setLargeIcon(largeIconResource)
                                .setTicker(title)
                                .setContentTitle(title)
                                .setContentText(content)
                                .setWhen(System.currentTimeMillis())
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setAutoCancel(true);
                        // setDefaults replaces the earlier value, so with sound enabled the
                        // notification sounds and vibrates, otherwise it only vibrates.
                        if(isMessageSound){
                            builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
                        }
                        // The current time cast to int serves as both PendingIntent request code
                        // and notification id, so pushes handled in different milliseconds get
                        // separate entries and FLAG_UPDATE_CURRENT does not overwrite an earlier
                        // one's extras.
                        int requestCode = (int) System.currentTimeMillis();
                        builder.setContentIntent(PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                        NotificationManager notificationService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationService.notify(requestCode, builder.build());
                    }
            }
            else if(type.equals("areaOperate")){
                // areaOperate also needs notify set to 1.
                if(notify == 0)
                    return;

                GameStatReporter.reportGameShow(gameId);
                try {
                    // param is a JSON string; operateTime and delay are in seconds and are turned
                    // into milliseconds. The notification is shown only while now lies in
                    // [operateTime, operateTime + delay]; e.g. operateTime 1000 s and delay 600 s
                    // give a window of 1,000,000 to 1,600,000 ms, and a push outside it is dropped
                    // silently.
                    JSONObject param = new JSONObject(paramJsonOb.getString("param"));
                    long operateTime = StringUtils.getJsonLong(param,"operateTime")*1000;
                    // The zone screen uses the gameId inside param, while the wrapper intent below
                    // carries the outer gameId; the two are read separately and need not match.
                    int nGameId = param.getInt("gameId");
                    long delay = StringUtils.getJsonLong(param,"delay")*1000;
                    long currentTime = System.currentTimeMillis();
                    if((currentTime >= operateTime) && (currentTime <= operateTime + delay)){
                        Intent i = new Intent(context,ZoneStateActivity.class);

                        i.putExtra("key_pendingintent_activity_gameid",nGameId);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String url = i.toUri(Intent.URI_INTENT_SCHEME);

                        i = new Intent(context, PendingIntentHandleActivity.class);
                        i.putExtra("key_pendingintent_service_action", "ACTION_ZONE");
                        i.putExtra("key_pendingintent_service_intent",url);
                        i.putExtra("gameId",gameId);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        String saveKey = "global_message_notification_sound" + GlobalPreferences.getInstance().getString("account_name");
                        boolean isMessageSound = GlobalPreferences.getInstance().getBooleanOrDefault(saveKey,true);

                        Bitmap largeIconResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_notification_large);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.app_notification)
                                .setLargeIcon(largeIconResource)
                                .setTicker(title)
                                .setContentTitle(title)
                                .setContentText(content)
                                .setWhen(System.currentTimeMillis())
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setAutoCancel(true);
                        if(isMessageSound){
                            builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
                        }
                        int requestCode = (int) System.currentTimeMillis();
                        builder.setContentIntent(PendingIntent.getActivity(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT));
                        NotificationManager notificationService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationService.notify(requestCode,builder.build());
                    }
                } catch (Exception e) {
                    // Any parse failure in param ends this branch with no notification.
                    e.printStackTrace();
                }
            }
            else if(type.equals("friendNotify")){
                // friendNotify needs notify set to 1 as well.
                if(notify != 1)
                    return;

                // param is an array of friend-online entries; a missing or empty array does
                // nothing. The entries are handled on a low-priority background thread because
                // each one waits for a network reply.
                JSONArray array = paramJsonOb.optJSONArray("param");
                if(array != null && array.length() != 0){
                    GameStatReporter.reportEventWithId(21207,13,gameId);
                    ThreadManager.getInstance().postLowPriority(new Runnable() {
                        @Override
                        public void run() {
                            List<Long> roleIds = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                long friendRoleId = StringUtils.getJsonLong(item,"fromRoleId");
                                // Entries with a repeated fromRoleId are handled once per push.
                                if(roleIds.contains(friendRoleId))
                                    continue;
                                roleIds.add(friendRoleId);
                                // 校正时间
                                final long timeOffset = GlobalPreferences.getInstance().getLong("long_time_stamp");
                                // startTime is the local clock plus the stored offset, in
                                // milliseconds, and is also the value later saved as this friend's
                                // last notify time.
                                final long startTime = timeOffset+System.currentTimeMillis();
                                // 去本地缓存中查询是否已经给对应好友发过通知
                                final long localNotifyTime = GlobalPreferences.getInstance().getLong("KEY_FRIEND_GAME_ONLINE_NOTIFY_TIME_"+friendRoleId);
                                long delt = startTime-localNotifyTime;
                                // time is the entry's last-play time in seconds, compared with
                                // startTime/1000 below. Example: startTime 10,000,000 ms is 10,000
                                // s, and an entry time of 8,100 s is 1,900 s old, more than 1800,
                                // so it is skipped; an entry is also skipped when delt is under
                                // 300,000 ms or the contact is unknown.
                                long time = StringUtils.getJsonLong(item,"time");

                                Contact c = null;
                                try {
                                    // A NullPointerException from the contact lookup skips just
                                    // this entry.
                                    c = ContactManager.getInstance().getContact(friendRoleId);
                                } catch (NullPointerException e) {
                                    continue;
                                }
                                // 如果推送消息标记的最后游戏时间距离现在有30分钟以上，则忽略，如果5分钟内已给该好友发送过通知，则忽略
                                if(startTime/1000-time > 1800 || delt < 5*60*1000 || c == null)
                                    continue;

                                // 判断和该好友是否有好友关系
                                List<RoleFriendShip> friendShips = RoleFriendShipManager.getInstance().getShipByContact(friendRoleId);
                                // Without a friendship record the entry is skipped; this also
                                // keeps friendShips.get(0) in the callback from running on an
                                // empty list.
                                if(friendShips ==null || friendShips.size() == 0)
                                    continue;
                                // The latch makes the loop wait for each contact reply before the
                                // next entry, so requests go out one at a time; the listener
                                // counts down first thing, so the loop may resume while that
                                // notification is still being built. An interrupted wait moves on
                                // to the next entry.
                                final CountDownLatch latch = new CountDownLatch(1);
                                final long finalFriendRoleId = friendRoleId;
                                // The request refreshes the contact so its online status is
                                // current when the listener checks it.
                                ContactInfoRequest request = new ContactInfoRequest(friendRoleId);
                                request.setListener(new OnNetEndListener() {
                                    @Override
                                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseObj, Object userData) {
                                        latch.countDown();
                                        // 记录该好友最后通知时间
                                        Contact c = ContactManager.getInstance().getContact(finalFriendRoleId);
                                        // Only an online status of 3 or 4 leads to a notification;
                                        // otherwise the notify time is not saved, so a later push
                                        // for this friend is not held back by the five-minute
                                        // rule.
                                        if(c == null || (c.f_onlineStatus != 3 && c.f_onlineStatus != 4))
                                            return;
                                        GlobalPreferences.getInstance().putLong("KEY_FRIEND_GAME_ONLINE_NOTIFY_TIME_" + finalFriendRoleId,startTime);
                                        // The first friendship gives the user's own role, used as
                                        // the chat owner when the notification is opened.
                                        RoleFriendShip rfs = friendShips.get(0);
                                        String message = item.optString("message");
                                        Bitmap largeIconResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_notification_large);
                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                                .setSmallIcon(R.drawable.app_notification)
                                                .setContentTitle("好友上线提醒")
                                                .setTicker(message)
                                                .setLargeIcon(largeIconResource)
                                                .setAutoCancel(true);
                                        // The chat intent is serialised and sent as a broadcast to
                                        // NotificationReceiver with action ACTION_OPENCHAT instead
                                        // of being started directly.
                                        Intent intent = new Intent(context, PrivateChatTransitActivity.class);
                                        intent.putExtra("KEY_CHAT_SCENES", "UU_CHAT_SCENES");
                                        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", finalFriendRoleId);
                                        intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", rfs.f_belongToRoleId);
                                        intent.putExtra("forced", true);
                                        intent.putExtra("friendNotify", "friendNotify");

                                        Intent clickIntent = new Intent(context, NotificationReceiver.class);
                                        clickIntent.putExtra("ACTION_KEY", "ACTION_OPENCHAT");
                                        clickIntent.putExtra("VALUE_KEY", intent.toUri(Intent.URI_INTENT_SCHEME));

                                        // Request code and notification id both come from the
                                        // friend's role id cast to int, so a newer online notice
                                        // for the same friend replaces the older one.
                                        PendingIntent pintent = PendingIntent.getBroadcast(MessageReceiver.this.context, (int) c.f_roleId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                                        builder.setContentText(message);
                                        builder.setContentIntent(pintent);
                                        String saveKey = "global_message_notification_sound" + GlobalPreferences.getInstance().getString("account_name");
                                        boolean isMessageSound = GlobalPreferences.getInstance().getBooleanOrDefault(saveKey,true);
                                        if(isMessageSound){
                                            // Unlike the other notifications this pairs sound with
                                            // lights, not vibration, and sets no defaults at all
                                            // when sound is off.
                                            builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS);
                                        }

                                        NotificationManager notificationService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                        int nid = (int) friendRoleId;
                                        notificationService.notify(nid, builder.build());
                                    }
                                });
                                SceneCenter.getInstance().send(request);
                                try {
                                    latch.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
            else if(type.equals("sysNotification")){
                // 先判断推送是否指定给某个区服的某个角色
                if(!isMatchingRole(paramJsonOb,gameId,false)){
                    // Pushes aimed at an area or server other than the main role's end here.
                    return;
                }

                // param is a JSON string whose id selects the handling: 1000 runs the update
                // check, 1001 zips and uploads local logs, and any other id is fetched as a
                // message whose reply goes to netEndListener.
                JSONObject param    = new JSONObject(paramJsonOb.getString("param"));
                int newsId          = param.optInt("id");
                if(newsId == 1000){ // 指定更新弹窗
                    ViewUtils.checkForUpdate();
                }else if (newsId == 1001) { // 指定上传日志
                    ThreadManager.getInstance().post(new Runnable(){
                        @Override
                        public void run() {
                            AccountMgr.PlatformAccountInfo loginAccount = AccountMgr.getInstance().getPlatformAccountInfo();
                            Role role = AccountMgr.getInstance().getCurrentRole();
                            // The zip is named userId_uin_millis.zip inside the root directory.
                            String zipPath = DirManager.rootDir+File.separator+loginAccount.userId+"_"+role.f_uin+"_"+System.currentTimeMillis()+".zip";
                            String hostUrl = GlobalConfig.getApiBaseUrl() +"/report/uploadclientlog";
                            LogReporter.reportLogs(MessageReceiver.this.context,  DirManager.getLogDir(), DirManager.rootDir,zipPath,hostUrl,true);
                        }
                    });
                }else{
                    GetPushMessageScene getPushMessageScene = new GetPushMessageScene(newsId,gameId);
                    // userData carries [newsId, gameId] so netEndListener can recover both; the
                    // listener may overwrite index 1 in place.
                    getPushMessageScene.setUserData(new int[]{newsId,gameId});
                    getPushMessageScene.setListener(netEndListener);
                    SceneCenter.getInstance().send(getPushMessageScene);
                }
            }
            else if (type.equals("x5push")) {
                // x5push checks neither notify nor role and always shows a notification; the
                // wrapper is driven only by its action name, with no serialised target intent.
                Intent intent = new Intent(context, PendingIntentHandleActivity.class);
                intent.putExtra("key_pendingintent_service_action", "ACTION_XUANWUPUSH");
                intent.putExtra("key_pendingintent_service_intent", "nothing");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                String saveKey = "global_message_notification_sound" + GlobalPreferences.getInstance().getString("account_name");
                boolean isMessageSound = GlobalPreferences.getInstance().getBooleanOrDefault(saveKey,true);

                Bitmap largeIconResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_notification_large);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.app_notification)
                        .setLargeIcon(largeIconResource)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setAutoCancel(true);
                if(isMessageSound){
                    builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
                }
                int requestCode = (int) System.currentTimeMillis();
                builder.setContentIntent(PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                NotificationManager notificationService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationService.notify(requestCode,builder.build());
            }
            else if(type.equals("offMessage")){
                // 先判断推送是否指定给某个区服的某个角色
                if(!isMatchingRole(paramJsonOb,gameId,true)){
                    // Here param is a JSON array, so only its first element is checked for the
                    // area and server limits.
                    return;
                }

                // The push already carries the message, so it is passed to parseResult as if it
                // were a successful network reply, and no request is sent.
                OfficialMessageNetScene scene = new OfficialMessageNetScene();
                scene.parseResult(0,0,null,paramJsonOb);
            } else if(type.equals("customOffMessage")){
                // This branch expects param to be a JSON object; any other form does nothing.
                JSONObject param    = paramJsonOb.optJSONObject("param");
                if(param != null) {
                    // 先判断推送是否指定给某个区服的某个角色
                    if (!isMatchingRole(paramJsonOb, gameId, false)) {
                        return;
                    }

                    // notify is read raw again here, so values other than 0 or 1 reach the scene
                    // unchanged.
                    int msgCenter = paramJsonOb.optInt("notify", 0);
                    long id = StringUtils.getJsonLong(param, "id");
                    GetCustomOffMessageNetScene scene = new GetCustomOffMessageNetScene(id, gameId, msgCenter);
                    SceneCenter.getInstance().send(scene);
                }
            }

        } catch (Exception e) {
            // Any exception from a branch is logged and the message is dropped.
            LogUtil.d("",""+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 判断推送消息是否适用于当前用户
     *
     * @param paramJsonOb 消息体
     * @param isArray     param是否是数组
     * @return true - 适用，false - 不适用
     */
    public static boolean isMatchingRole(JSONObject paramJsonOb, int gameId, boolean isArray) {
        // The result defaults to true: null input, unreadable param, no main role for the game, or
        // an error during the checks all let the push through.
        boolean ret = true;
        if (null == paramJsonOb) {
            return ret;
        }

        JSONObject param = null;
        // With isArray only the first element of the param array holds the limits.
        if (isArray) {
            try {
                JSONArray array     = new JSONArray(paramJsonOb.getString("param"));
                param               = array.getJSONObject(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                param               = new JSONObject(paramJsonOb.getString("param"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == param) {
            return ret;
        }

        //判断区服限制
        try {
            Role role           = RoleManager.getInstance().getMainRoleByGameId(gameId);

            if (role != null) {
                boolean areaRet     = true;
                boolean serverRet   = true;

                // A missing areaIds or serverIds list sets no limit, while a present one, even
                // empty, must contain the role's id. Example: areaIds [1, 2] with role area 2 and
                // no serverIds gives true; role area 3 gives false.
                JSONArray areaIds   = param.optJSONArray("areaIds");
                if (areaIds != null) {
                    areaRet         = false;
                    for (int i = 0; i < areaIds.length(); i++) {
                        // Ids are compared as strings, and optInt gives 0 for entries that are not
                        // numbers.
                        String areaId = areaIds.optInt(i) + "";
                        if (areaId.equals(role.f_areaId + "")) {
                            areaRet = true;
                        }
                    }
                }

                JSONArray serverIds = param.optJSONArray("serverIds");
                if (serverIds != null) {
                    serverRet = false;
                    for (int i = 0; i < serverIds.length(); i++) {
                        String serverId = serverIds.optInt(i) + "";
                        if(serverId.equals(role.f_serverId + "")){
                            serverRet = true;
                        }
                    }
                }

                // The role has to pass both the area and the server limits.
                ret = areaRet && serverRet;
            }
        } catch (Exception e) {
            ret = true;
        }

        return ret;
    }


    /**
     * Handles replies to sysNotification message requests and shows the fetched message; userData
     * is the [newsId, gameId] array set before sending.
     */
    private OnNetEndListener netEndListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errType, int errCode, String errorMsg, JSONObject responseObj, Object userData) {
            // Failed or empty replies are only logged, and no notification is shown.
            if (errType == 0 && errCode == 0 && responseObj != null) {
                int ids[] = (int[]) userData;
                try {
                    JSONObject data = responseObj.getJSONObject("data");
                    try {
                        // A gameId of 0 is replaced by the first id in the reply's comma-separated
                        // gameIdList, e.g. "5,7" gives 5; if that parse fails, 0 stays.
                        if(ids[1] == 0){
                            String[] gameIds = data.getString("gameIdList").split(",");
                            ids[1] = Integer.parseInt(gameIds[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The gameId is written into data so the wrapper activity receives it within
                    // the serialised content as well as in its own extra.
                    data.put("gameId",ids[1]);
                    String icon = data.optString("smallIconUrl");
                    // showType 1 uses a custom layout with an icon from smallIconUrl and the time
                    // as HH:mm; any other value uses the standard title and text.
                    int type = data.optInt("showType");
                    String content = data.toString();
                    Intent intent = new Intent(context, PendingIntentHandleActivity.class);
                    intent.putExtra("key_pendingintent_service_action", "ACTION_NOTIFICATION_EVENT");
                    intent.putExtra("key_pendingintent_service_intent", content);
                    intent.putExtra("key_pendingintent_activity_messageid",ids[0]);
                    intent.putExtra("gameId",ids[1]);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String saveKey = "global_message_notification_sound" + GlobalPreferences.getInstance().getString("account_name");
                    boolean isMessageSound = GlobalPreferences.getInstance().getBooleanOrDefault(saveKey,true);

                    Bitmap largeIconResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_notification_large);
                    NotificationCompat.Builder builder;
                    if(type == 1){
                        // The icon is loaded synchronously, so the callback waits for the download
                        // before posting.
                        Bitmap bmp = ImageLoader.getInstance().loadImageSync(icon);
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        Date curDate = new Date(System.currentTimeMillis());
                        RemoteViews notification_layout = new RemoteViews(context.getPackageName(),R.layout.notification_layout);
                        notification_layout.setImageViewBitmap(R.id.notify_img,bmp);
                        notification_layout.setTextViewText(R.id.notify_time,formatter.format(curDate));
                        // Title and content come from the shared fields, so they show whichever
                        // message was handled last, not necessarily the one this reply belongs to.
                        notification_layout.setTextViewText(R.id.notify_title,messageTitle);
                        notification_layout.setTextViewText(R.id.notify_content,messageContent);
                        builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.app_notification)
                                .setLargeIcon(largeIconResource)
                                .setTicker(messageTitle)
                                .setWhen(System.currentTimeMillis())
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setContent(notification_layout)
                                .setAutoCancel(true);
                    }
                    else{
                        builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.app_notification)
                                .setLargeIcon(largeIconResource)
                                .setTicker(messageTitle)
                                .setContentTitle(messageTitle)
                                .setContentText(messageContent)
                                .setWhen(System.currentTimeMillis())
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setAutoCancel(true);
                    }
                    if(isMessageSound){
                        builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
                    }
                    // As above, the time-derived id keeps each fetched message as a separate
                    // notification.
                    int requestCode = (int) System.currentTimeMillis();
                    builder.setContentIntent(PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    NotificationManager notificationService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationService.notify(requestCode,builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                LogUtil.d("", "MessageReceiver:"+errorMsg);
            }
        }
    };


}
