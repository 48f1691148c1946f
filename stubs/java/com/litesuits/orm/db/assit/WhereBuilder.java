// Stand-in for LiteOrm's WhereBuilder: conditions on an entity's table; every where() applies (AND), values bound.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
    private final Class<?> tableClass;
    private final List<String> clauses = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();

    public WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    /**
     * Each call appends an AND-joined clause, whereas LiteOrm's where() replaces the earlier
     * condition and its arguments.
     */
    public WhereBuilder where(String where, Object... whereArgs) {
        clauses.add(where);
        if (whereArgs != null) {
            args.addAll(Arrays.asList(whereArgs));
        }
        return this;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    /** "" without conditions, else " WHERE (c1) AND (c2) ...". */
    public String createWhereString() {
        if (clauses.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < clauses.size(); i++) {
            sb.append(i == 0 ? "(" : " AND (").append(clauses.get(i)).append(')');
        }
        return sb.toString();
    }

    public Object[] getArgs() {
        return args.toArray();
    }
}
