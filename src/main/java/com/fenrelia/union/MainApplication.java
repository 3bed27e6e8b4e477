/*
 * Sets up the app process: calls the parent's attachBaseContext, installs MultiDex, registers a
 * QUICKSDKPlatform with KYPlatform, passes KYPlatform the base context, and forwards onCreate to
 * KYPlatform.
 */
package com.fenrelia.union;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.fenrelia.KYPlatform;
import com.mfzyfxiaomi.GameApplication;

public class MainApplication extends GameApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        KYPlatform.onApplicationCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // The platform is registered before KYPlatform.attachBaseContext runs, after MultiDex is
        // installed.
        KYPlatform.setPlatform(new QUICKSDKPlatform());
        KYPlatform.attachBaseContext(base);
    }

}
