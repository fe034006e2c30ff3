/*
 * Shows the current user's pkg summary: name and avatar, counts and amounts received and sent, and
 * a two-page ViewPager of received and sent record fragments. onCreate runs setupViews and then
 * applyIntent, and the order matters because applyIntent uses views that setupViews injects.
 * applyIntent reads the current role, builds the pager, fills the profile header, sends one
 * GetMyMoneyInfoNetScene request and picks the starting tab. recordListener receives that response
 * and posts the view updates to the UI thread. A local "ACTION_PKG_RESEND_SUCCESS" broadcast
 * closes the screen; setupViews registers that receiver and onDestroy unregisters it.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.GetMyMoneyInfoNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewInjector;

import org.json.JSONObject;

@SuppressLint({"UseSparseArrays"})
public class PkgRecordActivity extends BaseActivity implements View.OnClickListener {
    // The @InjectView fields stay null until ViewInjector.inject() runs in setupViews, so any code
    // touching them must come after that call.
    @InjectView(R.id.vp_pkg_record)
    private ViewPager mPager;

    // Holds the received total as the number followed by the current game's currency name;
    // m_recivedCount holds the count formatted through a string resource.
    @InjectView(R.id.tv_pkg_receive_money)
    private TextView m_recivedVx;

    @InjectView(R.id.tv_pkg_received_amount)
    private TextView m_recivedCount;

    @InjectView(R.id.tv_pkg_sent_money)
    private TextView m_sentVx;

    @InjectView(R.id.tv_pkg_sent_amount)
    private TextView m_sentCount;

    @InjectView(R.id.tv_pkg_name)
    private TextView mName;

    @InjectView(R.id.iv_pkg_avatar)
    private ImageView mIcon;

    // The two radio buttons act as tab headers: a click moves the pager in onClick, and a swipe
    // checks them again in onPageSelected.
    @InjectView(R.id.rb_pkg_received)
    private RadioButton tvRecived;

    @InjectView(R.id.rb_pkg_given)
    private RadioButton tvSent;

    private RecordPagerAdapter pageAdapter;
    // Set in applyIntent from AccountMgr; while it is null, no summary request is sent and no stat
    // report is made.
    private Role m_Role;
    // Any broadcast that matches the resend filter closes this activity, whatever the intent
    // carries.
    private PkgResendReceiver resendReceiver = new PkgResendReceiver() {
        @Override
        public void onResend(Intent intent) {
            finish();
        }
    };

    private OnNetEndListener recordListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject jsonObject, Object userData) {
            PkgRecordActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int receiverdCount = 0;
                    long receivedVx = 0;
                    int sentCount = 0;
                    long sentVx = 0;
                    // On a failed request only the message is shown, and the four text views keep
                    // whatever they showed before.
                    if ((errCode != 0) || (errType != 0)) {
                        PkgRecordActivity.this.showToast("" + errMsg);
                        return;
                    }

                    if (jsonObject == null) {
                        return;
                    }

                    // A missing "data" object leaves all four values at zero, so the views show 0
                    // rather than keeping old text. For example, receiveAmount 150 with receiveNum
                    // 3 gives "150" plus the currency name, and the count 3 is passed into
                    // pkg_received.
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        receiverdCount = data.optInt("receiveNum");
                        receivedVx = StringUtils.getJsonLong(data, "receiveAmount");
                        sentCount = data.optInt("sendNum");
                        sentVx = StringUtils.getJsonLong(data, "sendAmount");
                    }

                    // The currency comes from the game that is current when the response arrives,
                    // not from m_Role, which the request used.
                    String cy = PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
                    PkgRecordActivity.this.m_recivedCount.setText(getString(R.string.pkg_received, receiverdCount));
                    PkgRecordActivity.this.m_recivedVx.setText(receivedVx + cy);

                    PkgRecordActivity.this.m_sentCount.setText(getString(R.string.pkg_given, sentCount));
                    PkgRecordActivity.this.m_sentVx.setText(sentVx + cy);
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_records);
        setupViews();
        applyIntent(getIntent());
        if (m_Role != null) {
            GameStatReporter.reportRecordPageShown(m_Role.f_gameId, m_Role.f_roleId);
        }
    }


    // Sets the custom action bar layout before looking up the title, pick action, sub title and
    // back views, injects the fields and wires the click handlers. It also registers the resend
    // receiver.
    private void setupViews() {
        getSupportActionBar().setCustomView(R.layout.pkg_action_bar_layout);

        ViewInjector.from(this).inject();
        tvSent.setOnClickListener(this);
        tvRecived.setOnClickListener(this);

        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(PkgUtils.getRecordTitle());

        TextView rightFunction = (TextView) findViewById(R.id.pkg_function);
        rightFunction.setVisibility(View.VISIBLE);
        rightFunction.setText(R.string.pkg_pick);
        rightFunction.setOnClickListener(this);

        View subTitle = this.findViewById(R.id.pkg_sub_title);
        subTitle.setVisibility(View.VISIBLE);

        View back = findViewById(R.id.back);
        back.setOnClickListener(this);

        // Registering through LocalBroadcastManager means only broadcasts sent inside this app's
        // process with this action reach resendReceiver.
        IntentFilter resendFilter = new IntentFilter("ACTION_PKG_RESEND_SUCCESS");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(resendReceiver, resendFilter);
    }

    // Each call replaces the pager adapter, reloads the profile header, requests fresh totals and
    // selects a tab from the given intent.
    private void applyIntent(Intent intent) {
        m_Role = AccountMgr.getInstance().getCurrentRole();
        pageAdapter = new RecordPagerAdapter(getSupportFragmentManager());

        mPager.setAdapter(pageAdapter);
        mPager.setOnPageChangeListener(pageChangeListener);

        // Nickname and avatar fall back separately. With no platform account both come from
        // GlobalPreferences. Otherwise the AppContact found by the parsed userId is used, and each
        // field falls back to the preferences when the contact is missing or that field is empty.
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (platformAccountInfo == null) {
            mName.setText(GlobalPreferences.getInstance().getString("nickname"));
            ImageLoader.getInstance().displayImage(GlobalPreferences.getInstance().getString("avatar"), mIcon);
        } else {
            AppContact appContact = AppContactManager.getInstance().getAppContact(
                    StringUtils.parseLong(platformAccountInfo.userId));
            if (appContact != null && !TextUtils.isEmpty(appContact.f_nickname)) {
                mName.setText(appContact.f_nickname);
            } else {
                mName.setText(GlobalPreferences.getInstance().getString("nickname"));
            }
            if (appContact != null && !TextUtils.isEmpty(appContact.f_avatar)) {
                ImageLoader.getInstance().displayImage(appContact.f_avatar, mIcon);
            } else {
                ImageLoader.getInstance().displayImage(GlobalPreferences.getInstance().getString("avatar"), mIcon);
            }
        }

        // The request is asynchronous, so the tab below is set before any totals arrive.
        requestRecords();

        // type 2 opens the "sent" tab
        int tab = intent.getIntExtra("PKG_RECORD_TYPE", -1);
        // Any other value, including the -1 default for a missing extra, opens the received page
        // at index 0.
        if (tab == 2) {
            mPager.setCurrentItem(1);
        } else {
            mPager.setCurrentItem(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_pkg_received:
                mPager.setCurrentItem(0);
                break;
            case R.id.rb_pkg_given:
                mPager.setCurrentItem(1);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.pkg_function:
                openPickPage();
                // Reports only when there is a current role, as requestRecords does.
                if (m_Role != null) {
                    GameStatReporter.reportPickClicked(m_Role.f_gameId, m_Role.f_roleId);
                }
                break;
            default:
                break;
        }
    }

    // Starts PkgPickActivity with no extras; the sent fragment's withdraw link opens the same
    // screen.
    public void openPickPage() {
        Intent intent = new Intent(PkgRecordActivity.this, PkgPickActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setupViews();
        applyIntent(intent);
    }

    // Asks for the totals of m_Role's game; recordListener handles the reply.
    private void requestRecords() {
        if ((m_Role != null)) {
            GetMyMoneyInfoNetScene myMoneyInfo = new GetMyMoneyInfoNetScene(m_Role.f_gameId);
            myMoneyInfo.setListener(recordListener);
            SceneCenter.getInstance().send(myMoneyInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(resendReceiver);
    }

    //切换Pager的回调
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                tvRecived.setChecked(true);
            } else if (position == 1) {
                tvSent.setChecked(true);
            }
        }
    };


    // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for that
    // position yet. Position 0 gives the received list and position 1 the sent list.
    private class RecordPagerAdapter extends FragmentPagerAdapter {

        public RecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            if (position == 0) {
                fragment = new PkgReceivedRecordFrament();
            } else if (position == 1) {
                fragment = new PkgSentRecordFrament();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the 0 and 1 indices used by onClick, applyIntent and onPageSelected.
            return 2;
        }
    }
}
