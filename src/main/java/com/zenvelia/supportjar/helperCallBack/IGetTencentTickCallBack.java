/*
 * Callback that takes a QQ number as a string and returns that account's login info and two kinds
 * of wlogin tickets.
 */
package com.zenvelia.supportjar.helperCallBack;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public interface IGetTencentTickCallBack {
    public WloginSimpleInfo getWloginSimpleInfo(String qqNumber);

    public Ticket getUserSigInfoTicket(String qqNumber);

    public Ticket getUserPayTicket(String qqNumber);
}
