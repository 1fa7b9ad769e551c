package com.garremex.checkin.activity.diary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.garremex.checkin.model.campaign.Area;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 从 assets/area.json（Area 数组）读取省市：key 0 为省，其余 key 为省的 code、值为该省的市。
 * 应用没有带该文件时返回空表。
 */
class AreaReader {

    static HashMap<Integer, ArrayList<Area>> read(Context context) {
        HashMap<Integer, ArrayList<Area>> map = new HashMap<Integer, ArrayList<Area>>();
        InputStream in = null;
        try {
            in = context.getAssets().open("area.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until the stream reports no more bytes (-1).
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            for (Area area : JSON.parseArray(out.toString("UTF-8"), Area.class)) {
                // Level 0 and 1 entries go under key 0 as provinces. Any other entry goes under
                // its parentCode; for example, a city whose parentCode is 11 lands in list 11.
                int key = area.level <= 1 ? 0 : area.parentCode;
                ArrayList<Area> list = map.get(key);
                if (list == null) {
                    list = new ArrayList<Area>();
                    map.put(key, list);
                }
                list.add(area);
            }
            for (ArrayList<Area> list : map.values()) {
                // Each list is ordered by Area.ComparatorValues.
                Collections.sort(list, new Area.ComparatorValues());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }
}
