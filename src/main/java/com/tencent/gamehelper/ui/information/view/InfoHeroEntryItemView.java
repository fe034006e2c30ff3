/*
 * Shows a hero entry card in the information feed, driven by a JSON object stored in the bean's
 * f_param. setItem reads the title, description and icon URL from it and wires the entry button to
 * itemClickListener. A tap on the entry makes onItemClick parse the same JSON again into a Bundle
 * holding the URL, hero id and optional button parameter. That Bundle and the current game go to
 * openHeroPage, which opens a web view when a URL is present and otherwise dispatches the button
 * action through ActionRouter.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.webview.DownloadConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoHeroEntryItemView extends InfoItemView {
    @InjectView(R.id.tv_title)
    private TextView titleText;
    @InjectView(R.id.tv_desc)
    private TextView descText;
    @InjectView(R.id.iv_icon)
    private ImageView iconImage;
    @InjectView(R.id.tv_entry)
    private TextView entryButton;

    public InfoHeroEntryItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hero_detail_entry;
    }

    @Override
    protected int getTitleViewId() {
        return 0;
    }

    @Override
    public void setData(InformationListState data) {
        super.setData(data);
        // Views are injected after super.setData, so setItem must follow setData.
        ViewInjector.from(this).inject();
    }

    @Override
    public void setItem(InfoItemModel item) {
        super.setItem(item);
        InformationBean bean = item.information;
        try {
            // Missing keys give empty strings through optString. Malformed JSON is only logged,
            // leaving the previous texts in place and the button without a listener set here.
            JSONObject json = new JSONObject(bean.f_param);
            titleText.setText(json.optString("heroTitle"));
            descText.setText(json.optString("heroView"));
            entryButton.setOnClickListener(this.itemClickListener);
            ImageLoader.getInstance().displayImage(json.optString("heroIcon"), iconImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onItemClick(View v) {
        switch (v.getId()) {
            case R.id.tv_entry:
                InformationBean bean = infoItem.information;
                try {
                    // Parsing again at click time means the bundle reflects f_param as it is when
                    // tapped; optInt gives 0 for a missing heroId.
                    JSONObject json = new JSONObject(bean.f_param);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", json.optString("heroUrl"));
                    bundle.putInt("heroId", json.optInt("heroId"));
                    if (json.has("param")) {
                        String param = json.optString("param");
                        // "button" is stored only when non-empty, so openHeroPage sees null for it
                        // otherwise.
                        if (!TextUtils.isEmpty(param)) {
                            bundle.putString("button", param);
                        }
                    }
                    GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
                    openHeroPage(context, item, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 打开英雄页面
     */
    public static void openHeroPage(Context context, GameItem gameItem, Bundle bundle) {
        // A missing context, bundle or game makes the call do nothing.
        if (context == null || bundle == null || gameItem == null) {
            return;
        }
        String button = bundle.getString("button");
        String url = bundle.getString("url");
        // The URL takes precedence: the button action runs only when the URL is empty. With both
        // present the web view opens. With neither, nothing happens.
        if (!TextUtils.isEmpty(button) && TextUtils.isEmpty(url)) {
            ButtonInfo buttonInfo = new ButtonInfo(button);
            ActionRouter.dispatch(context, gameItem, buttonInfo);
        } else if (!TextUtils.isEmpty(url)) {
            DownloadConfig downloadConfig = new DownloadConfig();
            downloadConfig.context = context;
            downloadConfig.url = bundle.getString("url");
            // The web view gets the current game's id and has both isBack and needAddParam
            // enabled.
            downloadConfig.gameId = gameItem.f_gameId;
            downloadConfig.isBack = true;
            downloadConfig.needAddParam = true;
            LoginUtil.openWebView(downloadConfig);
        }
    }
}
