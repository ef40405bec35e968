/*
 * Screen callbacks the purchase delegates use for the Activity, progress dialog, buy-button price
 * and order outcomes.
 */
package com.mivenix.android.delegate.purchase;

import com.mivenix.android.activity.BaseActivity;

public interface PurchaseActivity {
    void showToast(int message);
    BaseActivity provideActivity();
    void showProgressDialog();
    void dismissProgressDialog();
    void setBuyButtonPrice();
    void onOrderTitleSuccess();
    void onOrderFailed();
}
