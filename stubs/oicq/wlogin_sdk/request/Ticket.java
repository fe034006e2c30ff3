/*
 * Stand-in for the QQ sign-in SDK (wtlogin, oicq.wlogin_sdk; not served): the members the app
 * calls. Sign-in is not rebuilt: accounts the user accepted are kept on the device, no real key
 * is made.
 */
package oicq.wlogin_sdk.request;

import java.util.HashMap;
import java.util.Map;

/** One signature of a signed-in account: its type (64 = A2, 4096 = skey, ...) and bytes. */
public class Ticket {
    public int _type;
    public byte[] _sig;
    public byte[] _sig_key;
    public long _create_time;
    public long _expire_time;
    /** Per-domain keys of a type 1048576 (pskey) ticket. */
    public Map<String, byte[]> _pskey_map = new HashMap<String, byte[]>();

    public Ticket(int type, byte[] sig, byte[] sigKey, long createTime, long expireTime) {
        _type = type;
        _sig = sig;
        _sig_key = sigKey;
        _create_time = createTime;
        _expire_time = expireTime;
    }
}
