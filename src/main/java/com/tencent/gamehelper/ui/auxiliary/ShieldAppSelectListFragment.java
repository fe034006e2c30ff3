/*
 * Lists the apps whose notifications the shield setting covers and helps the user turn the shield
 * on. onCreateView inflates the list, wires the auto-set button and the device-specific tip, then
 * loads the apps on an AsyncTask behind a progress dialog. The task builds AppInfo entries from
 * ConfigManager's shieldPkgs plus com.android.mms and hands them to AppListAdapter. The auto-set
 * button either opens accessibility settings with request code 400, whose result returns through
 * onActivityResult, or enables the shield directly when accessibility is already on.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.base.RoundedImage.RoundedImageView;
import com.tencent.base.inject.ContentView;
import com.tencent.base.ui.HolderListAdapter;
import com.tencent.base.ui.ViewInflatingHolder;
import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.accessibility.MyAccessibilityService;
import com.tencent.game.pluginmanager.accessibility.v2.AppUtil;
import com.tencent.game.pluginmanager.config.ConfigManager;
import com.tencent.game.pluginmanager.config.pojo.ShieldNotificationSetting;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.view.TGTProgressDialog;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShieldAppSelectListFragment extends BaseContentFragment {
    private ListView appList;
    private AppListAdapter adapter;
    private TextView permTips;

    @Override
    public void onContentRefresh() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //创建并返回视图层级的跟视图
        View contentView = inflater.inflate(R.layout.fragment_shield_notification_list, container, false);
        //绑定视图
        appList = (ListView) contentView.findViewById(R.id.app_list);

        contentView.findViewById(R.id.auto_set_shield).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccessibilitySettings();
            }
        });

        permTips = (TextView) contentView.findViewById(R.id.perm_tips);
        // The chosen phrase is substituted into the notification_op_tips string resource and the
        // result is parsed as HTML, so that resource may carry markup.
        String tipsText = String.format(getString(R.string.notification_op_tips), getTipText());
        permTips.setText(Html.fromHtml(tipsText));

        adapter = new AppListAdapter(getActivity());
        appList.setAdapter(adapter);
        // Started only after the adapter is attached, so the background result always has an
        // adapter to fill.
        loadShieldAppsAsync();
        return contentView;
    }

    /**
     * AuxiliaryFragment.enableNotificationShield runs only once accessibility is on; otherwise the
     * settings screen opens and the flow continues in onActivityResult under the same request
     * code.
     */
    public void openAccessibilitySettings() {
        if (!MyAccessibilityService.isAccessibilityEnabled(getActivity())) {
            //启动无障碍开启页面
            AppUtil.openAccessibilitySettings(getActivity(), 400);
        } else {
            AuxiliaryFragment.enableNotificationShield(null, getActivity());
        }
    }

    /**
     * Runs on the AsyncTask's worker thread and never returns null: an empty list without an
     * activity, the resolved apps when the config has packages, or an empty ArrayList otherwise.
     * Packages that are not installed throw NameNotFoundException and are skipped, so the result
     * follows config order minus missing apps, with com.android.mms last if installed.
     */
    private List<AppInfo> getShieldAppList() {
        List<AppInfo> ret = null;
        Context context = getActivity();
        if (context == null) {
            ret = Collections.emptyList();
        } else {
            PackageManager packageManager = context.getPackageManager();
            ShieldNotificationSetting.NotificationStrConfig config = ConfigManager.getInstance().getNotificationStrConfig();
            if (config != null && !CollectionUtils.isEmpty(config.shieldPkgs)) {
                // The config list is copied so that adding com.android.mms leaves the config's own
                // list unchanged.
                List<String> pkgList = new ArrayList<String>(config.shieldPkgs);
                pkgList.add("com.android.mms");
                ret = new ArrayList<AppInfo>();
                for (String pkg : pkgList) {
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
                        if (packageInfo != null) {
                            AppInfo appInfo = createAppInfo(packageManager, packageInfo);
                            ret.add(appInfo);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            } else {
                TLog.e("ShieldNotificationListFragment", "notification shield config is null, request is refused");
                ret = new ArrayList<AppInfo>();
            }
        }

        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code used when opening accessibility settings is handled; resultCode is
        // not consulted and the accessibility state is read again directly.
        if (400 == requestCode) {
            boolean stateEnabled = MyAccessibilityService.isAccessibilityEnabled(getActivity());
            if (!stateEnabled) {
                TGTToast.showToast("请按照提示打开辅助权限");
            } else {
                AuxiliaryFragment.enableNotificationShield(null, getActivity());
            }
        }
    }

    private void loadShieldAppsAsync() {
        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
        // thread, so only getShieldAppList runs off the main thread while the dialog and adapter
        // are touched on the UI thread.
        AsyncTask<Void, Void, List<AppInfo>> task = new AsyncTask<Void, Void, List<AppInfo>>() {
            private Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = TGTProgressDialog.showDialog(getActivity(), "正在加载...");
            }

            @Override
            protected List<AppInfo> doInBackground(Void[] params) {
                return loadShieldApps(params);
            }

            @Override
            protected void onPostExecute(List<AppInfo> infos) {
                applyShieldApps(infos);
            }

            protected List<AppInfo> loadShieldApps(Void[] params) {
                return getShieldAppList();
            }

            // Called from onPostExecute; the dialog created in onPreExecute is dismissed only
            // after the adapter has its data.
            protected void applyShieldApps(List<AppInfo> infos) {
                super.onPostExecute(infos);
                adapter.setDataList(infos);
                dialog.dismiss();
            }
        };
        task.execute();
    }

    /**
     * Label and icon are loaded here, on the worker thread as part of getShieldAppList, so binding
     * rows later needs no PackageManager calls.
     */
    private AppInfo createAppInfo(PackageManager packageManager, PackageInfo packageInfo) {
        AppInfo appInfo = new AppInfo();
        appInfo.packageName = packageInfo.packageName;
        appInfo.label = packageInfo.applicationInfo.loadLabel(packageManager);
        appInfo.icon = packageInfo.applicationInfo.loadIcon(packageManager);
        return appInfo;
    }


    /**
     * AppUtil's device checks are tried in order and the first match decides the phrase; a device
     * matching none gets the generic phrase in the last branch.
     */
    public String getTipText() {
        String tipText = "";
        if (AppUtil.isOppo()) {
            tipText = "屏幕顶部显示";
        } else if (AppUtil.isHuawei()) {
            tipText = "横幅";
        } else if (AppUtil.isMiui()) {
            tipText = "悬浮通知";
        } else if (AppUtil.isVivo()) {
            tipText = "顶部预览样式";
        } else {
            tipText = "类似\"弹框预览\"或\"横幅显示\"";
        }
        return tipText;
    }



    /**
     * Binds one AppInfo per row, showing its preloaded icon and label.
     */
    public static class AppListAdapter extends HolderListAdapter<AppItemViewHolder, AppInfo> {
        public AppListAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindView(final AppItemViewHolder holder, final AppInfo appInfo, int position) {
            holder.icon.setImageDrawable(appInfo.icon);
            holder.name.setText(appInfo.label);
            // A new listener is built on every bind and captures this row's appInfo, so a reused
            // holder always opens the details for the app it currently shows; the row and its
            // setting button share it.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.openAppDetails(context, appInfo.packageName);
                }
            };
            holder.layout.setOnClickListener(listener);
            holder.settingBtn.setOnClickListener(listener);
        }
    }


    @ContentView(R.layout.list_item_appinfo)
    public static class AppItemViewHolder extends ViewInflatingHolder {
        @InjectView(R.id.app_layout)
        public ViewGroup layout;
        @InjectView(R.id.app_icon)
        public RoundedImageView icon;
        @InjectView(R.id.app_name)
        public TextView name;
        @InjectView(R.id.setting_btn)
        public TextView settingBtn;
    }

    /**
     * Filled once by createAppInfo; label is a CharSequence because loadLabel returns one.
     */
    public static class AppInfo {
        public String packageName;
        public Drawable icon;
        public CharSequence label;
    }

}
