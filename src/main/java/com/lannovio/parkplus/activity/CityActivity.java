/*
 * Lets the user pick a place and returns its name to the caller. process asks CityManager for
 * provinces, and showProvincesData tags each one with a letter, sorts them and binds them to the
 * main list. Tapping an entry of type "province" loads its cities into the end-side drawer;
 * tapping any other entry or a city finishes with that name. The search field narrows the shown
 * list by name, and the letter bar scrolls the list to the first entry with the touched letter.
 * Touch and search both depend on sourceDateList and adapter, which stay null until the province
 * data arrives.
 */
package com.lannovio.parkplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.CitysAdapter;
import com.lannovio.parkplus.adapter.ProvincesAdapter;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.City;
import com.lannovio.parkplus.beans.Province;
import com.lannovio.parkplus.manager.CityManager;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 城市的省份和城市的选择  /市和区域的搜索搜索
 */
public class CityActivity extends BaseActivity {

    DebugTool DT = DebugTool.getLogger(CityActivity.class);

    private ListView mProvinceListview;
    private ListView mCityListView;
    private EditText mSearchView;
    private DrawerLayout drawer;
    private TextView mSelectProvinceView;

    private ImageView citybar;

    /**
     * 转换器
     */
    private PinyinComparator pinyinComparator;
    //用来保存数据的
    private List<Province> sourceDateList;
    private ProvincesAdapter adapter;

    /**
     * The bar image's height is split into 26 equal bands, one per entry of letters. The touch y
     * is read in view pixels, so the bands line up only when the image is shown at its bitmap
     * height.
     */
    private Bitmap azBitmap;//索引字母的图片
    private float azHeight;//索引图片的高度
    private float split;//每个字母的高度

