/*
 * Holds a user ID, subscription ID, promo code and receipt for Gson, and all four fields carry
 * @Expose.
 */
package com.meldero.dao;

import com.google.gson.annotations.Expose;

public class UserSubscription {

    @Expose
    private Integer UserID;
    /**
     * SubscriptionID starts at 0 and both strings at "", so only UserID is null until it is set.
     */
    @Expose
    private Integer SubscriptionID = 0;
    @Expose
    private String PromoCode = "";

    @Expose
    private String Receipt = "";

    public Integer getUserID() {
        return UserID;
    }

    public void setUserID(Integer userID) {
        UserID = userID;
    }

    public String getPromoCode() {
        return PromoCode;
    }

    public void setPromoCode(String promoCode) {
        PromoCode = promoCode;
    }

    public Integer getSubscriptionID() {
        return SubscriptionID;
    }

    public void setSubscriptionID(Integer subscriptionID) {
        SubscriptionID = subscriptionID;
    }

    public String getReceipt() {
        return Receipt;
    }

    public void setReceipt(String receipt) {
        Receipt = receipt;
    }


}
