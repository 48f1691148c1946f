/*
 * Lets the user pick a photo of a car's driving license, compress it and upload it for the car
 * passed in the intent. The license view is sized like the sample image, and the picker crops to
 * that sample's aspect ratio. A finished pick stores the path and enables saving. Saving
 * compresses the image, uploads it with the car's plate number, plate colour and id, and reports
 * success, failure and progress through a static handler that holds the activity only weakly. A
 * successful upload records license status "1" and closes the page.
 */
package com.lannovio.parkplus.activity.car;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.CarInfo;
import com.lannovio.parkplus.fragment.PickImgFragment;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.manager.FileUploadUtils;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DeviceUtils;
import com.lannovio.parkplus.utils.ImageCompressor;

import java.lang.ref.WeakReference;

/**
 * 行驶证上传页面
 */
public class LicenseCertifyActivity extends BaseActivity implements View.OnClickListener, PickImgFragment.OnPickListener {

    DebugTool DT = DebugTool.getLogger(LicenseCertifyActivity.class);

    public static final String ARG_CAR = "car";
    private ImageView mLicenseView;
    private TextView mPlateTv;
    private CarInfo mCarInfo;
    private Button mSaveBtn;

    ProgressDialog progressDialog;

    /**
     * Pixel size of the sample image, read in initPageView. Both stay 0 if the bounds cannot be
     * read, and the picker then opens without a fixed crop aspect.
     */
    private int exampleImgX = 0;
    private int exampleImgY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_license_certify);
    }

    @Override
    protected void initPageView() {
        mPlateTv = (TextView) findViewById(R.id.car_tv_plate);
        mLicenseView = (ImageView) findViewById(R.id.car_iv_license);
        mLicenseView.setOnClickListener(this);

        int width = DeviceUtils.getScreenWidth(this);
        if (width > 0) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            option.inSampleSize = 1;
            BitmapFactory.decodeResource(getResources(), R.mipmap.img_driving_license_example, option);
            // 90% of the screen width. For example, 1080 px gives 972 px, and a 600×400 sample
            // then gives 972×400/600 = 648 px height.
            int itemWidth = (int) (width * 0.9);
            exampleImgX = option.outWidth;
            exampleImgY = option.outHeight;
            if (option.outHeight > 0 && option.outWidth > 0) {
                int itemHeight = itemWidth * option.outHeight / option.outWidth;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        itemWidth, itemHeight);
                mLicenseView.setLayoutParams(lp);
            }
        }

        mSaveBtn = (Button) findViewById(R.id.car_btn_save);
        mSaveBtn.setOnClickListener(this);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        // The car comes from the intent. While it is null, uploadImage refuses to upload.
        mCarInfo = getIntent() == null ? null : (CarInfo) getIntent().getSerializableExtra(ARG_CAR);
        if (mCarInfo != null) {
            DT.debug("car:" + mCarInfo.getPlate_no());
            mPlateTv.setText(mCarInfo.getPlate_no());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLicenseView) {
            PickImgFragment fragment;
            // Cropping to the sample's width and height makes the chosen photo match the
            // proportions of the view.
            if(exampleImgX > 0 && exampleImgY > 0) {
                fragment = PickImgFragment.newInstanceCropWithAspect("上传行驶证", exampleImgX, exampleImgY);
            } else {
                fragment = PickImgFragment.newInstance("上传行驶证");
            }

            fragment.show(getSupportFragmentManager().beginTransaction(), "picker");

        } else if (v == mSaveBtn) {
            uploadClick();
        }
    }

    /**
     * Path of the last picked image, null until pickFinish receives a non-empty path.
     */
    private String filePath = null;

    @Override
    public void pickFinish(String path) {
        DT.debug("pickFinish path:" + path);
        if (!TextUtils.isEmpty(path)) {
            // Save becomes available only after a non-empty path arrives.
            mSaveBtn.setEnabled(true);
            filePath = path;
            mLicenseView.setImageURI(Uri.parse(path));


        }
    }

    private void uploadClick() {
        // The license view is disabled first, so no new pick can start during compression and
        // upload. Each failure path re-enables it.
        mLicenseView.setEnabled(false);

        progressDialog = new ProgressDialog(LicenseCertifyActivity.this);
        progressDialog.setMessage("正在压缩图片...");
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);

        // Compression runs before upload, and its success callback passes the compressed file's
        // path, which is the file uploaded. On error the dialog is closed without a message.
        ImageCompressor.compressLicence(LicenseCertifyActivity.this, filePath,
                new ImageCompressor.OnCompressListener() {
                    @Override
                    public void onSucceed(String filePath) {
                        uploadImage(filePath);
                    }

                    @Override
                    public void onError() {
                        mLicenseView.setEnabled(true);

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                    }
                });
    }


    /**
     * Static and replaced on every upload. It reaches the activity only through a weak reference.
     */
    private static MyHandler myHandler;

    private void uploadImage(String filePath) {
        // Needs both a car and a compressed file. Otherwise the controls are restored, the dialog
        // is closed and a short toast asks for an image.
        if (mCarInfo != null && !TextUtils.isEmpty(filePath)) {
            myHandler = new MyHandler(this);
            mSaveBtn.setEnabled(false);
            mLicenseView.setEnabled(false);

            FileUploadUtils.uploadLicense(LicenseCertifyActivity.this, filePath, mCarInfo.getPlate_no(), mCarInfo.getPlate_color(), mCarInfo.getId(),
                    new FileUploadUtils.FileUploadListener() {
                        @Override
                        public void onSuccess(String imgUrl) {
                            // The callbacks only post messages (1 success, 2 failure, 3 progress),
                            // and the handler does all view updates.
                            myHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onFailure() {
                            myHandler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            if (totalSize > 0) {
                                Message msg = myHandler.obtainMessage(3);
                                // Multiplied as a long before dividing, so 512000 of 2048000 bytes
                                // gives 25. Skipped when the total is 0 or less.
                                msg.arg1 = (int) (bytesWritten * 100 / totalSize);
                                myHandler.sendMessage(msg);
                            }
                        }
                    });
        } else {
            mLicenseView.setEnabled(true);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns upload messages into view updates on the activity it weakly references.
     */
    static class MyHandler extends Handler {
        WeakReference<LicenseCertifyActivity> mCtx;

        MyHandler(LicenseCertifyActivity context) {
            mCtx = new WeakReference<LicenseCertifyActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Success: closes the dialog, re-enables the controls, records license status "1" for
            // the car and closes the page.
            if (msg.what == 1) {
                Toast.makeText(mCtx.get(), "上传成功", Toast.LENGTH_SHORT).show();
                if (mCtx.get().progressDialog != null) {
                    mCtx.get().progressDialog.dismiss();
                }
                mCtx.get().mLicenseView.setEnabled(true);
                mCtx.get().mSaveBtn.setEnabled(true);
                mCtx.get().mLicenseView.setEnabled(true);

                CarManager.updateLicenseStatus(mCtx.get(), mCtx.get().mCarInfo.getId(), "1");
                mCtx.get().finish();

            } else if (msg.what == 2) {
                // Failure: the page stays open with the controls enabled so the user can retry.
                Toast.makeText(mCtx.get(), "上传失败", Toast.LENGTH_SHORT).show();
                if (mCtx.get().progressDialog != null) {
                    mCtx.get().progressDialog.dismiss();
                }
                mCtx.get().mLicenseView.setEnabled(true);
                mCtx.get().mSaveBtn.setEnabled(true);
                mCtx.get().mLicenseView.setEnabled(true);
            } else if (msg.what == 3) {
                // Progress only rewrites the dialog text with the percentage carried in arg1.
                if(mCtx.get().progressDialog != null) {
                    mCtx.get().progressDialog.setMessage("正在上传 "+msg.arg1+"%");
                }
            }
        }
    }
}
