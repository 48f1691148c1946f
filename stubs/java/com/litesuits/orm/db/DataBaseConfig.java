// Stand-in for LiteOrm's DataBaseConfig: database file name, version, debug logging and the upgrade listener.
package com.litesuits.orm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseConfig {
    public Context context;
    public String dbName;
    public boolean debugged;
    public int dbVersion = 1;
    public OnUpdateListener onUpdateListener;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dbName = dbName;
    }

    public interface OnUpdateListener {
        void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
