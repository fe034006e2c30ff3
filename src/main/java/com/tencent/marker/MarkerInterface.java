package com.tencent.marker;

/**
 * 标志接口.
 */
public interface MarkerInterface {

}
