/*
 * Lets a child turn its container's scrolling off and back on.
 */
package com.tencent.gamehelper.view.dragdropgrid;

public interface ScrollLockable {

    void enableScrolling();

    void disableScrolling();
}
