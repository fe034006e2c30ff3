/*
 * A VideoRenderer step that does nothing and always returns false.
 */
package com.tencent.rtmp.videoedit;

final class NoopCallback implements VideoRenderer.ProcessStep {
    final VideoRenderer owner;

    NoopCallback(VideoRenderer renderer) {
        this.owner = renderer;
    }

    @Override
    public final boolean execute() {
        return false;
    }
}
