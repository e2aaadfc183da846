/*
 * Holds app-wide state in one eagerly created instance reached through getInstance(): the editable
 * list of goal components, the committed Goal, status flags, and references to the activity,
 * fragments, adapter, service and wake lock that other classes store here and read back.
 * Components enter through addGoalComponent, whose insert position depends on condition, or
 * through addStepGoalInputComponent, which first swaps out an earlier step input. updateGoal
 * expands the selected counts into the two occurrence lists and totalGoalSteps, and
 * setGoalFromGoalComponent commits each temporary count to the Database and builds a new Goal.
 * Database calls are handed the stored MainActivity.
 */
package talvofen.movemyday;

import android.app.Fragment;
import android.app.Service;
import android.os.PowerManager;
import android.view.View;

import dbLogger.DbLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class Model {

    /**
     * Created when the class loads; the constructor is private, so every caller shares this one
     * object.
     */
    private static Model instance = new Model();
    private ArrayList<IGoalComponent> goalComponents;
    /**
     * Rebuilt by updateGoal: holds each selected component once per selected count, so a component
     * chosen twice appears twice.
     */
    private ArrayList<IGoalComponent> goalComponentsSetMultiOccurence;
    /**
     * Rebuilt by updateGoal: holds each component with a positive count exactly once.
     */
    private ArrayList<IGoalComponent> goalComponentsSetSingleOccurence;
    private Service stepListenerService;
    private RefRouteListFragment refRouteListFragment;
    private Fragment activeFragment;
    private boolean isInstanceStateSaved;
    private boolean waitingForDbLoggingCommit;
    private MainActivity mainActivity;
    private String userId;
    private Goal goal;
    private boolean goalCandidateUpdated;
    /**
     * Ten slots, each null until a setter supplies a new array.
     */
    private Integer[] fieldImageIds;
    /**
     * Derived by updateGoal as the sum of count times steps; setTotalGoalSteps can overwrite it.
     */
    private int totalGoalSteps;
    private boolean isGoalChanged;
    /**
     * Chooses the insert position in addGoalComponent; it stays 0 until setCondition is called.
     */
    private int condition;
    private int fieldAchieved;
    private int checkedComponent;
    private View rootViewHistory;
    private long latestUpdateHistory;
    /**
     * Null until the first addMyStepListener call, so getmStepListeners can return null.
     */
    private ArrayList<MyStepListener> mStepListeners;
    private RecordRouteArrayAdapter recordRouteArrayAdapter;
    private StepViewFragment_Line stepViewFragmentLine;
    private PowerManager.WakeLock wl;
    private boolean reboot;
    private int sensorType;

    private boolean isActivityChanged;
    public int TYPE_GOAL_RECOMMENDATION = 1;
    public int TYPE_REFERENCE_ROUTE = 2;
    public int TYPE_STEP_GOAL_INPUT = 3;


    private Model() {
        this.goalComponents = new ArrayList<IGoalComponent>();
        this.goalComponentsSetMultiOccurence = new ArrayList<IGoalComponent>();
        this.goalComponentsSetSingleOccurence = new ArrayList<IGoalComponent>();
        this.fieldImageIds = new Integer[10];
        // Starts true, so a freshly created model reports a changed goal before any updateGoal
        // call.
        this.isGoalChanged = true;
    }

    /**
     * Copies each component's temporary count into its committed count and stores that count in
     * the Database under the component ID, then builds a Goal stamped with the current time and
     * clears the candidate-updated flag.
     */
    public void setGoalFromGoalComponent() {
        for (IGoalComponent goalComponent : goalComponents) {
            goalComponent.setCountSelection(goalComponent.getCountSelectionTmp());
            Database.getInstance(getInstance().getMainActivity()).updateCountSelection(goalComponent.getID(), goalComponent.getCountSelection());
        }
        this.goal = new Goal(goalComponents, new Date());
        this.setGoalCandidateUpdated(false);
    }

    /**
     * Rebuilds the Goal from the current list with a given ID and timestamp; unlike
     * setGoalFromGoalComponent it neither copies temporary counts nor writes to the Database.
     */
    public void reconstructGoalFromGoalComponent(String goalID, long dateTime) {
        this.goal = new Goal(goalComponents, new Date(dateTime), goalID);
        this.setGoalCandidateUpdated(false);

    }

    ////////// GoalComponent
    public void removeGoalComponent(String goalID) {
        // Zeroes both counts of the first component whose ID matches and removes it; with no match
        // the list is unchanged.
        for (IGoalComponent goalComponent : goalComponents) {
            if (goalComponent.getID().equals(goalID)) {
                goalComponent.setCountSelection(0);
                goalComponent.setCountSelectionTmp(0);
                goalComponents.remove(goalComponent);
                // Leaving the loop right after the removal is required, since the for-each
                // iterator throws ConcurrentModificationException if it advances after the list is
                // changed structurally.
                break;
            }
        }
    }

    public void addGoalComponent(IGoalComponent goalComponent) {
        /*
        * In den Bedingungen 0, 4 und 6 kommen Vorschläge ganz nach oben,
        * alle anderen Components an die zweite Stelle.
        * */
        if (this.condition != 0 && this.condition != 4 && this.condition != 6  ) {
            // For any other condition every component goes to the front, so the newest appears
            // first: adding A and then B under condition 2 gives [B, A].
            goalComponents.add(0, goalComponent);
        }
        else if (goalComponent.getClass() == GoalRecommendation.class) {
            goalComponents.add(0, goalComponent);
        } else {
            // Second place, or the first on an empty list.
            goalComponents.add(Math.min(1, goalComponents.size()), goalComponent);
        }
    }

    /**
     * Appends at the end whatever the condition.
     */
    public void addFirstGoalComponent(IGoalComponent goalComponent) {
        goalComponents.add(goalComponent);
    }

    // fügt StepGoalInput hinzu und ersetzt ein bestehendes StepGoalInput
    public void addStepGoalInputComponent(StepGoalInput sgi) {
        try {
            for (IGoalComponent igc : goalComponents) {
                // Exact class comparison, so a subclass of StepGoalInput is not replaced; at most
                // one earlier input is deleted from the Database, logged and removed.
                if (igc.getClass() == StepGoalInput.class) {
                    Database.getInstance(getMainActivity()).removeGoalComponent(igc.getID());
                    DbLogger.logGoalComponentDeletion(getInstance().getUserId(), igc.getID());
                    goalComponents.remove(igc);
                    break;
                }
            }
        } catch (Exception e) {
            // A failure during the removal is only logged; the new input is still added below.
            logger.severe("addStepGoalInputComponent(): " + e.toString());
        }

        addGoalComponent(sgi);
    }

    public void removeAllGoalComponents() {
        // Removing the list from itself empties it while keeping the same list object, so
        // references obtained from getGoalComponents see it empty.
        goalComponents.removeAll(goalComponents);
    }

    public boolean isGoalCandidateUpdated() {
        return goalCandidateUpdated;
    }

    public void setGoalCandidateUpdated(boolean goalCandidateTmpSet) {
        this.goalCandidateUpdated = goalCandidateTmpSet;
    }

    public Fragment getActiveFragment() {
        return activeFragment;
    }

    public void setActiveFragment(Fragment f) {
        this.activeFragment = f;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity ma) {
        this.mainActivity = ma;
    }

    //////////////// GETTER / SETTER /////////////
    public Goal getGoal() {
        return goal;
    }

    public void setGoal(Goal goal) {
        this.goal = goal;
    }

    public ArrayList<IGoalComponent> getGoalComponents() {
        return goalComponents;
    }

    public void setGoalComponents(ArrayList<IGoalComponent> gc) {
        this.goalComponents = gc;
    }

    public RefRouteListFragment getRefRouteListFragment() {
        return refRouteListFragment;
    }

    public void setRefRouteListFragment(RefRouteListFragment refRouteListFragment) {
        this.refRouteListFragment = refRouteListFragment;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isInstanceStateSaved() {
        return isInstanceStateSaved;
    }

    public void setInstanceStateSaved(boolean isInstanceStateSaved) {
        this.isInstanceStateSaved = isInstanceStateSaved;
    }

    public boolean isWaitingForDbLoggingCommit() {
        return waitingForDbLoggingCommit;
    }

    public void setWaitingForDbLoggingCommit(boolean waitingForDbLoggingCommit) {
        this.waitingForDbLoggingCommit = waitingForDbLoggingCommit;
    }

    public static Model getInstance() {
        return instance;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    /**
     * updateGoal assigns a fresh list, so a reference taken from here stops reflecting later
     * updates.
     */
    public ArrayList<IGoalComponent> getGoalComponentsSetMultiOccurence() {
        return goalComponentsSetMultiOccurence;
    }

    public ArrayList<IGoalComponent> getGoalComponentsSetSingleOccurence() {
        return goalComponentsSetSingleOccurence;
    }

    public void updateGoal() {
        // New lists instead of clearing the old ones, so lists handed out earlier keep their
        // contents.
        goalComponentsSetMultiOccurence = new ArrayList<>();
        goalComponentsSetSingleOccurence = new ArrayList<>();

        totalGoalSteps = 0;

        for (IGoalComponent igc : goalComponents) {
            // Components with a count of zero or below are left out of both lists and the total.
            if (igc.getCountSelection() > 0) {

                for (int i = 0; i < igc.getCountSelection(); i++) {
                    goalComponentsSetMultiOccurence.add(igc);
                }
                goalComponentsSetSingleOccurence.add(igc);
                // Example: a count of 2 with 3000 steps per occurrence adds 6000 to the total and
                // puts the component twice into the multi list.
                totalGoalSteps += igc.getCountSelection() * igc.getGoalCompSteps();
            }

        }

        this.setGoalChanged(true);
    }

    public int getTotalGoalSteps() {
        return totalGoalSteps;

    }

    public void setTotalGoalSteps(int totalGoalSteps) {
        this.totalGoalSteps = totalGoalSteps;
    }

    public boolean isGoalChanged() {
        return isGoalChanged;
    }

    public void setGoalChanged(boolean isGoalChanged) {
        this.isGoalChanged = isGoalChanged;
    }

    public Integer[] getFieldImageIds() {
        return fieldImageIds;
    }

    public void setFieldImageIds(Integer[] fieldImageIds) {
        this.fieldImageIds = fieldImageIds;
    }

    public int getFieldAchieved() {
        return fieldAchieved;
    }

    public void setFieldAchieved(int fieldAchieved) {
        this.fieldAchieved = fieldAchieved;
    }

    public int getCheckedComponent() {
        return checkedComponent;
    }

    public void setCheckedComponent(int checkedComponent) {
        this.checkedComponent = checkedComponent;
    }

    public boolean isActivityChanged() {
        return isActivityChanged;
    }

    public void setActivityChanged(boolean isActivityChanged) {
        this.isActivityChanged = isActivityChanged;
    }

    public View getRootViewHistory() {
        return rootViewHistory;
    }

    public void setRootViewHistory(View rootViewHistory) {
        this.rootViewHistory = rootViewHistory;
    }

    public long getLatestUpdateHistory() {
        return latestUpdateHistory;
    }

    public void setLatestUpdateHistory(long latestUpdateHistory) {
        this.latestUpdateHistory = latestUpdateHistory;
    }

    /**
     * Creates the list on the first registration, which is why the field starts null.
     */
    public void addMyStepListener(MyStepListener sl) {
        if(mStepListeners == null){
            mStepListeners = new ArrayList<MyStepListener>();
        }
        mStepListeners.add(sl);
    }

    public ArrayList<MyStepListener> getmStepListeners() {
        return mStepListeners;
    }

    public void setmStepListeners(ArrayList<MyStepListener> mStepListeners) {
        this.mStepListeners = mStepListeners;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public RecordRouteArrayAdapter getRecordRouteArrayAdapter() {
        return recordRouteArrayAdapter;
    }

    public void setRecordRouteArrayAdapter(RecordRouteArrayAdapter recordRouteArrayAdapter) {
        this.recordRouteArrayAdapter = recordRouteArrayAdapter;
    }

    public StepViewFragment_Line getStepViewFragmentLine() {
        return stepViewFragmentLine;
    }

    public void setStepViewFragmentLine(StepViewFragment_Line stepViewFragmentLine) {
        this.stepViewFragmentLine = stepViewFragmentLine;
    }

    public PowerManager.WakeLock getWl() {
        return wl;
    }

    public void setWl(PowerManager.WakeLock wl) {
        this.wl = wl;
    }

    public Service getStepListenerService() {
        return stepListenerService;
    }

    public void setStepListenerService(Service stepListenerService) {
        this.stepListenerService = stepListenerService;
    }

    public boolean getReboot() {
        return reboot;
    }

    public void setReboot(boolean reboot) {
        this.reboot = reboot;

        // Logged at severe level on every call, whatever the value.
        logger.severe("setReboot() aufgerufen");

    }

    public Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Shared preferences file and keys; the route dialog keeps the recording start time and step
     * count under SPLIT_DATE and SPLIT_STEPS and reads the current count from EVENT_STEPS.
     */
    public static final String PREFS_NAME = "MMDPrefsFile";
    public static final String START_STEPS = "StartSteps";
    public static final String SPLIT_STEPS = "split_steps";
    public static final String SPLIT_DATE = "split_date";
    public static final String EVENT_STEPS = "EventSteps";
    public static final String LATEST_STEP_LOG = "LatestStepLog";
    public static final String WAKE_LOCK_SETTINGS = "WakeLockSettings";
    public static final String STEP_COUNT_DAY = "StepCountDay";
    public static final String STEP_COUNT_WEEK = "StepCountWeek";
    public static final String STEP_ADJUSTMENT = "StepAdjustment";

    public static final int NOTIFICATION_ID = 912;


}
