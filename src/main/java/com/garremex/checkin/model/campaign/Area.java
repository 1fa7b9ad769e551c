/*
 * Holds an area's short and full names, level, numeric code and parent code, and supplies a
 * comparator that sorts areas by code.
 */
package com.garremex.checkin.model.campaign;

import java.util.Comparator;

/**
 * 省市区地址
 */
public class Area {

    public String shortName;
    public String name;
    public int level;
    public int code;
    public int parentCode;

    public static class ComparatorValues implements Comparator<Area> {

        /**
         * Sorts by code ascending: codes 110000 and 120000 give -1, equal codes give 0. Using <
         * and > instead of subtraction keeps the result from overflowing.
         */
        @Override
        public int compare(Area area, Area area2) {
            int ling = 0;
            int code = area.code;
            int code2 = area2.code;

            if (code < code2) {
                ling = -1;
            } else if (code > code2) {
                ling = 1;
            }
            return ling;

        }
    }
}
