/*
 * Stores per-member notification messages through the shared LiteOrm handle, with each query
 * scoped to the logged-in member id. New messages are saved unread. getUnreadCount counts them,
 * and updateAllAsRead sets every unread row for the member to read in one update statement. Lists
 * come back newest first by descending id.
 */
package com.lannovio.parkplus.db;

import android.content.Context;

import com.lannovio.parkplus.beans.MsgInfo;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.utils.DebugTool;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.List;

public class MsgDao {
    static DebugTool DT = DebugTool.getLogger(MsgDao.class);

    public static List<MsgInfo> getMsgs(Context ctx) {
        QueryBuilder qb = new QueryBuilder(MsgInfo.class)
                .where("member_id = ?", new String[]{LoginState.getMemberId(ctx)})
                .distinct(true)
                .appendOrderDescBy("id");
        return DbManager.getLiteOrm(ctx).query(qb);
    }

    /**
     * Looks up by exact biz_detail text and returns the newest match, or null.
     */
    public static MsgInfo getMsg(Context ctx, String msgDetail) {
        QueryBuilder qb = new QueryBuilder(MsgInfo.class)
                .where("member_id = ? AND biz_detail = ?", new String[]{LoginState.getMemberId(ctx), msgDetail})
                .distinct(true)
                .appendOrderDescBy("id");
        ArrayList<MsgInfo> allRecords = DbManager.getLiteOrm(ctx).query(qb);
        if(allRecords != null && allRecords.size() > 0) {
            return allRecords.get(0);
        }
        return null;
    }

    public static long getUnreadCount(Context ctx) {
        QueryBuilder qb = new QueryBuilder(MsgInfo.class)
                .where("member_id = ? AND is_read = ?", new String[]{LoginState.getMemberId(ctx), String.valueOf(MsgInfo.UNREAD)});
        // Counts rows rather than loading them; is_read is compared with the UNREAD constant
        // passed as a string argument.
        return DbManager.getLiteOrm(ctx).queryCount(qb);
    }

    public static void updateAllAsRead(Context ctx) {
        WhereBuilder wb = new WhereBuilder(MsgInfo.class)
                .where("member_id = ? AND is_read = ?", new String[]{LoginState.getMemberId(ctx), String.valueOf(MsgInfo.UNREAD)});
        ColumnsValue cv = new ColumnsValue(new String[]{"is_read"}, new Object[]{MsgInfo.IS_READ});
        // ConflictAlgorithm.Fail aborts the update on a constraint conflict; the returned row
        // count is only logged.
        int count = DbManager.getLiteOrm(ctx).update(wb, cv, ConflictAlgorithm.Fail);
        DT.debug("updateAllAsRead count:" + count);
    }


    public static void saveMsgInfo(Context ctx, int bizCode, String bizDetail, long timestamp) {
        // An existing message with the same detail is only logged; a new row is still inserted
        // below.
        MsgInfo m = getMsg(ctx, bizDetail);
        if (m != null) {
            DT.debug("msg exist");
        }
        MsgInfo msg = new MsgInfo();
        msg.setMemberId(LoginState.getMemberId(ctx));
        msg.setBizCode(bizCode);
        msg.setBizDetail(bizDetail);
        msg.setCharset("UTF-8");
        msg.setIsRead(MsgInfo.UNREAD);
        DT.debug("time:" + timestamp);
        // Zero or negative timestamps are replaced with the current time, so 0 or -1 become now,
        // while any positive value is kept as given.
        if (timestamp <= 0) {
            msg.setTimestamp(System.currentTimeMillis());
        } else {
            msg.setTimestamp(timestamp);
        }

        DbManager.getLiteOrm(ctx).save(msg);

    }

    public static boolean deleteMsg(Context ctx, int id) {
        WhereBuilder wb = new WhereBuilder(MsgInfo.class)
                .where("id = ?", new String[]{String.valueOf(id)});
        // True only if a row with that id was removed.
        return DbManager.getLiteOrm(ctx).delete(wb) > 0;
    }

}
