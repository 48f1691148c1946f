// Stand-in for LiteOrm: a small ORM over android.database.sqlite; values are always bound as parameters.
package com.litesuits.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each entity class maps to the table its @Table names; every field the class itself declares with
 * @Column (of type int, long, double or String) is a column of that name. An AUTO_INCREMENT int
 * @PrimaryKey is given by the database on save and written back into the object. Tables are created
 * on first use.
 */
public class LiteOrm {
    private static final String TAG = "LiteOrm";
    private static final Map<Class<?>, EntityTable> ENTITY_TABLES = new HashMap<>();

    private final DataBaseConfig config;
    private final SQLiteOpenHelper helper;
    private final Set<String> createdTables = new HashSet<>();

    private LiteOrm(final DataBaseConfig config) {
        this.config = config;
        this.helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (config.onUpdateListener != null) {
                    config.onUpdateListener.onUpdate(db, oldVersion, newVersion);
                }
            }
        };
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    /** Inserts the entity, or replaces the row with its key when the key is already set; returns the row id. */
    public long save(Object entity) {
        EntityTable t = tableOf(entity.getClass());
        List<String> cols = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < t.fields.size(); i++) {
            Object value = get(t.fields.get(i), entity);
            boolean unset = value == null || (value instanceof Number && ((Number) value).longValue() == 0);
            if (t.fields.get(i) == t.key && t.autoKey && unset) {
                continue;
            }
            cols.add(quote(t.columns.get(i)));
            values.add(value);
        }
        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ").append(quote(t.name)).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < cols.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(cols.get(i));
            marks.append(i == 0 ? "?" : ", ?");
        }
        sql.append(") VALUES (").append(marks).append(')');
        SQLiteStatement st = statement(sql.toString(), values.toArray());
        try {
            long rowId = st.executeInsert();
            if (rowId != -1 && t.key != null && t.autoKey) {
                set(t.key, entity, rowId);
            }
            return rowId;
        } finally {
            st.close();
        }
    }

    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        EntityTable t = tableOf(qb.getQueryClass());
        ArrayList<T> list = new ArrayList<>();
        Cursor c = rawQuery(qb.createSql(t.name, false), qb.getArgs(false));
        try {
            while (c.moveToNext()) {
                T item = newInstance(qb.getQueryClass());
                for (int i = 0; i < t.fields.size(); i++) {
                    int index = c.getColumnIndex(t.columns.get(i));
                    if (index >= 0) {
                        read(c, index, t.fields.get(i), item);
                    }
                }
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public long queryCount(QueryBuilder qb) {
        EntityTable t = tableOf(qb.getQueryClass());
        Cursor c = rawQuery(qb.createSql(t.name, true), qb.getArgs(true));
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    public int delete(WhereBuilder wb) {
        EntityTable t = tableOf(wb.getTableClass());
        SQLiteStatement st = statement("DELETE FROM " + quote(t.name) + wb.createWhereString(), wb.getArgs());
        try {
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    public int update(WhereBuilder wb, ColumnsValue cvs, ConflictAlgorithm algorithm) {
        EntityTable t = tableOf(wb.getTableClass());
        StringBuilder sql = new StringBuilder("UPDATE ");
        if (algorithm == ConflictAlgorithm.Fail) {
            sql.append("OR FAIL ");
        }
        sql.append(quote(t.name)).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < cvs.columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(quote(cvs.columns[i])).append(" = ?");
            args.add(cvs.values[i]);
        }
        sql.append(wb.createWhereString());
        for (Object a : wb.getArgs()) {
            args.add(a);
        }
        SQLiteStatement st = statement(sql.toString(), args.toArray());
        try {
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    // ---- SQL helpers ----

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private SQLiteStatement statement(String sql, Object[] args) {
        if (config.debugged) {
            Log.d(TAG, sql);
        }
        SQLiteStatement st = db().compileStatement(sql);
        bind(st, args);
        return st;
    }

    private Cursor rawQuery(String sql, final Object[] args) {
        if (config.debugged) {
            Log.d(TAG, sql);
        }
        return db().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    private static void bind(SQLiteProgram p, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object v = args[i];
            if (v == null) {
                p.bindNull(i + 1);
            } else if (v instanceof Double) {
                p.bindDouble(i + 1, (Double) v);
            } else if (v instanceof Number) {
                p.bindLong(i + 1, ((Number) v).longValue());
            } else {
                p.bindString(i + 1, v.toString());
            }
        }
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    // ---- entity mapping ----

    private static class EntityTable {
        String name;
        final List<Field> fields = new ArrayList<>();
        final List<String> columns = new ArrayList<>();
        Field key;
        boolean autoKey;
    }

    private EntityTable tableOf(Class<?> clazz) {
        EntityTable t;
        synchronized (ENTITY_TABLES) {
            t = ENTITY_TABLES.get(clazz);
            if (t == null) {
                t = mapEntity(clazz);
                ENTITY_TABLES.put(clazz, t);
            }
        }
        synchronized (createdTables) {
            // A table that already exists keeps its columns unchanged here, whereas LiteOrm also
            // adds the columns that an entity gained since the table was created.
            if (!createdTables.contains(t.name)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(t.name)).append(" (");
                for (int i = 0; i < t.fields.size(); i++) {
                    Field f = t.fields.get(i);
                    sql.append(i == 0 ? "" : ", ").append(quote(t.columns.get(i))).append(' ').append(sqlType(f.getType()));
                    if (f == t.key) {
                        sql.append(t.autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                    }
                    if (f.isAnnotationPresent(NotNull.class)) {
                        sql.append(" NOT NULL");
                    }
                }
                sql.append(')');
                if (config.debugged) {
                    Log.d(TAG, sql.toString());
                }
                db().execSQL(sql.toString());
                createdTables.add(t.name);
            }
        }
        return t;
    }

    private static EntityTable mapEntity(Class<?> clazz) {
        EntityTable t = new EntityTable();
        t.name = clazz.getAnnotation(Table.class).value();
        // Only fields the class itself declares with @Column become columns here, whereas LiteOrm
        // also maps unannotated fields under their own names, and fields inherited from
        // superclasses, unless they are marked @Ignore.
        for (Field f : clazz.getDeclaredFields()) {
            Column column = f.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            f.setAccessible(true);
            t.fields.add(f);
            t.columns.add(column.value());
            PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
            if (pk != null && t.key == null) {
                t.key = f;
                t.autoKey = pk.value() == AssignType.AUTO_INCREMENT;
            }
        }
        return t;
    }

    /**
     * Only int, long and double get numeric columns here. Any other type, including boolean and
     * boxed numbers, is stored as TEXT and read back as a String, so such a field fails to load,
     * whereas LiteOrm converts booleans, boxed numbers, dates and more.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class) {
            return "INTEGER";
        }
        return type == double.class ? "REAL" : "TEXT";
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field f, Object entity, long value) {
        try {
            f.setInt(entity, (int) value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void read(Cursor c, int i, Field f, Object entity) {
        Class<?> type = f.getType();
        try {
            if (type == int.class) {
                f.setInt(entity, c.getInt(i));
            } else if (type == long.class) {
                f.setLong(entity, c.getLong(i));
            } else if (type == double.class) {
                f.setDouble(entity, c.getDouble(i));
            } else {
                f.set(entity, c.getString(i));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("LiteOrm needs a no-argument constructor in " + clazz, e);
        }
    }
}
