package com.cs.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.cs.sdk.pay.Payment;
import com.cs.sdk.shell.ShellMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Android (Robolectric) launches the shell, then this does Unity's part and no more,
 * calling the Payment facade as the game's C# does. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage granted, as on a device where the user granted it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShellMainActivity shell = Robolectric.buildActivity(ShellMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Game intent started by the shell: " + shadowOf(shell).getNextStartedActivity());

        Payment.registerMissOrderListener("Shop", "OnMissOrder");
        Payment.initSDK(new String[]{"coins_100", "coins_500"}, new String[]{"vip_month", "vip_month_plus"});
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("getChargeDetailImmediate(coins_100) = " + Payment.getChargeDetailImmediate("coins_100"));
        Payment.getChargesDetail("vip_month", "Shop", "OnChargesDetail");
        Payment.buy("coins_100", false, "Shop", "OnBuy");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
