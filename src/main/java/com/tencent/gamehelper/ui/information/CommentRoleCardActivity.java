/*
 * Lists role cards for a role passed in the intent and sends the tapped card. onCreate binds the
 * list to roleCards and stops if initViews has finished the activity; otherwise it requests a
 * RoleCardScene. The reply's JSON is stored as a string and shown as one new row. A tap parses
 * that string back to JSON and passes it, with the career text shown in the tapped row, to
 * RoleCardUtils.sendRole.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.RoleCardScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.adapter.RoleCardAdapter;
import com.tencent.gamehelper.utils.RoleCardUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentRoleCardActivity extends BaseActivity {
    /**
     * Taken from the current game in initViews and passed to both the adapter and the scene.
     */
    private int gameId;
    /**
     * Read from the "roleId" extra, -1 when it is absent.
     */
    private long roleId;
    /**
     * Shared with the adapter; each entry is the raw JSON text of one scene reply.
     */
    private List<String> roleCards = new ArrayList<String>();
    private ProgressBar progressBar;
    private RoleCardAdapter roleCardAdapter;
    /**
     * Any failure in the tap handler, such as unparsable JSON, is printed and otherwise ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                String data = roleCards.get(position);
                // The career is read from the row's view; it stays empty if that view is missing
                // or is not a TextView.
                View careView = view.findViewById(R.id.tgt_myrole_tv_career);
                String strCareer = "";
                if (careView != null && careView instanceof TextView) {
                    TextView tv = (TextView) careView;
                    strCareer = tv.getText().toString();
                }
                JSONObject obj = new JSONObject(data);
                RoleCardUtils.sendRole(obj, strCareer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_role_card);
        initViews();
        // Stops here when initViews called finish, since the adapter the load needs was never
        // created.
        if (isFinishing()) {
            return;
        }
        loadRoleCard();
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        GameItem baseInfo = AccountMgr.getInstance().getCurrentGameInfo();
        // Without a current game the activity finishes, roleCardAdapter stays null and no card is
        // loaded.
        if (baseInfo != null) {
            gameId = baseInfo.f_gameId;
            roleCardAdapter = new RoleCardAdapter(getApplicationContext(), gameId, roleCards);
            listView.setAdapter(roleCardAdapter);
            listView.setOnItemClickListener(itemClickListener);
        } else {
            finish();
        }
    }

    private void loadRoleCard() {
        Intent data = getIntent();
        // The title comes from the "roleName" extra.
        setTitle(data.getStringExtra("roleName"));
        roleId = data.getLongExtra("roleId", -1L);
        // Roles that RoleManager does not hold get setBlockDescendants(true) on the adapter.
        if (!RoleManager.getInstance().containsRole(roleId)) {
            roleCardAdapter.setBlockDescendants(true);
        }
        RoleCardScene rolecardScene = new RoleCardScene(gameId, roleId, 3, false);
        rolecardScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, final JSONObject responseData, Object customData) {
                // The scene callback is moved onto the UI thread before it touches views or the
                // adapter's list.
                CommentRoleCardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress bar is hidden on every outcome. A non-zero code shows
                        // nothing more, and a success without a body shows errMsg as a toast.
                        progressBar.setVisibility(View.GONE);
                        if (errCode == 0 && errSubCode == 0) {
                            if (responseData != null) {
                                roleCards.add(responseData.toString());
                                roleCardAdapter.notifyDataSetChanged();
                            } else {
                                showToast(errMsg + "");
                            }
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(rolecardScene);
    }
}
