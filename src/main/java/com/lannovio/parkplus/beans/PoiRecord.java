/*
 * Maps one picked place to a row of table_poi_record through LiteOrm annotations. Each field is
 * tied to a column named in the nested Columns class, and id is assigned by the database on
 * insert. Member id, name, city, address, coordinates and timestamp are set before saving. Only
 * id, name and the coordinates can be read back through getters.
 */
package com.lannovio.parkplus.beans;

import android.provider.BaseColumns;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * One row of table_poi_record: a place the member picked in the map search.
 */
@Table(value = "table_poi_record")
public class PoiRecord {

    /**
     * Left at 0 on a new object; AUTO_INCREMENT lets the database pick the key when the row is
     * inserted.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column(Columns.ID)
    private int id;

    @Column(Columns.MEMBER_ID)
    private String memberId;

    @Column(Columns.NAME)
    private String name;

    @Column(Columns.CITY)
    private String city;

    @Column(Columns.ADDRESS)
    private String address;

    @Column(Columns.LATITUDE)
    private double latitude;

    @Column(Columns.LONGITUDE)
    private double longitude;

    @Column(Columns.TIMESTAMP)
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Column names; MapRecordDao queries by "id", "member_id" and "name".
     */
    public static class Columns implements BaseColumns {
        /**
         * The annotations use these constants as column names, so changing a value renames the
         * column; existing rows and any query built on the old string no longer match.
         */
        public static final String ID = "id";
        public static final String MEMBER_ID = "member_id";
        public static final String NAME = "name";
        public static final String CITY = "city";
        public static final String ADDRESS = "address";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String TIMESTAMP = "timestamp";
    }
}
