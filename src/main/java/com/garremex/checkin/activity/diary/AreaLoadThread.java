package com.garremex.checkin.activity.diary;

import java.util.ArrayList;
import java.util.HashMap;

import com.garremex.checkin.model.campaign.Area;

/**
 * 后台读取省市数据到 areaMap
 */
class AreaLoadThread extends Thread {
    private final MyResumeActivity activity;

    AreaLoadThread(MyResumeActivity activity) {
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
