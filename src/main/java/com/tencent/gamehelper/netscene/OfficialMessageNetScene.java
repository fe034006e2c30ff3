/*
 * Handles the "officialmessage" response, which carries a "param" array of official-account
 * messages. Each entry is parsed and skipped if already stored or if it is not addressed to the
 * current user by a known official account. ChatUtil.handleMsgByType may consume the entry;
 * otherwise it is saved. Either way a system notification can be shown. Saved messages without a
 * group have their server ids reported back through MessageReadNetScene. A static timestamp shared
 * by all instances spaces out notification sound and lights.
 */
package com.tencent.gamehelper.netscene;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactPropertiesManager;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.ui.chat.ChatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialMessageNetScene  extends BaseNetScene {

    /**
     * Time in milliseconds of the last notification posted by any instance, so the 3000 ms sound
     * spacing holds across separate responses.
     */
    private static long lastNotifyTime = 0L;

    private NotificationManager notificationManager = (NotificationManager) PushManager.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    @Override
    protected String getCmdPath() {
        return "officialmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return null;
    }

    @Override
    public int parseResult(int errCode, int errSubCode, String errMsg, JSONObject data) {
        // Only a response with both error codes zero is handled; the result is 0 in every case.
        if (errCode == 0 && errSubCode == 0) {
            JSONArray messages = data.optJSONArray("param");

            if(messages != null){
                // optInt gives 0 when "notify" is absent, so notifications are shown only when the
                // field is exactly 1.
                boolean isNotify = data.optInt("notify") == 1;
                int gameId = data.optInt("gameId");
                handleMessages(gameId,isNotify,messages);
            }
        }
        return 0;
    }

    private void handleMessages(int gameId,boolean isNotify ,JSONArray array){
        List<MsgInfo> addOrUpdateMsgs = new ArrayList<MsgInfo>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject msgData = array.getJSONObject(i);
                MsgInfo msg = ChatMsgHelper.parseOfficialMsg(msgData);
                if (msg != null) {
                    //不处理数据库已经有的消息
                    if(MsgStorage.getInstance().exist(msg)){
                        continue;
                    }
                    // Defaults to "" so that showNotification falls back to the message digest
                    // when the entry has no text.
                    String message = msgData.optString("message","");
                    OfficialAccountsItem officialAccountsItem = OfficialAccountManager.getInstance().getOfficialAccountById(msg.f_fromRoleId);

                    boolean isPlatformOfficialMessage = false;

                    AppContact appContact =  AppContactManager.getInstance().getMySelfContact();
                    // Accepted only when the sender id matches a known official account and the
                    // receiver is the logged-in user; the account's icon and name then replace the
                    // sender fields.
                    if (officialAccountsItem != null  && appContact != null&& msg.f_toRoleId == appContact.f_userId) {
                        isPlatformOfficialMessage = true;
                        msg.f_fromUserIcon = officialAccountsItem.f_icon;
                        msg.f_fromRoleName = officialAccountsItem.f_name;
                    }
                    if(isPlatformOfficialMessage ){
                        // A true result means the type handler dealt with the message: it is not
                        // saved, and the notification is given an empty text so its body comes
                        // from the digest.
                        if(ChatUtil.handleMsgByType(msg,msgData,gameId)){
                            if(isNotify){
                                showNotification(gameId,msg,officialAccountsItem,"");
                            }
                        }
                        else{
                            addOrUpdateMsgs.add(msg);
                            if(isNotify){
                                showNotification(gameId,msg,officialAccountsItem,message);
                            }
                        }
                    }



                }
            }catch (Exception e){

            }
        }
        if (addOrUpdateMsgs.size() > 0) {
            // Every accepted message is written in one batch before the read report is built.
            MsgStorage.getInstance().addOrUpdateList(addOrUpdateMsgs);
            //如果是个人消息，已读的发给server记录
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < addOrUpdateMsgs.size(); i++) {
                MsgInfo msgInfo = addOrUpdateMsgs.get(i);

                // Only messages with no group (groupId <= 0) are reported. A separator is added
                // before each reported id after the first. For example ids 5 and 7 followed by a
                // group message give "5|7".
                if (msgInfo.f_groupId <= 0l) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append("" + msgInfo.f_svrId);
                }
            }
            // No request is sent when every saved message belonged to a group.
            if (!TextUtils.isEmpty(sb.toString())) {
                MessageReadNetScene messageReadNetScene = new MessageReadNetScene(sb.toString());
                SceneCenter.getInstance().send(messageReadNetScene);
            }

        }
    }

    private void showNotification(int gameId,MsgInfo msg,OfficialAccountsItem item,String message){
        // Read before the null check, and used together with the role id to hide notifications
        // while that chat is open.
        boolean chatting = GlobalPreferences.getInstance().getBooleanOrDefault("KEY_STATE_PLATFORM_CHATTING", false);
        long chattingRole = GlobalPreferences.getInstance().getLong("KEY_CHATTING_PLATFORM_FRINED_ROLE_ID");
        if(item == null || msg == null){
            return;
        }
        //在聊天界面屏蔽通知
        if(chatting && chattingRole == item.f_accountId){
            return;
        }
        String title = item.f_name;
        String content = msg.f_fromRoleName + ": " +
                (TextUtils.isEmpty(message)?ChatUtil.getMessageDigest(msg):message);
        // For these two types the title and body come from the link payload when it parses;
        // otherwise the text built above is kept.
        if(msg.f_type == 28 || msg.f_type == 40){
            JSONObject giftInfo = ChatUtil.parseLinkPayload(msg);
            if(giftInfo != null){
                title = ""+msg.f_content;
                content = "" + giftInfo.optString("content");
            }

        }

        Bitmap bmp = BitmapFactory.decodeResource(PushManager.getInstance().getContext().getResources(),
                R.drawable.app_notification_large);



        NotificationCompat.Builder builder = new NotificationCompat.Builder(PushManager.getInstance().getContext())
                .setSmallIcon(R.drawable.app_notification)
                .setContentTitle(title)
                .setTicker(content)
                .setLargeIcon(bmp)
                .setAutoCancel(true);
        Intent intent = new Intent(PushManager.getInstance().getContext(), ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_CHAT_SCENES", "OFFICAL_CHAT_SCENES");
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY",  item.f_accountId);
        intent.putExtra("gameId", gameId);
        intent.putExtra("XGPUSH", "XGPUSH");
        intent.putExtra("MESSAGETYPE", "" + msg.f_nickNameClickDesc);
        builder.setContentText(content);
        // The request code is the account id and FLAG_UPDATE_CURRENT is set, so a later
        // notification for the same account replaces the extras of its earlier pending intent.
        builder.setContentIntent(PendingIntent.getActivity(PushManager.getInstance().getContext(), item.f_accountId, intent, PendingIntent.FLAG_UPDATE_CURRENT));


        String currentAccountId = GlobalPreferences.getInstance().getString("account_name");
        // The sound setting is stored per account name and is on when it has never been set.
        boolean enable = GlobalPreferences.getInstance().getBooleanOrDefault("global_message_notification_sound" + currentAccountId, true);
        long currentTime = System.currentTimeMillis();
        // Sound and lights are added only when the last notification was more than 3000 ms ago;
        // for example, after one at 10000, a notification at 12500 is silent and one at 13001 may
        // sound. Math.abs lets the check pass as well when the clock has moved backwards.
        if (enable && Math.abs(currentTime - lastNotifyTime) > 3000) {
            //获取联系人
            AppContact contact = AppContactManager.getInstance().getMySelfContact();
            if(contact != null){
                ContactProperties contactProperties = ContactPropertiesManager.getInstance().getContactProperties(item.f_accountId, contact.f_userId, 3);
                // Sound is used when no contact properties are stored, or when they exist and
                // f_notifyUnSound is 0.
                if(contactProperties == null
                        || (contactProperties != null && contactProperties.f_notifyUnSound ==0)){
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                }
            }
        }
        // Updated even when no sound was added, so a run of notifications each under 3000 ms after
        // the last stays silent.
        lastNotifyTime = currentTime;
        // The notification id is the account id, so each new one replaces the previous
        // notification from the same official account.
        notificationManager.notify(item.f_accountId, builder.build());
    }
}
