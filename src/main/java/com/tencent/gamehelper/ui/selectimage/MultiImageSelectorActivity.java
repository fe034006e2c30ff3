/*
 * Starts a MultiImageSelectorFragment in the content frame, passing it the selection options read
 * from the launching intent. Each option is copied under the same key into the fragment's
 * arguments, and a missing extra takes the default given here, such as a limit of 9, three grid
 * columns and the camera shown. The fragment reads these arguments, so the keys on both sides must
 * match.
 */
package com.tencent.gamehelper.ui.selectimage;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class MultiImageSelectorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        setTitle("选择图片");

        Intent intent = getIntent();
        // Every value has a default so the activity still starts when the caller sets only some
        // extras.
        int selectMode = intent.getIntExtra("EXTRA_SELECT_MODE", 1);
        int selectCount = intent.getIntExtra("EXTRA_SELECT_COUNT", 9);
        boolean showCamera = intent.getBooleanExtra("EXTRA_SHOW_CAMERA", true);
        int gridColumnSize = intent.getIntExtra("EXTRA_GRIDVIEW_COLUMN", 3);
        int gridViewSizeType = intent.getIntExtra("EXTRA_GRIDVIEW_NORMAL_TYPE", 1);
        int singleCategoryId = intent.getIntExtra("EXTRA_SINGLE_CATEGORY", 0);
        // This string has no default and stays null when the extra is absent.
        String categoryTitle = intent.getStringExtra("EXTRA_CATEGORY_PATH");
        boolean showTime = intent.getBooleanExtra("EXTRA_SHOW_TIME", false);
        boolean showPreview = intent.getBooleanExtra("EXTRA_SHOW_PREVIEW", true);
        boolean isDirectSelectMode = intent.getBooleanExtra("EXTRA_IS_DIRECT_SELECT_MODE", false);

        // A new fragment is added on every create, with the intent's options: BaseActivity saves no
        // state, so none is restored after a recreation.
        MultiImageSelectorFragment fragment = new MultiImageSelectorFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SELECT_MODE", selectMode);
        bundle.putInt("EXTRA_SELECT_COUNT", selectCount);
        bundle.putBoolean("EXTRA_SHOW_CAMERA", showCamera);
        bundle.putInt("EXTRA_GRIDVIEW_COLUMN", gridColumnSize);
        bundle.putInt("EXTRA_GRIDVIEW_NORMAL_TYPE", gridViewSizeType);
        bundle.putInt("EXTRA_SINGLE_CATEGORY", singleCategoryId);
        bundle.putString("EXTRA_CATEGORY_PATH", categoryTitle);
        bundle.putBoolean("EXTRA_SHOW_TIME", showTime);
        bundle.putBoolean("EXTRA_SHOW_PREVIEW", showPreview);
        bundle.putBoolean("EXTRA_IS_DIRECT_SELECT_MODE", isDirectSelectMode);

        fragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw if state was already saved, but the add can then
        // be lost on a later restore.
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitAllowingStateLoss();
    }
}
