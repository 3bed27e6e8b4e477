/*
 * Tests the launcher's permission flow under Robolectric. With the three permissions already
 * granted it starts MainNativeActivity and finishes without asking; otherwise it requests them and
 * decides from the answer. A denied permission that may still be asked does not block the game.
 * One denied for good brings a dialog offering the app's settings page or a skip, and a return
 * from settings checks again. Permission state is set on the shadow Application and rationale
 * answers on the shadow PackageManager, and the activity's result methods are called directly with
 * the launcher's request codes.
 */
package com.fenrelia.union;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's ways into the game.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /**
     * Order matters: the requested array is compared with assertArrayEquals and grant results are
     * passed by position.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Only this request code is answered; the settings page is started for result with
     * SETTINGS_CODE.
     */
    private static final int REQUEST_CODE = 809077700;
    private static final int SETTINGS_CODE = 809077799;

    private final Application app = RuntimeEnvironment.getApplication();

    private static void assertGameStarted(PermissionActivity activity) {
        // getNextStartedActivity returns null when nothing was started, so a game that never
        // starts fails here with a NullPointerException rather than an assertion message.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainNativeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Starts the launcher without permissions; it asks for them all.
     */
    private static PermissionActivity launchAndAsk() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Clears the started-activity queue so assertGameStarted sees only what the answer to the
        // request starts.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Starts the launcher without permissions and answers its request, denying all but the first.
     */
    private PermissionActivity denyOnAsking(boolean askable) {
        PermissionActivity activity = launchAndAsk();
        // The shadow grant matches the GRANTED result given for the first permission, so a recheck
        // of the real state agrees with the results passed in.
        shadowOf(app).grantPermissions(PERMISSIONS[0]);
        // Only the second permission's rationale is set here; the third keeps whatever the test
        // set before calling.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], askable);
        activity.onRequestPermissionsResult(REQUEST_CODE, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        return activity;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Dialog button clicks are delivered through the main looper, so idling runs the listener
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allGrantedStartsTheGameAtOnce() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // null means requestPermissions was never called.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertGameStarted(activity);
    }

    @Test
    public void grantedOnAskingStartsTheGameAndOtherRequestCodesAreIgnored() {
        PermissionActivity activity = launchAndAsk();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED};
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A foreign request code changes nothing, even with every permission granted.
        activity.onRequestPermissionsResult(1, PERMISSIONS, granted);
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(REQUEST_CODE, PERMISSIONS, granted);
        assertGameStarted(activity);
    }

    @Test
    public void deniedButAskableStillStartsTheGame() {
        // With the third permission askable too, every denied permission can still be asked, so no
        // dialog appears.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[2], true);
        PermissionActivity activity = denyOnAsking(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertGameStarted(activity);
    }

    @Test
    public void deniedForGoodOffersSettingsAndChecksAgainOnReturn() {
        PermissionActivity activity = denyOnAsking(false);
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.fromParts("package", "com.fenrelia.union", null), settings.intent.getData());
        assertEquals(SETTINGS_CODE, settings.requestCode);

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Robolectric matches this result to the intent started for result, so the activity
        // receives it with SETTINGS_CODE and resultCode 0.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertGameStarted(activity);
    }

    @Test
    public void stillDeniedOnReturnFromSettingsAsksAgainFromAFreshCount() {
        PermissionActivity activity = denyOnAsking(false);
        // Called directly while the second and third permissions are still denied, and the screen
        // stays open.
        activity.onActivityResult(SETTINGS_CODE, 0, null);
        assertFalse(activity.isFinishing());
        shadowOf(app).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(REQUEST_CODE, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertGameStarted(activity);
    }

    @Test
    public void deniedForGoodAndSkippedStartsTheGame() {
        PermissionActivity activity = denyOnAsking(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("跳过", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertGameStarted(activity);
    }
}
