// Stand-in for Huawei's push SDK (not served): declared for the code that names it; members come with their callers.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of Huawei Mobile Services. HMS is not on this device: connect() never succeeds; it reports
 * SERVICE_MISSING to the failure listeners on the main thread, so no push token ever arrives.
 */
public interface HuaweiApiClient {

    boolean isConnected();

    void connect(Activity activity);

    public static class Builder {

        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public HuaweiApiClient build() {
            final List<OnConnectionFailedListener> listeners = new ArrayList<>(failedListeners);
            return new HuaweiApiClient() {
                @Override
                public boolean isConnected() {
                    return false;
                }

                @Override
                public void connect(Activity activity) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        for (OnConnectionFailedListener listener : listeners) {
                            listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                        }
                    });
                }
            };
        }
    }

    public static interface ConnectionCallbacks {

        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public static interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }
}
