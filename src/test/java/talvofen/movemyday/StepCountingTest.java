/*
 * Robolectric tests of step counting, from sensor events to stored counts, log rows, goals and the
 * foreground notification. Each test fixes today through ShadowUtil and puts a fake sensor into
 * the shadow SensorManager before the app starts. It then pushes events with send and reads the
 * results from shared preferences, the Database, the cached Steps rows and the notification. The
 * MyStepListener is registered only after launch, so told counts just the onStep calls that
 * follow. The days used are Sunday 13, Monday 14, Tuesday 15 and Wednesday 16 December 2026.
 */
package talvofen.movemyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Every Util.getToday call the app makes during these tests returns ShadowUtil.today.
 */
@Config(shadows = ShadowUtil.class)
public class StepCountingTest extends AppTestBase {

    /**
     * The fake sensor that send builds its events for.
     */
    private Sensor sensor;
    private Service service;
    /**
     * Number of onStep calls the listener received; JUnit makes a new instance per test, so it
     * starts at 0.
     */
    private int told;

    @Before
    public void wednesday() {
        // Every test starts on Wednesday 16 December 2026 unless it sets another day before
        // launching.
        ShadowUtil.setToday(2026, Calendar.DECEMBER, 16);
    }

    /** Launches the app on a phone with the given sensor and creates the service it started. */
    private void launchWithSensor(int condition, int sensorType) throws Exception {
        addSensor(sensorType);
        storeUser(condition);
        launch();
        service = startedService();
        // Registered after launch, so told counts only the steps reported from here on; passValue
        // is ignored.
        Model.getInstance().addMyStepListener(new MyStepListener() {
            public void onStep() {
                told++;
            }

            public void passValue() {
            }
        });
    }

    private void addSensor(int sensorType) {
        sensor = ShadowSensor.newInstance(sensorType);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        // Only the step-counter case also reports the matching system feature; the accelerometer
        // case leaves it unset.
        if (sensorType == Sensor.TYPE_STEP_COUNTER) {
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        }
    }

    private void send(float... values) {
        // Each event is stamped with the current System.nanoTime, so successive events carry
        // rising timestamps.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(System.nanoTime()).build());
    }

