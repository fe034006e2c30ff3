/*
 * Shows the area and server choices for the current game, fetched over the network. Picking one
 * opens AddRoleActivity with the chosen area id, server id and display name. onCreate resolves the
 * game id, creates both ListViews hidden and sends a GameServerNetScene. When the reply arrives,
 * the first area's servers field picks the layout: two side-by-side lists when it is non-null, or
 * a single area list styled as a card when it is null. Every row carries its AreaInfo or
 * ServerInfo as a view tag, and the click listeners read those tags back to build the Intent.
 */
package com.tencent.gamehelper.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.AreaInfo;
import com.tencent.gamehelper.entity.ServerInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.GameServerNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are shared by the network callback, the click listeners and the adapters. All
 * of them are touched only on the UI thread, since the callback posts its work there.
 */
public class RoleServerActivity extends BaseActivity {
    private ListView leftListView;
    private ListView rightListView;
    /**
     * Created in onCreate from the application context and used by both adapters to inflate rows,
     * so it must exist before any adapter draws.
     */
    private LayoutInflater inflater;

    /**
     * Passed through unchanged as the "account" extra to AddRoleActivity. A missing extra becomes
     * an empty string rather than null.
     */
    private String account;
    private int gameId;
    private AreaAdapter areaAdapter;
    private ServerAdapter serverAdapter;
    /**
     * Position in the left list whose name is drawn selected. The load result and the left click
     * listener set it, and AreaAdapter.getView compares each row against it.
     */
    private int selectedAreaIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_select_state_main);

        inflater = LayoutInflater.from(getApplicationContext());
	    account = getIntent().getStringExtra("account");
        if(account == null)
        {
            account = "";
        }
        // A positive static currentGameId wins. Otherwise the account manager's current game is
        // used, and with neither the activity closes.
        if (AccountManageActivity2.currentGameId <= 0) {
            GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
            if (currentGame != null) {
                gameId = currentGame.f_gameId;
            } else {
                finish();
			    // finish does not end onCreate, so this return is what stops views being built and
			    // a request being sent for the default game id 0.
			    return;
            }
        } else {
            gameId = AccountManageActivity2.currentGameId;
        }

        initViews();
        loadRoleServers();
		// Opens a stat event for this game, which onDestroy closes with endEvent20401.
		GameStatReporter.beginEvent20401(gameId);
    }

    private void initViews(){
        setTitle("选择角色所在区服");
        findViewById(android.support.v7.appcompat.R.id.bottom).setVisibility(View.GONE);

        leftListView = (ListView) findViewById(R.id.id_list_left);
        rightListView = (ListView) findViewById(R.id.id_list_right);

        // Both lists stay hidden until a usable reply arrives, so a failed or empty load leaves
        // nothing visible except the title.
        leftListView.setVisibility(View.GONE);
        rightListView.setVisibility(View.GONE);

        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null, so the AreaInfo that AreaAdapter stored as the row tag is
                // the only way back to the clicked area's data.
                if(view.getTag() == null || !(view.getTag() instanceof AreaInfo))
                {
                    return;
                }
                AreaInfo areaInfo = (AreaInfo)view.getTag();
                // An area whose servers list is null or empty skips the server step.
                // AddRoleActivity opens at once with server id 0 and the bare area name as display
                // name, and the highlight does not move.
                if(areaInfo.servers == null || areaInfo.servers.size() <= 0){
                    Intent intent = new Intent(RoleServerActivity.this, AddRoleActivity.class);
                    intent.putExtra("account", account);
                    intent.putExtra("KEY_AREA_ID", areaInfo.areaId);
                    intent.putExtra("KEY_SERVER_ID", 0);
                    intent.putExtra("KEY_AREASERVER_NAME", areaInfo.areaName);
                    startActivity(intent);
                    return;
                }

                // The right list gets a fresh adapter for this area's servers.
                // notifyDataSetChanged then redraws the left rows so the highlight leaves the old
                // row and lands on the clicked one.
                serverAdapter = new ServerAdapter(areaInfo.servers, areaInfo);
                rightListView.setAdapter(serverAdapter);
                selectedAreaIndex = position;
                areaAdapter.notifyDataSetChanged();
            }
        });

        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both tags must be present: ServerAdapter stores the ServerInfo as the plain tag
                // and its parent AreaInfo under the R.id.icon key.
                if(view.getTag() == null || !(view.getTag() instanceof ServerInfo)
                    || view.getTag(R.id.icon) == null || !(view.getTag(R.id.icon) instanceof AreaInfo))
                {
                    return;
                }
                ServerInfo serverInfo = (ServerInfo)view.getTag();
                AreaInfo areaInfo = (AreaInfo)view.getTag(R.id.icon);
                Intent intent = new Intent(RoleServerActivity.this, AddRoleActivity.class);
                intent.putExtra("account", account);
                intent.putExtra("KEY_AREA_ID", areaInfo.areaId);
                intent.putExtra("KEY_SERVER_ID", serverInfo.serverId);
                // Joins area and server names with one space, so area "East" with server "S1"
                // gives "East S1".
                intent.putExtra("KEY_AREASERVER_NAME", areaInfo.areaName + " " + serverInfo.serverName);
                startActivity(intent);
            }
        });
    }

    private void loadRoleServers(){
        // The callback hides this progress indicator whatever the result.
        showProgress("加载中……");
        GameServerNetScene gameServerNetScene = new GameServerNetScene(gameId);
        gameServerNetScene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int retCode, final String msg, final JSONObject data, final Object userData) {
                // runOnUiThread runs the block on the UI thread, posting it there if the listener
                // is called from another thread, so every view change below is made on the right
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Both codes must be zero. On any failure, or when the reply has no "data"
                        // array or parses to an empty list, nothing more happens and both lists
                        // stay hidden.
                        if(errCode == 0 && retCode == 0){
                            JSONArray array = data.optJSONArray("data");
                            if(array != null){
                                List<AreaInfo> list = AreaInfo.parseList(array, null);
                                if(list != null && list.size() > 0){
                                    // Only the first area is inspected. If its servers field is
                                    // non-null, even when empty, the whole reply is shown as two
                                    // levels. Later areas with null or empty servers still go
                                    // straight to AddRoleActivity through the left click handler.
                                    AreaInfo tmpAreaInfo = list.get(0);
                                    if(tmpAreaInfo != null){
                                        //包含大区和服务器两级
                                        if(tmpAreaInfo.servers != null){
                                            leftListView.setVisibility(View.VISIBLE);;
                                            areaAdapter = new AreaAdapter(list, true);
                                            leftListView.setAdapter(areaAdapter);
                                            rightListView.setVisibility(View.VISIBLE);
                                            // Reset to 0 so the highlighted area matches the
                                            // servers shown on the right.
                                            selectedAreaIndex = 0;
                                            serverAdapter = new ServerAdapter(tmpAreaInfo.servers, tmpAreaInfo);
                                            rightListView.setAdapter(serverAdapter);
                                        }
                                        //包含大区一级
                                        else {
                                            leftListView.setVisibility(View.VISIBLE);
                                            leftListView.setPadding(DisplayUtils.dipToPx(getApplicationContext(), 10), 0, 0, 0);
                                            areaAdapter = new AreaAdapter(list, false);
                                            leftListView.setAdapter(areaAdapter);
                                            rightListView.setVisibility(View.GONE);

                                            //将layout伪装成有两个listView的情况下的左侧布局
                                            leftListView.setBackgroundResource(R.drawable.addgame_shape_item_bg);
                                            // The cast assumes the list's parent is a
                                            // LinearLayout, whose layout params carry the margins
                                            // set here.
                                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)leftListView.getLayoutParams();
                                            int margin = getResources().getDimensionPixelSize(R.dimen.list_layout_margin);
                                            layoutParams.leftMargin = margin;
                                            layoutParams.rightMargin = margin;
                                            layoutParams.topMargin = margin;
                                            layoutParams.bottomMargin = margin;
                                            leftListView.setLayoutParams(layoutParams);
                                            // This later call replaces the 10dp left padding set
                                            // earlier, leaving equal left and right padding of
                                            // list_layout_margin.
                                            leftListView.setPadding(margin, 0, margin, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
        // Sends the request. The listener set above receives the result.
        SceneCenter.getInstance().send(gameServerNetScene);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the stat event that onCreate opens with beginEvent20401.
        GameStatReporter.endEvent20401();
    }

    /**
     * Lists areas in the left ListView, copying the given elements into its own ArrayList.
     * showAreaNames picks the row layout and whether the selection highlight is drawn. It is fixed
     * for the adapter's life, so every recycled convertView already has the matching layout.
     */
    private class AreaAdapter extends BaseAdapter {
        private List<AreaInfo> areas = new ArrayList<>();
        private boolean showAreaNames;

        public AreaAdapter(List<AreaInfo> areaInfos, boolean showAreaName){
            areas.clear();
            areas.addAll(areaInfos);
            showAreaNames = showAreaName;
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                if(showAreaNames){
                    convertView = inflater.inflate(R.layout.zone_state_item, null);
                }else{
                    convertView = inflater.inflate(R.layout.zone_zone_item, null);
                }
            }

            AreaInfo areaInfo = areas.get(position);
            // The tag is set on every call, not only when the row is inflated, because a recycled
            // view still carries the tag of the row it last showed.
            convertView.setTag(areaInfo);

            if(showAreaNames){
                TextView areaNameView = (TextView)convertView.findViewById(R.id.tgt_id_zone_name);
                ImageView areaStateImg = (ImageView)convertView.findViewById(R.id.tgt_id_zone_state);
                areaStateImg.setVisibility(View.GONE);
                TextView areaServerNumView = (TextView)convertView.findViewById(R.id.tgt_id_zone_num);
                areaServerNumView.setVisibility(View.GONE);

                areaNameView.setText(areaInfo.areaName);
                // Only the row at selectedAreaIndex is marked selected. Every other row is reset
                // explicitly, since a recycled view may still be in the selected state.
                if(position == selectedAreaIndex){
                    areaNameView.setSelected(true);
                }else{
                    areaNameView.setSelected(false);
                }
            }else{
                ((TextView)convertView.findViewById(R.id.tgt_id_zone_name)).setText(areaInfo.areaName);
                // Single-level rows reuse the server row layout: the state icon is made invisible,
                // the check image is removed and the arrow is shown.
                convertView.findViewById(R.id.tgt_id_zone_state).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.tgt_server_cb_check_image).setVisibility(View.GONE);
                convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Lists one area's servers in the right ListView. A new instance is built each time the area
     * changes, and parentArea rides along on every row so the click handler can send the area id
     * and name.
     */
    private class ServerAdapter extends BaseAdapter{
        private List<ServerInfo> servers = new ArrayList<>();
        private AreaInfo parentArea;

        public ServerAdapter(List<ServerInfo> serverInfos, AreaInfo areaInfo){
            servers.clear();
            servers.addAll(serverInfos);
            parentArea = areaInfo;
        }

        @Override
        public int getCount() {
            return servers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = inflater.inflate(R.layout.zone_zone_item, null);
            }

            ServerInfo serverInfo = servers.get(position);
            convertView.setTag(serverInfo);
            // Storing the area under the R.id.icon key leaves the plain tag free for the
            // ServerInfo. The right list's click handler reads both.
            convertView.setTag(R.id.icon, parentArea);

            ((TextView)convertView.findViewById(R.id.tgt_id_zone_name)).setText(serverInfo.serverName);
            convertView.findViewById(R.id.tgt_id_zone_state).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.tgt_server_cb_check_image).setVisibility(View.GONE);
            convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);

            return convertView;
        }
    }
}
