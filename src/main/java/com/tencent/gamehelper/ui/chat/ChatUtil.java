/*
 * Static helpers for chat messages. They build preview and digest text from a MsgInfo or Session
 * by message type, and they read and write the emojiLinks JSON, an array of entries shaped [type,
 * offset, length, dataJsonString, optional extra]. They also measure UTF-8 byte and char lengths
 * of emoji placeholder text and parse comma-separated style strings. mergeRemindMsg combines
 * f_type 40 reminders through RemindMsgStorage and MsgStorage, fills {select$n} and {count$n}
 * placeholders, and posts ON_REMIND_MSG_RECEIVE. Most parsers catch their exceptions and return
 * null or an empty string.
 */
package com.tencent.gamehelper.ui.chat;

import android.graphics.Point;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RemindMsg;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RemindMsgStorage;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.chat.image.ImageMsgInfo;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天辅助工具类
 */
public class ChatUtil {

    /**
     * Null gives null. Type 0 is rendered through EmojiParser with 18dp square emoji, several
     * types get fixed labels, and the rest return content + "", which turns a null content into
     * "null".
     */
    public static CharSequence getMsgPreview(MsgInfo msg) {
        if (msg == null) {
            return null;
        }

        switch (msg.f_type) {
            case 0: {
                // Needs the PushManager context to convert dp to pixels.
                int width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(),18);
                return EmojiParser.parse(msg.f_content + "", msg.f_emojiLinks, width, width);
            }
            case 1:
            case 11: {
                return "[图片]";
            }
            case 2: {
                return "[我分享了一个连接]";
            }
            case 3: {
                return msg.f_content + "";
            }
            case 4: {
                return "[我发了一个红包]";
            }
            case 5: {
                return "[红包领取提示]";
            }
            case 8: {
                return "[看看我们的距离]";
            }
            default:
                return msg.f_content + "";
        }

    }

    /**
     * 获取消息摘要
     */
    public static String getMessageDigest(MsgInfo msg) {
        if (msg == null) {
            return null;
        }

        String content = null;
        switch (msg.f_type) {
            case 0: {
                content = EmojiParser.parseText(msg.f_content, msg.f_emojiLinks);
                break;
            }
            case 2: {
                content = "[链接]";
                JSONObject json = parseLinkPayload(msg);
                if (json != null)
                    content += json.optString("title", "");
                break;
            }
            case 3: {
                content = "" + msg.f_content;
                break;
            }
            default: {
                content = "" + msg.f_content;
                break;
            }
        }

        return content;
    }

    /**
     * @param session     会话
     * @param roleIconDip 表情的大小
     */
    public static CharSequence getSessionDigest(Session session, int roleIconDip, int textSize) {
        if (session == null) {
            return null;
        }

        CharSequence content = null;
        switch (session.f_msgType) {
            case 0: {
                content = EmojiParser.parse(session.f_msgContent, session.f_emojiLinks, roleIconDip, textSize);
                break;
            }
            case 1:
            case 11: {
            	content = "[图片]";
                break;
            }
            case 7:
            case 9:
            case 10:
            case 12: {
                content = "" + session.f_msgContent;
                break;
            }
            case 6:
            case 15: {
                content = session.f_msgContent;
                break;
            }
            case 4:
            case 5: {
                content = "[红包]";
                // Types 4 and 5 append the payload's message field; a missing field appends "",
                // and an unreadable payload leaves only the label.
                JSONObject json = parseSessionPayload(session);
                if (json != null) {
                    content += json.optString("message", "");
                }
                break;
            }
            case 2: {
                content = "[链接]";
                JSONObject json = parseSessionPayload(session);
                if (json != null) {
                    content += json.optString("title", "");
                }
                break;
            }
            case 17: {
                content = "[开黑邀请]";
                break;
            }
            case 8: {
                content = "[看看我们的距离]";
                break;
            }
            case 3: {
                content = session.f_msgContent;
                break;
            }
            case 18: {
                content = "[战报]";
                break;
            }
            case 36: {
                content = "[我掷了一个骰子]";
                break;
            }
            default: {
                content = "" + session.f_msgContent;
                break;
            }

        }

        return content;
    }

    /**
     * 解析消息中的emojiJson ,获取payload数据
     *
     * @param msg
     * @return
     */
    public static JSONObject parseLinkPayload(MsgInfo msg) {
        if (msg == null) {
            return null;
        }
        JSONObject payload = null;
        try {
            JSONArray emojiLinks = new JSONArray(msg.f_emojiLinks);
            if (emojiLinks.length() > 0) {
                String s = emojiLinks.optJSONArray(0).optString(3);
                payload = new JSONObject(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return payload;
    }

    /**
     * 解析消息中的emojiJson ,获取payload数据
     *
     * @param session
     * @return
     */
    public static JSONObject parseSessionPayload(Session session) {
        if (session == null) {
            return null;
        }

        JSONObject payload = null;

        try {
            JSONArray emojiLinks = new JSONArray(session.f_emojiLinks);
            if (emojiLinks.length() > 0) {
                // Unlike parseLinkPayload this casts to String; a non-string element or a missing
                // array is caught below and gives null.
                String s = (String) emojiLinks.optJSONArray(0).get(3);

                payload = new JSONObject(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return payload;
    }

    /**
     * 从byte的字节数组的start位置开始到end位置结束，将其视为UTF-8编码的文本转化为String
     */
    public static String bytesToUtf8(byte[] bytesOfUtf8, int start, int end) {
        byte[] strBytes = new byte[end - start];
        for (int i = start, j = 0; i < end; i++, j++) {
            strBytes[j] = bytesOfUtf8[i];
        }
        String sourceContent = "";
        try {
            sourceContent = new String(strBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sourceContent;
    }

    /**
     * 计算content里EmojiLink之前的字符变成byte的字节数 (utf8编码)
     *
     * @param content
     * @param emojiArray
     * @return
     */
    public static int getByteOffset(CharSequence content, List<EmojiLink> emojiArray) {
        // 当前偏移字节数
        int offset = getUtf8Length(content);

        // 循环emojiInfoJson，看是否有emoji在范围之内，有则减去emoji的文本占的字节数
        for (EmojiLink info : emojiArray) {

            if (info.start >= offset) {
                break;
            }

            offset -= getEmojiByteLength(info);
        }

        return offset;
    }

    /**
     * Bad JSON gives "", and optString also gives "" for a missing roleName, so the result is
     * never null.
     */
    public static String getRoleName(String payload) {
        String name = "";

        try {
            JSONObject json = new JSONObject(payload);
            name = json.optString("roleName");
        } catch (Exception e) {
            // 解析失败时返回空串
        }

        return name;
    }

    /**
     * 将字符转换为 UTF8编码的 byte，然后算出长度
     *
     * @param source 要转换的字符串
     * @return 字节的长度
     */
    public static int getUtf8Length(CharSequence source) {
        try {
            if (source == null || TextUtils.isEmpty(source)) {
                return 0;
            } else {
                // Counts bytes, not chars, so a three-byte character counts 3.
                return source.toString().getBytes("UTF-8").length;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 获取emoji占的字节
     *
     * @param emoj
     * @return
     */
    public static int getEmojiByteLength(EmojiLink emoj) {
        String tag = "";
        if (emoj.type == 1) {
            tag = "em";
        } else if (emoj.type == 5) {
            tag = getRoleName(emoj.data);
        }

        return getUtf8Length(tag) - emoj.length;
    }

    /**
     * 获取emoji占的字符长度
     *
     * @param emoji
     * @return 字符长度
     */
    public static int getEmojiCharLength(EmojiLink emoji) {
        String tag = "";
        if (emoji.type == 1) {
            tag = "em";
        } else if (emoji.type == 5) {
            tag = getRoleName(emoji.data);
        }

        return tag.length() - emoji.length;
    }

    /**
     * Produces a one-entry string [[type, offset, length, dataJsonString]], with the data object
     * stored as a string in slot 3, which is where parseLinkPayload reads it. dataMap must not be
     * null; a JSONException gives "".
     */
    public static String buildEmojiLinks(int type, int offset, int length, Map<String, Object> dataMap) {
        String emo = "";
        try {
            JSONArray emoJson = new JSONArray();
            JSONArray emoInfoJson = new JSONArray();
            emoInfoJson.put(0, type);
            emoInfoJson.put(1, offset);
            emoInfoJson.put(2, length);
            JSONObject dataJson = new JSONObject();
            Iterator iterator = dataMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                dataJson.put(key, value);
            }
            emoInfoJson.put(3, dataJson.toString());
            emoJson.put(0, emoInfoJson);
            emo = emoJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return emo;
    }

    /**
     * 解析消息里的emojiLinks，获取第一个emoji信息
     */
    public static EmojiLink parseEmojiLink(MsgInfo msg) {
        if (msg == null) {
            return null;
        }

        EmojiLink info = null;
        try {
            JSONArray emojiLinks = new JSONArray(msg.f_emojiLinks);
            if (emojiLinks.length() > 0) {
                JSONArray json = emojiLinks.optJSONArray(0);
                int type = (int) json.get(0);
                int offset = (int) json.get(1);
                int len = (int) json.get(2);
                String data = (String) json.opt(3);
                info = new EmojiLink(type, offset, len, data);

                if (json.length() == 5) {
                    info.extra = (String) json.opt(4);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 解析以逗号分隔的“名称+数字”参数，跳过以dp开头的项
     */
    public static HashMap<String, Integer> parseValueMap(String style) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        if (!TextUtils.isEmpty(style)) {
            String[] items = style.split(",");
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    String item = items[i].trim();
                    if (!TextUtils.isEmpty(item) && !item.startsWith("dp") && !item.startsWith("dpi")) {
                        Matcher matcher = Pattern.compile("([a-zA-Z_]+)(\\d+)").matcher(item);
                        while (matcher.find()) {
                            String key = matcher.group(1);
                            String value = matcher.group(2);
                            try {
                                map.put(key, Integer.parseInt(value));
                            } catch (Exception e) {
                                TLog.w("ChatUtil", "服务器数据格式异常");
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * 从以逗号分隔的参数中解析“dp宽*高”格式的尺寸，并转换为像素
     */
    public static Point parseDpSize(String style) {
        if (TextUtils.isEmpty(style)) {
            return null;
        }
        String[] items = style.split(",");
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                String item = items[i].trim();
                if (!TextUtils.isEmpty(item)) {
                    int prefixLength;
                    // dpi must be tested first because it also starts with dp; testing dp first
                    // would leave an 'i' in front of the width and break the parse.
                    if (item.startsWith("dpi")) {
                        prefixLength = 3;
                    } else if (item.startsWith("dp")) {
                        prefixLength = 2;
                    } else {
                        prefixLength = -1;
                    }
                    if (prefixLength != -1) {
                        String size = item.substring(prefixLength);
                        int index = size.indexOf("*");
                        if (index > 0) {
                            int width = Integer.parseInt(size.substring(0, index));
                            int height = Integer.parseInt(size.substring(index + 1));
                            int widthPx = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), width);
                            int heightPx = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), height);
                            return new Point(widthPx, heightPx);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike buildEmojiLinks, this accepts a null or empty map, giving empty data, and returns an
     * EmojiLink rather than a JSON string.
     */
    public static EmojiLink buildEmojiInfo(int type, int offset, int length, Map<String, Object> dataMap) {
        String data;
        if (dataMap != null && dataMap.size() > 0) {
            try {
                JSONObject dataJson = new JSONObject();
                for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
                    dataJson.put(entry.getKey(), entry.getValue());
                }
                data = dataJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                data = "";
            }
        } else {
            data = "";
        }
        return new EmojiLink(type, offset, length, data);
    }

    /**
     * Uses one scale so that neither side exceeds 450: for 900x300 the width scale 0.5 wins, and
     * for 300x1200 the height scale 0.375 wins. An image whose size cannot be read leaves the data
     * empty.
     */
    public static EmojiLink buildImageLink(String imagePath) {
        String fileInfoJson = "";
        final int NORMAL_SIZE = 450;
        int[] imageSize = ImageUtil.getImageSize(imagePath);
        if (imageSize != null) {
            float widthScale = 1, heightScale = 1;
            if (imageSize[1] > NORMAL_SIZE) {
                heightScale = NORMAL_SIZE / (float) imageSize[1];
            }
            if (imageSize[0] > NORMAL_SIZE) {
                widthScale = NORMAL_SIZE / (float) imageSize[0];
            }
            // 用小的那个scale，这个时候另一个会小于尺寸
            float scale = Math.min(widthScale, heightScale);

            JSONObject jsonObject = ImageMsgInfo.createImageJson(imagePath, imageSize[0], imageSize[1], scale);
            if (jsonObject != null) {
                fileInfoJson = jsonObject.toString();
            }
        }

        return new EmojiLink(7, 0, 0, fileInfoJson);
    }
    
    /**
    * @function 处理消息内容
    *
    * @param msgInfo 消息
    * @param jsonObject fromIds 关联的消息数据
    */
    public static boolean handleMsgByType(MsgInfo msgInfo, JSONObject jsonObject, int gameId){
        boolean combineMsg = false; //如果是合并消息,返回true;
        if (msgInfo == null){
            return combineMsg;
        }

        switch (msgInfo.f_type){
            case 40:{
                combineMsg = mergeRemindMsg(msgInfo,jsonObject, gameId);
                break;
            }
        }
        return combineMsg;
    }
    
    /**
	* @function 合并提醒消息
	*
	* @param msgInfo 消息
	* @param fromIds 关联的消息数据
	*/
    public static synchronized boolean mergeRemindMsg(MsgInfo msgInfo, JSONObject fromIds, int gameId){
    	if (fromIds == null ){
			return false;
		}
    	if (msgInfo != null && RemindMsgStorage.getInstance().isRemindMsgExist(msgInfo.f_svrId)) {
    		return true;
    	}
		
		//解析消息附带的参数
		JSONObject emojiObject = parseLinkPayload(msgInfo);
		if (emojiObject == null){
			return false;
		}

		JSONObject paramObject = emojiObject.optJSONObject("param");
		if (paramObject == null){
			return false;
		}
		String remindType = paramObject.optString("remindType");
		
		JSONObject mergeRule = paramObject.optJSONObject("mergeRule");
		if (mergeRule != null){
			JSONArray groupArray = mergeRule.optJSONArray("group");
			JSONArray countArray = mergeRule.optJSONArray("count");
			JSONArray selectArray = mergeRule.optJSONArray("select");
			String msgFormat = mergeRule.optString("message");
			String msgFormatCotent = mergeRule.optString("content");
			StringBuilder sb = new StringBuilder("");
			// The group key joins the group entries with underscores, so ["a","b"] gives "a_b",
			// and no group gives "".
			if (groupArray != null && groupArray.length() > 0){
				for (int i = 0;i<groupArray.length(); i++){
					String key = groupArray.optString(i);
					sb.append(key);
					if (i < groupArray.length() - 1){
						sb.append("_");
					}
				}
			}
			List<String> listCount = new ArrayList<String>();
			if (countArray != null && countArray.length() > 0){
				for (int i = 0; i < countArray.length(); i++){
					String key = countArray.optString(i);
					listCount.add(key);
				}
			}
			List<JSONArray> selectList = new ArrayList<JSONArray>();
			if (selectArray != null && selectArray.length() > 0){ //每项为 [字段名, 数量]
				for (int i = 0; i < selectArray.length(); i++){
					JSONArray selectEntry = selectArray.optJSONArray(i);
					selectList.add(selectEntry);
				}
			}
				
			//合并数据
			RemindMsg msg = new RemindMsg();
			msg.f_group = sb.toString();
			msg.f_message = msgFormat;
			msg.f_cotent = msgFormatCotent;
			msg.f_json = paramObject.toString();
			msg.f_svrId = msgInfo.f_svrId;
			msg.f_remindType = remindType;
			msg.f_gameId = gameId;
			msg.f_singleEvent = paramObject.optString("event");
			msg.f_combineEvent = mergeRule.optString("event");
			msg.f_messageType = fromIds.optString("messageType");

			// Stored before the search so the new reminder is in the result itself. A size above 1
			// therefore means another stored reminder shares its group and remindType.
			RemindMsgStorage.getInstance().addOrUpdate(msg);


			List<RemindMsg> existList = RemindMsgStorage.getInstance().search(sb.toString(),remindType,0);
			if (existList != null && existList.size() > 1){
				//select
				int existCount = existList.size();
				int selectCount = selectList.size();
				// For select rule i, distinct values of the field from the first topCount
				// reminders are joined with "、" and replace {select$i+1}. For example, rule
				// ["name", 2] over names A, A, B gives "A". The order of existList decides which
				// reminders are used.
				for (int i = 0; i<selectCount;i++){
					JSONArray key = selectList.get(i);
					if (key.length() > 1){
						try {
							String field = key.optString(0);
							int topCount = key.optInt(1);
							List<String> prefixList = new ArrayList<String>();
							for (int j = 0; j < topCount; j++){
								if (j >= existCount){
									break;
								}
								RemindMsg existMsg = existList.get(j);
								JSONObject jsonField = new JSONObject(existMsg.f_json);
								if (jsonField.has(field)){
									String value = jsonField.optString(field);
									if (!prefixList.contains(value)){
										prefixList.add(value);
									}
								}
							}
							String prefixText = StringUtils.join(prefixList, "、");
							String strPlaceHolder = "{select$"+(i+1)+"}";
							msgFormat = msgFormat.replace(strPlaceHolder,  prefixText);
							msgFormatCotent = msgFormatCotent.replace(strPlaceHolder,  prefixText);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				//count
				int listCountSize = listCount.size();
				// Each count field becomes the number of distinct non-empty values across all
				// stored reminders, so values u1, u2, u1 give 2.
				for(int i = 0; i< listCountSize;i++){
					String key = listCount.get(i);
					//distinct
					List<String> countValueList = new ArrayList<String>();	
					int distinctCount = 0;
					for (int j = 0;j<existCount; j++){
						RemindMsg existMsg = existList.get(j);
						try {
							JSONObject jsonField = new JSONObject(existMsg.f_json);
							String value = jsonField.optString(key);
							if (TextUtils.isEmpty(value)){
								continue;
							}
							if (!countValueList.contains(value)){
								countValueList.add(value);
								distinctCount ++;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}
					String strPlaceHolder = "{count$"+(i+1)+"}";
					msgFormat = msgFormat.replace(strPlaceHolder, ""+distinctCount);
					msgFormatCotent = msgFormatCotent.replace(strPlaceHolder, ""+distinctCount);
				}
				
				// content and isLocalCombineMsg are merged into the parsed payload, and
				// putEmojiLinkParams stores their values as strings, so the flag becomes "true".
				msgInfo.f_content = msgFormat;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("content", msgFormatCotent);
				map.put("isLocalCombineMsg", true);
				msgInfo.f_emojiLinks = ChatUtil.putEmojiLinkParams(emojiObject, msgInfo.f_emojiLinks, map);
				
				//如果是>=2的合并消息,需要找到依据f_svrId最新的一条合并消息,并直接将内容更新
				String sql = "SELECT M.* FROM " +
						" (SELECT f_svrId FROM RemindMsg WHERE f_group = ? AND f_remindType = ? AND f_read = ?) R" +
						" INNER JOIN" +
						" MsgInfo M" +
						" ON M.f_svrId = R.f_svrId" +
						" ORDER BY M.f_svrId ASC";
				String[] selectionArgs = {""+sb,""+remindType,0+""};
				List<MsgInfo> msgArray = MsgStorage.getInstance().rawQueryItemList(sql, selectionArgs);
				if (msgArray != null && msgArray.size() > 0){
					//沿用最后一条消息的f_svrId,删除其余的,再重新插入
					MsgInfo maxMessage = msgArray.get(msgArray.size()-1);
					// With the reused id, addOrUpdate below overwrites that row instead of adding
					// a new one, while the RemindMsg rows keep their own ids.
					msgInfo.f_svrId = maxMessage.f_svrId;
					if (msgArray.size() > 1){
						msgArray.remove(msgArray.size()-1);
						MsgStorage.getInstance().delList(msgArray);
					}
				}

				MsgStorage.getInstance().addOrUpdate(msgInfo);
				
				try{
				    // Mutates the caller's fromIds, which then carries gameId as the event
				    // payload.
				    fromIds.put("gameId", gameId);
				} catch (JSONException e) {
				    e.printStackTrace();
			    }
				EventCenter.getInstance().postEvent(EventId.ON_REMIND_MSG_RECEIVE, fromIds);//合并就需要发送,未合并也通知
				return true;
			}
		}
		// Reached when there is no mergeRule or fewer than two matching reminders; listeners are
		// still notified.
		try{
			fromIds.put("gameId", gameId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EventCenter.getInstance().postEvent(EventId.ON_REMIND_MSG_RECEIVE, fromIds);
    	return false;
    }
    
    /**
	* @function 追加emojiLinks的参数
	*
	* @param paramJson  已有的param
	* @param emogJson  已有的emojiLinks
	* @param tmpMap 要追加的数据
	* 
	* @return 追加好的emogJson
	*/
    public static String putEmojiLinkParams(JSONObject paramJson,String emogJson, Map<String, Object> tmpMap){
		try {
			JSONArray emoJson = new JSONArray(emogJson);
			JSONObject temp = null;
			if(paramJson != null){
				temp = paramJson;
			}else{
				if (emoJson.length() > 0) {
					String s = (String) emoJson.optJSONArray(0).get(3);
					temp = new JSONObject(s);
				}else{
					return emogJson;
				}
			}
			Iterator iterator = tmpMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				temp.put(key, value.toString());
			}
			emoJson.optJSONArray(0).put(3, temp.toString());
			emogJson = emoJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return emogJson;
	}
}
