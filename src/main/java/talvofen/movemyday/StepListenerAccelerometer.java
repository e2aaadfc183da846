/*
 * Counts steps from raw accelerometer readings inside a long-running foreground service and keeps
 * the day's total in shared preferences. Each sensor event goes to executeStepDetectionAlgorithm,
 * which filters the acceleration magnitude, keeps a sliding window, and reports a step when the
 * signal crosses the window's midpoint upward, no step was counted in the recent entries, and at
 * least four such crossings came within maxInterval of each other. Each reported step calls
 * onStep, which handles a day change, bumps the persisted counter and logs hourly. The shared
 * MyStepListener list, taken from Model in onCreate, is then notified.
 */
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
import java.util.LinkedList;
import java.util.logging.Logger;

public class StepListenerAccelerometer extends Service implements SensorEventListener {
    public Logger logger = Logger.getLogger(this.getClass().getName());
    private SensorManager sensorManager;
    private ArrayList<MyStepListener> mStepListeners;
    /**
     * Static, so the latest day total and adjustment are shared by every instance of this class in
     * the process.
     */
    private static int steps;
    private static int adjSteps;

    //Accelerometer algorithm variables
    private LinkedList<Double> accList = new LinkedList<>();
    /**
     * Holds a 0 for each processed sample without a counted step and a 1 for each emitted step; a
     * candidate still held in stepCache adds no entry. It is trimmed to listsMaxSize like accList.
     */
    private LinkedList<Integer> stepList = new LinkedList<>();
    /**
     * Length of the current chain of candidate steps; nothing is emitted until it reaches 4.
     */
    private int stepCache;
    /**
     * Wall-clock time of the last candidate that passed the recent-step check; it starts at 0, so
     * the first candidate always opens a new chain.
     */
    private long lastStepTimestamp;
    private int listsMaxSize = 200; //Max. Größe der Lists, die die eigentlichen Sensor Daten speichern

    /**
     * Starting value only; from the second sample on it is recomputed from the window on every
     * event.
     */
    private double sensitivity = 0.4;
    private int cycleCounter = 0; //Zählt die Zyklen seit dem letzten Update von Threshold und Differenz
    /**
     * Midpoint between the window's minimum and maximum; a step needs an upward crossing of this
     * value.
     */
    private double threshold = 0;
    private double minMaxDifference = 0;
    private long maxInterval = 2000; //Maximales Intervall in dem die gebündelten Steps zwischen zwei Schritten liegen dürfen
    private KalmanFilter kalmanFilter;

    /**
     * Creates the filter on first use, so the field stays null until the first sensor event
     * arrives.
     */
    public KalmanFilter getKalmanFilter() {
        if (kalmanFilter == null) {
            kalmanFilter = new KalmanFilter();
        }
        return kalmanFilter;
    }

    public StepListenerAccelerometer() {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        executeStepDetectionAlgorithm(event);
    }

