/*
 * A compound view showing the equipment a role wears: thirteen slots with labels, a career logo,
 * an expiry strip and a pet block. The layout is inflated and bound in initViews from every
 * constructor, so the slots exist before any public method runs. showEquips resets every slot,
 * then maps each item's posType to a slot through slotForPosType. It tags the slot with the item,
 * loads the icon and quality background, and highlights slot index 5. Clicks on slots, on the pet
 * block and on the expiry strip are forwarded to the optional EquipListener. At any time the
 * current-slot background is visible on at most one slot.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.imagesave.ImageDisplayHelper;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 角色身上装备
 */
public class DNFCarriedEquipsView extends LinearLayout {

    private static final String logTag = "wonlangwu|" + DNFCarriedEquipsView.class.getSimpleName();

    private ImageView careerLogo;

    // 装备槽视图
    private View[] equipSlots = new View[13];

    // 装备槽标识
    private View[] equipLabels = new View[13];

    // 有效期视图
    private View expireLayout;
    /**
     * Its left margin is changed by setExpireText depending on whether there is text.
     */
    private TextView expireText;

    // 宠物视图
    private View petLayout;
    private ImageView petIcon;
    private TextView petName;

    /**
     * Optional; every click path checks it for null, so clicks with no listener only update the
     * highlight.
     */
    private EquipListener equipListener;

    public DNFCarriedEquipsView(Context context) {
        super(context);
        initViews();
    }

