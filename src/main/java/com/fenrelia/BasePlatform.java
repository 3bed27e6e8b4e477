/*
 * Defines the default channel adapter that KYPlatform holds as its single platform. The lifecycle
 * hooks and most bridge methods do nothing and answer an empty String, so a channel subclass
 * overrides only what its SDK uses. A subclass reaches the game activity through the protected
 * _app field and reuses the role fields that sendData fills for later reports and payments.
 * Logging through print depends on isDebug. getFenreliaId and getImei read assets and system
 * services through Utils.context, so KYPlatform.attachBaseContext must have run first.
 */
package com.fenrelia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of every channel adapter. The game's bridge calls take their parameters as JSON and
 * answer a String; each has a plain default here that a channel overrides where its SDK needs it.
 */
public abstract class BasePlatform {

    private static final String TAG = "Fenrelia";

    /**
     * The game activity, handed over by KYPlatform.onCreate.
     */
    protected Activity _app;
    /**
     * Role state shared with subclasses; each field is empty until set, and sendData below
     * refreshes five of them.
     */
    protected String serverId = "";
    protected String serverName = "";
    protected String roleId = "";
    protected String vipLevel = "";
    protected String level = "";
    protected String registerTime = "";

    public void attachBaseContext(Context base) {
    }

    public void onApplicationCreate(Application app) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Boxed Boolean; false here, which keeps print silent unless a channel overrides it.
     */
    public Boolean isDebug() {
        return false;
    }

    public String getChannelId(JSONObject jsonParams) {
        return "";
    }

    public String getSDKId() {
        return "";
    }

    public String getSdkSuffix(JSONObject jsonParams) {
        return "";
    }

    public String getValue(JSONObject jsonParams) {
        return "";
    }

    public String hasLoginOut(JSONObject jsonParams) {
        return "";
    }

    public String initSDK(JSONObject jsonParams) {
        return "";
    }

    public String showLogin(JSONObject jsonParams) {
        return "";
    }

    public String loginOut(JSONObject jsonParams) {
        return "";
    }

    public String bindAccount(JSONObject jsonParams) {
        return "";
    }

    public void exit(JSONObject jsonParams) {
    }

    /**
     * The back key; the activity is left open, a channel finishes it when its SDK allows.
     */
    public void pressback(JSONObject jsonParams) {
    }

    public String showPayPage(JSONObject jsonParams) {
        return "";
    }

    public String showMorePayPage(JSONObject jsonParams) {
        return "";
    }

    /**
     * Keeps the role the game reports, so later reports and payments carry it. Keys the game
     * leaves out keep their earlier value.
     */
    public String sendData(JSONObject jsonParams) {
        // With null params every field keeps its value and the answer is still "".
        if (jsonParams != null) {
            // optString returns the fallback when the key is missing or holds JSON null, and turns
            // other values into text. For example, {"level":27} sets level to "27" and leaves the
            // other four fields as they were.
            serverName = jsonParams.optString("serverName", serverName);
            roleId = jsonParams.optString("roleUid", roleId);
            vipLevel = jsonParams.optString("vipLevel", vipLevel);
            level = jsonParams.optString("level", level);
            registerTime = jsonParams.optString("createRoleTime", registerTime);
        }
        return "";
    }

    public void customMethod(int code, String paramsStr) {
    }

    public String copyAssetsImageToSD(JSONObject jsonParams) {
        return "";
    }

    public String transferAccount(JSONObject jsonParams) {
        return "";
    }

    public String webAccount(JSONObject jsonParams) {
        return "";
    }

    public String showCustomerService(JSONObject jsonParams) {
        return "";
    }

    public String showFaceBookGift(JSONObject jsonParams) {
        return "";
    }

    public String showFiveStart(JSONObject jsonParams) {
        return "";
    }

    public String showTWService(JSONObject jsonParams) {
        return "";
    }

    public String showTWVIP(JSONObject jsonParams) {
        return "";
    }

    public String showTWFiveStart(JSONObject jsonParams) {
        return "";
    }

    public String isTwCurrency(JSONObject jsonParams) {
        return "";
    }

    public void print(String msg) {
        // isDebug is asked on every call, so a subclass that changes its answer changes logging
        // from then on.
        if (isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public String mapToJsonString(HashMap<String, Object> params) {
        return new JSONObject(params).toString();
    }

    /**
     * The map as key=value pairs joined by &amp;.
     */
    public String mapToString(HashMap<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // Entries come in HashMap iteration order, not insertion order, and values are appended
        // through String.valueOf. So {a=1, b=null} can give "a=1&b=null" or "b=null&a=1".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // The separator goes before every pair but the first, so an empty map gives "".
            if (sb.length() > 0) sb.append("&");
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * The game's id, read from the packaged fenreliaId.txt; 0 when it is missing or no number.
     */
    public int getFenreliaId() {
        try {
            // getTxtid trims first, so an asset holding 7001 followed by a newline parses to 7001.
            // The empty text of a missing asset fails parseInt like any other non-number.
            return Integer.parseInt(Utils.getTxtid("fenreliaId.txt"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The device's IMEI, or "" when there is none or READ_PHONE_STATE was refused.
     */
    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) Utils.context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService can answer null, which is treated like a device without an id.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
