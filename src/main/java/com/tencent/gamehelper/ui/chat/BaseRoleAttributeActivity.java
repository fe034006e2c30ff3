/*
 * Abstract activity base that joins BaseActivity with the RoleSelectCallback and JsonCallback
 * interfaces, adding no members.
 */
package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.ui.account.RoleSelectCallback;
import com.tencent.gamehelper.ui.rolecard.JsonCallback;

public abstract class BaseRoleAttributeActivity extends BaseActivity implements RoleSelectCallback,JsonCallback {
}
