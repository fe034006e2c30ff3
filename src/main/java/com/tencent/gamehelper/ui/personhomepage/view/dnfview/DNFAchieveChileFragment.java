/*
 * Fetches a role's achievement records over the network and shows them in a list that is stretched
 * to the full height of its rows. View creation, content refresh, role change and reload each call
 * requestAchieves, which sends a new DnfRoleAchieveScene and records it in latestScene. The
 * response is handled on the main thread, where results from older scenes, or those arriving after
 * the fragment is gone, are dropped. Otherwise the "data" array is parsed into AchieveItem rows,
 * the list or the empty layout is shown, and the list height is set. A hint banner is shown once
 * per fragment instance and fades out three seconds later.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.base.inject.ContentView;
import com.tencent.base.ui.HolderListAdapter;
import com.tencent.base.ui.ViewInflatingHolder;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.DnfRoleAchieveScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.RoleCardUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 装备成就fragment
 */
public class DNFAchieveChileFragment extends DNFBaseChileFragment {

    private static final String logTag = "wonlangwu|" + DNFAchieveChileFragment.class.getSimpleName();

    /**
     * Container of the hint banner; showHint makes it visible and the end of the fade in
     * hideHintRunnable hides it again.
     */
    private FrameLayout topLayout;
    private TextView wordingText;

    private ListView achieveList;
    private TextView bottomText;
    private LinearLayout emptyLayout;

    private AchieveAdapter adapter;
    /**
     * Reused across responses: each successful response clears and refills it, then hands it to
     * the adapter.
     */
    private List<AchieveItem> achieves;

    // 提示是否已显示过
    private boolean hintShown = false;

