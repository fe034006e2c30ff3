package com.tencent.gamehelper.ui.information;

import com.tencent.gamehelper.model.InformationBean;

/**
 * Called when an information item is tapped, with that item.
 */
public interface OnInformationClickListener {
    void onInformationClick(InformationBean information);
}
