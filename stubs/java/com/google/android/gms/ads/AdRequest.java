// A plain stand-in written for this project (not the library's code): AdMob's AdRequest with the
// members the project calls.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Ignores the device id and returns the builder unchanged, unlike AdMob, which marks that
         * device for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
