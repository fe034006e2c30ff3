/*
 * Keeps one lazily created PiCodeScanUD per class loader, built under a dedicated lock object with
 * double-checked locking, and returns the PluginContext that its constructor creates.
 */
package com.tencent.qqpimsecure.plugin.codescan.bg;

import com.tencent.pluginsdk.PluginContext;

public class PiCodeScanUD {
   private static volatile PiCodeScanUD instance;
   private static Object lock;
   private PluginContext mPluginContext;

   static {
      PiCodeScanUD.lock = new Object();
   }

   public PiCodeScanUD() {
      this.mPluginContext = new PluginContext();
   }

   public static PiCodeScanUD getInstance() {
      if(instance == null) {
         Object monitor = lock;
         synchronized(monitor) {
            // Checked again inside the lock so that two threads which both saw null create only
            // one instance.
            if(instance == null) {
               instance = new PiCodeScanUD();
            }
         }
      }

      return instance;
   }

   public PluginContext getPluginContext() {
      return this.mPluginContext;
   }
}
