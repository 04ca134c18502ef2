package com.paytm.pgsdk;

/**
 * Stand-in for the Paytm PG SDK's client certificate (see PaytmPGService); the app passes none
 * and the stand-in uses none.
 */
public class PaytmClientCertificate {
}
