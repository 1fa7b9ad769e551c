/*
 * Holds an address together with province and city codes and names.
 */
package com.garremex.checkin.model.campaign;

/**
 * 地区
 */
public class AreaLocation {

    public String address;

    public int provinceCode;

    public String provinceName;

    public int cityCode;

    public String cityName;

    /**
     * Text fields start empty rather than null; both codes start at 0.
     */
    public AreaLocation() {
        address = "";
        provinceName = "";
        cityName = "";
    }
}
