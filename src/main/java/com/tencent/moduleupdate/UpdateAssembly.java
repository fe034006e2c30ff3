/*
 * Runs a background worker that drains the pending module list held by ListInfo, one head entry at
 * a time. For each entry it builds a query URL from LoadConfig's local info and fetches the
 * response, first from the given host and then from a host prefixed with "bk". It validates and
 * parses the JSON and appends an UpdateMode to ListInfo's update list. After each successful save
 * it notifies UpdateRev's mLockRevThread monitor, and when the list is empty it waits on
 * mLockAssemblyThread unless CheckFile reports new additions. The fields moduleName,
 * proxyVerionBefore and proxyVersionAfter carry per-entry state shared by the request, parsing and
 * reporting steps.
 */
package com.tencent.moduleupdate;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.report.HttpReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class UpdateAssembly {
    private static final String FILENAME = "UpdateAssembly.java";
    private static final String bakPrefix = "bk";
    /**
     * Attempts per host pass: index 0 is the primary host with 3 tries and index 1 the backup host
     * with 2; fetchTextFromUrl runs exactly two passes, so both entries are used.
     */
    private static final int[] retryTimes = {3, 2};
    /**
     * Connect timeouts in ms, indexed by the attempt number within a pass, so the primary pass
     * uses 5000, 5000, 10000 and the backup pass 5000, 5000; the third entry is reached only on
     * the primary host.
     */
    private static final int[] connectTimeOut = {5000, 5000, 10000};
    /**
     * Read timeouts in ms, indexed the same way as connectTimeOut: 10000, 10000, 15000 on the
     * primary pass and 10000, 10000 on the backup pass.
     */
    private static final int[] readTimeOut = {10000, 10000, 15000};
    public Thread thread;
    private String moduleName = "";
    private String proxyVerionBefore = "";
    private String proxyVersionAfter = "";
    /**
     * Held while the worker reads and clears CheckFile's add flag and decides isWait, so that read
     * and reset happen as one step under this lock.
     */
    public Lock lock = new ReentrantLock();
    private ListInfo mListInfo = null;
    public boolean isWait = false;
    /**
     * The worker holds this monitor for a whole loop iteration and waits on it when the queue is
     * empty, so a notify on it is what wakes the worker.
     */
    public Object mLockAssemblyThread = null;
    /**
     * Read only at the top of each worker iteration, so setting it neither interrupts a wait nor
     * cuts short a drain in progress.
     */
    private boolean isClose = false;
    private ReportInfo mReportInfo;
    private LoadConfig mLoadConfig = null;
    private UpdateRev mUpdateRev = null;
    private CheckFile mCheckFile = null;

    public UpdateAssembly(UpdateRev updateRev, LoadConfig loadConfig, ListInfo listInfo, CheckFile checkFile) {
        this.mListInfo = listInfo;
        this.mLockAssemblyThread = new Object();
        this.isClose = false;
        this.isWait = false;
        this.mReportInfo = ReportInfoFactory.getReportInfo();
        this.mUpdateRev = updateRev;
        this.mCheckFile = checkFile;
        this.mLoadConfig = loadConfig;
    }

    /**
     * Takes effect only when the loop next reaches its check, so a worker blocked in wait keeps
     * waiting until the monitor is notified.
     */
    public void SetClose() {
        this.isClose = true;
    }

    /**
     * Each call builds and starts a new worker and overwrites this.thread, so two calls would
     * start two workers draining the same list.
     */
    public void ThreadProc() throws InterruptedException {
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // The whole iteration, including a full drain by GetUpdateInfo, runs inside
                    // this monitor, so a thread trying to notify it blocks until the drain ends or
                    // the worker enters wait.
                    synchronized (UpdateAssembly.this.mLockAssemblyThread) {
                        if (UpdateAssembly.this.isClose) {
                            break;
                        }
                        try {
                            // GetUpdateInfo removes the head entry on every path of each pass, so
                            // it returns with the list empty and the next iteration takes the
                            // empty branch.
                            if (!UpdateAssembly.this.mListInfo.getModuleInfos().isEmpty()) {
                                UpdateAssembly.this.GetUpdateInfo();
                            } else {
                                try {
                                    UpdateAssembly.this.lock.lock();
                                    // isWait ends true only when CheckFile reports no additions;
                                    // the add flag is then cleared, so an addition made during the
                                    // drain costs one more loop instead of a wait.
                                    UpdateAssembly.this.isWait = false;
                                    if (!UpdateAssembly.this.mCheckFile.isAddCgi()) {
                                        UpdateAssembly.this.isWait = true;
                                    }
                                    UpdateAssembly.this.mCheckFile.setAddCGI(false);
                                } catch (Exception e) {
                                } finally {
                                    UpdateAssembly.this.lock.unlock();
                                }
                                if (UpdateAssembly.this.isWait) {
                                    ModuleUpdateLog.printTag(UpdateAssembly.FILENAME, 0, Log.INFO, "ModuleUpdate", "CGI队列为空，设置cgi线程为wait状态");
                                    // wait releases the monitor while blocked; an interrupt here
                                    // is caught below, printed and the loop continues, so
                                    // interrupting the thread does not stop it.
                                    UpdateAssembly.this.mLockAssemblyThread.wait();
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Throwable th) {
                            // Any other throwable leaves run and ends the worker thread.
                            throw th;
                        }
                    }
                }
            }
        });
        if (this.thread == null) {
            this.mReportInfo.Report(12288, 2, 1, 0, "", "", "", 0);
            ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "thread create failed");
            return;
        }
        this.thread.start();
    }

    /**
     * Every outcome for an entry removes it from the head: a successful save notifies UpdateRev
     * and reports success, while invalid JSON and exceptions report failure with the current
     * module's name and versions.
     */
    private void GetUpdateInfo() throws InterruptedException {
        if (!this.mListInfo.getModuleInfos().isEmpty()) {
            // Runs once per drain, before the first URL is built from getLocalInfo().
            this.mLoadConfig.SaveLocalInfo();
            String strUrl = "";
            while (this.mListInfo.getModuleInfos().size() > 0) {
                try {
                    // Reset per entry so logs and reports never carry the previous module's name
                    // or versions.
                    this.moduleName = "";
                    this.proxyVerionBefore = "";
                    this.proxyVersionAfter = "";
                    if (this.mListInfo.getModuleInfos().size() > 0) {
                        ModuleInfo moduleInfo = this.mListInfo.getModuleInfos().get(0);
                        // Entries lacking a name or version are dropped with no request and no
                        // report.
                        if (moduleInfo == null || TextUtils.isEmpty(moduleInfo.getModuleNameString()) || TextUtils.isEmpty(moduleInfo.getModuleVersionString())) {
                            this.mListInfo.getModuleInfos().remove(0);
                            continue;
                        }
                        strUrl = AddUrlInfo(moduleInfo.getModuleNameString(), moduleInfo.getModuleVersionString());
                        this.moduleName = moduleInfo.getModuleNameString();
                        this.proxyVerionBefore = moduleInfo.getModuleVersionString();
                    }
                    if (!TextUtils.isEmpty(strUrl)) {
                        String strJsonData = fetchTextFromUrl(strUrl);
                        // An empty body, unparsable JSON, or a non-zero ret or code counts as
                        // invalid here.
                        if (!isValidJsonData(strJsonData)) {
                            if (this.mListInfo.getModuleInfos().size() > 0) {
                                this.mListInfo.getModuleInfos().remove(0);
                            }
                            ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "GetUpdateInfo(): 模块 " + this.moduleName + " 无效json：" + strJsonData);
                            this.mReportInfo.Report(286, 1, 4, 3, this.proxyVerionBefore, this.proxyVersionAfter, this.moduleName, 0);
                        } else if (SaveJsonData(strJsonData)) {
                            // notify must be called while holding the monitor, hence the
                            // synchronized block; it wakes one thread waiting on UpdateRev's lock.
                            synchronized (this.mUpdateRev.mLockRevThread) {
                                this.mUpdateRev.mLockRevThread.notify();
                            }
                            if (this.mListInfo.getModuleInfos().size() > 0) {
                                this.mListInfo.getModuleInfos().remove(0);
                            }
                            this.mReportInfo.Report(16385, 2, 4, 1, this.proxyVerionBefore, this.proxyVersionAfter, this.moduleName, 0);
                            HttpReporter.reportDuration(null, 10014, strUrl, 0, 0, 1, 200);
                        }
                    } else {
                        if (this.mListInfo.getModuleInfos().size() > 0) {
                            this.mListInfo.getModuleInfos().remove(0);
                        }
                    }
                } catch (Throwable th) {
                    // A throwable anywhere in the entry still drops the head, so one failing
                    // module cannot stall the loop.
                    if (this.mListInfo.getModuleInfos().size() > 0) {
                        this.mListInfo.getModuleInfos().remove(0);
                    }
                    ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "GetUpdateInfo(): CGI request failed" + th.toString());
                    this.mReportInfo.Report(512, 1, 4, 2, this.proxyVerionBefore, this.proxyVersionAfter, this.moduleName, 0);
                    HttpReporter.reportThrowable(10014, strUrl, th, false, 1);
                }
            }
        }
    }

    /**
     * Returns true only when url, name, version, md5 and ret are all non-empty, after appending an
     * UpdateMode to the update list; on every false path it removes the head entry, and it reports
     * a failure except in the "no record" case.
     */
    private boolean SaveJsonData(String jsonStr) {
        String retCode;
        try {
            if (jsonStr.startsWith("QZOutputJson=")) {
                // replace strips every occurrence of the prefix, not only the leading one.
                jsonStr = jsonStr.replace("QZOutputJson=", "");
            }
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A "no record" reply is a quiet miss: the entry is dropped without a failure report.
            if (jsonObj.optString("error_msg").equals("no record")) {
                ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "GetUpdateInfo(): 模块 " + this.moduleName + " 无对应的升级信息");
                if (this.mListInfo.getModuleInfos().size() > 0) {
                    this.mListInfo.getModuleInfos().remove(0);
                }
                return false;
            }
            String url = jsonObj.optString("c_so_url");
            String name = jsonObj.optString("c_so_name");
            String version = jsonObj.optString("c_so_update_ver");
            String md5sum = jsonObj.optString("c_so_md5");
            retCode = jsonObj.optString("ret");
            // Set before the field check so the failure report below carries whatever version the
            // server sent.
            this.proxyVersionAfter = version;
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(md5sum) && !TextUtils.isEmpty(retCode)) {
                UpdateMode updateInfo = new UpdateMode();
                updateInfo.setUpdateUrl(url);
                updateInfo.setModuleNameString(name);
                updateInfo.setModuleVersionString(version);
                updateInfo.setModuleMD5String(md5sum);
                updateInfo.setIsNeedUpdateString(retCode);
                this.mListInfo.addUpdateModuleList(updateInfo);
                ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "SaveJsonData(): CGI 接收到有更新文件模块名：" + name + "；可以更新的版本号：" + version);
                // url is already known non-empty here, so this returns true.
                return !TextUtils.isEmpty(url);
            }
            ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "SaveJsonData(): json invalid");
            if (this.mListInfo.getModuleInfos().size() > 0) {
                this.mListInfo.getModuleInfos().remove(0);
            }
            this.mReportInfo.Report(275, 1, 4, 3, this.proxyVerionBefore, this.proxyVersionAfter, this.moduleName, 0);
            return false;
        } catch (Throwable th) {
            if (this.mListInfo.getModuleInfos().size() > 0) {
                this.mListInfo.getModuleInfos().remove(0);
            }
            this.mReportInfo.Report(275, 1, 4, 3, this.proxyVerionBefore, this.proxyVersionAfter, this.moduleName, 0);
            return false;
        }
    }

    /**
     * Returns the first non-empty body, or "" when every attempt fails or returns nothing. For
     * example, if all three primary attempts time out, the fourth and fifth requests go to the
     * "bk"-prefixed host.
     */
    private String fetchTextFromUrl(String url) {
        // Sets process-wide properties on every call, not only for these requests.
        setHttpProPerty();
        String proposeUrl = "";
        // t and errorCount accumulate over both passes and are reported once, only when a body is
        // finally returned.
        Throwable t = null;
        int errorCount = 0;
        for (int requestIndex = 0; requestIndex < 2; requestIndex++) {
            // the second pass retries against the backup host
            if (requestIndex == 1) {
                url = getBkDomain(url);
                ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "请求备份域名:" + url);
            }
            for (int i = 0; i < retryTimes[requestIndex]; i++) {
                ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", " 第" + (i + 1) + " 次CGI请求:" + url);
                long start = System.currentTimeMillis();
                InputStream is = null;
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    if (con == null) {
                        continue;
                    }
                    // The timeout index i restarts at 0 on the backup pass.
                    con.setConnectTimeout(connectTimeOut[i]);
                    con.setReadTimeout(readTimeOut[i]);
                    // getResponseCode() sends the request; a status above 300 skips to the next
                    // attempt through finally, without counting an error or reporting a duration.
                    if (con.getResponseCode() > 300) {
                        ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", " 返回代码code：" + -1 + " 不可用");
                        continue;
                    }
                    con.setRequestMethod("GET");
                    is = con.getInputStream();
                    BufferedReader buffReader = new BufferedReader(new InputStreamReader(is));
                    String body = "";
                    while (true) {
                        String line = buffReader.readLine();
                        if (line == null) {
                            break;
                        }
                        // Lines are rejoined with "\n", so any non-empty body ends in a newline
                        // and the original line endings are normalised.
                        body = body + line + "\n";
                    }
                    proposeUrl = body;
                    ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "【connect】连接时间：" + (System.currentTimeMillis() - start) + "返回数据：" + proposeUrl);
                } catch (MalformedURLException e) {
                    this.mReportInfo.Report(4352, 1, 4, 2, this.proxyVerionBefore, this.proxyVersionAfter, this.moduleName, 0);
                    ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "CGI请求失败:【ClientProtocolException】" + e.toString());
                    errorCount++;
                    e.printStackTrace();
                    t = e;
                } catch (IOException e) {
                    this.mReportInfo.Report(4354, 1, 4, 2, this.proxyVerionBefore, this.proxyVersionAfter, this.moduleName, 0);
                    ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "CGI请求失败:【IOException】" + e.toString());
                    errorCount++;
                    e.printStackTrace();
                    t = e;
                } catch (Throwable th) {
                    th.printStackTrace();
                    this.mReportInfo.Report(4355, 1, 4, 2, this.proxyVerionBefore, this.proxyVersionAfter, this.moduleName, 0);
                    ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "CGI请求失败:【Throwable】" + th.toString());
                    errorCount++;
                    th.printStackTrace();
                    t = th;
                } finally {
                    // Runs for every attempt, including the continue paths, so each connection is
                    // closed before the next try.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                }
                // proposeUrl is set only on success, and success returns at once, so an empty
                // value here means this attempt failed or returned an empty body.
                if (proposeUrl.isEmpty()) {
                    HttpReporter.reportDuration(null, 10013, url, (int) (System.currentTimeMillis() - start), 0, i, 200);
                    continue;
                }
                HttpReporter.reportThrowable(10013, url, t, true, errorCount);
                return proposeUrl;
            }
        }
        return "";
    }

    /**
     * Prefixes the host with "bk", so a host of cgi.x becomes bkcgi.x. String.replace changes
     * every occurrence of the host text in the URL. Empty input yields "", and a missing host or a
     * parse failure returns the URL unchanged.
     */
    private String getBkDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            String host = Uri.parse(url).getHost();
            if (host != null) {
                return url.replace(host, bakPrefix + host);
            }
            return url;
        } catch (Throwable th) {
            return url;
        }
    }

    /**
     * These are standard HttpURLConnection system properties, so they affect every connection in
     * the process.
     */
    private void setHttpProPerty() {
        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.maxConnections", "100");
    }

    /**
     * Valid means parseable JSON whose "ret", or "code" when ret is absent, reads as 0 through
     * optInt. Example: {"ret":-1} is invalid, while {"ret":"0"} and {"x":1} are valid. Parse
     * failures land in the catch and return false.
     */
    private boolean isValidJsonData(String data) {
        boolean ret = false;
        try {
            if (TextUtils.isEmpty(data)) {
                return false;
            }
            if (data.startsWith("QZOutputJson=")) {
                data = data.replace("QZOutputJson=", "");
            }
            JSONObject json = new JSONObject(data);
            if (json.has("ret")) {
                if (json.optInt("ret", 0) == 0) {
                    ret = true;
                }
                return ret;
            } else if (json.has("code")) {
                if (json.optInt("code", 0) == 0) {
                    ret = true;
                }
                return ret;
            } else {
                return true;
            }
        } catch (Throwable th) {
            ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[isValidJsonData] when close stream, throw exception = " + th.toString());
        }
        return ret;
    }

    /**
     * Concatenates the host, the server path and query parameters from local info with the module
     * name and version, appending values without URL encoding. The parameters begin with "&", so
     * getSrvPathString() must already supply the "?" for the URL to be well formed.
     */
    private String AddUrlInfo(String name, String version) {
        String cmd = "http://";
        String fullCmd = cmd + this.mLoadConfig.getLocalInfo().getRequestURLString() + this.mLoadConfig.getLocalInfo().getSrvPathString() + "&app_version_name=" + this.mLoadConfig.getLocalInfo().getAppVersionNameString() + "&app_version_build=" + this.mLoadConfig.getLocalInfo().getAppVersionBuildString() + "&so_name=" + name + "&so_ver=" + version + "&app_id=" + this.mLoadConfig.getLocalInfo().getAppIDString() + "&sdk_version=" + this.mLoadConfig.getLocalInfo().getSdkVersionString() + "&imei=" + this.mLoadConfig.getLocalInfo().getImeiString() + "&imsi=" + this.mLoadConfig.getLocalInfo().getImsiString() + "&mac=" + this.mLoadConfig.getLocalInfo().getMacString() + "&numofcpucore=" + this.mLoadConfig.getLocalInfo().getNumofcpucoreString() + "&cpufreq=" + this.mLoadConfig.getLocalInfo().getCpufreqString() + "&cpuarch=" + this.mLoadConfig.getLocalInfo().getCpuarchString() + "&market_id=" + this.mLoadConfig.getLocalInfo().getMarketIDString() + "&randnum=" + this.mLoadConfig.getLocalInfo().getRandnum() + "&model=" + this.mLoadConfig.getLocalInfo().getModelString() + "&sysver=" + this.mLoadConfig.getLocalInfo().getSysverString() + "&qq=" + this.mLoadConfig.getLocalInfo().getQqString() + "&device_id=" + this.mLoadConfig.getLocalInfo().getDeviceIDString() + "&guid=" + this.mLoadConfig.getLocalInfo().getGuidString() + "&platform=" + this.mLoadConfig.getLocalInfo().getPlatformString() + "&sdtfrom=" + this.mLoadConfig.getLocalInfo().getSdtformString();
        ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "添加请求CGI：" + fullCmd);
        return fullCmd;
    }
}
