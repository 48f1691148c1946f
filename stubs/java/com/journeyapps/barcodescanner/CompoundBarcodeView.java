// Stand-in for the customised scanner module's CompoundBarcodeView: the camera's frame is an image file (framePath).
package com.journeyapps.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The "camera" shows and decodes the image file named by {@link #framePath} whenever decoding
 * starts (decodeSingle, decodeContinuous or resume while resumed). A found code reaches the
 * callback on the main looper; a single decode then stops, a continuous one waits for the next
 * start. Without the CAMERA permission the camera does not open and nothing is decoded.
 */
public class CompoundBarcodeView extends FrameLayout {

    /** Path of the image file the camera sees; null means the camera sees nothing decodable. */
    public static String framePath;

    private static final int MODE_NONE = 0;
    private static final int MODE_SINGLE = 1;
    private static final int MODE_CONTINUOUS = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView previewView;
    private TextView statusView;
    private TextView myCodeView;
    private BarcodeCallback callback;
    private int decodeMode = MODE_NONE;
    private boolean resumed;
    private int generation;

    public CompoundBarcodeView(Context context) {
        super(context);
        initialize();
    }

    public CompoundBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CompoundBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        setBackgroundColor(Color.BLACK);
        previewView = new ImageView(getContext());
        previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        myCodeView = new TextView(getContext());
        myCodeView.setTextColor(Color.WHITE);
        bottom.addView(myCodeView);
        statusView = new TextView(getContext());
        statusView.setTextColor(Color.WHITE);
        statusView.setText("将二维码放入框内即可自动扫描");
        bottom.addView(statusView);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
        addView(bottom, lp);
    }

    public void decodeSingle(BarcodeCallback callback) {
        this.decodeMode = MODE_SINGLE;
        this.callback = callback;
        requestDecode();
    }

    public void decodeContinuous(BarcodeCallback callback) {
        this.decodeMode = MODE_CONTINUOUS;
        this.callback = callback;
        requestDecode();
    }

    public void resume() {
        resumed = true;
        requestDecode();
    }

    public void pause() {
        resumed = false;
        generation++;
        previewView.setImageDrawable(null);
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }

    public TextView getStatusView() {
        return statusView;
    }

    public TextView getMyCodeView() {
        return myCodeView;
    }

    private void requestDecode() {
        if (!resumed || decodeMode == MODE_NONE) {
            return;
        }
        final int gen = ++generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && resumed && decodeMode != MODE_NONE && callback != null) {
                    decodeFrame();
                }
            }
        });
    }

    /** The camera of a finishing screen is closing: it sees no more frames. */
    private boolean finishing() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity && ((Activity) c).isFinishing();
    }

    /** The frame file as a bitmap, or null (decodeStream rather than decodeFile, which a JVM host cannot close). */
    private static Bitmap readFrame() {
        if (framePath == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(framePath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private void decodeFrame() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED || finishing()) {
            return;
        }
        Bitmap frame = readFrame();
        previewView.setImageBitmap(frame);
        if (frame == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Result result = new DefaultDecoderFactory().createDecoder(null).decode(source);
        if (result == null) {
            return;
        }
        SourceData sourceData = new SourceData(source.getMatrix(), width, height, ImageFormat.NV21, 0);
        BarcodeCallback cb = callback;
        if (decodeMode == MODE_SINGLE) {
            decodeMode = MODE_NONE;
            callback = null;
        }
        cb.barcodeResult(new BarcodeResult(result, sourceData));
    }
}
