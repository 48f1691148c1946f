/*
 * Form screen that either adds a new car or edits one passed in the launching Intent, then posts
 * it to the server. process() reads the edit flag and the CarInfo extra and fills the widgets.
 * onClick opens the brand, city and province pickers and the driving-license dialog; their choices
 * come back through onActivityResult and selectProvince. The save menu item runs saveClick, which
 * validates the form, copies the fields into mEditCar, rejects a duplicate plate when adding, and
 * calls save() to send mEditCar as JSON. On success the car list is refreshed before the activity
 * finishes, and progressDialog is closed on each outcome.
 */
package com.lannovio.parkplus.activity.car;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.CityActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.CarInfo;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.Utils;
import com.google.gson.Gson;

/**
 * 本类用于添加/编辑车辆信息的页面
 *
 */

public class AddCarActivity extends BaseActivity
							implements View.OnClickListener,
										ProvincesDialogFragment.OnProvinceListener
							{
	/**
	 * Intent extra keys read in process(): ARG_CAR holds a serialized CarInfo and ARG_EDIT a
	 * boolean that selects edit mode.
	 */
	public final static String ARG_CAR="car";
	public final static String ARG_EDIT="edit";
	
	DebugTool DT =DebugTool.getLogger(AddCarActivity.class);
	private ImageView mOptionIv;
	private LinearLayout mOptionLyt;
	private EditText car_et_km;
	private ImageView mInfoView;
	private ImageView mInfoView2;
	private RadioButton mSmallRb;
	private RadioButton mBigRb;
	private EditText mPlateEt;
	private TextView mProvinceBtn;//车牌省份
	private TextView mCityView;//车辆归属地
	private TextView mModelView;//车辆型号
	private EditText mVinEt;//车架号
	private EditText mEngineEt;//发动机编号
	private EditText mRemarkEt;//备注
	/**
	 * True only when launched with ARG_EDIT; when true, saveClick skips the duplicate-plate check.
	 */
	private boolean isEdit=false;
	/**
	 * The car being edited, or a new CarInfo created in saveClick when null; save() serializes
	 * this object, so every field must be set on it before save() runs.
	 */
	private CarInfo mEditCar;
	/**
	 * Request codes that onActivityResult uses to tell the city and model picker results apart.
	 */
	public static final int REQUEST_CODE_CITY=1234;
	public static final int REQUEST_CODE_MODEL=4567;
	/**
	 * Shared between save() and the request callbacks so whichever path ends the request can
	 * dismiss it.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_add_car);
	}

	@Override
	protected void initPageView() {
		mInfoView=(ImageView) findViewById(R.id.car_iv_info);
		mInfoView.setOnClickListener(this);	
		mInfoView2=(ImageView) findViewById(R.id.car_iv_info2);
		mInfoView2.setOnClickListener(this);	
		mSmallRb=(RadioButton) findViewById(R.id.car_rb_small);
		mBigRb=(RadioButton) findViewById(R.id.car_rb_big);
		mProvinceBtn=(TextView) findViewById(R.id.car_btn_province);
		mProvinceBtn.setOnClickListener(this);
		mPlateEt=(EditText) findViewById(R.id.car_et_plate);
		mCityView =(TextView) findViewById(R.id.car_tv_city);
		mCityView .setOnClickListener(this);
		mVinEt=(EditText) findViewById(R.id.car_et_vin);
		mEngineEt=(EditText) findViewById(R.id.car_et_engine_no);
		mModelView =(TextView) findViewById(R.id.car_tv_model);
		mModelView .setOnClickListener(this);
		mRemarkEt=(EditText) findViewById(R.id.car_et_remark);
		car_et_km=(EditText)findViewById(R.id.car_et_km);
		mOptionIv=(ImageView) findViewById(R.id.car_iv_option);
		mOptionIv.setOnClickListener(this);
		mOptionLyt=(LinearLayout) findViewById(R.id.car_lyt_option);
		// The optional section starts collapsed; mOptionIv toggles it in onClick.
		mOptionLyt.setVisibility(View.GONE);
	}

	@Override
	protected void process(Bundle savedInstanceState) {
			// A missing Intent or extra means add mode.
			isEdit=(getIntent()==null?false:getIntent().getBooleanExtra(ARG_EDIT, false));
			DT.debug("isEdit:"+isEdit);
			
			
			if(isEdit){
				mEditCar=getIntent()==null?null:(CarInfo) getIntent().getSerializableExtra(ARG_CAR);
				DT.debug("mEditCar:"+mEditCar.getPlate_no());
			}
			if(isEdit&&mEditCar!=null){
				
				DT.debug("edit car info");
				
				// Only the exact value "big" checks the large-vehicle button; null or any other
				// value selects small.
				if(mEditCar.getVehicle_type()!=null&&mEditCar.getVehicle_type().equals("big")){
					
					mBigRb.setChecked(true);
				}else{
					mSmallRb.setChecked(true);
				}
				
				// The stored plate is split into a first character for the province button and the
				// rest for the edit text, e.g. "京A12345" gives "京" and "A12345"; the length check
				// keeps the remainder non-empty.
				if(!TextUtils.isEmpty(mEditCar.getPlate_no())&&mEditCar.getPlate_no().length()>1){
					String pro=mEditCar.getPlate_no().substring(0,1);
					DT.debug("edit car info province："+pro);
					mProvinceBtn.setText(pro);
					String plate=mEditCar.getPlate_no().substring(1);
					DT.debug("edit car info plate："+plate);
					if(plate!=null){
						mPlateEt.setText(plate);
					}
				}
				
				// Review results "1" and "3" lock the vehicle type and plate fields, while
				// mileage, model, remark, city, VIN and engine number stay editable.
				if(mEditCar.getReview_result().equals("1")||mEditCar.getReview_result().equals("3")){
					mSmallRb.setEnabled(false);
					mBigRb.setEnabled(false);
					mProvinceBtn.setEnabled(false);
					mPlateEt.setEnabled(false);
				}

				if (!TextUtils.isEmpty(mEditCar.getMileage())) {
					car_et_km.setText(mEditCar.getMileage());
				}
				if(mEditCar.getModel()!=null){
					mModelView.setText(mEditCar.getModel());
				}
				
				if(!TextUtils.isEmpty(mEditCar.getRemark())){
					mRemarkEt.setText(mEditCar.getRemark());
				}
				// City, VIN and engine number are copied without an empty check, unlike the fields
				// above.
				mCityView.setText(mEditCar.getCity());
				mVinEt.setText(mEditCar.getVin());
				mEngineEt.setText(mEditCar.getEngine_no());

			}

	}

	@Override
	public void onClick(View v) {
		// Both info icons open the same driving-license dialog.
		if(v==mInfoView||v==mInfoView2){
			DrivingLicenseFragment licenseDialog=new DrivingLicenseFragment();
			licenseDialog.show(getSupportFragmentManager().beginTransaction(), "license");
			
		}else if(v==mModelView){
			Intent intent=new Intent();
			intent.setClass(this, CarBrandsActivity.class);
			startActivityForResult(intent, REQUEST_CODE_MODEL);
		}else if(v==mCityView){
			Intent intent=new Intent();
			intent.setClass(this, CityActivity.class);
			startActivityForResult(intent,REQUEST_CODE_CITY);
			
		}else if(v==mProvinceBtn){
			// The current province text is passed to the dialog, which reports the choice back
			// through selectProvince.
			ProvincesDialogFragment provinceDialog=ProvincesDialogFragment.newInstance(mProvinceBtn.getText().toString());
			provinceDialog.show(getSupportFragmentManager().beginTransaction(), "province");
		}else if(v==mOptionIv){
			if(mOptionLyt.getVisibility()==View.GONE){
				// Expanding slides the section down from 30% of its own height above its position
				// over 200 ms while it fades in over 500 ms; AnimationSet(true) makes both share
				// one interpolator.
				TranslateAnimation mShowAction = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, -0.3f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				mShowAction.setDuration(200);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f) ;
				alphaAnimation.setDuration(500) ;
				AnimationSet set=new AnimationSet(true);
				set.addAnimation(mShowAction);
				set.addAnimation(alphaAnimation);
				mOptionLyt.startAnimation(set);
				mOptionLyt.setVisibility(View.VISIBLE);
				mOptionIv.setImageResource(R.mipmap.ic_arrow_up);
			}else{
				// Collapsing fades from 0.9 to 0 over 300 ms; the view is set to GONE right after
				// the animation starts.
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.9f, 0.0f) ;
				alphaAnimation.setDuration(300) ;
				AnimationSet set1=new AnimationSet(true);
				set1.addAnimation(alphaAnimation);
				mOptionLyt.startAnimation(set1);
				mOptionLyt.setVisibility(View.GONE);
				mOptionIv.setImageResource(R.mipmap.ic_arrow_down);
			}
			
		}

	}

	@Override
	public void selectProvince(String province) {
		// An empty selection is ignored, keeping the previous province.
		if(!TextUtils.isEmpty(province)){
			mProvinceBtn.setText(province);
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data为下级activity的返回数据
		if (requestCode == REQUEST_CODE_MODEL && resultCode == RESULT_OK && data != null) {
			String dataStr= data.getStringExtra("data");
			DT.debug("data:"+dataStr);
			if(!TextUtils.isEmpty(dataStr)){
				mModelView.setText(dataStr);
			}
			
		}else if(requestCode==REQUEST_CODE_CITY&& resultCode == RESULT_OK && data != null){
			String dataStr= data.getStringExtra("data");
			DT.debug("data:"+dataStr);
			if(!TextUtils.isEmpty(dataStr)){
				mCityView.setText(dataStr);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Saving is started here, and the item is still passed on to super, whose result is
		// returned.
		case R.id.menu_save:
			saveClick();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 保存车辆信息
	 */
	private void saveClick(){
		// Checks run in order: vehicle type chosen, plate not empty, first character accepted by
		// Utils.isAZ, at least 6 characters. plateNo excludes the province, so "A1234" (5
		// characters) is reported as incomplete.
		if(!mSmallRb.isChecked()&&!mBigRb.isChecked()){
			Toast.makeText(AddCarActivity.this, "请选择车辆类型",Toast.LENGTH_SHORT).show();
		}else{
			String plateNo=mPlateEt.getText().toString();
			DT.debug("plateNo:"+plateNo);
			if(TextUtils.isEmpty(plateNo)){
				Toast.makeText(AddCarActivity.this, "请输入车牌号",Toast.LENGTH_SHORT).show();
			}else if(plateNo.length()>0&&!(Utils.isAZ(String.valueOf(plateNo.charAt(0))))){
				Toast.makeText(AddCarActivity.this, "车牌号格式错误",Toast.LENGTH_SHORT).show();
			}else if(plateNo.length()>0&&plateNo.length()<6){
				Toast.makeText(AddCarActivity.this, "请输入完整的车牌号",Toast.LENGTH_SHORT).show();
			}else{
				if(mEditCar==null){
					mEditCar=new CarInfo();
				}
				// Plate color follows the vehicle type (small is blue, big is yellow). It is
				// stored on the car and reused below for the duplicate comparison.
				String plateColor="";
				if(mSmallRb.isChecked()){
					plateColor="蓝";
					mEditCar.setVehicle_type("small");
					mEditCar.setPlate_color(plateColor);
				}else if(mBigRb.isChecked()){
					plateColor="黄";
					mEditCar.setVehicle_type("big");
					mEditCar.setPlate_color(plateColor);
				}
				
				// The full plate is the province text plus the upper-cased entry, e.g. "京" and
				// "a12345" give "京A12345".
				String plate = mProvinceBtn.getText()+ plateNo.toUpperCase();
				mEditCar.setPlate_no(plate);

				String mileage=car_et_km.getText().toString();
				mEditCar.setMileage(mileage);
				
				String remark=mRemarkEt.getText().toString();
				mEditCar.setRemark(remark);
				
				String model=mModelView.getText().toString();
				mEditCar.setModel(model);

				mEditCar.setCity(mCityView.getText().toString());
				mEditCar.setVin(mVinEt.getText().toString());
				mEditCar.setEngine_no(mEngineEt.getText().toString());
				

				// Only in add mode: the cached list from CarManager counts as a duplicate when
				// both the full plate and the plate color match. Returning here leaves the form
				// open without any request.
				if(!isEdit){
					CarInfo[] cars=CarManager.getMyCarList(this);
					if(cars!=null&&cars.length>0){
						for(CarInfo car:cars){
							if(car!=null&&car.getPlate_no()!=null){
								if(car.getPlate_no().equals(plate)&&car.getPlate_color()!=null&&car.getPlate_color().equals(plateColor)){
									CustomToast.showToast(this,"请勿重复添加车辆");
									return;
								}
							}

						}
					}
				}
				
				
				save();
				
				
			}
		}
		
		
		
		
	}
	/**
	 * 保存
	 */
	private void save(){
		// The dialog cannot be dismissed by touching outside it, so it stays up until a callback
		// closes it.
		closeKeyBoard();
		 progressDialog= new ProgressDialog(this);
		progressDialog.setMessage("正在保存");
		progressDialog.show();
		progressDialog.setCanceledOnTouchOutside(false);
		// Add and edit use the same endpoint, Constans.serverUrl plus the api_car_update string.
		// The whole mEditCar goes as one JSON string through MyParamsSet.updateCar.
		String url = Constans.serverUrl
				+ getResources().getString(
						R.string.api_car_update);
		MyHttpRequest<Void> request = new MyHttpRequest<Void>(
				this);
		Gson gson=new Gson();
		String json=gson.toJson(mEditCar);
		DT.debug("json:"+json);
		request.setMap(MyParamsSet.updateCar(this,json));
		request.sendPostRequest(url, Void.class,
				new MyCallBack<Void>() {
					@Override
					public void onSuccess(Void data,
										  String message) {
						DT.debug("add OR update  onSuccess:"
								+ message);
						// The progress dialog stays open until onSaveSuccess finishes reloading
						// the car list.
						onSaveSuccess();


					}

					@Override
					public void onFinish() {
						// Only logs; dialog dismissal is handled separately in the success, error
						// and failure paths.
						super.onFinish();
						DT.debug("addcar onFinish " );
					}

					@Override
					public void onError(String code,
										String message) {
						super.onError(code, message);
						DT.debug("addcar onError: " + code
								+ "   " + message);
						// onError and onFailed each close the dialog themselves and leave the
						// activity open with the entered data.
						ErrorCode.addCarError(AddCarActivity.this, code);
						if(progressDialog!=null){
							progressDialog.dismiss();
						}

					}

					@Override
					public void onFailed(String code,
										 String message) {
						super.onFailed(code, message);

						DT.debug("addcar onFailed: " + code + "   "
								+ message);
						Toast.makeText(AddCarActivity.this, "提交失败",Toast.LENGTH_SHORT).show();
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
					}

				});
	}
	/**
	 * 保存完成跳转
	 */
	private void onSaveSuccess(){
		// finish() waits for the reloaded car list; the returned array itself is not used.
		CarManager.getMyCarList(this,new CarManager.OnCarListsListener() {
			
			@Override
			public void onFinish( CarInfo[] mCarInfos) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				
				finish();
			}

		});
	}

	 @Override
	 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	 	switch (requestCode) {
	 		// Request code 0 calls the customer telephone number from resources through
	 		// Utils.callPhone; other codes do nothing, and grantResults is not read.
	 		case 0: {
				 Utils.callPhone(this,getString(R.string.customer_telephone_num));
	 		}
			}
	 }

}