    /**
     * Holds the position found by the last DOWN or MOVE, so that UP can scroll to it without
     * searching again.
     */
    private int index;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_provinces);
        pinyinComparator = new PinyinComparator();
        //获取索引图片的高度,并算出每个字母所占的高度
        azBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.city_bar);
        azHeight = azBitmap.getHeight();
        // Example: a 520 px bitmap gives split = 20, so a touch at y = 45 maps to band 2, which is
        // "C".
        split = azHeight / 26;
    }

    @Override
    protected void initPageView() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mProvinceListview = (ListView) findViewById(R.id.province_listview);
        mSelectProvinceView = (TextView) findViewById(R.id.city_tv_province);
        mCityListView = (ListView) findViewById(R.id.city_listview);
        citybar = (ImageView) findViewById(R.id.citybar);
        citybar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Until provinces have loaded, touches are still consumed but do nothing.
                if (sourceDateList != null && sourceDateList.size() > 0) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            float y = motionEvent.getY();
                            // The cast truncates toward zero, so y values just above the bar
                            // (between -split and 0) still map to band 0, "A". A y at or beyond
                            // azHeight gives 26 or more and is rejected below.
                            int number = (int) (y / split);
                            if ((number >= 0) && (number < letters.length)) {
                                String letter = letters[number];

                                Log.i("code", "---letter=" + letter);
                                // DOWN only records the position and does not scroll. Scrolling
                                // happens on MOVE or UP.
                                index = indexof(letter);

                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float y1 = motionEvent.getY();
                            int number1 = (int) (y1 / split);
                            if ((number1 >= 0) && (number1 < letters.length)) {
                                String letter1 = letters[number1];
                                index = indexof(letter1);

                                if (index != -1) {
                                    // index counts positions in the shown list. This check only
                                    // keeps it inside the list view's item count.
                                    if (index < mProvinceListview.getCount()) {
                                        mProvinceListview.setSelection(index);
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Repeating the selection on UP makes a plain tap with no movement
                            // scroll the list as well.
                            if (index != -1) {
                                if (index < mProvinceListview.getCount()) {
                                    mProvinceListview.setSelection(index);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Returning true for every event keeps MOVE and UP coming to this listener for the
                // whole gesture.
                return true;
            }
        });
        mSearchView = (EditText) findViewById(R.id.city_et_search);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String filter = editable.toString();
                DT.debug("filter:" + filter);
                // The list is filtered again after each edit, including when the field is cleared
                // back to empty.
                filterData(filter);
            }
        });
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        //去数据
        CityManager.getProvincesList(this, new CityManager.OnProvincesListener() {
            @Override
            public void onFinish(Province[] datas) {
                if (datas != null) {
                    // A null result from CityManager leaves the list empty and the letter bar
                    // inactive.
                    showProvincesData(datas);
                }
            }
        });

    }


    /**
     * Builds a new sourceDateList on each call, holding the same Province objects it was given.
     * Entries without an English name keep whatever letter they already had.
     */
    private void showProvincesData(Province[] provinces) {
        if (provinces != null && provinces.length > 0) {
            //1:转换数据成List
            sourceDateList = new ArrayList<>();
            for (int i = 0; i < provinces.length; i++) {
                //拿他的英文名来给list集合排序,和截取列表索引字母
                if (provinces[i].getEn() != null && provinces[i].getEn().length() > 0) {
                    // The letter is the first character of the English name with its case kept:
                    // "Beijing" gives "B", but "beijing" gives "b", which the uppercase letters
                    // bar can never match in indexof.
                    provinces[i].setLetter(String.valueOf(provinces[i].getEn().charAt(0)));
                }
                //添加到集合
                sourceDateList.add(provinces[i]);
            }
            //2:对集合排序
            Collections.sort(sourceDateList, pinyinComparator);
            //3:把数据传递给adapter
            adapter = new ProvincesAdapter(this, sourceDateList);
            mProvinceListview.setAdapter(adapter);
            mProvinceListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ProvincesAdapter adapter = (ProvincesAdapter) adapterView.getAdapter();
                    Province province = adapter.getItem(i);
                    if (province != null) {
                        // Only the type value "province" opens the city drawer. Any other type
                        // returns the name at once.
                        if (province.getProvince_type().equals("province")) {
                            //显示选中的省份
                            mSelectProvinceView.setText(province.getName());
                            //加载当前省份的城市列表
                            getCityData(province.getProvince_id());
                        } else {
                            onDataBack(province.getName());
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets each province's letter from the pinyin of its name and returns the same objects in a
     * new list. The name is converted to uppercase, toneless pinyin and the first character is
     * kept. For example, pinyin "BEIJING" gives "B". If the pinyin is empty, the name's own first
     * character is used instead. A format exception leaves sortString null.
     */
    private List<Province> filledData(Province[] date) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Start time for the debug log of how long the conversion took.
        long t = System.currentTimeMillis();
        List<Province> mSortList = new ArrayList<Province>();
        for (int i = 0; i < date.length; i++) {
            Province sortModel = date[i];
            // 汉字转换成拼音
            String sortString = null;

            if (date[i].getName() != null & date[i].getName().length() > 0) {
                try {
                    String pinyin = PinyinHelper.toHanyuPinyinString(date[i].getName(), format, "");
                    if (pinyin != null && pinyin.length() > 0) {
                        sortString = String.valueOf(pinyin.charAt(0));
                    } else {
                        sortString = String.valueOf(date[i].getName().charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                }
            }

            //如果首字母不满足a-z和A-Z之间的字符全部改成#(方便展示出来)

            if (sortString != null && sortString.matches("[a-zA-Z]")) {
                sortModel.setLetter(sortString.toUpperCase());
            } else {
                sortModel.setLetter("#");
            }
            // Names containing this text are forced to "C", whatever the pinyin step produced.
            if (sortModel.getName().contains("重庆")) {
                sortModel.setLetter("C");
            }
            DT.debug("filledData :" + sortModel.getName() + sortModel.getProvince_type());
            mSortList.add(sortModel);
        }
        DT.debug("filledData time:" + (System.currentTimeMillis() - t));
        return mSortList;
    }

    /**
     * An empty filter shows the whole sourceDateList. Any other filter keeps entries whose name
     * contains it as a case-sensitive substring. Results are sorted and pushed into the same
     * adapter, so indexof and the letter bar then work on the narrowed list.
     */
    private void filterData(String filterStr) {
        List<Province> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // This is the same list object, not a copy, so the sort below reorders sourceDateList
            // itself.
            filterDateList = sourceDateList;
        } else {
            filterDateList.clear();
            if (sourceDateList != null) {
                for (Province province : sourceDateList) {
                    if (province.getName() != null && province.getName().contains(filterStr)) {
                        DT.debug("match:" + province.getName());
                        filterDateList.add(province);
                    }
                }
            }
        }
        // The adapter is set only in showProvincesData, right after sourceDateList, so typing
        // before data arrives does nothing and the empty-filter branch never sorts a null list
        // here.
        if (adapter != null) {
            // 根据a-z进行排序
            Collections.sort(filterDateList, pinyinComparator);
            adapter.updateListView(filterDateList);

        }
    }

    private void getCityData(String provinceId) {
        // The province id from the tapped entry selects which cities CityManager returns.
        CityManager.getCitysList(this, provinceId, new CityManager.OnCitysListener() {
            @Override
            public void onFinish(City[] datas) {
                showCityData(datas);
            }
        });
    }

    private void showCityData(City[] cities) {
        if (cities != null) {
            // The drawer opens only when cities arrive. A null result leaves it closed and the
            // previous city list in place.
            drawer.openDrawer(Gravity.END);
            CitysAdapter adapter = new CitysAdapter(this, cities);
            mCityListView.setAdapter(adapter);
            mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    CitysAdapter adapter = (CitysAdapter) adapterView.getAdapter();
                    City city = adapter.getItem(i);
                    if (city != null) {
                        onDataBack(city.getName());
                    }
                }
            });
        }
    }

    /**
     * Hands the name back in the "data" extra with RESULT_OK and closes the screen, for callers
     * that started this activity for a result.
     */
    private void onDataBack(String data) {
        Intent intent = new Intent();

        intent.putExtra("data", data);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        DT.debug("onBackPressed");
        // Back closes an open city drawer first; only a second press leaves the screen.
        if (drawer != null && drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            finish();
        }
    }

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    public class PinyinComparator implements Comparator<Province> {

        /**
         * Orders entries by String.compareTo on their letters, so "#" (code 35) sorts before "A"
         * (65) and uppercase letters sort before lowercase ones. If either entry lacks a letter,
         * the result is 1 whichever argument it is.
         */
        @Override
        public int compare(Province p1, Province p2) {
            //这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
            if(p1 == null || p2 == null || p1.getLetter() == null || p1.getLetter().length() <= 0 || p2.getLetter() == null || p2.getLetter().length() <= 0){
                return 1;
            }
            return p1.getLetter().compareTo(p2.getLetter());
        }
    }

    /**
     * Must hold 26 entries to match the 26 bands that split is derived from.
     */
    final String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Returns the first position in the shown (possibly filtered) list whose letter equals the
     * given one exactly, or -1 when none does or no data is loaded.
     */
    public int indexof(String letter) {
        int index = -1;//-1表示没有找到
        List<Province> sortList = sourceDateList;
        if (sortList != null && sortList.size() > 0) {
            // sourceDateList only gates the search. Positions come from the adapter, so they match
            // what setSelection scrolls to in the same list view.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).getLetter().equals(letter)) {
                    DT.debug("find letter:"+letter+" -- "+adapter.getItem(i).getName()+" -- index:"+i);
                    index = i;
                    // The first match wins: with sorted letters A, A, B, C, looking up "B" returns
                    // 2.
                    return index;
                }
            }
        }
        return index;
    }


}
