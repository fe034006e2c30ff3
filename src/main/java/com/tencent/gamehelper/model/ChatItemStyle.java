/*
 * Keeps the server-sent display styles for chat message items in a single shared instance. parse
 * reads a "map" of name pairs and the "infos" arrays (info type, background, colors, font size,
 * action, align, img, padding), stores each element under its array index, and swaps the new
 * tables in at the end. save persists the raw JSON in GlobalPreferences under KEY before parsing.
 * Every getter first calls ensureLoad, which restores from that preference when nothing has been
 * parsed yet. Getters take two indexes, trying key1, then key2 when key1 has no entry, then a
 * fixed default.
 */
package com.tencent.gamehelper.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatItemStyle {

    public static final String NAME_DEFAULT = "undifine";
    /** 系统消息 */
    public static final String N_SYSTEM_TIP = "systemTip";
    /** 只显示头像、等级、昵称、勋爵、称号 */
    public static final String N_ONLY_AVATAR = "onlyAvatar";
    /** 信息中全是可点击的文字（文字拼凑 可点击效果）*/
    public static final String N_INFO_CLICK = "infoClick";
    /** 信息中全是不可点击的文字 */
    public static final String N_INFO_UNCLICK = "infoUnclick";

    /**
     * Used both as the preference key and as the log tag in ensureLoad.
     */
    private static final String KEY = "ALL_GAME_ChatItemStyle";

    /**
     * The two maps are inverses built from the same "map" object; if two keys share a value, the
     * simple-name map keeps whichever key is iterated last.
     */
    private HashMap<String, String> mFullNameMap = new HashMap<String, String>();
    private HashMap<String, String> mSimpleNameMap = new HashMap<String, String>();

    private SparseArray<String> mUserInfo = new SparseArray<String>();

    /** String[0] 原始背景，可能是Url也可能是数字
     * String[1] 在跳转后的话题中的背景
     */
    private SparseArray<String[]> mBackGround = new SparseArray<String[]>();
    private SparseArray<String> mBackgroundColor = new SparseArray<String>();
    private SparseArray<String> mFontColor = new SparseArray<String>();
    private SparseArray<String> mFontSize = new SparseArray<String>();
    private SparseArray<ButtonInfo> mAction = new SparseArray<ButtonInfo>();
    private SparseArray<ImageObject> mImg = new SparseArray<ImageObject>();
    private SparseArray<String> mAlgin = new SparseArray<String>();
    /** dp */
    private SparseArray<String> mPadding = new SparseArray<String>();

    /**
     * Created eagerly when the class loads; get always returns this one instance.
     */
    private static final ChatItemStyle gInstance = new ChatItemStyle();

    public static final ChatItemStyle get(){
        return gInstance;
    }

    private ChatItemStyle(){}

    /**
     * Set only after parse finishes; while false, each getter's ensureLoad reads the preference
     * again, e.g. when nothing has been saved yet.
     */
    private boolean hasParse = false;
    /**
     * objs must be non-null, as it is dereferenced at once. Tables are built in locals and
     * assigned only at the end, so an exception partway through (a non-numeric img size, say)
     * leaves the previous tables in use and hasParse unchanged.
     */
    public void parse(JSONObject objs) {
        HashMap<String, String> fullNameMap = new HashMap<String, String>();
        HashMap<String, String> simpleNameMap = new HashMap<String, String>();
        // These locals shadow the fields of the same names, which is why the fields are assigned
        // below through get(), the same object as this.
        SparseArray<String> mUserInfo = new SparseArray<String>();
        SparseArray<String[]> mBackGround = new SparseArray<String[]>();
        SparseArray<String> mBackgroundColor = new SparseArray<String>();
        SparseArray<String> mFontColor = new SparseArray<String>();
        SparseArray<String> mFontSize = new SparseArray<String>();
        SparseArray<ButtonInfo> mAction = new SparseArray<ButtonInfo>();
        SparseArray<ImageObject> mImg = new SparseArray<ImageObject>();
        SparseArray<String> mAlgin = new SparseArray<String>();
        SparseArray<String> mPadding = new SparseArray<String>();

        //map
        JSONObject mapJson = objs.optJSONObject("map");
        if(mapJson != null){
            Iterator<String> it = mapJson.keys();
            while(it.hasNext()){
                String key = it.next();
                // JSON keys go into the full-name map under their own name, so for {"s":"full"}
                // getFullName("s") gives "full" and getSimpleName("full") gives "s".
                String value = mapJson.optString(key,"");
                fullNameMap.put(key, value);
                simpleNameMap.put(value, key);
            }
        }
        // info
        JSONObject infos = objs.optJSONObject("infos");
        if(infos != null){
            JSONArray infosArray = infos.optJSONArray("infoType");
            if(infosArray != null){
                // Array position becomes the style index that getters receive as key1 or key2.
                for(int i = 0; i < infosArray.length(); i++){
                    mUserInfo.put(i, infosArray.optString(i));
                }
            }
            JSONArray bgArray = infos.optJSONArray("background");
            if(bgArray != null){
                for(int i =0; i < bgArray.length(); i++){
                    // Each index gets a two-slot pair: ["a","b"] stays as is, ["a"] becomes
                    // ["a",""], and an element that isn't an array becomes ["",""].
                    JSONArray entry = bgArray.optJSONArray(i);
                    String[] pair = new String[]{ "", ""};
                    if(entry != null && entry.length() > 0 ){
                        pair[0] = entry.optString(0,"");
                        if(entry.length() > 1){
                            pair[1] = entry.optString(1,"");
                        }
                    }else if(entry != null){
                        pair[0] = entry.optString(i);
                    }
                    mBackGround.put(i, pair);
                }
            }

            JSONArray bgcArray = infos.optJSONArray("backgroundColor");
            if(bgcArray != null){
                for(int i = 0; i < bgcArray.length() ; i++){
                    String bg = bgcArray.optString(i);
                    mBackgroundColor.put(i, bg);
                }
            }

            JSONArray fcArray = infos.optJSONArray("fontColor");
            if(fcArray != null){
                for(int i = 0; i < fcArray.length() ; i++){
                    mFontColor.put(i, fcArray.optString(i));
                }
            }

            JSONArray fsArray = infos.optJSONArray("fontSize");
            if(fsArray != null){
                for(int i = 0; i < fsArray.length() ; i++){
                    mFontSize.put(i, fsArray.optString(i));
                }
            }

            JSONArray actionArray = infos.optJSONArray("action");
            if(actionArray != null){
                for(int i = 0; i < actionArray.length() ; i++){
                    ButtonInfo bi = new ButtonInfo(actionArray.optJSONObject(i));
                    mAction.put(i, bi);
                }
            }

            JSONArray aligArray = infos.optJSONArray("align");
            if(aligArray != null){
                for(int i = 0; i < aligArray.length() ; i++){
                    mAlgin.put(i, aligArray.optString(i));
                }
            }

            JSONArray imgArray = infos.optJSONArray("img");
            if(imgArray != null){
                for(int i = 0; i < imgArray.length() ; i++){
                    // Each img element must be a JSON object, since parase reads from it directly.
                    ImageObject image = ImageObject.parase(imgArray.optJSONObject(i));
                    mImg.put(i, image);
                }
            }

            JSONArray paddingArray = infos.optJSONArray("padding");
            if(paddingArray != null){
                for(int i = 0; i < paddingArray.length() ; i++){
                    mPadding.put(i, paddingArray.optString(i));
                }
            }
        }

        get().mUserInfo = mUserInfo;
        get().mBackGround = mBackGround;
        get().mBackgroundColor = mBackgroundColor;
        get().mFontColor = mFontColor;
        get().mFontSize = mFontSize;
        get().mAction = mAction;
        get().mImg = mImg;
        get().mAlgin = mAlgin;
        get().mPadding = mPadding;
        mSimpleNameMap = simpleNameMap;
        mFullNameMap = fullNameMap;

        // Set last, after every table has been swapped in.
        hasParse = true;
    }

    /**
     * A missing or empty mapping gives NAME_DEFAULT rather than null.
     */
    public String getFullName(String simpleName){
        ensureLoad();
        String name = mFullNameMap.get(simpleName);
        if(TextUtils.isEmpty(name)){
            name = NAME_DEFAULT;
        }
        return name;
    }

    public String getSimpleName(String fullName){
        ensureLoad();
        String name = mSimpleNameMap.get(fullName);
        if(TextUtils.isEmpty(name)){
            name = NAME_DEFAULT;
        }
        return name;
    }

    /**
     * 如果找不到key1则用key2，如果没有key2则返回一个具体的数值
     */
    public int getPadding(int key1,int key2){
        // Missing or non-numeric values give 8. The value is in dp either way; the caller converts
        // it to pixels.
        ensureLoad();
        // Fallback happens only when key1 has no entry; an empty string stored at key1 is kept.
        // Example: with {0:"12"}, getPadding(3,0) gives 12 and getPadding(3,4) parses null and
        // gives 8.
        String padding = mPadding.get(key1);
        if(padding == null)
            padding = mPadding.get(key2);
        int pd = 0;
        try{
            pd = Integer.parseInt(padding);
        }catch(Exception e){
            pd = 8;
        }
        return pd;
    }

    /**
     * A missing or empty align becomes "left"; reverse swaps only "left" and "right", leaving
     * other values such as "center" unchanged.
     */
    public String getAlign(int key1,int key2, boolean reverse){
        ensureLoad();
        String align = mAlgin.get(key1);
        if(align == null)
            align = mAlgin.get(key2);

        if(TextUtils.isEmpty(align))
            align = "left";

        //头像左右逻辑相反
        if(reverse){
            if("left".equals(align))
                align = "right";
            else if("right".equals(align))
                align = "left";
        }
        return align;
    }

    public ImageObject getImg(int key1,int key2){
        ensureLoad();
        // No default: returns null when neither index has an image.
        ImageObject image = mImg.get(key1);
        if(image == null)
            image = mImg.get(key2);
        return image;
    }

    public ButtonInfo getAction(int key1,int key2){
        ensureLoad();
        ButtonInfo info = mAction.get(key1);
        if(info == null)
            info = mAction.get(key2);
        if(info != null){
            // A new ButtonInfo is built from the stored one's JSON string, so the caller never
            // receives the object held in the table.
            info = new ButtonInfo(info.toJsonString());
        }
        return info;
    }

    public int getFontSize(int key1,int key2){
        ensureLoad();
        String size = mFontSize.get(key1);
        if(size == null)
            size = mFontSize.get(key2);
        // 13 stays as the result when the value is missing or not an integer, because the catch
        // leaves fs untouched.
        int fs = 13;
        try{
            fs = Integer.parseInt(size);
        }catch(Exception e){
        }
        return fs;
    }

    public String getFontColor(int key1,int key2){
        ensureLoad();
        String color = mFontColor.get(key1);
        if(color == null)
            color = mFontColor.get(key2);
        // Falls back to #494949 when the color is missing or empty.
        if(TextUtils.isEmpty(color)){
            color = "#494949";
        }
        return color;
    }

    public String getBackgroundColor(int key1,int key2){
        ensureLoad();
        String color = mBackgroundColor.get(key1);
        if(color == null)
            color = mBackgroundColor.get(key2);
        // Falls back to #ffffff when missing or empty.
        if(TextUtils.isEmpty(color)){
            color = "#ffffff";
        }
        return color;
    }

    public String getInfoType(int key1,int key2){
        ensureLoad();
        String infoType = mUserInfo.get(key1);
        if(infoType == null)
            infoType = mUserInfo.get(key2);

        // Defaults to N_SYSTEM_TIP when neither index has a value.
        if(TextUtils.isEmpty(infoType))
            infoType = N_SYSTEM_TIP;

        return infoType;
    }

    /**
     * 根据Key获取背景，如果找不到key1则返回key2的值，根据是否是在话题中来选择使用Background
     * @param reverse 是否反转背景，头像与聊天框的背景是反的
     */
    public String getBackground(int key1,int key2, boolean reverse){
        ensureLoad();
        // Parsed pairs always have two slots, so with reverse set the second slot is used even if
        // empty: ["a"] parses to ["a",""] and reverse gives "".
        String[] backgrounds = mBackGround.get(key1);
        if(backgrounds == null)
            backgrounds = mBackGround.get(key2);
        String backgound = "";
        if(backgrounds == null || backgrounds.length <= 0){
            backgound = "";
        }else if(backgrounds.length == 1){
            backgound = backgrounds[0];
        }else{
            if(reverse)
                backgound = backgrounds[1];
            else
                backgound = backgrounds[0];
        }
        return backgound;
    }

    /**
     * Any non-zero type counts, e.g. 1 or -1 give true and only 0 gives false.
     */
    public boolean isUnderLine(int type){
        return (type !=  0);
    }

    /**
     * Writes before parsing, so the text is stored even if parse then throws; json must be
     * non-null.
     */
    public void save(JSONObject json){
        GlobalPreferences.getInstance().putString(KEY, json.toString());
        parse(json);
    }

    /**
     * When the preference is empty or not valid JSON text, the tables stay empty and every getter
     * returns its default.
     */
    private void ensureLoad(){
        if(hasParse)
            return;
        String json = GlobalPreferences.getInstance().getString(KEY);
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject jsonObject = new JSONObject(json);
                parse(jsonObject);
            } catch (JSONException e) {
                TLog.w(KEY, "load error");
            }
        }
    }

    /**
     * Image URL plus a width and height in pixels, converted from the dp given in JSON.
     */
    public static class ImageObject{
        public String url;
        public int mWidth;
        public int mHeight;

        public static ImageObject parase(JSONObject json){
            ImageObject o = new ImageObject();
            o.url = json.optString("url");
            String dp = json.optString("dp");
            if(!TextUtils.isEmpty(dp)){
                // Expects "W*H" in dp, e.g. "40*30": the star is at index 2, giving 40 and 30
                // before conversion to pixels. A string without a star, or starting with one,
                // leaves both sizes 0; non-numeric parts throw.
                int x = dp.indexOf("*");
                if(x > 0){
                    o.mWidth = Integer.parseInt(dp.substring(0, x));
                    o.mHeight = Integer.parseInt(dp.substring(x + 1));

                    o.mWidth = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), o.mWidth);
                    o.mHeight =DisplayUtils.dipToPx(PushManager.getInstance().getContext(), o.mHeight);
                }
            }
            return o;
        }
    }
}
