/*
 * Pairs the SendAuth response with a failure or success callback.
 */
package com.tencent.gamehelper.ui.login;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public abstract interface WxAuthCallback
{
  public abstract void onAuthFailure(SendAuth.Resp resp);
  
  public abstract void onAuthSuccess(SendAuth.Resp resp);
}
