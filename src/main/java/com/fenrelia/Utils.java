/*
 * Reads packaged assets and package info and posts work to the main thread, all through the static
 * context that KYPlatform.attachBaseContext sets, so every method needs that call to have happened
 * first. Asset reads and copies share the copy loop. Failures end in empty results or a printed
 * stack trace rather than an exception.
 */
package com.fenrelia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers of the bridge, working on the app's context and its packaged assets.
 */
public class Utils {

    /**
     * Set by KYPlatform.attachBaseContext.
     */
    static Context context;

    /**
     * Runs the callback on the main thread, posted through the main Looper.
     */
    public static void runOnMain(Handler.Callback callback) {
        // A new Handler is made per call and the message is queued, so even a call from the main
        // thread runs the callback later, after the current work, never inline.
        new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(0);
    }

    /**
     * The text of a packaged asset, or "" when it is missing.
     */
    public static String getTxt(String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The id held in a packaged asset: its text trimmed, or "" when it is missing.
     */
    public static String getTxtid(String name) {
        return getTxt(name).trim();
    }

    /**
     * The package's versionName, as {"value":"..."}.
     */
    public static String getVersionName() {
        JSONObject version = new JSONObject();
        try {
            // A null versionName makes put drop the key, and a failed lookup skips the put, so
            // both cases answer "{}".
            version.put("value", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }
        return version.toString();
    }

    /**
     * Copies each file of an asset folder into dest, making dest when it is missing.
     */
    public static void copyAssets(String folder, String dest) {
        try {
            File dir = new File(dest);
            dir.mkdirs();
            // An IOException on any file ends the whole copy, with the files before it already
            // written.
            for (String name : context.getAssets().list(folder)) {
                try (InputStream in = context.getAssets().open(folder + "/" + name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    copy(in, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        // read returns -1 only at the end and may fill less than the buffer, so only the bytes
        // read are written. For example, 10000 bytes go out as 4096, 4096 and 1808.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
