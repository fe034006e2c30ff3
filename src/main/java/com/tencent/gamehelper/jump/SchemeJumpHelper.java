/*
 * Replays a launch link that was saved before the app opened. jumpFromBrowserConfig reads the
 * stored link, decrypting its query into plain parameters if needed, and then clears it.
 * jumpToGame makes the link's game current, subscribing to it first if the user never chose it.
 * handleAction then branches on the numeric action to open an information page, a web page or a
 * button-described target. A progress dialog is shown at the start and hidden on each failing
 * branch, or after a short delay once an action runs.
 */
package com.tencent.gamehelper.jump;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.netscene.GameSubscribeScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.gamehelper.utils.EncryptUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scheme跳转
 */
public class SchemeJumpHelper {

    /**
     * 读取保存的启动App的跳转配置并执行跳转，之后清除该配置
     */
    public static void jumpFromBrowserConfig(BaseActivity activity){
        // The key is used exactly as spelled here, so any writer must use the same spelling.
        String configUrl = GlobalPreferences.getInstance().getString("KEY_START_APP_FROM_BROWSWER_CONFIG");
        if(!TextUtils.isEmpty(configUrl)){
            Uri uri = Uri.parse(configUrl);
            // A readable action parameter means the link is already usable; otherwise the whole
            // query is treated as encrypted.
            if(!TextUtils.isEmpty(uri.getQueryParameter("action"))){
                //完整的跳转uri
                jumpToGame(activity, uri);
            }else{
                //加密的参数
                try{
                    int i = configUrl.indexOf("?");
                    if(i != -1 && i < configUrl.length()-1){
                        String result = EncryptUtils.decryptQuery(configUrl);
                        if(!TextUtils.isEmpty(result)){
                            JSONObject jsonObject = new JSONObject(result);
                            Iterator it = jsonObject.keys();
                            // Keeps everything up to and including the question mark and rebuilds
                            // the query from the decrypted fields. For
                            // {"action":"20002","gameId":"5"} this gives
                            // prefix?action=20002&gameId=5& with a trailing ampersand, in the JSON
                            // object's key order.
                            StringBuilder sb = new StringBuilder(configUrl.substring(0, i+1));
                            while(it.hasNext()){
                                String key = (String) it.next();
                                sb.append(Uri.encode(key)).append("=").append(Uri.encode(jsonObject.optString(key))).append("&");
                            }
                            Uri tempUri = Uri.parse(sb.toString());
                            jumpToGame(activity, tempUri);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Runs on every path, so a saved link is consumed once even when the jump fails or is
        // still waiting on a subscribe response.
        GlobalPreferences.getInstance().remove("KEY_START_APP_FROM_BROWSWER_CONFIG");
    }

    /**
     * 跳转到相应游戏
     * 如果处于当前游戏中，直接执行相关action
     * 如果当前没有游戏，已选择过的游戏直接切换；未选择过的先订阅该游戏，再切换到该游戏
     */
    private static void jumpToGame(final BaseActivity activity, final Uri uri){
        if(activity != null){
            activity.showProgress("\u6b63\u5728\u8df3\u8f6c\uff0c\u8bf7\u7a0d\u5019...");
        }
        // The subscribe callback posts its work to this handler instead of running it inside
        // onNetEnd.
        final Handler handler = PushManager.getInstance().getHandler();
        final String gameId = uri.getQueryParameter("gameId");
        // A missing or non-numeric gameId hides the progress and does nothing.
        if(!TextUtils.isEmpty(gameId) && TextUtils.isDigitsOnly(gameId)){
            int dstGameId = Integer.valueOf(gameId);
            final int currentGameId = PushManager.getInstance().getGameId();
            //当前游戏
            if(currentGameId == dstGameId && currentGameId>0){
                handleAction(activity, uri);
            }else if(currentGameId == 0){
                final int finalDstGameId = dstGameId;
                GameItem item = GameManager.getInstance().getGameItemById(dstGameId);
                if(item!=null){
                    //已经选择过的游戏
                    if(item.f_isSelected){
                        // The game is set as current before handleAction, because handleAction
                        // reads the current game and skips when there is none.
                        AccountMgr.getInstance().setCurrentGame(dstGameId, true);
                        SkinThemeManager.getInstance().changeTheme(activity, dstGameId);
                        handleAction(activity, uri);
                    }else{
                        //未选择过此游戏，则新增到用户的对局列表
                        ArrayList<Integer> gameIds = new ArrayList<>();
                        gameIds.add(dstGameId);
                        // Subscribes to just this one game and continues only after the server
                        // answers.
                        GameSubscribeScene scene = new GameSubscribeScene(gameIds);
                        scene.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(final int respCode, final int subCode, String msg, JSONObject data, Object extendData) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both codes must be zero for success; any other pair
                                        // hides the progress and shows a failure toast.
                                        if(respCode == 0 && subCode == 0){
                                            AccountMgr.getInstance().setCurrentGame(finalDstGameId, true);
                                            SkinThemeManager.getInstance().changeTheme(activity, finalDstGameId);
                                            handleAction(activity, uri);
                                        }else{
                                            if(activity != null){
                                                activity.hideProgress();
                                            }
                                            TGTToast.showToast("\u8df3\u8f6c\u5931\u8d25");
                                        }
                                    }
                                });
                            }
                        });
                        SceneCenter.getInstance().send(scene);
                    }
                }else if(activity != null){
                    activity.hideProgress();
                }
            }else if(activity != null){
                activity.hideProgress();
            }
        }else if(activity != null){
            activity.hideProgress();
        }
    }

    private static void handleAction(BaseActivity activity, Uri uri){
        if(activity != null){
            final GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            if(uri != null && gameItem != null){
                String action = uri.getQueryParameter("action");
                // Unknown or non-numeric actions skip the switch but still reach the delayed hide
                // below.
                if(!TextUtils.isEmpty(action) && TextUtils.isDigitsOnly(action)){
                    int iAction = Integer.valueOf(action);
                    switch (iAction){
                        case 20001:
                            openInformation(activity, uri, gameItem.f_gameId);
                            break;
                        case 20002:
                            String url = uri.getQueryParameter("url");
                            openWebUrl((Activity)activity, url);
                            break;
                        case 20003:
                            String button_json = uri.getQueryParameter("button");
                            openFromJson(activity, button_json);
                            break;
                        default:break;
                    }
                }
                // Hides the progress 500 ms after the target screen starts instead of at once.
                PushManager.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress();
                    }
                }, 500);
            }
        }
    }

    private static void openWebUrl(Activity activity, String url){
        if(!TextUtils.isEmpty(url) && activity != null) {
            Intent intent = new Intent(activity.getApplicationContext(), WebViewActivity.class);
            intent.putExtra("open_url", url);
            activity.startActivity(intent);
        }
    }

    private static void openInformation(BaseActivity activity, Uri uri, int gameId){
        try {
            final String redirect = uri.getQueryParameter("redirect");
            final String iInfoId = uri.getQueryParameter("iInfoId");
            String url = uri.getQueryParameter("url");
            // A missing or non-numeric iInfoId throws here and is caught below, which shows a
            // toast.
            long infoId = Long.valueOf(iInfoId);

            InformationBean bean = null;
            // Redirect 0 opens the in-app detail screen with a bean that carries only the info id.
            // Redirect 1 opens the web view. Any other value opens nothing.
            if("0".equals(redirect)){//app内，建bean
                bean = new InformationBean();
                bean.f_infoId = infoId;
                Intent intent = new Intent(activity.getApplicationContext(), InformationDetailActivity.class);
                intent.putExtra("information_detail_bean", bean);
                activity.startActivity(intent);
            }else if("1".equals(redirect)){//跳转其他
                Intent intent = new Intent(activity.getApplicationContext(), WebViewActivity.class);
                intent.putExtra("open_url", url);
                intent.putExtra("KEY_WEBVIEW_FROM_INFORMATION", true);
                // The info id and game id go with the url so the web view knows which information
                // item it is showing.
                intent.putExtra("infoId", infoId);
                intent.putExtra("url", url);
                intent.putExtra("game_ID", gameId);
                activity.startActivity(intent);
            }
        }catch (Exception e){
            TGTToast.showToast("\u51fa\u73b0\u4e86\u4e00\u70b9\u5c0f\u95ee\u9898\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5");
            e.printStackTrace();
        }
    }

    private static void openFromJson(BaseActivity activity, String json){
        if(activity != null && !TextUtils.isEmpty(json)){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Text that is not valid JSON leaves the object null, so nothing is dispatched.
            if(jsonObject != null){
                ButtonInfo buttonInfo = new ButtonInfo(jsonObject);
                ActionRouter.dispatch(activity, AccountMgr.getInstance().getCurrentGameInfo(),
                        buttonInfo);

            }

        }
    }

    /**
     * 私有的跳转格式
     * JSONObject 的字段为 action、gameId
     */
    public static JSONObject buildActionJson(int action, int gameId){
        // Uses the same key names, action and gameId, that jumpToGame and handleAction read from a
        // link's query.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("gameId", gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
