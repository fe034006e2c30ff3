package com.tencent.gamehelper.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Plain gift record read from a JSON object with short keys such as pic, s and m. It is
 * Serializable but is not a database row.
 */
public class GiftBean implements Serializable {

    /**
     * 过期
     */
    public static final int STATE_EXPIRED = 0;
    /**
     * 已领取
     */
    public static final int STATE_GOT = 1;
    /**
     * 未领取
     */
    public static final int STATE_LOCKED = 2;
    /**
     * 待领取
     */
    public static final int STATE_TOGET = 3;

    /**
     * icon
     */
    public String icon;
    /**
     * 领取条件
     */
    public String date;
    /**
     * 状态
     */
    public int state;
    /**
     * 礼包名称
     */
    public String name;
    /**
     * 会员月数
     */
    public int month;

    /**
     * 说明文字
     */
    public String content;

    private static final long serialVersionUID = -746467127720697878L;

    public GiftBean(JSONObject obj) {
        // A null object leaves the strings null and the ints 0. A state of 0 equals STATE_EXPIRED,
        // and a missing s key gives the same result.
        if (obj != null) {
            this.icon = obj.optString("pic");
            this.date = obj.optString("date");
            this.state = obj.optInt("s");
            this.name = obj.optString("name");
            this.month = obj.optInt("m");
            this.content = obj.optString("content");
        }
    }

}
