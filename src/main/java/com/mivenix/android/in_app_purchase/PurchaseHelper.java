package com.mivenix.android.in_app_purchase;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.model.purchase.AppBillingProduct;
import com.mivenix.android.model.purchase.InAppProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app billing for the activity getActivity returns. Creating it binds the Play billing service;
 * when the service is up and supports in-app products, onServiceInitialized runs on the main
 * thread, and from then on products can be queried, bought and consumed. onDestroy releases the
 * service.
 */
public abstract class PurchaseHelper {
    private static final String TAG = PurchaseHelper.class.getSimpleName();

    private final IabHelper helper;
    private final Map<String, AppBillingProduct> appBillingProducts = new HashMap<>();

    public PurchaseHelper() {
        // getActivity already answers here: the anonymous subclasses keep their activity before
        // this constructor runs.
        helper = new IabHelper(getActivity(), new IabHelper.Listener() {
            @Override
            public void onSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    onServiceInitialized();
                } else {
                    Log.w(TAG, "Billing not available: " + result);
                }
                onPurchaseSetupDone();
            }

            @Override
            public void onPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isSuccess()) {
                    onPurchaseSkuSuccess(purchase.getSku(), purchase);
                } else if (result.getResponse() == IabHelper.RESPONSE_USER_CANCELED) {
                    onPurchaseCancelled();
                } else {
                    onPurchaseFailure(result);
                }
            }
        });
        helper.startSetup();
    }

    public abstract void onPurchaseSkuSuccess(String sku, Purchase purchase);

    public abstract void onPurchaseFailure(IabResult result);

    /**
     * The billing service is bound and supports in-app products.
     */
    public abstract void onServiceInitialized();

    protected abstract BaseActivity getActivity();

    protected void onPurchaseCancelled() {
    }

    /**
     * Runs once the billing setup has ended, whether or not billing is available.
     */
    protected void onPurchaseSetupDone() {
    }

    public IabHelper getHelper() {
        return helper;
    }

    public boolean isBillingSetUp() {
        return helper.isBillingSupported();
    }

    /**
     * Asks the billing service for the products under "ITEM_ID_LIST" and keeps them for
     * getAppBillingProduct. Products the service does not know are left out; on a failed query the
     * list is empty.
     */
    public List<InAppProduct> getAppBillingProducts(Bundle querySkus) {
        List<InAppProduct> products = new ArrayList<>();
        try {
            Bundle skuDetails = helper.getSkuDetails(querySkus);
            List<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
            if (IabHelper.responseCode(skuDetails) == IabHelper.RESPONSE_OK && detailsList != null) {
                Gson gson = new Gson();
                for (String details : detailsList) {
                    AppBillingProduct product = gson.fromJson(details, AppBillingProduct.class);
                    appBillingProducts.put(product.getProductId(), product);
                    products.add(product);
                }
            } else {
                Log.w(TAG, "Product query failed, response " + IabHelper.responseCode(skuDetails));
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Product query failed", e);
        }
        return products;
    }

    /**
     * @return the product from the last getAppBillingProducts, or null
     */
    public AppBillingProduct getAppBillingProduct(String productId) {
        return appBillingProducts.get(productId);
    }

    /**
     * The owned in-app products as the billing service lists them ("RESPONSE_CODE",
     * "INAPP_PURCHASE_DATA_LIST").
     */
    public Bundle getOwnedItems() throws RemoteException {
        return helper.getPurchases();
    }

    /**
     * Consumes a purchase, so its product can be bought again.
     *
     * @throws RemoteException also when the service refuses, e.g. for a product not owned
     */
    public void consume(String purchaseToken) throws RemoteException {
        int response = helper.consumePurchase(purchaseToken);
        if (response != IabHelper.RESPONSE_OK) {
            throw new RemoteException("Consume refused, response " + response);
        }
    }

    /**
     * Opens the buy screen. The outcome comes to onPurchaseSkuSuccess, onPurchaseCancelled or
     * onPurchaseFailure once the activity hands its result to getHelper().handleActivityResult.
     *
     * @param extraData developer payload kept with the purchase
     */
    public void purchaseSku(String productId, String extraData) {
        helper.launchPurchaseFlow(productId, extraData);
    }

    public void onDestroy() {
        helper.dispose();
    }
}
