package com.tencent.gamehelper.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

/**
 * Screen for one web page: hosts a WebViewFragment, which reads the page, title, game and the
 * other options from this activity's intent ("open_url", "key_open_url_with_role",
 * "key_webview_title", "game_ID", ...). The fragment has its own tool bar, so the base one is
 * hidden. Back goes back in the page's history first.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * What the page gets from its screen.
     */
    public interface PageListener {
        /**
         * @return true when the page used the back press itself
         */
        boolean interceptBackPress();
    }

    private PageListener pageListener;

    /**
     * Opens the URL as a plain page; FLAG_ACTIVITY_NEW_TASK lets any context start it.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("open_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideInternalActionBar();
        setContentView(R.layout.activity_content);
        WebViewFragment fragment = new WebViewFragment();
        pageListener = fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (pageListener != null && pageListener.interceptBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
