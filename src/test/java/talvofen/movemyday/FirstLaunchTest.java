/*
 * Checks the first launch, and the launch of a stored user for each condition. It covers what
 * reaches Database, Model and the logging cache, which goal components are built and in what
 * order, which step screen shows, and which step service and wake lock are used. A fresh install
 * picks a condition from 1 to 6, so the first test branches on it; the others store a user of a
 * fixed condition before launching.
 */
package talvofen.movemyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class FirstLaunchTest extends AppTestBase {

    @Test
    public void firstLaunchStoresTheUserAndBuildsTheGoalOfItsCondition() throws Exception {
        MainActivity activity = launch().get();

        Database db = Database.getInstance(app);
        int condition = db.getCondition();
        // Any condition from 1 to 6 is accepted, since the first start chooses it.
        assertTrue(condition >= 1 && condition <= 6);
        assertEquals(condition, Model.getInstance().getCondition());
        assertNotNull(db.getUserId());
        assertEquals(db.getUserId(), Model.getInstance().getUserId());
        assertEquals(1, cachedRows("UserId").size());
        assertEquals(condition, cachedRows("UserData").get(0).getInt("condition"));

        List<IGoalComponent> components = Model.getInstance().getGoalComponents();
        // Conditions 1 to 3 have no components, the fixed 50000 goal and the field view; 4 to 6
        // use the line view and a list that ends with the save row.
        if (condition <= 3) {
            assertTrue(components.isEmpty());
            assertEquals(50000, Model.getInstance().getTotalGoalSteps());
            assertSame(StepViewFragment_Fields.class, Model.getInstance().getActiveFragment().getClass());
        } else {
            // Expected sizes: condition 4 has the recommendation and the save row (2), condition 5
            // has 12 routes and the save row (13), and condition 6 has all three parts (14).
            int routes = condition == 4 ? 0 : 12;
            int recommendation = condition == 5 ? 0 : 1;
            assertEquals(recommendation + routes + 1, components.size());
            assertEquals(condition != 5, components.get(0) instanceof GoalRecommendation);
            assertEquals("Auswahl speichern", components.get(components.size() - 1).getName());
            assertSame(StepViewFragment_Line.class, Model.getInstance().getActiveFragment().getClass());
        }
        // Without a step counter feature, the accelerometer service starts and a wake lock is
        // held, with the setting unset.
        assertEquals(StepListenerAccelerometer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("Schrittzähler", activity.getActionBar().getTitle());
    }

    @Test
    public void conditionZeroPutsTheRecommendationFirstAndTheConfiguredRoutesBeforeTheSaveRow() {
        storeUser(0);
        launch();

        List<IGoalComponent> components = Model.getInstance().getGoalComponents();
        // 1 recommendation + 12 routes + the save row = 14.
        assertEquals(14, components.size());
        assertTrue(components.get(0) instanceof GoalRecommendation);
        assertEquals("Marathon", components.get(1).getName());
        assertEquals("Champs-Élysées", components.get(12).getName());
        assertEquals("Auswahl speichern", components.get(13).getName());
        // the routes of Config are stored, the next start reads them from the database
        assertEquals(12, Database.getInstance(app).getGoalComponentsWithoutRecommendation().size());
    }

    @Test
    public void conditionFourAddsOnlyStoredManualInputsAndKeepsTheStoredRecommendation() {
        storeUser(4);
        Database db = Database.getInstance(app);
        db.insertGoalComponent("rec", 1000L, 42000, "Persönliche Empfehlung", "", 1, 0);
        db.insertGoalComponent("route", 1000L, 3000, "Strecke", "", 2, 0);
        db.insertGoalComponent("input", 1000L, 20000, "Manuelle Eingabe", "", 3, 0);
        launch();

        List<String> ids = new ArrayList<String>();
        for (IGoalComponent component : Model.getInstance().getGoalComponents()) {
            ids.add(component.getID());
        }
        // In order: the stored recommendation, the stored manual input and the save row's fixed
        // id; condition 4 leaves the stored route out.
        assertEquals("[rec, input, b346878e-5732-4a57-9f7d-1c61fc2901be]", ids.toString());
    }

    @Test
    public void conditionFiveRestoresTheStoredRoutesAndTheStoredGoal() {
        storeUser(5);
        Database db = Database.getInstance(app);
        db.insertGoalComponent("route", 1000L, 3000, "Strecke", "", 2, 2);
        // A stored goal row makes Model restore that goal, so no new candidate is marked.
        db.setGoalData("goal-1", 5000L);
        launch();

        List<IGoalComponent> components = Model.getInstance().getGoalComponents();
        assertEquals(2, components.size());
        assertEquals("route", components.get(0).getID());
        assertEquals("goal-1", Model.getInstance().getGoal().getId());
        // 2 × 3000 from the one stored route, with no recommendation in condition 5.
        assertEquals(6000, Model.getInstance().getTotalGoalSteps());
        assertFalse(Model.getInstance().isGoalCandidateUpdated());
    }

    @Test
    public void aStepCounterIsUsedWhereThePhoneHasOneAndTakesNoWakeLock() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        storeUser(1);
        launch();

        // Sensor type 1 goes with the step counter and 2 with the accelerometer, as this test and
        // the next show.
        assertEquals(1, Model.getInstance().getSensorType());
        assertEquals(StepListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void theAccelerometerPathTakesNoWakeLockWhenTheSettingIsOff() {
        // An explicit 0 turns off the wake lock that the first test sees taken when the setting is
        // unset.
        prefs().edit().putInt("WakeLockSettings", 0).commit();
        storeUser(1);
        launch();

        assertEquals(2, Model.getInstance().getSensorType());
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }
}
