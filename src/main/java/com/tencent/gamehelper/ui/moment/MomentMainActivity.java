/*
 * Hosts a moments page for one user, either the lobby view or a feed chosen by source type, and
 * keeps at most one page open per user and lobby flag. The two static starters put friendUserId,
 * sourceType, scene and lobby into the intent. On first creation onCreate reads them, builds the
 * content, then broadcasts its close key so an older instance with the same key finishes. On save,
 * the fields and the fragment's report parameters go into a nested bundle; on restore they are
 * read back and the content is rebuilt from them.
 */
package com.tencent.gamehelper.ui.moment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.main.BaseContentFragment;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MomentMainActivity extends BaseActivity {
    private long friendUserId;
    private int scene;
    private int sourceType;
    private int lobby;
    private String params;
    /**
     * Reused across saves and replaced by the nested bundle on restore; it is stored under the key
     * MomentMainActivity, apart from the framework's own saved keys.
     */
    private Bundle savedState = new Bundle();
    /**
     * Weak so the activity does not keep a removed fragment alive; only createMomentFragment sets
     * it.
     */
    private WeakReference<MomentBaseFragment> fragmentRef;
    /**
     * Built as friendUserId + "_" + lobby, for example user 12345 with lobby 1 gives 12345_1, so
     * the friend page and the lobby page of the same user use different keys.
     */
    private String closeKey;
    // Closes this page when another instance with the same key is opened.
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sentCloseKey = intent.getStringExtra("KEY_CLOSEKEY");
            int senderHashCode = intent.getIntExtra("KEY_HASHCODE", 0);
            // This instance registers before it broadcasts and so hears its own request; the hash
            // code test stops it finishing itself, so only another page with the same key closes.
            if(MomentMainActivity.this.hashCode() != senderHashCode && TextUtils.equals(sentCloseKey, MomentMainActivity.this.closeKey)) {
                MomentMainActivity.this.finish();
            }
        }
    };

    /**
     * Opens the non-lobby page, whose fragment is picked by sourceType in createMomentFragment.
     */
    public static void startFriendMoment(Context context, long friendUserId, int sourceType, int scene) {
        Intent intent = new Intent(context, MomentMainActivity.class);
        intent.putExtra("friendUserId", friendUserId);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("scene", scene);
        intent.putExtra("lobby", 0);
        context.startActivity(intent);
    }

    /**
     * Same extras with lobby set to 1, which makes initContent show MomentMainFragment instead of
     * choosing a fragment by sourceType.
     */
    public static void startLobbyMoment(Context context, long friendUserId, int sourceType, int scene) {
        Intent intent = new Intent(context, MomentMainActivity.class);
        intent.putExtra("friendUserId", friendUserId);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("scene", scene);
        intent.putExtra("lobby", 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On recreation the fields and content come back through onRestoreInstanceState instead,
        // and only the receiver is registered again, with the key taken from the intent.
        if (bundle == null) {
            Intent intent = getIntent();
            // Missing extras default to 0, so a bare intent opens a non-lobby page for user 0 with
            // sourceType 0, which falls to the plain MomentBaseFragment.
            this.friendUserId = intent.getLongExtra("friendUserId", 0);
            this.scene = intent.getIntExtra("scene", 0);
            this.sourceType = intent.getIntExtra("sourceType", 0);
            this.lobby = intent.getIntExtra("lobby", 0);
            initContent();
            this.closeKey = this.friendUserId + "_" + this.lobby;
            IntentFilter intentFilter = new IntentFilter("com.tencent.gamehelper.ui.moment.MomentMainActivity");
            // The receiver is registered on the context from PushManager, the same one onDestroy
            // unregisters from; its action matches the one set on the close request below.
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).registerReceiver(this.closeReceiver, intentFilter);
            // Ask other instances with the same key to close.
            Intent closeRequest = new Intent();
            closeRequest.setAction("com.tencent.gamehelper.ui.moment.MomentMainActivity");
            closeRequest.putExtra("KEY_CLOSEKEY", this.closeKey);
            closeRequest.putExtra("KEY_HASHCODE", hashCode());
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).sendBroadcast(closeRequest);
        } else {
            // Same key format as on first creation, built from the original intent extras, so a
            // newer page for the same user still closes this one.
            this.closeKey = getIntent().getLongExtra("friendUserId", 0) + "_" + getIntent().getIntExtra("lobby", 0);
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).registerReceiver(this.closeReceiver, new IntentFilter("com.tencent.gamehelper.ui.moment.MomentMainActivity"));
        }
    }

    public void initContent() {
        setContentView(R.layout.activity_moment_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Params are built on the lobby path too, where they are not handed to the fragment.
        MomentParams momentParams = new MomentParams();
        momentParams.initFromAccount(this.friendUserId, this.scene, this.sourceType);
        // Only the non-lobby path records fragmentRef, so onSaveInstanceState saves no report
        // parameters for a lobby page.
        BaseContentFragment baseContentFragment = this.lobby == 1 ? new MomentMainFragment() : createMomentFragment(momentParams, this.params);
        // The state-loss variant does not throw if the commit lands after the activity state was
        // saved; the add may then be missing from a later restore.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, baseContentFragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering can fail if the receiver was never registered,
            // so the exception is caught and logged.
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).unregisterReceiver(this.closeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The second argument receives this.params, which is null on first creation and the saved
     * report parameters string after a restore.
     */
    private BaseContentFragment createMomentFragment(MomentParams momentParams, String userId) {
        MomentBaseFragment momentBaseFragment;
        // Source types (tabs) other than 1, 2 and 5 get a plain MomentBaseFragment without bound data.
        switch (this.sourceType) {
            case 1:
                momentBaseFragment = new MineMomentFragment();
                momentBaseFragment.bindData(momentParams, userId);
                break;
            case 2:
                momentBaseFragment = new ContactMomentFragment();
                momentBaseFragment.bindData(momentParams, userId);
                break;
            case 5:
                momentBaseFragment = new FriendMomentFragment();
                momentBaseFragment.bindData(momentParams, userId);
                break;
            default:
                momentBaseFragment = new MomentBaseFragment();
                break;
        }
        this.fragmentRef = new WeakReference<>(momentBaseFragment);
        return momentBaseFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.savedState.putLong("friendUserId", this.friendUserId);
        this.savedState.putInt("scene", this.scene);
        this.savedState.putInt("sourceType", this.sourceType);
        this.savedState.putInt("lobby", this.lobby);
        // When the fragment is already gone, a params value from an earlier save stays in
        // savedState, because the same bundle is reused.
        if (this.fragmentRef != null) {
            MomentBaseFragment momentBaseFragment = this.fragmentRef.get();
            if (momentBaseFragment != null) {
                JSONObject reportParams = momentBaseFragment.getReportParams();
                if (reportParams != null) {
                    this.savedState.putString("params", reportParams.toString());
                }
            }
        }
        bundle.putBundle("MomentMainActivity", this.savedState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            // getBundle returns null when the key is absent; the fields then keep their values and
            // the content is not rebuilt here.
            this.savedState = bundle.getBundle("MomentMainActivity");
            if (this.savedState != null) {
                this.friendUserId = this.savedState.getLong("friendUserId");
                this.scene = this.savedState.getInt("scene");
                this.sourceType = this.savedState.getInt("sourceType");
                this.lobby = this.savedState.getInt("lobby");
                this.params = this.savedState.getString("params");
                // Content is rebuilt here, after onCreate, from the restored values rather than
                // from the intent.
                initContent();
            }
        }
    }
}
