package com.tencent.honor_img;

import android.content.Context;

import com.tencent.game.pluginmanager.notification.NotificationAccessHelper;

/**
 * One tile of the auxiliary grid. type says which feature it is: 0 honour pictures, 2 call
 * shielding, 3 notification shielding, 4 SMS shielding, 5 match forecast (player info), 6 game
 * tips (against skill). userSwitchStatus is the user's switch, kept in AuxiliaryStatus; sysOk
 * says whether the system can do it at all.
 */
public class AuxiliaryItem {
    public int type;
    public int count;
    public String desc;
    public boolean userSwitchStatus;
    public boolean sysOk;

    public boolean isShieldSMS() {
        return type == 4;
    }

    /**
     * Rereads the user's switch for this type from AuxiliaryStatus.
     */
    public void refreshUserSwitch() {
        switch (type) {
            case 0:
                userSwitchStatus = AuxiliaryStatus.honorImageSaveSwitch;
                break;
            case 2:
                userSwitchStatus = AuxiliaryStatus.rejectPhone;
                break;
            case 3:
                userSwitchStatus = AuxiliaryStatus.rejectNotify;
                break;
            case 4:
                userSwitchStatus = AuxiliaryStatus.rejectSms;
                break;
            case 5:
                userSwitchStatus = AuxiliaryStatus.gamePlayerInfo;
                break;
            case 6:
                userSwitchStatus = AuxiliaryStatus.againstSkill;
                break;
            default:
                break;
        }
    }

    /**
     * True when the feature is switched on but the system access it needs is missing: for
     * notification shielding, the notification listener access.
     */
    public boolean isException(Context context) {
        if (type == 3) {
            return !NotificationAccessHelper.isNotificationListenerEnabled(context);
        }
        return false;
    }
}
