/*
 * Keeps a per-member history of map places: every query filters on the logged-in member id and
 * sorts by descending id, so newer rows come first. savePoiInfo drops the newest row with the same
 * name before inserting a fresh one, so saving a place again moves it to the front of getRecords.
 */
package com.lannovio.parkplus.db;

import android.content.Context;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lannovio.parkplus.beans.PoiRecord;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.utils.DebugTool;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public class MapRecordDao {
    static DebugTool DT = DebugTool.getLogger(MapRecordDao.class);

    public static List<PoiRecord> getRecords(Context ctx) {
        QueryBuilder qb = new QueryBuilder(PoiRecord.class)
                .where("member_id = ?", new String[]{LoginState.getMemberId(ctx)})
                .distinct(true)
                .appendOrderDescBy("id");
        return DbManager.getLiteOrm(ctx).query(qb);
    }

    /**
     * Returns the newest row for this member whose name matches exactly, or null when there is
     * none.
     */
    public static PoiRecord getRecord(Context ctx, String name) {
        QueryBuilder qb = new QueryBuilder(PoiRecord.class)
                .where("member_id = ? AND name = ?", new String[]{LoginState.getMemberId(ctx), name})
                .distinct(true)
                .appendOrderDescBy("id");
        ArrayList<PoiRecord> allRecords = DbManager.getLiteOrm(ctx).query(qb);
        if(allRecords != null && allRecords.size() > 0) {
            return allRecords.get(0);
        }
        return null;
    }


    public static void savePoiInfo(Context ctx, PoiInfo poi) {
        PoiRecord r = getRecord(ctx, poi.name);
        if (r != null) {
            DT.debug("poi exist");
            deleteRecord(ctx, r.getId());
        }
        PoiRecord record = new PoiRecord();
        record.setMemberId(LoginState.getMemberId(ctx));
        record.setName(poi.name);
        record.setCity(poi.city);
        record.setAddress(poi.address);
        // Without a location, latitude and longitude are left unset.
        if (poi.location != null) {
            record.setLatitude(poi.location.latitude);
            record.setLongitude(poi.location.longitude);
        }

        // The timestamp is the time of saving, not a value taken from the PoiInfo.
        record.setTimestamp(System.currentTimeMillis());

        DbManager.getLiteOrm(ctx).save(record);

    }

    public static boolean deleteRecord(Context ctx, int id) {
        WhereBuilder wb = new WhereBuilder(PoiRecord.class)
                .where("id = ?", new String[]{String.valueOf(id)});
        // True only if at least one row with that id was removed.
        return DbManager.getLiteOrm(ctx).delete(wb) > 0;
    }

}
