/*
 * Tracks payment orders in tab_order through a single lazily built instance that uses the shared
 * database. insertOrder adds a row with status ORDER_START and retry 0. The set methods move an
 * existing order between ORDER_START, ORDER_FAIL and ORDER_SUCCESS, and updateOrderRetry counts
 * attempts. getStartOrders hands out the started order with the fewest retries, as long as its
 * retry count is below 10. OrderRecord.build turns the cursor's current row into an object. Each
 * status change first checks that the order id exists and otherwise does nothing.
 */
package com.milero.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.milero.sdk.YPApp;
import com.milero.sdk.util.LogUtil;

public class DBOrder extends DBOperation {

    /**
     * Status codes written to the status column; every new row starts at ORDER_START.
     */
    public static final int ORDER_FAIL = -1;
    public static final int ORDER_START = 1;
    public static final int ORDER_SUCCESS = 1000;
    private static DBOrder instance;
    private String tbname = "tab_order";

    private DBOrder(Context context) {
        super(context);
    }

    /**
     * The lock covers only creation, so threads calling at the same time still get one instance.
     * That instance is built with YPApp.getInstance() as its context.
     */
    public static DBOrder getInstance() {
        synchronized (DBOrder.class) {
            if (instance == null)
                instance = new DBOrder(YPApp.getInstance());
        }
        return instance;
    }

    public void insertOrder(OrderRecord record) {
        ContentValues cv = new ContentValues();
        cv.put("uid", record.uid);
        cv.put("order_id", record.orderid);
        cv.put("productname", record.productName);
        cv.put("productid", record.productId);
        cv.put("producttype", record.productType);
        cv.put("paytype", record.payType);
        cv.put("money", record.money);
        // Stored in whole seconds; for example, 12,345 ms becomes 12.
        cv.put("createtime", System.currentTimeMillis() / 1000);
        cv.put("status", ORDER_START);
        cv.put("retry", 0);

        // A repeated order id is ignored, which keeps the first row's status and retry count.
        // order_id is UNIQUE, so a second insert could not succeed anyway.
        if(!isExitOrder(record.orderid)) {
            m_SQLite.insert(tbname, null, cv);
        }
    }

    public boolean isExitOrder(String orderid) {
        boolean result;
        Cursor localCursor = m_SQLite.rawQuery("select * from tab_order where order_id = ? ", new String[]{orderid});
        if (localCursor.getCount() > 0) {
            result = true;
        } else {
            result = false;
        }
        localCursor.close();
        return result;
    }

    public OrderRecord getStartOrders() {
        OrderRecord record = null;
        if (m_SQLite.isOpen()) {
            // Selects one ORDER_START row with retry under 10, lowest retry first. Once
            // updateOrderRetry has raised an order to 10, this query never returns it again.
            Cursor c = m_SQLite.rawQuery("select * from tab_order where status=? and retry<10 order by retry limit 1", new String[]{ORDER_START + ""});
            if (c.getCount() <= 0) {
                c.close();
                // Returns null when no order qualifies; a closed database also gives null, because
                // record is never assigned.
                return null;
            }
            c.moveToFirst();
            record = new OrderRecord();
            record.build(c);
            c.close();

        }
        return record;
    }

    /**
     * Only writes each row's toString to the error log through LogUtil.e; nothing is returned.
     */
    public void selectAllOrders() {
        if (m_SQLite.isOpen()) {
            Cursor c = m_SQLite.rawQuery("select * from tab_order", new String[]{});
            OrderRecord record;
            while (c.moveToNext()) {
                record = new OrderRecord();
                record.build(c);
                LogUtil.e(record.toString());
            }

            c.close();
        }
    }

    /**
     * Returns null when no row has this order id.
     */
    public OrderRecord selectOrder(String orderid) {
        OrderRecord record = null;
        Cursor c = m_SQLite.rawQuery("select * from tab_order where order_id = ? ", new String[]{orderid});
        if (c.getCount() > 0) {
            c.moveToFirst();
            record = new OrderRecord();
            record.build(c);
        }
        c.close();
        return record;
    }

