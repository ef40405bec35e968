/*
 * Drives buying a single title. checkIsTitleInLibrary asks the server for the user's entitlement.
 * It either hands the library entry to the screen or, on API code 309, starts the base class
 * purchase flow. After billing, orderEntitlement sends the receipt and billing price to the
 * server. handleOrderResult then reports success, broadcasts a library refresh, fetches the title
 * details again and consumes the purchase token. The second overload orders the title for free.
 * Title details are refreshed with the stored language and parental-controls preferences, and the
 * screen learns the outcome through onInvalidateSuccess or onInvalidateFailed.
 */
package com.mivenix.android.delegate.purchase;

import android.app.Activity;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.in_app_purchase.PurchaseHelper;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.Config;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.model.PurchaseItem;
import com.mivenix.android.model.TitleDetails;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetEntitlementRequest;
import com.mivenix.android.network.request.GetTitleDetailsRequest;
import com.mivenix.android.network.request.OrderTitleRequest;
import com.mivenix.android.storage.UserSharedPreferences;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TitlePurchaseDelegate extends BasePurchaseDelegate<TitlePurchaseActivity> {

    static final String TAG = TitlePurchaseDelegate.class.getSimpleName();

    public TitlePurchaseDelegate(TitlePurchaseActivity activity, PurchaseItem purchaseItem, Config config, PurchaseHelper helper) {
        super(activity, purchaseItem, config, helper);
    }

    /**
     * The success and API-error callbacks are skipped when the calling activity is finishing.
     * Server errors and transport failures still reach the screen.
     */
    public void checkIsTitleInLibrary(Context context) {
        final Activity caller = activity.provideActivity();
        RetrofitManager.getInstance(context).buildGetEntitlementCall(context, new GetEntitlementRequest(purchaseItem.getKey()))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<LibraryTitle>, LibraryTitle>(caller) {

                    @Override
                    public void onSuccess(LibraryTitle result) {
                        if (!caller.isFinishing()) {
                            activity.onTitleInLibrary(result);
                        }
                    }

                    @Override
                    public void onApiError(int responseCode) {

                        if (!caller.isFinishing()) {
                            activity.onCheckTitleInLibraryFailure();
                            // Every API error first reports the failed check. Only code 309 then
                            // shows progress and opens the purchase confirmation, which in turn
                            // needs billing to be set up.
                            if (responseCode == 309) {
                                activity.showProgressDialog();
                                startPurchaseFlow();
                            }
                        }
                    }

                    @Override
                    public void onServerError(int responseCode) {
                        // Unlike the other callbacks, this one does not check whether the activity
                        // is finishing before notifying it.
                        activity.onCheckTitleInLibraryFailure();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Timeouts get no separate handling here; every failure ends as a failed
                        // library check.
                        if (t instanceof SocketTimeoutException) {
                        }

                        activity.onCheckTitleInLibraryFailure();
                    }
                });
    }

    /**
     * Requires billingProduct from updatePrice for the amount, currency and formatted price.
     * receiptDataString is also included in the API-error log message.
     */
    public void orderEntitlement(Context context, String receiptDataString, String purchaseToken) {
        RetrofitManager.getInstance(context).buildOrderTitleCall(context,
                new OrderTitleRequest(
                        purchaseItem.getKey(),
                        receiptDataString,
                        billingProduct.getPriceAmount(),
                        billingProduct.getPriceCurrencyCode(),
                        billingProduct.getPrice()))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(activity.provideActivity()) {

                    @Override
                    public void onSuccess(Boolean result) {
                        // The Boolean is unboxed into handleOrderResult's boolean parameter, so it
                        // must not be null.
                        handleOrderResult(purchaseToken, result);
                    }

                    @Override
                    public void onApiError(int responseCode) {
                        // Reports the failure to the screen before logging the code and receipt to
                        // Crashlytics as a non-fatal exception.
                        activity.onOrderFailed();
                        Crashlytics.logException(new Exception("onApiError: while ordering title. Error code = " + responseCode + " receipt data: " + receiptDataString));
                    }

                    @Override
                    public void onServerError(int responseCode) {
                        activity.onOrderFailed();
                        String errorMessage = "onServerError: while ordering title in ComicReaderActivity. Error code = " + String.valueOf(responseCode);
                        Crashlytics.logException(new Exception(errorMessage));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        activity.onOrderFailed();
                        Crashlytics.logException(t);
                    }
                });
    }

    /**
     * Free order with the fixed values FREE, 0.0, USD and Free. No receipt, billing product or
     * token is involved, so nothing is consumed.
     */
    public void orderEntitlement(Context context) {

        RetrofitManager.getInstance(context).buildOrderTitleCall(context,
                new OrderTitleRequest(
                        purchaseItem.getKey(),
                        "FREE",
                        0.0,
                        "USD",
                        "Free"
                ))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(activity.provideActivity()) {

                    @Override
                    public void onSuccess(Boolean result) {
                        // Reports success before checking the result, so the screen leaves its
                        // ordering state even on false. Only a true result triggers the library
                        // broadcast and the detail refresh.
                        activity.onOrderTitleSuccess();
                        if (result) {
                            sendStatusFetchBroadcast();
                            refreshTitleDetails();
                        } else {
                            Crashlytics.logException(new Exception("onSuccess: while ordering title in TitleActivity. The response is false"));
                        }
                    }

                    @Override
                    public void onApiError(int responseCode) {
                        activity.onOrderFailed();
                        Crashlytics.logException(new Exception("onApiError: while ordering FREEtitle. Error code = " + responseCode));
                    }

                    @Override
                    public void onServerError(int responseCode) {
                        activity.onOrderFailed();
                        String errorMessage = "onServerError: while ordering title in ComicReaderActivity. Error code = " + String.valueOf(responseCode);
                        Crashlytics.logException(new Exception(errorMessage));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        activity.onOrderFailed();
                        Crashlytics.logException(t);
                    }
                });
    }

    /**
     * Reuses the order-success callback to move the screen on, without any server request.
     */
    public void downloadTitle() {
        activity.onOrderTitleSuccess();

    }

    void handleOrderResult(String purchaseToken, boolean isItemOrdered) {
        // Once the activity is finishing, nothing runs, including the detail refresh and consuming
        // the token.
        if (!activity.provideActivity().isFinishing()) {
            activity.onOrderTitleSuccess();
            if (isItemOrdered) {
                sendStatusFetchBroadcast();
                refreshTitleDetails();
                // An empty token skips consuming, and the token must be non-null because equals is
                // called on it.
                if (!purchaseToken.equals("")) {
                    consumePurchase(purchaseToken);
                }
            } else {
                Crashlytics.logException(new Exception("onSuccess: while ordering title in TitleActivity. The response is false"));

            }
        }
    }

    /**
     * Reads the language codes and the parental-controls setting from preferences at call time, so
     * the refreshed details match the user's current settings.
     */
    void refreshTitleDetails() {
        final BaseActivity context = activity.provideActivity();
        final String nativeLanguage = UserSharedPreferences.readNativeLanguageCode(context);
        final String learningLanguage = UserSharedPreferences.readLearningLanguageCode(context);
        final String parentalControlsEnabled = UserSharedPreferences.readParentalControlsEnabled(context);
        // Uses the raw service with a plain Retrofit Callback instead of CallbackErrorHandler, so
        // responses are not sorted into API or server errors.
        RetrofitManager.getInstance(context).getService()
                .getTitleDetailsInvalidate(new GetTitleDetailsRequest(nativeLanguage, learningLanguage, purchaseItem.getKey(), parentalControlsEnabled))
                .enqueue(new Callback<CallResultWrapper<TitleDetails>>() {
                    @Override
                    public void onResponse(Call<CallResultWrapper<TitleDetails>> call, Response<CallResultWrapper<TitleDetails>> response) {
                        // Retrofit calls onResponse for any HTTP response, including error
                        // statuses, so all of those count as success here. Only a transport
                        // failure calls onInvalidateFailed.
                        activity.onInvalidateSuccess();
                    }

                    @Override
                    public void onFailure(Call<CallResultWrapper<TitleDetails>> call, Throwable t) {
                        activity.onInvalidateFailed();
                    }
                });
    }
}
