/*
 * Static hook taking a method name and Ticket; its body does nothing.
 */
package com.cyvadex.supportjar;

import oicq.wlogin_sdk.request.Ticket;

public class PowerTest {

	public static void UseTencentMethod(String methodName, Ticket jt) {
	}
}
