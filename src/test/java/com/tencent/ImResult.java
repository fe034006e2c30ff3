package com.tencent;

import org.robolectric.shadows.ShadowLooper;

/** Catches the answer of an SDK call; {@link #get()} runs the main looper first, where answers arrive. */
class ImResult<T> implements TIMValueCallBack<T>, TIMCallBack {
    T value;
    boolean succeeded;
    int code;
    String desc;

    @Override
    public void onSuccess(T t) {
        succeeded = true;
        value = t;
    }

    @Override
    public void onSuccess() {
        succeeded = true;
    }

    @Override
    public void onError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    ImResult<T> get() {
        ShadowLooper.idleMainLooper();
        return this;
    }

    T value() {
        get();
        if (!succeeded) {
            throw new AssertionError("failed: " + code + " " + desc);
        }
        return value;
    }

    /** Signs {@code user} in (signing out whoever is in), asserting it worked. */
    static void login(String user) {
        ImResult<Object> out = new ImResult<Object>();
        TIMManager.getInstance().logout(out);
        ImResult<Object> in = new ImResult<Object>();
        TIMManager.getInstance().login(user, com.tencent.imcore.IMCore.sign(user, "9999999999"), in);
        in.value();
    }
}
