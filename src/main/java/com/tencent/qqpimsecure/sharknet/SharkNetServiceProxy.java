/*
 * Implements SharkNetService by forwarding calls to one SharkQueueProxy shared through a static
 * field by every instance in the class loader. The first constructor call creates that proxy with
 * its own ident. Later instances store their own ident but reuse the existing proxy. Both
 * old-protocol send methods return null and call nothing.
 */
package com.tencent.qqpimsecure.sharknet;

import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;
import java.util.List;

import meri.service.ISharkCallBack;
import meri.service.ISharkPushListener;
import meri.service.SharkNetService;

import pelmelix.common.module.sdknetpool.sharknetwork.ISharkOutlet;
import pelmelix.common.module.sdknetpool.sharknetwork.SharkQueueProxy;
import pelmelix.common.module.wupsession.WupSessionInfo;

public class SharkNetServiceProxy implements SharkNetService {
   /**
    * Static and volatile so the double-checked creation in the constructor hands a fully built
    * proxy to other threads.
    */
   private static volatile SharkQueueProxy mSharkQueueProxy;
   /**
    * Ident given to this instance; the shared proxy keeps the ident of whichever instance created
    * it first.
    */
   private long mIdent;

   public SharkNetServiceProxy(long ident) {
      this.mIdent = ident;
      if(mSharkQueueProxy == null) {
         synchronized(SharkNetServiceProxy.class) {
            // Second check under the class lock so concurrent constructors build only one proxy.
            // For example, if constructors with idents 5 and 7 race, the proxy is built with
            // exactly one of them.
            if(mSharkQueueProxy == null) {
               mSharkQueueProxy = new SharkQueueProxy(ident);
            }
         }
      }
   }

   public void allowConnectChange() {
      mSharkQueueProxy.allowConnectChange();
   }

   public void closeConnection(int connectionId) {
      mSharkQueueProxy.closeConnection(connectionId);
   }

   public String getGuid() {
      return mSharkQueueProxy.getGuid();
   }

   public ISharkOutlet getISharkOutlet() {
      return mSharkQueueProxy.getISharkOutlet();
   }

   public void handleNetworkChange() {
      mSharkQueueProxy.handleNetworkChange();
   }

   public void keep(int value) {
      mSharkQueueProxy.keep(value);
   }

   public void refresh() {
      mSharkQueueProxy.refresh();
   }

   public void registerSharkPush(int cmdId, JceStruct respStruct, int flag, ISharkPushListener listener) {
      mSharkQueueProxy.registerSharkPush(cmdId, respStruct, flag, listener);
   }

   public WeakReference sendOldProtocol(WupSessionInfo sessionInfo, SharkNetService.IOldProtocolCallBack callBack) {
      return null;
   }

   public WeakReference sendOldProtocolList(List sessionInfoList, SharkNetService.IOldProtocolCallBackList callBack) {
      return null;
   }

   public WeakReference sendShark(int cmdId, JceStruct request, JceStruct response, int flag, ISharkCallBack callBack) {
      return mSharkQueueProxy.sendShark(cmdId, request, response, flag, callBack);
   }

   /**
    * Same as the five-argument sendShark, but it also passes the timeout through to the queue
    * proxy.
    */
   public WeakReference sendShark(int cmdId, JceStruct request, JceStruct response, int flag, ISharkCallBack callBack, long timeout) {
      return mSharkQueueProxy.sendShark(cmdId, request, response, flag, callBack, timeout);
   }

   public void setIsTest(boolean isTest) {
      mSharkQueueProxy.setIsTest(isTest);
   }

   public void test() {
      mSharkQueueProxy.test();
   }

   public ISharkPushListener unregisterSharkPush(int cmdId, int flag) {
      return mSharkQueueProxy.unregisterSharkPush(cmdId, flag);
   }
}
