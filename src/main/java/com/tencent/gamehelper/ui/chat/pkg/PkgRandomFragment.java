/*
 * Screen for sending a random-split pack of a game currency to a group. The user types a pack
 * count and a total, and both text watchers re-run the same limit checks on every edit. The checks
 * colour the fields, show one limit tip, enable or disable the send button and show the total
 * converted to cash. Limits and the conversion rate come from the PkgCurrencyConfig that initData
 * loads for the current game, and initViews must run first because initData writes into the
 * injected views. Sending checks the minimums, creates an order through a net scene and passes the
 * returned order id to Midas payment, whose callback closes the activity with the order id as
 * either an activity result or a local broadcast.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.BaseFragment;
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
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.comm.APLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class PkgRandomFragment extends BaseFragment implements View.OnClickListener, IAPMidasPayCallBack {

    private Context appContext;

    @InjectView(id = R.id.et_pkg_amount)
    private EditText amountEdit;           // 个数


    @InjectView(id = R.id.tv_pkg_group_member)
    private TextView groupMemberText;      //群成员个数

    @InjectView(id = R.id.tv_pkg_money_tips)
    private TextView moneyTipsText;


    @InjectView(id = R.id.et_pkg_money)
    private EditText moneyEdit;            // 货币

    @InjectView(id = R.id.tv_pkg_currency)
    private TextView currencyText;         // 货币单位


    @InjectView(id = R.id.et_pkg_leave_msg)
    private EditText leaveMsgEdit;         // 留言

    @InjectView(id = R.id.tv_pkg_to_rmb)
    private TextView toRmbText;            // 转换人名币

    @InjectView(id = R.id.btn_pkg_send)
    private Button sendButton;             // 发送红包

    @InjectView(id = R.id.tv_pkg_what)
    private TextView whatText;             // 什么是xx券

    @InjectView(id = R.id.tv_pkg_unit)
    private TextView unitText;
    @InjectView(id = R.id.tv_pkg_amount_tips)
    private TextView amountTipsText;
    @InjectView(id = R.id.tv_pkg_agree)
    private TextView agreeText;
    @InjectView(id = R.id.cb_pkg_agree)
    private CheckBox agreeCheckBox;

    /**
     * Looked up in the host activity's layout rather than the injected fragment view, and every
     * check in this class writes its message into this one tip.
     */
    private TextView maxTipsText;      // 金额与个数限制提示
    private LoadingDialog loadingDialog;

    private long sendRoleId;           // 角色id
    private long receiveRoleId;
    private int gameId;

    /**
     * Parsed only in submitOrder, in whole currency units, and sent with the order both as is and
     * converted to cash.
     */
    private int totalMoney;               // 总钱数
    private int amountValue;            // 人数
    private String leaveMsg;           // 留言
    /**
     * Set from the create-order response, then read by the pay callbacks and finishWithResult; it
     * stays null until an order is created.
     */
    private String orderId;

    private PkgCurrencyConfig gameInfo;

    private Activity activity;
    private Handler handler = new Handler();
    /**
     * Both flags must be true before setUserVisibleHint runs the checks, because the hint can
     * arrive before onViewCreated has injected the views or loaded gameInfo; dataLoaded stays
     * false when initData closes the activity for a missing config.
     */
    private boolean dataLoaded;
    private boolean pageReady;

    private int textColorNormal;
    private int textColorRed;
    /**
     * The two parts StringUtils.splitDecimal returns for gameInfo.price, used as numerator and
     * denominator of the cash rate; with parts 1 and 10, a total of 250 units is shown as 25.0.
     */
    private int rateNumerator;
    private int rateDenominator;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pkg_random, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        activity = getActivity();
        appContext = activity.getApplicationContext();

        // Must run before the listeners below are attached, since the annotated fields stay null
        // until they are injected.
        ViewInjector.from(this).inject();

        maxTipsText = (TextView) activity.findViewById(R.id.tv_max_tips);

        whatText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        moneyEdit.addTextChangedListener(moneyWatcher);
        amountEdit.addTextChangedListener(amountWatcher);
        agreeText.setOnClickListener(this);

        unitText.setOnClickListener(this);
        currencyText.setOnClickListener(this);

        Intent intent = activity.getIntent();
        // The extra is passed straight into the format string, so a missing extra is formatted as
        // the text null.
        String member = intent.getStringExtra("PKG_GROUP_MEMBER");
        groupMemberText.setText(getString(R.string.pkg_group_member, member));

        loadingDialog = new LoadingDialog(activity);
        pageReady = true;
    }

    private void initData() {
        Intent intent = activity.getIntent();
        // Missing extras leave the role ids at 0.
        sendRoleId = intent.getLongExtra("PKG_SEND_ROLE_ID", 0);

        receiveRoleId = intent.getLongExtra("PKG_RECEIVE_ROLE_ID", 0);

        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        // Falls back to -1 when there is no current game.
        gameId = gameInfo == null ? -1 : gameInfo.f_gameId;

        textColorNormal = getResources().getColor(R.color.pkg_text_black);
        textColorRed = getResources().getColor(R.color.pkg_red_normal);

        // Without a currency config there are no limits and no rate, so the host activity is
        // closed and the rest of the setup, including dataLoaded, is skipped.
        this.gameInfo =
                PkgUtils.getMoneyInfo(gameId);
        if (this.gameInfo == null) {
            activity.finish();
            return;
        }
        currencyText.setText(this.gameInfo.currencyName);
        sendButton.setText(getString(R.string.pkg_put_to, this.gameInfo.currencyName));
        whatText.setText(getString(R.string.pck_ticket_what, this.gameInfo.currencyName));
        whatText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        whatText.getPaint().setAntiAlias(true);//抗锯齿

        amountTipsText.setText(getString(R.string.pkg_num, this.gameInfo.currencyName));
        agreeText.setText(getString(R.string.pkg_license_tips,
                PkgUtils.getCurrencyName(gameId)));
        agreeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreeText.getPaint().setAntiAlias(true);

        dataLoaded = true;

        // Runs only after the null check on gameInfo; these two parts feed both the live cash
        // preview and the cash value sent in the order.
        int[] ints = StringUtils.splitDecimal(this.gameInfo.price);
        rateNumerator = ints[0];
        rateDenominator = ints[1];

        GameStatReporter.reportGameRoleEvent21805(gameId, sendRoleId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-runs both checks when the page is shown again, so the button state and tip match the
        // current text and config.
        if (isVisibleToUser && pageReady && dataLoaded) {
            checkAmountInput();
            checkMoneyInput();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pkg_what:
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("open_url", getString(R.string.pkg_ticket_lisence, gameId));
                startActivity(intent);
                break;
            case R.id.btn_pkg_send:
                // The agreement box gates only the send path; the other click targets work without
                // it.
                if (!agreeCheckBox.isChecked()) {
                    showToast(getString(R.string.pkg_agree_first));
                } else {
                    submitOrder();
                    GameStatReporter.reportGameRoleEvent21806(gameId, sendRoleId);
                }
                break;
            case R.id.tv_pkg_agree:
                Intent licenseIntent = new Intent(getActivity(), WebViewActivity.class);
                licenseIntent
                        .putExtra("open_url", getString(R.string.pkg_money_lisence, gameId));
                startActivity(licenseIntent);

                break;
            case R.id.tv_pkg_currency: {
                moneyEdit.requestFocus();
                ViewUtils.toggleKeyboard(activity, true);
            }
            break;
            // Focuses the count field and opens the keyboard, then falls through to default, which
            // only breaks.
            case R.id.tv_pkg_unit: {
                amountEdit.requestFocus();
                ViewUtils.toggleKeyboard(activity, true);
            }
            default:
                break;
        }

    }


    @SuppressLint("DefaultLocale")
    private void submitOrder() {
        // Returns when the fragment has no activity or view, which matters because the
        // ticket-refresh retry calls this from a network callback.
        if (getActivity() == null || getView() == null) {
            return;
        }

        try {
            // Integer.valueOf throws NumberFormatException on empty text, non-numeric text or
            // values beyond int range, and the catch below turns that into an error toast.
            totalMoney = Integer.valueOf(moneyEdit.getText().toString());
            amountValue = Integer.valueOf(amountEdit.getText().toString());
            leaveMsg = leaveMsgEdit.getText().toString();
            leaveMsg = TextUtils.isEmpty(leaveMsg) ? getString(R.string.pkg_def_leave_msg)
                    : leaveMsg;

            int itotalMoney = totalMoney;

            // The checks run in order and only the first failure is shown: count minimum, then
            // total minimum, then per-pack minimum.
            if (amountValue < gameInfo.minNum) {
                maxTipsText.setText(getString(R.string.pkg_group_min, gameInfo.minNum));
                maxTipsText.setVisibility(View.VISIBLE);
            } else if (totalMoney < gameInfo.minAmount) {
                maxTipsText.setText(
                        getString(R.string.pkg_total_min, this.gameInfo.minAmount, this.gameInfo.currencyName));
                maxTipsText.setVisibility(View.VISIBLE);
            } else if (totalMoney / amountValue < gameInfo.minOne) {
                maxTipsText.setText(getString(R.string.pkg_single_min, this.gameInfo.minOne,
                        this.gameInfo.currencyName));
                maxTipsText.setVisibility(View.VISIBLE);
            } else {
                loadingDialog.setLoadingText(getString(R.string.pkg_wait));
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // Cash value at the configured rate; with parts 1 and 10, a total of 25 gives 2.5.
                double dMoney = (rateNumerator * totalMoney * 1.0 / rateDenominator);
                // US symbols keep the decimal separator as a point, so Float.valueOf can parse the
                // text on devices whose locale uses a comma; 2.5 is formatted as 2.50 and parsed
                // back to 2.5f.
                DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                float fRedMoney = Float.valueOf(df.format(dMoney));
                int iRedMoney = itotalMoney;
                // The order carries the two-decimal cash value, the whole-unit total, the literal
                // 3, the currency type, the game id and the message.
                CreateMoneyOrderNetScene createMoneyOrderNetScene = new CreateMoneyOrderNetScene(
                        sendRoleId, 3, receiveRoleId, amountValue, fRedMoney, iRedMoney,
                        this.gameInfo.currencyType, gameId, leaveMsg);
                createMoneyOrderNetScene.setListener(netCallback);
                SceneCenter.getInstance().send(createMoneyOrderNetScene);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            showToast(getString(R.string.pkg_money_err));
        }
    }

    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int code, final int errorCode, final String msg,
                final JSONObject response, Object reason) {

            // The callback's thread is not assumed; all dialog and view work is posted to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loadingDialog.dismiss();
                    // Both the transport code and the server error code must be 0; a success
                    // without a data object only dismisses the dialog.
                    if (code == 0 && errorCode == 0) {
                        if (response != null) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                orderId = data.optString("orderId");
                                // Payment reports back to this fragment through MidasPayCallBack
                                // or MidasPayNeedLogin, and the order is recorded in OrderManager
                                // right after the pay call is made.
                                MidasPayManager.getInstance()
                                        .payGoods(activity, orderId,
                                                data.optString("urlParams"),
                                                sendRoleId, PkgRandomFragment.this);
                                OrderManager.getInstance().addOrder(orderId, 0, gameId);
                            }
                        }
                    } else {
                        // For this server error code the tickets are refreshed and the whole
                        // submit runs again, re-reading the fields and reopening the dialog; each
                        // time this error returns, another refresh and resubmit follow.
                        if (errorCode == -30112) {
                            LoginUtil.refreshTickets(appContext, 1085664);
                            submitOrder();
                            showToast("票据失效，重新发起创建订单请求...");
                        } else {
                            showToast("" + msg);
                        }
                    }
                }
            });
        }
    };

    TextWatcher moneyWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkMoneyInput();
        }
    };

    /**
     * Runs after every edit of the total and whenever the page is shown. Changing the field from
     * inside its own watcher re-enters this method on the same thread, and the lock is reentrant,
     * so "005" loses one leading zero per nested call until it reads "5", and the outer call then
     * goes on with the updated text.
     */
    public synchronized void checkMoneyInput() {

        String sMoney = moneyEdit.getText().toString();
        if (sMoney.startsWith("0")) {
            moneyEdit.setText(sMoney.substring(1, sMoney.length()));
        }

        int color1 = textColorNormal;
        int color2 = textColorNormal;
        String msg = "";
        boolean abled = true;
        // Stays 0 when the count is empty or not a number; the send button is then disabled, and
        // the checks below treat the count as missing.
        int amount = 0;
        try {
            amount = Integer.valueOf(amountEdit.getText().toString());
            // An over-limit count takes priority over every money check: the count fields turn
            // red, the money fields go back to normal, and the method returns before the cash
            // preview is updated.
            if (amount > gameInfo.maxNum) {
                color1 = textColorRed;
                sendButton.setEnabled(false);
                amountTipsText.setTextColor(color1);
                amountEdit.setTextColor(color1);
                unitText.setTextColor(color1);
                this.moneyTipsText.setTextColor(color2);
                moneyEdit.setTextColor(color2);
                currencyText.setTextColor(color2);
                maxTipsText.setText(getString(R.string.pkg_group_max, gameInfo.maxNum));
                maxTipsText.setVisibility(View.VISIBLE);
                return;
            }
        } catch (NumberFormatException e) {
            sendButton.setEnabled(false);
            e.printStackTrace();
        }

        int money = 0;
        try {
            money = Integer.valueOf(moneyEdit.getText().toString());
        } catch (NumberFormatException e) {
            sendButton.setEnabled(false);
            e.printStackTrace();
        }

        // Per-pack average, for example 100 over 3 gives 33.33. It fails only when it exceeds
        // maxOne by more than 0.000001, so an average exactly equal to maxOne passes.
        if (amount > 0 && money > 0) {

            double preMoney = money * 1.0 / amount; //单个红包的钱

            if (preMoney - gameInfo.maxOne > 0.000001) {
                color2 = textColorRed;
                abled = false;
                msg = getString(R.string.pkg_single_max, gameInfo.maxOne * gameInfo.price);
            }
        } else if (money > gameInfo.maxOne && amount == 0) {
            color2 = textColorRed;
            abled = false;
            msg = getString(R.string.pkg_single_max, gameInfo.maxOne * gameInfo.price);
        }

        // Checked last, so its message replaces the per-pack message when both fail; both limit
        // messages show the limit multiplied by price.
        if (money > gameInfo.maxAmount) {
            color2 = textColorRed;
            abled = false;
            msg = getString(R.string.pkg_total_max, (int) (gameInfo.maxAmount * gameInfo.price));
        }

        if (!abled) {
            sendButton.setEnabled(false);
            maxTipsText.setText(msg);
            maxTipsText.setVisibility(View.VISIBLE);
        } else {
            // When every limit is met, the button is enabled only if both the total and the count
            // are positive.
            if (money <= 0 || amount <= 0) {
                sendButton.setEnabled(false);
                maxTipsText.setVisibility(View.GONE);
            } else {
                sendButton.setEnabled(true);
                maxTipsText.setVisibility(View.GONE);
            }
        }

        // Only the money fields are recoloured here, so a red count colour set earlier stays until
        // checkAmountInput runs.
        moneyTipsText.setTextColor(color2);
        moneyEdit.setTextColor(color2);
        currencyText.setTextColor(color2);

        // Adding 0L widens the total to long before it is multiplied by the numerator, so a large
        // total times the rate cannot overflow int.
        double rmbMoney = (money + 0L) * rateNumerator * 1.0 / rateDenominator;
        toRmbText.setText(getString(R.string.pkg_translate_money, rmbMoney));

    }

    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkAmountInput();
        }
    };

    /**
     * Runs the same checks as checkMoneyInput, but on edits of the count, and strips leading zeros
     * the same way through the re-entered watcher. Unlike checkMoneyInput, it also resets the
     * count colours at the end, so correcting an over-limit count clears the red.
     */
    public synchronized void checkAmountInput() {

        String sAmount = amountEdit.getText().toString();
        if (sAmount.startsWith("0")) {
            amountEdit.setText(sAmount.substring(1, sAmount.length()));
        }

        int money = 0;
        int amount = 0;
        String msg = "";
        boolean abled = true;
        int color1 = textColorNormal;
        int color2 = textColorNormal;

        try {
            amount = Integer.valueOf(amountEdit.getText().toString());
            if (amount > gameInfo.maxNum) {
                color1 = textColorRed;
                sendButton.setEnabled(false);
                amountTipsText.setTextColor(color1);
                amountEdit.setTextColor(color1);
                unitText.setTextColor(color1);
                this.moneyTipsText.setTextColor(color2);
                moneyEdit.setTextColor(color2);
                currencyText.setTextColor(color2);
                maxTipsText.setText(getString(R.string.pkg_group_max, gameInfo.maxNum));
                maxTipsText.setVisibility(View.VISIBLE);
                return;
            }
        } catch (NumberFormatException e) {
            sendButton.setEnabled(false);
            e.printStackTrace();
        }

        try {
            money = Integer.valueOf(moneyEdit.getText().toString());
        } catch (NumberFormatException e) {
            sendButton.setEnabled(false);
            e.printStackTrace();
        }

        if (amount > 0 && money > 0) {

            double preMoney = money * 1.0 / amount; //单个红包的钱

            if (preMoney - gameInfo.maxOne > 0.000001) {
                color2 = textColorRed;
                abled = false;
                msg = getString(R.string.pkg_single_max, gameInfo.maxOne * gameInfo.price);
            }
        } else if (money > gameInfo.maxOne && amount == 0) {
            color2 = textColorRed;
            abled = false;
            msg = getString(R.string.pkg_single_max, gameInfo.maxOne * gameInfo.price);
        }

        if (money > gameInfo.maxAmount) {
            color2 = textColorRed;
            abled = false;
            msg = getString(R.string.pkg_total_max, (int) (gameInfo.maxAmount * gameInfo.price));
        }

        if (!abled) {
            sendButton.setEnabled(false);
            maxTipsText.setText(msg);
            maxTipsText.setVisibility(View.VISIBLE);
        } else {
            if (money <= 0 || amount <= 0) {
                sendButton.setEnabled(false);
                maxTipsText.setVisibility(View.GONE);
            } else {
                sendButton.setEnabled(true);
                maxTipsText.setVisibility(View.GONE);
            }
        }

        amountTipsText.setTextColor(color1);
        amountEdit.setTextColor(color1);
        unitText.setTextColor(color1);
        moneyTipsText.setTextColor(color2);
        moneyEdit.setTextColor(color2);
        currencyText.setTextColor(color2);

        double rmbMoney = (money + 0L) * rateNumerator * 1.0 / rateDenominator;
        toRmbText.setText(getString(R.string.pkg_translate_money, rmbMoney));
    }

    /**
     * Only shows a toast when no order id has been received. Otherwise the PKG_ENTER_FROM_LICENSE
     * extra decides how the order is passed on: as an activity result for the caller, or as a
     * local broadcast that also carries the receiver role id. In both cases the activity then
     * closes.
     */
    private void finishWithResult() {
        if (!TextUtils.isEmpty(orderId)) {
            Intent intent = activity.getIntent();
            boolean fromLicense = intent.getBooleanExtra("PKG_ENTER_FROM_LICENSE", false);
            if (!fromLicense) {
                Intent resIntent = new Intent();
                resIntent.putExtra("PKG_ORDER_ID", orderId);
                resIntent.putExtra("PKG_MSG", leaveMsg);
                activity.setResult(Activity.RESULT_OK, resIntent);
            } else {
                Intent broadcast = new Intent("ACTION_PKG_SEND_SUCCESS_BY_LICENSE");
                broadcast.putExtra("PKG_ORDER_ID", orderId);
                broadcast.putExtra("PKG_MSG", leaveMsg);
                broadcast.putExtra("PKG_RECEIVE_ROLE_ID", receiveRoleId);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
            }
            activity.finish();
        } else {
            showToast("订单号有误");
        }
    }

    @Override
    public void MidasPayCallBack(final APMidasResponse response) {

        // The result is handled in a task posted with a 10 ms delay, while the line after this
        // post removes the order from OrderManager at once, whatever the outcome.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only resultCode 0 with payState 0 counts as paid and finishes with the order;
                // resultCode 2 and payState 1 both show the cancel toast, and other codes show the
                // response message.
                switch (response.resultCode) {
                    case 0:
                        switch (response.payState) {
                            // 0 支付成功回调
                            case 0:
                                finishWithResult();
                                break;

                            // 1取消支付
                            case 1:
                                showToast("取消支付");
                                break;

                            // 2 支付出错回调
                            case 2:
                                showToast("" + response.resultMsg);
                                break;

                            default:
                                showToast("" + response.resultMsg);
                                break;
                        }
                        break;
                    case 2:
                        showToast("取消支付");
                        break;
                    default:
                        showToast("" + response.resultMsg);
                        break;
                }
            }
        }, 10);
        OrderManager.getInstance().delOrder(orderId, 0);
    }

    @Override
    public void MidasPayNeedLogin() {
        // Login state ran out during payment: accounts are logged in again, a long toast is shown
        // and the pending order is dropped, while the activity stays open.
        LoginUtil.reloginExpiredAccounts(appContext);

        TGTToast.showToast(appContext, "登陆态失效", Toast.LENGTH_LONG);
        APLog.i("MidasPayCallBack", "NeedLogin");
        OrderManager.getInstance().delOrder(orderId, 0);
    }
}
