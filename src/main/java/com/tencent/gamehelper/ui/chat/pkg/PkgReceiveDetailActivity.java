/*
 * Shows who sent a gift package of in-game currency, how much of it has been claimed, and a paged
 * list of the roles that claimed it. It also offers resend, withdraw and record actions. onCreate
 * builds the views and then fires two independent requests for the same package id: a detail
 * request and a receiver-list request. Their callbacks run on the UI thread and share fields such
 * as expired, receiveItems and the view visibilities. Because either reply may arrive first, each
 * callback checks the state the other may already have set. The details reply fills the sender
 * fields, and resend later uses them to post the package again into a single chat or a group chat.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.ContactFetchNetScene;
import com.tencent.gamehelper.netscene.GetMoneyInfoNetScene;
import com.tencent.gamehelper.netscene.GetMoneyReceiverListNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.LoadingDialog;
import com.tencent.gamehelper.view.LoadingFooterView;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkgReceiveDetailActivity extends BaseActivity implements View.OnClickListener
{
    @InjectView(R.id.title) private TextView titleText;
    @InjectView(R.id.iv_pkg_avatar) private ImageView avatarImage;
    @InjectView(R.id.tv_pkg_rolename) private TextView roleNameText;
    @InjectView(R.id.tv_pkg_level) private TextView levelText;
    @InjectView(R.id.tv_pkg_job) private TextView jobText;
    @InjectView(R.id.tv_pkg_server) private TextView serverText;
    @InjectView(R.id.tv_pkg_area) private TextView areaText;
    @InjectView(R.id.iv_pkg_ping) private ImageView pingIcon;
    @InjectView(R.id.tv_pkg_msg) private TextView msgText;
    @InjectView(R.id.tv_pkg_distribute) private TextView distributeText;
    @InjectView(R.id.tv_pkg_send_again) private TextView sendAgainText;
    @InjectView(R.id.pkg_empty_view) private View emptyView;
    @InjectView(R.id.tv_pkg_sent_tips) private TextView sentTipsText;
    @InjectView(R.id.tv_pkg_tips_sent) private TextView tipsSentText;
    @InjectView(R.id.tv_pkg_tips_resend) private TextView tipsResendText;
    @InjectView(R.id.tv_pkg_tips_append) private TextView tipsAppendText;
    @InjectView(R.id.tv_pkg_use_tips) private TextView useTipsText;
    @InjectView(R.id.lv_pkg_receive) private ListView receiveList;

    @InjectView(R.id.pkg_expire_empty_view) private View expireEmptyView;
    @InjectView(R.id.pkg_expire_withdraw_view) private View expireWithdrawView;
    @InjectView(R.id.tv_pkg_withdraw) private TextView withdrawText;
    @InjectView(R.id.tv_pkg_expire_left) private TextView expireLeftText;
    @InjectView(R.id.tv_pkg_expire_right) private TextView expireRightText;
    @InjectView(R.id.iv_pkg_state) private ImageView stateIcon;
    @InjectView(R.id.pkg_expire_divider) private View expireDivider;

    /**
     * Taken from AccountMgr once in initData; requestDetail and requestList send nothing while
     * this or role is null.
     */
    private GameItem gameItem;
    private Role role;
    /**
     * Package id from the PKG_MONEY_ID extra; both requests and the resend messages carry it.
     */
    private String pkgMoneyId;
    /**
     * Bound to the main looper so the delayed dialog dismissal in resend runs on the UI thread,
     * whichever thread the send result comes back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Backing list shared with adapter; listCallback appends each page to it and then notifies the
     * adapter, and nothing clears it.
     */
    private List<PkgRoleItem> receiveItems;
    private PkgDetailAdapter adapter;
    private LoadingFooterView footerView;
    /**
     * Set before a list request is sent and cleared in listCallback, so the scroll listener cannot
     * start a second page request while one is pending.
     */
    private boolean loading;
    /**
     * Paging cursor sent with each list request and replaced by each reply; it starts at 0, and
     * the scroll listener treats 0 as "no more pages".
     */
    private int lastIndex;

    /**
     * Written by infoCallback; listCallback reads it to leave the empty view alone for an expired
     * package, whose layout infoCallback decides.
     */
    private boolean expired;
    /**
     * These four sender ids come from senderInfo and are used only for the avatar click.
     */
    private long userId;
    private long roleId;
    private int vest;
    private int jumpType;
    /**
     * receiverId, orderId and message come from the details reply and are what resend needs to
     * post the package again.
     */
    private long receiverId;
    private String orderId;
    private String message;
    /**
     * A sendTime of 0 from the server marks a package that was created but never sent.
     */
    private long sendTime;

    /**
     * Handles the details reply: success means errCode and errSubCode are both 0, and any other
     * pair only shows errMsg as a toast.
     */
    private OnNetEndListener infoCallback = new OnNetEndListener() {

        @Override
        public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, final JSONObject data, Object userData)
        {
            runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    if(errCode == 0 && errSubCode == 0)
                    {
                        if(data != null)
                        {
                            JSONObject dataJson = data.optJSONObject("data");
                            if(dataJson != null)
                            {
                                JSONObject infoJson = dataJson.optJSONObject("info");
                                JSONObject senderJson = dataJson.optJSONObject("senderInfo");
                                // These stay 0 when info is missing, so the senderInfo branch
                                // below sees leftNum 0 and never shows send-again.
                                int leftNum = 0;
                                int allNum = 0;
                                int leftMoney = 0;
                                if(infoJson != null)
                                {
                                    sendTime = StringUtils.getJsonLong(infoJson, "sendTime");
                                    receiverId = StringUtils.getJsonLong(infoJson, "receiver");
                                    orderId = infoJson.optString("orderId");
                                    message = infoJson.optString("message");

                                    allNum = infoJson.optInt("number");
                                    leftNum = infoJson.optInt("leftNum");
                                    leftMoney = infoJson.optInt("leftCurrency");
                                    // Shows claimed versus total: for number 10 and leftNum 3 the
                                    // string gets 7 and 10.
                                    distributeText.setText(getString(R.string.pkg_distribute_info, allNum - leftNum, allNum));
                                    msgText.setText(message);

                                    int type = infoJson.optInt("receiverType");
                                    // The receiver type also selects an adapter position; type 3
                                    // additionally shows the ping icon.
                                    adapter.setSelectedPosition(type);
                                    if(type == 3)
                                        pingIcon.setVisibility(View.VISIBLE);
                                    else
                                        pingIcon.setVisibility(View.GONE);

                                    boolean isSelfSender = false;
                                    AccountMgr.PlatformAccountInfo pai = AccountMgr.getInstance().getPlatformAccountInfo();
                                    // The sender is the current account only when the platform
                                    // userId string equals senderUserId. Only then is the
                                    // remaining amount with the game's currency name appended.
                                    if(pai != null && (pai.userId).equals(infoJson.optString("senderUserId")))
                                    {
                                        isSelfSender = true;
                                        distributeText.append("，剩余" + leftMoney + PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId));
                                    }

                                    expired = infoJson.optBoolean("isExpire");
                                    String currency = PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
                                    // At most one state branch runs: expired wins over fully
                                    // claimed (leftNum 0). A live package with some left changes
                                    // nothing here.
                                    if(expired)
                                    {
                                        distributeText.append("，已过期");
                                        stateIcon.setImageResource(R.drawable.pkg_expire_logo);
                                        stateIcon.setVisibility(View.VISIBLE);
                                        expireLeftText.setText(getString(R.string.pkg_not_distribute, currency, leftMoney + currency));
                                        emptyView.setVisibility(View.GONE);
                                        // The use tips are hidden only if no receiver page has
                                        // arrived yet; a later list reply with items makes them
                                        // visible again.
                                        if(receiveItems.size() == 0)
                                            useTipsText.setVisibility(View.GONE);
                                        // Nobody claimed anything (for example 5 of 5 left), so
                                        // the list is replaced by the expired-empty view. The
                                        // withdraw panel is shown only to the sender.
                                        if(leftNum == allNum)
                                        {
                                            receiveList.setVisibility(View.GONE);
                                            expireEmptyView.setVisibility(View.VISIBLE);
                                            if(isSelfSender)
                                                expireWithdrawView.setVisibility(View.VISIBLE);
                                        }
                                        else if(leftNum > 0 && isSelfSender)
                                        {
                                            expireDivider.setVisibility(View.VISIBLE);
                                            expireWithdrawView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    else if(leftNum == 0)
                                    {
                                        // Every share is gone, so the progress text is rebuilt
                                        // from total, currency amount and duration rather than
                                        // extended.
                                        distributeText.setText(getString(R.string.pkg_distribute_finished, allNum, allNum, infoJson.optInt("currency"), currency, infoJson.optString("duration")));
                                        stateIcon.setImageResource(R.drawable.pkg_none_left);
                                        stateIcon.setVisibility(View.VISIBLE);
                                    }
                                }

                                if(senderJson != null)
                                {
                                    String roleName = senderJson.optString("roleName");
                                    roleNameText.setText(roleName);
                                    levelText.setText("Lv" + senderJson.optString("level"));
                                    jobText.setText(senderJson.optString("roleJob"));
                                    ImageLoader.getInstance().displayImage(senderJson.optString("roleIcon"), avatarImage);
                                    String server = senderJson.optString("serverName", "");
                                    serverText.setText(server);
                                    String area = senderJson.optString("areaName", "");
                                    areaText.setText(area);
                                    // When server and area names are equal, only one is shown.
                                    if(server.equals(area))
                                        areaText.setVisibility(View.GONE);
                                    else
                                        areaText.setVisibility(View.VISIBLE);
                                    roleId = StringUtils.getJsonLong(senderJson, "roleId");

                                    userId = StringUtils.getJsonLong(senderJson, "userId");
                                    vest = senderJson.optInt("vest");
                                    jumpType = senderJson.optInt("jumpType");

                                    // The current role sent it: send-again appears only if shares
                                    // remain and the package has not expired. Note this reads
                                    // isExpire again rather than using expired.
                                    if(role != null  && role.f_roleId == PkgReceiveDetailActivity.this.roleId)
                                    {
                                        if(leftNum > 0 && !infoJson.optBoolean("isExpire"))
                                            sendAgainText.setVisibility(View.VISIBLE);
                                        titleText.setText(getString(R.string.pkg_mine));
                                    }
                                    else if(RoleManager.getInstance().containsRole(PkgReceiveDetailActivity.this.roleId))
                                    {
                                        // Never sent: the list is made invisible and the withdraw
                                        // panel is reused as a hint naming the sender role to
                                        // switch to for resending, with its action views hidden.
                                        if(!expired && sendTime == 0)
                                        {
                                            expireWithdrawView.setVisibility(View.VISIBLE);
                                            expireLeftText.setText(getString(R.string.pkg_switch_to_resend, roleName));
                                            withdrawText.setVisibility(View.GONE);
                                            expireRightText.setVisibility(View.GONE);
                                            emptyView.setVisibility(View.GONE);
                                            receiveList.setVisibility(View.INVISIBLE);
                                            distributeText.append("，未发送");
                                            titleText.setText(getString(R.string.pkg_record));
                                        }
                                        else if(!expired && leftNum == allNum)
                                        {
                                            tipsResendText.setVisibility(View.GONE);
                                            tipsAppendText.append(getString(R.string.pkg_send_again));
                                        }
                                    }
                                    else
                                    {
                                        titleText.setText(getString(R.string.pkg_record));
                                        tipsResendText.setEnabled(false);
                                    }
                                }
                            }
                        }
                    }
                    else
                        showToast("" + errMsg);
                }
            });
        }
    };

    /**
     * Handles one page of receivers. It runs whether or not the request succeeded and uses only
     * whatever data it carries.
     */
    private OnNetEndListener listCallback = new OnNetEndListener() {

        @Override
        public void onNetEnd(int errCode, int errSubCode, String errMsg, final JSONObject data, Object userData)
        {
            runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    // The loading flag and footer are reset first, so a failed page can be retried
                    // by scrolling again.
                    loading = false;
                    footerView.setVisibility(View.GONE);
                    if(data != null)
                    {
                        JSONObject dataJson = data.optJSONObject("data");
                        if(dataJson != null)
                        {
                            // If the reply has data but no lastIndex, optInt yields 0 and paging
                            // stops.
                            lastIndex = dataJson.optInt("lastIndex");
                            JSONArray listJson = dataJson.optJSONArray("list");
                            if(listJson != null && listJson.length() > 0)
                            {
                                for(int i = 0; i < listJson.length(); ++i)
                                {
                                    JSONObject json = listJson.optJSONObject(i);
                                    PkgRoleItem item = new PkgRoleItem(json);
                                    receiveItems.add(item);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Visibility follows the total collected so far, not this page, so an empty
                    // later page does not hide earlier rows.
                    if(receiveItems.size() > 0)
                    {
                        receiveList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        useTipsText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        receiveList.setVisibility(View.GONE);
                        if(!expired) // 由requestDetail控制
                        {
                            emptyView.setVisibility(View.VISIBLE);
                            sentTipsText.setText(getString(R.string.pkg_no_gotten_tips, PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId)));
                        }
                    }
                }
            });
        }
    };

    /**
     * Loads the next page when scrolling stops with the footer in view.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // The footer sits at position adapter.getCount(). With 20 rows the footer is position
            // 20, so the last visible position equals the count only when the footer shows.
            if(lastIndex > 0 && view.getLastVisiblePosition() == adapter.getCount() && !loading)
            {
                footerView.setVisibility(View.VISIBLE);
                requestList();
            }
            else if(lastIndex == 0)
            {
                footerView.setFooterVisibility(View.GONE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        }
    };

    /**
     * Closes this screen when a resend success broadcast arrives, registered in initViews and
     * removed in onDestroy.
     */
    private PkgResendReceiver resendReceiver = new PkgResendReceiver() {

        @Override
        public void onResend(Intent intent)
        {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_receive_detail);
        // initViews must run first: initData binds the adapter to the injected list and starts
        // requests whose callbacks use footerView.
        initViews();
        initData();
        if(role != null)
            GameStatReporter.reportGameRoleEvent21820(role.f_gameId, role.f_roleId);
    }

    private void initViews()
    {
        // The custom action bar layout is set before injection and before the back button lookup.
        getSupportActionBar().setCustomView(R.layout.pkg_action_bar_layout);
        ViewInjector.from(this).inject();

        findViewById(R.id.pkg_sub_title).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(this);
        tipsResendText.setOnClickListener(this);
        tipsSentText.setOnClickListener(this);
        withdrawText.setOnClickListener(this);
        sendAgainText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);

        // The footer is added before setAdapter in initData, which older ListView versions
        // require.
        footerView = new LoadingFooterView(getApplicationContext());
        footerView.setVisibility(View.GONE);
        receiveList.addFooterView(footerView);
        receiveList.setOnScrollListener(scrollListener);

        Intent intent = getIntent();
        // When opened from the sent record list, the entry that opens PkgRecordActivity is hidden
        // rather than given a click listener.
        if(intent.getBooleanExtra("FROM_RECORD", false)) // 从发送记录跳转
            findViewById(R.id.pkg_function).setVisibility(View.GONE);
        else
            findViewById(R.id.pkg_function).setOnClickListener(this);

        // Listens on the local broadcast bus only; the matching unregister is in onDestroy.
        IntentFilter pif = new IntentFilter("ACTION_PKG_RESEND_SUCCESS");
        LocalBroadcastManager.getInstance(this).registerReceiver(resendReceiver, pif);
    }

    private void initData()
    {
        lastIndex = 0;
        gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        role = AccountMgr.getInstance().getCurrentRole();

        receiveItems = new ArrayList<PkgRoleItem>();
        adapter = new PkgDetailAdapter(this, receiveItems);
        receiveList.setAdapter(adapter);
        useTipsText.setText(getString(R.string.pkg_use_tips, PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId)));
        // A click on this span opens PkgPickActivity. updateDrawState removes the default
        // underline and shadow so only the color span shows.
        ClickableSpan cs = new ClickableSpan() {

            @Override
            public void onClick(View widget)
            {
                Intent intent = new Intent(PkgReceiveDetailActivity.this, PkgPickActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Tips text is assembled as prefix, colored clickable span, then suffix.
        // LinkMovementMethod is required for the span to receive clicks.
        SpannableString span = new SpannableString("提取");
        span.setSpan(cs, 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#d65645")), 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        useTipsText.append(span);
        useTipsText.append(getString(R.string.pkg_use_tips_end));
        useTipsText.setMovementMethod(LinkMovementMethod.getInstance());

        Intent intent = getIntent();
        // Without a package id nothing can be requested, so the screen shows an error toast and
        // closes.
        if(intent.hasExtra("PKG_MONEY_ID"))
        {
            pkgMoneyId = intent.getStringExtra("PKG_MONEY_ID");
            requestDetail();
            requestList();
        }
        else
        {
            showToast("参数错误");
            finish();
        }
    }

    /**
     * Fetches package and sender details for the current role and game. Nothing is sent when
     * either is missing, so the screen keeps its initial layout.
     */
    private void requestDetail()
    {
        if(gameItem != null && role != null)
        {
            GetMoneyInfoNetScene netScene = new GetMoneyInfoNetScene(role.f_roleId, gameItem.f_gameId, pkgMoneyId);
            netScene.setListener(infoCallback);
            SceneCenter.getInstance().send(netScene);
        }
    }

    /**
     * Sends the next page request from lastIndex. loading is set only when a request is actually
     * sent.
     */
    private void requestList()
    {
        if(gameItem != null && role != null)
        {
            loading = true;
            GetMoneyReceiverListNetScene netScene = new GetMoneyReceiverListNetScene(role.f_roleId, gameItem.f_gameId, pkgMoneyId, lastIndex);
            netScene.setListener(listCallback);
            SceneCenter.getInstance().send(netScene);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.pkg_function:
                startActivity(new Intent(this, PkgRecordActivity.class));
                if(role != null)
                    GameStatReporter.reportGameRoleEvent21821(role.f_gameId, role.f_roleId);
                break;
            case R.id.iv_pkg_avatar:
                // Opens the sender's profile using the ids filled by infoCallback; before that
                // reply they are all 0.
                ComAvatarViewGroup.handleAvatarClick(this, RoleInfo.fromIds(userId, roleId, vest, jumpType));
                break;
            case R.id.tv_pkg_send_again:
            case R.id.tv_pkg_tips_resend:
                // Both resend entries allow one contact fetch if the receiver contact is not
                // cached.
                resend(true);
                if(role != null)
                    GameStatReporter.reportGameRoleEvent21822(role.f_gameId, role.f_roleId);
                break;
            case R.id.tv_pkg_withdraw:
                startActivity(new Intent(this, PkgPickActivity.class));
                break;
            case R.id.tv_pkg_tips_sent:
                Intent intent = new Intent(this, PkgRecordActivity.class);
                // Opens the record screen with type 2.
                intent.putExtra("PKG_RECORD_TYPE", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Resends the package to its original receiver. With shouldRequest true and no cached contact,
     * it fetches the contact and calls itself once with false, so a second miss ends silently.
     */
    private void resend(boolean shouldRequest)
    {
        Contact contact = ContactManager.getInstance().getContact(receiverId);
        if(contact == null && shouldRequest) // 请求联系人信息
        {
            ContactFetchNetScene netScene = new ContactFetchNetScene(receiverId, null);
            netScene.setListener(new OnNetEndListener() {

                @Override
                public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject data, Object userData)
                {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run()
                        {
                            resend(false);
                        }
                    });
                }
            });
            SceneCenter.getInstance().send(netScene);
        }
        else if(contact != null)
        {
            // A group type of 0 or less is handled as a one-to-one chat, and anything higher as a
            // group chat.
            if(contact.f_groupType <= 0) // 单聊
            {
                Role sendRole = RoleManager.getInstance().getRoleByRoleId(roleId);
                AppContact me = AppContactManager.getInstance().getMySelfContact();
                // Both the sending role (the sender from the details reply) and the own app
                // contact must exist, or nothing is sent.
                if(sendRole != null && me != null)
                {
                    AppContact peer = null;
                    // A peer app contact is needed only for a non-vest contact with a positive
                    // user id, and a missing one aborts. Otherwise peer stays null.
                    if(contact.f_vest != 1 && contact.f_userId > 0) // 非马甲用户获取
                    {
                        peer = AppContactManager.getInstance().getAppContact(contact.f_userId);
                        if(peer == null) // 无效AppContact对象
                            return;
                    }
                    // A non-cancelable dialog blocks further taps until the send result arrives.
                    final LoadingDialog dialog = new LoadingDialog(this);
                    dialog.setTips("正在发送，请稍候...");
                    dialog.setCancelable(false);
                    dialog.show();
                    final long startTime = System.currentTimeMillis();
                    ChatMsgHelper.sendChatMoneyMsg(me, sendRole, peer, contact, sendRole.f_gameId, orderId, message, true, pkgMoneyId, new OnNetEndListener() {
                        @Override
                        public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, final JSONObject data, Object userData) {
                            // Keeps the dialog up for at least 500 ms: a reply after 120 ms waits
                            // 380 ms more. After 500 ms the delay is negative and the Runnable is
                            // posted to run at once.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if(errCode == 0 && errSubCode == 0) {
                                        showToast("重发成功！");
                                        finish();
                                    }
                                    else
                                        showToast("" + errMsg);
                                }
                            }, 500L - (System.currentTimeMillis() - startTime));
                        }
                    });
                }
            }
            else // 群聊
            {
                // Group resend requires a friendship record linking the sender role to the
                // receiver; without one nothing happens.
                RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, receiverId);
                if(ship != null)
                {
                    Role sendRole = RoleManager.getInstance().getRoleByRoleId(roleId);
                    final LoadingDialog dialog = new LoadingDialog(this);
                    dialog.setTips("正在发送，请稍候...");
                    dialog.setCancelable(false);
                    dialog.show();
                    final long startTime = System.currentTimeMillis();
                    ChatMsgHelper.sendShipMoneyMsg(contact, sendRole, ship, orderId, message, true, pkgMoneyId, new OnNetEndListener() {
                        @Override
                        public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, final JSONObject data, Object userData) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if(errCode == 0 && errSubCode == 0) {
                                        showToast("重发成功！");
                                        finish();
                                    }
                                    else
                                        showToast("" + errMsg);
                                }
                            }, 500L - (System.currentTimeMillis() - startTime));
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Matches the registration in initViews so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resendReceiver);
    }
}
