package com.mivenix.android.util;

import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.model.purchase.InAppProduct;

import java.util.HashMap;
import java.util.List;

/**
 * Display prices by product id: the store's billing prices, and the config's prices as defaults.
 * The maps are shared, so every instance sees what the last fetchProducts filled in.
 */
public class CurrencyUtil {
    private static final CurrencyUtil INSTANCE = new CurrencyUtil();
    private static final HashMap<String, String> appBillingProducts = new HashMap<>();
    private static final HashMap<String, String> defaultProducts = new HashMap<>();

    public static CurrencyUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Refills both maps from the activity's billing products (null before billing is up) and its
     * config's products, which must be loaded. It returns when they are filled.
     */
    public void fetchProducts(BaseActivity activity) {
        fill(appBillingProducts, activity.getAppBillingProducts());
        fill(defaultProducts, activity.getConfig().getProducts());
    }

    public HashMap<String, String> getAppBillingProducts() {
        return appBillingProducts;
    }

    public HashMap<String, String> getDefaultProducts() {
        return defaultProducts;
    }

    private static void fill(HashMap<String, String> prices, List<? extends InAppProduct> products) {
        prices.clear();
        if (products != null) {
            for (InAppProduct product : products) {
                prices.put(product.getProductId(), product.getPrice());
            }
        }
    }
}
