/*
 * Turns a JSON response into the ordered list of room-setting options shown for a battle room.
 * Only cmd 20001 yields options: mode, win rate, level and slogan, in that order. Any other cmd, a
 * null root or a missing "data" object gives an empty list. When "data" holds "btGroupInfo", each
 * option's chosen text comes from it; otherwise the option keeps whatever its constructor set.
 * Mode is parsed first because the chosen mode decides which level options are offered.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenBlackRoomParser {

    /**
     * 解析开黑房间的设置项
     */
    public static List<OpenBlackRoom> parseRoomList(JSONObject root, int cmd, boolean showSlogan) {
        List<OpenBlackRoom> optionList = new ArrayList<>();
        if (root != null) {
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                JSONObject btGroupInfo = data.optJSONObject("btGroupInfo");
                switch (cmd) {
                    case 20001:
                        OpenBlackRoom.RoomChoice roomChoice = null;
                        JSONArray modeIdArray = data.optJSONArray("modelList");
                        OpenBlackRoom modeId = new OpenBlackRoom("对战模式", "modeId", OpenBlackRoom.FIGHT_MODE, modeIdArray);
                        // optInt returns 0 when "modeId" is absent, so the lookup then runs with
                        // 0.
                        modeId.mChooseTxt = (btGroupInfo != null) ? modeId.getChooseTxtFromValue(btGroupInfo.optInt("modeId")) : modeId.mChooseTxt;
                        // roomChoice is the chosen mode, or the first mode (none when the list is
                        // empty) when there is no saved room. Its displayLevelList later narrows
                        // the level options.
                        roomChoice = (btGroupInfo != null) ? modeId.getChooseRichTxtFromValue(btGroupInfo.optInt("modeId")) : modeId.mChooseRange.isEmpty() ? null : modeId.mChooseRange.get(0);
                        optionList.add(modeId);

                        JSONArray winRateArray = data.optJSONArray("winRateList");
                        OpenBlackRoom winRate = new OpenBlackRoom("胜率要求", "requireWinRate", OpenBlackRoom.WIN_RATE, winRateArray);
                        // The saved win rate is read as the display name inside the nested
                        // "requireWinRateInfo" object, not as a numeric value.
                        winRate.mChooseTxt = (btGroupInfo != null) ? btGroupInfo.optJSONObject("requireWinRateInfo").optString("name") : winRate.mChooseTxt;
                        optionList.add(winRate);

                        JSONArray levelArray = data.optJSONArray("levelList");
                        OpenBlackRoom playerLevel = new OpenBlackRoom("段位要求", "requireLevel", OpenBlackRoom.LEVEL, levelArray);
                        // Without a resolved mode, the level option keeps the full range built
                        // from "levelList".
                        if (roomChoice != null) {
                            playerLevel.updateChooseRange(roomChoice.displayLevelList);
                        }
                        playerLevel.mChooseTxt = (btGroupInfo != null) ? btGroupInfo.optJSONObject("requireLevelInfo").optString("name") : playerLevel.mChooseTxt;
                        optionList.add(playerLevel);

                        // optString gives "" when "slogan" is absent. The same default slogan is
                        // passed in both branches below.
                        String slogan = data.optString("slogan");
                        OpenBlackRoom sloganOpt;
                        if (showSlogan) {
                            String currentSlogan = (btGroupInfo != null) ? btGroupInfo.optString("slogan") : "";
                            sloganOpt = new OpenBlackRoom("开黑口号", "slogan", OpenBlackRoom.SLOGAN, slogan, currentSlogan);
                        } else {
                            sloganOpt = new OpenBlackRoom("开黑口号", "slogan", OpenBlackRoom.SLOGAN, slogan);
                        }
                        optionList.add(sloganOpt);
                        break;
                    // Unknown commands add nothing, so the caller receives an empty list.
                    default:
                        break;
                }
            }
        }
        return optionList;
    }

}
