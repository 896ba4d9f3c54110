/* Stand-in for the Baidu Map SDK's MKOfflineMap (offline map download service): offers a small
 * city table and keeps each city's download record for the life of the process. There is no map
 * server: a started download moves on by a tenth each second, on the main thread, telling the
 * listener at each step, until it is finished at 100 %. */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_NEW_OFFLINE = 6;

    private static final long MIB = 1024L * 1024L;
    /** The stand-in's city table: id, name, nominal package size; the first HOT_COUNT are "hot". */
    private static final MKOLSearchRecord[] CITIES = {
            new MKOLSearchRecord(131, "北京市", 96 * MIB),
            new MKOLSearchRecord(289, "上海市", 84 * MIB),
            new MKOLSearchRecord(257, "广州市", 62 * MIB),
            new MKOLSearchRecord(340, "深圳市", 48 * MIB),
            new MKOLSearchRecord(332, "天津市", 55 * MIB),
            new MKOLSearchRecord(132, "重庆市", 71 * MIB),
    };
    private static final int HOT_COUNT = 4;
    /** Download records by city id, shared by every instance. */
    private static final Map<Integer, MKOLUpdateElement> RECORDS = new LinkedHashMap<>();

    private MKOfflineMapListener listener;
    private Handler handler;
    /** Moves each running download on by a tenth, telling the listener; again a second later while any runs. */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            ArrayList<MKOLUpdateElement> running = new ArrayList<>();
            synchronized (RECORDS) {
                for (MKOLUpdateElement e : RECORDS.values()) {
                    if (e.status == MKOLUpdateElement.DOWNLOADING) {
                        e.ratio = Math.min(100, e.ratio + 10);
                        e.status = e.ratio == 100 ? MKOLUpdateElement.FINISHED : e.status;
                        running.add(e);
                    }
                }
            }
            for (MKOLUpdateElement e : running) {
                notifyUpdate(e.cityID);
            }
            schedule();
        }
    };

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
        schedule();   // downloads started before go on
        return true;
    }

    public void destroy() {
        handler.removeCallbacks(step);
        listener = null;
    }

    private void schedule() {
        handler.removeCallbacks(step);
        synchronized (RECORDS) {
            for (MKOLUpdateElement e : RECORDS.values()) {
                if (e.status == MKOLUpdateElement.DOWNLOADING) {
                    handler.postDelayed(step, 1000);
                    return;
                }
            }
        }
    }

    public ArrayList<MKOLSearchRecord> getHotCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
        for (int i = 0; i < HOT_COUNT; i++) {
            list.add(CITIES[i]);
        }
        return list;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
        for (MKOLSearchRecord city : CITIES) {
            list.add(city);
        }
        return list;
    }

    /** Cities whose name equals the text, or failing that, contains it; null when none match. */
    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        String key = name.trim();
        ArrayList<MKOLSearchRecord> found = new ArrayList<>();
        for (MKOLSearchRecord city : CITIES) {
            if (city.cityName.equals(key)) {
                found.clear();
                found.add(city);
                return found;
            }
            if (city.cityName.contains(key)) {
                found.add(city);
            }
        }
        return found.isEmpty() ? null : found;
    }

    /** Download records, oldest first; null when there are none. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        synchronized (RECORDS) {
            return RECORDS.isEmpty() ? null : new ArrayList<>(RECORDS.values());
        }
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        synchronized (RECORDS) {
            return RECORDS.get(cityID);
        }
    }

    /** Starts or resumes a city's download; false for an unknown city. A finished one stays so. */
    public boolean start(int cityID) {
        MKOLSearchRecord city = find(cityID);
        if (city == null) {
            return false;
        }
        synchronized (RECORDS) {
            MKOLUpdateElement e = RECORDS.get(cityID);
            if (e == null) {
                e = new MKOLUpdateElement(cityID, city.cityName);
                RECORDS.put(cityID, e);
            }
            if (e.status != MKOLUpdateElement.FINISHED) {
                e.status = MKOLUpdateElement.DOWNLOADING;
            }
        }
        notifyUpdate(cityID);
        schedule();
        return true;
    }

    /** Suspends a running download; false when the city is not downloading. */
    public boolean pause(int cityID) {
        synchronized (RECORDS) {
            MKOLUpdateElement e = RECORDS.get(cityID);
            if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) {
                return false;
            }
            e.status = MKOLUpdateElement.SUSPENDED;
        }
        notifyUpdate(cityID);
        return true;
    }

    /** Deletes a city's record and data; false when there is none. */
    public boolean remove(int cityID) {
        synchronized (RECORDS) {
            if (RECORDS.remove(cityID) == null) {
                return false;
            }
        }
        notifyUpdate(cityID);
        return true;
    }

    private static MKOLSearchRecord find(int cityID) {
        for (MKOLSearchRecord city : CITIES) {
            if (city.cityID == cityID) {
                return city;
            }
        }
        return null;
    }

    private void notifyUpdate(int cityID) {
        if (listener != null) {
            listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
        }
    }
}
