/*
 * Request body that carries a list of entries, each made of a city code and an address.
 */
package com.garremex.checkin.model.campaign;

import java.util.ArrayList;

/**
 * 地区请求bean
 */
public class AreaRequest {

    public static class AreaRequestEntity {
        public int cityCode;
        public String address;

        public AreaRequestEntity(int cityCode, String address) {
            this.cityCode = cityCode;
            this.address = address;
        }

        /**
         * The no-argument form sets address to empty and leaves cityCode at 0.
         */
        public AreaRequestEntity() {
            this.address = "";
        }
    }

    public ArrayList<AreaRequestEntity> areaList;

    /**
     * The list starts empty, so callers add entries directly.
     */
    public AreaRequest() {
        areaList = new ArrayList<AreaRequestEntity>();

    }

}
