/*
 * Stand-in for the QQ sign-in SDK (wtlogin, oicq.wlogin_sdk; not served): the members the app
 * calls. Sign-in is not rebuilt: accounts the user accepted are kept on the device, no real key
 * is made.
 */
package oicq.wlogin_sdk.request;

/** Key data sent in TLV 24 of a request; the stand-in has none. */
public class RequestKeys {
    public static byte[] tlv24Data = new byte[0];
}
