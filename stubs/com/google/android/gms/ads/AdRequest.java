/*
 * Stand-in for the ad service's com.google.android.gms.ads.AdRequest: an ad service is not
 * rebuilt here, so a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
