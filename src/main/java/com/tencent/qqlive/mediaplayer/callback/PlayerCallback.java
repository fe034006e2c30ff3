/*
 * Declares an empty player callback interface with no methods to implement.
 */
package com.tencent.qqlive.mediaplayer.callback;

public interface PlayerCallback {

}
