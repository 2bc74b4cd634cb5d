/*
 * Opens the SDK's SQLite file through SQLiteOpenHelper and defines its two tables, tab_account and
 * tab_order. A fresh file goes through onCreate. A version change goes through onUpgrade, which
 * drops both tables and rebuilds them, so stored accounts and orders are lost at every version
 * bump.
 */
package com.milero.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBFactory extends SQLiteOpenHelper {
    /**
     * When this number is raised, SQLiteOpenHelper calls onUpgrade the next time an older file is
     * opened.
     */
    private final static int version = 103;
    private static final String dbname = "YPSDKDB.db";
    String strSQLText;

    public DBFactory(Context context) {
        super(context, dbname, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GenerateTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tab_account");
        db.execSQL("DROP TABLE IF EXISTS tab_order");
        GenerateTable(db);
    }

    private void GenerateTable(SQLiteDatabase db) {
        generateTables(db);
    }

    private void generateTables(SQLiteDatabase db) {
        // IF NOT EXISTS lets the same statements run from both onCreate and onUpgrade. The UNIQUE
        // columns strUid and order_id back the existence checks that the DAOs run before
        // inserting.
        db.execSQL("create table IF NOT EXISTS tab_account(" +
                "nId INTEGER PRIMARY KEY AUTOINCREMENT," +
                "strUid varchar(32) UNIQUE, strName varchar(128), pss varchar(128), loginType integer, loginTime varchar(64), thirdNickName varchar(128)," +
                "timestemp integer)");
        db.execSQL("create table IF NOT EXISTS tab_order(" +
                "nId INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid varchar(64)," +
                "order_id varchar(64) UNIQUE," +
                "productname varchar(64)," +
                "productid varchar(64)," +
                "producttype varchar(64)," +
                "paytype varchar(10)," +
                "money float," +
                "status integer," +
                "createtime integer," +
                "retry integer)");
    }
}
