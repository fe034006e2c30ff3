package com.tencent.gamehelper.ui.information;

import com.tencent.gamehelper.model.InformationBean;

/**
 * Called when the user cancels the favorite of an information item, with that item.
 */
public interface OnInformationClickListener {
    void onInformationClick(InformationBean information);
}
