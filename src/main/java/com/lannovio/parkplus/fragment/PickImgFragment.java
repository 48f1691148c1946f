/*
 * Runs a two-step pick: a click starts either the camera, after a runtime permission check, or a
 * gallery picker, and onActivityResult turns the reply into a file path. Camera shots go straight
 * to a cache file created in takePhoto, whose path is saved across recreation. Gallery items are
 * copied into the cache by copyToCache, and crop runs only when both aspect values are above zero.
 * The host activity gets the path through the listener taken in onAttach, and any OK result closes
 * the dialog, even one that yields nothing usable.
 */
package com.lannovio.parkplus.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bottom dialog that takes a photo with the camera or picks one from the gallery, copies it to a
 * file in the cache dir, crops it when asked (square or a given aspect, centred) and hands the
 * file path to the host activity's OnPickListener. "" means nothing usable was picked.
 */
public class PickImgFragment extends DialogFragment implements View.OnClickListener {

    DebugTool DT = DebugTool.getLogger(PickImgFragment.class);

    public static final String ARG_TITLE = "title";
    public static final String ARG_ASPECT_X = "aspectX";
    public static final String ARG_ASPECT_Y = "aspectY";
    /**
     * Bundle key under which the pending camera file path is kept in the saved state.
     */
    private static final String KEY_CAMERA_FILE = "camera_file";

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a camera reply
     * from a gallery reply.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /**
     * Code for the runtime permission request, matched in onRequestPermissionsResult.
     */
    private static final int RC_CAMERA_PERMISSION = 101;
    /** Longest side decoded for cropping; larger pictures are sub-sampled. */
    private static final int MAX_SIDE = 2048;

    String title;
    /**
     * A crop needs both values above zero; zero or a negative value in either turns it off, so 1
     * and 0 give no crop.
     */
    int aspectX = 0, aspectY = 0;   // 0 = no crop
    /**
     * Path of the file handed to the camera. It is set in takePhoto before the camera starts and
     * read back in onActivityResult.
     */
    String mCameraPath;

    TextView mTitleView, mCameraTv, mGalleryTv, mCancelTv;

    public interface OnPickListener {
        void pickFinish(String path);
    }

    OnPickListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements OnPickListener gets results; otherwise mListener stays null
        // and the pick is only logged.
        if (context instanceof OnPickListener) {
            mListener = (OnPickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detach.
        mListener = null;
    }

    public static PickImgFragment newInstance(String title) {
        // Zero aspects mean the picked file is returned without cropping.
        return newInstanceCropWithAspect(title, 0, 0);
    }

    public static PickImgFragment newInstanceCropAsSquare(String title) {
        // An aspect of 1:1 gives a square centre crop.
        return newInstanceCropWithAspect(title, 1, 1);
    }

    public static PickImgFragment newInstanceCropWithAspect(String title, int aspectX, int aspectY) {
        PickImgFragment fragment = new PickImgFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_ASPECT_X, aspectX);
        args.putInt(ARG_ASPECT_Y, aspectY);
        // Unlike plain fields, arguments survive recreation, so onCreate reads the title and
        // aspects back from here.
        fragment.setArguments(args);
        return fragment;
    }

