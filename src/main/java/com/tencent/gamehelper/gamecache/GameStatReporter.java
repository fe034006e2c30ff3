/*
 * Builds custom key-value analytics events and sends them through StatService, with one static
 * method per event or family of events. Most methods start from createBaseProperties, which
 * gathers device, network, channel, account, role and current-game fields plus a formatted
 * timestamp. They then add or overwrite event-specific keys and call trackCustomKVEvent with the
 * event id as a string. Timed events use trackCustomBeginKVEvent and trackCustomEndKVEvent: each
 * begin method stores its Properties in the shared static beginEvents map under the event id, and
 * the matching end method reads that entry back, sending nothing when no begin ran first.
 */
package com.tencent.gamehelper.gamecache;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.entity.IdNamePair;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.mid.api.MidService;
import com.tencent.stat.StatService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share the same base-property gathering and the same
 * begin/end bookkeeping in beginEvents. Because Properties is a Hashtable, every key and value put
 * anywhere in this class must be non-null, or the put throws NullPointerException and the report
 * is lost. This is why many methods prefix values with "" or replace null with an empty string
 * first.
 */
public class GameStatReporter
{
    /**
     * Pattern passed to android.text.format.DateFormat.format for each eventStartTime and
     * eventOverTime string: a four-digit year, a two-digit month and day, then hours in 24-hour
     * form, minutes and seconds, separated by dashes, a space and colons.
     */
    private static String timeFormat = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * Properties of each begun timed event, keyed by the event id as a string such as "20000".
     * Begin methods put an entry and end methods read it without removing it. A later begin for
     * the same id replaces the entry, a repeated end sends again with the stored values, and an
     * end with no earlier begin sends nothing.
     */
    private static Map<String, Properties> beginEvents = new HashMap<String, Properties>();
    
    /**
     * Public, non-final ints whose values equal the digits in their names; they are plain numbers
     * that callers may pass where a method here takes an int event id.
     */
    public static int eventCode22501 = 22501;
    public static int eventCode22502 = 22502;
    public static int eventCode22503 = 22503;
    public static int eventCode22504 = 22504;
    public static int eventCode22505 = 22505;
    public static int eventCode22506 = 22506;
    public static int eventCode22507 = 22507;
    public static int eventCode22508 = 22508;
    public static int eventCode22509 = 22509;
    public static int eventCode22510 = 22510;
    public static int eventCode22511 = 22511;
    public static int eventCode22512 = 22512;
    public static int eventCode22513 = 22513;
    public static int eventCode22514 = 22514;
    public static int eventCode22518 = 22518;
    public static int eventCode22519 = 22519;
    
    /**
     * Returns a new Properties tagged with modId that holds the fields shared by most events.
     * Callers add their own keys afterwards, and a later put with the same key, such as gameId,
     * userId or eventStartTime, replaces the value set here. Each getter result is put directly,
     * so a null from any of them throws NullPointerException from the Hashtable and the calling
     * report method fails before anything is sent.
     */
    public static Properties createBaseProperties(String modId)
    {
        // A new object per call, so two plain events never share mutable properties; only the
        // begun events kept in beginEvents are reused after this method returns.
        Properties properties = new Properties();
        properties.put("modId", modId);
        // The empty-string prefix turns the device id into a String whatever type getMid returns,
        // and a null result becomes the text "null" instead of failing the put.
        properties.put("cDeviceId", "" + MidService.getMid(PushManager.getInstance().getContext()));
        // IMEI, MAC address and density come straight from DeviceInfo with no fallback, so each
        // must be non-null for the put to succeed.
        properties.put("cDeviceImei", DeviceInfo.getInstance().getImei());
        properties.put("cDeviceMac", DeviceInfo.getInstance().getMacAddress());
        properties.put("cDevicePPI", DeviceInfo.getInstance().getDensityDpi());
        // Index 0 of the screen size array is stored as the width and index 1 as the height;
        // getScreenSize is called once for each of the two keys.
        properties.put("cDeviceScreenWidth", DeviceInfo.getInstance().getScreenSize()[0]);
        properties.put("cDeviceScreenHeight", DeviceInfo.getInstance().getScreenSize()[1]);
        properties.put("cDeviceModel", DeviceInfo.getInstance().getModel());
        // The value stored under cDeviceMem comes from getDiskSizeMb.
        properties.put("cDeviceMem", DeviceInfo.getInstance().getDiskSizeMb());
        properties.put("cDeviceCPU", DeviceInfo.getInstance().getCpuAbi());
        properties.put("cClientVersionName", DeviceInfo.getInstance().getVersionName());
        properties.put("cClientVersionCode", DeviceInfo.getInstance().getVersionCode());
        // Maps the numeric network type to a label. Types 1 and 2 both give "2G" with the carrier
        // name, 3 gives "3G" with the carrier name, and 4 gives "WIFI" with an empty carrier. Any
        // other value, such as 0 or 5, matches no case, so neither cDeviceNet nor cDeviceSP is set
        // for that event.
        switch (NetTools.getInstance().getNetType())
        {
            case 1:
            {
                properties.put("cDeviceNet", "2G");
                properties.put("cDeviceSP", NetTools.getInstance().getOperator());
                break;
            }
            // Same labels and carrier lookup as case 1; the two values are reported alike.
            case 2:
            {
                properties.put("cDeviceNet", "2G");
                properties.put("cDeviceSP", NetTools.getInstance().getOperator());
                break;
            }
            case 3:
            {
                properties.put("cDeviceNet", "3G");
                properties.put("cDeviceSP", NetTools.getInstance().getOperator());
                break;
            }
            case 4:
            {
                properties.put("cDeviceNet", "WIFI");
                // An empty string rather than a missing key, so Wi-Fi events still carry
                // cDeviceSP; an empty value is allowed by Properties where null is not.
                properties.put("cDeviceSP", "");
                break;
            }
        }
        // The channel comes from PushManager, the same object that supplies the Context for every
        // tracking call in this class.
        properties.put("cChannelId", PushManager.getInstance().getOriginalChannel());
        // cGameId is the app-wide GlobalConfig.gameId and differs from the gameId key set below,
        // which follows the game currently selected in AccountMgr.
        properties.put("cGameId", GlobalConfig.gameId);
        // cPlatformId and cSystem both receive the same getPlatform value.
        properties.put("cPlatformId", DeviceInfo.getInstance().getPlatform());
        properties.put("cSystem", DeviceInfo.getInstance().getPlatform());
        properties.put("cSystemVersionCode", DeviceInfo.getInstance().getSdkVersion());
        properties.put("cSystemVersionName", DeviceInfo.getInstance().getOsVersion());
        properties.put("cDeviceBrand", DeviceInfo.getInstance().getBrand());
        // userId and token are read from stored preferences here; many callers put them again with
        // the same lookups, which simply stores the same values a second time.
        properties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        properties.put("token", GlobalPreferences.getInstance().getString("token"));
        
        // The platform account is fetched before the timestamp is written but is only read after
        // it; the order of these two steps has no effect on the result.
        AccountMgr.PlatformAccountInfo vInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // The default timestamp is taken when the base is built. Most callers overwrite it moments
        // later with another format call, reportLoginInfo20013 replaces it with a raw millisecond
        // long, and methods that do not touch it keep this value.
        properties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        // The platform account, the current role and the current game are each optional. When one
        // is missing, its keys are left out rather than set to an empty value, so receivers must
        // accept events without uin, currentRoleId, currentMainRoleId or gameId.
        if (vInfo != null)
        {
            properties.put("uin", vInfo.uin);
        }
        Role role = AccountMgr.getInstance().getCurrentRole();
        if (role != null)
        {
            // The role id is turned into a string by concatenation, whereas gameId below keeps the
            // int type of f_gameId.
            properties.put("currentRoleId", "" + role.f_roleId);
        }
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        if (item != null)
        {
            // The main role is looked up by the current game's id and is added only when that
            // lookup finds one; it is fetched separately from the current role above, so the two
            // keys are set independently.
            Role mainRole = RoleManager.getInstance().getMainRoleByGameId(item.f_gameId);
            if (mainRole != null)
            {
                properties.put("currentMainRoleId", "" + mainRole.f_roleId);
            }
            // Stored as an int here; many callers later overwrite gameId with a string, with the
            // caller's own value, or with a fixed number.
            properties.put("gameId", item.f_gameId);
        }
        return properties;
    }

