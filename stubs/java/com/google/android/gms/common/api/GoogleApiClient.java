// Stand-in for Google Play services base (the real one needs the Play services app and Google's servers):
// GoogleApiClient. connect() reports onConnected on the main looper; there is no service to bind.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // The stand-in never fails to connect, so the listener is never called.
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * Unlike Play services, whose build() throws IllegalArgumentException when no API was
         * added, this stub builds a client without any API, and the APIs passed to addApi are not
         * handed to the client.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            connected = true;
            for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                callback.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(connectTask);
    }

    public void disconnect() {
        handler.removeCallbacks(connectTask);
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
