/*
 * Interface for a view that can be added to and removed from a given layout.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.limitplay.control;

import android.view.ViewGroup;

public interface LimitPlayControl {

  public abstract void attachView(ViewGroup layout);

  public abstract void detachView(ViewGroup layout);
}
