/*
 * Carries a URL and an order number, both as plain strings, with no behaviour.
 */
package com.garremex.checkin.model.business;

import com.garremex.checkin.model.BaseEntity;

public class AliPayParamEntity extends BaseEntity {

    public String url;
    public String orderNo;

}
