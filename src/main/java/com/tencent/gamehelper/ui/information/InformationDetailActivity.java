/*
 * Shows one information article. onCreate reads the launch Intent as a share-from-chat JSON
 * config, a homepage-function JSON param or a serialized InformationBean. A detail scene then
 * fetches the article, whose HTML is written to a cache file and loaded into the scroll-tracking
 * web view; video articles also get an embedded player. isNew picks the comment backend: 1 uses
 * infoId-based scenes, and any other value uses targetId-based ones. Fetched comments fill
 * liveComments, which a main-looper ticker scrolls through LiveCommentAdapter every 1500 ms. Stay
 * time and read percentage build up across lifecycle callbacks and are reported in onDestroy.
 */
package com.tencent.gamehelper.ui.information;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.collection.ActivityHelper;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.LiveComment;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AddCollectionScene;
import com.tencent.gamehelper.netscene.AddLikeScene;
import com.tencent.gamehelper.netscene.CommentAmountScene;
import com.tencent.gamehelper.netscene.CommentSendScene;
import com.tencent.gamehelper.netscene.CommentTimelineScene;
import com.tencent.gamehelper.netscene.DelCollectionScene;
import com.tencent.gamehelper.netscene.HotCommentScene;
import com.tencent.gamehelper.netscene.InfoCommentsScene;
import com.tencent.gamehelper.netscene.InfoHotAndMyCommentsScene;
import com.tencent.gamehelper.netscene.InformationDetailScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.PostCommentScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.storage.ConfigVideoStorage;
import com.tencent.gamehelper.storage.InfoCacheStorage;
import com.tencent.gamehelper.storage.InfoCommentStorage;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.ui.share.ShareManager;
import com.tencent.gamehelper.ui.share.ShareProps;
import com.tencent.gamehelper.ui.skin.Direction;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.video.ActionCallback;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.PlayerView;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.ShareDialog;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.webview.ActivityHolder;
import com.tencent.gamehelper.webview.JsCommonApi;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.gamehelper.webview.WebViewHelper;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.stat.StatService;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情
 */
public class InformationDetailActivity extends BaseActivity implements View.OnClickListener, EventListener {
    /**
     * Custom web view that reports scroll top, bottom and in-between positions to a listener. It
     * renders the article HTML that loadContentHtml writes to a cache file, and onDestroy detaches
     * and destroys it.
     */
    private InfoDetailCalScrollWebView webView;
    /**
     * Title, summary and image address come from the detail response in bindInfoData. They stay
     * null until it runs, and they feed the share dialog and the stat reports.
     */
    private String title;
    private String subContent;
    private String imageAddress;
    /**
     * Set true only at the end of a successful setupVideoPlayer. onDestroy uses it to clear the
     * keep-screen-on flag, and the stats report it as type 1.
     */
    private boolean isVideo;
    private LinearLayout rootView;

    private ImageView goodUpIcon;

    /**
     * List position the article was opened from, taken from the Intent or from the homepage param
     * iInfoPos. It is passed to the detail scene, the share props and the back-press click report.
     */
    private int clickPosition;

    private GameItem currentGame;
    /**
     * Article id used by the detail, like, collection and infoId-based comment scenes. The
     * share-config and homepage paths default it to -1 when the key is absent.
     */
    private long infoId;

    //统计使用数据
    private long stayTime = 0L;
    /**
     * onResume stamps this and onPause adds the elapsed milliseconds to stayTime, so time in the
     * background is not counted. For example, a resume at 10,000 ms and a pause at 25,000 ms add
     * 15,000 ms.
     */
    private long resumeTime = 0L;
    /**
     * Percentage of the page seen so far: view height plus scroll offset over scaled content
     * height. Once the bottom is reached it is pinned at 100 and no longer recomputed while
     * scrolling.
     */
    private float readPercent = 0.0f;
    /**
     * Full URL of the most recent detail scene, set just before the scene is sent. The detail,
     * click and page stats report it as the trace id.
     */
    private String traceId;
    private int channelType;
    /**
     * Stays -1 unless an InformationBean came with the Intent; reported as channelId in the page
     * stats.
     */
    private long channelId = -1L;
    /**
     * docId through taskId are copied from the detail response only for reportPageStat. There each
     * is concatenated onto an empty string, so an unset value appears as the text null.
     */
    private String docId;
    private String pageType;
    private String recommendAlgId;
    private String recommendId;
    private String taskId;

    /**
     * Collection and like state as last reported by the server, or as changed by a successful
     * AddCollectionScene or AddLikeScene. The click handlers read these flags to decide whether to
     * add or remove.
     */
    private boolean collected;
    private boolean liked;
    private int likeCount;
    private TextView commentAmountText;
    private TextView goodAmountText;

    /**
     * Raw article HTML from sContent, kept so the page can be rewritten and reloaded after an
     * account switch.
     */
    private String htmlContent;
    /**
     * Chooses the comment backend. 1 sends infoId-based scenes (InfoCommentsScene,
     * InfoHotAndMyCommentsScene, CommentSendScene). Any other value sends targetId-based scenes
     * that take commentSource and, for reads, domain. bindInfoData overwrites this field when the
     * response carries isNew.
     */
    private int isNew;
    /**
     * Comment target for the targetId-based backend, also passed on to the comment screen. It is
     * set from the Intent, the share config, the homepage extra or the detail field iCmtAticleId.
     */
    private String targetId;

    /**
     * domain and commentSource parameterize the targetId-based comment scenes. eventId is the base
     * for stat event ids: +28 on posting, +30 on success, +31 on failure, +37 for the detail event
     * and +38 for the back-press report.
     */
    private String domain;
    private int modId;
    private int eventId;
    private int commentSource;

    /**
     * True when the bean's channel id is -2; the share dialog then also calls reportShare(5).
     */
    private boolean specialChannel;
    private EditText commentInput;
    private Button submitButton;
    /**
     * Result of the role function-limit check made once in initViews. When false, the text watcher
     * empties the input as soon as anything is typed.
     */
    private boolean commentAllowed;
    /**
     * -1 means the count is unknown; a successful post turns -1 into 1 rather than 0.
     */
    private int commentCount = -1;
    //视频播放
    private PlayerView playerView;
    private TextView collectButton;
    /**
     * Last playback position saved by onStop; only positive positions replace it. onDestroy writes
     * it into the video config when above zero, and reportPageStat reports it in seconds.
     */
    private long videoSeekTo;
    /**
     * Set once setupVideoPlayer has built the player, so a later bindInfoData does not build a
     * second one.
     */
    private boolean videoStarted;

    private EventBinder eventCenter;
    private View commentView;
    /**
     * Loading and error overlay over the content scroll view. startLiveComments will not start
     * while it shows, which is why bindInfoData hides it before anything else.
     */
    private PageStateController webViewTips;
    /**
     * When either flag is set, startCommentActivity passes commentSource and domain explicitly,
     * together with fromBanner.
     */
    private boolean fromShareChat;
    private boolean fromHomepageFunction;
    private View shadowView;
    /**
     * Share API object from ShareManager. onActivityResult forwards results to the share SDK only
     * while it is non-null.
     */
    private Tencent tencentApi;

    /**
     * Live comment state. liveComments is the working list the ticker trims from the head, and the
     * adapter shows a copy of it. commentPage is the next page to request, liveCommentRunning says
     * whether the ticker is scheduled, and liveCommentVisible is the user's toggle.
     */
    private ListView liveCommentList;
    private LiveCommentAdapter liveCommentAdapter;
    private int commentPage = 1;
    private List<LiveComment> liveComments;
    private boolean liveCommentRunning = false;
    private boolean liveCommentVisible = true;
    /**
     * Main-looper handler created anew by each startLiveComments. It is null until the ticker
     * first starts, so onDestroy checks it before removing callbacks.
     */
    private Handler handler;
    private ImageButton liveCommentToggle;

    /**
     * The list exists before initViews runs, because initViews already clears and fills it through
     * loadInfoDetail.
     */
    public InformationDetailActivity() {
        liveComments = new ArrayList<LiveComment>();
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        currentGame = AccountMgr.getInstance().getCurrentGameInfo();

        try {
            // Build.VERSION.SDK is the API level as a string. Parsing can throw, so the check is
            // wrapped, and a failure only skips hardware acceleration.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.information_detail);

        initViews();
        LoginUtil.refreshTickets(PushManager.getInstance().getContext(), 1085664);
        //监听订阅、关闭和账号切换事件
        eventCenter = new EventBinder();
        // Binding happens after initViews, so the handlers in eventProc find webView already
        // built. onDestroy calls unbindAll.
        eventCenter.bind(EventId.ON_UNRSS_COLUMN_SUCCESS, this);
        eventCenter.bind(EventId.ON_RSS_COLUMN_SUCCESS, this);
        eventCenter.bind(EventId.ON_CLOSE_INFORMATION_DETAIL, this);
        eventCenter.bind(EventId.ON_ACCOUNT_SWITCH, this);
    }

    /**
     * Looks up views, wires listeners and configures the web view, then reads the Intent in one of
     * three modes: a share-from-chat JSON config, a homepage-function JSON param, or the default
     * bean-based launch. The share mode and the bean launch call loadInfoDetail, and the homepage
     * mode reaches loadInfoSimple. A bean launch without a bean loads nothing, and a share launch
     * with an empty or malformed config finishes.
     */
    @SuppressLint("SimpleDateFormat")
    private void initViews() {
        webView = (InfoDetailCalScrollWebView) findViewById(R.id.tgt_information_detail_webview);
        commentInput = (EditText) findViewById(R.id.tgt_information_et_comment);
        commentInput.addTextChangedListener(commentTextWatcher);

        shadowView = findViewById(R.id.tgt_information_detail_shadowview);

        liveCommentToggle = (ImageButton) findViewById(R.id.open_close_live_comment_btn);
        liveCommentToggle.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.tgt_information_btn_submit);
        submitButton.setOnClickListener(this);

        commentAmountText = (TextView) findViewById(R.id.tgt_information_tv_comment_amount);
        rootView = (LinearLayout) findViewById(R.id.tgt_information_detail_rootview);
        // Each layout pass checks keyboard visibility through layoutListener and switches the
        // comment bar between its typing and idle layouts.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        commentView = findViewById(R.id.tgt_information_detail_comment_view);

        goodUpIcon = (ImageView) findViewById(R.id.tgt_information_iv_good_up);
        goodAmountText = (TextView) findViewById(R.id.tgt_information_tv_good_amount);

        liveCommentList = (ListView) findViewById(R.id.live_comments_list);
        liveCommentAdapter = new LiveCommentAdapter();
        liveCommentList.setAdapter(liveCommentAdapter);


        findViewById(R.id.tgt_information_comment_amount_view).setOnClickListener(this);
        findViewById(R.id.tgt_information_comment_good_view).setOnClickListener(this);

        webViewTips = new PageStateController(this, (LinearLayout) findViewById(R.id.webview_tips_layout), (View) findViewById(R.id.tgt_content_scrollview));
        // Touching the dimmed overlay shown while typing hides the soft keyboard. Returning false
        // lets the touch continue to the views below.
        findViewById(R.id.tgt_information_detail_shadowview).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    InputMethodManager mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (mInputMethodManager.isActive()) {
                        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });

