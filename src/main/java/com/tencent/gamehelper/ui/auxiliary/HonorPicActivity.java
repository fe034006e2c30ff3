/*
 * Shows the current role's honor screenshots across seven tabs and lets the user select them to
 * delete or share, or, when started for a result, to return the chosen ones. Pictures arrive
 * asynchronously from HonorPicManager, are grouped by role key and image type, and are handed to
 * RoleInfoController. The tab fragments receive the activity's selectedMap in their arguments, and
 * the selection listener, the select-all, delete and share buttons all read and change that map.
 * Manage mode is toggled from the title-bar function view and broadcast to fragments through
 * NotificationCenter as an OpenFlagHolder. Listeners registered in onCreate, and the share-result
 * listener added on demand, are removed in onDestroy.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.base.dialog.DialogHelper;
import com.tencent.base.inject.InjectUtil;
import com.tencent.base.notification.NotificationCenter;
import com.tencent.base.notification.NotificationListener;
import com.tencent.base.ui.ViewTabAdapter;
import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.collection.MtaHelper;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.HonorPicManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.HonorPicStorage;
import com.tencent.gamehelper.ui.information.InfoUtils;
import com.tencent.gamehelper.ui.moment.MomentMainActivity;
import com.tencent.gamehelper.ui.share.ShareEvent;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.ShareDialog;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CenterTabPageIndicator;
import com.tencent.honor_img.HonorPicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements EventListener so eventProc can react to ON_SHARE_RESULT; the activity is added as
 * that listener only when the time-tab share dialog is opened.
 */
public class HonorPicActivity extends BaseActivity implements EventListener {
    /**
     * Static so launchForShare can set it before the activity exists; canSelectMore compares it
     * with the selection size, and it keeps the last value set by any launch.
     */
    public static int shareLimit;
    @InjectView(value = R.id.fl_header)
    private FrameLayout headerLayout;
    @InjectView(value = R.id.pager)
    private ViewPager viewPager;
    @InjectView(value = R.id.rl_honor_image_del)
    private LinearLayout delLayout;
    @InjectView(value = R.id.tv_choice_num)
    private TextView choiceNumText;
    @InjectView(value = R.id.tv_choice_del)
    private TextView delText;
    @InjectView(value = R.id.tv_choice_all)
    private TextView allText;
    @InjectView(value = R.id.tv_share)
    private TextView shareText;
    @InjectView(value = R.id.share_layout)
    public ViewGroup shareLayout;
    @InjectView(value = R.id.rl_choice_del)
    private RelativeLayout delChoiceLayout;
    @InjectView(value = R.id.rl_choice_all)
    private RelativeLayout allChoiceLayout;
    @InjectView(value = R.id.hero_indicator)
    protected CenterTabPageIndicator heroIndicator;
    /**
     * Built in setupViews; its getCurrentFragment stays null until the pager first calls
     * setPrimaryItem.
     */
    private HonorPicPagerAdapter pagerAdapter;
    private RoleInfoController roleInfoController;
    private HonorTimeFragment timeFragment;
    private TextView functionText;
    /**
     * manageMode is true while the selection bar is active; share mode sets it at startup.
     * dataLoaded becomes true after the first load callback.
     */
    protected boolean manageMode, dataLoaded;
    /**
     * Tracks the select-all toggle so the next tap either clears or fills the selection.
     */
    private boolean allSelected;
    /**
     * Value of the "actionFor" extra; only "share" makes isShareMode return true.
     */
    private String action;
    /**
     * The single picture taken from the last enabled selection notification; the time-tab share
     * path needs it and returns early without it.
     */
    private HonorPicInfo selectedPic = null;
    private HashMap<String, Object> selectedMap = new HashMap<String, Object>();
    /**
     * Tab index to picture count; getTabTitles appends these counts and loadHonorPics posts the
     * map with ON_STG_HONOR_PIC_AVAIL.
     */
    protected HashMap<Integer, Integer> tabCounts = new HashMap<Integer, Integer>();
    // pictures grouped by role key, then by image type
    protected Map<String, Map<Integer, ArrayList<HonorPicInfo>>> honorPicGroups;
    /**
     * Last list returned by the manager, possibly null; select-all iterates it and
     * refreshPageState compares its size with the selection.
     */
    public List<HonorPicInfo> honorPicInfos;

