package com.tencent.game.pluginmanager.accessibility;

import android.accessibilityservice.AccessibilityService;

/**
 * Posted on the NotificationCenter when the accessibility service is bound (isBind) or unbound,
 * with the service, so that a screen can act through it (e.g. press back).
 */
public class AccEvent {
    public final boolean isBind;
    public final AccessibilityService service;

    public AccEvent(boolean isBind, AccessibilityService service) {
        this.isBind = isBind;
        this.service = service;
    }

    @Override
    public String toString() {
        return "AccEvent{isBind=" + isBind + ", service=" + service + "}";
    }
}
