package com.tencent.gamehelper.event;

/**
 * An EventListener under the name some screens implement.
 */
public interface EventHandler extends EventListener {
}
