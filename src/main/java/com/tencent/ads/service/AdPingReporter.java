/*
 * Builds and sends tracking pings for ad requests, responses, playback progress, clicks and
 * errors. Parameter maps come from buildRequestParams or buildResponseParams, each report method
 * adds its own keys, and the result goes into a PingRequest handed to the InternetService
 * singleton. handlePing and doOtherPing skip report items already flagged as pinged and set the
 * flag before submitting, so repeated calls do not resend those items. When MMA is enabled in both
 * AdConfig and AppAdConfig, third-party URLs are first converted to tracking URLs by the MMA
 * AdConfigManager.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.data.AdConstants;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.ReportClickItem;
import com.tencent.ads.data.ReportItem;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.AdUtils;
import com.tencent.ads.utility.DeviceInfo;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.view.AdRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * the Ad ping reporter
 *
 */
public final class AdPingReporter {

    /**
     * Base parameters for response-level pings: device and app fields first, then response fields
     * when the response is non-null. The request's info map and then its report info map are
     * merged last, so a key in them overwrites the same key set above; for example an l entry in
     * the report map replaces the aid stored under l. lcount is written exactly as passed.
     */
    public static Map<String, String> buildResponseParams(AdResponse response, int lcount) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pf", DeviceInfo.getPlatform());
        params.put("lcount", String.valueOf(lcount));
        params.put("v", DeviceInfo.getSdkVersion());
        params.put("ty", "web");
        params.put("openudid", DeviceInfo.getOpenUdid());
        params.put("appversion", DeviceInfo.getAppVersionCode());
        params.put("chid", String.valueOf(AdSetting.getChid()));
        params.put("guid", AdUserInfo.getInstance().getGuid());
        if (response != null) {
            params.put("dura", String.valueOf(response.getVideoDuration()));
            params.put("vid", response.getVid());
            params.put("coverid", response.getCid());
            params.put("l", response.getAid());
            params.put("oadid", response.getOaid());
            params.put("tpid", response.getTpid());
            // preload is only added when true; otherwise the key is absent rather than 0.
            if (response.isPreload()) {
                params.put("preload", "1");
            }
            AdRequest adRequest = response.getAdRequest();
            if (adRequest != null) {
                if (adRequest.getRequestInfoMap() != null) {
                    params.putAll(adRequest.getRequestInfoMap());
                }
                if (adRequest.getReportInfoMap() != null) {
                    params.putAll(adRequest.getReportInfoMap());
                }
            }
        }
        return params;
    }

    /**
     * Base parameters for request-level pings. With full false only identity, device and request
     * fields are set; full adds dtype, defn and platform from the request plus clip=1 and device.
     * The request's info map is merged after the request fields, so it can overwrite vid, guid and
     * the others, but not the full-only keys written after it. A null request still yields the
     * device fields.
     */
    public static Map<String, String> buildRequestParams(AdRequest request, boolean full) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ty", "web");
        params.put("from", AdConstants.REQUEST_FROM);
        params.put("v", DeviceInfo.getSdkVersion());
        params.put("pf", DeviceInfo.getPlatform());
        params.put("adaptor", String.valueOf((AdConfig.getInstance().getAdaptor())));
        params.put("appversion", DeviceInfo.getAppVersionCode());
        params.put("chid", String.valueOf(AdSetting.getChid()));
        params.put("openudid", DeviceInfo.getOpenUdid());

        if (AdSetting.getApp() == AdSetting.APP.MUSIC) {
            // pt: 专门用于区分视频SDK接口的调用方，6表示音乐接口
            params.put("pt", "6");
        }

        if (request != null) {
            params.put("vid", request.getVid());
            params.put("pu", String.valueOf(request.getPu()));
            params.put("live", String.valueOf(request.getLive()));
            params.put("coverid", request.getCid());
            params.put("guid", request.getGuid());
            params.put("ad_type", AdUtils.getPrefixByType(request.getAdType(), false));
            if (request.isPreload()) {
                params.put("preload", "1");
            }
            if (request.getRequestInfoMap() != null) {
                params.putAll(request.getRequestInfoMap());
            }
            if (full) {
                params.put("dtype", request.getDtype());
                params.put("defn", request.getFmt());
                params.put("platform", request.getPlatform());
            }
        }
        if (full) {
            params.put("clip", "1");
            params.put("device", DeviceInfo.getDeviceType());
        }
        return params;
    }

    /**
     * Sends an item's extra report URLs and, when MMA is enabled, its SDK report URLs. Extra URLs
     * go out on the first call regardless of time, with an empty parameter map; SDK items go out
     * only once time reaches their report time or force is set. A null item is logged and ignored.
     */
    private static void doOtherPing(AdItem adItem, int time, boolean force) {
        if (adItem == null) {
            SLog.i("doOtherPing adItem == null");
        } else {

            ReportItem[] reportItemOtherList = adItem.getReportUrlOther();
            if (reportItemOtherList != null) {
                for (ReportItem item : reportItemOtherList) {
                    if (item != null) {
                        if (!item.isPinged()) {
                            Map<String, String> params = new HashMap<String, String>();
                            String url = item.getUrl();
                            // Flagged before the request is submitted, so later calls skip this
                            // URL whether or not the send succeeds.
                            item.setPinged(true);

                            PingRequest request = new PingRequest();
                            request.setUrl(url);
                            request.setParams(params);
                            SLog.d("onExposed! API " + request.getUrl());
                            InternetService.getInstance().submit(request);
                        }
                    }
                }
            }

            if (AdConfig.getInstance().isUseMma() && AppAdConfig.getInstance().isUseMma()) {
                ReportItem[] reportItemList = adItem.getReportSdkItem();
                if (reportItemList != null) {
                    for (ReportItem item : reportItemList) {
                        if (item != null) {
                            if (!item.isPinged()) {
                                // force bypasses the time check; e.g. an SDK item with report time
                                // 5 is sent at time 5 or later, or at time 3 only when force is
                                // true.
                                if (time >= item.getReportTime() || force) {
                                    item.setPinged(true);
                                    // An empty SDK URL is only marked as pinged and nothing is
                                    // sent for it.
                                    if (TextUtils.isEmpty(item.getUrl())) {
                                        item.setPinged(true);
                                    } else {
                                        SLog.d("onExposed! SDK " + item.getUrl());
                                        // The MMA manager is initialized with the current MMA
                                        // config before each URL conversion.
                                        com.tencent.ads.mma.api.AdConfigManager.getInstance().initialize(AdUtils.context, AdConfig.getInstance().getMmaConfig());
                                        String url = com.tencent.ads.mma.api.AdConfigManager.getInstance().getTrackingUrl(item.getUrl());
                                        PingRequest request = new PingRequest();
                                        request.setUrl(url);
                                        InternetService.getInstance().submit(request);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports step 200 for an item with the given error code, and does nothing unless the item,
     * the request and the request's response all exist. The error code replaces l both in the
     * parameters and inside the item's report URL, while real_adid keeps the response aid that l
     * held before.
     */
    public static void reportStep200(AdItem adItem, AdRequest adRequest, int errorCode) {
        SLog.d("Step200: " + errorCode);
        if (adItem != null && adRequest != null && adRequest.getAdResponse() != null) {
            AdResponse response = adRequest.getAdResponse();
            Map<String, String> params = buildResponseParams(response, adItem.getLcount());
            params.put("t", "0");
            params.put("step", "200");
            params.put("l", String.valueOf(errorCode));
            params.put("real_adid", response.getAid());

            PingRequest request = new PingRequest();
            request.setPost(true);
            String url = adItem.getReportItem().getUrl();
            String errorCodeText = String.valueOf(errorCode);
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(errorCodeText)) {
                // Looks for &l= first and falls back to ?l=; both markers are three characters
                // long, so lindex + 3 is where the old value starts.
                int lindex = url.indexOf("&l=");
                if (lindex < 0) {
                    lindex = url.indexOf("?l=");
                }
                if (lindex >= 0) {
                    // Searching from lindex + 1 skips the & at lindex itself. Example: for
                    // x?a=1&l=7&b=2 and code 101, the next & is the one before b, so the URL
                    // becomes x?a=1&l=101&b=2; with no later parameter the old value runs to the
                    // end and is replaced whole.
                    int nextParamIndex = url.indexOf("&", lindex + 1);
                    if (nextParamIndex < 0) {
                        url = url.substring(0, lindex + "&l=".length()) + errorCodeText;
                    } else {
                        url = url.substring(0, lindex + "&l=".length()) + errorCodeText + url.substring(nextParamIndex);
                    }
                }
            }
            request.setUrl(url);
            request.requestId = adRequest.getRequestId();
            request.setParams(params);
            request.setAsync(true);
            InternetService.getInstance().submit(request);
        }
    }

    /**
     * Sends the item's main report ping with response parameters and then fires all its extra and
     * SDK pings at once through doOtherPing with time 0 and force. This path does not consult or
     * set the main report item's pinged flag, and a null response or missing report item sends
     * nothing.
     */
    public static void reportItemPing(AdResponse response, AdItem item) {
        if (response != null) {
            if (item != null && item.getReportItem() != null) {
                ReportItem reportItem = item.getReportItem();
                Map<String, String> params = buildResponseParams(response, item.getLcount());

                PingRequest request = new PingRequest();
                request.setPost(true);
                request.setUrl(reportItem.getUrl());
                request.setParams(params);
                request.setAsync(true);
                request.requestId = response.getRequestId();
                InternetService.getInstance().submit(request);

                // process other report url
                doOtherPing(item, 0, true);
            }
        }
    }

    /**
     * Reports request-level step 100 to the configured step report URL; codes 200, 201 and 605 are
     * skipped. oadid is blanked and l carries the code, e.g. code 500 is sent as l=500 with
     * step=100. The method reads aid and requestId from adRequest, so it needs a non-null request
     * even though buildRequestParams accepts null.
     */
    public static void reportStep100(AdRequest adRequest, int errorCode) {
        SLog.d("Step100: " + adRequest + "-" + errorCode);
        if (errorCode != 200 && errorCode != 201 && errorCode != 605) {
            Map<String, String> params = buildRequestParams(adRequest, false);
            params.put("l", String.valueOf(errorCode));
            params.put("oadid", "");
            params.put("step", "100");
            params.put("real_adid", adRequest.getAid());

            PingRequest request = new PingRequest();
            request.setPost(true);
            request.setParams(params);
            request.setUrl(AdConfig.getInstance().getStepReportUrl());
            request.setAsync(true);
            request.requestId = adRequest.getRequestId();
            InternetService.getInstance().submit(request);
        }
    }

    /**
     * Sends the playback ping for the ad at playOrder once time reaches its report time, or
     * earlier when force or forceForTheOthers is set, then, for any item found, runs doOtherPing
     * with forceForTheOthers. Only forceForTheOthers raises the reported t to the configured time:
     * with report time 15 and time 10, force sends t=10 while forceForTheOthers sends t=15.
     */
    public static void handlePing(AdRequest adRequest, int playOrder, int time, boolean force, boolean forceForTheOthers) {
        if (adRequest == null || playOrder < 0) {
            SLog.i("request == null || index < 0");
            return;
        }

        AdResponse response = adRequest.getAdResponse();
        // Returns when there is no response, no items, or playOrder is past the last item, so the
        // array index below stays in range.
        if (response == null || AdUtils.isEmptyArray(response.getAdItemArray()) || playOrder >= response.getAdItemArray().length) {
            SLog.i("handlePing response empty");
            return;
        }

        AdItem adItem = response.getAdItemArray()[playOrder];
        if (adItem == null) {
            SLog.i("handlePing adItem == null");
            return;
        }

        ReportItem reportItem = adItem.getReportItem();
        if (time >= reportItem.getReportTime() || force || forceForTheOthers) {
            if (!reportItem.isPinged()) {
                if (forceForTheOthers && time < reportItem.getReportTime()) {
                    // 强制上报时，上报时间不早于配置的上报时间
                    time = reportItem.getReportTime();
                }
                SLog.d("doInnerPing:" + adItem);
                if (response != null) {
                    // Flagged before sending so later calls at higher times skip it. A time raised
                    // above is also what doOtherPing receives, so SDK items due by that time fire
                    // in the same call.
                    reportItem.setPinged(true);

                    PingRequest request = new PingRequest();
                    request.setPost(true);

                    Map<String, String> params = buildResponseParams(response, response.getAdItemArray()[playOrder].getLcount());
                    params.put("t", String.valueOf(time));

                    request.setUrl(reportItem.getUrl());
                    request.setParams(params);
                    request.setAsync(true);
                    request.requestId = response.getRequestId();
                    InternetService.getInstance().submit(request);
                }
            }
        }

        // process other report url
        doOtherPing(adItem, time, forceForTheOthers);
    }

    /**
     * Sends soid and the error type as parameters to the error report URL, with
     * status=400&confid=0 appended using &, so it extends the configured URL's existing query.
     */
    public static void reportError(String soid, int errorCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("soid", soid);
        params.put("errortype", String.valueOf(errorCode));

        PingRequest request = new PingRequest();
        request.setParams(params);
        request.setUrl(AdConfig.getInstance().getErrorReportUrl() + "&status=400&confid=0");
        InternetService.getInstance().submit(request);
    }

    /**
     * Serializes an exception and an optional message into a JSON body and sends it to the
     * exception report URL. ex_name is the class name, ex_reason the cause's string, ex_msg the
     * exception message followed by a space and msg, and ex_callStackSymbols the frames in order.
     * Keys with empty values are left out, and if building the JSON throws, params stays null and
     * nothing is sent.
     */
    public static void reportException(Throwable ex, String msg) {
        String params = null;
        try {
            JSONObject jsData = new JSONObject();

            String ex_name = "";
            String ex_reason = "";
            String ex_msg = "";
            if (ex != null) {
                if (ex.getClass() != null) {
                    ex_name = ex.getClass().getName();
                    jsData.put("ex_name", ex_name);
                }
                if (ex.getCause() != null) {
                    ex_reason = ex.getCause().toString();
                }

                if (ex.getMessage() != null) {
                    ex_msg = ex.getMessage();
                }

                StackTraceElement[] stackTrace = ex.getStackTrace();
                if (stackTrace != null && stackTrace.length > 0) {
                    JSONArray array = new JSONArray();
                    // i advances only for non-null frames, so the JSON array has no gaps.
                    int i = 0;
                    for (StackTraceElement e : stackTrace) {
                        if (e != null) {
                            array.put(i, e.toString());
                            i++;
                        }
                    }
                    jsData.put("ex_callStackSymbols", array);
                }
            }
            // With a null exception and msg "x", ex_msg becomes " x" with a leading space.
            if (!TextUtils.isEmpty(msg)) {
                ex_msg += " " + msg;
            }
            if (!TextUtils.isEmpty(ex_reason)) {
                jsData.put("ex_reason", ex_reason);
            }
            if (!TextUtils.isEmpty(ex_msg)) {
                jsData.put("ex_msg", ex_msg);
            }

            jsData.put("data", AdUtils.getDefaultRequestParams());

            jsData.put("appname", DeviceInfo.getAppVersionTag());
            jsData.put("pf", "aphone");

            params = jsData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(params)) {
            PingRequest request = new PingRequest();
            request.setUrl(AdConfig.getInstance().getExceptionReportUrl());
            request.setBody(params);
            InternetService.getInstance().submit(request);
        }
    }

    /**
     * Sends click pings only for entries with click type 1. Report type 1 URLs go out directly and
     * only when they are HTTP URLs; any other report type goes through MMA URL conversion and is
     * sent only when MMA is enabled in both configs. The MMA flag is read once before the loop.
     */
    public static void reportClicks(ReportClickItem[] clicks) {
        if (clicks != null && clicks.length != 0) {
            boolean useMma = AdConfig.getInstance().isUseMma() && AppAdConfig.getInstance().isUseMma();
            for (ReportClickItem c : clicks) {
                if (c != null && c.getClickType() == 1) {
                    if (c.getReportType() == 1) {
                        SLog.d("doClickPing API: " + c.getUrl());
                        String url = c.getUrl();
                        // URLs that are not HTTP URLs are dropped without any log or error.
                        if (AdUtils.isHttpUrl(url)) {
                            PingRequest request = new PingRequest();
                            request.setUrl(url);
                            InternetService.getInstance().submit(request);
                        }
                    } else {
                        if (useMma) {
                            SLog.d("doClickPing SDK: " + c.getUrl());
                            com.tencent.ads.mma.api.AdConfigManager.getInstance().initialize(AdUtils.context, AdConfig.getInstance().getMmaConfig());
                            String url = com.tencent.ads.mma.api.AdConfigManager.getInstance().getTrackingUrl(c.getUrl());
                            PingRequest request = new PingRequest();
                            request.setUrl(url);
                            InternetService.getInstance().submit(request);
                        }
                    }
                }
            }
        }
    }
}
