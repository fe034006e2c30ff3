/*
 * Shows the role cards of one user in one game, with a RoleCardPresenter holding one JSON string
 * per card. newInstance fills the fields through readArguments. onCreateView creates the presenter
 * and calls onContentRefresh, which sets up the views, shows blank placeholder rows and loads
 * every role once the page is visible. setUserVisibleHint starts the same load when the page
 * becomes visible later, and dataRequested keeps the load to a single run. setVisible draws cached
 * cards first, and updateAdapter pushes the presenter's list to the adapter on the UI thread.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.account.RoleCardAdapter;
import com.tencent.gamehelper.ui.account.RoleSelectCallback;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.rolecard.JsonCallback;
import com.tencent.gamehelper.utils.RoleCardUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleCardListFragment extends BaseContentFragment implements RoleSelectCallback{
    private ProgressBar progressBar;
    private ListView listView;
    private RoleCardPresenter presenter;
    private RoleCardAdapter adapter;
    private List<Long> roleIds;
    private String userId;
    private int gameId;
 	private boolean shouldCache;

    private boolean isMyself;

 	private boolean dataRequested;
 	private boolean viewCreated;
 	private boolean checked;
 	
    private List<String> dataList;
    private View rootView;

    /**
     * Packs the values into a Bundle and reads it straight back with readArguments, without
     * calling setArguments. The values therefore live only in the fields. A null roleIds leaves
     * out the key, so roleIds stays empty.
     */
    public static RoleCardListFragment newInstance(String userId, int gameId, List<Long> roleIds, boolean shouldCache, JsonCallback callback, boolean isMyself) {
        RoleCardListFragment roleCardFragment = new RoleCardListFragment();
        roleCardFragment.setRoleCallback(callback);
        Bundle bundle = new Bundle();
        bundle.putInt("game_id", gameId);
        bundle.putString("user_id", userId);
        bundle.putBoolean("is_myself", isMyself);
        if(roleIds != null) {
            long[] ids = new long[roleIds.size()];
            for (int i = 0; i < roleIds.size(); i++) {
                ids[i] = roleIds.get(i);
            }
            bundle.putLongArray("role_list_id", ids);
        }
        bundle.putBoolean("role_data_should_cache", shouldCache);

        roleCardFragment.readArguments(bundle);
        return roleCardFragment;
    }

    /**
     * Both lists exist before readArguments runs, so role ids can be appended to roleIds before
     * any view is created.
     */
    public RoleCardListFragment() {
        dataList = new ArrayList<>();
        roleIds = new ArrayList<>();
    }

    private JsonCallback roleCallback = null;
    public void setRoleCallback(JsonCallback jsonCallback) {
        roleCallback = jsonCallback;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
        	// This is the first visible moment after the view exists. If the view is not built
        	// yet, onContentRefresh performs this load instead once it is.
        	if(!dataRequested && viewCreated) {
				dataRequested = true;
				refreshRoleList();
				if(shouldCache) {
				    // With show false, setVisible never calls requestRoleCards. It only draws
				    // cached cards and redraws.
				    setVisible(false);
                }
				if(!isMyself) {
					// The progress bar appears only on another user's page.
					progressBar.setVisibility(View.VISIBLE);
				}
				// setChecked(true) loads every role with the flag set; only a false flag hides
				// the progress bar and redraws at once.
				setChecked(true);
		} else if(dataRequested && viewCreated) {
			// Once data has been requested, becoming visible again only redraws the current list.
			updateAdapter();
		}
        }
    }
    
    @Override
    protected void onVisibleShow() {
    	super.onVisibleShow();
    	updateAdapter();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position indexes the presenter's JSON list, which updateAdapter hands to
            // the adapter as its row data.
            String json = presenter.getJsonDataList().get(position);
            try {
                JSONObject jsonObj = new JSONObject(json);
                if(isMyself) {
                    RoleCardUtils.sendRoleUrlForGame(gameId, jsonObj);
                }else {
                    // For another user, the career name is read from the row's TextView and stays
                    // "" when that view is missing.
                    View v = view.findViewById(R.id.tgt_myrole_tv_career);
                    String careerName = "";
                    if (v != null && v instanceof TextView) {
                        careerName = ((TextView)v).getText().toString();
                    }
                    RoleCardUtils.sendRole(jsonObj,careerName);
                }


                // The stat event is sent only when a "data" object exists. optLong yields 0 for a
                // missing roleId.
                if(jsonObj.optJSONObject("data") != null){
                    if (isMyself) {
                        GameStatReporter.reportGameRole21518(gameId, jsonObj.optJSONObject("data").optLong("roleId"));
                    }else {
                        GameStatReporter.reportTaEvent21605(gameId, jsonObj.optJSONObject("data").optLong("roleId"),userId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.role_card_list, container, false);
        // The presenter is created and registered only once, so a recreated view reuses it without
        // registering events twice.
        if (presenter == null) {
            presenter = RoleCardPresenter.create(this);
            presenter.registerEvents();
        }
        // onContentRefresh sets up the views and marks viewCreated, which lets setUserVisibleHint start
        // the load.
        onContentRefresh();
        return rootView;
    }

    private void initViews() {
        if (rootView != null) {
            listView = (ListView) rootView.findViewById(R.id.role_card_list);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
            Drawable drawable = getResources().getDrawable(R.drawable.progressbar_interminate);
            progressBar.setIndeterminateDrawable(drawable);

            // The adapter survives view recreation, but its listener is set again each time so it
            // follows the current roleCallback.
            if (null == adapter) {
                adapter = new RoleCardAdapter(getActivity(), gameId, isMyself);
            }
            adapter.setListener(roleCallback);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Missing keys give gameId 0, a null userId and false flags. Ids are appended to the existing
     * roleIds without clearing it.
     */
    public void readArguments(Bundle bundle) {
        if (bundle != null) {
            gameId = bundle.getInt("game_id", 0);
            userId = bundle.getString("user_id");
            long[] ids = bundle.getLongArray("role_list_id");
            shouldCache = bundle.getBoolean("role_data_should_cache");
            isMyself = bundle.getBoolean("is_myself");
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    roleIds.add(ids[i]);
                }
            }
        }
    }

    @Override
    public void onContentRefresh() {
        initViews();
		viewCreated = true;

        refreshRoleList();

        if(shouldCache) {
            setVisible(false);
        }

        // The load runs here only if the page is already visible and no request was made.
        // Otherwise setUserVisibleHint starts it later.
        if(getUserVisibleHint()) {
			if (!dataRequested) {
                dataRequested = true;

                if(!isMyself) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                setChecked(true);
            }
		}
        
    }

    /**
     * Adds one blank entry per role id so that many placeholder rows show before real data
     * arrives; for example, three ids give three blank rows.
     */
    private void refreshRoleList() {
    	presenter.clearJsonData();
        for(int i = 0; i < roleIds.size(); i++) {
        	presenter.addBlankJson();
        }
        dataList = presenter.getJsonDataList();
        updateAdapter();
    }

    @Override
    public void setVisible(boolean show) {
        // With no role ids there is nothing to draw, and the presenter list is left untouched.
        if (roleIds.size() == 0) {
            return;
        }

        //清除现有内容
        presenter.clearJsonData();

        //如果是本人，重新获取角色id
        if (isMyself) {
            collectRoleIds();
        }

        // collectRoleIds can leave the list empty, so the size is checked again.
        if (roleIds.size() == 0) {
            return;
        }

        //先将本地的角色卡取出渲染
        presenter.cacheRoleCard(roleIds.get(0), gameId);
        for (int i = 1; i < roleIds.size(); i++) {
            presenter.cacheRoleCard(roleIds.get(i), gameId);
        }

        //du出所有的角色缓存，若本地缓存数量==总数量，则不再请求接口
        if (presenter.getJsonDataList().size() == roleIds.size() || !isMyself || !show) {
            updateAdapter();
            return;
        }

        //其他角色信息代理到ta请求
        requestRoleCards();
    }

    /**
     * Rebuilds roleIds from RoleManager for this game, putting the main role first and the others
     * after it in list order. It falls back to the previous ids when RoleManager returns null or
     * nothing is collected.
     */
    private void collectRoleIds() {
        List<Long> defaultRolerIds = new ArrayList<>(roleIds);

        roleIds.clear();
        List<Role> roles = RoleManager.getInstance().getRolesByGameId(gameId);
        if (roles == null)  {
            roleIds.addAll(defaultRolerIds);
            return;
        }

        Role role;
        for (int i = 0; i < roles.size(); i++) {
            role = roles.get(i);
            // A null entry returns at once, which also skips the fallback at the end. roleIds then
            // keeps only what was added so far, possibly nothing.
            if (role == null) {
                return;
            }
            if (role.f_isMainRole) {
                roleIds.add(role.f_roleId);
                break;
            }
        }

        // This second pass skips every main role, since the first pass already added the first
        // one. For example, roles [A, B(main), C] give [B, A, C].
        for (int i = 0; i < roles.size(); i++) {
            role = roles.get(i);
            if (role == null) {
                return;
            }
            if (role.f_isMainRole) {
                continue;
            }
            roleIds.add(role.f_roleId);
        }

        if (roleIds.size() <= 0) {
            roleIds.addAll(defaultRolerIds);
        }
    }

    @Override
    public void setChecked(boolean isChecked) {
        checked = isChecked;
        presenter.clearJsonData();
        if (roleIds.size() == 0) {
            return;
        }
        presenter.loadRoleCard(userId, roleIds.get(0), gameId, isChecked);
        for (int i = 1; i < roleIds.size(); i++) {
            presenter.loadRoleCard(userId, roleIds.get(i), gameId, isChecked);
        }
        // Only a false flag hides the progress bar and redraws here. With true, this method leaves
        // the bar as it is.
        if(!isChecked) {
        	progressBar.setVisibility(View.GONE);
        	updateAdapter();
        }
    }

    public void requestRoleCards() {
        // Like setChecked, but each role is fetched with loadRoleCardDefault after the presenter
        // data is cleared.
        presenter.clearJsonData();
        if (roleIds.size() == 0) {
            return;
        }
        presenter.loadRoleCardDefault(userId, roleIds.get(0), gameId);
        for (int i = 1; i < roleIds.size(); i++) {
            presenter.loadRoleCardDefault(userId, roleIds.get(i), gameId);
        }
    }

    private void updateAdapter() {
        // The update is skipped when there is no adapter or the fragment has no activity.
        // Otherwise it is posted to the UI thread.
        if(adapter != null && getActivity() != null) {
        	getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
		        	// An empty presenter list keeps the previous dataList rather than blanking the
		        	// rows.
		        	if(presenter.getJsonDataList() != null && presenter.getJsonDataList().size() > 0) {
		        	    dataList = presenter.getJsonDataList();
		        	}

                    // If the list is still empty, it gets one "" per role id. If it is empty even
                    // after that, it gets a single "". The adapter therefore always receives at
                    // least one row; for example, zero role ids give [""].
                    if (dataList.size() <= 0) {
                        int jrAmount = roleIds.size();
                        for (int i = 0; i < jrAmount; i++) {
                            dataList.add("");
                        }
                    }

                    if (dataList.size() <= 0) {
                        dataList.add("");
                    }

		        	adapter.setItems(dataList, gameId);
                    
				}
			});
        }
    }
    
    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onDestroy() {
        // Undoes the event registration made once in onCreateView before the fragment is
        // destroyed.
        presenter.unregisterEvents();
        presenter.release();
        GameStatReporter.endEvent21300();
        super.onDestroy();
    }

}
