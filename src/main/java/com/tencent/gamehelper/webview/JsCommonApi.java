/*
 * Exposes methods that pages in a WebView call from JavaScript to preview images, run button
 * actions, open tag and column screens and subscribe to a column. Every bridge method first checks
 * the WebView's current URL with isNormalInjection and returns without effect when that check
 * fails. Methods that start screens use the activity in the holder passed to initWrapper.
 * previewImages and rssColumn use the context and handler from PushManager instead. Results reach
 * the page through a javascript: URL and the rest of the app through EventCenter events.
 */
package com.tencent.gamehelper.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SubInfoColumnScene;
import com.tencent.gamehelper.ui.information.ColumnInfoDetailActivity;
import com.tencent.gamehelper.ui.information.InfoActivity;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsCommonApi {
    private WebView mWebView;
    private ActivityHolder mWrapper;

    /**
     * The WebView is kept to read the calling page's URL for the origin check and to run page
     * callbacks.
     */
    public JsCommonApi(WebView webView) {
        this.mWebView = webView;
    }

    /**
     * openButton, openInformationTags and enterColumn do nothing until this has been given a
     * holder with a non-null activity.
     */
    public void initWrapper(ActivityHolder activityHolder) {
        this.mWrapper = activityHolder;
    }

    /**
     * images is a JSON array of objects with thumb and origin keys, and index picks the image
     * shown first. A negative index or an empty string shows an error toast, and malformed JSON is
     * only printed.
     */
    @JavascriptInterface
    public void previewImages(final int index, String images) {
        if (!isNormalInjection()) {
            return;
        }
        final Context context = PushManager.getInstance().getContext();
        if (index < 0 || TextUtils.isEmpty(images)) {
            TGTToast.showToast(context, "参数错误", Toast.LENGTH_SHORT);
            return;
        }
        try {
            final ArrayList<ImgUri> imgUris = new ArrayList<>();
            JSONArray imageArray = new JSONArray(images);
            for (int i = 0; i < imageArray.length(); i++) {
                JSONObject image = imageArray.getJSONObject(i);
                // Each entry's id is its position ("0", "1", ...), and a missing thumb or origin
                // becomes an empty string through optString.
                imgUris.add(new ImgUri("" + i, image.optString("thumb"), image.optString("origin"), 0));
            }
            // An empty array launches nothing. The launch is posted through PushManager's handler,
            // and if there is no handler the preview is skipped.
            if (imgUris.size() > 0) {
                Handler handler = PushManager.getInstance().getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            HeadPagerActivity.launchImg(context, index, false, imgUris);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * buttonJson is parsed into a ButtonInfo and routed against the current game. With no activity
     * or no current game nothing happens, and any exception, including bad JSON, shows an error
     * toast.
     */
    @JavascriptInterface
    public void openButton(String buttonJson) {
        if (isNormalInjection()) {
            try {
                GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                if (!(this.mWrapper == null || this.mWrapper.activity == null)) {
                    if (currentGameInfo != null) {
                        ActionRouter.dispatch(this.mWrapper.activity, currentGameInfo, new ButtonInfo(new JSONObject(buttonJson)));
                    }
                }
            } catch (Exception e) {
                TGTToast.showToast("参数错误");
            }
        }
    }

    /**
     * Posts ON_CLOSE_INFORMATION_TAGS first, then opens a new InfoActivity in tag mode with the
     * three values packed into one tagParam JSON string.
     */
    @JavascriptInterface
    public void openInformationTags(String infoId, String tagId, String tagName) {
        if (isNormalInjection()) {
            if (!(this.mWrapper == null || this.mWrapper.activity == null)) {
                EventCenter.getInstance().postEvent(EventId.ON_CLOSE_INFORMATION_TAGS, null);
                Intent intent = new Intent(this.mWrapper.activity, InfoActivity.class);
                intent.putExtra("KEY_INFORMATION_TAGS", true);
                JSONObject tagParam = new JSONObject();
                try {
                    tagParam.put("tagId", tagId);
                    tagParam.put("tagName", tagName);
                    tagParam.put("iInfoId", infoId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("tagParam", tagParam.toString());
                this.mWrapper.activity.startActivity(intent);
            }
        }
    }

    /**
     * columnJson must carry columnId and may name a page function in callback. The request goes
     * through SceneCenter; only errType 0 with errCode 0 runs the success path, and failures are
     * silent.
     */
    @JavascriptInterface
    public void rssColumn(String columnJson) {
        if (isNormalInjection()) {
            try {
                final JSONObject column = new JSONObject(columnJson);
                final long columnId = StringUtils.getJsonLong(column, "columnId");
                SubInfoColumnScene subInfoColumnScene = new SubInfoColumnScene(columnId, 1);
                subInfoColumnScene.setListener(new OnNetEndListener() {
                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseObject, Object data) {
                        if (errType == 0 && errCode == 0) {
                            // The success path calls the page callback, so callback "onSub" loads
                            // javascript:onSub(). It then posts ON_COLUMNINFO_CHANGE with the
                            // column marked subscribed and shows a centered custom toast.
                            PushManager.getInstance().getHandler().post(new Runnable() {
                                public void run() {
                                    JsCommonApi.this.mWebView.loadUrl("javascript:" + column.optString("callback") + "()");
                                    ColumnInfo columnInfo = new ColumnInfo();
                                    columnInfo.f_columnId = columnId;
                                    columnInfo.f_isSubscribed = true;
                                    EventCenter.getInstance().postEvent(EventId.ON_COLUMNINFO_CHANGE, columnInfo);
                                    Context context = PushManager.getInstance().getContext();
                                    Toast toast = new Toast(context);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    View toastView = LayoutInflater.from(context).inflate(R.layout.column_toast_layout, null);
                                    ((TextView) toastView.findViewById(R.id.text)).setText("订阅成功!");
                                    ImageView imageView = (ImageView) toastView.findViewById(R.id.icon);
                                    imageView.setVisibility(View.VISIBLE);
                                    SkinThemeManager.getInstance().addSkinAttr(imageView, new int[]{141}, SkinSupportType.Src);
                                    toast.setView(toastView);
                                    toast.show();
                                }
                            });
                        }
                    }
                });
                SceneCenter.getInstance().send(subInfoColumnScene);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void enterColumn(String columnJson) {
        if (isNormalInjection()) {
            if (!(this.mWrapper == null || this.mWrapper.activity == null)) {
                try {
                    JSONObject column = new JSONObject(columnJson);
                    GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                    // The game id is 0 when no game is current, and the column counts as
                    // subscribed only when isSub equals 1.
                    ColumnInfo columnInfo = ColumnInfo.parseColumnInfo(column, currentGameInfo != null ? currentGameInfo.f_gameId : 0, column.optInt("isSub") == 1, 0);
                    // The id parsed by parseColumnInfo is replaced with the columnId read through
                    // getJsonLong.
                    columnInfo.f_columnId = StringUtils.getJsonLong(column, "columnId");
                    Intent intent = new Intent(this.mWrapper.activity, ColumnInfoDetailActivity.class);
                    intent.putExtra("columninfo", columnInfo);
                    EventCenter.getInstance().postEvent(EventId.ON_CLOSE_COLUMN_INFO_DETAIL, columnInfo);
                    this.mWrapper.activity.startActivity(intent);
                    // The subscribe and unsubscribe callback names are stored globally, replacing
                    // any stored by an earlier call; absent keys store empty strings.
                    GlobalPreferences.getInstance().putString("KEY_RSS_COLUMN_CALLBACK", column.optString("callbackRss"));
                    GlobalPreferences.getInstance().putString("KEY_UNRSS_COLUMN_CALLBACK", column.optString("callbackUnRss"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Only blank pages, qq.com hosts and local files may call into this bridge.
    private boolean isNormalInjection() {
        if (this.mWebView != null) {
            String url = this.mWebView.getUrl();
            if (TextUtils.equals(url, "about:blank")) {
                return true;
            }
            try {
                if (new URL(url).getHost().toLowerCase().endsWith(".qq.com")) {
                    return true;
                }
                // A file URL has an empty host, so it gets past the host test to here. A null or
                // unparsable URL throws in the URL constructor, which is caught, and the method
                // ends in false.
                if (url.toLowerCase().startsWith("file://")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