    /**
     * Starts the timed event "20000" with module "1" and keeps its properties so endSession can
     * close the same event with exactly the same values.
     */
    public static void beginSession()
    {
        Properties vProperties = GameStatReporter.createBaseProperties("1");
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "20000", vProperties);
        // Stored after the begin call. Calling beginSession again replaces the stored properties,
        // and the earlier begin can no longer be closed with its own values.
        beginEvents.put("20000", vProperties);
    }

    public static void endSession()
    {
        // Returns without sending when beginSession never ran in this process. The entry is kept
        // after the end call, so a second endSession sends the end event again with the original
        // properties.
        Properties vProperties = beginEvents.get("20000");
        if (vProperties != null)
        {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "20000", vProperties);
        }
    }

    /**
     * @param vResult 结果
     * @param vReturnCode 错误码
     * @param vReturnMsg 错误信息
     * @param vData 数据
     */
    public static void reportResult(int vResult, int vReturnCode, String vReturnMsg, JSONObject vData)
    {
        // A result event under "20001" on module "1" that carries the caller's result, code and
        // message. vReturnMsg must be non-null because Properties rejects null values, while a
        // null vData is sent as an empty string.
        Properties vProperties = GameStatReporter.createBaseProperties("1");
        vProperties.put("result", vResult);
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg);
        // JSON data is flattened to its text form: an object holding a with the value 1 is stored
        // as the string {"a":1}, so receivers get one string field rather than nested keys.
        vProperties.put("data", vData == null ? "" : vData.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20001", vProperties);
    }

    /**
     * Same begin-and-remember pattern as beginSession, keyed on "20004" with module "1".
     */
    public static void beginTask()
    {
        Properties vProperties = GameStatReporter.createBaseProperties("1");
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "20004", vProperties);
        beginEvents.put("20004", vProperties);
    }
    
    public static void endTask()
    {
        // No-op unless beginTask stored an entry first; the stored entry is sent unchanged, so the
        // end event repeats the begin event's timestamp.
        Properties vProperties = beginEvents.get("20004");
        if (vProperties != null)
        {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "20004", vProperties);
        }
    }

    /**
     * Version events 20006 to 20010 share one shape on module "1": the base fields, a fresh
     * timestamp, the stored nickname, and whatever version strings the caller passes.
     */
    public static void reportVersionDetected(String newVersion)
    {
        Properties vProperties = GameStatReporter.createBaseProperties("1");
        // Overwrites the timestamp already set by createBaseProperties with a second reading of
        // the current time; the two differ by at most the time the base took to build.
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        // newVersion must be non-null, because a null value cannot be stored in Properties and the
        // event would not be sent.
        vProperties.put("newversion", newVersion);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20006", vProperties);
    }

    public static void reportVersionUpdateStart(String newVersion)
    {
        // Same fields as reportVersionDetected, sent under event id "20007" instead.
        Properties vProperties = GameStatReporter.createBaseProperties("1");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("newversion", newVersion);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20007", vProperties);
    }

    public static void reportVersionUpdateDone(String newVersion)
    {
        // Same fields again, under "20008".
        Properties vProperties = GameStatReporter.createBaseProperties("1");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("newversion", newVersion);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20008", vProperties);
    }

    public static void reportUpdateCancel()
    {
        // Carries no version because none is passed in; only the timestamp and nickname are added
        // to the base.
        Properties vProperties = GameStatReporter.createBaseProperties("1");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20009", vProperties);
    }

    /**
     * @param oldVersion 表示版本更新前版本号
     * @param newVersion 表示更新后版本号
     */
    public static void reportVersionChange(String oldVersion, String newVersion)
    {
        // Both version strings must be non-null; they are stored under oldversion and newversion
        // on module "1" and sent as "20010".
        Properties vProperties = GameStatReporter.createBaseProperties("1");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("oldversion", oldVersion);
        vProperties.put("newversion", newVersion);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20010", vProperties);
    }

    public static void reportUinLogin(String uin)
    {
        // Account events in this group use module "2". The uin given here replaces the one
        // createBaseProperties took from the platform account, so the event reports the caller's
        // uin even when another account is active.
        Properties vProperties = GameStatReporter.createBaseProperties("2");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("uin", uin);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20116", vProperties);
    }

    public static void reportAccountView(String uin)
    {
        // Module "2" event "20107" with the nickname and a fresh timestamp on top of the base
        // fields.
        Properties vProperties = GameStatReporter.createBaseProperties("2");
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20107", vProperties);
    }

    public static void reportRoleUins(List<Role> roles)
    {
        Properties vProperties = GameStatReporter.createBaseProperties("2");
        // Joins the uins of the roles that have a non-empty uin, each preceded by "|": roles with
        // uins "11" and "22" give "|11|22". Null roles and roles without a uin are skipped, and a
        // null or empty list leaves the text empty.
        StringBuilder builder = new StringBuilder("");
        if (roles != null)
        {
            for (Role role : roles)
            {
                if (role != null && !TextUtils.isEmpty(role.f_uin))
                {
                    builder.append("|").append(role.f_uin);
                }
            }
        }
        // The StringBuilder object itself is stored as the value, not a String built from it.
        vProperties.put("uins", builder);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20109", vProperties);
    }

    public static void reportUinBind(String uin)
    {
        Properties vProperties = GameStatReporter.createBaseProperties("2");
        // The passed uin overrides the base uin, which came from the platform account.
        vProperties.put("uin", uin);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20113", vProperties);
    }

    public static void reportUinResult(String uin, int vResult, int vReturnCode, String vReturnMsg, JSONObject vData)
    {
        // Bind result in the same shape as reportResult plus the uin on module "2". Both uin and
        // vReturnMsg must be non-null, while a null vData becomes an empty string.
        Properties vProperties = GameStatReporter.createBaseProperties("2");
        vProperties.put("uin", uin);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("result", vResult);
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("data", vData == null ? "" : vData.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20114", vProperties);
    }

    public static void reportUinUnbind(String uin)
    {
        // Unbind counterpart of reportUinBind with the same fields, under event "20115".
        Properties vProperties = GameStatReporter.createBaseProperties("2");
        vProperties.put("uin", uin);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20115", vProperties);
    }

    public static void endAdEvent() {
        // Closes the timed ad event that beginAdShow started under "21001"; without an earlier
        // begin for that id, nothing is sent.
        Properties vProperties = beginEvents.get("21001");
        if (vProperties != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "21001", vProperties);
        }
    }

    public static void beginGameSession(int gameId) {
        // Module "12" group. gameId is the caller's argument as a string, which replaces the
        // current-game int from the base even when the two differ.
        Properties vProperties = GameStatReporter.createBaseProperties("12");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "21100", vProperties);
        // Kept so endGameSession can close "21100" with the same properties.
        beginEvents.put("21100", vProperties);
    }

    public static void endGameSession() {
        // Sends nothing when beginGameSession has not run in this process.
        Properties vProperties = beginEvents.get("21100");
        if (vProperties != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "21100", vProperties);
        }
    }

    public static void beginScanEvent(String userAccount, String appName, int gameId) {
        // The scan account and app name are added only as a pair: if either one is null, both are
        // left out, because a null value would fail the put.
        Properties vProperties = GameStatReporter.createBaseProperties("12");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        if (userAccount != null && appName != null) {
            vProperties.put("scanUserAccount", userAccount);
            vProperties.put("scanAppName", appName);
        }
        // The timestamp is added after the optional scan fields; the order of puts does not matter
        // for a Properties object.
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "21101", vProperties);
        // endScanEvent reads this entry to close "21101".
        beginEvents.put("21101", vProperties);
    }

    public static void endScanEvent() {
        // No-op without an earlier beginScanEvent.
        Properties vProperties = beginEvents.get("21101");
        if (vProperties != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "21101", vProperties);
        }
    }

    public static void reportScanResult(String userAccount, String appName, String returnMsg, int gameId) {
        // Same scan fields as beginScanEvent plus returnMsg, sent once as the plain event "21102";
        // returnMsg must be non-null.
        Properties vProperties = GameStatReporter.createBaseProperties("12");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        if (userAccount != null && appName != null) {
            vProperties.put("scanUserAccount", userAccount);
            vProperties.put("scanAppName", appName);
        }
        vProperties.put("returnMsg", returnMsg);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21102", vProperties);
    }

    public static void reportScanFailure(String userAccount, String appName, String returnMsg, int gameId) {
        // Failure variant under "21103". It adds no timestamp of its own and keeps the one set by
        // createBaseProperties; returnMsg must be non-null.
        Properties vProperties = GameStatReporter.createBaseProperties("12");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        if (userAccount != null && appName != null) {
            vProperties.put("scanUserAccount", userAccount);
            vProperties.put("scanAppName", appName);
        }
        vProperties.put("returnMsg", returnMsg);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21103", vProperties);
    }

    public static void reportScanCode(String userAccount, String appName, int scanRet, int gameId) {
        // scanRet is stored as an Integer rather than a string, unlike gameId, which is converted
        // to text above.
        Properties vProperties = GameStatReporter.createBaseProperties("12");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        if (userAccount != null && appName != null) {
            vProperties.put("scanUserAccount", userAccount);
            vProperties.put("scanAppName", appName);
        }
        vProperties.put("scanRet", scanRet);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21104", vProperties);
    }

    public static void reportGameShow(int gameId) {
        // Module "13" game events 21200, 21201 and 21202 differ only in the event id; each
        // replaces the base gameId with the argument as a string.
        Properties vProperties = GameStatReporter.createBaseProperties("13");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21200", vProperties);
    }

    public static void reportEventWithId(int eventId, int modId, int gameId) {
        // Generic event whose ids are both caller-supplied ints turned into strings: eventId 100
        // and modId 7 send event "100" tagged with modId "7".
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
    }

    public static void reportGameEvent21201(int gameId) {
        // Same fields as reportGameShow, sent under "21201".
        Properties vProperties = GameStatReporter.createBaseProperties("13");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21201", vProperties);
    }

    public static void reportGameEvent21202(int gameId) {
        // Same fields again, under "21202".
        Properties vProperties = GameStatReporter.createBaseProperties("13");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21202", vProperties);
    }

    /**
     * @param adTitle 广告标题
     */
    public static void beginAdShow(String adTitle, int gameId) {
        // Starts the ad event "21001" with module "11"; adName is added only when a title is
        // given. endAdEvent closes it with these same properties.
        Properties vProperties = GameStatReporter.createBaseProperties("11");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        if (adTitle != null) {
            vProperties.put("adName", adTitle);
        }
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "21001", vProperties);
        // Any begin method called with id 21001, such as beginDynamicEvent, uses the same map key,
        // so whichever begin ran last supplies the properties that endAdEvent sends.
        beginEvents.put("21001", vProperties);
    }

    public static void beginDynamicEvent(int eventId, int modId, int gameId) {
        // Begins a timed event whose id and module come from the caller. The map key is the id as
        // a string, so 21005 becomes "21005", which both endDynamicEvent and endGameEventById look
        // up.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
        // Replaces any entry stored under the same id by another begin method, including the
        // fixed-id ones.
        beginEvents.put(eventId + "", vProperties);
    }

    public static void endDynamicEvent(int eventId) {
        // Builds the same string key as the begin call; an id that was never begun sends nothing.
        Properties vProperties = beginEvents.get(eventId + "");
        if (vProperties != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
        }
    }

    public static void reportDynamicResult(int vResult, int vReturnCode, String vReturnMsg, JSONObject vData, int eventId, int modId, int gameId) {
        // Result-shaped event for a caller-supplied id and module. vReturnMsg must be non-null,
        // and a null vData becomes an empty string.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("result", vResult);
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("data", vData == null ? "" : vData.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
    }

    public static void reportDynamicFailure(int vResult, int vReturnCode, String vReturnMsg, JSONObject vData, int eventId, int modId, int gameId) {
        // Builds exactly the same properties and sends the same call as reportDynamicResult; the
        // two methods differ only in name.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("result", vResult);
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("data", vData == null ? "" : vData.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
    }

    public static void beginGameEventById(int eventId, int modId) {
        // Begins a timed event for the current game. With no current game, the gameId is "0" and
        // no timestamp beyond the base one is added.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // The parentheses make the null check run before the string concatenation, so a missing
        // game yields "0" instead of reading f_gameId.
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
        beginEvents.put(eventId + "", vProperties);
    }

    public static void endGameEventById(int eventId) {
        // Looks up whichever begin method last stored properties under this id, so this also
        // closes events started by beginDynamicEvent or beginDetailEvent.
        Properties vPro = beginEvents.get(eventId + "");
        if (vPro != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), eventId + "", vPro);
        }
    }

    public static void reportRecommendDetail(String detailtitle, String detailurl,
                                             long detailid, int eventId, int modId, int type, int banner, int channelPos, int subChannelPos, int pos1, String iRecommendedID, String iRecommendedAlgID, long channlId, String docid, String taskId, String pageType) {
        // Recommendation detail event. Most strings are concatenated with "", so a null input
        // becomes the text "null" rather than failing. iRecommendedID and iRecommendedAlgID are
        // put as they are and must be non-null.
        Properties properties = createBaseProperties(modId + "");
        properties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        properties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        properties.put("detailtitle", detailtitle + "");//标题
        properties.put("detailurl", detailurl + "");//链接地址
        // Numeric ids are turned into strings, so detailid 42 is stored as "42".
        properties.put("detailid", detailid + "");//id
        properties.put("type", type + "");//类型
        properties.put("banner", banner + "");
        properties.put("channelPos", channelPos + "");//频道位置下标
        properties.put("subChannelPos", subChannelPos + "");//子频道位置下标
        // pos1 stays an Integer while the other positions are strings.
        properties.put("pos1", pos1);
        properties.put("channelId", channlId + "");//频道Id
        
        // The area and server ids fall back to empty strings when no role is selected, and gameId
        // falls back to an empty string when no game is selected, unlike the "0" used by most
        // other methods.
        Role role = AccountMgr.getInstance().getCurrentRole();
        properties.put("areaId", role != null ? role.f_areaId + "" : "");
        properties.put("serverId", role != null ? role.f_serverId + "" : "");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        properties.put("gameId", gameItem != null ? gameItem.f_gameId + "" : "");
        
        properties.put("iRecommendedID", iRecommendedID);
        properties.put("iRecommendedAlgID", iRecommendedAlgID);
        // docid, taskId and pageType are null-tolerant through concatenation.
        properties.put("docid", docid + "");
        properties.put("taskId", taskId + "");
        properties.put("pageType", pageType + "");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", properties);
    }

    public static void reportRecommendClick(String detailtitle, String detailurl,
                                            long detailid, int eventId, int modId, int type, int banner, int channelPos, int subChannelPos, int pos1) {
        // Same fields as reportRecommendDetail up to gameId, without the recommendation, channel
        // id, document, task and page keys.
        Properties properties = createBaseProperties(modId + "");
        properties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        properties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        properties.put("detailtitle", detailtitle + "");//标题
        properties.put("detailurl", detailurl + "");//链接地址
        properties.put("detailid", detailid + "");//id
        properties.put("type", type + "");//类型
        properties.put("banner", banner + "");
        properties.put("channelPos", channelPos + "");//频道位置下标
        properties.put("subChannelPos", subChannelPos + "");//子频道位置下标
        // Like the detail event, pos1 is stored as an Integer.
        properties.put("pos1", pos1);
        Role role = AccountMgr.getInstance().getCurrentRole();
        properties.put("areaId", role != null ? role.f_areaId + "" : "");
        properties.put("serverId", role != null ? role.f_serverId + "" : "");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        properties.put("gameId", gameItem != null ? gameItem.f_gameId + "" : "");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", properties);
    }

    public static void reportChannelData(String channelIds, int eventId, int modId, int channelPos,
                                         int subChannelPos, long channlId) {
        // Channel summary event. channelIds goes under the data key as given and must be non-null.
        Properties properties = createBaseProperties(modId + "");
        properties.put("data", channelIds);
        properties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        properties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        properties.put("channelPos", channelPos + "");//频道位置下标
        properties.put("subChannelPos", subChannelPos + "");//子频道位置下标
        properties.put("channelId", channlId + "");//频道Id
        // Role and game fall back to empty strings, as in reportRecommendDetail.
        Role role = AccountMgr.getInstance().getCurrentRole();
        properties.put("areaId", role != null ? role.f_areaId + "" : "");
        properties.put("serverId", role != null ? role.f_serverId + "" : "");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        properties.put("gameId", gameItem != null ? gameItem.f_gameId + "" : "");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", properties);
    }

    public static void reportMessageEvent(String barId, String barName, String eventCode, String tab) {
        // Module "7" message event sent under the caller's eventCode string. barId, barName and
        // tab must all be non-null; they are stored under detailid, content and detailtitle.
        Properties vProperties = GameStatReporter.createBaseProperties("7");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("detailid", barId);
        vProperties.put("content", barName);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("detailtitle", tab);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventCode, vProperties);
    }

    public static void reportCodeResult(int vReturnCode, String vReturnMsg, int eventId, int modId) {
        // Reports a code and message for the current game without a nickname; vReturnMsg must be
        // non-null.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
    }

    public static void reportGameEventSimple(int eventId, int modId) {
        // Minimal current-game event: gameId, nickname and a timestamp on top of the base fields.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
    }

    public static void reportMessageEventAsText(String barId, String barName, String eventCode, String tab) {
        // Like reportMessageEvent, but barId and tab are prefixed with "", so a null becomes
        // "null". barName is still put directly and must be non-null.
        Properties vProperties = GameStatReporter.createBaseProperties("7");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("detailid", "" + barId);
        vProperties.put("content", barName);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("detailtitle", "" + tab);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventCode, vProperties);
    }

    public static void reportCodeResultWithGame(int vReturnCode, String vReturnMsg, int eventId, int modId) {
        // Same fields as reportCodeResult plus the nickname.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
    }

    public static void reportGameEventOnly(int eventId, int modId) {
        // Builds the same properties and sends the same call as reportGameEventSimple.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
    }

    public static void reportCommentEvent(String targetId, String commentId, int eventId, int modId) {
        // Comment event carrying the target and comment ids, both of which must be non-null.
        Properties vProperties = GameStatReporter.createBaseProperties("" + modId);
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("targetId", targetId);
        vProperties.put("commentId", commentId);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "" + eventId, vProperties);
    }

    public static void reportCommentResult(String targetId, String commentId, int vReturnCode, String vReturnMsg, int eventId, int modId) {
        // Adds returnCode and returnMsg to the reportCommentEvent fields; the message must be
        // non-null as well.
        Properties vProperties = GameStatReporter.createBaseProperties("" + modId);
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("targetId", targetId);
        vProperties.put("commentId", commentId);
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "" + eventId, vProperties);
    }

    public static void beginEvent20700() {
        // Begins "20700" with module "8"; endEvent20700 closes it with these properties.
        Properties vProperties = GameStatReporter.createBaseProperties("8");
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "20700", vProperties);
        beginEvents.put("20700", vProperties);
    }

    public static void endEvent20700() {
        // No-op unless beginEvent20700 stored an entry.
        Properties vProperties = beginEvents.get("20700");
        if (vProperties != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "20700", vProperties);
        }
    }

    public static void reportEvent20701() {
        // Plain module "8" event with the nickname and a timestamp.
        Properties vProperties = GameStatReporter.createBaseProperties("8");
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20701", vProperties);
    }

    public static void reportEvent20702(String errMsg) {
        // errMsg is optional; when it is null, the key is left out rather than failing the put.
        Properties vProperties = GameStatReporter.createBaseProperties("8");
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        if (errMsg != null) {
            vProperties.put("errMsg", errMsg);
        }
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20702", vProperties);
    }

    public static void reportEvent20703() {
        // Same shape as reportEvent20701, under "20703".
        Properties vProperties = GameStatReporter.createBaseProperties("8");
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20703", vProperties);
    }

    public static void beginGameListEvent20800(List<GameItem> games) {
        // Begins "20800" with the game list serialised as a JSON array of name and id objects: two
        // games give [{"name":"A","id":1},{"name":"B","id":2}], and a null list gives [].
        Properties vProperties = GameStatReporter.createBaseProperties("9");
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        JSONArray gameArray = new JSONArray();
        if (games != null) {
            for (GameItem item : games) {
                // A null list entry throws inside this try and is skipped after its stack trace is
                // printed. The org.json put leaves out the name key when f_gameName is null, so
                // that entry carries only its id.
                try {
                    JSONObject gameJson = new JSONObject();
                    gameJson.put("name", item.f_gameName);
                    gameJson.put("id", item.f_gameId);
                    gameArray.put(gameJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Stored as the array's text, so the event carries a single string field named gamelist.
        vProperties.put("gamelist", gameArray.toString());
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "20800", vProperties);
        // endEvent20800 reads this entry to close the event.
        beginEvents.put("20800", vProperties);
    }

    public static void endEvent20800() {
        // No-op unless beginGameListEvent20800 ran first.
        Properties vProperties = beginEvents.get("20800");
        if (vProperties != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "20800", vProperties);
        }
    }

    public static void reportGameList20801(List<GameItem> games) {
        // Plain-event variant of beginGameListEvent20800 under "20801", built the same way but
        // with the timestamp added after the list.
        Properties vProperties = GameStatReporter.createBaseProperties("9");
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        JSONArray gameArray = new JSONArray();
        if (games != null) {
            for (GameItem item : games) {
                try {
                    JSONObject gameJson = new JSONObject();
                    gameJson.put("name", item.f_gameName);
                    gameJson.put("id", item.f_gameId);
                    gameArray.put(gameJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        vProperties.put("gamelist", gameArray.toString());
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20801", vProperties);
    }

    public static void beginEvent20900() {
        // Module "10" begin for "20900" with the current game's id, or "0" when none is selected.
        Properties vProperties = GameStatReporter.createBaseProperties("10");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "20900", vProperties);
        beginEvents.put("20900", vProperties);
    }

    public static void endEvent20900() {
        // No-op unless beginEvent20900 ran first.
        Properties vProperties = beginEvents.get("20900");
        if (vProperties != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "20900", vProperties);
        }
    }

    public static void reportEvent20901() {
        // Events 20901 and 20902 carry the current game's id. 20903 below sets no gameId and keeps
        // the base value, which exists only when a game is selected.
        Properties vProperties = GameStatReporter.createBaseProperties("10");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20901", vProperties);
    }

    public static void reportEvent20902() {
        // Same fields as reportEvent20901, under "20902".
        Properties vProperties = GameStatReporter.createBaseProperties("10");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20902", vProperties);
    }

    public static void reportEvent20903() {
        // Only the nickname and a timestamp are added; the base decides whether gameId is present.
        Properties vProperties = GameStatReporter.createBaseProperties("10");
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20903", vProperties);
    }

    public static void beginEvent20200() {
        // Module "3" begin for "20200"; no timestamp is added beyond the one from the base.
        Properties vProperties = GameStatReporter.createBaseProperties("3");
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "20200", vProperties);
        beginEvents.put("20200", vProperties);
    }

    public static void endEvent20200() {
        // No-op unless beginEvent20200 ran first.
        Properties vProperties = beginEvents.get("20200");
        if (vProperties != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "20200", vProperties);
        }
    }

    public static void reportEvent20203() {
        // Events 20203 to 20205 share one shape on module "3": a fresh timestamp and the nickname.
        Properties vProperties = GameStatReporter.createBaseProperties("3");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20203", vProperties);
    }

    public static void reportEvent20204() {
        // Same fields, under "20204".
        Properties vProperties = GameStatReporter.createBaseProperties("3");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20204", vProperties);
    }

    public static void reportEvent20205() {
        // Same fields, under "20205".
        Properties vProperties = GameStatReporter.createBaseProperties("3");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20205", vProperties);
    }

    public static void beginDynamicEventForCurrentGame(int eventId, int modId) {
        // Same as beginGameEventById but with a fresh timestamp; both store under the id string,
        // so either end method closes it.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
        beginEvents.put(eventId + "", vProperties);
    }

    public static void beginDetailEvent(int eventId, String detailTitle, String detailUrl, String detailClass, String detailId) {
        // Module "6" begin for a detail page. eventOverTime starts empty, and endDetailEvent fills
        // it on the same stored Properties just before the end call.
        Properties vProperties = GameStatReporter.createBaseProperties("6");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // Falls back to 0 when no game is selected.
        int gameId = gameItem == null ? 0 : gameItem.f_gameId;
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("eventOverTime", "");
        vProperties.put("gameId", "" + gameId);
        // All four detail strings must be non-null to be stored.
        vProperties.put("detailtitle", detailTitle);
        vProperties.put("detailurl", detailUrl);
        vProperties.put("detailClass", detailClass);
        vProperties.put("detailid", detailId);
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "" + eventId, vProperties);
        beginEvents.put("" + eventId, vProperties);
    }

    public static void endDetailEvent(int eventId) {
        // Changes the stored properties in place, so the entry in beginEvents keeps the end time
        // after this call.
        Properties vProperties = beginEvents.get("" + eventId);
        if (vProperties != null) {
            // Set just before the end call, so the end event carries both the start and the end
            // time strings.
            vProperties.put("eventOverTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "" + eventId, vProperties);
        }
    }

    public static void reportDetailConsumeTime(int eventId, String detailTitle, String detailUrl, String detailClass, String detailId, int consumeTime) {
        // One-shot detail event carrying an elapsed time measured by the caller, with no begin or
        // end pairing.
        Properties vProperties = GameStatReporter.createBaseProperties("6");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        int gameId = gameItem == null ? 0 : gameItem.f_gameId;
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("gameId", "" + gameId);
        vProperties.put("detailtitle", detailTitle);
        vProperties.put("detailurl", detailUrl);
        vProperties.put("detailClass", detailClass);
        vProperties.put("detailid", detailId);
        // The unit is appended as text: 350 becomes "350ms".
        vProperties.put("consumeTime", consumeTime + "ms");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "" + eventId, vProperties);
    }

    public static void reportDetailResult(int eventId, int vResult, int vReturnCode, String vReturnMsg, JSONObject vData) {
        // Detail result with no nickname and no fresh timestamp. Here a null vReturnMsg is
        // replaced by an empty string, unlike most result methods.
        Properties vProperties = GameStatReporter.createBaseProperties("6");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("result", vResult);
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg == null ? "" : vReturnMsg);
        vProperties.put("data", vData == null ? "" : vData.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "" + eventId, vProperties);
    }

    public static void reportEventIdMod(int eventId, int modId) {
        // eventId and modId are also stored as Integer properties; the modId put replaces the
        // String set by createBaseProperties with an Integer.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventId", eventId);
        vProperties.put("modId", modId);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
    }

    /**
     * 上报的事件号按当前菜单按钮所在位置偏移
     */
    public static void reportMenuEvent(int eventId, int modId, IdNamePair item) {
        // Starts at 0 and becomes eventId plus an offset only when the selected menu button is
        // recognised; otherwise the event is sent under the id "0".
        int reportEventId = 0;
        Properties vProperties = GameStatReporter.createBaseProperties("" + modId);
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        int gameId;
        if (gameItem == null) {
            gameId = 0;
        } else {
            gameId = gameItem.f_gameId;
        }
        // The selected menu position indexes into the current game's buttons.
        int position = GameMenuManager.getInstance().getSelectedId();
        // Without a current game, gameId is 0, no button lookup happens, and the id stays 0.
        if (gameId > 0) {
            IdNamePair buttonInfo = GameMenuManager.getInstance().getButtonInfo(gameId, position);
            if (buttonInfo != null) {
                // The offset depends on the button name: with eventId 22400, "home_btn" gives
                // 22499 and "toolbox_btn" gives 22498, while any other name leaves 0.
                if ("home_btn".equals(buttonInfo.name)) {
                    reportEventId = eventId + 99;
                } else if ("toolbox_btn".equals(buttonInfo.name)) {
                    reportEventId = eventId + 98;
                }
            }
        }
        // The resulting id is also stored as an Integer under eventId, so the property always
        // matches the id the event is sent under.
        vProperties.put("eventId", reportEventId);
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("modId", modId);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "" + reportEventId, vProperties);
    }

    public static void beginEvent21300() {
        // Module "500" begin for "21300" with the current game's id, or "0" when none is selected.
        Properties vProperties = GameStatReporter.createBaseProperties("500");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "21300", vProperties);
        beginEvents.put("21300", vProperties);
    }

    public static void endEvent21300() {
        // No-op unless beginEvent21300 ran first.
        Properties vProperties = beginEvents.get("21300");
        if (vProperties != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "21300", vProperties);
        }
    }

    public static void reportRoleInfo(int eventId, int modId) {
        // The role id and name come from stored preferences rather than from the current role in
        // AccountMgr.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("roleId", GlobalPreferences.getInstance().getLong("KEY_CHAT_RECEIVED_ROLE_ID"));
        vProperties.put("roleName", GlobalPreferences.getInstance().getString("KEY_CHAT_RECEIVED_ROLE_NAME"));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
    }

    public static void reportRoleCode(int vReturnCode, String vReturnMsg, int eventId, int modId) {
        // Same preference-backed role fields as reportRoleInfo, plus returnCode and returnMsg;
        // vReturnMsg must be non-null.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        vProperties.put("roleId", GlobalPreferences.getInstance().getLong("KEY_CHAT_RECEIVED_ROLE_ID"));
        vProperties.put("roleName", GlobalPreferences.getInstance().getString("KEY_CHAT_RECEIVED_ROLE_NAME"));
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
    }

    public static void reportError20011(String vReturnMsg) {
        // Error events 20011 and 20012 carry only returnMsg and a timestamp on module "1"; the
        // message must be non-null.
        Properties vProperties = GameStatReporter.createBaseProperties("1");
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20011", vProperties);
    }

    public static void reportError20012(String vReturnMsg) {
        // Same fields as reportError20011, under "20012".
        Properties vProperties = GameStatReporter.createBaseProperties("1");
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20012", vProperties);
    }

    public static void reportEventWithMsg(int eventId, int modId, String vReturnMsg) {
        // The caller picks the id and module; returnMsg must be non-null.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
    }

    public static void reportUserEvent21500() {
        // Module "502" user events repeat the userId and token lookups already done by
        // createBaseProperties, so these puts store the same values a second time.
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21500", vProperties);
    }

    public static void reportUserEvent21501() {
        // Same shape, under "21501".
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21501", vProperties);
    }

    public static void reportUserEvent21502() {
        // Same shape, under "21502".
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21502", vProperties);
    }

    public static void reportUserEvent21504() {
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21504", vProperties);
    }

    public static void reportUserEvent21505() {
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21505", vProperties);
    }

    public static void reportUserEvent21507() {
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21507", vProperties);
    }

    public static void reportUserEvent21508() {
        // Events 21504 to 21512 in this group carry identical fields and differ only in the event
        // id string.
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21508", vProperties);
    }

    public static void reportUserEvent21509() {
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21509", vProperties);
    }

    public static void reportUserEvent21510() {
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21510", vProperties);
    }

    public static void reportUserEvent21511() {
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21511", vProperties);
    }

    public static void reportUserEvent21512() {
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21512", vProperties);
    }

    public static void reportGameRole21518(int gameId, long roleId) {
        // gameId and roleId are the caller's values as strings, replacing the base gameId.
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId + "");
        vProperties.put("roleId", roleId + "");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21518", vProperties);
    }

    public static void reportGameEvent21519(int gameId) {
        // Like reportGameRole21518 without the role id.
        Properties vProperties = GameStatReporter.createBaseProperties("502");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId + "");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21519", vProperties);
    }

    public static void reportTaEvent21600(String taUserId) {
        // Module "503" events add the caller's taUserId, which must be non-null.
        Properties vProperties = GameStatReporter.createBaseProperties("503");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("taUserId", taUserId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21600", vProperties);
    }

    public static void reportTaEvent21602(String taUserId) {
        Properties vProperties = GameStatReporter.createBaseProperties("503");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("taUserId", taUserId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21602", vProperties);
    }

    public static void reportTaEvent21605(int gameId, long roleId, String taUserId) {
        // Adds gameId and roleId as strings to the taUserId event.
        Properties vProperties = GameStatReporter.createBaseProperties("503");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId + "");
        vProperties.put("roleId", roleId + "");
        vProperties.put("taUserId", taUserId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21605", vProperties);
    }

    public static void reportOtherRole21606(long roleId) {
        // Only the other role's id, as a Long, is added; the user fields come from the base alone.
        Properties vProperties = GameStatReporter.createBaseProperties("503");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("otherRoleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21606", vProperties);
    }

    public static void reportInfoEvent21700(String contentType, String title, String mUrl, Bundle bundle) {
        // Module "504" info event. contentType is stored under targetUrl and mUrl under summary;
        // each is concatenated with "", so a null becomes "null".
        Properties vProperties = GameStatReporter.createBaseProperties("504");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("targetUrl", contentType + "");
        vProperties.put("title", title + "");
        vProperties.put("summary", mUrl + "");
        // iInfoId is copied only when the bundle carries that key; it is read as a long and stored
        // as a Long.
        if (bundle != null && bundle.containsKey("iInfoId")) {
            vProperties.put("iInfoId", bundle.getLong("iInfoId"));
        }
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21700", vProperties);
    }

    public static void reportShareEvent21701(String contentType, String title, String mUrl) {
        // Events 21701 to 21705 repeat the reportInfoEvent21700 fields without the bundle lookup,
        // each under its own id.
        Properties vProperties = GameStatReporter.createBaseProperties("504");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("targetUrl", contentType + "");
        vProperties.put("title", title + "");
        vProperties.put("summary", mUrl + "");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21701", vProperties);
    }

    public static void reportShareEvent21702(String contentType, String title, String mUrl) {
        Properties vProperties = GameStatReporter.createBaseProperties("504");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("targetUrl", contentType + "");
        vProperties.put("title", title + "");
        vProperties.put("summary", mUrl + "");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21702", vProperties);
    }

    public static void reportShareEvent21703(String contentType, String title, String mUrl) {
        Properties vProperties = GameStatReporter.createBaseProperties("504");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("targetUrl", contentType + "");
        vProperties.put("title", title + "");
        vProperties.put("summary", mUrl + "");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21703", vProperties);
    }

    public static void reportShareEvent21704(String contentType, String title, String mUrl) {
        Properties vProperties = GameStatReporter.createBaseProperties("504");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("targetUrl", contentType + "");
        vProperties.put("title", title + "");
        vProperties.put("summary", mUrl + "");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21704", vProperties);
    }

    public static void reportShareEvent21705(String contentType, String title, String mUrl) {
        Properties vProperties = GameStatReporter.createBaseProperties("504");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("targetUrl", contentType + "");
        vProperties.put("title", title + "");
        vProperties.put("summary", mUrl + "");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21705", vProperties);
    }

    public static void reportShareEvent21706() {
        // Only the user fields and a timestamp, with no content keys.
        Properties vProperties = GameStatReporter.createBaseProperties("504");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21706", vProperties);
    }

    public static void reportGameRoleEvent21423(int gameId, long roleId) {
        // Module "501" role events store gameId and roleId as numbers, not as strings like the
        // module "502" and "503" methods do.
        Properties vProperties = GameStatReporter.createBaseProperties("501");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21423", vProperties);
    }

    public static void reportGameRoleEvent21424(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("501");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21424", vProperties);
    }

    public static void reportGameRoleEvent21425(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("501");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21425", vProperties);
    }

    public static void reportGameEvent21426(int gameId) {
        // gameId only, stored as an Integer.
        Properties vProperties = GameStatReporter.createBaseProperties("501");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21426", vProperties);
    }

    public static void reportGameEvent21427(int gameId, long roleId) {
        // Same module and fields as reportGameEvent21426, sent under "21427".
        Properties vProperties = GameStatReporter.createBaseProperties("501");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21427", vProperties);
    }

    public static void reportGameRoleEvent21813(int gameId, long roleId) {
        // Module "505" role events 21800 to 21829 share this exact shape, with gameId as an
        // Integer and roleId as a Long, and differ only in the event id string.
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21813", vProperties);
    }

    public static void reportGameRoleEvent21814(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21814", vProperties);
    }

    public static void reportGameRoleEvent21815(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21815", vProperties);
    }

    public static void reportGameRoleEvent21816(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21816", vProperties);
    }

    public static void reportGameRoleEvent21819(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21819", vProperties);
    }

    public static void reportGameRoleEvent21820(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21820", vProperties);
    }

    public static void reportGameRoleEvent21821(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21821", vProperties);
    }

    public static void reportGameRoleEvent21822(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21822", vProperties);
    }

    public static void reportGameRoleEvent21823(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21823", vProperties);
    }

    public static void reportGameRoleEvent21824(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21824", vProperties);
    }

    public static void reportGameRoleEvent21825(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21825", vProperties);
    }

    public static void reportGameRoleEvent21826(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21826", vProperties);
    }

    public static void reportGameRoleEvent21827(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21827", vProperties);
    }

    public static void reportGameRoleEvent21828(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21828", vProperties);
    }

    public static void reportGameRoleEvent21829(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21829", vProperties);
    }

    public static void reportGameRoleEvent21800(int gameId, long roleId) {
        // Same module "505" shape as reportGameRoleEvent21813, under "21800".
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21800", vProperties);
    }

    public static void reportGameRoleEvent21801(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21801", vProperties);
    }
    
    public static void reportGameRoleEvent21802(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21802", vProperties);
    }
    
    public static void reportGameRoleEvent21803(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21803", vProperties);
    }
    
    public static void reportGameRoleEvent21804(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21804", vProperties);
    }
    
    public static void reportGameRoleEvent21805(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21805", vProperties);
    }
    
    public static void reportGameRoleEvent21806(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21806", vProperties);
    }
    
    public static void reportGameRoleEvent21807(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21807", vProperties);
    }
    
    public static void reportGameRoleEvent21808(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21808", vProperties);
    }
    
    public static void reportGameRoleEvent21809(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21809", vProperties);
    }
    
    public static void reportGameRoleEvent21810(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21810", vProperties);
    }
    
    public static void reportGameRoleEvent21811(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21811", vProperties);
    }
    
    public static void reportGameRoleEvent21812(int gameId, long roleId) {
        Properties vProperties = GameStatReporter.createBaseProperties("505");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        vProperties.put("gameId", gameId);
        vProperties.put("roleId", roleId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21812", vProperties);
    }

    public static void reportLoginInfo20013(long startTime, long overTime, String userId, String token, String uin,
                                            String nickName) {
        // Login summary built from the caller's values: userId, token, uin and nickname replace
        // the base and preference values and must be non-null.
        Properties properties = createBaseProperties("1");
        properties.put("userId", userId);
        properties.put("token", token);
        properties.put("uin", uin);
        properties.put("nickname", nickName);
        // The start and end times are stored as the raw long numbers passed in, not formatted with
        // timeFormat, and the start time replaces the base timestamp string.
        properties.put("eventStartTime", startTime);
        properties.put("eventOverTime", overTime);
        GameItem current = AccountMgr.getInstance().getCurrentGameInfo();
        // gameId is an Integer, 0 when no game is selected.
        properties.put("gameId", current == null ? 0 : current.f_gameId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20013", properties);
    }

    public static void reportMessageEvent21209(int messageId, int gameId) {
        // Module "13" message event. The account fields come from the platform account and are
        // left out together when it is absent; when present, each of them must be non-null.
        Properties vProperties = GameStatReporter.createBaseProperties("13");
        AccountMgr.PlatformAccountInfo vInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (vInfo != null) {
            vProperties.put("userId", vInfo.userId);
            vProperties.put("token", vInfo.token);
            vProperties.put("uin", vInfo.uin);
            vProperties.put("nickname", vInfo.nickName);
        }
        // gameId and messageId are stored as Integers, with gameId taken from the caller rather
        // than the current game.
        vProperties.put("gameId", gameId);
        vProperties.put("messageId", messageId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21209", vProperties);
    }

    public static void reportBitmapLoadFailed(String vError) {
        // The same string serves as both the module id and the event name.
        Properties vPro = GameStatReporter.createBaseProperties("homePageBitmapLoadFailed");
        vPro.put("error", vError);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "homePageBitmapLoadFailed", vPro);
    }

    public static void reportEvent530(String eventName) {
        // Event name chosen by the caller; gameId is replaced by a fixed Integer regardless of the
        // current game.
        Properties vPro = GameStatReporter.createBaseProperties("530");
        vPro.put("gameId", 20001);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventName, vPro);
    }

    public static void reportRoleJob508(String eventName, String roleJob) {
        // roleJob is optional and left out when null.
        Properties vPro = GameStatReporter.createBaseProperties("508");
        if (roleJob != null) {
            vPro.put("roleJob", roleJob);
        }
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventName, vPro);
    }

    public static void reportOfficialMessage510(String eventName, int officialId, int buttonId, int gameId, String msgType) {
        // The ids are stored as Integers; msgType must be non-null.
        Properties vPro = GameStatReporter.createBaseProperties("510");
        vPro.put("officialId", officialId);
        vPro.put("buttonId", buttonId);
        vPro.put("gameId", gameId);
        vPro.put("messageType", msgType);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventName, vPro);
    }

    public static void reportSwitches(String eventName, int switches) {
        // switches is stored as an Integer under module "10".
        Properties vPro = GameStatReporter.createBaseProperties("10");
        vPro.put("switches", switches);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventName, vPro);
    }

    public static void reportInfoTarget540(String eventName, long infoId, String targetURL) {
        Properties vPro = GameStatReporter.createBaseProperties("540");
        // -1 marks an absent info id and leaves the key out; any other value, including 0, is
        // stored.
        if (infoId != -1) {
            vPro.put("infoId", infoId);
        }
        // The target URL is stored under the key targetId.
        if (targetURL != null) {
            vPro.put("targetId", targetURL);
        }
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventName, vPro);
    }

    public static void reportRoleEvent580(String eventName, long roleId) {
        Properties vPro = GameStatReporter.createBaseProperties("580");
        // -1 marks an absent role id; other values are stored as a Long.
        if (roleId != -1) {
            vPro.put("roleId", roleId);
        }
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventName, vPro);
    }

    public static void reportGameEvent21434() {
        // gameId as an Integer, 0 without a current game.
        Properties vPro = GameStatReporter.createBaseProperties("501");
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        vPro.put("gameId", item != null ? item.f_gameId : 0);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21434", vPro);
    }

    public static void reportGameEvent21435() {
        // Same fields as reportGameEvent21434, under "21435".
        Properties vPro = GameStatReporter.createBaseProperties("501");
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        vPro.put("gameId", item != null ? item.f_gameId : 0);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21435", vPro);
    }

    public static void reportEquipEvent21520(int equipGroup, String equipId, int equipColor) {
        // equipGroup is stored under equipId, equipColor under type, and the equipId string under
        // equipName; that string must be non-null.
        Properties vPro = GameStatReporter.createBaseProperties("502");
        vPro.put("equipId", equipGroup);
        vPro.put("type", equipColor);
        vPro.put("equipName", equipId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "21520", vPro);
    }

    public static void reportEvent23600() {
        // Module "620" events with no fields beyond the base.
        Properties vPro = GameStatReporter.createBaseProperties("620");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23600", vPro);
    }

    public static void reportEvent23601() {
        Properties vPro = GameStatReporter.createBaseProperties("620");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23601", vPro);
    }

    public static void reportEvent23602(String type) {
        // type must be non-null.
        Properties vPro = GameStatReporter.createBaseProperties("620");
        vPro.put("type", type);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23602", vPro);
    }

    public static void reportEvent23607() {
        Properties vPro = GameStatReporter.createBaseProperties("620");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23607", vPro);
    }

    public static void reportEvent23608() {
        Properties vPro = GameStatReporter.createBaseProperties("620");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23608", vPro);
    }

    public static void reportEvent23609() {
        Properties vPro = GameStatReporter.createBaseProperties("620");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23609", vPro);
    }

    public static void reportEvent23610(String groupId) {
        // groupId is stored under the key type.
        Properties vPro = GameStatReporter.createBaseProperties("620");
        vPro.put("type", groupId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23610", vPro);
    }

    public static void reportHeroEvent23101(int modId) {
        // Module "590" events store their int argument, named modId, as a content field (heroID
        // here); the module stays "590".
        Properties vPro = GameStatReporter.createBaseProperties("590");
        vPro.put("heroID", modId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23101", vPro);
    }

    public static void reportEquipEvent23102(int modId) {
        // The argument is stored as equipID.
        Properties vPro = GameStatReporter.createBaseProperties("590");
        vPro.put("equipID", modId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23102", vPro);
    }

    public static void reportSelfEvent23104(int modId) {
        // The argument is stored as isSelf.
        Properties vPro = GameStatReporter.createBaseProperties("590");
        vPro.put("isSelf", modId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23104", vPro);
    }

    public static void reportHeroEvent23107(int modId) {
        Properties vPro = GameStatReporter.createBaseProperties("590");
        vPro.put("heroID", modId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23107", vPro);
    }

    public static void reportEvent23108() {
        // Base fields only, on module "590".
        Properties vPro = GameStatReporter.createBaseProperties("590");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23108", vPro);
    }

    public static void reportUserEvent22700(long userId) {
        // Module "550" events store the caller's userId as a Long, replacing the preference string
        // set by createBaseProperties.
        Properties vPro = GameStatReporter.createBaseProperties("550");
        vPro.put("userId", userId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22700", vPro);
    }

    public static void reportCustomEvent(String eventId, String modId) {
        // Both ids are caller strings; modId goes straight into createBaseProperties and must be
        // non-null to be stored.
        Properties vPro = GameStatReporter.createBaseProperties(modId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId, vPro);
    }

    public static void reportUserEvent22701(long userId) {
        Properties vPro = GameStatReporter.createBaseProperties("550");
        vPro.put("userId", userId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22701", vPro);
    }

    public static void reportUserEvent22710(long userId) {
        Properties vPro = GameStatReporter.createBaseProperties("550");
        vPro.put("userId", userId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22710", vPro);
    }

    public static void reportUserEvent22711(long userId) {
        Properties vPro = GameStatReporter.createBaseProperties("550");
        vPro.put("userId", userId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22711", vPro);
    }

    public static void reportEvent22800() {
        // Module "560" events with base fields only.
        Properties vPro = GameStatReporter.createBaseProperties("560");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22800", vPro);
    }
    
    public static void reportEvent22811() {
        Properties vPro = GameStatReporter.createBaseProperties("560");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22811", vPro);
    }
    
    public static void reportEvent22815() {
        Properties vPro = GameStatReporter.createBaseProperties("560");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22815", vPro);
    }
    
    public static void reportEvent22910() {
        // Module "570" event with base fields only.
        Properties vPro = GameStatReporter.createBaseProperties("570");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22910", vPro);
    }

    public static void reportAppNewIntent(String uri, String task) {
        // Builds its own small Properties instead of the base set, so none of the account, network
        // or game fields are sent. uri is concatenated, so a null becomes "null", but task must be
        // non-null.
        Properties vProperties = new Properties();
        vProperties.put("uri", uri + "");
        vProperties.put("task", task);
        // The package name is read from the Context held by PushManager.
        vProperties.put("packagename", PushManager.getInstance().getContext().getPackageName());
        vProperties.put("version", DeviceInfo.getInstance().getVersionName());
        vProperties.put("versioncode", DeviceInfo.getInstance().getVersionCode());
        vProperties.put("systemversioncode", DeviceInfo.getInstance().getSdkVersion());
        vProperties.put("systemversionname", DeviceInfo.getInstance().getOsVersion());
        vProperties.put("devicebrand", DeviceInfo.getInstance().getBrand());
        vProperties.put("devicemodel", DeviceInfo.getInstance().getModel());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "mainactivityonnewintent2", vProperties);
    }

    public static void reportEvent23200() {
        // Module "501" events with base fields only.
        Properties vPro = GameStatReporter.createBaseProperties("501");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23200", vPro);
    }

    public static void reportEvent23201() {
        Properties vPro = GameStatReporter.createBaseProperties("501");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23201", vPro);
    }

    public static void reportEvent530Named(String eventId) {
        // Like reportEvent530 but without the fixed gameId, so the base gameId of the current
        // game, if any, is kept.
        Properties vPro = GameStatReporter.createBaseProperties("530");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId, vPro);
    }

    public static void reportShareEvent23100(String title, String shareTo) {
        // Module "590" share event. title is null-tolerant through concatenation, but shareTo is
        // not.
        Properties evtProperties = GameStatReporter.createBaseProperties("590");
        evtProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        evtProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        evtProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        evtProperties.put("title", title + "");
        evtProperties.put("shareTo", shareTo);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23100", evtProperties);
    }

    public static void reportActionFail(int action) {
        // No base properties: only the action code, a timestamp and the user fields are sent.
        Properties vProperties = new Properties();
        vProperties.put("action", action);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "userActionActionFail", vProperties);
    }

    public static void reportExceptionFail(String errorMsg) {
        // Same minimal set, with the error text under exception; errorMsg must be non-null.
        Properties vProperties = new Properties();
        vProperties.put("exception", errorMsg);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        vProperties.put("token", GlobalPreferences.getInstance().getString("token"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "userActionExceptionFail", vProperties);
    }

    public static void reportBooleanEvent(int eventId16or17, int modId, boolean isSuc) {
        // The caller passes a base id and the outcome picks the id that is sent: success adds 17
        // and failure adds 18, so base 100 sends "117" or "118". Only the base fields are sent.
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        eventId16or17 = isSuc ? eventId16or17 + 17 : eventId16or17 + 18;
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId16or17 + "", vProperties);
    }

    public static void reportEvent23400() {
        // Module "600" events with base fields only.
        Properties vPro = GameStatReporter.createBaseProperties("600");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23400", vPro);
    }

    public static void reportEvent23219() {
        Properties vPro = GameStatReporter.createBaseProperties("501");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23219", vPro);
    }

    public static void reportGroupEvent23211(long groupId) {
        Properties vPro = GameStatReporter.createBaseProperties("501");
        // groupId is stored as a Long.
        vPro.put("groupId", groupId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23211", vPro);
    }

    public static void reportGroupEvent23205(long groupId) {
        Properties vPro = GameStatReporter.createBaseProperties("501");
        vPro.put("groupId", groupId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23205", vPro);
    }

    public static void reportGroupEvent23206(long groupId) {
        Properties vPro = GameStatReporter.createBaseProperties("501");
        vPro.put("groupId", groupId);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23206", vPro);
    }

    public static void reportEvent23401() {
        Properties vPro = GameStatReporter.createBaseProperties("600");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23401", vPro);
    }

    public static void reportEvent22621() {
        // Module "540" event with base fields only.
        Properties vPro = GameStatReporter.createBaseProperties("540");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22621", vPro);
    }

    public static void reportEvent23403() {
        Properties vPro = GameStatReporter.createBaseProperties("600");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23403", vPro);
    }

    public static void reportEvent23404() {
        Properties vPro = GameStatReporter.createBaseProperties("600");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23404", vPro);
    }

    public static void reportEvent23405() {
        Properties vPro = GameStatReporter.createBaseProperties("600");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23405", vPro);
    }

    public static void reportEvent23406() {
        Properties vPro = GameStatReporter.createBaseProperties("600");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23406", vPro);
    }

    public static void reportEvent23407() {
        Properties vPro = GameStatReporter.createBaseProperties("600");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23407", vPro);
    }

    public static void reportEvent23408() {
        Properties vPro = GameStatReporter.createBaseProperties("600");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23408", vPro);
    }

    public static void reportEvent23409() {
        Properties vPro = GameStatReporter.createBaseProperties("600");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23409", vPro);
    }

    public static void reportEvent23410() {
        Properties vPro = GameStatReporter.createBaseProperties("600");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23410", vPro);
    }

    public static void reportEvent23411() {
        Properties vPro = GameStatReporter.createBaseProperties("600");
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23411", vPro);
    }

    public static void beginBattleSession() {
        // Module "4" begin for "20300"; endBattleSession closes it with these properties.
        Properties vProperties = GameStatReporter.createBaseProperties("4");
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "20300", vProperties);
        beginEvents.put("20300", vProperties);
    }

    public static void endBattleSession() {
        // No-op unless beginBattleSession ran first.
        Properties vProperties = beginEvents.get("20300");
        if (vProperties != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "20300", vProperties);
        }
    }

    public static void reportBattle20301() {
        // Module "4" battle events with a fresh timestamp; 20305 and 20308 leave out the nickname.
        Properties vProperties = GameStatReporter.createBaseProperties("4");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20301", vProperties);
    }

    public static void reportBattle20303() {
        Properties vProperties = GameStatReporter.createBaseProperties("4");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20303", vProperties);
    }

    public static void reportBattle20304() {
        Properties vProperties = GameStatReporter.createBaseProperties("4");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20304", vProperties);
    }

    public static void reportBattle20305() {
        Properties vProperties = GameStatReporter.createBaseProperties("4");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20305", vProperties);
    }

    public static void reportBattle20307() {
        Properties vProperties = GameStatReporter.createBaseProperties("4");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20307", vProperties);
    }

    public static void reportBattle20308() {
        Properties vProperties = GameStatReporter.createBaseProperties("4");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20308", vProperties);
    }

    public static void beginGameEvent20400(int gameId) {
        // Module "5" begin for "20400" with the passed gameId as a string.
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "20400", vProperties);
        beginEvents.put("20400", vProperties);
    }

    public static void reportEvent20108() {
        // Module "2" event with the nickname and a timestamp.
        Properties vProperties = GameStatReporter.createBaseProperties("2");
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20108", vProperties);
    }

    public static void endGameEvent20400() {
        // No-op unless beginGameEvent20400 ran first.
        Properties vProperties = beginEvents.get("20400");
        if (vProperties != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "20400", vProperties);
        }
    }

    public static void beginEvent20401(int gameId) {
        // Begins "20401"; endEvent20401 closes it.
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomBeginKVEvent(PushManager.getInstance().getContext(), "20401", vProperties);
        beginEvents.put("20401", vProperties);
    }

    public static void endEvent20401() {
        // No-op unless beginEvent20401 ran first.
        Properties vProperties = beginEvents.get("20401");
        if (vProperties != null) {
            StatService.trackCustomEndKVEvent(PushManager.getInstance().getContext(), "20401", vProperties);
        }
    }

    public static void reportEvent20405(int gameId) {
        // Uses the passed gameId rather than the current game.
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20405", vProperties);
    }

    public static void reportEvent20406(int vResult, int vReturnCode, String vReturnMsg, JSONObject vData, int gameId) {
        // Result shape with the passed game id; vReturnMsg must be non-null.
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("result", vResult);
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("data", vData == null ? "" : vData.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20406", vProperties);
    }

    public static void reportEvent20407(int gameId) {
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        vProperties.put("gameId", "" + gameId);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20407", vProperties);
    }

    public static void reportEvent20408(String trumpet) {
        // trumpet is optional, and the current game's id or "0" is used.
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        if (trumpet != null) {
            vProperties.put("trumpet", trumpet);
        }
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20408", vProperties);
    }

    public static void reportEvent20409(String trumpet, int vResult, int vReturnCode, String vReturnMsg, JSONObject vData) {
        // Result shape with an optional trumpet; vReturnMsg must be non-null here, unlike
        // reportEvent20412.
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        if (trumpet != null) {
            vProperties.put("trumpet", trumpet);
        }
        vProperties.put("result", vResult);
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("data", vData == null ? "" : vData.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20409", vProperties);
    }

    public static void reportEvent20410(String trumpet) {
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        if (trumpet != null) {
            vProperties.put("trumpet", trumpet);
        }
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20410", vProperties);
    }

    public static void reportEvent20411() {
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20411", vProperties);
    }

    public static void reportEvent20412(int vResult, int vReturnCode, String vReturnMsg, JSONObject vData) {
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("result", vResult);
        vProperties.put("returnCode", vReturnCode);
        // A null vReturnMsg becomes an empty string.
        vProperties.put("returnMsg", vReturnMsg == null ? "" : vReturnMsg);
        vProperties.put("data", vData == null ? "" : vData.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20412", vProperties);
    }

    public static void reportEvent20413() {
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20413", vProperties);
    }

    public static void reportRoleChange20414(Role oldrole, Role newrole) {
        // Role change event: the old and new roles are each serialised as a JSON object with
        // gameId, roleId and uin, for example {"gameId":1,"roleId":2,"uin":"3"}; a null role gives
        // {}.
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        JSONObject oldJson = new JSONObject();
        if (oldrole != null) {
            // JSONObject.put declares a checked JSONException, which is caught here; the object
            // keeps whatever keys were put before the failure.
            try {
                oldJson.put("gameId", oldrole.f_gameId);
                oldJson.put("roleId", oldrole.f_roleId);
                oldJson.put("uin", oldrole.f_uin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject newJson = new JSONObject();
        if (newrole != null) {
            try {
                newJson.put("gameId", newrole.f_gameId);
                newJson.put("roleId", newrole.f_roleId);
                newJson.put("uin", newrole.f_uin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both roles are stored as JSON text under oldLarge and newLarge.
        vProperties.put("oldLarge", oldJson.toString());
        vProperties.put("newLarge", newJson.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20414", vProperties);
    }

    public static void reportRoleChangeResult20415(Role oldrole, Role newrole, int vResult, int vReturnCode, String vReturnMsg, JSONObject vData) {
        // Result form of reportRoleChange20414 without the nickname; a null vReturnMsg becomes
        // empty.
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("result", vResult);
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg == null ? "" : vReturnMsg);
        vProperties.put("data", vData == null ? "" : vData.toString());
        JSONObject oldJson = new JSONObject();
        if (oldrole != null) {
            try {
                oldJson.put("gameId", oldrole.f_gameId);
                oldJson.put("roleId", oldrole.f_roleId);
                oldJson.put("uin", oldrole.f_uin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject newJson = new JSONObject();
        if (newrole != null) {
            try {
                newJson.put("gameId", newrole.f_gameId);
                newJson.put("roleId", newrole.f_roleId);
                newJson.put("uin", newrole.f_uin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        vProperties.put("oldLarge", oldJson.toString());
        vProperties.put("newLarge", newJson.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20415", vProperties);
    }

    public static void reportRoleChange20416(Role oldrole, Role newrole) {
        // Same fields as reportRoleChange20414, under "20416".
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        JSONObject oldJson = new JSONObject();
        if (oldrole != null) {
            try {
                oldJson.put("gameId", oldrole.f_gameId);
                oldJson.put("roleId", oldrole.f_roleId);
                oldJson.put("uin", oldrole.f_uin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject newJson = new JSONObject();
        if (newrole != null) {
            try {
                newJson.put("gameId", newrole.f_gameId);
                newJson.put("roleId", newrole.f_roleId);
                newJson.put("uin", newrole.f_uin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        vProperties.put("oldLarge", oldJson.toString());
        vProperties.put("newLarge", newJson.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20416", vProperties);
    }

    public static void reportRoleChange20417(Role oldrole, Role newrole) {
        // The role events 20417 to 20419 put only gameId and uin in each JSON object and leave out
        // roleId.
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        JSONObject oldJson = new JSONObject();
        if (oldrole != null) {
            try {
                oldJson.put("gameId", oldrole.f_gameId);
                oldJson.put("uin", oldrole.f_uin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject newJson = new JSONObject();
        if (newrole != null) {
            try {
                newJson.put("gameId", newrole.f_gameId);
                newJson.put("uin", newrole.f_uin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        vProperties.put("oldLarge", oldJson.toString());
        vProperties.put("newLarge", newJson.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20417", vProperties);
    }

    public static void reportRoleChangeResult20418(Role oldrole, Role newrole, int vResult, int vReturnCode, String vReturnMsg, JSONObject vData) {
        // vReturnMsg must be non-null here, unlike reportRoleChangeResult20415.
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("result", vResult);
        vProperties.put("returnCode", vReturnCode);
        vProperties.put("returnMsg", vReturnMsg);
        vProperties.put("data", vData == null ? "" : vData.toString());
        JSONObject oldJson = new JSONObject();
        if (oldrole != null) {
            try {
                oldJson.put("gameId", oldrole.f_gameId);
                oldJson.put("uin", oldrole.f_uin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject newJson = new JSONObject();
        if (newrole != null) {
            try {
                newJson.put("gameId", newrole.f_gameId);
                newJson.put("uin", newrole.f_uin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        vProperties.put("oldLarge", oldJson.toString());
        vProperties.put("newLarge", newJson.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20418", vProperties);
    }

    public static void reportRoleChange20419(Role oldrole, Role newrole) {
        // Same reduced role JSON as reportRoleChange20417, under "20419".
        Properties vProperties = GameStatReporter.createBaseProperties("5");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        JSONObject oldJson = new JSONObject();
        if (oldrole != null) {
            try {
                oldJson.put("gameId", oldrole.f_gameId);
                oldJson.put("uin", oldrole.f_uin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject newJson = new JSONObject();
        if (newrole != null) {
            try {
                newJson.put("gameId", newrole.f_gameId);
                newJson.put("uin", newrole.f_uin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        vProperties.put("oldLarge", oldJson.toString());
        vProperties.put("newLarge", newJson.toString());
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "20419", vProperties);
    }

    // ---- Actions with no event id of their own: sent under the action's name ----

    private static void reportNamed(String name, Object... keyValues) {
        // Sends an event named by a string, with module "0" and a fresh timestamp, reading
        // keyValues as alternating keys and values. Each key and value is converted with "" +, so
        // nulls become "null" and numbers become their decimal text.
        Properties vProperties = GameStatReporter.createBaseProperties("0");
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        // Steps by two and stops unless a full pair remains, so a trailing key without a value is
        // ignored: ("a", 1, "b") stores only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            vProperties.put("" + keyValues[i], "" + keyValues[i + 1]);
        }
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), name, vProperties);
    }

    public static void reportAction(String eventId, int accountId, int modId, int gameId, String extra) {
        // The name is prefixed, so eventId "open" sends "action_open"; all four fields become
        // strings.
        reportNamed("action_" + eventId, "accountId", accountId, "modId", modId, "gameId", gameId, "extra", extra);
    }
    /**
     * Each one-line method below calls reportNamed with a fixed event name and, where given, its
     * arguments as string fields.
     */
    public static void reportAvatarClick() { reportNamed("avatar_click"); }
    public static void reportAvatarSort() { reportNamed("avatar_sort"); }
    public static void reportCaptureEvent() { reportNamed("capture"); }
    public static void reportCategoryClick() { reportNamed("search_category_click"); }
    public static void reportHistoryKeyClick() { reportNamed("search_history_click"); }
    public static void reportEvent21703Ae() { reportNamed("search_open"); }
    public static void reportUserIconClick() { reportNamed("user_icon_click"); }
    /**
     * A null url, title, content or shareTo arrives as the text "null" rather than failing.
     */
    public static void reportShare(String url, String title, String content, String shareTo) { reportNamed("share", "url", url, "title", title, "content", content, "shareTo", shareTo); }
    public static void reportZoneOpen(int gameId) { reportNamed("zone_push_open", "gameId", gameId); }
    public static void reportAlarmWebViewOpen(int gameId) { reportNamed("alarm_webview_open", "gameId", gameId); }
    /**
     * The pkg_ methods share the gameId and roleId pair, each under its own event name.
     */
    public static void reportGameRoleEvent(int gameId, long roleId) { reportNamed("pkg_message_click", "gameId", gameId, "roleId", roleId); }
    public static void reportPkgNormalShown(int gameId, long roleId) { reportNamed("pkg_normal_shown", "gameId", gameId, "roleId", roleId); }
    public static void reportPkgNormalSendClicked(int gameId, long roleId) { reportNamed("pkg_normal_send", "gameId", gameId, "roleId", roleId); }
    public static void reportPkgOpen(int gameId, long roleId) { reportNamed("pkg_open", "gameId", gameId, "roleId", roleId); }
    public static void reportPkgDetailClick(int gameId, long roleId) { reportNamed("pkg_detail_click", "gameId", gameId, "roleId", roleId); }
    public static void reportPkgPickShow(int gameId, long roleId) { reportNamed("pkg_pick_show", "gameId", gameId, "roleId", roleId); }
    public static void reportPkgPickClick(int gameId, long roleId) { reportNamed("pkg_pick_click", "gameId", gameId, "roleId", roleId); }
    public static void reportPkgPickDetailClick(int gameId, long roleId) { reportNamed("pkg_pick_detail_click", "gameId", gameId, "roleId", roleId); }
    public static void reportRecordPageShown(int gameId, long roleId) { reportNamed("pkg_record_shown", "gameId", gameId, "roleId", roleId); }
    public static void reportPickClicked(int gameId, long roleId) { reportNamed("pkg_record_pick_click", "gameId", gameId, "roleId", roleId); }
    /**
     * Both overloads use the event name role_card_click, and the second adds the from field.
     */
    public static void reportRoleCardClick(int gameType, long roleId) { reportNamed("role_card_click", "gameType", gameType, "roleId", roleId); }
    public static void reportRoleCardClickFrom(int gameType, long roleId, String fromRoleId) { reportNamed("role_card_click", "gameType", gameType, "roleId", roleId, "from", fromRoleId); }

    /** Event of a tapped button: the current game and the button's id, type and name. */
    public static void reportEventWithId(int eventId, int modId, ButtonInfo buttonInfo) {
        // buttonInfo must be non-null because its fields are read directly; each field is
        // concatenated, so a null name is sent as "null".
        Properties vProperties = GameStatReporter.createBaseProperties(modId + "");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        vProperties.put("gameId", "" + (gameItem == null ? 0 : gameItem.f_gameId));
        vProperties.put("nickname", GlobalPreferences.getInstance().getString("nickname"));
        vProperties.put("buttonId", "" + buttonInfo.buttonId);
        vProperties.put("buttonType", "" + buttonInfo.type);
        vProperties.put("buttonName", "" + buttonInfo.name);
        vProperties.put("eventStartTime", DateFormat.format(timeFormat, System.currentTimeMillis()));
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId + "", vProperties);
    }
}
