package com.paytm.pgsdk;

import java.util.Map;

/** Stand-in for the Paytm PG SDK's PaytmOrder (see PaytmPGService): the order's request parameters. */
public class PaytmOrder {
    final Map<String, String> requestParams;

    public PaytmOrder(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }
}
