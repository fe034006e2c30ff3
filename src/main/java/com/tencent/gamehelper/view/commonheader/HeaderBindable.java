/*
 * Implemented by header parts that fill themselves from a role.
 */
package com.tencent.gamehelper.view.commonheader;

import android.content.Context;

import com.tencent.gamehelper.entity.RoleInfo;

public interface HeaderBindable {

    void bind(Context context, RoleInfo roleInfo);
}
