package com.tencent.gamehelper.ui.auxiliary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

/**
 * Guides the user through the system permissions of the auxiliary features; hosts
 * PermissionSettingGuidActivityFragment. Finishes with RESULT_OK.
 */
public class PermissionSettingGuidActivity extends BaseActivity {

    public static void startForResult(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, PermissionSettingGuidActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_setting_guid);
        setTitle("权限设置");
        setResult(RESULT_OK);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PermissionSettingGuidActivityFragment()).commit();
        }
    }
}
