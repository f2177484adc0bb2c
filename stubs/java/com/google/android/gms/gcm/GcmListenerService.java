// Stand-in for Google Cloud Messaging's GcmListenerService: a message handed to the service reaches onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base class of the app's push message receiver. The push service itself is not rebuilt: a message
 * is an Intent started at this service (startService, or onStartCommand in a test) whose extras are
 * the message. The extra "from" is the sender (a sender id or "/topics/name"); every other extra is
 * the message data. As with GCM, each message is handled on a background thread, one at a time,
 * and the service stops itself once the last one is handled.
 */
public abstract class GcmListenerService extends Service {

    /** Extra naming the sender of a message. */
    private static final String EXTRA_FROM = "from";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Called on a background thread for each message.
     *
     * @param from the sender id, or "/topics/..." for a topic message
     * @param data the message's key/value pairs
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                        String from = data.getString(EXTRA_FROM);
                        data.remove(EXTRA_FROM);
                        onMessageReceived(from, data);
                    }
                } finally {
                    stopSelfResult(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
