/*
 * Screen for sending a single red packet in the current game's currency from one role to another.
 * onCreate wires the views, then initData reads the role ids from the intent and loads the
 * currency config, closing at once if there is none. As the amount is typed, moneyWatcher enforces
 * the per-packet maximum and shows the converted price. Pressing send with the agreement box
 * checked creates an order on the server, whose reply starts a Midas payment. The Midas callback
 * then hands back the order id and message, either as the activity result or as a local broadcast
 * when the screen was opened from the license screen.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.OrderManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.CreateMoneyOrderNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.pay.MidasPayManager;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.LoadingDialog;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.comm.APLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class PkgSingleActivity extends BaseActivity implements View.OnClickListener, IAPMidasPayCallBack{

    @InjectView(R.id.tv_pkg_what)
    private TextView tvTicketWhat;
    @InjectView(R.id.tv_pkg_currency)
    private TextView tvCurrency;
    @InjectView(R.id.tv_pkg_to_rmb)
    private TextView tvToRmb;
    @InjectView(R.id.tv_max_tips)
    private TextView tvMaxTips;
    @InjectView(R.id.tv_pkg_money_tips)
    private TextView tvMoneyTips;
    @InjectView(R.id.et_pkg_money)
    private EditText etMoney;
    @InjectView(R.id.et_pkg_leave_msg)
    private EditText etLeaveMsg;
    @InjectView(R.id.btn_pkg_send)
    private Button btnSend;
    @InjectView(R.id.pkg_more_menu)
    private ImageView moreMenu;
    @InjectView(R.id.tv_pkg_agree)
    private TextView tvAgree;
    @InjectView(R.id.cb_pkg_agree)
    private CheckBox cbAgree;

    private LoadingDialog loadingDialog;
    private PkgCurrencyConfig currencyConfig;
    /**
     * Sender and receiver role ids from the intent; each is 0 when its extra is missing.
     */
    private long sendRoleId;
    private long receiveRoleId;
    /**
     * Amount parsed in requestCreateOrder, in currency units, not converted price.
     */
    private int money;
    private String leaveMsg;
    /**
     * Set from the create-order reply; returnPayResult refuses to hand back a result while it is
     * empty.
     */
    private String orderId;
    private int gameId;

    private Handler handler = new Handler();

    /**
     * Two ints derived from currencyConfig.price; every conversion computes amount * unitAmount /
     * unitPrice.
     */
    private int unitPrice, unitAmount;

    /**
     * Registered in initViews for ACTION_PKG_RESEND_SUCCESS and unregistered in onDestroy;
     * onResend closes this screen.
     */
    private PkgResendReceiver resendReceiver = new PkgResendReceiver() {
        @Override
        public void onResend(Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_single);
        MidasPayManager.getInstance().payGameDefault(this);
        initViews();
        initData();
    }

    private void initViews() {
        getSupportActionBar().setCustomView(R.layout.pkg_action_bar_layout);
        // Injection must come before the listener calls below, which would otherwise hit null
        // fields.
        ViewInjector.from(this).inject();
        tvTicketWhat.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        etMoney.addTextChangedListener(moneyWatcher);
        moreMenu.setVisibility(View.VISIBLE);
        moreMenu.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
        tvCurrency.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);

        findViewById(R.id.back).setOnClickListener(this);

        IntentFilter filter = new IntentFilter("ACTION_PKG_RESEND_SUCCESS");
        // Registered before initData, which may finish early; onDestroy still unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(resendReceiver, filter);
    }

    private void initData() {
        Intent intent = getIntent();
        sendRoleId = intent.getLongExtra("PKG_SEND_ROLE_ID", 0);
        receiveRoleId = intent.getLongExtra("PKG_RECEIVE_ROLE_ID", 0);

        GameItem current = AccountMgr.getInstance().getCurrentGameInfo();
        // gameId falls back to -1 here.
        gameId = current == null? -1 : current.f_gameId;

        currencyConfig = PkgUtils.getMoneyInfo(gameId);
        // Without a config nothing here can be priced, so the screen closes before any label or
        // unit value is set.
        if (currencyConfig == null) {
            finish();
            return;
        }
        tvCurrency.setText(currencyConfig.currencyName);
        btnSend.setText(getString(R.string.pkg_put_to, currencyConfig.currencyName));
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.pkg_title, currencyConfig.currencyName));
        tvTicketWhat.setText(getString(R.string.pck_ticket_what, currencyConfig.currencyName));
        tvTicketWhat.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvTicketWhat.getPaint().setAntiAlias(true);

        tvAgree.setText(getString(R.string.pkg_license_tips, PkgUtils.getCurrencyName(gameId)));
        tvAgree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAgree.getPaint().setAntiAlias(true);

        int[] moneyInfo = StringUtils.splitDecimal(currencyConfig.price);
        unitAmount = moneyInfo[0];
        unitPrice = moneyInfo[1];

        GameStatReporter.reportGameRoleEvent21805(gameId,sendRoleId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pkg_more_menu:
                new PkgMoreDialog(this).show();
                GameStatReporter.reportGameRoleEvent21807(gameId,sendRoleId);
                break;
            case R.id.tv_pkg_currency:
                etMoney.requestFocus();
                ViewUtils.toggleKeyboard(this, true);
                break;
            case R.id.tv_pkg_what:
                Intent ticketIntent = new Intent(this, WebViewActivity.class);
                ticketIntent.putExtra("open_url", getString(R.string.pkg_ticket_lisence, gameId));
                startActivity(ticketIntent);
                break;
            case R.id.tv_pkg_agree:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("open_url", getString(R.string.pkg_money_lisence, gameId));
                startActivity(intent);
                break;
            case R.id.btn_pkg_send:
                // Sending is blocked until the agreement box is checked; the stat event is
                // reported after requestCreateOrder whether or not it passed its checks.
                if (!cbAgree.isChecked()) {
                    showToast(getString(R.string.pkg_agree_first));
                    break;
                }
                requestCreateOrder();
                GameStatReporter.reportGameRoleEvent21806(gameId,sendRoleId);
                break;
        }
    }
    @SuppressLint("DefaultLocale")
    private void requestCreateOrder() {
        try {
            // Integer.valueOf throws NumberFormatException for empty, non-numeric or
            // int-overflowing text, handled by the catch below.
            money = Integer.valueOf(etMoney.getText().toString());
            leaveMsg = etLeaveMsg.getText().toString();
            leaveMsg = TextUtils.isEmpty(leaveMsg)? getString(R.string.pkg_def_leave_msg) : leaveMsg;
            // Only the total minimum is checked here; the per-packet maximum is enforced by
            // moneyWatcher disabling the send button.
            if (money < currencyConfig.minAmount) {
                tvMaxTips.setText(getString(R.string.pkg_total_min, currencyConfig.minAmount, currencyConfig.currencyName));
                tvMaxTips.setVisibility(View.VISIBLE);
                return;
            }
            // The dialog cannot be cancelled and stays up until netCallback dismisses it.
            loadingDialog.setTips(getString(R.string.pkg_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            // US symbols keep '.' as the separator so Float.valueOf can parse the text; e.g. money
            // 100, unitAmount 1 and unitPrice 10 give "10.00", so price is 10.0.
            float price = Float.valueOf(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(money * unitAmount * 1.0 / unitPrice));

            CreateMoneyOrderNetScene netScene = new CreateMoneyOrderNetScene(sendRoleId, 1, receiveRoleId, 1,
                    price, money, currencyConfig.currencyType, gameId, leaveMsg);
            netScene.setListener(netCallback);
            SceneCenter.getInstance().send(netScene);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Parsing fails before show, so the dialog may not be showing here.
            loadingDialog.dismiss();
            showToast(getString(R.string.pkg_money_err));
        }
    }

    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject dataPrivate, Object userData) {
            // Handling moves to the UI thread because it touches the dialog and shows toasts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    if (errType == 0 && errCode == 0) {
                        // A success without data only closes the dialog and leaves the user on
                        // this screen.
                        if (dataPrivate == null) {
                            return;
                        }
                        JSONObject jsonData = dataPrivate.optJSONObject("data");
                        if (jsonData == null) {
                            return;
                        }
                        orderId = jsonData.optString("orderId");
                        // The order is recorded with OrderManager after payment starts; both
                        // MidasPayCallBack and MidasPayNeedLogin remove it again.
                        MidasPayManager.getInstance().payGoods(PkgSingleActivity.this,orderId , jsonData.optString("urlParams"),sendRoleId,PkgSingleActivity.this);
                        OrderManager.getInstance().addOrder(orderId, 0, PkgSingleActivity.this.gameId);
                    } else if (errCode == -30112) {
                        // For this error code, refreshTickets is called and the order request is
                        // sent again right away, which reopens the loading dialog.
                        LoginUtil.refreshTickets(getApplicationContext(), 1085664);
                        requestCreateOrder();
                        showToast("票据失效，重新发起创建订单请求...");
                    } else {
                        showToast(errMsg + "");
                    }
                }
            });
        }


    };

    TextWatcher moneyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            int moneyCount;
            String strMsg = etMoney.getText().toString();
            // Changing the text inside afterTextChanged runs this watcher again, so each pass
            // drops one leading zero, e.g. "007" becomes "07" and then "7".
            if (strMsg.startsWith("0")) {
                int length = strMsg.length();
                etMoney.setText(strMsg.substring(1, length));
            }
            try {
                // The text is read again because the zero stripping above may have changed it.
                moneyCount = Integer.valueOf(etMoney.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Empty or unparseable text disables sending and shows a converted value of zero.
                btnSend.setEnabled(false);
                tvToRmb.setText(getString(R.string.pkg_translate_money, (0 * unitAmount * 1.0 / unitPrice)));
                return;
            }
            int color;
            boolean needTipsMax = false;
            String strMaxTips = "";
            // Above maxOne the amount turns red, sending is disabled and the tip shows maxOne
            // times price.
            if (moneyCount > currencyConfig.maxOne) {
                color = getResources().getColor(R.color.pkg_red_normal);
                needTipsMax = true;
                strMaxTips = getString(R.string.pkg_single_max, currencyConfig.maxOne * currencyConfig.price);
            } else {
                color = getResources().getColor(R.color.pkg_text_black);
            }

            if (needTipsMax) {
                btnSend.setEnabled(false);
                tvMaxTips.setText(strMaxTips);
                tvMaxTips.setVisibility(View.VISIBLE);
            } else {
                btnSend.setEnabled(true);
                tvMaxTips.setVisibility(View.GONE);
            }
            tvMoneyTips.setTextColor(color);
            etMoney.setTextColor(color);
            tvCurrency.setTextColor(color);
            // Example: 30 units with unitAmount 1 and unitPrice 10 show 3.0.
            tvToRmb.setText(getString(R.string.pkg_translate_money, (moneyCount * unitAmount * 1.0 / unitPrice)));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resendReceiver);
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is set first so leaving by back returns it, and an exception from the
        // framework's back handling falls back to finish.
        setResult(RESULT_CANCELED);
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the early one in initData, uses the slide-out transition.
        overridePendingTransition(R.anim.empty, R.anim.slide_out_left_to_right);
    }

    private void returnPayResult() {
        if (!TextUtils.isEmpty(orderId)) {
            // From the license screen the result goes out as a local broadcast that also carries
            // the receiver id; otherwise it becomes this activity's result.
            boolean enterByLicense = getIntent().getBooleanExtra("PKG_ENTER_FROM_LICENSE", false);
            if (!enterByLicense) {
                Intent intent = new Intent();
                intent.putExtra("PKG_ORDER_ID", orderId);
                intent.putExtra("PKG_MSG", leaveMsg);
                setResult(RESULT_OK, intent);
            } else {
                // 通过本地广播将结果交给条款界面
                Intent intent = new Intent("ACTION_PKG_SEND_SUCCESS_BY_LICENSE");
                intent.putExtra("PKG_ORDER_ID", orderId);
                intent.putExtra("PKG_MSG", leaveMsg);
                intent.putExtra("PKG_RECEIVE_ROLE_ID", receiveRoleId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            finish();
        } else {
            showToast("红包订单号有误");
        }
    }

    @Override
    public void MidasPayCallBack(final APMidasResponse response) {
        // Handled 10 ms later on the activity handler; success means resultCode 0 with payState 0,
        // and resultCode 2 or payState 1 shows a cancel toast.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (response.resultCode) {
                    case 0:
                        switch(response.payState){
                            case 0:
                                returnPayResult();
                                break;
                            case 1:
                                showToast("取消支付");
                                break;
                            case 2:
                                showToast(""+response.resultMsg);
                                break;
                            default:
                                showToast(""+response.resultMsg);
                                break;
                        }
                        break;
                    case 2:
                        showToast("取消支付");
                        break;
                    default:
                        showToast(""+response.resultMsg);
                        break;
                }
            }
        },10);
        // Runs at once, before the posted handling, and for every outcome.
        OrderManager.getInstance().delOrder(orderId, 0);

    }

    @Override
    public void MidasPayNeedLogin() {
        // Reloads expired accounts and drops the pending order instead of returning a result.
        showToast("登陆态失效");
        LoginUtil.reloginExpiredAccounts(this.getApplicationContext());
        APLog.i("MidasPayCallBack", "NeedLogin");
        OrderManager.getInstance().delOrder(orderId, 0);

    }
}