    /**
     * Runs once per emitted step; the caller notifies the MyStepListener list afterwards. Reading
     * prefs on each call keeps the count consistent with other processes through
     * MODE_MULTI_PROCESS.
     */
    private void onStep() {
        SharedPreferences prefs =
                getSharedPreferences("MMDPrefsFile", Context.MODE_MULTI_PROCESS);
        Database db = Database.getInstance(this);
        long today = Util.getToday();
        // A missing database row for today marks the first step of a new day, so the stored day
        // total is flushed before counting resumes.
        if (db.getSteps(today) == Integer.MIN_VALUE) {  //neuer tag

            // store steps of past day in db and upload them
            steps = prefs.getInt("StepCountDay", 0);
            long lastDayWithoutEntry = today;
            long startDate = db.getFirstDateEntryInMS();

            if (startDate == -1) {
                // keine tabelleneinträge
                startDate = today;
            }

            // Walks back at least one day until a day with a row is found or startDate is reached.
            // Example: no rows for Friday and Saturday, a row for Thursday, today Sunday: the loop
            // stops on Thursday and the pending steps are added to it.
            do {
                lastDayWithoutEntry = Util.getYesterday(lastDayWithoutEntry);
            } while (db.getSteps(lastDayWithoutEntry) == Integer.MIN_VALUE && lastDayWithoutEntry > startDate);

            logger.severe("lastDayWithoutEntry: " + DateFormat.format("EE dd.MM.yyyy", lastDayWithoutEntry)
                    + " startDate: " + DateFormat.format("EE dd.MM.yyyy", startDate)
                    + " steps aus db: " + db.getSteps(lastDayWithoutEntry)
            );

            try {
                steps += db.getSteps(lastDayWithoutEntry);
                // Clamps at zero so a negative sum is never stored.
                if (steps < 0) {
                    steps = 0;
                }
                db.updateSteps(lastDayWithoutEntry, steps);
            } catch (Exception e) {
                logger.severe("onSensorChanged(), updateSteps: " + e.toString());
            }
            //log steps for previous day without entry
            Date endOfPrevDay = new Date(Util.getEndOfDay(lastDayWithoutEntry));
            try {
                DbLogger.logFormerSteps(Model.getInstance().getUserId(), steps, endOfPrevDay);
                logger.severe("log steps of last day without entry: " + endOfPrevDay + " " + steps);
            } catch (Exception e) {
                logger.severe("onSensorChanged(), logFormerSteps: " + e.toString());
            }

            // get new steps-of-week since beginning of the week
            int daysOfWeek = getWeekSteps();
            // Resetting EventSteps and StepAdjustment makes the new day start from zero: after
            // this branch eventSteps becomes 1 and the day total 1.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("StepCountWeek", daysOfWeek);
            editor.putInt("StepAdjustment", 0);
            editor.putInt("EventSteps", 0);
            editor.commit();

            // neuen tag ifne db-einträgen erzeugen
            try {
                db.insertNewDay(today);
            } catch (Exception e) {
                logger.severe("onStep(), insertNewDay: " + e.toString());
            } finally {
                db.close();
            }


            Model.getInstance().setWaitingForDbLoggingCommit(true);

            // Re-registers the listener; startSensorListening unregisters first, so this does not
            // add a second registration.
            startSensorListening();

            //this should be in midnight but also when coming from another day and having opened the app for the first time in the week
            //or changing the goal in the week

            if (today == Util.getFirstDayOfWeek(today)) {

                int cond = Model.getInstance().getCondition();
                // Only conditions 0, 4 and 6 get a computed recommendation; the goal is still
                // taken from the goal components for every condition.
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
                    for (IGoalComponent gc : db.getGoalComponentsWithoutRecommendation()) {
                        gc.setCountSelection(0);
                        db.updateCountSelection(gc.getID(), 0);
                    }
                }
                Model.getInstance().setGoalFromGoalComponent();
                try {
                    Model.getInstance().getStepViewFragmentLine().updateGoal();
                } catch (Exception e) {
                    logger.severe("onStep(), updateGoal: " + e.toString());
                }

            }
        }

        // A pending flag set by the day change stays true if the commit throws, so the commit is
        // retried on the next step.
        if (Model.getInstance().isWaitingForDbLoggingCommit()) {
            try {
                DbLogger.commit();
                Model.getInstance().setWaitingForDbLoggingCommit(false);
            } catch (Exception e) {
                logger.severe("onStep(), DbLogger.commit: " + e.toString());
            }
        }

        // Each call adds exactly one step. Example: EventSteps 41 and StepAdjustment 10 give
        // eventSteps 42 and a day total of 52.
        int eventSteps = prefs.getInt("EventSteps", 0) + 1;
        adjSteps = prefs.getInt("StepAdjustment", 0);

        steps = adjSteps + eventSteps;
        /*
         * when pressing track steps seveal times without reboot of phone
         * in between: steps won't stay the same (as they would without
         * adjustment)
         */
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("StepCountDay", steps);
        editor.putInt("EventSteps", eventSteps);
        editor.commit();

