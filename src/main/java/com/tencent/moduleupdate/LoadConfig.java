/*
 * Keeps the module-update configuration in three pieces: a descriptor (LocalConfigDesc) stored on
 * disk with Java serialization, a map of per-module records, and device and app details in
 * LocalInfo. SaveLocalInfo fills LocalInfo once, using the Context from SetContext when one is
 * set. ReadConfigFile loads the descriptor, and CheckConfigFile compares its version fields
 * against LocalInfo. UpdateConfigFileInfo changes one module's record, copies it into the
 * descriptor and writes the descriptor to a per-process file through WriteConfigFile. Methods
 * report results as int codes, 0 meaning success; only the read and write methods are synchronized
 * on the instance.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * mLocalConfigDesc can become null after a failed read or close, so each method that uses it here
 * checks for null first.
 */
public class LoadConfig {
    // 本地模块配置信息项
    public LocalInfo mLocalInfo = new LocalInfo();
    /**
     * ReadConfigFile replaces this descriptor on success and sets it to null on any failure;
     * WriteConfigFile serializes whatever it holds at that moment.
     */
    public LocalConfigDesc mLocalConfigDesc = new LocalConfigDesc();
    /**
     * UpdateConfigFileInfo looks modules up here, not in the descriptor, then puts the same
     * updated record object into both maps.
     */
    public Map<String, LocalInfoRecord> mLocalInfoRecordMap = new HashMap<String, LocalInfoRecord>();
    /**
     * Set only after every LocalInfo field is filled, so an exception partway through leaves it
     * false and the next SaveLocalInfo call starts over.
     */
    private boolean isInitConfig = false;
    private final static String FILENAME = "LoadConfig.java";
    
    /**
     * May be null; SaveLocalInfo then skips the fields that need it, and it is passed as is to
     * GlobalInfo.getCurProcessName.
     */
    private Context mContext;    
    
    public void SetContext(Context context){
        mContext = context;
    }
    
