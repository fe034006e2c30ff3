/*
 * Holds process-wide SDK settings: version constants, the channel id, and the app type derived
 * from that id. initAdSetting parses a numeric channel string into CHID and maps it to
 * CURRENT_APP. getApp and other classes read CURRENT_APP afterwards (DeviceInfo.getPlatform picks
 * its platform tag from it), so initAdSetting should run before those reads. enableAdLog forwards
 * to SLog.
 */
package com.tencent.ads.utility;

public class AdSetting {

    public static final String SDK_VERSION    = "QVaPhoneV4.5.2";
    public static final String APP_VERSION_CODE = "170503";
    public static String CLIENT_DOMAIN = "";
    
    public static final int CHID_TAIJIE     = 100;
    
    /**
     * Stays 0 until initAdSetting receives a string that AdUtils.isNumeric accepts, and 0 maps to
     * VIDEO.
     */
    private static int CHID = 0;
    
    public static APP CURRENT_APP = APP.VIDEO;
    
    public static final boolean USE_DOWNLOADERSDK = true;
    
    public enum APP {
        VIDEO,
        MUSIC,
        NEWS,
        TV,
        WECHAT,
        WUTUOBANG,
        OTHER
    }
    
    public enum TV_LICENSE {
        NONE,
        TAIJIE,
        YINHE,
        CNTV
    }

    /**
     * SLog.setDebug cannot switch off logging that its marker file already enabled, so passing
     * false may leave logging on.
     */
    public static final void enableAdLog(boolean enable) {
        SLog.setDebug(enable);
    }
    
    public static final APP getApp() {
        return AdSetting.CURRENT_APP;
    }
    
    public static final void initAdSetting(String chid) {
        // A rejected string leaves CHID at its previous value, yet the mapping below still runs
        // again with that value.
        if (AdUtils.isNumeric(chid)) {
            CHID = Integer.parseInt(chid);
        }
        
        // The TV check wins over the switch: 100, or any value of 200 and up such as 250, gives
        // TV, while values such as 5 or 150 fall to OTHER.
        if (CHID == AdSetting.CHID_TAIJIE || CHID >= 200) {
            AdSetting.CURRENT_APP = AdSetting.APP.TV;
        } else {
            switch (CHID) {
            case 0:
                AdSetting.CURRENT_APP = AdSetting.APP.VIDEO;
                break;
            case 1:
                AdSetting.CURRENT_APP = AdSetting.APP.MUSIC;
                break;
            case 2:
                AdSetting.CURRENT_APP = AdSetting.APP.NEWS;
                break;
            case 3:
                AdSetting.CURRENT_APP = AdSetting.APP.WECHAT;
                break;
            case 4:
                AdSetting.CURRENT_APP = AdSetting.APP.WUTUOBANG;
                break;
            default:
                AdSetting.CURRENT_APP = AdSetting.APP.OTHER;
                break;
            }
        }
    }

    public static int getChid() {
        return CHID;
    }
    
}