        // The overlay shows loading until bindInfoData hides it or a failed detail load replaces
        // it with the error view.
        webViewTips.showLoading();
        setTitle(getString(R.string.information_detail_title));
        View menuView = findViewById(R.id.more_menu);
        menuView.setVisibility(View.VISIBLE);
        menuView.setOnClickListener(this);
        initWebView();

        commentAllowed = RoleManager.getInstance().checkFunctionLimit(7);
        // 分享信息类
        tencentApi = ShareManager.getInstance().getTencentApi();

        // 从当前的intent获取数据
        Intent intent = getIntent();
        fromShareChat = intent.getBooleanExtra("KEY_SHARE_INFO_FROM_CHAT", false);
        clickPosition = intent.getIntExtra("KEY_INFORMATION_CLICK_POSITION", 0);

        // The bean is read in every mode. When present, it supplies channel and id data and lets a
        // video be set up before the detail response arrives.
        InformationBean infoBean = (InformationBean) intent.getSerializableExtra("information_detail_bean");
        if (null != infoBean) {
            channelId = infoBean.f_channelId;
            specialChannel = infoBean.f_channelId == -2L;
            channelType = infoBean.f_channelType;
            infoId = infoBean.f_infoId;

            setupVideoPlayer(infoBean.f_isVideo == 1, infoBean.f_sVid, infoBean.f_title, infoBean.f_playTimes, infoBean.f_isUrl, infoBean.f_playUrl);
        }

