/*
 * Stand-in for the QQ sign-in SDK (wtlogin, oicq.wlogin_sdk; not served): the members the app
 * calls. Sign-in is not rebuilt: accounts the user accepted are kept on the device, no real key
 * is made.
 */
package oicq.wlogin_sdk.request;

import java.util.ArrayList;
import java.util.List;

/** Signatures handed out by a sign-in, and the cookie domains they are asked for. */
public class WUserSigInfo {
    public String uin = "";
    public List<String> _domains = new ArrayList<String>();
    public List<Ticket> _tickets = new ArrayList<Ticket>();
}
