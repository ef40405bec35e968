/*
 * Sends locally held work to the server: syncLocalDatabase drains the last_read SQLite queue
 * through LastReadRepository and sends each entry as a save-last-read call. syncPurchases reports
 * each owned in-app purchase as an order call. The first token of the purchase's developer payload
 * picks a title, bundle or legacy request. A successful order consumes the purchase and sends the
 * local library_fetch_needed broadcast. Every call is enqueued asynchronously, so its outcome
 * (re-queueing, consuming, logging) happens in callbacks after the sync method has returned.
 */
package com.mivenix.android.storage.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.in_app_purchase.PurchaseHelper;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.purchase.PurchaseData;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.OrderBundleRequest;
import com.mivenix.android.network.request.OrderRequest;
import com.mivenix.android.network.request.OrderTitleRequest;
import com.mivenix.android.network.request.SaveLastReadRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

public class DatabaseUtil {
    static final String TAG = DatabaseUtil.class.getSimpleName();

    /**
     * Drains the last_read queue. Each pop deletes its row before the request is sent. A request
     * that fails on the network or the server is queued again for the next drain; one the API
     * refuses is dropped.
     */
    public static void syncLocalDatabase(final Context context) {
        // When offline nothing is popped, so every queued row stays in the table for a later sync.
        if (DeviceController.isOnline(context)) {
            //sync reading progresses
            LastReadRepository lastReadRepository = new LastReadRepository();
            // The loop ends only when pop finds no row; each pop opens a fresh
            // RequestsCacheDbHelper and closes its database before returning.
            while (true) {
                SaveLastReadRequest request = lastReadRepository.pop(new RequestsCacheDbHelper(context));
                if (request == null) break;
                // The popped request is captured by the callback so putBack can re-insert exactly
                // the same values if sending fails.
                RetrofitManager.getInstance(context).buildSaveLastReadCall(context, request)
                        .enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(context) {
                            // Success and API refusals do nothing, so the row, already deleted by
                            // pop, is gone for good.
                            @Override
                            public void onSuccess(Boolean response) {
                            }

                            @Override
                            public void onApiError(int errorCode) {
                            }

                            @Override
                            public void onServerError(int httpStatusCode) {
                                putBack(context, request);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                putBack(context, request);
                            }
                        });
            }
        }
    }

    /**
     * Re-inserts the request as a new row; isZoomed is stored as the text "true" or "false", which
     * pop turns back into a boolean with Boolean.valueOf.
     */
    private static void putBack(Context context, SaveLastReadRequest request) {
        new LastReadRepository().put(new RequestsCacheDbHelper(context), request.getEntKey(),
                request.getPageKey(), request.getSceneKey(), request.getLang(),
                String.valueOf(request.isZoomed()));
    }

    public static void syncPurchases(final Activity activity, PurchaseHelper purchaseHelper) {
        if (DeviceController.isOnline(activity)) {
            try {
                Bundle ownedItems = purchaseHelper.getOwnedItems();
                // Only response code 0 is treated as success; any other code skips the sync
                // without any message.
                if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                    List<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    Gson gson = new Gson();
                    // A null list means there is nothing to report.
                    if (ownedSkus != null) {
                        for (int i = 0, ownedSkusSize = ownedSkus.size(); i < ownedSkusSize; i++) {
                            final PurchaseData purchaseData = gson.fromJson(ownedSkus.get(i), PurchaseData.class);
                            final String productId = purchaseData.getProductId();
                            final String purchaseToken = purchaseData.getPurchaseToken();
                            // The cart id joins product id and token with a pipe, e.g. productId
                            // "p1" and token "t9" give "p1|t9".
                            final String orderCartId = String.format("%s|%s", productId, purchaseToken);
                            // The call is built with the application context, while the callback
                            // holds the activity for its toasts and the broadcast.
                            final Context context = activity.getApplicationContext();
                            Call<CallResultWrapper<Boolean>> call = buildOrderCall(context, orderCartId, purchaseData);
                            call.enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(activity) {
                                @Override
                                public void onSuccess(Boolean response) {
                                    try {
                                        // The purchase is consumed only after the server has
                                        // accepted the order, then the library is told to fetch
                                        // again.
                                        purchaseHelper.consume(purchaseToken);
                                        sendFetchNeededBroadcast(activity);
                                    } catch (RemoteException e) {
                                        //inform the user that something went wrong
                                        Toast.makeText(activity, "Consume error: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onApiError(int errorCode) {
                                    // Codes 316 and 511 consume silently, 512 logs the payload and
                                    // token before consuming, 513 does nothing, and every other
                                    // code is only logged.
                                    switch (errorCode) {
                                        case 316:
                                        case 511:
                                            try {
                                                purchaseHelper.consume(purchaseToken);
                                            } catch (RemoteException e) {
                                                Crashlytics.logException(new Exception(e));
                                            }
                                            break;
                                        case 512:
                                            Crashlytics.logException(new Exception("onApiError: while syncing Purchases " +
                                                    "CODE_TRANSACTION_COULD_NOT_BE_VERIFIED" +
                                                    " consuming DeveloperPayload = " + purchaseData.getDeveloperPayload() + " purchaseToken = " + purchaseToken));
                                            try {
                                                purchaseHelper.consume(purchaseToken);
                                            } catch (RemoteException e) {
                                                Crashlytics.logException(new Exception(e));
                                            }
                                            break;
                                        // The purchase is not consumed here, so it is left as it
                                        // was.
                                        case 513:
                                            break;
                                        default:
                                            Crashlytics.logException(new Exception("onApiError: while ordering title in TitleActivity. The response is false"));
                                            break;
                                    }
                                }

                                @Override
                                public void onServerError(int httpStatusCode) {
                                    // Server errors and network failures are only logged; nothing
                                    // is consumed.
                                    Crashlytics.logException(new Exception("onApiError: while ordering title in TitleActivity. Error code = " + String.valueOf(httpStatusCode)));
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    Crashlytics.logException(t);
                                }
                            });
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // Offline the user gets a toast and no purchase is read.
            Toast.makeText(activity, R.string.bad_internet_connection, Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * <p/>
     * developerPayload: [orderType]|[titleId]|[price]|[currency_code]|[display_amount]
     */
    private static final int ORDER_TYPE_INDEX = 0;
    /**
     * Positions of the pipe-separated developer payload fields; generateOrderRequest reads the
     * same positions 1 to 4 with literal indices.
     */
    private static final int TITLE_KEY_INDEX = 1;
    private static final int AMOUNT_INDEX = 2;
    private static final int CURRENCY_CODE_INDEX = 3;
    private static final int DISPLAY_AMOUNT_INDEX = 4;
    /**
     * Matched exactly and case-sensitively against the first payload token.
     */
    private static final String ORDER_TYPE_TITLE = "title";
    private static final String ORDER_TYPE_BUNDLE = "bundle";

    /**
     * Example: payload "bundle|b7|4.99|USD|$4.99" gives type "bundle" and a bundle order call with
     * key b7 and amount 4.99.
     */
    private static Call<CallResultWrapper<Boolean>> buildOrderCall(Context context, String orderCartId, PurchaseData purchaseData) {
        String developerPayload = purchaseData.getDeveloperPayload();
        //array[0] always has the order type
        String orderType = getOrderType(developerPayload);

        RetrofitManager retrofit = RetrofitManager.getInstance(context);

        Call<CallResultWrapper<Boolean>> call;
        switch (orderType) {
            case ORDER_TYPE_TITLE:
                call = retrofit.buildOrderTitleCall(context, generateOrderRequest(developerPayload, orderCartId, orderType));
                break;
            case ORDER_TYPE_BUNDLE:
                call = retrofit.buildOrderBundleCall(context, generateOrderRequest(developerPayload, orderCartId, orderType));
                break;
            // Any first token other than the two types means the payload has no type prefix, e.g.
            // "t3|2.5|EUR|€2.50" starts with "t3" and goes to the compat parser.
            default:
                //this is for backward compatibility
                call = retrofit.buildOrderTitleCall(context, generateOrderRequestCompat(developerPayload, orderCartId));
                break;

        }
        return call;
    }

    /**
     * this function servers backward compatibility
     */
    private static OrderRequest generateOrderRequestCompat(String developerPayload, String orderCartId) {
        // Without the type prefix every field sits one position earlier; fewer than four tokens
        // throw IndexOutOfBoundsException and a non-numeric amount throws NumberFormatException.
        String[] developerPayloadTokens = developerPayload.split("\\|");
        List<String> list = new ArrayList<>(Arrays.asList(developerPayloadTokens));
        String titleKey = list.get(0);
        double amount = Double.parseDouble(list.get(1));
        String currencyCode = list.get(2);
        String displayAmount = list.get(3);
        return new OrderTitleRequest(titleKey, orderCartId, amount, currencyCode, displayAmount);
    }

    private static String getOrderType(String developerPayload) {
        // The pipe is escaped because split takes a regular expression; split always returns at
        // least one token, so index 0 exists.
        String[] developerPayloadTokens = developerPayload.split("\\|");
        List<String> tokens = new ArrayList<>(Arrays.asList(developerPayloadTokens));
        return tokens.get(ORDER_TYPE_INDEX);
    }

    /**
     * Sent only inside the app process; a receiver must match the action "library_broadcast_event"
     * and read the "broadcast_message" extra.
     */
    static void sendFetchNeededBroadcast(Activity activity) {
        Intent data_updated_intent = new Intent("library_broadcast_event")
                .putExtra("broadcast_message", "library_fetch_needed");

        LocalBroadcastManager.getInstance(activity).sendBroadcast(data_updated_intent);
    }


    private static OrderRequest generateOrderRequest(String developerPayload, String orderCartId, String orderType) {
        String[] developerPayloadTokens = developerPayload.split("\\|");
        List<String> list = new ArrayList<>(Arrays.asList(developerPayloadTokens));
        String titleKey = list.get(1);
        // Fewer than five tokens throw IndexOutOfBoundsException; the amount is parsed as a
        // double, e.g. "4.99" gives 4.99.
        double amount = Double.parseDouble(list.get(2));
        String currencyCode = list.get(3);
        String displayAmount = list.get(4);

        // Any type other than "title" yields a bundle request; buildOrderCall only calls this with
        // "title" or "bundle".
        if (orderType.equals(ORDER_TYPE_TITLE))
            return new OrderTitleRequest(titleKey, orderCartId, amount, currencyCode, displayAmount);
        return new OrderBundleRequest(titleKey, orderCartId, amount, currencyCode, displayAmount);
    }

}
