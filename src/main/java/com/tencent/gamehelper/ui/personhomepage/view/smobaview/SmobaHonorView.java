/*
 * Fills the honor strip on a role's homepage. onViewBound caches four slot views and the layouts
 * wrapping them, then calls showHonors when the host has a role model. showHonors shows one slot
 * per honor, for one to four honors, and pins the outermost shown slots to the left and right
 * edges. It then fills each slot's tag texts and gives each slot a click handler. That handler
 * builds a message from the role's card JSON and the honor's text, and sends either game role text
 * or a role card depending on whether the viewed page is the current user's own.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.SpannableItem;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.RoleCardUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmobaHonorView extends BaseHonorView {
    /**
     * The four honor slots in display order; the matching Layout fields wrap them and are the ones
     * shown or hidden.
     */
    private View firstItem, secondItem, thirdItem, fourthItem;
    /**
     * Slot views indexed by honor position, filled and read inside showHonors.
     */
    private List<View> honorViews = new ArrayList<>();
    private LinearLayout firstLayout, secondLayout, thirdLayout, fourthLayout;

    public SmobaHonorView(Context context, int viewType, ViewGroup container) {
        super(context, viewType, container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.smoba_honor_layout_v2;
    }

    @Override
    public void onViewBound(View view) {
        firstItem = ViewHolderUtil.findViewCached(view, R.id.bottom_first_item);
        firstLayout = (LinearLayout) ViewHolderUtil.findViewCached(view, R.id.bottom_first_layout);
        secondItem = ViewHolderUtil.findViewCached(view, R.id.bottom_second_item);
        secondLayout = (LinearLayout) ViewHolderUtil.findViewCached(view, R.id.bottom_second_layout);
        thirdItem = ViewHolderUtil.findViewCached(view, R.id.bottom_third_item);
        thirdLayout = (LinearLayout) ViewHolderUtil.findViewCached(view, R.id.bottom_third_layout);
        fourthItem = ViewHolderUtil.findViewCached(view, R.id.bottom_fourth_item);
        fourthLayout = (LinearLayout) ViewHolderUtil.findViewCached(view, R.id.bottom_fourth_layout);
        RoleModel roleModel = fragment.getRoleModel();
        if (roleModel != null) {
            showHonors(roleModel);
        }
    }

    private void showHonors(final RoleModel roleModel) {
        // A missing role or honor list returns before any view changes, so the layouts keep their
        // inflated state.
        if (roleModel == null || roleModel.mHonorModelList == null) {
            return;
        }
        // Added in display order so index i in the loop below maps the i-th honor to the i-th
        // slot.
        honorViews.add(firstItem);
        honorViews.add(secondItem);
        honorViews.add(thirdItem);
        honorViews.add(fourthItem);
        // Counts 1 to 4 set slot visibility; 0 or more than 4 leave the layouts as they were.
        int honorCount = roleModel.mHonorModelList.size();
        if (honorCount == 4) {
            fourthLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.VISIBLE);
            //如果最上面的进度条针对的荣誉个数是4个，那么两头的荣誉分别靠着左右边界
            ((LinearLayout) (firstItem.findViewById(R.id.honor_item_root))).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            ((LinearLayout) (fourthItem.findViewById(R.id.honor_item_root))).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else if (honorCount == 3) {
            fourthLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.VISIBLE);
            //如果最上面的进度条针对的荣誉个数是3个，那么两头的荣誉分别靠着左右边界
            ((LinearLayout) (firstItem.findViewById(R.id.honor_item_root))).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            ((LinearLayout) (thirdItem.findViewById(R.id.honor_item_root))).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else if (honorCount == 2) {
            fourthLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.VISIBLE);
            //如果最上面的进度条针对的荣誉的个数是两个，那么一人一边好了，靠着左右边界
            ((LinearLayout) (firstItem.findViewById(R.id.honor_item_root))).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            ((LinearLayout) (secondItem.findViewById(R.id.honor_item_root))).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else if (honorCount == 1) {
            // With a single honor no gravity is set, so the slot keeps the gravity from its
            // layout.
            fourthLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
            firstLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < honorCount; i++) {
            final SpannableItem honor = roleModel.mHonorModelList.get(i);
            // Honors beyond the available slots are skipped, so five honors fill only the first
            // four slots.
            if (honorViews.size() > i) {
                View view = honorViews.get(i);
                TextView firstHonorText = (TextView) view.findViewById(R.id.first_honor_text);
                TextView secondHonorText = (TextView) view.findViewById(R.id.second_honor_text);
                TextView thirdHonorText_1 = (TextView) view.findViewById(R.id.third_honor_text_1);
                TextView thirdHonorText_2 = (TextView) view.findViewById(R.id.third_honor_text_2);
                TextView fourthHonorText = (TextView) view.findViewById(R.id.fourth_honor_text);

                //显示尖头
                View honor_right_arrow = view.findViewById(R.id.honor_right_arrow);
                // The arrow is shown on every slot that receives an honor.
                honor_right_arrow.setVisibility(View.VISIBLE);

                //显示 3或4个荣誉 文字
                if (honor.tags.size() == 4) {
                    // Four tags use thirdHonorText_1 for the third tag and hide _2; three tags do
                    // the reverse and put the third tag in _2, so the two views hold the third
                    // position for the two shapes.
                    thirdHonorText_2.setVisibility(View.GONE);
                    firstHonorText.setVisibility(View.VISIBLE);
                    firstHonorText.setText(honor.tags.get(0));
                    secondHonorText.setVisibility(View.VISIBLE);
                    secondHonorText.setText(honor.tags.get(1));
                    thirdHonorText_1.setVisibility(View.VISIBLE);
                    thirdHonorText_1.setText(honor.tags.get(2));
                    fourthHonorText.setVisibility(View.VISIBLE);
                    fourthHonorText.setText(honor.tags.get(3));
                } else if (honor.tags.size() == 3) {
                    thirdHonorText_1.setVisibility(View.GONE);
                    fourthHonorText.setVisibility(View.GONE);
                    firstHonorText.setVisibility(View.VISIBLE);
                    firstHonorText.setText(honor.tags.get(0));
                    secondHonorText.setVisibility(View.VISIBLE);
                    secondHonorText.setText(honor.tags.get(1));
                    thirdHonorText_2.setVisibility(View.VISIBLE);
                    thirdHonorText_2.setText(honor.tags.get(2));
                } else {
                    // Any other tag count is logged and every text is hidden, while the slot and
                    // its arrow stay visible and clickable.
                    TLog.e("SmobaHonorView2","数据返回异常，目前只接受返回三个或四个值");
                    firstHonorText.setVisibility(View.GONE);
                    secondHonorText.setVisibility(View.GONE);
                    thirdHonorText_1.setVisibility(View.GONE);
                    thirdHonorText_2.setVisibility(View.GONE);
                    fourthHonorText.setVisibility(View.GONE);
                }

                // The listener captures this honor, so each slot opens its own url (text).
                honorViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card JSON is parsed at click time from the role's current
                        // roleCardJSon; a JSONException is printed and nothing is sent.
                        try {
                            String roleCardJSon = roleModel.roleCardJSon;
                            JSONObject roleCardObject = new JSONObject(roleCardJSon);
                            HomePageInfo mController = fragment.getPageConfig();
                            // On one's own page (myUserId equals userId) the honor text goes out
                            // as game role text with the page's gameId; on another player's page
                            // it goes out as a role card.
                            if(mController.myUserId == mController.userId){
                                //看自己
                                RoleCardUtils.sendGameRoleText(mController.gameId, roleCardObject, honor.text);
                            }else {
                                //看别人
                                RoleCardUtils.sendRoleCard(roleCardObject, honor.text);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
