/*
 * Shrinks an image file so its longer side is at most 480 px for avatars or 1280 px for licence
 * photos, and saves it as a quality-80 JPEG in the cache folder. compress checks the path, runs
 * compressToFile on a new thread and posts the outcome to a main-thread Handler. onSucceed
 * receives the new file's path; onError covers a missing file and any failed step. Each call
 * writes a new file named from the prefix and the current time.
 */
package com.lannovio.parkplus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picked image down and writes it as a JPEG file in the app's cache folder. The work runs
 * off the main thread; the listener is called on the main thread.
 */
public class ImageCompressor {

    private static final int AVATAR_MAX_SIDE = 480;
    private static final int LICENCE_MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    public interface OnCompressListener {
        void onSucceed(String filePath);

        void onError();
    }

    /** 头像 */
    public static void compressAvatar(Context ctx, String path, OnCompressListener listener) {
        compress(ctx, path, AVATAR_MAX_SIDE, "avatar_", listener);
    }

    /** 行驶证 */
    public static void compressLicence(Context ctx, String path, OnCompressListener listener) {
        compress(ctx, path, LICENCE_MAX_SIDE, "licence_", listener);
    }

    private static void compress(Context ctx, final String path, final int maxSide, final String prefix,
                                 final OnCompressListener listener) {
        // The early error is also posted rather than called directly, so the listener runs on the
        // main thread in both paths.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
            return;
        }
        final File outDir = ctx.getCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = compressToFile(path, maxSide, new File(outDir, prefix + System.currentTimeMillis() + ".jpg"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSucceed(result);
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        }).start();
    }

    private static String compressToFile(String path, int maxSide, File out) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the size and allocates no pixels; the size picks a
        // power-of-two sample size.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the halved size still reaches maxSide, so decoding never drops
        // below maxSide unless the original is already smaller: a 4000 px side with maxSide 1280
        // stops at sample 2, because 4000/4 = 1000 < 1280, and decodes about 2000 px.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // This exact scale brings the longer side down to maxSide: 2000x1500 with maxSide 1280
        // gives 0.64 and 1280x960, while images already within maxSide keep scale 1 and are not
        // resized.
        float scale = Math.min(1f, (float) maxSide / Math.max(w, h));
        Bitmap scaled = bitmap;
        if (scale < 1f) {
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            // The sampled bitmap is recycled here only when a scaled copy replaced it; otherwise
            // it is the bitmap that gets compressed and is recycled in finally.
            bitmap.recycle();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            return scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos) ? out.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit once the bitmap exists, freeing its pixels whether writing the
            // JPEG succeeded or failed.
            scaled.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
