/*
 * Shares one DBFactory and one writable SQLiteDatabase across all subclasses through static
 * fields. The first constructor call creates them, and later calls reuse them.
 */
package com.milero.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBOperation {

    protected static Context m_context;
    protected static DBFactory m_DBManage;
    protected static SQLiteDatabase m_SQLite;

    public void CloseDB() {
        m_SQLite.close();
    }

    /**
     * Only the first call's context opens the database; m_context is replaced on every call.
     */
    public DBOperation(Context context) {
        if (m_DBManage == null)
            m_DBManage = new DBFactory(context);
        if (m_SQLite == null) {
            m_SQLite = m_DBManage.getWritableDatabase();
        }
        m_context = context;
    }

}
