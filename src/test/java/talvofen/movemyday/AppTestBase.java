/*
 * Gives each test a clean app state and helpers that drive the app as a user or the system would.
 * newProcess runs before every test and must come before any helper. It replaces the Model
 * singleton with a new instance, clears the Database and DbLoggerCache singletons, hands
 * RecommendationCalculation the application, and makes AsyncTasks run inline. The helpers then
 * seed data, launch the activity, start the requested service, press buttons or drawer rows, and
 * drain the main looper so the effects are visible at once.
 */
package talvofen.movemyday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import dbLogger.DbLoggerCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Helpers of the tests: each test starts as a new app process would, with the app's singletons
 * new; the logging commit runs where the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Model's constructor is private, so reflection builds the fresh instance.
        Constructor<Model> model = Model.class.getDeclaredConstructor();
        model.setAccessible(true);
        setStatic(Model.class, "instance", model.newInstance());
        setStatic(Database.class, "instance", null);
        setStatic(DbLoggerCache.class, "instance", null);
        RecommendationCalculation.getInstance().setContext(app);
        // AsyncTasks run synchronously on the calling thread, so their work has finished by the
        // time the call that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes a private static field by name; throws NoSuchFieldException if the class has no such
     * field.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A user who has used the app before, in the given condition. */
    protected void storeUser(int condition) {
        // Sex, expertise and year of birth are -1, in the argument order that BootReceiverTest's
        // UserData assertions read back; the date is today and the sensor value is 2.
        Database.getInstance(app).setUserData("user-1", -1, -1, -1, Util.getToday(), condition, 2);
    }

    /** Starts the app through the launcher intent, as the user does. */
    protected ActivityController<MainActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, postCreate, resume and visible, so the first screen is showing
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    protected SharedPreferences prefs() {
        // The preferences file that tests seed and read, such as StepCountWeek, StepCountDay or
        // WakeLockSettings.
        return app.getSharedPreferences("MMDPrefsFile", Context.MODE_MULTI_PROCESS);
    }

    /** Stores a day of 2026 into the steps table. */
    protected void storeDay(int month, int day, int steps) {
        Calendar calendar = Calendar.getInstance();
        // clear resets the time fields, so the stored value is midnight of that day; the month is
        // zero-based, so storeDay(0, 5, 800) stores 5 January.
        calendar.clear();
        calendar.set(2026, month, day);
        Database.getInstance(app).getWritableDatabase().execSQL("INSERT INTO steps (date, steps) VALUES (?, ?)",
                new Object[] {calendar.getTimeInMillis(), steps});
    }

    /** Creates and starts the service that the app asked for, as the system does. */
    protected Service startedService() throws Exception {
        // Each call consumes one recorded intent, and it is null if nothing more was started,
        // which fails on the next line.
        Intent started = shadowOf(app).getNextStartedService();
        @SuppressWarnings("unchecked")
        Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
        return Robolectric.buildService(serviceClass, started).create().startCommand(0, 1).get();
    }

    /** Types into an input field and presses the button beside it with the given text. */
    protected static void typeAndPress(MainActivity activity, int input, String text, String button) {
        ((EditText) activity.findViewById(input)).setText(text);
        // The button is looked up among the input's siblings by its label; every match is clicked,
        // and nothing is clicked if no label matches.
        ViewGroup form = (ViewGroup) activity.findViewById(input).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof Button && ((Button) form.getChildAt(i)).getText().toString().equals(button)) {
                form.getChildAt(i).performClick();
            }
        }
        idle();
    }

    protected static void tapDrawerItem(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // Passes the row view built by the adapter, as a touch would, so the drawer's item click
        // listener runs.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, for example fragment transactions started by
        // a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows waiting in the logging cache with the given function name. */
    protected List<JSONObject> cachedRows(String functionName) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        // Rows still waiting to be committed; each is a JSON string, and _functionName tells what
        // it logs.
        for (String row : DbLoggerCache.getInstance(app).getUncommitedRows().values()) {
            JSONObject json = new JSONObject(row);
            if (json.getString("_functionName").equals(functionName)) {
                rows.add(json);
            }
        }
        return rows;
    }
}
