/*
 * Empty abstract base that groups information fragments under BaseContentFragment.
 */
package com.tencent.gamehelper.ui.information;

import com.tencent.gamehelper.ui.main.BaseContentFragment;

public abstract class BaseInformationFragment extends BaseContentFragment {
}
