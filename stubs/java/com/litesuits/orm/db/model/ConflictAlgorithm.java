// Stand-in for LiteOrm's ConflictAlgorithm: what SQLite does on a constraint conflict in an update.
package com.litesuits.orm.db.model;

public enum ConflictAlgorithm {
    Fail
}
