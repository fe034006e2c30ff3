/*
 * Stand-in for the QQ sign-in SDK (wtlogin, oicq.wlogin_sdk; not served): the members the app
 * calls. Sign-in is not rebuilt: accounts the user accepted are kept on the device, no real key
 * is made.
 */
package oicq.wlogin_sdk.sharemem;

/** Basic profile of a signed-in account; byte fields are empty until filled. */
public class WloginSimpleInfo {
    public long _uin;
    public byte[] _face = new byte[0];
    public byte[] _age = new byte[0];
    public byte[] _gender = new byte[0];
    public byte[] _nick = new byte[0];
    public byte[] _img_type = new byte[0];
    public byte[] _img_format = new byte[0];
    public byte[] _img_url = new byte[0];
}
