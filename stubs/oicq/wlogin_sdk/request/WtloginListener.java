/*
 * Stand-in for the QQ sign-in SDK (wtlogin, oicq.wlogin_sdk; not served): the members the app
 * calls. Sign-in is not rebuilt: accounts the user accepted are kept on the device, no real key
 * is made.
 */
package oicq.wlogin_sdk.request;

import java.util.List;

import oicq.wlogin_sdk.tools.ErrMsg;

/** Receives the results of WtloginHelper calls; every method does nothing unless overridden. */
public class WtloginListener {
    public void OnException(ErrMsg errMsg, int cmd, WUserSigInfo userSigInfo) {
    }

    public void onQuickLogin(String userAccount, WtloginHelper.QuickLoginParam param, int ret, ErrMsg errMsg) {
    }

    public void OnGetStWithoutPasswd(String userAccount, long srcAppid, long dstAppid, int mainSigMap,
            long subDstAppid, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
    }

    public void OnVerifyCode(String userAccount, byte[] appName, long time, List<byte[]> data,
            WUserSigInfo userSigInfo, byte[] errMsg, int ret) {
    }

    public void OnCloseCode(String userAccount, byte[] appName, long time, WUserSigInfo userSigInfo,
            byte[] errMsg, int ret) {
    }
}
