/*
 * An empty marker interface: it declares no methods, so implementers take on nothing.
 */
package com.tencent.rtmp.video;

public abstract interface FilterSlot
{
}