        long now = new Date().getTime();
        // Uploads the running total at most once per hour (3,600,000 ms after the previous
        // upload).
        if (now >= prefs.getLong("LatestStepLog", 0) + 60l * 60l * 1000l) {
            DbLogger.logSteps(Model.getInstance().getUserId(), steps);
            editor.putLong("LatestStepLog", now);
            editor.commit();
        }
    }

    /**
     * Sums the stored counts of the days before today back to the first day of the week. Example:
     * today Wednesday, week starting Monday: t becomes Tuesday, then Monday, and both counts are
     * added. Rows that are missing (Integer.MIN_VALUE) or not positive are skipped; on the first
     * day of the week the loop does not run and 0 is returned.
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateNotification();
        // START_STICKY asks the system to recreate the service after it is killed, so counting
        // resumes without the app being opened.
        return START_STICKY;
    }

    @Override
    public void onCreate() {

        // The listener list lives in Model so components can register before or after this service
        // exists; the service only reads the same list.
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
     * Called from onCreate and on each day change. The listener is removed only when an
     * accelerometer is present, then registered at the fastest rate; both failures are only
     * logged.
     */
    private void startSensorListening() {
        try {
            this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
                // listener für beschleunigungssensor deaktivieren
                this.sensorManager.unregisterListener(this);
            }
        } catch (Exception e) {
            logger.severe("startSensorListening(), unregisterSensor: " + e.toString());
        }

        try {
            this.sensorManager.registerListener(StepListenerAccelerometer.this,
                    this.sensorManager
                            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_FASTEST);
        } catch (Exception e) {
            logger.severe("startSensorListening(), getDefaultSensor: " + e.toString());
        }
    }

    /**
     * Uses the three accelerometer axes of each event and keeps accList and stepList at no more
     * than listsMaxSize entries.
     */
    private void executeStepDetectionAlgorithm(SensorEvent event) {
        //Filter Acceleration Data
        double acceleration = Math.sqrt(event.values[0] * event.values[0] +
                event.values[1] * event.values[1] + event.values[2] * event.values[2]);
        // Dividing by 9.81 scales the magnitude to units of standard gravity, so a phone at rest
        // reads about 1.
        double normOfAcc_filtered = getKalmanFilter().filter(acceleration) / 9.81;

        accList.addLast(normOfAcc_filtered);

        // A threshold crossing compares the newest two samples, so detection waits for at least
        // two.
        if (accList.size() >= 2) {
            while (accList.size() > listsMaxSize) {
                accList.removeFirst();
            }

            //Compute Sensitivity and set Kalman Covariance R
            double expectation = 0;
            double sumSquare = 0;
            for (int i = 0; i < accList.size(); i++) {
                expectation += accList.get(i);
                sumSquare += accList.get(i) * accList.get(i);
            }

            double variance = (expectation * expectation - sumSquare) / accList.size();

            if (variance > 0.5) {
                variance -= 0.5;
            }

            // The value computed from the window's sum and sum of squares drives both the filter's
            // R and the sensitivity used in step_possible below.
            getKalmanFilter().setR(variance);
            sensitivity = 2 * Math.sqrt(variance) / 96.2361;
            if (cycleCounter == 0 || cycleCounter >= 1) {
                //Compute threshold from minimum and maximum of this sample
                double minValue = Double.MAX_VALUE;
                double maxValue = Double.MIN_VALUE;
                for (int i = 0; i < accList.size(); i++) {
                    double currentValue = accList.get(i);
                    if (currentValue < minValue) {
                        minValue = currentValue;
                    }
                    if (currentValue > maxValue) {
                        maxValue = currentValue;
                    }
                }
                // Threshold and spread come from the whole current window, so they follow changes
                // in how the phone is carried.
                threshold = (minValue + maxValue) / 2;
                minMaxDifference = Math.abs(maxValue - minValue);

                cycleCounter = 0;
            }
            cycleCounter++;

            //Bedingung für Schrittwahrscheinlichkeit
            boolean step_possible = Math.abs(minMaxDifference) >= sensitivity;

            if (step_possible) {
                //Hat der Wert den Threshold von unten überschritten?
                boolean step_condition = accList.get(accList.size() - 1) >= threshold
                        && accList.get(accList.size() - 2) < threshold;
                if (step_condition) {
                    //Only count if no step was detected within the last 20 entries
                    boolean step_works = true;
                    // Caps the look-back at 20 entries. Example: with 5 entries, i runs 1 to 4 and
                    // checks the last 4; with 300, localIndex becomes 21 and the last 20 are
                    // checked.
                    int localIndex = stepList.size();
                    int detectIndex = 20;
                    if (localIndex > detectIndex) {
                        localIndex = detectIndex + 1;
                    }
                    for (int i = 1; i < localIndex; i++) {
                        if (stepList.get(stepList.size() - i) != 0) {
                            step_works = false;
                            break;
                        }
                    }
                    if (step_works) {
                        long currentTime = System.currentTimeMillis();

                        // A candidate within maxInterval of the previous one extends the chain;
                        // otherwise the chain restarts at 1.
                        if (lastStepTimestamp + maxInterval > currentTime) {
                            stepCache++;
                            //Sobald 4 Schritte hintereinander gezählt, werden sie im stepList gespeichert
                            if (stepCache == 4) {
                                // When the chain reaches four, all four held steps are emitted at
                                // once, each with its own onStep and listener call.
                                for (int i = 0; i < stepCache; i++) {
                                    //Füge gecachte Steps ein
                                    stepList.add(1);
                                    onStep();
                                    for (MyStepListener stepListener : mStepListeners) {
                                        stepListener.onStep();
                                    }
                                }
                            } else if (stepCache > 4) {
                                stepList.add(1);
                                onStep();
                                for (MyStepListener stepListener : mStepListeners) {
                                    stepListener.onStep();
                                }
                            }

                        } else {
                            stepCache = 1;
                        }
                        // Set on every candidate that passed the recent-step check, whether or not
                        // a step was emitted.
                        lastStepTimestamp = currentTime;
                    } else {
                        stepList.add(0);
                    }
                } else {
                    stepList.add(0);
                }
            } else {
                stepList.add(0);
            }

            // if the number of step-list entries has exceeded the listsMaxSize
            while (stepList.size() > listsMaxSize) {
                stepList.removeFirst();
            }

        }
    }

    public void updateNotification() {
        int goal;
        // Conditions 1 to 3 show a fixed goal of 50000; all others show the model's total goal.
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
        // The same id on every call replaces the one ongoing notification and keeps the service in
        // the foreground.
        startForeground(Model.NOTIFICATION_ID, noti);

    }
}
