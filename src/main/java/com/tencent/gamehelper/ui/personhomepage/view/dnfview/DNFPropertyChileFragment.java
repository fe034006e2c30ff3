/*
 * Shows a DNF role's wealth tab: three currency counters, an owned-equipment count and a view of
 * carried equipment, pet and items near expiry. requestData sends a money scene and a
 * wear-equipment scene together, both tagged with the money scene, and each listener hops to the
 * main thread and drops any response that is not from the latest request or comes after detach or
 * destruction. The money response stores the counts, then either animates them once the tab is
 * visible or, on someone else's page, masks the currencies. setUserVisibleHint and the money
 * listener share animationPlayed so counters start once per loaded response.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.base.inject.InjectUtil;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.DnfRoleMoneyInfoScene;
import com.tencent.gamehelper.netscene.DnfRoleWearEquipListScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.RoleCardUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.wg.textview.AutoIncreTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * dnf的我的财富tab界面
 */

public class DNFPropertyChileFragment extends DNFBaseChileFragment {
    //region private var
    private static final String TAG = "wonlangwu|" + DNFPropertyChileFragment.class.getSimpleName();
    private View rootView;
    private AutoIncreTextView pointsText;
    private AutoIncreTextView coinsText;
    private AutoIncreTextView insteadCoinsText;
    private View ownedEquipsLayout;//"拥有道具"布局
    private AutoIncreTextView ownedEquipNum;//拥有道具的数量
    private ImageView equipTipsIcon;//查看我的装扮的小图标
    private DNFCarriedEquipsView carriedEquipsView;//我的装扮
    /**
     * Targets for the count-up animations; set from the money response and zeroed by both reset
     * methods.
     */
    private int couponCount;
    private int moneyCount;
    private int ceraPointCount;
    private int equipTotalNum;
    /**
     * URL opened by the expire click; replaced on each successful money response with data.
     */
    private String expireUrl;
    private List<EquipItem> equipList;
    /**
     * Last value given to setUserVisibleHint; the money listener checks it to decide whether to
     * animate at once.
     */
    private boolean visibleHint = false;
    /**
     * Set once the counters have been started or masked, so they are not replayed;
     * resetAnimatedValues clears it when new data arrives.
     */
    private boolean animationPlayed = false;
    // The money scene of the latest request. Responses of both scenes from any other request are dropped.
    private Object latestScene;
    //endregion

