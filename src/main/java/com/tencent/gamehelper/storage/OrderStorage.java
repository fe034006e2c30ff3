/*
 * Keeps order progress records (Orders) in the current database. It looks them up by order id and
 * type, by callback state or by game, and deletes them by id or by type. Lookups go through the
 * inherited getSelectItemList with a where clause and string arguments. The two deletes call
 * SQLiteDatabase.delete directly on the table of Orders.dbInfo and log the count. No event ids are
 * supplied.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.Orders;
import com.tencent.gamehelper.utils.LogUtil;

import java.util.List;

/**
 * 订单进度数据类
 */
public class OrderStorage extends Storage<Orders> {

    private static OrderStorage mInstance = null;

    private OrderStorage() {
    }

    /**
     * Checks for null before and after taking the class lock, so only the first calls synchronize.
     */
    public static OrderStorage getInstance() {
        if (mInstance == null) {
            synchronized (OrderStorage.class) {
                if (mInstance == null) {
                    mInstance = new OrderStorage();
                }
            }
        }
        return mInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return Orders.dbInfo;
    }

    @Override
    public Orders getNewItem() {
        return new Orders();
    }

    @Override
    public EventId getAddEventId() {
        return null;
    }

    @Override
    public EventId getMODEventId() {
        return null;
    }

    @Override
    public EventId getDELEventId() {
        return null;
    }

    /**
     * 获取订单数据
     */
    public Orders getOrder(String orderId, int type) {
        // Returns the first order matching id and type, or null when the list is null or empty. A
        // null orderId becomes the text "null" through the string concatenation.
        String where = "f_orderId = ? AND f_type = ?";
        String[] args = {orderId + "", type + ""};
        List<Orders> list = getSelectItemList(where, args);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
    
    /**
     * True when at least one order has this callback state and type; false for a null or empty
     * result.
     */
    public boolean isCallbackStateExist(int callbackState, int type){
    	String where = "f_callbackState = ? AND f_type = ?";
    	String[] args = {callbackState+"",type+""};
    	List<Orders> list = getSelectItemList(where, args);
    	if(list!=null&&list.size()>0){
    		return true;
    	}
    	return false;
    }
    
    /**
     * 删除订单
     */
    public void deleteOrder(String orderId, int type){
    	// Removes every order with this id and type; the count is only logged, not returned.
    	String where = "f_orderId = ? AND f_type = ?";
    	String[] args={orderId,type+""};
    	int delCount=StorageManager.getInstance().getCurDb().delete(Orders.dbInfo.tableName, where, args);
    	LogUtil.d("delcount",""+delCount);
    }
    
    /**
     * 删除指定类型的订单
     */
    public void deleteOrderByType(int type){
    	// Deletes all orders of the given type regardless of id or game, and logs how many were
    	// removed.
    	String where="f_type = ?";
    	String[] args={type+""};
    	int delCount=StorageManager.getInstance().getCurDb().delete(Orders.dbInfo.tableName, where, args);
    	LogUtil.d("delcount",""+delCount);
    }
    /**
     * 获取指定游戏的订单
     */
    public List<Orders> getOrders(int type,int gameId){
    	// Returns whatever getSelectItemList yields for orders of one type and game, with no null
    	// check.
    	String where = "f_type = ? AND f_gameId = ?";
    	String[] args = {type+"", gameId + ""};
    	return getSelectItemList(where, args);
    }
}
