/*
 * Holds a share outcome's selection, index, success and share type.
 */
package com.tencent.gamehelper.ui.share;

public class ShareEvent {
    public boolean selected = false;
    public int index = -1;
    public boolean success;
    public int shareType;
}
