package com.tencent.gamehelper.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.utils.ClickLimiter;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.webview.WebViewActivity;

/**
 * 关于页
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        // Reported after the views are set up, once per onCreate, so a recreated activity reports
        // again.
        GameStatReporter.reportBattle20301();
    }

    private void initViews(){
        String version = DeviceInfo.getInstance().getVersionName();
        TextView tv_version = (TextView) findViewById(R.id.tgt_about_tv_version);
        // getVersionName never returns null, so a name such as "1.2.3" shows as "V1.2.3". An
        // unreadable name shows as "V" or "Vnull".
        tv_version.setText("V" + version);
        setTitle(getString(R.string.about));
        TextView tv_copy_right = (TextView) findViewById(R.id.tgt_about_copyright);
        tv_copy_right.setText(ViewUtils.getCopyright(true));

        //服务协议
        View tv_protocal = findViewById(R.id.tgt_about_tv_protocal);
        // The activity itself is the listener, and onClick dispatches on the view id.
        tv_protocal.setOnClickListener(this);

        // 连续点击logo 5次（3秒内）显示版本调试信息
        new ClickLimiter().setMultiClickListener(findViewById(R.id.tgt_about_logo), 5, 3000, new Callback() {
            @Override
            public void callback(Object... values) {
                // Any Throwable while reading the debug values is swallowed, so the logo taps can
                // never crash the screen; in that case no toast appears.
                try {
                    int versionCode = DeviceInfo.getInstance().getVersionCode();
                    String msg = "VersionCode : " + versionCode + "  TinKerId : " + MainApplication.getTinkerId() +
                    ", channel;" + PushManager.getInstance().getChannelId();
                    showToast(msg);
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tgt_about_tv_protocal://服务条款
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("key_webview_title", getString(R.string.about_protocal_title));
                // Only game ids 10002 and 10012 get their own terms URL resource. Every other id,
                // including an unset one, falls back to the default terms URL.
                if(GlobalConfig.gameId == 10002){
                    intent.putExtra("open_url", getString(R.string.about_wuxia_protocal_url));
                }else if(GlobalConfig.gameId == 10012){
                    intent.putExtra("open_url", getString(R.string.about_nizhan_protocal_url));
                }else{
                    intent.putExtra("open_url",getString(R.string.about_protocal_url));
                }
                // The title and URL travel as intent extras under the keys "key_webview_title" and
                // "open_url".
                startActivity(intent);
                break;
        }
    }
}
