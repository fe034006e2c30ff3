/*
 * Contract for screen adapters: take a presenter and refresh on resume.
 */
package com.raltara.ui.view;

import android.content.Context;

import pelmelix.wifi.impl.Presenter;

public interface IAdapter {

	void registerPresenter(Presenter presenter);

	void onResume(Context context);
}
