package com.cyvadex.supportjar.plugin;

import android.content.Context;

import com.zenvelia.supportjar.plugin.X5ProxyBundle;

/**
 * The launch data the host hands to an X52 plugin: the X5 bundle's key-value store, plus the
 * plugin's own context once ProxyFactory has built it.
 */
public class X52ProxyBundle extends X5ProxyBundle {

	private Context innerContext;

	public void put(String key, Object value) {
		putExtra(key, value);
	}

	/**
	 * Empties the store; the inner context is dropped with it.
	 */
	public void clear() {
		clearExtra();
		innerContext = null;
	}

	public Context getInnerContext() {
		return innerContext;
	}

	public void setInnerContext(Context innerContext) {
		this.innerContext = innerContext;
	}

	/**
	 * A new bundle with the same entries and inner context; the values themselves are shared.
	 */
	@Override
	public X52ProxyBundle clone() {
		X52ProxyBundle copy = new X52ProxyBundle();
		for (String key : keySet()) {
			copy.putExtra(key, get(key));
		}
		copy.innerContext = innerContext;
		return copy;
	}
}