    public DNFCarriedEquipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DNFCarriedEquipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * An empty or null URL and a failed load both show the default career image. The result is
     * cached in memory and on disk.
     */
    public void loadCareerLogo(String logoUrl) {
        // 职业logo
        ImageLoader.getInstance().displayImage(logoUrl, careerLogo, new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_career_selected)
                .showImageOnFail(R.drawable.default_career_selected)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build());
    }

    /**
     * Slots not covered by the new list end up empty, because every slot is reset before filling.
     */
    public void showEquips(List<DNFPropertyChileFragment.EquipItem> equips) {
        resetSlots();

        if (CollectionUtils.isEmpty(equips)) {
            return;
        }

        // Items are applied in order; if two items share a posType, the later one sets the tag and
        // icon of the shared slot.
        for (final DNFPropertyChileFragment.EquipItem item : equips) {

            if (item == null) {
                continue;
            }

            // Valid posTypes are 12 to 24. Example: posType 11 or 25 is logged and skipped.
            if ((item.posType < 12) || (item.posType > 24)) {
                Log.e(logTag, "item postype is wrong, should be [12, 24], posType=" + item.posType);
                continue;
            }

            View v = slotForPosType(item.posType);
            // Every posType from 12 to 24 has a slot in slotForPosType, so after the range check
            // this branch is not reached. If it were, the remaining items would not be applied.
            if (v == null) {
                TLog.e(logTag, "get view by type return null, posType=" + item.posType);
                return;
            }

            // slotClickListener reads the item back from this tag; resetSlots clears it.
            v.setTag(R.id.dnf_battle_key_props_info, item);

            // logo图片
            ImageView logo = (ImageView) v.findViewById(R.id.iv_equip_logo);
            // A null icon leaves the logo empty from resetSlots.
            if (item.icon != null) {
                ImageLoader.getInstance().displayImage(item.icon, logo, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Reports the failed image as "id:name" of the item.
                        GameStatReporter.reportBitmapLoadFailed(item.id + ":" + item.name);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

            // 背景
            if (item.colorType != 0) {
                // Colour type 0 never reaches here, so its background stays invisible even though
                // the map has an entry for 0. A type with no entry, such as 9, makes the
                // background visible with no image.
                ImageView itemTypeBg = (ImageView) v.findViewById(R.id.iv_equip_type_bg);
                itemTypeBg.setVisibility(View.VISIBLE);
                if (qualityBgMap.get(item.colorType) != null) {
                    itemTypeBg.setImageResource(qualityBgMap.get(item.colorType));
                } else {
                    itemTypeBg.setImageResource(0);
                }
            }
        }

        // Slot index 5 is the slot for posType 12, which is highlighted after each fill.
        highlightSlot(equipSlots[5]);
    }

    /**
     * Maps quality colour types 0 to 6 to slot background drawables; filled once in the static
     * block.
     */
    private static final Map<Integer, Integer> qualityBgMap = new HashMap<>();

    static {
        qualityBgMap.put(0, R.drawable.dnf_equip_type_bg_normal);
        qualityBgMap.put(1, R.drawable.dnf_equip_type_bg_advanced);
        qualityBgMap.put(2, R.drawable.dnf_equip_type_bg_rare);
        qualityBgMap.put(3, R.drawable.dnf_equip_type_bg_relic);
        qualityBgMap.put(4, R.drawable.dnf_equip_type_bg_epic);
        qualityBgMap.put(5, R.drawable.dnf_equip_type_bg_brave);
        qualityBgMap.put(6, R.drawable.dnf_equip_type_bg_legend);
    }

    /**
     * Resets first, so a call with no data still shows the default icon and the "none" label.
     */
    public void showPet(final String name, final String iconUrl, final String id) {

        resetPet();

        if (!TextUtils.isEmpty(name)) {
            petName.setText("宠物:" + name);
        } else {
            petName.setText("宠物:无");
        }

        // With a null URL the default icon set by resetPet stays.
        if (iconUrl != null) {
            ImageDisplayHelper.displayWithPlaceholder(iconUrl, petIcon, R.drawable.dnf_equip_default);
        }

        // Replaced on each call; it passes the name and id of the latest call, even when these are
        // null.
        petLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (equipListener != null) {
                    equipListener.onPetClick(name, id);
                }
            }
        });
    }

    public void setExpireVisible(boolean visible) {
        if (visible) {
            expireLayout.setVisibility(VISIBLE);
        } else {
            expireLayout.setVisibility(GONE);
        }
    }

    /**
     * With text, the margin leaves 75 dp of room on the left. With empty or null text, the margin
     * drops to 20 dp and the text is cleared.
     */
    public void setExpireText(final String content) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) expireText.getLayoutParams();
        if (TextUtils.isEmpty(content)) {
            layoutParams.setMargins(DisplayUtils.dipToPx(getContext(), 20), 0, 0, 0);
            expireText.setLayoutParams(layoutParams);
            expireText.setText("");
        } else {
            layoutParams.setMargins(DisplayUtils.dipToPx(getContext(), 75), 0, 0, 0);
            expireText.setLayoutParams(layoutParams);
            expireText.setText(content);
        }
    }

    /**
     * Fades every label in over 2 s at once. A single delayed task fades them all out again over 2
     * s, starting 20 s after this call.
     */
    public void blinkEquipLabels() {
        for (View v : equipLabels) {
            ObjectAnimator tv_dec = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
            tv_dec.setDuration(2000);
            tv_dec.start();
        }

        // Posted on the main handler and not kept, so repeated calls each schedule their own
        // fade-out.
        MainThreadHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (View v : equipLabels) {
                    ObjectAnimator tv_dec = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
                    tv_dec.setDuration(2000);
                    tv_dec.start();
                }
            }
        }, 20000);
    }

    /**
     * Replaces any earlier listener; passing null turns off all forwarding.
     */
    public void setEquipListener(EquipListener equipListener) {
        this.equipListener = equipListener;
    }

    /**
     * Runs from each constructor, so every field below is bound before any public method can be
     * called.
     */
    private void initViews() {
        // The layout is inflated into this view, and the lookups below rely on its ids.
        inflate(getContext(), R.layout.layout_dnf_carried_equips, this);

        careerLogo = (ImageView) findViewById(R.id.iv_career_logo);

        bindEquipSlots();
        bindEquipLabels();

        // All thirteen slots share one listener, which tells them apart through the item tag on
        // the slot.
        for (int i = 0; i < 13; ++i) {
            equipSlots[i].setOnClickListener(slotClickListener);
        }

        expireLayout = findViewById(R.id.layout_expire_info);
        expireText = (TextView) findViewById(R.id.tv_expire_num);
        expireLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (equipListener != null) {
                    equipListener.onExpireClick();
                }
            }
        });

        petLayout = findViewById(R.id.layout_pet_info);
        petIcon = (ImageView) findViewById(R.id.iv_pet_icon);
        petName = (TextView) findViewById(R.id.tv_pet_name);
    }

    private OnClickListener slotClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The slot is highlighted even when it holds no item.
            highlightSlot(v);

            // The tag exists only on slots filled by the latest showEquips, so empty slots forward
            // nothing.
            if (equipListener != null && v.getTag(R.id.dnf_battle_key_props_info) != null) {
                DNFPropertyChileFragment.EquipItem item =
                        (DNFPropertyChileFragment.EquipItem) v.getTag(R.id.dnf_battle_key_props_info);
                if (item != null) {
                    equipListener.onEquipClick(item.id, item.name, item.attrIcon);
                }
            }
        }
    };

    /**
     * Hides the quality background, clears the icon, removes the highlight and drops the item tag
     * on all thirteen slots.
     */
    private void resetSlots() {
        for (View v : equipSlots) {
            v.findViewById(R.id.iv_equip_type_bg).setVisibility(INVISIBLE);
            ((ImageView) v.findViewById(R.id.iv_equip_logo)).setImageDrawable(null);

            v.findViewById(R.id.iv_current_bg).setVisibility(INVISIBLE);
            v.setTag(R.id.dnf_battle_key_props_info, null);
        }
    }

    /**
     * Restores the default pet icon and the "none" label before showPet applies new data.
     */
    private void resetPet() {
        petIcon.setImageResource(R.drawable.dnf_equip_default);
        petName.setText("宠物:无");
    }

    /**
     * Slot index i is bound to iv_equip_(i+1). This order is not posType order; slotForPosType
     * does that mapping.
     */
    private void bindEquipSlots() {
        equipSlots[0] = findViewById(R.id.iv_equip_1);
        equipSlots[1] = findViewById(R.id.iv_equip_2);
        equipSlots[2] = findViewById(R.id.iv_equip_3);

        equipSlots[3] = findViewById(R.id.iv_equip_4);
        equipSlots[4] = findViewById(R.id.iv_equip_5);

        equipSlots[5] = findViewById(R.id.iv_equip_6);
        equipSlots[6] = findViewById(R.id.iv_equip_7);

        equipSlots[7] = findViewById(R.id.iv_equip_8);
        equipSlots[8] = findViewById(R.id.iv_equip_9);

        equipSlots[9] = findViewById(R.id.iv_equip_10);
        equipSlots[10] = findViewById(R.id.iv_equip_11);

        equipSlots[11] = findViewById(R.id.iv_equip_12);
        equipSlots[12] = findViewById(R.id.iv_equip_13);
    }

    private void bindEquipLabels() {
        equipLabels[0] = findViewById(R.id.tv_equip_1);
        equipLabels[1] = findViewById(R.id.tv_equip_2);
        equipLabels[2] = findViewById(R.id.tv_equip_3);

        equipLabels[3] = findViewById(R.id.tv_equip_4);
        equipLabels[4] = findViewById(R.id.tv_equip_5);

        equipLabels[5] = findViewById(R.id.tv_equip_6);
        equipLabels[6] = findViewById(R.id.tv_equip_7);

        equipLabels[7] = findViewById(R.id.tv_equip_8);
        equipLabels[8] = findViewById(R.id.tv_equip_9);

        equipLabels[9] = findViewById(R.id.tv_equip_10);
        equipLabels[10] = findViewById(R.id.tv_equip_11);

        equipLabels[11] = findViewById(R.id.tv_equip_12);
        equipLabels[12] = findViewById(R.id.tv_equip_13);
    }

    /**
     * Fixed posType-to-slot mapping. Example: 12 maps to index 5, 15 to index 0, 19 to index 8,
     * and 21 to 24 map to 9 to 12. Any other value gives null.
     */
    private View slotForPosType(int posType) {
        return posType == 12 ? equipSlots[5] :
                posType == 13 ? equipSlots[6] :
                        posType == 14 ? equipSlots[1] :
                                posType == 15 ? equipSlots[0] :
                                        posType == 16 ? equipSlots[2] :
                                                posType == 17 ? equipSlots[4] :
                                                        posType == 18 ? equipSlots[3] :
                                                                posType == 19 ? equipSlots[8] :
                                                                        posType == 20 ? equipSlots[7] :
                                                                                posType == 21 ? equipSlots[9] :
                                                                                        posType == 22 ? equipSlots[10] :
                                                                                                posType == 23 ? equipSlots[11] :
                                                                                                        posType == 24 ? equipSlots[12] :
                                                                                                                null;
    }

    /**
     * Clears the current-slot background on all slots before showing it on the given one, so at
     * most one slot looks selected.
     */
    private void highlightSlot(View slot) {
        for (View v : equipSlots) {
            v.findViewById(R.id.iv_current_bg).setVisibility(INVISIBLE);
        }

        slot.findViewById(R.id.iv_current_bg).setVisibility(VISIBLE);
    }

    /**
     * Callbacks for the receiver: a slot click passes the item's id, name and attrIcon; a pet
     * click passes the name and id last given to showPet; an expiry click passes nothing.
     */
    public interface EquipListener {
        void onEquipClick(int itemId, String name, String attrIcon);
        void onPetClick(String petName, String petId);
        void onExpireClick();
    }
}