    public void setOrderStart(String orderid) {
        if (isExitOrder(orderid)) {
            ContentValues cv = new ContentValues();
            cv.put("status", ORDER_START);
            m_SQLite.update(tbname, cv, "order_id = ?", new String[]{orderid});
        }
    }

    public void setOrderFail(String orderid) {
        if (isExitOrder(orderid)) {
            ContentValues cv = new ContentValues();
            cv.put("status", ORDER_FAIL);
            m_SQLite.update(tbname, cv, "order_id = ?", new String[]{orderid});
        }
    }

    public void setOrderSuccess(String orderid) {
        if (isExitOrder(orderid)) {
            ContentValues cv = new ContentValues();
            cv.put("status", ORDER_SUCCESS);
            m_SQLite.update(tbname, cv, "order_id = ?", new String[]{orderid});
        }
    }

    public void updateOrderRetry(String orderid) {
        if (isExitOrder(orderid)) {
            try {
                // The increment is done in SQL, so no value needs reading first. For example,
                // retry 9 becomes 10, which removes the order from getStartOrders. A SQLException
                // is printed and then swallowed.
                m_SQLite.execSQL("update tab_order set `retry`=`retry`+1 where order_id = ?", new String[]{orderid});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds one tab_order row. Its fields are package-private, which lets insertOrder read them
     * directly.
     */
    public static class OrderRecord {
        String uid;
        String orderid;
        String productName;
        String productId;
        String productType;
        String payType;
        float money;
        int createtime;
        int status;
        int retry;

        public OrderRecord() {

        }

        /**
         * Reads the cursor's current row by column name, so the caller must already have
         * positioned the cursor and selected every one of these columns. Returns this, so it can
         * be chained after construction.
         */
        public OrderRecord build(Cursor cursor) {
            String temp_uid = cursor.getString(cursor.getColumnIndex("uid"));
            String temp_orderid = cursor.getString(cursor.getColumnIndex("order_id"));
            String temp_productname = cursor.getString(cursor.getColumnIndex("productname"));
            String temp_productid = cursor.getString(cursor.getColumnIndex("productid"));
            String temp_producttype = cursor.getString(cursor.getColumnIndex("producttype"));
            String temp_paytype = cursor.getString(cursor.getColumnIndex("paytype"));
            // money is a float column, so amounts come back as single-precision values.
            float temp_money = cursor.getFloat(cursor.getColumnIndex("money"));
            int temp_createtime = cursor.getInt(cursor.getColumnIndex("createtime"));
            int temp_retry = cursor.getInt(cursor.getColumnIndex("retry"));
            int temp_status = cursor.getInt(cursor.getColumnIndex("status"));

            this.setUid(temp_uid);
            this.setOrderid(temp_orderid);
            this.setProductName(temp_productname);
            this.setProductId(temp_productid);
            this.setProductType(temp_producttype);
            this.setPayType(temp_paytype);
            this.setMoney(temp_money);
            this.setCreatetime(temp_createtime);
            this.setStatus(ORDER_START);
            this.setRetry(temp_retry);
            this.setStatus(temp_status);
            return this;
        }

        @Override
        public String toString() {
            return "OrderRecord{" +
                    "uid='" + uid + '\'' +
                    ", orderid='" + orderid + '\'' +
                    ", productName='" + productName + '\'' +
                    ", productId='" + productId + '\'' +
                    ", productType='" + productType + '\'' +
                    ", payType='" + payType + '\'' +
                    ", money=" + money +
                    ", createtime=" + createtime +
                    ", status=" + status +
                    ", retry=" + retry +
                    '}';
        }

        public int getRetry() {
            return retry;
        }

        public void setRetry(int retry) {
            this.retry = retry;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductType() {
            return productType;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public String getPayType() {
            return payType;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public float getMoney() {
            return money;
        }

        public void setMoney(float money) {
            this.money = money;
        }

        public int getCreatetime() {
            return createtime;
        }

        public void setCreatetime(int createtime) {
            this.createtime = createtime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
