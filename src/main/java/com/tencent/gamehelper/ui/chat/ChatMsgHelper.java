/*
 * Builds SQL selections over MsgStorage to page message lists for group rooms, one-to-one role
 * chats, account/role cross chats and official accounts, and builds, stores and dispatches
 * outgoing emoji, money and gift messages through SceneCenter scenes. Each loader picks its
 * selection from which participant arguments are non-null, or from RoleFriendShip.f_type. Several
 * loaders then re-run parseChatMsg or parseOfficialMsg on rows that still hold raw JSON in
 * f_originJson, and write back any row that now parses fully. Senders fill a MsgInfo, add it to
 * MsgStorage and only then queue the network scene; the save methods stop after the add, and the
 * resend methods rewrite f_status through updateByMsgId before sending again. The parsing half
 * maps a server "type" string to an f_type code and a "c2c" value to f_msgType.
 */
package com.tencent.gamehelper.ui.chat;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.MoneySendScene;
import com.tencent.gamehelper.netscene.MsgSendScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SendFreeGiftNetScene;
import com.tencent.gamehelper.netscene.SendGiftNetScene;
import com.tencent.gamehelper.netscene.SendOffMessageScene;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息帮助类，封装聊天和对外输出消息的查询和发送
 */
public class ChatMsgHelper {

