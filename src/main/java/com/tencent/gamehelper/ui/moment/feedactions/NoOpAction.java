/*
 * Single-method action whose shared EMPTY instance does nothing when run.
 */
package com.tencent.gamehelper.ui.moment.feedactions;

/**
 * 空的action
 */

public interface NoOpAction {
    NoOpAction EMPTY = new NoOpAction() {
        @Override
        public void onAction() {

        }
    };

    void onAction();
}
