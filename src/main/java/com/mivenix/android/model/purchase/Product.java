package com.mivenix.android.model.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A store product from the config, with the price to show when billing has none.
 */
public class Product implements InAppProduct, Parcelable {

    @Expose
    @SerializedName("ProdID")
    String productId;

    @Expose
    @SerializedName("Price")
    String price;

    /**
     * Reads productId and then price, the order writeToParcel writes them.
     */
    protected Product(Parcel in) {
        productId = in.readString();
        price = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getPrice() {
        return price;
    }
}