    /**
     * 查询房间或私聊中最新一条 f_type 为 8 且 f_status 为 0 的消息
     */
    @Nullable
    public static MsgInfo findLatestShipMsg(RoleFriendShip roleShip) {
        String selection;
        String[] selectionArgs;
        // An f_type other than 0 or 4 is handled as a group: the search keys on f_groupId equal to
        // roleShip.f_roleId and keeps only rows sent by the owning role f_belongToRoleId. An
        // f_type of 0 or 4 searches the one-to-one direction from f_belongToRoleId to f_roleId
        // with f_groupId 0. In both cases f_type 8 is the code applyMsgType assigns to "geoMap".
        if (roleShip.f_type != 0 && roleShip.f_type != 4) {
            selection = "f_msgType = 0 AND f_groupId = ? AND f_type = 8 AND f_fromRoleId = ? AND f_status = 0";
            selectionArgs = new String[]{String.valueOf(roleShip.f_roleId), String.valueOf(roleShip.f_belongToRoleId)};
        } else {
            selection = "f_msgType = 0 AND f_fromRoleId = ? AND f_toRoleId = ? AND f_groupId = 0 AND f_type = 8 AND f_status = 0";
            selectionArgs = new String[]{String.valueOf(roleShip.f_belongToRoleId), String.valueOf(roleShip.f_roleId)};
        }
        // Newest first with the limit string "1", so at most one row comes back; a null or empty
        // result yields null.
        List<MsgInfo> list = MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", "1");
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 查询聊天中最新一条 f_type 为 8 且 f_status 为 0 的消息
     */
    @Nullable
    public static MsgInfo findLatestChatMsg(AppContact userC, Role myRoleC, AppContact userH, Contact role) {
        String selection;
        String[] selectionArgs;
        // Branch order decides the pairing when several arguments are set: account to account
        // (f_msgType 1) wins, then account to role (4), then role to account (5), and role to role
        // (0) last. Only messages sent from the caller's own side are searched.
        if (userC != null && userH != null) {
            selection = "f_msgType = 1 AND f_fromUserId = ? AND f_toUserId = ? AND f_groupId = 0 AND f_type = 8 AND f_status = 0";
            selectionArgs = new String[]{String.valueOf(userC.f_userId), String.valueOf(userH.f_userId)};
        } else if (userC != null && role != null) {
            selection = "f_msgType = 4 AND f_fromUserId = ? AND f_toRoleId = ? AND f_groupId = 0 AND f_type = 8 AND f_status = 0";
            selectionArgs = new String[]{String.valueOf(userC.f_userId), String.valueOf(role.f_roleId)};
        } else if (myRoleC != null && userH != null) {
            selection = "f_msgType = 5 AND f_fromRoleId = ? AND f_toUserId = ? AND f_groupId = 0 AND f_type = 8 AND f_status = 0";
            selectionArgs = new String[]{String.valueOf(myRoleC.f_roleId), String.valueOf(userH.f_userId)};
        } else {
            // With neither an account pair nor a complete role pair there is nothing to match, so
            // null is returned without querying storage.
            if (myRoleC == null || role == null) {
                return null;
            }

            selection = "f_msgType = 0 AND f_fromRoleId = ? AND f_toRoleId = ? AND f_groupId = 0 AND f_type = 8 AND f_status = 0";
            selectionArgs = new String[]{String.valueOf(myRoleC.f_roleId), String.valueOf(role.f_roleId)};
        }

        List<MsgInfo> list = MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", "1");
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 加载房间中 f_hostType 为 1 或 2 的消息
     */
    public static List<MsgInfo> loadShipMsgs(RoleFriendShip group, int limit, int offset) {
        // Paging string for the storage query: offset 40 with limit 20 gives "40,20", while offset
        // 0 gives just "20"; a negative offset is handled like 0.
        String limitStr = offset > 0 ? offset + "," + limit : "" + limit;
        // Only group rows with f_hostType 1 or 2 are read here; loadShipHostMsgs reads the
        // f_hostType 0 rows of the same group, so the two loaders together cover those three
        // values.
        String selection = "f_msgType = 0 AND f_groupId = ? AND (f_hostType = 1 OR f_hostType = 2)";
        String[] selectionArgs = new String[]{String.valueOf(group.f_roleId)};
        List<MsgInfo> list = MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
        ArrayList<MsgInfo> ret = new ArrayList<>();

        // The result is iterated without a null check, so getSelectItemList has to return a list,
        // possibly empty, for this loader to work.
        for (MsgInfo m : list) {
            // A row with a non-zero f_status is kept only when the group's owning role sent it;
            // other senders' rows appear only once their status is 0.
            if (m.f_status != 0 && m.f_fromRoleId != group.f_belongToRoleId) {
                continue;
            }
            // A non-empty f_originJson marks a row stored through the unknown-type fallback. It is
            // parsed again, so a type that now maps replaces the fallback text.
            if (!TextUtils.isEmpty(m.f_originJson)) {
                try {
                    // The freshly parsed object replaces the stored row in the list; a null
                    // result, such as an unknown type flagged isSystem 1, drops the row entirely.
                    m = parseChatMsg(new JSONObject(m.f_originJson));
                    if (m == null) {
                        continue;
                    }
                    // parseChatMsgJson clears f_originJson on entry and refills it only in the
                    // unknown-type fallback, so an empty value here means the type now maps and
                    // the row can be stored in its final form.
                    if (TextUtils.isEmpty(m.f_originJson)) {
                        // 原始数据已能解析为普通消息，回写数据库
                        MsgStorage.getInstance().update(m, false);
                    }
                } catch (JSONException e) {
                    // On malformed JSON the row is still added, exactly as it came from storage,
                    // with its fallback content.
                    e.printStackTrace();
                }
            }
            ret.add(m);
        }
        return ret;
    }

    /**
     * 加载房间中 f_hostType 为 0 的消息
     */
    public static List<MsgInfo> loadShipHostMsgs(RoleFriendShip group, int limit, int offset) {
        // Same filtering, re-parse and write-back steps as loadShipMsgs, applied to f_hostType 0
        // rows only.
        String limitStr = offset > 0 ? offset + "," + limit : "" + limit;
        String selection = "f_msgType = 0 AND f_groupId = ? AND f_hostType = 0";
        String[] selectionArgs = new String[]{String.valueOf(group.f_roleId)};
        List<MsgInfo> list = MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
        ArrayList<MsgInfo> ret = new ArrayList<>();

        for (MsgInfo m : list) {
            if (m.f_status != 0 && m.f_fromRoleId != group.f_belongToRoleId) {
                continue;
            }

            if (!TextUtils.isEmpty(m.f_originJson)) {
                try {
                    m = parseChatMsg(new JSONObject(m.f_originJson));
                    if (m == null) {
                        continue;
                    }
                    if (TextUtils.isEmpty(m.f_originJson)) {
                        // 原始数据已能解析为普通消息，回写数据库
                        MsgStorage.getInstance().update(m, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ret.add(m);
        }
        return ret;
    }

    /**
     * 加载聊天消息
     */
    public static List<MsgInfo> loadChatMsgs(AppContact userC, Role myRoleC, AppContact userH, Contact myRoleH, int limit, int offset) {
        // Same paging string as the room loaders: offset 0 sends only the limit, while a positive
        // offset sends "offset,limit".
        String limitStr = offset > 0 ? offset + "," + limit : "" + limit;
        String selection;
        String[] selectionArgs;
        // Each branch matches both directions of one conversation so that sent and received
        // messages come back together. With two accounts, both directions use f_msgType 1. An
        // account paired with a role reads f_msgType 4 for account-to-role rows and 5 for
        // role-to-account rows.
        if (userC != null && userH != null) {
            selection = "(f_msgType = 1 AND f_fromUserId = ? AND f_toUserId = ?) OR (f_msgType = 1 AND f_fromUserId = ? AND f_toUserId = ?)";
            selectionArgs = new String[]{String.valueOf(userC.f_userId), String.valueOf(userH.f_userId), String.valueOf(userH.f_userId), String.valueOf(userC.f_userId)};
        } else if (userC != null && myRoleH != null) {
            selection = "(f_msgType = 4 AND f_fromUserId = ? AND f_toRoleId = ?) OR (f_msgType = 5 AND f_fromRoleId = ? AND f_toUserId = ?)";
            selectionArgs = new String[]{String.valueOf(userC.f_userId), String.valueOf(myRoleH.f_roleId), String.valueOf(myRoleH.f_roleId), String.valueOf(userC.f_userId)};
        } else if (myRoleC != null && userH != null) {
            selection = "(f_msgType = 4 AND f_fromUserId = ? AND f_toRoleId = ?) OR (f_msgType = 5 AND f_fromRoleId = ? AND f_toUserId = ?)";
            selectionArgs = new String[]{String.valueOf(userH.f_userId), String.valueOf(myRoleC.f_roleId), String.valueOf(myRoleC.f_roleId), String.valueOf(userH.f_userId)};
        } else {
            // No usable pair returns an empty list rather than null, so callers can iterate the
            // result without a check.
            if (myRoleC == null || myRoleH == null) {
                return new ArrayList<>();
            }
            // The role-to-role case has no f_groupId condition here, unlike loadShipPrivateMsgs,
            // which adds f_groupId = 0 for one-to-one relations.
            selection = "(f_msgType = 0 AND f_fromRoleId = ? AND f_toRoleId = ?) OR (f_msgType = 0 AND f_fromRoleId = ? AND f_toRoleId = ?)";
            selectionArgs = new String[]{String.valueOf(myRoleC.f_roleId), String.valueOf(myRoleH.f_roleId), String.valueOf(myRoleH.f_roleId), String.valueOf(myRoleC.f_roleId)};
        }
        List<MsgInfo> list = MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
        ArrayList<MsgInfo> ret = new ArrayList<>();

        for (MsgInfo m : list) {
            // A row with a non-zero f_status survives only when the caller's own side sent it,
            // judged by its f_msgType. For types 0 and 5 the sender must be myRoleC's role id; for
            // types 1 and 4 it must be userC's user id. Example: an f_msgType 4 row with status 1
            // from userC is kept, while the same row from anyone else is skipped.
            if (m.f_status != 0 && (m.f_msgType != 0 || myRoleC == null || m.f_fromRoleId != myRoleC.f_roleId) && (m.f_msgType != 1 || userC == null || m.f_fromUserId != userC.f_userId)
                    && (m.f_msgType != 4 || userC == null || m.f_fromUserId != userC.f_userId) && (m.f_msgType != 5 || myRoleC == null || m.f_fromRoleId != myRoleC.f_roleId)) {
                continue;
            }
            // Same re-parse and write-back step as the room loaders, using parseChatMsg.
            if (!TextUtils.isEmpty(m.f_originJson)) {
                try {
                    m = parseChatMsg(new JSONObject(m.f_originJson));
                    if (m == null) {
                        continue;
                    }
                    if (TextUtils.isEmpty(m.f_originJson)) {
                        // 原始数据已能解析为普通消息，回写数据库
                        MsgStorage.getInstance().update(m, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ret.add(m);
        }
        return ret;
    }

    /**
     * 加载房间或私聊消息
     */
    public static List<MsgInfo> loadShipPrivateMsgs(RoleFriendShip group, int limit, int offset) {
        String limitStr = offset > 0 ? offset + "," + limit : "" + limit;
        String selection;
        String[] selectionArgs;
        // A group returns every f_msgType 0 row of that group, whatever its f_hostType. A
        // one-to-one relation reads both directions between f_belongToRoleId and f_roleId, outside
        // any group.
        if (group.f_type != 0 && group.f_type != 4) {
            selection = "f_msgType = 0 AND f_groupId = ?";
            selectionArgs = new String[]{String.valueOf(group.f_roleId)};
        } else {
            selection = "f_msgType = 0 AND f_groupId = 0 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?))";
            selectionArgs = new String[]{String.valueOf(group.f_roleId), String.valueOf(group.f_belongToRoleId), String.valueOf(group.f_belongToRoleId), String.valueOf(group.f_roleId)};
        }
        List<MsgInfo> list = MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
        ArrayList<MsgInfo> ret = new ArrayList<>();

        for (MsgInfo m : list) {
            // As in the other room loaders, a row with a non-zero status is shown only when the
            // owning role sent it.
            if (m.f_status != 0 && m.f_fromRoleId != group.f_belongToRoleId) {
                continue;
            }
            if (!TextUtils.isEmpty(m.f_originJson)) {
                try {
                    m = parseChatMsg(new JSONObject(m.f_originJson));
                    if (m == null) {
                        continue;
                    }
                    if (TextUtils.isEmpty(m.f_originJson)) {
                        // 原始数据已能解析为普通消息，回写数据库
                        MsgStorage.getInstance().update(m, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ret.add(m);
        }
        return ret;
    }

    /**
     * 加载公众号消息
     */
    public static List<MsgInfo> loadOfficialMsgs(OfficialAccountsItem item, int limit, int offset) {
        // Official messages keep the user's account id in the role id columns, so the caller's own
        // AppContact is required; without it an empty list is returned.
        AppContact accountH = AppContactManager.getInstance().getMySelfContact();
        if (accountH == null) {
            return new ArrayList<>();
        } else {
            String limitStr = offset > 0 ? offset + "," + limit : "" + limit;
            // Matches both directions: official account to user for received items, and user to
            // official account for the user's own sends, which sendOfficialEmojiMsg stores with
            // f_fromRoleId set to the account's f_userId.
            String selection = "f_msgType = 3 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?))";
            String[] selectionArgs = new String[]{String.valueOf(item.f_accountId), String.valueOf(accountH.f_userId), String.valueOf(accountH.f_userId), String.valueOf(item.f_accountId)};
            List<MsgInfo> list = MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
            ArrayList<MsgInfo> ret = new ArrayList<>();

            for (MsgInfo m : list) {
                // A row with a non-zero status is shown only when the user sent it, compared
                // through the user id kept in f_fromRoleId.
                if (m.f_status != 0 && m.f_fromRoleId != accountH.f_userId) {
                    continue;
                }

                if (!TextUtils.isEmpty(m.f_originJson)) {
                    try {
                        // Official rows are re-parsed with parseOfficialMsg, whose merged-message
                        // and system-type rules differ from those of parseChatMsg.
                        m = parseOfficialMsg(new JSONObject(m.f_originJson));
                        if (m == null) {
                            continue;
                        }

                        if (TextUtils.isEmpty(m.f_originJson)) {
                            // 原始数据已能解析为普通消息，回写数据库
                            MsgStorage.getInstance().update(m, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ret.add(m);
            }
            return ret;
        }
    }

    /**
     * 发送房间消息(缓存)
     */
    public static void sendShipEmojiMsg(EmojiMessage emoji, Contact contact, RoleFriendShip roleShip, Role role) {
        // Nothing is built unless contact, role and emoji are all present. roleShip is
        // dereferenced without a check, so it has to be non-null.
        if (contact != null && role != null) {
            if (emoji != null) {
                MsgInfo m = buildEmojiMsg(emoji);
                m.f_fromRoleId = role.f_roleId;
                // A group (f_type other than 0 and 4) addresses the message through f_groupId, and
                // a one-to-one relation through f_toRoleId; the other target field keeps its
                // MsgInfo default.
                if (roleShip.f_type != 0 && roleShip.f_type != 4) {
                    m.f_groupId = contact.f_roleId;
                } else {
                    m.f_toRoleId = contact.f_roleId;
                }

                AppContact userC = AppContactManager.getInstance().getMySelfContact();
                // Account profile data is attached only when the sending role's f_vest is 0.
                if (userC != null && role.f_vest == 0) {
                    m = MsgInfo.initAppInfoByAppContact(m, userC);
                }

                // Group chats take the sender display data from the contact, and other relations
                // take it from the sending role. Each init helper returns the MsgInfo to keep, so
                // its result is reassigned.
                if (RoleFriendShip.isChatGroup(roleShip)) {
                    m = MsgInfo.initRoleInfoByGroup(m, contact);
                } else {
                    m = MsgInfo.initRoleInfoByRole(m, role);
                }

                // Room messages always use f_msgType 0, and copy the rank and host type from the
                // contact.
                m.f_msgType = 0;
                m.f_fromRoleRank = contact.f_fromRoleRank;
                m.f_hostType = contact.f_hostType;
                // The row is added to storage before MsgSendScene is queued, so it exists locally
                // with buildEmojiMsg's f_status 1 whatever the network outcome.
                MsgStorage.getInstance().add(m);
                MsgSendScene scene = new MsgSendScene(m);
                SceneCenter.getInstance().send(scene);
            }
        }
    }

    /**
     * 发送聊天消息(缓存)
     */
    public static void sendChatEmojiMsg(EmojiMessage emoji, AppContact userC, Role myRoleC, AppContact userH, Contact myRoleH, int gameId) {
        // Requires the emoji, at least one sender (account or role) and at least one receiver.
        // Every id that is present is copied, so a message may carry both a user id and a role id
        // for either side.
        if (emoji != null && (userC != null || myRoleC != null)) {
            if (userH != null || myRoleH != null) {
                MsgInfo m = buildEmojiMsg(emoji);
                if (userC != null) {
                    m.f_fromUserId = userC.f_userId;
                }

                if (myRoleC != null) {
                    m.f_fromRoleId = myRoleC.f_roleId;
                }

                if (userH != null) {
                    m.f_toUserId = userH.f_userId;
                }

                if (myRoleH != null) {
                    m.f_toRoleId = myRoleH.f_roleId;
                }

                m.f_gameId = gameId;
                // Every sender/receiver combination the guards allow reaches one branch, so
                // f_msgType is always set. With all four participants present, the account pair
                // wins and the type becomes 1.
                if (userC != null && userH != null) {
                    m.f_msgType = 1;
                } else if (userC != null && myRoleH != null) {
                    m.f_msgType = 4;
                } else if (myRoleC != null && userH != null) {
                    m.f_msgType = 5;
                } else if (myRoleC != null && myRoleH != null) {
                    m.f_msgType = 0;
                }

                // Role data is applied before account data here, the reverse of the order in the
                // room sender; each helper's return value is kept.
                if (myRoleC != null) {
                    m = MsgInfo.initRoleInfoByRole(m, myRoleC);
                }

                AppContact account = AppContactManager.getInstance().getMySelfContact();
                // Account info requires a role with f_vest 0, so a message from an account alone
                // (myRoleC null) gets no account profile from this step.
                if (account != null && myRoleC != null && myRoleC.f_vest == 0) {
                    m = MsgInfo.initAppInfoByAppContact(m, account);
                }

                MsgStorage.getInstance().add(m);
                MsgSendScene msgSend = new MsgSendScene(m);
                SceneCenter.getInstance().send(msgSend);
            }
        }
    }

    /**
     * 发送对外输出消息(缓存)
     */
    public static void sendOfficialEmojiMsg(EmojiMessage emoji, OfficialAccountsItem item, AppContact appContact) {
        // All three arguments must be non-null. The account's f_userId goes into f_fromRoleId and
        // the official account id into f_toRoleId, matching the columns loadOfficialMsgs queries.
        // The message is sent through SendOffMessageScene rather than MsgSendScene.
        if (emoji != null && item != null && appContact != null) {
            MsgInfo msg = buildEmojiMsg(emoji);
            msg.f_fromRoleId = appContact.f_userId;
            msg.f_toRoleId = item.f_accountId;
            msg.f_fromUserIcon = appContact.f_avatar;
            msg.f_fromRoleName = appContact.f_nickname;
            msg.f_msgType = 3;
            MsgStorage.getInstance().add(msg);
            SendOffMessageScene officeMsgSend = new SendOffMessageScene(msg);
            SceneCenter.getInstance().send(officeMsgSend);
        }
    }

    /**
     * Creates the base MsgInfo shared by every emoji sender and saver: f_type from the emoji,
     * f_status 1, f_from 2, a creation time in seconds and the serialized links. Callers then fill
     * in the ids and f_msgType.
     */
    private static MsgInfo buildEmojiMsg(EmojiMessage emoji) {
        MsgInfo ret = new MsgInfo();
        ret.f_type = emoji.type;
        ret.f_status = 1;
        // Adds the stored "long_time_stamp" offset in milliseconds to the device clock before
        // dividing by 1000. For example, an offset of 1500 and a clock of 10,000,000 give
        // 10,001,500 / 1000 = 10001 seconds, with the remainder dropped by integer division.
        ret.f_createTime = (GlobalPreferences.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000L;
        ret.f_from = 2;
        // Only type 0 gets f_content, encoded from the text together with its emoji list; every
        // other type leaves f_content at its MsgInfo default and carries its data in the links.
        switch (emoji.type) {
            case 0:
                ret.f_content = EmojiParser.encodeText(emoji.text, emoji.emojis);
                break;
            default:
        }
        JSONArray emojiArr = new JSONArray();
        // Each emoji becomes the array [type, start, length, data]. An empty or null list gives "[]".
        if (emoji.emojis != null && emoji.emojis.size() > 0) {
            for (int i = 0; i < emoji.emojis.size(); i++) {
                EmojiLink em = emoji.emojis.get(i);
                JSONArray arr = new JSONArray();
                arr.put(em.type);
                arr.put(em.start);
                arr.put(em.length);
                arr.put(em.data);
                emojiArr.put(arr);
            }
        }

        // This serialized array is the layout handleGiftMsg reads back, taking element 3 of the
        // first entry as the gift data.
        ret.f_emojiLinks = emojiArr.toString();
        return ret;
    }

    /**
     * 重发消息
     */
    public static void resendFailedMsg(MsgInfo msg) {
        // f_status is reset to 1 and written by message id before MsgSendScene is queued, so
        // storage matches the resent state. The flow is the same as resendShipMsg, plus a stat
        // report.
        msg.f_status = 1;
        MsgStorage.getInstance().updateByMsgId(msg);
        MsgSendScene scene = new MsgSendScene(msg);
        SceneCenter.getInstance().send(scene);

        // 上报统计
        GameStatReporter.reportRoleInfo(21412, 501);
    }

    /**
     * 重发对外输出消息
     */
    public static void resendOfficialMsg(MsgInfo msg) {
        // Official-account counterpart of resendFailedMsg: it uses SendOffMessageScene and sends
        // no stat report.
        msg.f_status = 1;
        MsgStorage.getInstance().updateByMsgId(msg);
        SendOffMessageScene offMsgScene = new SendOffMessageScene(msg);
        SceneCenter.getInstance().send(offMsgScene);
    }

    /**
     * 发送礼物消息
     */
    public static void handleGiftMsg(MsgInfo msg) {
        // Only f_type 39, the code applyMsgType assigns to "sendGift", is handled; null and other
        // types are ignored.
        if (msg != null && msg.f_type == 39) {
            JSONArray arr = null;
            JSONObject json = null;

            try {
                // The gift details are a JSON object stored as a string at index 3 of the first
                // links entry. Any parse failure leaves json null, so the method returns without
                // updating storage or sending.
                arr = new JSONArray(msg.f_emojiLinks);
                String s = arr.getJSONArray(0).getString(3);
                json = new JSONObject(s);
            } catch (JSONException e) {

            }

            if (json != null) {
                // Missing keys read as 0 through optInt and optLong, so a payload with no "price"
                // takes the free-gift path.
                int price = json.optInt("price");
                int num = json.optInt("number");
                long giftId = json.optLong("giftId");
                long targetId = json.optLong("anchor");
                // A price of 0 or less goes to SendFreeGiftNetScene, and a positive price goes to
                // SendGiftNetScene; for example, {"price":10,"number":2} takes the paid path with
                // a count of 2. Both paths store f_status 1 first, then pass the current game id,
                // the group id, the anchor target and the sender role along with the message.
                if (price <= 0) {
                    msg.f_status = 1;
                    MsgStorage.getInstance().updateByMsgId(msg);
                    SendFreeGiftNetScene sc = new SendFreeGiftNetScene(AccountMgr.getInstance().getCurrentGameInfo().f_gameId, giftId, num, msg.f_groupId, targetId, msg.f_fromRoleId, msg);
                    SceneCenter.getInstance().send(sc);
                } else {
                    msg.f_status = 1;
                    MsgStorage.getInstance().updateByMsgId(msg);
                    SendGiftNetScene sc = new SendGiftNetScene(AccountMgr.getInstance().getCurrentGameInfo().f_gameId, giftId, num, msg.f_groupId, targetId, msg.f_fromRoleId, msg);
                    SceneCenter.getInstance().send(sc);
                }
            }
        }
    }

    /**
     * Parses in non-forced mode, so an unknown type flagged as system is rejected with null.
     */
    @Nullable
    public static MsgInfo parseChatMsg(JSONObject json) {
        return parseChatMsgJson(json, false);
    }

    @Nullable
    public static MsgInfo parseChatMsgJson(JSONObject json, boolean force) {
        // A null object yields null. Otherwise every field is read with opt* or
        // StringUtils.getJsonLong, so absent keys fall back to defaults instead of throwing.
        if (json != null) {
            MsgInfo msg = new MsgInfo();
            msg.f_groupId = StringUtils.getJsonLong(json, "groupId");
            msg.f_fromRoleId = StringUtils.getJsonLong(json, "fromRoleId");
            msg.f_toRoleId = StringUtils.getJsonLong(json, "toRoleId");
            msg.f_content = json.optString("message");
            msg.f_style = json.optString("style");
            msg.f_extroInfo = json.optString("extInfo");
            msg.f_createTime = StringUtils.getJsonLong(json, "time");
            msg.f_from = json.optInt("from");
            msg.f_emojiLinks = json.optString("links");
            msg.f_sex = json.optInt("fromRoleSex", 0);
            msg.f_userLevel = json.optString("userLevel");
            msg.f_onlineNum = json.optString("onlineNum");
            // f_originJson starts empty, and only the unknown-type fallback in applyMsgType fills
            // it; the loaders use this to tell a fully parsed row from one to re-parse later.
            msg.f_originJson = "";
            msg.f_svrId = StringUtils.getJsonLong(json, "messageId");
            msg.f_officially = json.optBoolean("officially");
            msg.f_fromRoleRank = json.optInt("fromRoleRank");
            msg.f_fromUserId = json.optLong("fUserId");
            msg.f_toUserId = json.optLong("toUserId");
            msg.f_fromUserName = json.optString("nickname");
            msg.f_fromUserIcon = json.optString("avatar");
            if (TextUtils.isEmpty(msg.f_fromUserIcon)) {
                // 防止 body 里面不带 avatar 的情况
                msg.f_fromUserIcon = json.optString("fromRoleIcon", "");
            }
            msg.f_nickNameColor = json.optString("color");
            msg.f_nickNameClickDesc = json.optString("desc");
            msg.f_border = json.optString("border");
            msg.f_hostType = json.optInt("hostType", 0);
            msg.f_data = json.optString("data");
            // Without a "c2c" key the message counts as role to role (0). With one, mapC2cType
            // converts it, and an unknown value gives -1.
            if (json.has("c2c")) {
                msg.f_msgType = mapC2cType(json.optInt("c2c"));
            } else {
                msg.f_msgType = 0;
            }

            msg.f_vest = json.optInt("vest");
            msg.f_vipTips = json.optString("v");
            msg.f_btGroupId = json.optLong("btGroupId");
            msg.f_gameId = json.optInt("gameId");
            String type = json.optString("type");

            // With force false, applyMsgType sets f_type and may reject the message. With force
            // true, that step is skipped, so f_type keeps its MsgInfo default and no system check
            // applies.
            if (!force && !applyMsgType(type, msg, json)) {
                return null;
            }
            // Read after applyMsgType because the "sysMsg" branch writes the message text into
            // "typeName" on this same JSON object.
            msg.f_typeName = json.optString("typeName", "");
            // These four fields are assigned only when their keys are present; absent keys leave
            // the MsgInfo defaults.
            if (json.has("fromRoleIcon")) {
                msg.f_fromRoleIcon = json.optString("fromRoleIcon", "");
            }

            if (json.has("fromRoleName")) {
                msg.f_fromRoleName = json.optString("fromRoleName", "");
            }

            if (json.has("fromRoleDesc")) {
                msg.f_fromRoleDesc = json.optString("fromRoleDesc", "");
            }

            if (json.has("receiveGroupId")) {
                msg.f_receiveGroupId = json.optLong("receiveGroupId");
            }

            msg.f_isIllegal = json.optInt("isIllegal");
            return msg;
        } else {
            return null;
        }
    }

    /**
     * 将 c2c 字段映射为 f_msgType
     */
    public static int mapC2cType(int c2c) {
        // Example: c2c 2 maps to 4 and c2c 3 maps to 5, the account-to-role and role-to-account
        // codes the chat senders use. c2c 1 maps to 1, c2c 4 maps to 0, and any other value maps
        // to -1.
        switch (c2c) {
            case 1:
                return 1;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Builds an official-account MsgInfo with the official account id as sender and the user id as
     * receiver. It returns null when no positive user id can be found or when applyMergedType
     * rejects the type.
     */
    public static MsgInfo parseOfficialMsg(JSONObject json) {
        if (json != null) {
            MsgInfo msg = new MsgInfo();
            msg.f_fromRoleId = StringUtils.getJsonLong(json, "accountId");
            msg.f_toRoleId = StringUtils.getJsonLong(json, "userId");
            // A missing or non-positive "userId" falls back to ViewUtils.getCurrentUserId parsed
            // as a long. A parse failure is swallowed, and the check below then returns null.
            if (msg.f_toRoleId <= 0L) {
                try {
                    msg.f_toRoleId = Long.valueOf(ViewUtils.getCurrentUserId());
                } catch (Exception ignored) {

                }

            }

            if (msg.f_toRoleId <= 0L) {
                return null;
            }

            msg.f_svrId = StringUtils.getJsonLong(json, "messageId");
            msg.f_createTime = StringUtils.getJsonLong(json, "time");
            msg.f_content = json.optString("message");
            msg.f_style = json.optString("style");
            msg.f_extroInfo = json.optString("extInfo");
            msg.f_emojiLinks = json.optString("links");
            msg.f_msgType = 3;
            // The "messageType" string is kept in f_nickNameClickDesc.
            msg.f_nickNameClickDesc = json.optString("messageType");
            // applyMergedType sets f_type. A false result, for an unmapped type flagged isSystem
            // 1, makes the whole parse return null.
            if (applyMergedType(msg, json)) {
                return msg;
            }
        }

        return null;
    }

    /**
     * Maps the server type name, compared without regard to case, to an f_type code. It returns
     * false only for an unmapped type flagged isSystem 1. "text", "face" and "@" all map to 0.
     * Code 40 is absent here; parseOfficialMsg uses it for merged items.
     */
    private static boolean applyMsgType(String type, MsgInfo msg, JSONObject json) {
        if (!type.equalsIgnoreCase("text") && !type.equalsIgnoreCase("face") && !type.equalsIgnoreCase("@")) {
            if (type.equalsIgnoreCase("pic")) {
                msg.f_type = 1;
            } else if (type.equalsIgnoreCase("link")) {
                msg.f_type = 2;
            } else if (type.equalsIgnoreCase("chatTip")) {
                msg.f_type = 3;
            } else if (type.equalsIgnoreCase("money")) {
                msg.f_type = 4;
            } else if (type.equalsIgnoreCase("moneyTip")) {
                msg.f_type = 5;
            } else if (type.equalsIgnoreCase("sysMsg")) {
                try {
                    // "sysMsg" takes its f_type from the first element of the first links entry,
                    // sets f_msgType 2 and copies the message text into "typeName" for the caller.
                    // If links are missing, the exception is printed, f_type stays at its default,
                    // and the method still returns true.
                    msg.f_type = json.getJSONArray("links").getJSONArray(0).getInt(0);
                    msg.f_msgType = 2;
                    json.put("typeName", json.optString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type.equalsIgnoreCase("newMember")) {
                msg.f_type = 7;
            } else if (type.equalsIgnoreCase("geoMap")) {
                msg.f_type = 8;
            } else if (type.equalsIgnoreCase("delGroup")) {
                msg.f_type = 9;
            } else if (type.equalsIgnoreCase("quitGroup")) {
                msg.f_type = 10;
            } else if (type.equalsIgnoreCase("photo")) {
                msg.f_type = 11;
            } else if (type.equalsIgnoreCase("modifyGroup")) {
                msg.f_type = 12;
            } else if (type.equalsIgnoreCase("modifyGroupDuration")) {
                msg.f_type = 13;
            } else if (type.equalsIgnoreCase("modifyGroupPhotoDuration")) {
                msg.f_type = 14;
            } else if (type.equalsIgnoreCase("notice")) {
                msg.f_type = 15;
            } else if (type.equalsIgnoreCase("hostTypeChange")) {
                msg.f_type = 16;
            } else if (type.equalsIgnoreCase("sponsorBattle")) {
                msg.f_type = 17;
            } else if (type.equalsIgnoreCase("battleReport")) {
                msg.f_type = 18;
            } else if (type.equalsIgnoreCase("getSeat")) {
                msg.f_type = 19;
            } else if (type.equalsIgnoreCase("leaveSeat")) {
                msg.f_type = 20;
            } else if (type.equalsIgnoreCase("clearSeat")) {
                msg.f_type = 21;
            } else if (type.equalsIgnoreCase("teamFull")) {
                msg.f_type = 22;
            } else if (type.equalsIgnoreCase("ownerOnline")) {
                msg.f_type = 23;
            } else if (type.equalsIgnoreCase("kickOutGroup")) {
                msg.f_type = 24;
            } else if (type.equalsIgnoreCase("statusChanged")) {
                msg.f_type = 25;
            } else if (type.equalsIgnoreCase("startupBattle")) {
                msg.f_type = 26;
            } else if (type.equalsIgnoreCase("groupUpdated")) {
                msg.f_type = 27;
            } else if (type.equalsIgnoreCase("imageText")) {
                msg.f_type = 28;
            } else if (type.equalsIgnoreCase("createGameRoom")) {
                msg.f_type = 29;
            } else if (type.equalsIgnoreCase("enterBtGroup")) {
                msg.f_type = 30;
            } else if (type.equalsIgnoreCase("ownerQuitGameRoom")) {
                msg.f_type = 31;
            } else if (type.equalsIgnoreCase("startUpWrongRole")) {
                msg.f_type = 32;
            } else if (type.equalsIgnoreCase("kickOutUser")) {
                msg.f_type = 33;
            } else if (type.equalsIgnoreCase("roleGameRoomStatus")) {
                msg.f_type = 34;
            } else if (type.equalsIgnoreCase("syncVideo")) {
                msg.f_type = 35;
            } else if (type.equalsIgnoreCase("dice")) {
                msg.f_type = 36;
            } else if (type.equalsIgnoreCase("liveStatus")) {
                msg.f_type = 37;
            } else if (type.equalsIgnoreCase("popularity")) {
                msg.f_type = 38;
            } else if (type.equalsIgnoreCase("sendGift")) {
                msg.f_type = 39;
            } else if (type.equalsIgnoreCase("topUserOnline")) {
                msg.f_type = 41;
            } else if (type.equalsIgnoreCase("topUserOffline")) {
                msg.f_type = 42;
            } else if (type.equalsIgnoreCase("momentMsg")) {
                msg.f_type = 43;
            } else if (type.equalsIgnoreCase("momentFeed")) {
                msg.f_type = 44;
            } else if (type.equalsIgnoreCase("matchSupUpdate")) {
                msg.f_type = 45;
            } else if (type.equalsIgnoreCase("chatGroupTip")) {
                msg.f_type = 46;
            } else if (type.equalsIgnoreCase("style")) {
                msg.f_type = 47;
            } else if (json.optInt("isSystem") == 1) {
                return false;
            } else {
                // Any other unknown type is shown as plain text taken from "typeName", with links
                // cleared and the whole JSON kept in f_originJson so the loaders re-parse it
                // later. Example: type "newThing" without isSystem becomes f_type 0 with its
                // typeName as content.
                msg.f_type = 0;
                msg.f_content = json.optString("typeName", "");
                msg.f_emojiLinks = "";
                msg.f_originJson = json.toString();
            }
        } else {
            msg.f_type = 0;
        }

        return true;
    }

    /**
     * Official-message variant of applyMsgType. "isMerge" 1 gives f_type 40 whatever the type, and
     * "imageText" gives 28. Text-like types give 0. Any other type takes the same stored-JSON text
     * fallback, unless isSystem is 1, which returns false.
     */
    private static boolean applyMergedType(MsgInfo msg, JSONObject json) {
        if (json.optInt("isMerge") == 1) {
            msg.f_type = 40;
        } else {
            String type = json.optString("type");
            if ("imageText".equalsIgnoreCase(type)) {
                msg.f_type = 28;
            } else if (!"text".equalsIgnoreCase(type) && !"face".equalsIgnoreCase(type) && !"@".equalsIgnoreCase(type)) {
                if (json.optInt("isSystem") == 1) {
                    return false;
                }

                msg.f_type = 0;
                msg.f_content = json.optString("typeName", "");
                msg.f_emojiLinks = "";
                msg.f_originJson = json.toString();
            } else {
                msg.f_type = 0;
            }
        }

        return true;
    }

    /**
     * 加载所有未读的对外输出消息
     */
    public static List<MsgInfo> loadUnreadOfficialMsgs(long groupId, long roleId) {
        // Reads group rows flagged f_officially whose f_officiallyRead flag is unset, with the
        // flags bound as the strings "1" and "0", and excludes rows sent by roleId itself. The
        // limit argument is null, and the rows come back without status filtering or re-parsing.
        String selection = "f_msgType = 0 AND f_groupId = ? AND f_officially = ? AND f_officiallyRead = ? AND f_fromRoleId != ?";
        String[] selectionArgs = new String[]{String.valueOf(groupId), "1", "0", String.valueOf(roleId)};
        return MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", null);
    }

    // 转账功能

    /**
     * 发送房间转账消息(缓存, 走后台接口请求业务支付)
     */
    public static void sendShipMoneyMsg(Contact contact, Role myRoleC, RoleFriendShip roleShip, String orderId, String moneyId, boolean pay, String flowId, OnNetEndListener moneySend) {
        // Nothing happens without the contact, role, relation and a non-empty orderId. The message
        // is built directly rather than through buildEmojiMsg: f_type 4 (the code applyMsgType
        // gives "money"), f_status 1, f_from 2 and empty content.
        if (contact != null && myRoleC != null && roleShip != null && !TextUtils.isEmpty(orderId)) {
            MsgInfo msg = new MsgInfo();
            msg.f_content = "";
            msg.f_status = 1;
            msg.f_type = 4;
            msg.f_from = 2;
            msg.f_fromRoleId = myRoleC.f_roleId;
            AppContact account = AppContactManager.getInstance().getMySelfContact();
            if (account != null && myRoleC.f_vest == 0) {
                msg = MsgInfo.initAppInfoByAppContact(msg, account);
            }

            // As in the room emoji sender, group chats take display data from the contact and
            // other relations from the sending role.
            if (RoleFriendShip.isChatGroup(roleShip)) {
                msg = MsgInfo.initRoleInfoByGroup(msg, contact);
            } else {
                msg = MsgInfo.initRoleInfoByRole(msg, myRoleC);
            }

            msg.f_officially = false;
            msg.f_fromRoleRank = contact.f_fromRoleRank;
            msg.f_officiallyRead = true;
            msg.f_hostType = contact.f_hostType;
            // Same seconds-based time as buildEmojiMsg: the stored millisecond offset plus the
            // device clock, divided by 1000.
            msg.f_createTime = (GlobalPreferences.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000L;
            if (roleShip.f_type != 0 && roleShip.f_type != 4) {
                msg.f_groupId = contact.f_roleId;
            } else {
                msg.f_toRoleId = contact.f_roleId;
            }

            // The order id and moneyId, stored under the key "message", are packed into
            // f_emojiLinks through ChatUtil.buildEmojiLinks. resendMoneyMsg later reads this
            // payload back through ChatUtil.parseLinkPayload.
            HashMap<String, Object> json = new HashMap<>();
            json.put("orderId", orderId);
            json.put("message", moneyId);
            msg.f_emojiLinks = ChatUtil.buildEmojiLinks(3, 0, 2, json);
            MsgStorage.getInstance().add(msg);
            // The scene receives the role's f_gameId, the order, the pay flag and flowId. The
            // listener is attached before the scene is handed to SceneCenter.
            MoneySendScene sc = new MoneySendScene(msg, myRoleC.f_gameId, orderId, pay, flowId);
            sc.setListener(moneySend);
            SceneCenter.getInstance().send(sc);
        }
    }

    /**
     * 发送聊天转账消息(缓存, 走后台接口请求业务支付)
     */
    public static void sendChatMoneyMsg(AppContact userC, Role myRoleC, AppContact userH, Contact myRoleH, int gameId, String orderId, String moneyId, boolean pay, String flowId, OnNetEndListener moneySend) {
        // Uses the same sender/receiver guards and f_msgType choice as sendChatEmojiMsg, plus a
        // non-empty orderId. Unlike the room version, the game id comes from the gameId argument.
        if (!TextUtils.isEmpty(orderId) && (userC != null || myRoleC != null)) {
            if (userH != null || myRoleH != null) {
                MsgInfo msg = new MsgInfo();
                msg.f_content = "";
                msg.f_status = 1;
                msg.f_type = 4;
                msg.f_from = 2;
                msg.f_createTime = (GlobalPreferences.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000L;
                if (userC != null) {
                    msg.f_fromUserId = userC.f_userId;
                }

                if (myRoleC != null) {
                    msg.f_fromRoleId = myRoleC.f_roleId;
                }

                if (userH != null) {
                    msg.f_toUserId = userH.f_userId;
                }

                if (myRoleH != null) {
                    msg.f_toRoleId = myRoleH.f_roleId;
                }

                msg.f_gameId = gameId;
                if (userC != null && userH != null) {
                    msg.f_msgType = 1;
                } else if (userC != null && myRoleH != null) {
                    msg.f_msgType = 4;
                } else if (myRoleC != null && userH != null) {
                    msg.f_msgType = 5;
                } else if (myRoleC != null && myRoleH != null) {
                    msg.f_msgType = 0;
                }

                if (myRoleC != null) {
                    msg = MsgInfo.initRoleInfoByRole(msg, myRoleC);
                }

                AppContact account = AppContactManager.getInstance().getMySelfContact();
                if (account != null && myRoleC != null && myRoleC.f_vest == 0) {
                    msg = MsgInfo.initAppInfoByAppContact(msg, account);
                }

                HashMap<String, Object> json = new HashMap<>();
                json.put("orderId", orderId);
                json.put("message", moneyId);
                msg.f_emojiLinks = ChatUtil.buildEmojiLinks(3, 0, 2, json);
                MsgStorage.getInstance().add(msg);
                MoneySendScene sc = new MoneySendScene(msg, gameId, orderId, pay, flowId);
                sc.setListener(moneySend);
                SceneCenter.getInstance().send(sc);
            }
        }
    }

    /**
     * 重发转账房间消息(直接走后台接口请求业务支付)
     */
    public static void resendMoneyMsg(MsgInfo m, int gameId, boolean pay) {
        // f_status is set to 1 and stored before the payload is checked, so a row whose payload
        // has no "orderId" is updated but no scene is sent.
        if (m != null) {
            m.f_status = 1;
            MsgStorage.getInstance().updateByMsgId(m);
            JSONObject json = ChatUtil.parseLinkPayload(m);
            if (json != null && !TextUtils.isEmpty(json.optString("orderId"))) {
                // The flow id comes from the payload's "moneyId" key. No listener is attached to
                // this scene, unlike the first money send.
                String flowId = json.optString("moneyId");
                MoneySendScene scm = new MoneySendScene(m, gameId, json.optString("orderId"), pay, flowId);
                SceneCenter.getInstance().send(scm);
            }
        }
    }

    /**
     * 保存(不发送)房间消息
     */
    public static void saveShipEmojiMsg(EmojiMessage emoji, Contact contact, RoleFriendShip roleShip, Role role) {
        // Builds and stores the room message with the same steps as sendShipEmojiMsg but queues no
        // scene, so the stored row keeps the f_status 1 set by buildEmojiMsg.
        if (contact != null && role != null) {
            if (emoji != null) {
                MsgInfo m = buildEmojiMsg(emoji);
                m.f_fromRoleId = role.f_roleId;
                if (roleShip.f_type != 0 && roleShip.f_type != 4) {
                    m.f_groupId = contact.f_roleId;
                } else {
                    m.f_toRoleId = contact.f_roleId;
                }

                AppContact userC = AppContactManager.getInstance().getMySelfContact();
                if (userC != null && role.f_vest == 0) {
                    m = MsgInfo.initAppInfoByAppContact(m, userC);
                }

                if (RoleFriendShip.isChatGroup(roleShip)) {
                    m = MsgInfo.initRoleInfoByGroup(m, contact);
                } else {
                    m = MsgInfo.initRoleInfoByRole(m, role);
                }

                m.f_msgType = 0;
                m.f_fromRoleRank = contact.f_fromRoleRank;
                m.f_hostType = contact.f_hostType;
                MsgStorage.getInstance().add(m);
            }
        }
    }

    /**
     * 保存(不发送)聊天消息
     */
    public static void saveChatEmojiMsg(EmojiMessage emoji, AppContact userC, Role myRoleC, AppContact userH, Contact myRoleH, int gameId) {
        // Uses the same guards, id copying and f_msgType choice as sendChatEmojiMsg, and stops
        // after the storage add without sending.
        if (emoji != null && (userC != null || myRoleC != null)) {
            if (userH != null || myRoleH != null) {
                MsgInfo m = buildEmojiMsg(emoji);
                if (userC != null) {
                    m.f_fromUserId = userC.f_userId;
                }

                if (myRoleC != null) {
                    m.f_fromRoleId = myRoleC.f_roleId;
                }

                if (userH != null) {
                    m.f_toUserId = userH.f_userId;
                }

                if (myRoleH != null) {
                    m.f_toRoleId = myRoleH.f_roleId;
                }

                m.f_gameId = gameId;
                if (userC != null && userH != null) {
                    m.f_msgType = 1;
                } else if (userC != null && myRoleH != null) {
                    m.f_msgType = 4;
                } else if (myRoleC != null && userH != null) {
                    m.f_msgType = 5;
                } else if (myRoleC != null && myRoleH != null) {
                    m.f_msgType = 0;
                }

                if (myRoleC != null) {
                    m = MsgInfo.initRoleInfoByRole(m, myRoleC);
                }

                AppContact account = AppContactManager.getInstance().getMySelfContact();
                if (account != null && myRoleC != null && myRoleC.f_vest == 0) {
                    m = MsgInfo.initAppInfoByAppContact(m, account);
                }

                MsgStorage.getInstance().add(m);
            }
        }
    }

    /**
     * 重发消息(不上报统计)
     */
    public static void resendShipMsg(MsgInfo msg) {
        // Same steps as resendFailedMsg, without the GameStatReporter call.
        msg.f_status = 1;
        MsgStorage.getInstance().updateByMsgId(msg);
        MsgSendScene msgSend = new MsgSendScene(msg);
        SceneCenter.getInstance().send(msgSend);
    }

    /**
     * 加载用户指定 f_type 的公众号消息
     */
    public static List<MsgInfo> loadContactOfficialMsgs(AppContact contact, OfficialAccountsItem item, int limit, int offset, int typeId) {
        // Returns raw rows only: unlike loadOfficialMsgs there is no status filter and no re-parse
        // of f_originJson. The query is also limited to f_groupId 0 and one f_type, with the
        // contact's f_userId as the user side of both directions.
        String limitStr = offset > 0 ? offset + "," + limit : "" + limit;
        String selection = "f_msgType = 3 AND f_groupId = 0 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?)) AND f_type = ?";
        String[] selectionArgs = new String[]{String.valueOf(contact.f_userId), String.valueOf(item.f_accountId), String.valueOf(item.f_accountId), String.valueOf(contact.f_userId), String.valueOf(typeId)};
        return MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
    }

    /**
     * 加载指定分类类别的聊天消息
     */
    public static List<MsgInfo> loadChatMsgsByType(AppContact userC, Role myRoleC, AppContact userH, Contact myRoleH, int limit, int offset, int msgTypeId) {
        String limitStr = offset > 0 ? offset + "," + limit : "" + limit;
        String selection;
        String[] selectionArgs;
        // Uses the same conversation pairing as loadChatMsgs with an f_type condition in front.
        // The f_type value is the first bound argument, so each selectionArgs array has to follow
        // the order of the ? marks in its selection.
        if (userC != null && userH != null) {
            selection = "f_type = ? AND ((f_msgType = 1 AND f_fromUserId = ? AND f_toUserId = ?) OR (f_msgType = 1 AND f_fromUserId = ? AND f_toUserId = ?))";
            selectionArgs = new String[]{String.valueOf(msgTypeId), String.valueOf(userC.f_userId), String.valueOf(userH.f_userId), String.valueOf(userH.f_userId), String.valueOf(userC.f_userId)};
        } else if (userC != null && myRoleH != null) {
            selection = "f_type = ? AND ((f_msgType = 4 AND f_fromUserId = ? AND f_toRoleId = ?) OR (f_msgType = 5 AND f_fromRoleId = ? AND f_toUserId = ?))";
            selectionArgs = new String[]{String.valueOf(msgTypeId), String.valueOf(userC.f_userId), String.valueOf(myRoleH.f_roleId), String.valueOf(myRoleH.f_roleId), String.valueOf(userC.f_userId)};
        } else if (myRoleC != null && userH != null) {
            selection = "f_type = ? AND ((f_msgType = 4 AND f_fromUserId = ? AND f_toRoleId = ?) OR (f_msgType = 5 AND f_fromRoleId = ? AND f_toUserId = ?))";
            selectionArgs = new String[]{String.valueOf(msgTypeId), String.valueOf(userH.f_userId), String.valueOf(myRoleC.f_roleId), String.valueOf(myRoleC.f_roleId), String.valueOf(userH.f_userId)};
        } else {
            if (myRoleC == null || myRoleH == null) {
                return new ArrayList<>();
            }
            selection = "f_type = ? AND ((f_msgType = 0 AND f_fromRoleId = ? AND f_toRoleId = ?) OR (f_msgType = 0 AND f_fromRoleId = ? AND f_toRoleId = ?))";
            selectionArgs = new String[]{String.valueOf(msgTypeId), String.valueOf(myRoleC.f_roleId), String.valueOf(myRoleH.f_roleId), String.valueOf(myRoleH.f_roleId), String.valueOf(myRoleC.f_roleId)};
        }
        return MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
    }

    /**
     * 加载指定分类类别的房间或私聊消息
     */
    public static List<MsgInfo> loadShipMsgsByType(RoleFriendShip group, int limit, int offset, int msgTypeId) {
        String limitStr = offset > 0 ? offset + "," + limit : "" + limit;
        String selection;
        String[] selectionArgs;
        // Like loadShipPrivateMsgs filtered to one f_type, but it returns storage rows as they
        // are, without the status filter or re-parse.
        if (group.f_type != 0 && group.f_type != 4) {
            selection = "f_msgType = 0 AND f_groupId = ? AND f_type = ?";
            selectionArgs = new String[]{String.valueOf(group.f_roleId), String.valueOf(msgTypeId)};
        } else {
            selection = "f_msgType = 0 AND f_groupId = 0 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?)) AND f_type = ?";
            selectionArgs = new String[]{String.valueOf(group.f_roleId), String.valueOf(group.f_belongToRoleId), String.valueOf(group.f_belongToRoleId), String.valueOf(group.f_roleId), String.valueOf(msgTypeId)};
        }

        return MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
    }

    /**
     * 加载指定分类类别且 f_hostType 为 1 或 2 的消息
     */
    public static List<MsgInfo> loadShipHostMsgsByType(RoleFriendShip group, int limit, int offset, int msgTypeId) {
        String limitStr = offset > 0 ? offset + "," + limit : "" + limit;
        String selection;
        String[] selectionArgs;
        // Adds f_hostType 1 or 2 to the by-type query, the same host types loadShipMsgs selects,
        // and unlike that loader also covers one-to-one relations.
        if (group.f_type != 0 && group.f_type != 4) {
            selection = "f_msgType = 0 AND f_groupId = ? AND f_type = ? AND (f_hostType = 1 OR f_hostType = 2)";
            selectionArgs = new String[]{String.valueOf(group.f_roleId), String.valueOf(msgTypeId)};
        } else {
            selection = "f_msgType = 0 AND f_groupId = 0 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?)) AND f_type = ? AND (f_hostType = 1 OR f_hostType = 2)";
            selectionArgs = new String[]{String.valueOf(group.f_roleId), String.valueOf(group.f_belongToRoleId), String.valueOf(group.f_belongToRoleId), String.valueOf(group.f_roleId), String.valueOf(msgTypeId)};
        }

        return MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
    }

    /**
     * 加载指定分类类别且 f_hostType 为 0 的消息
     */
    public static List<MsgInfo> loadShipNonHostMsgsByType(RoleFriendShip group, int limit, int offset, int msgTypeId) {
        String limitStr = offset > 0 ? offset + "," + limit : "" + limit;
        String selection;
        String[] selectionArgs;
        // Adds f_hostType 0, the value loadShipHostMsgs selects, for both group and one-to-one
        // relations.
        if (group.f_type != 0 && group.f_type != 4) {
            selection = "f_msgType = 0 AND f_groupId = ? AND f_type = ? AND f_hostType = 0";
            selectionArgs = new String[]{String.valueOf(group.f_roleId), String.valueOf(msgTypeId)};
        } else {
            selection = "f_msgType = 0 AND f_groupId = 0 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?)) AND f_type = ? AND f_hostType = 0";
            selectionArgs = new String[]{String.valueOf(group.f_roleId), String.valueOf(group.f_belongToRoleId), String.valueOf(group.f_belongToRoleId), String.valueOf(group.f_roleId), String.valueOf(msgTypeId)};
        }

        return MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
    }

    /**
     * 保存(不发送)对外输出消息
     */
    public static void saveOfficialEmojiMsg(EmojiMessage emoji, OfficialAccountsItem item, AppContact appContact) {
        // Only item and emoji are checked; appContact is read without a check, so callers must
        // pass a non-null one.
        if (item != null && emoji != null) {
            MsgInfo msg = buildEmojiMsg(emoji);
            msg.f_fromRoleId = appContact.f_userId;
            msg.f_toRoleId = item.f_accountId;
            msg.f_fromUserIcon = appContact.f_avatar;
            msg.f_fromRoleName = appContact.f_nickname;
            msg.f_msgType = 3;
            // Stored with buildEmojiMsg's f_status 1 and not sent; sendStoredOfficialMsg can queue
            // such a row afterwards.
            MsgStorage.getInstance().add(msg);
        }
    }

    /**
     * Queues SendOffMessageScene for the message as given, without changing f_status or writing to
     * storage, unlike resendOfficialMsg.
     */
    public static void sendStoredOfficialMsg(MsgInfo msg) {
        SendOffMessageScene officeMsgSend = new SendOffMessageScene(msg);
        SceneCenter.getInstance().send(officeMsgSend);
    }
}
