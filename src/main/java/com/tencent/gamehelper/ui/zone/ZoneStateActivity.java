/*
 * Lets the user turn server-maintenance push reminders on or off for one game and lists the
 * servers they watch. readIntent chooses the game and broadcasts it. Every onResume then calls
 * loadState, which fetches the push flag, the bar visibility code and the server list and rebuilds
 * the views, so returning from ZoneSelectActivity refreshes the list. Tapping the toggle image
 * sends the inverse of pushEnabled and flips the flag only when the server confirms. The add
 * button forwards zoneServerIds and gameId to ZoneSelectActivity. A stat event is opened in
 * onCreate when an eventId is passed and closed in onDestroy.
 */
package com.tencent.gamehelper.ui.zone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ServerEntry;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.OptPushScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.UpdateOptPushStateScene;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.adapter.ZoneServerAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区服状态提醒。
 */
public class ZoneStateActivity extends BaseActivity {

	private ListView zoneListView;

	private ZoneServerAdapter zoneAdapter;

	private List<ServerEntry> zoneServers;

	private ImageView toggleView;

	/**
	 * Mirrors the server's "optPush" value. togglePush reads it to build the request and inverts
	 * it on success.
	 */
	private boolean pushEnabled;

	/**
	 * The server's "showStatus" value: 0 hides the state bar, 1 shows it, and any other value
	 * leaves the bar as it was.
	 */
	private int showStatus;

	private GameItem currentGame;

	private ViewStub emptyViewStub;

	private View stateBar;

	/**
	 * Guards showEmptyView so the ViewStub is inflated only once; inflating a stub a second time
	 * throws because it has already been replaced in its parent.
	 */
	private boolean firstLoad = true;

	private int gameId;

	/**
	 * Rebuilt by each successful loadState, sized to the returned server count or empty when there
	 * are none.
	 */
	private int[] zoneServerIds;

	private int eventId;

