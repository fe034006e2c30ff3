/*
 * Lazily creates one adapter per kind code 0 to 6 and caches it in a static array. Later
 * createAdapter calls with the same code return the cached instance and ignore the context they
 * pass. onResume forwards the new context to every adapter created so far. Codes outside 0 to 6
 * return null and create nothing.
 */
package com.raltara.ui.view;

import android.content.Context;

import com.raltara.ui.view.connectionview.WifiConnectionAdapter;
import com.raltara.ui.view.hint.WifiBannerAdapter;
import com.raltara.ui.view.hint.WifiNoneAdapter;
import com.raltara.ui.view.hint.WifiSwitchAdapter;
import com.raltara.ui.view.hint.WifiToastAdapter;
import com.raltara.ui.view.hint.WifiWaitingAdapter;
import com.raltara.ui.view.listview.WifiPinnedHeaderAdapter;

public class AdapterFactory {
	public final static int CONNECTION = 0;
	public final static int LIST = 1;
	public final static int NO_WIFI = 2;
	public final static int WAITING = 3;
	public final static int BANNER = 4;
	public final static int TOAST = 5;
	public final static int SWITCH = 6;

	/**
	 * The index is the kind code, so the length of 7 must cover CONNECTION through SWITCH.
	 */
	private static IAdapter[] adapters = new IAdapter[7];

	public static IAdapter createAdapter(Context context, int adapter) {
		if (adapter >= CONNECTION && adapter < 7) {
			// A cached adapter is returned as is, even when this call passes a different context.
			if (adapters[adapter] != null)
				return adapters[adapter];
			switch (adapter) {
			case CONNECTION:
				adapters[adapter] = new WifiConnectionAdapter(context);
				break;
			case LIST:
				adapters[adapter] = new WifiPinnedHeaderAdapter(context);
				break;
			case NO_WIFI:
				adapters[adapter] = new WifiNoneAdapter(context);
				break;
			case WAITING:
				adapters[adapter] = new WifiWaitingAdapter(context);
				break;
			case BANNER:
				adapters[adapter] = new WifiBannerAdapter(context);
				break;
			case TOAST:
				adapters[adapter] = new WifiToastAdapter(context);
				break;
			case SWITCH:
				adapters[adapter] = new WifiSwitchAdapter(context);
				break;
			default:
				break;
			}
			return adapters[adapter];
		}
		return null;
	}

	public static void onResume(Context context) {
		// Slots for kinds that were never requested stay null and are skipped.
		for (IAdapter adapter : adapters) {
			if (adapter != null) {
				adapter.onResume(context);
			}
		}
	}
}
