/*
 * A three-step car model picker for one series. It shows the series logo and name, fetches that
 * series' models once, and uses a single container to show an emission list, then a
 * production-year list, then a model list, each built from the cached models. Each list fragment
 * reports a choice through selectCar, which stores it and builds the next list filtered by the
 * earlier choices. Back presses pop the fragment back stack and clear the choice belonging to the
 * screen that reappears. The chosen model name is returned to the caller under the "data" extra.
 */
package com.lannovio.parkplus.activity.car;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.CarModel;
import com.lannovio.parkplus.beans.CarSeries;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CarModelsActivity extends BaseActivity implements CarModelFragment.OnSelectListener {

    DebugTool DT = DebugTool.getLogger(CarModelsActivity.class);

    /**
     * Appended as the last entry of every list. As an emission or year choice it matches every
     * model that has that field, and as a model choice it is returned as is.
     */
    public static final String OTHER = "其他";
    public static final String PARAMS_SERIES = "series";
    private CarSeries series;

    private SimpleDraweeView mLogoView;
    private TextView mSeriesNameView;
    private TextView mResultView;
    private TextView mResultViewRed;

    /**
     * Choices made so far. emission and year drive the filters in showYearData and showModelData,
     * and onBackPressed clears them as screens are popped.
     */
    private String emission;
    private String year;
    private String model;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_carmodels);
        // The series arrives as a Serializable extra and is null when absent, in which case
        // process shows nothing and fetches no models.
        series = getIntent() == null ? null : (CarSeries) getIntent().getSerializableExtra(PARAMS_SERIES);
        if( series != null) {
            DT.debug("series:" + series.getName());
        }
    }

    @Override
    protected void initPageView() {
        mLogoView = (SimpleDraweeView)findViewById(R.id.car_iv_logo);
        mSeriesNameView = (TextView)findViewById(R.id.car_tv_name);
        mResultViewRed = (TextView) findViewById(R.id.car_model_tv_result_red);
        mResultView = (TextView)findViewById(R.id.car_model_tv_result);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        if( series != null) {
            if(!TextUtils.isEmpty(series.getImgUrl())) {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(series.getImgUrl())).setAutoPlayAnimations(true).build();
                mLogoView.setController(controller);
            }

            if(!TextUtils.isEmpty(series.getName())) {
                mSeriesNameView.setText(series.getName());
            }

            DT.debug("process get model");
            // Models are fetched by series id. The year and model lists later filter this cached
            // array instead of fetching again.
            CarManager.getCarModelsList(CarModelsActivity.this, String.valueOf(series.getId()), new CarManager.OnCarModelListener() {
                @Override
                public void onFinish(CarModel[] list) {
                    DT.debug("process get Series onFinish");
                    if( list !=null ) {
                        for(CarModel car:list) {
                            DT.debug("car:"+car.getName());
                        }
                    }
                    // Stored even when null, so a failed or empty fetch still produces an emission
                    // list holding only OTHER.
                    carModels = list;
                    showEmissionData();
                }
            });


        }
    }

    /**
     * Builds the first list from the distinct emissions, each cut right after its first "L", so
     * "1.6L Turbo" and "1.6L" both become "1.6L". Values without an L stay whole. The HashSet
     * removes duplicates but gives no fixed order, and OTHER is added last.
     */
    private void showEmissionData() {
        HashSet<String> paiLiangs = new HashSet<>();
        if(carModels != null && carModels.length > 0) {
            for (CarModel model : carModels) {
                if(model != null && model.getEmission() != null) {
                    String pai = model.getEmission();
                    if(pai.contains("L")) {
                        pai = model.getEmission().substring(0, model.getEmission().indexOf("L") + 1);
                    }
                    if(!paiLiangs.contains(pai)) {
                        paiLiangs.add(pai);
                    }
                }
            }

            ArrayList<String> data = new ArrayList<>(paiLiangs);
            data.add(OTHER);
            CarModelFragment fragment = CarModelFragment.newInstance(CarModelFragment.TYPE_EMISSION, data);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.car_model_container, fragment);
            // This fragment is added without a back stack entry, so it remains the base screen.
            // commitAllowingStateLoss lets the commit run even if the fetch returns after state
            // was saved, though the change is then not restored.
            ft.commitAllowingStateLoss();

        } else {
            // With no models, the list holds only OTHER.
            ArrayList<String> data = new ArrayList<>(paiLiangs);
            data.add(OTHER);
            CarModelFragment fragment = CarModelFragment.newInstance(CarModelFragment.TYPE_EMISSION, data);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.car_model_container, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Models fetched for the series. Null until the fetch returns, and replaced by each callback.
     */
    private CarModel[] carModels;

    /**
     * Collects the distinct production years of models whose emission contains the chosen emission
     * text, so a choice of "1.6L" also matches "1.6L Turbo". Choosing OTHER accepts every model
     * that has a year.
     */
    private void showYearData() {
        HashSet<String> years = new HashSet<>();
        if(carModels != null && carModels.length > 0) {

            for (CarModel model : carModels) {
                if(model != null && model.getProduct_year() != null) {
                    if(emission.equals(OTHER)) {
                        if(!years.contains(model.getProduct_year())) {
                            years.add(model.getProduct_year());
                        }
                    } else if(model.getEmission() != null && model.getEmission().contains(emission)) {
                        if(!years.contains(model.getProduct_year())) {
                            years.add(model.getProduct_year());
                        }
                    }
                }
            }

            ArrayList<String> data = new ArrayList<>(years);
            data.add(OTHER);
            CarModelFragment fragment = CarModelFragment.newInstance(CarModelFragment.TYPE_YEAR, data);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // replace plus addToBackStack makes this the first back stack entry, so a back press
            // returns to the emission list with the count at 0.
            ft.replace(R.id.car_model_container, fragment);
            ft.addToBackStack("year");
            ft.commitAllowingStateLoss();

        } else {
            ArrayList<String> data = new ArrayList<>(years);
            data.add(OTHER);
            CarModelFragment fragment = CarModelFragment.newInstance(CarModelFragment.TYPE_YEAR, data);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.car_model_container, fragment);
            ft.addToBackStack("year");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Runs two independent filters over the cache: one by emission and one by year. Each uses
     * containment, or accepts everything when OTHER was chosen. Models missing an emission or a
     * year drop out of that filter's list.
     */
    private void showModelData() {
        if(carModels != null && carModels.length > 0) {
            List<CarModel> emissionData = new ArrayList<>();
            for (CarModel model : carModels) {
                if(model!= null && model.getEmission() != null) {
                    if(emission.equals(OTHER)) {
                        emissionData.add(model);
                    } else if(model.getEmission().contains(emission)){
                        emissionData.add(model);
                    }
                }
            }

            List<CarModel> yearData = new ArrayList<>();
            for (CarModel model : carModels) {
                if (model != null && model.getProduct_year() != null) {
                    if (year.equals(OTHER)) {
                        yearData.add(model);
                    } else if (model.getProduct_year().contains(year)) {
                        yearData.add(model);
                    }
                }
            }


            // Intersection of the two filters, in emission-list order. A model that passed both
            // filters sits in both lists, so retainAll keeps it.
            List<CarModel> result = new ArrayList<>();
            result.addAll(emissionData);
            result.retainAll(yearData);

            ArrayList<String> data = new ArrayList<>();
            if(result.size() > 0) {
                for (CarModel model : result) {
                   data.add(model.getName());
                }
            }
            data.add(OTHER);
            CarModelFragment fragment = CarModelFragment.newInstance(CarModelFragment.TYPE_MODEL, data);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.car_model_container, fragment);
            // Second back stack entry. A back press from here pops to the year list, leaving the
            // count at 1.
            ft.addToBackStack("model");
            ft.commitAllowingStateLoss();

        } else {
            ArrayList<String> data = new ArrayList<>();
            data.add(OTHER);
            CarModelFragment fragment = CarModelFragment.newInstance(CarModelFragment.TYPE_MODEL, data);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.car_model_container, fragment);
            ft.addToBackStack("model");
            ft.commitAllowingStateLoss();
        }
    }


    /**
     * Callback from the list fragment, keyed by the list's type. Emission and year choices update
     * the prompt and push the next list, while a model choice ends the activity.
     */
    @Override
    public void selectCar( int type, String data ) {
        if (type == CarModelFragment.TYPE_EMISSION) {
            emission = data;
            // The red text shows the path chosen so far, such as "1.6L/", and the plain text
            // prompts for the next level.
            showTitle(emission + "/", "请选择生产年份");

            showYearData();
        } else if (type == CarModelFragment.TYPE_YEAR) {
            year = data;

            showTitle(emission + "/" + year + "年产/", "请选择车型");
            showModelData();

        } else if (type == CarModelFragment.TYPE_MODEL) {
            model = data;
            mResultView.setText(model);

            Intent intent = new Intent();
            // The model name goes back under the "data" key, which the series screen reads in
            // onActivityResult.
            intent.putExtra("data", model);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Leaves a view unchanged when its text is null or empty, which is why the reset to the
     * emission level clears the red text directly.
     */
    private void showTitle(String red, String white) {

        if(!TextUtils.isEmpty(red)) {
            mResultViewRed.setText(red);
        }
        if(!TextUtils.isEmpty(white)) {
            mResultView.setText(white);
        }
    }

    @Override
    public void onBackPressed() {
        // With no entries, the emission list is showing, so back leaves the activity.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            // popBackStackImmediate performs the pop now, so the count read next already reflects
            // it.
            getSupportFragmentManager().popBackStackImmediate();

            // Clears the later choice and restores the prompt that matches the count left after
            // the pop.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if(count == 2) {
                model = null;
                showTitle(emission + "/" + year + "年产/", "请选择车型");

            } else if(count == 1) {
                year = null;
                showTitle(emission + "/", "请选择生产年份");
            } else if(count == 0) {
                // Back at the emission list: the path text is cleared and the emission prompt is
                // restored.
                emission = null;
                mResultViewRed.setText("");
                mResultView.setText("请选择排量");
            }
        }
    }
}
