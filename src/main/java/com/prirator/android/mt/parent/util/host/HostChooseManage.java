/*
 * Sends the same GET request to five fixed hosts at once and adopts the first host that answers
 * successfully as the app's server URL. chooseHost clears the shared isFinished flag, then test
 * enqueues one asynchronous OkHttp request per host. Each response callback takes the class lock,
 * checks the flag, and only the first successful response sets it, calls setAppUrl and notifies
 * the ChooseCallback. Later or unsuccessful responses just close their body. Network failures are
 * only logged, so if no host returns a successful response, complete is never called for that
 * round.
 */
package com.prirator.android.mt.parent.util.host;

import android.util.Log;

import com.prirator.android.mt.parent.MTApplication;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class HostChooseManage {

    private static final String TAG = "HostChooseManage";

    private static final String            HOST_CLOUD2    = "http://cloud2.example";

    private static final String            HOST_CLOUD3    = "http://cloud3.example";

    private static final String            HOST_CLOUD4    = "http://cloud4.example";

    private static final String            HOST_CLOUD1    = "http://cloud1.example";

    private static final String            HOST_CLOUD5    = "http://cloud5.example";

    // Set once the first host has answered; later answers are ignored
    private static AtomicBoolean           isFinished     = new AtomicBoolean(false);

    /**
     * The flag is cleared before any request is enqueued, so a win from an earlier round does not
     * make every response in this round look slow.
     */
    public static void chooseHost(final ChooseCallback chooseCallback) {
        isFinished.set(false);
        Log.d(TAG, "start");
        test(HOST_CLOUD1, chooseCallback);
        test(HOST_CLOUD2, chooseCallback);
        test(HOST_CLOUD3, chooseCallback);
        test(HOST_CLOUD4, chooseCallback);
        test(HOST_CLOUD5, chooseCallback);
    }

    private static void test(final String hostPhoenix, final ChooseCallback chooseCallback) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Every host gets the identical path and query, so the race compares only which host
        // answers first.
        Request request = new Request.Builder().get().url(hostPhoenix + "/files/689045dc-d37f-451c-9b2d-2fadafa32dc5?type=1").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // A failing host drops out with no retry and no callback.
                Log.d(TAG, "onFailure:" + request);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The class lock makes the flag check, the flag set and setAppUrl one step, so two
                // responses arriving together cannot both win.
                synchronized (HostChooseManage.class) {
                    if (isFinished.get()) {
                        // The body is closed on every path so the connection is released.
                        response.body().close();
                        Log.d(TAG, "slow:" + hostPhoenix);
                        return;
                    }
                    // Only a successful response claims the win. An unsuccessful one leaves the
                    // flag unset, so a later host may still win.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        return;
                    }
                    isFinished.set(true);

                    response.body().close();
                    Log.d(TAG, "set Host:" + hostPhoenix);
                    MTApplication.getServer().setAppUrl(hostPhoenix);
                    chooseCallback.complete();
                }
            }
        });
    }

}
