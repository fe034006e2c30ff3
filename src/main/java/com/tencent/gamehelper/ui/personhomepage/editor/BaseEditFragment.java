/*
 * Base for editor pages whose save() the hosting activity calls when the user taps the title-bar
 * save button.
 */
package com.tencent.gamehelper.ui.personhomepage.editor;

import com.tencent.gamehelper.BaseFragment;

public abstract class BaseEditFragment extends BaseFragment {

    protected abstract void save();

}
