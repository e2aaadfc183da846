/*
 * Tests the adjustment, history and user data screens, reached through the drawer. ShadowUtil
 * fixes today to Wednesday, 16 Dec 2026, so the dates and week ranges in the history are always
 * the same. Step counts of today come from the preferences, and past days are stored with
 * storeDay. The tests check what the screens show, what the preferences and the database hold, and
 * which rows are logged.
 */
package talvofen.movemyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = ShadowUtil.class)
public class ScreensTest extends AppTestBase {

    private MainActivity activity;

    /**
     * Fixes today before storing the user and launching, so the launch already reads the fixed
     * date.
     */
    private void start(int condition) {
        ShadowUtil.setToday(2026, Calendar.DECEMBER, 16);
        storeUser(condition);
        activity = launch().get();
    }

    @Test
    public void addingAndRemovingStepsChangesTodaysCountAndTheAdjustmentAndLogsIt() throws Exception {
        prefs().edit().putInt("StepCountDay", 5000).putInt("StepAdjustment", 200).commit();
        start(1);
        tapDrawerItem(activity, 1);
        // An empty entry changes nothing and the adjustment screen stays active.
        typeAndPress(activity, R.id.stepAdjustment, "", "Hinzufügen");
        assertSame(AdjustmentFragment.class, Model.getInstance().getActiveFragment().getClass());

        // 5000 + 300 = 5300 today and 200 + 300 = 500 adjustment; afterwards the app returns to
        // drawer position 0.
        typeAndPress(activity, R.id.stepAdjustment, "300", "Hinzufügen");
        assertEquals(5300, prefs().getInt("StepCountDay", 0));
        assertEquals(500, prefs().getInt("StepAdjustment", 0));
        assertSame(StepViewFragment_Fields.class, Model.getInstance().getActiveFragment().getClass());
        assertEquals(0, ((ListView) activity.findViewById(R.id.navigation_drawer)).getCheckedItemPosition());

        tapDrawerItem(activity, 1);
        // 5300 − 1000 = 4300 and 500 − 1000 = −500, logged as an adjustment of −1000.
        typeAndPress(activity, R.id.stepAdjustment, "1000", "Abziehen");
        assertEquals(4300, prefs().getInt("StepCountDay", 0));
        assertEquals(-500, prefs().getInt("StepAdjustment", 0));

        List<JSONObject> logged = cachedRows("StepAdjustment");
        assertEquals(300, logged.get(0).getInt("stepAdjustment"));
        assertEquals(-1000, logged.get(1).getInt("stepAdjustment"));
    }

    private List<String> historyTexts() {
        RelativeLayout rows = (RelativeLayout) activity.findViewById(R.id.rl);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void theHistoryShowsAveragesRecordsTheLastDaysAndThePastWeeks() {
        // a partial week from Tuesday, Dec 1, the whole week of Dec 7, and this week up to yesterday
        storeDay(Calendar.DECEMBER, 1, 3000);
        // Dec 7 and 8 make 17000 for the week of Dec 7. The day average is (3000 + 10000 + 7000 +
        // 6000 + 8000) / 5 = 6800, and the best day is 10000.
        storeDay(Calendar.DECEMBER, 7, 10000);
        storeDay(Calendar.DECEMBER, 8, 7000);
        storeDay(Calendar.DECEMBER, 14, 6000);
        storeDay(Calendar.DECEMBER, 15, 8000);
        prefs().edit().putInt("StepCountDay", 4321).commit();
        start(2);
        tapDrawerItem(activity, 2);

        List<String> texts = historyTexts();
        assertEquals("Durchschnitt und Rekorde", texts.get(0));
        assertEquals("[Durchschnitt (Woche), 17.000 Schritte, Rekord (Woche), 17.000 Schritte, "
                + "Durchschnitt (Tag), 6.800 Schritte, Rekord (Tag), 10.000 Schritte]", texts.subList(1, 9).toString());
        // The last days run in pairs of date and count: today at 10–11, Dec 15 at 12–13, Dec 14 at
        // 14–15, Dec 13 at 16–17, through index 25.
        assertEquals("Die letzten Tage", texts.get(9));
        assertEquals("[Heute, 4.321 Schritte]", texts.subList(10, 12).toString());
        assertTrue(texts.get(12).endsWith("15.12.2026"));
        assertEquals("8.000 Schritte", texts.get(13));
        // Dec 13 has no stored row, so its count shows as "-".
        assertEquals("-", texts.get(17));
        assertEquals("Die letzten Wochen", texts.get(26));
        // Dec 1 falls in the week starting Monday, Nov 30, hence the range 30.-06.12 with 3000.
        assertEquals("[07.-13.12.2026, 17.000 Schritte, 30.-06.12.2026, 3.000 Schritte]", texts.subList(27, 31).toString());

        // later the same day only today's count is read again
        prefs().edit().putInt("StepCountDay", 5000).commit();
        tapDrawerItem(activity, 0);
        tapDrawerItem(activity, 2);
        // Index 11 is today's count, which now shows the new preference value.
        assertEquals("5.000 Schritte", historyTexts().get(11));
    }

    @Test
    public void onAFirstDayYesterdayShowsNoStepsOnEveryVisit() {
        start(1);
        tapDrawerItem(activity, 2);
        // With no stored days, yesterday at index 13 shows "-", and it still does on a second
        // visit.
        assertEquals("-", historyTexts().get(13));
        tapDrawerItem(activity, 0);
        tapDrawerItem(activity, 2);
        assertEquals("-", historyTexts().get(13));
    }

    @Test
    public void theUserDataAreStoredWhenLeftLoggedAndShownAgain() throws Exception {
        start(3);
        // Position 3 is the user data screen in the four items of conditions one to three.
        tapDrawerItem(activity, 3);
        ((RadioButton) activity.findViewById(R.id.radio1)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.radio2)).setChecked(true);
        ((EditText) activity.findViewById(R.id.editText1)).setText("1985");
        // Leaving the screen stores and logs the choices.
        tapDrawerItem(activity, 0);

        List<Object> stored = Database.getInstance(app).getUserData("user-1");
        // The first three stored values match the logged sex 2, expertise 1 and year 1985; index 4
        // holds the condition 3 given to start.
        assertEquals("[2, 1, 1985]", stored.subList(0, 3).toString());
        assertEquals(3, stored.get(4));
        JSONObject logged = cachedRows("UserData").get(0);
        assertEquals(1985, logged.getInt("yearOfBirth"));
        assertEquals(2, logged.getInt("sex"));
        assertEquals(1, logged.getInt("expertise"));
        assertEquals(1, logged.getInt("keepAwake"));

        tapDrawerItem(activity, 3);
        assertTrue(((RadioButton) activity.findViewById(R.id.radio1)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio2)).isChecked());
        assertEquals("1985", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
    }
}
