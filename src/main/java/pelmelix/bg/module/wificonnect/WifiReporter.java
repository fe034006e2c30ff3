/*
 * Keeps a bounded list of report items serialized in a file under the app's files directory and
 * uploads it. addItem reads the whole list, appends an item and rewrites the file. reportItems
 * reads the list, sends each item with sendShark one at a time, drops items whose send finished
 * with error code 0, and writes the rest back. Both lock on the singleton, so an instance must
 * first be created through getInstance with a non-null context. A null or empty list deletes the
 * file instead of writing it.
 */
package pelmelix.bg.module.wificonnect;

import android.content.Context;

import com.qq.taf.jce.JceStruct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

import tmsdkobf.LogUtil;
import tmsdkobf.SharkCallback;
import tmsdkobf.SharkDispatcher;
import tmsdkobf.SharkHelper;
import tmsdkobf.SharkRequest;

public class WifiReporter {
	private final String TAG = "WifiConnectManager-WifiReporter";
	/**
	 * Static and set by the constructor, so it follows the context passed to the first getInstance
	 * call.
	 */
	private static String storePath = null;
	private static WifiReporter instance = null;

	private WifiReporter(Context context) {
		storePath = context.getFilesDir().getAbsolutePath() + "/pelmelix.dat";
	}

	@SuppressWarnings({ "unchecked", "resource" })
	private ArrayList<WifiReportItem> readItems() {
		LogUtil.info(TAG, "getItems:" + storePath);
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(storePath);
			ObjectInputStream iin = new ObjectInputStream(fin);
			ArrayList<WifiReportItem> list = (ArrayList<WifiReportItem>) iin.readObject();
			iin.close();
			return list;
		} catch (FileNotFoundException e) {
			LogUtil.error(TAG, "getItems FileNotFoundException");
		} catch (IOException e) {
			LogUtil.error(TAG, "getItems IOException");
		} catch (ClassNotFoundException e) {
			LogUtil.error(TAG, "getItems ClassNotFoundException");
		} finally {
			closeQuietly(fin);
		}

		return null;
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Deleting the file on an empty list makes the next readItems return null.
	 */
	private void writeItems(List<WifiReportItem> list) {
		if (null != list && list.size() >= 1) {
			FileOutputStream fout = null;
			try {
				File file = new File(storePath);
				if (!file.exists())
					file.createNewFile();
				fout = new FileOutputStream(file);
				ObjectOutputStream out = new ObjectOutputStream(fout);
				LogUtil.info(TAG, "wirte size:" + list.size());
				out.writeObject(list);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				LogUtil.error(TAG, "addItems FileNotFoundException");
			} catch (IOException e) {
				LogUtil.error(TAG, "addItems IOException");
			} finally {
				closeQuietly(fout);
			}
		} else {
			LogUtil.debug(TAG, "when got here maybe all items succeed,clear all");
			new File(storePath).delete();
		}
	}

	/**
	 * The first non-null context wins and later contexts are ignored; with no instance yet, a null
	 * context gives null.
	 */
	public static WifiReporter getInstance(Context context) {
		if (instance != null)
			return instance;
		if (context == null)
			return null;
		instance = new WifiReporter(context);
		return instance;
	}

	public void addItem(WifiReportItem item) {
		LogUtil.info(TAG, "WifiReporter--addItem:[" + item.toString() + "]");
		// Holding the lock makes this read-append-write one step with respect to reportItems.
		synchronized (instance) {
			List<WifiReportItem> list = readItems();
			if (list == null) {
				list = new ArrayList();
				LogUtil.info(TAG, "addItems oldlist is null");
			}
			LogUtil.info(TAG, "addItems:" + storePath + " oldlist size:" + list.size());
			// Trimming happens only once the list holds more than 50 items, so it levels off at
			// 51: 51 items drop to 50 and then grow back to 51.
			if (list.size() > 50) {
				list.remove(0);
			}
			list.add(item);
			writeItems(list);
		}
		LogUtil.info(TAG, "WifiReporter--addItem:over");
	}

	public void reportItems() {
		LogUtil.info(TAG, "report");
		synchronized (instance) {
			try {
				List<WifiReportItem> list = readItems();
				if ((list == null) || (list.size() <= 0)) {
					LogUtil.info(TAG, "no data");
					return;
				}
				SharkDispatcher sharkDispatcher = SharkHelper.getSharkDispatcher();
				if ((sharkDispatcher != null) && (list != null) && (list.size() > 0)) {
					LogUtil.info(TAG, "report size=" + list.size());
					Iterator<WifiReportItem> iterator = list.iterator();

					// One permit: it is taken before each send and given back by the callback, so
					// the main thread waits for each request to finish before the next.
					final Semaphore semaphore = new Semaphore(1);
					while (iterator.hasNext()) {
						WifiReportItem item = iterator.next();
						// A final alias lets the callback remove the current item; the main thread
						// is blocked at that moment, so iteration is not disturbed.
						final Iterator<WifiReportItem> iteratortemp = iterator;

						SharkRequest sharkRequest = null;
						if ((item instanceof ConnectReportItem)) {
							sharkRequest = ((ConnectReportItem) item).buildRequest();
						} else if ((item instanceof ScanReportItem)) {
							sharkRequest = ((ScanReportItem) item).buildRequest();
						} else if ((item instanceof CheckReportItem)) {
							sharkRequest = ((CheckReportItem) item).buildRequest();
						} else if ((item instanceof FreeWifiReportItem)) {
							sharkRequest = ((FreeWifiReportItem) item).buildRequest();
						} else {
							sharkRequest = item.buildRequest();
						}
						if (sharkRequest == null) {
							// Items with no request are skipped but stay in the list and in the
							// file.
							continue;
						}
						LogUtil.info(TAG, "[shark wifi]:" + sharkRequest.content + item.toString());
						try {
							semaphore.acquire();
							LogUtil.debug(TAG, "semp acquired " + semaphore.availablePermits());
							sharkDispatcher.sendShark(3122, sharkRequest, null, 0, new SharkCallback() {
								@Override
								public void onFinish(int seqNo, int cmdID, int errorCode, int longConnRetCode, JceStruct response) {
									LogUtil.debug(TAG, "notifyUploadWifiInfo onFinish retCode:" + errorCode);

									// Only a send that finished with code 0 removes its item;
									// failed items stay for the next call.
									if (errorCode == 0) {
										iteratortemp.remove();
									}
									semaphore.release();
									LogUtil.debug(TAG, "semp released in callback " + semaphore.availablePermits());
								}
							});
							LogUtil.debug(TAG, "semp main before acquire " + semaphore.availablePermits());
							// blocks until the callback has released the permit
							semaphore.acquire();
							semaphore.release();
							LogUtil.debug(TAG, "after remove arrConnectWifi size:" + list.size());
							LogUtil.info(TAG, "[shark wifi over]:" + sharkRequest.content + item.toString());
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							// Returns without writing the list back, so the file still holds the
							// items sent in this run.
							return;
						}
					}

					// Saves the items that were not confirmed; if every item was removed, the file
					// is deleted.
					writeItems(list);
				}
			} catch (Throwable e) {
				// Any error is logged; the file is rewritten only if writeItems had already run.
				LogUtil.error(TAG, "error:" + e);
			}
		}
		LogUtil.info(TAG, "over");
	}
}
