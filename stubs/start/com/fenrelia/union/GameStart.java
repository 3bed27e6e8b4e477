/*
 * The start: stands in for the phone and for the native game engine, which are not rebuilt. Under
 * Robolectric it makes the Application from the manifest, starts the launcher PermissionActivity
 * with its permissions granted and goes on into the MainNativeActivity it starts. Then it plays the
 * game's part: it makes the bridge calls read from the file named by -Dcalls on the platform that
 * KYPlatform holds, prints each answer, each KYPlatform callback and the log lines of the SDK
 * stand-in and of the adapter, and presses Back at the end, which closes the game screen once the
 * SDK's exit has gone through. It is no test.
 */
package com.fenrelia.union;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.fenrelia.BasePlatform;
import com.fenrelia.KYPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

    private static final List<String> SHOWN_TAGS = Arrays.asList("ChannelSdk", "Fenrelia", "SEND_DATA");

    private int logsShown = 0;

    @Test
    public void start() throws Exception {
        List<String> calls = Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8);
        KYPlatform.setGameCallback(new KYPlatform.GameCallback() {
            @Override
            public void onCallback(int code, String data) {
                System.out.println("  callback " + code + " " + data);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // These permissions are granted before any activity starts, whereas on a phone running
        // Android 6 or later the user grants them only when the app asks at run time.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device id is one fixed value on every run, not an identifier read from phone
        // hardware.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("launcher started " + next.getComponent().getClassName()
                + ", finished: " + launcher.isFinishing());
        Set<Thread> before = threads();
        ActivityController<MainNativeActivity> game = Robolectric.buildActivity(MainNativeActivity.class, next).setup();
        settle(before);

        BasePlatform platform = KYPlatform.getPlatform();
        for (String line : calls) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            before = threads();
            try {
                System.out.println("  answer " + call(platform, line));
            } catch (InvocationTargetException e) {
                System.out.println("  threw " + e.getCause());
            } catch (Exception e) {
                System.out.println("  not made: " + e);
            }
            settle(before);
        }

        System.out.println("> Back");
        before = threads();
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        System.out.println("game screen finished: " + game.get().isFinishing());
        if (game.get().isFinishing()) game.pause().stop().destroy();
        settle(before);
    }

    /**
     * Makes one call: the method name, then its JSON; customMethod takes its code before the JSON.
     */
    private static Object call(BasePlatform platform, String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        for (Method method : platform.getClass().getMethods()) {
            if (!method.getName().equals(parts[0])) continue;
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 0) {
                return method.invoke(platform);
            } else if (types.length == 1 && types[0] == JSONObject.class) {
                return method.invoke(platform, new JSONObject(rest.isEmpty() ? "{}" : rest));
            } else if (types.length == 2 && types[0] == int.class && types[1] == String.class) {
                String[] codeAndJson = rest.split("\\s+", 2);
                return method.invoke(platform, Integer.parseInt(codeAndJson[0]),
                        codeAndJson.length > 1 ? codeAndJson[1] : "");
            }
        }
        throw new NoSuchMethodException(parts[0]);
    }

    /**
     * Runs what was posted to the main looper, waits for the threads a call started, runs what
     * they posted, then prints the new log lines.
     */
    private void settle(Set<Thread> before) throws InterruptedException {
        idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) thread.join(5000);
        }
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (SHOWN_TAGS.contains(item.tag)) System.out.println("  log " + item.tag + ": " + item.msg);
        }
    }

    private static Set<Thread> threads() {
        return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    }

    private static void idle() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            System.out.println("  threw on the main thread " + e);
        }
    }
}
