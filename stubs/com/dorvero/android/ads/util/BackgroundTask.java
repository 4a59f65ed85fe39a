// Stand-in for the ad SDK's background task (the SDK is not served by any registry here):
// doInBackground runs on a worker thread, onPostExecute on the main thread.
package com.dorvero.android.ads.util;

import android.os.Handler;
import android.os.Looper;

public abstract class BackgroundTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Object... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                final Result result = doInBackground(params);
                main.post(new Runnable() {
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }.start();
    }
}
