/*
 * Checks what the app restores after ACTION_BOOT_COMPLETED and MY_PACKAGE_REPLACED broadcasts. It
 * covers the user and goal in Model, which step service starts, whether a wake lock is held, and
 * the UserData row logged. storeUserWithGoal writes a user and two goal components before the
 * broadcast, and idle runs the receiver's main-thread work.
 */
package talvofen.movemyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class BootReceiverTest extends AppTestBase {

    private void storeUserWithGoal(int condition) {
        Database db = Database.getInstance(app);
        // These values come back as sex 2, expertise 1, year 1980 and sensor 2 in the UserData
        // assertions.
        db.setUserData("user-1", 2, 1, 1980, 1000L, condition, 2);
        // A 3000-step route and a 40000-step recommendation whose trailing counts make the total
        // asserted below.
        db.insertGoalComponent("route", 1000L, 3000, "Strecke", "", 2, 2);
        db.insertGoalComponent("rec", 1000L, 40000, "Persönliche Empfehlung", "", 1, 1);
    }

    @Test
    public void afterABootTheUserAndGoalAreRestoredAndTheAccelerometerServiceStartsWithItsWakeLock() throws Exception {
        storeUserWithGoal(5);
        // A setting of 1 makes the accelerometer path take a wake lock; the last test leaves it
        // unset and gets none.
        prefs().edit().putInt("WakeLockSettings", 1).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        Model model = Model.getInstance();
        assertEquals("user-1", model.getUserId());
        assertEquals(5, model.getCondition());
        // Condition 5 sums the stored components: 2 × 3000 + 40000 = 46000.
        assertEquals(2 * 3000 + 40000, model.getTotalGoalSteps());
        assertTrue(model.getReboot());
        assertEquals(StepListenerAccelerometer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, cachedRows("UserId").size());
        JSONObject userData = cachedRows("UserData").get(0);
        assertEquals(1980, userData.getInt("yearOfBirth"));
        assertEquals(2, userData.getInt("sex"));
        assertEquals(1, userData.getInt("expertise"));
        assertEquals(1, userData.getInt("keepAwake"));
        assertEquals(2, userData.getInt("sensor"));
    }

    @Test
    public void afterAnUpdateTheStepCounterServiceStartsWithoutRebootAndAFixedGoalForConditionsOneToThree() throws Exception {
        storeUserWithGoal(2);
        // With a step counter feature, StepListener is started instead of the accelerometer
        // service, and sensor is logged as 1.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        app.sendBroadcast(new Intent("android.intent.action.MY_PACKAGE_REPLACED"));
        idle();

        // Conditions 1 to 3 ignore the stored components and use the fixed 50000.
        assertEquals(50000, Model.getInstance().getTotalGoalSteps());
        assertFalse(Model.getInstance().getReboot());
        assertEquals(StepListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals(1, cachedRows("UserData").get(0).getInt("keepAwake"));
        assertEquals(1, cachedRows("UserData").get(0).getInt("sensor"));
    }

    @Test
    public void theAccelerometerPathTakesNoWakeLockUnlessTheSettingAsksForIt() throws Exception {
        storeUserWithGoal(5);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        // Without the setting, no wake lock exists and keepAwake is logged as 0.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals(0, cachedRows("UserData").get(0).getInt("keepAwake"));
    }
}
