/*
 * Collects an inventory query's results in package-private lists that IabHelper fills directly.
 * The getters return copies, so callers cannot change the stored lists.
 */
package com.valtavik.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * What an inventory query found: the details of the SKUs asked for, and the purchases owned.
 */
public class Inventory {
    final List<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();
    final List<Purchase> mPurchases = new ArrayList<Purchase>();

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<SkuDetails>(mSkuDetails);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
