/*
 * Collects a package count, a per-package value in the game currency and a leave message, checks
 * them against the per-game limits in a PkgCurrencyConfig, and pays for the result. Both text
 * watchers call near-identical validators that colour the fields, show a limit tip, enable or
 * disable the send button and show the money total derived from the config price ratio. Send with
 * the agreement box ticked runs createOrder, which posts a CreateMoneyOrderNetScene; its callback
 * hands the returned order id to MidasPayManager with this fragment as the pay callback. A
 * successful payment ends in returnResult, which passes the order id and message back to the host
 * activity and finishes it. initViews must run before initData, and two flags keep
 * visibility-triggered validation from running before both have completed.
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
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.comm.APLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own click listener and as the pay callback given to MidasPayManager, so payment
 * outcomes come back through MidasPayCallBack and MidasPayNeedLogin.
 */
@SuppressLint("InflateParams")
public class PkgNormalFragment extends BaseFragment implements View.OnClickListener, IAPMidasPayCallBack
{

    @InjectView(id = R.id.tv_pkg_group_n_member)
    private TextView groupMemberText;
    @InjectView(id = R.id.tv_pkg_to_n_rmb)
    private TextView rmbText;
    @InjectView(id = R.id.tv_pkg_n_unit)
    private TextView unitText;
    @InjectView(id = R.id.et_pkg_n_amount)
    private EditText amountInput;
    @InjectView(id = R.id.tv_pkg_amount_n_tips)
    private TextView amountTipsText;
    @InjectView(id = R.id.tv_pkg_money_n_tips)
    private TextView moneyTipsText;
    @InjectView(id = R.id.et_pkg_n_money)
    private EditText moneyInput;
    @InjectView(id = R.id.tv_pkg_n_currency)
    private TextView currencyText;
    @InjectView(id = R.id.et_pkg_leave_n_msg)
    private EditText leaveMsgInput;
    @InjectView(id = R.id.tv_pkg_n_what)
    private TextView whatText;
    @InjectView(id = R.id.tv_pkg_n_agree)
    private TextView agreeText;
    @InjectView(id = R.id.btn_pkg_n_send)
    private Button sendButton;
    @InjectView(id = R.id.cb_pkg_n_agree)
    private CheckBox agreeCheckBox;

    private Activity activity;
    private Context appContext;
    private LoadingDialog loadingDialog;
    private Handler handler = new Handler();
    /**
     * Found in the host activity's layout, not this fragment's view, so it is null if the activity
     * layout has no such id; every validator and createOrder write their limit messages to it.
     */
    private TextView maxTipsText;
    /**
     * Per-game limits and names; initData finishes the activity when it is null, so later code
     * reads it without null checks.
     */
    private PkgCurrencyConfig packageConfig;
    /**
     * Set only by a successful order callback; returnResult refuses to finish while it is empty,
     * and both pay callbacks delete the order under this id.
     */
    private String orderId;
    /**
     * Filled by createOrder, falling back to a default string when the input is empty, and sent
     * back to the caller by returnResult.
     */
    private String leaveMsg;

    private int unitPrice;
    private int amount;
    private int gameId;
    private long sendRoleId;
    private long receiveRoleId;

