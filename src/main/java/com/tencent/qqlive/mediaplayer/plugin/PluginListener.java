/*
 * Base for event receivers; the default onEvent ignores every event.
 */
package com.tencent.qqlive.mediaplayer.plugin;

public abstract class PluginListener {

    public void onEvent(int event, int arg1, int arg2, String tag, Object extra) {
    }

}
