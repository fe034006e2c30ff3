/*
 * A unit of work that TaskQueue runs in order, such as saving or trimming the cache.
 */
package com.tencent.gamehelper.imagesave;

public interface ImageTask {

    void execute();
}