    public PickImgFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was made with the public constructor; the fields
        // then keep their defaults, meaning no title and no crop.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            aspectX = getArguments().getInt(ARG_ASPECT_X);
            aspectY = getArguments().getInt(ARG_ASPECT_Y);
        }
        // The camera writes to this file while the host may be re-created.
        if (savedInstanceState != null) {
            mCameraPath = savedInstanceState.getString(KEY_CAMERA_FILE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CAMERA_FILE, mCameraPath);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No content is set here; onCreateView supplies the view, which DialogFragment places into
        // this dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomPickImgFragmentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_pick_img, container, false);
        mTitleView = (TextView) root.findViewById(R.id.pick_tv_title);
        // A null or empty title keeps the text from the layout.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
        mCameraTv = (TextView) root.findViewById(R.id.pick_tv_camera);
        mCameraTv.setOnClickListener(this);
        mGalleryTv = (TextView) root.findViewById(R.id.pick_tv_gallery);
        mGalleryTv.setOnClickListener(this);
        mCancelTv = (TextView) root.findViewById(R.id.pick_tv_cancel);
        mCancelTv.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v == mCameraTv) {
            takePhoto();
        } else if (v == mGalleryTv) {
            pickFromGallery();
        } else if (v == mCancelTv) {
            dismiss();
        }
    }

    private void takePhoto() {
        // Without the camera permission it asks for it and returns; onRequestPermissionsResult
        // calls takePhoto again once the permission is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_CAMERA_PERMISSION);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app handles the intent, and starting it then would
        // throw, so a toast is shown instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            CustomToast.showToast(getActivity(), "没有可用的相机");
            return;
        }
        // The timestamp in the name gives each shot its own file, so an earlier pick is not
        // overwritten.
        File file = new File(getActivity().getCacheDir(), "pick_camera_" + System.currentTimeMillis() + ".jpg");
        // Stored before the camera starts, because the reply carries no path of its own;
        // onActivityResult reads the photo from this path.
        mCameraPath = file.getAbsolutePath();
        // The camera app receives a content URI from FileProvider with authority
        // "<package>.fileprovider". getUriForFile throws if no provider with that authority covers
        // the cache dir.
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grants let the camera app write the photo through that URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void pickFromGallery() {
        // ACTION_PICK on the media store is tried first. If no app answers it, ACTION_GET_CONTENT
        // with an image type is the fallback, and if neither resolves, a toast ends the attempt.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            CustomToast.showToast(getActivity(), "没有可用的相册");
            return;
        }
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_CAMERA_PERMISSION) {
            // An empty result array means the request was interrupted and is treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling takePhoto again rechecks the permission, which is now granted, and
                // starts the camera.
                takePhoto();
            } else {
                CustomToast.showToast(getActivity(), "需要相机权限才能拍照");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves the dialog open for another try.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = null;
        // A camera result counts only when the file has content. length() is 0 for a missing file,
        // so an absent or empty shot leaves path null.
        if (requestCode == REQUEST_CAMERA && mCameraPath != null && new File(mCameraPath).length() > 0) {
            path = mCameraPath;
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            // Gallery data is a content URI; it is copied to a cache file so crop and the host can
            // work with a plain path.
            path = copyToCache(data.getData());
        }
        // Cropping runs only on a path obtained above, and a failed crop turns the path back to
        // null.
        if (path != null && aspectX > 0 && aspectY > 0) {
            path = crop(path);
        }
        DT.debug("pick path:" + path);
        if (mListener != null) {
            // null becomes "" here, so the listener never receives null.
            mListener.pickFinish(path == null ? "" : path);
        }
        // This runs from onActivityResult, where state may already be saved and a plain dismiss
        // could throw.
        dismissAllowingStateLoss();
    }

    /**
     * Copies the picked content to a file of our own, so the host gets a plain file path.
     */
    private String copyToCache(Uri uri) {
        // The name always ends in .jpg whatever the picked type is; the bytes are copied
        // unchanged.
        File file = new File(getActivity().getCacheDir(), "pick_gallery_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);
            // openInputStream can return null, and that is treated as nothing picked.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 8192
            // bytes is written as it is read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // Opening, reading and writing failures are all IOExceptions; they end here with null,
            // which the caller reports as nothing picked.
            DT.debug("copyToCache failed:" + e);
            return null;
        } finally {
            // Both streams are closed in finally; either may still be null if opening failed,
            // which close skips.
            close(in);
            close(out);
        }
    }

    /**
     * Centre crop to aspectX:aspectY, written as a JPEG in the cache folder.
     * Example: 4000x3000 with 1:1 is sub-sampled by 2 to 2000x1500 and gives its middle 1500x1500.
     */
    private String crop(String srcPath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opt);
        // A file that is not a decodable image gives non-positive sizes, and the crop returns
        // null.
        if (opt.outWidth <= 0 || opt.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles until both sides fit MAX_SIDE. For 5000x3000 it goes 1 (5000), 2
        // (2500), then 4, giving 1250x750.
        while (opt.outWidth / sample > MAX_SIDE || opt.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        opt.inJustDecodeBounds = false;
        // A power of two is what BitmapFactory applies for inSampleSize, so the decoded size is
        // about the original divided by sample.
        opt.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(srcPath, opt);
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        int ch = h;
        // Compares w/h with aspectX/aspectY by cross-multiplying in long, which avoids division
        // and int overflow.
        if ((long) w * aspectY > (long) h * aspectX) {  // too wide: cut the sides
            // Example: 2000x1000 at 4:3 gives 2000*3 = 6000 > 1000*4 = 4000, so cw = 1000*4/3 =
            // 1333. Math.max keeps at least one pixel for extreme aspects.
            cw = Math.max(1, (int) ((long) h * aspectX / aspectY));
        } else {                                         // too tall: cut top and bottom
            // Example: 1000x1000 at 16:9 gives 1000*9 < 1000*16, so ch = 1000*9/16 = 562 and cw
            // stays 1000.
            ch = Math.max(1, (int) ((long) w * aspectY / aspectX));
        }
        // The offsets centre the window: with w 2000 and cw 1333, the left edge is (2000-1333)/2 =
        // 333.
        Bitmap cropped = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        File file = new File(getActivity().getCacheDir(), "pick_crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Written as JPEG at quality 90 whatever the source format was.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            DT.debug("crop failed:" + e);
            return null;
        } finally {
            close(out);
            // createBitmap can return the source itself when the window covers the whole image, so
            // recycling cropped then would recycle src twice.
            if (cropped != src) {
                cropped.recycle();
            }
            // src is recycled once the crop has been written or has failed, freeing the
            // sub-sampled pixels.
            src.recycle();
        }
    }

    /**
     * Closes quietly: a null stream is skipped and a failing close is swallowed, so the finally
     * blocks that call it cannot throw.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
