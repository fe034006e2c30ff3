package com.tencent.gamehelper.ui.chat.pkg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;

/**
 * The red packet terms (open_url), shown before the first packet. Agreeing opens the send screen
 * of the chat type (key_chat_type 0 single, 1 group) with the same extras; the send screen then
 * hands its result back by the ACTION_PKG_SEND_SUCCESS_BY_LICENSE broadcast.
 */
public class PkgLicenseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_license);
        setTitle("红包条款");
        WebView webView = (WebView) findViewById(R.id.pkg_license_web);
        String url = getIntent().getStringExtra("open_url");
        if (url != null) {
            webView.loadUrl(url);
        }
        findViewById(R.id.pkg_license_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pkg_license_agree) {
            GlobalPreferences.getInstance().putBoolean("PKG_LICENSE_ALREADY_READ", true);
            Intent intent = new Intent(getIntent());
            intent.setClass(this, getIntent().getIntExtra("key_chat_type", 0) == 1 ? PkgGroupActivity.class : PkgSingleActivity.class);
            intent.putExtra("PKG_ENTER_FROM_LICENSE", true);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }
    }
}
