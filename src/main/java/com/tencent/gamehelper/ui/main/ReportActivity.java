package com.tencent.gamehelper.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.ReportScene;
import com.tencent.gamehelper.netscene.SceneCenter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Report screen: lists the reasons WelcomeActivity stored under REPORT_REASON ("a_b_") and sends
 * the tapped one (its 1-based position) as a ReportScene for the reported user.
 */
public class ReportActivity extends BaseActivity {
    private static final String KEY_USER_ID = "report_user_id";
    private static final String KEY_TYPE = "report_type";
    private static final String KEY_BIZ = "report_biz_key";

    private String userId;
    private int type;
    private String bizKey;

    public static void start(Context context, String userId, int type, String bizKey) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(KEY_USER_ID, userId);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_BIZ, bizKey);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static List<String> parseReasons(String stored) {
        List<String> reasons = new ArrayList<String>();
        if (stored != null) {
            for (String reason : stored.split("_")) {
                if (!TextUtils.isEmpty(reason)) {
                    reasons.add(reason);
                }
            }
        }
        return reasons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setTitle("举报");
        userId = getIntent().getStringExtra(KEY_USER_ID);
        type = getIntent().getIntExtra(KEY_TYPE, 0);
        bizKey = getIntent().getStringExtra(KEY_BIZ);
        List<String> reasons = parseReasons(GlobalPreferences.getInstance().getString("REPORT_REASON"));
        ListView list = (ListView) findViewById(R.id.report_reason_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, reasons));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                send(position + 1);
            }
        });
    }

    private void send(int reason) {
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        ReportScene scene = new ReportScene(userId, type, reason, bizKey == null ? "" : bizKey,
                game == null ? 0 : game.f_gameId);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int sceneId, int errCode, String errMsg, JSONObject data, Object userData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sceneId == 0 && errCode == 0) {
                            showToast("举报成功");
                            finish();
                        } else {
                            showToast(errMsg + "");
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }
}
