// Stand-in for the Play Store's billing service: it prices a few products of its own and never
// sells. Every buy request ends as cancelled by the user, nothing is ever owned, and so nothing can
// be consumed.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_NOT_OWNED = 8;
    static final String ITEM_TYPE_INAPP = "inapp";

    /** Product id to price in micros; every price is in US dollars. */
    private static final Map<String, Long> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("tier_1", 990000L);
        PRICES.put("tier_2", 1990000L);
        PRICES.put("tier_3", 2990000L);
        PRICES.put("tier_4", 4990000L);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && ITEM_TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_DEVELOPER_ERROR;
    }

    /**
     * Lists, in the order asked, the requested products it knows; the others are left out.
     */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                Long micros = PRICES.get(sku);
                if (micros != null) {
                    details.add(skuDetailsJson(sku, type, micros));
                }
            }
        }
        Bundle response = response(RESULT_OK);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle response = response(RESULT_OK);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return response;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String skuDetailsJson(String sku, String type, long micros) {
        return String.format(Locale.US,
                "{\"productId\":\"%s\",\"type\":\"%s\",\"price\":\"$%.2f\",\"price_amount_micros\":%d,"
                        + "\"price_currency_code\":\"USD\",\"title\":\"%s\",\"description\":\"%s\"}",
                sku, type, micros / 1000000.0, micros, sku, sku);
    }
}
