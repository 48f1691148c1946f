/*
 * Maps one scanned code to a row of table_zxing_record through LiteOrm annotations, with id
 * assigned by the database on insert. The member id, scan result and time are set before saving.
 * Result and timestamp can be read back, while id and member id have no getters.
 */
package com.lannovio.parkplus.beans;

import android.provider.BaseColumns;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * One row of table_zxing_record: a scanned code of the member.
 */
@Table(value = "table_zxing_record")
public class ZxingRecord {

    /**
     * Stays 0 on a new object until the database assigns the key on insert.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column(Columns.ID)
    private int id;

    @Column(Columns.MEMBER_ID)
    private String memberId;

    @Column(Columns.RESULT)
    private String result;

    /** milliseconds */
    @Column(Columns.TIMESTAMP)
    private long timestamp;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Column names; ZxingRecordDao queries by "id" and "member_id".
     */
    public static class Columns implements BaseColumns {
        /**
         * These strings are the column names, so changing one renames the column for the
         * annotations and for any query that uses the constant.
         */
        public static final String ID = "id";
        public static final String MEMBER_ID = "member_id";
        public static final String RESULT = "result";
        public static final String TIMESTAMP = "timestamp";
    }
}
