/*
 * Hosts one profile-editing page, chosen by the launching intent: "type" 1 builds the name editor,
 * 2 builds the sex editor, and any other value leaves the container empty. The title-bar function
 * button is relabeled as save and forwards clicks to the current fragment's save(). That fragment
 * decides whether to send an update or simply close the activity.
 */
package com.tencent.gamehelper.ui.personhomepage.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class EditActivity extends BaseActivity implements View.OnClickListener {

    private BaseEditFragment currentFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_editor);

        // BaseActivity saves no state, so a recreated editor has no fragment and adds it again.
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitle(title);
        if (getFunctionView() != null) {
            getFunctionView().setVisibility(View.VISIBLE);
            getFunctionView().setOnClickListener(this);
            getFunctionView().setText(getResources().getString(R.string.private_save));
        }
        // A missing extra defaults to 0, which matches no case, so currentFragment stays null.
        // Both the add below and the save click are then skipped.
        int type = intent.getIntExtra("type", 0);
        switch (type) {
            case 1:
                currentFragment = new EditNameFragment();
                break;
            case 2:
                currentFragment = new EditSexFragment();
                break;
        }

        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, currentFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the function button is handled; with no fragment chosen, tapping it does
            // nothing and the page stays open.
            case R.id.funcation:
                if (currentFragment != null) {
                    currentFragment.save();
                }
                break;
        }
    }
}
