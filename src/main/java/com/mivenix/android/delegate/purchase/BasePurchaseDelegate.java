/*
 * Holds the in-app purchase logic shared by item screens. It resolves a display price, shows a
 * confirmation dialog and starts the billing purchase through PurchaseHelper. Subclasses use it to
 * consume purchases and to ask the library to refresh. updatePrice must run before the
 * confirmation is accepted, because the purchase extra data is built from billingProduct, and only
 * updatePrice assigns that field. The screen is reached through the PurchaseActivity interface for
 * its Activity, buy-button price and progress dialog.
 */
package com.mivenix.android.delegate.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.R;
import com.mivenix.android.in_app_purchase.PurchaseHelper;
import com.mivenix.android.model.Config;
import com.mivenix.android.model.ListEntryType;
import com.mivenix.android.model.PurchaseItem;
import com.mivenix.android.model.purchase.AppBillingProduct;
import com.mivenix.android.model.purchase.InAppProduct;
import com.mivenix.android.model.purchase.Product;

import java.util.List;

public class BasePurchaseDelegate<T extends PurchaseActivity> {

    private static final String TAG = BasePurchaseDelegate.class.getSimpleName();
    private Config config;
    /**
     * Set by updatePrice. It is null when the billing helper has no product for the item, in which
     * case the price comes from the config.
     */
    AppBillingProduct billingProduct;
    T activity;
    PurchaseItem purchaseItem;
    private PurchaseHelper helper;
    private String price;
    /**
     * Prevents a second confirmation dialog from opening. It is cleared when the dialog is
     * dismissed or when billing is unavailable.
     */
    private boolean purchaseDialogShown;

    BasePurchaseDelegate(T activity, PurchaseItem purchaseItem, Config config, PurchaseHelper helper) {
        this.activity = activity;
        this.purchaseItem = purchaseItem;
        this.config = config;
        this.helper = helper;
    }

    /**
     * Returns true only when a helper exists and its billing helper did not handle the result,
     * telling the caller to run its own handling. With no helper it returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean callSuperBehavior = false;
        if (helper != null && !helper.getHelper().handleActivityResult(requestCode, resultCode, data)) {
            // the billing helper did not handle this result
            callSuperBehavior = true;
        }
        return callSuperBehavior;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Prefers the billing product's price. Otherwise it scans the config products for one with the
     * same product id. For example, an item with id x and config products a and x takes x's price
     * and stops. If nothing matches, both price and the buy button stay unchanged.
     */
    public void updatePrice() {
        billingProduct = getAppBillingProduct(purchaseItem.getProductId());
        if (billingProduct == null) {
            // fall back to the price from the config
            List<Product> products = config.getProducts();
            int size = config.getProducts().size();
            for (int i = 0; i < size; i++) {
                InAppProduct inAppProduct = products.get(i);
                // A missing product id ends the lookup without setting a price. The check runs
                // only when the config list has at least one entry.
                if (purchaseItem == null || purchaseItem.getProductId() == null) return;
                if (purchaseItem.getProductId().equals(inAppProduct.getProductId())) {
                    price = inAppProduct.getPrice();
                    activity.setBuyButtonPrice();
                    return;
                }
            }

        } else {
            price = billingProduct.getPrice();
            activity.setBuyButtonPrice();
        }
    }

    /**
     * Returns early if a confirmation dialog is already open. On confirm it shows progress and
     * launches the billing purchase. Cancel dismisses the progress dialog, and any dismissal
     * clears the guard flag.
     */
    public void startPurchaseFlow() {
        if (purchaseDialogShown) {
            return;
        }
        purchaseDialogShown = true;
        final Activity context = activity.provideActivity();
        if (isBillingSetUp()) {
            String purchaseDescription = String.format(context.getString(R.string.purchase_confirmation_description), purchaseItem.getTitle());
            new MaterialDialog.Builder(context)
                    .title(R.string.purchase_confirmation)
                    .content(purchaseDescription)
                    .positiveText(R.string.purchase)
                    .onPositive((dialog, which) -> {
                                activity.showProgressDialog();
                                purchaseItem(purchaseItem.getProductId(), getTitleExtraData());
                            }

                    )
                    .onNegative((dialog, which) ->
                            activity.dismissProgressDialog())
                    .dismissListener(dialog -> purchaseDialogShown = false)
                    .negativeText(R.string.cancel)
                    .build()
                    .show();
        } else {
            Toast.makeText(context, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
            // Reset here because no dialog was shown whose dismissal would clear the flag.
            purchaseDialogShown = false;
        }

    }

    private AppBillingProduct getAppBillingProduct(String key) {
        return helper.getAppBillingProduct(key);
    }
    private boolean isBillingSetUp() {
        return helper.isBillingSetUp();
    }

    private void purchaseItem(String productId, String itemInformation) {
        helper.purchaseSku(productId, itemInformation);
    }


    /**
     * A RemoteException from the billing service is only printed, so the caller gets no signal
     * that consuming failed.
     */
    void consumePurchase(String receiptDataString) {
        try {
            helper.consume(receiptDataString);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds pipe-separated extra data in the order type, item key, price amount, currency code
     * and formatted price. For example, a TITLE item with key k becomes
     * title|k|amount|currency|price. Types other than TITLE and BUNDLE leave the first field
     * empty. This reads billingProduct, so updatePrice must have found a billing product first.
     */
    private String getTitleExtraData() {
        String type = "";
        if (purchaseItem.getType() == ListEntryType.TITLE) {
            type = "title";
        } else if (purchaseItem.getType() == ListEntryType.BUNDLE) {
            type = "bundle";
        }
        return type
                .concat("|")
                .concat(purchaseItem.getKey())
                .concat("|")
                .concat(String.valueOf(billingProduct.getPriceAmount()))
                .concat("|")
                .concat(billingProduct.getPriceCurrencyCode())
                .concat("|")
                .concat(billingProduct.getPrice());
    }

    /**
     * Tells listeners on the library_broadcast_event action that the library must be fetched
     * again; the subclasses send it after a successful order.
     */
    public void sendStatusFetchBroadcast() {
        Intent fetchStatusIntent = new Intent("library_broadcast_event")
                .putExtra("broadcast_message", "library_fetch_needed");
        LocalBroadcastManager.getInstance(activity.provideActivity()).sendBroadcast(fetchStatusIntent);
    }

}
