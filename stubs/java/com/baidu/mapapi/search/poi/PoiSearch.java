// Stand-in for the Baidu map SDK's POI search service: answers from the small table in the file named by poiFile.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * searchInCity rereads the tab-separated table on each call, keeps rows whose name contains the
 * keyword and whose city equals the option's (any city when that is null), and posts one page of
 * up to PAGE_CAPACITY rows to the listener on the main looper.
 */
public class PoiSearch {

    public static String poiFile = "stubs/data/pois.tsv";
    public static final int PAGE_CAPACITY = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Matches the names containing the keyword in the city; the answer reaches the listener on the
     * main looper.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo poi : load()) {
            if (option.keyword != null && poi.name.contains(option.keyword)
                    && (option.city == null || option.city.equals(poi.city))) {
                found.add(poi);
            }
        }
        int from = option.pageNum * PAGE_CAPACITY;
        final PoiResult result = new PoiResult(from < found.size()
                ? new ArrayList<>(found.subList(from, Math.min(found.size(), from + PAGE_CAPACITY))) : null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static List<PoiInfo> load() {
        List<PoiInfo> pois = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(poiFile), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 5) {
                    continue;
                }
                PoiInfo poi = new PoiInfo();
                poi.name = f[0];
                poi.city = f[1];
                poi.address = f[2];
                poi.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                pois.add(poi);
            }
        } catch (IOException e) {
            Log.w("PoiSearch", "no POI table at " + poiFile, e);
        }
        return pois;
    }
}
