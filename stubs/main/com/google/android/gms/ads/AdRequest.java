package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest. It carries nothing; no ad is ever fetched.
 */
public final class AdRequest {

    public static final class Builder {
        public Builder addNetworkExtras(Object networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
