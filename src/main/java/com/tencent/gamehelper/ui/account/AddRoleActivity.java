/*
 * Shows the roles of one account on one area and server and lets the user tap a row to toggle
 * whether each role is added. onCreate works out the game id and reads the account, area, server
 * and display name from the intent extras. It then builds the list before starting the
 * AreaRolesScene load, whose result fills the shared roles list that RoleAdapter draws. A tap
 * reads the row's Role from the view tag and sends NetSceneRemoveCommonRole with flag 1 to add or
 * 0 to remove; on success it flips f_main and redraws the list. Every network callback posts its
 * UI work with runOnUiThread.
 */
package com.tencent.gamehelper.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AreaRolesScene;
import com.tencent.gamehelper.netscene.NetSceneRemoveCommonRole;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddRoleActivity extends BaseActivity {
	private int gameId;
	private String account;
	private String areaServerName;
	private int areaId;
	private int serverId;
	private ListView listView;
	private LayoutInflater inflater;
	private RoleAdapter adapter;
	/**
	 * Shared between loadRoles, which appends to it, and RoleAdapter, which reads it; the click
	 * handler mutates these same Role instances through the view tags.
	 */
	private List<Role> roles = new ArrayList<Role>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addrole);
		
		// A positive static currentGameId from AccountManageActivity2 wins; otherwise the current
		// game is used, and with no current game the screen closes before any view or request is
		// set up.
		if (AccountManageActivity2.currentGameId <= 0) {
			// 未指定游戏时使用当前游戏
			GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
			if (item == null) {
				finish();
				return;
			}
			gameId = item.f_gameId;
		} else {
			gameId = AccountManageActivity2.currentGameId;
		}
		inflater = LayoutInflater.from(this);
		
		// Missing area or server extras default to -1 and are passed on unchanged to every request
		// this screen sends.
		account = getIntent().getStringExtra("account");
		areaId = getIntent().getIntExtra("KEY_AREA_ID", -1);
		serverId = getIntent().getIntExtra("KEY_SERVER_ID", -1);
		areaServerName = getIntent().getStringExtra("KEY_AREASERVER_NAME");
		// The adapter must exist before loadRoles runs, because the load callback calls
		// adapter.notifyDataSetChanged.
		setupListView();
		loadRoles();
	}
	
	private void setupListView() {
		setTitle("添加角色");
		listView = (ListView)findViewById(R.id.listview);
		adapter = new RoleAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the Role that RoleAdapter.getView last bound to this row, so it stays
				// correct for recycled views.
				if (view.getTag() != null && view.getTag() instanceof Role) {
					final Role role = (Role)view.getTag();
					// An added role (f_main true) is sent with flag 0; on success f_main becomes
					// false and the row's icon switches back to the unchecked drawable.
					if (role.f_main) {
						showProgress("删除角色...");
						GameStatReporter.reportEvent20411();
						NetSceneRemoveCommonRole scene = new NetSceneRemoveCommonRole(
								gameId, role.f_roleId, account, role.f_roleName, 0, areaId, serverId, role.f_stringLevel);
						scene.setListener(new OnNetEndListener() {

							@Override
							public void onNetEnd(final int errCode,
									final int subCode, final String errMsg, final JSONObject data,
									Object userData) {
								
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										hideProgress();
										if (errCode == 0 && subCode == 0) {
											role.f_main = false;
											GameStatReporter.reportEvent20413();
											adapter.notifyDataSetChanged();
										} else {
											showToast(errMsg);
											GameStatReporter.reportEvent20412(errCode,
													subCode, errMsg, data);
										}
									}
								});
							}
						});
						SceneCenter.getInstance().send(scene);
					} else {
						// A role that is not yet added is sent with flag 1, the reverse of the
						// branch above; on success f_main becomes true.
						showProgress("添加角色...");
						GameStatReporter.reportEvent20405(gameId);
						NetSceneRemoveCommonRole scene = new NetSceneRemoveCommonRole(
								gameId, role.f_roleId, account, role.f_roleName, 1, areaId, serverId, role.f_stringLevel);
						scene.setListener(new OnNetEndListener() {

							@Override
							public void onNetEnd(final int errCode,
									final int subCode, final String errMsg, final JSONObject data,
									Object userData) {
								
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										hideProgress();
										if (errCode == 0 && subCode == 0) {
											role.f_main = true;
											GameStatReporter.reportEvent20407(gameId);
											adapter.notifyDataSetChanged();
										} else {
											showToast(errMsg);
											GameStatReporter.reportEvent20406(errCode,
													subCode, errMsg, data,
													gameId);
										}
									}
								});
							}
						});
						SceneCenter.getInstance().send(scene);
					}
				}
			}
			
		});
	}
	
	/**
	 * Requests the roles for this account, area and server; results are appended to roles without
	 * clearing it first.
	 */
	private void loadRoles() {
		showProgress("加载中...");
		AreaRolesScene scene = new AreaRolesScene(gameId, account, areaId, serverId);
		scene.setListener(new OnNetEndListener() {

			@Override
			public void onNetEnd(final int errCode, final int subCode, String errMsg,
					final JSONObject data, Object userData) {
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideProgress();
						if (errCode == 0 && subCode == 0) {
							
							// A reply with no "data" array leaves the list and the empty view
							// untouched, although the progress has already been hidden.
							JSONArray _data = data.optJSONArray("data");
							if (_data != null) {
								for (int i = 0; i<_data.length(); ++i) {
									JSONObject item = _data.optJSONObject(i);
									if (item != null) {
										// getString and getInt throw when roleName or add is
										// missing or of the wrong type, and that entry is then
										// skipped silently; optString makes level optional, giving
										// an empty string when it is absent.
										try {
											Role role = new Role();
											role.f_roleId = StringUtils.getJsonLong(item, "roleId");
											role.f_roleName = item.getString("roleName");
											role.f_stringLevel = item.optString("level");
											role.f_main = item.getInt("add") == 1;
											// A role that the server marks as added (add == 1) but
											// that RoleManager does not know is sent again as an
											// add request with no listener, so its result is never
											// observed; the role is listed either way.
											if (role.f_main && RoleManager.getInstance().getRoleByRoleId(role.f_roleId) == null) {
												NetSceneRemoveCommonRole scene = new NetSceneRemoveCommonRole(
														gameId, role.f_roleId, account, role.f_roleName, 
														1, areaId, serverId, role.f_stringLevel);
												SceneCenter.getInstance().send(scene);
											}
											roles.add(role);
										} catch (Exception e) {}
									}
								}
								
								// The empty view is attached to the list's parent and hidden;
								// setEmptyView then lets the ListView show it only while getCount
								// is 0, so an empty reply displays role_empty_view.
								View emptyView = inflater.inflate(R.layout.role_empty_view, null);
								ViewGroup parent = (ViewGroup)listView.getParent();
								parent.addView(emptyView);
								emptyView.setVisibility(View.GONE);
								listView.setEmptyView(emptyView);
								adapter.notifyDataSetChanged();
							}
							
						} else {
							// On failure the same empty view is used with an error text instead,
							// and because roles stays empty, that view becomes visible.
							View emptyView = inflater.inflate(R.layout.role_empty_view, null);
							ViewGroup parent = (ViewGroup)listView.getParent();
							parent.addView(emptyView);
							emptyView.setVisibility(View.GONE);
							TextView tv = (TextView)emptyView.findViewById(R.id.emptytext);
							tv.setText("获取角色信息失败，请稍后重试");
							listView.setEmptyView(emptyView);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		SceneCenter.getInstance().send(scene);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * getItem and getItemId return placeholders, so the click handler reads each row's Role from
	 * the view tag rather than from the adapter.
	 */
	private class RoleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return roles.size();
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.addrole_item, null);
			}
			
			Role role = roles.get(position);
			TextView title = (TextView)convertView.findViewById(R.id.title);
			TextView area = (TextView)convertView.findViewById(R.id.area);
			ImageView opera = (ImageView)convertView.findViewById(R.id.opera);
			title.setText(role.f_roleName);
			area.setText(areaServerName);
			// The icon reflects f_main, which the click callbacks change just before calling
			// notifyDataSetChanged.
			if (role.f_main) {
				opera.setImageResource(R.drawable.verify_right_label);
			} else {
				opera.setImageResource(R.drawable.addgame_img_check_nor);
			}
			
			convertView.setTag(role);
			return convertView;
		}
	}
}