    private String notificationText() {
        // Fails unless the service's last foreground notification has id 912, then returns that
        // notification's EXTRA_TEXT.
        assertEquals(912, shadowOf(service).getLastForegroundNotificationId());
        return shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void theAccelerometerCountsTheStepsOfAWalkAndNoneAtRest() throws Exception {
        launchWithSensor(1, Sensor.TYPE_ACCELEROMETER);
        assertEquals("Dein Ziel: 50000 Schritte", notificationText());
        // A still phone: the magnitude stays at about 9.82 (the square root of 0.09 + 0.04 +
        // 96.24), so no step may be counted.
        for (int i = 0; i < 300; i++) {
            send(0.3f, 0.2f, 9.81f);
        }
        assertEquals(0, prefs().getInt("EventSteps", 0));

        // 20 steps, 25 samples each: the magnitude swings around 9.81
        for (int i = 0; i < 25 * 20; i++) {
            // z swings from 5.81 to 13.81 and back every 25 samples, and the assertion below
            // accepts 17 to 20 of the 20 periods.
            send(0.3f, 0.2f, (float) (9.81 + 4 * Math.sin(2 * Math.PI * i / 25)));
        }
        int steps = prefs().getInt("EventSteps", 0);
        assertTrue("counted " + steps, steps >= 17 && steps <= 20);
        // The same number must show in EventSteps, in StepCountDay and in the listener calls.
        assertEquals(steps, prefs().getInt("StepCountDay", 0));
        assertEquals(steps, told);
        // the first step closed the day before (0 steps) and was logged, later ones not within the hour
        List<JSONObject> logged = cachedRows("Steps");
        assertEquals(2, logged.size());
        assertEquals(0, logged.get(0).getInt("cumulativeAdjustedSteps"));
        assertEquals(1, logged.get(1).getInt("cumulativeAdjustedSteps"));
    }

    @Test
    public void theStepCounterCountsFromTheDaysBaselineWithTheAdjustmentAndCarriesOnAfterAReboot() throws Exception {
        launchWithSensor(5, Sensor.TYPE_STEP_COUNTER);
        // The first counter value becomes the day's baseline StartSteps, so the day count is 0.
        send(1000);
        assertEquals(1000, prefs().getInt("StartSteps", 0));
        assertEquals(0, prefs().getInt("StepCountDay", -1));
        send(1250);
        // 1250 - 1000 = 250.
        assertEquals(250, prefs().getInt("StepCountDay", 0));
        prefs().edit().putInt("StepAdjustment", 100).commit();
        // The adjustment is added on the next event: 1300 - 1000 + 100 = 400.
        send(1300);
        assertEquals(400, prefs().getInt("StepCountDay", 0));
        // Each of the three events told the listener once.
        assertEquals(3, told);

        // after a reboot the counter starts again near 0
        Model.getInstance().setReboot(true);
        // The restarted counter value of 20 is added on top of the 400 already counted, giving
        // 420, and the reboot flag is cleared.
        send(20);
        assertEquals(420, prefs().getInt("StepCountDay", 0));
        assertFalse(Model.getInstance().getReboot());
        // Later events keep counting from the new start: 30 gives 430.
        send(30);
        assertEquals(430, prefs().getInt("StepCountDay", 0));
    }

    @Test
    public void theFirstEventOfADayClosesTheLastCountedDayAfterAGap() throws Exception {
        // Monday counted 2000 steps; Tuesday the phone counted nothing; now it is Wednesday
        storeDay(Calendar.DECEMBER, 14, 1);
        // Monday's state is 2000 counted, baseline 500 and adjustment 30, and no day row is stored
        // for Tuesday.
        prefs().edit().putInt("StepCountDay", 2000).putInt("StartSteps", 500).putInt("StepAdjustment", 30).commit();
        launchWithSensor(5, Sensor.TYPE_STEP_COUNTER);
        send(9000);

        Database db = Database.getInstance(app);
        // Monday is closed as 2001 in the steps table, in the week total and in the log row below;
        // the adjustment of 30 does not enter it.
        assertEquals(2001, db.getSteps(ShadowUtil.today - 2 * 86400000L));
        // Tuesday stays without a count, which getSteps reports as Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, db.getSteps(ShadowUtil.today - 86400000L));
        assertEquals(1, db.getSteps(ShadowUtil.today));
        assertEquals(2001, prefs().getInt("StepCountWeek", 0));
        // The event starts Wednesday afresh: 9000 becomes the baseline, the adjustment is reset
        // and today's count is 0.
        assertEquals(9000, prefs().getInt("StartSteps", 0));
        assertEquals(0, prefs().getInt("StepAdjustment", -1));
        assertEquals(0, prefs().getInt("StepCountDay", -1));
        JSONObject former = cachedRows("Steps").get(0);
        assertEquals(2001, former.getInt("cumulativeAdjustedSteps"));
        // The closing row carries the last second of Monday, not the time the event arrived.
        assertEquals("2026-12-14 23:59:59", former.getString("logged"));
    }

    @Test
    public void onTheFirstDayOfTheWeekTheRecommendationIsRenewedAndTheGoalSet() throws Exception {
        // Monday 14 December, so Sunday 13 is the last counted day and this event begins a new
        // week.
        ShadowUtil.setToday(2026, Calendar.DECEMBER, 14);
        storeDay(Calendar.DECEMBER, 13, 1);
        prefs().edit().putInt("StepCountDay", 3000).commit();
        launchWithSensor(6, Sensor.TYPE_STEP_COUNTER);
        Model model = Model.getInstance();
        String oldRecommendation = model.getGoalComponents().get(0).getID();
        // With selection count 1 on component 1, the new goal must equal exactly that component's
        // steps.
        model.getGoalComponents().get(1).setCountSelectionTmp(1);
        int routeSteps = model.getGoalComponents().get(1).getGoalCompSteps();
        send(100);

        // The week total is reset rather than taking Sunday's 3000.
        assertEquals(0, prefs().getInt("StepCountWeek", -1));
        GoalRecommendation renewed = Database.getInstance(app).getWeekRecommendation();
        assertNotEquals(oldRecommendation, renewed.getID());
        // Component 0 is replaced by the renewed recommendation, still a GoalRecommendation, and
        // the list keeps 14 entries.
        assertSame(GoalRecommendation.class, model.getGoalComponents().get(0).getClass());
        assertEquals(renewed.getID(), model.getGoalComponents().get(0).getID());
        assertEquals(14, model.getGoalComponents().size());
        assertNotNull(Database.getInstance(app).getGoalData());
        assertEquals(routeSteps, model.getTotalGoalSteps());
        assertEquals("Dein Ziel: " + routeSteps + " Schritte", notificationText());
    }

    @Test
    public void afterABootOvernightTheNewWeekGetsARecommendationNoSelectionAndTheStepsSinceTheBoot() throws Exception {
        ShadowUtil.setToday(2026, Calendar.DECEMBER, 14);
        storeDay(Calendar.DECEMBER, 13, 1);
        prefs().edit().putInt("StepCountDay", 3000).putInt("StartSteps", 7000).commit();
        storeUser(0);
        Database.getInstance(app).insertGoalComponent("route", 1000L, 3000, "Strecke", "", 2, 2);
        addSensor(Sensor.TYPE_STEP_COUNTER);
        // There is no launch here: the boot broadcast alone must start the service, and idle lets
        // it run before startedService is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        service = startedService();
        send(40);

        // Sunday is closed as 3001, and the day count is 40, the counter value since the boot,
        // with no subtraction of the stored 7000.
        assertEquals(3001, Database.getInstance(app).getSteps(ShadowUtil.today - 86400000L));
        assertEquals(40, prefs().getInt("StepCountDay", 0));
        GoalRecommendation recommendation = Database.getInstance(app).getWeekRecommendation();
        assertNotNull(recommendation);
        assertEquals(recommendation.getID(), Model.getInstance().getGoalComponents().get(0).getID());
        // The stored component's selection count is reset to 0 for the new week.
        assertEquals(0, Database.getInstance(app).getGoalComponentsWithoutRecommendation().get(0).getCountSelection());
    }

    @Test
    public void aMethodEndingOnAnotherThreadLeavesTheConnectionOpenThatThisThreadIsUsing() throws Exception {
        Database db = Database.getInstance(app);
        // This thread holds the writable connection while the other thread's method runs to its
        // end.
        SQLiteDatabase inUse = db.getWritableDatabase();
        Thread other = new Thread(() -> db.updateSteps(ShadowUtil.today, 10));
        other.start();
        other.join();

        // This would throw on a closed database if the other thread's method had closed the
        // connection, and the row written here is the one getSteps then reads.
        inUse.execSQL("INSERT INTO steps (date, steps) VALUES (?, ?)", new Object[] {ShadowUtil.today, 20});
        inUse.close();
        assertEquals(20, db.getSteps(ShadowUtil.today));
    }
}
