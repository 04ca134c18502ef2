/*
 * Carries a user ID, product code, country and receipt string for Gson. Only the @Expose fields
 * are included when Gson is set to require that annotation.
 */
package com.meldero.dao;

import com.google.gson.annotations.Expose;

public class SubscriptionReceiptRecovery {


    @Expose
    private Integer UserID;
    @Expose
    private String ProductCode;
    @Expose
    private String Country;
    @Expose
    private String Receipt = "";
    private Integer SubscriptionID = 0;

    public Integer getUserID() {
        return UserID;
    }

    public void setUserID(Integer userID) {
        this.UserID = userID;
    }

    public String getReceipt() {
        return Receipt;
    }

    public void setReceipt(String receipt) {
        this.Receipt = receipt;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        this.Country = country;
    }

    public Integer getSubscriptionID() {
        return SubscriptionID;
    }

    public void setSubscriptionID(Integer subscriptionID) {
        SubscriptionID = subscriptionID;
    }
}
