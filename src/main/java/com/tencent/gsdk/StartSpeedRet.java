/*
 * Start-speed result handed to observers: target address and port, a type value, a GSDKConst flag,
 * and a description.
 */
package com.tencent.gsdk;

public class StartSpeedRet
{
  public String vip;
  public int vport;
  public int type;
  /**
   * The no-arg constructor leaves the flag at -1 and the description as empty text.
   */
  public int flag = -1;
  public String desc = "";

  public StartSpeedRet()
  {
  }

  public StartSpeedRet(String vip, int vport, int type, int flag, String desc)
  {
    this.vip = vip;
    this.vport = vport;
    this.type = type;
    this.flag = flag;
    this.desc = desc;
  }
}
