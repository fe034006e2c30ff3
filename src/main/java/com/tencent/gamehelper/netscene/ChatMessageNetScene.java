/*
 * Handles a pushed chat-message response: parseResult picks which messages to act on, and
 * processMessages walks them one at a time. Control and notice types become events, activity
 * launches, or preference and storage updates, while ordinary messages are routed to a dispatcher
 * by group, role, app user, platform or system kind. Dispatchers append messages with locally
 * known contacts to a shared allMsgs list, or to stgMsgs for contacts whose messages are not kept,
 * and processMessages saves allMsgs in one batch and sends a read receipt for its non-group
 * entries. For an unknown contact the raw JSON is parked in per-call maps and an info request is
 * sent; its listener calls processMessages again with fetchInfo false, so a second miss drops the
 * message instead of fetching again. Both notification methods share one static timestamp that
 * throttles sound and lights.
 */
package com.tencent.gamehelper.netscene;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.ContactPropertiesManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.GameRoleShip;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.receiver.NotificationReceiver;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameRoleShipStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.ui.chat.ChatUtil;
import com.tencent.gamehelper.ui.chat.KickOutUserActivity;
import com.tencent.gamehelper.ui.chat.PrivateChatTransitActivity;
import com.tencent.gamehelper.ui.chat.openblack.FullMemberActivity;
import com.tencent.gamehelper.ui.chat.openblack.OpenGameActivity;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageNetScene extends BaseNetScene {
    /**
     * Time in milliseconds of the last notification posted by any instance. It is static so the
     * 3-second sound throttle in both notification methods spans every scene object. It starts at
     * 0, so the throttle never holds back the first notification.
     */
    private static long lastNotifyTime;
    private NotificationManager notificationManager;
    private Context context;

    /**
     * Takes its context from PushManager, and from that context the NotificationManager used by
     * both notification methods.
     */
    public ChatMessageNetScene() {
        context = PushManager.getInstance().getContext();
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected String getCmdPath() {
        return "chatMessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return null;
    }

    @Override
    public int parseResult(int errCode, int errSubCode, String errMsg, JSONObject root) {
        // Acts only when both error codes are 0 and a param array is present; in every other case
        // nothing happens. The return value is 0 in every case.
        if (errCode == 0 && errSubCode == 0) {
            int gameId = root.optInt("gameId");
            JSONArray msgs = root.optJSONArray("param");
            // A notify value of 1 lets the dispatchers post notifications; any other value, or a
            // missing key, gives false.
            boolean isNotify = root.optInt("notify") == 1;
            if (msgs != null) {
                boolean isCross = false;
                // A batch counts as cross-game when the response names a game and either a fixed
                // game is set that differs from it, or no game is fixed and the named game is
                // known but not selected. Example: GlobalConfig.gameId 5 with response gameId 7
                // gives cross. GlobalConfig.gameId 0 with game 7 known and f_isSelected false also
                // gives cross. An unknown game 7 gives no cross.
                if (gameId > 0) {
                    if (GlobalConfig.gameId > 0 && gameId != GlobalConfig.gameId) {
                        isCross = true;
                    } else if (GlobalConfig.gameId == 0) {
                        GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
                        isCross = gameItem != null && !gameItem.f_isSelected;
                    }
                }
                if (isCross) {
                    JSONArray crossMsgs = new JSONArray();
                    // For cross-game batches, only entries that carry a c2c key and have cross
                    // equal to 1 are kept; every other entry in the batch is dropped without being
                    // stored.
                    for (int i=0;i<msgs.length();i++) {
                        JSONObject msg = msgs.optJSONObject(i);
                        if (msg != null && msg.has("c2c") && msg.optInt("cross") == 1) {
                            crossMsgs.put(msg);
                        }
                    }
                    if (crossMsgs != null && crossMsgs.length() > 0) {
                        processMessages(isNotify, crossMsgs, true, gameId);
                    }
                }
                else {
                    // When the stored value for this user and game is 0, a ChatRolesScene is sent
                    // for the game. The messages are processed right after sending and do not wait
                    // for that scene.
                    if (gameId > 0 && GlobalPreferences.getInstance().getInt("KEY_HAS_CHATROLE_" + ViewUtils.getCurrentUserId() + "_" + gameId) == 0) {
                        ChatRolesScene scene = new ChatRolesScene(gameId, true, true);
                        SceneCenter.getInstance().send(scene);
                    }
                    // First pass, so fetchInfo is true and unknown contacts may trigger one info
                    // request each.
                    processMessages(isNotify, msgs, true, gameId);
                }
            }
        }
        return 0;
    }

    /**
     * Handles one batch of message JSON. fetchInfo is true on the first pass and false when
     * re-entered from an info-request listener, so a contact still unknown after the fetch cannot
     * trigger another request. The two unknown-contact maps live only for this call and group
     * parked messages by the role or user id being fetched.
     */
    public void processMessages(final boolean isNotify, JSONArray msgs, boolean fetchInfo, final int gameId) {
        final HashMap<Long, JSONArray> unknownRoleMsgs = new HashMap<Long, JSONArray>();
        final HashMap<Long, JSONArray> unknownUserMsgs = new HashMap<Long, JSONArray>();
        // allMsgs gathers messages that are saved in bulk and acknowledged at the end. stgMsgs
        // gathers messages for contacts that keep no history; those are only posted as an event.
        List<MsgInfo> allMsgs = new ArrayList<MsgInfo>();
        List<MsgInfo> stgMsgs = new ArrayList<MsgInfo>();
        int length = msgs.length();
        for (int i = 0; i < length; i++) {
            try {
                // getJSONObject throws for a non-object entry. The catch at the end of the loop
                // logs it and moves on, as it does for any exception raised while handling one
                // message.
                final JSONObject jsonObject = msgs.getJSONObject(i);
                if (jsonObject != null) {
                    int highVer = jsonObject.optInt("highVer");
                    // Skips entries whose positive highVer is at or below the app's version code.
                    // Example: highVer 500 with version 520 is skipped; with version 480 it is
                    // handled; highVer 0 never skips.
                    if (highVer > 0 && DeviceInfo.getInstance().getVersionCode() >= highVer) {
                        continue;
                    }
                }
                MsgInfo msg = ChatMsgHelper.parseChatMsg(jsonObject);
                if (msg != null) {
                    // This runs before the duplicate check, so an already stored chat-room message
                    // still triggers an offline-message fetch when the room's preference allows
                    // it; that preference defaults to true. One request is sent per such message
                    // in the batch.
                    if (msg.f_msgType == 0 && msg.f_groupId > 0) {
                        List<RoleFriendShip> ships = RoleFriendShipManager.getInstance().getShipByContact(msg.f_groupId);
                        if (ships != null && ships.size() > 0 && RoleFriendShip.isChatGroup(ships.get(0))
                                && GlobalPreferences.getInstance().getBooleanOrDefault("CHATROOM_OFFLINE_MESSAGE_" + msg.f_groupId, true)) {
                            //拉取聊天室离线消息
                            OfflineChatRoomMessageNetScene offlineChatRoomMessageNetScene = new OfflineChatRoomMessageNetScene(msg.f_groupId);
                            SceneCenter.getInstance().send(offlineChatRoomMessageNetScene);
                        }
                    }

                    // Messages already in storage stop here, so none of the events, launches or
                    // saves below fire twice for a repeated message.
                    if (MsgStorage.getInstance().exist(msg)) {
                        continue;
                    }

                    // Drops plain messages for the single chat room whose id is stored under
                    // CLOSE_CHATROOM_MESSAGE.
                    if (msg.f_msgType == 0 && msg.f_groupId > 0 && msg.f_groupId == GlobalPreferences.getInstance().getLong("CLOSE_CHATROOM_MESSAGE")) {
                        continue;
                    }

                    // Type 46 is checked for any f_msgType and is only posted as an event; it is
                    // never stored.
                    if (msg.f_type == 46) {
                        //聊天室匹配推荐
                        EventCenter.getInstance().postEvent(EventId.ON_RECOMMEND_CHAT_ROOM_UPDATE, msg);
                        continue;
                    }

                    // Type 45 is posted only when it carries data, and in either case it is not
                    // stored.
                    if (msg.f_msgType == 0 && msg.f_type == 45) {
                        //聊天室为你鼓劲通知
                        if (!TextUtils.isEmpty(msg.f_data)) {
                            EventCenter.getInstance().postEvent(EventId.ON_CHEER_CHANGE, msg);
                        }
                        continue;
                    }

                    if (msg.f_msgType == 0 && msg.f_type == 35) {
                        //已开播聊天室通知
                        EventCenter.getInstance().postEvent(EventId.ON_LIVE_PLAY_INFO_CHANGE, msg);
                        continue;
                    }

                    // Type 41 posts two events: the raw JSON for the VIP-enter listener and the
                    // parsed message for the live-room listener.
                    if (msg.f_msgType == 0 && msg.f_type == 41) {
                        //VIP进入通知
                        EventCenter.getInstance().postEvent(EventId.ON_CHAT_VIP_ENTER, jsonObject);
                        EventCenter.getInstance().postEvent(EventId.ON_LIVEROOM_PUSH_MSG, msg);
                        continue;
                    }
                    if (msg.f_msgType == 0 && msg.f_type == 42) {
                        //VIP离开通知
                        EventCenter.getInstance().postEvent(EventId.ON_CHAT_VIP_EXIT, jsonObject);
                        continue;
                    }

                    if (msg.f_msgType == 0 && msg.f_type == 43) {
                        //更新动态消息未读计数
                        EventCenter.getInstance().postEvent(EventId.ON_MOMENT_UNREAD_NUM, jsonObject);
                        continue;
                    }

                    // The batch's gameId is written into the raw JSON before posting, so the event
                    // payload carries it. put can throw JSONException, which the loop's catch
                    // handles.
                    if (msg.f_msgType == 0 && msg.f_type == 44) {
                        //有新动态
                        jsonObject.put("gameId", gameId);
                        EventCenter.getInstance().postEvent(EventId.ON_NEW_MOMENT_TIP, jsonObject);
                        continue;
                    }

                    // Types 37 and 38 end here after the event. Type 39 posts the same event and
                    // then continues; none of the checks below match it, so it reaches the normal
                    // dispatch at the end of the loop.
                    if (msg.f_msgType == 0 && (msg.f_type >= 37) && (msg.f_type <= 39)) {
                        //直播间推送消息
                        EventCenter.getInstance().postEvent(EventId.ON_LIVEROOM_PUSH_MSG, msg);
                        if (msg.f_type == 37 || msg.f_type == 38) {
                            continue;
                        }
                    }

                    // Every type in this set posts the open-black event and then leaves the loop
                    // without being stored. Types 22, 25, 26, 31 and 32 also do the extra work
                    // below.
                    if (msg.f_msgType == 0 && ((msg.f_type >= 19 && msg.f_type <= 27) || msg.f_type == 29
                            || msg.f_type == 31 || msg.f_type == 32
                            || msg.f_type == 34)) {
                        //开黑聊天室信息
                        EventCenter.getInstance().postEvent(EventId.ON_OPENBLACK_PUSH_MSG, msg);
                        if (msg.f_type == 22) {
                            // f_data is parsed as JSON. A parse failure is logged and leaves the
                            // object null, so the activity is not started.
                            JSONObject mvpRecommendData = null;
                            try {
                                mvpRecommendData = new JSONObject(msg.f_data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (mvpRecommendData != null) {
                                int mvpGameId = mvpRecommendData.optInt("gameId");
                                long roleId = mvpRecommendData.optLong("roleId");
                                long groupId = mvpRecommendData.optLong("groupId");
                                String modeInfo = mvpRecommendData.optString("modeInfo");
                                Intent intent = new Intent(PushManager.getInstance().getContext(), FullMemberActivity.class);
                                intent.putExtra("GAMEID", mvpGameId);
                                intent.putExtra("ROLEID", roleId);
                                intent.putExtra("GROUPID", groupId);
                                intent.putExtra("KEY_MODELINFO", modeInfo);
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from the
                                // PushManager context even when that context is not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PushManager.getInstance().getContext().startActivity(intent);
                            }
                        } else if (msg.f_type == 25) {
                            JSONObject userVotedNoticeData = null;
                            try {
                                userVotedNoticeData = new JSONObject(msg.f_data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (userVotedNoticeData != null) {
                                // A missing status reads as -1. The room-status entry is touched
                                // only for an owner role that belongs to this account.
                                int code = userVotedNoticeData.optInt("status", -1);
                                long countdown = userVotedNoticeData.optLong("countDown");
                                long ownerRoleId = userVotedNoticeData.optLong("ownerRoleId");
                                if (ownerRoleId > 0 && RoleManager.getInstance().containsRole(ownerRoleId)) {
                                    // A status of 0 with a positive countDown stores an absolute
                                    // end time in milliseconds: countDown 30 at now 1,000,000
                                    // stores 1,030,000. Any other status, including the -1 for a
                                    // missing one, or a countDown of 0 removes the stored end
                                    // time.
                                    if (code == 0 && countdown > 0) {
                                        long endTime = System.currentTimeMillis() + countdown * 1000;
                                        GlobalPreferences.getInstance().putLong("OPENBLACK_OWNER_ROOMSTATUS_" + ownerRoleId, endTime);
                                    } else {
                                        GlobalPreferences.getInstance().remove("OPENBLACK_OWNER_ROOMSTATUS_" + ownerRoleId);
                                    }
                                }
                            }
                        } else if (msg.f_type == 26) {
                            // Skips type 26 messages more than 120 seconds old. The stored
                            // long_time_stamp is added to the current milliseconds before dividing
                            // to seconds and comparing with f_createTime. Example: stored 0 and
                            // now 1,000,000,000 ms give 1,000,000 s; f_createTime 999,850 gives
                            // 150, which is over 120, so the message is skipped. A f_createTime of
                            // 0 bypasses this check.
                            if (msg.f_createTime > 0
                            && (GlobalPreferences.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000 - msg.f_createTime> 120) {
                                continue;
                            }
                            JSONObject sponsorGameData = null;
                            try {
                                sponsorGameData = new JSONObject(msg.f_data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (sponsorGameData != null) {
                                int sponsorGameId = sponsorGameData.optInt("gameId");
                                long roleId = sponsorGameData.optLong("roleId");
                                long groupId = sponsorGameData.optLong("groupId");
                                String sponsorGameDataString = sponsorGameData.optString("sponsorGameData");
                                int isStartUp = sponsorGameData.optInt("isStartUp", -1);
                                // OpenGameActivity starts only when sponsorGameData is non-empty
                                // and isStartUp is 1; a missing isStartUp reads as -1.
                                if (!TextUtils.isEmpty(sponsorGameDataString) && isStartUp == 1) {
                                    Intent intent = new Intent(PushManager.getInstance().getContext(), OpenGameActivity.class);
                                    intent.putExtra("GAMEID", sponsorGameId);
                                    intent.putExtra("ROLEID", roleId);
                                    intent.putExtra("GROUPID", groupId);
                                    intent.putExtra("SPONSORGAMEDATA", sponsorGameDataString);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    PushManager.getInstance().getContext().startActivity(intent);
                                }
                            }
                        } else if (msg.f_type == 31) {
                            // Types 31 and 32 show f_content as a long toast, centered for type
                            // 31. Appending an empty string turns a null content into the text
                            // null.
                            TGTToast.showToastCenter(PushManager.getInstance().getContext(), msg.f_content + "", Toast.LENGTH_LONG);
                        } else if (msg.f_type == 32) {
                            TGTToast.showToast(PushManager.getInstance().getContext(), msg.f_content + "", Toast.LENGTH_LONG);
                        }
                        continue;
                    }

                    // Type 16 is only forwarded as an event and is never stored.
                    if (msg.f_msgType == 0 && msg.f_type == 16) {
                        EventCenter.getInstance().postEvent(EventId.ON_LIVETEXT_CHAT_MOVE, msg);
                        continue;
                    }
                    else if (msg.f_msgType == 0 && msg.f_type == 13) {
                        Contact contact = ContactManager.getInstance().getContact(msg.f_groupId);
                        if (contact != null) {
                            // Example: a stored delay of 5 and a duration of 10 in the JSON saves
                            // 10 and posts 10. A duration of 3 saves 3 and posts no event. Without
                            // a duration key, the old value is saved again and nothing is posted.
                            // Messages for a group with no local contact are dropped.
                            int preMsgDelay = contact.f_duration;
                            if (jsonObject.has("duration")) {
                                contact.f_duration = jsonObject.optInt("duration");
                            }
                            ContactStorage.getInstance().addOrUpdate(contact);

                            if (preMsgDelay < contact.f_duration) {
                                EventCenter.getInstance().postEvent(EventId.ON_SEND_MESSAGE_DELAY_CHANGE, contact.f_duration);
                            }
                        }

                        continue;
                    }
                    else if (msg.f_msgType == 0 && msg.f_type == 14) {
                        Contact contact = ContactManager.getInstance().getContact(msg.f_groupId);
                        if (contact != null) {
                            // Same rule as type 13, applied to the photo delay and the
                            // photoDuration key.
                            int prePhotoDuration = contact.f_photoDuration;
                            if (jsonObject.has("photoDuration")) {
                                contact.f_photoDuration = jsonObject.optInt("photoDuration");
                            }
                            ContactStorage.getInstance().addOrUpdate(contact);

                            if (prePhotoDuration < contact.f_photoDuration) {
                                EventCenter.getInstance().postEvent(EventId.ON_SEND_PHOTO_DELAY_CHANGE, contact.f_photoDuration);
                            }
                        }

                        continue;
                    }
                    else if (msg.f_msgType == 0 && msg.f_type == 33) {
                        //群踢人
                        if (msg.f_groupId > 0) {
                            // The kicked role's messages are removed only when the group's first
                            // relation is a chat group.
                            List<RoleFriendShip> ships = RoleFriendShipManager.getInstance().getShipByContact(msg.f_groupId);
                            if (ships != null && ships.size() > 0 && RoleFriendShip.isChatGroup(ships.get(0))) {
                                //删除被踢成员所有的消息
                                MsgStorage.getInstance().deleteSomeoneMsg(msg.f_groupId, msg.f_toRoleId);
                            }
                        }
                        Role role = AccountMgr.getInstance().getCurrentRole();
                        // When the kicked role is the current role, the first literal occurrence
                        // of its name in the text is replaced by the second-person pronoun before
                        // saving. Pattern.quote keeps any characters in the name from acting as
                        // regex syntax. The message is saved in both branches.
                        if (role != null && msg.f_toRoleId == role.f_roleId) {
                            msg.f_content = msg.f_content.replaceFirst(Pattern.quote(role.f_roleName), "您");
                            MsgStorage.getInstance().addOrUpdate(msg);
                        }
                        else {
                            MsgStorage.getInstance().addOrUpdate(msg);
                        }

                        EventCenter.getInstance().postEvent(EventId.ON_GROUP_KICK_OUT_USER, msg);

                        // The kick-out screen opens only the first time the current role is kicked
                        // in the current game. The preference keyed by game and role id is set
                        // before the activity starts, so later kicks only store the message and
                        // post the event.
                        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                        if (role != null && gameItem != null) {
                            boolean hasRecord = GlobalPreferences.getInstance().getBoolean("HAVE_KICK_OUT_RECORD_" + gameItem.f_gameId + "_" + role.f_roleId);
                            if (msg.f_toRoleId == role.f_roleId && !hasRecord) {
                                //被踢
                                GlobalPreferences.getInstance().putBoolean("HAVE_KICK_OUT_RECORD_" + gameItem.f_gameId + "_" + role.f_roleId, true);
                                String[] params = msg.f_content.split("【");
                                // The reason is the text between the first "【" and the following
                                // "】". Content without "【" gives an empty reason.
                                String reason = params.length > 1 ? params[1].split("】")[0] : "";
                                Intent intent = new Intent(PushManager.getInstance().getContext(), KickOutUserActivity.class);
                                intent.putExtra("punish_reason", reason);
                                intent.putExtra("GROUP_ID", msg.f_groupId);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PushManager.getInstance().getContext().startActivity(intent);
                            }
                        }
                        continue;
                    }
                    else if (msg.f_msgType == 0 && (msg.f_type == 15 || msg.f_type == 3)) {
                        if (msg.f_groupId > 0) {
                            List<RoleFriendShip> ships = RoleFriendShipManager.getInstance().getShipByContact(msg.f_groupId);
                            if (ships != null && ships.size() > 0 && RoleFriendShip.isChatGroup(ships.get(0))) {
                                if (msg.f_type == 3) {
                                    //删除移除成员的消息
                                    MsgStorage.getInstance().deleteSomeoneMsg(msg.f_groupId, msg.f_toRoleId);
                                }
                            }
                        }
                        Role role = AccountMgr.getInstance().getCurrentRole();
                        if (role != null && msg.f_toRoleId == role.f_roleId) {
                            msg.f_content = msg.f_content.replaceFirst(Pattern.quote(role.f_roleName), "您");
                        }
                        MsgStorage.getInstance().addOrUpdate(msg);
                        continue;
                    }
                    else if (msg.f_msgType == 0 && (msg.f_type == 7 || msg.f_type == 10)) {
                        // Without a current role, the relation lookup and the group info request
                        // use role id 0.
                        Role role = AccountMgr.getInstance().getCurrentRole();
                        long roleId = 0;
                        if (role != null) {
                            roleId = role.f_roleId;
                        }
                        boolean isAdmin = false;
                        // Admin status comes from the local relation when one exists, where f_type
                        // 7 means admin. Otherwise the first GameRoleShip stored under the group
                        // id is used, where f_type 0 means admin. Example: no relation and a first
                        // GameRoleShip of type 0 gives isAdmin true.
                        RoleFriendShip roleFriendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, msg.f_groupId);
                        if (roleFriendShip != null) {
                            if (roleFriendShip.f_type == 7) {
                                isAdmin = true;
                            }
                        }
                        else {//本地没有关系链时，通过GameRoleShip判断自己是否是管理员
                            List<GameRoleShip> gameRoleShipList = GameRoleShipStorage.getInstance().getShipByRoleId(msg.f_groupId);
                            if (gameRoleShipList != null && gameRoleShipList.size() > 0) {
                                GameRoleShip gameRoleShip = gameRoleShipList.get(0);
                                if (gameRoleShip.f_type == 0) {
                                    isAdmin = true;
                                }
                            }
                        }

                        // a notice of a group the role has no relation to yet (it was just added) is stored at once, in its
                        // place before later messages, and told once the group info is stored, as its session is made from that relation
                        final boolean knownGroup = roleFriendShip != null;
                        // The group info request carries the admin flag. On success the listener
                        // posts the member-change event; on failure neither event is posted, while
                        // the message stays stored.
                        GroupInfoScene groupInfoScene = new GroupInfoScene(msg.f_groupId, roleId, isAdmin);
                        groupInfoScene.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject resp, Object param) {
                                if (errType == 0 && errCode == 0) {
                                    if (!knownGroup) EventCenter.getInstance().postEvent(EventId.ON_STG_MSG_ADD, Collections.singletonList(msg));
                                    EventCenter.getInstance().postEvent(EventId.ON_SELF_GROUP_MEMBER_MODIFY, null);
                                }
                            }
                        });
                        SceneCenter.getInstance().send(groupInfoScene);
                        MsgStorage.getInstance().addOrUpdate(msg, knownGroup);
                        continue;
                    }
                    else if (msg.f_msgType == 0 && msg.f_type == 9) {
                        //群解散通知
                        Role mySelfRole = AccountMgr.getInstance().getCurrentRole();
                        // The group list is reloaded only when a current role exists. Its listener
                        // posts the dissolve event whatever the request's result, and the notice
                        // itself is stored even without a role.
                        if (mySelfRole != null) {
                            GroupListScene groupListScene = new GroupListScene(mySelfRole);
                            groupListScene.setListener(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(int errType, int errCode, String errMsg, JSONObject resp, Object param) {
                                    EventCenter.getInstance().postEvent(EventId.ON_SELF_GROUP_DISSOLVE, null);
                                }
                            });
                            SceneCenter.getInstance().send(groupListScene);
                        }
                        MsgStorage.getInstance().addOrUpdate(msg);
                        continue;
                    }
                    else if (msg.f_msgType == 0 && msg.f_type == 12) {
                        //群名称修改
                        String groupName = jsonObject.optString("groupName");
                        // With a local contact, the new name is saved, broadcast locally and the
                        // notice stored. With no contact and fetchInfo true, the group info is
                        // requested; on success this one JSON entry is processed again with
                        // fetchInfo false, and if the contact is still missing then, the notice is
                        // dropped. An absent groupName key becomes an empty string.
                        Contact contact = ContactManager.getInstance().getContact(msg.f_groupId);
                        if (contact != null) {
                            contact.f_roleName = groupName;
                            ContactStorage.getInstance().update(contact);

                            Intent intent = new Intent("ACTION_MODIFY_SELF_GROUP_NAME");
                            intent.putExtra("MODIFIED_GROUP_NAME", groupName);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            MsgStorage.getInstance().addOrUpdate(msg);
                        }
                        else if (fetchInfo) {
                            //从game更新群信息接口获取未保存的群
                            Role role = AccountMgr.getInstance().getCurrentRole();
                            long roleId = 0;
                            if (role != null) {
                                roleId = role.f_roleId;
                            }
                            GroupInfoScene groupInfoScene = new GroupInfoScene(msg.f_groupId, roleId, false);
                            groupInfoScene.setListener(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(int errType, int errCode, String errMsg, JSONObject resp, Object param) {
                                    if (errType == 0 && errCode == 0) {
                                        JSONArray msgs = new JSONArray();
                                        msgs.put(jsonObject);
                                        processMessages(isNotify, msgs, false, gameId);
                                    }
                                }
                            });
                            SceneCenter.getInstance().send(groupInfoScene);
                        }
                        continue;
                    }

                    // Only plain messages (f_msgType 0) reach the group path; a positive group id
                    // with any other f_msgType matches no branch and is dropped. Each dispatcher
                    // either appends the message to allMsgs or stgMsgs, parks it for a contact
                    // fetch, or drops it.
                    if (msg.f_groupId > 0 && msg.f_msgType == 0) {
                        dispatchGroupMessage(allMsgs, stgMsgs, isNotify, jsonObject, msg, fetchInfo, gameId);
                    }
                    else // 处理二人聊天
                    if (msg.f_groupId == 0 && msg.f_msgType == 0) {
                        dispatchRoleMessage(unknownRoleMsgs, allMsgs, isNotify, jsonObject, msg, fetchInfo, gameId);
                    }
                    else if (msg.f_groupId == 0 && msg.f_msgType == 2 && msg.f_type == 6) {
                        // System messages are type 6 with f_msgType 2, and handleSysMessage saves
                        // them itself.
                        handleSysMessage(unknownRoleMsgs, allMsgs, isNotify, jsonObject, msg, fetchInfo, gameId);
                    }
                    else if (msg.f_groupId == 0 && msg.f_msgType == 1) {
                        dispatchAppMessage(unknownUserMsgs, allMsgs, isNotify, jsonObject, msg, fetchInfo, gameId);
                    }
                    else if (msg.f_groupId == 0 && msg.f_msgType == 4) {
                        dispatchPlatformMessage(unknownRoleMsgs, unknownUserMsgs, allMsgs, isNotify, jsonObject, msg, fetchInfo, gameId);
                    }
                    else if (msg.f_groupId == 0 && msg.f_msgType == 5) {
                        dispatchUserMessage(unknownRoleMsgs, unknownUserMsgs, allMsgs, isNotify, jsonObject, msg, fetchInfo, gameId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Messages for contacts that keep no history are posted as one event for the whole batch
        // and are never written to storage.
        if (stgMsgs.size() > 0) {
            EventCenter.getInstance().postEvent(EventId.ON_STG_MSG_ADD, stgMsgs);
        }

        if (allMsgs.size() > 0) {
            //系统消息已在handleSysMessage中单独保存，这里不再批量保存
            List<MsgInfo> msgInfoList = new ArrayList<>();
            for (MsgInfo msgInfo : allMsgs) {
                // System messages are removed from the batch save only. They stay in allMsgs, so
                // their server ids still go into the read receipt below.
                if (msgInfo.f_type == 6 && msgInfo.f_msgType == 2) {
                    continue;
                }
                msgInfoList.add(msgInfo);
            }
            MsgStorage.getInstance().addOrUpdateList(msgInfoList);

            //只对非群消息发送已读反馈
            StringBuilder msgIds = new StringBuilder("");
            for (int i = 0; i < allMsgs.size(); i++) {
                final MsgInfo msgInfo = allMsgs.get(i);
                if (msgInfo.f_groupId <= 0) {
                    // Ids are joined with "|" and group messages add nothing. Example: private
                    // ids 11 and 12 followed by a group message give "11|12".
                    if (msgIds.length() > 0) {
                        msgIds.append("|");
                    }
                    msgIds.append(msgInfo.f_svrId);
                }
            }
            // The receipt is sent only when at least one non-group message was collected.
            if (!TextUtils.isEmpty(msgIds.toString())) {
                final MessageReadNetScene scene = new MessageReadNetScene(msgIds.toString());
                SceneCenter.getInstance().send(scene);
            }
        }
    }

    /**
     * Copies icon, name and description from a Contact or a Role into the message's sender fields.
     * Any other type, or a null argument, leaves the message unchanged.
     */
    private void fillSenderInfo(MsgInfo msg, Object sender) {
        if (null == sender || null == msg) {
            return;
        }

        if (sender instanceof Contact) {
            Contact contact = (Contact) sender;
            msg.f_fromRoleIcon = contact.f_roleIcon;
            msg.f_fromRoleName = contact.f_roleName;
            msg.f_fromRoleDesc = contact.f_roleDesc;
        }
        else if (sender instanceof Role) {
            Role role = (Role) sender;
            msg.f_fromRoleIcon = role.f_roleIcon;
            msg.f_fromRoleName = role.f_roleName;
            msg.f_fromRoleDesc = role.f_roleDesc;
        }
    }

    /**
     * Parks a message under the role id whose info is missing. Only the first message for that id
     * in this call sends a ContactInfoRequest; later ones just join the array. The listener reads
     * the array when it runs, so entries added before then are reprocessed with it, with fetchInfo
     * false. Example: three messages from unknown role 88 in one batch give one request and, on
     * success, one reprocessing of all three. On failure the parked messages are not handled
     * again.
     */
    private void cachePendingRoleMessage(final Map<Long, JSONArray> unknownRoleMsgs, final boolean isNotify, final JSONObject jsonObject, final long roleId, final int gameId) {
        if (!unknownRoleMsgs.containsKey(roleId)) {
            unknownRoleMsgs.put(roleId, new JSONArray());
        }

        unknownRoleMsgs.get(roleId).put(jsonObject);
        if (unknownRoleMsgs.get(roleId).length() <= 1) {
            ContactInfoRequest scene = new ContactInfoRequest(roleId);
            scene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(int errType, int errCode, String errMsg, JSONObject resp, Object param) {
                    if (errType == 0 && errCode == 0) {
                        JSONArray msgs = unknownRoleMsgs.get(roleId);
                        processMessages(isNotify, msgs, false, gameId);
                    }
                }
            });
            SceneCenter.getInstance().send(scene);
        }
    }

    /**
     * Same scheme as cachePendingRoleMessage, keyed by user id and using UserInfoScene to fetch
     * the missing user.
     */
    private void cachePendingUserMessage(final Map<Long, JSONArray> unknownUserMsgs, final boolean isNotify, final JSONObject jsonObject, final long userId, final int gameId) {
        if (!unknownUserMsgs.containsKey(userId)) {
            unknownUserMsgs.put(userId, new JSONArray());
        }

        unknownUserMsgs.get(userId).put(jsonObject);
        if (unknownUserMsgs.get(userId).length() <= 1) {
            UserInfoScene scene = new UserInfoScene(userId);
            scene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(int errType, int errCode, String errMsg, JSONObject resp, Object param) {
                    if (errType == 0 && errCode == 0) {
                        JSONArray msgs = unknownUserMsgs.get(userId);
                        processMessages(isNotify, msgs, false, gameId);
                    }
                }
            });
            SceneCenter.getInstance().send(scene);
        }
    }

    /**
     * Handles a system message between a local contact and one of the account's roles. Depending
     * on stype in the link data, it updates, replaces or saves stored system messages and may post
     * a friend-update event. It saves the message itself and adds it to allMsgs only so it enters
     * the read receipt.
     */
    private void handleSysMessage(Map<Long, JSONArray> unknownRoleMsgs, List<MsgInfo> allMsgs, boolean isNotify, JSONObject jsonObject, MsgInfo msg, boolean fetchInfo, int gameId) throws JSONException {
        if (null == jsonObject || null == msg || null == allMsgs) {
            return;
        }
        boolean hasContact = false;
        // A sender contact found locally fills the message's sender fields, even when the role
        // check below then fails.
        Contact contact = ContactManager.getInstance().getContact(msg.f_fromRoleId);
        if (null != contact) {
            hasContact = true;
            fillSenderInfo(msg, contact);
        }

        Role role = RoleManager.getInstance().getRoleByRoleId(msg.f_toRoleId);
        // The sender contact and the receiving role must both be known locally. Otherwise the
        // message is parked for a contact fetch below, or dropped when fetchInfo is false.
        if (hasContact && null != role) {
            //获取扩展字段
            JSONArray links = jsonObject.getJSONArray("links");
            JSONArray link = links.getJSONArray(0);
            String json = link.getString(3);
            final JSONObject linkObject = new JSONObject(json);
            msg.f_sysMsgId = linkObject.optString("msgId");
            int type = linkObject.optInt("stype");
            // stype 3 refreshes the links on every stored message with the same f_sysMsgId, and
            // saves this one only when none exists.
            if (type == 3) {
                String[] args = {msg.f_sysMsgId};
                //更新相同的系统消息，没有则保存
                List<MsgInfo> msgs = MsgStorage.getInstance().getSelectItemList("f_sysMsgId = ?", args);
                for (MsgInfo m : msgs) {
                    m.f_emojiLinks = jsonObject.optString("links");
                    MsgStorage.getInstance().update(m);
                }
                if (msgs.size() <= 0) {
                    msg.f_emojiLinks = jsonObject.optString("links");
                    MsgStorage.getInstance().addOrUpdate(msg);
                }
            } else if (type == 1) {
                // stype 1 posts the friend-update event only when result is 1, with a missing
                // result reading as -1. stype 2 posts it unconditionally. Both save the message.
                if (linkObject.optInt("result", -1) == 1) {

                    EventCenter.getInstance().postEvent(EventId.ON_GAMEFRIEND_UPDATE, msg);
                }
                MsgStorage.getInstance().addOrUpdate(msg);
            } else if (type == 2) {
                EventCenter.getInstance().postEvent(EventId.ON_GAMEFRIEND_UPDATE, msg);
                MsgStorage.getInstance().addOrUpdate(msg);
            } else if(type == 0){
                    //如果有相同的msgId就不再保存
                    String[] args = {msg.f_sysMsgId};
                    // When a message with this f_sysMsgId is already stored, the return comes
                    // before allMsgs, so no read receipt is sent for it. Earlier messages sharing
                    // the requestId are deleted before saving, so only the newest message for a
                    // request remains.
                    List<MsgInfo> msgs = MsgStorage.getInstance().getSelectItemList("f_sysMsgId = ?", args);
                    if (msgs.size() > 0) {
                        return;
                    }
                    msg.f_requestId = linkObject.optString("requestId");
                    //删除相同requestId的消息
                    String[] requestIdArgs = {msg.f_requestId};
                    List<MsgInfo> sameRequestIdMsgs = MsgStorage.getInstance().getSelectItemList("f_requestId = ?", requestIdArgs);
                    if(sameRequestIdMsgs.size() > 0){
                        MsgStorage.getInstance().delList(sameRequestIdMsgs);
                    }
                    MsgStorage.getInstance().addOrUpdate(msg);
            }
            // An stype that matches no branch saves nothing, yet the message still joins allMsgs
            // and so enters the read receipt, while the batch save skips it as a system message.
            allMsgs.add(msg);

            return;
        }

        // Reached only when the contact or the role is unknown. f_groupId is 0 on this path, so
        // the fetch depends on fetchInfo and a positive sender id.
        if (fetchInfo && msg.f_fromRoleId > 0 && msg.f_groupId <= 0) {
            cachePendingRoleMessage(unknownRoleMsgs, isNotify, jsonObject, msg.f_fromRoleId, gameId);
        }
    }

    /**
     * Accepts a group message when a local group contact can be paired with one of the account's
     * roles. First the sender is tried as the own role together with the group's contact. If that
     * fails, each relation of the group is tried in turn, pairing the contact of ship.f_roleId
     * with the own role of ship.f_belongToRoleId, and the loop stops at the first pair found.
     */
    private void dispatchGroupMessage(List<MsgInfo> allMsgs, List<MsgInfo> stgMsgs, boolean isNotify, JSONObject jsonObject, MsgInfo msg, boolean fetchInfo, int gameId) {
        if (null == jsonObject || null == msg || null == allMsgs) {
            return;
        }
        // typeName is used as the notification text; when empty, the text comes from the message
        // digest.
        String roleName = jsonObject.optString("typeName", "");

        boolean hasContact = false;
        Role mySelfRole = RoleManager.getInstance().getRoleByRoleId(msg
                .f_fromRoleId);

        Contact contact = ContactManager.getInstance().getContact(msg.f_groupId);
        if (null != mySelfRole && null != contact) {
            hasContact = true;
        }

        if (!hasContact) {
            List<RoleFriendShip> ships = RoleFriendShipManager.getInstance().getShipByContact(
                    msg.f_groupId);
            if (null != ships && ships.size() > 0) {
                for (RoleFriendShip ship : ships) {
                    if (hasContact) {
                        break;
                    }
                    contact = ContactManager.getInstance().getContact(ship.f_roleId);
                    mySelfRole = RoleManager.getInstance().getRoleByRoleId(ship.f_belongToRoleId);
                    if (null != contact && null != mySelfRole) {
                        hasContact = true;
                    }
                }
            }
        }

        if (hasContact) {
            // Contacts flagged by isMessageNotSave send the message to stgMsgs instead of allMsgs.
            if (ContactManager.isMessageNotSave(contact)) {
                stgMsgs.add(msg);
            } else {
                allMsgs.add(msg);
            }

            // No notification is posted when the paired own role is the sender. In the first
            // pairing the own role was looked up by the sender id, so notifications come from
            // pairings found through relations.
            if (isNotify && mySelfRole.f_roleId != msg.f_fromRoleId) {
                showChatNotification(msg, contact, mySelfRole, roleName);
            }

            return;
        }

        //本地没有该群时重新获取群信息
        if (fetchInfo) {
            // contact holds the result of the last lookup made above, so the fetch runs only when
            // that lookup found none, and only for groupType 1000. On success this one JSON entry
            // is processed again with fetchInfo false.
            if (msg.f_groupId > 0 && null == contact) {
                int groupType = jsonObject.optInt("groupType");
                if (groupType == 1000) {
                    //从game更新群信息接口获取未保存的群
                    Role role = AccountMgr.getInstance().getCurrentRole();
                    long roleId = 0;
                    if (role != null) {
                        roleId = role.f_roleId;
                    }
                    GroupInfoScene groupInfoScene = new GroupInfoScene(msg.f_groupId, roleId, false);
                    groupInfoScene.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject resp, Object param) {
                            if (errType == 0 && errCode == 0) {
                                JSONArray msgs = new JSONArray();
                                msgs.put(jsonObject);
                                processMessages(isNotify, msgs, false, gameId);
                            }
                        }
                    });
                    SceneCenter.getInstance().send(groupInfoScene);
                }
            }
        }
    }

    /**
     * Handles a one-to-one role message in either direction. It is first tried as incoming (sender
     * a local contact, receiver an own role), then as outgoing (sender an own role, receiver a
     * local contact). When a pair is found and no relation exists between the own role and the
     * contact, one is created with f_type 4.
     */
    private void dispatchRoleMessage(Map<Long, JSONArray> unknownRoleMsgs, List<MsgInfo> allMsgs, boolean isNotify, JSONObject jsonObject, MsgInfo msg, boolean fetchInfo, int gameId) {
        if (null == jsonObject || null == msg || null == allMsgs) {
            return;
        }

        String roleName = jsonObject.optString("typeName", "");

        boolean hasContact = false;
        Contact contact = ContactManager.getInstance().getContact(msg.f_fromRoleId);
        Role mySelfRole = RoleManager.getInstance().getRoleByRoleId(msg
                .f_toRoleId);

        if (null != contact && null != mySelfRole) {
            hasContact = true;

            RoleFriendShip sship = RoleFriendShipManager.getInstance().getShipByRoleContact
                    (msg.f_toRoleId, msg.f_fromRoleId);
            if (null == sship) {
                sship = new RoleFriendShip();
                sship.f_belongToRoleId = msg.f_toRoleId;
                sship.f_roleId = msg.f_fromRoleId;
                sship.f_type = 4;
                RoleFriendShipStorage.getInstance().addOrUpdate(sship);
            }
        }

        if (!hasContact) {
            mySelfRole = RoleManager.getInstance().getRoleByRoleId(msg.f_fromRoleId);
            contact = ContactManager.getInstance().getContact(msg.f_toRoleId);

            if (null != contact && null != mySelfRole) {
                hasContact = true;

                RoleFriendShip rship = RoleFriendShipManager.getInstance().getShipByRoleContact
                        (msg.f_fromRoleId, msg.f_toRoleId);
                if (null == rship) {
                    rship = new RoleFriendShip();
                    rship.f_belongToRoleId = msg.f_fromRoleId;
                    rship.f_roleId = msg.f_toRoleId;
                    rship.f_type = 4;
                    RoleFriendShipStorage.getInstance().addOrUpdate(rship);
                }
            }
        }

        if (hasContact) {
            allMsgs.add(msg);
            if (isNotify && mySelfRole.f_roleId != msg.f_fromRoleId) {
                // Arguments: no friend user, the contact's role id, no receiving user, and the own
                // role id as receiver.
                showPrivateNotification(msg, 0, contact.f_roleId, 0, mySelfRole.f_roleId,
                        roleName);
            }
        }
        else if (fetchInfo) {
            // The role to fetch is the other side: the sender, unless the sender is one of the
            // account's roles, in which case the receiver. Example: a message from own role 11 to
            // unknown role 22 is parked under 22.
            long toRoleId = msg.f_fromRoleId;
            if (RoleManager.getInstance().containsRole(msg
                    .f_fromRoleId)) {
                toRoleId = msg.f_toRoleId;
            }

            if (msg.f_fromRoleId > 0 && msg.f_groupId <= 0) {
                cachePendingRoleMessage(unknownRoleMsgs, isNotify, jsonObject, toRoleId, gameId);
            }
        }
    }

    /**
     * Handles an app-user message between the current user and one app contact. toParam receives
     * the other user's id for either direction. When neither sender nor receiver is the current
     * user, toParam stays 0 and nothing is fetched.
     */
    private void dispatchAppMessage(Map<Long, JSONArray> unknownUserMsgs, List<MsgInfo> allMsgs, boolean isNotify, JSONObject jsonObject, MsgInfo msg, boolean fetchInfo, int gameId) {
        if (null == jsonObject || null == msg || null == allMsgs) {
            return;
        }

        // Without the current user's own app contact nothing can be matched, so the message is
        // dropped.
        AppContact me = AppContactManager.getInstance().getMySelfContact();
        if (null == me) {
            return;
        }

        String roleName = jsonObject.optString("typeName", "");

        boolean hasContact = false;
        AppContact contact = null;
        long toParam = 0;

        //我接收好友的消息
        if (msg.f_toUserId == me.f_userId) {
            toParam = msg.f_fromUserId;
            contact = AppContactManager.getInstance().getAppContact(msg.f_fromUserId);
            if (null != contact) {
                hasContact = true;
            }
        }

        if (!hasContact) {
            //好友接收我的消息
            if (msg.f_fromUserId == me.f_userId) {
                toParam = msg.f_toUserId;
                contact = AppContactManager.getInstance().getAppContact(msg.f_toUserId);
                if (null != contact) {
                    hasContact = true;
                }
            }
        }

        if (hasContact) {
            allMsgs.add(msg);
            // Only incoming messages notify, and only when isNotify is set.
            if (isNotify && me.f_userId != msg.f_fromUserId) {
                showPrivateNotification(msg, contact.f_userId, msg.f_fromRoleId, me.f_userId,
                        msg.f_toRoleId, roleName);
            }
        }
        else if (fetchInfo) {
            if (toParam > 0) {
                cachePendingUserMessage(unknownUserMsgs, isNotify, jsonObject, toParam, gameId);
            }
        }
    }

    /**
     * Handles a message between an app user and a role. When the current user sent it, the
     * receiving role must be a local contact. Otherwise the message counts only when the receiver
     * is one of the account's roles and the sending user is a local app contact. A message that
     * fits neither case is dropped without a fetch.
     */
    private void dispatchPlatformMessage(Map<Long, JSONArray> unknownRoleMsgs, Map<Long, JSONArray> unknownUserMsgs, List<MsgInfo> allMsgs, boolean isNotify, JSONObject jsonObject, MsgInfo msg, boolean fetchInfo, int gameId) {
        if (null == jsonObject || null == msg || null == allMsgs) {
            return;
        }

        AppContact me = AppContactManager.getInstance().getMySelfContact();
        if (null == me) {
            return;
        }

        String roleName = jsonObject.optString("typeName", "");

        //我发给角色的消息
        if (msg.f_fromUserId == me.f_userId) {
            Contact contact = ContactManager.getInstance().getContact(msg.f_toRoleId);
            if (null != contact) {
                allMsgs.add(msg);
            }
            else {
                if (fetchInfo) {
                    cachePendingRoleMessage(unknownRoleMsgs, isNotify, jsonObject, msg.f_toRoleId, gameId);
                }
            }
        }
        else {
            //我的角色收到用户发来的消息
            if (RoleManager.getInstance().containsRole(msg
                    .f_toRoleId)) {
                AppContact contact = AppContactManager.getInstance().getAppContact(msg.f_fromUserId);
                if (null != contact) {
                    allMsgs.add(msg);
                    // This notification does not depend on isNotify.
                    showPrivateNotification(msg, contact.f_userId, msg.f_fromUserId, 0, msg
                            .f_toRoleId, roleName);
                }
                else {
                    if (fetchInfo) {
                        cachePendingUserMessage(unknownUserMsgs, isNotify, jsonObject, msg.f_fromUserId, gameId);
                    }
                }
            }
        }
    }

    /**
     * Mirror of dispatchPlatformMessage for role-to-user messages. A message to the current user
     * needs the sending role as a local contact and notifies regardless of isNotify. A message
     * from one of the account's roles needs the receiving user as a local app contact and does not
     * notify.
     */
    private void dispatchUserMessage(Map<Long, JSONArray> unknownRoleMsgs, Map<Long, JSONArray> unknownUserMsgs, List<MsgInfo> allMsgs, boolean isNotify, JSONObject jsonObject, MsgInfo msg, boolean fetchInfo, int gameId) {
        if (null == jsonObject || null == msg || null == allMsgs) {
            return;
        }

        AppContact me = AppContactManager.getInstance().getMySelfContact();
        if (null == me) {
            return;
        }

        String roleName = jsonObject.optString("typeName", "");

        //角色发给我的消息
        if (msg.f_toUserId == me.f_userId) {
            Contact contact = ContactManager.getInstance().getContact(msg.f_fromRoleId);
            if (null != contact) {
                allMsgs.add(msg);
                showPrivateNotification(msg, 0, msg.f_fromRoleId, me.f_userId, msg
                        .f_toRoleId, roleName);
            }
            else {
                if (fetchInfo) {
                    cachePendingRoleMessage(unknownRoleMsgs, isNotify, jsonObject, msg.f_fromRoleId, gameId);
                }
            }
        }
        else {
            //我的角色发给用户的消息
            if (RoleManager.getInstance().containsRole(msg.f_fromRoleId)) {
                AppContact contact = AppContactManager.getInstance().getAppContact(msg.f_toUserId);
                if (null != contact) {
                    allMsgs.add(msg);
                }
                else {
                    if (fetchInfo) {
                        cachePendingUserMessage(unknownUserMsgs, isNotify, jsonObject, msg.f_toUserId, gameId);
                    }
                }
            }
        }
    }

    /**
     * Posts a group chat notification unless the chatting preferences show the user is already in
     * this group's chat.
     */
    private void showChatNotification(MsgInfo msg, Contact contact, Role role, String roleName) {
        boolean isChatting = GlobalPreferences.getInstance().getBooleanOrDefault("KEY_STATE_CHATTING", false);
        long roleId = GlobalPreferences.getInstance().getLong("KEY_CHATTING_FRINED_ROLE_ID");
        if (null == contact || null == msg || (isChatting && roleId == contact.f_roleId)) {
            return;
        }

        if (TextUtils.isEmpty(roleName)) {
            roleName = ChatUtil.getMessageDigest(msg);
        }

        Bitmap msgIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_notification_large);

        // Group name followed by the own role's name in parentheses; for example, group Squad and
        // role Hero give Squad(Hero).
        String title = contact.f_roleName + "(" + role
                .f_roleName + ")";
        String ticker = msg.f_fromRoleName + ": " + roleName;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.app_notification).setContentTitle(title)
                .setTicker(ticker).setLargeIcon(msgIcon).setAutoCancel(true);

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("KEY_CHAT_SCENES", "GAME_CHAT_SCENES");
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", contact.f_roleId);
        intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", role.f_roleId);
        intent.putExtra("XGPUSH", "XGPUSH");

        builder.setContentText(msg.f_fromRoleName + ": " + roleName);

        // A tap goes to NotificationReceiver, carrying the ChatActivity intent serialized as a URI
        // string. Using the contact id as request code with FLAG_UPDATE_CURRENT makes later
        // notifications for the same group reuse and update one PendingIntent.
        Intent notifyIntent = new Intent(context, NotificationReceiver.class);
        notifyIntent.putExtra("ACTION_KEY", "ACTION_OPENCHAT");
        notifyIntent.putExtra("VALUE_KEY", intent.toUri(Intent.URI_INTENT_SCHEME));
        builder.setContentIntent(PendingIntent.getBroadcast(context, (int) contact.f_roleId,
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // The sound switch is stored per account name and defaults to on.
        String lastAccount = GlobalPreferences.getInstance().getString("account_name");
        boolean open = GlobalPreferences.getInstance().getBooleanOrDefault(
                "global_message_notification_sound" + lastAccount, true);
        long nowTime = System.currentTimeMillis();
        // Sound and lights are added only when the switch is on and more than 3 seconds passed
        // since the last notification. Example: notifications at 0, 2000 and 4500 ms after a long
        // quiet spell sound only for the first, since each later gap is measured from the one just
        // before it.
        if (open && Math.abs(nowTime - lastNotifyTime) > 3000) {
            ContactProperties properties = ContactPropertiesManager.getInstance()
                    .getContactProperties(
                            contact.f_roleId, role.f_roleId, 0);
            if (null == properties || properties.f_notifyUnSound == 0) {
                // 声音 + 指示灯
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
            }
        }

        // The timestamp is updated even for a silent notification, so a steady stream of messages
        // less than 3 seconds apart stays silent after the first.
        lastNotifyTime = nowTime;
        // Casting the contact id to int gives the notification id, so a new message for the same
        // group replaces its previous notification.
        notificationManager.notify((int) contact.f_roleId, builder.build());
    }

    /**
     * userId and roleId name the other party and toUserId and toRoleId the receiving side. A
     * positive user id takes precedence over the role id for the request code, the notification id
     * and the mute lookup. Returns at once when neither other-party id is positive.
     */
    private void showPrivateNotification(MsgInfo msg, long userId, long roleId, long toUserId, long toRoleId, String roleName) {
        if (null == msg || (userId <= 0 && roleId <= 0)) {
            return;
        }

        // The platform chatting flag gates both comparisons below; the role comparison uses the
        // same friend-role preference as group notifications.
        boolean isChatting = GlobalPreferences.getInstance().getBooleanOrDefault("KEY_STATE_PLATFORM_CHATTING", false);
        long userFriendId = GlobalPreferences.getInstance().getLong("KEY_CHATTING_PLATFORM_FRINED_ROLE_ID");
        long roleFriendId = GlobalPreferences.getInstance().getLong("KEY_CHATTING_FRINED_ROLE_ID");

        //如果我正在与好友聊天就不进行通知
        if ((userId > 0 && isChatting && userId == userFriendId) || (roleId > 0 && isChatting && roleId == roleFriendId)) {
            return;
        }

        // The title is the sender's user name when the other party is a user, otherwise the
        // sender's role name.
        String name = userId > 0 ? msg.f_fromUserName : msg.f_fromRoleName;
        if (TextUtils.isEmpty(roleName)) {
            roleName = ChatUtil.getMessageDigest(msg);
        }

        Bitmap msgIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_notification_large);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.app_notification).setContentTitle(name)
                .setTicker(name + ": " + roleName).setContentText("" + roleName).setLargeIcon(msgIcon)
                .setAutoCancel(true);

        Intent intent = new Intent(context, PrivateChatTransitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_CHAT_SCENES", "UU_CHAT_SCENES");
        intent.putExtra("KEY_CHAT_RECEIVED_USER_ID", toUserId);
        intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", toRoleId);
        intent.putExtra("KEY_CHAT_FRIEND_USER_ID", userId);
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", roleId);
        intent.putExtra("forced", false);
        intent.putExtra("gameId", msg.f_gameId);

        Intent notifyIntent = new Intent(context, NotificationReceiver.class);
        notifyIntent.putExtra("ACTION_KEY", "ACTION_OPENCHAT");
        notifyIntent.putExtra("VALUE_KEY", intent.toUri(Intent.URI_INTENT_SCHEME));
        // Example: userId 0 and roleId 7001 give request code and notification id 7001, so
        // repeated messages from that party replace one notification.
        builder.setContentIntent(PendingIntent.getBroadcast(context, (int) (userId > 0 ? userId : roleId),
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        String lastAccount = GlobalPreferences.getInstance().getString("account_name");
        boolean open = GlobalPreferences.getInstance().getBooleanOrDefault(
                "global_message_notification_sound" + lastAccount, true);
        long nowTime = System.currentTimeMillis();
        if (open && Math.abs(nowTime - lastNotifyTime) > 3000) {
            //判断接收方屏蔽设置
            long contactId = userId > 0 ? userId : roleId;
            long receiverId = toUserId > 0 ? toUserId : toRoleId;

            // Mute settings are looked up by the other party, the receiver (the user id if
            // positive) and the session type derived from the message. When no properties are
            // stored, sound and lights are on.
            ContactProperties properties = ContactPropertiesManager.getInstance().getContactProperties(contactId, receiverId, SessionMgr.getInstance().getSessionTypeFromMsg(msg));
            if (null == properties || properties.f_notifyUnSound == 0) {
                // 声音 + 指示灯
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
            }
        }

        lastNotifyTime = nowTime;
        notificationManager.notify((int) (userId <= 0 ? roleId : userId), builder.build());
    }
}
