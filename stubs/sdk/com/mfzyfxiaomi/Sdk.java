/*
 * Stand-in for the channel's sign-in and billing SDK, which no registry serves. Only the members the
 * adapter calls; it logs each call under the tag ChannelSdk and answers through the notifiers.
 */
package com.mfzyfxiaomi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Sdk {

    public static final String TAG = "ChannelSdk";

    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    /**
     * Always succeeds; reported to the init notifier when one is set.
     */
    public void init(Activity activity, String productCode, String productKey) {
        Log.i(TAG, "init " + productCode + " " + productKey);
        if (Platform.getInstance().initNotifier != null) {
            Platform.getInstance().initNotifier.onSuccess();
        }
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /**
     * The player confirms at once; reported to the exit notifier.
     */
    public void exit(Activity activity) {
        Log.i(TAG, "exit");
        if (Platform.getInstance().exitNotifier != null) {
            Platform.getInstance().exitNotifier.onSuccess();
        }
    }
}
