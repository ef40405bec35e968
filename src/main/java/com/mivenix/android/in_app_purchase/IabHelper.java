package com.mivenix.android.in_app_purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connection to the Play billing service (in-app billing API version 3) for one activity. It binds
 * the service, makes the service calls for in-app products of this app's package, and reads the
 * result of the buy screen it starts. Its callbacks run on the main thread.
 */
public class IabHelper {
    /**
     * Request code of the buy screen. PreviewComicReaderActivity passes it as a literal.
     */
    public static final int PURCHASE_REQUEST_CODE = 10001;

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ERROR = 6;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private final Activity activity;
    private final Listener listener;
    private ServiceConnection connection;
    private IInAppBillingService service;
    private boolean billingSupported;
    private boolean purchasing;

    IabHelper(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Binds the billing service. The listener hears once the service answers whether it supports
     * in-app products, or at once when there is no billing service to bind.
     */
    void startSetup() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (connection != this) {
                    // disposed before the service came up
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    result = service == null
                            ? new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unreachable")
                            : new IabResult(service.isBillingSupported(API_VERSION,
                            activity.getPackageName(), ITEM_TYPE_INAPP), "Billing support check");
                } catch (RemoteException e) {
                    result = new IabResult(RESPONSE_ERROR, "Billing support check: " + e);
                }
                billingSupported = result.isSuccess();
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                billingSupported = false;
            }
        };
        Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "No billing service"));
        }
    }

    boolean isBillingSupported() {
        return billingSupported;
    }

    /**
     * querySkus holds the product ids under "ITEM_ID_LIST"; the answer holds their JSON details
     * under "DETAILS_LIST".
     */
    Bundle getSkuDetails(Bundle querySkus) throws RemoteException {
        return service().getSkuDetails(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP, querySkus);
    }

    /**
     * The owned in-app products, their purchase JSON under "INAPP_PURCHASE_DATA_LIST".
     */
    Bundle getPurchases() throws RemoteException {
        return service().getPurchases(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP, null);
    }

    int consumePurchase(String purchaseToken) throws RemoteException {
        return service().consumePurchase(API_VERSION, activity.getPackageName(), purchaseToken);
    }

    /**
     * Opens the billing service's buy screen for the product. Its result comes back through
     * handleActivityResult; if the screen cannot be opened, the listener hears at once.
     */
    void launchPurchaseFlow(String sku, String developerPayload) {
        IabResult result;
        try {
            Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, activity.getPackageName(),
                    sku, ITEM_TYPE_INAPP, developerPayload);
            int response = responseCode(buyIntentBundle);
            if (response == RESPONSE_OK) {
                PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                purchasing = true;
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE,
                        new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Buy request for " + sku);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            purchasing = false;
            result = new IabResult(RESPONSE_ERROR, "Buy request for " + sku + ": " + e);
        }
        listener.onPurchaseFinished(result, null);
    }

    /**
     * Reads the buy screen's result and tells the listener.
     *
     * @return false when this is not the result of a buy screen this helper opened
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE || !purchasing) {
            return false;
        }
        purchasing = false;
        int response = data == null ? RESPONSE_ERROR : responseCode(data.getExtras());
        if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData != null && signature != null) {
                listener.onPurchaseFinished(new IabResult(RESPONSE_OK, "Purchase"), Purchase.fromJson(purchaseData));
            } else {
                listener.onPurchaseFinished(new IabResult(RESPONSE_ERROR, "Purchase without data"), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED || response == RESPONSE_USER_CANCELED) {
            listener.onPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "Purchase cancelled"), null);
        } else {
            listener.onPurchaseFinished(new IabResult(response == RESPONSE_OK ? RESPONSE_ERROR : response,
                    "Purchase failed, result code " + resultCode), null);
        }
        return true;
    }

    /**
     * Unbinds the billing service.
     */
    void dispose() {
        if (connection != null) {
            activity.unbindService(connection);
            connection = null;
        }
        service = null;
        billingSupported = false;
    }

    /**
     * The service's response code; an answer without one means OK, and the code may come as an
     * int or a long.
     */
    static int responseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        return code instanceof Number ? ((Number) code).intValue() : RESPONSE_OK;
    }

    private IInAppBillingService service() throws RemoteException {
        if (service == null) {
            throw new RemoteException("Billing service not connected");
        }
        return service;
    }

    interface Listener {
        void onSetupFinished(IabResult result);

        /**
         * purchase is null unless result is a success.
         */
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }
}
