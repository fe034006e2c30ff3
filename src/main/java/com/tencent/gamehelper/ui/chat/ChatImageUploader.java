/*
 * Uploads a chat image for a stored message and keeps the message's link payload in step with the
 * upload. uploadChatImage registers the message id, then hands the file to ImageUtil.uploadImage
 * with a result callback and a progress listener. Each of these rewrites the JSON payload held at
 * index 3 of the first inner array of f_emojiLinks and saves the message through MsgStorage. On
 * success the thumbnail URL, the original URL and the detected picture type are added, and the
 * message is sent again. On failure the progress entry is dropped and the message is saved with
 * status 2.
 */
package com.tencent.gamehelper.ui.chat;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMValueCallBack;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.utils.ImageUtil;

import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatImageUploader
{
    /**
     * Ids of messages whose upload is in flight. An id is added before the upload starts and
     * removed in both the success and the error path, so a second call for the same message is
     * ignored until the first one finishes.
     */
    private static Set<Long> uploadingMsgIds = new HashSet<>();
    
    public static void uploadChatImage(final MsgInfo msg, final String localPath)
    {
        // A null message, an empty path or an id that is already uploading returns without doing
        // anything, so repeated calls never start parallel uploads of one message.
        if(msg == null || TextUtils.isEmpty(localPath) || uploadingMsgIds.contains(msg.f_msgId))
        {
            return;
        }
        uploadingMsgIds.add(msg.f_msgId);
        Log.e("test", "uploadChatImage localPath = " + localPath);
        ImageUtil.uploadImage(localPath, new TIMValueCallBack()
        {
            @Override
            public void onSuccess(Object data)
            {
                handleUploaded((TIMImageElem)data);
            }
            
            @Override
            public void onError(int code, String desc)
            {
                // The id is cleared first, so a later call can retry this message even if the JSON
                // rewrite below throws.
                uploadingMsgIds.remove(msg.f_msgId);
                try
                {
                    JSONObject payload = ChatUtil.parseLinkPayload(msg);
                    // Dropping progress removes the value written by onIndexChanged. The payload
                    // is then written back as a string into slot 3 of the first inner array, and 2
                    // is the status this class stores only on this failure path.
                    payload.remove("progress");
                    
                    JSONArray array = new JSONArray(msg.f_emojiLinks);
                    array.optJSONArray(0).put(3, payload.toString());
                    msg.f_emojiLinks = array.toString();
                    msg.f_status = 2;
                    MsgStorage.getInstance().updateByMsgId(msg);
                }catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
            
            // Runs on success. Any exception inside it, including a FileNotFoundException when the
            // local file is gone, is routed to onError, so the message ends in the failed state
            // instead of staying half updated.
            public void handleUploaded(TIMImageElem imageElem)
            {
                uploadingMsgIds.remove(msg.f_msgId);
                try
                {
                    List<TIMImage> imageList = imageElem.getImageList();
                    // A null or empty image list skips every update and the resend, so only the
                    // uploading id is cleared.
                    if(imageList != null && imageList.size() > 0)
                    {
                        String originPath = "";
                        String thumbPath = "";
                        
                        Iterator<TIMImage> iterator = imageList.iterator();
                        // Each image is classified by type. When several images share a type the
                        // last URL wins, and images of any other type are ignored.
                        while(iterator.hasNext())
                        {
                            TIMImage image = iterator.next();
                            if(image.getType() == TIMImageType.Thumb)
                            {
                                thumbPath = image.getUrl();
                            }else if(image.getType() == TIMImageType.Original){
                                originPath = image.getUrl();
                            }
                        }
    
                        JSONObject payload = ChatUtil.parseLinkPayload(msg);
                        // Empty URLs are not written, so a thumb or origin value already in the
                        // payload is kept.
                        if(!TextUtils.isEmpty(thumbPath))
                        {
                            payload.put("thumb", thumbPath);
                        }
                        if(!TextUtils.isEmpty(originPath))
                        {
                            payload.put("origin", originPath);
                        }
                        // The picture type is read from the local file's bytes, not from the
                        // upload result.
                        String picType = ImageUtil.detectImageType(new FileInputStream(localPath));
                        payload.put("picType", picType);
                        TLog.f("MsgUploadingObserver", "upload pic type=" + picType);
                        
                        // f_emojiLinks is parsed again and only slot 3 of its first inner array is
                        // replaced, which leaves the other link entries as they were.
                        JSONArray array = new JSONArray(msg.f_emojiLinks);
                        array.optJSONArray(0).put(3, payload.toString());
                        msg.f_emojiLinks = array.toString();
                        MsgStorage.getInstance().updateByMsgId(msg);
                        // After the links are saved, the message is sent again so the peer
                        // receives the uploaded URLs. Types 0, 1, 4 and 5 resend it as a ship
                        // message, type 3 goes to the official account, and other types are only
                        // stored.
                        if(msg.f_msgType == 0 || msg.f_msgType == 1 || msg.f_msgType == 4 || msg.f_msgType == 5)
                        {
                            ChatMsgHelper.resendShipMsg(msg);
                        }else if(msg.f_msgType == 3){
                            ChatMsgHelper.sendStoredOfficialMsg(msg);
                        }
                    }
                }catch(Exception exception)
                {
                    exception.printStackTrace();;
                    // A failure here reuses the error path. That path removes the id a second
                    // time, which changes nothing because the id is no longer in the set.
                    onError(-1, exception.getMessage());
                }
            }
        }, 0, new IndexListener()
        {
            @Override
            public void onIndexChanged(int progress)
            {
                // Each progress tick rewrites the payload and saves the whole message, so the
                // stored message always carries the latest progress value.
                JSONObject payload = ChatUtil.parseLinkPayload(msg);
                try
                {
                    payload.put("progress", progress);
                    JSONArray array = new JSONArray(msg.f_emojiLinks);
                    array.optJSONArray(0).put(3, payload.toString());
                    msg.f_emojiLinks = array.toString();
                    MsgStorage.getInstance().updateByMsgId(msg);
                }catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
