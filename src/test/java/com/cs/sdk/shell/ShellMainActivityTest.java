/*
 * Launches ShellMainActivity under Robolectric and checks its paths to the game: storage already
 * granted, a permission dialog leading to a request, a denial that may be asked again, and a later
 * launch once the tip has been handled. Entering the game means starting the com.cs.gameAct action
 * in package com.cs.sdk as a new task and finishing the shell. The showTipFlag preference turns
 * false once that happens. Dialog clicks and permission results post work, so each one is followed
 * by draining the main looper.
 */
package com.cs.sdk.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cs.sdk.DataCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShellMainActivityTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Grant results passed straight to onRequestPermissionsResult, as the system would report them
     * after a request for STORAGE.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // DataCenter's static context outlives a test: point it at this test's app.
        DataCenter.InitSp(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button on the newest dialog, then runs whatever the click posted.
     */
    private static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static void assertEnteredGame(Activity activity) {
        // Takes the next started intent off the queue, so a later call sees none unless another
        // start happened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cs.gameAct", intent.getAction());
        assertEquals("com.cs.sdk", intent.getPackage());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchWithStorageGrantedEntersGameAndCountsLaunch() {
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<ShellMainActivity> controller = Robolectric.buildActivity(ShellMainActivity.class).setup();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEnteredGame(controller.get());
        // gameTimes counts launches that reached the game; it is 1 because a fresh test app starts
        // with empty preferences.
        assertEquals(1, app.getSharedPreferences("cs_sdk", 0).getInt("gameTimes", 0));
        // Pausing makes the shell report to AabResControler, and ShadowLog captures the log lines
        // of both calls.
        controller.pause();
        assertTrue(ShadowLog.getLogs().toString().contains("AabResControler onResume"));
        assertTrue(ShadowLog.getLogs().toString().contains("AabResControler onPause"));
    }

    @Test
    public void permissionDialogRequestsStorageAndGrantEntersGame() {
        ShellMainActivity activity = Robolectric.buildActivity(ShellMainActivity.class).setup().get();
        idle();
        // Without a grant, the first launch shows the Request Permission dialog and starts nothing
        // yet.
        assertEquals("Request Permission", dialogTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The positive button asks the system for both storage permissions at once.
        click(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The app is granted before the result arrives, so any permission check the shell makes
        // agrees with the GRANTED array.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE, GRANTED);
        idle();
        assertEnteredGame(activity);
        // Entering through the dialog sets showTipFlag to false, and the last test relies on that
        // to skip the dialog.
        assertEquals("false", DataCenter.GetStringFromSp("showTipFlag", "true"));
    }

    @Test
    public void denialThatMayBeAskedAgainOffersAskAgainAndEnterGame() {
        ShellMainActivity activity = Robolectric.buildActivity(ShellMainActivity.class).setup().get();
        idle();
        // With a rationale showable the system will still ask, so the denial dialog offers asking
        // again as well as entering the game.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        activity.onRequestPermissionsResult(1, STORAGE, DENIED);
        idle();
        assertEquals("Permission Denied", dialogTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The negative button requests again; after a second denial, the positive button enters
        // the game anyway.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(1, STORAGE, DENIED);
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEnteredGame(activity);
        assertEquals("false", DataCenter.GetStringFromSp("showTipFlag", "true"));

        // A later entry signal starts nothing more.
        shadowOf(activity).clearNextStartedActivities();
        // Once the game has been entered, a late grant result starts no second game activity.
        activity.onRequestPermissionsResult(1, STORAGE, GRANTED);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterLaunchThatCannotAskEntersGameWithoutDialog() {
        // The tip was already handled, and storage is neither granted nor showing a rationale, so
        // the shell enters the game at once with no dialog.
        DataCenter.SetStringToSp("showTipFlag", "false");
        ShellMainActivity activity = Robolectric.buildActivity(ShellMainActivity.class).setup().get();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEnteredGame(activity);
    }
}
