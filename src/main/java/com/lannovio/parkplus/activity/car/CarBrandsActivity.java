/*
 * Shows car brands sorted by the first letter of their pinyin, with a grid header of up to ten
 * brands ranked by a random "hot" score, a search box that filters by name, and an A–Z bar that
 * scrolls the list. Loading runs from process through CarManager.getCarBrandList into
 * showDataFirst, which calls filledData to set each brand's letter and hot value, builds the
 * header and then attaches the adapter. A tap on a brand opens CarSeriesFragment in the end
 * drawer, and its selectCar callback returns the brand name plus the chosen text in the "data"
 * extra. sourceDataList is shared by the filter, the letter lookup and the touch handler, and
 * stays null until brands arrive.
 */
package com.lannovio.parkplus.activity.car;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.CarBrandGridAdapter;
import com.lannovio.parkplus.adapter.CarBrandListAdapter;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.CarBrand;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.view.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CarBrandsActivity extends BaseActivity implements AdapterView.OnItemClickListener, CarSeriesFragment.OnSelectListener {

    private float split;// 每组中间点的距离
    /**
     * Pixel height of the decoded index-bar bitmap; split is derived from it.
     */
    private float azHeight;

    DebugTool DT = DebugTool.getLogger(CarBrandsActivity.class);
    private EditText mSearchView;

    private ListView mListview;
    private LinearLayout mContainerLyt;
    private MyGridView mHeaderGv;

    private ImageView citybar;
    private Bitmap azBitmap;
    /**
     * List position last found by the index bar; kept across touch events so ACTION_UP can reuse
     * what DOWN or the last MOVE stored, and -1 when the letter has no brand.
     */
    private int index;

    /**
     * Top-to-bottom order of the index bar bands; its 26 entries match the divisor used for split
     * and the bounds checks in onTouch.
     */
    final String[] letters = {"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Full brand list, sorted by letter once loaded; null until showDataFirst receives a non-empty
     * array.
     */
    private List<CarBrand> sourceDataList;
    private List<CarBrand> hotDataList;

    private CarBrandListAdapter adapter;
    private PinyinComparator pinyinComparator;

    private DrawerLayout drawer;

    /**
     * Brand last tapped; written in onSaveInstanceState and read back in process so selectCar can
     * still build its result after the activity is recreated.
     */
    private CarBrand selectBrand;

    /**
     * Set once the hot header is added; indexof then shifts every position by one.
     */
    private boolean isAddHeader = false;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_carbrands);

        pinyinComparator = new PinyinComparator();
        azBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.city_bar);
        azHeight = azBitmap.getHeight();
        // Each letter gets one 26th of the decoded index-bar bitmap height. For a 520 px bitmap,
        // split is 20, so a touch at y = 45 gives band 2, which is "C". The touch mapping
        // assumes the view shows the image at this height.
        split = azHeight / 26;

        initPageView();
    }

    @Override
    protected void initPageView() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mContainerLyt = (LinearLayout) findViewById(R.id.nav_view);

        mSearchView = (EditText) findViewById(R.id.car_et_search);
        // filterData runs on the whole new text after every edit of the search box.
        mSearchView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                filterData(s.toString());
            }
        });

        mListview = (ListView) findViewById(R.id.car_brand_listview);
        mListview.setOnItemClickListener(this);

        citybar = (ImageView) findViewById(R.id.citybar);
        // Consumes every touch (returns true) but acts only once sourceDataList has data; DOWN
        // only records index, while MOVE and UP scroll the list to it.
        citybar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String letter;
                if (sourceDataList != null && sourceDataList.size() > 0) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            float y1 = event.getY();
                            // A touch past the bar gives 26 or more and is ignored. Otherwise band
                            // number 0..25 picks letters[number].
                            int number1 = (int) (y1 / split);
                            DT.debug("number1:" + number1);
                            if (number1 >= 0 && number1 < 26) {
                                letter = letters[number1];
                                DT.debug("letter:" + letter);
                                Log.i("code", "---letter=" + letter);
                                // If the touch falls outside the bar, index keeps the value from
                                // an earlier touch.
                                index = indexof(letter);
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:

                            float y = event.getY();
                            int number = (int) (y / split);
                            if (number >= 0 && number < 26) {
                                letter = letters[number];
                                index = indexof(letter);
                                // Skips letters with no brand (-1) and positions beyond the list's
                                // row count.
                                if (index != -1 && index < mListview.getCount()) {
                                    mListview.setSelection(index);
                                }
                            }

                            break;

                        case MotionEvent.ACTION_UP:
                            // Uses whatever DOWN or the last MOVE stored; if neither hit a letter
                            // band it is an older value, 0 before any touch.
                            if (index != -1 && index < mListview.getCount()) {
                                mListview.setSelection(index);
                            }
                            break;
                        default:
                            break;
                    }

                }
                return true;
            }
        });
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        // Restores the tapped brand before the brand list is requested.
        if (savedInstanceState != null) {
            selectBrand = (CarBrand) savedInstanceState.getSerializable(CarSeriesFragment.PARAMS_BRAND);
        }
        // The list is filled from this callback; until it fires, sourceDataList is null and the
        // search box and index bar do nothing useful.
        CarManager.getCarBrandList(this, new CarManager.OnCarBrandListener() {
            @Override
            public void onFinish(CarBrand[] brands) {
                showDataFirst(brands);
            }
        });
    }

    /**
     * A null or empty array leaves the list empty and adapter null.
     */
    private void showDataFirst(CarBrand[] brands) {
        if (brands != null && brands.length > 0) {/* 第一次加载模型 */
            sourceDataList = filledData(brands);/*
                                                 * 加载初始数据集（初始状态数据集
		     * 和 过滤后的数据集 是两个数据集）
		     */

            Collections.sort(sourceDataList, new HotComparator());

            if (sourceDataList != null && sourceDataList.size() > 0) {
                int i = 0;
                hotDataList = new ArrayList<>();
                // Takes the first ten entries of the list sorted by descending hot. With 25
                // brands, i runs 0..9 adding ten and the eleventh pass breaks; with fewer than
                // ten, all are added.
                for (CarBrand model : sourceDataList) {
                    if (i++ < 10) {
                        hotDataList.add(model);
                    } else {
                        break;
                    }
                }

                if (hotDataList != null && hotDataList.size() > 0) {
                    // The header is added before setAdapter below; older Android versions of
                    // ListView require that order.
                    View header = LayoutInflater.from(this).inflate(R.layout.layout_carbrand_header, null);
                    mHeaderGv = (MyGridView) header.findViewById(R.id.car_header_gv);
                    mHeaderGv.setOnItemClickListener(this);

                    CarBrandGridAdapter headerAdapter = new CarBrandGridAdapter(this, hotDataList);
                    mHeaderGv.setAdapter(headerAdapter);

                    mListview.addHeaderView(header);

                    isAddHeader = true;
                }
            }


            // Re-sorts by letter. Collections.sort is stable, so within one letter the brands keep
            // the hot order from the first sort. hotDataList is a separate list and keeps its own
            // order.
            Collections.sort(sourceDataList, pinyinComparator);
            // The adapter is built on sourceDataList itself, not a copy.
            adapter = new CarBrandListAdapter(this, sourceDataList);

            mListview.setAdapter(adapter);
        }
    }

    /**
     * Sets letter and hot on each CarBrand of the array and returns them in a new list in array
     * order. If the uppercase, toneless pinyin string starts with "b", the letter is "B"; a null
     * or empty name, a format error, or a first character that is not a single ASCII letter gives
     * "#".
     */
    private List<CarBrand> filledData(CarBrand[] brands) {/* 填充所有数据 */
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        long t = System.currentTimeMillis();

        List<CarBrand> mSortList = new ArrayList<>();
        for (int i = 0; i < brands.length; i++) {
            CarBrand sortModel = brands[i];
            String sortString = null;
            String py;

            if (brands[i].getName() != null && brands[i].getName().length() > 0) {
                try {
                    py = PinyinHelper.toHanyuPinyinString(brands[i].getName(), format, "");
                    if (py != null && py.length() > 0) {
                        sortString = String.valueOf(py.charAt(0));
                    } else {
                        sortString = String.valueOf(brands[i].getName().charAt(0));
                    }

                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    sortString = null;
                }
            }


            if (sortString != null && sortString.matches("[a-zA-Z]")) {
                sortModel.setLetter(sortString.toUpperCase());
            } else {
                sortModel.setLetter("#");
            }

            // Math.random is in [0,1), so hot is 0..99 and is drawn again on every load, so the
            // header brands can change from one load to the next.
            sortModel.setHot((int) (Math.random() * 100));

            mSortList.add(sortModel);
        }

        DT.debug("filledData time:" + (System.currentTimeMillis() - t));
        return mSortList;

    }

    /**
     * Needs adapter, which is only set once data has loaded. An empty filter sorts and shows
     * sourceDataList itself. Otherwise the match is a case-sensitive substring of the name.
     */
    private void filterData(String filterStr) {
        List<CarBrand> filterDataList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDataList = sourceDataList;
        } else {
            filterDataList.clear();
            // Matching runs over the full sourceDataList, not over the previous filter result, so
            // deleting characters widens the match again.
            for (CarBrand car : sourceDataList) {
                if (car.getName() != null && car.getName().contains(filterStr)) {

                    DT.debug("match:" + car.getName());
                    filterDataList.add(car);
                }
            }
        }

        Collections.sort(filterDataList, pinyinComparator);
        adapter.updateListView(filterDataList);
    }

    /**
     * 根据条目的第一个字符相同为同一组. 如果找到了与letter匹配的条目，就返回该条目的索引,否则返回-1.
     *
     * @param letter 要查找的字母
     */
    public int indexof(String letter) {
        // Returns the first brand whose letter equals the argument; since sourceDataList is sorted
        // by letter, that is the top of the group. With a header and the first "C" at index 4, the
        // result is 5.
        if (sourceDataList != null && sourceDataList.size() > 0) {
            for (int i = 0; i < sourceDataList.size(); i++) {
                if (sourceDataList.get(i).getLetter().equals(letter)) {
                    DT.debug("find letter:" + letter + " -- " + sourceDataList.get(i).getName() + " -- index:" + i);
                    // Skips the header row so the position fits ListView.setSelection. The search
                    // is always in sourceDataList, not a filtered list.
                    if (isAddHeader) {
                        i++;
                    }

                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list and the header grid both route here. When the list has a header, its adapter
        // counts the header row, so tapping that row gives no brand and logs an error.
        if (parent.getId() == R.id.car_brand_listview || parent.getId() == R.id.car_header_gv) {
            Log.d("onItemClick", "onItemClick position: " + position);

            selectBrand = (CarBrand) parent.getAdapter().getItem(position);
            if (selectBrand != null) {

                CarSeriesFragment fragment = CarSeriesFragment.newInstance(selectBrand);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                //Replace whatever is in the fragment_container view with this fragment
                ft.replace(R.id.nav_view, fragment);
                //Add current page to the back stack, so the "back" button can navigate to it
                ft.addToBackStack("series");
                // Unlike commit, this does not throw when state has already been saved; the
                // transaction may then be lost.
                ft.commitAllowingStateLoss();

                // The series fragment lives in the end drawer, which is opened to show it.
                drawer.openDrawer(Gravity.END);

            } else {
                Log.d("onItemClick", "error");
            }
        }
    }

    @Override
    public void onBackPressed() {
        DT.debug("onBackPressed");
        // Closes the drawer if it is open, otherwise finishes; super is not called, so Back never
        // pops the "series" back stack entry.
        if (drawer != null && drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            finish();
        }
    }

    /**
     * 比较类
     */
    public class PinyinComparator implements Comparator<CarBrand> {

        public int compare(CarBrand o1, CarBrand o2) {

            if (o2.getLetter().equals("#") && !o1.getLetter().equals("#")) {
                return -1;
            } else if (o1.getLetter().equals("#") && !o2.getLetter().equals("#")) {
                return 1;
            } else {
                return o1.getLetter().compareTo(o2.getLetter());
            }
        }
    }

    /**
     * Sorts by hot in descending order: with hot 80 and 30, o2's 30 compared to 80 is negative, so
     * 80 comes first.
     */
    public class HotComparator implements Comparator<CarBrand> {

        public int compare(CarBrand o1, CarBrand o2) {

            return Integer.valueOf(o2.getHot()).compareTo(o1.getHot());
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // selectBrand may be null here; process then restores null.
        outState.putSerializable(CarSeriesFragment.PARAMS_BRAND, selectBrand);
    }

    @Override
    public void selectCar(String data) {
        if (selectBrand != null) {
            String result = selectBrand.getName() + " " + data;


            Intent intent = new Intent();
            intent.putExtra("data", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