    /**
     * Handles picture toggles posted as HonorPicEntry. A name already in the map is deselected. An
     * enabled entry replaces the whole selection and refreshes the current tab; any other entry is
     * added beside existing ones. Example: map {a}, tap b (not enabled) gives {a, b}; then tap
     * enabled c gives {c} with selectedPic set to c's info.
     */
    private NotificationListener<OpenStateHelper.HonorPicEntry> selectionListener = new NotificationListener<OpenStateHelper.HonorPicEntry>() {
        @Override
        public void onNotify(OpenStateHelper.HonorPicEntry data) {
            // Reset on every notification, so selectedPic survives only when this notification
            // adds an enabled entry; a deselect always clears it.
            selectedPic = null;
            if (selectedMap.containsKey(data.name)) {
                selectedMap.remove(data.name);
            } else {
                if (data.enabled) {
                    selectedPic = data.picInfo;
                    // Cleared before the refresh so the current tab redraws with nothing selected
                    // before the new entry is put.
                    selectedMap.clear();
                    Fragment fragment = pagerAdapter.getCurrentFragment();
                    if (fragment instanceof HonorPicFragment) {
                        ((HonorPicFragment) fragment).refreshAdapter();
                    }
                }
                selectedMap.put(data.name, data.index);
            }
            choiceNumText.setText(String.valueOf(selectedMap.size()));
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not an
     * Activity, such as a service or the application context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, HonorPicActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Records the limit in the static shareLimit and starts in share mode; the chosen pictures
     * come back through setResult in the delete or share handler.
     */
    public static void launchForShare(Activity context, int requestCode, int limit) {
        shareLimit = limit;
        Intent intent = new Intent(context, HonorPicActivity.class);
        intent.putExtra("actionFor", "share");
        intent.putExtra("reqCode", requestCode);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_honor_pic);
        // Registered before views are built so selection notifications posted during setup are not
        // missed; unregistered in onDestroy.
        NotificationCenter.getInstance().register(OpenStateHelper.HonorPicEntry.class, selectionListener);
        setTitle("荣誉截图");
        action = getIntent().getStringExtra("actionFor");
        // Must run before any injected field is touched; headerLayout is passed to
        // RoleInfoController just below.
        InjectUtil.injectViews(this, this);
        functionText = getFunctionView();
        functionText.setVisibility(View.VISIBLE);
        mNavSplitView.setVisibility(View.GONE);
        // Created before setupViews because the share-mode branch there calls setAvailable on it.
        roleInfoController = new RoleInfoController(this, headerLayout);
        roleInfoController.setListener(new RoleInfoController.RoleInfoListener() {
        });
        setupViews();
        final Role role = getCurrentRole();
        // With no current role this only shows a toast, and loadAttainmentPic at the end of
        // onCreate also skips its fetch.
        loadHonorPics(role);
        // Select-all toggle for the current tab fragment. Both branches start from an empty map;
        // the select branch then adds every non-null picture from honorPicInfos keyed by f_imageId
        // with its f_imageType, across all tabs. Example: a list of five entries with one null
        // selects four and the counter shows 4.
        allText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment fragment = pagerAdapter.getCurrentFragment();
                if (fragment instanceof HonorPicFragment) {
                    HonorPicFragment honorPicFragment = (HonorPicFragment) fragment;
                    selectedMap.clear();
                    if (allSelected) {
                        allText.setText("全选");
                        honorPicFragment.setChoiceMap(selectedMap);
                        honorPicFragment.refreshAdapter();
                        allSelected = !allSelected;
                        choiceNumText.setText(String.valueOf(selectedMap.size()));
                    } else {
                        allText.setText("取消全选");
                        allSelected = allSelected ? false : true;
                        // With an empty or null list the label and flag still flip, but no
                        // pictures are added.
                        if (!CollectionUtils.isEmpty(honorPicInfos)) {
                            for (HonorPicInfo picInfo : honorPicInfos) {
                                if (picInfo != null) {
                                    selectedMap.put(picInfo.f_imageId, picInfo.f_imageType);
                                }
                            }
                            honorPicFragment.setChoiceMap(selectedMap);
                            choiceNumText.setText(String.valueOf(selectedMap.size()));
                            honorPicFragment.refreshAdapter();
                            TLog.i("HonorPicActivity", "select pics: " + selectedMap.size());
                        }
                    }
                }
            }
        });

        // In share mode this button confirms: selected keys are returned as the "data" string list
        // and the activity finishes. Otherwise it asks for confirmation and deletes on the
        // positive button, resets the counter and makes the time tab re-read its arguments. An
        // empty selection only shows a toast.
        delText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedMap.size() > 0) {
                    if (isShareMode()) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("data", new ArrayList<String>(selectedMap.keySet()));
                        HonorPicActivity.this.setResult(Activity.RESULT_OK, intent);
                        HonorPicActivity.this.finish();
                    } else {
                        DialogHelper.showNormalDialog(HonorPicActivity.this, "荣誉截图", "确定删除荣誉截图吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    deleteSelected(selectedMap);
                                    choiceNumText.setText("0");
                                    if (timeFragment != null) {
                                        timeFragment.parseArguments();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    TGTToast.showToast(HonorPicActivity.this.getApplicationContext(), "未选择图片", Toast.LENGTH_SHORT);
                }
                // Traced on every tap, including an empty selection and the share-mode confirm.
                MtaHelper.traceEventWithUin("HONOR_IMAGE_DEL_BATCH", true);
            }
        });

        // Share handler. It needs at least one selection and a HonorPicFragment as the current
        // page. On the time tab it fills the intent with web-share extras for selectedPic; on
        // other tabs it works from the selected keys as file URIs. Share mode returns the intent
        // as the result; otherwise a ShareDialog is shown, limited to nine selections.
        shareText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedMap.size() <= 0) {
                    TGTToast.showToast("请选择分享图片");
                } else {
                    Fragment fragment = pagerAdapter.getCurrentFragment();
                    if (fragment instanceof HonorPicFragment) {
                        boolean isTimeFrame = fragment instanceof HonorTimeFragment;
                        Intent intent = new Intent();
                        if (isTimeFrame) {
                            // Returns silently when the selection holds only entries that were not
                            // enabled, since selectedPic is set only for enabled ones.
                            if (selectedPic == null) return;
                            InformationBean bean = selectedPic.convert();
                            GameItem mCurrentGame = AccountMgr.getInstance().getCurrentGameInfo();
                            // Falls back to game id 0 when no current game is set.
                            int mCurrentGameId = mCurrentGame != null ? mCurrentGame.f_gameId : 0;
                            String channel = PushManager.getInstance().getOriginalChannel();
                            int gameId = GlobalConfig.gameId;

                            // trans data to share dialog
                            Bundle params = new Bundle();
                            params.putInt("commentAmount", selectedPic.commentNum);
                            params.putString("targetId", selectedPic.targetId);
                            params.putLong("infoId", bean.f_infoId);
                            params.putBoolean("isRedirect", false);
                            InfoUtils.putDetailArgs(params, true, bean.f_infoId, null, null, null, null);

                            // The env word, game ids, channel and info id fill the placeholders of
                            // the share_information_detail_url string resource.
                            String env = GlobalConfig.isDebug ? "test" : "formal";
                            String url = getString(R.string.share_information_detail_url, bean.f_infoId, gameId, channel, mCurrentGameId, env);
                            // A null small image URL becomes an empty string so the image extra is
                            // never null.
                            String imgUrl = selectedPic.f_imageSmallUrl != null ? selectedPic.f_imageSmallUrl : "";
                            intent.putExtra("EXTRA_SHARE_WEB_TARGET_URL", url);
                            intent.putExtra("EXTRA_SHARE_WEB_TITLE", bean.f_title);
                            intent.putExtra("EXTRA_SHARE_WEB_SUB_TITLE", bean.f_subTitle);
                            intent.putExtra("EXTRA_SHARE_WEB_IMAGE", imgUrl);
                            intent.putExtra("EXTRA_SHARE_WEB_EXTRA", params);
                            intent.putExtra("EXTRA_SHARE_FROM_SMOA_MOMENT", true);
                        }
                        if (isShareMode()) {
                            if (!isTimeFrame) {
                                ArrayList<String> pathList = new ArrayList<String>(selectedMap.keySet());
                                String[] arr = new String[pathList.size()];
                                for (int i = 0; i < pathList.size(); i++) {
                                    arr[i] = pathList.get(i).substring("file://".length());
                                }
                                intent.putExtra("sharePicPath", arr);
                            }
                            // On the time tab the result intent carries the web-share extras
                            // instead of sharePicPath.
                            HonorPicActivity.this.setResult(Activity.RESULT_OK, intent);
                            HonorPicActivity.this.finish();
                        } else {
                            Object[] objs = selectedMap.keySet().toArray();
                            // More than nine selections produces a toast and no dialog; exactly
                            // nine is accepted.
                            if (objs.length <= 9) {
                                if (isTimeFrame) {
                                    if (selectedPic != null) {
                                        // Lets eventProc offer the moments page after a share; the
                                        // listener is removed in onDestroy.
                                        EventCenter.getInstance().addListener(EventId.ON_SHARE_RESULT, HonorPicActivity.this);
                                        final String title = intent.getStringExtra("EXTRA_SHARE_WEB_TITLE");
                                        final String url = intent.getStringExtra("EXTRA_SHARE_WEB_TARGET_URL");
                                        final String desc = intent.getStringExtra("EXTRA_SHARE_WEB_SUB_TITLE");
                                        final String iconUrl = intent.getStringExtra("EXTRA_SHARE_WEB_IMAGE");
                                        // The extras built above are read back here; the intent
                                        // serves only as a carrier between the two branches.
                                        final Bundle params = intent.getBundleExtra("EXTRA_SHARE_WEB_EXTRA");

                                        ArrayList<String> iconUrls = new ArrayList<String>(1);
                                        iconUrls.add(iconUrl);

                                        ShareDialog mShareDialog = new ShareDialog(HonorPicActivity.this, -1L);
                                        // The int array lists the share channels offered by
                                        // ShareDialog and is passed to it unchanged.
                                        mShareDialog.setShareData(new int[]{8, 5}, title, desc, url, iconUrls, params);
                                        mShareDialog.show();
                                    }
                                } else {
                                    ArrayList<String> list = new ArrayList<String>(objs.length);
                                    for (Object object : objs) {
                                        // Same prefix removal as the share-mode path, so the
                                        // dialog receives plain file paths.
                                        String path = ((String) object).substring("file://".length());
                                        list.add(path);
                                    }
                                    ShareDialog dialog = new ShareDialog(HonorPicActivity.this, -1L);
                                    dialog.setShareImages(new int[]{8, 5, 1, 2, 3, 4}, list, null);
                                    dialog.show();
                                    MtaHelper.traceEvent("share_honor_pic");
                                }
                            } else {
                                TGTToast.showToast("最多支持分享9个图片！");
                            }
                        }
                    }
                }
            }
        });
        // Runs after the listeners are set, because its callback can call loadHonorPics and rebind
        // the views.
        loadAttainmentPic(role);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TLog.i("HonorPicActivity", "onNewIntent");
        loadHonorPics(getCurrentRole());
    }

    public boolean isShareMode() {
        return "share".equals(action);
    }

    /**
     * Loads pictures for the role asynchronously. A null role only shows a toast. Otherwise the
     * callback stores the list, regroups it when non-null, and moves hideProgress and the bind
     * onto the UI thread. Posting the event and setting dataLoaded happen on the callback's own
     * thread, so they may run before the bind.
     */
    private void loadHonorPics(final Role role) {
        if (role == null) {
            TGTToast.showToast("请绑定账号后重试");
        } else {
            showProgress("正在加载荣誉截图...");
            HonorPicManager.getInstance().requestHonorPicExtraInfo(role, new HonorPicManager.OnGetCombinedHonorPicListener() {
                @Override
                public void onGetCombineHonorPic(List<HonorPicInfo> infos) {
                    honorPicInfos = infos;
                    //group pictures by role
                    if (infos != null) {
                        // A null result sets honorPicInfos to null but leaves the previous
                        // honorPicGroups in place.
                        honorPicGroups = groupByRole(infos);
                    }
                    // runOnUiThread runs the view updates immediately when the callback is already
                    // on the UI thread, and otherwise queues them there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            roleInfoController.bindRole(honorPicGroups, role);
                        }
                    });
                    //report available
                    EventCenter.getInstance().postEvent(EventId.ON_STG_HONOR_PIC_AVAIL, tabCounts);
                    dataLoaded = true;
                    TLog.d("HonorPicActivity", "event notify");
                }
            });
        }
    }

    /**
     * Buckets pictures by picKey, then by f_imageType; LinkedHashMap keeps the first-seen order at
     * both levels. Null entries and type 0 are logged and skipped. Example: (o1_r1, 1), (o1_r1,
     * 2), (o2_r3, 1), (o1_r1, 1) gives {o1_r1: {1: [first, fourth], 2: [second]}, o2_r3: {1:
     * [third]}}.
     */
    private Map<String, Map<Integer, ArrayList<HonorPicInfo>>> groupByRole(List<HonorPicInfo> infos) {
        Map<String, Map<Integer, ArrayList<HonorPicInfo>>> map = new LinkedHashMap<String, Map<Integer, ArrayList<HonorPicInfo>>>();
        for (HonorPicInfo picInfo : infos) {
            if (picInfo != null && picInfo.f_imageType != 0) {
                String key = picKey(picInfo);
                Map<Integer, ArrayList<HonorPicInfo>> picTypeMap = map.get(key);
                if (picTypeMap == null) {
                    picTypeMap = new LinkedHashMap<Integer, ArrayList<HonorPicInfo>>();
                    map.put(key, picTypeMap);
                }
                ArrayList<HonorPicInfo> typeInfos = picTypeMap.get(picInfo.f_imageType);
                if (typeInfos == null) {
                    typeInfos = new ArrayList<HonorPicInfo>();
                    picTypeMap.put(picInfo.f_imageType, typeInfos);
                }
                typeInfos.add(picInfo);
            } else {
                TLog.i("HonorPicActivity", picInfo == null ? "honorPic is null" : "imgType is empty");
            }
        }
        return map;
    }

    @Override
    protected void onDestroy() {
        // Removed unconditionally, even when the share dialog never added the listener.
        EventCenter.getInstance().removeListener(EventId.ON_SHARE_RESULT, this);
        NotificationCenter.getInstance().unregister(OpenStateHelper.HonorPicEntry.class, selectionListener);
        super.onDestroy();
    }

    /**
     * Builds the same "openId_roleId" format as picKey, so a role's key matches the group keys
     * built from its pictures.
     */
    public String roleKey(Role role) {
        return role.f_openId + "_" + role.f_roleId;
    }

    public String picKey(HonorPicInfo picInfo) {
        return picInfo.f_openId + "_" + picInfo.f_roleId;
    }

    public Role getCurrentRole() {
        return AccountMgr.getInstance().getCurrentRole();
    }

    /**
     * Builds the seven fixed titles; index 6 is the time tab, matching setupViews. Each index gets
     * exactly one label, and a count from tabCounts is appended as "(n)"; for example tabCounts
     * {1: 3} turns title 1 into its label followed by "(3)". setupViews calls this once, so only
     * counts present at that moment are shown.
     */
    protected List<String> getTabTitles() {
        String[] result = new String[7];
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                result[i] = "全部";
            } else if (i == 1) {
                result[i] = "五杀";
            } else if (i == 2) {
                result[i] = "四杀";
            } else if (i == 4) {
                result[i] = "超神";
            } else if (i == 3) {
                result[i] = "三杀";
            } else if (i == 5) {
                result[i] = "MVP";
            } else if (i == 6) {
                result[i] = "王者时刻";
            }
            if (tabCounts != null) {
                if (tabCounts.containsKey(i)) {
                    result[i] = result[i] + "(" + String.valueOf(tabCounts.get(Integer.valueOf(i))) + ")";
                }
            }
        }
        return Arrays.asList(result);
    }

    /**
     * Does nothing outside manage mode. Otherwise it clears the selection, tells the fragments
     * manage mode is closed, resets the labels and the counter, hides the bar and disables the
     * role controller.
     */
    private void exitManageMode() {
        if (manageMode) {
            selectedMap.clear();
            NotificationCenter.getInstance().post(new OpenStateHelper.OpenFlagHolder(false));
            manageMode = false;
            allSelected = false;
            functionText.setText("管理");
            allText.setText("全选");
            delLayout.setVisibility(View.GONE);
            choiceNumText.setText(String.valueOf(0));
            roleInfoController.setAvailable(false);
        }
    }

    /**
     * Share mode enters manage mode at once and shows only the confirm control. Otherwise the
     * function view toggles manage mode on tap. Then seven fragments are created up front, the
     * last one a HonorTimeFragment kept in timeFragment, and each gets the same selectedMap and
     * its TAB_ID.
     */
    private void setupViews() {
        if (isShareMode()) {
            manageMode = true;
            functionText.setText("");
            NotificationCenter.getInstance().post(new OpenStateHelper.OpenFlagHolder(true));
            delLayout.setVisibility(View.VISIBLE);
            shareText.setText("确定");
            shareText.setCompoundDrawables(null, null, null, null);
            shareLayout.setVisibility(View.VISIBLE);
            delChoiceLayout.setVisibility(View.GONE);
            allChoiceLayout.setVisibility(View.GONE);
            roleInfoController.setAvailable(true);
            MtaHelper.traceEventWithUin("HONOR_IMAGE_MANAGER_CLICK", true);
        } else {
            shareText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_share, 0, 0, 0);
            functionText.setText("管理");
            functionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so the layout matches whichever tab is showing when manage
                    // mode opens.
                    boolean isTimeFrame = pagerAdapter.getCurrentFragment() instanceof HonorTimeFragment;
                    if (!manageMode) {
                        selectedMap.clear();
                        manageMode = true;
                        NotificationCenter.getInstance().post(new OpenStateHelper.OpenFlagHolder(true));
                        functionText.setText("完成");
                        delLayout.setVisibility(View.VISIBLE);
                        shareLayout.setVisibility(View.VISIBLE);
                        delChoiceLayout.setVisibility(View.VISIBLE);
                        allChoiceLayout.setVisibility(View.VISIBLE);
                        roleInfoController.setAvailable(true);
                        // On the time tab only sharing is offered; the delete and select-all
                        // controls are hidden.
                        if (isTimeFrame) {
                            shareLayout.setVisibility(View.VISIBLE);
                            delChoiceLayout.setVisibility(View.GONE);
                            allChoiceLayout.setVisibility(View.GONE);
                        }
                    } else {
                        exitManageMode();
                    }
                    MtaHelper.traceEventWithUin("HONOR_IMAGE_MANAGER_CLICK", true);
                }
            });
        }

        ArrayList<ViewTabAdapter.TabInfo> tabs = new ArrayList<ViewTabAdapter.TabInfo>();
        final List<String> tabTitles = getTabTitles();
        for (int i = 0; i < 7; i++) {
            Fragment fragment;
            if (i == 6) {
                fragment = Fragment.instantiate(this, HonorTimeFragment.class.getName(), null);
                timeFragment = (HonorTimeFragment) fragment;
            } else {
                fragment = Fragment.instantiate(this, HonorPicFragment.class.getName(), null);
            }
            Bundle bundle = new Bundle();
            // Each tab's bundle receives the same map object that the activity's listeners change.
            bundle.putSerializable("CHOICEID_MAP_KEY", selectedMap);
            bundle.putInt("TAB_ID", i);
            fragment.setArguments(bundle);
            tabs.add(new ViewTabAdapter.TabInfo(tabTitles.get(i), fragment));
        }
        // The adapter returns these pre-built fragments from getItem instead of creating new ones.
        pagerAdapter = new HonorPicPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        heroIndicator.setViewPager(viewPager);//tab游标
        pagerAdapter.notifyDataSetChanged();

        heroIndicator.setTabStyle(R.attr.vpiLeagueTabPageIndicatorStyle);
        // Both scroll and selection callbacks refresh the state, so it runs many times during a
        // single swipe.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                refreshPageState();
            }

            @Override
            public void onPageSelected(int position) {
                refreshPageState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A limit equal to the tab count keeps all seven pages alive while the user swipes.
        viewPager.setOffscreenPageLimit(tabs.size());
    }

    /**
     * Hides the delete bar on the time tab unless manage mode is on, which shows it again. In
     * manage mode it refreshes the current tab and sets the select-all label by comparing counts;
     * for example twelve pictures with twelve selected shows the cancel label.
     */
    private void refreshPageState() {
        Fragment current = pagerAdapter.getCurrentFragment();
        functionText.setVisibility(View.VISIBLE);
        if (current instanceof HonorTimeFragment) {
            delLayout.setVisibility(View.GONE);
        }
        if (manageMode) {
            delLayout.setVisibility(View.VISIBLE);
        }
        // Direct cast: HonorTimeFragment is treated as a HonorPicFragment everywhere else in this
        // class; a null current fragment reaches refreshAdapter only when manageMode is true.
        HonorPicFragment fragment = (HonorPicFragment) current;
        if (manageMode) {
            fragment.refreshAdapter();
            allText.setText(honorPicInfos != null && honorPicInfos.size() == selectedMap.size() ? "取消全选" : "全选");
        }
    }

    @Override
    public void eventProc(EventId id, Object data) {
        if (id == EventId.ON_SHARE_RESULT) {
            if (data instanceof ShareEvent) {
                ShareEvent event = (ShareEvent) data;
                if (event.success && event.shareType == 8) {
                    DialogHelper.showNormalDialog(this, "", "已分享到你的好友动态中", "好友动态", "关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                HonorPicActivity activity = HonorPicActivity.this;
                                AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
                                if (platformAccountInfo != null) {
                                    //start顶部页卡对应的moment页面
                                    int defaultMainTab = !(GlobalConfig.gameId > 0) ? 1 : 0;
                                    MomentMainActivity.startLobbyMoment(activity, StringUtils.parseLong(platformAccountInfo.userId), 5, defaultMainTab);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private void deleteSelected(Map<String, Object> selectedMap) {
        try {
            Iterator<Map.Entry<String, Object>> itr = selectedMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Object> entry = itr.next();
                String uri = entry.getKey();
                if (uri.startsWith("file://")) {
                    String localFile = Uri.parse(uri).getPath();
                    if (HonorPicStorage.getInstance().del(uri)) {
                        TLog.d("HonorPicActivity", "disk deleted:" + new File(localFile).delete());
                    } else {
                        TLog.d("HonorPicActivity", "delete from db failed, uri:" + localFile);
                    }
                    itr.remove();
                }
            }
            loadHonorPics(getCurrentRole());
        } catch (Throwable e) {
            TLog.e("HonorPicActivity", "", e);
        }
    }

    /**
     * Needs a role, platform account info and a current game; otherwise no fetch starts. The
     * callback posts ON_ATTAINMENT_PIC_COMPLETE with the directory and reloads only when the
     * manager reports a changed MVP picture.
     */
    private void loadAttainmentPic(Role role) {
        if (role == null) {
            TLog.i("HonorPicActivity", "getAttainmentPic role is null, return");
        } else {
            AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
            GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
            if (role != null && info != null && gameInfo != null) {
                ImageUtil.fetchMatchHonorImages(this, gameInfo.f_gameId, info.userId, role, 0L, new ImageUtil.ImageFileCallback() {
                    @Override
                    public void onFileReady(File dir) {
                        EventCenter.getInstance().postEvent(EventId.ON_ATTAINMENT_PIC_COMPLETE, dir);
                        TLog.i("HonorPicActivity", "dir :" + dir);
                        if (HonorPicManager.getInstance().isMvpPicChanged(dir)) {
                            // Reads the current role again, since it may have changed since the
                            // fetch began.
                            Role role = getCurrentRole();
                            loadHonorPics(role);
                        }
                    }
                });
            }
        }
    }

    /**
     * True while fewer pictures are selected than shareLimit; for example a limit of 3 with 2
     * selected gives true. When shareLimit is still the default 0, it is always false.
     */
    public boolean canSelectMore() {
        return shareLimit > selectedMap.size();
    }

    @Override
    public void onBackPressed() {
        // In share mode or outside manage mode, back leaves the activity; an exception from the
        // default handling falls back to finish. In normal manage mode, back only closes the
        // selection bar.
        if (isShareMode() || !manageMode) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        } else {
            exitManageMode();
        }
    }

    /**
     * Serves the pre-built tab fragments and remembers the page the ViewPager last made primary.
     */
    static class HonorPicPagerAdapter extends FragmentStatePagerAdapter {
        private List<ViewTabAdapter.TabInfo> tabs;
        private Fragment currentFragment;

        @SuppressLint("UseSparseArrays")
        public HonorPicPagerAdapter(FragmentManager fm, ArrayList<ViewTabAdapter.TabInfo> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance for the position, so the fragment objects built in
            // setupViews are the ones shown.
            return tabs == null ? null : tabs.get(position).getFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TLog.d("HonorPicActivity", "instantiateItem:" + position);
            return super.instantiateItem(container, position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (currentFragment != object) {
                currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }
    }

}