    //region public func
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView calls requestData, so the wear listener can clear and
        // fill it.
        equipList = new ArrayList<EquipItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dnf_property, container, false);
        // Views are found before requestData so the listeners have views to update when responses
        // come back.
        InjectUtil.injectViews(this, rootView);
        initViews();
        requestData();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.visibleHint = isVisibleToUser;
        // carriedEquipsView is non-null only after onCreateView, so a hint given earlier is just
        // kept in visibleHint; if this fires before the money response, counters run to 0 and the
        // response replays them with real values.
        if (isVisibleToUser && !animationPlayed && carriedEquipsView != null) {
            animationPlayed = true;
            playAnimations();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onContentRefresh() {
        // Refresh, role change and reload all resend both requests.
        requestData();
    }

    @Override
    public void onRoleChanged() {
        requestData();
    }

    @Override
    public void reloadData() {
        requestData();
    }
    //endregion

    //region private func
    private void initViews() {
        pointsText = (AutoIncreTextView) rootView.findViewById(R.id.tv_points_num);
        coinsText = (AutoIncreTextView) rootView.findViewById(R.id.tv_coins_num);
        insteadCoinsText = (AutoIncreTextView) rootView.findViewById(R.id.tv_insteadcoins_num);
        ownedEquipsLayout = rootView.findViewById(R.id.layout_owned_equips);
        ownedEquipNum = (AutoIncreTextView) ownedEquipsLayout.findViewById(R.id.tv_owned_equip_num);

        equipTipsIcon = (ImageView) rootView.findViewById(R.id.iv_equip_tips);
        equipTipsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carriedEquipsView.blinkEquipLabels();
            }
        });

        carriedEquipsView = (DNFCarriedEquipsView) rootView.findViewById(R.id.view_carried_equips);
        carriedEquipsView.setEquipListener(new DNFCarriedEquipsView.EquipListener() {
            @Override
            public void onEquipClick(int type, String backgroundUrl, String equipUrl) {
                // The popup is anchored to the activity's content view, so the fragment must be
                // attached when this runs.
                new EquipDetailPopup(getContext(), getActivity().getWindow().getDecorView().findViewById(android.R.id.content), type, backgroundUrl, equipUrl).show();
            }

            @Override
            public void onExpireClick() {
                // Does nothing until a money response set a non-empty expireUrl; the owner opens
                // it with the role id, others send the role card data with it.
                if (!TextUtils.isEmpty(expireUrl)) {
                    if (isSelf()) {
                        RoleCardUtils.sendUrlWithRoleId(expireUrl, roleId);
                    } else {
                        RoleCardUtils.sendRoleWithUrl(roleCardData, expireUrl, roleId);
                    }
                }
            }

            @Override
            public void onPetClick(String backgroundUrl, String url) {
                // A pet popup uses type 0.
                new EquipDetailPopup(getContext(), getActivity().getWindow().getDecorView().findViewById(android.R.id.content), 0, backgroundUrl, url).show();
            }
        });
    }

    private void requestData() {
        // 请求数值
        if (userId != 0 && roleId != 0) {
            DnfRoleMoneyInfoScene scene = new DnfRoleMoneyInfoScene(userId,roleId);
            latestScene = scene;
            // The money scene is its own user data, which the listeners compare with latestScene.
            scene.setUserData(scene);
            scene.setListener(moneyListener);
            TLog.d(TAG, "DNFGetRoleMoneyScene begin request, userid =" + userId + " roleid=" + roleId);
            SceneCenter.getInstance().send(scene);

            DnfRoleWearEquipListScene wearScene = new DnfRoleWearEquipListScene(userId, roleId);
            // Tagged with the money scene rather than itself, so the single latestScene check
            // covers both responses of one request.
            wearScene.setUserData(scene);
            wearScene.setListener(wearListener);
            TLog.d(TAG, "DNFGetRoleWearScene begin request, userid =" + userId + " roleid=" + roleId);
            SceneCenter.getInstance().send(wearScene);
        } else {
            TLog.e(TAG, "user id or role id = 0");
            latestScene = null;
            resetValues();
        }
    }

    /**
     * Unlike resetValues, also clears animationPlayed and stops the equip frame and background
     * animations, so playAnimations can start them again for the new data.
     */
    private void resetAnimatedValues() {
        couponCount = 0;
        moneyCount = 0;
        ceraPointCount = 0;
        equipTotalNum = 0;
        animationPlayed = false;

        if (pointsText != null) {
            pointsText.stopAutoIncrease();
            pointsText.setText("0");
        }

        if (coinsText != null) {
            coinsText.stopAutoIncrease();
            coinsText.setText("0");
        }

        if (insteadCoinsText != null) {
            insteadCoinsText.stopAutoIncrease();
            insteadCoinsText.setText("0");
        }

        if (ownedEquipNum != null) {
            ownedEquipNum.stopAutoIncrease();
            ownedEquipNum.setText("0");
        }

        // Uses carriedEquipsView without a check; it is called only from the money listener, after
        // onCreateView has run.
        FrameLayout ll_equips = (FrameLayout) carriedEquipsView.findViewById(R.id.ll_equips);
        ll_equips.clearAnimation();

        ImageView ivRoundBkg = (ImageView) carriedEquipsView.findViewById(R.id.iv_round_bkg);
        ivRoundBkg.clearAnimation();
    }

    /**
     * Zeroes targets and counter texts but keeps animationPlayed and any running view animations.
     */
    private void resetValues() {
        couponCount = 0;
        moneyCount = 0;
        ceraPointCount = 0;
        equipTotalNum = 0;

        if (pointsText != null) {
            pointsText.stopAutoIncrease();
            pointsText.setText("0");
        }

        if (coinsText != null) {
            coinsText.stopAutoIncrease();
            coinsText.setText("0");
        }

        if (insteadCoinsText != null) {
            insteadCoinsText.stopAutoIncrease();
            insteadCoinsText.setText("0");
        }

        if (ownedEquipNum != null) {
            ownedEquipNum.stopAutoIncrease();
            ownedEquipNum.setText("0");
        }
    }

    //播放动画
    private void playAnimations() {
        // Each counter is stopped and restarted from 0 toward its target, with 2000 passed as the
        // duration argument.
        if (pointsText != null) {
            pointsText.stopAutoIncrease();
            pointsText.setText("0");
            pointsText.autoIncrease(couponCount, 2000, "");
        }
        if (coinsText != null) {
            coinsText.stopAutoIncrease();
            coinsText.setText("0");
            coinsText.autoIncrease(moneyCount, 2000, "");
        }
        if (insteadCoinsText != null) {
            insteadCoinsText.stopAutoIncrease();
            insteadCoinsText.setText("0");
            insteadCoinsText.autoIncrease(ceraPointCount, 2000, "");
        }
        if (ownedEquipNum != null) {
            ownedEquipNum.stopAutoIncrease();
            ownedEquipNum.setText("0");
            ownedEquipNum.autoIncrease(equipTotalNum, 2000, "");
        }

        // Starts a scale animation on the equip frame and a rotation on the round background, both
        // linear; both are loaded from getActivity, so the fragment must be attached.
        Animation animScaleDnfHomepage = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale_dnf_homepage);
        animScaleDnfHomepage.setInterpolator(new LinearInterpolator());

        FrameLayout ll_equips = (FrameLayout) carriedEquipsView.findViewById(R.id.ll_equips);
        ll_equips.startAnimation(animScaleDnfHomepage);

        Animation raMainBright = AnimationUtils.loadAnimation(getActivity(), R.anim.dnf_combat_image_rotate);
        raMainBright.setInterpolator(new LinearInterpolator());
        ImageView ivRoundBkg = (ImageView) carriedEquipsView.findViewById(R.id.iv_round_bkg);
        ivRoundBkg.startAnimation(raMainBright);
    }
    //endregion

    //region network event
    private OnNetEndListener moneyListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject jsonData, final Object userData) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Drops responses after detach or destruction and any whose user data is not
                    // the latest money scene, for example an older response arriving after
                    // onRoleChanged sent a new request.
                    if (isDetached() || isDestroyedOrFinishing() || userData != latestScene) {
                        return;
                    }

                    // Success needs both errType and errCode to be 0; anything else zeroes the
                    // counters and shows errMsg.
                    if (errType == 0 && errCode == 0) {
                        JSONObject data = jsonData.optJSONObject("data");
                        // A success without a data object zeroes the counters; otherwise
                        // animationPlayed is cleared so the new values can animate.
                        if (data == null) {
                            resetValues();
                            return;
                        } else {
                            resetAnimatedValues();
                        }

                        TLog.d(TAG, "DNFGetRoleMoneyScene rsp, data=" + data.toString());

                        // Currency strings go through parseDigitsLong and are narrowed to int;
                        // equipTotalNum is read as an int directly.
                        couponCount = (int)StringUtils.parseDigitsLong(data.optString("coupons"));
                        moneyCount = (int)StringUtils.parseDigitsLong(data.optString("money"));
                        ceraPointCount = (int)StringUtils.parseDigitsLong(data.optString("ceraPoint"));
                        equipTotalNum = data.optInt("equipTotalNum");

                        if (isSelf()) {
                            ownedEquipsLayout.setVisibility(View.VISIBLE);
                            // Animates now only if the tab is already visible; otherwise
                            // setUserVisibleHint starts it when the tab is shown.
                            if (visibleHint && !animationPlayed) {
                                animationPlayed = true;
                                playAnimations();
                            }
                        } else {
                            // Marking the animation as played keeps setUserVisibleHint from
                            // counting up over the masked values.
                            animationPlayed = true;
                            ownedEquipsLayout.setVisibility(View.GONE);
                            pointsText.setText("****");
                            insteadCoinsText.setText("****");
                            coinsText.setText("****");
                        }

                        // The click handler is set only for a non-empty URL; the owner opens it
                        // with roleId, others send the role card data with it.
                        final String url = data.optString("equipUrl");
                        if  (!TextUtils.isEmpty(url)) {
                            ownedEquipsLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isSelf()) {
                                        RoleCardUtils.sendUrlWithRoleId(url, roleId);
                                    } else {
                                        RoleCardUtils.sendRoleWithUrl(roleCardData, url, roleId);
                                    }
                                }
                            });
                        }

                        //region 设置角色装扮部分
                        int nearExpireNum = data.optInt("nearExpireNum");
                        // Example: nearExpireNum 3 gives 3个快过期 and 0 gives empty text; the expire
                        // label is shown only on the owner's page.
                        if (isSelf()) {
                            carriedEquipsView.setExpireVisible(true);
                            if (nearExpireNum != 0) {
                                carriedEquipsView.setExpireText("" + nearExpireNum + "个快过期");
                            } else {
                                carriedEquipsView.setExpireText("");
                            }
                        } else {
                            carriedEquipsView.setExpireVisible(false);
                        }
                        // Kept for onExpireClick; an absent key stores an empty string, which that
                        // click ignores.
                        expireUrl = data.optString("expireUrl");
                        
                        String careerLogoUrl = data.optString("roleIcon");
                        carriedEquipsView.loadCareerLogo(careerLogoUrl);

                        String petIconUrl = data.optString("petIcon");
                        String petName = data.optString("petName");
                        String petUrl = data.optString("petLink");
                        // Pet name, icon and link are passed together for the pet slot and its
                        // popup.
                        carriedEquipsView.showPet(petName, petIconUrl, petUrl);
                        //endregion
                    } else {
                        resetValues();
                        showToast(errMsg);
                    }
                }
            });
        }
    };

    private OnNetEndListener wearListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject jsonData, final Object userData) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isDetached() || isDestroyedOrFinishing() || userData != latestScene) {
                        return;
                    }

                    if (errType == 0 && errCode == 0) {
                        JSONArray data = jsonData.optJSONArray("data");
                        // A success without a data array keeps the equipment shown before.
                        if (data == null) {
                            return;
                        }

                        TLog.d(TAG, "DNFGetRoleWearScene rsp, data=" + data.toString());
                        // The list is rebuilt in response order; an entry that is not a JSON
                        // object becomes an EquipItem with default fields.
                        equipList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            EquipItem item = new EquipItem(data.optJSONObject(i));
                            equipList.add(item);
                        }
                        carriedEquipsView.showEquips(equipList);
                    } else {
                        // On failure only a toast is shown; the carried equipment stays as it was.
                        showToast(errMsg);
                    }
                }
            });
        }
    };
    //endregion

    //region sub class
    public static class EquipItem {
        public String icon;
        public String name;
        public int posType;

        public String colorName;
        public int colorType;

        public String posName;

        public int id;
        //属性图标
        public String attrIcon;

        /**
         * Missing keys leave optInt and optString defaults, 0 and empty string; a null object
         * leaves every field at its Java default, null or 0.
         */
        public EquipItem(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            colorType = jsonObject.optInt("colorType");
            colorName = jsonObject.optString("colorName");
            posName = jsonObject.optString("posName");
            id = jsonObject.optInt("id");
            icon = jsonObject.optString("icon");
            name = jsonObject.optString("name");
            posType = jsonObject.optInt("posType");
            attrIcon = jsonObject.optString("attrIcon");
        }
    }
    //endregion
}
