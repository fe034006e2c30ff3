/*
 * Builds share data and detail-page arguments for an information item, and reformats server date
 * strings. createShareProps assembles the share URL from a string resource, fills a Bundle with
 * the item's fields, adds the detail-page JSON via putDetailArgs, and hands channels, text, URL,
 * pictures and bundle to ShareProps.setContent. putDetailArgs can also be used on its own to add
 * the isVideo flag and the momentButton JSON to any Bundle. formatDate returns an empty string
 * whenever parsing fails.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.share.ShareProps;
import com.tencent.gamehelper.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUtils {

    public static ShareProps createShareProps(Context context, long infoId, String targetId, boolean isRedirect, boolean isVideo, int isNew, int commentCount, String title, String content,
                                              String pic, boolean theme, int iInfoPos, int source, String domain, int eventId, int modId) {
        //空指针防护
        if (null == context) {
            // A null context yields null instead of a ShareProps, so callers must check the
            // result.
            return null;
        }

        ShareProps result = new ShareProps();

        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // 0 stands in the URL when no current game is set.
        int gameId = null == gameItem ? 0 : gameItem.f_gameId;
        String channelID = PushManager.getInstance().getOriginalChannel();

        // Format arguments are infoId, GlobalConfig.gameId, the channel id, the current game id
        // and "test" or "formal" by debug flag; where each lands depends on the string resource.
        String sShareUrl = context.getString(R.string.share_information_detail_url, infoId, GlobalConfig.gameId,
                                             channelID, gameId, GlobalConfig.isDebug ? "test" : "formal");

        Bundle bundle = new Bundle();
        bundle.putInt("commentAmount", commentCount);
        bundle.putInt("eventId", eventId);
        bundle.putInt("modId", modId);
        bundle.putString("targetId", targetId);
        bundle.putString("domain", domain);
        bundle.putInt("source", source);
        bundle.putLong("infoId", infoId);
        bundle.putBoolean("isRedirect", isRedirect);
        bundle.putInt("isNew", isNew);

        // source, isNew and iInfoPos are plain ints boxed here, so they are never null and always
        // reach the params JSON; only domain can be left out.
        putDetailArgs(bundle, isVideo, infoId, source, domain, isNew, iInfoPos);

        if (!theme) {
            // Non-theme items share to six channel codes with only the first entry of a
            // comma-separated picture list, e.g. "a.jpg,b.jpg" gives ["a.jpg"]; a null or empty
            // pic gives an empty list.
            int[] channels = new int[]{5, 1, 2, 3, 4, 8};
            ArrayList<String> picList = new ArrayList<>();
            if (!TextUtils.isEmpty(pic)) {
                String[] array = pic.split(",");
                picList.add(array[0]);
            }
            result.setContent(channels, title, content, sShareUrl, picList, bundle);
        } else {
            // Theme items use two channel codes and pass pic whole, unsplit, even when it is null
            // or empty.
            int[] channels = new int[]{8, 5};
            ArrayList<String> picList = new ArrayList<>(1);
            picList.add(pic);
            result.setContent(channels, title, content, sShareUrl, picList, bundle);
        }
        return result;
    }

    /**
     * Boxed parameters that are null are simply omitted from the params JSON.
     */
    public static void putDetailArgs(Bundle args, boolean isVideo, long infoId, Integer iSource, String sDomain , Integer isNew, Integer iInfoPos) {
        args.putBoolean("isVideo", isVideo);
        JSONObject object = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            params.put("iInfoId", infoId);
            if (iSource != null) {
                params.put("commentSource", iSource.intValue());
            }
            if(sDomain != null){
                params.put("commentDomain", sDomain);
            }
            if (isNew != null) {
                params.put("isNew", isNew.intValue());
            }
            if (iInfoPos != null) {
                params.put("iInfoPos", iInfoPos.intValue());
            }
            object.put("type", 10005);
            // param is stored as a JSON string inside the outer object, not as a nested object, so
            // readers must parse it a second time.
            object.put("param", params.toString());
            object.put("uri", "com.tencent.gamehelper.ui.information.InformationDetailActivity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        args.putString("momentButton", object.toString());
    }

    public static String formatDate(String date) {
        String result = "";
        try {
            // Input must match this pattern; a null or unparseable string throws, is caught, and
            // the method returns an empty string.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date serverDate = simpleDateFormat.parse(date);
            // Output keeps only month and day, formatted through TimeUtils from the parsed
            // timestamp.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd");
            result = TimeUtils.formatTimestampWithFormat(
                    serverDate.getTime(), format);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
