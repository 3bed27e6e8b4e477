/*
 * Stand-in for the channel's sign-in and billing SDK, which no registry serves. Only the members the
 * adapter calls; it logs each call under the tag ChannelSdk and answers through the notifiers.
 */
package com.mfzyfxiaomi;

import android.util.Log;

import com.mfzyfxiaomi.notifier.ExitNotifier;
import com.mfzyfxiaomi.notifier.InitNotifier;
import com.mfzyfxiaomi.notifier.LoginNotifier;
import com.mfzyfxiaomi.notifier.LogoutNotifier;
import com.mfzyfxiaomi.notifier.PayNotifier;
import com.mfzyfxiaomi.notifier.SwitchAccountNotifier;

/**
 * Holds the game's notifiers; the setters chain.
 */
public class Platform {

    private static final Platform instance = new Platform();

    InitNotifier initNotifier;
    LoginNotifier loginNotifier;
    LogoutNotifier logoutNotifier;
    SwitchAccountNotifier switchAccountNotifier;
    PayNotifier payNotifier;
    ExitNotifier exitNotifier;

    public static Platform getInstance() {
        return instance;
    }

    public void setIsLandScape(boolean isLandScape) {
        Log.i(Sdk.TAG, "setIsLandScape " + isLandScape);
    }

    /**
     * The SDK shows its own exit dialog.
     */
    public boolean isShowExitDialog() {
        return true;
    }

    public Platform setInitNotifier(InitNotifier notifier) {
        initNotifier = notifier;
        return this;
    }

    public Platform setLoginNotifier(LoginNotifier notifier) {
        loginNotifier = notifier;
        return this;
    }

    public Platform setLogoutNotifier(LogoutNotifier notifier) {
        logoutNotifier = notifier;
        return this;
    }

    public Platform setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
        switchAccountNotifier = notifier;
        return this;
    }

    public Platform setPayNotifier(PayNotifier notifier) {
        payNotifier = notifier;
        return this;
    }

    public Platform setExitNotifier(ExitNotifier notifier) {
        exitNotifier = notifier;
        return this;
    }
}
