/*
 * Plain field holder for a role shown in packet views, with one helper that builds a one-line
 * description of it.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.text.TextUtils;

public class PkgRoleInfo {
    public int gender;
    public long createTime;
    public String name;
    public String icon;
    public String job;
    public int level;
    public String server;
    public String area;
    public long sendTime;
    public String openId;
    public String nickName;
    public String guildName;
    public String guildId;
    public int rank;
    public String url;
    public String title;
    public int sendType;
    public String text;
    public int total;
    public int count;
    public int status;
    public String remark;
    public long expireTime;
    public int flag;

    /**
     * Joins server, area, level and job with single spaces, skipping empty text parts; the level
     * is always included. For server "S1", an empty area, level 30 and job "Mage" the result is
     * "S1 LV.30 Mage", and trim removes the trailing space left by the last part.
     */
    public String getDisplayInfo() {

        String info = "";

        if (server != null && !TextUtils.isEmpty(server)) {
            info += (server + " ");
        }

        if (area != null && !TextUtils.isEmpty(area)) {
            info += (area + " ");
        }

        info += ("LV." + level + " ");

        if (job != null && !TextUtils.isEmpty(job)) {
            info += (job + " ");
        }

        return info.trim();
    }
}
