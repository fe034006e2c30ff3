/*
 * Keeps one user's contact-panel settings as a DBItem row: the notification sound flag, pin-to-top
 * time and notification state. The class is marked @Deprecated.
 */
package com.tencent.gamehelper.model;

/**
 * 平台通讯录面板属性 (废弃)
 */
@Deprecated
public class PlatformContactProperties extends DBItem {

    /**
     * 自动解析的dbInfo,通过@DBFieldAnnotation来注解需要解析的变量
     */
    public static DBInfo dbInfo = initAutoDBInfo(PlatformContactProperties.class);

    /**
     * 获取解析后的dbInfo
     */
    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    /**
     * 创表语句
     */
    public static String CREATE_TABLE = getCreateSql(PlatformContactProperties.dbInfo);
    /**
     * 满足DBItem的约束条件，bean数据库存储都需要声明id。
     * <p/>
     * 注意：即使id只作为代码里面唯一ID，用途很小，也必须带上。
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;

    /**
     * Together with f_belongToUserId, this is the lookup key returned by getWhereArgs.
     */
    public long f_userId;

    public long f_belongToUserId;

    // 系统提示音
    public int f_notifyUnSound;

    // 置顶时间
    public long f_pushTopTime;

    // 通知类型
    public int f_notifyState;

    /**
     * 设置自增id
     */
    @Override
    public void setRowId(long id) {
        f_id = id;
    }

    /**
     * 获取自增id
     */
    @Override
    public long getRowId() {
        return f_id;
    }

    /**
     * 查找数据
     */
    @Override
    public String[] getWhereArgs() {
        // Rows match on both user ids, so one f_userId can have a separate settings row for each
        // owning user.
        return new String[]{"f_userId", "f_belongToUserId"};
    }
}
