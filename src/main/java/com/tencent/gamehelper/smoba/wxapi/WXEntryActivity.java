/*
 * Activity that does no work of its own: its onCreate only calls the shared BaseWXEntryActivity
 * implementation.
 */
package com.tencent.gamehelper.smoba.wxapi;

import android.os.Bundle;

import com.tencent.gamehelper.wxapi.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
