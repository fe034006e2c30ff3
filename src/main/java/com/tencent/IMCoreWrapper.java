package com.tencent;

/**
 * Holds whether the IM core's local storage is ready for the signed-in user.
 */
class IMCoreWrapper {
    private static final IMCoreWrapper instance = new IMCoreWrapper();
    private volatile boolean ready;

    static IMCoreWrapper get() {
        return instance;
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    boolean isReady() {
        return ready;
    }
}
