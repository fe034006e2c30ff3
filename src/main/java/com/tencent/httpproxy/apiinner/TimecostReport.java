/*
 * Empty interface; IPlayManager.getTimecostReport returns it for each player index.
 */
package com.tencent.httpproxy.apiinner;

public abstract interface TimecostReport
{

}