    /**
     * @param path 配置文件路径
     */
    public synchronized int ReadConfigFile(String path) {
        // Stays 0 on success; otherwise it holds the code of the first failure, and a later close
        // failure overwrites it only while it is still 0.
        int ret = 0;
        if(!TextUtils.isEmpty(path)) {
            ObjectInputStream objectInputStream = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(path);
                objectInputStream = new ObjectInputStream(fileInputStream);
                // A file holding some other type throws ClassCastException here, which the
                // Throwable catch turns into 262.
                mLocalConfigDesc = (LocalConfigDesc) objectInputStream.readObject();
            } catch (StreamCorruptedException e) { 
                ret = 264;
                e.printStackTrace();
                mLocalConfigDesc = null;
            } catch (FileNotFoundException e) {
                ret = 265;
                e.printStackTrace();
                mLocalConfigDesc = null;
            } catch (ClassNotFoundException e) { 
                ret = 267;
                e.printStackTrace();
                mLocalConfigDesc = null;
            } catch (IOException e) {
                ret = 262;
                e.printStackTrace();
                mLocalConfigDesc = null;
            } catch (Throwable e) {
                ret = 262;
                mLocalConfigDesc = null;
            } finally {
                try {
                    // Closing the ObjectInputStream also closes the FileInputStream it wraps, so
                    // the raw stream is closed directly only when the object stream was never
                    // built, for example when its constructor rejected the header.
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    } else if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                            "ReadConfigFile():read config file success path:"+path);
                } catch (IOException e) {
                    // A close failure also discards the descriptor, even if readObject had already
                    // succeeded.
                    e.printStackTrace();
                    mLocalConfigDesc = null;
                    // 读取成功但关闭失败时返回关闭错误
                    if (ret == 0) {
                        ret = 266;
                    }
                } catch (Throwable e) {
                    mLocalConfigDesc = null;
                    if (ret == 0) {
                        ret = 266;
                    }
                }
            }
        } else {
            // An empty or null path returns 263 and leaves mLocalConfigDesc as it was, unlike the
            // failure paths above.
            ret = 263;
            ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                    "config file path is null");
        }
        
        return ret;
    }
    
    // 2.写配置文件
    public synchronized int WriteConfigFile(String path){
        int ret = 0;
        if(!TextUtils.isEmpty(path)){
            File file = new File(path);
            if (file.exists() && file.isFile()){//存在就删除
                try {
                    // 271 is returned only if delete throws; its boolean result is not read.
                    file.delete();
                } catch (Exception e) {
                    ret = 271;
                    return ret;
                } 
            }
            FileOutputStream fileOutputStream = null;
            ObjectOutputStream objectOutputStream = null;            
            try {
                // A directory that does not exist surfaces as FileNotFoundException and gives 263,
                // the same code as an empty path.
                fileOutputStream = new FileOutputStream(path);
                objectOutputStream = new ObjectOutputStream(
                        fileOutputStream);
                // If the descriptor is null, ObjectOutputStream writes a null reference, and a
                // later ReadConfigFile then sets mLocalConfigDesc to null with result 0.
                objectOutputStream.writeObject(mLocalConfigDesc);
                objectOutputStream.flush();
                ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                        "WriteConfigFile():write config file success");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                        "WriteConfigFile():config file path Invalid, path:"+path);
                ret = 263;
            } catch (Exception e) {
                ret = 284;
                ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                        "WriteConfigFile():write config file failed, path:"+path);
                e.printStackTrace();
            } finally {
                // Each stream is closed on its own, and close errors are only printed, so they
                // never change the returned code.
                if(objectOutputStream != null){
                    try {
                        objectOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(fileOutputStream != null){
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }      
        }else{
            ret = 263;
            ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                    "config file path is null");
        }
        return ret;
    }
    
    // 3.更新配置文件
    public int UpdateConfigFileInfo(String moduleName, int moduleSize,
            String moduleVersion, String moduleMD5) {
        int ret = 0;
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(moduleVersion)
                || TextUtils.isEmpty(moduleMD5) || mLocalConfigDesc == null) {
            // Returns 2 for missing arguments or a null descriptor, 283 for an unknown module, 281
            // for a module with no files, and otherwise whatever WriteConfigFile returns.
            ret = 2;
            ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                    "config file path is null");
            return ret;
        }
        // 更新配置描述中的版本信息
        mLocalConfigDesc.setAppVersionString(mLocalInfo.getAppVersionNameString());
        mLocalConfigDesc.setAppBuildString( mLocalInfo.getAppVersionBuildString());
        mLocalConfigDesc.setsDKVersionString(mLocalInfo.getSdkVersionString());
        mLocalConfigDesc.setModuleDirectoryString(mLocalInfo.getFileStoragePathString());
        // CheckConfigFile compares against the same literal, so both must change together.
        mLocalConfigDesc.setDatFileVersionString("1.0.0.19");
        // 更新模块信息
        LocalInfoRecord localInfoRecord = getLocalInfoRecordMap().get(moduleName);
        if(localInfoRecord == null){
            ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                    "UpdateConfigFileInfo():module not exist, erro:283");
            ret = 283;
            return ret;
        }
        // The record is changed in place before the file-map check, so a 281 return leaves it
        // marked as updated in memory but not saved.
        localInfoRecord.setModuleSize(moduleSize);
        localInfoRecord.setModuleVersionString(moduleVersion);
        localInfoRecord.setModuleMD5String(moduleMD5);
        // Example: module "codec" at version "2.1" gives "codec_2.1".
        String relativePathString = moduleName + "_" + moduleVersion;  
        localInfoRecord.setRelativePathString(relativePathString);
        localInfoRecord.setIsUpdateOver(true);
        // 更新文件版本号信息
        Map<String, LocalFileInfo> localFileInfosMap = localInfoRecord.getFileInfosMap();
        if(localFileInfosMap == null || localFileInfosMap.size() <= 0) {
            ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                    "UpdateConfigFileInfo():file not exist, erro:281");
            ret = 281;
            return ret;
        }
        for(String key : localFileInfosMap.keySet()) {
            LocalFileInfo fileInfo = localFileInfosMap.get(key);
            // Every file in the module takes the module version; putting it back under its
            // existing key replaces only the value.
            fileInfo.setFileVersionString(moduleVersion);
            localFileInfosMap.put(key, fileInfo);
        }
        localInfoRecord.setFileInfosMap(localFileInfosMap);

        getLocalInfoRecordMap().put(moduleName, localInfoRecord);
        // The descriptor's map gets the same record object, which is what WriteConfigFile then
        // serializes.
        mLocalConfigDesc.getModuleDescMap().put(moduleName, localInfoRecord);
        // 保存配置文件
        String configFileNameString;
        String processName = GlobalInfo.getCurProcessName(mContext);
        if(TextUtils.isEmpty(processName)){
            // An empty process name falls back to a shared name; otherwise process "main" gives
            // "main_fileDesc.dat", one file per process.
            configFileNameString = "fileDesc.dat";
        }else{
            configFileNameString = processName+"_fileDesc.dat";
        }
        
        ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                "UpdateConfigFileInfo configFileName："+configFileNameString);
        // The storage path and file name are joined with no separator, so the storage path must
        // already end with one.
        ret = this.WriteConfigFile(mLocalInfo.getFileStoragePathString() + configFileNameString);
        // On failure the same write to the same path is tried once more, and the second result is
        // returned.
        if(ret != 0){
            String path;
            path = mLocalInfo.getFileStoragePathString() + configFileNameString;
            ret = WriteConfigFile(path);
        }
        return ret;
    }
    
    //检查配置文件中的模块信息是否可用
    public int CheckConfigFile(){
        // 304 is also the result of the catch, for example when a stored version string is null
        // and calling equals on it throws.
        int ret = 304;
        try {
            if(mLocalConfigDesc == null){
                ret = 287;
            }else if(!mLocalConfigDesc.getDatFileVersionString().equals("1.0.0.19")){
                ret = 291;
            }else if(!mLocalConfigDesc.getAppVersionString().equals(mLocalInfo.getAppVersionNameString())) {
                ret = 288;
            } else if(!mLocalConfigDesc.getAppBuildString().equals(mLocalInfo.getAppVersionBuildString())) {
                ret = 289;
            } else if(!mLocalConfigDesc.getsDKVersionString().equals(mLocalInfo.getSdkVersionString())) {
                ret = 290;
            } else{
                ret = 0;
            }
        } catch (Exception e) {
            ret = 304;//程序异常(空指针等异常)
        }
        return ret;
    }
    
    //删除模块
    public void DeleteModuleInfo(String moduleName){
    	// Only the descriptor's map is changed; mLocalInfoRecordMap keeps its record, and nothing
    	// reaches disk until WriteConfigFile runs.
    	if(mLocalConfigDesc == null){
    		return;
    	}
    	Map<String, LocalInfoRecord> moduleDescMap = mLocalConfigDesc.getModuleDescMap();
        if (moduleDescMap.isEmpty()) {
            return;
        }
        ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                "删除模块："+moduleName);
        moduleDescMap.remove(moduleName);
    }
    
    /**
     * @return the mLocalConfigDesc
     */
    public LocalConfigDesc getLocalConfigDesc() {
        return mLocalConfigDesc;
    }

    /**
     * @param mLocalConfigDesc the mLocalConfigDesc to set
     */
    public void setLocalConfigDesc(LocalConfigDesc mLocalConfigDesc) {
        this.mLocalConfigDesc = mLocalConfigDesc;
    }

    public LocalInfo getLocalInfo() {
        return mLocalInfo;
    }

    public void setLocalInfo(LocalInfo localInfo) {
        this.mLocalInfo = localInfo;
    }

    public Map<String, LocalInfoRecord> getLocalInfoRecordMap() {
        return mLocalInfoRecordMap;
    }

    public void setLocalInfoRecordMap(
            Map<String, LocalInfoRecord> mLocalInfoRecordMap) {
        this.mLocalInfoRecordMap = mLocalInfoRecordMap;
    }
   
    public void SaveLocalInfo(){
        try {
            if (!isInitConfig) {
                // 设备ID
                if(mContext!=null){
                    getLocalInfo().setDeviceIDString(DeviceInfo.getDeviceId(mContext));
                    // Appending "" turns the market ID into a string, whatever type it is.
                    getLocalInfo().setMarketIDString(DeviceInfo.getMarketId(mContext)+"");// 渠道ID

                }
                // 设备型号
                String deviceType;
                try {
                    // URL-encoding makes the model safe to send as a parameter; for example "Pixel
                    // 5" becomes "Pixel+5".
                    deviceType = URLEncoder.encode(Build.MODEL.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Fallback values keep the device type non-null when encoding fails.
                    deviceType = "encodeErr";
                } catch (Throwable e) {
                    e.printStackTrace();
                    deviceType = "unKnownException";
                }
          
                getLocalInfo().setoSTypeString("2");                   // 操作系统类型:2-Android
                getLocalInfo().setOsVersion(String.valueOf(android.os.Build.VERSION.SDK_INT)); // 操作系统版本
                getLocalInfo().setpTypeString("12");// 产品类型(客户端使用):12
                getLocalInfo().setSdkVersionString(DecoderSelector.getSdkVersion());              // SDK版本
                getLocalInfo().setDeviceTypeString(deviceType);                                 // 设备型号
                getLocalInfo().setcGIVersionString("1");       // CGI版本

                // APPID
                getLocalInfo().setAppIDString(DecoderSelector.getAppId());

                ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                        "APPID："+ DecoderSelector.getAppId());
                // STAGUID
                getLocalInfo().setGuidString(TencentVideo.getStaGuid());
                if(mContext != null){
                    getLocalInfo().setImeiString(DeviceInfo.getImei(mContext));              // IMEI
                    getLocalInfo().setImsiString(DeviceInfo.getImsi(mContext));              // IMSI
                    getLocalInfo().setMacString(DeviceInfo.getMac(mContext));
                }

                getLocalInfo().setNumofcpucoreString(String.valueOf(DeviceInfo.getCpuCoreCount()));
                // The raw frequency is divided by 1000 before storing; for example 1800000 becomes
                // "1800".
                getLocalInfo().setCpufreqString(String.valueOf(DeviceInfo.getCpuFrequency() / 1000L));
                getLocalInfo().setCpuarchString(String.valueOf(DeviceInfo.getCpuArch()));
                // 随机数
                getLocalInfo().setRandnum(String.valueOf(Math.random()));
                // 手机型号
                try {
                    // If encoding fails, the model field keeps its earlier value.
                    getLocalInfo().setModelString(URLEncoder.encode(Build.MODEL, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // 系统版本号
                getLocalInfo().setSysverString(Build.VERSION.RELEASE);

                // qq号
                getLocalInfo().setQqString(TencentVideo.getQQ());    
                getLocalInfo().setPlatformString(DecoderSelector.getPlatform());
                getLocalInfo().setSdtformString(DecoderSelector.getSdtform());
                         
                isInitConfig = true;
            }                
        } catch (Throwable e) {
            // Any exception is logged and swallowed; isInitConfig stays false, so the next call
            // tries again.
            ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",
                    "初始化本地信息失败："+e.toString());
        }
    }
    
    public void LocalConfigClear(){
        if(this.mLocalConfigDesc != null){
            // Only the in-memory descriptor is emptied; the file on disk stays as it is until
            // WriteConfigFile runs.
            this.mLocalConfigDesc.clear();
        }
    }    
}
