/*
 * Extends Role with the profile-page data for one role. parse merges a JSON object into a new or
 * existing model and then passes the same object on. parseHonorModelList turns each "links" entry
 * into a styled multi-part text line, and parseNzRoleBottomList turns "rcListNew" into titled
 * groups of label/value rows. The haveJobId and haveGameOnline flags record whether a key was
 * present, so a missing value can be told apart from a real 0.
 */
package com.tencent.gamehelper.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ItemGroup;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.personhomepage.model.LabeledItem;
import com.tencent.gamehelper.ui.personhomepage.model.TextPair;
import com.tencent.gamehelper.ui.personhomepage.model.SpannableItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 远征角色基本信息
 */

public class RoleModel extends Role {

    public boolean isAddRole = false;
    public boolean isNoRole = false;
    public boolean isDecorcated = false;//是否装扮过
    public boolean isDefaultRole = false;//是否是默认角色

    /**
     * -1 marks "not parsed yet". After parse this is 0 when the job key was missing, which is why
     * haveJobId is kept alongside it.
     */
    public int jobId = -1;
    public boolean haveJobId;

    public String totalHeroNum;
    public String heroNum;
    public String skinNum;//英雄皮肤数
    public String totalSkinNum;//英雄皮肤总数
    public String totalMvpNum;//mvp总数
    public String totalSuperGodNum;


    /**
     * This is true only when the JSON had the gameOnline key, so a gameOnline of 0 can be read as
     * a real value.
     */
    public boolean haveGameOnline;   //是否包含 gameOnline
    public int gameOnline;
    public String toolCount;
    public String equipment;//装备
    public String achCnt;//成就
    public String achTotal;//成就总数
    public String equipmentEnhance; //装备强化
    public String equipQuality;//装备品质
    /**
     * Starts empty so the field is never null before parsing, and parse replaces it with
     * optString's value, which is also empty when the key is missing.
     */
    public String roleSummary = "";

    public JSONArray roleDescArray;

    public boolean canMatchHidden;
    public boolean isMatchHidden;

    //云图相关
    public String closeTips;
    public String openTips;
    public int moment; //云图圈数

    //排位概况
    public String areaServer;
    public String jx;
    public String gameAge;
    public int rankingStar;
    public int allStar;


    public String roleBigIcon;
    public String roleJobUrl;//roleJob image链接地址
    public String weaponName;
    public String weaponUrl;
    public String weaponClickUrl;
    public String roleJobClickUrl;
    public String title;
    public int straightWin;
    public int straightLose;
    public String gradeUrl;
    public String roleCardJSon = "";
    public String extraData = "";

    public boolean mCanAddGameFriend;

    /**
     * These animation and display flags are not set anywhere in this class, and callers own their
     * state.
     */
    public boolean haveShowBattleAnim;
    public boolean haveShowWinAnim;
    public boolean haveShowGradeAnim;
    public boolean haveShowMvpAnim;

    public boolean isGradeAnimShowing;
    public boolean isMvpAnimShowing;
    public boolean isWinAnimShowing;
    public boolean havePostMvpAnimRunnable;

    public List<TextPair> mDNFTabModelList;
    public String roleTextArray[];
    public int nobilityLevel;
    public String titleQuality;
    public List<SpannableItem> mHonorModelList;
    public List<LabeledItem> mBattleTypeOptionsList;
    public List<ItemGroup> mRoleBottomModelList;
    public int totalGrade;

    /**
     * Always returns a new model, even when json is null.
     */
    public static RoleModel parse(JSONObject json) {
        return parse(null,json);
    }

