/*
 * Stand-in for the channel's sign-in and billing SDK, which no registry serves. Only the members the
 * adapter calls; it logs each call under the tag ChannelSdk and answers through the notifiers.
 */
package com.mfzyfxiaomi;

import android.app.Activity;
import android.util.Log;

public class Extend {

    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public void uploadNode(Activity activity, String code, String params) {
        Log.i(Sdk.TAG, "uploadNode code=" + code + " params=" + params);
    }
}
