/*
 * Acts as the app's single host screen and wires the shared Model singleton to the database, the
 * step services and the drawer fragments. onCreate picks the sensor type and loads or creates the
 * user ID and study condition. It starts the matching step service and optionally holds a partial
 * wake lock. It then rebuilds the goal components for the condition and restores this week's
 * stored goal. Drawer positions map to different fragment sets per condition, and Model's active
 * fragment drives the detaches and the back-button handling. The button handlers change goals or
 * the stored step counts and then switch fragments; the lifecycle hooks log app usage remotely.
 */
package talvofen.movemyday;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import dbLogger.DbLogger;

import java.util.Random;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Receives drawer clicks through NavigationDrawerCallbacks; its onNavigationDrawerItemSelected is
 * also called directly by back handling and the button handlers to switch screens.
 */
public class MainActivity extends Activity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks{

    /**
     * Named after the runtime class; it only records severe messages when database, remote-logging
     * or package lookups throw.
     */
    public Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    /**
     * Read from the database in onCreate, or set to a random UUID string by assignUserData on
     * first use, then handed to Model.
     */
    private String userID;
    /**
     * Study condition: 1–3 use the field step view with a fixed goal, 4, 5 and 6 use the line view
     * with different goal options, and 0 offers every screen. It stays at the int default 0 if the
     * database read throws.
     */
    private int condition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hands this activity to the shared Model singleton before any other setup runs.
        Model.getInstance().setMainActivity(this);

