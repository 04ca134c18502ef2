package com.example.android.trivialdrivesample.util;

import java.util.List;

/** Stand-in for the TrivialDrive sample's Inventory (see IabHelper): the purchases owned. */
public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
