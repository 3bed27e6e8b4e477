/*
 * Forwards the game screen's lifecycle, results and back key to the platform KYPlatform holds,
 * calling the framework's own handling first in each case. The platform must be installed before
 * the screen is created, since every forward goes through getPlatform without a null check.
 */
package com.fenrelia.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrelia.KYPlatform;

import org.json.JSONObject;

/**
 * The game screen. The native engine it hosts is not part of this adapter; the screen hands its
 * activity, every lifecycle event and the back key to the platform that KYPlatform holds.
 */
public class MainNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the platform receives a created activity as _app before
        // its own onCreate.
        KYPlatform.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        KYPlatform.getPlatform().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KYPlatform.getPlatform().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KYPlatform.getPlatform().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        KYPlatform.getPlatform().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KYPlatform.getPlatform().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KYPlatform.getPlatform().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KYPlatform.getPlatform().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes pass through unchanged, so a channel sees the results of
        // activities its SDK started from this screen.
        KYPlatform.getPlatform().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KYPlatform.getPlatform().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The screen stays open: the platform closes it once its SDK's exit has gone through.
     */
    @Override
    public void onBackPressed() {
        // super is not called, which is what keeps the screen open; a fresh empty JSONObject is
        // passed each time.
        KYPlatform.getPlatform().pressback(new JSONObject());
    }
}
