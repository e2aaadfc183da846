/*
 * Tests the options menus of the main activity and the info page. The wake lock settings activity
 * stores the chosen radio button in the preferences, logs a UserData row and takes or releases the
 * wake lock. The FAQ item starts a view intent whose address depends on the condition, and the
 * info page shows the sensor, the app version and, in condition 0, the number of cached log rows.
 * opened() turns the intent that a menu click recorded into a running activity, so the following
 * checks can work with its views.
 */
package talvofen.movemyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPowerManager;

public class MenusTest extends AppTestBase {

    /** Opens the activity that the given one started, as the system does. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theMainMenuOpensTheWakeLockSettingsWhichStoreTheChoiceAndTakeOrReleaseTheLock() throws Exception {
        storeUser(1);
        MainActivity main = launch().get();
        // A RoboMenu lets the test check that onCreateOptionsMenu inflates the wake lock item.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_wake_lock_settings));

        shadowOf(main).clickMenuItem(R.id.action_wake_lock_settings);
        WakeLockSettingsActivity settings = opened(main, WakeLockSettingsActivity.class);
        // With no choice stored yet, the second option (keep awake) is checked.
        assertTrue(((RadioButton) settings.findViewById(R.id.radio1)).isChecked());

        ((RadioButton) settings.findViewById(R.id.radio0)).setChecked(true);
        // The default of 1 makes the check prove that 0 was written; the check after the next
        // click uses 0 for the same reason.
        assertEquals(0, prefs().getInt("WakeLockSettings", 1));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        JSONObject logged = cachedRows("UserData").get(1);
        assertEquals(0, logged.getInt("keepAwake"));
        assertEquals("1.0", logged.getString("versionName"));

        ((RadioButton) settings.findViewById(R.id.radio1)).setChecked(true);
        assertEquals(1, prefs().getInt("WakeLockSettings", 0));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theMainMenuOpensTheInfoPageAndTheFaq() {
        storeUser(2);
        MainActivity main = launch().get();
        shadowOf(main).clickMenuItem(R.id.action_faqs);
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        // Condition 2 opens this FAQ address; condition 0 opens another, checked in the last test.
        assertEquals("http://stepapp.example/faq.html", faq.getDataString());

        shadowOf(main).clickMenuItem(R.id.action_infopage);
        InfopageActivity info = opened(main, InfopageActivity.class);
        String developer = ((TextView) info.findViewById(R.id.developer)).getText().toString();
        assertTrue(developer.contains("Verwendeter Sensor: ACCELEROMETER"));
        assertTrue(developer.contains("App-Version: 1.0"));
        // Only condition 0 lists this credit, as the last test shows.
        assertFalse(((TextView) info.findViewById(R.id.credits)).getText().toString().contains("static-progress-bar"));
    }

    @Test
    public void theInfoPageOfConditionZeroCountsTheCachedRowsAndItsMenuLeadsOn() {
        storeUser(0);
        MainActivity main = launch().get();
        shadowOf(main).clickMenuItem(R.id.action_infopage);
        InfopageActivity info = opened(main, InfopageActivity.class);
        // The expected text is built from the live cache size, so the check does not depend on how
        // many rows the launch logged.
        int cached = dbLogger.DbLoggerCache.getInstance(app).getUncommitedRows().size();
        assertEquals("Einträge im Cache: " + cached, ((TextView) info.findViewById(R.id.debug)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.credits)).getText().toString().contains("static-progress-bar"));

        // The info page's own menu offers the FAQ and the wake lock settings too.
        shadowOf(info).clickMenuItem(R.id.action_faqs);
        assertEquals("http://info.example/faq.html", shadowOf(info).getNextStartedActivity().getDataString());
        shadowOf(info).clickMenuItem(R.id.action_wake_lock_settings);
        opened(info, WakeLockSettingsActivity.class);
    }
}
