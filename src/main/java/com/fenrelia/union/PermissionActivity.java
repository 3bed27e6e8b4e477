/*
 * Launch screen that lets the player into MainNativeActivity only after three runtime permissions
 * are settled: phone state, write storage and read storage. onCreate shows a blank white
 * full-screen layout and checks them. If all are granted the game starts at once; otherwise the
 * system request runs and onRequestPermissionsResult sorts each answer into the granted, cancel or
 * error list. Once every permission is sorted, a hard denial shows a dialog that either opens this
 * app's settings page, whose return runs the whole check again, or skips to the game. Each
 * finished path ends in justMainGame, which starts the game and finishes this activity.
 */
package com.fenrelia.union;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class PermissionActivity extends Activity {

    private static final String TAG = "FenreliaRequestPermissionA";

    /**
     * These two request codes differ, so onActivityResult and onRequestPermissionsResult each act
     * only on their own request.
     */
    private static int CHANNEL_PERMISSIONS_EXTERNAL = 809077799;
    private static int CHANNEL_REQUEST_CODE_PERMISSION = 809077700;

    /**
     * These permissions are checked and requested together; the array length is the total the
     * three result lists must reach.
     */
    private String[] mCheckPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Results from one request are sorted into these lists; requestPermission clears them first,
     * so a repeat after Settings starts from zero.
     */
    private ArrayList<String> mGrantedPermissions = new ArrayList<>();
    private ArrayList<String> mCancelPermissions = new ArrayList<>();
    private ArrayList<String> mErrorPermissions = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set it to be full screen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout lyContext = new RelativeLayout(this);
        lyContext.setBackgroundColor(Color.WHITE);
        lyContext.setVisibility(View.VISIBLE);
        setContentView(lyContext, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        requestAllPermission();
    }

    private void requestAllPermission() {
        if (checkPermission(mCheckPermissions)) {
            justMainGame();
        } else {
            requestPermission();
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The two result arrays are parallel: grantResults[i] is the answer for permissions[i].
        if (requestCode == CHANNEL_REQUEST_CODE_PERMISSION) {
            for (int i = 0; i < permissions.length; i++) {
                String p = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mGrantedPermissions.add(p);
                } else {
                    // Below API 23 the rationale flag stays false, so any denial there is filed as
                    // an error.
                    boolean requestPermissionRationale = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissionRationale = shouldShowRequestPermissionRationale(p);
                    }
                    // A denial with rationale still available can be asked again; a denial without
                    // it, as when "don't ask again" was chosen, goes to the error list.
                    if (requestPermissionRationale) {
                        mCancelPermissions.add(p);
                    } else {
                        mErrorPermissions.add(p);
                    }
                }
            }
            requestPermissionReturn();
        }
    }

    /**
     * For example, with three permissions, two granted and one error gives 3 == 3, so the request
     * counts as finished.
     */
    private boolean checkRequestPermissionEnd() {
        int count = mGrantedPermissions.size() + mCancelPermissions.size() + mErrorPermissions.size();
        return count == mCheckPermissions.length;
    }

    private void requestPermissionReturn() {
        if (checkRequestPermissionEnd()) {
            // The real permission state is checked again instead of the lists, so the game starts
            // here only if all three are granted now.
            if (checkPermission(mCheckPermissions)) {
                justMainGame();
            } else {
                // Only hard denials bring up the settings dialog; denials that still allow a
                // rationale go straight on to the game.
                if (mErrorPermissions.size() > 0) {
                    // One listener serves both buttons and tells them apart by which: the positive
                    // button opens Settings, and any other button skips.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                // If the lookup throws, packageName stays null and the stack trace
                                // is printed.
                                String packageName = null;
                                try {
                                    packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                // open this app's settings page
                                intent.setData(Uri.fromParts("package", packageName, null));
                                // The user's return from Settings arrives in onActivityResult
                                // under this code.
                                startActivityForResult(intent, CHANNEL_PERMISSIONS_EXTERNAL);
                            } else {
                                justMainGame();
                            }
                        }
                    };
                    // The dialog asks the user to press the settings button to continue; the
                    // button texts are settings then skip, which become the positive and negative
                    // buttons.
                    showDialog(
                            "设置权限： ",
                            "请按下[设置]前往设定。为了良好的游戏体验，您需要完成设置才能继续进行游戏。 ",
                            new String[]{"设置", "跳过"},
                            new DialogInterface.OnClickListener[]{listener, listener}
                    );
                } else {
                    justMainGame();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHANNEL_PERMISSIONS_EXTERNAL) {
            // Runs the full check again, so what the user changed in Settings decides between
            // starting the game and making another request.
            requestAllPermission();
        }
    }

    private void requestPermission() {
        mGrantedPermissions.clear();
        mCancelPermissions.clear();
        mErrorPermissions.clear();
        ActivityCompat.requestPermissions(this,
                mCheckPermissions, CHANNEL_REQUEST_CODE_PERMISSION);
    }

    /**
     * Returns false at the first permission not granted; with no arguments it returns true.
     */
    public boolean checkPermission(String... permissions) {
        // runtime permissions only exist from API 23 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void justMainGame() {
        Intent it = new Intent();
        it.setClass(this, MainNativeActivity.class);
        startActivity(it);
        // Finishing removes this screen from the back stack, so going back from the game does not
        // return here.
        finish();
    }

    public void showDialog(
            String title,
            String message,
            String[] textButton,
            DialogInterface.OnClickListener[] listeners) {

        // Uses the alert icon and turns off both back-press and outside-touch dismissal, so the
        // user has to press one of the buttons.
        showDialog(android.R.drawable.ic_dialog_alert, false, false,
                title, message, textButton,
                listeners, null, null
        );
    }

    public void showDialog(int iconId,
                           boolean cancelable,
                           boolean canceledTouchOutside,
                           String title,
                           String message,
                           String[] textButton,
                           DialogInterface.OnClickListener[] listeners,
                           DialogInterface.OnCancelListener onCancelListener,
                           DialogInterface.OnDismissListener onDismissListener
    ) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        // An icon id of zero means no icon; a null or empty title or message is left off.
        if (iconId != 0) b.setIcon(iconId);
        if (title != null && !"".equals(title)) b.setTitle(title);
        if (message != null && !"".equals(message)) b.setMessage(message);

        // Buttons are paired with listeners only up to the shorter array; index 0 becomes the
        // positive button and every later index a negative one, so a third entry would replace the
        // second.
        int buttonCount = Math.min(textButton.length, listeners.length);
        for (int i = 0; i < buttonCount; i++) {
            String text = textButton[i];
            DialogInterface.OnClickListener listener = listeners[i];
            if (i == 0) {
                b.setPositiveButton(text, listener);
            } else {
                b.setNegativeButton(text, listener);
            }
        }

        AlertDialog dialog = b.create();
        dialog.show();

        // These settings are applied to the dialog after it is shown; the cancel and dismiss
        // listeners are set only when they are non-null.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledTouchOutside);

        if (onCancelListener != null) dialog.setOnCancelListener(onCancelListener);
        if (onDismissListener != null) dialog.setOnDismissListener(onDismissListener);
    }
}
