/*
 * Holds one role's contact list and a separate list of played matches, both filled from server
 * JSON. addContactsFromJson and addMatchHistory append page by page to the contacts list and start
 * it afresh on page 1. addMatchHistory also writes up to ten raw match objects into the role's
 * f_matchlist through RoleStorage, and loadPlayGames later rebuilds playGames from that stored
 * string. Both match paths turn each JSON object into a HomePagePlayGameInfo through
 * parsePlayGameInfo, with the game id choosing the fields. The remaining methods give lookups and
 * counts on the held lists.
 */
package com.tencent.gamehelper.ui.contact;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleContactList<T extends DBItem> {
    /**
     * Together with roleId this forms the pair that matchesRoles compares against; the constructor
     * sets both to 0.
     */
    private long belongToRoleId;
    /**
     * Holds AppContact items from addContactsFromJson or HomePagePlayGameInfo items from
     * addMatchHistory, added through raw lists with no check against T.
     */
    private List<T> contacts;
    /**
     * Filled only by loadPlayGames, which clears and refills this same list object.
     */
    private List<T> playGames;
    private long roleId;

    public RoleContactList() {
        this.roleId = 0;
        this.belongToRoleId = 0;
        this.contacts = new ArrayList();
        this.playGames = new ArrayList();
    }

    /**
     * Linear scan; items that are not AppContact never match, so only contacts parsed from contact
     * JSON count as duplicates.
     */
    private boolean containsUser(long userId) {
        int count = this.contacts.size();
        for (int i = 0; i < count; i++) {
            T t = this.contacts.get(i);
            if ((t instanceof AppContact) && ((AppContact) t).f_userId == userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigns a new list instead of clearing in place, so a list returned earlier by getContacts
     * keeps its old items.
     */
    private void clearContacts() {
        this.contacts = new ArrayList();
    }

    /**
     * Returns how many contacts this call added. Null data adds nothing and leaves the list
     * untouched, even on page 1.
     */
    public int addContactsFromJson(int pageIndex, JSONArray data) {
        AppContact contact;
        int addedCount = 0;
        if (data != null) {
            if (pageIndex == 1) {
                clearContacts();
            }
            int count = data.length();
            if (count > 0) {
                // Parsed contacts are gathered here and appended only at the end, so containsUser
                // sees contacts from earlier calls but not ones earlier in this same page.
                List collected = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    try {
                        JSONObject obj = data.getJSONObject(i);
                        long userId = StringUtils.getJsonLong(obj, "userId");
                        if (!containsUser(userId)) {
                            // The fields below are set from the object whatever initFromJson
                            // returned; a null result falls back to a blank AppContact.
                            AppContact parsed = AppContact.initFromJson(obj);
                            if (parsed == null) {
                                contact = new AppContact();
                            } else {
                                contact = parsed;
                            }
                            contact.f_userId = userId;
                            contact.f_nickname = obj.optString("nickname");
                            contact.f_sex = obj.optInt("sex");
                            contact.f_avatar = obj.optString("avatar");
                            contact.f_dist = obj.optString("dist");
                            contact.f_roleText = obj.optString("roleText");
                            contact.f_onlineStatus = obj.optInt("online");
                            contact.f_offlineTimeStr = obj.optString("offlineTime");
                            // watch and battle are stored as 1 or 0, and a missing key counts as
                            // false.
                            contact.f_canWatch = obj.optBoolean("watch", false) ? 1 : 0;
                            contact.f_canBattle = obj.optBoolean("battle", false) ? 1 : 0;
                            collected.add(contact);
                        }
                    } catch (Exception e) {
                        // A bad entry is logged and skipped, and the rest of the page is still
                        // parsed.
                        e.printStackTrace();
                    }
                }
                this.contacts.addAll(collected);
                addedCount = collected.size();
            }
        }
        return addedCount;
    }

    /**
     * Returns how many matches were added to contacts. When RoleManager has no role for roleId,
     * the matches are still added but nothing is cached.
     */
    public int addMatchHistory(int pageIndex, JSONArray jsonArray, long roleId, int gameId) {
        int addedCount = 0;
        if (jsonArray != null) {
            if (pageIndex == 1) {
                clearContacts();
            }
            int count = jsonArray.length();
            Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
            if (count > 0) {
                JSONArray matchList = null;
                if (role != null) {
                    // Page 1 starts the cache anew; later pages continue from the stored string,
                    // or from empty if it is blank or not valid JSON.
                    if (pageIndex == 1) {
                        matchList = new JSONArray();
                    } else if (!TextUtils.isEmpty(role.f_matchlist)) {
                        try {
                            matchList = new JSONArray(role.f_matchlist);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (matchList == null) {
                        matchList = new JSONArray();
                    }
                }
                List collected = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    try {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        collected.add(parsePlayGameInfo(gameId, obj));
                        // the role caches at most 10 matches
                        if (matchList != null && matchList.length() < 10) {
                            // With 8 matches cached from page 1 and 5 arriving on page 2, only the
                            // first 2 are put here, which leaves 10.
                            matchList.put(obj);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // matchList is non-null only when role was found, so role is set here.
                if (matchList != null) {
                    role.f_matchlist = matchList.toString();
                    RoleStorage.getInstance().addOrUpdate(role, false);
                }
                this.contacts.addAll(collected);
                addedCount = collected.size();
            } else if (role != null && pageIndex == 1) {
                role.f_matchlist = "";
                RoleStorage.getInstance().addOrUpdate(role, false);
            }
        }
        return addedCount;
    }

    /**
     * Replaces playGames with matches parsed from the role's cached string; an unknown role or a
     * blank or invalid string leaves it empty. gameId picks which fields are read, as in
     * addMatchHistory.
     */
    public void loadPlayGames(long roleId, int gameId) {
        Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
        if (role != null) {
            JSONArray matchList = null;
            if (!TextUtils.isEmpty(role.f_matchlist)) {
                try {
                    matchList = new JSONArray(role.f_matchlist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (matchList == null) {
                matchList = new JSONArray();
            }
            List collected = new ArrayList<>();
            for (int i = 0; i < matchList.length(); i++) {
                try {
                    collected.add(parsePlayGameInfo(gameId, matchList.getJSONObject(i)));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Clearing and refilling the same list keeps lists returned earlier by getPlayGames in
            // step.
            this.playGames.clear();
            this.playGames.addAll(collected);
            return;
        }
        this.playGames.clear();
    }

    /**
     * Sets the type and the fields known for the given game id; any other id returns an info
     * object with every field at its default.
     */
    private HomePagePlayGameInfo parsePlayGameInfo(int gameId, JSONObject obj) {
        HomePagePlayGameInfo info = new HomePagePlayGameInfo();
        switch (gameId) {
            case 10012:
                info.type = 7;
                info.mapUrl = obj.optString("mapurl");
                // A false value or a missing key both give winState 0.
                if (obj.optBoolean("iswin")) {
                    info.winState = 1;
                } else {
                    info.winState = 0;
                }
                info.mapName = obj.optString("maptitle");
                info.killCount = obj.optInt("timeskill");
                info.deadCount = obj.optInt("timesbekilled");
                info.time = obj.optString("eventtime");
                info.moduleName = obj.optString("mname");
                info.distance = obj.optString("dis");
                info.isMvp = obj.optBoolean("ismvp");
                info.detailUrl = obj.optString("detailUrl");
                break;
            case 20001: {
                info.type = 23;
                info.heroIcon = obj.optString("heroIcon");
                info.detailUrl = obj.optString("detailUrl");
                info.mapName = obj.optString("mapName");
                info.killCount = obj.optInt("killcnt");
                info.deadCount = obj.optInt("deadcnt");
                info.assistCount = obj.optInt("assistcnt");
                info.winCamp = obj.optString("wincamp");
                info.accountCamp = obj.optString("AcntCamp");
                info.time = obj.optString("gametime");
                // the battle rows read these names
                info.gameName = info.mapName;
                info.deathCount = info.deadCount;
                info.gameTime = info.time;
                info.camp = info.accountCamp;
                info.isGaming = obj.optBoolean("isGaming");
                info.gameSvrId = obj.optInt("gameSvrId");
                info.relaySvrId = obj.optInt("relaySvrId");
                info.analyseUrl = obj.optString("analyseUrl");
                info.gameSeq = obj.optInt("gameSeq");
                info.pvpType = obj.optInt("pvpType");
                info.rampage = obj.optInt("rampage");
                info.desc = obj.optString("desc");
                info.title = obj.optString("title");
                JSONArray infoArray = obj.optJSONArray("info");
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (infoArray != null && infoArray.length() > 0) {
                    // For ["KDA", "5/2/3", "Rating", "9.1"] the summary reads "KDA 5/2/3    Rating
                    // 9.1", with the odd entries coloured c10 and no gap after the last entry.
                    for (int i = 0; i < infoArray.length(); i++) {
                        String text = infoArray.optString(i);
                        // entries alternate between label and highlighted value
                        if (i % 2 != 0) {
                            SpannableString value = new SpannableString(text);
                            // The colour resource is looked up through the context that
                            // PushManager holds.
                            value.setSpan(new ForegroundColorSpan(PushManager.getInstance().getContext()
                                    .getResources().getColor(R.color.c10)), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.append(value);
                            if (i != infoArray.length() - 1) {
                                builder.append("    ");
                            }
                        } else {
                            builder.append(text);
                            builder.append(" ");
                        }
                    }
                }
                info.summary = builder;
                // Marked MVP when mvpcnt and losemvp add up to at least 1, for example 0 and 1.
                if (obj.optInt("mvpcnt") + obj.optInt("losemvp") >= 1) {
                    info.isMvp = true;
                    break;
                }
                info.isMvp = false;
                break;
            }
            case 20003:
                info.type = 14;
                info.mapUrl = obj.optString("mapUrl");
                // A missing isWin gives -1 rather than optInt's usual 0.
                info.winState = obj.optInt("isWin", -1);
                info.mapName = obj.optString("mapName");
                info.time = obj.optString("time");
                info.moduleName = obj.optString("moduleName");
                info.detailUrl = obj.optString("detailUrl");
                info.info = obj.optString("info");
                break;
            default:
                break;
        }
        return info;
    }

    public List<T> getPlayGames() {
        return this.playGames;
    }

    public List<T> getContacts() {
        return this.contacts;
    }

    /**
     * A null friendship never matches.
     */
    public boolean matchesFriendShip(RoleFriendShip friendShip) {
        if (friendShip == null) {
            return false;
        }
        return matchesRoles(friendShip.f_roleId, friendShip.f_belongToRoleId);
    }

    /**
     * Both ids must equal the held pair exactly.
     */
    public boolean matchesRoles(long roleId, long belongToRoleId) {
        return roleId == this.roleId && belongToRoleId == this.belongToRoleId;
    }

    public int getContactCount() {
        return this.contacts.size();
    }

    /**
     * Counts items that are Contact instances with a nonzero f_onlineStatus; items of other types
     * are skipped.
     */
    public int getOnlineCount() {
        int total = this.contacts.size();
        int online = 0;
        for (int i = 0; i < total; i++) {
            T t = this.contacts.get(i);
            if ((t instanceof Contact) && ((Contact) t).f_onlineStatus != 0) {
                online++;
            }
        }
        return online;
    }
}
