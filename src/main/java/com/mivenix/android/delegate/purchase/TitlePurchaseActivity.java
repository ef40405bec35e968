/*
 * Adds title-specific callbacks for library-entitlement checks and for refreshing title details
 * after an order.
 */
package com.mivenix.android.delegate.purchase;

import com.mivenix.android.model.LibraryTitle;

public interface TitlePurchaseActivity extends PurchaseActivity {

    void onTitleInLibrary(LibraryTitle libraryTitle);

    void onCheckTitleInLibraryFailure();

    void onInvalidateSuccess();

    void onInvalidateFailed();
}
