/*
 * Reads and saves ZxingRecord rows through the shared LiteOrm handle, with reads scoped to the
 * logged-in member.
 */
package com.lannovio.parkplus.db;

import android.content.Context;

import com.lannovio.parkplus.beans.ZxingRecord;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.utils.DebugTool;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.List;

public class ZxingRecordDao {
    static DebugTool DT = DebugTool.getLogger(ZxingRecordDao.class);

    public static List<ZxingRecord> getRecords(Context ctx) {
        // With limit(0, 1) and the descending id order, the list holds at most one row, the newest
        // for this member.
        QueryBuilder qb = new QueryBuilder(ZxingRecord.class)
                .where("member_id = ?", new String[]{LoginState.getMemberId(ctx)})
                .distinct(true)
                .limit(0, 1)
                .appendOrderDescBy("id");
        return DbManager.getLiteOrm(ctx).query(qb);
    }


    public static void saveZxingRecord(Context ctx, ZxingRecord r) {
        DbManager.getLiteOrm(ctx).save(r);

    }

}
