/*
 * Models one configurable room setting: a label, a request parameter name, a type, and the
 * currently chosen text. The JSONArray constructor parses server options into RoomChoice entries
 * and keeps them as both the full range and the selectable range. updateChooseRange later narrows
 * the selectable range to the levels listed in a JSON string. The selection is stored only as a
 * name, mChooseTxt, which getSelectedTxtValue and getSelectedPicPosition map back to an id, value
 * or index. For fight-mode fields, the two FromValue methods map an id back to a choice.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.gamehelper.codol.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenBlackRoom implements Serializable {

    /**
     * Values for mType; only FIGHT_MODE and SLOGAN change behaviour inside this class.
     */
    public static final int FIGHT_MODE = 1;
    public static final int WIN_RATE = 2;
    public static final int LEVEL = 3;
    public static final int SLOGAN = 4;

    /**
     * Shared image options that show the same default drawable while loading, for an empty URI and
     * on failure.
     */
    public static DisplayImageOptions openSettingPicDefault = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.open_black_setting_pic_default)
            .showImageForEmptyUri(R.drawable.open_black_setting_pic_default)
            .showImageOnFail(R.drawable.open_black_setting_pic_default)
            .build();


    public int mId = 0;
    public String mDesc;
    /**
     * The selection is held by name and every lookup matches on RoomChoice.chooseName, so two
     * choices with the same name resolve to the first one.
     */
    public String mChooseTxt = "";
    public String mParamName = "";
    public int mType = -1;
    /**
     * mChooseRange is the selectable subset and mTotalRange is every parsed option; both refer to
     * the same list until updateChooseRange replaces mChooseRange.
     */
    public List<RoomChoice> mChooseRange;
    public List<RoomChoice> mTotalRange;
    /**
     * Fallback that getSelectedTxtValue returns for a slogan field with no chosen text.
     */
    public String mHintTxt;

    /**
     * The string-only constructors leave both ranges null, so range lookups fall back to 0, an
     * empty string or null.
     */
    public OpenBlackRoom(String description, String paramName, int type, String hintTxt, String chooseTxt){
        mDesc = description;
        mParamName = paramName;
        mType = type;
        mChooseTxt = chooseTxt;
        mHintTxt = hintTxt;
    }

    public OpenBlackRoom(String description, String paramName, int type, String hintTxt){
        this(description, paramName, type, hintTxt,"");
    }

    public OpenBlackRoom(String description, String paramName, int type, JSONArray array){

        mDesc = description;
        mParamName = paramName;
        List<RoomChoice> choiceList = new ArrayList<>();
        if (array != null && array.length() > 0){
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws JSONException and is skipped, so list indexes can
                // differ from array indexes.
                try {
                    JSONObject object = array.getJSONObject(i);
                    RoomChoice roomChoice = new RoomChoice();
                    roomChoice.chooseId = object.optInt("id");
                    roomChoice.chooseName = object.optString("name");
                    roomChoice.iconUrl = object.optString("icon");
                    // opt keeps the raw JSON type, so only values parsed as Integer can match a
                    // level in updateChooseRange.
                    roomChoice.chooseValue = object.opt("value");
                    roomChoice.seatNum = object.optInt("seatNum");
                    roomChoice.roomType = object.optInt("roomType");
                    roomChoice.mapType = object.optInt("mapType");
                    roomChoice.mapId = object.optInt("mapId");
                    roomChoice.displayLevelList = object.optString("displayLevelList");
                    choiceList.add(roomChoice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mChooseRange = choiceList;
        mTotalRange = choiceList;
        mType = type;
        // Left empty when the array is null, empty or has no object element,
        // since choiceList is then empty.
        mChooseTxt = choiceList.isEmpty() ? "" : choiceList.get(0).chooseName;
    }

    /**
     * For a slogan, returns the typed text or else the hint. Otherwise it returns the matching
     * choice's id for fight mode, or its raw value for other types. Example: with choices [{id 3,
     * name "A"}] and mChooseTxt "A", FIGHT_MODE gives 3, while no match or no range gives 0.
     */
    public Object getSelectedTxtValue(){

        if (mType == SLOGAN){
            return TextUtils.isEmpty(mChooseTxt)?mHintTxt:mChooseTxt;
        }
        if (mChooseRange != null && mChooseRange.size() > 0) {
            for (RoomChoice roomChoice : mChooseRange) {
                if (TextUtils.equals(roomChoice.chooseName, mChooseTxt)) {
                    return mType == FIGHT_MODE? roomChoice.chooseId : roomChoice.chooseValue;
                }
            }
        }else{
            return 0;
        }

        return 0;
    }

    /**
     *
     * @param value type int
     */
    public String getChooseTxtFromValue(Object value){

        // Only fight-mode fields with an Integer argument are searched; any other input, or an id
        // absent from the selectable range, yields an empty string.
        if (mChooseRange != null && mChooseRange.size() > 0 && mType == FIGHT_MODE && value instanceof Integer) {
            for (RoomChoice roomChoice : mChooseRange) {
                if (roomChoice.chooseId == (int)value){
                    return roomChoice.chooseName;
                }
            }
        }else{
            return "";
        }

        return "";
    }

    /**
     * Matches exactly like getChooseTxtFromValue but returns the whole choice, or null.
     */
    public RoomChoice getChooseRichTxtFromValue(Object value){
        if (mChooseRange != null && mChooseRange.size() > 0 && mType == FIGHT_MODE && value instanceof Integer) {
            for (RoomChoice roomChoice : mChooseRange) {
                if (roomChoice.chooseId == (int)value){
                    return roomChoice;
                }
            }
        }else{
            return null;
        }

        return null;
    }
    /**
     * Gives the position within the selectable range, so after narrowing it indexes the narrowed
     * list; a miss also returns 0, the same as a match at index 0.
     */
    public int getSelectedPicPosition(){
        if (mChooseRange != null && mChooseRange.size() > 0) {
            for(int i = 0; i < mChooseRange.size() ;i++) {
                RoomChoice roomChoice = mChooseRange.get(i);
                if (TextUtils.equals(roomChoice.chooseName, mChooseTxt)) {
                    return i ;
                }
            }
        }else{
            return 0;
        }
        return 0;
    }


    /**
     * Builds the new range in the order of displayLevels, taking for each level the first choice
     * in mTotalRange whose Integer value equals it. Example: "[5,2]" against values 2, 5 and 7
     * yields the choices valued 5 then 2. An empty string or malformed JSON leaves range and
     * selection unchanged.
     */
    public void updateChooseRange(String displayLevels){
        if (TextUtils.isEmpty(displayLevels)){
            return;
        }
        List<RoomChoice> choices = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(displayLevels);
            for (int i = 0;i<jsonArray.length();i++){
                int level = jsonArray.optInt(i);
                for (RoomChoice choice:mTotalRange){
                    if (choice.chooseValue instanceof Integer){
                        if (level == (int)choice.chooseValue){
                            choices.add(choice);
                            break;
                        }
                    }
                }
            }
            // The range is replaced only if some level matched, and the selection resets to its
            // first entry because the old name may no longer be in it.
            if (choices.size() > 0){
                mChooseRange = choices;
                mChooseTxt = mChooseRange.get(0).chooseName;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One option parsed from the server array; keys missing from the JSON become 0 or an empty
     * string through optInt and optString.
     */
    static class RoomChoice implements Serializable{
        public int chooseId;
        public String chooseName;
        public Object chooseValue;
        public String iconUrl;
        public int seatNum;
        public int roomType;
        public int mapType;
        public int mapId;
        public String displayLevelList = "";
    }
}
