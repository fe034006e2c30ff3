/*
 * Shows a vertical stack of frames, one for each ItemGroup in the fragment's
 * RoleModel.mRoleBottomModelList. Each frame has a title, up to four label and value slots, and a
 * divider that is hidden on the last frame. The adapter creates the view, adds two default frames
 * and sets the fragment before calling refreshItems; without a fragment, refreshItems only logs
 * and returns. refreshItems reuses the frames left by the previous call, adds or removes children
 * until their count matches the list, then passes each frame and its group to bindItem. Tapping a
 * frame whose group has a key sends the role card through RoleCardUtils: by URL on the viewer's
 * own page and by key otherwise.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nzview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ItemGroup;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.utils.RoleCardUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The frames are the only children, and a child's index is also its index in the model list.
 */
public class NZRoleBottomView extends LinearLayout {

    /**
     * Read on each refresh and again when a frame is tapped, so replacing it changes where later
     * clicks look up the role model.
     */
    private HomePageBaseFragment fragment;

    public NZRoleBottomView(Context context) {
        this(context, null);
    }

    public NZRoleBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Orientation is set here, so frames added later stack top to bottom whichever constructor is
     * used.
     */
    public NZRoleBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Appends rather than replaces: called on an existing stack, it keeps the old frames and adds
     * two more. Only the first new frame shows its divider.
     */
    public void addDividerFrames(Context context) {
        {
            View view = LayoutInflater.from(context).inflate(R.layout.nizhan_specify_item_role_bottom_frame, this, false);
            addView(view);
            view.findViewById(R.id.nizhan_role_card_divider).setVisibility(VISIBLE);
        }
        {
            View view = LayoutInflater.from(context).inflate(R.layout.nizhan_specify_item_role_bottom_frame, this, false);
            addView(view);
            view.findViewById(R.id.nizhan_role_card_divider).setVisibility(GONE);
        }
    }

    public void refreshItems(Context context) {
        if (null == fragment) {
            TLog.d("NZRoleBottomView", "homePageBaseFragment cannot be null");
            return;
        }
        RoleModel roleModel = fragment.getRoleModel();
        if (null == roleModel) {
            TLog.d("NZRoleBottomView", "curRoleModel cannot be null");
            return;
        }

        // A null list removes every frame, so the next refresh starts from zero children.
        if (null == roleModel.mRoleBottomModelList) {
            removeAllViews();
            TLog.d("NZRoleBottomView", "roleBottomModelList cannot be null");
            return;
        }

        // Two frames exist by default; trim or extend them to match the list size
        int roleBottomModelListSize = roleModel.mRoleBottomModelList.size();
        int frameCount = getChildCount();
        // Starts from the frames the last refresh left; with fewer entries the frames past them are
        // removed, and with none every frame is removed and two fresh ones are added back below.
        if (roleBottomModelListSize < frameCount) {
            removeViews(roleBottomModelListSize, frameCount - roleBottomModelListSize);
        } else if (roleBottomModelListSize > frameCount) {
            // Extra frames are inflated without touching the divider; the loop below sets every
            // divider anyway. Example: 5 entries on the two default frames gives 2 + 3 = 5 frames.
            int delta = roleBottomModelListSize - frameCount;
            for (int i = 0; i < delta; i++) {
                View frameView = LayoutInflater.from(context).inflate(R.layout.nizhan_specify_item_role_bottom_frame, this, false);
                addView(frameView);
            }
        }

        // Reached with no children only when the list is empty. The two frames added here stay
        // unbound, because the bind guard below fails for every index.
        if (getChildCount() <= 0) {
            addDividerFrames(context);
        }

        // The loop neither adds nor removes children, so the count it reads stays fixed. Example:
        // with three frames the dividers end visible, visible, gone.
        for (int index = 0; index < getChildCount(); ++index) {
            View childView = getChildAt(index);
            if (childView != null) {
                if (index == getChildCount() - 1) {
                    childView.findViewById(R.id.nizhan_role_card_divider).setVisibility(GONE);
                } else {
                    childView.findViewById(R.id.nizhan_role_card_divider).setVisibility(VISIBLE);
                }
                // Keeps the two default frames that can outnumber an empty list from being bound.
                if (roleModel.mRoleBottomModelList.size() > index) {
                    ItemGroup itemGroup = roleModel.mRoleBottomModelList.get(index);
                    bindItem(childView, itemGroup);
                }
            }
        }
    }

