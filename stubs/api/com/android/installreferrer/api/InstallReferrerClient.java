// Stand-in for the Play Install Referrer client: startConnection answers OK when the run gives a
// non-empty referrer URL in the system property "installReferrer" (read at that call), else SERVICE_UNAVAILABLE.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InstallReferrerClient {
    private volatile String referrer;

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * No service is contacted here: the answer comes from the system property and is posted to the
     * main looper, and onInstallReferrerServiceDisconnected and FEATURE_NOT_SUPPORTED are never
     * given.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        String property = System.getProperty("installReferrer");
        String given = property == null || property.isEmpty() ? null : property;
        new Handler(Looper.getMainLooper()).post(() -> {
            referrer = given;
            listener.onInstallReferrerSetupFinished(given != null
                    ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE);
        });
    }

    public ReferrerDetails getInstallReferrer() {
        if (referrer == null) throw new IllegalStateException("Not connected to the install referrer service");
        return new ReferrerDetails(referrer);
    }

    public void endConnection() {
        referrer = null;
    }

    public static final class Builder {
        private Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }
}
