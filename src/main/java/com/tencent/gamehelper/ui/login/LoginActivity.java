/*
 * Drives a sign-in screen offering QQ and WeChat, where the REQUEST_TYPE extra chooses which
 * buttons show, whether a flow starts at once, and how a successful sign-in is used. QQ goes
 * through the shared Wtlogin helper's quick login; onActivityResult hands its result to
 * qqLoginListener. WeChat goes through LoginUtil.startWxLogin to wxAuthCallback, or for type 5 to
 * a ValidateWeixinScene for a stored role. Depending on loginType, a successful auth either
 * returns account data to the caller with setResult, or sends a LoginScene whose reply handler
 * stores the token and ids in GlobalPreferences, opens the long connection, starts the IM login
 * and finishes. Preferences also pass data between steps, and the flags waitingWxAuth and
 * isRebinding carry state across the WeChat round trip.
 */
package com.tencent.gamehelper.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.common.log.TLog;
import android.view.View;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.LoginScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.ValidateWeixinScene;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONObject;

/**
 * Every setResult call here uses RESULT_OK, so a caller learns the login type from the
 * REQUEST_TYPE extra it gets back rather than from the result code.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Copied from the REQUEST_TYPE extra in setupViews (-1 when absent) and checked again in each
     * auth and server callback to choose between sending a LoginScene and returning data to the
     * caller.
     */
    private int loginType;
    /**
     * Set when WeChat auth starts and cleared by both wxAuthCallback methods; onResume uses it to
     * remove a progress indicator that no callback has cleared yet.
     */
    private boolean waitingWxAuth;
    /**
     * Set by the bind dialog's confirm button so the next successful WeChat auth for type 2 or 3
     * calls requestWxRelogin instead of requestWxLogin; requestWxRelogin resets it after sending.
     */
    private boolean isRebinding;

    // Minimum interval between login button clicks, in milliseconds
    private final int clickIntervalMs = 800;
    /**
     * Time of the last accepted QQ or WeChat button tap; starting at zero lets the first tap
     * through.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);

        // The action bar is hidden when one exists; the layout's login_back view is shown in its
        // place only when HAS_BACK is set.
        if (null != getSupportActionBar()) {
            getSupportActionBar().hide();
        }

        // For types 5 and 6 setupViews already starts an auth flow, so the progress may be showing
        // as soon as onCreate returns.
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both auth callbacks clear waitingWxAuth, so the flag still being set here means neither
        // has run yet; hiding the progress also re-enables the buttons, since onClick ignores taps
        // while progress shows.
        if (waitingWxAuth) {
            this.hideProgress();

            waitingWxAuth = false;

            SoftKeyboardUtils.hideKeyboard(this.findViewById(R.id.login_frame));
        }
    }

    private void setupViews() {
        boolean hasBack = false;
        // The default -1 matches no case in the switch below, which then leaves both buttons at
        // their layout visibility with no click listener attached.
        loginType = getIntent().getIntExtra("REQUEST_TYPE", -1);

        WelcomeActivity.logWelcome("mLoginType:"+loginType);

        // Any positive HAS_BACK value shows the back button; zero or a missing extra leaves it at
        // its layout visibility.
        final int HAS_BACK = getIntent().getIntExtra("HAS_BACK", 0);
        if (HAS_BACK > 0) {
            hasBack = true;
        }

        if (hasBack) {
            findViewById(R.id.login_back).setVisibility(View.VISIBLE);
            findViewById(R.id.login_back).setOnClickListener(this);;
        }

        switch (loginType) {
            // Types 1 and 7 offer QQ only; its taps go through onClick and so are debounced.
            case 1:
            case 7:
                findViewById(R.id.btn_login_wx).setVisibility(View.GONE);
                findViewById(R.id.btn_login_qq).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_login_qq).setOnClickListener(this);
                break;
            // Types 3 and 4 show both buttons, each routed through onClick.
            case 3:
            case 4:
                findViewById(R.id.btn_login_wx).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_login_qq).setVisibility(View.VISIBLE);
                bindLoginButtons();
                break;
            // Type 5 validates WeChat for the role passed in KEY_RELOGIN_ROLE; the button's own
            // listener skips onClick's debounce and WeChat install check, and the flow also starts
            // at once without a tap.
            case 5:
                findViewById(R.id.btn_login_wx).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_login_qq).setVisibility(View.GONE);
                findViewById(R.id.btn_login_wx).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startWxAuthFlow();
                    }
                });
                startWxAuthFlow();
                break;
            // Type 6 does the same for QQ: quick login starts immediately, and the button repeats
            // it without the debounce in onClick.
            case 6:
                findViewById(R.id.btn_login_wx).setVisibility(View.GONE);
                findViewById(R.id.btn_login_qq).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_login_qq).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startQqLoginFallback();
                    }
                });
                startQqLoginFallback();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_login_qq || view.getId() == R.id.btn_login_wx) {
            // Ignore repeated taps on the login buttons
            long interval = System.currentTimeMillis() - lastClickTime;
            // Example: last accepted tap at 1000 ms, a tap at 1500 gives 500 < 800 and is dropped;
            // a tap at 1900 gives 900 and passes unless progress is showing.
            if (interval < clickIntervalMs || isShowingProgress()) {
                return;
            }
            // Stamped only after a tap passes, so dropped taps do not extend the wait.
            lastClickTime = System.currentTimeMillis();
        }
        switch (view.getId()) {
            case R.id.btn_login_qq:
                startQqQuickLogin();
                break;
            case R.id.btn_login_wx:
                // WeChat auth starts only when the WeChat package is installed; otherwise a toast
                // is shown and no progress is raised.
                if (!ViewUtils.isPackageInstalled("com.tencent.mm")) {
                    showToast(getString(R.string.share_no_wechat));
                } else {
                    startWxAuth();
                }
                break;
            case R.id.login_back:
                finish();
                break;
        }
    }

    /**
     * Reads the code that wxAuthCallback saves just before calling, so that save must come first;
     * isRefresh goes straight into LoginScene, and the only caller passes true.
     */
    private void requestWxLogin(boolean isRefresh) {
        String code = GlobalPreferences.getInstance().getString("WX_AUTH_CODE");
        LoginScene scene = new LoginScene(code, isRefresh, false);
        scene.setListener(wxLoginCallback);
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Same request as requestWxLogin(true) but in login mode 1, reached after the bind dialog is
     * accepted; clearing isRebinding here sends later auths back to the plain path.
     */
    private void requestWxRelogin() {
        String code = GlobalPreferences.getInstance().getString("WX_AUTH_CODE");
        LoginScene scene = new LoginScene(code, true, false);
        scene.setLoginMode(1);
        scene.setListener(wxLoginCallback);
        SceneCenter.getInstance().send(scene);
        isRebinding = false;
    }

    /**
     * QQ counterpart of requestWxLogin, sent after qqLoginListener has stored account_name and
     * nickname, which qqLoginCallback reads back into its result.
     */
    private void requestQqLogin() {
        LoginScene scene = new LoginScene(true, false);
        scene.setListener(qqLoginCallback);
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Mode-1 variant of requestQqLogin, sent when the user accepts the rebind dialog shown for
     * opcode -30001.
     */
    private void requestQqRelogin() {
        LoginScene scene = new LoginScene(true, false);
        scene.setLoginMode(1);
        scene.setListener(qqLoginCallback);
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Progress goes up before the helper call; a nonzero return means quick login did not start
     * and is shown with its code, while on zero the progress stays until onActivityResult or
     * qqLoginListener hides it.
     */
    private void startQqQuickLogin() {
        this.showProgress(getString(R.string.login_loading));
        WtloginHelper helper = WtloginManager.getInstance().getHelper();
        int ret = helper.quickLogin(this, 1600000018L, 1L, DeviceInfo.getInstance().getVersionName(), null);
        if (ret != 0) {
            TGTToast.showToast("QQ登录失败 ret = " + ret);
            this.hideProgress();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are handled here; every code, these included, is still
        // passed to super.
        if (requestCode == 1201 ||
                requestCode == 1202) {
            if (RESULT_OK == resultCode) {
                // The listener is attached just before the result data goes to the helper, so
                // onQuickLogin or OnException in qqLoginListener receives the outcome, and each
                // detaches it again.
                WtloginManager.getInstance().getHelper().SetListener(qqLoginListener);
                WtloginHelper.QuickLoginParam param = WtloginManager.createQuickLoginParam();
                int ret = WtloginManager.getInstance().getHelper().onQuickLoginActivityResultData(param, data);
                // Any return other than -1001 counts as failure: a toast with the code, and the
                // progress is hidden; with -1001 the progress stays until the listener responds.
                if (-1001 != ret) {
                    TGTToast.showToast("获取登录信息失败 ret = " + ret);
                    this.hideProgress();
                }
            } else {
                // A result other than RESULT_OK only removes the progress, with no message.
                this.hideProgress();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Raises progress and sets waitingWxAuth before handing off to WeChat, so onResume or
     * wxAuthCallback can clear both; also reused by the bind dialog and the -30070 retry.
     */
    private void startWxAuth() {
        this.showProgress(getString(R.string.login_loading));
        waitingWxAuth = true;
        LoginUtil.startWxLogin(wxAuthCallback);
    }

    private void bindLoginButtons() {
        this.findViewById(R.id.btn_login_qq).setOnClickListener(this);
        this.findViewById(R.id.btn_login_wx).setOnClickListener(this);
    }

    /**
     * Same steps as startWxAuth, used for type 5 on create and from that button's own listener;
     * unlike the onClick path it does not check that WeChat is installed.
     */
    private void startWxAuthFlow() {
        showProgress(getString(R.string.login_loading));
        waitingWxAuth = true;
        LoginUtil.startWxLogin(wxAuthCallback);
    }

    /**
     * Same steps as startQqQuickLogin, used by type 6 without the onClick debounce.
     */
    private void startQqLoginFallback() {
        this.showProgress(getString(R.string.login_loading));
        WtloginHelper helper = WtloginManager.getInstance().getHelper();
        int ret = helper.quickLogin(this, 1600000018L, 1L, DeviceInfo.getInstance().getVersionName(), null);
        if (ret != 0) {
            TGTToast.showToast("QQ登录失败 ret = " + ret);
            this.hideProgress();
        }
    }

    /**
     * Drops the helper's stored login data for this account under the same numeric id passed to
     * quickLogin; called only when util.shouldKick accepts the return code.
     */
    private void clearLoginData(String account) {
        WtloginHelper helper = WtloginManager.getInstance().getHelper();
        helper.ClearUserLoginData(account, 1600000018L);
    }

    /**
     * A plain alert naming the account; its only button just dismisses, leaving the user on this
     * screen to sign in again.
     */
    private void showLoginExpiredDialog(String account) {
        new AlertDialog.Builder(this)
                .setTitle("登录失败")
                .setMessage(account + "的登录信息已失效，请重新登录")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Confirming sets isRebinding before restarting WeChat auth, so the new code goes through
     * requestWxRelogin in mode 1.
     */
    private void showBindDialog(String tipMessage) {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitle("绑定提醒");
        dialog.setFunctionTip(tipMessage);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRebinding = true;
                startWxAuth();
                dialog.dismiss();
            }
        });
        // Uses the same fragment tag as showRebindDialog.
        dialog.show(getSupportFragmentManager(), "unbind_dialog");
    }

    /**
     * QQ counterpart of showBindDialog: confirming resends the QQ server login in mode 1 without a
     * new quick login, so the account stored earlier by qqLoginListener is reused.
     */
    private void showRebindDialog(String tipMessage) {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitle("绑定提醒");
        dialog.setFunctionTip(tipMessage);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestQqRelogin();
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "unbind_dialog");
    }

    /**
     * Receives the outcome of LoginUtil.startWxLogin; both methods clear waitingWxAuth first, so
     * onResume does not hide the progress again.
     */
    private WxAuthCallback wxAuthCallback = new WxAuthCallback() {
        @Override
        public void onAuthSuccess(SendAuth.Resp resp) {
            waitingWxAuth = false;
            // A missing response or empty code is handled like a failure: progress removed and a
            // generic error shown.
            if (null == resp) {
                LoginActivity.this.hideProgress();
                showToast(getString(R.string.login_exp));
            } else {
                final String code = resp.code;
                if (TextUtils.isEmpty(code)) {
                    LoginActivity.this.hideProgress();
                    showToast(getString(R.string.login_exp));
                } else {
                    // Types 2 and 3 log in to the server with the code; it is saved first because
                    // requestWxLogin and requestWxRelogin read it back from GlobalPreferences
                    // instead of taking a parameter.
                    if (loginType == 3 || loginType == 2) {
                        GlobalPreferences.getInstance().putString("WX_AUTH_CODE", resp.code);

                        if (!isRebinding)
                            requestWxLogin(true);
                        else
                            requestWxRelogin();
                    } else if (loginType == 4) {
                        // Type 4 only hands the code back to the caller, tagged REQUEST_TYPE 2,
                        // with no server request from here.
                        LoginActivity.this.hideProgress();
                        Intent intent = new Intent();
                        intent.putExtra("WX_AUTH_CODE", code);
                        intent.putExtra("REQUEST_TYPE", 2);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (loginType == 5) {
                        final Role role = (Role) getIntent().getSerializableExtra("KEY_RELOGIN_ROLE");
                        // With no role the toast is shown and the progress set by startWxAuthFlow
                        // is removed.
                        if (null == role) {
                            LoginActivity.this.hideProgress();
                            TGTToast.showToast(PushManager.getInstance().getContext(), getString(R.string.login_exp), Toast.LENGTH_SHORT);
                        } else {
                            // The code is checked against the role's f_uin, and the reply is moved
                            // onto the UI thread before touching views or finishing.
                            ValidateWeixinScene scene = new ValidateWeixinScene(resp.code + "", role.f_uin);
                            scene.setListener(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(int serial, int opCode, String text, JSONObject jsonResult, Object cookies) {
                                    LoginActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoginActivity.this.hideProgress();
                                            // Success needs both serial and opCode zero; the role
                                            // is updated only when a data object is present, yet
                                            // the screen finishes either way with the role's uin
                                            // as account_name.
                                            if (serial == 0 && opCode == 0) {
                                                if (null != jsonResult && null != jsonResult.optJSONObject("data")) {
                                                    JSONObject dataJson = jsonResult.optJSONObject("data");
                                                    role.f_roleName = dataJson.optString("nickname");
                                                    role.f_roleIcon = dataJson.optString("icon");
                                                    // Tokens and the open id are keyed by the role's
                                                    // f_uin, not by the stored account_name.
                                                    GlobalPreferences.getInstance().putWxRefreshToken(role.f_uin, dataJson.optString("refreshToken"));
                                                    GlobalPreferences.getInstance().putWxAccessToken(role.f_uin, dataJson.optString("accessToken"));
                                                    GlobalPreferences.getInstance().putWxOpenId(role.f_uin, dataJson.optString("appOpenid"));

                                                    // Saves the role with its new nickname and icon.
                                                    RoleStorage.getInstance().update(role, false);
                                                }

                                                Intent intent = new Intent();
                                                intent.putExtra("account_name", role.f_uin + "");
                                                LoginActivity.this.setResult(RESULT_OK, intent);
                                                LoginActivity.this.finish();
                                            } else {
                                                showToast(text + "");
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
        }

        @Override
        public void onAuthFailure(SendAuth.Resp resp) {
            // Progress is hidden for every failure; denial and cancel get their own messages, and
            // any other code, or a null response, gets the generic one.
            waitingWxAuth = false;
            LoginActivity.this.hideProgress();
            if (null == resp) {
                showToast(getString(R.string.login_unknown));
            } else {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        showToast(getString(R.string.login_auth_failed));
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        showToast(getString(R.string.login_auth_cancel));
                        break;
                    default:
                        showToast(getString(R.string.login_unknown));
                        break;
                }
            }
        }
    };

    /**
     * Attached to the shared helper only in onActivityResult; each callback first detaches it, so
     * it handles a single attempt.
     */
    private WtloginListener qqLoginListener = new WtloginHelper(PushManager.getInstance().getContext()) {

        @Override
        public void OnException(ErrMsg errMsg, int type, WUserSigInfo wUserSigInfo) {
            // 清除listener
            WtloginHelper helper = WtloginManager.getInstance().getHelper();
            helper.SetListener(null);
            // An exception ends the attempt: progress removed, and the SDK message shown when one
            // is present.
            LoginActivity.this.hideProgress();
            if (null != errMsg) {
                showToast(errMsg.getMessage());
            }
        }

        @Override
        public void onQuickLogin(String uin,
                                 WtloginHelper.QuickLoginParam loginParam,
                                 int ret,
                                 ErrMsg errMsg) {
            // 清除listener
            WtloginHelper helper = WtloginManager.getInstance().getHelper();
            helper.SetListener(null);
            // A nonzero ret ends the attempt. When util.shouldKick accepts ret, the stored login
            // for uin is cleared and the expired dialog shown; otherwise only the SDK message, if
            // any, appears.
            if (ret != 0) {
                LoginActivity.this.hideProgress();
                if (util.shouldKick(ret)) {
                    clearLoginData(uin);
                    showLoginExpiredDialog(uin);
                } else {
                    if (null != errMsg) {
                        showToast(errMsg.getMessage());
                    }
                }
            } else {
                // A successful login resets this account's failure flag, whose key is the prefix
                // with uin appended.
                GlobalPreferences.getInstance().putBoolean("LOGIN_STATE_FAILURE_" + uin, false);
                WloginSimpleInfo _info = new WloginSimpleInfo();
                // Fills _info with the helper's nickname and avatar URL for uin, which both
                // branches below turn into strings.
                helper.GetBasicUserInfo(uin, _info);
                // Types 1 and 3 store the account and then log in to the server; qqLoginCallback
                // copies account_name and nickname from preferences into its result, so these
                // writes must precede requestQqLogin.
                if (loginType == 3 || loginType == 1) {
                    GlobalPreferences.getInstance().putString("account_name", uin);
                    GlobalPreferences.getInstance().putString("avatar", new String(_info._img_url));
                    GlobalPreferences.getInstance().putString("nickname", new String(_info._nick));
                    requestQqLogin();
                } else if (loginType == 7 || loginType == 4 || loginType == 6) {
                    // Types 4, 6 and 7 skip the server and return the QQ account to the caller,
                    // tagged REQUEST_TYPE 1.
                    LoginActivity.this.hideProgress();
                    Intent intent = new Intent();
                    intent.putExtra("account_name", uin);
                    intent.putExtra("avatar", new String(_info._img_url));
                    intent.putExtra("nickname", new String(_info._nick));
                    intent.putExtra("REQUEST_TYPE", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }

    };

    /**
     * Handles the LoginScene reply for WeChat; every branch starts by hiding the progress on the
     * UI thread.
     */
    private OnNetEndListener wxLoginCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int seq, int opcode, String errMsg, JSONObject data, Object cookies) {
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.this.hideProgress();
                    // Success needs both seq and opcode zero; a zero opcode with nonzero seq falls
                    // through to the generic toast at the end.
                    if (seq == 0 && opcode == 0) {
                        if (null != data) {
                            JSONObject dataJson = data.optJSONObject("data");
                            if (null != dataJson) {
                                String token = dataJson.optString("token");
                                String userId = dataJson.optString("userId");
                                String uin = dataJson.optString("uin");
                                String nickName = dataJson.optString("nickname");
                                String accessToken = dataJson.optString("accessToken");
                                String refreshToken = dataJson.optString("refreshToken");
                                String wxOpenId = dataJson.optString("appOpenid");

                                // Each field is written only when non-empty, so a reply missing
                                // one keeps the value already stored.
                                if (!TextUtils.isEmpty(token)) {
                                    GlobalPreferences.getInstance().putString("token", token);
                                }

                                if (!TextUtils.isEmpty(userId)) {
                                    GlobalPreferences.getInstance().putString("user_id", userId);
                                }

                                if (!TextUtils.isEmpty(uin)) {
                                    GlobalPreferences.getInstance().putString("account_name", uin);
                                }

                                if (!TextUtils.isEmpty(nickName)) {
                                    GlobalPreferences.getInstance().putString("nickname", nickName);
                                }

                                // WeChat credentials are keyed by the uin from this same reply
                                // rather than by the earlier stored account_name.
                                if (!TextUtils.isEmpty(accessToken)) {
                                    GlobalPreferences.getInstance().putWxAccessToken(uin, accessToken);
                                }

                                if (!TextUtils.isEmpty(refreshToken)) {
                                    GlobalPreferences.getInstance().putWxRefreshToken(uin, refreshToken);
                                }

                                if (!TextUtils.isEmpty(wxOpenId)) {
                                    GlobalPreferences.getInstance().putWxOpenId(uin, wxOpenId);
                                }

                                // Only type 3 marks the result as REQUEST_TYPE 2; the long
                                // connection and IM login start after the result is set, and
                                // finish() does not stop the remaining calls.
                                Intent intent = new Intent();
                                if (loginType == 3) {
                                    intent.putExtra("REQUEST_TYPE", 2);
                                }
                                setResult(RESULT_OK, intent);
                                ClientLongConnectionService.startOpenConnection(PushManager.getInstance().getContext());
                                loginImService();
                                finish();
                            }
                        }
                    } else if (opcode == -30070) {
                        // For -30070 the message is shown and a fresh WeChat auth starts, whose
                        // code replaces the stored one before the next request.
                        showToast(errMsg + "");
                        startWxAuth();
                    } else if (opcode == -30001) {
                        // For -30001 the bind dialog lets the user retry in mode 1 via
                        // isRebinding.
                        showBindDialog(errMsg);
                    } else if (opcode != -30002 && opcode != -30003) {
                        // Opcodes -30002 and -30003 end silently here, the progress already hidden
                        // above; any other failure shows the server message.
                        LoginActivity.this.hideProgress();
                        showToast(errMsg + "");
                    }
                }
            });
        }
    };

    /**
     * Handles the LoginScene reply for QQ; unlike the WeChat handler, a nonzero seq only shows the
     * message, whatever the opcode.
     */
    private OnNetEndListener qqLoginCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int seq, int opcode, String errMsg, JSONObject data, Object cookies) {
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.this.hideProgress();
                    if (seq == 0) {
                        if (opcode == 0) {
                            // As in wxLoginCallback, a success response without data or its data
                            // object leaves the screen open.
                            JSONObject dataJson = null == data ? null : data.optJSONObject("data");
                            if (null == dataJson) {
                                return;
                            }
                            String token = dataJson.optString("token");
                            String userId = dataJson.optString("userId");
                            // Token and user id are stored even when empty, and loginImService
                            // below reads this user_id.
                            GlobalPreferences.getInstance().putString("token", token);
                            GlobalPreferences.getInstance().putString("user_id", userId);

                            // The result carries the account and nickname that qqLoginListener
                            // saved before the request, plus this reply's token and user id.
                            Intent intent = new Intent();
                            intent.putExtra("token", token);
                            intent.putExtra("userId", userId);
                            intent.putExtra("uin", GlobalPreferences.getInstance().getString("account_name"));
                            intent.putExtra("nickName", GlobalPreferences.getInstance().getString("nickname"));
                            intent.putExtra("REQUEST_TYPE", 1);
                            setResult(RESULT_OK, intent);
                            finish();

                            // Runs after finish(), which only schedules closing, so the long
                            // connection and IM login still start.
                            ClientLongConnectionService.startOpenConnection(PushManager.getInstance().getContext());
                            loginImService();

                        } else if (opcode == -30001) {
                            // Accepting the rebind dialog repeats the QQ login in mode 1 and
                            // dismisses the dialog.
                            showRebindDialog(errMsg);
                        } else if (opcode != -30002 && opcode != -30003) {
                            // As in the WeChat handler, -30002 and -30003 produce no message; the
                            // progress was already hidden at the top.
                            LoginActivity.this.hideProgress();
                            showToast(errMsg + "");
                        }
                    } else {
                        // A nonzero seq shows errMsg directly, with neither the rebind nor the
                        // silent cases.
                        showToast(errMsg);
                    }
                }
            });
        }
    };

    /**
     * Signs in to the IM service (live room chat) with the user id and the signature that
     * LoginScene stored under TCLOUD_USER_SIG; without both nothing is done.
     */
    public static void loginImService() {
        // Static and relying only on preferences and the PushManager context, so it runs without
        // an instance of this screen.
        String userId = GlobalPreferences.getInstance().getString("user_id");
        String userSig = GlobalPreferences.getInstance().getString("TCLOUD_USER_SIG");
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
            return;
        }
        // TIMManager is initialised on every call, before login.
        TIMManager.getInstance().init(PushManager.getInstance().getContext());
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // Failures are only logged under the LoginActivity tag; nothing is retried, and
                // success needs no action.
                TLog.e("LoginActivity", "IM login failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
            }
        });
    }
}
