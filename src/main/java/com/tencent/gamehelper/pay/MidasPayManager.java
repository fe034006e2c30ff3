/*
 * Wraps the Midas pay API to start three kinds of payment: a game top-up, a goods purchase and a
 * virtual coin top-up. It is a lazily created singleton that takes its Context from PushManager
 * when first built. payGame and payGoods take the offer id from the current game's JSON parameters
 * through getOfferId. They build the pf string from the original channel and game id.
 * payVirtualCoin takes both values from its caller. Each entry shows a short "参数错误" toast and
 * sends no request when it has no offer id.
 */
package com.tencent.gamehelper.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.webview.WebViewHelper;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import oicq.wlogin_sdk.request.Ticket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * midas支付接口封装
 */
public class MidasPayManager {

    /**
     * Taken from PushManager when the singleton is first built and used for toasts and the package
     * name check in getOfferId.
     */
    private Context context;
    private static MidasPayManager instance;

    private MidasPayManager(){
        context = PushManager.getInstance().getContext();
    }

    public static MidasPayManager getInstance(){
        if(instance == null){
            synchronized (MidasPayManager.class){
                if(instance == null){
                    instance = new MidasPayManager();
                }
            }
        }
        return instance;
    }


    /**
     * 游戏充值
     *
     * @param offer 为空时使用当前游戏配置的offerId
     * @param param 为空时按渠道和游戏ID拼接pf
     */
    public void payGame(Activity activity, String offer, String param){
        // A null activity returns silently, without a toast.
        if(activity == null){
            return;
        }
        if(TextUtils.isEmpty(offer)){
            offer = getOfferId();
        }

        // Checked again because getOfferId can itself return null or empty text, for example when
        // no game is selected.
        if(TextUtils.isEmpty(offer)){
            TGTToast.showToast(context,"参数错误",Toast.LENGTH_SHORT);
        }else{

            APMidasGameRequest request = new APMidasGameRequest();
            request.offerId = offer;
            request.sessionId = "uin";
            request.sessionType = "skey";
            String cid = PushManager.getInstance().getOriginalChannel();
            String gameId = PushManager.getInstance().getGameId()+"";
            if(TextUtils.isEmpty(param)){
                // The pf string is a fixed prefix, then the channel, "android", the channel again
                // and the game id, joined by hyphens. With channel c and game id 10002 it ends in
                // "-c-android-c-10002".
                request.pf = "tencent_game_helper"+"-"+cid+"-"+"android"+"-"+cid+"-"+gameId;
            }else{
                request.pf = param;
            }
            request.pfKey = "pfkey";
            AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            // openId and openKey are filled only when platform account info exists. openKey also
            // needs a stored ticket for that uin, and is built from the ticket's signature bytes.
            if(accountInfo!=null){
                request.openId = accountInfo.uin;
                Ticket ticket = GlobalPreferences.getInstance().getLocalTicket(accountInfo.uin, 4096);
                if (ticket!=null){
                    request.openKey = new String(ticket._sig);
                }
            }
            // The debug flag selects the test or release environment and turns SDK logging on or
            // off. This path calls init with the request and passes no callback, unlike the other
            // two entries, which call launchPay.
            APMidasPayAPI.setEnv(GlobalConfig.isDebug ? "test":"release");
            APMidasPayAPI.setLogEnable(GlobalConfig.isDebug);
            APMidasPayAPI.init(activity,request);
        }
    }

    /**
     * 游戏充值(使用默认参数)
     */
    public void payGameDefault(Activity activity){
        // Passing nulls triggers both fallbacks in payGame: the offer id comes from getOfferId and
        // the pf string is built from channel and game id.
        payGame(activity, null, null);
    }

    /**
     * 商品购买接口，
     * @param itemKey   道具商品标志（未使用）
     * @param itemToken 商品token的获取地址
     * @param roleId    角色ID
     */
    public void payGoods(Activity activity, String itemKey, String itemToken, long roleId,
                         IAPMidasPayCallBack callBack){

        String offerId = getOfferId();

        if(TextUtils.isEmpty(offerId)){
            TGTToast.showToast(context,"参数错误",Toast.LENGTH_SHORT);
        }else{
            APMidasGoodsRequest request = new APMidasGoodsRequest();

            // A missing role shows a retry toast and returns before any request is sent or any
            // stat is reported.
            Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
            if(role == null){
                TGTToast.showToast(PushManager.getInstance().getContext(),"角色信息获取失败，请稍候重试", Toast.LENGTH_SHORT);
                return;
            }

            request.openId = "" + role.f_uin;
            // Here the key comes from WebViewHelper.getSig for the role's uin, not from a stored
            // ticket as in payGame.
            request.openKey = WebViewHelper.getSig(""+role.f_uin);
            request.offerId  = offerId;
            request.sessionId = "uin";
            request.sessionType = "skey";
            request.zoneId = "1";
            request.acctType = "common";
            request.tokenType = 1;
            request.goodsTokenUrl = itemToken;
            request.isCanChange = false;
            String cid = PushManager.getInstance().getOriginalChannel();
            String gameId = PushManager.getInstance().getGameId()+"";
            String pfs = "tencent_game_helper"+"-"+cid+"-"+"android"+"-"+cid+"-"+gameId;
            request.pf = pfs;
            request.pfKey = "pfkey";
            APMidasPayAPI.launchPay(activity, request, callBack);
            // Reported right after launchPay is called, so it counts attempts, whatever the
            // payment's outcome.
            GameStatReporter.reportGameRoleEvent21811(role.f_gameId, roleId);
        }

    }


    /**
     * 虚拟币充值接口
     * @param activity 上下文activity
     * @param num 充值金额数量
     * @param openId 用户ID
     * @param offerId 虚拟币支付平台为您的业务分配的Appid
     * @param pf 游戏在支付平台申请注册的平台（pf）参数
     */
    public void payVirtualCoin(Activity activity, long num, String openId, String offerId, String pf, IAPMidasPayCallBack callBack){
        if(TextUtils.isEmpty(offerId)){
            TGTToast.showToast(context,"参数错误",Toast.LENGTH_SHORT);
        }else{
            APMidasGameRequest request = new APMidasGameRequest();
            // Concatenation turns a null openId into the text "null".
            request.openId  = "" + openId;
            request.openKey = "openKey";
            request.offerId = offerId;
            request.sessionId   = "hy_gameid";
            request.sessionType = "st_dummy";
            request.zoneId   = "1";
            request.acctType = "common";
            request.isCanChange = false;
            request.pf = pf;
            request.pfKey = "pfkey";
            // The amount is sent as text, so 60 becomes "60".
            request.saveValue =num +"" ;
            request.isCanChange = false;
            request.setUnit("点券");
            request.reserv ="0";
            APMidasPayAPI.launchPay(activity, request, callBack);
        }
    }

    /**
     * Reads the current game's f_param as JSON. The exact package "com.tencent.gamehelper" uses
     * key "midasCid", and any other package uses "midasSid". optString gives empty text when the
     * key is missing. The result is null when there is no current game or f_param is not valid
     * JSON. For example, {"midasSid":"x"} under another package name yields "x".
     */
    public String getOfferId(){
        String offerId = null;
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if(gameItem != null){
            try {
                JSONObject object = new JSONObject(gameItem.f_param);
                if("com.tencent.gamehelper".equals(context.getPackageName())){
                    offerId = object.optString("midasCid");
                } else{
                    offerId =  object.optString("midasSid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return offerId;
    }
}
