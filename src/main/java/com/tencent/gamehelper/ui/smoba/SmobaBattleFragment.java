/*
 * Shows one match's per-player battle rows under a header of match date, duration and map, and can
 * render those rows into a shareable bitmap. Data handed in through setBattleData is cached and
 * only applied once onCreateView has built the list, so callers may supply it before or after the
 * view exists. The adapter's listener handles five row actions: expanding a row, opening an
 * equipment dialog, opening a hero web page, opening a player's avatar handling, and sending a
 * throw-egg request. generateShareImage builds offscreen copies of every row, waits for their
 * images to load, then stacks them onto one canvas above a footer.
 */
package com.tencent.gamehelper.ui.smoba;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.base.ui.ValueCallback;
import com.tencent.common.collection.ActivityHelper;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.ThrowEggScene;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.share.ImageLoadTracker;
import com.tencent.gamehelper.ui.smoba.model.BattleData;
import com.tencent.gamehelper.ui.smoba.model.BattleGlobalData;
import com.tencent.gamehelper.ui.smoba.model.GamerData;
import com.tencent.gamehelper.ui.smoba.model.SmobaBattleFragmentData;
import com.tencent.gamehelper.ui.smoba.view.SmobaShareBottomView;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.stat.StatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class SmobaBattleFragment extends BaseContentFragment {
    /**
     * Cached latest data; it may arrive before the view exists and is replayed from onCreateView.
     */
    private SmobaBattleFragmentData battleData;
    /**
     * Set only after initViews, so setBattleData knows whether the list and header views can be
     * touched yet.
     */
    private boolean viewCreated = false;

    private ListView listView;

    private TextView matchDateView;
    private TextView matchTimeView;
    private TextView matchTypeView;

    private BattleAdapter battleAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smoba_battle, container,false);
        initViews(view);
        viewCreated = true;
        // Replays data that was supplied before the view was created.
        if (battleData != null) {
            setBattleData(battleData);
        }
        return view;
    }

    public void setBattleData(SmobaBattleFragmentData battleData) {
        // A null argument is ignored, so the previously cached data stays shown.
        if (battleData != null) {
            this.battleData = battleData;

            if (viewCreated) {
                setupAdapter(this.battleData.battleData, this.battleData.selfTeamSize, this.battleData.heroUrl, this.battleData.equipDetailUrl, this.battleData.isOwner);
                setGlobalData(this.battleData.globalData);
            }
        }
    }

    /**
     * The adapter is built once and its row and egg clicks read the current list; later calls push
     * the new list, team size and owner flag into it.
     */
    private void setupAdapter(final List<BattleData> list, int selfTeamSize, final String heroUrl, final String equipDetailUrl, boolean isOwner) {
        if (battleAdapter == null) {
            battleAdapter = new BattleAdapter(getContext(), list, R.layout.listitem_smoba_battle, new BattleAdapter.BattleAdapterListener() {
                @Override
                public void onRowClick(int position) {
                    // Reads the fragment's current list rather than the one captured at creation,
                    // so clicks still match rows after later setBattleData calls.
                    List<BattleData> list = SmobaBattleFragment.this.battleData.battleData;
                    if (position < list.size()) {
                        // Clicking a flagged row clears its flag.
                        if (list.get(position).teamEffectState) {
                            list.get(position).teamEffectState = false;
                        } else {
                            // The list is split into halves and only the clicked row's half is
                            // cleared before flagging it. With count 10, position 3 clears 0..4
                            // and position 7 clears 5..9. With count 9, count / 2 is 4, so
                            // position 4 falls in the second half, 4..8.
                            int count = list.size();
                            if (position < count / 2) {
                                for (int i = 0; i < count / 2; i++) {
                                    list.get(i).teamEffectState = false;
                                }
                            } else {
                                for (int i = count / 2; i < count; i++) {
                                    list.get(i).teamEffectState = false;
                                }
                            }
                            list.get(position).teamEffectState = true;
                        }
                        // Pushing the list back makes the adapter redraw with the new flags.
                        battleAdapter.setItems(list);
                    }
                }

                @Override
                public void onEquipClick(int index, List<Integer> data) {
                    // Needs both a base URL and at least one id; otherwise the click does nothing.
                    if (!TextUtils.isEmpty(equipDetailUrl) && data != null && data.size() != 0) {
                        // Joins the ids with "|", so [101, 202] becomes "101|202", which
                        // URL-encodes to "101%7C202".
                        StringBuffer sb = new StringBuffer(data.get(0).toString());
                        for (int i = 1; i < data.size(); i++) {
                            sb.append("|" + String.valueOf(data.get(i)));
                        }
                        String equipIds = sb.toString();
                        try {
                            equipIds = URLEncoder.encode(equipIds, "utf8");
                        } catch (UnsupportedEncodingException e) {
                            // ignore
                        }
                        // For index 3 the URL is equipDetailUrl + "3/101%7C202"; the base is
                        // expected to end where the index segment begins.
                        String url = equipDetailUrl + index + "/" + equipIds;
                        BattleWeaponDialog battleWeaponDialog = new BattleWeaponDialog(getActivity());
                        battleWeaponDialog.setUrl(url);
                        battleWeaponDialog.show();
                    }
                }

                @Override
                public void onHeroIconClick(int heroId) {
                    // Every "*" in the hero URL template is replaced by the clicked hero id.
                    String heroUrlExtra = heroUrl.replace("*", String.valueOf(heroId));
                    WebViewActivity.open(getContext(), heroUrlExtra);
                }

                @Override
                public void onPlayerClick(final GamerData model) {
                    // Converts the row's gamer into a RoleInfo so the shared avatar click handling
                    // can be reused.
                    RoleInfo info = RoleInfo.fromSmobaItem(model);
                    ComAvatarViewGroup.handleAvatarClick(getContext(), info);
                }

                @Override
                public void onThrowEggClick(int index) {
                    FragmentActivity activity = getActivity();
                    // Only works inside BattleDetailActivity, which holds the match identifiers
                    // the request needs.
                    if (activity instanceof BattleDetailActivity) {
                        final BattleDetailActivity detailActivity = (BattleDetailActivity)activity;
                        GamerData gamerData = SmobaBattleFragment.this.battleData.battleData.get(index).gamerData;
                        // isThrowEgg equal to 1 marks a player already hit, so repeat clicks send
                        // nothing.
                        if (gamerData != null && gamerData.isThrowEgg != 1) {
                            Properties properties = GameStatReporter.createBaseProperties("590");
                            properties.put("heroID", "" + gamerData.heroId);
                            properties.put("roleId", "" + gamerData.roleId);
                            properties.put("gradeGame", "" + gamerData.gameScore);
                            StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "23106", properties);
                            final int roleId = gamerData.roleId;
                            // The flag is set and the list redrawn before the request is sent, so
                            // the row updates at once and further clicks are skipped.
                            gamerData.isThrowEgg = 1;
                            battleAdapter.notifyDataSetChanged();

                            // Built from the activity's own role, server, sequence and pvp type
                            // plus the target player's roleId.
                            ThrowEggScene scene = new ThrowEggScene(detailActivity.roleId, detailActivity.gameSvrId, detailActivity.relaySvrId, detailActivity.gameSeq, roleId, detailActivity.pvpType);
                            scene.setListener(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject data, final Object scene) {
                                    // The network callback may run off the UI thread, so work is
                                    // posted to the activity. Whether the activity has finished is
                                    // checked again inside the Runnable, because it can finish
                                    // between posting and running.
                                    if (!ActivityHelper.isActivityFinished(detailActivity)) {
                                        detailActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (errType == 0 && errCode == 0 && data != null && !ActivityHelper.isActivityFinished(detailActivity)) {
                                                    JSONObject subData = data.optJSONObject("data");
                                                    if (subData == null) {
                                                        // the response is not used any further
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            SceneCenter.getInstance().send(scene);
                        }
                    }
                }
            });
            // A fresh adapter gets its team size and owner flag before it is attached to the list.
            battleAdapter.setSelfTeam(selfTeamSize);
            battleAdapter.setThrowEggEnabled(isOwner);
            listView.setAdapter(battleAdapter);
        } else {
            // On later calls the existing adapter is reused and only its settings and items are
            // replaced.
            battleAdapter.setSelfTeam(selfTeamSize);
            battleAdapter.setThrowEggEnabled(isOwner);
            battleAdapter.setItems(list);
            // Attaches the adapter only if the list has none yet.
            if (listView.getAdapter() == null) {
                listView.setAdapter(battleAdapter);
            }
        }
    }

    private void setGlobalData(BattleGlobalData globalData) {
        // matchDateView is null until initViews runs; all three header views are assigned there
        // together.
        if (globalData == null || matchDateView == null) {
            return;
        }

        matchDateView.setText(globalData.eventTime);
        // usedTime is shown as a number followed by the Chinese minutes suffix.
        matchTimeView.setText(String.valueOf(globalData.usedTime)+"分钟");
        matchTypeView.setText(globalData.mapName);
    }
    
    @Override
    public void onContentRefresh() {
        // Refreshing resets the adapter's pending animation state; this does nothing before the
        // adapter exists.
        if (battleAdapter != null) {
            battleAdapter.resetAnimPending();
        }
    }

    @Override
    protected void onVisibleShow() {
        // Becoming visible resets the pending animation state in the same way as a refresh.
        if (battleAdapter != null) {
            battleAdapter.resetAnimPending();
        }
    }

    private void initViews(View view) {
        listView = view.findViewById(R.id.listView);

        // The list is passed as parent only to get layout params; attachment happens through
        // addHeaderView below.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_smoba_battle_head, listView, false);

        matchDateView = headView.findViewById(R.id.tv_match_date);
        matchTimeView = headView.findViewById(R.id.tv_match_time);
        matchTypeView = headView.findViewById(R.id.tv_match_type);

        // initViews runs before setupAdapter, so the header is added before any adapter is set.
        listView.addHeaderView(headView);
    }

    public void generateShareImage(final ValueCallback<Bitmap> callback) {
        // If the view or the adapter is not ready yet, the callback gets null at once.
        if (listView == null || battleAdapter == null) {
            callback.accept(null);
            return;
        }

        // Uses the list's current laid-out width, so the image matches what is on screen.
        final int width = listView.getWidth();
        final int totalCount = battleAdapter.getCount();
        ImageLoadTracker tracker = new ImageLoadTracker();
        // Installed before the rows are built so that the adapter reports each row's image loads
        // to this tracker.
        battleAdapter.imageLoadingProvider = tracker;

        final List<View> views = new ArrayList<>(totalCount);
        for (int i = 0; i < totalCount; ++i) {
            // A null convertView makes the adapter inflate new views, leaving the on-screen rows
            // untouched. Only adapter rows are rendered, not the list header.
            View view = battleAdapter.getView(i, null, null);
            view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.WRAP_CONTENT));
            // Exact width with a height spec of 0, which is UNSPECIFIED, so each row takes its
            // natural height.
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            view.measure(widthSpec, 0);
            view.layout(0, 0, width, view.getMeasuredHeight());

            views.add(view);
        }

        // onIdle fires once the tracker has no image loads pending; the provider is then detached
        // so normal list rows stop reporting to it.
        tracker.setIdleCallback(new ImageLoadTracker.IdleCallback() {
            @Override
            public void onIdle() {
                // the images are loaded, begin to generate share image

                battleAdapter.imageLoadingProvider = null;

                // Total height is the sum of the row heights plus a 128dp footer. Ten 200px rows
                // at density 3 give 2000 + 384 = 2384px.
                int height = 0;
                for (int i = 0; i < views.size(); ++i) {
                    View view = views.get(i);
                    height += view.getMeasuredHeight();
                }

                int bottomHeight = DisplayUtils.dipToPx(getContext(), 128);
                height += bottomHeight;
                // RGB_565 has no alpha and uses two bytes per pixel, which is why the canvas is
                // filled with white first.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                if (bmp == null) {
                    TGTToast.showToast("内存不够,生成分享图片错误！");
                    callback.accept(null);
                } else {
                    // 添加底部
                    Context context = getContext();
                    // The footer is wrapped in a white vertical layout, measured at its own size
                    // and laid out offscreen before drawing.
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setBackgroundColor(Color.WHITE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(View.MeasureSpec.EXACTLY + width, bottomHeight);
                    layout.addView(new SmobaShareBottomView(context), params);
                    layout.measure(0, 0);
                    layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

                    Canvas canvas = new Canvas(bmp);
                    canvas.drawColor(Color.WHITE);
                    // Each row is drawn, then the canvas is translated down by that row's height,
                    // so rows stack. The footer is drawn last, at the offset left after the final
                    // row.
                    for (int i = 0; i < views.size(); ++i) {
                        View view = views.get(i);
                        view.draw(canvas);
                        canvas.translate(0, view.getMeasuredHeight());
                    }
                    layout.draw(canvas);

                    // The finished bitmap goes to the callback; the fragment keeps no reference to
                    // it.
                    callback.accept(bmp);
                }
            }
        });
    }
}
