/*
 * Fills its table once when the class loads, giving Invalid, C2C, Group and System the cases 1 to
 * 4.
 */
package com.tencent;

// Maps each TIMConversationType ordinal to its switch case index.
final class ConversationTypeSwitchMap {
    static final int[] caseOfType = new int[TIMConversationType.values().length];

    static {
        // Each assignment has its own try, so a constant missing at runtime raises
        // NoSuchFieldError, leaves that slot at the default 0 and does not stop the rest.
        try {
            caseOfType[TIMConversationType.Invalid.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            caseOfType[TIMConversationType.C2C.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            caseOfType[TIMConversationType.Group.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            caseOfType[TIMConversationType.System.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
