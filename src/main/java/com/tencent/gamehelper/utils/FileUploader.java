/*
 * Uploads one local file to a server as a multipart/form-data POST and reports success as a
 * boolean. uploadFile opens the connection and writes the body in order: the form fields from
 * buildFormData, then a single "file" part holding the raw file bytes, then the closing delimiter.
 * Both methods rely on the same static boundary, so the header and every part delimiter agree. Any
 * exception during the request is logged and becomes false rather than being thrown.
 */
package com.tencent.gamehelper.utils;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.mid.api.MidService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * @brief 文件上传类
 */
public class FileUploader {

    /**
     * Generated once when the class loads and shared by the Content-Type header and every part
     * delimiter, so the output of buildFormData only fits a request sent with this same value.
     */
    private final static String boundary = UUID.randomUUID().toString();

    /**
     * 上传文件
     * @param filePath 文件在手机的绝对路径
     * @param url 上传文件服务器的地址
     * @return 上传文件是否成功，成功返回true;失败返回false
     */
    public static boolean uploadFile(String filePath, String url) {
        // Null or empty arguments return false before any connection is opened.
        if(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(url)) {
            return false;
        }
        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        InputStream fileInputStream = null;
        try {
            URL urlForUpload = new URL(url);
            connection = (HttpURLConnection) urlForUpload.openConnection();
            // 设置超时间为5秒
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // 设置不使用缓存
            connection.setUseCaches(false);
            // 设置允许输入
            connection.setDoInput(true);
            // 设置允许输出
            connection.setDoOutput(true);
            // 设置请求的方式
            connection.setRequestMethod("POST");
            // 保持连接
            connection.setRequestProperty("Connection", "Keep-Alive");
            // 设置请求头Content-Type
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);
            // 设置DataOutputStream
            dos = new DataOutputStream(
                    connection.getOutputStream());
            // 请求拼接
            dos.write(buildFormData());
            // The file part follows the form fields. Its filename is the path exactly as passed
            // in, and the blank line after Content-Type separates the part header from the file
            // bytes.
            StringBuilder sb0 = new StringBuilder();
            sb0.append("--" + boundary + "\r\n");
            sb0.append("Content-Disposition: form-data; name=\"file\"" + "; filename=\""
                    + filePath + "\"" + "\r\n");
            sb0.append("Content-Type: application/zip"+"\r\n\r\n");
            byte[] data0 = sb0.toString().getBytes();
            dos.write(data0);
            // This stream and the connection are closed in the finally block.
            fileInputStream = new FileInputStream(new File(filePath));
            // Copies the file in 1024-byte chunks, writing only the count read each time so the
            // last partial chunk adds no extra bytes; read returns -1 at end of file.
            int bytes;
            byte[] buffer = new byte[1024];
            while((bytes = fileInputStream.read(buffer)) != -1) {
                dos.write(buffer, 0, bytes);
            }
            // This CRLF ends the file content; the closing delimiter is the boundary followed by
            // "--".
            dos.write("\r\n".getBytes()) ;
            //请求结束标志
            byte[] end_data = ("--" +boundary + "--" + "\r\n").getBytes();
            dos.write(end_data);
            // After the flush, the response code decides the result: any status other than 200,
            // other 2xx codes included, counts as failure.
            dos.flush();
            //请求失败
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            return true;
        } catch(Exception e) {
            // A bad URL, an unreadable file, an I/O error or a timeout all end here and give
            // false.
            TLog.i("HttpUtil", "uploadFile has exception:" + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the returns above; a failed close is caught so
            // disconnect still runs.
            try {
                if (fileInputStream != null) fileInputStream.close();
                if (dos != null) dos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Collects device, client, network and account fields in a TreeMap, so parts come out in
     * ascending key order (cChannelId first, userId last). Each part is a delimiter line, a
     * Content-Disposition header, a blank line and the value. Values go through toString, so a
     * null value throws NullPointerException, which uploadFile turns into false. No closing
     * delimiter is written; the caller appends the file part and the end marker.
     */
    public static byte[] buildFormData() {
        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("cDeviceId", "" + MidService.getMid(PushManager.getInstance().getContext()));
        map.put("cDeviceImei", DeviceInfo.getInstance().getImei());
        map.put("cDeviceMac", DeviceInfo.getInstance().getMacAddress());
        map.put("cDevicePPI", DeviceInfo.getInstance().getDensityDpi());
        // Index 0 of the screen size is sent as the width and index 1 as the height.
        map.put("cDeviceScreenWidth", DeviceInfo.getInstance().getScreenSize()[0]);
        map.put("cDeviceScreenHeight", DeviceInfo.getInstance().getScreenSize()[1]);
        map.put("cDeviceModel", DeviceInfo.getInstance().getModel());
        map.put("cDeviceMem", DeviceInfo.getInstance().getDiskSizeMb());
        map.put("cDeviceCPU", DeviceInfo.getInstance().getCpuAbi());
        map.put("cClientVersionName", DeviceInfo.getInstance().getVersionName());
        map.put("cClientVersionCode", DeviceInfo.getInstance().getVersionCode());
        // Net types other than 2G, 3G and wifi leave out cDeviceNet and cDeviceSP entirely.
        switch (NetTools.getInstance().getNetType()) {
            // Both 2G types share the "2G" label and report the operator; wifi sends an empty SP
            // value.
            case NetTools.NET_2G_SLOW:
            case NetTools.NET_2G:
                // 2G
                map.put("cDeviceNet", "2G");
                map.put("cDeviceSP", NetTools.getInstance().getOperator());
                break;
            case NetTools.NET_3G:
                // 3G
                map.put("cDeviceNet", "3G");
                map.put("cDeviceSP", NetTools.getInstance().getOperator());
                break;
            case NetTools.NET_WIFI:
                // wifi
                map.put("cDeviceNet", "WIFI");
                map.put("cDeviceSP", "");
                break;
        }
        map.put("cChannelId", "");
        map.put("cGameId", GlobalConfig.gameId);
        map.put("userId", GlobalPreferences.getInstance().getString("user_id"));
        map.put("token", GlobalPreferences.getInstance().getString("token"));
        map.put("cSystem", DeviceInfo.getInstance().getPlatform());
        map.put("cSystemVersionCode", DeviceInfo.getInstance().getSdkVersion());
        map.put("cSystemVersionName", DeviceInfo.getInstance().getOsVersion());
        StringBuilder contentBody = new StringBuilder();
        for(Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().toString();
            contentBody.append("--").append(boundary).append("\r\n");
            contentBody.append("Content-Disposition: form-data;").append("name=\"").append(key).append("\"").append("\r\n").append("\r\n");
            contentBody.append(value).append("\r\n");
        }
        return contentBody.toString().getBytes();
    }
}
