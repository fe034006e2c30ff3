package com.tencent.gamehelper.event;

/**
 * EventBinder with the register/unregisterAll names some screens call.
 */
public class EventRegister extends EventBinder {

    public void unregisterAll() {
        unbindAll();
        registrations.clear();
    }
}