        if (fromShareChat) {
            String infoDetailConfig = intent.getStringExtra("KEY_SHARE_INFO_CONFIG");
            if(!TextUtils.isEmpty(infoDetailConfig)) {
                try {
                    JSONObject jsonObject = new JSONObject(infoDetailConfig);
                    // Through the opt getters, infoId falls back to -1; modId, eventId and source
                    // fall back to 0; targetId and domain fall back to empty strings.
                    infoId = jsonObject.optLong("infoId", -1);

                    targetId = jsonObject.optString("targetId");
                    modId = jsonObject.optInt("modId");
                    eventId = jsonObject.optInt("eventId");

                    commentSource = jsonObject.optInt("source");
                    domain = jsonObject.optString("domain");

                    isNew = jsonObject.optInt("isNew");

                    // optInt defaults to 0, so a config without commentAmount shows a count of 0;
                    // only an explicit negative value hides the comment bar. The local variable
                    // shadows the field, hence the this-qualified assignment.
                    int commentCount = jsonObject.optInt("commentAmount");
                    if (commentCount >= 0) {
                        commentView.setVisibility(View.VISIBLE);
                        commentAmountText.setText(StringUtils.formatCount(commentCount));
                        this.commentCount = commentCount;
                    } else {
                        commentView.setVisibility(View.GONE);
                    }

                    loadInfoDetail(infoId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                finish();
            }
        } else {
            eventId = intent.getIntExtra("eventId", 0);
            modId = intent.getIntExtra("modId", 0);
            // Homepage-function launches are recognized by the presence of the param extra.
            if(intent.getExtras().containsKey("KEY_HOMEPAGEFUNCTION_PARAM")) {
                //如果是从游戏功能 作为入口传入的, 则不显示评论入口
                commentView.setVisibility(View.GONE);
                //首页功能推荐统计
                int gameId = intent.getIntExtra("game_ID", -1);
                String functionName = intent.getStringExtra("KEY_HOMEPAGEFUNCTION_NAME");
                if (!TextUtils.isEmpty(functionName)) {
                    setTitle(functionName);
                }
                // parseHomepageParams also resolves targetId, commentSource and domain, and it
                // starts loadInfoSimple.
                parseHomepageParams();

                GameStatReporter.beginAdShow("KEY_HOMEPAGEFUNCTION_NAME", gameId);
            } else {
                // In the default mode, the comment source and domain come from global preferences
                // rather than from the Intent.
                targetId = intent.getStringExtra("information_comment_target_id");
                commentSource = GlobalPreferences.getInstance().getInt("comment_source_value");
                domain = GlobalPreferences.getInstance().getString("comment_read_domain");
                // The visible count is set here from the cache or the Intent, before the detail
                // request. For isNew 1, bindInfoData later replaces it with the server's comments
                // value.
                updateCommentAmountFromIntent(intent, infoBean);
                if (null != infoBean) {
                    isNew = infoBean.f_isNew;
                    infoId = infoBean.f_infoId;
                    loadInfoDetail(infoId);
                }
            }
        }
    }

    /**
     * Builds the embedded player, or hides the video frame and returns when the article is not a
     * video or lacks what its source needs: a vid for internal sources, a play URL for external
     * ones. For example, isVideo true, playUrl false and an empty vid hides the frame. On success
     * it keeps the screen on, hides the action bar, restores the saved seek position, wires the
     * collect, share and play-count views, and sets videoStarted and isVideo.
     */
    private void setupVideoPlayer(boolean isVideo, String vid, String title, String playTimes, boolean playUrl, String playUrlString) {
        if (!isVideo || (!playUrl && TextUtils.isEmpty(vid)) || (playUrl && TextUtils.isEmpty(playUrlString))) {
            findViewById(R.id.frame_video).setVisibility(View.GONE);
            return;
        }

        // Source 0 plays by internal video id and source 1 by external URL. The same pair, with
        // type 0, keys the ConfigVideo lookup below.
        int source = 0;//内部id
        if (playUrl) {
            source = 1;//外部地址
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        findViewById(R.id.frame_video).setVisibility(View.VISIBLE);
        int type = 0;
        ConfigVideo config = ConfigVideoStorage.getInstance().getItem(type, source, vid, playUrlString);
        // A stored config supplies the resume position; with none, playback starts at 0.
        long seek = config == null ? 0 : config.f_seekTo;
        playerView = (PlayerView) findViewById(R.id.iplayer_view);
        playerView.setStatusBarMargin(true);
        playerView.setActivity(this);
        playerView.setVideoId(vid).setTitle(title).setPlayUrl(playUrlString).setSource(source).setVideoType(type).setQuality("shd").setSeekTo(seek);
        playerView.attachPlayer();
        // showNetworkError is called unconditionally. play() follows only when NetTools reports
        // Wi-Fi, so on other networks nothing starts playing here.
        playerView.showNetworkError();
        collectButton = (TextView) findViewById(R.id.tv_icollect);
        collectButton.setOnClickListener(this);
        TextView shareButton = (TextView) findViewById(R.id.tv_ishare);
        shareButton.setOnClickListener(this);
        TextView playTimesView = (TextView) findViewById(R.id.tv_iplayed);
        playTimesView.setOnClickListener(this);
        // The play count view is hidden when the server gave no count.
        if (!TextUtils.isEmpty(playTimes)) {
            playTimesView.setText(getString(R.string.total_watched, playTimes));
        } else {
            playTimesView.setVisibility(View.GONE);
        }
        setVideoListener();
        videoStarted = true;
        this.isVideo = true;

        if (NetTools.getInstance().isWifi()) {
            playerView.play();
        }
    }

    /**
     * Requests page commentPage of the targetId-based comment timeline. On success, appendComments
     * adds the page to the live list and startLiveComments starts scrolling if idle. Failures are
     * ignored, and the ticker calls this again whenever the live list runs low.
     */
    private void loadComments() {
        CommentTimelineScene commentTimelineScene = new CommentTimelineScene(targetId, commentPage, commentSource, domain);
        commentTimelineScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int code, final int subCode, final String errMsg, final JSONObject object, Object extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取评论数据
                        if (code == 0 && subCode == 0) {
                            appendComments(object);
                            startLiveComments();
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().getScene(commentTimelineScene);

    }

    /**
     * Fetches the targetId-based hot comments in one unpaged request. Success appends them through
     * appendHotComments and tries to start the ticker.
     */
    private void loadHotComments() {
        HotCommentScene hotCommentScene = new HotCommentScene(targetId, commentSource, domain);
        hotCommentScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int code, final int subCode, final String errMsg, final JSONObject object, Object extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取评论数据
                        if (code == 0 && subCode == 0) {
                            appendHotComments(object);
                            startLiveComments();
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().getScene(hotCommentScene);
    }

    /**
     * Reads the homepage JSON param: infoId from iInfoId (default -1), comment source and domain,
     * isNew and iInfoPos; targetId comes from a separate Intent extra. If domain is empty or
     * source is 0, each is taken from the current game's f_param JSON when present there. Any
     * exception is only printed, so loadInfoSimple is not reached and the loading overlay stays.
     */
    private void parseHomepageParams() {
        Intent intent = getIntent();
        String params = intent.getStringExtra("KEY_HOMEPAGEFUNCTION_PARAM");
        try {
            JSONObject object = new JSONObject(params);
            infoId = object.optLong("iInfoId", -1);
            commentSource = object.optInt("commentSource");
            domain = object.optString("commentDomain", "");
            this.isNew = object.optInt("isNew");
            targetId = getIntent().getStringExtra("information_comment_target_id");
            clickPosition = object.optInt("iInfoPos");

            // The inner try keeps a null current game or an unparsable f_param from aborting the
            // outer parse.
            if(TextUtils.isEmpty(domain) || commentSource == 0) {
                try {
                    JSONObject funcParams = new JSONObject(currentGame.f_param);
                    if(funcParams.has("commentDomain")) {
                        domain = funcParams.optString("commentDomain");
                    }

                    if(funcParams.has("commentSource")) {
                        commentSource = funcParams.optInt("commentSource");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(!domain.startsWith("http://") && !domain.startsWith("https://")) {
                domain = "http://" + domain;
            }

            // Without an article id nothing can be loaded, so the activity shows a toast and
            // closes.
            if (infoId == -1) {
                showToast("参数异常，请稍后重试");
                finish();
                return;
            }
            fromHomepageFunction = true;
            loadInfoSimple(infoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a comment-count response shaped like {errCode:0, data:[{commentnum:n}]}: n is shown,
     * stored in commentCount and written back to the cached InformationBean. A null object, a
     * missing or non-zero errCode, or an empty data array changes nothing.
     */
    private void updateCommentCount(JSONObject object) {
        if (object == null) {
            return;
        }
        int errCode = object.optInt("errCode", -1);
        if (0 == errCode) {
            //获取到数据
            JSONArray dataArray = object.optJSONArray("data");
            if (dataArray == null || dataArray.length() <= 0) {
                return;
            } else {
                JSONObject commentCountObj = dataArray.optJSONObject(0);
                int commentAmount = commentCountObj.optInt("commentnum");
                commentAmountText.setText(StringUtils.formatCount(commentAmount));
                commentView.setVisibility(View.VISIBLE);
                commentCount = commentAmount;

                InformationBean bean = InfoCacheStorage.getInstance().getItemByInfoId(infoId, channelType, isNew);
                if (bean != null) {
                    bean.f_commentNum = commentCount;
                    InfoCacheStorage.getInstance().update(bean);
                }
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Converts one page of targetId-based comments into live comments on the UI thread. Each entry
     * takes back the role icon of the stored comment with the same id, and the avatar URL prefers
     * that role icon over the user icon. ImageLoader loads the avatar into a detached ImageView
     * whose drawable the adapter copies when the row is drawn. commentPage advances only when the
     * page had entries.
     */
    private void appendComments(final JSONObject object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    JSONArray comArr = data.optJSONArray("commentid");
                    if (null != comArr && comArr.length() > 0) {
                        int len = comArr.length();
                        List<LiveComment> tempContent = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            JSONObject comObj = comArr.optJSONObject(i);
                            Comment comment = new Comment(comObj);
                            comment.f_isHotComment = false;
                            Comment item = InfoCommentStorage.getInstance().getCommentByCommentId(comment.f_commentId);
                            if(item != null) {
                                comment.f_roleIcon = item.f_roleIcon;
                            }
                            // Before the first real comment goes into an idle, empty list, one
                            // blank entry (commendId -1) is added twice. The adapter hides such
                            // rows, so the first real comment lands at position 2, the fully
                            // opaque slot. Once the list is non-empty, later iterations skip this.
                            if (!liveCommentRunning && liveComments.size() <= 0) {
                                LiveComment tempCom = new LiveComment(-1, "", "", null, "", 0);
                                liveComments.add(tempCom);
                                liveComments.add(tempCom);
                            }
                            String url;
                            if(!TextUtils.isEmpty(comment.f_roleIcon)) {
                                url = comment.f_roleIcon;
                            } else {
                                url = comment.f_userIcon;
                            }
                            LiveComment newComment = new LiveComment(comment.f_content, url, new ImageView(InformationDetailActivity.this), comment.f_support, comment.f_supportColor);
                            ImageLoader.getInstance().displayImage(url, newComment.imageView, DisplayUtils.avatarOptions);
                            tempContent.add(newComment);
                        }
                        // The page is appended as a block, and the adapter receives a fresh copy
                        // of the whole list.
                        liveComments.addAll(tempContent);
                        if (null != liveCommentAdapter) {
                            liveCommentAdapter.setComments(liveComments);
                        }
                        commentPage++;
                    }
                }
            }
        });

    }

    /**
     * Same conversion as appendComments, but comments are marked hot and commentPage is left
     * unchanged, since the hot list is not paged.
     */
    private void appendHotComments(final JSONObject object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    JSONArray comArr = data.optJSONArray("commentid");
                    if (null != comArr && comArr.length() > 0) {
                        int len = comArr.length();
                        List<LiveComment> tempContent = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            JSONObject comObj = comArr.optJSONObject(i);
                            Comment comment = new Comment(comObj);
                            comment.f_isHotComment = true;
                            Comment item = InfoCommentStorage.getInstance().getCommentByCommentId(comment.f_commentId);
                            if(item != null) {
                                comment.f_roleIcon = item.f_roleIcon;
                            }
                            if (!liveCommentRunning && liveComments.size() <= 0) {
                                LiveComment tempCom = new LiveComment(-1, "", "", null, "", 0);
                                liveComments.add(tempCom);
                                liveComments.add(tempCom);
                            }
                            String url;
                            if(!TextUtils.isEmpty(comment.f_roleIcon)) {
                                url = comment.f_roleIcon;
                            } else {
                                url = comment.f_userIcon;
                            }
                            LiveComment newComment = new LiveComment(comment.f_content, url, new ImageView(InformationDetailActivity.this), comment.f_support, comment.f_supportColor);
                            ImageLoader.getInstance().displayImage(url, newComment.imageView, DisplayUtils.avatarOptions);
                            tempContent.add(newComment);
                        }
                        liveComments.addAll(tempContent);
                        if (null != liveCommentAdapter) {
                            liveCommentAdapter.setComments(liveComments);
                        }
                    }
                }
            }
        });

    }

    /**
     * infoId-based counterpart of loadHotComments: fetches hot and own comments by article id with
     * from set to 1. parseHotCommentList then fills the live list, and the ticker is started if
     * idle.
     */
    private void loadHotCommentIds() {
        InfoHotAndMyCommentsScene infoHotAndMyCommentsScene = new InfoHotAndMyCommentsScene(infoId);
        infoHotAndMyCommentsScene.setFrom(1);
        infoHotAndMyCommentsScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int code, final int subCode, final String err, final JSONObject object, Object extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取评论数据
                        if (code == 0 && subCode == 0) {
                            parseHotCommentList(object);
                            startLiveComments();
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(infoHotAndMyCommentsScene);
    }

    //评论列表
    private void loadCommentIds() {
        // Requests page commentPage of the infoId-based comments. parseCommentList advances the
        // page, stores the comments and extends the live list. The ticker calls this again when
        // seven or fewer live comments remain.
        InfoCommentsScene infoCommentsScene = new InfoCommentsScene(infoId, commentPage);
        infoCommentsScene.setFrom(1);
        infoCommentsScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int code, final int subCode, final String err, final JSONObject object, Object extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取评论数据
                        if (code == 0 && subCode == 0) {
                            parseCommentList(object);
                            startLiveComments();
                        }
                    }
                });
            }

        });
        SceneCenter.getInstance().send(infoCommentsScene);
    }

    /**
     * Parses commentInfos into Comment objects tagged with targetId, stores them in
     * InfoCommentStorage and appends live comments that use the user icon as avatar. Unlike
     * appendComments, commentPage advances whenever a data object is present, even if its array is
     * empty. A null object yields an empty list.
     */
    private List<Comment> parseCommentList(JSONObject object) {
        List<Comment> comments = new ArrayList<>();
        if (object == null) {
            return comments;
        }
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            commentPage++;
            JSONArray comArr = data.optJSONArray("commentInfos");
            if (null != comArr && comArr.length() > 0) {
                List<LiveComment> tempContent = new ArrayList<>();

                for (int i = 0; i < comArr.length(); i++) {
                    JSONObject comObj = comArr.optJSONObject(i);
                    Comment comment = Comment.parseComment(comObj);
                    comment.f_targetId = targetId;
                    comments.add(comment);
                    if (!liveCommentRunning && liveComments.size() == 0) {
                        LiveComment tempCom = new LiveComment(-1, "", "", null, "", 0);
                        liveComments.add(tempCom);
                        liveComments.add(tempCom);
                    }
                    LiveComment newComment = new LiveComment(comment.f_content, comment.f_userIcon,
                            new ImageView(this), comment.f_support, comment.f_supportColor);
                    ImageLoader.getInstance().displayImage(comment.f_userIcon, newComment.imageView, DisplayUtils.avatarOptions);
                    tempContent.add(newComment);
                }
                liveComments.addAll(tempContent);
                if (null != liveCommentAdapter) {
                    liveCommentAdapter.setComments(liveComments);
                }
                InfoCommentStorage.getInstance().addOrUpdateList(comments);
            }
        }
        return comments;
    }

    /**
     * Parses hotCommentInfos into comments marked hot and builds all the live comments first. Only
     * then, if there are any, it adds the two blank entries to an idle empty list and appends the
     * batch. Comments are stored only when at least one was parsed.
     */
    private List<Comment> parseHotCommentList(JSONObject object) {
        List<Comment> comments = new ArrayList<>();
        if (object == null) {
            return comments;
        }
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            List<LiveComment> tempContent = new ArrayList<>();
            JSONArray comArr = data.optJSONArray("hotCommentInfos");
            if (null != comArr && comArr.length() > 0) {

                for (int i = 0; i < comArr.length(); i++) {
                    JSONObject comObj = comArr.optJSONObject(i);
                    Comment comment = Comment.parseComment(comObj);
                    comment.f_targetId = targetId;
                    comment.f_isHotComment = true;
                    comments.add(comment);
                    LiveComment newComment = new LiveComment(comment.f_content, comment.f_userIcon,
                            new ImageView(this), comment.f_support, comment.f_supportColor);
                    ImageLoader.getInstance().displayImage(comment.f_userIcon, newComment.imageView, DisplayUtils.avatarOptions);
                    tempContent.add(newComment);
                }
            }
            if (tempContent.size() > 0) {
                if (!liveCommentRunning && liveComments.size() == 0) {
                    LiveComment tempCom = new LiveComment(-1, "", "", null, "", 0);
                    liveComments.add(tempCom);
                    liveComments.add(tempCom);
                }
                liveComments.addAll(tempContent);
                if (null != liveCommentAdapter) {
                    liveCommentAdapter.setComments(liveComments);
                }
            }
        }
        if (comments.size() > 0) {
            InfoCommentStorage.getInstance().addOrUpdateList(comments);
        }
        return comments;
    }

    /**
     * Enables the submit button only while the input is non-empty and commenting is allowed. When
     * it is not allowed, the typed text is cleared and a limit toast is shown. Clearing re-enters
     * afterTextChanged with empty text, which leaves the button disabled.
     */
    private TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(commentInput.getText().toString())) {
                if (commentAllowed) {
                    commentInput.setCompoundDrawables(null, null, null, null);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                    commentInput.setText("");
                    showToast(getResources().getString(R.string.function_limit));
                }
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    /**
     * 提交评论信息
     */
    private void submitComment() {
        // Posts a comment through the infoId-based CommentSendScene with the current role id, or 0
        // without a role. The button stays disabled during the request. Success clears the input,
        // which keeps the button disabled through the watcher, and failure enables it again.
        final String commentContent = commentInput.getText().toString().trim();
        if (!TextUtils.isEmpty(commentContent)) {
            submitButton.setEnabled(false);
            Role role = AccountMgr.getInstance().getCurrentRole();
            long rid = 0;
            if (role != null) {
                rid = role.f_roleId;
            }
            CommentSendScene commentSendScene = new CommentSendScene(infoId, rid, commentContent);
            commentSendScene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int code, final int subCode, final String err, final JSONObject object, Object extra) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideKeyboard();
                            if ((0 == code) && (0 == subCode)) {
                                if (object != null) {
                                    JSONObject data = object.optJSONObject("data");
                                    if (null != data) {
                                        // The response supplies only the new id and support data.
                                        // The rest of the Comment is filled locally from the
                                        // input, the user's own contact and the current role
                                        // before it is stored.
                                        Comment comment = new Comment();

                                        comment.f_isNew = isNew;
                                        comment.f_iInfoId = infoId;
                                        comment.f_targetId = targetId;
                                        comment.f_content = commentContent;
                                        comment.f_commentId = data.optString("commentId");
                                        comment.f_support = data.optString("support");
                                        comment.f_supportColor = data.optInt("supportColor");
                                        comment.f_type = 2;
                                        // Comment time is the local clock plus the long_time_stamp
                                        // value kept in global preferences.
                                        comment.f_commentTime = System.currentTimeMillis() +
                                                GlobalPreferences.getInstance().getLong("long_time_stamp");
                                        AppContact contact = AppContactManager.getInstance().getMySelfContact();
                                        if (null != contact) {
                                            comment.f_userId = "" + contact.f_userId;
                                            comment.f_userIcon = contact.f_avatar;
                                            comment.f_sex = contact.f_sex;
                                            comment.f_userName = contact.f_nickname;
                                        }
                                        Role myRole = AccountMgr.getInstance().getCurrentRole();
                                        if (myRole != null) {
                                            comment.f_roleId = myRole.f_roleId;
                                            comment.f_areaName = myRole.f_areaName;
                                            comment.f_serverName = myRole.f_serverName;
                                            comment.f_roleJob = myRole.f_roleJob;
                                            comment.f_roleName = myRole.f_roleName;
                                            comment.f_roleDesc = myRole.f_roleDesc;
                                        }

                                        // Own comments are built with an extra int argument of 1,
                                        // unlike fetched ones, and use the contact avatar.
                                        LiveComment newComment = new LiveComment(comment.f_content, comment.f_userIcon, 1,
                                                new ImageView(InformationDetailActivity.this), comment.f_support, comment.f_supportColor);
                                        ImageLoader.getInstance().displayImage(comment.f_userIcon, newComment.imageView, DisplayUtils.avatarOptions);
                                        // While the ticker runs, the new comment goes in at index
                                        // 3, right after the three leading rows the adapter
                                        // animates, so it scrolls in on the next tick. For
                                        // example, [b, b, a, x, y] becomes [b, b, a, new, x, y],
                                        // and one tick later new sits at position 2. Lists shorter
                                        // than 3 just get it appended.
                                        if (liveCommentRunning) {
                                            if (liveComments.size() > 0) {
                                                if (liveComments.size() < 3) {
                                                    liveComments.add(newComment);
                                                } else {
                                                    liveComments.add(3, newComment);
                                                }
                                                if (null != liveCommentAdapter) {
                                                    liveCommentAdapter.setComments(liveComments);
                                                }
                                            }
                                        } else {
                                            // An idle, empty list is seeded with two fresh blank
                                            // entries and the new comment, and the ticker is
                                            // started. An idle list that still holds comments is
                                            // left unchanged.
                                            if (liveComments.size() <= 0) {
                                                LiveComment tempCom = new LiveComment(-1, "", "", null, "", 0);
                                                liveComments.add(tempCom);
                                                tempCom = new LiveComment(-1, "", "", null, "", 0);
                                                liveComments.add(tempCom);
                                                liveComments.add(newComment);
                                                if (null != liveCommentAdapter) {
                                                    liveCommentAdapter.setComments(liveComments);
                                                }
                                                startLiveComments();
                                            }
                                        }

                                        commentInput.setText("");
                                        // A count of -1 (unknown) becomes 1; otherwise it grows by
                                        // one, for example 12 becomes 13.
                                        commentCount = commentCount < 0 ? 1 : commentCount + 1;
                                        commentAmountText.setText(StringUtils.formatCount(commentCount));
                                        showToast("评论成功！");

                                        //更新评论DB评论信息
                                        InfoCommentStorage.getInstance().add(comment);

                                        //更新信息缓存
                                        InformationBean bean = InfoCacheStorage.getInstance().getItemByInfoId(infoId, channelType, isNew);
                                        if (bean != null) {
                                            bean.f_commentNum = commentCount;
                                            InfoCacheStorage.getInstance().update(bean);
                                        }

                                        //评论成功 统计
                                        GameStatReporter.reportGameEventSimple(eventId + 30, modId);
                                    }
                                }
                            } else {
                                // For subCode -30415, the detail code is read from the response's
                                // data field and shown through showCommentError. Other failures
                                // show the server message.
                                if (subCode == -30415) {
                                    InformationDetailActivity.showCommentError(object.optInt("data"));
                                } else {
                                    TGTToast.showToast(err);
                                }
                                submitButton.setEnabled(true);
                                //评论失败
                                GameStatReporter.reportCodeResult(subCode, err, eventId + 31, modId);
                            }
                        } //end run
                    }); //end runUiThread
                }
            });
            // The post is reported to stats as soon as the scene is sent, before its result is
            // known.
            SceneCenter.getInstance().send(commentSendScene);

            //发表评论
            GameStatReporter.reportMessageEvent("" + targetId, "" + commentContent, "" + (eventId + 28), "" + title);
        } else {
            showToast("请输入评论内容！");
        }
    }

    /**
     * Configures the web view: debugging for debuggable builds on KitKat and later, and alert
     * suppression once the activity is finishing. It also sends http(s) links and downloads to
     * other apps, tracks the read percentage, applies settings, sets cookies for the current user
     * and adds the JsCommonApi bridge. initViews calls it before the Intent is read, so all of
     * this is in place before any content loads.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                return super.onConsoleMessage(message);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {    //在此添加对于alert的拦截
                if (isFinishing()) {
                    // 已经结束则忽略弹框请求
                    return true;
                }
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView v, String url, Bitmap icon) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                // Any http or https navigation in the article goes to an external app through
                // ACTION_VIEW and is kept out of this view. Other schemes return false and load in
                // place, and a missing handler is only logged.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        LogUtil.d("TGT", "default browser is uninstalled!");
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fraction of the page seen once loading finishes: (view height + scroll offset) ×
                // 100 / (content height × scale). For example, a 1000 px view at offset 0 over
                // content height 2000 at scale 2 gives 1000 × 100 / 4000 = 25%.
                readPercent = (webView.getHeight() + webView.getWebScrollY()) * 100.0f / (webView.getContentHeight() * webView.getScale());
            }

            @Override
            public void onReceivedError(final WebView wv, int errorCode, String description, final String failingUrl) {
                super.onReceivedError(wv, errorCode, description, failingUrl);
                // The retry first loads an empty URL; 200 ms later it reloads the failing URL and
                // hides the overlay.
                webViewTips.showLoadError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wv.loadUrl("");
                        wv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(failingUrl);
                                webViewTips.hide();
                            }
                        }, 200L);
                    }
                });

            }

        });
        // Downloads are not handled in the app; the URL is handed to whatever activity handles
        // ACTION_VIEW.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtil.d("TGT", "default browser is uninstalled!");
                }
            }
        });

        // Reaching the bottom pins readPercent at 100. Scrolling in between recomputes it only
        // while it is below 100, so scrolling back up never lowers it.
        webView.setScrollListener(new InfoDetailCalScrollWebView.ScrollListener() {
            @Override
            public void onScrollBottom(int l, int t, int oldl, int oldt) {
                readPercent = 100.0f;
            }

            @Override
            public void onScrolling(int l, int t, int oldl, int oldt) {
                if (readPercent != 100.0f) {
                    readPercent = (webView.getHeight() + webView.getWebScrollY()) * 100.0f / (webView.getContentHeight() * webView.getScale());
                }
            }

            @Override
            public void onScrollTop(int l, int t, int oldl, int oldt) {
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        WebSettings settings = webView.getSettings();
        // LOAD_NO_CACHE makes loads bypass the HTTP cache. App cache, database and DOM storage are
        // still enabled for page scripts, with their files in private app directories from getDir.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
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
        settings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Logs which web core is active, depending on whether getX5WebViewExtension returns an
        // object.
        if (this.webView.getX5WebViewExtension() != null) {
            LogUtil.d("TGT", "CoreVersion_FromSDK::" + this.webView.getX5WebViewExtension().getQQBrowserVersion());
        } else {
            LogUtil.d("TGT", "CoreVersion");
        }

        // Cookies are reset for the current user before the bridge is attached and before any
        // content loads.
        setWebViewUser();

        // JsCommonApi reaches this activity through an ActivityHolder and is exposed to page
        // scripts under the name JsCommonApi.
        ActivityHolder activityHolder = new ActivityHolder();
        activityHolder.activity = this;
        JsCommonApi jsCommonApi = new JsCommonApi(webView);
        jsCommonApi.initWrapper(activityHolder);
        webView.addJavascriptInterface(jsCommonApi, "JsCommonApi");
    }

    /**
     * Resets web view cookies for the current role's uin, or for the platform account's uin when
     * there is no role; with neither, cookies are left as they are. eventProc also runs this after
     * an account switch, before reloading the HTML.
     */
    private void setWebViewUser() {
        Role role = AccountMgr.getInstance().getCurrentRole();
        if (role != null) {
            WebViewHelper.resetCookies(role.f_uin);
        } else {
            AccountMgr.PlatformAccountInfo userInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            if (userInfo != null) {
                WebViewHelper.resetCookies(userInfo.uin);
            }
        }
    }

    /**
     * Dispatches clicks by view id to the live-comment toggle, the video share and collect
     * buttons, the more menu, comment submit, the comment count and the like button. Collection
     * and like changes go to the server first, and local state changes only in the success
     * callbacks.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.open_close_live_comment_btn) {
            // Hiding the list only changes its visibility and the toggle's skin; the ticker keeps
            // running. While the list is hidden, later calls to loadInfoDetail or onInfoLoaded
            // skip comment loading.
            if (liveCommentVisible) {
                liveCommentVisible = false;
                SkinThemeManager.getInstance().addSkinAttr(liveCommentToggle, new int[]{31}, SkinSupportType.Background);
                if (null != liveCommentList) {
                    liveCommentList.setVisibility(View.GONE);
                }
            } else {
                liveCommentVisible = true;
                SkinThemeManager.getInstance().addSkinAttr(liveCommentToggle, new int[]{30}, SkinSupportType.Background);
                if (null != liveCommentList) {
                    liveCommentList.setVisibility(View.VISIBLE);
                }
            }
        } else if (viewId == R.id.tv_ishare) {
            showShareDialog();
        } else if (viewId == R.id.tv_icollect) {
            if (collected) {
                cancelCollect();
            } else {
                collectInfo();
            }
        } else if (viewId == R.id.more_menu) {// 收藏，分享等功能

            // The menu is rebuilt on each click, so its first entry reflects the current collected
            // flag: it offers removal when collected and adding otherwise.
            final PopupWindowHelper popupWindowHelper = new PopupWindowHelper(getApplicationContext(), R.layout.pop_list_function_layout);
            int padding = DisplayUtils.dipToPx(getApplicationContext(), 10);

            popupWindowHelper.setText(R.id.function1, collected ? "取消收藏" : "收藏");
            int collectedIcon = SkinThemeManager.getInstance().getResId(39);
            int collectIcon = SkinThemeManager.getInstance().getResId(40);
            popupWindowHelper.setCompoundDrawable(R.id.function1, collected ? collectedIcon : collectIcon, padding,
                    Direction.LEFT);
            popupWindowHelper.setPaddingForDirection(R.id.function1, padding, Direction.LEFT);
            popupWindowHelper.setPaddingForDirection(R.id.function1, padding, Direction.RIGHT);
            popupWindowHelper.setOnClickListener(R.id.function1,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (collected) {
                                cancelCollect();
                            } else {
                                collectInfo();
                            }
                            popupWindowHelper.dismiss();
                        }
                    });

            popupWindowHelper.setCompoundDrawable(R.id.function2,
                    SkinThemeManager.getInstance().getResId(41, getApplicationContext()),
                    padding, Direction.LEFT);
            popupWindowHelper.setPaddingForDirection(R.id.function2, padding, Direction.LEFT);
            popupWindowHelper.setPaddingForDirection(R.id.function2, padding, Direction.RIGHT);
            popupWindowHelper.setText(R.id.function2, "分享");
            popupWindowHelper.setOnClickListener(R.id.function2,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShareDialog();
                            popupWindowHelper.dismiss();
                        }
                    });
            popupWindowHelper.showAtLocation(v, Gravity.NO_GRAVITY,
                    DisplayUtils.dipToPx(getApplicationContext(), 5));

        } else if (viewId == R.id.tgt_information_btn_submit) {
            // Submitting needs a role bound for the current game, with game id 0 when there is no
            // game. checkBindRole decides, and isNew then picks the backend.
            int gameId = currentGame != null ? currentGame.f_gameId : 0;
            // 进行角色检查和绑定
            if (RoleBindAlertActivity.checkBindRole(gameId, this)) {
                if (isNew == 1) {
                    //提交评论
                    submitComment();
                } else {
                    submitCommentToNet();
                }
            }
        } else if (viewId == R.id.tgt_information_comment_amount_view) {
            startCommentActivity();
        } else if (viewId == R.id.tgt_information_comment_good_view) {
            // AddLikeScene takes 0 to remove a like and 1 to add one. The stat event is sent at
            // once, while liked, likeCount and the cached bean change only when the server answers
            // with code and subcode 0. If no cached bean exists, a new one holding just the like
            // fields is added.
            if (liked) {
                AddLikeScene addLikeScene = new AddLikeScene(infoId, 0);
                addLikeScene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int code, int subcode, String msg, JSONObject data, Object businessObject) {
                        if(code == 0 && subcode == 0) {
                            liked = false;
                            likeCount --;
                            //更新缓存
                            InformationBean bean = InfoCacheStorage.getInstance().getItemByInfoId(infoId, channelType, isNew);
                            if (bean != null) {
                                bean.f_isLiked = 0;
                                bean.f_likedCount = likeCount;
                                InfoCacheStorage.getInstance().update(bean);
                            } else {
                                bean = new InformationBean();
                                bean.f_isLiked = 0;
                                bean.f_likedCount = 0;
                                InfoCacheStorage.getInstance().add(bean);
                            }
                            //刷新显示
                            updateLikeState(liked, likeCount);
                        }
                    }});
                SceneCenter.getInstance().send(addLikeScene);
                GameStatReporter.reportInfoTarget540("22601", infoId, null);
            } else {
                AddLikeScene addLikeScene = new AddLikeScene(infoId, 1);
                addLikeScene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int code, int subcode, String msg, JSONObject data, Object businessObject) {
                        if(code == 0 && subcode == 0) {
                            liked = true;
                            likeCount ++;
                            InformationBean bean = InfoCacheStorage.getInstance().getItemByInfoId(infoId, channelType, isNew);
                            if (bean != null) {
                                bean.f_isLiked = 1;
                                bean.f_likedCount = likeCount;
                                InfoCacheStorage.getInstance().update(bean);
                            } else {
                                bean = new InformationBean();
                                bean.f_isLiked = 1;
                                bean.f_likedCount = likeCount;
                                InfoCacheStorage.getInstance().add(bean);
                            }
                            // The like path posts its own UI update, including the floating
                            // animation. The unlike path relies on updateLikeState, which also
                            // posts to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //刷新显示
                                    playLikeAnimation();
                                    goodAmountText.setText(StringUtils.formatCount(likeCount));
                                }
                            });
                        }
                    }});
                SceneCenter.getInstance().send(addLikeScene);
                GameStatReporter.reportInfoTarget540("22600", infoId, null);
            }

        }

    }

    /**
     * Switches the like icon to its liked skin and floats a copy up and to the right. The copy
     * starts at the icon, with y measured from the top of rootView: an icon at global top 1800 in
     * a root starting at 75 starts at y 1725. Over 3000 ms it rises 500 px to 1225, moves 400 px
     * right and turns 45 degrees, and it is hidden when the animation ends.
     */
    private void playLikeAnimation() {
        ImageView upImage = (ImageView) findViewById(R.id.tgt_information_iv_good_up);
        SkinThemeManager.getInstance().addSkinAttr(upImage, new int[]{25}, SkinSupportType.Src);
        Rect rect = new Rect();
        rootView.getGlobalVisibleRect(rect);
        Rect upRect = new Rect();
        upImage.getGlobalVisibleRect(upRect);

        int startPointX = upRect.left;
        int startPointY = upRect.top - rect.top;
        final View targetImage = findViewById(R.id.tgt_information_iv_good_down);
        targetImage.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) targetImage.getLayoutParams();
        params.leftMargin = startPointX;
        params.topMargin = startPointY;
        targetImage.setLayoutParams(params);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(targetImage, "y", startPointY, startPointY - 500);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(targetImage, "x", startPointX, startPointX + 400);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(targetImage, "rotation", 0f, 45f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2).with(animator3);
        animatorSet.setDuration(3000);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                targetImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the share dialog for this article. The title comes from the Intent's
     * information_detail_title and falls back to the loaded title, which is still null before the
     * detail response. The link, title and description are reported with the article id, and
     * special-channel articles also call reportShare(5).
     */
    private void showShareDialog() {
        String shareTitle = getIntent().getStringExtra("information_detail_title");
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = title;
        }
        ShareProps shareProps = InfoUtils.createShareProps(this, infoId, targetId, false, isVideo, isNew, commentCount, shareTitle, subContent,
                imageAddress, specialChannel, clickPosition, commentSource, domain, eventId, modId);
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setShareData(shareProps.shareTypes, shareProps.title, shareProps.description,
                shareProps.linkUrl,
                shareProps.pictureList, shareProps.extras);
        shareDialog.show();
        shareDialog.setInfoId(infoId);
        if (specialChannel) {
            shareDialog.reportShare(5);
        }

        //上报分享的链接、标题和描述
        Bundle params = new Bundle();
        params.putLong("iInfoId", infoId);
        GameStatReporter.reportInfoEvent21700(shareProps.linkUrl, shareProps.title, shareProps.description, params);
    }

    /**
     * Adds the article to the user's collection. On success it sets collected, flips the video
     * panel's collect button if that panel was built, shows a toast and reports the stat. A
     * failure toasts the server message, which shows as null when absent because of the string
     * concatenation.
     */
    private void collectInfo() {
        AddCollectionScene addCollectionScene = new AddCollectionScene(infoId);
        addCollectionScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int code, final int subcode, final String msg, JSONObject data, Object businessObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((0 == code) && (0 == subcode)) {
                            collected = true;
                            if (collectButton != null) {
                                collectButton.setSelected(true);
                                collectButton.setText(getString(R.string.uncollect));
                            }
                            TGTToast.showToast(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT);
                            GameStatReporter.reportInfoTarget540("22606", infoId, null);
                        } else {
                            TGTToast.showToast(getApplicationContext(), "" + msg, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(addCollectionScene);
    }

    /**
     * Mirror of collectInfo through DelCollectionScene: success clears collected and restores the
     * collect text on the button.
     */
    private void cancelCollect() {
        DelCollectionScene delCollectionScene = new DelCollectionScene(infoId);
        delCollectionScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int code, final int subcode, final String msg, JSONObject data, Object businessObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((0 == code) && (0 == subcode)) {
                            collected = false;
                            if (collectButton != null) {
                                collectButton.setSelected(false);
                                collectButton.setText(getString(R.string.collect));
                            }
                            TGTToast.showToast(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT);
                            GameStatReporter.reportInfoTarget540("22607", infoId, null);
                        } else {
                            TGTToast.showToast(getApplicationContext(), "" + msg, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(delCollectionScene);
    }

    /**
     * Result code 100 updates the comment count: the infoId-based backend adds one locally (5
     * becomes 6), and the other backend reloads it through loadCommentCount. Any result other than
     * 100 or -100 goes to the share SDK with ShareManager's share listener, as long as the share
     * API object exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 100) {
            if (isNew == 1) {
                commentCount += 1;
                commentAmountText.setText(StringUtils.formatCount(commentCount));
            } else {
                loadCommentCount();
            }
        }

        if (tencentApi != null && resultCode != 100
                && resultCode != -100) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareManager.getInstance().new QQShareListener());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 监听键盘显示
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Runs on every global layout of rootView. While the keyboard is up, it shows the overlay
        // and submit button and hides the toggle, count and like views; when the keyboard is down,
        // all five are reversed.
        @Override
        public void onGlobalLayout() {
            View view = findViewById(android.R.id.content);
            if (isKeyboardVisible(view)) {
                // 键盘显示的时候
                shadowView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                liveCommentToggle.setVisibility(View.GONE);
                findViewById(R.id.tgt_information_comment_amount_view).setVisibility(View.GONE);
                findViewById(R.id.tgt_information_comment_good_view).setVisibility(View.GONE);
            } else {
                shadowView.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                liveCommentToggle.setVisibility(View.VISIBLE);
                findViewById(R.id.tgt_information_comment_amount_view).setVisibility(View.VISIBLE);
                findViewById(R.id.tgt_information_comment_good_view).setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Treats the keyboard as shown when the visible window frame ends more than 100 dp above the
     * bottom of the display. With density 3 and a 2340 px display, a frame ending at 1500 gives
     * 840 > 300 and counts as shown, while a 130 px bottom inset alone does not.
     */
    private boolean isKeyboardVisible(View view) {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return (metrics.heightPixels - r.bottom) > metrics.density * 100;
    }

    /**
     * Shows like state from the cached InformationBean before the detail request returns; without
     * a cached entry it shows not liked with count 0.
     */
    private void refreshLikeState() {
        InformationBean bean = InfoCacheStorage.getInstance().getItemByInfoId(infoId, channelType, isNew);
        if (bean != null) {
            updateLikeState(bean.f_isLiked == 1, bean.f_likedCount);
        } else {
            updateLikeState(false, 0);
        }
    }

    /**
     * Picks the first comment count to show. It uses the cached bean's count first. Without a
     * cache entry it uses the information_comment_amount extra, then the bean's count if the extra
     * is missing or -1. For example, no cache entry, no extra and no bean leave -1, which hides
     * the comment bar, while a count of 0 still shows it.
     */
    private void updateCommentAmountFromIntent(Intent intent, InformationBean infoBean) {
        // Without a bean, the cache is looked up under id 0.
        long thisInfoId = infoBean != null ? infoBean.f_infoId : 0;
        //首先从缓存中获取评论数
        InformationBean bean = InfoCacheStorage.getInstance().getItemByInfoId(thisInfoId, channelType, isNew);
        int count = -1;
        if (bean != null) {
            count = bean.f_commentNum;
        } else {
            if (intent.hasExtra("information_comment_amount")) {
                count = intent.getIntExtra("information_comment_amount", -1);
            } else if (infoBean != null) {
                count = infoBean.f_commentNum;
            }
            if (count == -1) {
                if (infoBean != null) {
                    count = infoBean.f_commentNum;
                }
            }
        }
        if (count >= 0) {
            commentView.setVisibility(View.VISIBLE);
            commentAmountText.setText(StringUtils.formatCount(count));
            commentCount = count;
        } else {
            //没有获取到评论数，隐藏评论
            commentView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a comment to the targetId-based backend with the trimmed text and commentSource.
     * Success hands the response to onCommentSubmitted. Failure re-enables the button, maps the
     * subcode through showCommentError, hides the keyboard and reports eventId + 31.
     */
    private void submitCommentToNet() {
        final String commentContent = commentInput.getText().toString().trim();
        if (!TextUtils.isEmpty(commentContent)) {

            submitButton.setEnabled(false);
            PostCommentScene postCommentScene = new PostCommentScene(targetId, commentContent,commentSource);
            postCommentScene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int code, final int subcode, final String err, final JSONObject data, Object businessObject) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((0 == code) && (0 == subcode)) {
                                onCommentSubmitted(data);
                            } else {
                                submitButton.setEnabled(true);
                                showCommentError(subcode);
                                hideKeyboard();
                                GameStatReporter.reportCodeResult(subcode, err, eventId + 31, modId);
                            }
                        }
                    });
                }
            });

            SceneCenter.getInstance().postScene(postCommentScene);
            //发表评论
            GameStatReporter.reportMessageEvent("" + targetId, "" + commentContent, "" + (eventId + 28), "" + title);
        } else {
            showToast("请输入评论内容！");
        }
    }

    /**
     * Opens the full comment list with request code 1; its result code 100 is handled in
     * onActivityResult. Source and domain are passed explicitly only for share-chat and homepage
     * launches, where they did not come from global preferences.
     */
    private void startCommentActivity() {
        Intent intent = new Intent(this, InformationCommentActivity.class);
        intent.putExtra("information_comment_target_id", targetId);
        intent.putExtra("information_detail_title", "" + title);
        intent.putExtra("KEY_INFORMATION_INFO_ID", infoId);
        intent.putExtra("KEY_COMMENT_NEW", isNew);
        if(fromHomepageFunction || fromShareChat) {
            intent.putExtra("comment_source_value", commentSource);
            intent.putExtra("comment_read_domain", domain);
            intent.putExtra("fromBanner", true);
        }
        startActivityForResult(intent, 1);
    }


    //获取信息详情主体内容
    private void loadInfoDetail(long infoId) {
        // Shows cached like state, then requests the article detail. If live comments are shown,
        // it restarts the live list: it clears it and fetches hot and regular comments from the
        // backend chosen by isNew. When the Intent carries a bean, recommendation ids and channel
        // positions are added as extra request params. Success goes to bindInfoData; failure shows
        // an error view whose retry calls this again with the infoId field.
        refreshLikeState();
        //加载信息详情内容
        int gameId = currentGame != null ? currentGame.f_gameId : 0;
        InformationDetailScene detailScene = new InformationDetailScene(infoId, gameId, clickPosition, eventId);
        InformationBean bean = (InformationBean) getIntent().getSerializableExtra("information_detail_bean");
        if (null != bean) {
            Map<String, Object> extraData = new HashMap<>();
            extraData.put("algoType", "" + bean.f_recommendedAlgId);
            extraData.put("recommendId", "" + bean.f_recommendedId);
            extraData.put("taskId", "" + bean.f_taskId);

            Intent intent = getIntent();
            long detailType = intent.getLongExtra("information_detail_type", 0L);
            int channel = intent.getIntExtra("KEY_INFORMATION_CHANNEL", 0);
            int subChannel = intent.getIntExtra("KEY_INFORMATION_SUB_CHANNEL", 0);
            extraData.put("pos1", channel);
            extraData.put("pos2", subChannel);
            extraData.put("type", detailType);
            detailScene.addParams(extraData);
        }
        detailScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int code, final int subcode, String err, final JSONObject data, Object businessObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((code == 0) && (subcode == 0)) {
                            bindInfoData(data);
                        } else {
                            //处理失败
                            webViewTips.showLoadError(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    webViewTips.showLoading();
                                    loadInfoDetail(InformationDetailActivity.this.infoId);
                                }
                            });
                        }
                    }
                });
            }
        });
        // traceId is taken before sending, so the later detail stat uses this request's URL.
        traceId = detailScene.getFullUrl();
        detailScene.sendAsync();

        if (liveCommentVisible) {
            // Clearing the list does not reset commentPage, so comment fetching continues from the
            // current page number.
            liveComments.clear();
            if (null != liveCommentAdapter) {
                liveCommentAdapter.setComments(liveComments);
            }
            if (isNew == 1) {
                loadHotCommentIds();
                loadCommentIds();
            } else {
                loadHotComments();
                loadComments();
            }
        }
    }

    //加载信息简要信息（首页功能推荐使用）
    private void loadInfoSimple(long infoId) {
        // Homepage-function variant of the detail request. It sends no recommendation params, and
        // success goes to onInfoLoaded, which may redirect to a web page instead of rendering the
        // article.
        int gameId = currentGame != null ? currentGame.f_gameId : 0;
        InformationDetailScene detailScene = new InformationDetailScene(infoId, gameId, clickPosition, eventId);
        detailScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int code, final int subcode, String err, final JSONObject data, Object businessObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((code == 0) && (subcode == 0)) {
                            onInfoLoaded(data);
                        } else {
                            //处理失败
                            webViewTips.showLoadError(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    webViewTips.showLoading();
                                    loadInfoSimple(InformationDetailActivity.this.infoId);
                                }
                            });
                        }
                    }
                });
            }
        });
        traceId = detailScene.getFullUrl();
        detailScene.sendAsync();
    }

    /**
     * Fetches the targetId-based comment count when a target id is known. Success goes to
     * updateCommentCount and failure hides the comment bar; without a target id nothing happens.
     */
    private void loadCommentCount() {
        if (!TextUtils.isEmpty(targetId)) {
            CommentAmountScene commentAmountScene = new CommentAmountScene(targetId,commentSource,domain);
            commentAmountScene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int code, final int subcode, final String err, final JSONObject data, Object businessObject) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //获取评论数
                            if ((code == 0) && (subcode == 0)) {
                                updateCommentCount(data);
                            } else {
                                commentView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
            SceneCenter.getInstance().getScene(commentAmountScene);
        }
    }

    /**
     * Applies the detail response. It hides the overlay, copies the stat, share, collection and
     * like fields, takes isNew only when the key is present and, for isNew 1, the comment count.
     * It builds the video player if none was built from the Intent, syncs the collect button,
     * loads the HTML and opens the detail stat event that onDestroy closes. startLiveComments runs
     * last, because comment callbacks that arrived while the overlay was showing could not start
     * the ticker.
     */
    @SuppressLint("SimpleDateFormat")
    private void bindInfoData(JSONObject data) {
        webViewTips.hide();
        if (data != null) {
            JSONObject itemData = data.optJSONObject("data");

            if (null != itemData) {
                docId = itemData.optString("docid");
                pageType = itemData.optString("pageType");
                recommendAlgId = itemData.optString("iRecommendedAlgID");
                recommendId = itemData.optString("iRecommendedID");
                taskId = itemData.optString("taskId");
                title = itemData.optString("sTitle");
                subContent = itemData.optString("sSubContent");
                imageAddress = itemData.optString("sImageAbbrAddrMiddle");
                collected = itemData.optInt("collection") == 1;
                liked = itemData.optInt("like") == 1;
                likeCount = itemData.optInt("likes");
                if (itemData.has("isNew")) {
                    isNew = itemData.optInt("isNew");
                }

                if (isNew == 1) {
                    commentCount = itemData.optInt("comments");
                    commentAmountText.setText(StringUtils.formatCount(commentCount));
                }

                String vid = itemData.optString("sVid");
                String playTimes = itemData.optString("iTotalPlay");
                boolean isVideo = itemData.optInt("sIsVideo") == 1;
                boolean playUrl = itemData.optInt("sIsUrl") == 1;
                String playUrlString = itemData.optString("playUrl");

                if (!videoStarted) {
                    setupVideoPlayer(isVideo, vid, title, playTimes, playUrl, playUrlString);
                }

                if (null != this.collectButton) {
                    collectButton.setSelected(collected);
                    if (collected) {
                        collectButton.setText(getString(R.string.uncollect));
                    } else {
                        collectButton.setText(getString(R.string.collect));
                    }
                }

                updateLikeState(liked, likeCount);

                htmlContent = itemData.optString("sContent");
                loadContentHtml();
                GameStatReporter.beginDetailEvent(eventId + 37, "" + title, "" + traceId, "InformationDetailActivity", "" + infoId);
                startLiveComments();
            }
        }
    }

    /**
     * Name of the cache file that each load overwrites with the current article HTML.
     */
    private final String innerHtmlName = "inner.html";

    /**
     * Writes the HTML to the cache file and loads it by file URL with a millisecond-timestamp
     * fragment, so each load uses a distinct URL. If writing or resolving the path throws, the
     * HTML is loaded directly with loadDataWithBaseURL under a relative base name. Empty HTML
     * loads nothing.
     */
    private void loadContentHtml() {
        try {
            if (!TextUtils.isEmpty(htmlContent)) {
                FileUtils.writeText(innerHtmlName, htmlContent, true);
                String filePath = "file:///" + FileUtils.getExistingCachePath(innerHtmlName, true);
                filePath += ("#" + System.currentTimeMillis());
                webView.loadUrl(filePath);
            }
        } catch (Exception e) {
            try {
                String filePath = "innnerHtml.html#" + System.currentTimeMillis();
                webView.loadDataWithBaseURL(filePath, htmlContent, "text/html", "utf-8", null);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread, so network callbacks can call it. The icon is shown in both cases,
     * with skin 25 when liked and 24 otherwise, and likeCount is overwritten with the given count.
     */
    private void updateLikeState(final boolean like, final int countLike) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (like) {
                    goodUpIcon.setVisibility(View.VISIBLE);
                    SkinThemeManager.getInstance().addSkinAttr(goodUpIcon, new int[]{25}, SkinSupportType.Src);
                } else {
                    goodUpIcon.setVisibility(View.VISIBLE);
                    SkinThemeManager.getInstance().addSkinAttr(goodUpIcon, new int[]{24}, SkinSupportType.Src);
                }
                likeCount = countLike;
                goodAmountText.setText(StringUtils.formatCount(likeCount));
            }
        });

    }


    /**
     * Starts the ticker only when there are live comments, it is not already running, the overlay
     * is hidden and the list is visible. Several loaders call this, and the running flag keeps the
     * ticker from being scheduled twice. The first step runs 1500 ms later on a new main-looper
     * handler.
     */
    private void startLiveComments() {
        if (null != liveComments && liveComments.size() > 0 && !liveCommentRunning && webViewTips.isHidden() && liveCommentVisible) {
            liveCommentRunning = true;
            liveCommentList.setVisibility(View.VISIBLE);
            handler = new Handler(Looper.getMainLooper());
            if (null != liveCommentTicker) {
                handler.postDelayed(liveCommentTicker, 1500);
            }
        }
    }

    /**
     * Handles bus events. After a column subscribe or unsubscribe, it calls the JavaScript
     * function whose name is stored in preferences. A close event finishes the activity. An
     * account switch resets cookies and reloads the article HTML on the UI thread, unless the
     * activity has already finished.
     */
    @Override
    public void eventProc(EventId eventId, Object param) {
        switch (eventId) {
            case ON_UNRSS_COLUMN_SUCCESS:
                String unRssCallback = GlobalPreferences.getInstance().getString("KEY_UNRSS_COLUMN_CALLBACK");
                if (!TextUtils.isEmpty(unRssCallback) && webView != null) {
                    webView.loadUrl("javascript:" + unRssCallback + "()");
                }
                break;
            case ON_RSS_COLUMN_SUCCESS:
                String rssCallback = GlobalPreferences.getInstance().getString("KEY_RSS_COLUMN_CALLBACK");
                if (!TextUtils.isEmpty(rssCallback) && webView != null) {
                    webView.loadUrl("javascript:" + rssCallback + "()");
                }
                break;
            case ON_CLOSE_INFORMATION_DETAIL:
                finish();
                break;
            case ON_ACCOUNT_SWITCH:
                // 账号切换后重设webview的用户信息并重新加载内容
                if (!ActivityHelper.isActivityFinished(this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setWebViewUser();
                            loadContentHtml();
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    /**
     * Handles the homepage-function detail response. A null response shows a toast and finishes; a
     * missing data object only shows a toast. Without sIsRedirect 1, the article is rendered,
     * comments are shown only when iCmtType is 1 and iCmtAticleId is non-empty, and live comments
     * load as in loadInfoDetail. With sIsRedirect 1, the redirect address opens in WebViewActivity
     * and this activity finishes.
     */
    protected void onInfoLoaded(JSONObject object) {
        //加载信息内容
        if (object == null) {
            showToast("数据异常，请稍候再试");
            finish();
            return;
        }

        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            showToast("数据异常，请稍候再试");
            return;
        } else {
            int isRedirect = data.optInt("sIsRedirect");
            if (isRedirect != 1) {
                //页面渲染
                bindInfoData(object);
                //获取评论数
                targetId = data.optString("iCmtAticleId");
                // iCmtType defaults to -1, so a response without it hides the comment bar.
                int isComment = data.optInt("iCmtType", -1);
                if (isComment != 1 || TextUtils.isEmpty(targetId)) {
                    commentView.setVisibility(View.GONE);
                } else {
                    commentView.setVisibility(View.VISIBLE);
                    // Only the targetId-based backend needs a separate count request; for isNew 1,
                    // bindInfoData has already taken the count from the detail.
                    if (isNew == 0) {
                        loadCommentCount();
                    }
                }

                if (liveCommentVisible) {
                    liveComments.clear();
                    if (null != liveCommentAdapter) {
                        liveCommentAdapter.setComments(liveComments);
                    }
                    if (isNew == 1) {
                        loadHotCommentIds();
                        loadCommentIds();
                    } else {
                        loadHotComments();
                        loadComments();
                    }
                }
            } else {
                //重定向到webview
                commentView.setVisibility(View.GONE);

                Intent intent = new Intent(this, WebViewActivity.class);
                String infoUrl = data.optString("sRedirectAddress");
                String imageUrl = data.optString("sImageAbbrAddrMiddle");
                String description = data.optString("sSubContent");
                intent.putExtra("KEY_WEBVIEW_FROM_INFORMATION", true);
                String title;
                // A homepage-function name from the Intent takes priority over the article title,
                // and an empty summary falls back to that title.
                if (getIntent().hasExtra("KEY_HOMEPAGEFUNCTION_NAME")) {
                    title = getIntent().getStringExtra("KEY_HOMEPAGEFUNCTION_NAME");
                } else {
                    title = data.optString("sTitle");
                }

                if (TextUtils.isEmpty(description)) {
                    description = title;
                }

                intent.putExtra("key_webview_title", title);
                intent.putExtra("open_url", infoUrl);
                intent.putExtra("icon", imageUrl);
                intent.putExtra("summary", description);
                intent.putExtra("infoId", infoId);

                // The title and URL are put under a second set of keys as well.
                intent.putExtra("title", title);
                intent.putExtra("url", infoUrl);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Finishes a targetId-based post on the UI thread. It reports eventId + 30, clears the input,
     * increments the count (-1 becomes 1) and hides the keyboard, even when the response has no
     * data. With data, it copies commentid to id, adds targetid and builds a Comment from it. It
     * then fills in user and main-role fields for the current game, feeds the live list, stores
     * the comment and updates the cached count.
     */
    private void onCommentSubmitted(final JSONObject object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameStatReporter.reportGameEventSimple(eventId + 30, modId);
                commentInput.setText("");
                commentCount = commentCount < 0 ? 1 : commentCount + 1;
                commentAmountText.setText(StringUtils.formatCount(commentCount));
                hideKeyboard();
                showToast("评论成功！");
                JSONObject data = object != null ? object.optJSONObject("data") : null;
                if (data == null) {
                    return;
                }
                try {
                    data.put("targetid", targetId);
                    data.put("id", data.optString("commentid", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Comment myComment = new Comment(data);
                AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
                if (null != platformAccountInfo) {
                    GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
                    if (null != game) {
                        Role role = RoleManager.getInstance().getMainRoleByGameId(game.f_gameId);
                        if (null != role) {
                            myComment.f_userId = platformAccountInfo.userId;
                            myComment.f_roleIcon = role.f_roleIcon;
                            myComment.f_roleId = role.f_roleId;
                            myComment.f_roleJob = role.f_roleJob;
                            myComment.f_roleLevel = role.f_stringLevel;
                            myComment.f_roleName = role.f_roleName;
                            myComment.f_roleDesc = role.f_roleDesc;
                        }
                    }
                }

                // Here the avatar is the role icon rather than the user icon.
                LiveComment newComment = new LiveComment(myComment.f_content, myComment.f_roleIcon, 1,
                        new ImageView(InformationDetailActivity.this), myComment.f_support, myComment.f_supportColor);
                ImageLoader.getInstance().displayImage(myComment.f_roleIcon, newComment.imageView, DisplayUtils.avatarOptions);
                // Same insertion rule as submitComment, but only while the list is visible: index
                // 3 while running, or two blank entries plus the comment when idle and empty.
                if (liveCommentRunning && liveCommentVisible) {
                    if (liveComments.size() > 0) {
                        if (liveComments.size() < 3) {
                            liveComments.add(newComment);
                        } else {
                            liveComments.add(3, newComment);
                        }
                        if (null != liveCommentAdapter) {
                            liveCommentAdapter.setComments(liveComments);
                        }
                    }
                } else {
                    if (liveComments.size() <= 0 && liveCommentVisible) {
                        LiveComment tempCom = new LiveComment(-1, "", "", null, "", 0);
                        liveComments.add(tempCom);
                        tempCom = new LiveComment(-1, "", "", null, "", 0);
                        liveComments.add(tempCom);
                        liveComments.add(newComment);
                        if (null != liveCommentAdapter) {
                            liveCommentAdapter.setComments(liveComments);
                        }
                        startLiveComments();
                    }
                }
                InfoCommentStorage.getInstance().add(myComment);

                //更新信息缓存
                InformationBean bean = InfoCacheStorage.getInstance().getItemByInfoId(infoId, channelType, isNew);
                if (bean != null) {
                    bean.f_commentNum = commentCount;
                    InfoCacheStorage.getInstance().update(bean);
                }
            }
        });

    }

    /**
     * Advances the live list every 1500 ms. With more than three items, it drops the head and
     * fetches the next page when seven or fewer remain: from 9 items a tick leaves 8 and fetches
     * nothing, and the next tick leaves 7 and fetches. With one to three items it waits, and on
     * the fourth such tick it stops, hides the list and clears it. An empty list stops the ticker
     * at once.
     */
    Runnable liveCommentTicker = new Runnable() {
        int tickCount;

        @Override
        public void run() {
            if (liveComments.size() > 0) {
                if (liveComments.size() > 3) {
                    liveComments.remove(0);
                    if (liveComments.size() <= 7) {
                        if (isNew == 1) {
                            loadCommentIds();
                        } else {
                            loadComments();
                        }
                    }
                    liveCommentAdapter.setComments(liveComments);
                    handler.postDelayed(this, 1500);
                } else {
                    // tickCount persists across runs and resets only when it passes 3. The list is
                    // therefore cleared 6000 ms after it shrinks to three items, the same length
                    // as the adapter's fade for position 2.
                    tickCount++;
                    if (tickCount > 3) {
                        tickCount = 0;
                        handler.removeCallbacksAndMessages(null);
                        liveCommentList.setVisibility(View.GONE);
                        liveCommentRunning = false;
                        liveComments.clear();
                    } else {
                        handler.postDelayed(this, 1500);
                    }
                }
            } else {
                if (null != handler) {
                    handler.removeCallbacksAndMessages(null);
                    liveCommentList.setVisibility(View.GONE);
                    liveCommentRunning = false;
                }
            }
        }
    };

    /**
     * Shows a snapshot of liveComments: setComments copies the list, so later edits to
     * liveComments appear only after the next setComments. Rows are not clickable, and each item's
     * mode selects one of two layouts.
     */
    class LiveCommentAdapter extends BaseAdapter {
        private List<LiveComment> comments;

        public LiveCommentAdapter() {
            comments = new ArrayList<>();
        }

        /**
         * A null list is ignored rather than clearing the rows.
         */
        public void setComments(List<LiveComment> comments) {
            if (null != comments) {
                this.comments.clear();
                this.comments.addAll(comments);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Type 1 selects the right layout for RIGHT_LIVECOMMENT items, and 0 selects the left
         * layout otherwise. ListView requires every type to be below getViewTypeCount, hence the
         * count of 2.
         */
        @Override
        public int getItemViewType(int position) {
            if (comments.get(position).mode == LiveComment.RIGHT_LIVECOMMENT) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * false 不允许 true 允许
         */
        @Override
        public boolean areAllItemsEnabled() {
            // Together with isEnabled returning false, this makes rows neither selectable nor
            // clickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Reuses rows by type, fills in the avatar, text and support label, and animates the alpha
         * of the first three positions.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder commentViewHolder;
            if (null == convertView) {
                commentViewHolder = new CommentViewHolder();
                View itemView;
                if (getItemViewType(position) == 1) {
                    itemView = LayoutInflater.from(InformationDetailActivity.this).inflate(R.layout.live_comment_right_layout, null);
                } else {
                    itemView = LayoutInflater.from(InformationDetailActivity.this).inflate(R.layout.live_comment_left_layout, null);
                }
                commentViewHolder.content = itemView.findViewById(R.id.content);
                commentViewHolder.avatar = (CircleImageView) itemView.findViewById(R.id.head_avatar);
                commentViewHolder.commentText = (TextView) itemView.findViewById(R.id.comment_textview);
                commentViewHolder.supportText = (TextView) itemView.findViewById(R.id.support_team);
                itemView.setTag(commentViewHolder);
                convertView = itemView;
            } else {
                commentViewHolder = (CommentViewHolder) convertView.getTag();
            }

            // Blank entries (commendId -1) are made INVISIBLE rather than GONE, so they still take
            // up a row and push real comments down.
            if (comments.get(position).commendId == -1) {
                commentViewHolder.content.setVisibility(View.INVISIBLE);
            } else {
                commentViewHolder.content.setVisibility(View.VISIBLE);
                // The avatar is whatever ImageLoader has loaded into the item's detached ImageView
                // so far; if loading has not finished, the row gets a null drawable until it is
                // drawn again.
                Drawable drawable = comments.get(position).imageView.getDrawable();
                commentViewHolder.avatar.setImageDrawable(drawable);
            }
            commentViewHolder.commentText.setText(comments.get(position).content);
            if(!TextUtils.isEmpty(comments.get(position).support)) {
                commentViewHolder.supportText.setVisibility(View.VISIBLE);
                commentViewHolder.supportText.setText(comments.get(position).support);
                Drawable bgDrawable = commentViewHolder.supportText.getBackground();
                // The support label's background is tinted with supportColor only when it is a
                // GradientDrawable.
                if(bgDrawable != null && bgDrawable instanceof GradientDrawable) {
                    ((GradientDrawable)(commentViewHolder.supportText.getBackground())).setColor(comments.get(position).supportColor);
                }
            } else {
                commentViewHolder.supportText.setVisibility(View.GONE);
            }
            // Rows fade as they move up one position per tick: position 2 stays opaque, position 1
            // goes from 0.75 to 0.5, and position 0 from 0.25 to 0, each over 1500 ms. With three
            // or fewer items the ticker stops shifting rows, so position 1 fades to 0 over 4500 ms
            // and position 2 over 6000 ms instead.
            if (position == 0) {
                //透明度逐渐降低
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(commentViewHolder.content, "alpha", 0.25f, 0f);
                objectAnimator.setDuration(1500);
                objectAnimator.start();
            } else if (position == 1) {
                //透明度逐渐降低
                if (comments.size() <= 3) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(commentViewHolder.content, "alpha", 0.75f, 0.5f, 0.25f, 0f);
                    objectAnimator.setDuration(4500);
                    objectAnimator.start();
                } else {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(commentViewHolder.content, "alpha", 0.75f, 0.5f);
                    objectAnimator.setDuration(1500);
                    objectAnimator.start();
                }
            } else if (position == 2) {
                //透明度逐渐降低
                if (comments.size() <= 3) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(commentViewHolder.content, "alpha", 1f, 0.75f, 0.5f, 0.25f, 0f);
                    objectAnimator.setDuration(6000);
                    objectAnimator.start();
                } else {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(commentViewHolder.content, "alpha", 1f, 1f);
                    objectAnimator.setDuration(1500);
                    objectAnimator.start();
                }
            }
            return convertView;
        }

        /**
         * Caches the four views of one reused row so getView does not look them up again.
         */
        class CommentViewHolder {
            View content;
            CircleImageView avatar;
            TextView commentText;
            TextView supportText;
        }
    }

    /**
     * Maps a comment-service error code to a toast. Codes 8, 9, 12 and 14 have their own messages,
     * while 7, 100 and any other code show the generic failure text. It is static, and both
     * posting paths use it.
     */
    public static void showCommentError(int err) {
        switch (err) {
            case 7:
                TGTToast.showToast("评论系统开小差啦，请稍后再试！");
                break;
            case 8:
                TGTToast.showToast("登录信息失效啦，请重新登录！");
                break;
            case 9:
                TGTToast.showToast("由于您的不当行为，您已被关进小黑屋！");
                break;
            case 12:
                TGTToast.showToast("发的太快咯，请等等再发吧！");
                break;
            case 14:
                TGTToast.showToast("请不要发表重复的内容哦！ ");
                break;
            case 100:
                TGTToast.showToast("评论系统开小差啦，请稍后再试！");
                break;
            default:
                TGTToast.showToast("评论系统开小差啦，请稍后再试！ ");
                break;
        }
    }

    /**
     * Hides the soft keyboard for the focused view with HIDE_NOT_ALWAYS; with no focused view it
     * does nothing.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Back first leaves full-screen video, then steps back through the web view's history. Only
     * when neither applies does it blank the web view, report the recommendation click (eventId +
     * 38) with channel and position data, and close. An exception from the default handling falls
     * back to finish.
     */
    @Override
    public void onBackPressed() {
        // Full-screen mode is detected by whether a view with the full-screen id currently exists.
        if (findViewById(R.id.video_full_id) != null) {
            playerView.exitFullScreen();
        } else {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                if (webView != null) {
                    webView.loadUrl("");
                }

                int channel = getIntent().getIntExtra("KEY_INFORMATION_CHANNEL", 0);
                int subChannel = getIntent().getIntExtra("KEY_INFORMATION_SUB_CHANNEL", 0);
                //是否是 视频
                GameStatReporter.reportRecommendClick("" + title, traceId, infoId, eventId + 38, modId, isVideo ? 1 : 0, fromHomepageFunction ? 1: 0, channel, subChannel, clickPosition);

                try {
                    super.onBackPressed();
                } catch (Exception e) {
                    finish();
                }
            }
        }
    }

    /**
     * Adds the foreground time since onResume to stayTime. When getX5WebViewExtension returns
     * null, the web view's onPause is called through reflection. The player is paused as host only
     * when prepared or playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stayTime += System.currentTimeMillis() - resumeTime;
        if (this.webView.getX5WebViewExtension() == null) {
            try {
                Method method = this.webView.getClass().getMethod("onPause");
                method.invoke(this.webView, (Object[]) null);
            } catch (Exception exception) {

                exception.printStackTrace();
            }
        }
        if (playerView != null && (playerView.isPrepared()
                || playerView.isPlaying())) {
            playerView.onHostPause();
        }
    }

    /**
     * Mirror of onPause: it stamps resumeTime, resumes the web view through reflection when the
     * extension is absent, and resumes the player when prepared or playing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        if (this.webView.getX5WebViewExtension() == null) {
            try {
                Method method = this.webView.getClass().getMethod("onResume");
                method.invoke(this.webView, (Object[]) null);
            } catch (Exception exception) {

                exception.printStackTrace();
            }
        }
        if (playerView != null && (playerView.isPrepared()
                || playerView.isPlaying())) {
            playerView.onHostResume();
        }
    }

    /**
     * Saves the playback position before pausing. A position of 0 or less keeps the earlier value,
     * which is handed back to the player with setSeekTo.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playerView != null && (playerView.isPrepared()
                || playerView.isPlaying())) {
            long position = playerView.getCurrentPosition();
            videoSeekTo = position <= 0 ? videoSeekTo : position;
            playerView.setSeekTo(videoSeekTo);
            playerView.pause();
        }
    }


    /**
     * Tears down in order. The web view is stopped, removed from its parent and destroyed, with
     * errors ignored; the watcher is detached; the ad and detail stat events are closed. Pending
     * ticker steps are removed so none runs after destroy, the player is released and a positive
     * seek position is saved to its config. For videos the keep-screen-on flag is cleared, then
     * events are unbound and page stats sent before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (this.webView != null) {
            try {
                this.webView.stopLoading();
                ViewGroup viewGroup = (ViewGroup) webView.getParent();
                viewGroup.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
            }
        }

        commentInput.removeTextChangedListener(commentTextWatcher);
        commentTextWatcher = null;

        GameStatReporter.endAdEvent();
        GameStatReporter.endDetailEvent(eventId + 37);

        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }

        if (playerView != null) {
            playerView.pause();
            playerView.release();
            if (videoSeekTo > 0) {
                ConfigVideo configVideo = playerView.getConfig();
                if (configVideo != null) {
                    configVideo.f_seekTo = videoSeekTo;
                    ConfigVideoStorage.getInstance().addOrUpdate(configVideo);
                }
            }
        }

        if (isVideo) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        eventCenter.unbindAll();
        reportPageStat();
        super.onDestroy();
    }

    /**
     * The player's back action closes the activity, and its share action opens the same dialog as
     * the share buttons.
     */
    private void setVideoListener() {
        playerView.setBackListener(new ActionCallback() {
            @Override
            public void onAction() {
                finish();
            }
        });

        playerView.setShareListener(new ActionCallback() {
            @Override
            public void onAction() {
                showShareDialog();
            }
        });
    }

    /**
     * Sends the page-level stat event with id, title, channel, stay time, read percentage,
     * recommendation fields and video type. Stay time is whole seconds plus one, so 15,000 ms
     * reports 16 and 0 ms reports 1. readPercent uses the pattern .0, so 42.37 becomes 42.4, 100
     * becomes 100.0 and 0.5 becomes .5. CurrentPlayTime is the saved position in seconds and is
     * included only when a player exists.
     */
    private void reportPageStat() {
        Properties properties = GameStatReporter.createBaseProperties("540");
        properties.put("detailid", infoId);
        properties.put("detailtitle", "" + title);
        properties.put("channelId", channelId);
        properties.put("stayTime", stayTime / 1000 + 1);
        DecimalFormat df = new DecimalFormat(".0");
        properties.put("readPercent", df.format(readPercent));
        properties.put("docid", "" + docId);
        properties.put("pageType", "" + pageType);
        properties.put("iRecommendedAlgID", "" + recommendAlgId);
        properties.put("iRecommendedID", "" + recommendId);
        properties.put("taskId", "" + taskId);
        properties.put("type", isVideo ? 1 : 0);
        if (playerView != null) {
            properties.put("CurrentPlayTime", videoSeekTo / 1000);
        }
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22619", properties);
    }
}
