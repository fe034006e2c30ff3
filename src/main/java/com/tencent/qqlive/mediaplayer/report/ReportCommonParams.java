/*
 * Builds a new parameter set holding device, app, player, account and time fields shared by every
 * report. Each call creates a fresh ReportParams, so callers can add their own keys without
 * touching other reports. Device values are read through DeviceInfo using the application context,
 * and account values through the config class.
 */
package com.tencent.qqlive.mediaplayer.report;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;

public class ReportCommonParams {
    
    /**
     * Each call queries every source again, so values such as current_time reflect the moment of
     * creation.
     */
    public static ReportParams create(){
        ReportParams params = new ReportParams();
        params.put("imei", DeviceInfo.getImei(TencentVideo.getApplicationContext()));
        params.put("imsi", DeviceInfo.getImsi(TencentVideo.getApplicationContext()));
        params.put("mac", DeviceInfo.getMacAddress(TencentVideo.getApplicationContext()));
        // Country and network codes are turned into strings before storing, while devtype,
        // os_ver_int and current_time are put as numbers.
        params.put("mcc", String.valueOf(DeviceInfo.getMcc(TencentVideo.getApplicationContext())));
        params.put("mnc", String.valueOf(DeviceInfo.getMnc(TencentVideo.getApplicationContext())));
        params.put("app_ver", DeviceInfo.getAppVersionName(TencentVideo.getApplicationContext()));
        params.put("play_ver", DecoderSelector.getPlayerVersion());
        params.put("devid", DeviceInfo.getDeviceId(TencentVideo.getApplicationContext()));
        params.put("biz_type", DecoderSelector.getBizType());
        params.put("qq", TencentVideo.getQQ());
        params.put("openid",TencentVideo.getWxOpenID());
        params.put("devtype", 2);
        params.put("os_ver", DeviceInfo.getOsVersion());
        params.put("os_ver_int", DeviceInfo.getOsVersionInt());
        // Wall-clock milliseconds at the moment this parameter set is built, not when it is sent.
        params.put("current_time", System.currentTimeMillis());
        params.put("guid",TencentVideo.getStaGuid());
        params.put("extraInfo",TencentVideo.getExtraInfo());
        params.put("app_package",TencentVideo.getPackageName());
        return params;
    }
}
