/*
 * Shows one web page inside a fragment, loaded either as a plain URL or as a role URL that gets
 * the current account's identifiers added, and it can serve that page from an offline zip package
 * that it versions and downloads. onContentRefresh resets every per-page field and reads its
 * settings from the fragment arguments, the game's menu button or the activity intent; prepareUrl
 * and then initPage choose what to load. The offline path runs from requestCacheVersion through
 * messages to uiHandler and ends in loadLocalFile or loadFallbackUrl. Fields such as mode,
 * roleUrl, openUrl, boundRole, cacheMode, folder and startPage are shared by these steps and by
 * the LocalInterface bridge, so they must be filled before initPage runs. The bridge is registered
 * under the name GameHelper, and it answers the page by loading javascript: URLs into the same
 * WebView.
 */
package com.tencent.gamehelper.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.collection.ActivityHelper;
import com.tencent.common.collection.DirManager;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AddCollectionScene;
import com.tencent.gamehelper.netscene.AddLocationNetScene;
import com.tencent.gamehelper.netscene.AddUrlScene;
import com.tencent.gamehelper.netscene.BatchTokenScene;
import com.tencent.gamehelper.netscene.ButtonCacheScene;
import com.tencent.gamehelper.netscene.CheckDeliveredScene;
import com.tencent.gamehelper.netscene.ContactInfoRequest;
import com.tencent.gamehelper.netscene.CreateOrderScene;
import com.tencent.gamehelper.netscene.DelCollectionScene;
import com.tencent.gamehelper.netscene.GetUrlCommentInfoNetScene;
import com.tencent.gamehelper.netscene.InCollectionScene;
import com.tencent.gamehelper.netscene.JsEncryptScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetMobaAssistsScene;
import com.tencent.gamehelper.pay.MidasPayManager;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryTimeHelper;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.RoleAttributeActivity;
import com.tencent.gamehelper.ui.comment.CommentInfo;
import com.tencent.gamehelper.ui.comment.CommentPanel;
import com.tencent.gamehelper.ui.comment.CommentView;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.information.PopupWindowHelper;
import com.tencent.gamehelper.ui.information.ScaleImageActivity;
import com.tencent.gamehelper.ui.league.LeagueContentFragment;
import com.tencent.gamehelper.ui.login.WtloginManager;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.ui.rolecard.RoleCardActivity;
import com.tencent.gamehelper.ui.share.ShareManager;
import com.tencent.gamehelper.ui.skin.Direction;
import com.tencent.gamehelper.ui.smoba.BattleDetailActivity;
import com.tencent.gamehelper.upload.BangbangImageUploader;
import com.tencent.gamehelper.upload.UploadCallback;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.LocationHelper;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.ResultListener;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.SelectPictureDialog;
import com.tencent.gamehelper.view.ShareDialog;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.honor_img.AuxiliaryAdapter;
import com.tencent.honor_img.AuxiliaryStatus;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.tools.ErrMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends LeagueContentFragment implements EventListener, WebViewActivity.PageListener {
    /**
     * Page modes. MODE_PLAIN loads openUrl and MODE_ROLE loads roleUrl with the current role's
     * identifiers added. onContentRefresh sets mode to 0 before reading its settings, so a source
     * that sets neither mode leaves the page in neither, and initPage then loads nothing.
     */
    public static int MODE_PLAIN = 10001;
    public static int MODE_ROLE = 10003;
    /**
     * App id given as both source and target to the wtlogin ticket calls in refreshTicket.
     */
    private static final long WTLOGIN_APP_ID = 0L;
    /**
     * Maps an application package name to the watermark drawable drawn under page captures. When
     * the running package is missing from the map, captureWebViewBitmap uses the entry for the
     * first package instead.
     */
    private static Map<String, Integer> watermarkRes = new HashMap<>();
    /**
     * Id of the information article shown. It is positive only when the page was opened with
     * KEY_WEBVIEW_FROM_INFORMATION and an infoId extra, and it decides whether the more menu
     * offers the collect entry.
     */
    private long infoId;
    private View loadingView;
    /**
     * Offline package version from the server reply in requestCacheVersion; uiHandler compares it
     * with localCacheVersion to decide whether to download.
     */
    private int cacheVersion;
    /**
     * Path of the entry page inside the offline folder, which may carry a query string;
     * isLocalPageCached cuts the query off before it checks the file.
     */
    private String startPage;
    /**
     * Download address of the offline package, taken from the same reply as cacheVersion.
     */
    private String cacheFileUrl;
    private String localFilePath;
    /**
     * 0 loads the page from the network; any other value sends initPage and loadCurrentUrl down
     * the offline package path. onContentRefresh does not reset it.
     */
    private int cacheMode;
    /**
     * Version stored in GlobalPreferences under the folder name; it is set to 0 after a package
     * bundled in the assets is unpacked.
     */
    private int localCacheVersion;
    private ProgressBar downloadProgressBar;
    private RelativeLayout downloadLayout;
    private TextView progressText;
    private TextView loadingTipsText;
    /**
     * Downloader for the offline package. It is paused on failure messages and in clearWebView,
     * and paused and released in onDestroyView.
     */
    private DownloadManager cacheDownloader;
    private TextView cacheButton;
    /**
     * Label shown in bold in the download overlay and used as the title of the download dialog.
     */
    private String buttonName;
    /**
     * Kept so onLocationGranted can resume a reportLocation call that was waiting for permission.
     */
    private LocalInterface localInterface;
    /**
     * Package size as the server sent it; showDownloadDialog divides it by 1,048,576 to show
     * megabytes.
     */
    private double cacheFileSize;
    /**
     * True when the fragment sits inside another screen. It hides the toolbar, makes
     * onContentRefresh read the fragment arguments, and lets setUserVisibleHint start the first
     * load. It must be set before onViewCreated.
     */
    private boolean embedded;
    private CommentPanel commentPanel;
    /**
     * Set when the fragment becomes visible before its view exists, so that onViewCreated runs the
     * first refresh.
     */
    private boolean pendingRefresh;
    /**
     * Whether the first onContentRefresh has been scheduled for the current view. onDestroyView
     * resets it so a recreated view loads again.
     */
    private volatile boolean refreshed;
    /**
     * Becomes true at the end of onViewCreated; setUserVisibleHint uses it to choose between
     * loading now and deferring the load.
     */
    private boolean viewCreated;
    /**
     * Set by the page through showSliderMenu so updateSliderButton also works in plain mode.
     */
    private boolean showSliderEntry;
    /**
     * 3 when the file chooser opened the picture dialog, 4 when uploadLocalPicture did;
     * onCameraGranted uses it to resume the right dialog.
     */
    private int pictureRequestType;
    protected WebView webView;
    protected GameItem gameItem;
    public int eventId;
    public int modId;
    private String openUrl;
    private PageStateController pageStateController;
    private String title;
    private String roleUrl;
    private EventBinder eventDispatcher;
    /**
     * Held from openFileChooser until a picture is chosen or the chooser is cancelled, then given
     * the Uri or null and cleared; the page's file input waits on this answer.
     */
    private ValueCallback<Uri> fileChooserCallback;
    private SelectPictureDialog fileChooserDialog;
    private SelectPictureDialog uploadPictureDialog;
    /**
     * Role whose uin or openId is added to role URLs and whose role id goes to share dialogs and
     * new pages; null when no role is bound.
     */
    private Role boundRole;
    private View toolbar;
    private ProgressBar loadingProgress;
    /**
     * Whether the article is in the user's collection. checkCollection sets it, and addCollection
     * and removeCollection change it only when the server call succeeds.
     */
    private boolean collected;
    private int mode = WebViewFragment.MODE_PLAIN;
    /**
     * Remembers MODE_ROLE even after prepareUrl drops to plain mode for lack of a bound role, so
     * showRoleBindAlert still prompts the user to bind one.
     */
    private int initialMode = WebViewFragment.MODE_PLAIN;
    /**
     * When true, onContentRefresh broadcasts the page's game as the current game.
     */
    private boolean switchGame = true;
    /**
     * Whether account identifiers are added to URLs. onContentRefresh resets it to true before the
     * settings source may turn it off.
     */
    private boolean needAddParam = true;
    /**
     * Set before an account-switch reload. onPageFinished clears the history once and then resets
     * it, so back navigation cannot return to pages loaded before the switch.
     */
    private boolean clearHistoryOnFinish = false;
    /**
     * Name of the offline package folder, also used as its preferences key and as the asset zip
     * name.
     */
    private String folder = "";
    /**
     * True when the entry page should be loaded from disk without asking the server for the
     * version, as for pages opened through openLocalNewPageWithSwitch.
     */
    private boolean loadLocalDirect = false;
    /**
     * Main-looper handler that makes the offline-cache decisions, so network and download
     * callbacks never touch the WebView from their own threads. Message 20031 follows the version
     * reply, 20032 a finished download, and 20033 a failed request or download.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Messages that arrive after the fragment is detached are dropped, because every
            // branch below needs the activity.
            if (getActivity() == null) {
                return;
            }
            switch (message.what) {
                // cache version info received
                case 20031:
                    // A newer package exists. Example: server 3 and local 2 with the entry page on
                    // disk download at once on Wi-Fi and ask first on other networks. If the entry
                    // page is not on disk, the network page is loaded and the cache button lets
                    // the user download later.
                    if (cacheVersion > localCacheVersion) {
                        if (isLocalPageCached()) {
                            if (NetworkUtils.isWifi(getActivity())) {
                                startCacheDownload();
                            } else {
                                // Passing true makes the dialog's negative button load the network
                                // page, because nothing is loaded while the dialog is open.
                                showDownloadDialog(true);
                            }
                        } else {
                            loadFallbackUrl();
                        }
                    } else {
                        // Up to date: use the page on disk if there is one, otherwise unpack a zip
                        // named folder + ".zip" from the APK assets into the offline dir.
                        if (isLocalPageCached()) {
                            loadLocalFile();
                        } else if (WebViewHelper.hasAsset(getActivity(), folder + ".zip")) {
                            // Both the copy and the unzip must succeed. The stored version is then
                            // 0, so the next positive server version triggers an update.
                            boolean copyResult = AssetUtils.copyAssetToFile(getActivity(), folder + ".zip", DirManager.getOfflineWebDir() + folder + ".zip");
                            boolean unzipResult = ZipUtils.unzipFile(DirManager.getOfflineWebDir() + folder + ".zip", DirManager.getOfflineWebDir());
                            if (copyResult && unzipResult) {
                                GlobalPreferences.getInstance().putInt(folder, 0);
                                loadLocalFile();
                            } else {
                                loadFallbackUrl();
                            }
                        } else {
                            loadFallbackUrl();
                        }
                    }
                    break;
                // cache download finished
                case 20032:
                    loadLocalFile();
                    break;
                // cache request or download failed
                case 20033:
                    // Running download threads are stopped before the network page is shown.
                    if (cacheDownloader != null) {
                        cacheDownloader.pauseThreads();
                    }
                    loadFallbackUrl();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared click handler for the toolbar's more menu and the offline cache button.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.more_menu: {
                    // Builds a popup with up to two entries: collect or remove, only for articles
                    // with infoId > 0, and share, only when the current game has f_chat set.
                    Context applicationContext = getActivity().getApplicationContext();
                    final PopupWindowHelper popup = new PopupWindowHelper(applicationContext, R.layout.pop_list_function_layout);
                    int padding = DisplayUtils.dipToPx(applicationContext, 15);
                    if (infoId > 0L) {
                        // The icon and label follow collected as it stands when the menu is
                        // opened.
                        int collectedIcon = SkinThemeManager.getInstance().getResId(39);
                        int uncollectedIcon = SkinThemeManager.getInstance().getResId(40);
                        popup.setText(R.id.function1, collected ? "\u53d6\u6d88\u6536\u85cf" : "\u6536\u85cf");
                        popup.setCompoundDrawable(R.id.function1, collected ? collectedIcon : uncollectedIcon, padding, Direction.LEFT);
                        popup.setPaddingForDirection(R.id.function1, padding, Direction.LEFT);
                        popup.setPaddingForDirection(R.id.function1, padding, Direction.RIGHT);
                        popup.setOnClickListener(R.id.function1, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click reads collected at that moment; the flag changes only
                                // after the server confirms, so a quick second tap sends the same
                                // request again.
                                if (collected) {
                                    removeCollection();
                                } else {
                                    addCollection();
                                }
                                popup.dismiss();
                            }
                        });
                    } else {
                        popup.setVisibility(R.id.function1, View.GONE);
                        popup.setVisibility(R.id.function_divider, View.GONE);
                    }
                    // The share entry depends on the game that is current in AccountMgr, which is
                    // not necessarily gameItem.
                    GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                    if (currentGameInfo != null && currentGameInfo.f_chat) {
                        popup.setCompoundDrawable(R.id.function2,
                                SkinThemeManager.getInstance().getResId(41, applicationContext), padding, Direction.LEFT);
                        popup.setPaddingForDirection(R.id.function2, padding, Direction.LEFT);
                        popup.setPaddingForDirection(R.id.function2, padding, Direction.RIGHT);
                        popup.setText(R.id.function2, "\u5206\u4eab");
                        popup.setOnClickListener(R.id.function2, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareInformation();
                                popup.dismiss();
                            }
                        });
                    } else {
                        popup.setVisibility(R.id.function2, View.GONE);
                    }
                    // The popup is anchored to the menu button with a vertical offset of 5 dp.
                    popup.showAtLocation(view, 0, DisplayUtils.dipToPx(applicationContext, 5));
                    break;
                }
                // Manual download of the offline package: it starts at once on Wi-Fi, otherwise it
                // asks first. Passing false makes the dialog's cancel button only close it,
                // because a page is already showing.
                case R.id.tv_cache:
                    if (NetworkUtils.isWifi(getActivity())) {
                        startCacheDownload();
                        break;
                    }
                    showDownloadDialog(false);
                    break;
                default:
                    break;
            }
        }
    };

    static {
        // Keys are application package names; captureWebViewBitmap uses this first entry as the
        // fallback.
        watermarkRes.put("com.tencent.gamehelper", R.drawable.watermark_gamehelper);
        watermarkRes.put("com.tencent.gamehelper.wuxia", R.drawable.watermark_wuxia);
        watermarkRes.put("com.tencent.gamehelper.nz", R.drawable.watermark_nz);
        watermarkRes.put("com.tencent.gamehelper.xw", R.drawable.watermark_xw);
        watermarkRes.put("com.tencent.gamehelper.smoba", R.drawable.watermark_smoba);
        watermarkRes.put("com.tencent.gamehelper.speed", R.drawable.watermark_speed);
        watermarkRes.put("com.tencent.gamehelper.nfsol", R.drawable.watermark_nfsol);
    }

    @Override
    @SuppressLint({"InlinedApi"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, because the fragment manager attaches the view. The four bus
        // events bound here are unbound together in onDestroyView, so each view lifetime holds one
        // set of bindings.
        View rootView = inflater.inflate(R.layout.webview_main, null);
        this.eventDispatcher = new EventBinder();
        this.eventDispatcher.bind(EventId.ON_GAME_SELECT_CHANGED, this);
        this.eventDispatcher.bind(EventId.ON_WEB_PAGE_CLOSE, this);
        this.eventDispatcher.bind(EventId.ON_STG_APPCONTACT_MOD, this);
        this.eventDispatcher.bind(EventId.ON_ACCOUNT_SWITCH, this);
        return rootView;
    }

    @Override
    public View getListView() {
        // Null until onViewCreated has looked up the WebView.
        return this.webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity activityRef = getActivity();
        View rootRef = getView();
        // Asks for a translucent window format and, from API 11, hardware acceleration; a failure
        // to set the flag is only printed.
        activityRef.getWindow().setFormat(PixelFormat.TRANSLUCENT);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                activityRef.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A standalone page hides the host activity's action bar because the layout has its own
        // toolbar; the cast expects a BaseActivity host.
        if (!this.embedded) {
            ((BaseActivity) activityRef).getSupportActionBar().hide();
        }

        this.webView = (WebView) rootRef.findViewById(R.id.tgt_id_webview);
        this.downloadProgressBar = (ProgressBar) rootRef.findViewById(R.id.pbwebDownload);
        this.downloadLayout = (RelativeLayout) rootRef.findViewById(R.id.rl_loading);
        this.loadingTipsText = (TextView) rootRef.findViewById(R.id.tv_loding_tips);
        this.cacheButton = (TextView) rootRef.findViewById(R.id.tv_cache);
        this.cacheButton.setOnClickListener(this.moreClickListener);
        this.progressText = (TextView) rootRef.findViewById(R.id.tv_progress);
        this.toolbar = rootRef.findViewById(R.id.toolbar_view);
        this.loadingProgress = (ProgressBar) rootRef.findViewById(R.id.tgt_webview_loading_progress);
        // The controller switches between the tips layout with its error state and the WebView
        // content frame.
        this.pageStateController = new PageStateController(activityRef, (LinearLayout) rootRef.findViewById(R.id.tips_layout), (View) rootRef.findViewById(R.id.webview_content_frame));
        this.loadingView = rootRef.findViewById(R.id.webview_loading);

        // Inside MainActivity the toolbar shows the user's avatar, which toggles the drawer, in
        // place of a back button.
        if (MainActivity.class.isInstance(activityRef)) {
            this.toolbar.findViewById(R.id.back).setVisibility(View.GONE);
            CircleImageView iconRef = (CircleImageView) this.toolbar.findViewById(R.id.tb_user_icon);
            BaseActivity.initUserIcon(iconRef, AppContactManager.getInstance().getMySelfContact());
            iconRef.setVisibility(View.VISIBLE);
            iconRef.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().toggleDrawer();
                    GameStatReporter.reportUserIconClick();
                }
            });
        } else {
            rootRef.findViewById(R.id.tb_user_icon).setVisibility(View.GONE);
            ImageView backBtnRef = (ImageView) this.toolbar.findViewById(R.id.back);
            if (backBtnRef != null) {
                // The isBack extra, true by default, picks which of two skin attributes (69 or 70)
                // styles the back icon; a click finishes the activity in both cases.
                if (activityRef.getIntent().getBooleanExtra("isBack", true)) {
                    SkinThemeManager.getInstance().addSkinAttr(backBtnRef, new int[]{69}, SkinSupportType.Src);
                } else {
                    SkinThemeManager.getInstance().addSkinAttr(backBtnRef, new int[]{70}, SkinSupportType.Src);
                }
                backBtnRef.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView != null) {
                        }
                        activityRef.finish();
                    }
                });
            }
        }

        // Embedded pages hide the toolbar and the thin progress bar and show the full loading view
        // until onPageStarted hides it.
        if (this.embedded) {
            this.toolbar.setVisibility(View.GONE);
            this.loadingProgress.setVisibility(View.GONE);
            this.loadingView.setVisibility(View.VISIBLE);
        }
        // Starts the first load if the fragment is visible and has not loaded yet, or if
        // setUserVisibleHint asked for a load before the view existed. The 10 ms post runs after
        // this method returns, so viewCreated is already true when onContentRefresh starts.
        if ((getUserVisibleHint() && !this.refreshed) || this.pendingRefresh) {
            this.refreshed = true;
            this.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onContentRefresh();
                }
            }, 10L);
        }
        this.viewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume is found and called by reflection only when getX5WebViewExtension
        // returns null; errors are logged.
        if (this.webView != null && this.webView.getX5WebViewExtension() == null) {
            try {
                webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
            } catch (Exception e) {
                TLog.e("WebViewFragment", "", e);
            }
        }
        if (this.webView != null && getUserVisibleHint()) {
            try {
                // Tells the page through its gamehelper_webviewfragment_setUserVisibleHint
                // function that it is visible again, but only if the fragment is the visible one.
                this.webView.loadUrl("javascript:gamehelper_webviewfragment_setUserVisibleHint(true);");
            } catch (Exception e) {
                TLog.e("WebViewFragment", "", e);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: reflective onPause when getX5WebViewExtension is null, then the page
        // is told it is hidden whatever the visibility hint.
        if (this.webView != null && this.webView.getX5WebViewExtension() == null) {
            try {
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.webView != null) {
            try {
                this.webView.loadUrl("javascript:gamehelper_webviewfragment_setUserVisibleHint(false);");
            } catch (Exception ex) {
                TLog.printStackTrace(ex);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Order matters: stop loading, detach the WebView from its parent, drop its children and
        // destroy it, then unbind events and stop the downloader, so no later callback finds a
        // live view.
        if (this.webView != null) {
            this.webView.stopLoading();
            ViewGroup parentNode = (ViewGroup) this.webView.getParent();
            if (parentNode != null) {
                parentNode.removeView(this.webView);
            }
            this.webView.removeAllViews();
            this.webView.destroy();
        }
        this.eventDispatcher.unbindAll();
        if (this.cacheDownloader != null) {
            this.cacheDownloader.pauseThreads();
            this.cacheDownloader.release();
        }
        // Ends the statistics events begun in prepareUrl and, for article pages, in
        // initFromIntent.
        GameStatReporter.endDynamicEvent(this.eventId);
        if (this.getActivity() != null && this.getActivity().getIntent().getBooleanExtra("KEY_WEBVIEW_FROM_INFORMATION", false)) {
            GameStatReporter.endDetailEvent(this.eventId);
        }
        // Cleared so a view created later for this fragment starts from a fresh first load.
        this.refreshed = false;
        this.pendingRefresh = false;
        // The comment panel holds the comment view and is released with the view.
        if (this.commentPanel != null) {
            this.commentPanel.release();
        }
        super.onDestroyView();
    }

    /**
     * Walks back through history past about:blank entries, which the error retry and clearWebView
     * load. Example: history [A, about:blank, B] with B current: i = -1 finds about:blank, i = -2
     * finds A, so goBackOrForward(-2) runs and true is returned. When only blank entries are
     * behind, it returns false so the host can close the page.
     */
    @Override
    public boolean interceptBackPress() {
        if (this.webView != null && this.webView.canGoBack()) {
            WebBackForwardList webBackForwardList = this.webView.copyBackForwardList();
            int i = 0 - 1;
            String targetUrl = null;
            boolean canGoBackOrForward = true;
            // skip blank pages when going back
            while (true) {
                if (!this.webView.canGoBackOrForward(i)) {
                    canGoBackOrForward = false;
                    break;
                }

                String currentUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() + i).getUrl();
                if (!currentUrl.equals("about:blank")) {
                    targetUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() + i).getUrl();
                    this.webView.goBackOrForward(i);
                    break;
                }
                i--;
            }

            if (targetUrl == null) {
                canGoBackOrForward = false;
            }
            return canGoBackOrForward;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestType, int resultCode, Intent data) {
        // Request codes 1001 and 1002 come from the file chooser dialog (capture file or picked
        // Uri), 1003 and 1004 from the upload dialog; all four go to handlePickResult with the
        // returned intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestType) {
                case 1002:
                case 1001:
                case 1004:
                case 1003: {
                    handlePickResult(requestType, data, null);
                    break;
                }
            }
        } else if (requestType == 1002 || requestType == 1001) {
            if (this.fileChooserCallback != null) {
                this.fileChooserCallback.onReceiveValue(null);
                this.fileChooserCallback = null;
            }
        } else if (requestType == 1004 || requestType == 1003) {
            uploadPictureCallback("", -2);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.webView != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:gamehelper_webviewfragment_setUserVisibleHint(");
            sb.append(getUserVisibleHint());
            sb.append(");");
            String jsCode = sb.toString();
            try {
                this.webView.loadUrl(jsCode);
            } catch (Exception ex) {
                TLog.printStackTrace(ex);
            }
        }

        if (isVisibleToUser) {
            // Non-embedded fragments are loaded from onViewCreated, so only embedded ones with a
            // ready view load here.
            if (this.embedded && this.viewCreated && !this.refreshed) {
                this.refreshed = true;
                this.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onContentRefresh();
                    }
                }, 10L);
            } else if (!this.refreshed && !this.viewCreated) {
                this.pendingRefresh = true;
            }
        }
        // After the first load, visibility drives the slider button, and becoming visible rechecks
        // whether a role must be bound.
        if (this.refreshed && this.viewCreated) {
            updateSliderButton(isVisibleToUser, false);
            if (isVisibleToUser) {
                showRoleBindAlert();
            }
        }
    }

    /**
     * Sets up the WebView and starts loading by mode, so prepareUrl must have run. Plain mode
     * needs gameItem to find the game's main account, whose uin goes into the cookies, then it
     * loads openUrl directly (cacheMode 0), loads the entry page from disk (loadLocalDirect), or
     * asks the server for the package version. Role mode hands over to loadCurrentUrl. Query flags
     * on roleUrl are applied last.
     */
    private void initPage() {
        setupWebView();
        if (this.mode == MODE_PLAIN) {
            this.toolbar.findViewById(R.id.switch_account).setVisibility(View.GONE);
            Role account = null;
            Iterator<Role> iterator = RoleManager.getInstance().getAccountsByGameId(this.gameItem.f_gameId).iterator();
            while (iterator.hasNext()) {
                Role role = iterator.next();
                if (role.f_main) {
                    account = role;
                    break;
                }
            }
            // Cookies carry the main account's uin, or an empty value when the game has no account
            // marked f_main.
            WebViewHelper.resetCookies(account != null ? "" + account.f_uin : "");
            if (!TextUtils.isEmpty(this.openUrl)) {
                // An empty openUrl loads nothing in plain mode, which happens when the settings
                // source gave no URL.
                if (this.cacheMode == 0) {
                    this.webView.loadUrl(this.openUrl);
                } else if (this.loadLocalDirect) {
                    this.localFilePath = DirManager.getOfflineWebDir() + this.folder + "/" + this.startPage;
                    loadLocalFile();
                } else {
                    requestCacheVersion();
                }
            }
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    // The KEY_OPEN_URL_WITHOUT_FUNCTION extra hides the function button and the
                    // more menu.
                    if (intent.hasExtra("KEY_OPEN_URL_WITHOUT_FUNCTION")) {
                        this.toolbar.findViewById(R.id.funcation).setVisibility(View.GONE);
                        this.toolbar.findViewById(R.id.more_menu).setVisibility(View.GONE);
                    }
                }
            }
        } else if (this.mode == MODE_ROLE) {
            this.toolbar.findViewById(R.id.switch_account).setVisibility(View.GONE);
            // Role pages always show the slider button, because updateSliderButton accepts
            // MODE_ROLE.
            updateSliderButton(true, false);
            loadCurrentUrl();
        }
        handleQueryParams();
    }

    /**
     * Reads control flags from roleUrl's query. _isComment=1 opens the comment bar, with
     * _loadComment=1 giving displayMode 1 and _isNew=0 giving commentType 0, otherwise 1.
     * _isShare=1 adds a share button only while neither the function button nor the more menu is
     * visible. Embedded pages skip all of this.
     */
    private void handleQueryParams() {
        if (!TextUtils.isEmpty(this.roleUrl) && !this.embedded) {
            final Uri uri = Uri.parse(this.roleUrl);

            String isComment = uri.getQueryParameter("_isComment");
            if ("1".equals(isComment)) {
                String loadComment = uri.getQueryParameter("_loadComment");
                String isNew = uri.getQueryParameter("_isNew");

                CommentInfo commentInfo = new CommentInfo();
                commentInfo.sortKey = this.roleUrl;
                commentInfo.displayMode = "1".equals(loadComment) ? 1 : 0;
                commentInfo.commentType = "0".equals(isNew) ? 0 : 1;
                showComment(commentInfo);
            }

            String isShare = uri.getQueryParameter("_isShare");
            if ("1".equals(isShare) && this.toolbar != null) {
                TextView shareBtn = (TextView) this.toolbar.findViewById(R.id.funcation);
                if (shareBtn != null && shareBtn.getVisibility() != View.VISIBLE) {
                    View moreView = this.toolbar.findViewById(R.id.more_menu);
                    if (moreView == null || moreView.getVisibility() != View.VISIBLE) {
                        shareBtn.setVisibility(View.VISIBLE);
                        shareBtn.setText(PushManager.getInstance().getContext().getString(R.string.share));
                        shareBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Title fallbacks: _title, then the fixed title, then the
                                // WebView's page title; the summary falls back to the title. If
                                // all of them are empty, showWebPageShareDialog does nothing.
                                String shareTitle = uri.getQueryParameter("_title");
                                String shareContent = uri.getQueryParameter("_summary");
                                if (TextUtils.isEmpty(shareTitle)) {
                                    if (!TextUtils.isEmpty(title)) {
                                        shareTitle = title;
                                    } else if (webView != null) {
                                        shareTitle = webView.getTitle();
                                    } else {
                                        shareTitle = "";
                                    }
                                }
                                if (TextUtils.isEmpty(shareContent)) {
                                    shareContent = shareTitle;
                                }
                                // The moment bundle and the share link use roleUrl, the URL before
                                // identifiers were added.
                                Bundle bundle = buildMomentBundle(roleUrl);
                                showWebPageShareDialog(roleUrl, shareTitle, shareContent, "", bundle);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Shows the comment bar for info.sortKey. A new CommentPanel fetches comment data from the
     * server; an existing panel with data refetches only when isSameAs reports a different page,
     * after copying the new values in; otherwise the view is only made visible. A missing view or
     * an empty sortKey does nothing.
     */
    private void showComment(final CommentInfo info) {
        if (this.getView() == null || info == null || TextUtils.isEmpty(info.sortKey)) {
            return;
        }
        final CommentView commentView = (CommentView) this.getView().findViewById(R.id.comment_view);
        if (commentView == null) {
            return;
        }
        boolean needLoad = false;
        if (this.commentPanel == null) {
            this.commentPanel = new CommentPanel();
            needLoad = true;
        } else if (this.commentPanel.getInfo() != null) {
            CommentInfo currentInfo = this.commentPanel.getInfo();
            if (currentInfo == null || currentInfo.isSameAs(info)) {
                needLoad = false;
            } else {
                currentInfo.copyFrom(info);
                needLoad = true;
            }
        } else {
            needLoad = false;
        }
        if (needLoad) {
            GetUrlCommentInfoNetScene netScene = new GetUrlCommentInfoNetScene(info.sortKey);
            netScene.setCallback(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int errType, final int errCode, String errMsg, final JSONObject data, Object passbackData) {
                    // View work is posted to uiHandler so it runs on the main looper whatever
                    // thread delivers the reply; failed replies or a reply without data leave the
                    // view hidden.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errType == 0 && errCode == 0 && data != null) {
                                JSONObject dataObject = data.optJSONObject("data");
                                if (dataObject != null) {
                                    info.targetId = dataObject.optString("iCmtAticleId");
                                    info.sourceValue = dataObject.optInt("commentSource");
                                    info.supported = dataObject.optInt("like") == 1;
                                    info.infoId = dataObject.optLong("iInfoId");
                                    String domain = dataObject.optString("commentDomain");
                                    info.readDomain = domain.startsWith("http://") ? domain : "http://" + domain;
                                    // commentNum is filled from "likes" and commentCountText from
                                    // "comments", both formatted by StringUtils.formatCount.
                                    info.commentNum = StringUtils.formatCount(dataObject.optInt("likes"));
                                    info.commentCountText = StringUtils.formatCount(dataObject.optInt("comments"));
                                    commentView.setVisibility(View.VISIBLE);
                                    commentView.onWindowAttached(webView);
                                    commentPanel.setCommentView(commentView);
                                    commentPanel.bind(getActivity(), info);
                                }
                            }
                        }
                    });
                }
            });
            SceneCenter.getInstance().send(netScene);
        } else {
            commentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets cookies unless the intent sets KEY_OPEN_WEBVIEW_WITH_COOKIE, then settles the role
     * and the final URL, sets the fixed title and begins statistics.
     */
    private void prepareUrl() {
        Activity activity = getActivity();
        if (activity == null || !activity.getIntent().getBooleanExtra("KEY_OPEN_WEBVIEW_WITH_COOKIE", false)) {
            WebViewHelper.resetCookies("");
        }
        // Role mode binds the current role; without one it drops to plain mode and loads roleUrl
        // unchanged, while initialMode keeps the role state for the bind alert.
        if (mode == MODE_ROLE) {
            initialMode = MODE_ROLE;
            boundRole = AccountMgr.getInstance().getCurrentRole();
            if (boundRole == null) {
                mode = MODE_PLAIN;
                openUrl = roleUrl;
            }
        } else if (mode == MODE_PLAIN && gameItem != null && needAddParam) {
            roleUrl = openUrl;
            long roleId = StringUtils.parseLong(getActivity().getIntent().getStringExtra("roleId"));
            Role roleByRoleId = RoleManager.getInstance().getRoleByRoleId(roleId);
            Role currentRole = AccountMgr.getInstance().getCurrentRole();
            String uin = "";
            String openId = "";
            if (roleByRoleId != null) {
                boundRole = roleByRoleId;
                uin = roleByRoleId.f_uin;
                openId = roleByRoleId.f_openId;
            } else if (currentRole != null) {
                boundRole = currentRole;
                uin = currentRole.f_uin;
                openId = currentRole.f_openId;
                roleByRoleId = currentRole;
            } else {
                roleByRoleId = null;
            }
            if (needAddParam) {
                // Games with f_gameType 0 are keyed by uin and type 1 by openId; other types keep
                // openUrl as given. The same split recurs wherever URLs are built.
                if (gameItem.f_gameType == 0) {
                    openUrl = buildUinUrl(openUrl, uin, uin, roleByRoleId);
                } else if (gameItem.f_gameType == 1) {
                    openUrl = buildOpenIdUrl(openUrl, uin, openId, openId, roleByRoleId);
                }
            }
        }
        if (!TextUtils.isEmpty(title)) {
            ((TextView) toolbar.findViewById(R.id.title)).setText(title);
        }
        // Statistics begin only when both the event id and the module id are non-zero.
        if (eventId != 0 && modId != 0) {
            GameStatReporter.beginDynamicEventForCurrentGame(eventId, modId);
        }
    }

    @Override
    public void onCameraGranted() {
        // The camera permission belongs to whichever picture dialog last asked for it, chosen by
        // pictureRequestType.
        super.onCameraGranted();
        if (pictureRequestType == 3) {
            if (fileChooserDialog != null) {
                fileChooserDialog.onPermissionGranted();
            }
        } else if (uploadPictureDialog != null) {
            uploadPictureDialog.onPermissionGranted();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Remote debugging of page content is turned on only for debuggable builds on KitKat and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                return super.onConsoleMessage(message);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // The page title fills the toolbar only when no fixed title was given and the
                // title is not about:blank.
                if (TextUtils.isEmpty(title) && !TextUtils.equals("about:blank", pageTitle)) {
                    ((TextView) toolbar.findViewById(R.id.title)).setText(pageTitle);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true while the activity finishes marks the alert handled, so no dialog
                // is shown on a closing screen.
                return getActivity().isFinishing() ? true : super.onJsAlert(view, url, message, result);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                // The page's file input keeps its callback here; the dialog's results come back
                // through onActivityResult with codes 1001 and 1002.
                fileChooserCallback = callback;
                fileChooserDialog = new SelectPictureDialog(getActivity());
                pictureRequestType = 3;
                fileChooserDialog.bindFragment(true, WebViewFragment.this, 3);
                fileChooserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (fileChooserCallback != null) {
                            fileChooserCallback.onReceiveValue(null);
                            fileChooserCallback = null;
                        }
                    }
                });
                fileChooserDialog.show();
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Maps 0–100 onto the bar's maximum, e.g. 40 with a max of 1000 gives 400. At 100
                // the bar fills and is hidden 300 ms later.
                if (progress < 100) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    int value = (int) (progress / 100.0 * loadingProgress.getMax());
                    loadingProgress.setProgress(value);
                } else {
                    loadingProgress.setProgress(loadingProgress.getMax());
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgress.setVisibility(View.GONE);
                        }
                    }, 300L);
                }
            }

            @Override
            public View getVideoLoadingProgressView() {
                // When the engine gives no view, an empty full-size FrameLayout is returned.
                View videoLoadingProgressView = super.getVideoLoadingProgressView();
                if (videoLoadingProgressView == null) {
                    FrameLayout layout = new FrameLayout(getActivity());
                    videoLoadingProgressView = layout;
                    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                return videoLoadingProgressView;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The two app schemes are opened with an external VIEW intent, and a fixed toast
                // is shown if that fails. Returning false for every other URL lets the WebView
                // load it itself.
                boolean handled = true;
                TLog.i("WebViewFragment", "\u8df3\u8f6c\u7684url:" + url);
                if (url.startsWith("mqqapi://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast("\u8bf7\u5b89\u88c5\u624b\u673aQQ");
                    }
                } else if (url.startsWith("weixin://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast("\u8bf7\u5b89\u88c5\u5fae\u4fe1");
                    }
                } else {
                    handled = false;
                }
                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                TLog.i("WebViewFragment", "url===" + url);
                // The history clearing requested by reloadForAccountSwitch happens once, after the
                // next page finishes.
                if (clearHistoryOnFinish) {
                    webView.clearHistory();
                }
                clearHistoryOnFinish = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading overlay is hidden 800 ms after any page starts.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                }, 800L);
            }

            @Override
            public void onReceivedError(final WebView errorView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(errorView, errorCode, description, failingUrl);
                // Failures of local file pages are counted under event id eventId + 88 with the
                // error description.
                if (failingUrl.contains("file://")) {
                    GameStatReporter.reportEventWithMsg(eventId + 88, modId, description);
                }
                // Retry: load about:blank, then after 200 ms clear the history and reload the
                // failed URL, so the blank page does not stay in the back list.
                pageStateController.showLoadError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String url = errorView.getUrl();
                        errorView.loadUrl("about:blank");
                        errorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                errorView.clearHistory();
                                errorView.loadUrl(url);
                                pageStateController.hide();
                            }
                        }, 200L);
                    }
                });
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Downloads are handed to an external VIEW intent; if no app can handle it, only a
                // log line is written.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    TLog.i("WebViewFragment", "default browser is uninstalled!");
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes three interface names that some system WebViews inject on API 11 and later.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // JavaScript, file access, DOM storage, databases, app cache and geolocation are on, with
        // their storage in private app directories; zoom works, but the on-screen zoom controls
        // are hidden from API 11.
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(getActivity().getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(getActivity().getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(getActivity().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A brand token in the user agent is rewritten in three spellings (mixed, lower and upper
        // case), and then ";GameHelper" is appended to whatever the user agent is at that point.
        String userAgentString = settings.getUserAgentString();
        if (userAgentString.contains("CoolPad")) {
            settings.setUserAgent(userAgentString.replaceAll("CoolPad", "Xiaomi"));
        }
        if (userAgentString.contains("coolpad")) {
            settings.setUserAgent(userAgentString.replaceAll("coolpad", "xiaomi"));
        }
        if (userAgentString.contains("COOLPAD")) {
            settings.setUserAgent(userAgentString.replaceAll("COOLPAD", "XIAOMI"));
        }
        settings.setUserAgent(settings.getUserAgentString() + ";GameHelper");
        if (webView.getX5WebViewExtension() != null) {
            TLog.i("WebViewFragment", "TGT",
                    "CoreVersion_FromSDK::" + webView.getX5WebViewExtension().getQQBrowserVersion());
        } else {
            TLog.i("WebViewFragment", "x5 fail");
        }
        try {
            // The cookie sync manager is created and synced before pages load; errors are only
            // printed.
            CookieSyncManager.createInstance(getActivity());
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Page script reaches the bridge as window.GameHelper.
        webView.addJavascriptInterface(localInterface = new LocalInterface(), "GameHelper");
    }

    /** The page's reportLocation asked the location permission: its bridge goes on with the place. */
    @Override
    public void onLocationGranted() {
        if (localInterface != null) {
            localInterface.onLocationPermissionGot();
        }
    }

    /**
     * Takes settings from the current game's menu button at tabIndex and is used when MainActivity
     * is the host. Type 10003 gives plain mode with the uri as openUrl; 10004 and 10009 give role
     * mode with the uri as roleUrl. Other types leave mode at 0 but still fill the title,
     * statistics ids and offline settings. Returns false without a button, which makes
     * onContentRefresh show the error state.
     */
    public boolean initFromButton() {
        boolean result = false;
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        gameItem = GameStorage.getInstance().getItemByGameId(gameId);
        ButtonInfo buttonInfo = GameMenuManager.getInstance().getButton(gameId, tabIndex);
        if (buttonInfo != null) {
            switch (buttonInfo.type) {
                case 10003:
                    mode = MODE_PLAIN;
                    openUrl = buttonInfo.uri;
                    break;
                case 10004:
                case 10009:
                    mode = MODE_ROLE;
                    roleUrl = buttonInfo.uri;
                    break;
                default:
                    break;
            }
            title = buttonInfo.name;
            eventId = buttonInfo.eventId;
            modId = buttonInfo.modId;
            cacheMode = buttonInfo.cache;
            folder = buttonInfo.folder;
            startPage = buttonInfo.start;
            buttonName = buttonInfo.name;
            loadLocalDirect = false;
            result = true;
        }
        return result;
    }

    /**
     * Takes settings from the host activity's intent. The game comes from game_ID, or from the
     * selected game when that id is unknown. The URL keys are checked in the order open_url,
     * key_open_url_with_role, KEY_OPEN_URL_WITHOUT_FUNCTION, and the first one present wins.
     * Returns true whenever an activity exists, even without a URL.
     */
    private boolean initFromIntent() {
        boolean result = false;
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            int gameId = intent.getIntExtra("game_ID", 0);
            gameItem = GameStorage.getInstance().getItemByGameId(gameId);
            if (gameItem == null) {
                int selectedGameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
                gameItem = GameStorage.getInstance().getItemByGameId(selectedGameId);
            }
            if (intent.hasExtra("open_url")) {
                openUrl = intent.getStringExtra("open_url");
                mode = MODE_PLAIN;
            } else if (intent.hasExtra("key_open_url_with_role")) {
                roleUrl = intent.getStringExtra("key_open_url_with_role");
                mode = MODE_ROLE;
            } else if (intent.hasExtra("KEY_OPEN_URL_WITHOUT_FUNCTION")) {
                openUrl = intent.getStringExtra("KEY_OPEN_URL_WITHOUT_FUNCTION");
                mode = MODE_PLAIN;
            }
            if (intent.hasExtra("key_webview_title")) {
                title = intent.getStringExtra("key_webview_title");
            }
            eventId = intent.getIntExtra("eventId", 0);
            modId = intent.getIntExtra("modId", 0);
            cacheMode = intent.getIntExtra("cache", 0);
            folder = intent.getStringExtra("folder");
            startPage = intent.getStringExtra("start");
            loadLocalDirect = intent.getBooleanExtra("loadLocalUrlDirect", false);
            buttonName = intent.getStringExtra("buttonName");
            needAddParam = intent.getBooleanExtra("needToAddParamForNormal", true);
            switchGame = intent.getBooleanExtra("switchGame", true);
            // Article pages show the more menu, ask the server whether the article is collected
            // and begin the detail statistics; this needs the toolbar from onViewCreated.
            if (intent.getBooleanExtra("KEY_WEBVIEW_FROM_INFORMATION", false)) {
                infoId = intent.getLongExtra("infoId", 0L);
                if (infoId > 0L) {
                    View moreMenu = toolbar.findViewById(R.id.more_menu);
                    moreMenu.setVisibility(View.VISIBLE);
                    moreMenu.setOnClickListener(moreClickListener);
                    checkCollection();
                    GameStatReporter.beginDetailEvent(eventId, "\u8d44\u8baf\u8be6\u60c5", "" + openUrl, "InforamtionDetailActivity",
                            "" + infoId);
                }
            } else {
                toolbar.findViewById(R.id.more_menu).setVisibility(View.GONE);
            }
            result = true;
        }
        return result;
    }

    /**
     * Settings for embedded fragments: only the game, the URL, needAddParam and the title.
     * cacheMode is never set here, so an embedded fragment keeps its initial 0 and loads from the
     * network; the title is null when the argument is missing.
     */
    private boolean initFromArguments() {
        boolean result = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            int gameId = arguments.getInt("game_ID", 0);
            gameItem = GameStorage.getInstance().getItemByGameId(gameId);
            if (gameItem == null) {
                int selectedGameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
                gameItem = GameStorage.getInstance().getItemByGameId(selectedGameId);
            }
            if (arguments.containsKey("open_url")) {
                openUrl = arguments.getString("open_url");
                mode = MODE_PLAIN;
            } else if (arguments.containsKey("key_open_url_with_role")) {
                roleUrl = arguments.getString("key_open_url_with_role");
                mode = MODE_ROLE;
            } else if (arguments.containsKey("KEY_OPEN_URL_WITHOUT_FUNCTION")) {
                openUrl = arguments.getString("KEY_OPEN_URL_WITHOUT_FUNCTION");
                mode = MODE_PLAIN;
            }
            needAddParam = arguments.getBoolean("needToAddParamForNormal", true);
            title = arguments.getString("title");
            result = true;
        }
        return result;
    }

    public void setEmbedded(boolean embedded) {
        // Must be called before the view is created, because onViewCreated and setUserVisibleHint
        // read it.
        this.embedded = embedded;
    }

    /**
     * Blanks the page on the UI thread (clearView before API 18, about:blank from 18 on), clears
     * the history and pauses any download. runOnUiThread runs the work at once when the caller is
     * already on the UI thread, as in onContentRefresh, so the blank page is requested before the
     * new URL.
     */
    public void clearWebView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebView currentWebView = webView;
                    try {
                        if (currentWebView != null) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                webView.clearView();
                            } else {
                                webView.loadUrl("about:blank");
                            }
                            if (webView != null) {
                                webView.clearHistory();
                            }
                            if (cacheDownloader != null) {
                                cacheDownloader.pauseThreads();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onContentRefresh() {
        if (getActivity() != null) {
            clearWebView();
            pageStateController.hide();
            loadingView.setVisibility(View.VISIBLE);
            if (downloadLayout != null) {
                downloadLayout.setVisibility(View.GONE);
            }
            needAddParam = true;
            openUrl = "";
            roleUrl = "";
            mode = 0;
            eventId = 0;
            modId = 0;
            title = "";
            gameItem = null;
            cacheVersion = 0;
            localCacheVersion = 0;
            folder = "";
            startPage = "";
            loadLocalDirect = false;
            cacheFileUrl = "";
            localFilePath = "";
            cacheFileSize = 0.0;
            boundRole = null;
            WebViewHelper.warmUp();
            if (embedded ? initFromArguments() : MainActivity.class.isInstance(getActivity()) ? initFromButton() : initFromIntent()) {
                prepareUrl();
                initPage();
            } else {
                pageStateController.showLoadError((View.OnClickListener) null);
            }
            // Broadcasts change_game_broadcast_action with the page's game id unless the intent
            // turned switchGame off.
            if (gameItem != null && switchGame) {
                Intent intent = new Intent("change_game_broadcast_action");
                intent.putExtra("key_change_current_game", gameItem.f_gameId);
                getActivity().sendBroadcast(intent);
            }
            showRoleBindAlert();
        }
    }

    private void updateSliderButton(boolean show, boolean autoSlideOut) {
        // Only role pages, or pages that called showSliderMenu, control the slider button, and
        // never inside MainActivity.
        if (showSliderEntry || mode == MODE_ROLE) {
            FragmentActivity activity = getActivity();
            if (activity != null && !(activity instanceof MainActivity)) {
                ((BaseActivity) activity).showOpenSliderBtn(show, autoSlideOut);
            }
        }
    }

    /**
     * Reads isEncrypt from the intent (false when detached) and passes !needAddParam as the last
     * flag to WebViewHelper.buildWebUrl.
     */
    private String buildUinUrl(String url, String uin, String uinParam, Role role) {
        Activity activity = getActivity();
        boolean encrypt = activity != null ? activity.getIntent().getBooleanExtra("isEncrypt", false) : false;
        return WebViewHelper.buildWebUrl(gameItem, url, uin, uinParam, role, encrypt, !needAddParam);
    }

    /**
     * openId counterpart of buildUinUrl, with the same encryption and parameter flags.
     */
    private String buildOpenIdUrl(String url, String uin, String openId, String openIdParam, Role role) {
        Activity activity = getActivity();
        boolean encrypt = activity != null ? activity.getIntent().getBooleanExtra("isEncrypt", false) : false;
        return WebViewHelper.buildOpenIdUrl(gameItem, url, uin, openId, openIdParam, role, encrypt, !needAddParam);
    }

    private String buildRoleUrl(String url) {
        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        if (currentRole != null) {
            WebViewHelper.resetCookies(currentRole.f_uin);
            Role role = null;
            if (mode == MODE_ROLE) {
                role = currentRole;
            }
            if (cacheMode == 0) {
                if (needAddParam) {
                    if (gameItem.f_gameType == 0) {
                        url = buildUinUrl(roleUrl, currentRole.f_uin, currentRole.f_uin, role);
                    } else if (gameItem.f_gameType == 1) {
                        url = buildOpenIdUrl(roleUrl, currentRole.f_uin, currentRole.f_openId, currentRole.f_openId, role);
                    }
                }
            } else if (isLocalPageCached()) {
                String fileUrl = "file://" + localFilePath;
                if (needAddParam) {
                    if (gameItem.f_gameType == 0) {
                        return buildUinUrl(fileUrl, currentRole.f_uin, currentRole.f_uin, role);
                    }
                    if (gameItem.f_gameType == 1) {
                        return buildOpenIdUrl(fileUrl, currentRole.f_uin, currentRole.f_openId, currentRole.f_openId, role);
                    }
                }
                url = fileUrl;
            } else if (needAddParam) {
                if (gameItem.f_gameType == 0) {
                    url = buildUinUrl(roleUrl, currentRole.f_uin, currentRole.f_uin, role);
                } else if (gameItem.f_gameType == 1) {
                    url = buildOpenIdUrl(roleUrl, currentRole.f_uin, currentRole.f_openId, currentRole.f_openId, role);
                }
            }
        }
        return url;
    }

    private void reloadForAccountSwitch() {
        // Rebinds to the new current role. Non-plain pages with a roleUrl get it rebuilt, other
        // pages reload openUrl as it stands; the reload counts under eventId + 3.
        boundRole = AccountMgr.getInstance().getCurrentRole();
        String url = mode != MODE_PLAIN && !TextUtils.isEmpty(roleUrl) ? buildRoleUrl(roleUrl) : openUrl;
        clearHistoryOnFinish = true;
        webView.loadUrl(url);
        GameStatReporter.reportEventIdMod(eventId + 3, modId);
    }

    /**
     * Role-mode load using boundRole's uin and openId, or empty strings when no role is bound.
     * Network mode loads the built URL, loadLocalDirect loads the entry page from disk, and
     * otherwise the version check decides. openUrl, when empty, takes the URL here, which stays
     * the raw roleUrl in offline mode.
     */
    private void loadCurrentUrl() {
        String uin = "";
        String openId = "";
        if (boundRole != null) {
            uin = boundRole.f_uin;
            openId = boundRole.f_openId;
        }
        WebViewHelper.resetCookies(uin);
        String url = this.roleUrl;
        if (cacheMode == 0) {
            if (needAddParam) {
                if (gameItem.f_gameType == 0) {
                    url = buildUinUrl(this.roleUrl, uin, uin, boundRole);
                } else if (gameItem.f_gameType == 1) {
                    url = buildOpenIdUrl(this.roleUrl, uin, openId, openId, boundRole);
                }
            }
            webView.loadUrl(url);
        } else if (loadLocalDirect) {
            localFilePath = DirManager.getOfflineWebDir() + folder + "/" + startPage;
            loadLocalFile();
        } else {
            requestCacheVersion();
        }
        if (TextUtils.isEmpty(openUrl)) {
            openUrl = url;
        }
    }

    private void showRoleBindAlert() {
        // Checks for a role-bound page, including one that dropped to plain mode for lack of a
        // role; the game id is 0 when no game is known.
        if (mode == MODE_ROLE || initialMode == MODE_ROLE) {
            RoleBindAlertActivity.checkAndShow(gameItem != null ? gameItem.f_gameId : 0, getActivity());
        }
    }

    /**
     * collected becomes true only on success; a toast reports either outcome, the server message
     * on failure.
     */
    private void addCollection() {
        AddCollectionScene scene = new AddCollectionScene(infoId);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject object, Object passbackData) {
                Context applicationContext = getActivity().getApplicationContext();
                if (errType == 0 && errCode == 0) {
                    collected = true;
                    TGTToast.showToast(applicationContext, "\u6536\u85cf\u6210\u529f", Toast.LENGTH_SHORT);
                } else {
                    TGTToast.showToast(applicationContext, "" + errMsg, Toast.LENGTH_SHORT);
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Mirror of addCollection: collected becomes false only on success.
     */
    private void removeCollection() {
        DelCollectionScene scene = new DelCollectionScene(infoId);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject object, Object passbackData) {
                Context applicationContext = getActivity().getApplicationContext();
                if (errType == 0 && errCode == 0) {
                    collected = false;
                    TGTToast.showToast(applicationContext, "\u53d6\u6d88\u6536\u85cf\u6210\u529f", Toast.LENGTH_SHORT);
                } else {
                    TGTToast.showToast(applicationContext, "" + errMsg, Toast.LENGTH_SHORT);
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Only sets collected to true; a failed or negative reply leaves it unchanged.
     */
    private void checkCollection() {
        InCollectionScene scene = new InCollectionScene(infoId);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject object, Object passbackData) {
                if (errType == 0 && errCode == 0 && object != null && object.optBoolean("data")) {
                    collected = true;
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Shares the article with the intent's infoId, title, summary, icon and url extras, offering
     * share types 5 and 8, with a moment bundle that points at the intent's url.
     */
    private void shareInformation() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            long shareInfoId = intent.getLongExtra("infoId", 0L);
            String shareTitle = intent.getStringExtra("title");
            String summary = intent.getStringExtra("summary");
            String icon = intent.getStringExtra("icon");
            String url = intent.getStringExtra("url");
            Bundle bundle = buildMomentBundle(url);
            bundle.putLong("infoId", shareInfoId);
            // The role id is -1 unless a role-mode page has a bound role; the share calls below
            // use the same rule.
            long roleId = mode == MODE_ROLE && boundRole != null ? boundRole.f_roleId : -1L;
            ShareDialog dialog = new ShareDialog(activity, roleId);
            int[] shareTypes = {5, 8};
            ArrayList<String> images = new ArrayList<>();
            if (!TextUtils.isEmpty(icon)) {
                images.add(icon);
            }
            dialog.setShareData(shareTypes, shareTitle, summary, url, images, bundle);
            dialog.show();
        }
    }

    /**
     * Does nothing if the url, the title or the summary is empty; otherwise offers share types 5,
     * 1, 2, 3, 4 and 8.
     */
    private void showWebPageShareDialog(String url, String shareTitle, String summary, String imageUrl, Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity != null && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(summary)) {
            long roleId = mode == MODE_ROLE && boundRole != null ? boundRole.f_roleId : -1L;
            ShareDialog dialog = new ShareDialog(activity, roleId);
            int[] shareTypes = {5, 1, 2, 3, 4, 8};
            ArrayList<String> images = new ArrayList<>();
            if (!TextUtils.isEmpty(imageUrl)) {
                images.add(imageUrl);
            }
            dialog.setShareData(shareTypes, shareTitle, summary, url, images, bundle);
            dialog.show();
        }
    }

    /**
     * The bundle holds isRedirect true and momentButton JSON {uri, type}, with type 10009 in role
     * mode and 10003 otherwise, the same codes initFromButton maps to those modes.
     */
    private Bundle buildMomentBundle(String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRedirect", true);
        JSONObject object = new JSONObject();
        try {
            object.put("uri", url);
            object.put("type", mode == MODE_ROLE ? 10009 : 10003);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString("momentButton", object.toString());
        return bundle;
    }

    /**
     * Result codes used in this class: 0 with the uploaded data, -1 upload failed, -2 cancelled,
     * -3 no activity. The data is placed between single quotes in the script call.
     */
    private void uploadPictureCallback(String data, int result) {
        String js = "javascript:gamehelper_upload_picture_callback('" + data + "'," + result + ");";
        webView.loadUrl(js);
    }

    /**
     * Gets the image path for the request code, compresses it with ImageUtil.compressImage (limit
     * 409600, or the given bitmap when path is empty, as for -100), then works on the UI thread:
     * chooser codes 1001 and 1002 give the Uri to fileChooserCallback, while upload codes 1003,
     * 1004 and -100 upload the image and report through uploadPictureCallback. The progress shown
     * at the start is hidden when the result arrives.
     */
    private void handlePickResult(final int requestCode, Intent intent, Bitmap bitmap) {
        showProgress("\u5904\u7406\u4e2d...");
        String path = "";
        Context applicationContext = getActivity().getApplicationContext();
        switch (requestCode) {
            case 1001:
                path = fileChooserDialog.getCaptureFile().getPath();
                break;
            case 1002:
                path = ImageUtil.getPathFromUri(applicationContext, intent);
                break;
            case 1003:
                if (uploadPictureDialog != null) {
                    path = uploadPictureDialog.getCaptureFile().getPath();
                }
                break;
            case 1004:
                if (uploadPictureDialog != null) {
                    path = ImageUtil.getPathFromUri(applicationContext, intent);
                }
                break;
            default:
                break;
        }
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(final Object result) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            if (result != null && result instanceof Uri) {
                                Uri uri = (Uri) result;
                                if (requestCode != 1002 && requestCode != 1001) {
                                    // -100 is a screen capture of the page
                                    if (requestCode == 1004 || requestCode == 1003 || requestCode == -100) {
                                        final String imagePath = uri.getPath();
                                        // Uploads only when the path is not made of digits alone;
                                        // an empty path counts as digits and is skipped.
                                        if (!TextUtils.isDigitsOnly(imagePath)) {
                                            if (requestCode == -100) {
                                            }
                                            BangbangImageUploader uploader = new BangbangImageUploader(getActivity(), imagePath);
                                            uploader.setListener(new UploadCallback() {
                                                @Override
                                                public void onSuccess() {
                                                }

                                                @Override
                                                public void onFailure() {
                                                }

                                                @Override
                                                public void onResponse(JSONObject object) {
                                                    if (object != null) {
                                                        // Success needs both result and returnCode to be 0;
                                                        // a missing field reads as -1 and reports failure.
                                                        if (object.optInt("result", -1) == 0
                                                                && object.optInt("returnCode", -1) == 0) {
                                                            uploadPictureCallback(object.optString("data"), 0);
                                                        } else {
                                                            uploadPictureCallback("", -1);
                                                        }
                                                    } else {
                                                        uploadPictureCallback("", -1);
                                                    }
                                                    // The compressed temp file is deleted after the
                                                    // response, whatever the result.
                                                    File file = new File(imagePath);
                                                    if (file != null && file.exists()) {
                                                        file.delete();
                                                    }
                                                }
                                            });
                                            uploader.upload();
                                        }
                                    }
                                } else if (fileChooserCallback != null) {
                                    fileChooserCallback.onReceiveValue(uri);
                                    fileChooserCallback = null;
                                }
                            }
                        }
                    });
                }
            }
        };
        ImageUtil.compressImage(getContext(), path, 409600, listener, bitmap);
    }

    /**
     * Draws the whole page Picture and adds the watermark, scaled to the page width, below it.
     * Example: a 1080×5000 page and a 540×100 watermark give scale 2.0, a 1080×200 watermark and a
     * 1080×5200 bitmap with the watermark at y = 5000. Returns null without a WebView or a
     * picture; the two watermark bitmaps are recycled after drawing.
     */
    public Bitmap captureWebViewBitmap() {
        Bitmap bitmap;
        if (webView == null) {
            bitmap = null;
        } else {
            Picture picture = webView.capturePicture();
            if (picture == null) {
                bitmap = null;
            } else {
                Integer resId = watermarkRes.get(getContext().getPackageName());
                Integer watermarkId = resId == null ? watermarkRes.get("com.tencent.gamehelper") : resId;
                Bitmap watermark = BitmapFactory.decodeResource(getResources(), watermarkId.intValue());
                float scale = (float) picture.getWidth() / watermark.getWidth();
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                Bitmap scaledWatermark = Bitmap.createBitmap(watermark, 0, 0, watermark.getWidth(), watermark.getHeight(), matrix,
                        true);
                bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight() + scaledWatermark.getHeight(),
                        watermark.getConfig());
                Canvas canvas = new Canvas(bitmap);
                picture.draw(canvas);
                canvas.drawBitmap(scaledWatermark, 0.0F, picture.getHeight(), null);
                watermark.recycle();
                scaledWatermark.recycle();
            }
        }
        return bitmap;
    }

    /**
     * With a query in startPage, checks offline dir + folder + "/" + the part before "?", e.g.
     * "index.html?tab=2" checks .../folder/index.html. Without a query it checks localFilePath,
     * which requestCacheVersion sets before posting message 20031.
     */
    private boolean isLocalPageCached() {
        File file;
        if (startPage.contains("?")) {
            int indexOf = startPage.indexOf("?", 0);
            String pagePath = startPage.substring(0, indexOf);
            String fullPath = DirManager.getOfflineWebDir() + folder + "/" + pagePath;
            file = new File(fullPath);
        } else {
            file = new File(localFilePath);
        }
        return file.exists();
    }

    /**
     * Network version of the page for a missing or failed package: plain mode loads openUrl, and
     * role mode loads roleUrl with boundRole's identifiers and cookies. The cache button is then
     * shown so the user can download later.
     */
    private void loadFallbackUrl() {
        if (mode == MODE_PLAIN && !TextUtils.isEmpty(openUrl)) {
            webView.loadUrl(openUrl);
        } else if (mode == MODE_ROLE && boundRole != null) {
            WebViewHelper.resetCookies("" + boundRole.f_uin);
            String url = this.roleUrl;
            if (needAddParam) {
                if (gameItem.f_gameType == 0) {
                    url = buildUinUrl(this.roleUrl, "" + boundRole.f_uin, "" + boundRole.f_uin, boundRole);
                } else if (gameItem.f_gameType == 1) {
                    url = buildOpenIdUrl(this.roleUrl, "" + boundRole.f_uin, "" + boundRole.f_openId, "" + boundRole.f_openId, boundRole);
                }
            }
            webView.loadUrl(url);
        }
        cacheButton.setVisibility(View.VISIBLE);
    }

    /**
     * Role mode adds boundRole's identifiers by game type and needs boundRole to be set. Other
     * modes add the current role's uin with buildUinUrl whatever the game type, and add nothing
     * when there is no uin. The cache button is hidden because the package is in use.
     */
    private void loadLocalFile() {
        String url = "file://" + localFilePath;
        if (mode == MODE_ROLE) {
            if (needAddParam) {
                if (gameItem.f_gameType == 0) {
                    url = buildUinUrl(url, "" + boundRole.f_uin, "" + boundRole.f_uin, boundRole);
                } else if (gameItem.f_gameType == 1) {
                    url = buildOpenIdUrl(url, "" + boundRole.f_uin, "" + boundRole.f_openId, "" + boundRole.f_openId, boundRole);
                }
            }
        } else {
            Role currentRole = AccountMgr.getInstance().getCurrentRole();
            String uin;
            if (currentRole != null) {
                uin = currentRole.f_uin;
            } else {
                uin = "";
            }
            if (!TextUtils.isEmpty(uin)) {
                url = buildUinUrl(url, uin, uin, currentRole);
            }
        }
        webView.loadUrl(url);
        cacheButton.setVisibility(View.GONE);
    }

    private void requestCacheVersion() {
        // Sends the folder and the stored version. A good reply stores the server version, file
        // URL and size, sets localFilePath and posts 20031. A missing "data" object throws
        // JSONException, which posts 20033 like any failed reply.
        localCacheVersion = GlobalPreferences.getInstance().getInt(folder);
        ButtonCacheScene scene = new ButtonCacheScene("" + folder, localCacheVersion);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject object, Object passbackData) {
                if (errType == 0 && errCode == 0) {
                    try {
                        JSONObject jsonObject = object.getJSONObject("data");
                        cacheVersion = jsonObject.optInt("version", 0);
                        cacheFileUrl = jsonObject.optString("file");
                        cacheFileSize = jsonObject.optDouble("fileSize");
                        localFilePath = DirManager.getOfflineWebDir() + folder + "/" + startPage;
                        Message message = new Message();
                        message.what = 20031;
                        uiHandler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 20033;
                        uiHandler.sendMessage(message);
                    }
                } else {
                    Message message = new Message();
                    message.what = 20033;
                    uiHandler.sendMessage(message);
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Shows the overlay with buttonName in bold and downloads the package for folder at the server
     * version. Success posts 20032 and failure 20033, each hiding the overlay.
     */
    private void startCacheDownload() {
        downloadLayout.setVisibility(View.VISIBLE);
        loadingTipsText.setText(Html.fromHtml("<b><font color=#333333>" + buttonName
                + "</font></b> \u529f\u80fd\u6b63\u5728\u7f13\u5b58\uff0c\u8bf7\u7a0d\u7b49"));
        cacheDownloader = new DownloadManager(getActivity(), 1, cacheFileUrl, folder, cacheVersion);
        cacheDownloader.setListener(new DownloadManager.DownloadListener() {
            @Override
            public void onSuccess() {
                Message message = new Message();
                message.what = 20032;
                uiHandler.sendMessage(message);
                downloadLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                Message message = new Message();
                message.what = 20033;
                uiHandler.sendMessage(message);
                downloadLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(double ratio, double downloadedKb, double totalMb) {
                // The ratio is 0–1, e.g. 0.375 gives 37 and the text "37%  (1536k/4M)" for 1536 KB
                // of 4 MB.
                int percent = (int) (100.0 * ratio);
                downloadProgressBar.setProgress(percent);
                progressText.setText(percent + "%  (" + (int) downloadedKb + "k/" + (int) totalMb + "M)");
            }
        });
        cacheDownloader.startDownload();
    }

    /**
     * Asks before downloading on a non-Wi-Fi network. Confirming starts the download; cancelling
     * loads the network page when fallbackOnCancel is true and otherwise only closes the dialog.
     */
    private void showDownloadDialog(final boolean fallbackOnCancel) {
        if (getActivity() != null) {
            final WebViewDownloadDialog dialog = new WebViewDownloadDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            if (fallbackOnCancel) {
                dialog.setNegativeText("\u8bbf\u95ee\u7f51\u9875");
            } else {
                dialog.setNegativeText("\u53d6\u6d88");
            }
            dialog.setUpdateInfo("\u60a8\u5f53\u524d\u6b63\u5728\u4f7f\u7528\u975eWIFI\u7f51\u7edc\uff0c\u66f4\u65b0\u7f13\u5b58\u5c06\u4f1a\u6d88\u8017\u60a8\u7684\u6d41\u91cf");
            // Megabytes rounded half-up to two places: 3,500,000 / 1,048,576 = 3.3378, shown as
            // buttonName + "(3.34M)".
            float sizeMb = (float) (cacheFileSize / 1.048576E06);
            float floatValue = new BigDecimal(Float.toString(sizeMb)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            dialog.setTitle(buttonName + "(" + floatValue + "M)");
            dialog.setOnUpdateClickListener(new WebViewDownloadDialog.OnUpdateClickListener() {
                @Override
                public void onUpdateConfirmed() {
                    startCacheDownload();
                }

                @Override
                public void onUpdateCancelled() {
                    if (fallbackOnCancel) {
                        loadFallbackUrl();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void eventProc(EventId id, Object o) {
        switch (id) {
            case ON_WEB_PAGE_CLOSE:
                // A page closing through closeWebPage posts JSON {hashcode, callback, param}. Only
                // the page whose activity hashCode equals that hashcode, which the closing page
                // read from its KEY_WEBVIEW_HASH_CODE extra, runs callback('param').
                if (o != null && o instanceof String) {
                    try {
                        TLog.i("WebViewFragment", "WebViewFragment",
                                "ON_WEB_PAGE_CLOSE \u300b\u300b receive url  " + webView.getUrl());
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            JSONObject object = new JSONObject(o.toString());
                            if (object.optInt("hashcode") == activity.hashCode()) {
                                String js = "javascript:" + object.optString("callback") + "('"
                                        + object.optString("param") + "');";
                                if (webView != null) {
                                    webView.loadUrl(js);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ON_STG_APPCONTACT_MOD:
                // The payload is one contact or a list whose first element is used; the avatar is
                // refreshed only for the signed-in user. Errors such as an empty list are caught
                // and logged.
                if (o != null) {
                    try {
                        AppContact contact;
                        if (o instanceof AppContact) {
                            contact = (AppContact) o;
                        } else if (o instanceof List) {
                            contact = (AppContact) ((List) o).get(0);
                        } else {
                            contact = null;
                        }
                        if (contact != null && getActivity() != null && TextUtils.equals("" + contact.f_userId, ViewUtils.getCurrentUserId())) {
                            final AppContact myContact = contact;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null && getView().findViewById(R.id.tb_user_icon) != null
                                            && getView().findViewById(R.id.tb_user_icon) instanceof ImageView) {
                                        BaseActivity.initUserIcon((ImageView) getView().findViewById(R.id.tb_user_icon), myContact);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        TLog.printStackTrace(e);
                    }
                }
                break;
            // An account switch reloads the page with the new role's identifiers.
            case ON_ACCOUNT_SWITCH: {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadForAccountSwitch();
                        }
                    });
                }
                break;
            }
            // A game change hides the slider button.
            case ON_GAME_SELECT_CHANGED: {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) activity).showOpenSliderBtn(false, false);
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The cast holds only under MainActivity, the only host for which the avatar click that calls
     * this is set up.
     */
    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    // the JS bridge only serves qq.com pages and local files from the offline web folder
    private boolean isTrustedUrl() {
        boolean trusted = true;
        if (webView != null) {
            String url = webView.getUrl();
            try {
                if (new URL(url).getHost().toLowerCase().endsWith(".qq.com")
                        || (url.toLowerCase().startsWith("file://") && isOfflinePageUrl(url))) {
                    return trusted;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean isOfflinePageUrl(String url) {
        try {
            String path = Uri.parse(url).getPath();
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            String baseDir = new File(DirManager.getOfflineWebDir()).getCanonicalPath();
            String pagePath = new File(path).getCanonicalPath();
            return pagePath.startsWith(baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Methods the page calls through window.GameHelper. Most of them first require isTrustedUrl
     * and otherwise do nothing or return an empty, false or -1 value; view work is handed to the
     * UI thread. Results for asynchronous calls go back by loading javascript: URLs that call the
     * function name the page passed in.
     */
    public class LocalInterface {
        /**
         * Name of the page function waiting for the reportLocation result, kept across the
         * permission request.
         */
        private String mPendingCallback;

        @JavascriptInterface
        public void relogin() {
            if (isTrustedUrl()) {
                TGTToast.show30003Toast();
                LoginUtil.handleLoginFailure(PushManager.getInstance().getContext(), false);
            }
        }

        /**
         * Renews the current role's ticket and reloads. Account type 1 uses wtlogin
         * GetStWithoutPasswd when an A1 exists for the uin; type 2 asks BatchTokenScene for new
         * tokens for the stored openid and saves them. Afterwards, network pages reload url, or
         * the current URL when url is empty or "null", with identifiers added only if needAddParam
         * is set; offline pages reload the current URL.
         */
        @JavascriptInterface
        public void refreshTicket(final String url) {
            if (isTrustedUrl() && gameItem != null) {
                final Role role = AccountMgr.getInstance().getCurrentRole();
                String roleUin;
                if (role != null) {
                    roleUin = role.f_uin;
                } else {
                    roleUin = "";
                }
                if (role != null) {
                    if (role.f_accountType == 1) {
                        WtloginHelper helper = new WtloginHelper(PushManager.getInstance().getContext());
                        final String uin = roleUin;
                        helper.SetListener(new WtloginListener() {
                            @Override
                            public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap, long dwSubDstAppid,
                                    WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
                                if (ret == 0 && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cacheMode == 0) {
                                                String targetUrl = url;
                                                if (TextUtils.isEmpty(targetUrl) || "null".equalsIgnoreCase(targetUrl)) {
                                                    targetUrl = webView.getUrl();
                                                }
                                                WebViewHelper.resetCookies(uin);
                                                if (needAddParam) {
                                                    if (gameItem.f_gameType == 0) {
                                                        targetUrl = buildUinUrl(targetUrl, uin, uin, boundRole);
                                                    } else if (gameItem.f_gameType == 1) {
                                                        targetUrl = buildOpenIdUrl(targetUrl, uin, "" + role.f_openId,
                                                                "" + role.f_openId, boundRole);
                                                    }
                                                    webView.loadUrl(targetUrl);
                                                }
                                            } else {
                                                webView.loadUrl(webView.getUrl());
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // The ticket is requested only when wtlogin holds an A1 for the uin;
                        // otherwise nothing happens and the page gets no reply.
                        if (helper.IsUserHaveA1(roleUin, WTLOGIN_APP_ID)) {
                            helper.GetStWithoutPasswd(roleUin, WTLOGIN_APP_ID, WTLOGIN_APP_ID, 1L, 1085664,
                                    WtloginManager.getInstance().userSigInfo);
                        }
                    } else if (role.f_accountType == 2
                            && !TextUtils.isEmpty(GlobalPreferences.getInstance().getWxOpenId(roleUin))) {
                        final String accountKey = GlobalPreferences.getInstance().getWxOpenId(roleUin);
                        BatchTokenScene scene = new BatchTokenScene(accountKey, true);
                        final String uin = roleUin;
                        scene.setCallback(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(final int errType, final int errCode, String errMsg, final JSONObject object, Object passbackData) {
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (errType == 0 && errCode == 0 && object != null) {
                                            JSONObject data = object.optJSONObject("data");
                                            if (data != null) {
                                                JSONObject tokenInfo = data.optJSONObject(accountKey);
                                                // The reply is keyed by the openid; an entry
                                                // carrying errorcode leaves the stored tokens and
                                                // the page as they are.
                                                if (tokenInfo != null && !tokenInfo.has("errorcode")) {
                                                    String accessToken = tokenInfo.optString("accessToken");
                                                    String refreshToken = tokenInfo.optString("refreshToken");
                                                    GlobalPreferences.getInstance().putWxAccessToken(uin, accessToken);
                                                    GlobalPreferences.getInstance().putWxRefreshToken(uin, refreshToken);
                                                    if (cacheMode == 0) {
                                                        String targetUrl = url;
                                                        if (TextUtils.isEmpty(targetUrl) || "null".equalsIgnoreCase(targetUrl)) {
                                                            targetUrl = webView.getUrl();
                                                        }
                                                        WebViewHelper.resetCookies(uin);
                                                        if (needAddParam) {
                                                            if (gameItem.f_gameType == 0) {
                                                                targetUrl = buildUinUrl(targetUrl, uin, uin, boundRole);
                                                            } else if (gameItem.f_gameType == 1) {
                                                                targetUrl = buildOpenIdUrl(targetUrl, uin, "" + role.f_openId,
                                                                        "" + role.f_openId, boundRole);
                                                            }
                                                            webView.loadUrl(targetUrl);
                                                        }
                                                    } else {
                                                        webView.loadUrl(webView.getUrl());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        SceneCenter.getInstance().send(scene);
                    }
                }
            }
        }

        @JavascriptInterface
        public void showFunctionButton(final String text, final String url) {
            if (isTrustedUrl() && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.findViewById(R.id.switch_account).setVisibility(View.GONE);
                        TextView functionButton = (TextView) toolbar.findViewById(R.id.funcation);
                        functionButton.setVisibility(View.VISIBLE);
                        functionButton.setText(text);
                        functionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (eventId != 0) {
                                    GameStatReporter.reportEventIdMod(eventId + 4, modId);
                                }
                                webView.loadUrl(url);
                            }
                        });
                    }
                });
            }
        }

        @JavascriptInterface
        public void hideFunctionButton() {
            if (isTrustedUrl() && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.findViewById(R.id.funcation).setOnClickListener(null);
                        toolbar.findViewById(R.id.funcation).setVisibility(View.GONE);
                        toolbar.findViewById(R.id.more_menu).setVisibility(View.GONE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showZoomImage(final String imageUrl) {
            if (isTrustedUrl()) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity, ScaleImageActivity.class);
                            intent.putExtra(ScaleImageActivity.imageUrlExtra, imageUrl);
                            startActivity(intent);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void showZoomImages(final int index, String imagesJson) {
            int i = 0;
            if (isTrustedUrl()) {
                if (index >= 0 && !TextUtils.isEmpty(imagesJson)) {
                    try {
                        final ArrayList<ImgUri> images = new ArrayList<>();
                        JSONArray array = new JSONArray(imagesJson);
                        for (; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            images.add(new ImgUri("" + i, jsonObject.optString("thumb"), jsonObject.optString("origin"), 0));
                        }
                        final Activity activity = getActivity();
                        if (activity != null && images.size() > 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HeadPagerActivity.launchImg(activity, index, false, images);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    TGTToast.showToast("\u53c2\u6570\u9519\u8bef");
                }
            }
        }

        @JavascriptInterface
        public void showKeyboard() {
            if (isTrustedUrl() && getActivity() != null) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

        @JavascriptInterface
        public void setPageTitle(final String pageTitle) {
            if (isTrustedUrl()) {
                Activity activity = getActivity();
                if (!TextUtils.isEmpty(pageTitle) && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) toolbar.findViewById(R.id.title)).setText(pageTitle);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void openNewPage(String url) {
            openNewPage(url, 1);
        }

        @JavascriptInterface
        public void openNewPage(String url, int style) {
            openNewPageWithSwitch(url, style, mode == MODE_ROLE);
        }

        @JavascriptInterface
        public void openNewPageWithSwitch(final String url, final int style, final boolean roleSwitch) {
            if (isTrustedUrl() && !TextUtils.isEmpty(url)) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadConfig params = new DownloadConfig();
                            params.context = activity;
                            params.url = url;
                            params.gameId = gameItem != null ? gameItem.f_gameId : 0;
                            params.fromWebView = true;
                            params.defaultStyle = style == 0;
                            params.roleId = boundRole != null ? "" + boundRole.f_roleId : "";
                            params.needAddParam = true;
                            params.switchGame = true;
                            if (roleSwitch) {
                                params.roleSwitch = true;
                            }
                            LoginUtil.openWebView(params);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void openNewPageWithParam(String url, boolean addParam) {
            openNewPageWithStyleAndParam(url, 1, addParam);
        }

        @JavascriptInterface
        public void openNewPageWithStyleAndParam(String url, int style, boolean addParam) {
            openNewPageWithSwitchAndParam(url, style, mode == MODE_ROLE, addParam);
        }

        @JavascriptInterface
        public void openNewPageWithSwitchAndParam(final String url, final int style, final boolean roleSwitch, final boolean addParam) {
            if (isTrustedUrl() && !TextUtils.isEmpty(url)) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadConfig params = new DownloadConfig();
                            params.context = activity;
                            params.url = url;
                            params.gameId = gameItem != null ? gameItem.f_gameId : 0;
                            params.fromWebView = true;
                            params.defaultStyle = style == 0;
                            params.roleId = boundRole != null ? "" + boundRole.f_roleId : "";
                            params.needAddParam = addParam;
                            params.switchGame = true;
                            if (roleSwitch) {
                                params.roleSwitch = true;
                            }
                            LoginUtil.openWebView(params);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void openLocalNewPage(String startUrl, int style) {
            openLocalNewPageWithSwitch(startUrl, style, mode == MODE_ROLE);
        }

        @JavascriptInterface
        public void openLocalNewPageWithSwitch(final String startUrl, final int style, final boolean roleSwitch) {
            if (isTrustedUrl() && cacheMode != 0 && !TextUtils.isEmpty(startUrl)) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (gameItem != null) {
                                DownloadConfig params = new DownloadConfig();
                                params.context = activity;
                                params.url = mode == MODE_ROLE ? roleUrl : openUrl;
                                params.gameId = gameItem.f_gameId;
                                params.cacheMode = cacheMode;
                                params.folder = folder;
                                params.startPage = startUrl;
                                params.loadLocalUrlDirect = true;
                                params.buttonName = buttonName;
                                params.fromWebView = true;
                                params.defaultStyle = style == 0;
                                params.roleId = boundRole != null ? "" + boundRole.f_roleId : "";
                                params.needAddParam = true;
                                params.switchGame = true;
                                if (roleSwitch) {
                                    params.roleSwitch = true;
                                }
                                LoginUtil.openWebView(params);
                            }
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void shareWebPageDIY(String shareTitle, String summary, String imageUrl, String url, String shareTypes, int showDiy) {
            shareWebPageWithFuntionDIY(shareTitle, summary, imageUrl, url, shareTypes, 0, showDiy);
        }

        @JavascriptInterface
        public void shareWebPage(String shareTitle, String summary, String imageUrl, String url, String shareTypes) {
            shareWebPageWithFuntion(shareTitle, summary, imageUrl, url, shareTypes, 0);
        }

        @JavascriptInterface
        public void shareWebPageWithFuntion(String shareTitle, String summary, String imageUrl, String url, String shareTypes, int functionType) {
            shareWebPageWithFuntionDIY(shareTitle, summary, imageUrl, url, shareTypes, functionType, 0);
        }

        @JavascriptInterface
        public void shareWebPageWithFuntionDIY(final String shareTitle, final String summary, final String imageUrl, final String url,
                final String shareTypes, final int functionType, final int showDiy) {
            if (isTrustedUrl()) {
                final Activity activity = getActivity();
                if (activity != null && !TextUtils.isEmpty(url)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isRedirect", true);
                                bundle.putBoolean("roleSwitch", functionType == 1);
                                bundle.putInt("showDIY", showDiy);
                                JSONObject object = new JSONObject();
                                object.put("uri", url);
                                object.put("type", functionType == 1 ? 10009 : 10003);
                                bundle.putString("momentButton", object.toString());
                                if (functionType == 2) {
                                    bundle.putBoolean("noFunction", true);
                                }
                                if (TextUtils.isEmpty(shareTypes)) {
                                    showWebPageShareDialog(url, shareTitle, summary, imageUrl, bundle);
                                } else {
                                    String[] types = shareTypes.split(",");
                                    int length = types.length;
                                    if (length == 1) {
                                        switch (Integer.valueOf(types[0])) {
                                            case 1:
                                                ShareManager.getInstance().shareWebpageToWeChat(shareTitle, summary, url, imageUrl);
                                                break;
                                            case 2:
                                                ShareManager.getInstance()
                                                        .shareWebpageToWeChatMoments(shareTitle, summary, url, imageUrl, Integer.valueOf(showDiy));
                                                break;
                                            case 3:
                                                ShareManager.getInstance().shareWebpageToQQ(activity, shareTitle, summary, url, imageUrl);
                                                break;
                                            case 4: {
                                                ArrayList<String> images = new ArrayList<>();
                                                if (!TextUtils.isEmpty(imageUrl)) {
                                                    images.add(imageUrl);
                                                }
                                                ShareManager.getInstance().shareWebpageToQzone(activity, shareTitle, summary, url, images);
                                                break;
                                            }
                                            case 5: {
                                                long roleId = mode == MODE_ROLE && boundRole != null
                                                        ? boundRole.f_roleId : -1L;
                                                ShareManager.getInstance().shareToFriendsType5(activity, shareTitle, summary, url, imageUrl, bundle, roleId);
                                                break;
                                            }
                                            case 6: {
                                                long roleId = mode == MODE_ROLE && boundRole != null
                                                        ? boundRole.f_roleId : -1L;
                                                ShareManager.getInstance().shareToFriendsType6(activity, shareTitle, summary, url, imageUrl, bundle, roleId);
                                                break;
                                            }
                                            case 7: {
                                                long roleId = mode == MODE_ROLE && boundRole != null
                                                        ? boundRole.f_roleId : -1L;
                                                ShareManager.getInstance().shareToFriendsType7(activity, shareTitle, summary, url, imageUrl, bundle, roleId);
                                                break;
                                            }
                                            case 8:
                                                ShareManager.getInstance().shareToMoment(activity, shareTitle, imageUrl, bundle);
                                                break;
                                            default:
                                                showToast(getString(R.string.share_type_unsuppported));
                                                break;
                                        }
                                    } else if (length > 1) {
                                        int[] typeValues = new int[length];
                                        for (int i = 0; i < length; i++) {
                                            typeValues[i] = Integer.valueOf(types[i]);
                                        }
                                        ArrayList<String> images = new ArrayList<>();
                                        if (!TextUtils.isEmpty(imageUrl)) {
                                            images.add(imageUrl);
                                        }
                                        long roleId = mode == MODE_ROLE && boundRole != null ? boundRole.f_roleId : -1L;
                                        ShareDialog dialog = new ShareDialog(activity, roleId);
                                        dialog.setShareData(typeValues, shareTitle, summary, url, images, bundle);
                                        dialog.show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast("\u5206\u4eab\u6e20\u9053\u53c2\u6570\u9519\u8bef\uff1a" + shareTypes);
                            }
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public String getAppVersionName() {
            return !isTrustedUrl() ? "" : DeviceInfo.getInstance().getVersionName();
        }

        @JavascriptInterface
        public String getAppVersionCode() {
            return !isTrustedUrl() ? "" : "" + DeviceInfo.getInstance().getVersionCode();
        }

        @JavascriptInterface
        public void openChatPage(final long roleId, final long userId, int chatType) {
            if (isTrustedUrl()) {
                final Activity activity = getActivity();
                if (activity != null && roleId >= 0L && userId > 0L) {
                    if (chatType == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ChatActivity.startChat(activity, 0L, userId, 0L, roleId, true, null);
                                } catch (Exception e) {
                                    TLog.printStackTrace(e);
                                }
                            }
                        });
                    } else {
                        TGTToast.showToast("\u4e0d\u652f\u6301\u7684\u804a\u5929\u7c7b\u578b");
                    }
                } else {
                    TGTToast.showToast("\u53c2\u6570\u6709\u8bef");
                }
            }
        }

        @JavascriptInterface
        public void openRoleCardPage(final String userId) {
            if (isTrustedUrl()) {
                final Activity activity = getActivity();
                if (activity != null && !TextUtils.isEmpty(userId)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity, RoleCardActivity.class);
                            intent.putExtra("SHOW_USER_ID", userId);
                            intent.putExtra("SHOW_FRIENDS_ROLE_CARD", true);
                            activity.startActivity(intent);
                        }
                    });
                } else {
                    TGTToast.showToast("\u53c2\u6570\u6709\u8bef");
                }
            }
        }

        @JavascriptInterface
        public void openRoleAttrPage(final long userId, boolean z) {
            if (isTrustedUrl()) {
                final Activity activity = getActivity();
                if (activity != null && userId > 0L) {
                    showProgress("\u6b63\u5728\u52a0\u8f7d\u4e2d");
                    ContactInfoRequest request = new ContactInfoRequest(userId);
                    request.setCallback(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject object, Object passbackData) {
                            hideProgress();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (errType == 0 && errCode == 0 && object != null) {
                                            Contact contact = ContactManager.getInstance().getContact(userId);
                                            if (contact != null) {
                                                RoleInfo roleInfo = RoleInfo.fromContact(contact);
                                                RoleAttributeActivity.launch(activity, roleInfo.roleId);
                                            }
                                        } else {
                                            TGTToast.showToast("" + errMsg);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    SceneCenter.getInstance().send(request);
                } else {
                    TGTToast.showToast("\u53c2\u6570\u6709\u8bef");
                }
            }
        }

        @JavascriptInterface
        public void openArticleDetailPage(final int articleInfoId, final int commentSource, final String commentDomain) {
            if (isTrustedUrl()) {
                final Activity activity = getActivity();
                if (activity != null && articleInfoId > 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("iInfoId", articleInfoId);
                                object.put("commentSource", commentSource);
                                object.put("commentDomain", commentDomain);
                                Intent intent = new Intent(activity.getApplicationContext(), InformationDetailActivity.class);
                                intent.putExtra("KEY_HOMEPAGEFUNCTION_PARAM", object.toString());
                                intent.putExtra("game_ID", gameItem == null ? -1 : gameItem.f_gameId);
                                intent.putExtra("KEY_HOMEPAGEFUNCTION_NAME",
                                        activity.getString(R.string.information_detail_title));
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    TGTToast.showToast(PushManager.getInstance().getContext(), "\u53c2\u6570\u6709\u8bef", Toast.LENGTH_SHORT);
                }
            }
        }

        @JavascriptInterface
        public void uploadLocalPicture() {
            if (isTrustedUrl()) {
                final Activity activity = getActivity();
                if (activity == null) {
                    uploadPictureCallback("", -3);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadPictureDialog = new SelectPictureDialog(activity);
                            pictureRequestType = 4;
                            uploadPictureDialog.bindFragment(true, WebViewFragment.this, 4);
                            uploadPictureDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    uploadPictureCallback("", -2);
                                }
                            });
                            uploadPictureDialog.show();
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public String isAppInstall(String packageName) {
            return !isTrustedUrl() ? "false" : TextUtils.isEmpty(packageName) ? "false" : "" + ViewUtils.isPackageInstalled(packageName);
        }

        @JavascriptInterface
        public String startUpApp(String packageName) {
            String result;
            if (!isTrustedUrl()) {
                result = "false";
            } else {
                PackageInfo packageInfo;
                try {
                    packageInfo = PushManager.getInstance().getContext().getPackageManager().getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    packageInfo = null;
                }
                if (packageInfo == null) {
                    result = "false";
                } else {
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setPackage(packageInfo.packageName);
                    Iterator<ResolveInfo> resolveIterator = PushManager.getInstance().getContext().getPackageManager()
                            .queryIntentActivities(intent, 0).iterator();
                    ResolveInfo info = resolveIterator.hasNext() ? resolveIterator.next() : null;
                    if (info != null) {
                        String launchPackage = info.activityInfo.packageName;
                        String name = info.activityInfo.name;
                        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        launchIntent.setComponent(new ComponentName(launchPackage, name));
                        startActivity(launchIntent);
                        result = "true";
                    } else {
                        result = "false";
                    }
                }
            }
            return result;
        }

        @JavascriptInterface
        public void closeActivity() {
            if (isTrustedUrl() && getActivity() != null) {
                getActivity().finish();
            }
        }

        @JavascriptInterface
        public void openSystemSetting(String action) {
            if (isTrustedUrl()) {
                try {
                    if (action.equals("android.settings.SETTINGS")) {
                        Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                        startActivity(intent);
                    } else {
                        Intent launchIntentForPackage = getActivity().getPackageManager()
                                .getLaunchIntentForPackage(action);
                        startActivity(launchIntentForPackage);
                    }
                } catch (Exception e) {
                    TLog.i("WebViewFragment", "WebViewFragment", "openSystemSetting has exception: " + e.getMessage());
                }
            }
        }

        @JavascriptInterface
        public String getSystemInfo() {
            String result;
            if (!isTrustedUrl()) {
                result = "";
            } else {
                JSONObject object = new JSONObject();
                try {
                    object.put("Brand", Build.BRAND);
                    object.put("Model", Build.MODEL);
                    object.put("SystemId", Build.VERSION.RELEASE);
                } catch (Exception e) {
                    TLog.printStackTrace(e);
                }
                result = object.toString();
            }
            return result;
        }

        @JavascriptInterface
        public void openButton(String buttonJson) {
            if (isTrustedUrl()) {
                try {
                    FragmentActivity activity = getActivity();
                    GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                    if (activity != null && currentGameInfo != null) {
                        JSONObject object = new JSONObject(buttonJson);
                        ActionRouter.handle(activity, currentGameInfo, new ButtonInfo(object));
                    }
                } catch (Exception e) {
                    TGTToast.showToast("\u53c2\u6570\u9519\u8bef");
                }
            }
        }

        @JavascriptInterface
        public String getNetworkType() {
            return !isTrustedUrl() ? null : NetworkUtils.getNetworkType(getContext());
        }

        @JavascriptInterface
        public void screenCapture() {
            if (isTrustedUrl()) {
                if (getActivity() == null) {
                    uploadPictureCallback("", -3);
                } else {
                    Bitmap bitmap = captureWebViewBitmap();
                    handlePickResult(-100, null, bitmap);
                }
            }
        }

        @JavascriptInterface
        public long setAlarmClock(long startSeconds, long endSeconds, int type, String alarmTitle, String content, String extra) {
            return !isTrustedUrl() ? -1L
                    : TimeUtils.scheduleReminder(getContext(), 0L, 1000L * startSeconds, 1000L * endSeconds,
                    type, alarmTitle, content, extra, true);
        }

        @JavascriptInterface
        public void cancelAlarmClock(long alarmId, long startTime, long endTime, int type) {
            if (isTrustedUrl()) {
                TimeUtils.cancelReminder(getContext(), alarmId, startTime, endTime, type, true);
            }
        }

        @JavascriptInterface
        public void postEncrypt(String url, String params, final String callback, int type) {
            if (isTrustedUrl()) {
                JsEncryptScene scene = new JsEncryptScene(url, params, type);
                scene.setCallback(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject object, Object passbackData) {
                        String encoded = Base64.encodeToString((errMsg == null ? "" : errMsg).getBytes(), 8);
                        String js = "javascript:" + callback + "('" + encoded + "');";
                        webView.loadUrl(js);
                    }
                });
                SceneCenter.getInstance().send(scene);
            }
        }

        @JavascriptInterface
        public void collectPage(String pageTitle, String summary, String url, String icon, int type, final String callback) {
            if (isTrustedUrl()) {
                AddUrlScene scene = new AddUrlScene(url, pageTitle, summary, icon, type);
                scene.setCallback(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject object, Object passbackData) {
                        int result = errType == 0 && errCode == 0 ? 0 : -1;
                        webView.loadUrl("javascript:" + callback + "(" + result + ");");
                    }
                });
                SceneCenter.getInstance().send(scene);
            }
        }

        @JavascriptInterface
        public void switchRole(final long roleId) {
            if (isTrustedUrl()) {
                final BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Role roleByRoleId = RoleManager.getInstance().getRoleByRoleId(roleId);
                            if (roleByRoleId == null) {
                                if (mode == MODE_ROLE) {
                                    roleByRoleId = boundRole;
                                }
                                if (roleByRoleId == null) {
                                    roleByRoleId = AccountMgr.getInstance().getCurrentRole();
                                }
                            }
                            if (roleByRoleId != null) {
                                AccountMgr.getInstance().setCurrentRole(roleByRoleId);
                            }
                            activity.showOpenSliderBtn(true, true);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void captureAndShareWebpageImage(final String shareTypes) {
            if (isTrustedUrl()) {
                final Activity activity = getActivity();
                if (activity != null) {
                    showProgress("\u56fe\u7247\u751f\u6210\u4e2d...");
                    Bitmap bitmap = captureWebViewBitmap();
                    ResultListener listener = new ResultListener() {
                        @Override
                        public void onResult(final Object result) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    long noRole = -1L;
                                    hideProgress();
                                    if (result != null && result instanceof Uri) {
                                        String path = ((Uri) result).getPath();
                                        try {
                                            Bundle bundle = new Bundle();
                                            if (TextUtils.isEmpty(shareTypes)) {
                                                long roleId = mode == MODE_ROLE && boundRole != null
                                                        ? boundRole.f_roleId : noRole;
                                                ShareDialog dialog = new ShareDialog(activity, roleId);
                                                dialog.setShareImage(new int[]{5, 1, 2, 3, 4}, path, bundle);
                                                dialog.show();
                                            } else {
                                                String[] types = shareTypes.split(",");
                                                int length = types.length;
                                                if (length == 1) {
                                                    switch (Integer.valueOf(types[0])) {
                                                        case 1:
                                                            ShareManager.getInstance().shareImageToWeChat(path);
                                                            break;
                                                        case 2:
                                                            ShareManager.getInstance().shareImageToWeChatMoments(path);
                                                            break;
                                                        case 3:
                                                            ShareManager.getInstance().shareImageToQQ(activity, path);
                                                            break;
                                                        case 4:
                                                            ShareManager.getInstance().shareImageToQZone(activity, path);
                                                            break;
                                                        case 5: {
                                                            long roleId = mode == MODE_ROLE && boundRole != null
                                                                    ? boundRole.f_roleId : noRole;
                                                            ShareManager.getInstance()
                                                                    .shareImageToFriendsType5(activity, path, bundle, roleId);
                                                            break;
                                                        }
                                                        case 6: {
                                                            long roleId = mode == MODE_ROLE && boundRole != null
                                                                    ? boundRole.f_roleId : noRole;
                                                            ShareManager.getInstance()
                                                                    .shareImageToFriendsType6(activity, path, bundle, roleId);
                                                            break;
                                                        }
                                                        case 7: {
                                                            long roleId = mode == MODE_ROLE && boundRole != null
                                                                    ? boundRole.f_roleId : noRole;
                                                            ShareManager.getInstance()
                                                                    .shareImageToFriendsType7(activity, path, bundle, roleId);
                                                            break;
                                                        }
                                                        default:
                                                            showToast(getString(R.string.share_type_unsuppported));
                                                            break;
                                                    }
                                                } else if (length > 1) {
                                                    int[] typeValues = new int[length];
                                                    for (int i = 0; i < length; i++) {
                                                        typeValues[i] = Integer.valueOf(types[i]);
                                                    }
                                                    long roleId = mode == MODE_ROLE && boundRole != null
                                                            ? boundRole.f_roleId : -1L;
                                                    ShareDialog dialog = new ShareDialog(activity, roleId);
                                                    dialog.setShareImage(typeValues, path, bundle);
                                                    dialog.show();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            TGTToast.showToast("\u5206\u4eab\u6e20\u9053\u53c2\u6570\u9519\u8bef\uff1a"
                                                    + shareTypes);
                                        }
                                    }
                                }
                            });
                        }
                    };
                    ImageUtil.compressImage(getContext(), null, 2097152, listener, bitmap);
                }
            }
        }

        /**
         * Without a pending callback nothing happens. A successful fix sends the coordinates with
         * source "h5" and reports 0 or -1; a failed fix goes to reportLocationFailure.
         */
        private void refreshLocation() {
            if (mPendingCallback != null) {
                new LocationHelper(getActivity().getApplicationContext()).requestLocation(new LocationHelper.LocationCallback() {
                    @Override
                    public void onSuccess(double latitude, double longitude) {
                        AddLocationNetScene scene = new AddLocationNetScene(latitude, longitude, "h5");
                        scene.setCallback(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject object, Object passbackData) {
                                int result = errType == 0 && errCode == 0 ? 0 : -1;
                                webView.loadUrl("javascript:" + LocalInterface.this.mPendingCallback
                                        + "(" + result + ");");
                            }
                        });
                        SceneCenter.getInstance().send(scene);
                    }

                    @Override
                    public void onFailure() {
                        LocalInterface.this.reportLocationFailure(getActivity(),
                                LocalInterface.this.mPendingCallback);
                    }
                });
            }
        }

        public void onLocationPermissionGot() {
            refreshLocation();
        }

        @JavascriptInterface
        public void reportLocation(String mPendingCallback) {
            if (isTrustedUrl() && getActivity() != null) {
                this.mPendingCallback = mPendingCallback;
                requestLocationPermission();
            }
        }

        /**
         * -3 when fine location is not granted, which also shows a dialog telling the user to
         * grant it by hand; -2 when it is granted but the fix failed.
         */
        private void reportLocationFailure(Context context, String callback) {
            if (context.getPackageManager()
                    .checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                webView.loadUrl("javascript:" + callback + "(-3);");
                CustomDialogFragment fragment = new CustomDialogFragment();
                fragment.setTitle(getString(R.string.tips));
                fragment.setContent(getString(R.string.manual_gps_permission_tips));
                fragment.show(getFragmentManager(), "permission_tips_dialog");
            } else {
                webView.loadUrl("javascript:" + callback + "(-2);");
            }
        }

        @JavascriptInterface
        public void createOrderAndLaunchPay(long productId, int count, int payType, final String callback) {
            if (isTrustedUrl()) {
                if (boundRole == null) {
                    showToast("\u672a\u7ed1\u5b9a\u89d2\u8272\uff0c\u8bf7\u7ed1\u5b9a\u540e\u91cd\u8bd5");
                } else {
                    CreateOrderScene scene = new CreateOrderScene(productId, count, payType, boundRole);
                    scene.setCallback(new OnNetEndListener() {
                        // Names for the codes passed to callbackToJs: final results are 0
                        // delivered, -1 login needed, -2 order failed, -3 cancelled, -4 payment
                        // failed and -5 paid without confirmed delivery.
                        final int callbackTypeEnd;
                        final int callbackTypePaying;
                        final int callbackTypeChecking;
                        final int resultSuccess;
                        final int resultNeedLogin;
                        final int resultOrderFailed;
                        final int resultCancel;
                        final int resultPayFailed;
                        final int resultPaid;
                        final int resultPending;
                        // The retry budget comes from the first undelivered reply and retriedTimes
                        // counts polls; this listener instance holds them for the whole order.
                        int retryCount;
                        int retryInterval;
                        int retriedTimes;
                        String orderId;

                        {
                            callbackTypeEnd = 0;
                            callbackTypePaying = 1;
                            callbackTypeChecking = 2;
                            resultSuccess = 0;
                            resultNeedLogin = -1;
                            resultOrderFailed = -2;
                            resultCancel = -3;
                            resultPayFailed = -4;
                            resultPaid = -5;
                            resultPending = -100;
                            retryCount = 0;
                            retryInterval = 0;
                            retriedTimes = 0;
                            orderId = "";
                        }

                        @Override
                        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject object, Object passbackData) {
                            int started = 0;
                            int optInt;
                            String message;
                            if (object != null) {
                                optInt = object.optInt("res");
                                message = object.optString("msg");
                                if (optInt == 0) {
                                    JSONObject data = object.optJSONObject("data");
                                    if (data != null) {
                                        callbackToJs(1, -100, "\u6b63\u5728\u8bf7\u6c42\u652f\u4ed8...", 0);
                                        orderId = data.optString("orderId");
                                        String urlParams = data.optString("urlParams");
                                        MidasPayManager.getInstance()
                                                .payGoods(getActivity(), "", urlParams,
                                                        boundRole.f_roleId, new IAPMidasPayCallBack() {
                                                    @Override
                                                    public void MidasPayCallBack(APMidasResponse response) {
                                                        int payResult = -4;
                                                        // resultCode 0 with payState 0 gives -5 (paid) and
                                                        // payState 1 gives -3; resultCode 2 gives -3;
                                                        // anything else stays -4, whose message includes
                                                        // resultCode and payState.
                                                        switch (response.resultCode) {
                                                            case 0:
                                                                switch (response.payState) {
                                                                    case 0:
                                                                        payResult = -5;
                                                                        break;
                                                                    case 1:
                                                                        payResult = -3;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                break;
                                                            case 2:
                                                                payResult = -3;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        // A paid order moves to the delivery check,
                                                        // reporting callbackType 2 first.
                                                        if (payResult == -5) {
                                                            callbackToJs(2, -100,
                                                                    "\u652f\u4ed8\u6210\u529f\uff0c\u6b63\u5728\u68c0\u67e5\u53d1\u8d27\u72b6\u6001...",
                                                                    0);
                                                            checkDelivered(response.resultMsg);
                                                        } else {
                                                            String resultMessage = payResult == -3 ? "\u53d6\u6d88\u652f\u4ed8"
                                                                    : "\u652f\u4ed8\u5931\u8d25(" + response.resultCode + "-"
                                                                    + response.payState + ")";
                                                            callbackToJs(0, payResult, resultMessage, 0);
                                                        }
                                                    }

                                                    @Override
                                                    public void MidasPayNeedLogin() {
                                                        callbackToJs(0, -1, "\u767b\u5f55\u6001\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                                                                0);
                                                    }
                                                });
                                        started = 1;
                                    }
                                }
                            } else {
                                message = "";
                                optInt = Integer.MIN_VALUE;
                            }
                            if (started == 0) {
                                callbackToJs(0, -2, TextUtils.isEmpty(message) ? "\u521b\u5efa\u8ba2\u5355\u5931\u8d25(" + optInt + ")"
                                        : message, optInt);
                            }
                        }

                        // delivered true ends with result 0. Otherwise the first undelivered reply
                        // sets the retry budget from count and interval, in seconds times 1000,
                        // and every undelivered or failed reply goes to retryCheck.
                        private void checkDelivered(final String payMessage) {
                            CheckDeliveredScene checkScene = new CheckDeliveredScene(orderId);
                            checkScene.setCallback(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(int errType, int errCode, String errMsg, JSONObject object, Object passbackData) {
                                    if (errType == 0 && errCode == 0 && object != null) {
                                        JSONObject data = object.optJSONObject("data");
                                        if (data != null) {
                                            if (data.optBoolean("delivered")) {
                                                callbackToJs(0, 0, "\u652f\u4ed8\u6210\u529f\uff01\u53d1\u8d27\u6210\u529f\uff01",
                                                        0);
                                            } else {
                                                if (retryCount == 0 && retryInterval == 0) {
                                                    retryCount = data.optInt("count");
                                                    retryInterval = data.optInt("interval") * 1000;
                                                }
                                                retryCheck(payMessage);
                                            }
                                        } else {
                                            retryCheck(payMessage);
                                        }
                                    } else {
                                        retryCheck(payMessage);
                                    }
                                }
                            });
                            SceneCenter.getInstance().send(checkScene);
                        }

                        // Example: count 3 and interval 2 allow up to 3 more checks 2000 ms apart,
                        // then the final -5 with the payment message. A failed first reply leaves
                        // retryCount at 0, so it ends at once with -5.
                        private void retryCheck(final String payMessage) {
                            if (retriedTimes < retryCount) {
                                retriedTimes++;
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkDelivered(payMessage);
                                    }
                                }, retryInterval);
                            } else {
                                callbackToJs(0, -5, payMessage, 0);
                            }
                        }

                        // The JSON is placed in single quotes in the script call; if building it
                        // fails, a fixed JSON string with result -100 is sent instead.
                        private void callbackToJs(int callbackType, int result, String returnMsg, int orderRet) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("callbackType", callbackType);
                                object.put("result", result);
                                object.put("returnMsg", returnMsg);
                                object.put("orderRet", orderRet);
                                webView.loadUrl("javascript:" + callback + "('" + object.toString() + "');");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                webView.loadUrl("javascript:" + callback
                                        + "('{\"callbackType\":0,\"result\":-100,\"returnMsg\":\"\u64cd\u4f5c\u5931\u8d25\", \"orderRet\":0}');");
                            }
                        }
                    });
                    SceneCenter.getInstance().send(scene);
                }
            }
        }

        @JavascriptInterface
        public void invokeComment(final String url, final int loadComment) {
            if (isTrustedUrl()) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommentInfo commentInfo = new CommentInfo();
                            commentInfo.sortKey = url;
                            commentInfo.displayMode = loadComment;
                            showComment(commentInfo);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void hideComment() {
            if (isTrustedUrl()) {
                Activity activity = getActivity();
                View view = getView();
                if (activity != null && view != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (commentPanel != null) {
                                commentPanel.setVisible(false);
                            }
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void closeWebPage(String callback, String param) {
            if (isTrustedUrl()) {
                Activity activity = getActivity();
                if (activity != null) {
                    JSONObject message = new JSONObject();
                    try {
                        message.put("hashcode", activity.getIntent().getIntExtra("KEY_WEBVIEW_HASH_CODE", 0));
                        message.put("callback", callback);
                        message.put("param", param);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String eventData = message.toString();
                    EventCenter.getInstance().postEvent(EventId.ON_WEB_PAGE_CLOSE, eventData);
                    activity.finish();
                }
            }
        }

        @JavascriptInterface
        public void setAuxiliarySwitch(String key, boolean enabled) {
            int value = 1;
            if (isTrustedUrl() && !TextUtils.isEmpty(key)) {
                AuxiliaryStatus.setFlag(getContext(), key, enabled);
                if (key.equals("game_player_info")) {
                    if (!enabled) {
                        value = 0;
                    }
                    GlobalPreferences.getInstance().putInt("player_privacy_info", value);
                    setHideBattleInfo(value, value, -1, -1, -1, -1);
                    AuxiliaryAdapter.reportSwitchEvent(5, enabled);
                } else {
                    int skillPoints;
                    if (AuxiliaryStatus.getFlag(getContext(), "hero_jiadian", false)) {
                        skillPoints = 1;
                    } else {
                        skillPoints = 0;
                    }
                    int summonerSkill;
                    if (AuxiliaryStatus.getFlag(getContext(), "hero_chuzhao", false)) {
                        summonerSkill = 1;
                    } else {
                        summonerSkill = 0;
                    }
                    int equipment;
                    if (AuxiliaryStatus.getFlag(getContext(), "hero_chuzhuang", false)) {
                        equipment = 1;
                    } else {
                        equipment = 0;
                    }
                    setHideBattleInfo(-1, -1, skillPoints | summonerSkill | equipment, skillPoints, summonerSkill, equipment);
                    if ((skillPoints | summonerSkill | equipment) == 1) {
                        AuxiliaryStatus.setFlag(getContext(), "against_skill", true);
                        AuxiliaryAdapter.reportSwitchEvent(6, true);
                    } else {
                        AuxiliaryStatus.setFlag(getContext(), "against_skill", false);
                        AuxiliaryAdapter.reportSwitchEvent(6, false);
                    }
                }
            }
        }

        public void setHideBattleInfo(int isShowBattle, int isShowPrivacy, int isShowSkill, int isShowIntro, int isShowQueue, int isShowEquip) {
            GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
            AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            if (currentGameInfo != null && platformAccountInfo != null) {
                SetMobaAssistsScene scene = new SetMobaAssistsScene(currentGameInfo.f_gameId, platformAccountInfo.userId, isShowBattle, isShowPrivacy, isShowSkill, isShowIntro, isShowQueue, isShowEquip);
                SceneCenter.getInstance().send(scene);
            }
        }

        @JavascriptInterface
        public boolean getAuxiliarySwitch(String key) {
            return isTrustedUrl() && !TextUtils.isEmpty(key)
                    ? AuxiliaryStatus.getFlag(getContext(), key, false) : false;
        }

        @JavascriptInterface
        public void updateAuxiliaryPermStatus(String key, boolean status) {
            if (!isTrustedUrl()) {
                TLog.e("WebViewFragment", "illegal domain '" + webView.getUrl());
            } else {
                if (!"bind_startup_enable".equals(key) && !"auto_run_enable".equals(key)
                        && !"floating_window_enable".equals(key) && !"shield_phone_enable".equals(key)
                        && !"lock_proc_enable".equals(key)) {
                    TLog.e("WebViewFragment", "wrong auxiliary key '" + key + "', status:" + status);
                }
                if ("bind_startup_enable".equals(key)) {
                    AuxiliaryTimeHelper.setBindStartupEnabled(status);
                } else {
                    UserConfigManager.getInstance().putBoolean(key, status);
                }
            }
        }

        @JavascriptInterface
        public boolean getAuxliaryPermStatus(String key) {
            return !isTrustedUrl() ? false : UserConfigManager.getInstance().getBoolean(key);
        }

        @JavascriptInterface
        public void setTitleVisibility(String visible) {
            if (isTrustedUrl()) {
                FragmentActivity activity = getActivity();
                View view = getView();
                if (activity != null && view != null && getActivity() instanceof BaseActivity
                        && toolbar != null) {
                    if ("true".equalsIgnoreCase(visible)) {
                        toolbar.setVisibility(View.VISIBLE);
                    } else if ("false".equalsIgnoreCase(visible)) {
                        toolbar.setVisibility(View.GONE);
                    }
                }
            }
        }

        @JavascriptInterface
        public void invokeCustomizeComment(final String commentJson) {
            if (isTrustedUrl() && !TextUtils.isEmpty(commentJson)) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(commentJson);
                                CommentInfo commentInfo = new CommentInfo();
                                commentInfo.sortKey = object.optString("url");
                                commentInfo.displayMode = object.optInt("loadComment");
                                commentInfo.likeEnabled = object.optInt("enableThumb");
                                commentInfo.commentEnabled = object.optInt("enableComment");
                                commentInfo.limitTips = object.optString("commentLimitTips");
                                commentInfo.likeLimitTips = object.optString("thumbLimitTips");
                                commentInfo.commentType = object.optInt("isNew");
                                showComment(commentInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                TGTToast.showToast("\u53c2\u6570\u5f02\u5e38");
                            }
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        @Deprecated
        public void openSmobaBattleDetail(String roleId, int gameSvrId, int relaySvrId, int gameSeq, int pvpType, String analysisUrl) {
            FragmentActivity activity = getActivity();
            if (!ActivityHelper.isActivityFinished(activity)) {
                try {
                    BattleDetailActivity.start(activity, 0, Long.parseLong(roleId), gameSvrId, relaySvrId, gameSeq, pvpType, false, analysisUrl, null);
                } catch (NumberFormatException e) {
                    TLog.w("WebViewFragment", "parse roleId error: " + roleId);
                }
            }
        }

        @JavascriptInterface
        public void showSliderMenu(final int showEntry, final int autoSlideOut) {
            TLog.d("WebViewFragment", "js call, showSliderMenu, showEntry=" + showEntry + " autoSlideOut=" + autoSlideOut);
            Activity activity = getActivity();
            if (!ActivityHelper.isActivityFinished(activity) && activity instanceof BaseActivity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSliderEntry = showEntry == 1;
                        updateSliderButton(showEntry == 1, autoSlideOut == 1);
                    }
                });
            }
        }
    }
}
