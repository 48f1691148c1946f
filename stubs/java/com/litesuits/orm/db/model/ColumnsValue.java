// Stand-in for LiteOrm's ColumnsValue: the columns an update sets and their new values.
package com.litesuits.orm.db.model;

public class ColumnsValue {
    public final String[] columns;
    public final Object[] values;

    public ColumnsValue(String[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }
}
