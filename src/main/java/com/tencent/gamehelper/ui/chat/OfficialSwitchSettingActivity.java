/*
 * Lists the per-type message switches of one official account and sends each switch change to the
 * server. onCreate sends a settings request, binds ON_STG_OFFICIAL_MOD, then builds the rows at
 * once from the stored settings JSON. When the event fires, all rows are removed and rebuilt from
 * storage, so the stored data shows first and is replaced after an update. The binding is released
 * in onDestroy.
 */
package com.tencent.gamehelper.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.netscene.OfficialAccountSettingScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetOffAccountScene;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialSwitchSettingActivity extends BaseActivity implements EventListener {

    private String userId = null;
    private int accountId = -1;

    private LinearLayout switchContainer = null;

    /**
     * Holds the event binding made in onCreate; unbindAll in onDestroy releases it.
     */
    private EventBinder eventCenter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_msg_switch);
        setContentView(R.layout.activity_official_switch_setting);

        switchContainer = (LinearLayout) findViewById(R.id.ll_container);

        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        userId = account == null ? "" : account.userId;
        accountId = getIntent().getIntExtra("accountId", -1);

        // The request is sent before the event is bound and before the first load; the stored rows
        // appear right away rather than waiting for a reply.
        OfficialAccountSettingScene scene = new OfficialAccountSettingScene(userId, accountId);
        SceneCenter.getInstance().send(scene);

        eventCenter = new EventBinder();
        eventCenter.bind(EventId.ON_STG_OFFICIAL_MOD, this);

        loadSwitches();
    }

    private void loadSwitches() {
        // Only the first row's f_settings is read, as a JSON array of objects with "type", "name"
        // and "notify". For example, [{"type":"a","name":"News","notify":1}] gives one checked row
        // labelled News. A parse failure stops adding rows at that point and keeps those already
        // added.
        List<OfficialAccountsItem> dataList = OfficialAccountsStorage.getInstance().getSelectItemList("f_accountId = ?",new String[]{accountId+""});
        if (dataList != null && dataList.size() > 0) {
            OfficialAccountsItem item = dataList.get(0);
            try {
                JSONArray array = new JSONArray(item.f_settings);
                for (int i=0; i<array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    addSwitchItem(object.optString("type"), object.optString("name"), object.optInt("notify"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The checkbox starts checked only when isOn is exactly 1; optInt gives 0 when "notify" is
     * missing, so such a row starts off.
     */
    private void addSwitchItem(final String type, String desc, int isOn) {
        View view = getLayoutInflater().inflate(R.layout.official_switch_item, null);
        TextView typeView = (TextView) view.findViewById(R.id.item_switch_name);
        typeView.setText(desc);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_switch);
        checkBox.setChecked(isOn == 1);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled, so this is the new state. It is sent with the
                // row's type. Nothing is stored locally and the box is not reverted here if the
                // request fails.
                final int isOn;
                if (checkBox.isChecked()) {
                    isOn = 1;
                } else {
                    isOn = 0;
                }

                SetOffAccountScene scene = new SetOffAccountScene(userId, accountId, type, isOn);
                SceneCenter.getInstance().send(scene);
            }
        });
        // Each row is 45 dp tall, with a 1 dp bottom margin that separates it from the next.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(this, 45));
        params.bottomMargin = DisplayUtils.dipToPx(this, 1);
        switchContainer.addView(view, params);
    }

    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_STG_OFFICIAL_MOD:
                // Skipped while the page is finishing. The rebuild goes through runOnUiThread, so
                // view changes happen on the UI thread whatever thread delivers the event.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first keeps the reload from adding a second copy of each
                            // row.
                            switchContainer.removeAllViews();
                            loadSwitches();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding stops events from reaching this activity after it is destroyed.
        eventCenter.unbindAll();
    }
}