	private int modId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_state_main);
		readIntent();
		initViews();

		if(eventId != 0){
			// Paired with endDynamicEvent in onDestroy. The same eventId, modId and gameId feed
			// the toggle result reports.
			GameStatReporter.beginDynamicEvent(eventId, modId, gameId);
		}
	}

	@Override
	protected void onResume()
	{
		// Running here rather than in onCreate reloads the state each time the screen returns to
		// the front.
		loadState();
		super.onResume();
	}

	private void readIntent(){
		Intent intent = getIntent();
		currentGame = AccountMgr.getInstance().getCurrentGameInfo();
		if(intent != null){
			if(intent.hasExtra("key_pendingintent_activity_gameid")){
				gameId = intent.getIntExtra("key_pendingintent_activity_gameid", 0);
				List<GameItem> games = GameStorage.getInstance().getAllItem();
				// The loop has no break, so if several stored games share the id the last one
				// wins. With no match, currentGame stays the account's current game.
				for(final GameItem game : games){
					if(game.f_gameId == gameId){
						currentGame = game;
					}
				}
			}else{
				gameId = intent.getIntExtra("game_ID", 0);
			}

			eventId = intent.getIntExtra("eventId", 0);
			modId = intent.getIntExtra("modId", 0);
		}
		//当前游戏信息不为空时，发送更改当前游戏的广播
		if(currentGame != null){
			// Sent whenever a game is known, including when it came from the account rather than
			// from the intent.
			Intent changeGameIntent = new Intent("change_game_broadcast_action");
			changeGameIntent.putExtra("key_change_current_game", currentGame.f_gameId);
			sendBroadcast(changeGameIntent);
		}
	}

	private void initViews(){
		setTitle("区服维护提醒");

		toggleView = (ImageView) findViewById(R.id.tv_server_state);
		View addZoneState = findViewById(R.id.tgt_id_add_zone_state);
		zoneListView = (ListView) findViewById(R.id.id_list_left);
		toggleView.setOnClickListener(clickListener);
		addZoneState.setOnClickListener(clickListener);
		emptyViewStub = (ViewStub) findViewById(R.id.empty_view);
		stateBar = findViewById(R.id.zone_state_bar);
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tv_server_state:
					togglePush(!pushEnabled);
					break;
				case R.id.tgt_id_add_zone_state:
					// Reuses this activity's own Intent object, so extras such as eventId, modId
					// and the pending-intent game id travel along to ZoneSelectActivity.
					Intent intent = getIntent();
					if(intent != null){
						intent.setClass(ZoneStateActivity.this, ZoneSelectActivity.class);
						intent.putExtra("zone_server_ids", zoneServerIds);
						intent.putExtra("game_ID", gameId);
						startActivity(intent);
					}
					break;
				default:
					break;
			}
		}
	};

	private void refreshViews(){
		if(pushEnabled){
			toggleView.setImageResource(R.drawable.toggle_on);
		}else{
			toggleView.setImageResource(R.drawable.toggle_off);
		}
		zoneAdapter = new ZoneServerAdapter(ZoneStateActivity.this, zoneServers, showStatus);
		zoneListView.setAdapter(zoneAdapter);
		if(showStatus == 0){
			//关闭状态
			stateBar.setVisibility(View.GONE);
		}else if(showStatus == 1){
			//打开状态
			stateBar.setVisibility(View.VISIBLE);
		}
	}

	private void togglePush(Boolean enabled) {
		showProgress("加载中……");
		UpdateOptPushStateScene scene = new UpdateOptPushStateScene(currentGame.f_gameId+"", enabled);
		scene.setListener(new OnNetEndListener() {
			@Override
			public void onNetEnd(final int errCode, final int retCode, final String errMsg, final JSONObject root, Object userData) {
				ZoneStateActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						hideProgress();
						if (errCode == 0 && retCode == 0) {
							// Inverting the flag instead of storing the argument works because the
							// request carried !pushEnabled. Example: with eventId 100, switching
							// on reports 112 and switching off reports 111.
							pushEnabled = !pushEnabled;
							if(pushEnabled){
								toggleView.setImageResource(R.drawable.toggle_on);
								GameStatReporter.reportDynamicResult(errCode, retCode, errMsg, root, 12 + eventId, modId, gameId);
							}else{
								toggleView.setImageResource(R.drawable.toggle_off);
								GameStatReporter.reportDynamicResult(errCode, retCode, errMsg, root, 11 + eventId, modId, gameId);
							}
						}
					}
				});
			}
		});
		SceneCenter.getInstance().send(scene);
	}

	private void loadState() {
		showProgress("加载中……");
		OptPushScene scene = new OptPushScene(currentGame.f_gameId+"");
		scene.setListener(new OnNetEndListener() {
			@Override
			public void onNetEnd(final int errCode, final int retCode, final String errMsg, final JSONObject root, Object userData) {
				ZoneStateActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						hideProgress();
						if (errCode == 0 && retCode == 0) {
							JSONObject data = root.optJSONObject("data");
							if(data != null){
								pushEnabled = data.optBoolean("optPush", false);
								showStatus = data.optInt("showStatus");
								JSONArray jsonArray = data.optJSONArray("servers");
								// An array that prints as "[]" is treated the same as a missing
								// one.
								if(jsonArray != null && !jsonArray.toString().equals("[]")){
									zoneServerIds = new int[jsonArray.length()];
									//只有当有添加的服务器的时候才获取服务器的状态
									zoneServers = ServerEntry.parseList(jsonArray, zoneServerIds);
								}else{
									zoneServerIds = new int[0];
									// The old list is cleared in place, so refreshViews builds its
									// adapter over an empty list.
									if(zoneServers != null && !zoneServers.isEmpty()){
										zoneServers.clear();
									}
								}
								refreshViews();
							}else{
								// A reply without "data" leaves the toggle and the list untouched.
								zoneServerIds = new int[0];
							}
						}
						// Runs after the first reply whether it succeeded or failed, so the empty
						// view is attached even on error.
						if(firstLoad){
							firstLoad = false;
							showEmptyView();
						}
					}
				});
			}
		});
		SceneCenter.getInstance().send(scene);
	}

	private void showEmptyView(){
		if(emptyViewStub != null){
			View view = emptyViewStub.inflate();
			TextView addBtn = (TextView) view.findViewById(R.id.account_manage_btn);
			addBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(ZoneStateActivity.this, AccountManageActivity2.class);
					startActivity(intent);
				}
			});
			zoneListView.setEmptyView(view);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Called unconditionally, including when eventId is 0 and no event was begun.
		GameStatReporter.endDynamicEvent(eventId);
		super.onDestroy();
	}

}
