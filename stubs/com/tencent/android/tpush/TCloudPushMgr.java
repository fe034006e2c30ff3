// Stand-in for the Tencent Cloud push login (com.tencent.android.tpush.TCloudPushMgr): counts the
// logins asked for; connects to nothing.
package com.tencent.android.tpush;

public class TCloudPushMgr {
    private static final TCloudPushMgr INSTANCE = new TCloudPushMgr();
    public volatile int loginCount;

    public static TCloudPushMgr getInstance() {
        return INSTANCE;
    }

    public void regAndLoginTCloudPush() {
        loginCount++;
    }
}
