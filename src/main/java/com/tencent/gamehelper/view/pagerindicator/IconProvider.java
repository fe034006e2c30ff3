package com.tencent.gamehelper.view.pagerindicator;

public interface IconProvider {
    /**
     * Maps a position to another int, as the implementation decides.
     */
    int resolvePosition(int position);
}
