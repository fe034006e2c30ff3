// Stand-in for the Wi-Fi SDK's shark queue interface: JCE requests to the SDK's server and its
// pushes.
package pelmelix.common.module.sdknetpool.sharknetwork;

import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;

import meri.service.ISharkCallBack;
import meri.service.ISharkPushListener;

public interface SharkQueue {
	void allowConnectChange();

	void closeConnection(int connectionId);

	String getGuid();

	ISharkOutlet getISharkOutlet();

	void handleNetworkChange();

	void keep(int value);

	void refresh();

	void registerSharkPush(int cmdId, JceStruct respStruct, int flag, ISharkPushListener listener);

	WeakReference sendShark(int cmdId, JceStruct request, JceStruct response, int flag, ISharkCallBack callBack);

	WeakReference sendShark(int cmdId, JceStruct request, JceStruct response, int flag, ISharkCallBack callBack, long timeout);

	void setIsTest(boolean isTest);

	void test();

	ISharkPushListener unregisterSharkPush(int cmdId, int flag);
}
