/*
 * Drives buying a bundle. initPurchase asks the server whether the bundle can be preordered and,
 * on a true answer, opens the base class confirmation dialog. API codes 700 and 701 open an
 * already-purchased dialog or an all-titles-owned dialog. After billing succeeds, orderBundle
 * records the order on the server with the receipt and the billing product's price.
 * handleOrderResult then reports success, broadcasts a library refresh and consumes the purchase
 * token. The second orderBundle overload orders the bundle for free with fixed values. Order
 * failures call onOrderFailed on the screen and are logged to Crashlytics.
 */
package com.mivenix.android.delegate.purchase;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.in_app_purchase.PurchaseHelper;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.Config;
import com.mivenix.android.model.PurchaseItem;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.CheckBundlePreorderRequest;
import com.mivenix.android.network.request.OrderBundleRequest;

public class BundlePurchaseDelegate extends BasePurchaseDelegate<BundlePurchaseActivity> {

    /**
     * Refers to the same object as the base activity field, kept with its narrower type for the
     * bundle-only calls.
     */
    BundlePurchaseActivity bundleActivity;

    public BundlePurchaseDelegate(BundlePurchaseActivity activity, PurchaseItem purchaseItem, Config config, PurchaseHelper helper) {
        super(activity, purchaseItem, config, helper);
        this.bundleActivity = activity;
    }

    /**
     * When shouldBuyBundle is false, no request is sent and the all-titles-owned dialog is shown
     * instead.
     */
    public void initPurchase() {
        if (bundleActivity.shouldBuyBundle()) {
            BaseActivity context = bundleActivity.provideActivity();
            RetrofitManager.getInstance(context).buildCheckBundlePreorderCall(context, new CheckBundlePreorderRequest(purchaseItem.getKey()))
                    .enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(context) {
                        @Override
                        public void onSuccess(Boolean result) {
                            // A false result ends the flow without a dialog or any callback to the
                            // screen.
                            if (result) {
                                startPurchaseFlow();
                            }
                        }

                        @Override
                        public void onApiError(int responseCode) {
                            // Only 700 and 701 lead to a dialog. Other API codes, server errors
                            // and transport failures produce no visible response.
                            if (responseCode == 700) {
                                showAlreadyPurchasedDialog();
                            } else if (responseCode == 701) {
                                showAllTitlesOwnedDialog();
                            }
                        }

                        @Override
                        public void onServerError(int responseCode) {

                        }

                        @Override
                        public void onFailure(Throwable t) {

                        }
                    });
        } else {
            showAllTitlesOwnedDialog();
        }
    }

    /**
     * The positive button still lets the user reopen the purchase confirmation. The buy button is
     * re-enabled as soon as the dialog is shown, without waiting for the user's choice.
     */
    void showAlreadyPurchasedDialog() {
        new MaterialDialog.Builder(bundleActivity.provideActivity())
                .title(R.string.purchase_confirmation)
                .content(R.string.already_purchased_bundle)
                .positiveText(R.string.purchase)
                .onPositive((dialog, which) -> startPurchaseFlow())
                .negativeText(R.string.dismiss)
                .build()
                .show();
        bundleActivity.enableBuyButton();
    }

    /**
     * Information only; re-enabling the buy button lets the screen be used again after this
     * outcome.
     */
    void showAllTitlesOwnedDialog() {
        new MaterialDialog.Builder(bundleActivity.provideActivity())
                .title(R.string.error)
                .content(R.string.all_titles_owned_bundle)
                .positiveText(R.string.ok)
                .build()
                .show();
        bundleActivity.enableBuyButton();
    }

    /**
     * Depends on updatePrice having set billingProduct, because the request carries its amount,
     * currency and formatted price along with the receipt.
     */
    public void orderBundle(Context context, String receiptDataString, String purchaseToken) {
        RetrofitManager.getInstance(context)
                .buildOrderBundleCall(context, new OrderBundleRequest(
                        purchaseItem.getKey(),
                        receiptDataString,
                        billingProduct.getPriceAmount(),
                        billingProduct.getPriceCurrencyCode(),
                        billingProduct.getPrice()))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(bundleActivity.provideActivity()) {
                    @Override
                    public void onSuccess(Boolean result) {
                        // The Boolean is unboxed into a boolean parameter, so this callback must
                        // deliver a non-null result.
                        handleOrderResult(purchaseToken, result);
                    }

                    @Override
                    public void onApiError(int responseCode) {
                        // Reports the failure to the screen first, then records the response code
                        // in Crashlytics as a non-fatal exception.
                        bundleActivity.onOrderFailed();
                        String errorMessage = "onApiError: while ordering title in ComicReaderActivity. Error code = " + String.valueOf(responseCode);
                        Crashlytics.logException(new Exception(errorMessage));
                    }

                    @Override
                    public void onServerError(int responseCode) {
                        bundleActivity.onOrderFailed();
                        String errorMessage = "onServerError: while ordering title in ComicReaderActivity. Error code = " + String.valueOf(responseCode);
                        Crashlytics.logException(new Exception(errorMessage));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        bundleActivity.onOrderFailed();
                        Crashlytics.logException(t);
                    }
                });
    }

    void handleOrderResult(String purchaseToken, boolean isItemOrdered) {
        // Once the activity is finishing, nothing here runs, including consuming the token, so the
        // purchase is left unconsumed.
        if (!bundleActivity.provideActivity().isFinishing()) {
            // Called for both true and false results, so the screen leaves its ordering state
            // either way.
            bundleActivity.onOrderTitleSuccess();
            if (isItemOrdered) {
                sendStatusFetchBroadcast();
                // An empty token skips consuming, and purchaseToken must not be null because
                // equals is called on it.
                if (!purchaseToken.equals("")) {
                    consumePurchase(purchaseToken);
                }
            } else {
                Crashlytics.logException(new Exception("onSuccess: while ordering title in TitleActivity. The response is false"));
            }
        }
    }

    /**
     * Free order path. It sends the fixed values FREE, 0.0, USD and Free instead of receipt and
     * billing data, so it needs neither updatePrice nor a purchase token.
     */
    public void orderBundle(Context context) {
        RetrofitManager.getInstance(context)
                .buildOrderBundleCall(context, new OrderBundleRequest(
                        purchaseItem.getKey(),
                        "FREE",
                        0.0,
                        "USD",
                        "Free"
                ))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(bundleActivity.provideActivity()) {
                    @Override
                    public void onSuccess(Boolean result) {
                        // Unlike handleOrderResult, this path does not check whether the activity
                        // is finishing, and it has no token to consume.
                        bundleActivity.onOrderTitleSuccess();
                        if (result) {
                            sendStatusFetchBroadcast();
                        } else {
                            Crashlytics.logException(new Exception("onSuccess: while ordering title in TitleActivity. The response is false"));
                        }
                    }

                    @Override
                    public void onApiError(int responseCode) {
                        bundleActivity.onOrderFailed();
                        String errorMessage = "onApiError: while ordering title in ComicReaderActivity. Error code = " + String.valueOf(responseCode);
                        Crashlytics.logException(new Exception(errorMessage));
                    }

                    @Override
                    public void onServerError(int responseCode) {
                        bundleActivity.onOrderFailed();
                        String errorMessage = "onServerError: while ordering title in ComicReaderActivity. Error code = " + String.valueOf(responseCode);
                        Crashlytics.logException(new Exception(errorMessage));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        bundleActivity.onOrderFailed();
                        Crashlytics.logException(t);
                    }
                });
    }
}