        // determine kind of sensor to be used
        boolean stepCounterImplemented = false;
        // The step-counter sensor feature only exists from KitKat on, so older devices keep false
        // and fall back to the accelerometer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            PackageManager manager = getPackageManager();
            stepCounterImplemented = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        }

        // select kind of sensor to be used
        if (stepCounterImplemented){ // step counter available
            // Sensor type 1 means step counter and 2 means accelerometer; the type is stored with
            // the user data and onCreateOptionsMenu checks for 2.
            Model.getInstance().setSensorType(1);
        } else { // step counter not available, use accelerometer
            Model.getInstance().setSensorType(2);
        }

        // This one Database instance is reused below for reading user data, recommendations, goal
        // components and the weekly goal.
        Database db = Database.getInstance(this);

        // A failure is only logged and leaves userID null, which then triggers first-use setup
        // below.
        try {
            userID = db.getUserId();
        } catch (Exception e){
            logger.severe("onCreate(), getUserId: " + e.toString());
        }
        // If this throws, condition keeps its previous value, which is 0 on a fresh activity and
        // not -1, so it alone does not trigger first-use setup.
        try {
            condition = db.getCondition();
        } catch (Exception e){
            logger.severe("onCreateView(), getCondition: " + e.toString());
        }

        // The null test must come before equals to avoid a NullPointerException; assignUserData
        // overwrites both userID and condition.
        if (userID == null || condition == -1 || userID.equals("")){ // first app use: generate userID, condition and store them into database
            assignUserData();
        }
        // Runs after any first-use generation, so Model receives the final values whether they
        // came from the database or were newly created.
        Model.getInstance().setUserId(userID);
        Model.getInstance().setCondition(condition);

        // The layout must be set before the drawer fragment and drawer layout are looked up by ID
        // below.
        setContentView(R.layout.activity_main);

        // start background service
        if (stepCounterImplemented){
            // The service class mirrors the sensor type chosen above, so exactly one of the two
            // step services is started.
            Intent stepCount = new Intent(this, StepListener.class);
            startService(stepCount);
        } else {
            Intent stepCount = new Intent(this, StepListenerAccelerometer.class);
            startService(stepCount);
        }

        // PowerManager and WakeLock
        if (!stepCounterImplemented) { // acquire partial wake lock if step counter is not available
            // Only the accelerometer path reads this setting; a missing key counts as 1, so the
            // wake lock is on by default.
            SharedPreferences mPrefs = getSharedPreferences("MMDPrefsFile", MODE_MULTI_PROCESS);
            int wakeLockSettings = mPrefs.getInt("WakeLockSettings", 1); // 0=no partial wake lock, 1=partial wake lock (default)

            PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
            // Releases any wake lock Model already holds before a new one is created, so repeated
            // onCreate calls do not stack held locks; any exception from this release is ignored.
            try{
                Model.getInstance().getWl().release();
            } catch (Exception e){}
            // With the setting 0 the old lock is still released above but no new one is taken.
            if (wakeLockSettings != 0) {
                Model.getInstance().setWl(mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Partial WakeLock"));
                Model.getInstance().getWl().acquire();
            }
        }

        // The drawer fragment is declared in the layout, so it can be found by ID instead of being
        // added in code.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Stores the activity title as the initial text that restoreActionBar puts on the action
        // bar.
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Conditions 1–3 get a fixed weekly total of 50000 steps and no selectable goal
        // components.
        if (condition >= 1 && condition <= 3) {
        Model.getInstance().setTotalGoalSteps(50000);
        } else {

            // Every other condition value rebuilds the goal components from scratch; clearing
            // first keeps a re-created activity from adding duplicates. With condition 0 the list
            // becomes: recommendation, save button, then stored or configured components; with 4:
            // recommendation, save button, then stored StepGoalInput items only; with 5: save
            // button plus stored or configured components; with 6: the same as 0.
            Model model = Model.getInstance();
            model.removeAllGoalComponents();

            // add default goal or personal recommendation for condition==0, 4 or 6
            if (condition == 0 || condition == 4 || condition == 6) {
                // A recommendation already stored for the week is reused so it stays stable;
                // otherwise a fresh one is computed.
                if (db.getWeekRecommendation() != null && !db.getWeekRecommendation().equals("")){ // weekly recommendation already stored
                    model.addFirstGoalComponent(db.getWeekRecommendation());
                } else {
                    // The step value comes from RecommendationCalculation.calculate() at the time
                    // the activity is created.
                    GoalRecommendation goalRecommendation = new GoalRecommendation(
                            "Persönliche Empfehlung",
                            RecommendationCalculation.getInstance().calculate(),
                            "Berücksichtigt deine Durchschnitts- und Bestleistung sowie weitere Aspekte für eine sinnvolle individuelle Empfehlung.");
                    model.addFirstGoalComponent(goalRecommendation); // set this component as default recommendation
                }
            }

            // "save selection" button
            model.addGoalComponent(new GoalComponentWithoutStorage("Auswahl speichern",
                    0,
                    "Tippe hier, um deine Auswahl als Ziel für diese Woche zu setzen!",
                    "b346878e-5732-4a57-9f7d-1c61fc2901be")); // manual input without storing into database

            // add goal components from database for condition==0, 5 or 6
            if (condition == 0 || condition == 5 || condition == 6) {
                // When the database holds no components besides the recommendation,
                // Config.loadConfig() is used instead of copying from the database.
                if (db.getGoalComponentsWithoutRecommendation().size() < 1) { // no components stored yet: read config
                    Config.getInstance().loadConfig();
                } else {
                    for (IGoalComponent component : db.getGoalComponentsWithoutRecommendation()) {
                        model.addGoalComponent(component);
                    }
                }
            }

            // add stored manual goal inputs only for condition==4
            if (condition == 4) {
                for (IGoalComponent component : db.getGoalComponentsWithoutRecommendation()) {
                    // Exact class comparison, so only objects whose runtime class is StepGoalInput
                    // itself pass, not subclasses.
                    if (component.getClass() == StepGoalInput.class) { // only StepGoalInput components
                        model.addGoalComponent(component);
                    }
                }
            }
        }

        // check if goal is already stored in database for this week
        Pair<String, Long> currentGoal = Database.getInstance(this).getGoalData();
        // The pair's string and long are passed to Model to rebuild the chosen goal; without a
        // stored goal the model keeps the components built above.
        if (currentGoal != null) { // valid goal found
            Model.getInstance().reconstructGoalFromGoalComponent(currentGoal.first, currentGoal.second);
        }

        try {
            // Commits remote log entries queued during this onCreate, including those from
            // assignUserData; a failure is only logged.
            DbLogger.commit();
        } catch (Exception e){
            logger.severe("onCreateView(), DbLogger.commit: " + e.toString());
        }
    }

    /**
     * Creates a new user on first use: a start date of today, a random condition, a random UUID, a
     * database record, and remote log entries.
     */
    private void assignUserData(){

        // START DATE OF USAGE
        long startUsage = Util.getToday();

        // GENERATE CONDITION RANDOMLY
        Random rand = new Random();
        // nextInt(6) yields 0–5, so adding 1 gives 1–6 and condition 0 is never assigned here.
        condition = rand.nextInt(6)+1; // 1-6

        // GENERATE USER ID
        userID = UUID.randomUUID().toString();

        // SAVE USER ID, CONDITION AND START PREFERENCES
        boolean success;
        try {
            // On an exception the method returns early; userID and condition are already set in
            // the fields, so onCreate continues with them, but nothing is stored or logged
            // remotely.
            success = Database.getInstance(this).setUserData(   userID,
                    -1,
                    -1,
                    -1,
                    startUsage,
                    condition,
                    Model.getInstance().getSensorType());
        } catch (Exception e){
            logger.severe("onCreateView(), setUserData: " + e.toString());
            return;
        }
        // The wake-lock setting is read here only to include it in the remote user-data log.
        SharedPreferences mPrefs = getSharedPreferences("MMDPrefsFile", MODE_MULTI_PROCESS);
        int wakeLockSettings = mPrefs.getInt("WakeLockSettings", 1); // 0=no partial wake lock, 1=partial wake lock (default)

        // GET VERSION INFO
        PackageInfo pInfo;
        // Stays empty if the package lookup fails, and is logged that way.
        String version = "";
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.severe("onCreateView(), pInfo: " + e.toString());
        }

        // REMOTE LOGGING
        // only if registration was successful
        if (success){
            // Remote logging only happens when the database write returned true.
            DbLogger.logUserId(userID);
            DbLogger.logUserData(
                    userID,
                    -1,
                    -1,
                    -1,
                    condition,
                    Model.getInstance().getSensorType(),
                    wakeLockSettings,
                    version);
        }
    }

    /**
     * While the drawer is closed, inflates the menu for the sensor type and restores the title,
     * returning true so the menu shows. When it is open, defers to the superclass, which inflates
     * nothing here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            if (Model.getInstance().getSensorType() == 2) { // menu without item "correct step count"
                // Accelerometer devices get the variant menu without the step-count correction
                // item.
                getMenuInflater().inflate(R.menu.main2, menu);
            } else {
                getMenuInflater().inflate(R.menu.main, menu);
            }
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, including IDs not handled by the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_wake_lock_settings:
                Intent intent = new Intent(this, WakeLockSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.action_infopage:
                Intent intent2 = new Intent(this, InfopageActivity.class);
                startActivity(intent2);
                break;
            case R.id.action_faqs:
                // Opens the FAQ page in an external viewer app instead of inside this activity.
                Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://stepapp.example/faq.html"));
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent3);
                break;
            // The home button toggles the drawer directly by view, independent of the drawer
            // fragment's own toggle.
            case android.R.id.home: // open/close NavigationDrawer
                DrawerLayout mDrawerLayout;
                View mDrawerView;

                mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                mDrawerView = findViewById(R.id.navigation_drawer);

                if (!mDrawerLayout.isDrawerOpen(mDrawerView)) {
                    mDrawerLayout.openDrawer(mDrawerView);
                } else {
                    mDrawerLayout.closeDrawer(mDrawerView);
                }
                break;
        }
        return true;
    }

    /**
     * Maps a drawer position to a fragment according to the condition and records it as Model's
     * active fragment. Conditions 1–3: 0 fields view, 1 adjustment, 2 history, 3 user data.
     * Condition 4: 0 line view, 1 reference route, 2 goal input, 3 adjustment, 4 history, 5 user
     * data. Conditions above 4, and 0 (the final else, which also takes negatives): 0 line view, 1
     * reference route, 2 record route, 3 goal input, 4 adjustment, 5 history, 6 user data;
     * condition 0 adds 7 fields view. Positions outside a layout do nothing.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getFragmentManager();

        // Prepare detaching the currently active fragment (transaction is not committed)
        try {
            // Any exception here is ignored; only the transactions below change what is displayed.
            fragmentManager.beginTransaction()
                    .detach(Model.getInstance().getActiveFragment());
        } catch (Exception e){}

        if (condition < 4 && condition > 0) {
            if (position==0) {
                StepViewFragment_Fields stepViewFragmentFields = new StepViewFragment_Fields();
                // Replace fragment
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, stepViewFragmentFields, "stepViewFragmentFields")
                        .commit();
                // Model is updated right after commit, so the next detach and onBackPressed see
                // the new fragment even though the commit itself runs later.
                Model.getInstance().setActiveFragment(stepViewFragmentFields);
            } else if (position==1){
                AdjustmentFragment adjustmentFragment = new AdjustmentFragment();
                // Replace fragment
                fragmentManager.beginTransaction()
                        .detach(Model.getInstance().getActiveFragment())
                        .replace(R.id.content_frame, adjustmentFragment, "adjustmentFragment")
                        .commit();
                Model.getInstance().setActiveFragment(adjustmentFragment);
            }else if (position==2){
                HistoryFragment historyFragment = new HistoryFragment();
                // HistoryFragment receives this activity as its context before it is added.
                historyFragment.setContext(this);
                // Replace fragment
                fragmentManager.beginTransaction()
                        .detach(Model.getInstance().getActiveFragment())
                        .replace(R.id.content_frame, historyFragment, "historyFragment")
                        .attach(historyFragment)
                        .commit();
                Model.getInstance().setActiveFragment(historyFragment);
            }else if (position==3){
                UserDataFragment userDataFragment = new UserDataFragment();
                // Replace fragment
                fragmentManager.beginTransaction()
                        .detach(Model.getInstance().getActiveFragment())
                        .replace(R.id.content_frame, userDataFragment, "userDataFragment")
                        .attach(userDataFragment)
                        .commit();
                Model.getInstance().setActiveFragment(userDataFragment);
            }
        }
        else if (condition == 4){ // condition 4
            // if drawer option or back button was pressed during reference route selection and without saving/exiting route selection
            // display warning dialog and stay with reference route fragment
            if (fragmentManager.findFragmentByTag("refRouteFragment") != null
                    && fragmentManager.findFragmentByTag("refRouteFragment").isVisible()
                    && Model.getInstance().isGoalCandidateUpdated()){
                // Leaving is blocked only when the reference route fragment exists, is visible and
                // Model reports an unsaved goal candidate; the warning is shown and nothing is
                // replaced.
                SaveWarning.getDialog(this).show();

                // set current title and mark currently active item
                getmNavigationDrawerFragment().checkItem(1);

            }
            else if (position==0) {
                StepViewFragment_Line stepViewFragmentLine = new StepViewFragment_Line();
                // Replace fragment
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, stepViewFragmentLine, "stepViewFragmentLine")
                        .commit();
                Model.getInstance().setActiveFragment(stepViewFragmentLine);
            } else if (position==1){
                // The "refRouteFragment" tag is what the unsaved-changes guard looks up, so the
                // tag must stay the same in every branch.
                ReferenceRouteFragment referenceRouteFragment = new ReferenceRouteFragment();
                // Replace fragment
                fragmentManager.beginTransaction()
                        .detach(Model.getInstance().getActiveFragment())
                        .replace(R.id.content_frame, referenceRouteFragment, "refRouteFragment")
                        .attach(referenceRouteFragment)
                        .commit();
                Model.getInstance().setActiveFragment(referenceRouteFragment);
            }else if (position==2){
                GoalInputFragment goalInputFragment = new GoalInputFragment();
                // Replace fragment
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, goalInputFragment, "goalInputFragment")
                        .commit();
                Model.getInstance().setActiveFragment(goalInputFragment);
            }else if (position==3){
                AdjustmentFragment adjustmentFragment = new AdjustmentFragment();
                // Replace fragment
                fragmentManager.beginTransaction()
                        .detach(Model.getInstance().getActiveFragment())
                        .replace(R.id.content_frame, adjustmentFragment, "adjustmentFragment")
                        .commit();
                Model.getInstance().setActiveFragment(adjustmentFragment);
            }else if (position==4){
                HistoryFragment historyFragment = new HistoryFragment();
                historyFragment.setContext(this);
                // Replace fragment
                fragmentManager.beginTransaction()
                        .detach(Model.getInstance().getActiveFragment())
                        .replace(R.id.content_frame, historyFragment, "historyFragment")
                        .attach(historyFragment)
                        .commit();
                Model.getInstance().setActiveFragment(historyFragment);
            }else if (position==5){
                UserDataFragment userDataFragment = new UserDataFragment();
                // Replace fragment
                fragmentManager.beginTransaction()
                        .detach(Model.getInstance().getActiveFragment())
                        .replace(R.id.content_frame, userDataFragment, "userDataFragment")
                        .attach(userDataFragment)
                        .commit();
                Model.getInstance().setActiveFragment(userDataFragment);
            }
        }
        else if (condition > 4){ // condition 5,6
            // if drawer option or back button was pressed during reference route selection and without saving/exiting route selection
            // display warning dialog and stay with reference route fragment
            if (fragmentManager.findFragmentByTag("refRouteFragment") != null
                    && fragmentManager.findFragmentByTag("refRouteFragment").isVisible()
                    && Model.getInstance().isGoalCandidateUpdated()){
                // Same unsaved-goal guard as for condition 4, since position 1 is also the
                // reference route here.
                SaveWarning.getDialog(this).show();

                // set current title and mark currently active item
                getmNavigationDrawerFragment().checkItem(1);

            }
            else if (position==0) {
                    StepViewFragment_Line stepViewFragmentLine = new StepViewFragment_Line();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, stepViewFragmentLine, "stepViewFragmentLine")
                            .commit();
                    Model.getInstance().setActiveFragment(stepViewFragmentLine);
            } else if (position==1){
                    ReferenceRouteFragment referenceRouteFragment = new ReferenceRouteFragment();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .detach(Model.getInstance().getActiveFragment())
                            .replace(R.id.content_frame, referenceRouteFragment, "refRouteFragment")
                            .attach(referenceRouteFragment)
                            .commit();
                    Model.getInstance().setActiveFragment(referenceRouteFragment);
            }else if (position==2){
                    RecordRouteFragment recordRouteFragment = new RecordRouteFragment();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .detach(Model.getInstance().getActiveFragment())
                            .replace(R.id.content_frame, recordRouteFragment, "recordRouteFragment")
                            .attach(recordRouteFragment)
                            .commit();
                    Model.getInstance().setActiveFragment(recordRouteFragment);
            }else if (position==3){
                    GoalInputFragment goalInputFragment = new GoalInputFragment();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, goalInputFragment, "goalInputFragment")
                            .commit();
                    Model.getInstance().setActiveFragment(goalInputFragment);
            }else if (position==4){
                    AdjustmentFragment adjustmentFragment = new AdjustmentFragment();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .detach(Model.getInstance().getActiveFragment())
                            .replace(R.id.content_frame, adjustmentFragment, "adjustmentFragment")
                            .commit();
                    Model.getInstance().setActiveFragment(adjustmentFragment);
            }else if (position==5){
                    HistoryFragment historyFragment = new HistoryFragment();
                    historyFragment.setContext(this);
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .detach(Model.getInstance().getActiveFragment())
                            .replace(R.id.content_frame, historyFragment, "historyFragment")
                            .attach(historyFragment)
                            .commit();
                    Model.getInstance().setActiveFragment(historyFragment);
            }else if (position==6){
                    UserDataFragment userDataFragment = new UserDataFragment();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .detach(Model.getInstance().getActiveFragment())
                            .replace(R.id.content_frame, userDataFragment, "userDataFragment")
                            .attach(userDataFragment)
                            .commit();
                    Model.getInstance().setActiveFragment(userDataFragment);
            }
        }
        // condition = 0
        else {  // condition = 0: goal personalization enabled, all options
                // if drawer option or back button was pressed during reference route selection and without saving/exiting route selection
                // display warning dialog and stay with reference route fragment
                if (fragmentManager.findFragmentByTag("refRouteFragment") != null
                        && fragmentManager.findFragmentByTag("refRouteFragment").isVisible()
                        && Model.getInstance().isGoalCandidateUpdated()){
                    // Same unsaved-goal guard for condition 0 and any other value not matched
                    // above.
                    SaveWarning.getDialog(this).show();

                    // set current title and mark currently active item
                    getmNavigationDrawerFragment().checkItem(1);

                }
                else if (position==0) {
                    StepViewFragment_Line stepViewFragmentLine = new StepViewFragment_Line();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, stepViewFragmentLine, "stepViewFragmentLine")
                            .commit();
                    Model.getInstance().setActiveFragment(stepViewFragmentLine);
                } else if (position==1){
                    ReferenceRouteFragment referenceRouteFragment = new ReferenceRouteFragment();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .detach(Model.getInstance().getActiveFragment())
                            .replace(R.id.content_frame, referenceRouteFragment, "refRouteFragment")
                            .attach(referenceRouteFragment)
                            .commit();
                    Model.getInstance().setActiveFragment(referenceRouteFragment);
                }else if (position==2){
                    RecordRouteFragment recordRouteFragment = new RecordRouteFragment();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .detach(Model.getInstance().getActiveFragment())
                            .replace(R.id.content_frame, recordRouteFragment, "recordRouteFragment")
                            .attach(recordRouteFragment)
                            .commit();
                    Model.getInstance().setActiveFragment(recordRouteFragment);
                }else if (position==3){
                    GoalInputFragment goalInputFragment = new GoalInputFragment();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, goalInputFragment, "goalInputFragment")
                            .commit();
                    Model.getInstance().setActiveFragment(goalInputFragment);
                }else if (position==4){
                    AdjustmentFragment adjustmentFragment = new AdjustmentFragment();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .detach(Model.getInstance().getActiveFragment())
                            .replace(R.id.content_frame, adjustmentFragment, "adjustmentFragment")
                            .commit();
                    Model.getInstance().setActiveFragment(adjustmentFragment);
                }else if (position==5){
                    HistoryFragment historyFragment = new HistoryFragment();
                    historyFragment.setContext(this);
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .detach(Model.getInstance().getActiveFragment())
                            .replace(R.id.content_frame, historyFragment, "historyFragment")
                            .attach(historyFragment)
                            .commit();
                    Model.getInstance().setActiveFragment(historyFragment);
                }else if (position==6){
                    UserDataFragment userDataFragment = new UserDataFragment();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .detach(Model.getInstance().getActiveFragment())
                            .replace(R.id.content_frame, userDataFragment, "userDataFragment")
                            .attach(userDataFragment)
                            .commit();
                    Model.getInstance().setActiveFragment(userDataFragment);
                }else if (position==7) {
                    // Only condition 0 offers the fields view as an extra item at position 7.
                    StepViewFragment_Fields stepViewFragmentFields = new StepViewFragment_Fields();
                    // Replace fragment
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, stepViewFragmentFields, "stepViewFragmentFields")
                            .commit();
                    Model.getInstance().setActiveFragment(stepViewFragmentFields);
                }
            }
    }

    /**
     * Logs an app-usage event with value 1 unless a saved-instance flag is set; in that case the
     * flag is cleared and that one resume is not logged.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // REMOTE LOGGING
        if (!Model.getInstance().isInstanceStateSaved()){
            DbLogger.logAppUsage(Model.getInstance().getUserId(), 1);
        } else {
            Model.getInstance().setInstanceStateSaved(false);
        }
    }

    /**
     * Logs an app-usage event on restart unless Model's activityChanged flag is set, which is then
     * cleared so only one restart is skipped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // REMOTE LOGGING
        if (!Model.getInstance().isActivityChanged()){
            DbLogger.logAppUsage(Model.getInstance().getUserId(), 1);
        } else {
            Model.getInstance().setActivityChanged(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before the superclass call so the following onResume skips its usage log.
        Model.getInstance().setInstanceStateSaved(true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Treats the condition's step view as home: conditions 1–3 use the fields view, every other
     * value the line view. Back from any other active fragment returns to position 0; back from
     * home, or with no active fragment, finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Class stepViewFragmentClass;
        if (condition > 0 && condition < 4){
            stepViewFragmentClass = StepViewFragment_Fields.class;
        } else {
            stepViewFragmentClass = StepViewFragment_Line.class;
        }
        if (Model.getInstance().getActiveFragment() != null && Model.getInstance().getActiveFragment().getClass() != stepViewFragmentClass){  // pressed back button on fragment
            // Position 0 is the step view in every condition's layout, so this always lands on the
            // home screen.
            onNavigationDrawerItemSelected(0); // change fragment to menu point 1
            getmNavigationDrawerFragment().checkItem(0); // mark first menu item as selected
        }else{
            finish(); // finish app
        }
    }

    /**
     * Resets standard navigation and shows mTitle; called when the options menu is built while the
     * drawer is closed.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * Button handler: parses the entered number into a manual StepGoalInput, adds it to Model and
     * marks the candidate as updated. Empty text is a no-op.
     */
    public void setGoal(View view){

        // read entered goal
        EditText input = (EditText) findViewById(R.id.goalInput);
        String enteredGoal = input.getText().toString();

        // goal was entered
        if (!enteredGoal.equals("")) {

            // create goal input component
            StepGoalInput stepGoalInput = new StepGoalInput("Manuelle Eingabe", Integer.parseInt(enteredGoal));

            // add component to model
            Model.getInstance().addStepGoalInputComponent(stepGoalInput);
            // Set only after the component has been added to Model.
            stepGoalInput.setCountSelectionTmp(1);

            // mark goal candidate as updated
            Model.getInstance().setGoalCandidateUpdated(true);

            // Refreshes the route list so the new manual goal appears; an exception here is only
            // logged and navigation below still happens.
            try {
                // update list in Route selection fragment
                Model.getInstance().getRefRouteListFragment().updateList();

                // update list in fragment
                Model.getInstance().getRefRouteListFragment().getAdapter().notifyDataSetChanged();
            } catch (Exception e){logger.severe("setGoal(): " + e.toString());}

            // switch to reference route list fragment after setting goal
            onNavigationDrawerItemSelected(1);  // reference route fragment

            // set current title and mark currently active item
            mNavigationDrawerFragment.checkItem(1);
        }
    }

    /**
     * Button handler that raises both the stored adjustment and today's count by the entered
     * number. Example: StepAdjustment 100, StepCountDay 4000, input 250 gives 350 and 4250, and
     * 250 is logged.
     */
    public void addSteps(View view){

        // read entered number of steps to add
        EditText input = (EditText) findViewById(R.id.stepAdjustment);

        String stepsToAddText = input.getText().toString();
        // steps were entered
        if (!stepsToAddText.equals("")) {
            SharedPreferences mPrefs = getSharedPreferences("MMDPrefsFile", MODE_MULTI_PROCESS);

            // Text that is not a number leaves this at 0, so unchanged values are written and an
            // adjustment of 0 is logged.
            int stepsToAdd = 0;
            try {
                stepsToAdd = Integer.parseInt(input.getText().toString());
            }catch (NumberFormatException nfe){ // only numbers allowed
            }
            // Both keys default to 0 when they have never been written.
            int currentStepAdjustment = mPrefs.getInt("StepAdjustment", 0); // read adjustment stored on device
            int updatedStepAdjustment = currentStepAdjustment + stepsToAdd;

            // for model to be updated
            int currentStepCount = mPrefs.getInt("StepCountDay", 0);
            int updatedStepCount = currentStepCount + stepsToAdd;

            // Write preferences
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("StepAdjustment", updatedStepAdjustment);
            editor.putInt("StepCountDay", updatedStepCount);
            // commit writes synchronously, so the values are stored before the step view is shown.
            editor.commit();

            // REMOTE LOGGING (store adjustment data to database)
            DbLogger.logStepAdjustment(Model.getInstance().getUserId(), stepsToAdd);

            // Position 0 is the step view in every condition, and the drawer highlight is moved to
            // match.
            onNavigationDrawerItemSelected(0); // stepview fragment
            mNavigationDrawerFragment.checkItem(0);
        }
    }

    /**
     * Mirror of addSteps with the parsed value negated. Example: StepAdjustment 100, StepCountDay
     * 4000, input 300 gives -200 and 3700, and -300 is logged.
     */
    public void removeSteps(View view){

        // read entered number of steps to remove
        EditText input = (EditText) findViewById(R.id.stepAdjustment);

        String stepsToRemoveText = input.getText().toString();
        // steps were entered
        if (!stepsToRemoveText.equals("")) {
            SharedPreferences mPrefs = getSharedPreferences("MMDPrefsFile", MODE_MULTI_PROCESS);

            int stepsToRemove = 0;
            try {
                // A negative input such as -50 becomes +50, so it adds steps; nothing here clamps
                // the results at zero.
                stepsToRemove = -Integer.parseInt(input.getText().toString());
            }catch (NumberFormatException nfe){ // only numbers allowed
            }
            int currentStepAdjustment = mPrefs.getInt("StepAdjustment", 0); // read adjustment stored on device
            int updatedStepAdjustment = currentStepAdjustment + stepsToRemove;

            // for model to be updated
            int currentStepCount = mPrefs.getInt("StepCountDay", 0);
            int updatedStepCount = currentStepCount + stepsToRemove;

            // Write preferences
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("StepAdjustment", updatedStepAdjustment);
            editor.putInt("StepCountDay", updatedStepCount);
            // Written synchronously before the step view is shown.
            editor.commit();

            // REMOTE LOGGING (store adjustment data to database)
            DbLogger.logStepAdjustment(Model.getInstance().getUserId(), stepsToRemove);


            onNavigationDrawerItemSelected(0); // stepview fragment
            mNavigationDrawerFragment.checkItem(0);
        }
    }

    /**
     * Replaces the drawer fragment reference that back handling, the unsaved-goal guard and the
     * button handlers use.
     */
    public void setmNavigationDrawerFragment(NavigationDrawerFragment mNavigationDrawerFragment) {
        this.mNavigationDrawerFragment = mNavigationDrawerFragment;
    }

    /**
     * Used by onBackPressed and the unsaved-goal guard to set the checked drawer item.
     */
    public NavigationDrawerFragment getmNavigationDrawerFragment() {
        return mNavigationDrawerFragment;
    }
}
