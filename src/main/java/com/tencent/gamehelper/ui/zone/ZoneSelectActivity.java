/*
 * Shows a two-pane picker for the account's current game, with zone groups on the left and their
 * servers on the right. onCreate must read the intent and bind both list views before loadZoneList
 * sends the request, because the response reads currentGame's id, zoneServerIds and both lists.
 * The reply's "data" array is parsed into AreaInfo groups, the first group's servers fill the
 * right list, and later taps on the left list swap the right list's adapter. If the first group
 * has no server list, the right pane is hidden and the left list is restyled to fill the screen.
 */
package com.tencent.gamehelper.ui.zone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.AreaInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.GameServerNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.adapter.ZoneAdapter;
import com.tencent.gamehelper.ui.adapter.ZoneStateAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区服选择
 */
public class ZoneSelectActivity extends BaseActivity {

	protected ZoneStateAdapter groupAdapter;

	protected ZoneAdapter serverAdapter;

	private ListView leftListView;//左侧大区列表

	private ListView rightListView;//右侧服务器列表

	//这个参数表示左边的listview中哪一个项目是被选中的
	private int selectedIndex = 0;

	private GameItem currentGame;

	/**
	 * Ids passed in by the launching screen under "zone_server_ids". They are handed to
	 * AreaInfo.parseList along with the server reply, and stay null when the extra is absent.
	 */
	private int[] zoneServerIds;

	private int gameId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_select_state_main);
		readIntent();
		initViews();
		loadZoneList();
	}

	private void readIntent(){
		Intent intent = getIntent();
		currentGame = AccountMgr.getInstance().getCurrentGameInfo();
		if(intent != null && intent.hasExtra("zone_server_ids")){
			zoneServerIds = intent.getIntArrayExtra("zone_server_ids");
			// Defaults to -1 when the extra is missing; the request below is keyed on
			// currentGame's id instead.
			gameId = intent.getIntExtra("game_ID", -1);
		}
	}

	private void initViews(){
		setTitle("查看区服状态");
		leftListView = (ListView) findViewById(R.id.id_list_left);
		rightListView = (ListView) findViewById(R.id.id_list_right);
		leftListView.setOnItemClickListener(groupClickListener);
	}

	/**
	 * 如果右边的服务器数据为空，那么左边的列表也要像右边的列表一样正常的并且要全屏显示
	 */
	private void applyLeftListStyle(){
		leftListView.setBackgroundResource(R.drawable.addgame_shape_item_bg);
		// The cast needs the left list to sit in a LinearLayout. The same dimension is used for
		// all four margins and for the side padding.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftListView.getLayoutParams();
		int margin = getResources().getDimensionPixelSize(R.dimen.list_layout_margin);
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.topMargin = margin;
		params.bottomMargin = margin;
		leftListView.setLayoutParams(params);
		leftListView.setPadding(margin, 0, margin, 0);
		if(rightListView != null){
			rightListView.setVisibility(View.GONE);
		}
	}

	private AdapterView.OnItemClickListener groupClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(groupAdapter != null)
			{
				AreaInfo info = groupAdapter.getGroup(position);
				// A group without a server list is ignored, so the highlighted group and the right
				// list stay as they were.
				if(info != null && info.servers != null)
				{
					selectedIndex = position;
					groupAdapter.setSelectedPosition(selectedIndex);
					// A new adapter is built on each tap rather than the old one being updated.
					serverAdapter = new ZoneAdapter(ZoneSelectActivity.this, info.servers);
					rightListView.setAdapter(serverAdapter);
				}
			}
		}
	};

	/**
	 * 获取区服大区列表
	 */
	private void loadZoneList() {
		showProgress("加载中……");
		GameServerNetScene scene = new GameServerNetScene(currentGame.f_gameId);
		scene.setListener(new OnNetEndListener() {
			@Override
			public void onNetEnd(final int errCode, final int retCode, String errMsg, final JSONObject root, final Object userData) {
				// The listener may be called off the main thread, so all view work is posted to
				// the UI thread.
				ZoneSelectActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						hideProgress();
						// On any network or server error the progress dialog is dismissed and both
						// lists stay empty.
						if (errCode == 0 && retCode == 0) {
							JSONArray jsonArray = root.optJSONArray("data");
							if(jsonArray != null){
								List<AreaInfo> list = AreaInfo.parseList(jsonArray, zoneServerIds);
								if(list != null && !list.isEmpty()){
									groupAdapter = new ZoneStateAdapter(ZoneSelectActivity.this, list);
									leftListView.setAdapter(groupAdapter);
									leftListView.setSelection(0);
									// The parsed list is non-empty here, so index 0 is always
									// present.
									AreaInfo info = list.get(0);
									if(info != null){
										selectedIndex = 0;
										if(info.servers != null){
											serverAdapter = new ZoneAdapter(ZoneSelectActivity.this, info.servers);
											rightListView.setAdapter(serverAdapter);
										}else{
											//这种状态说明该列表只有左边有数据，这样就不应该再显示右边的列表，并且左列表要显示得像右边的列表一样正常点
											applyLeftListStyle();
										}
									}
								}
							}
						}
					}
				});
			}
		});
		SceneCenter.getInstance().send(scene);
	}

}