    /**
     * The result is the given model when one is passed in, otherwise a new one. A null json
     * returns it unchanged.
     */
    public static RoleModel parse(RoleModel roleModel, JSONObject json) {
        RoleModel roleInfoModel = roleModel;

        if (roleInfoModel == null)  {
            roleInfoModel = new RoleModel();
        }

        if (json != null) {
            // An existing positive role id is kept, so merging another role's JSON into this model
            // cannot change its id.
            if (roleInfoModel.f_roleId <= 0) {
                roleInfoModel.f_roleId = json.optLong("roleId");
            }
            // The JSON keys here differ from the field names: mvpNum feeds totalMvpNum, godNum
            // feeds totalSuperGodNum, jobName feeds f_roleJob, and jobIcon and jobUrl feed
            // roleJobUrl and roleJobClickUrl.
            roleInfoModel.totalMvpNum = json.optString("mvpNum");
            roleInfoModel.totalSuperGodNum = json.optString("godNum");
            roleInfoModel.f_roleName = json.optString("roleName");
            roleInfoModel.f_roleIcon = json.optString("roleIcon");
            roleInfoModel.roleBigIcon = json.optString("roleBigIcon");

            roleInfoModel.f_serverId = json.optInt("serverId");
            roleInfoModel.f_areaName = json.optString("areaName");
            roleInfoModel.f_serverName = json.optString("serverName");
            roleInfoModel.areaServer = json.optString("areaServerText");
            roleInfoModel.jobId = json.optInt("job");
            roleInfoModel.f_newOriginalRoleId = json.optString("originalRoleId");
            roleInfoModel.roleSummary = json.optString("roleSummary");
            roleInfoModel.f_roleJob = json.optString("jobName");
            roleInfoModel.roleJobUrl = json.optString("jobIcon");
            roleInfoModel.weaponName = json.optString("weaponName");
            roleInfoModel.weaponUrl = json.optString("weaponIcon");
            roleInfoModel.weaponClickUrl = json.optString("weaponUrl");
            roleInfoModel.roleJobClickUrl = json.optString("jobUrl");
            roleInfoModel.roleDescArray = json.optJSONArray("roleDesc");
            roleInfoModel.haveGameOnline = json.has("gameOnline");
            roleInfoModel.gameOnline = json.optInt("gameOnline");
            roleInfoModel.toolCount = json.optString("toolCount");
            roleInfoModel.achCnt = json.optString("achCnt");
            roleInfoModel.achTotal = json.optString("achTotal");
            roleInfoModel.jx = json.optString("jx");
            roleInfoModel.gameAge = json.optString("gameAge");
            roleInfoModel.rankingStar = json.optInt("rankingStar");
            roleInfoModel.allStar = json.optInt("allStar");
            roleInfoModel.haveJobId = json.has("job");
            roleInfoModel.nobilityLevel = json.optInt("nobilityLevel");
            roleInfoModel.totalGrade = json.optInt("totalGrade");
            roleInfoModel.gradeUrl = json.optString("gradeUrl");
            roleInfoModel.mCanAddGameFriend = json.optBoolean("canAddGf");
            // moment keeps its previous value when the key is missing, unlike the fields above,
            // which reset to defaults.
            if (json.has("moment")) {
                roleInfoModel.moment = json.optInt("moment");
            }

            // Because the model is already non-null, both helpers return this same instance, and
            // reassigning it only keeps the style uniform.
            roleInfoModel = RoleModel.parseHonorModelList(roleInfoModel, json);
            roleInfoModel = RoleModel.parseNzRoleBottomList(roleInfoModel, json);
        }
        return roleInfoModel;
    }

