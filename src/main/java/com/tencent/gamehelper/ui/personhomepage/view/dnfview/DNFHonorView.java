/*
 * Shows two cards in the DNF honor area, equipment on the left and title on the right, and fills
 * their value text from the host fragment's role model in a color picked by item quality. The
 * quality-to-color map is filled in the constructor. Tapping a card reads a link from the role's
 * extra data and, through RoleCardUtils, sends a game role text when the viewer is on their own
 * page or a role card otherwise.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.utils.RoleCardUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * dnf的荣耀界面（装备和称号）
 */

public class DNFHonorView extends BaseHonorView implements View.OnClickListener {
    private TextView titleView;
    private TextView equipView;
    /**
     * Maps each quality name to a hex color; a quality not in the map falls back to the orange
     * color resource.
     */
    private Map<String, String> qualityColors = new HashMap<>();

    public DNFHonorView(Context context, int honorType, ViewGroup honorContainer) {
        super(context, honorType, honorContainer);
        initQualityColors();
    }

    private void initQualityColors() {
        qualityColors.put("普通" , "#cbcaca");
        qualityColors.put("高级" , "#68d5ed");
        qualityColors.put("稀有" , "#b46aff");
        qualityColors.put("神器", "#ff00ff");
        qualityColors.put("勇者", "#ff6666");
        qualityColors.put("传说", "#ff7800");
        qualityColors.put("史诗", "#ffb500");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dnf_honor_layout;
    }

    @Override
    public void onViewBound(View rootView) {
        View leftPropView = ViewHolderUtil.findViewCached(rootView, R.id.left_top_prop_card);
        View rightPropView = ViewHolderUtil.findViewCached(rootView, R.id.right_top_prop_card);
        // Each card's my_card_num view becomes the text view for its value: equipment on the left
        // card, title on the right.
        equipView = (TextView) bindCard(leftPropView, R.drawable.dnf_material_icon, "装备");
        titleView = (TextView)bindCard(rightPropView,R.drawable.dnf_title_icon, "称号");
        RoleModel role = fragment.getRoleModel();
        // Without a role model the cards keep only their icons and names.
        if (role != null) {
            bindRole(role);
        }
    }

    private View bindCard(View cardView, int icon, String name) {
        View cardHeadIconBg = ViewHolderUtil.findViewCached(cardView, R.id.card_head_icon);
        cardHeadIconBg.setBackgroundResource(icon);
        TextView cardName = (TextView) ViewHolderUtil.findViewCached(cardView, R.id.card_name);
        View arrow = ViewHolderUtil.findViewCached(cardView, R.id.arrow);
        arrow.setVisibility(View.VISIBLE);
        cardName.setText(name);
        cardView.setOnClickListener(this);
        // Returns the value view, not the card; the card itself gets this class as its click
        // listener.
        return ViewHolderUtil.findViewCached(cardView, R.id.my_card_num);
    }

    @Override
    public void onClick(View v) {
        // The card ids select the link keys equipUrl and titleUrl inside the data object of
        // extraData.
        switch (v.getId()) {
            case R.id.left_top_prop_card:
                openDetail("equipUrl");
                break;
            case R.id.right_top_prop_card:
                openDetail("titleUrl");
                break;
        }
    }

    private void openDetail(String linkName) {
        RoleModel role = fragment.getRoleModel();
        if (role != null) {
            String data = role.extraData;
            String roleCardJson = role.roleCardJSon;
            try {
                // Both JSON strings must parse; if either throws JSONException, the trace is
                // printed and nothing is sent.
                JSONObject roleCardObj = new JSONObject(roleCardJson);
                JSONObject extraData = new JSONObject(data);
                JSONObject linkData = extraData.optJSONObject("data");
                // Stays empty when extraData has no data object; a missing key also gives an empty
                // string from optString.
                String link = "";
                if (linkData != null) {
                    link = linkData.optString(linkName);
                }
                HomePageInfo pageInfo = fragment.getPageConfig();
                // Equal ids mean the viewer is on their own page.
                if (pageInfo.userId == pageInfo.myUserId) {
                    RoleCardUtils.sendGameRoleText(honorType, roleCardObj, link);
                } else {
                    RoleCardUtils.sendRoleCard(roleCardObj, link);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void bindRole(RoleModel roleModel) {
        if (equipView != null && !TextUtils.isEmpty(roleModel.equipment)) {
            // Text is the enhancement followed by the equipment name; for example quality 史诗 gives
            // color #ffb500, while an unknown or missing quality falls back to R.color.orange.
            equipView.setText(roleModel.equipmentEnhance + roleModel.equipment);
            String color = qualityColors.get(roleModel.equipQuality);
            if (!TextUtils.isEmpty(color)) {
                equipView.setTextColor(Color.parseColor(color));
            } else {
                equipView.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.orange));
            }
        }
        // An empty title leaves the title card's text unchanged; colors follow the same lookup as
        // equipment.
        if (titleView != null && !TextUtils.isEmpty(roleModel.title)) {
            titleView.setText(roleModel.title);
            String color = qualityColors.get(roleModel.titleQuality);
            if (!TextUtils.isEmpty(color)) {
                titleView.setTextColor(Color.parseColor(color));
            } else {
                titleView.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.orange));
            }
        }
    }
}
