/*
 * Loads one role's combat data through a DnfRoleCoreAttrsScene and shows it as a score header, a
 * grid of up to six core attributes and a list of equipment categories. requestRoleAttr sends the
 * scene when the view is created and on refresh, role change and reload. roleAttrListener moves to
 * the main thread, drops replies from any scene other than latestScene, clears all state through
 * resetViews, parses the JSON into the fields and lists, then binds the header, attributes and
 * categories. The score count-up runs at most once per loaded result, started by the listener if
 * the page is already visible or later by setUserVisibleHint. A failed request, or a zero user or
 * role id, makes showFailView swap the top area for a failure message.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.DnfRoleCoreAttrsScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.RoleCardUtils;
import com.tencent.wg.textview.AutoIncreTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DNFCombatChileFragment extends DNFBaseChileFragment {
    private static final String LOG_TAG = "dnfdev|" + DNFCombatChileFragment.class.getSimpleName();

    private View rootView;

    //分数区域
    private ImageView gameLevelHead;
    private TextView roleLevelNext;
    private ImageView roleNextImg;
    private LinearLayout roleLevelLayout;
    private LinearLayout failLayout;
    private LinearLayout topLayout;
    private AutoIncreTextView scoreBase;
    private AutoIncreTextView percentBase;
    private DNFRateHorizonLine bottomLine;

    private LinearLayout coreLayout;
    /**
     * Parsed from the reply's coreAttrs array; cleared by resetViews and refilled on every
     * accepted reply.
     */
    private List<CoreAttr> coreAttrs;
    /**
     * Holds one entry per equipTypeTable key found in the reply, in table order.
     */
    private List<EquipCategory> equipCategories;
    private LinearLayout equipContainer;
    private String coreAttrsUrl;
    /**
     * Each row is {reply JSON key, display title}; filled in initViews and walked in order by the
     * listener, so the row order sets the order of categories on screen.
     */
    private String[][] equipTypeTable;//json key, 名称对照表

    /**
     * fight is the score shown and also tells setUserVisibleHint whether data has loaded, since it
     * only animates when fight is non-zero; fightRate is the percent shown and the progress drawn
     * on bottomLine.
     */
    private int fightRate, fight;
    private String fightIcon, fightName;
    /**
     * fightName, fightLeft, fightLeftText and fightValues are read only when the role level area
     * is clicked and are handed to NextLevelPopup.
     */
    private int fightLeft;
    private String fightLeftText;
    private List<FightValue> fightValues;

    /**
     * userVisible mirrors setUserVisibleHint; animationStarted keeps the count-up from running
     * twice for one result and is cleared by resetViews so each new reply can animate again.
     */
    private boolean userVisible = false;
    private boolean animationStarted = false;
    // The most recently sent scene. Responses from any other scene are dropped.
    private Object latestScene;
    /**
     * onNetEnd may be called off the main thread, so all parsing and view work is posted to the
     * main thread.
     */
    OnNetEndListener roleAttrListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int flag, final int errCode, final String errMsg, final JSONObject jsonObject, Object data) {
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the reply if the fragment is detached or its host is going away, or if
                    // a newer request has replaced latestScene since this scene was sent.
                    if (!isDetached() && !isDestroyedOrFinishing() && data == latestScene) {
                        // Clearing first means the add calls below start from empty lists, and a
                        // failure after a success leaves no stale data on screen.
                        resetViews();
                        if (flag == 0 && errCode == 0) {
                            JSONObject jsonAllData = jsonObject.optJSONObject("data");
                            // A reply without a data object counts as a failure even when both
                            // codes are zero.
                            if (jsonAllData == null) {
                                showFailView();
                                return;
                            }

                            TLog.d(LOG_TAG, "DNFGetRoleAttrScene rsp, data=" + jsonAllData.toString());

                            // optString returns an empty string for a missing key, which
                            // bindFightHeader turns into the default icon and a hidden next-level
                            // arrow.
                            fightIcon = jsonAllData.optString("fightIcon");
                            fightName = jsonAllData.optString("fightNameText");
                            fightLeft = jsonAllData.optInt("fightLeft");
                            fightLeftText = jsonAllData.optString("fightLeftText");

                            JSONArray fightVals = jsonAllData.optJSONArray("fightValList");
                            if (fightVals != null) {
                                for (int i = 0; i < fightVals.length(); i++) {
                                    // Each fightValList element is itself an array: index 0 holds
                                    // the name and index 1, if present, the value.
                                    FightValue value = new FightValue(fightVals.optJSONArray(i));
                                    fightValues.add(value);
                                }
                            }

                            fightRate = jsonAllData.optInt("fightRate");
                            fight = jsonAllData.optInt("fight");

                            JSONArray _coreAttrs = jsonAllData.optJSONArray("coreAttrs");
                            if (_coreAttrs != null) {
                                for (int i = 0; i < _coreAttrs.length(); i++) {
                                    CoreAttr coreAttr = new CoreAttr(_coreAttrs.optJSONObject(i));
                                    coreAttrs.add(coreAttr);
                                }
                            }

                            coreAttrsUrl = jsonAllData.optString("coreAttrsUrl");

                            // Categories absent from the reply are skipped, so equipCategories
                            // ends up with between 0 and 8 entries.
                            for (int i = 0; i < equipTypeTable.length; i++) {
                                JSONObject typeJson = jsonAllData.optJSONObject(equipTypeTable[i][0]);//装备类型json
                                if (typeJson != null) {
                                    EquipCategory category = new EquipCategory();
                                    category.title = equipTypeTable[i][1];
                                    category.additional = typeJson.optString("additional");
                                    category.url = typeJson.optString("url");

                                    JSONArray list = typeJson.optJSONArray("list");
                                    // Without a list array, items stays null and the category
                                    // still gets its title and effect text.
                                    if (list != null) {
                                        category.items = new ArrayList<EquipItem>();
                                        for (int j = 0; j < list.length(); j++) {
                                            EquipItem item = new EquipItem(list.optJSONObject(j));
                                            category.items.add(item);
                                        }
                                    }
                                    equipCategories.add(category);
                                }
                            }

                            // Animates now only if the page is already on screen; otherwise
                            // setUserVisibleHint starts it later using the fight value stored
                            // above.
                            if (userVisible && !animationStarted) {
                                animationStarted = true;
                                animateScores();
                            }

                            bindFightHeader();
                            bindCoreAttrs();
                            bindEquipCategories();

                        } else {
                            // errMsg is both shown as a toast and logged with the error code.
                            showFailView();
                            showToast(errMsg);
                            TLog.e(LOG_TAG, "DNFGetRoleAttrScene request fail, code=" + errCode + " msg=" + errMsg);
                        }

                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created once and only cleared afterwards, so they must exist before any
        // reply arrives.
        coreAttrs = new ArrayList<>();
        equipCategories = new ArrayList<>();
        fightValues = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before the request is sent because the listener, resetViews and
        // showFailView all write to them.
        rootView = inflater.inflate(R.layout.fragment_dnf_combat, container, false);
        initViews();
        requestRoleAttr();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // Animates only when a non-zero score has already loaded; while fight is still 0 the
        // listener takes over if the page is visible when the reply comes.
        if (isVisibleToUser && !animationStarted && fight != 0) {
            animationStarted = true;
            animateScores();
        }
    }

    @Override
    public void onContentRefresh() {
        // Every trigger sends a fresh scene; replacing latestScene makes any older reply still in
        // flight be ignored.
        requestRoleAttr();
    }

    @Override
    public void onRoleChanged() {
        requestRoleAttr();
    }

    @Override
    public void reloadData() {
        requestRoleAttr();
    }

    private void initViews() {
        failLayout = rootView.findViewById(R.id.ll_fail);
        topLayout = rootView.findViewById(R.id.ll_top);

        roleLevelLayout = rootView.findViewById(R.id.ll_role_level);
        roleLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is attached to the activity's content view and reads the fields at
                // click time, so it shows the latest reply, or empty values after a reset.
                NextLevelPopup popup = new NextLevelPopup(getContext(), (ViewGroup)getActivity().getWindow().getDecorView().findViewById(android.R.id.content), fightName, fightLeft, fightLeftText, fightValues);
                popup.show();
            }
        });
        gameLevelHead = roleLevelLayout.findViewById(R.id.iv_game_level_head);
        roleLevelNext = roleLevelLayout.findViewById(R.id.tv_role_level_next);
        roleNextImg = roleLevelLayout.findViewById(R.id.iv_role_next_img);

        scoreBase = rootView.findViewById(R.id.tv_score_base);
        percentBase = rootView.findViewById(R.id.tv_percent_base);
        bottomLine = rootView.findViewById(R.id.iv_bottom_line);

        equipTypeTable = new String[][]{
                {"wEquipList", "白字装备"},
                {"yEquipList","黄字装备"},
                {"cEquipList","爆伤装备"},
                {"eEquipList","加分装备"},
                {"chEquipList","爆伤追加"},
                {"yeEquipList","黄字追加"},
                {"idEquipList","无视防御"},
                {"atEquipList","所有攻击"}};

        coreLayout = rootView.findViewById(R.id.ll_core);
        coreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelf()) {
                    // coreAttrsUrl is read when clicked, so it is empty until a reply has set it.
                    RoleCardUtils.sendUrlWithRoleId(coreAttrsUrl, roleId);
                } else {
                    RoleCardUtils.sendRoleWithUrl(roleCardData, coreAttrsUrl, roleId);
                }
            }
        });
        equipContainer = (LinearLayout)rootView.findViewById(R.id.ll_equip_container);

    }

    private void requestRoleAttr() {
        // With a zero id there is nothing to ask for; clearing latestScene makes any reply still
        // in flight be dropped, so it cannot overwrite the failure view.
        if (userId == 0 || roleId == 0) {
            TLog.e(LOG_TAG, "user id or role id = 0");
            latestScene = null;
            showFailView();
            return;
        }
        DnfRoleCoreAttrsScene scene = new DnfRoleCoreAttrsScene(userId, roleId);
        latestScene = scene;
        // The scene carries itself as user data so the listener can compare the data it receives
        // with latestScene.
        scene.setUserData(scene);
        scene.setListener(roleAttrListener);
        TLog.d(LOG_TAG, "DNFGetRoleAttrScene begin request, userid =" + userId + " roleid=" + roleId);
        SceneCenter.getInstance().send(scene);
    }

    private void animateScores() {
        // A zero score shows plain zeros and an empty line instead of counting up to nothing.
        if (fight == 0) {
            percentBase.stopIncrease();
            percentBase.setText("0");
            scoreBase.stopIncrease();
            scoreBase.setText("0");
            bottomLine.clearAnimation();
            bottomLine.setProgress(0);
            return;
        }
        // Both counters run with duration 2000, the percent one suffixed with "%"; the line is
        // drawn to fightRate or cleared when that is 0, so fight 15000 with fightRate 0 counts the
        // score up beside an empty line.
        scoreBase.startIncrease(fight, 2000, null);
        percentBase.startIncrease(fightRate, 2000, "%");
        if(fightRate == 0)
        {
            bottomLine.clearAnimation();
            bottomLine.setProgress(0);
        }else{
            bottomLine.doDraw(fightRate);
        }
    }

    private void resetViews() {
        // Returns every parsed value to its empty state so a new reply, or a failure, starts from
        // nothing.
        fightRate = fight = 0;
        animationStarted = false;

        coreAttrs.clear();
        equipCategories.clear();

        fightIcon = fightName = "";
        fightLeft = 0;
        fightLeftText = "";
        fightValues.clear();

        // Undoes showFailView, so a successful reply after a failure shows the top area again.
        failLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);

        if (scoreBase != null) {
            scoreBase.stopIncrease();
            scoreBase.setText("0");
        }

        if (percentBase != null) {
            percentBase.stopIncrease();
            percentBase.setText("0");
        }
        if(bottomLine != null)
        {
            bottomLine.clearAnimation();
            bottomLine.setProgress(0);
        }

        // The core rows are hidden here and shown again by bindCoreAttrs only when attributes
        // arrive.
        View coreHeader = rootView.findViewById(R.id.view_core_prop_header);
        View coreLine1 = rootView.findViewById(R.id.core_prop_line_1);
        View coreLine2 = rootView.findViewById(R.id.core_prop_line_2);
        View coreLine3 = rootView.findViewById(R.id.core_prop_line_3);

        coreHeader.setVisibility(View.GONE);
        coreLine1.setVisibility(View.GONE);
        coreLine2.setVisibility(View.GONE);
        coreLine3.setVisibility(View.GONE);

        // Drops the category rows of the previous reply; bindEquipCategories appends fresh ones.
        equipContainer.removeAllViews();
    }

    private void showFailView() {
        // Question marks mark a score that could not be loaded.
        if (percentBase != null)
        {
            percentBase.stopIncrease();
            percentBase.setText("?%");
        }

        if(scoreBase != null)
        {
            scoreBase.stopIncrease();
            scoreBase.setText("?");
        }

        if (failLayout != null) {
            failLayout.setVisibility(View.VISIBLE);
            TextView textView = failLayout.findViewById(R.id.tv_fail_text);
            // The failure text depends on roleJob, with one job name getting its own message.
            if("召唤师".equals(roleJob)) {
                textView.setText(R.string.dnf_combat_zhs_fail);
            }else{
                textView.setText(R.string.dnf_combat_fail);
            }
        }

        if (topLayout != null){
            topLayout.setVisibility(View.GONE);
        }
    }

    private void bindFightHeader() {

        if (!TextUtils.isEmpty(fightIcon)) {
            ImageLoader.getInstance().displayImage(fightIcon, gameLevelHead);
        }else{
            gameLevelHead.setImageResource(R.drawable.dnf_homepage_0);
        }

        if (TextUtils.isEmpty(fightName)) {
            roleLevelNext.setText("");
            roleNextImg.setVisibility(View.INVISIBLE);
        }else{
            roleLevelNext.setText(fightName);
            roleNextImg.setVisibility(View.VISIBLE);
        }
    }

    private void bindCoreAttrs() {
        if (rootView == null) {
            return;
        }
        View coreHeader = rootView.findViewById(R.id.view_core_prop_header);
        View coreLine1 = rootView.findViewById(R.id.core_prop_line_1);
        View coreLine2 = rootView.findViewById(R.id.core_prop_line_2);
        View coreLine3 = rootView.findViewById(R.id.core_prop_line_3);

        List<View> views = new ArrayList<>();

        // Slots come two per row: 1 or 2 attributes use row 1, 3 or 4 rows 1 and 2, 5 or more all
        // three rows, so at most six attributes are shown.
        if (coreAttrs.isEmpty()) {
            coreHeader.setVisibility(View.GONE);
            coreLine1.setVisibility(View.GONE);
            coreLine2.setVisibility(View.GONE);
            coreLine3.setVisibility(View.GONE);
        } else {
            coreHeader.setVisibility(View.VISIBLE);
            coreLine1.setVisibility(View.VISIBLE);

            views.add(coreLine1.findViewById(R.id.core_prop_left_item));
            views.add(coreLine1.findViewById(R.id.core_prop_right_item));

            if (coreAttrs.size() > 4) {
                coreLine2.setVisibility(View.VISIBLE);
                coreLine3.setVisibility(View.VISIBLE);
                views.add(coreLine2.findViewById(R.id.core_prop_left_item));
                views.add(coreLine2.findViewById(R.id.core_prop_right_item));
                views.add(coreLine3.findViewById(R.id.core_prop_left_item));
                views.add(coreLine3.findViewById(R.id.core_prop_right_item));
            } else if (coreAttrs.size() > 2){
                coreLine2.setVisibility(View.VISIBLE);
                coreLine3.setVisibility(View.GONE);
                views.add(coreLine2.findViewById(R.id.core_prop_left_item));
                views.add(coreLine2.findViewById(R.id.core_prop_right_item));
            } else {
                coreLine2.setVisibility(View.GONE);
                coreLine3.setVisibility(View.GONE);
            }
        }

        // Unused slots in a shown row are made INVISIBLE rather than GONE, so with 5 attributes
        // the sixth slot keeps its space and the fifth stays at its left-hand position.
        for (int i = 0; i < views.size(); i++) {
            if (i < coreAttrs.size()) {
                views.get(i).setVisibility(View.VISIBLE);
                bindCoreAttrItem(views.get(i), coreAttrs.get(i));
            } else {
                views.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindCoreAttrItem(View item, CoreAttr coreAttr) {
        if (item == null || coreAttr == null) {
            return;
        }
        ImageView iconView = (ImageView)item.findViewById(R.id.iv_prop_icon);
        ImageLoader.getInstance().displayImage(coreAttr.logo, iconView);

        TextView nameView = (TextView)item.findViewById(R.id.tv_prop_name);
        // name and value stay null only when the CoreAttr was built from a null JSON object; an
        // empty string is shown then.
        if (coreAttr.name != null) {
            nameView.setText(coreAttr.name);
        }else{
            nameView.setText("");
        }

        TextView valueView = (TextView)item.findViewById(R.id.tv_prop_value);
        if (coreAttr.value != null) {
            valueView.setText(coreAttr.value);
        }else{
            valueView.setText("");
        }
    }

    private void bindEquipCategories() {
        for (int i = 0; i < equipCategories.size(); i++) {
            // Inflated with attachToRoot false so the layout params come from equipContainer, then
            // added at the end of the loop body.
            View typeItem = LayoutInflater.from(getContext()).inflate(R.layout.layout_dnf_equip_type_item, equipContainer, false);
            ((TextView)typeItem.findViewById(R.id.tv_equip_title)).setText(equipCategories.get(i).title);
            ((TextView)typeItem.findViewById(R.id.tv_equip_effect)).setText(equipCategories.get(i).additional);

            bindEquipLogos(typeItem, equipCategories.get(i).items);

            // A final copy of the URL is captured so each row opens its own category link.
            final String url = equipCategories.get(i).url;
            typeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelf()) {
                        RoleCardUtils.sendUrlWithRoleId(url, roleId);
                    } else {
                        RoleCardUtils.sendRoleWithUrl(roleCardData, url, roleId);
                    }
                }
            });

            equipContainer.addView(typeItem);
        }
    }

    private void bindEquipLogos(View typeItem, List<EquipItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        // The item layout offers exactly four logo slots, so at most four equipment icons show per
        // category.
        ImageView[] imageViews = new ImageView[4];
        imageViews[0] = typeItem.findViewById(R.id.iv_equip_logo_1);
        imageViews[1] = typeItem.findViewById(R.id.iv_equip_logo_2);
        imageViews[2] = typeItem.findViewById(R.id.iv_equip_logo_3);
        imageViews[3] = typeItem.findViewById(R.id.iv_equip_logo_4);

        // All slots are hidden first so a category with fewer items shows no empty slots.
        for (int i = 0; i < imageViews.length; i++) {
            //先全部隐藏
            imageViews[i].setVisibility(View.GONE);
        }

        int imageCount;
        // For example, 6 items give imageCount 4 and 2 items give 2.
        if (items.size() > imageViews.length) {
            imageCount = imageViews.length;
        } else {
            imageCount = items.size();
        }

        for (int i = 0; i < imageCount; i++) {
            imageViews[i].setVisibility(View.VISIBLE);
            EquipItem item = items.get(i);
            // An item with an empty icon still makes its slot visible, showing whatever image the
            // layout provides.
            if (item.icon != null && !item.icon.isEmpty()) {
                ImageLoader.getInstance().displayImage(item.icon, imageViews[i]);
            }
        }
    }


    /**
     * One core attribute entry; fields keep their defaults when built from a null JSON object.
     */
    private static class CoreAttr{
        public int id;//属性id
        public String logo;
        public String name;
        public String value;

        public CoreAttr(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.id = jsonObject.optInt("id");
                this.logo = jsonObject.optString("logo");
                this.name = jsonObject.optString("name");
                this.value = jsonObject.optString("value");
            }
        }
    }

    /**
     * One piece of equipment in a category; only icon is read by this fragment.
     */
    private static class EquipItem {
        public int id;//装备id
        public String name;
        public String additionalValue;//追加值

        public int colorType;
        public String colorName;
        public String icon;//装备icon

        public EquipItem(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.id = jsonObject.optInt("id");
                this.name = jsonObject.optString("name");
                this.additionalValue = jsonObject.optString("additionalvalue");
                this.colorType = jsonObject.optInt("colorType");
                this.colorName = jsonObject.optString("colorName");
                this.icon = jsonObject.optString("icon");
            }
        }
    }

    /**
     * One equipment group: title comes from equipTypeTable, the rest from the reply.
     */
    private static class EquipCategory {
        private String additional;
        private String title;
        private String url;
        private List<EquipItem> items;
    }

    /**
     * Public because a list of these is passed to NextLevelPopup.
     */
    public static class FightValue {
        String name;
        String value;

        public FightValue(JSONArray jsonArray){
            if (jsonArray != null) {
                // opt results are converted with toString, so numeric JSON entries become text.
                this.name = jsonArray.opt(0).toString();
                if (jsonArray.length() > 1) {
                    this.value = jsonArray.opt(1).toString();
                }
            }
        }
    }

}
