package com.mivenix.android.in_app_purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * A billing service that sells, for tests only: a buy request opens a buy screen, and
 * {@link #pay} is that screen's answer once the user has paid. It may also start with owned
 * purchases, as a store that sold them before the app could order them. Owned purchases stay
 * owned until consumed. The server still checks every receipt.
 */
public class PaidBilling extends RecordingBilling {
    /** The purchase token of what {@link #pay} buys. */
    public static final String PAID_TOKEN = "paid-token";
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;
    private final Map<String, String> owned = new LinkedHashMap<>();
    private boolean refusingBuys;
    private String lastPayload;
    private String lastSku;

    /**
     * Owns one purchase of the product made with the given developer payload, under the given
     * purchase token.
     */
    public PaidBilling owning(String sku, String developerPayload, String token) {
        owned.put(token, purchaseJson(sku, developerPayload, token));
        return this;
    }

    /**
     * Answers every buy request that the product is already owned, as the store does while an
     * earlier purchase of it is not consumed.
     */
    public PaidBilling refusingBuys() {
        refusingBuys = true;
        return this;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buyRequests.add(sku + " " + developerPayload);
        lastSku = sku;
        lastPayload = developerPayload;
        Bundle response = new Bundle();
        if (refusingBuys) {
            response.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return response;
        }
        response.putInt("RESPONSE_CODE", 0);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("test.store.BUY"), PendingIntent.FLAG_IMMUTABLE));
        return response;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ownedQueries++;
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        return response;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        consumed.add(purchaseToken);
        return owned.remove(purchaseToken) != null ? 0 : ITEM_NOT_OWNED;
    }

    /**
     * The buy screen of the last buy request answers that the user has paid, to the activity that
     * opened it.
     */
    public void pay(Activity buyer) {
        String purchase = purchaseJson(lastSku, lastPayload, PAID_TOKEN);
        owned.put(PAID_TOKEN, purchase);
        Intent result = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", "signature-from-test-store");
        shadowOf(buyer).callOnActivityResult(IabHelper.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, result);
    }

    private static String purchaseJson(String sku, String payload, String token) {
        return String.format(Locale.US, "{\"productId\":\"%s\",\"purchaseToken\":\"%s\",\"developerPayload\":\"%s\"}",
                sku, token, payload);
    }
}
