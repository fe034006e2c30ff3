/*
 * Drives a three-column grid of on/off switches for in-game helper features, keyed by item type: 0
 * screen capture, 2 call blocking, 3 notification blocking, 4 SMS blocking, 5 player info, 6
 * in-match skill tips. bindView wires each cell's switch and click handlers, and updateItemView
 * turns item state into switch state and colours. A switch change runs the type's permission or
 * guide steps, then sets userSwitchStatus, redraws, and persists through onItemSwitched, which
 * writes the static AuxiliaryStatus fields, saves them under the main role's open id, and mirrors
 * them into MultiProcessPref and OpenStateHelper. Types 5 and 6 also share one reusable permission
 * dialog and a floating guide window.
 */
package com.tencent.honor_img;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.base.dialog.DialogHelper;
import com.tencent.base.ui.HolderListAdapter;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.collection.MtaHelper;
import com.tencent.common.collection.ReflectUtil;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.accessibility.AccessibilityRouter;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.FloatingWindowChecker;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.HuaweiSystemManagerUtil;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.PermissionChecker;
import com.tencent.game.pluginmanager.accessibility.v2.AppUtil;
import com.tencent.game.pluginmanager.activity.TransparentGuid;
import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.game.pluginmanager.notification.NotificationAccessHelper;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetMobaAssistsScene;
import com.tencent.gamehelper.service.HelperService;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryFragment;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryGridItemHolder;
import com.tencent.gamehelper.ui.auxiliary.HonorPicActivity;
import com.tencent.gamehelper.ui.auxiliary.OpenStateHelper;
import com.tencent.gamehelper.ui.auxiliary.ShieldAppListActivity;
import com.tencent.gamehelper.ui.window.FloatView;
import com.tencent.gamehelper.ui.window.FloatWindow;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.notification.RejectRecodActivity;

import java.lang.reflect.Field;
import java.util.List;

public class AuxiliaryAdapter extends HolderListAdapter<AuxiliaryGridItemHolder, AuxiliaryItem> {
    /**
     * Inflated on the first showFloatWindowDialog call and reused afterwards, so the one
     * failDialog always hosts this same view.
     */
    private View floatWindowView = null;
    /**
     * Created once and not cancelable, so it closes only through its button or through the guide
     * window's dismiss listener.
     */
    private Dialog failDialog = null;
    /**
     * Replaced with a new FloatWindow on each showFloatWindowGuide call; the confirm handler
     * always dismisses the latest one.
     */
    private FloatWindow floatWindow = null;
    /**
     * Holds the holder most recently bound to a type 5 item; bindView overwrites it on each such
     * bind.
     */
    public AuxiliaryGridItemHolder playerInfoHolder = null;

    public AuxiliaryAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Changes the caller's list in place by adding nulls. Example: 7 items leave remainder 1, so
     * two nulls are added and the list becomes 9; 8 items get one null; 0 or 9 items are left as
     * they are.
     */
    @Override // com.tencent.base.ui.HolderListAdapter
    public void setDataList(List<AuxiliaryItem> dataList) {
        // Pad with empty cells so the last grid row of three is full
        int num = dataList.size();
        if (num != 0 && num % 3 != 0) {
            if (num % 3 == 2) {
                dataList.add(null);
            } else {
                dataList.add(null);
                dataList.add(null);
            }
        }
        super.setDataList(dataList);
    }

    public static boolean isV2AccessibilityEnabled() {
        return AppUtil.isSdkSupported();
    }

    public static boolean shouldUseServiceFallback() {
        return AccessibilityRouter.shouldUseServiceFallback();
    }

    /**
     * Only logs, and only when the item is on and not in its exception state. It is called for
     * type 4 from both switch branches.
     */
    private void checkOptimized(AuxiliaryGridItemHolder holder, AuxiliaryItem item) {
        if (!item.userSwitchStatus || item.isException(this.context)) {
            return;
        }
        TLog.i("AuxiliaryAdapter", "optimized ");
    }

    /**
     * Opens help page 4 with the "phone" tag when the item is off or in its exception state.
     * Otherwise it only logs.
     */
    private void handlePhoneSwitch(AuxiliaryGridItemHolder holder, AuxiliaryItem item) {
        if (!item.userSwitchStatus || item.isException(this.context)) {
            AuxiliaryFragment.openHelpPage(this.context, 4, "phone");
            return;
        }
        TLog.i("AuxiliaryAdapter", "optimized ");
    }

