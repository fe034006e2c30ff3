// Stand-in for the Wi-Fi SDK's shark queue: each request is JCE-encoded, handed through the
// outlet to the server stand-in (SharkServer) on the queue's own thread, and the encoded answer is
// decoded into the caller's response struct. The callback runs on the UI thread when the flag asks
// for it (SharkCommonConst.CALLBACK_RUN_ON_UI), else on the queue's thread. A request cancelled
// before it is sent is dropped without a callback.
package pelmelix.common.module.sdknetpool.sharknetwork;

import android.os.Handler;
import android.os.Looper;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import meri.service.ISharkCallBack;
import meri.service.ISharkPushListener;
import meri.service.SharkCommonConst;
import meri.service.SharkHandler;
import pelmelix.commonWifi.PELMELIXContext;

public class SharkQueueProxy implements SharkQueue {
	/** error codes given to callbacks */
	public static final int ERR_NONE = 0;
	public static final int ERR_ENCODE = -1;
	public static final int ERR_DECODE = -2;
	public static final int ERR_TIMEOUT = -3;

	private static final AtomicInteger seq = new AtomicInteger(1);
	private static final String guid = UUID.randomUUID().toString();

	private final long ident;
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "shark-queue");
			t.setDaemon(true);
			return t;
		}
	});
	private final Map<Integer, ISharkPushListener> pushListeners = new HashMap<Integer, ISharkPushListener>();
	private final Map<Integer, JceStruct> pushStructs = new HashMap<Integer, JceStruct>();
	private boolean isTest = false;
	private int keepValue = 0;

	private final ISharkOutlet outlet = new ISharkOutlet() {
		@Override
		public byte[] send(int cmdId, byte[] body, Map<String, String> headers, int[] retCode) {
			return SharkServer.getInstance().handle(cmdId, body, headers, retCode);
		}
	};

	public SharkQueueProxy(long ident) {
		this.ident = ident;
		SharkServer.getInstance().attach(this);
	}

	public void allowConnectChange() {
	}

	public void closeConnection(int connectionId) {
	}

	public String getGuid() {
		return guid;
	}

	/** the client's guid, the same for every queue */
	public static String clientGuid() {
		return guid;
	}

	public ISharkOutlet getISharkOutlet() {
		return outlet;
	}

	public void handleNetworkChange() {
	}

	public void keep(int value) {
		keepValue = value;
	}

	public void refresh() {
	}

	public void registerSharkPush(int cmdId, JceStruct respStruct, int flag, ISharkPushListener listener) {
		synchronized (pushListeners) {
			pushListeners.put(cmdId, listener);
			pushStructs.put(cmdId, respStruct);
		}
	}

	public ISharkPushListener unregisterSharkPush(int cmdId, int flag) {
		synchronized (pushListeners) {
			pushStructs.remove(cmdId);
			return pushListeners.remove(cmdId);
		}
	}

	/** a push from the server: decoded into the registered struct and given to its listener */
	void onPush(int cmdId, byte[] body) {
		ISharkPushListener listener;
		JceStruct proto;
		synchronized (pushListeners) {
			listener = pushListeners.get(cmdId);
			proto = pushStructs.get(cmdId);
		}
		if (listener == null) {
			return;
		}
		JceStruct push = null;
		if (proto != null && body != null) {
			try {
				push = proto.getClass().newInstance();
				push.readFrom(new JceInputStream(body));
			} catch (Exception e) {
				return;
			}
		}
		listener.onRecvPush(cmdId, seq.getAndIncrement(), push);
	}

	public WeakReference sendShark(int cmdId, JceStruct request, JceStruct response, int flag, ISharkCallBack callBack) {
		return sendShark(cmdId, request, response, flag, callBack, 0);
	}

	public WeakReference sendShark(final int cmdId, final JceStruct request, final JceStruct response, final int flag,
			final ISharkCallBack callBack, long timeout) {
		final SharkHandler handler = new SharkHandler();
		handler.setState(SharkHandler.STATE_PANDING);
		final int requestId = seq.getAndIncrement();
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (handler.isCancel()) {
					return;
				}
				handler.setState(SharkHandler.STATE_SENDING);
				int[] retCode = new int[] { ERR_NONE };
				byte[] body;
				try {
					body = request == null ? new byte[0] : request.toByteArray();
				} catch (RuntimeException e) {
					finish(ERR_ENCODE, null);
					return;
				}
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("guid", guid);
				headers.put("ident", String.valueOf(ident));
				headers.put("test", String.valueOf(isTest));
				headers = PELMELIXContext.addHeaders(headers);
				byte[] answer = outlet.send(cmdId, body, headers, retCode);
				JceStruct result = null;
				if (retCode[0] == ERR_NONE && response != null && answer != null) {
					try {
						response.readFrom(new JceInputStream(answer));
						result = response;
					} catch (RuntimeException e) {
						retCode[0] = ERR_DECODE;
					}
				}
				finish(retCode[0], result);
			}

			private void finish(final int errorCode, final JceStruct result) {
				handler.setState(SharkHandler.STATE_FINISH);
				if (callBack == null) {
					return;
				}
				Runnable call = new Runnable() {
					@Override
					public void run() {
						callBack.onFinish(errorCode, keepValue, 0, requestId, result);
					}
				};
				if (SharkCommonConst.getCallbackRunType(flag) == SharkCommonConst.CALLBACK_RUN_ON_UI) {
					new Handler(Looper.getMainLooper()).post(call);
				} else {
					call.run();
				}
			}
		});
		return new WeakReference<SharkHandler>(handler);
	}

	public void setIsTest(boolean isTest) {
		this.isTest = isTest;
	}

	public void test() {
	}
}