    // The most recently sent scene. Responses from any other scene are dropped.
    private Object latestScene;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before any view or request exists, so the network callback can always
        // clear and refill it.
        achieves = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dnf_achieve, container, false);
        topLayout = (FrameLayout) root.findViewById(R.id.fl_top);
        wordingText = (TextView) root.findViewById(R.id.tv_wording);
        achieveList = (ListView) root.findViewById(R.id.lv_achieve);
        bottomText = (TextView) root.findViewById(R.id.tv_bottom);
        emptyLayout = (LinearLayout) root.findViewById(R.id.ll_empty);

        // The adapter is set before the first request is sent because the response handler calls
        // adapter.setDataList and sizes the list from it.
        adapter = new AchieveAdapter();
        achieveList.setAdapter(adapter);

        requestAchieves();

        return root;
    }

    @Override
    public void onContentRefresh() {
        requestAchieves();
    }

    @Override
    public void onRoleChanged() {
        requestAchieves();
    }

    @Override
    public void reloadData() {
        requestAchieves();
    }

    /**
     * Shared entry point for every reload trigger; ids come from the base class, which reads them
     * from the arguments or receives them from setUserId and updateRole.
     */
    private void requestAchieves() {
        // With a zero id no request is sent. Clearing latestScene means a response still in flight
        // no longer matches, so it is ignored and the empty state stays.
        if ((userId == 0) || (roleId == 0)) {
            TLog.e(logTag, "user id or role id = 0");
            latestScene = null;

            showHint();
            emptyLayout.setVisibility(View.VISIBLE);
            achieveList.setVisibility(View.GONE);
            bottomText.setVisibility(View.GONE);
            return;
        }

        // No check is made for a request already in flight. Each call sends a new scene, and only
        // the response of the latest scene is handled.
        DnfRoleAchieveScene scene = new DnfRoleAchieveScene(userId, roleId);
        // Recorded before sending so that the identity check in netCallback already knows this
        // scene when its response arrives.
        latestScene = scene;
        // The scene is stored as its own user data. This pairs with the check in netCallback,
        // which compares the callback's last argument with latestScene by identity.
        scene.setUserData(scene);
        scene.setListener(netCallback);
        TLog.d(logTag, "DNFGetAchieveScene begin request, userid =" + userId + " roleid=" + roleId);
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Shared by every scene this fragment sends; which response counts is decided only by the
     * latestScene check.
     */
    OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int errorCode, final int errorMsgId, final String errorMsg, final JSONObject resultData, final Object scene) {

            // All view work is posted to the main thread, so the listener may be called from any
            // thread.
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached or destroyed while the request was in
                    // flight, and its views must not be touched then.
                    if (isDetached() || isDestroyedOrFinishing()) {
                        return;
                    }

                    // Example: a refresh sends scene A, then a role change sends scene B before A
                    // answers; when A's response arrives it differs from latestScene and is
                    // dropped, and only B's result is shown.
                    if (scene != latestScene) {
                        return;
                    }

                    // The do/while(false) lets each failure case break to the end. On a break, the
                    // list, its visibility and its height keep whatever the previous response set.
                    do {
                        // A non-zero value in either code counts as failure; the server message is
                        // toasted and the old rows stay.
                        if ((errorCode != 0) || (errorMsgId != 0)) {
                            showToast(errorMsg);
                            break;
                        }

                        // A missing or non-array "data" leaves the screen unchanged apart from the
                        // log line.
                        JSONArray data = resultData.optJSONArray("data");
                        if (data == null) {
                            TLog.w(logTag, "DNFGetAchieveScene rsp, data is null");
                            break;
                        }

                        TLog.d(logTag, "DNFGetAchieveScene rsp, data=" + data.toString());

                        // Cleared before refilling so repeated refreshes do not append duplicates.
                        achieves.clear();
                        for (int i = 0; i < data.length(); ++i) {
                            // A non-object entry yields null here. AchieveItem then leaves all its
                            // fields empty, and the row is still added.
                            JSONObject item = data.optJSONObject(i);
                            AchieveItem achieveItem = new AchieveItem(item);
                            achieves.add(achieveItem);
                        }

                        // showHint is called in both branches but has effect only on its first
                        // call in the fragment's life, because hintShown is never reset.
                        if (achieves.isEmpty()) {
                            showHint();

                            achieveList.setVisibility(View.GONE);
                            bottomText.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);

                        } else {
                            showHint();

                            achieveList.setVisibility(View.VISIBLE);
                            bottomText.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }

                        // The list is handed over before measuring because the measuring loop
                        // reads rows through the adapter.
                        adapter.setDataList(achieves);

                        // 累加各条目高度，使列表完整展开
                        int containerHeight = 0;
                        // Each row is built fresh with no convertView and measured with spec 0 in
                        // both directions (UNSPECIFIED), so its natural height is read. Example:
                        // three rows of 120 px give a list height of 360 px, so the ListView shows
                        // every row without scrolling itself.
                        int itemCount = adapter.getCount();
                        for (int i = 0; i < itemCount; ++i) {
                            View item = adapter.getView(i, null, achieveList);
                            item.measure(0, 0);
                            containerHeight += item.getMeasuredHeight();
                        }
                        // With no rows the height becomes 0, which matches the list being hidden.
                        ViewGroup.LayoutParams lp = achieveList.getLayoutParams();
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = containerHeight;
                        achieveList.setLayoutParams(lp);

                    } while (false);
                }
            });

        }
    };

    /**
     * Shows the banner only the first time. Any pending fade is removed before a new one is
     * posted, so at most one fade is scheduled, 3000 ms later.
     */
    private void showHint() {
        if (!hintShown) {
            hintShown = true;

            topLayout.setVisibility(View.VISIBLE);
            MainThreadHandler.getHandler().removeCallbacks(hideHintRunnable);
            MainThreadHandler.getHandler().postDelayed(hideHintRunnable, 3000);
        }
    }

    /**
     * Fades the wording text from alpha 1 to 0 with an accelerating curve at the default animator
     * duration, then hides the whole banner once the fade ends.
     */
    private Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted on the main handler, so it can run after the fragment is gone; the guard
            // skips the animation then.
            if (isDetached() || isDestroyedOrFinishing()) {
                return;
            }

            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator tv_dec = ObjectAnimator.ofFloat(wordingText, "alpha", 1f, 0f);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.playTogether(tv_dec);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The wording text is left at alpha 0; the banner is never shown again for
                    // this fragment, so it is not restored.
                    topLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            animatorSet.start();
        }
    };

    /**
     * One achievement row, flattened from a JSON object into three icon/text/name triples plus
     * date, grade, percentage and target URL.
     */
    private static class AchieveItem {
        String icon1;
        String text1;
        String name1;

        String icon2;
        String text2;
        String name2;

        String icon3;
        String text3;
        String name3;

        String date;

        String level;
        int value;

        String url;

        /**
         * A null object leaves every String null and value 0. With org.json's opt methods, a
         * missing key gives "" for Strings and 0 for "val".
         */
        public AchieveItem(JSONObject data) {
            if (data != null) {

                JSONArray items = data.optJSONArray("list");
                if (items != null) {
                    // Only the first three "list" entries are read, in order, into triples 1 to 3.
                    // Entries past the third are ignored, and with fewer entries the later triples
                    // stay null.
                    if (items.length() >= 1) {
                        icon1 = items.optJSONObject(0).optString("icon");
                        text1 = items.optJSONObject(0).optString("text");
                        name1 = items.optJSONObject(0).optString("name");
                    }

                    if (items.length() >= 2) {
                        icon2 = items.optJSONObject(1).optString("icon");
                        text2 = items.optJSONObject(1).optString("text");
                        name2 = items.optJSONObject(1).optString("name");
                    }

                    if (items.length() >= 3) {
                        icon3 = items.optJSONObject(2).optString("icon");
                        text3 = items.optJSONObject(2).optString("text");
                        name3 = items.optJSONObject(2).optString("name");
                    }
                }

                date = data.optString("date");

                level = data.optString("level");
                // Read from the key "val" and shown by bindView as a percentage.
                value = data.optInt("val");
                url = data.optString("url");
            }
        }
    }

    /**
     * Rows use AchieveViewHolder. Triples 1, 2 and 3 go to the equip, gold and enhance widgets in
     * that order.
     */
    private class AchieveAdapter extends HolderListAdapter<AchieveViewHolder, AchieveItem> {

        @Override
        public void bindView(AchieveViewHolder holder, final AchieveItem item, int position) {
            // A null holder or item leaves the row as the adapter gave it.
            if ((holder == null) || (item == null)) {
                return;
            }

            ImageLoader.getInstance().displayImage(item.icon1, holder.equipIcon);
            holder.equipLabel.setText(item.text1);
            holder.equipName.setText(item.name1);

            ImageLoader.getInstance().displayImage(item.icon2, holder.goldIcon);
            holder.goldLabel.setText(item.text2);
            holder.goldValue.setText(item.name2);

            ImageLoader.getInstance().displayImage(item.icon3, holder.enhanceIcon);
            holder.enhanceLabel.setText(item.text3);
            holder.enhanceValue.setText(item.name3);

            holder.dateText.setText(item.date);

            // An empty or unknown grade gives 0, which clears the level image instead of keeping a
            // grade from a reused row.
            int drawableId = gradeToDrawable(item.level);
            holder.levelIcon.setImageResource(drawableId);

            // Example: val 85 shows as "85%"; a missing val shows "0%".
            holder.rateText.setText(item.value + "%");

            // The listener is replaced on every bind because rows are reused; it captures this
            // row's item, so a click always opens the URL of the item shown.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Viewing one's own role sends only the URL and role id. For another user's
                    // role, the role card data is sent along with them.
                    if (isSelf()) {
                        RoleCardUtils.sendUrlWithRoleId(item.url, roleId);

                    } else {
                        RoleCardUtils.sendRoleWithUrl(roleCardData, item.url, roleId);
                    }
                }
            });
        }
    }

    /**
     * Exact, case-sensitive match on the grade letters. Example: "SS" gives dnf_num_ss, while "ss"
     * or "D" fall through and return 0.
     */
    private int gradeToDrawable(String grade) {
        int id = 0;

        if (TextUtils.isEmpty(grade)) {
            return 0;
        }

        switch (grade) {
            case "SS":
                id = R.drawable.dnf_num_ss;
                break;
            case "SSS":
                id = R.drawable.dnf_num_sss;
                break;
            case "S":
                id = R.drawable.dnf_num_s;
                break;
            case "A":
                id = R.drawable.dnf_num_a;
                break;
            case "B":
                id = R.drawable.dnf_num_b;
                break;
            case "C":
                id = R.drawable.dnf_num_c;
                break;
        }

        return id;
    }

    /**
     * The row layout comes from the annotation, and each field is filled from the view with the
     * matching id.
     */
    @ContentView(value = R.layout.layout_dnf_achieve_node)
    public static class AchieveViewHolder extends ViewInflatingHolder {

        @InjectView(value = R.id.ll_item)
        public ViewGroup itemLayout;

        @InjectView(value = R.id.iv_equip)
        public ImageView equipIcon;

        @InjectView(value = R.id.tv_equip_string)
        public TextView equipLabel;

        @InjectView(value = R.id.tv_equip)
        public TextView equipName;

        @InjectView(value = R.id.iv_gold)
        public ImageView goldIcon;

        @InjectView(value = R.id.tv_gold_string)
        public TextView goldLabel;

        @InjectView(value = R.id.tv_gold)
        public TextView goldValue;

        @InjectView(value = R.id.iv_enhance)
        public ImageView enhanceIcon;

        @InjectView(value = R.id.tv_enhance_string)
        public TextView enhanceLabel;

        @InjectView(value = R.id.tv_enhance)
        public TextView enhanceValue;

        @InjectView(value = R.id.tv_date)
        public TextView dateText;

        @InjectView(value = R.id.iv_level)
        public ImageView levelIcon;

        @InjectView(value = R.id.tv_rate)
        public TextView rateText;
    }
}