    /**
     * Without the service fallback, it opens the notification listener settings under request code
     * 300 when access is missing. It also rebinds the listener service when the item is off and
     * openSetting is true, which happens only on the exception path with the switch turned on.
     */
    private void handleNotificationSwitch(AuxiliaryGridItemHolder holder, AuxiliaryItem item, boolean openSetting) {
        if (!shouldUseServiceFallback()) {
            if (!NotificationAccessHelper.isNotificationListenerEnabled(this.context)) {
                NotificationAccessHelper.openNotificationListenerSettings((Activity) this.context, 300);
            }
            if (!item.userSwitchStatus && openSetting) {
                NotificationAccessHelper.rebindNotificationService(this.context);
            }
        } else if (!item.userSwitchStatus || item.isException(this.context)) {
        } else {
            TLog.i("AuxiliaryAdapter", "optimized ");
        }
    }

    /**
     * Holders are recycled, so each bind resets child visibility, replaces both listeners, and
     * redraws state. A null item is a padding cell from setDataList.
     */
    @Override // com.tencent.base.ui.HolderListAdapter
    public void bindView(AuxiliaryGridItemHolder holder, final AuxiliaryItem item, int position) {
        int icon = 0;
        if (item == null) {
            // INVISIBLE rather than GONE keeps the padding cell's size, so the grid row stays
            // aligned.
            int num = holder.funcLayout.getChildCount();
            for (int i = 0; i < num; i++) {
                holder.funcLayout.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            return;
        }
        // Undoes the hiding above when a holder that showed a padding cell is reused for a real
        // item.
        for (int i = 0; i < holder.funcLayout.getChildCount(); i++) {
            holder.funcLayout.getChildAt(i).setVisibility(View.VISIBLE);
        }
        holder.funcDesc.setText(item.desc);
        if (item.type == 0) {
            icon = R.drawable.ic_honor_cap;
        } else if (item.type == 4) {
            icon = R.drawable.ic_shield_msg;
        } else if (item.type == 5) {
            icon = R.drawable.ic_player_info;
        } else if (item.type == 3) {
            icon = R.drawable.ic_shield_notice;
        } else if (item.type == 2) {
            icon = R.drawable.ic_shield_call;
        } else if (item.type == 6) {
            icon = R.drawable.ic_against;
        }
        // Types 5 and 6 run the same float-window steps below; only type 5 records its holder.
        if (item.type == 5) {
            this.playerInfoHolder = holder;
        }
        holder.funcIcon.setBackgroundResource(icon);
        // The captured holder and item belong to this bind. Rebinding replaces the listener, so an
        // old listener is not left acting on a reused holder.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() { // from class: com.tencent.honor_img.AuxiliaryAdapter.1
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public void onCheckedChanged(CompoundButton compoundButton, boolean userChecked) {
                // In the exception state the switch is forced off and no state is stored. The
                // type-specific steps only route the user toward the missing permission, and the
                // report always says off.
                if (item.isException(AuxiliaryAdapter.this.context)) {
                    holder.funcSwitch.setChecked(false);
                    if (item.type == 4) {
                        AuxiliaryAdapter.this.checkOptimized(holder, item);
                    } else if (item.type == 0) {
                        AuxiliaryAdapter.this.requestCapturePermission((Activity) AuxiliaryAdapter.this.context, userChecked);
                    } else if (item.type == 3 && userChecked) {
                        if (!AuxiliaryAdapter.shouldUseServiceFallback()) {
                            AuxiliaryAdapter.this.handleNotificationSwitch(holder, item, true);
                        } else {
                            NotificationAccessHelper.openNotificationListenerSettings((Activity) AuxiliaryAdapter.this.context, 300);
                        }
                    } else if (item.type == 2 && AuxiliaryAdapter.this.isRestrictedDevice(AuxiliaryAdapter.this.context)) {
                        AuxiliaryAdapter.this.handlePhoneSwitch(holder, item);
                    }
                    AuxiliaryAdapter.reportSwitchEvent(item.type, false);
                } else {
                    if (item.type == 0) {
                        // Turning on type 0 without media projection permission snaps the switch
                        // back off (stored off) and asks for capture permission; the granted
                        // result turns it on.
                        if (!item.userSwitchStatus && userChecked && !ProcessUtil.isProjectMediaAllowed(AuxiliaryAdapter.this.context)) {
                            holder.funcSwitch.setChecked(false);
                            AuxiliaryAdapter.this.requestCapturePermission((Activity) AuxiliaryAdapter.this.context, userChecked);
                            return;
                        }
                        // Reached for any type 0 change that skips the permission request above,
                        // so the whole grid redraws from current item state.
                        AuxiliaryAdapter.this.notifyDataSetChanged();
                    }
                    if (item.type == 3) {
                        AuxiliaryAdapter.this.handleNotificationSwitch(holder, item, false);
                    }
                    if (item.type == 4) {
                        AuxiliaryAdapter.this.checkOptimized(holder, item);
                    }
                    if (item.type == 2 && AuxiliaryAdapter.this.isRestrictedDevice(AuxiliaryAdapter.this.context)) {
                        AuxiliaryAdapter.this.handlePhoneSwitch(holder, item);
                    }
                    if (item.type == 6) {
                        // These three flags follow the switch here. setAgainstSkillEnabled writes
                        // them again when onItemSwitched runs further down.
                        AuxiliaryStatus.setFlag(AuxiliaryAdapter.this.context, "hero_jiadian", userChecked);
                        AuxiliaryStatus.setFlag(AuxiliaryAdapter.this.context, "hero_chuzhao", userChecked);
                        AuxiliaryStatus.setFlag(AuxiliaryAdapter.this.context, "hero_chuzhuang", userChecked);
                        // Turning on shows the permission dialog first and then floats the guide
                        // window over it. For the two manufacturers checked here the guide is
                        // skipped, and the dialog's button records the confirm preference instead.
                        if (userChecked) {
                            AuxiliaryAdapter.this.showFloatWindowDialog(item, holder);
                            if (!"oppo".equalsIgnoreCase(Build.MANUFACTURER) && !"vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
                                AuxiliaryAdapter.this.showFloatWindowGuide(item, holder, false);
                            }
                            // For type 6 only the third argument carries a value (1 on, 0 off);
                            // the other two stay -1.
                            AuxiliaryAdapter.uploadSwitchState(-1, -1, 1);
                        } else {
                            AuxiliaryAdapter.uploadSwitchState(-1, -1, 0);
                            // HelperService is stopped only when player info is also off in
                            // MultiProcessPref, so it keeps running while either feature is on.
                            if (!MultiProcessPref.getBoolean("game_player_info")) {
                                Intent intent = new Intent(AuxiliaryAdapter.this.context, HelperService.class);
                                AuxiliaryAdapter.this.context.stopService(intent);
                            }
                        }
                    }
                    if (item.type == 5) {
                        if (userChecked) {
                            AuxiliaryAdapter.this.showFloatWindowDialog(item, holder);
                            if (!"vivo".equalsIgnoreCase(Build.MANUFACTURER) && !"oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
                                AuxiliaryAdapter.this.showFloatWindowGuide(item, holder, false);
                            }
                            // Type 5 on sends (1, 1, -1), and off sends (0, -1, -1).
                            GlobalPreferences.getInstance().putInt("player_privacy_info", 1);
                            AuxiliaryAdapter.uploadSwitchState(1, 1, -1);
                        } else {
                            AuxiliaryAdapter.uploadSwitchState(0, -1, -1);
                            // The reverse of the type 6 check: the service stays up while the
                            // skill-tips flag is still on.
                            if (!MultiProcessPref.getBoolean("against_skill")) {
                                Intent intent = new Intent(AuxiliaryAdapter.this.context, HelperService.class);
                                AuxiliaryAdapter.this.context.stopService(intent);
                            }
                        }
                    }
                    // Storing the state must come before updateItemView and onItemSwitched,
                    // because both read userSwitchStatus.
                    item.userSwitchStatus = userChecked;
                    AuxiliaryAdapter.this.updateItemView(item, holder);
                    AuxiliaryAdapter.this.onItemSwitched(item);
                    AuxiliaryAdapter.reportSwitchEvent(item.type, userChecked);
                }
            }
        };
        holder.funcSwitch.setOnCheckedChangeListener(listener);
        // With the V2 accessibility SDK the type 3 switch is hidden but keeps its space. Tapping
        // the cell then opens the app list instead.
        if (item.type == 3 && isV2AccessibilityEnabled()) {
            holder.switchLayout.setVisibility(View.INVISIBLE);
        }
        // Refreshes the item's stored status before drawing, so the switch shows current state
        // rather than state from an earlier bind.
        item.refreshUserSwitch();
        updateItemView(item, holder);
        holder.funcLayout.setOnClickListener(new View.OnClickListener() { // from class: com.tencent.honor_img.AuxiliaryAdapter.2
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Type 3 cells open the shield app list only when V2 is enabled, and do nothing
                // otherwise. The isShieldSMS check runs before the type 2 check.
                if (item.type == 0) {
                    HonorPicActivity.launch(AuxiliaryAdapter.this.context);
                    MtaHelper.traceEventWithUin("HONOR_IMAGE_SHOW_CLICK", true);
                } else if (item.type != 3) {
                    if (item.isShieldSMS()) {
                        RejectRecodActivity.startMessageRejectList(AuxiliaryAdapter.this.context);
                    } else if (item.type == 2) {
                        RejectRecodActivity.startPhoneRejectList(AuxiliaryAdapter.this.context);
                    } else if (item.type == 5) {
                        Intent intent = new Intent(AuxiliaryAdapter.this.context, WebViewActivity.class);
                        intent.putExtra("open_url", "http://guide.example/app/yxzj/gl/know");
                        // The game id is added only when a current game exists. Without one, the
                        // page opens with just the URL and title.
                        GameItem curGame = AccountMgr.getInstance().getCurrentGameInfo();
                        if (curGame != null) {
                            intent.putExtra("game_ID", curGame.f_gameId);
                        }
                        intent.putExtra("key_webview_title", "\u5bf9\u5c40\u5148\u77e5");
                        AuxiliaryAdapter.this.context.startActivity(intent);
                    } else if (item.type == 6) {
                        Intent intent = new Intent(AuxiliaryAdapter.this.context, WebViewActivity.class);
                        intent.putExtra("open_url", "http://guide.example/app/yxzj/gl/skill");
                        GameItem curGame = AccountMgr.getInstance().getCurrentGameInfo();
                        if (curGame != null) {
                            intent.putExtra("game_ID", curGame.f_gameId);
                        }
                        intent.putExtra("key_webview_title", "\u5bf9\u5c40\u6280\u5de7");
                        AuxiliaryAdapter.this.context.startActivity(intent);
                    }
                } else if (AuxiliaryAdapter.isV2AccessibilityEnabled()) {
                    ShieldAppListActivity.start(AuxiliaryAdapter.this.context);
                }
            }
        });
    }

    /**
     * True if any one of the three checks passes. It gates the phone help step for type 2 in both
     * switch branches.
     */
    private boolean isRestrictedDevice(Context context) {
        return PermissionChecker.isSupported() ||
                FloatingWindowChecker.isPermissionGranted(context) ||
                HuaweiSystemManagerUtil.isFloatingWindowEnabled(context);
    }

    /**
     * Maps each type and direction to its own event code and sends one event. Types 1 and unknown
     * types send nothing.
     */
    public static void reportSwitchEvent(int type, boolean enabled) {
        String event = "";
        switch (type) {
            case 0:
                if (enabled) {
                    event = event + GameStatReporter.eventCode22509;
                } else {
                    event = event + GameStatReporter.eventCode22510;
                }
                GameStatReporter.reportEvent530Named(event);
                return;
            case 1:
            default:
                return;
            case 2:
                if (enabled) {
                    event = event + GameStatReporter.eventCode22501;
                } else {
                    event = event + GameStatReporter.eventCode22502;
                }
                GameStatReporter.reportEvent530Named(event);
                return;
            case 3:
                if (enabled) {
                    event = event + GameStatReporter.eventCode22505;
                } else {
                    event = event + GameStatReporter.eventCode22506;
                }
                GameStatReporter.reportEvent530Named(event);
                return;
            case 4:
                if (enabled) {
                    event = event + GameStatReporter.eventCode22503;
                } else {
                    event = event + GameStatReporter.eventCode22504;
                }
                GameStatReporter.reportEvent530Named(event);
                return;
            case 5:
                if (enabled) {
                    event = event + GameStatReporter.eventCode22507;
                } else {
                    event = event + GameStatReporter.eventCode22508;
                }
                GameStatReporter.reportEvent530Named(event);
                return;
            case 6:
                if (enabled) {
                    event = event + GameStatReporter.eventCode22518;
                } else {
                    event = event + GameStatReporter.eventCode22519;
                }
                GameStatReporter.reportEvent530Named(event);
                return;
        }
    }

    /**
     * Media projection needs API 21, so older systems get a toast and no dialog.
     */
    private void requestCapturePermission(final Activity activity, boolean isChecked) {
        TLog.i("AuxiliaryAdapter", "HonorPicSet onCheckedChanged isChecked=" + isChecked + ", sdkint:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            TGTToast.showToast(this.context, "\u60a8\u7684\u624b\u673a\u7cfb\u7edf\u4f4e\u4e8eandroid5.0,\u6682\u4e0d\u652f\u6301\u8be5\u529f\u80fd", Toast.LENGTH_SHORT);
            return;
        }
        View customDialogView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_cap_demo, null);
        DialogHelper.showCustomDialog(activity, customDialogView, "\u6e38\u620f\u622a\u56fe\u987b\u6388\u6743", "\u53d6\u6d88", "\u6388\u6743", new DialogInterface.OnClickListener() { // from class: com.tencent.honor_img.AuxiliaryAdapter.3
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                TLog.i("AuxiliaryAdapter", "HonorPicSet showCustomViewDialog which=" + which);
                // Only the positive button asks for screen capture, with request code 100. A false
                // return from requestScreenCapture shows a second toast. Every button closes the
                // dialog.
                if (which == DialogInterface.BUTTON_POSITIVE && !ProcessUtil.requestScreenCapture(activity, 100)) {
                    TGTToast.showToast(activity, "\u60a8\u5f53\u524d\u7cfb\u7edf\u4e0d\u652f\u6301\u622a\u56fe", Toast.LENGTH_SHORT);
                }
                dialog.dismiss();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() { // from class: com.tencent.honor_img.AuxiliaryAdapter.4
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Sets switch state without firing the change listener. The listener is read by reflection,
     * detached, and reattached after setChecked, so a redraw from inside the listener does not
     * re-enter it.
     */
    private void updateItemView(AuxiliaryItem item, AuxiliaryGridItemHolder holder) {
        boolean enable;
        boolean exception = item.isException(this.context);
        CompoundButton.OnCheckedChangeListener listener = null;
        CheckBox funcSwitch = holder.funcSwitch;
        // Read the current listener by reflection so it can be detached while the state is set
        try {
            Field field = ReflectUtil.findField(CheckBox.class, "mOnCheckedChangeListener");
            field.setAccessible(true);
            listener = (CompoundButton.OnCheckedChangeListener) field.get(funcSwitch);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            funcSwitch.setOnCheckedChangeListener(null);
        }
        // These resets are needed because the holder may still carry the disabled, hidden-switch
        // look of the system-not-ready case from an earlier item.
        funcSwitch.setEnabled(true);
        Resources resources = this.context.getResources();
        funcSwitch.setVisibility(View.VISIBLE);
        holder.hintText.setVisibility(View.GONE);
        int descColor = 0;
        // Priority is exception (c9, deactivated), then on (c3), then system not ready (c5, switch
        // disabled and hidden, hint shown), then plain off (activated, c3).
        if (exception) {
            descColor = resources.getColor(R.color.c9);
            funcSwitch.setActivated(false);
        } else if (item.userSwitchStatus) {
            descColor = resources.getColor(R.color.c3);
        } else if (!item.sysOk) {
            descColor = resources.getColor(R.color.c5);
            funcSwitch.setEnabled(item.sysOk);
            funcSwitch.setVisibility(View.GONE);
            holder.hintText.setVisibility(View.VISIBLE);
        } else {
            funcSwitch.setActivated(true);
            descColor = resources.getColor(R.color.c3);
        }
        // The switch shows checked only when the user turned it on and the item is not in its
        // exception state.
        if (!item.userSwitchStatus || exception) {
            enable = false;
        } else {
            enable = true;
        }
        funcSwitch.setChecked(enable);
        if (listener != null) {
            funcSwitch.setOnCheckedChangeListener(listener);
        }
        holder.funcDesc.setTextColor(descColor);
        holder.exceptionIcon.setVisibility(exception ? View.VISIBLE : View.GONE);
    }

    /**
     * Each setter below follows the same order: set the static AuxiliaryStatus field, save all
     * auxiliary state under the main role's open id, mirror the value into MultiProcessPref, then
     * record the open state under the feature's key.
     */
    public void setHonorPicEnabled(boolean isChecked) {
        TLog.i("AuxiliaryAdapter", "saveHonorPicStatus isChecked=" + isChecked);
        AuxiliaryStatus.honorImageSaveSwitch = isChecked;
        AuxiliaryStatus.saveAuxiliary(this.context, getOpenId());
        MultiProcessPref.putValue("cap_game_event", Boolean.valueOf(isChecked));
        OpenStateHelper.saveOpenState("HONOR_IMAGE_SAVE_OPEN", isChecked);
    }

    public void setAgainstSkillEnabled(boolean isChecked) {
        TLog.i("AuxiliaryAdapter", "saveHonorPicStatus isChecked=" + isChecked);
        AuxiliaryStatus.againstSkill = isChecked;
        AuxiliaryStatus.saveAuxiliary(this.context, getOpenId());
        MultiProcessPref.putValue("against_skill", Boolean.valueOf(isChecked));
        // Also sets the three hero flags, so any path through onItemSwitched for type 6 keeps them
        // matching the switch.
        AuxiliaryStatus.setFlag(this.context, "hero_jiadian", isChecked);
        AuxiliaryStatus.setFlag(this.context, "hero_chuzhao", isChecked);
        AuxiliaryStatus.setFlag(this.context, "hero_chuzhuang", isChecked);
        OpenStateHelper.saveOpenState("AGAINST_SKILL", isChecked);
    }

    private void setPhoneRejectEnabled(boolean isChecked) {
        AuxiliaryStatus.rejectPhone = isChecked;
        AuxiliaryStatus.saveAuxiliary(this.context, getOpenId());
        MultiProcessPref.putValue("shield_phone", Boolean.valueOf(isChecked));
        OpenStateHelper.saveOpenState("PHONE_REJECT_OPEN", isChecked);
    }

    private void setSmsRejectEnabled(boolean isChecked) {
        AuxiliaryStatus.rejectSms = isChecked;
        AuxiliaryStatus.saveAuxiliary(this.context, getOpenId());
        MultiProcessPref.putValue("shield_sms", Boolean.valueOf(isChecked));
        OpenStateHelper.saveOpenState("PHONE_MSG_REJECT_OPEN", isChecked);
    }

    private void setNotifyRejectEnabled(boolean isChecked) {
        AuxiliaryStatus.rejectNotify = isChecked;
        AuxiliaryStatus.saveAuxiliary(this.context, getOpenId());
        MultiProcessPref.putValue("shield_notification", Boolean.valueOf(AuxiliaryStatus.rejectNotify));
        OpenStateHelper.saveOpenState("NOTIFY_REJECT_OPEN", isChecked);
    }

    /**
     * Persists the item's current userSwitchStatus. Type 0 is stored on only when the item is also
     * not in its exception state. Type 1 and unknown types store nothing.
     */
    public void onItemSwitched(AuxiliaryItem item) {
        switch (item.type) {
            case 0:
                setHonorPicEnabled(item.userSwitchStatus && !item.isException(this.context));
                return;
            case 1:
            default:
                return;
            case 2:
                setPhoneRejectEnabled(item.userSwitchStatus);
                return;
            case 3:
                setNotifyRejectEnabled(item.userSwitchStatus);
                return;
            case 4:
                setSmsRejectEnabled(item.userSwitchStatus);
                return;
            case 5:
                setPlayerInfoEnabled(item.userSwitchStatus);
                return;
            case 6:
                setAgainstSkillEnabled(item.userSwitchStatus);
                return;
        }
    }

    private void setPlayerInfoEnabled(boolean isChecked) {
        AuxiliaryStatus.gamePlayerInfo = isChecked;
        AuxiliaryStatus.saveAuxiliary(this.context, getOpenId());
        MultiProcessPref.putValue("game_player_info", Boolean.valueOf(AuxiliaryStatus.gamePlayerInfo));
        OpenStateHelper.saveOpenState("GAME_PLAYER_INFO", isChecked);
    }

    /**
     * Falls back to an empty id when the currently selected game has no main role.
     */
    private String getOpenId() {
        return getMainRole() == null ? "" : getMainRole().f_openId;
    }

    private Role getMainRole() {
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        return RoleManager.getInstance().getMainRoleByGameId(gameId);
    }

    /**
     * Shows a centred floating window explaining the feature. Its single button records the
     * confirm preference, closes the window, turns the item on, persists it, and launches the game
     * when startGame is true. Cancel and the middle element are hidden.
     */
    public void showFloatWindowGuide(final AuxiliaryItem item, final AuxiliaryGridItemHolder holder, final boolean startGame) {
        this.floatWindow = new FloatWindow(this.context);
        View failLayout = LayoutInflater.from(this.context).inflate(R.layout.check_float_window_fail, null);
        TextView view = (TextView) failLayout.findViewById(R.id.tv_tip);
        if (item.type == 5) {
            view.setText("\u5f00\u542f\u201c\u5bf9\u5c40\u5148\u77e5\u201d\u540e\uff0c\n\u5728\u5bf9\u5c40\u52a0\u8f7d\u65f6\u83b7\u53d6\u4ee5\u4e0b\u4fe1\u606f:\n\u6bb5\u4f4d\u3001\u82f1\u96c4\u573a\u6b21\u3001\u80dc\u7387\u3001\u52a9\u624b\u8ba4\u8bc1\u59b9\u5b50");
        } else if (item.type == 6) {
            view.setText("\u5f00\u542f\u201c\u5bf9\u5c40\u6280\u5de7\u201d\u540e\uff0c\n\u5728\u5bf9\u5c40\u4e2d\u5c06\u83b7\u53d6\u4ee5\u4e0b\u4fe1\u606f:\n\u82f1\u96c4\u6280\u80fd\u52a0\u70b9\u3001\u51fa\u62db\u65b9\u6848\u3001\u51fa\u88c5\u65b9\u6848");
        }
        failLayout.findViewById(R.id.bt_cancel).setVisibility(View.GONE);
        failLayout.findViewById(android.support.v7.appcompat.R.id.middle).setVisibility(View.GONE);
        Button authorize = (Button) failLayout.findViewById(R.id.bt_strategy);
        if (startGame) {
            authorize.setText("  \u542f\u52a8\u6e38\u620f");
        } else {
            authorize.setText("    \u786e\u8ba4");
        }
        authorize.setOnClickListener(new View.OnClickListener() { // from class: com.tencent.honor_img.AuxiliaryAdapter.5
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                GlobalPreferences.getInstance().putBoolean("HAS_CLICK_BATTLE_INFO_CONFIRM", true);
                AuxiliaryAdapter.this.floatWindow.dismiss(false);
                item.userSwitchStatus = true;
                AuxiliaryAdapter.this.updateItemView(item, holder);
                AuxiliaryAdapter.this.onItemSwitched(item);
                if (startGame) {
                    ProcessUtil.launchGameWithAuxiliary((Activity) AuxiliaryAdapter.this.context, null, null);
                }
            }
        });
        failLayout.setFocusable(true);
        this.floatWindow.setView(failLayout);
        this.floatWindow.setCloseOnHome(true);
        // Closing the guide also closes the permission dialog if it is still showing, so the user
        // is not left with a window that cannot be cancelled.
        this.floatWindow.setDismissListener(new FloatWindow.DismissListener() { // from class: com.tencent.honor_img.AuxiliaryAdapter.6
            @Override // com.tencent.gamehelper.ui.window.FloatWindow.DismissListener
            public void onDismiss(FloatView floatView, boolean hasBackground) {
                if (AuxiliaryAdapter.this.failDialog != null && AuxiliaryAdapter.this.failDialog.isShowing()) {
                    AuxiliaryAdapter.this.failDialog.dismiss();
                }
            }
        });
        // Centres a 330 by 200 dp window, then raises it 12 dp. Example: a 1080-pixel-wide screen
        // and a 990-pixel width give x = (1080 - 990) / 2 = 45.
        int width = DisplayUtils.dipToPx(this.context, 330);
        int height = DisplayUtils.dipToPx(this.context, 200);
        int xPos = (DisplayUtils.screenWidth(this.context) - width) / 2;
        int yPos = ((DisplayUtils.screenHeight(this.context) - height) / 2) - DisplayUtils.dipToPx(this.context, 12);
        this.floatWindow.show(width, height, xPos, yPos);
    }

    /**
     * Shows the float-window permission dialog. Its button turns the item on and persists it,
     * closes the dialog, then opens settings through openAppSettings.
     */
    public void showFloatWindowDialog(final AuxiliaryItem item, final AuxiliaryGridItemHolder holder) {
        // The dialog view is built once and reused; its text and button listener are set on each
        // call for the current item and holder.
        if (this.floatWindowView == null) {
            this.floatWindowView = LayoutInflater.from(this.context).inflate(R.layout.check_float_window_fail, null);
        }
        TextView view = (TextView) this.floatWindowView.findViewById(R.id.tv_tip);
        if (item.type == 5) {
            view.setText("\u4f7f\u7528\u201c\u5bf9\u5c40\u5148\u77e5\u201d\u529f\u80fd\uff0c\n\u9700\u8981\u5141\u8bb8\u738b\u8005\u8363\u8000\u52a9\u624b\uff0c\n\u4f7f\u7528\u60ac\u6d6e\u7a97\u6743\u9650");
        } else if (item.type == 6) {
            view.setText("\u4f7f\u7528\u201c\u5bf9\u5c40\u6280\u5de7\u201d\u529f\u80fd\uff0c\n\u9700\u8981\u5141\u8bb8\u738b\u8005\u8363\u8000\u52a9\u624b\uff0c\n\u4f7f\u7528\u60ac\u6d6e\u7a97\u6743\u9650");
        }
        this.floatWindowView.findViewById(R.id.bt_cancel).setVisibility(View.GONE);
        this.floatWindowView.findViewById(android.support.v7.appcompat.R.id.middle).setVisibility(View.GONE);
        Button authorize = (Button) this.floatWindowView.findViewById(R.id.bt_strategy);
        authorize.setText("\u60ac\u6d6e\u7a97\u8bbe\u7f6e");
        // The listener is replaced on each call, so the button always acts on the latest item and
        // holder passed in.
        authorize.setOnClickListener(new View.OnClickListener() { // from class: com.tencent.honor_img.AuxiliaryAdapter.7
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                item.userSwitchStatus = true;
                AuxiliaryAdapter.this.updateItemView(item, holder);
                AuxiliaryAdapter.this.onItemSwitched(item);
                AuxiliaryAdapter.this.failDialog.dismiss();
                AuxiliaryAdapter.this.openAppSettings();
                // For these two manufacturers bindView skips the guide window, so the confirm
                // preference is recorded here instead.
                if ("oppo".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
                    GlobalPreferences.getInstance().putBoolean("HAS_CLICK_BATTLE_INFO_CONFIRM", true);
                }
            }
        });
        if (this.failDialog == null) {
            this.failDialog = new Dialog(this.context, R.style.loading_dialog);
            this.failDialog.setContentView(this.floatWindowView);
            this.failDialog.setCancelable(false);
        }
        this.failDialog.show();
    }

    /**
     * The two manufacturers checked here go straight to help page 3. Other devices open this app's
     * system details screen, and after 400 ms an overlay guide is shown above it. If starting that
     * screen throws, the help page opens instead.
     */
    private void openAppSettings() {
        if ("oppo".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            openPlayerInfoPage();
            return;
        }
        try {
            Uri packageURI = Uri.parse("package:" + this.context.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            this.context.startActivity(intent);
            MainThreadHandler.getInstance().postDelayed(new Runnable() { // from class: com.tencent.honor_img.AuxiliaryAdapter.8
                @Override // java.lang.Runnable
                public void run() {
                    TransparentGuid.show(AuxiliaryAdapter.this.context, 0);
                }
            }, 400);
        } catch (Exception e) {
            openPlayerInfoPage();
        }
    }

    private void openPlayerInfoPage() {
        AuxiliaryFragment.openHelpPage(this.context, 3, "player_info");
    }

    /**
     * Does nothing when no current game or platform account exists. lookInfo fills the last four
     * constructor arguments, and the built scene is sent through SceneCenter.
     */
    public static void uploadSwitchState(int advicePlayer, int lookState, int lookInfo) {
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        if (item == null || account == null) {
            return;
        }
        SetMobaAssistsScene scene = new SetMobaAssistsScene(item.f_gameId, account.userId, advicePlayer, lookState, lookInfo, lookInfo, lookInfo, lookInfo);
        SceneCenter.getInstance().send(scene);
    }
}
