/*
 * Hosts an ImageScanFragment in the content frame with the action bar hidden, and hands each key
 * press to that fragment before the default key handling runs.
 */
package com.tencent.gamehelper.ui.selectimage;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class ImageScanActivity extends BaseActivity {


    private ImageScanFragment imageScanFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        if (null != getSupportActionBar()) {
            getSupportActionBar().hide();
        }
        // Kept in a field so that onKeyDown can reach the same fragment instance that was added
        // here.
        imageScanFragment = new ImageScanFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, imageScanFragment)
                .commitAllowingStateLoss();
    }

    //把key监听，放到Activity里面去处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(imageScanFragment!=null){
            imageScanFragment.handleKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
