/*
 * Supplies the VrViewConfig whose mode the sphere renderers read each frame.
 */
package com.tencent.qqlive.mediaplayer.vr.state;

public interface RenderConfig
{
  VrViewConfig getViewState();
}
