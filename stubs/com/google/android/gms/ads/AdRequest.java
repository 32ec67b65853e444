package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * STAND-IN for Google Mobile Ads' ad request, which is not served here: it only holds the test
 * devices it was built with.
 */
public class AdRequest {

    final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final Set<String> testDevices = new LinkedHashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