    private void bindItem(View view, final ItemGroup item) {
        if (null == view || null == item) {
            return;
        }
        // The listener reads the fragment's role model when tapped, not when bound, so it uses
        // whichever model is current at that moment.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RoleModel roleModel = fragment.getRoleModel();
                if (null != roleModel) {
                    String roleCardJSon = roleModel.roleCardJSon;
                    try {
                        // The JSON is parsed before the own-page test, so a JSONException stops
                        // both sends, including sendRoleWithUrl, which does not use the parsed
                        // object.
                        JSONObject roleCardJsonObject = new JSONObject(roleCardJSon);
                        HomePageInfo homePageInfo = fragment.getPageConfig();
                        // The own page again means myUserId equals userId; the other branch passes
                        // an empty string as the second argument.
                        if (homePageInfo.myUserId == homePageInfo.userId) {
                            RoleCardUtils.sendRoleWithUrl(homePageInfo.roleInfo, item.key, roleModel.f_roleId);
                        } else {
                            RoleCardUtils.sendRoleByKey(roleCardJsonObject, "", item.key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        TextView roleBottomTitle = view.findViewById(R.id.bottom_name);
        roleBottomTitle.setText(item.title);

        View webviewtag = view.findViewById(R.id.webviewtag);
        // An empty or null key hides the marker while keeping its space, since INVISIBLE is used,
        // and disables the frame so its listener gets no clicks.
        if (TextUtils.isEmpty(item.key)) {
            webviewtag.setVisibility(INVISIBLE);
            view.setEnabled(false);
        } else {
            webviewtag.setVisibility(VISIBLE);
            view.setEnabled(true);
        }

        // With a null or empty items list nothing below runs, so a reused frame keeps the slot
        // texts and visibility from its last bind.
        if (null != item.items) {
            if (0 < item.items.size()) {
                List<TextView> names = new ArrayList<>();
                List<TextView> values = new ArrayList<>();


                int size = item.items.size();

                // Slots are chosen so the last entry always lands in the fourth slot when two to
                // four entries exist, and unused middle slots and their separators are hidden.
                // Example: 3 entries fill slots 1, 2 and 4; past four entries the first four show.
                // A reused frame shows every slot again before the unused ones are hidden.
                view.findViewById(R.id.bottom_first_item_line).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bottom_second_item).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bottom_second_item_line).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bottom_third_item).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bottom_third_item_line).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bottom_fourth_item).setVisibility(View.VISIBLE);
                // Example with two entries: entry 0 goes to the first slot and entry 1 to the
                // fourth, and the second and third slots are hidden along with the first two
                // separators.
                if (size >= 4) {
                    collectFirstItemViews(view, names, values);
                    collectSecondItemViews(view, names, values);
                    collectThirdItemViews(view, names, values);
                    collectFourthItemViews(view, names, values);
                } else if (size == 3) {
                    collectFirstItemViews(view, names, values);
                    collectSecondItemViews(view, names, values);
                    collectFourthItemViews(view, names, values);

                    view.findViewById(R.id.bottom_third_item).setVisibility(View.GONE);
                    view.findViewById(R.id.bottom_second_item_line).setVisibility(View.GONE);
                } else if (size == 2) {
                    collectFirstItemViews(view, names, values);
                    collectFourthItemViews(view, names, values);

                    view.findViewById(R.id.bottom_third_item).setVisibility(View.GONE);
                    view.findViewById(R.id.bottom_second_item_line).setVisibility(View.GONE);
                    view.findViewById(R.id.bottom_second_item).setVisibility(View.GONE);
                    view.findViewById(R.id.bottom_first_item_line).setVisibility(View.GONE);
                } else if (size == 1) {
                    collectFirstItemViews(view, names, values);

                    view.findViewById(R.id.bottom_fourth_item).setVisibility(View.GONE);
                    view.findViewById(R.id.bottom_third_item_line).setVisibility(View.GONE);
                    view.findViewById(R.id.bottom_third_item).setVisibility(View.GONE);
                    view.findViewById(R.id.bottom_second_item_line).setVisibility(View.GONE);
                    view.findViewById(R.id.bottom_second_item).setVisibility(View.GONE);
                    view.findViewById(R.id.bottom_first_item_line).setVisibility(View.GONE);
                }

                // Every label and value is copied, but only as many as there are collected slots
                // get written, so the index stays within both lists.
                List<String> nameStrs = new ArrayList<>();
                List<String> valueStrs = new ArrayList<>();
                for (int index = 0; index < item.items.size(); ++index) {
                    ItemGroup.ItemEntry itemEntry = item.items.get(index);
                    nameStrs.add(itemEntry.label);
                    valueStrs.add(itemEntry.value);
                }

                for (int employeeRegIndex = 0; employeeRegIndex < names.size(); ++employeeRegIndex) {
                    // The collectors add whatever findViewById returns, including null for an id
                    // absent from the frame, and such slots are skipped here.
                    if (null != names.get(employeeRegIndex)) {
                        names.get(employeeRegIndex).setText(nameStrs.get(employeeRegIndex));
                    }

                    if (null != values.get(employeeRegIndex)) {
                        values.get(employeeRegIndex).setText(valueStrs.get(employeeRegIndex));
                    }
                }
            }
        }
    }

    /**
     * Each collector appends one slot's name view and value view as a pair, so both lists stay the
     * same length and index i refers to the same slot in each. The cast throws if the id refers to
     * something other than a TextView.
     */
    private void collectFirstItemViews(View view, List<TextView> nameViews, List<TextView> valueViews) {
        if (view == null || nameViews == null || valueViews == null) {
            return;
        }
        nameViews.add((TextView) view.findViewById(R.id.tgt_myrole_first_item_name));
        valueViews.add((TextView) view.findViewById(R.id.tgt_myrole_first_item_value));
    }

    private void collectSecondItemViews(View view, List<TextView> nameViews, List<TextView> valueViews) {
        if (view == null || nameViews == null || valueViews == null) {
            return;
        }
        nameViews.add((TextView) view.findViewById(R.id.tgt_myrole_second_item_name));
        valueViews.add((TextView) view.findViewById(R.id.tgt_myrole_second_item_value));
    }

    private void collectThirdItemViews(View view, List<TextView> nameViews, List<TextView> valueViews) {
        if (view == null || nameViews == null || valueViews == null) {
            return;
        }
        nameViews.add((TextView) view.findViewById(R.id.tgt_myrole_third_item_name));
        valueViews.add((TextView) view.findViewById(R.id.tgt_myrole_third_item_value));
    }

    private void collectFourthItemViews(View view, List<TextView> nameViews, List<TextView> valueViews) {
        if (view == null || nameViews == null || valueViews == null) {
            return;
        }
        nameViews.add((TextView) view.findViewById(R.id.tgt_myrole_fourth_item_name));
        valueViews.add((TextView) view.findViewById(R.id.tgt_myrole_fourth_item_value));
    }

    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Same as the one-argument constructor; the stack stays empty until addDividerFrames or
     * refreshItems fills it.
     */
    public static NZRoleBottomView create(Context context) {
        return new NZRoleBottomView(context);
    }
}
