/*
 * Holds the one channel platform and the game's result callback in static fields shared by the
 * whole process, and forwards the application's and the game screen's startup calls to that
 * platform. setPlatform must run before attachBaseContext, onApplicationCreate and onCreate, which
 * call the platform without a null check. callback alone tolerates a missing game callback.
 */
package com.fenrelia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The game's side of the bridge. The Application installs the channel's platform here, the game
 * screen hands it its activity, and the game reaches the platform's bridge methods through
 * getPlatform. Results go back to the running game through callback.
 */
public class KYPlatform {

    private static final String TAG = "KYPlatform";

    /**
     * Receives the platform's numbered results; set by the game engine that hosts the bridge.
     */
    public interface GameCallback {
        void onCallback(int code, String data);
    }

    private static BasePlatform platform;
    private static GameCallback gameCallback;

    public static void setPlatform(BasePlatform basePlatform) {
        platform = basePlatform;
    }

    public static BasePlatform getPlatform() {
        return platform;
    }

    public static void setGameCallback(GameCallback callback) {
        gameCallback = callback;
    }

    public static void attachBaseContext(Context base) {
        // Utils reads assets and the package through the first context the app gets.
        Utils.context = base;
        platform.attachBaseContext(base);
    }

    public static void onApplicationCreate(Application app) {
        platform.onApplicationCreate(app);
    }

    /**
     * Hands the game activity to the platform, then its creation.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // _app is set before the platform's onCreate so that method can already use the activity.
        platform._app = activity;
        platform.onCreate(savedInstanceState);
    }

    /**
     * Hands a result to the running game.
     */
    public static void callback(int code, String data) {
        Log.i(TAG, "callback " + code + " " + data);
        // Results sent before setGameCallback are logged but dropped, not queued.
        if (gameCallback != null) {
            gameCallback.onCallback(code, data);
        }
    }
}
