/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.tencent.gamehelper.view.photoview;

public interface PhotoViewListener  {

}
