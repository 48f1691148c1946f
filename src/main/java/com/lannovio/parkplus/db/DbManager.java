/*
 * Lazily creates one shared LiteOrm handle on the "park_db" database at version 1, with debug
 * output and upgrade callbacks off, for the DAO classes.
 */
package com.lannovio.parkplus.db;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;

public class DbManager {
    static LiteOrm liteOrm;
    final static String DB_FILE_NAME = "park_db";
    final static int DB_VERSION = 1;

    public static LiteOrm getLiteOrm(Context ctx) {
        // Rebuilds when no handle exists yet or its readable database comes back null.
        if (liteOrm == null || liteOrm.getReadableDatabase() == null) {
            DataBaseConfig config = new DataBaseConfig(ctx, DB_FILE_NAME);
            config.debugged = false;
            config.dbVersion = DB_VERSION;
            config.onUpdateListener = null;
            liteOrm = LiteOrm.newSingleInstance(config);
        }
        return liteOrm;
    }

}
