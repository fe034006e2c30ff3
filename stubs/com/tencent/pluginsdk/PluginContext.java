// Stand-in for the plug-in SDK's PluginContext (the host a plug-in runs in): a plain holder.
package com.tencent.pluginsdk;

public class PluginContext {
}
