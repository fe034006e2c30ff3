/*
 * Scans a QR code with the camera and drives a login confirmation for one of the QQ accounts bound
 * to a game. Decoded text that is JSON with the tencentgamehelper scheme goes to the static
 * resultCallbacks. Other text must carry a 32-character code after "?k=", which is
 * URL-base64-decoded and passed to WtloginHelper.VerifyCode for the account on the selected pager
 * page. A successful verify triggers the shared GameLogin's flow-type request, and that request's
 * network callback opens ConfirmationActivity. A missing ticket or verify results 15 and 16 route
 * through LoginActivity first, and role add, modify and delete events rebuild the account pager.
 */
package com.tencent.gamehelper.ui.scannercode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.Result;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AddGameUinScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.adapter.AccountAdapter;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.ViewfinderView;
import com.tencent.gamehelper.zxing.decoding.BaseScannerActivity;

import gameloginsdk.CallbackAppidTypeStruct;
import gameloginsdk.GameLogin;
import gameloginsdk.GameLoginConst;
import gameloginsdk.IGameLoginCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONObject;

public class ScannerCodeActivity extends BaseScannerActivity implements EventListener {
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private ViewPager viewPager;
    private GameLogin gameLogin;
    private GameItem gameItem;
    /**
     * Decoded bytes of the last scanned code. verifyAccount sets it, the requestLogin branch
     * reuses it after a login round trip, and it is cleared once ConfirmationActivity has been
     * started.
     */
    private byte[] scanCode;
    /**
     * Read from the scanned text in verifyAccount and passed to sendGetFlowType after a successful
     * verify.
     */
    private long appId;
    /**
     * Request codes that let onActivityResult tell apart the three activities started for a
     * result.
     */
    private int requestConfirm = 100;
    private int requestLogin = 1002;
    private int requestAddAccount = 200;
    /**
     * Replaced in readIntentExtras by the game's QQ accounts from RoleManager; eventProc later
     * clears and refills this same list object.
     */
    private List<Role> roles = new ArrayList();
    private AccountAdapter accountAdapter;
    /**
     * Index into roles of the account used for verification. It starts at the role matching the
     * intent's account, or 0 when none matches, and then follows the pager.
     */
    private int selectedIndex = 0;
    private int gameId;
    private EventBinder eventManager;
    private Handler handler;
    /**
     * account and verifyCodeList are filled by OnVerifyCode, and the GameLogin callback opens the
     * confirmation only when both are non-null.
     */
    private String account;
    private List<byte[]> verifyCodeList;
    private String appName;
    /**
     * Full text of the last decode; WtloginHelper reads the app id from it, and it is forwarded to
     * the confirmation.
     */
    private String qrCodeContent;
    /**
     * Static, so it is shared by every instance. Each registered callback receives the text of a
     * tencentgamehelper JSON code, after which the screen finishes; nothing here removes entries.
     */
    public static List<Callback> resultCallbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_code_main);
        eventManager = new EventBinder();
        // The three role events make eventProc rebuild the account pager, and onDestroy unbinds
        // them.
        eventManager.bind(EventId.ON_STG_ROLE_ADD, this);
        eventManager.bind(EventId.ON_STG_ROLE_MOD, this);
        eventManager.bind(EventId.ON_STG_ROLE_DEL, this);
        handler = new Handler();
        readIntentExtras();
        // readIntentExtras must run before this check because it replaces roles with the game's QQ
        // accounts. With no accounts, the screen shows a toast and closes without starting the
        // session or the GameLogin callback.
        if (roles != null && roles.size() > 0) {
            initViews();
            GameStatReporter.beginGameSession(gameId);
            initGameLogin();
        } else {
            showToast("该游戏没有添加QQ账号，请先添加QQ账号");
            finish();
        }
    }

    private void initGameLogin() {
        // Takes the process-wide GameLogin from GameLoginHolder and replaces its network callback
        // with one bound to this activity.
        gameLogin = GameLoginHolder.getInstance(PushManager.getInstance().getContext()).getGameLogin();
        gameLogin.setNetworkCallback(new IGameLoginCallback() {
            public void onRespCallback(int result, int doResult, int dataType, Object data) {
                // Only dataType 0 is handled, and its data is cast to CallbackAppidTypeStruct;
                // other types are ignored.
                switch (dataType) {
                    case 0:
                        CallbackAppidTypeStruct appidTypeStruct = (CallbackAppidTypeStruct)data;
                        if (result != 0) {
                            // filterNormalCode maps the raw result to one of the cases below to
                            // pick a toast; a code that maps to none of them shows nothing.
                            switch (GameLoginConst.filterNormalCode(result)) {
                                case -2:
                                    TGTToast.showToast(PushManager.getInstance().getContext(), "网络不可用", Toast.LENGTH_SHORT);
                                    break;
                                case -4:
                                    TGTToast.showToast(PushManager.getInstance().getContext(), "网络超时", Toast.LENGTH_SHORT);
                                    break;
                                case -3:
                                    TGTToast.showToast(PushManager.getInstance().getContext(), "网络错误", Toast.LENGTH_SHORT);
                                    break;
                                case -8:
                                    TGTToast.showToast(PushManager.getInstance().getContext(), "服务器没回包", Toast.LENGTH_SHORT);
                                    break;
                                case -10:
                                    TGTToast.showToast(PushManager.getInstance().getContext(), "非法参数", Toast.LENGTH_SHORT);
                                    break;
                                case -9:
                                    TGTToast.showToast(PushManager.getInstance().getContext(), "shark错误", Toast.LENGTH_SHORT);
                                    break;
                            }
                        } else if ((account != null) &&
                                (verifyCodeList != null)) {
                            Intent intent = new Intent(ScannerCodeActivity.this, ConfirmationActivity.class);
                            intent.putExtra("appidType", appidTypeStruct.appidType);
                            intent.putExtra("gameId", gameId);
                            intent.putExtra("qrcodeContent", qrCodeContent);
                            intent.putExtra("scannerAppName", appName);
                            intent.putExtra("scanner_code", scanCode);
                            intent.putExtra("account", account);
                            intent.putExtra("scanner_data", (Serializable)verifyCodeList);
                            startActivityForResult(intent, requestConfirm);
                            // The code bytes now travel in the intent, so the field is cleared
                            // once they are handed off.
                            scanCode = null;
                        }
                        break;
                }
            }

            // Pushes are only logged.
            public void onPush(int pushType, Object data) {
                LogUtil.info("", "scanner push");
            }
        });
    }

    @Override
    protected void onDestroy() {
        eventManager.unbindAll();
        // Only when leaving: a screen destroyed under the confirmation must not clear the
        // callback the confirmation has set on the shared instance since.
        if (gameLogin != null && isFinishing()) {
            gameLogin.setNetworkCallback(null);
        }
        // Runs even when onCreate closed the screen early without calling beginGameSession.
        GameStatReporter.endGameSession();
        super.onDestroy();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // game_ID defaults to 0 when the extra is absent.
        gameId = intent.getIntExtra("game_ID", 0);
        String signedUin = intent.getStringExtra("account");
        gameItem = GameStorage.getInstance().getItemByGameId(gameId);
        roles = RoleManager.getInstance().getQQAccountsByGameId(gameId);
        // Picks the first role whose f_uin equals the intent's account; when no role matches,
        // selectedIndex stays 0.
        for (int i = 0; i < roles.size(); i++) {
            if (TextUtils.equals(roles.get(i).f_uin, signedUin)) {
                selectedIndex = i;
                break;
            }
        }
    }

    private void initViews() {
        setTitle("扫码安全登录");
        surfaceView = (SurfaceView) findViewById(R.id.tgt_id_sv_preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.tgt_id_vv_viewfinder_view);
        // The mask starts in the hasScan-true state and turns off only when gameItem.f_param is
        // JSON whose hasScan integer is not 1. A parse failure, a missing key or a null gameItem
        // all leave it true.
        boolean unMask = true;
        try {
            JSONObject jsonObject = new JSONObject(gameItem.f_param);
            unMask = 1 == jsonObject.getInt("hasScan");
        } catch (Exception e) {
        }
        viewfinderView.setHasScan(unMask);
        View addAccountButton = findViewById(R.id.tgt_id_scanner_add_account);
        viewPager = (ViewPager) findViewById(R.id.tgt_id_scanner_account_viewpager);
        initAccountPager();
        // Keeps selectedIndex and the stored per-game index in step with the visible page.
        viewPager.setOnPageChangeListener(pageChangeListener);
        addAccountButton.setOnClickListener(addAccountClickListener);
    }

    private void initAccountPager() {
        if (roles != null) {
            // A new adapter is built on every call, so eventProc can call this again after
            // refilling roles. The page is restored only when selectedIndex is still in range: for
            // example, index 2 with two roles left is skipped and the pager keeps its default
            // page.
            accountAdapter = new AccountAdapter(this, roles);
            accountAdapter.setTextColor(ContextCompat.getColor(this, R.color.c3));
            viewPager.setAdapter(accountAdapter);
            if (selectedIndex < roles.size()) {
                viewPager.setCurrentItem(selectedIndex);
            }
        }
    }

    private View.OnClickListener addAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tgt_id_scanner_add_account:
                    // Adding is refused once the number of bound accounts reaches
                    // max_small_uin_num. For example, a limit of 3 with 3 roles shows the toast;
                    // if the key is unset, whatever getInt returns for it decides.
                    int maxNum = GlobalPreferences.getInstance().getInt("max_small_uin_num");
                    if (roles.size() >= maxNum) {
                        showToast("小号已达最大数量");
                        return;
                    }
                    Intent intent = new Intent();
                    // REQUEST_TYPE 7 is the same value that verifyAccount and OnVerifyCode pass to
                    // LoginActivity; the result is handled under requestAddAccount.
                    intent.putExtra("REQUEST_TYPE", 7);
                    intent.putExtra("game_ID", gameId);
                    intent.setClass(ScannerCodeActivity.this, LoginActivity.class);
                    ScannerCodeActivity.this.startActivityForResult(intent, requestAddAccount);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // prepareScan runs before super.onResume on every resume, including the onPause and
        // onResume pair that restartPreview triggers.
        prepareScan();
        super.onResume();
    }

    @Override
    protected SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void handleDecode(com.google.zxing.Result result, Bitmap barcode) {
        System.out.println("result:" + result.getText());
        qrCodeContent = result.getText().toString();
        // Text counts as the app's own JSON only when it parses as a JSON object whose scheme is
        // tencentgamehelper. Anything else throws or fails that check and falls through to the
        // "?k=" path.
        boolean isGameHelperJson = false;
        try {
            JSONObject jsonObject = new JSONObject(qrCodeContent);
            String scheme = jsonObject.optString("scheme");
            isGameHelperJson = "tencentgamehelper".equals(scheme);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isGameHelperJson) {
            for (Callback cb : resultCallbacks) {
                cb.callback(qrCodeContent);
            }
        } else if (!TextUtils.isEmpty(result.getText())) {
            // indexOf returns -1 when "?k=" is absent, so codeIndex 2 means no match. Example: for
            // "abc?k=" followed by 32 characters, indexOf gives 3, codeIndex is 6, and the text
            // must be at least 38 characters long.
            int codeIndex = result.getText().indexOf("?k=") + 3;
            if (codeIndex != 2 && result.getText().length() >= codeIndex + 32) {
                // With no role at selectedIndex, the code is dropped and the preview is not
                // restarted here.
                if (roles != null && roles.size() > selectedIndex) {
                    Role selectedRole = roles.get(selectedIndex);
                    // Takes the 32 characters that follow "?k="; shorter texts are rejected
                    // above as unsupported.
                    String code = result.getText().substring(codeIndex, (codeIndex + 32));
                    System.out.println("code:" + code);
                    // The decoded bytes become scanCode inside verifyAccount.
                    byte[] buf = util.base64_decode_url(code.getBytes(), code.length());
                    verifyAccount(selectedRole.f_uin + "", buf);
                }
            } else {
                showToastCenter("暂不支持的二维码");
                restartPreview();
            }
        } else {
            showToastCenter("无法识别的二维码");
            restartPreview();
        }
        // super.handleDecode runs for every outcome, and finish for the JSON case is deferred
        // until after it.
        super.handleDecode(result, barcode);
        if (isGameHelperJson) {
            finish();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int i) {
            // The chosen page is saved per game under "account_index_" plus the game id only when
            // it changes; selectedIndex is updated either way.
            if (gameItem != null && selectedIndex != i) {
                GlobalPreferences.getInstance().putInt("account_index_" + gameItem.f_gameId, i);
            }
            selectedIndex = i;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void verifyAccount(String loginAccountName, byte[] code) {
        // The code is stored first so that onActivityResult can reuse it after a login. The app id
        // comes from qrCodeContent, which handleDecode sets before calling here.
        scanCode = code;
        WtloginHelper wtloginHelper = new WtloginHelper(getApplicationContext());
        appId = wtloginHelper.GetAppidFromUrl(qrCodeContent);
        Ticket ticket = GlobalPreferences.getInstance().getLocalTicket("" + loginAccountName, 64);
        // Without a stored ticket of type 64 for the account, the user logs in first and
        // verification resumes in onActivityResult under requestLogin. Otherwise VerifyCode is
        // sent at once, and its result arrives at wtloginListener.
        if (ticket == null) {
            //跳转到登录页面
            Intent intent = new Intent(ScannerCodeActivity.this, LoginActivity.class);
            intent.putExtra("REQUEST_TYPE", 7);
            intent.putExtra("login_account", loginAccountName);
            startActivityForResult(intent, requestLogin);
        } else {
            wtloginHelper.SetListener(wtloginListener);
            wtloginHelper.VerifyCode(loginAccountName, 1600000018L, true, scanCode, new int[]{3, 5}, 1, null);
        }
    }

    private void restartPreview() {
        // Restarts the camera preview by cycling the pause and resume hooks. It is skipped while
        // finishing, and an IllegalStateException from the cycle is ignored.
        if (!isFinishing()) {
            try {
                onPause();
                onResume();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed login closes this screen; the checks below still run but match other request
        // codes.
        if (requestCode == requestConfirm && resultCode == Activity.RESULT_OK) {
            finish();
        }
        // After a login, a returned account already among roles repeats VerifyCode with the saved
        // scanCode. An unknown account is instead bound to the game through AddGameUinScene, under
        // the same max_small_uin_num limit as the add button.
        if (requestCode == requestLogin && resultCode == Activity.RESULT_OK) {
            String account = data.getStringExtra("account_name");
            if (roles != null && !roles.isEmpty()) {
                boolean find = false;
                for (Role r : roles) {
                    if (TextUtils.equals(r.f_uin, account)) {
                        WtloginHelper wtloginHelper = new WtloginHelper(getApplicationContext());
                        wtloginHelper.SetListener(wtloginListener);
                        wtloginHelper.VerifyCode(account + "", 1600000018L, true, scanCode, new int[]{3, 5}, 1, null);
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    System.out.println("需要添加的账号：" + account);
                    int maxNum = GlobalPreferences.getInstance().getInt("max_small_uin_num");
                    if (roles.size() >= maxNum) {
                        showToast("小号已达最大数量");
                        return;
                    }
                    // A missing ticket is sent as an empty string. The type-64 signature goes
                    // through buf_to_string, and the type-4096 signature is decoded with the
                    // platform default charset.
                    Ticket a2 = GlobalPreferences.getInstance().getLocalTicket(account + "", 64);
                    Ticket skey = GlobalPreferences.getInstance().getLocalTicket(account + "", 4096);
                    AddGameUinScene scene = new AddGameUinScene(gameItem.f_gameId, account,
                            a2 == null ? "" : util.buf_to_string(a2._sig), skey == null ? "" : new String(skey._sig),
                            false, 1);
                    scene.setOnNetEndListener(addAccountCallback);
                    SceneCenter.getInstance().send(scene);
                }
            }
        }
        // An added account is bound under its numeric uin when a stored login info has mAccount
        // equal to the returned name. When several match, the last one wins; when none match, the
        // name itself is used.
        if (requestCode == requestAddAccount) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String account = data.getStringExtra("account_name");
                System.out.println("需要添加的账号：" + account);
                Ticket a2 = GlobalPreferences.getInstance().getLocalTicket(account + "", 64);
                Ticket skey = GlobalPreferences.getInstance().getLocalTicket(account + "", 4096);
                String uin = "";
                List<WloginLoginInfo> loginInfos = new WtloginHelper(getApplicationContext()).GetAllLoginInfo();
                if (loginInfos != null) {
                    for (WloginLoginInfo info : loginInfos) {
                        uin = account.equals(info.mAccount) ? info.mUin + "" : uin;
                    }
                }
                if (TextUtils.isEmpty(uin)) {
                    uin = account;
                }
                AddGameUinScene scene = new AddGameUinScene(gameItem.f_gameId, uin,
                        a2 == null ? "" : util.buf_to_string(a2._sig), skey == null ? "" : new String(skey._sig),
                        false, 1);
                scene.setOnNetEndListener(addAccountCallback);
                SceneCenter.getInstance().send(scene);
            } else {
                showToast("添加帐号失败");
            }
        }
    }

    OnNetEndListener addAccountCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int sceneId, int errCode, String errMsg, JSONObject responseData, Object userData) {
            // Success needs both errCode and sceneId to be 0. Otherwise errMsg is shown, and a
            // null errMsg appears as "null".
            if (errCode == 0 && sceneId == 0) {
                showToast("添加帐号成功");
            } else {
                showToast(errMsg + "");
            }
        }
    };

    private WtloginListener wtloginListener = new WtloginListener() {
        @Override
        public void OnVerifyCode(String userAccount, byte[] appName, long appid, List<byte[]> list, WUserSigInfo wUserSigInfo, byte[] errmsg, int result) {
            // account and verifyCodeList are stored before the result is checked, so that the
            // later GameLogin response can build the confirmation intent from them.
            account = userAccount;
            verifyCodeList = list;
            System.out.println("userAccount:" + userAccount);
            System.out.println("appName:" + new String(appName));
            System.out.println("time:" + appid);
            System.out.println("errMsg:" + new String(errmsg));
            System.out.println("ret:" + result);
            ScannerCodeActivity.this.appName = new String(appName);
            GameStatReporter.reportScanResult(userAccount, new String(appName), ScannerCodeActivity.this.appName, gameId);
            // Only result 0 moves on to sendGetFlowType with the appId saved in verifyAccount, and
            // the reply arrives in the callback set by initGameLogin. Results 15 and 16 send the
            // user through LoginActivity again under requestLogin, and any other result shows
            // errmsg.
            if (result == 0) {
                if (gameLogin != null) {
                    gameLogin.sendGetFlowType(appId);
                }
            } else {
                switch (result) {
                    case 15:
                    case 16:
                        Intent intent = new Intent(ScannerCodeActivity.this, LoginActivity.class);
                        intent.putExtra("REQUEST_TYPE", 7);
                        intent.putExtra("login_account", account);
                        startActivityForResult(intent, requestLogin);
                        break;
                    default:
                        showToastCenter("" + new String(errmsg));
                        break;
                }
            }
            // The preview restarts after every verify result, success included.
            restartPreview();
            super.OnVerifyCode(userAccount, appName, appid, list, wUserSigInfo, errmsg, result);
        }
    };

    @Override
    public void eventProc(EventId eventId, Object object) {
        switch (eventId) {
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL:
                // The refresh is posted to the handler created on the main thread in onCreate,
                // because the pager may only be changed on that thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<Role> currentRoles = RoleManager.getInstance().getQQAccountsByGameId(gameItem.f_gameId);
                        // roles is cleared and refilled rather than replaced, so the list object
                        // that other members read stays the same.
                        roles.clear();
                        roles.addAll(currentRoles);
                        initAccountPager();
                    }
                });
                break;
        }
    }
}
