/*
 * Drives goal setting as a user would, through the route list, the manual input and the route
 * recorder. It then checks Model, Database, the logging cache and the service's notification. Each
 * test stores a user, launches, starts the requested service, and dismisses the dialog left open
 * by the launch before using the drawer. Rows are tapped through adapter views so the list's own
 * click listener runs, while long presses call the long-click listener directly. Counts from taps
 * are held as temporary selections until the last row saves them as the goal or the warning shown
 * on leaving discards them.
 */
package talvofen.movemyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GoalSettingTest extends AppTestBase {

    private MainActivity activity;
    private Service service;

    /** A user of the given condition starts the app; the step service runs. */
    private void start(int condition) throws Exception {
        storeUser(condition);
        activity = launch().get();
        // Started so that its foreground notification can be checked after saving.
        service = startedService();
    }

    private Fragment shownScreen() {
        // The fragment in the content frame, which drawer taps replace.
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ListView routeList() {
        // Requires the route list screen to be shown; any other screen throws ClassCastException.
        return ((ReferenceRouteFragment) shownScreen()).getChildFragment().getListView();
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void longPressRow(ListView list, int position) {
        // Called directly with a null view, as no long-press gesture is simulated.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
    }

    private static List<IGoalComponent> components() {
        return Model.getInstance().getGoalComponents();
    }

    @Test
    public void tapsCountARouteUpToSevenAndWrapAndTheLastRowSavesTheGoal() throws Exception {
        start(5);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).dismiss();
        tapDrawerItem(activity, 1);
        ListView list = routeList();
        // The last row is the save row, not a route.
        int last = list.getAdapter().getCount() - 1;
        assertEquals("Auswahl speichern", components().get(last).getName());

        tapRow(list, 0);
        TextView shownCount = (TextView) list.getChildAt(0).findViewById(R.id.countSetRefRoute);
        assertEquals("1x", shownCount.getText().toString());
        assertEquals(View.VISIBLE, shownCount.getVisibility());
        // Taps 2 to 7 raise the count to 7, and the eighth wraps it to 0.
        for (int tap = 2; tap <= 8; tap++) {
            tapRow(list, 0);
        }
        assertEquals(0, components().get(0).getCountSelectionTmp());
        // One more tap on row 0 sets 1, and two taps on row 2 set 2.
        tapRow(list, 0);
        tapRow(list, 2);
        tapRow(list, 2);
        // A fresh adapter view of row 2 shows the new count.
        assertEquals("2x", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.countSetRefRoute)).getText().toString());
        assertTrue(Model.getInstance().isGoalCandidateUpdated());

        tapRow(list, last);
        // Expected total = 1 × row 0's steps + 2 × row 2's steps.
        int goal = components().get(0).getGoalCompSteps() + 2 * components().get(2).getGoalCompSteps();
        assertEquals(goal, Model.getInstance().getTotalGoalSteps());
        assertNotNull(Database.getInstance(app).getGoalData());
        // The logged Goal row's componentIds holds one entry beyond the two counted routes.
        assertEquals(2, cachedRows("Goal").get(0).getJSONArray("componentIds").length() - 1);
        assertEquals("Dein Ziel: " + goal + " Schritte",
                shadowOf(service).getLastForegroundNotification().extras.getCharSequence("android.text").toString());
        assertSame(StepViewFragment_Line.class, shownScreen().getClass());
        assertFalse(Model.getInstance().isGoalCandidateUpdated());
    }

    @Test
    public void aLongPressResetsACountedRouteAndDeletesAnUncountedOneAfterConfirmation() throws Exception {
        start(6);
        ShadowAlertDialog.getLatestDialog().dismiss();
        tapDrawerItem(activity, 1);
        ListView list = routeList();
        // In condition 6, row 0 is the recommendation, so row 1 is the first route.
        IGoalComponent route = components().get(1);
        tapRow(list, 1);
        // A long press on a counted route only resets its count; the list keeps all 14 entries.
        longPressRow(list, 1);
        assertEquals(0, route.getCountSelectionTmp());
        assertEquals(14, components().size());

        longPressRow(list, 1);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button confirms the deletion in this dialog.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(13, components().size());
        assertFalse(components().contains(route));
        // The 12 stored routes less the deleted one; the deletion is also logged with the
        // component's id.
        assertEquals(11, Database.getInstance(app).getGoalComponentsWithoutRecommendation().size());
        assertEquals(route.getID(), cachedRows("GoalComponentDeletion").get(0).getString("componentId"));
    }

    @Test
    public void leavingUnsavedCountsWarnsAndSaveSetsTheGoal() throws Exception {
        start(0);
        ShadowAlertDialog.getLatestDialog().dismiss();
        tapDrawerItem(activity, 1);
        tapRow(routeList(), 1);
        // Item 5 would leave the route list, but the unsaved count keeps it there and shows a
        // warning.
        tapDrawerItem(activity, 5);
        assertSame(ReferenceRouteFragment.class, shownScreen().getClass());

        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // start_stop saves in this warning, while close discards, as the next test uses.
        warning.findViewById(R.id.start_stop).performClick();
        idle();
        // In condition 0, row 0 is the recommendation, so only row 1, counted once, makes the
        // total.
        assertEquals(components().get(1).getGoalCompSteps(), Model.getInstance().getTotalGoalSteps());
        assertSame(StepViewFragment_Line.class, shownScreen().getClass());
    }

    @Test
    public void discardingPutsTheSavedCountsBackEvenBeforeAFirstGoal() throws Exception {
        start(4);
        ShadowAlertDialog.getLatestDialog().dismiss();
        tapDrawerItem(activity, 1);
        tapRow(routeList(), 0);
        // Back with an unsaved count opens the same warning.
        activity.onBackPressed();
        idle();

        Dialog warning = ShadowDialog.getLatestDialog();
        // Close discards: the count returns to 0, no goal exists yet, and the route list stays
        // shown.
        warning.findViewById(R.id.close).performClick();
        idle();
        assertFalse(warning.isShowing());
        assertEquals(0, components().get(0).getCountSelectionTmp());
        assertFalse(Model.getInstance().isGoalCandidateUpdated());
        assertNull(Model.getInstance().getGoal());
        assertSame(ReferenceRouteFragment.class, shownScreen().getClass());
    }

    @Test
    public void anEnteredNumberBecomesTheOneManualComponentCountedOnce() throws Exception {
        start(5);
        ShadowAlertDialog.getLatestDialog().dismiss();
        tapDrawerItem(activity, 3);
        // An empty input sets nothing and stays on the input screen.
        typeAndPress(activity, R.id.goalInput, "", "Ziel übernehmen");
        assertSame(GoalInputFragment.class, shownScreen().getClass());

        // A number is taken and the route list opens.
        typeAndPress(activity, R.id.goalInput, "20000", "Ziel übernehmen");
        assertSame(ReferenceRouteFragment.class, shownScreen().getClass());
        tapDrawerItem(activity, 3);
        // Leaving the list opens the warning again; close dismisses it before the input is opened
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        tapDrawerItem(activity, 3);
        typeAndPress(activity, R.id.goalInput, "30000", "Ziel übernehmen");

        StepGoalInput input = (StepGoalInput) components().get(0);
        assertEquals("Manuelle Eingabe", input.getName());
        assertEquals(30000, input.getGoalCompSteps());
        assertEquals(1, input.getCountSelectionTmp());
        // Entering twice still leaves one stored manual input, holding the later value and counted
        // once.
        int manualInputs = 0;
        for (IGoalComponent component : Database.getInstance(app).getGoalComponentsWithoutRecommendation()) {
            manualInputs += component.getClass() == StepGoalInput.class ? 1 : 0;
        }
        assertEquals(1, manualInputs);
        // 12 routes + the manual input + the save row = 14 in condition 5.
        assertEquals(14, components().size());

        ListView list = routeList();
        tapRow(list, list.getAdapter().getCount() - 1);
        // With only the input counted, saving gives its 30000.
        assertEquals(30000, Model.getInstance().getTotalGoalSteps());
    }

    @Test
    public void aRecordedRouteIsSavedWithTheStepsWalkedWhileRecording() throws Exception {
        start(0);
        ShadowAlertDialog.getLatestDialog().dismiss();
        SharedPreferences prefs = prefs();
        // The recorder reads EventSteps as the running step count; its 500 at start is kept as
        // split_steps.
        prefs.edit().putInt("EventSteps", 500).commit();
        tapDrawerItem(activity, 2);
        ListView list = ((RecordRouteFragment) shownScreen()).getChildFragment().getListView();
        tapRow(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.start_stop).performClick();
        idle();
        assertEquals(500, prefs.getInt("split_steps", 0));
        assertEquals(R.drawable.icon_pause, iconOf(list));

        prefs.edit().putInt("EventSteps", 1700).commit();
        tapRow(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 1700 − 500 = 1200 walked so far, shown with a thousands dot.
        assertEquals("1.200", ((TextView) dialog.findViewById(R.id.rec_steps)).getText().toString());
        dialog.findViewById(R.id.start_stop).performClick();
        // Cancelling after start_stop leaves the recording active, as the reopened dialog shows.
        dialog.cancel();
        tapRow(list, 0);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recording_active).getVisibility());
        dialog.findViewById(R.id.start_stop).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recording_finished).getVisibility());
        // The count moves to 1900 after stopping, but the saved route keeps 1200, the steps at
        // stop time.
        prefs.edit().putInt("EventSteps", 1900).commit();
        ((EditText) dialog.findViewById(R.id.route_name_input)).setText("Weg zur Arbeit");
        dialog.findViewById(R.id.start_stop).performClick();
        idle();

        IGoalComponent route = components().get(1);
        assertEquals("Weg zur Arbeit", route.getName());
        assertEquals(1200, route.getGoalCompSteps());
        assertTrue(route.getDescription().startsWith("von "));
        // The 12 stored routes plus the new one.
        assertEquals(13, Database.getInstance(app).getGoalComponentsWithoutRecommendation().size());
        assertSame(ReferenceRouteFragment.class, shownScreen().getClass());
        // Saving clears the recording's split_date from preferences.
        assertFalse(prefs.contains("split_date"));
    }

    @Test
    public void closingAfterStopDiscardsTheRecording() throws Exception {
        start(5);
        ShadowAlertDialog.getLatestDialog().dismiss();
        tapDrawerItem(activity, 2);
        ListView list = ((RecordRouteFragment) shownScreen()).getChildFragment().getListView();
        tapRow(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.start_stop).performClick();
        idle();
        tapRow(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.start_stop).performClick();
        // Close after stop discards the recording. Condition 5 keeps 13 components (12 routes +
        // the save row), split_date is cleared, and row 0 shows the play icon again.
        dialog.findViewById(R.id.close).performClick();
        idle();

        assertEquals(13, components().size());
        assertFalse(prefs().contains("split_date"));
        assertEquals(R.drawable.icon_play, iconOf(list));
        tapRow(list, 0);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.recording_not_active).getVisibility());
    }

    private static int iconOf(ListView list) {
        // Row 0 is the recorder row; its icon is read from a fresh adapter view.
        ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
