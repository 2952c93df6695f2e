/*
 * Carries one purchase's signed data and signature between the billing callback, broadcasts and
 * the saved pending list. Parcelable lets it travel in intent extras, and value-based equals and
 * hashCode let the pending set hold a purchase only once.
 */
package com.drarinex.lsstore.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A Play Store purchase to send to the server: the purchase data and its signature.
 * Equal receipts are one entry of the pending set.
 */
public class Receipt implements Parcelable {

    private String mResponse;
    private String mSignature;

    public Receipt(String response, String signature) {
        mResponse = response;
        mSignature = signature;
    }

    public String getResponse() {
        return mResponse;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Receipt)) {
            return false;
        }
        Receipt other = (Receipt) o;
        // Both strings must match, and null matches null.
        return Objects.equals(mResponse, other.mResponse) && Objects.equals(mSignature, other.mSignature);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mResponse, mSignature);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResponse);
        dest.writeString(mSignature);
    }

    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the first readString gives the
            // response and the second the signature, matching the write order.
            return new Receipt(in.readString(), in.readString());
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };
}
