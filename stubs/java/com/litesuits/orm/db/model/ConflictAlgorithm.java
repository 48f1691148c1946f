// Stand-in for LiteOrm's ConflictAlgorithm: what SQLite does on a constraint conflict in an update.
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

public enum ConflictAlgorithm {
    Fail(SQLiteDatabase.CONFLICT_FAIL);

    public final int sqliteAlgorithm;

    ConflictAlgorithm(int sqliteAlgorithm) {
        this.sqliteAlgorithm = sqliteAlgorithm;
    }
}
