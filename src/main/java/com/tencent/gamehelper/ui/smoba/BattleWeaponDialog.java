/*
 * Shows a web page in a full-width dialog. The constructor inflates the layout, opens a loading
 * dialog and configures the web view. setUrl only stores an address, which is loaded when the
 * dialog is shown. The loading dialog closes when a page finishes or the dialog is dismissed, and
 * dismissal also detaches and destroys the web view.
 */
package com.tencent.gamehelper.ui.smoba;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.view.LoadingDialog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BattleWeaponDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    /**
     * Stops loading and detaches the web view from its parent before destroying it. Any Throwable
     * is swallowed so dismissal always completes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (null != webView) {
                webView.stopLoading();
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (null != parent) {
                    parent.removeView(webView);
                }

                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Throwable e) {

        }
    }

    private Activity activity;

    private WebView webView;
    private LoadingDialog loadingDialog;

    public BattleWeaponDialog(Activity activity) {
        super(activity, R.style.smoba_dialog);
        this.activity = activity;

        // initViews looks up views inside this layout, so the layout must be set first.
        setContentView(R.layout.dialog_weapon_show);
        initViews();
        initExtra();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setTips("正在加载...");
        // The loading dialog opens at construction, before any URL is known. It closes when a page
        // finishes loading or when this dialog is dismissed.
        loadingDialog.show();



        webView = (WebView) findViewById(R.id.tgt_id_webview);
        // These three JavaScript interface names are removed before JavaScript is enabled below.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        findViewById(R.id.tipClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The dialog listens to its own show and dismiss events; onShow triggers the load.
        setOnDismissListener(this);
        setOnShowListener(this);

        WebSettings settings = webView.getSettings();
        // no cache
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        String ua = settings.getUserAgentString();
        // Appends "/GameHelper" to the default user agent.
        settings.setUserAgentString(ua + "/" + "GameHelper");
        webView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Widens the dialog window to the full screen width.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
    }

    private void initExtra() {
    }

    private String url = null;

    /**
     * Must be called before show(), since only onShow reads the URL. A null or empty URL loads
     * nothing and leaves the loading dialog open.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (!TextUtils.isEmpty(url)) {
            try {
            webView.loadUrl(url);
            } catch (Throwable e) {

            }
        }
    }
}
