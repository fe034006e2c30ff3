/*
 * Stores a payment order as a database row through DBItem, with its schema and create statement
 * built from this class by initAutoDBInfo and getCreateSql when the class loads. Each order
 * carries its platform, game and payment-callback state.
 */
package com.tencent.gamehelper.model;

/**
 * 支付订单
 */
public class Orders extends DBItem {
    /**
     * 自动解析的dbInfo,通过@DBFieldAnnotation来注解需要解析的变量
     */
    public static DBInfo dbInfo = initAutoDBInfo(Orders.class);
    /**
     * 创表语句
     */
    public static String CREATE_TABLE = getCreateSql(Orders.dbInfo);

    /**
     * 满足DBItem的约束条件，bean数据库存储都需要声明id。
     * <p/>
     * 注意：即使id只作为代码里面唯一ID，用途很小，也必须带上。
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    /**
     * 自定义：订单id
     */
    public String f_orderId;
    /**
     * 自定义：充值平台
     */
    public int f_type;

    /**
     * 自定义：游戏id
     */
    public int f_gameId;

    /**
     * 自定义：订单支付回调通知状态
     */
    public int f_callbackState;

    /**
     * 获取解析后的dbInfo
     */
    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    /**
     * 设置自增id
     */
    @Override
    public void setRowId(long id) {
        // The database layer supplies the generated row id here, and getRowId reads it back from
        // the same field.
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
        // Order id and platform type form the lookup key together, so the same f_orderId under two
        // platform types is matched as two separate rows.
        return new String[]{"f_orderId", "f_type"};
    }

    @Override
    public String toString() {
        // All five instance fields are printed, with f_gameId last after the callback state.
        return "Orders{" +
                "f_id=" + f_id +
                ", f_orderId='" + f_orderId + '\'' +
                ", f_type=" + f_type +
                ", f_callbackState=" + f_callbackState +
                ", f_gameId=" + f_gameId +
                '}';
    }
}
