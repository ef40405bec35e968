package com.mivenix.android.in_app_purchase;

import android.os.Bundle;

import com.android.vending.billing.PlayBillingStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * The Play billing stand-in, unchanged in its answers (never sells), noting the calls the app
 * makes to it: the buy requests with their developer payloads, owned-item queries and consumes.
 */
public class RecordingBilling extends PlayBillingStandIn {
    /** "sku payload" of each buy request. */
    public final List<String> buyRequests = new ArrayList<>();
    public final List<String> consumed = new ArrayList<>();
    public int ownedQueries;

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buyRequests.add(sku + " " + developerPayload);
        return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ownedQueries++;
        return super.getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        consumed.add(purchaseToken);
        return super.consumePurchase(apiVersion, packageName, purchaseToken);
    }
}