    /**
     * Builds one spannable line per "links" object with a name array by concatenating its name
     * strings; each string's start and end offset go into features.
     */
    public static RoleModel parseHonorModelList(RoleModel museumModel, JSONObject object) {

        // A null model is replaced by a new one, so callers can use this helper on its own.
        RoleModel model = null;
        if (museumModel == null) {
            model = new RoleModel();
        } else {
            model = museumModel;
        }

        if (object != null) {
            // The honor list is replaced only when "links" is an array. Otherwise the earlier
            // mHonorModelList stays as it was.
            JSONArray recordList = object.optJSONArray("links");

            if (recordList != null) {
                List<SpannableItem> recordModels = new ArrayList<>();
                for (int i = 0; i < recordList.length(); i++) {

                    JSONObject recordObject = recordList.optJSONObject(i);
                    if (recordObject == null) {
                        continue;
                    }
                    SpannableItem recordModel = new SpannableItem();
                    // A links entry that is not an object, or lacks a name array, is skipped.
                    JSONArray nameArray = recordObject.optJSONArray("name");
                    if (nameArray == null) {
                        continue;
                    }
                    StringBuilder totalData = new StringBuilder();
                    List<Integer> features = new ArrayList<>();
                    // features gets a start and an end offset for each name. For example, names a,
                    // bc, def give the text "abcdef" and features [0,1,1,3,3,6]. A missing entry
                    // reads as an empty string and adds a zero-length range.
                    for (int j = 0; j < nameArray.length(); j++) {
                        String name = nameArray.optString(j);
                        features.add(totalData.length());
                        features.add(totalData.length() + name.length());
                        totalData.append(name);
                        recordModel.tags.add(name);
                    }


                    SpannableString data = new SpannableString(totalData);
                    // Styling needs at least three names, and with fewer the line stays plain
                    // text. The first name is c3 at 16dp and the second c2 at 16dp. The third is
                    // c3 at 16dp when there are exactly three names, otherwise c5 at 10dp. Colors
                    // come through PushManager's context, so that context must be set before
                    // parsing.
                    if (features.size() >= 6) {
                        data.setSpan(new ForegroundColorSpan(PushManager.getInstance().getContext().getResources().getColor(R.color.c3)), features.get(0), features.get(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        data.setSpan(new AbsoluteSizeSpan(16, true), features.get(0), features.get(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        data.setSpan(new ForegroundColorSpan(PushManager.getInstance().getContext().getResources().getColor(R.color.c2)), features.get(2), features.get(3), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        data.setSpan(new AbsoluteSizeSpan(16, true), features.get(2), features.get(3), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (nameArray.length() == 3) {
                            data.setSpan(new ForegroundColorSpan(PushManager.getInstance().getContext().getResources().getColor(R.color.c3)), features.get(4), features.get(5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            data.setSpan(new AbsoluteSizeSpan(16, true), features.get(4), features.get(5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            data.setSpan(new ForegroundColorSpan(PushManager.getInstance().getContext().getResources().getColor(R.color.c5)), features.get(4), features.get(5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            data.setSpan(new AbsoluteSizeSpan(10, true), features.get(4), features.get(5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                        // Only an entry with exactly four names styles the fourth name. With five
                        // or more names, everything after the third stays plain.
                        if ((nameArray.length() == 4) && (features.size() >= 8)) {
                            data.setSpan(new ForegroundColorSpan(PushManager.getInstance().getContext().getResources().getColor(R.color.c4)), features.get(6), features.get(7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            data.setSpan(new AbsoluteSizeSpan(16, true), features.get(6), features.get(7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    recordModel.spannable = data;

                    // The entry's url goes in text, while tags holds each raw name in order.
                    recordModel.text = recordObject.optString("url");
                    recordModels.add(recordModel);
                }
                model.mHonorModelList = recordModels;
            }
        }
        return model;
    }

    /**
     * Builds the bottom groups from "rcListNew". The list is replaced with a fresh one only when
     * that array is present, and a null model is replaced by a new one.
     */
    public static RoleModel parseNzRoleBottomList(RoleModel museumModel, JSONObject object) {

        RoleModel model = null;
        if (museumModel == null) {
            model = new RoleModel();

        } else {
            model = museumModel;
        }

        if (object != null) {
            JSONArray roleScores = object.optJSONArray("rcListNew");
            if (roleScores != null) {
                model.mRoleBottomModelList = new ArrayList<ItemGroup>();
                for (int i = 0; i < roleScores.length(); i++) {
                    JSONObject jsonObject = roleScores.optJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    ItemGroup roleBottomModel = new ItemGroup();
                    // "t" becomes the group title and "url" the group key.
                    roleBottomModel.title = jsonObject.optString("t");
                    roleBottomModel.key = jsonObject.optString("url");
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (data != null) {
                        // Each data row must be an array. Its first two entries become label and
                        // value, for example ["Kills","12"], and any later entries are ignored.
                        // Non-array rows are skipped, and missing entries become empty strings.
                        for (int rowIndex = 0; rowIndex < data.length(); rowIndex++) {
                            JSONArray row = data.optJSONArray(rowIndex);
                            if (row == null) {
                                continue;
                            }
                            ItemGroup.ItemEntry item = new ItemGroup.ItemEntry();
                            item.label = row.optString(0);
                            item.value = row.optString(1);
                            roleBottomModel.items.add(item);
                        }
                    }
                    model.mRoleBottomModelList.add(roleBottomModel);
                }
            }
        }
        return model;
    }
}
