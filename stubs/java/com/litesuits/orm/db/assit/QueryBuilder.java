// Stand-in for LiteOrm's QueryBuilder: a SELECT on an entity's table; every where() applies (AND), values bound.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the SELECT text and its bound values through createSql and getArgs, whereas LiteOrm's own
 * QueryBuilder hands back SQLStatement objects from createStatement and createStatementForCount.
 */
public class QueryBuilder<T> {
    private final Class<T> queryClass;
    private final WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<>();
    private boolean distinct;
    private int limitStart = -1;
    private int limitLength;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
        this.whereBuilder = new WhereBuilder(queryClass);
    }

    public QueryBuilder<T> where(String where, Object... whereArgs) {
        whereBuilder.where(where, whereArgs);
        return this;
    }

    public QueryBuilder<T> distinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        orderBy.add(column + " DESC");
        return this;
    }

    public QueryBuilder<T> limit(int start, int length) {
        this.limitStart = start;
        this.limitLength = length;
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    /** The SELECT (or SELECT COUNT) on the given table; its values are {@link #getArgs()}. */
    public String createSql(String table, boolean count) {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (count) {
            sb.append("COUNT(*) FROM (SELECT ").append(distinct ? "DISTINCT " : "").append("* FROM \"")
                    .append(table).append('"').append(whereBuilder.createWhereString()).append(')');
            return sb.toString();
        }
        sb.append(distinct ? "DISTINCT " : "").append("* FROM \"").append(table).append('"')
                .append(whereBuilder.createWhereString());
        for (int i = 0; i < orderBy.size(); i++) {
            sb.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        if (limitStart >= 0) {
            sb.append(" LIMIT ? OFFSET ?");
        }
        return sb.toString();
    }

    public Object[] getArgs(boolean count) {
        List<Object> args = new ArrayList<>(Arrays.asList(whereBuilder.getArgs()));
        if (!count && limitStart >= 0) {
            args.add(limitLength);
            args.add(limitStart);
        }
        return args.toArray();
    }
}
