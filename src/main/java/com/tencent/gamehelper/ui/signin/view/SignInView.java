/*
 * Callback through which a role picker reports the role the user chose.
 */
package com.tencent.gamehelper.ui.signin.view;

import com.tencent.gamehelper.model.Role;

public interface SignInView {

    /**
     * 选择角色后回调
     */
    public void onRoleSelected(Role selectedRole);
}