    /**
     * Numerator and denominator from splitting the config price; a currency total is multiplied by
     * the first and divided by the second to get the money value.
     */
    private int rateNumerator;
    private int rateDenominator;
    private int textBlackColor;
    private int redColor;
    /**
     * Set at the end of initViews; together with dataLoaded it gates validation from
     * setUserVisibleHint.
     */
    private boolean initialized;
    /**
     * Stays false when no config exists for the game, which also stops visibility-triggered
     * validation.
     */
    private boolean dataLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root layout params of the XML are ignored; the
        // class-level lint suppression covers this call.
        return inflater.inflate(R.layout.fragment_pkg_normal, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    private void initViews()
    {
        activity = getActivity();
        appContext = activity.getApplicationContext();
        // Fills every @InjectView field, so any listener registration below must come after this
        // call.
        ViewInjector.from(this).inject();
        maxTipsText = (TextView) activity.findViewById(R.id.tv_max_tips);
        whatText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        moneyInput.addTextChangedListener(moneyWatcher);
        amountInput.addTextChangedListener(amountWatcher);
        agreeText.setOnClickListener(this);
        unitText.setOnClickListener(this);
        currencyText.setOnClickListener(this);
        String memberNum = activity.getIntent().getStringExtra("PKG_GROUP_MEMBER");
        groupMemberText.setText(getString(R.string.pkg_group_member, memberNum));
        loadingDialog = new LoadingDialog(activity);
        initialized = true;
    }

    private void initData()
    {
        Intent intent = activity.getIntent();
        // Both role ids default to 0 when the extras are absent and are passed unchanged to the
        // order request and stat reports.
        sendRoleId = intent.getLongExtra("PKG_SEND_ROLE_ID", 0);
        receiveRoleId = intent.getLongExtra("PKG_RECEIVE_ROLE_ID", 0);
        GameItem currenGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        // No current game gives gameId -1, which is still passed to PkgUtils.getMoneyInfo; a null
        // config there ends the screen below.
        this.gameId = currenGameInfo == null ? -1 : currenGameInfo.f_gameId;
        textBlackColor = getResources().getColor(R.color.pkg_text_black);
        redColor = getResources().getColor(R.color.pkg_red_normal);
        packageConfig = PkgUtils.getMoneyInfo(gameId);

        if (packageConfig == null)
        {
            // Returns before dataLoaded is set and before the ratio is split, so nothing later
            // touches the missing config.
            activity.finish();
            return;
        } else
        {
            currencyText.setText(packageConfig.currencyName);
            sendButton.setText(getString(R.string.pkg_put_to, packageConfig.currencyName));
            whatText.setText(getString(R.string.pck_ticket_what, packageConfig.currencyName));
            whatText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            whatText.getPaint().setAntiAlias(true);
            amountTipsText.setText(getString(R.string.pkg_num, packageConfig.currencyName));
            agreeText.setText(getString(R.string.pkg_license_tips, PkgUtils.getCurrencyName(gameId)));
            agreeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            agreeText.getPaint().setAntiAlias(true);
            dataLoaded = true;
        }

        // The price becomes an integer pair; for example a ratio of 1 and 10 means 20 currency
        // units show as 2.0 in money.
        int[] ratio = StringUtils.splitDecimal(packageConfig.price);
        rateNumerator = ratio[0];
        rateDenominator = ratio[1];

        GameStatReporter.reportPkgNormalShown(gameId, sendRoleId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // The hint can arrive while the views are not injected or the config is not loaded;
            // re-validating on becoming visible refreshes colours, tips and the send button from
            // the current inputs.
            if (initialized && dataLoaded)
            {
                validateAmount();
                validateMoney();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_pkg_n_unit:
                amountInput.requestFocus();
                // Tapping a unit or currency label focuses its input and opens the keyboard, so
                // the label acts as part of the field.
                ViewUtils.toggleKeyboard(activity, true);
                break;

            case R.id.tv_pkg_n_currency:
                moneyInput.requestFocus();
                ViewUtils.toggleKeyboard(activity, true);
                break;

            case R.id.btn_pkg_n_send:
                // Only the agreement box gates ordering here; the limits below are checked again
                // inside createOrder.
                if (!agreeCheckBox.isChecked())
                {
                    showToast(getString(R.string.pkg_agree_first));
                } else
                {
                    createOrder();
                    GameStatReporter.reportPkgNormalSendClicked(gameId, sendRoleId);
                }
                break;
            case R.id.tv_pkg_n_agree:
            {
                Intent it = new Intent(getActivity(), WebViewActivity.class);
                // The agreement and ticket-info pages are both opened in WebViewActivity, with the
                // URL built from a string resource formatted with gameId.
                String url = getString(R.string.pkg_money_lisence, gameId);
                it.putExtra("open_url", url);
                startActivity(it);
                break;
            }

            case R.id.tv_pkg_n_what:
            {
                Intent ticketIntent = new Intent(activity, WebViewActivity.class);
                String url = getString(R.string.pkg_ticket_lisence, gameId);
                ticketIntent.putExtra("open_url", url);
                startActivity(ticketIntent);
                break;
            }

        }
    }

    @SuppressLint("DefaultLocale")
    private void createOrder()
    {
        try
        {
            // Integer.valueOf throws NumberFormatException on empty, non-numeric or
            // out-of-int-range text, which lands in the catch below with a toast and no request.
            unitPrice = Integer.valueOf(moneyInput.getText().toString());
            amount = Integer.valueOf(amountInput.getText().toString());
            leaveMsg = leaveMsgInput.getText().toString();

            if (TextUtils.isEmpty(leaveMsg))
            {
                leaveMsg = getString(R.string.pkg_def_leave_msg);
            }

            // Total currency across all packages; for example 5 per package times 4 packages gives
            // 20.
            int totalNum = unitPrice * amount;

            // The checks run in this order and only the first failure is shown: too few packages,
            // then too small a total, then too small a single value.
            if (amount < packageConfig.minNum)
            {
                maxTipsText.setText(getString(R.string.pkg_group_min, packageConfig.minNum));
                maxTipsText.setVisibility(View.VISIBLE);

            } else if (totalNum < packageConfig.minAmount)
            {
                maxTipsText.setText(getString(R.string.pkg_total_min, packageConfig.minAmount, packageConfig.currencyName));
                maxTipsText.setVisibility(View.VISIBLE);
            } else if (unitPrice < packageConfig.minOne)
            {
                maxTipsText.setText(getString(R.string.pkg_single_min, packageConfig.minOne, packageConfig.currencyName));
                maxTipsText.setVisibility(View.VISIBLE);
            } else
            {
                loadingDialog.setTips(getString(R.string.pkg_wait));
                // The dialog cannot be dismissed by the user, so it stays up until orderCallback
                // dismisses it.
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // Locale.US fixes '.' as the separator so Float.valueOf can parse the output in
                // any device locale; with 20 units and a 1/10 ratio, 2.0 formats as "2.00" and
                // becomes 2.0f, while 0.5 formats as ".50" and parses as 0.5f.
                DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                float totalval = Float.valueOf(df.format((rateNumerator * totalNum * 1.0) / rateDenominator));
                // The request carries both the formatted money total and the raw currency total;
                // the result arrives in orderCallback.
                CreateMoneyOrderNetScene scene = new CreateMoneyOrderNetScene(sendRoleId, 2, receiveRoleId, amount, totalval, totalNum, packageConfig.currencyType, gameId, leaveMsg);
                scene.setListener(orderCallback);
                SceneCenter.getInstance().send(scene);
            }
        } catch (NumberFormatException nfe)
        {
            nfe.printStackTrace();
            // Dismissing here also covers the case where the dialog was never shown, since parsing
            // fails before show is reached.
            loadingDialog.dismiss();
            showToast(getString(R.string.pkg_money_err));
        }
    }

    private OnNetEndListener orderCallback = new OnNetEndListener()
    {
        @Override
        public void onNetEnd(final int resultType, final int resultCode, final String reason, final JSONObject
                responseJson, Object extra)
        {
            // All work is posted to the UI thread because the callback touches the dialog, toasts
            // and starts payment from whatever thread the network layer uses.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    loadingDialog.dismiss();
                    // Success needs both values zero; a successful response without a data object
                    // only dismisses the dialog and does nothing else.
                    if (resultType == 0 && resultCode == 0)
                    {
                        if (null != responseJson)
                        {
                            JSONObject data = responseJson.optJSONObject("data");
                            if (data != null)
                            {
                                // Stored before payment starts so the pay callbacks and
                                // returnResult can use it; optString yields an empty string when
                                // the key is absent.
                                orderId = data.optString("orderId");
                                MidasPayManager.getInstance().payGoods(activity, orderId, data.optString("urlParams"),
                                        sendRoleId, PkgNormalFragment.this);
                                // The order is registered with OrderManager right after payment is
                                // launched and is removed again by MidasPayCallBack or
                                // MidasPayNeedLogin.
                                OrderManager.getInstance().addOrder(orderId, 0, gameId);
                            }
                        }
                    } else if (resultCode == -30112)
                    {
                        // ticket expired: refresh it and create the order again
                        LoginUtil.refreshTickets(appContext, 1085664);
                        // createOrder reads the input fields again, so the repeated request uses
                        // whatever values they hold now.
                        createOrder();
                        showToast("票据失效，重新发起创建订单请求...");
                    } else
                    {
                        showToast("" + reason);
                    }
                }
            });
        }
    };

    /**
     * Re-validates after every edit of the per-package value, including edits made by the
     * validator itself.
     */
    TextWatcher moneyWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            validateMoney();
        }
    };

    /**
     * Parses both inputs, checks them against maxNum, maxOne and maxAmount, recolours the money
     * side, sets the tip and the send button, and shows the money total; an empty or unparsable
     * field counts as 0, which leaves send disabled.
     */
    public synchronized void validateMoney()
    {

        String moneyStr = moneyInput.getText().toString();
        // setText fires this watcher again, so the nested call validates the shortened text; "007"
        // loses one zero per pass until it reads "7", and the outer call then re-reads the
        // stripped value.
        if (moneyStr.startsWith("0"))
        {
            moneyInput.setText(moneyStr.substring(1, moneyStr.length()));
        }
        int c1 = textBlackColor;
        int c2 = textBlackColor;

        boolean errorFlag = false;
        int packageNumInput = 0;
        try
        {
            packageNumInput = Integer.valueOf(amountInput.getText().toString());
            // Too many packages takes precedence over the value checks and returns early, so the
            // money total keeps its previous value.
            if (packageNumInput > packageConfig.maxNum)
            {
                c1 = redColor;
                sendButton.setEnabled(false);
                amountTipsText.setTextColor(c1);
                amountInput.setTextColor(c1);
                unitText.setTextColor(c1);
                moneyTipsText.setTextColor(c2);
                moneyInput.setTextColor(c2);
                currencyText.setTextColor(c2);
                maxTipsText.setText(getString(R.string.pkg_group_max, packageConfig.maxNum));
                maxTipsText.setVisibility(View.VISIBLE);
                return;
            }
        } catch (NumberFormatException nfe)
        {
            sendButton.setEnabled(false);
            nfe.printStackTrace();
        }

        int money = 0;
        try
        {
            money = Integer.valueOf(moneyInput.getText().toString());
        } catch (NumberFormatException nfe)
        {
            sendButton.setEnabled(false);
            nfe.printStackTrace();
        }

        String tips = "";
        // When both the single and the total limit are exceeded, the total-limit message assigned
        // next replaces this one.
        if (money > packageConfig.maxOne)
        {
            errorFlag = true;
            c2 = redColor;
            tips = getString(R.string.pkg_single_max, packageConfig.maxOne * packageConfig.price);
        }

        // With maxAmount 100, a value of 30 across 4 packages gives 120 and fails; the limit shown
        // is maxAmount times the config price, cut to an int.
        if (money * packageNumInput > packageConfig.maxAmount)
        {
            errorFlag = true;
            c2 = redColor;
            tips = getString(R.string.pkg_total_max, (int) (packageConfig.maxAmount * packageConfig.price));
        }

        if (errorFlag)
        {
            sendButton.setEnabled(false);
            maxTipsText.setText(tips);
            maxTipsText.setVisibility(View.VISIBLE);
        } else if (money > 0 && packageNumInput > 0)
        {
            sendButton.setEnabled(true);
            maxTipsText.setVisibility(View.GONE);
        } else
        {
            sendButton.setEnabled(false);
            maxTipsText.setVisibility(View.GONE);
        }

        // Unlike validateAmount, only the money-side colours are reset here, so amount-side
        // colours keep whatever was last set.
        moneyTipsText.setTextColor(c2);
        moneyInput.setTextColor(c2);
        currencyText.setTextColor(c2);
        // Widened to long before multiplying so the displayed total cannot wrap, then scaled by
        // the price ratio, as 20 units at 1/10 showing 2.0.
        long totalpackageNum = (long) money * packageNumInput;
        rmbText.setText(getString(R.string.pkg_translate_money, ((totalpackageNum * rateNumerator * 1.0) /
                rateDenominator)));
    }

    TextWatcher amountWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            validateAmount();
        }
    };

    /**
     * Runs the same checks as validateMoney, but strips a leading zero from the package count and
     * resets the colours of both the amount and the money fields at the end.
     */
    public synchronized void validateAmount()
    {

        String numStr = amountInput.getText().toString();
        if (numStr.startsWith("0"))
        {
            amountInput.setText(numStr.substring(1, numStr.length()));
        }
        int c1 = textBlackColor;
        int c2 = textBlackColor;

        boolean errorFlag = false;

        int packageNumInput = 0;
        try
        {
            packageNumInput = Integer.valueOf(amountInput.getText().toString());
            if (packageNumInput > packageConfig.maxNum)
            {
                c1 = redColor;
                sendButton.setEnabled(false);
                amountTipsText.setTextColor(c1);
                amountInput.setTextColor(c1);
                unitText.setTextColor(c1);
                moneyTipsText.setTextColor(c2);
                moneyInput.setTextColor(c2);
                currencyText.setTextColor(c2);
                maxTipsText.setText(getString(R.string.pkg_group_max, packageConfig.maxNum));
                maxTipsText.setVisibility(View.VISIBLE);
                return;
            }
        } catch (NumberFormatException nfe)
        {
            sendButton.setEnabled(false);
            nfe.printStackTrace();
        }

        int money = 0;
        try
        {
            money = Integer.valueOf(moneyInput.getText().toString());
        } catch (NumberFormatException nfe)
        {
            sendButton.setEnabled(false);
            nfe.printStackTrace();
        }

        String tips = "";
        if (money > packageConfig.maxOne)
        {
            errorFlag = true;
            c2 = redColor;
            tips = getString(R.string.pkg_single_max, packageConfig.maxOne * packageConfig.price);
        }

        if (money * packageNumInput > packageConfig.maxAmount)
        {
            errorFlag = true;
            c2 = redColor;
            tips = getString(R.string.pkg_total_max, (int) (packageConfig.maxAmount * packageConfig.price));
        }

        if (errorFlag)
        {
            sendButton.setEnabled(false);
            maxTipsText.setText(tips);
            maxTipsText.setVisibility(View.VISIBLE);
        } else if (money > 0 && packageNumInput > 0)
        {
            sendButton.setEnabled(true);
            maxTipsText.setVisibility(View.GONE);
        } else
        {
            sendButton.setEnabled(false);
            maxTipsText.setVisibility(View.GONE);
        }

        // c1 is only turned red on the early-return branch above, so reaching here always restores
        // the normal amount colour.
        amountTipsText.setTextColor(c1);
        amountInput.setTextColor(c1);
        unitText.setTextColor(c1);
        moneyTipsText.setTextColor(c2);
        moneyInput.setTextColor(c2);
        currencyText.setTextColor(c2);
        long totalpackageNum = (long) money * packageNumInput;
        rmbText.setText(getString(R.string.pkg_translate_money, ((totalpackageNum * rateNumerator * 1.0) /
                rateDenominator)));
    }

    private void returnResult()
    {
        // Without an order id nothing is returned and the activity stays open.
        if (TextUtils.isEmpty(orderId))
        {
            showToast("订单号有误");
            return;
        }

        // A caller that started this screen normally gets the id and message as an activity
        // result; one entered from the license flow instead receives a local broadcast that also
        // carries the receive role id.
        if (!activity.getIntent().getBooleanExtra("PKG_ENTER_FROM_LICENSE", false))
        {
            Intent it = new Intent();
            it.putExtra("PKG_ORDER_ID", orderId);
            it.putExtra("PKG_MSG", leaveMsg);
            activity.setResult(Activity.RESULT_OK, it);
        } else
        {
            Intent intent = new Intent("ACTION_PKG_SEND_SUCCESS_BY_LICENSE");
            intent.putExtra("PKG_ORDER_ID", orderId);
            intent.putExtra("PKG_MSG", leaveMsg);
            intent.putExtra("PKG_RECEIVE_ROLE_ID", receiveRoleId);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        // Finishing follows both branches, so the result or broadcast is set before the activity
        // goes away.
        activity.finish();
    }

    /**
     * 米大师支付完成回调方法
     *
     * @param response 支付结果 {@link APMidasResponse}
     */
    @Override
    public void MidasPayCallBack(final APMidasResponse response)
    {
        // The outcome is handled 10 ms later on the handler's thread, while the order is removed
        // from OrderManager straight away at the end of this method.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // resultCode 0 with payState 0 is the only path to returnResult; resultCode 2 or
                // payState 1 shows a cancel toast, and anything else shows resultMsg, which prints
                // as "null" when absent because of the string concatenation.
                switch (response.resultCode)
                {
                    case 0:
                        switch (response.payState)
                        {
                            case 0:
                                returnResult();
                                break;
                            case 1:
                                showToast("取消支付");
                                break;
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
        // Runs for every outcome, success or not, right after the delayed handling is posted.
        OrderManager.getInstance().delOrder(orderId, 0);
    }

    @Override
    public void MidasPayNeedLogin()
    {
        // Triggers re-login for expired accounts, tells the user, logs it and drops the pending
        // order; the activity stays open.
        LoginUtil.reloginExpiredAccounts(appContext);
        showToast("登陆态失效");
        APLog.i("MidasPayCallBack", "NeedLogin");
        OrderManager.getInstance().delOrder(orderId, 0);
    }
}
