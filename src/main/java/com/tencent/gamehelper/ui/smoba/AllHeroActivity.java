/*
 * Shows a list of heroes for one game mode, with each hero's win rate and battle rate, and lets
 * the user filter by type and sort by either rate. onCreate binds the views, reads the intent
 * extras and starts loadHeroes. The network callback fills the mode and type pickers once, then
 * replaces allHeroes. It fills displayedHeroes from allHeroes, either all heroes or the chosen
 * type. Each reload or type change ends with resetFilters, which restores a descending win-rate
 * sort; the two checkboxes re-sort displayedHeroes in place.
 */
package com.tencent.gamehelper.ui.smoba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.model.SmobaHero;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SmobaHeroListNetScene;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.WheelDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen itself; it handles its own clicks for the two sort checkboxes and the type and mode
 * labels.
 */
public class AllHeroActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.lv_all_hero)
    private ListView heroListView;
    @InjectView(R.id.cb_win_rate)
    private CheckBox winRateCheckBox;
    @InjectView(R.id.cb_battle_rate)
    private CheckBox battleRateCheckBox;
    @InjectView(R.id.tv_type)
    private TextView typeText;
    @InjectView(R.id.tv_mode)
    private TextView modeText;

    /**
     * Created in initData, so resetFilters and the click handlers must not run before initData has
     * set it.
     */
    private HeroListAdapter adapter;

    /**
     * Every hero from the last successful load of the current mode; type filtering always starts
     * from this list, so choosing a new type needs no reload.
     */
    private List<SmobaHero> allHeroes = new ArrayList<>();
    /**
     * The list given to HeroListAdapter. The code only clears and refills it in place, then calls
     * notifyDataSetChanged; it never hands the adapter a new list.
     */
    private List<SmobaHero> displayedHeroes = new ArrayList<>();

    /**
     * Display names for the pickers, in server order. The paired maps give each name's id string;
     * a repeated name gets a second list entry but overwrites the earlier id.
     */
    private List<String> modeNames = new ArrayList<>();
    private Map<String, String> modeIdMap = new HashMap<>();
    private List<String> typeNames = new ArrayList<>();
    private Map<String, String> typeIdMap = new HashMap<>();

    private int eventId;
    private int modId;
    /**
     * Mode id sent with each request. It keeps this start value until a picked mode parses to a
     * different id.
     */
    private int modeId = -255;
    /**
     * Positions of the current picks in modeNames and typeNames; both start at 0 and change only
     * from the picker callbacks.
     */
    private int modeIndex;
    private int typeIndex;

    /**
     * Swaps the list area among loading, error, retry and hidden states.
     */
    private PageStateController tipsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_hero);
        initViews();
        initData();
    }

    private void initViews() {
        ViewInjector.from(this).inject();
        setTitle(getString(R.string.all_hero));
        battleRateCheckBox.setOnClickListener(this);
        winRateCheckBox.setOnClickListener(this);
        typeText.setOnClickListener(this);
        modeText.setOnClickListener(this);

        LinearLayout llTips = (LinearLayout) findViewById(R.id.ll_tips);
        tipsHelper = new PageStateController(getApplicationContext(), llTips, heroListView);
    }

    private void initData() {
        Intent intent = getIntent();
        // Both extras default to 0 when absent and are only passed on to the adapter's setFilter.
        eventId = intent.getIntExtra("eventId", 0);
        modId = intent.getIntExtra("modId", 0);

        adapter = new HeroListAdapter(getApplicationContext(), displayedHeroes);
        adapter.setFilter(eventId, modId);
        heroListView.setAdapter(adapter);

        modeIndex = 0;
        typeIndex = 0;

        // Adds the offset stored under "long_time_stamp" to the current time, then steps back one
        // day (86400000 ms). The label spans that day and the six days before it: seven days,
        // formatted as MM.dd.
        long todayTimestamp = System.currentTimeMillis() + GlobalPreferences.getInstance().getLong("long_time_stamp") - 86400000L;
        Date startDate = new Date(todayTimestamp - 86400000L * 6L);
        Date endDate = new Date(todayTimestamp);
        TextView tvCurrentWeek = (TextView) findViewById(R.id.tv_current_week);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
        String result = getString(R.string.current_week,
            dateFormat.format(startDate),
            dateFormat.format(endDate));
        tvCurrentWeek.setText(result);

        //初始化加载
        resetFilters();
        loadHeroes();
    }

    /**
     * Each call sends a new request for modeId and shows the loading state. The JSON is parsed in
     * the listener; list and view changes are posted to the UI thread.
     */
    private void loadHeroes() {
        tipsHelper.showLoading();
        SmobaHeroListNetScene scene = new SmobaHeroListNetScene(modeId);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, String msg, JSONObject response, Object data) {

                List<SmobaHero> heroes = new ArrayList<>();
                boolean hasData = false;
                if (errCode == 0 && subCode == 0 && response != null) {
                    JSONObject dataObj = response.optJSONObject("data");
                    if (dataObj != null) {

                        // 更新模式和类型(首次初始化)
                        if (typeNames.size() == 0 || modeNames.size() == 0) {
                            JSONArray jsonModeList = dataObj.optJSONArray("modeList");
                            if (jsonModeList != null && jsonModeList.length() > 0) {
                                modeNames.clear();
                                modeIdMap.clear();
                                for (int i = 0; i < jsonModeList.length(); i++) {
                                    JSONArray jsonMode = jsonModeList.optJSONArray(i);
                                    // Each entry is an array read as [id, name]; entries with
                                    // fewer than two items are skipped.
                                    if (jsonMode.length() > 1) {
                                        String name = jsonMode.optString(1);
                                        String id = jsonMode.optString(0);
                                        modeNames.add(jsonMode.optString(1));
                                        modeIdMap.put(name, id);
                                    }
                                }
                            }

                            JSONArray jsonTypeList = dataObj.optJSONArray("typeList");
                            if (jsonTypeList != null && jsonTypeList.length() > 0) {
                                typeNames.clear();
                                typeIdMap.clear();
                                for (int i = 0; i < jsonTypeList.length(); i++) {
                                    JSONArray jsonType = jsonTypeList.optJSONArray(i);
                                    if (jsonType.length() > 1) {
                                        String name = jsonType.optString(1);
                                        String id = jsonType.optString(0);
                                        typeNames.add(name);
                                        typeIdMap.put(name, id);
                                    }
                                }
                            }
                        }

                        // 更新英雄列表
                        JSONArray jsonHeroList = dataObj.optJSONArray("heroList");
                        // hasData turns true only when heroList has at least one entry. A
                        // successful reply with no heroes gives an empty list and the retry state.
                        if (jsonHeroList != null && jsonHeroList.length() > 0) {
                            for (int i = 0; i < jsonHeroList.length(); i++) {
                                JSONObject jsonHeroInfo = jsonHeroList.optJSONObject(i);
                                SmobaHero hero = SmobaHero.parse(jsonHeroInfo);
                                heroes.add(hero);
                            }
                            hasData = true;
                        }
                    }
                }

                final List<SmobaHero> finalHeroes = heroes;
                final boolean finalHasData = hasData;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the old lists are replaced even when no heroes came back. On
                        // failure allHeroes and displayedHeroes keep their earlier content behind
                        // the error view.
                        if (errCode == 0 && subCode == 0) {
                            allHeroes.clear();
                            displayedHeroes.clear();
                            allHeroes.addAll(finalHeroes);

                            // 更新显示的英雄基础数据
                            boolean showAll = false;
                            // Reapplies the current type after a reload. A type whose id is "0"
                            // means no filter. When typeIndex is past the list, as happens if no
                            // types arrived, all heroes are shown.
                            if (typeNames.size() > typeIndex) {
                                String currType = typeNames.get(typeIndex);
                                String currTypeId = typeIdMap.get(currType);
                                if (!"0".equals(currTypeId)) {
                                    List<SmobaHero> typeHeroes = filterByType(allHeroes, currType);
                                    displayedHeroes.addAll(typeHeroes);
                                } else {
                                    showAll = true;
                                }
                            } else {
                                showAll = true;
                            }
                            if (showAll) {
                                displayedHeroes.addAll(finalHeroes);
                            }

                            //重置过滤条件
                            resetFilters();

                            //处理界面状态
                            if (finalHasData) {
                                tipsHelper.hide();
                            } else {
                                tipsHelper.showRefresh(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadHeroes();
                                    }
                                });
                            }

                        } else {
                            tipsHelper.showLoadError(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadHeroes();
                                }
                            });
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_type:
                // 弹出种族选择
                WheelDialog dialogType = new WheelDialog(this);
                dialogType.setOnWheelDialogListener(new WheelDialog.OnWheelDialogListener() {
                    @Override
                    public void onConfirm(int index) {

                    }

                    // The pick is applied in onCancel; onConfirm is empty. Index 0 shows every
                    // hero without checking its id, while other indexes filter by the type name,
                    // not its id.
                    @Override
                    public void onCancel(int index) {
                        if (typeIndex != index) {
                            typeIndex = index;
                            displayedHeroes.clear();
                            if (index == 0) {
                                displayedHeroes.addAll(allHeroes);
                            } else {
                                List<SmobaHero> targetTypeHeroes = filterByType(allHeroes, typeNames.get(index));
                                displayedHeroes.addAll(targetTypeHeroes);
                            }
                            typeText.setText(typeNames.get(index));
                            // The new type list loses any earlier sort order, so the default sort
                            // is applied again.
                            resetFilters();
                        }
                    }
                });
                dialogType.setItems(typeNames);
                dialogType.setCurrentIndex(typeIndex);
                dialogType.show();
                break;

            case R.id.tv_mode:
                // 弹出模式选择
                WheelDialog dialogMode = new WheelDialog(this);
                dialogMode.setOnWheelDialogListener(new WheelDialog.OnWheelDialogListener() {
                    @Override
                    public void onConfirm(int index) {

                    }

                    @Override
                    public void onCancel(int index) {
                        // modeIndex and the label change first. A reload happens only when the
                        // picked name's id parses to a number other than modeId. If the map has no
                        // id or the id is not numeric, the exception is caught and printed, and
                        // modeId and the list stay unchanged.
                        if (modeIndex != index) {
                            modeIndex = index;
                            try {
                                String modeName = modeNames.get(index);
                                modeText.setText(modeName);
                                int targetModeId = Integer.parseInt(modeIdMap.get(modeName));
                                if (targetModeId != modeId) {
                                    modeId = targetModeId;
                                    loadHeroes();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                dialogMode.setItems(modeNames);
                dialogMode.setCurrentIndex(modeIndex);
                dialogMode.show();
                break;

            // The checkbox has already toggled when this runs, so isChecked is the new state.
            // After resetFilters the first click checks it and sorts ascending; a second click
            // unchecks it and sorts descending.
            case R.id.cb_win_rate:
                adapter.setSortType(1);
                winRateCheckBox.setSelected(true);
                battleRateCheckBox.setSelected(false);
                boolean winRateCheckBoxChecked = winRateCheckBox.isChecked();
                sortByWinRate(displayedHeroes, winRateCheckBoxChecked);
                adapter.notifyDataSetChanged();
                break;

            // Same toggle rule as the win-rate box, but for battle rate. It also moves the
            // selected highlight and the adapter's sort type 2 to this box.
            case R.id.cb_battle_rate:
                adapter.setSortType(2);
                winRateCheckBox.setSelected(false);
                battleRateCheckBox.setSelected(true);
                boolean battleRateCheckBoxChecked = battleRateCheckBox.isChecked();
                sortByBattleRate(displayedHeroes, battleRateCheckBoxChecked);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Sorts the given list in place, ascending or descending, using Double.compare on winRate.
     * Lists that are null or hold fewer than two heroes are left as they are.
     */
    private void sortByWinRate(List<SmobaHero> list, final boolean ascending) {
        if (list == null || list.size() < 2) {
            return;
        }

        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareHeroes((SmobaHero)o1, (SmobaHero)o2);
            }

            int compareHeroes(SmobaHero hero1, SmobaHero hero2) {
                if (ascending) {
                    return Double.compare(hero1.winRate, hero2.winRate);
                } else {
                    return Double.compare(hero2.winRate, hero1.winRate);
                }
            }
        });
    }

    /**
     * Same in-place sort as sortByWinRate, keyed on battleRate; descending swaps the argument
     * order, so equal rates compare as 0 either way.
     */
    private void sortByBattleRate(List<SmobaHero> list, final boolean ascending) {
        if (list == null || list.size() < 2) {
            return;
        }

        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareHeroes((SmobaHero)o1, (SmobaHero)o2);
            }

            int compareHeroes(SmobaHero hero1, SmobaHero hero2) {
                if (ascending) {
                    return Double.compare(hero1.battleRate, hero2.battleRate);
                } else {
                    return Double.compare(hero2.battleRate, hero1.battleRate);
                }
            }
        });
    }

    /**
     * Returns a new list of heroes whose type equals the given name exactly. It is empty for a
     * null list or an empty name, and the input list is never changed.
     */
    private List<SmobaHero> filterByType(List<SmobaHero> list, String type) {
        List<SmobaHero> typeList = new ArrayList<>();
        if (list != null && !TextUtils.isEmpty(type)) {
            for (SmobaHero hero : list) {
                if (type.equals(hero.type)) {
                    typeList.add(hero);
                }
            }
        }
        return typeList;
    }

    /**
     * Restores the default view: win rate selected, both boxes unchecked so the next click sorts
     * ascending, and a descending win-rate sort followed by an adapter refresh.
     */
    private void resetFilters() {
        winRateCheckBox.setSelected(true);
        winRateCheckBox.setChecked(false);
        battleRateCheckBox.setSelected(false);
        battleRateCheckBox.setChecked(false);
        adapter.setSortType(1);
        sortByWinRate(displayedHeroes, false);
        adapter.notifyDataSetChanged();
    }
}
