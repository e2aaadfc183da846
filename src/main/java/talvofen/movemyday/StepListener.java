package talvofen.movemyday;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import dbLogger.DbLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Foreground service that turns the cumulative step-counter sensor into a per-day count kept in
 * the "MMDPrefsFile" preferences. When a new day starts, it also closes the previous day in the
 * Database.
 */
public class StepListener extends Service implements SensorEventListener {

    public Logger logger = Logger.getLogger(this.getClass().getName());
    private SensorManager sensorManager;
    private ArrayList<MyStepListener> mStepListeners;
    private static int startSteps;
    private static int steps;
    private static int adjSteps;

    public StepListener() {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // ignore sensor values that do not fit into an int
        if ((event != null && event.values[0] > 2147483646) || (event != null && !(event.values[0] <= Integer.MAX_VALUE))) {
            return;
        }
        // TYPE_STEP_COUNTER reports the total steps since the last reboot, so the day count is
        // derived from a stored baseline rather than from this value alone.
        int eventSteps = event == null ? 1 : (int) event.values[0];

        SharedPreferences prefs =
                getSharedPreferences("MMDPrefsFile", Context.MODE_MULTI_PROCESS);
        Database db = Database.getInstance(this);
        long today = Util.getToday();
        // Integer.MIN_VALUE from getSteps means the day has no row yet. The first event of a new
        // day therefore runs the rollover below, and insertNewDay keeps it from running twice.
        if (db.getSteps(today) == Integer.MIN_VALUE) {  //neuer tag

            // store steps of past day in db and upload them
            steps = prefs.getInt("StepCountDay", 0);
            long lastDayWithoutEntry = today;
            long startDate = db.getFirstDateEntryInMS();

            if (startDate == -1){
                // keine tabelleneinträge
                startDate = today;
            }

            // The do-while always checks yesterday first. It then walks back until it finds a day
            // with a row or reaches startDate, and that day receives the stored day count.
            do {
                lastDayWithoutEntry = Util.getYesterday(lastDayWithoutEntry);
            } while (db.getSteps(lastDayWithoutEntry) == Integer.MIN_VALUE && lastDayWithoutEntry > startDate);

            logger.severe("lastDayWithoutEntry: " + DateFormat.format("EE dd.MM.yyyy", lastDayWithoutEntry)
                    + " startDate: " + DateFormat.format("EE dd.MM.yyyy", startDate)
                    + " steps aus db: " + db.getSteps(lastDayWithoutEntry)
            );

            try {
                steps += db.getSteps(lastDayWithoutEntry);

                // If the walk reached startDate without finding a row, getSteps returned
                // Integer.MIN_VALUE and the sum is negative. Example: 5000 + Integer.MIN_VALUE <
                // 0, so 0 is stored.
                if (steps < 0) {
                    steps = 0;
                }
                db.updateSteps(lastDayWithoutEntry, steps);
            } catch (Exception e) {
                logger.severe("onSensorChanged(), updateSteps: " + e.toString());
            }
            Date endOfPrevDay = new Date(Util.getEndOfDay(lastDayWithoutEntry));
            try {
                DbLogger.logFormerSteps(Model.getInstance().getUserId(), steps, endOfPrevDay);
                logger.severe("log steps of previous day: " + endOfPrevDay + " " + steps);
            } catch (Exception e) {
                logger.severe("onSensorChanged(), logFormerSteps: " + e.toString());
            }
            // The current counter value becomes the new day's baseline, and StepAdjustment and
            // the day count are reset, so the new day starts at zero.
            startSteps = eventSteps;
            // get new steps-of-week since beginning of the week
            int daysOfWeek = getWeekSteps();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("StepCountWeek", daysOfWeek);
            editor.putInt("StartSteps", startSteps);
            editor.putInt("StepAdjustment", 0);
            editor.putInt("StepCountDay", 0);
            editor.commit();

            // neuen tag ifne db-einträgen erzeugen
            try {
                db.insertNewDay(today);
            } catch (Exception e) {
                logger.severe("onSensorChanged(), insertNewDay: " + e.toString());
            } finally {
                db.close();
            }


            // The flag stays set until DbLogger.commit succeeds, so a failed commit is retried on
            // a later event.
            Model.getInstance().setWaitingForDbLoggingCommit(true);

            startSensorListening();

            //this should be in midnight but also when coming from another day and having opened the app for the first time in the week
            //or changing the goal in the week
            if (today == Util.getFirstDayOfWeek(today)) {

                int cond = Model.getInstance().getCondition();
                if (cond == 0 || cond == 4 || cond == 6) {
                    // recommendation for the first time in the week

                    // first delete old recommendation in database and model (goalcomponent list)
                    GoalRecommendation oldWeekRecommendation = db.getWeekRecommendation();
                    if (oldWeekRecommendation != null) {
                        oldWeekRecommendation.setCountSelectionTmp(0);
                        oldWeekRecommendation.setCountSelection(0);
                        Database.getInstance(getApplicationContext()).removeGoalComponent(oldWeekRecommendation.getID());
                        Model.getInstance().removeGoalComponent(oldWeekRecommendation.getID());
                    }

                    // Recommendation einmal in der Woche setzen
                    GoalRecommendation recommendationComponent = new GoalRecommendation("Persönliche Empfehlung",
                            RecommendationCalculation.getInstance().calculate(), "Berücksichtigt deine Durchschnitts" +
                            "- und Bestleistung sowie weitere Aspekte für eine sinnvolle individuelle Empfehlung.");
                    Model.getInstance().addGoalComponent(recommendationComponent);
                    //setze alle goalcomponents countSelection in db auf 0,
                    //damit sie neu berechnet werden können am Ende der Woche
                    for(IGoalComponent gc: db.getGoalComponentsWithoutRecommendation()){
                        gc.setCountSelection(0);
                        db.updateCountSelection(gc.getID(), 0);
                    }
                }
                Model.getInstance().setGoalFromGoalComponent();
                try {
                    if (Model.getInstance().getStepViewFragmentLine() != null) {
                        Model.getInstance().getStepViewFragmentLine().updateGoal();
                    }

                } catch (Exception e) {
                    logger.severe("onSensorChanged(), updateGoal: " + e.toString());
                }

            }
        }

        if (Model.getInstance().isWaitingForDbLoggingCommit()) {
            try {
                DbLogger.commit();
                Model.getInstance().setWaitingForDbLoggingCommit(false);
            } catch (Exception e) {
                logger.severe("onSensorChanged(), DbLogger.commit: " + e.toString());
            }
        }

        // The baseline is reread from preferences because the rollover above, or another process,
        // may have just written it.
        startSteps = prefs.getInt("StartSteps", 0);
        eventSteps = (int) event.values[0];
        adjSteps = prefs.getInt("StepAdjustment", 0);

        if (Model.getInstance().getReboot()) {
            // After a reboot the counter restarts near zero, so the baseline is moved back to keep
            // today's count. Example: StepCountDay 3000 and adjustment 0 give a baseline of -3000;
            // a counter of 10 then yields 10 + 3000 = 3010.
            startSteps = -prefs.getInt("StepCountDay", 0) + adjSteps;   //(the function is evoked at first change event after reboot)
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("StartSteps", startSteps);
            editor.commit();
            Model.getInstance().setReboot(false);
        }

        // Example: counter 12000, baseline 9000 and adjustment 200 give 3200 steps today.
        steps = eventSteps - startSteps + adjSteps;
            /*
             * when pressing track steps seveal times without reboot of phone
             * in between: steps won't stay the same (as they would without
             * adjustment)
             */
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("StepCountDay", steps);
        editor.putInt("EventSteps", eventSteps);
        editor.commit();

        for (MyStepListener stepListener : mStepListeners) {
            stepListener.onStep();
        }
        long now = new Date().getTime();
        // Steps are logged at most once per hour (3,600,000 ms). With no stored LatestStepLog the
        // default 0 makes the first event log.
        if (now >= prefs.getLong("LatestStepLog", 0) + 60l * 60l * 1000l) {
            DbLogger.logSteps(Model.getInstance().getUserId(), steps);
            // The same editor is reused. Its earlier values are already committed, so this commit
            // only adds the timestamp.
            editor.putLong("LatestStepLog", now);
            editor.commit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateNotification();
        // START_STICKY lets the system recreate the service after killing it.
        return START_STICKY;
    }

    /**
     * Sums the steps of the days before today back to the first day of the week; today is
     * excluded. Days without a row or with 0 are skipped, and on the first day of the week the
     * result is 0.
     */
    private int getWeekSteps() {
        Database db = Database.getInstance(this.getApplicationContext());
        int daysOfWeek = 0;
        long t = Util.getToday();
        while (Util.getFirstDayOfWeek(Util.getToday()) < t) {
            t = Util.getYesterday(t);
            int daySteps = db.getSteps(t);
            if (daySteps > 0) {
                daysOfWeek += daySteps;
            }
        }
        return daysOfWeek;
    }

    @Override
    public void onCreate() {

        // The listener list lives in Model so that listeners added before the service exists are
        // kept.
        if (Model.getInstance().getmStepListeners() == null) {
            Model.getInstance().setmStepListeners(new ArrayList<MyStepListener>());
        }

        this.mStepListeners = Model.getInstance().getmStepListeners();
        Model.getInstance().setStepListenerService(this);

        startSensorListening();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The sensor listener is released with the service, so a recreated service is the only
        // one counting.
        this.sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // not used
        return null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not used
    }

    /**
     * Called from onCreate and on every day rollover. Unregistering first keeps the service from
     * being registered twice.
     */
    private void startSensorListening() {
        try {
            this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (this.sensorManager.getSensorList(Sensor.TYPE_STEP_COUNTER).size() > 0) {
                // listener für schritt-sensor deaktivieren
                this.sensorManager.unregisterListener(this);
            }
        } catch (Exception e) {
            logger.severe("startSensorListening(), unregisterListener: " + e.toString());
        }

        try {
            this.sensorManager.registerListener(StepListener.this,
                    this.sensorManager
                            .getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                    SensorManager.SENSOR_DELAY_FASTEST);
        } catch (Exception e) {
            logger.severe("startSensorListening(), getDefaultSensor: " + e.toString());
        }
    }

    public void updateNotification() {
        int goal;
        // Conditions 1 to 3 always show 50000 as the goal.
        if (Model.getInstance().getCondition() > 0 && Model.getInstance().getCondition() < 4) {
            goal = 50000;
        } else {
            goal = Model.getInstance().getTotalGoalSteps();
        }

        // prepare intent which is triggered if the notification is selected
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon_64_64_white) //Icon
                        .setContentTitle(getText(R.string.app_name))
                        .setContentText("Dein Ziel: " + goal + " Schritte")
                        .setPriority(Notification.PRIORITY_LOW);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        Notification noti = mBuilder.build();
        // Every call uses the same id, so it replaces the same ongoing notification.
        startForeground(Model.NOTIFICATION_ID, noti);

    }


}
