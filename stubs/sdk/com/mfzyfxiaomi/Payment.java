/*
 * Stand-in for the channel's sign-in and billing SDK, which no registry serves. Only the members the
 * adapter calls; it logs each call under the tag ChannelSdk and answers through the notifiers.
 */
package com.mfzyfxiaomi;

import android.app.Activity;
import android.util.Log;

import com.mfzyfxiaomi.entity.GameRoleInfo;
import com.mfzyfxiaomi.entity.OrderInfo;

public class Payment {

    private static final Payment instance = new Payment();

    public static Payment getInstance() {
        return instance;
    }

    /**
     * No billing service stands behind this stand-in: every order is answered unpaid.
     */
    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.i(Sdk.TAG, "pay " + orderInfo + " role " + roleInfo);
        if (Platform.getInstance().payNotifier != null) {
            Platform.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "no billing service");
        }
    }
}
