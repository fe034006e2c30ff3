/*
 * Empty marker interface with no methods, so implementing it adds no behavior of its own.
 */
package com.zenvelia.supportjar.helperCallBack;

public interface IGameHelperCallBack {

}
