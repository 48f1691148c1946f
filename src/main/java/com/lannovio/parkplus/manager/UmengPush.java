/*
 * Turns incoming push messages into local notifications, stored messages and in-app events.
 * onReceiveMsg parses the custom JSON payload into a business code, a detail string, a timestamp
 * and a charset. handleMsg then branches on the code: each branch parses the detail into its own
 * type with parseDataToObject, then shows a system notification, posts a MessageEvent on the
 * default EventBus, or both, depending on whether the app is in the foreground. Codes 3 and 4 are
 * also saved through MsgDao. Every notification opens HomeActivity with a pushCode extra and uses
 * the same notification id.
 */
package com.lannovio.parkplus.manager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.HomeActivity;
import com.lannovio.parkplus.beans.MessageEvent;
import com.lannovio.parkplus.beans.PushEntryMsg;
import com.lannovio.parkplus.beans.PushLicense;
import com.lannovio.parkplus.beans.PushMonthCardExpire;
import com.lannovio.parkplus.beans.PushMsg;
import com.lannovio.parkplus.beans.PushWithdraw;
import com.lannovio.parkplus.db.MsgDao;
import com.lannovio.parkplus.utils.DebugTool;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UmengPush {
    static DebugTool DT = DebugTool.getLogger(UmengPush.class);

    public static void onReceiveMsg(Context context, UMessage msg) {
        // A null message, or one with no custom payload, is only logged and dropped.
        if (msg != null) {
            DT.debug("onReceiveMsg");
            if (msg.custom != null) {
                DT.debug("onReceiveMsg:" + msg.custom);
                try {
                    JSONObject jsonObj = new JSONObject(msg.custom);
                    // optInt yields 0 when bizCode is missing or not numeric, and 0 matches no
                    // branch in handleMsg, so such messages do nothing; optString gives an empty
                    // string for a missing detail, which parseDataToObject maps to null.
                    int bizCode = jsonObj.optInt("bizCode");
                    String bizDetail = jsonObj.optString("bizDetail");
                    long time_stamp = jsonObj.optLong("time_stamp");
                    String charset = jsonObj.optString("charset");

                    DT.debug("onReceiveMsg bizCode:" + bizCode);
                    DT.debug("onReceiveMsg bizDetail:" + bizDetail);
                    DT.debug("onReceiveMsg timestamp:" + time_stamp);
                    handleMsg(context, bizCode, bizDetail, time_stamp, charset);

                } catch (JSONException e) {
                 /*
                    如果按照固定格式，走这里的情况应该是json数据解析失败。如果想将原始数据解析，
		            可以直接使用msg.custom
		            */
                    DT.debug("MyResponse Raw json");
                    e.printStackTrace();

                } catch (NullPointerException e) {
                    // Catching this ends processing of the current push when a null is hit while
                    // building or handling it, rather than letting the exception leave this
                    // method.
                    DT.debug("NullPointerException");
                }
            }
        } else {
            DT.debug("onReceiveMsg msg is null");
        }

    }

    /**
     * Each branch fills a PushMsg with the code, timestamp and charset, and any event it posts
     * uses the bizCode as its event type; codes outside 1 to 5 are ignored.
     */
    private static void handleMsg(Context context, int bizCode, String bizDetail, long time_stamp, String charset) {
        if (bizCode == 1) {
            DT.debug("handleMsg  进场推送消息");
            PushMsg<PushEntryMsg> pushMsg = new PushMsg<>();
            pushMsg.setBizCode(bizCode);
            pushMsg.setBizDetail(parseDataToObject(bizDetail, PushEntryMsg.class));
            pushMsg.setTimestamp(time_stamp);
            pushMsg.setCharset(charset);

            // Entry pushes show a notification only while the app is in the background, but the
            // type-1 event below is posted either way; they are not saved through MsgDao.
            if (!isAppOnForeground(context)) {
                PushEntryMsg msg = pushMsg.getBizDetail();
                if (msg != null) {
                    DT.debug("detail:" + msg.getPark_name());
                    showEntryNotification(context, msg);
                }
            } else {
                DT.debug("AppOnForeground");
            }
            MessageEvent<PushMsg> event = new MessageEvent<>();
            event.setEventType(1);
            event.setData(pushMsg);
            EventBus.getDefault().post(event);

        } else if (bizCode == 2) {
            DT.debug("handleMsg  离场推送消息");
            // Exit pushes carry no parsed detail and show no notification; only the type-2 event
            // is posted.
            PushMsg<PushEntryMsg> pushMsg = new PushMsg<>();
            pushMsg.setBizCode(bizCode);
            pushMsg.setTimestamp(time_stamp);
            pushMsg.setCharset(charset);

            MessageEvent<PushMsg> event = new MessageEvent<>();
            event.setEventType(2);
            event.setData(pushMsg);
            EventBus.getDefault().post(event);
        } else if (bizCode == 3) {
            DT.debug("handleMsg  月卡到期推送消息");
            PushMsg<PushMonthCardExpire> pushMsg = new PushMsg<>();
            pushMsg.setBizCode(bizCode);
            pushMsg.setBizDetail(parseDataToObject(bizDetail, PushMonthCardExpire.class));
            pushMsg.setTimestamp(time_stamp);
            pushMsg.setCharset(charset);

            // Saved before the foreground check, so the month-card message is stored whether it
            // ends as a notification or as an event.
            MsgDao.saveMsgInfo(context, bizCode, bizDetail, time_stamp);

            // Here the notification appears only in the background and the event is posted only in
            // the foreground, never both.
            if (!isAppOnForeground(context)) {
                PushMonthCardExpire msg = pushMsg.getBizDetail();
                if (msg != null) {
                    DT.debug("detail:" + msg.getPark_name() + "的月卡要到期了");
                    showMonthCardExpireNotification(context, msg);
                }
            } else {
                DT.debug("AppOnForeground");
                MessageEvent<PushMsg> event = new MessageEvent<>();
                event.setEventType(3);
                event.setData(pushMsg);
                EventBus.getDefault().post(event);
            }

        } else if (bizCode == 4) {
            DT.debug("handleMsg  驾驶证审核 推送消息");
            PushMsg<PushLicense> pushMsg = new PushMsg<>();
            pushMsg.setBizCode(bizCode);
            pushMsg.setBizDetail(parseDataToObject(bizDetail, PushLicense.class));
            pushMsg.setTimestamp(time_stamp);
            pushMsg.setCharset(charset);

            // Licence results show a notification regardless of foreground state, and the event is
            // always posted; the notification is skipped only when the detail fails to parse,
            // though the message is still saved.
            PushLicense msg = pushMsg.getBizDetail();
            if (msg != null) {
                DT.debug("detail:" + msg.getPlate_no() + msg.getMessage());
                showLicenseNotification(context, msg);
            }
            MsgDao.saveMsgInfo(context, bizCode, bizDetail, time_stamp);
            MessageEvent<PushMsg> event = new MessageEvent<>();
            event.setEventType(4);
            event.setData(pushMsg);
            EventBus.getDefault().post(event);
        } else if (bizCode == 5) {
            DT.debug("handleMsg  提现审核 推送消息");
            PushMsg<PushWithdraw> pushMsg = new PushMsg<>();
            pushMsg.setBizCode(bizCode);
            pushMsg.setBizDetail(parseDataToObject(bizDetail, PushWithdraw.class));
            pushMsg.setTimestamp(time_stamp);
            pushMsg.setCharset(charset);
            // Withdraw results go one way only: in the background, a notification with the raw
            // detail in its intent; in the foreground, an event carrying both the parsed object
            // and the raw JSON.
            if (!isAppOnForeground(context)) {
                PushWithdraw msg = pushMsg.getBizDetail();
                if (msg != null) {
                    DT.debug("detail:" + msg.getMessage());
                    showWithdrawNotification(context, msg, bizDetail);
                }
            } else {
                MessageEvent<PushMsg> event = new MessageEvent<>();
                event.setEventType(5);
                event.setData(pushMsg);
                event.setJsonData(bizDetail);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * 解析data 部分
     */
    public static <T> T parseDataToObject(String bizDetail, Class<T> clazz) {
        // Returns null for an empty detail or invalid JSON, which is why the notification branches
        // check the parsed detail for null; each call builds a new Gson.
        T t = null;
        if (TextUtils.isEmpty(bizDetail)) {
            DT.debug("data is null");
        } else {
            Gson gson = new Gson();
            try {
                t = gson.fromJson(bizDetail, clazz);
            } catch (JsonSyntaxException e) {
                DT.debug("Json exception" + e.getMessage());
            }
        }
        return t;
    }

    /**
     * 判断 用户app 是否在前台
     */
    private static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The app counts as foreground only when a running process named after the package has
        // IMPORTANCE_FOREGROUND; a null process list yields false, which routes pushes to
        // notifications.
        String packageName = context.getPackageName();
        boolean isActivityFound = false;

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return isActivityFound;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isActivityFound = true;
                break;
            }
        }

        return isActivityFound;
    }

    private static void showEntryNotification(Context context, PushEntryMsg msg) {

        Intent intent = new Intent().setClass(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The pushCode extra tells HomeActivity which kind of push opened it.
        intent.putExtra("pushCode", 1);

        // Every notification intent here uses request code 1 and the same target activity, so
        // FLAG_UPDATE_CURRENT makes the newest extras replace those in any pending intent still
        // held by an earlier notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = "贝壳停车";
        String tickerText = "";
        String content = "";
        if (msg != null) {
            // Content is built as plate + "在" + park name + "开始停车" and reused as the ticker text;
            // with a null detail both stay empty.
            content = content + msg.getPlate_no() + "在" + msg.getPark_name() + "开始停车";
            tickerText = content;
        }
        showNotification(context, title, content, tickerText, pendingIntent);
    }

    private static void showMonthCardExpireNotification(Context context, PushMonthCardExpire msg) {
        Intent intent = new Intent().setClass(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushCode", 3);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = "贝壳停车";
        String tickerText = "";
        String content = "";
        if (msg != null) {
            content = content + msg.getPlate_no() + "(" + msg.getPark_name() + ")" + "月保卡即将到期";
            tickerText = content;
        }
        showNotification(context, title, content, tickerText, pendingIntent);
    }

    private static void showLicenseNotification(Context context, PushLicense msg) {
        Intent intent = new Intent().setClass(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushCode", 4);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = "贝壳停车";
        String tickerText = "";
        String content = "";
        // Code 0 means the licence was approved and sets its stored status to "3"; code -1 means
        // it was rejected and sets status "2". Any other code leaves the status untouched and
        // still shows a notification with empty text.
        if (msg != null && msg.getCode() == 0) {
            content = "你的车辆认证审核已通过";
            tickerText = content;
            CarManager.updateLicenseStatus(context, msg.getId(), "3");
        } else if (msg != null && msg.getCode() == -1) {
            content = "你的车辆认证审核不通过，点击查看";
            tickerText = content;
            CarManager.updateLicenseStatus(context, msg.getId(), "2");
        }

        showNotification(context, title, content, tickerText, pendingIntent);

    }

    private static void showWithdrawNotification(Context context, PushWithdraw msg, String bizDetail) {
        Intent intent = new Intent().setClass(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushCode", 5);
        // The raw detail JSON is passed along so that HomeActivity receives the withdraw result as
        // well as the push code.
        intent.putExtra("bizDetail", bizDetail);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = "贝壳停车";
        String tickerText = "";
        String content = "";
        if (msg != null && msg.getMessage() != null) {
            content = msg.getMessage();
            tickerText = content;
        }
        showNotification(context, title, content, tickerText, pendingIntent);

    }

    /**
     * Builds a vibrating, auto-cancelling, non-ongoing notification stamped with the current time.
     */
    private static void showNotification(Context context, String title, String content, String tickerText, PendingIntent pendingIntent) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_app);
        Notification notification = mBuilder.build();
        // This assignment replaces the notification's whole flags field with FLAG_AUTO_CANCEL
        // alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        //id 是用来 更新Notification的 id
        int id = 1;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed, each new push notification replaces the previous one instead of
        // stacking.
        mNotificationManager.notify(id, notification);
    }

    /**
     * 获取默认的pendingIntent
     *
     * @return PendingIntent
     */
    public static PendingIntent getDefaultIntent(Context context, int flags) {
        // Wraps an empty Intent with request code 1 and the caller's flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                new Intent(), flags);
        return pendingIntent;
    }

}
