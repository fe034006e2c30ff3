/*
 * Stand-in for the QQ sign-in SDK (wtlogin, oicq.wlogin_sdk; not served): the members the app
 * calls. Sign-in is not rebuilt: accounts the user accepted are kept on the device, no real key
 * is made.
 */
package oicq.wlogin_sdk.sharemem;

/** One account signed in on this device. */
public class WloginLoginInfo {
    public String mAccount;
    public long mUin;
    public long mAppid;
    public long mCreateTime;

    public WloginLoginInfo(String account, long uin, long appid, long createTime) {
        mAccount = account;
        mUin = uin;
        mAppid = appid;
        mCreateTime = createTime;
    }
}
