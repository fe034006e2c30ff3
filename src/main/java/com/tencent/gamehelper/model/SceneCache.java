/*
 * Caches a byte blob under a string key as a DBItem row, with the schema derived from this class
 * when it loads. Lookup uses the key alone.
 */
package com.tencent.gamehelper.model;

import java.util.Arrays;

/**
 * 按key存储的场景缓存
 */

public class SceneCache extends DBItem {

    /**
     * 自动解析的dbInfo,通过@DBFieldAnnotation来注解需要解析的变量
     */
    public static DBInfo dbInfo = initAutoDBInfo(SceneCache.class);
    /**
     * 创表语句
     */
    public static String CREATE_TABLE = getCreateSql(SceneCache.dbInfo);
    /**
     * 满足DBItem的约束条件，bean数据库存储都需要声明id。
     * <p/>
     * 注意：即使id只作为代码里面唯一ID，用途很小，也必须带上。
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_Id = -1;

    public String f_key;
    /**
     * The stored bytes are held as given, with no encoding or decoding here.
     */
    public byte[] f_sceneCache;

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long id) {
        f_Id = id;
    }

    @Override
    public long getRowId() {
        return f_Id;
    }

    @Override
    public String[] getWhereArgs() {
        // The key is the only lookup field, so saving under an existing key matches the same row.
        return new String[]{"f_key"};
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte, so a large cache yields a very long string. A null
        // array prints as null.
        return "SceneCache{" +
                "f_Id=" + f_Id +
                ", f_key='" + f_key + '\'' +
                ", sceneCache=" + Arrays.toString(f_sceneCache) +
                '}';
    }
}
