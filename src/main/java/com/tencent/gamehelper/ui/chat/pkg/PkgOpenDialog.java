/*
 * Shows the outcome of opening a chat packet in a dialog, built from the JSON passed to the
 * constructor. onCreate inflates the layout and calls initViews, which wires the views and plays a
 * pop-in animation. It then calls bindData, which fills in the ticket or failure text and the
 * sender's details, and finally reports the open. All taps go through one onClick: the
 * lucky/detail link opens PkgReceiveDetailActivity, the avatar opens the sender's profile, and
 * close dismisses the dialog. The first two only act when the current game matches the
 * constructor's gameId. The CoinRainController made in initViews is shared by bindData, which may
 * start it, and onStop, which stops it, so initViews must run before bindData.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;

import org.json.JSONObject;

public class PkgOpenDialog extends Dialog implements View.OnClickListener {
    private TextView failedText;
    private TextView msgText;
    private TextView moneyText;
    private TextView currencyText;
    private TextView luckyText;

    private TextView areaText;
    private TextView serverText;
    private TextView roleNameText;
    private TextView levelText;
    private TextView jobText;
    private ImageView avatarImage;
    private ImageView pingImage;
    private View ticketView;
    /**
     * Server reply describing the opened packet. It may be null, in which case bindData shows a
     * toast and dismisses.
     */
    private JSONObject data;
    /**
     * Kept apart from getContext(), which on a Dialog is a themed wrapper. The host is needed to
     * start activities, to build the mismatch alert and to test for ChatActivity.
     */
    private Context hostContext;
    private CoinRainController flyController;
    /**
     * Game the packet belongs to. onClick compares it with the current game's f_gameId before
     * opening details or a profile.
     */
    private int gameId;

    public PkgOpenDialog(Context context, JSONObject data, int gameId) {
        super(context, R.style.pkg_loading_dialog);
        this.data = data;
        hostContext = context;
        this.gameId = gameId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_pkg);
        initViews();
        bindData();

        // Runs after bindData. It reports the game id stored in user config, not the gameId field,
        // together with the sender roleId from data.
        GameStatReporter.reportPkgOpen(
                UserConfigManager.getInstance().getInt("key_current_selected_game_id"),
                StringUtils.getJsonLong(data, "roleId")
        );
    }

    private void initViews() {
        ticketView = findViewById(R.id.pkg_ticket_view);
        failedText = (TextView) findViewById(R.id.tv_pkg_failed);
        msgText = (TextView) findViewById(R.id.tv_pkg_msg);
        moneyText = (TextView) findViewById(R.id.tv_pkg_money);
        currencyText = (TextView) findViewById(R.id.tv_pkg_currency);
        luckyText = (TextView) findViewById(R.id.pkg_friend_lucky);
        luckyText.setOnClickListener(this);

        areaText = (TextView) findViewById(R.id.tv_pkg_area);
        serverText = (TextView) findViewById(R.id.tv_pkg_server);
        roleNameText = (TextView) findViewById(R.id.tv_pkg_rolename);
        levelText = (TextView) findViewById(R.id.tv_pkg_level);
        jobText = (TextView) findViewById(R.id.tv_pkg_job);
        avatarImage = (ImageView) findViewById(R.id.iv_pkg_avatar);
        avatarImage.setOnClickListener(this);
        pingImage = (ImageView) findViewById(R.id.iv_pkg_ping);

        findViewById(R.id.pkg_close).setOnClickListener(this);

        // The same layout is handed this dialog and hosts the coin rain, so the controller draws
        // into the dialog's background.
        PkgFlyLayout layout = (PkgFlyLayout) findViewById(R.id.pkg_open_background);
        layout.setDialog(this);
        flyController = new CoinRainController(getContext(), layout);

        RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.pkg_open_content);

        AnimatorSet animatorSet = new AnimatorSet();
        // A bounce in three steps: scale 0.4→1.01 over 160 ms, then 1.01→0.98 over 130 ms, then
        // 0.98→1 over 140 ms. That is 430 ms in all, overshooting slightly before settling at full
        // size.
        animatorSet.playSequentially(
                ObjectAnimator.ofPropertyValuesHolder(layout1,
                        PropertyValuesHolder.ofFloat("scaleX", 0.4f, 1.01f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.4f, 1.01f))
                        .setDuration(160),
                ObjectAnimator.ofPropertyValuesHolder(layout1,
                        PropertyValuesHolder.ofFloat("scaleX", 1.01f, 0.98f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.01f, 0.98f))
                        .setDuration(130),
                ObjectAnimator.ofPropertyValuesHolder(layout1,
                        PropertyValuesHolder.ofFloat("scaleX", 0.98f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.98f, 1f))
                        .setDuration(140)
        );
        // Setting the interpolator on the set applies it to each of the three child animators, so
        // every step decelerates.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    private void bindData() {
        // With no data the dialog detaches the lucky listener and dismisses at once. None of the
        // fields below are bound in that case.
        if (data == null) {
            TGTToast.showToast(getContext(), "link 为空", Toast.LENGTH_SHORT);
            luckyText.setOnClickListener(null);
            dismiss();
        } else {
            // Picks the outcome from "get". In cases 0 and 3 the ticket is hidden and failure text
            // is built from a string resource plus the currency name. In cases 1 and 2 the ticket
            // shows with message and amount. A missing or unknown value (default -1) matches no
            // case, so ticket and failure visibility stay as the layout defines them.
            switch (data.optInt("get", -1)) {
                case 0:
                    ticketView.setVisibility(View.GONE);
                    failedText.setVisibility(View.VISIBLE);
                    failedText.setText(
                            getContext().getString(
                                    R.string.pkg_none_left,
                                    PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId)
                            )
                    );
                    break;
                case 1:
                    ticketView.setVisibility(View.VISIBLE);
                    failedText.setVisibility(View.GONE);
                    currencyText.setText(
                            PkgUtils.getCurrencyName(
                                    AccountMgr.getInstance().getCurrentGameInfo().f_gameId
                            )
                    );
                    msgText.setText(data.optString("message"));
                    // The amount is shown as a plain integer. A missing "packet" key shows 0.
                    moneyText.setText("" + data.optInt("packet"));
                    break;
                case 2:
                    // The only difference from case 1 is that the coin rain starts first.
                    flyController.showCoins();
                    ticketView.setVisibility(View.VISIBLE);
                    failedText.setVisibility(View.GONE);
                    currencyText.setText(
                            PkgUtils.getCurrencyName(
                                    AccountMgr.getInstance().getCurrentGameInfo().f_gameId
                            )
                    );
                    msgText.setText(data.optString("message"));
                    moneyText.setText("" + data.optInt("packet"));
                    break;
                case 3:
                    ticketView.setVisibility(View.GONE);
                    failedText.setVisibility(View.VISIBLE);
                    failedText.setText(
                            getContext().getString(
                                    R.string.pkg_out_of_date,
                                    PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId))
                    );
                    break;
            }

            areaText.setText(data.optString("areaName"));
            serverText.setText(data.optString("serverName"));

            jobText.setText(data.optString("desc"));
            // The level view is hidden for every outcome.
            levelText.setVisibility(View.GONE);
            roleNameText.setText(data.optString("name"));

            // Sets the currency label again, outside the switch, so it is filled for every "get"
            // value, including failures and unknown ones.
            currencyText.setText(PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId));

            // receiverType 3 shows the ping icon and the "see lucky" label. Any other value,
            // including a missing key (-1), shows the plain detail label. The same value is
            // forwarded as PKG_TYPE in onClick.
            if (data.optInt("receiverType", -1) == 3) {
                pingImage.setVisibility(View.VISIBLE);
                luckyText.setText(hostContext.getString(R.string.pkg_see_luckey));
            } else {
                pingImage.setVisibility(View.GONE);
                luckyText.setText(hostContext.getString(R.string.pkg_see_detail));
            }

            ImageLoader.getInstance().displayImage(data.optString("icon"), avatarImage);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pkg_friend_lucky:
                GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
                // With no current game info the tap does nothing and the dialog stays open.
                if (item != null) {
                    // On a game mismatch the alert is built on hostContext, so it stays up after
                    // this dialog is dismissed. The method returns without opening details or
                    // reporting.
                    if (item.f_gameId != gameId) {
                        AlertDialog dialog = new AlertDialog.Builder(hostContext).setMessage(
                                "该红包不是当前游戏红包，请切换到对应的游戏查看红包详情"
                        ).setPositiveButton(
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }
                        ).create();
                        dialog.show();
                        dismiss();
                        return;
                    }
                    // The detail screen gets the receiver type, the packet's moneyId and the
                    // sender roleId.
                    Intent intent = new Intent(hostContext, PkgReceiveDetailActivity.class);
                    intent.putExtra("PKG_TYPE", data.optInt("receiverType"));
                    intent.putExtra("PKG_MONEY_ID", data.optString("moneyId"));
                    intent.putExtra("PKG_SEND_ROLE_ID", StringUtils.getJsonLong(data, "roleId"));
                    // Inside ChatActivity the detail screen starts for a result with request code
                    // 3000, so the chat screen can react when it closes. Other hosts start it
                    // without a result.
                    if (hostContext instanceof ChatActivity) {
                        ((ChatActivity) hostContext).startActivityForResult(intent, 3000);
                    } else {
                        hostContext.startActivity(intent);
                    }

                    GameStatReporter.reportPkgDetailClick(
                            UserConfigManager.getInstance().getInt("key_current_selected_game_id"),
                            StringUtils.getJsonLong(data, "roleId")
                    );

                    dismiss();
                }
                break;
            case R.id.iv_pkg_avatar: {
                if (data != null) {
                    GameItem item1 = AccountMgr.getInstance().getCurrentGameInfo();
                    // Unlike the lucky link, a missing game or a game mismatch is ignored silently
                    // here and the dialog stays open.
                    if (item1 == null || item1.f_gameId != gameId) return;
                    long roleId = StringUtils.getJsonLong(data, "roleId");
                    // The profile target is built from the sender's userId, roleId, vest and
                    // jumpType fields in data.
                    RoleInfo roleInfo = RoleInfo.fromIds(
                            StringUtils.getJsonLong(data, "userId"),
                            roleId,
                            data.optInt("vest"),
                            data.optInt("jumpType")
                    );
                    ComAvatarViewGroup.handleAvatarClick(hostContext, roleInfo);
                    dismiss();
                }
                break;
            }
            case R.id.pkg_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the coin rain that bindData may have started, so it ends when the dialog stops.
        flyController.stop();
    }
}
