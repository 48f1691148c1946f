/*
 * Database entity for a received push message, mapped by LiteOrm annotations to table_msg with one
 * column per annotated field. Column names come from the nested Columns constants, and the id is
 * generated on insert. isRead tracks read state with UNREAD or IS_READ. bizCode uses the same
 * codes 1–4 as PushMsg, while bizDetail is stored as plain text.
 */
package com.lannovio.parkplus.beans;

import android.provider.BaseColumns;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table(value = "table_msg")
public class MsgInfo {

    /**
     * Values for isRead; a newly constructed object holds 0, which is UNREAD.
     */
    public static final transient int UNREAD   = 0;
    public static final transient int IS_READ = 1;

    /**
     * Same values as the first four PushMsg codes; PushMsg's code 5 has no counterpart here.
     */
    public static final transient int CODE_ENTRY = 1;
    public static final transient int CODE_LEAVE = 2;
    public static final transient int CODE_MONTHCARD_EXPIRE = 3;
    public static final transient int CODE_LICENCE = 4;

    /**
     * The database assigns this on insert, so a new object keeps 0 until it is saved.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column(Columns.ID)
    private int id;

    @Column(Columns.MEMBER_ID)
    public String memberId;

    /**
     * A primitive int always has a value; if never set it is 0, which matches none of the CODE_
     * constants.
     */
    @NotNull
    @Column(Columns.BIZCODE)
    private int bizCode;

    @Column(Columns.BIZDETAIL)
    public String bizDetail;

    @Column(Columns.TIMESTAMP)
    public long timestamp;

    @Column(Columns.CHARSET)
    public String charset;

    @Column(Columns.IS_READ)
    public int isRead;


    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBizCode() {
        return bizCode;
    }

    public void setBizCode(int bizCode) {
        this.bizCode = bizCode;
    }

    public String getBizDetail() {
        return bizDetail;
    }

    public void setBizDetail(String bizDetail) {
        this.bizDetail = bizDetail;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Implementing BaseColumns also brings in _ID and _COUNT, but the mapped key column is "id",
     * not "_id".
     */
    public static class Columns implements BaseColumns {
        public static final String ID = "id";
        public static final String MEMBER_ID = "member_id";
        public static final String BIZCODE = "biz_code";
        public static final String BIZDETAIL = "biz_detail";
        public static final String TIMESTAMP = "timestamp";
        public static final String CHARSET = "charset";
        public static final String IS_READ = "is_read";
    }
}
