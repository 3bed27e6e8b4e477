/*
 * Stand-in for the channel's sign-in and billing SDK, which no registry serves. Only the members the
 * adapter calls; it logs each call under the tag ChannelSdk and answers through the notifiers.
 */
package com.mfzyfxiaomi;

import android.app.Activity;
import android.util.Log;

import com.mfzyfxiaomi.entity.GameRoleInfo;
import com.mfzyfxiaomi.entity.UserInfo;

import java.util.UUID;

public class User {

    private static final User instance = new User();

    private int lastUid = 100000;
    private UserInfo signedIn;

    public static User getInstance() {
        return instance;
    }

    /**
     * Signs a new account in. While another account is signed in, the new one is reported as a
     * switch of account, else as a login.
     */
    public void login(Activity activity) {
        UserInfo previous = signedIn;
        signedIn = new UserInfo(String.valueOf(++lastUid), UUID.randomUUID().toString());
        Log.i(Sdk.TAG, (previous != null ? "switch account" : "login") + " uid=" + signedIn.getUID()
                + " token=" + signedIn.getToken());
        Platform platform = Platform.getInstance();
        if (previous != null) {
            if (platform.switchAccountNotifier != null) platform.switchAccountNotifier.onSuccess(signedIn);
        } else if (platform.loginNotifier != null) {
            platform.loginNotifier.onSuccess(signedIn);
        }
    }

    public void logout(Activity activity) {
        Log.i(Sdk.TAG, "logout " + (signedIn == null ? "" : signedIn.getUID()));
        signedIn = null;
        if (Platform.getInstance().logoutNotifier != null) {
            Platform.getInstance().logoutNotifier.onSuccess();
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        Log.i(Sdk.TAG, "setGameRoleInfo " + roleInfo + " create=" + isCreateRole);
    }
}
