/*
 * Purchase screen contract that adds a bundle eligibility check and re-enabling of the buy button.
 */
package com.mivenix.android.delegate.purchase;

public interface BundlePurchaseActivity extends PurchaseActivity {
    boolean shouldBuyBundle();

    void enableBuyButton();
}
