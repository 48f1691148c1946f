/*
 * Lists the series of one car brand and hands a tapped series to the model picker. The brand comes
 * from the fragment arguments, and its series are fetched shortly after the view is created.
 * Tapping a row starts CarModelsActivity for a result. When a model comes back, the series name
 * and model are joined and passed to the hosting context, which has to implement OnSelectListener.
 */
package com.lannovio.parkplus.activity.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.CarSeriesListAdapter;
import com.lannovio.parkplus.app.BaseFragment;
import com.lannovio.parkplus.beans.CarBrand;
import com.lannovio.parkplus.beans.CarSeries;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.utils.DebugTool;

public class CarSeriesFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Receives the joined "series model" string built in onActivityResult.
     */
    public interface OnSelectListener {
        void selectCar(String data);
    }

    DebugTool DT = DebugTool.getLogger(CarSeriesFragment.class);

    /**
     * Identifies the result from CarModelsActivity. That activity is started from this fragment,
     * so the result comes back to this fragment's onActivityResult.
     */
    public static final int REQUEST_CODE = 1379;

    public static final String PARAMS_BRAND = "brand";
    private CarBrand brand;
    private ListView mListview;
    OnSelectListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the attaching context, and any other host fails at attach time. onDetach
        // nulls it, so a result arriving while detached is not passed on.
        if (context instanceof OnSelectListener) {
            mListener = (OnSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + "must implement OnSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Keeps the brand in the arguments bundle so it is available again after the fragment is
     * recreated.
     */
    public static CarSeriesFragment newInstance(CarBrand brand) {
        CarSeriesFragment fragment = new CarSeriesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAMS_BRAND, brand);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_car_series, container, false);
        if(getArguments() != null) {
            brand = (CarBrand)getArguments().getSerializable(PARAMS_BRAND);
        }
        // Restores the tapped series so onActivityResult can still build the name if this fragment
        // was recreated while the picker was open.
        if(savedInstanceState != null) {
            series = (CarSeries)savedInstanceState.getSerializable(CarModelsActivity.PARAMS_SERIES);
        }

        mListview = (ListView) view.findViewById(R.id.car_series_listview);
        mListview.setOnItemClickListener(this);

        // The series fetch starts 500 ms after the view is created.
        mListview.postDelayed(new Runnable() {
            @Override
            public void run() {
                process();
            }
        }, 500);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CarModelsActivity.PARAMS_SERIES, series);
    }

    protected void process() {
        // Without a brand nothing is fetched, and the list stays empty.
        if (brand != null) {

            DT.debug("process get Series");
            CarManager.getCarSeriesList(getActivity(), String.valueOf(brand.getId()), new CarManager.OnCarSeriesListener() {
                @Override
                public void onFinish(CarSeries[] list) {
                    DT.debug("process get Series onFinish");
                    showData(list);

                }
            });
        }
    }

    private void showData(CarSeries[] list) {
        // A null or empty result leaves the list's current adapter in place.
        if (list != null && list.length > 0) {
            CarSeriesListAdapter adapter = new CarSeriesListAdapter(getActivity(), list);
            mListview.setAdapter(adapter);
        }
    }

    /**
     * The last tapped series, kept (also in the saved state) so its name can prefix the model
     * returned from the picker.
     */
    private CarSeries series;



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("claw", "onItemClick position: " + position);

        // The adapter's row object is the series. It is stored before launching so the result
        // handler can read its name.
        series = (CarSeries)parent.getAdapter().getItem(position);
        if(series != null) {
            Log.d("claw", series.getName());
            Intent intent = new Intent();
            intent.putExtra(CarModelsActivity.PARAMS_SERIES, series);
            intent.setClass(getActivity(), CarModelsActivity.class);

            startActivityForResult(intent, REQUEST_CODE);
        } else {
            Log.d("claw", "error");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String model = data.getStringExtra("data");
                DT.debug("model:" + model);

                // For example, series name "S1" and model "M2" give "S1 M2".
                String modelName = series.getName() + " " + model;
                if(mListener != null) {
                    mListener.selectCar(modelName);
                }
            }
        }
    }
}
