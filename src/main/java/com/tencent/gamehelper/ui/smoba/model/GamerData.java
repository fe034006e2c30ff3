/*
 * Plain data holder for one player in one battle, with identity, hero, kill, death and assist
 * counts, highlight flags, damage shares and rates, equipment, and team effect data. Every value
 * is a public field, and there is no logic beyond toString. Yes/no values such as isSelf,
 * isFriend, winMVP and beyondGod are stored as ints, not booleans, so callers compare them against
 * a number instead of testing them directly. Both equipList and teamEffectData start as empty,
 * non-null objects, so code can add to them or read them without creating them first.
 */
package com.tencent.gamehelper.ui.smoba.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 对战游戏信息
 */
public class GamerData {

    // 是否是自己
    public int isSelf;

    // 是否是朋友
    public int isFriend;

    // 角色ID
    public int roleId;

    // 角色 openid
    public String openId;

    // 是否 赢取mvp
    public int winMVP;

    // 是否 loseMVP
    public int loseMVP;

    // 英雄等级
    public int heroLevel;

    // 对局评级字符串子
    public String gradeLevel;

    // 段位ID
    public int gradeLevelId;

    // 技能图标
    public String skillIcon;

    // 击杀数
    public int killCount;

    // 死亡次数
    public int deadCount;

    // 助攻次数
    public int assistCount;

    // 游戏得分
    public float gameScore;

    // 装备列表
    public List<EquipInfoData> equipList = new ArrayList<>();

    // 英雄图标
    public String heroIcon;

    // 英雄ID
    public int heroId;

    // 角色名
    public String roleName;

    // 角色名颜色
    public int nameColor;

    // 英雄名字
    public String heroName;

    // 超神次数
    public int godLikeCount;

    // 5 次击杀
    public int fiveKill;

    // 四次击杀
    public int fourKill;

    // 3次击杀
    public int threeKill;

    // 最多击杀
    public int maxKill;

    // 最多输出
    public int maxHurt;

    // 最多助攻
    public int maxAssist;

    // 最多推塔
    public int maxTower;

    // 最多承受伤害
    public int maxBeHurt;

    // 最高经济
    public int maxMoney;

    // 是否超神
    public int beyondGod;

    // 是否扔鸡蛋
    public int isThrowEgg;

    // 用户ID
    public long userId;

    public int vest;

    public int jumpType;

    /**
     * The three Percent values are doubles, while the three PerMin values below are ints, so
     * per-minute rates are held as whole numbers and any fraction is lost before they reach this
     * object.
     */
    public double totalHurtPercent;

    public double totalHurtHeroCntPercent;

    public double totalBeHurtedCntPercent;

    public int totalHurtHeroCntPerMin;

    public int totalOutputPerMin;

    public int totalBeHurtedCntPerMin;

    public long lastUpdateTime;

    public int teamRank;

    public int matchCount;

    // 团队信息数据
    public TeamEffectData teamEffectData = new TeamEffectData();

    /**
     * The list field prints through ArrayList.toString, so each EquipInfoData appears with its own
     * toString output, and the nested TeamEffectData prints the same way in turn.
     */
    @Override
    public String toString() {
        return "GamerData{" +
                "isSelf=" + isSelf +
                ", isFriend=" + isFriend +
                ", roleId=" + roleId +
                ", openId='" + openId + '\'' +
                ", winMVP=" + winMVP +
                ", loseMVP=" + loseMVP +
                ", heroLevel=" + heroLevel +
                ", gradeLevel='" + gradeLevel + '\'' +
                ", gradeLevelId=" + gradeLevelId +
                ", skillIcon='" + skillIcon + '\'' +
                ", killCount=" + killCount +
                ", deadCount=" + deadCount +
                ", assistCount=" + assistCount +
                ", gameScore=" + gameScore +
                ", equipList=" + equipList +
                ", heroIcon='" + heroIcon + '\'' +
                ", heroId=" + heroId +
                ", roleName='" + roleName + '\'' +
                ", nameColor=" + nameColor +
                ", heroName='" + heroName + '\'' +
                ", godLikeCount=" + godLikeCount +
                ", fiveKill=" + fiveKill +
                ", fourKill=" + fourKill +
                ", threeKill=" + threeKill +
                ", maxKill=" + maxKill +
                ", maxHurt=" + maxHurt +
                ", maxAssist=" + maxAssist +
                ", maxTower=" + maxTower +
                ", maxBeHurt=" + maxBeHurt +
                ", maxMoney=" + maxMoney +
                ", beyondGod=" + beyondGod +
                ", isThrowEgg=" + isThrowEgg +
                ", totalHurtPercent=" + totalHurtPercent +
                ", totalHurtHeroCntPercent=" + totalHurtHeroCntPercent +
                ", totalBeHurtedCntPercent=" + totalBeHurtedCntPercent +
                ", totalHurtHeroCntPerMin=" + totalHurtHeroCntPerMin +
                ", totalOutputPerMin=" + totalOutputPerMin +
                ", totalBeHurtedCntPerMin=" + totalBeHurtedCntPerMin +
                ", teamEffectData=" + teamEffectData +
                '}';
    }
}
