package com.garremex.checkin.activity.diary;

import com.garremex.checkin.model.campaign.Area;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 后台读取省市数据到 areaMap
 */
class PreloadThread extends Thread {
    private final EnrollInfoActivity activity;

    PreloadThread(EnrollInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HashMap<Integer, ArrayList<Area>> map = AreaReader.read(activity);
        synchronized (activity.areaMap) {
            activity.areaMap.putAll(map);
        }
    }
}
