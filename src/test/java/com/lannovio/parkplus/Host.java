package com.lannovio.parkplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.ParkBackend;
import stubs.pay.PayServer;

import com.lannovio.parkplus.manager.FileUploadUtils;
import com.lannovio.parkplus.utils.Constans;

import framework.znet.HttpConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the phone does for the app in the driver and the tests: launches, runs the main looper, reads and draws screens. */
public class Host {

    /** Starts the backend's stand-in on loopback and points the app's settings at it. */
    public static ParkBackend backend() throws Exception {
        ParkBackend backend = ParkBackend.start(0);
        Constans.serverUrl = backend.baseUrl();
        Constans.temp_card_serverUrl = backend.tempCardUrl();
        FileUploadUtils.OSS_END_POINT = backend.ossEndpoint();
        FileUploadUtils.IMG_URL_PREFIX = backend.baseUrl() + FileUploadUtils.OSS_BUCKET + "/";
        return backend;
    }

    /** Starts the pay server's stand-in on loopback, over the backend's members, and points the pay SDK at it. */
    public static PayServer payServer(ParkBackend backend) throws Exception {
        PayServer pay = PayServer.start(0, backend);
        HttpConfig.ROOTURL = pay.url();
        HttpConfig.CARDADDAGREEMENTURL = pay.agreementUrl();
        return pay;
    }

    /** Runs the main looper until the condition holds (answers from the servers arrive on it), at most thirty seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Runs the main looper until an alert dialog shows that is neither `old` nor a progress dialog; that dialog. */
    public static AlertDialog dialog(AlertDialog old) throws InterruptedException {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != old && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Starts the activity that the manifest marks MAIN/LAUNCHER, as the launcher does. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that an intent names, and shows it. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper for a while of the clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Follows the activity that `from` started last, if any. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** The texts of the visible text views of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws a screen into a PNG file. */
    public static File draw(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
