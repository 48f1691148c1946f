/*
 * Lists string options for one step of choosing a car, tagged with one of the TYPE constants, and
 * reports a tap to the host activity. newInstance packs the type and list into arguments, and
 * onCreateView reads them and sets an adapter only when the list is non-empty. A tap stores the
 * value and calls selectCar(type, data) on the host, which onAttach requires to implement
 * OnSelectListener.
 */
package com.lannovio.parkplus.activity.car;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.CarModelListAdapter;
import com.lannovio.parkplus.app.BaseFragment;

import java.util.ArrayList;

public class CarModelFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final int TYPE_EMISSION = 1;
    public static final int TYPE_YEAR = 2;
    public static final int TYPE_MODEL = 3;

    private ListView mListview;

    /**
     * Returned unchanged with every selection; 0 if no arguments were set.
     */
    int type;
    private ArrayList<String> data;

    private CarModelListAdapter adapter;

    OnSelectListener mListener;

    /**
     * Last tapped value; onResume hands it back to the adapter when the fragment returns to the
     * screen.
     */
    private String selectData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that does not implement OnSelectListener throws.
        if (context instanceof OnSelectListener) {
            mListener = (OnSelectListener) context;
        } else {
            throw new RuntimeException(context.toString() + "must implement OnSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that a tap arriving after detach is logged as an error and not delivered.
        mListener = null;
    }

    public static CarModelFragment newInstance(int type, ArrayList<String> data) {
        CarModelFragment fm = new CarModelFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putStringArrayList("data", data);
        fm.setArguments(b);
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_car_models, container, false);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            data = getArguments().getStringArrayList("data");
        }

        mListview = (ListView) view.findViewById(R.id.car_model_listview);
        mListview.setOnItemClickListener(this);

        // A null or empty list leaves the ListView without an adapter.
        if (data != null && data.size() > 0) {
            adapter = new CarModelListAdapter(getActivity(), data);
            mListview.setAdapter(adapter);
            mListview.setOnItemClickListener(this);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null && selectData != null) {
            adapter.setSelectData(selectData);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped String from the list's own adapter.
        String data = (String) parent.getAdapter().getItem(position);
        if (data != null && mListener != null) {
            selectData = data;
            mListener.selectCar(type, data);
        } else {
            Log.d("onItemClick", "error");
        }
    }

    public interface OnSelectListener {
        /* 车型 选择回调 */
        void selectCar(int type, String data);
    }
}
