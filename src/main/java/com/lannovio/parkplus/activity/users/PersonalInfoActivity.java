/*
 * Shows the logged-in user's profile (avatar, nickname, gender, birthday and address) and lets the
 * user edit each row. showData reads the values from LoginState. Gender and birthday are chosen in
 * dialogs and posted to the update endpoint; on success they are written back to LoginState, and
 * showData redraws the page. A new avatar goes through pickFinish, then compressImg, then
 * uploadImage, whose callbacks post messages to MyHandler, which saves the new URL and refreshes;
 * progressDialog is shared along that whole path. Nickname and address are edited in other
 * activities and come back through onActivityResult.
 */
package com.lannovio.parkplus.activity.users;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.fragment.PickImgFragment;
import com.lannovio.parkplus.manager.FileUploadUtils;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.GetJsonParam;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.ImageCompressor;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//个人信息
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, PickImgFragment.OnPickListener {

    /**
     * Rows that open an editor when tapped; onClick tells them apart by view id.
     */
    private RelativeLayout rela_personal_avatar, rela_nickname, rela_sex, rela_birthday;
    private LinearLayout rela_permanent_addr;  //常住地址
    /**
     * Value labels, filled by showData and by onActivityResult.
     */
    private TextView tv_nickname, mSexTv, mBirthdayTv, tv_address;

    /**
     * Created in compressImg and reused by uploadImage and MyHandler across the compress and
     * upload steps; it is dismissed on compression error, upload success or upload failure.
     */
    ProgressDialog progressDialog;
    private SimpleDraweeView mHeadView;

    DebugTool DT = DebugTool.getLogger(LoginActivity.class);
    final String TAG = "PersonalInfoActivity";

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_personal_info);
    }

    @Override
    protected void initPageView() {

        rela_personal_avatar = (RelativeLayout) findViewById(R.id.rela_personal_avatar);  //个人头像
        rela_nickname = (RelativeLayout) findViewById(R.id.rela_nickname);  //昵称
        rela_sex = (RelativeLayout) findViewById(R.id.rela_sex);   // 性别
        rela_birthday = (RelativeLayout) findViewById(R.id.rela_birthday);  //出生年月日
        rela_permanent_addr = (LinearLayout) findViewById(R.id.rela_permanent_addr);  //常住地址

        tv_nickname = (TextView) findViewById(R.id.tv_nickname); //昵称
        mSexTv = (TextView) findViewById(R.id.tv_gender);  //性别
        mBirthdayTv = (TextView) findViewById(R.id.tv_birthday);  //出生日期
        tv_address = (TextView) findViewById(R.id.tv_address);  //常住地址
        mHeadView = (SimpleDraweeView) findViewById(R.id.img_personal_avatar);
        // Clips every image later set on the avatar view to a circle.
        RoundingParams mRoundParams = new RoundingParams();
        mRoundParams.setRoundAsCircle(true);
        mHeadView.getHierarchy().setRoundingParams(mRoundParams);

        // All five rows share this activity's onClick.
        rela_personal_avatar.setOnClickListener(this);
        rela_nickname.setOnClickListener(this);
        rela_sex.setOnClickListener(this);
        rela_birthday.setOnClickListener(this);
        rela_permanent_addr.setOnClickListener(this);

    }

    @Override
    protected void process(Bundle savedInstanceState) {
        // Fills the labels from the stored login user as soon as the page starts.
        showData();
    }

    /**
     * Copies the stored login user into the views, and also serves as the refresh step after each
     * successful update. Each field is written only when it is non-empty, so an empty value leaves
     * whatever the view already shows, and a null user changes nothing.
     */
    private void showData() {
        RegisterLoginInfo loginUser = LoginState.getLoginUser(this);
        if (loginUser != null) {
            //头像
            if (!TextUtils.isEmpty(loginUser.getHead_img())) {
                // Loads the avatar from its URL through Fresco; autoplay lets an animated image
                // run.
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(loginUser.getHead_img()))
                        .setAutoPlayAnimations(true)
                        .build();
                mHeadView.setController(draweeController);
            }

            // 昵称
            if (!TextUtils.isEmpty(loginUser.getNickname())) {
                tv_nickname.setText(loginUser.getNickname());
            }

            // 性别
            if (!TextUtils.isEmpty(loginUser.getGender()) && loginUser.getGender().equals("0")) {
                mSexTv.setText("保密");
            } else if (!TextUtils.isEmpty(loginUser.getGender()) && loginUser.getGender().equals("1")) {
                mSexTv.setText("男");
            } else if (!TextUtils.isEmpty(loginUser.getGender()) && loginUser.getGender().equals("2")) {
                mSexTv.setText("女");
            }

            if (!TextUtils.isEmpty(loginUser.getBirthday())) {
                mBirthdayTv.setText(loginUser.getBirthday());
            }

            if (!TextUtils.isEmpty(loginUser.getAddress())) {
                tv_address.setText(loginUser.getAddress());
            }
        }
    }

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    private static final int UPDATE_NICKNAME = 1;
    private static final int UPDATE_ADDRESS = 2;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_personal_avatar:
                // Opens a picker that crops the image to a square; the chosen path comes back
                // through pickFinish.
                PickImgFragment fragment = PickImgFragment.newInstanceCropAsSquare("上传头像");
                fragment.show(getSupportFragmentManager().beginTransaction(), "picker");
                break;
            case R.id.rela_nickname:
                Intent intent1 = new Intent(this, ModifyNicknameActivity.class);
                startActivityForResult(intent1, UPDATE_NICKNAME);
                break;
            case R.id.rela_sex:
                genderSelect();
                break;
            case R.id.rela_birthday:
                datePick();
                break;
            case R.id.rela_permanent_addr:
                Intent intent2 = new Intent(this, ModifyAddressActivity.class);
                startActivityForResult(intent2, UPDATE_ADDRESS);
                break;
        }
    }

    /**
     * Gender code picked in the dialog. It is set to the current code when the dialog opens,
     * changed by each radio tap and sent on confirm.
     */
    private String userSelectGender;

    /**
     * Opens a single-choice dialog whose item index equals the gender code, so index 1 maps to
     * "1". The stored code preselects its item. With no user, an empty code or an unknown code,
     * the dialog starts on item 0 and confirming sends "0". Confirm posts the code through
     * updateGender even when it did not change; cancel does nothing.
     */
    public void genderSelect() {
        final String[] sex = {"保密", "男", "女"};
        int beginWhich = 0;
        userSelectGender = "0";
        RegisterLoginInfo loginUser = LoginState.getLoginUser(this);
        if (loginUser != null && !TextUtils.isEmpty(loginUser.getGender())) {
            if (loginUser.getGender().equals("0")) {
                beginWhich = 0;
                userSelectGender = "0";
            } else if (loginUser.getGender().equals("1")) {
                beginWhich = 1;
                userSelectGender = "1";
            } else if (loginUser.getGender().equals("2")) {
                beginWhich = 2;
                userSelectGender = "2";
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalInfoActivity.this);
        builder.setTitle("性别");
        builder.setSingleChoiceItems(sex, beginWhich, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    userSelectGender = "0";
                } else if (which == 1) {
                    userSelectGender = "1";
                } else if (which == 2) {
                    userSelectGender = "2";
                }
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateGender(userSelectGender);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Opens a date picker seeded from the stored birthday, or from 1980-01-01 when there is none.
     * The stored value is split on "-" and used only when it has three parts, and each part is
     * used only if it is all digits, so "1990-05-07" seeds year 1990, month 4 and day 7. The month
     * is lowered by one because DatePickerDialog counts months from 0.
     */
    private void datePick() {

        int y = 1980, m = 0, d = 1;
        RegisterLoginInfo loginUser = LoginState.getLoginUser(this);
        if (loginUser != null && !TextUtils.isEmpty(loginUser.getBirthday())) {
            String[] bStr = loginUser.getBirthday().split("-");
            if (bStr.length == 3) {
                if (TextUtils.isDigitsOnly(bStr[0])) {
                    y = Integer.valueOf(bStr[0]);
                }

                if (TextUtils.isDigitsOnly(bStr[1])) {
                    m = Integer.valueOf(bStr[1]) - 1;
                }

                if (TextUtils.isDigitsOnly(bStr[2])) {
                    d = Integer.valueOf(bStr[2]);
                }


            }
        }
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    // Rebuilds the picked date as text such as "1990-5-7", with the month back to
                    // 1-based, and parses it; the unpadded fields still parse with this pattern.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

                    Date date = sdf.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    Calendar selectDate = Calendar.getInstance();
                    selectDate.setTime(date);


                    Calendar today = Calendar.getInstance();  //当天
                    today.setTime(new Date());

                    Calendar todayBefore120 = Calendar.getInstance();  //120年前
                    todayBefore120.setTime(new Date());
                    todayBefore120.add(Calendar.YEAR, -120);

                    // Accepts only dates strictly later than the same moment 120 years ago and
                    // strictly earlier than now. Anything else shows a toast and sends nothing.
                    if (selectDate.after(todayBefore120) && selectDate.before(today)) {
                        updateBirthday(year, monthOfYear + 1, dayOfMonth);
                    } else {
                        Toast.makeText(PersonalInfoActivity.this, "年龄不符合要求", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (ParseException e) {
                    // A parse failure is only logged, and no update is sent.
                    e.printStackTrace();
                }


            }
        }, y, m, d);

        datePicker.show();
    }

    /**
     * Formats the date with a two-digit month and day, so (1990, 5, 7) becomes "1990-05-07", the
     * dash form that datePick splits apart again. The date is sent in the JSON body to the update
     * endpoint, and only on success is it saved to LoginState and redrawn.
     */
    private void updateBirthday(int year, int month, int day) {

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.applyPattern("00");
        final String birthday = year + "-" + df.format(month) + "-" + df.format(day);
        Log.i("birthday", birthday);
        String birthdayJson = GetJsonParam.getJsonUpdateBirthday(birthday);
        MyHttpRequest request = new MyHttpRequest<>(this);
        request.setMap(MyParamsSet.updateParams(birthdayJson, this));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_update), Void.class, new MyCallBack<Void>() {
            @Override
            public void onSuccess(Void data, String message) {

                LoginState.updateBirthday(PersonalInfoActivity.this, birthday);
                showData();
            }
        });
    }

    /**
     * Follows the same request path as updateBirthday, with the gender code as the payload; the
     * local copy changes only after the server reports success.
     */
    private void updateGender(final String gender) {
        String genderJson = GetJsonParam.getJsonUpdateGender(gender);
        MyHttpRequest request = new MyHttpRequest<>(this);
        request.setMap(MyParamsSet.updateParams(genderJson, this));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_update), Void.class, new MyCallBack<Void>() {
            @Override
            public void onSuccess(Void data, String message) {

                LoginState.updateGender(PersonalInfoActivity.this, gender);
                showData();
            }
        });
    }

    @Override
    public void pickFinish(String path) {

        DT.debug("pickFinish path:" + path);
        if (!TextUtils.isEmpty(path)) {
            compressImg(path);
        }
    }

    /**
     * Shows the shared progress dialog, then compresses the image. On success the compressed path
     * goes to uploadImage with the dialog still open; on error the dialog is dismissed.
     */
    private void compressImg(String filePath) {
        progressDialog = new ProgressDialog(PersonalInfoActivity.this);
        progressDialog.setMessage("正在压缩图片...");
        progressDialog.show();
        ImageCompressor.compressAvatar(this, filePath, new ImageCompressor.OnCompressListener() {
            @Override
            public void onSucceed(String filePath) {
                //开始上传图片
                uploadImage(filePath);
            }

            @Override
            public void onError() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * filePath：压缩后的图片
     * 上传头像
     */
    private void uploadImage(String filePath) {
        // Reuses the dialog that compressImg left open.
        if (progressDialog != null) {
            progressDialog.setMessage("正在上传...");
        }
        // The upload callbacks only post messages; the handler does the view work on the Looper of
        // the thread that builds it here.
        final MyHandler myHandler = new MyHandler(this);
        FileUploadUtils.uploadHead(PersonalInfoActivity.this, filePath, new FileUploadUtils.FileUploadListener() {
            @Override
            public void onSuccess(String imaUrl) {
                // Code 1 carries the uploaded image URL in obj.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = imaUrl;
                myHandler.sendMessage(msg);
            }

            @Override
            public void onFailure() {
                // Code 2 signals that the upload failed.
                myHandler.sendEmptyMessage(2);
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                // Code 3 carries the percent in arg1. The zero check prevents division by zero,
                // and multiplying before dividing keeps precision: 512 of 2048 bytes gives 51200 /
                // 2048 = 25.
                if (totalSize > 0) {
                    Message msg = myHandler.obtainMessage(3);
                    msg.arg1 = (int) (currentSize * 100 / totalSize);
                    myHandler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * Static, so it holds no implicit reference to the activity; the weak reference is resolved on
     * each message. Codes: 1 is success with a URL, 2 is failure, 3 is progress percent.
     */
    static class MyHandler extends Handler {
        WeakReference<PersonalInfoActivity> mCtx;

        MyHandler(PersonalInfoActivity context) {
            this.mCtx = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // On success the dialog closes and the toast shows even when the URL is empty; only a
            // non-empty URL is saved to LoginState and redrawn.
            if (msg.what == 1) {
                if (mCtx.get().progressDialog != null) {
                    mCtx.get().progressDialog.dismiss();
                }
                Toast.makeText(mCtx.get(), "上传成功", Toast.LENGTH_SHORT).show();

                String imgUrl = (String) msg.obj;

                if (!TextUtils.isEmpty(imgUrl)) {
                    mCtx.get().DT.debug("imgUrl:" + imgUrl);
                    LoginState.updateHeadUrl(mCtx.get(), imgUrl);
                    mCtx.get().showData();
                }

            } else if (msg.what == 2) {
                Toast.makeText(mCtx.get(), "上传失败", Toast.LENGTH_SHORT).show();
                if (mCtx.get().progressDialog != null) {
                    mCtx.get().progressDialog.dismiss();
                }
            } else if (msg.what == 3) {
                if (mCtx.get().progressDialog != null) {
                    mCtx.get().progressDialog.setMessage("正在上传 " + msg.arg1 + "%");
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            Log.e("", "ActivityResult resultCode error");
            return;
        }
        if (requestCode == UPDATE_NICKNAME) {
            String nickname = data.getExtras().getString("nickname");
            tv_nickname.setText(nickname);

        } else if (requestCode == UPDATE_ADDRESS) {
            String address = data.getExtras().getString("address");
            tv_address.setText(address);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
