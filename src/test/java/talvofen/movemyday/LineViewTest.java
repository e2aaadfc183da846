/*
 * Robolectric tests of the main screen that shows steps as a line, as the fragment placed in
 * content_frame draws it. The first test stores two goal components and week and day counts in the
 * preferences, then checks the texts, the component lines with their check marks, the shoe
 * children and the colours of the progress bar. The other two tests launch without a goal, which
 * brings up a dialog whose buttons lead to the goal input (condition 4) or to the route list
 * (condition 5). Each test must set activity before the screen() and text() helpers are used.
 */
package talvofen.movemyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class LineViewTest extends AppTestBase {

    /**
     * Set by each test right after launch; screen() and text() read through it, so they fail while
     * it is still null.
     */
    private MainActivity activity;

    /**
     * Gets the content view of whatever fragment currently sits in content_frame, so it changes
     * after a navigation.
     */
    private View screen() {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    /**
     * Reads the first relative compound drawable (the start side) of a component line and returns
     * the resource id Robolectric recorded for it, which tells the check mark from the empty mark.
     */
    private static int checkMark(View line) {
        return shadowOf(((TextView) line).getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLineShowsTheWeeksProgressAndChecksTheCoveredComponents() {
        // Condition 6 is a line condition; its drawer lists StepViewFragment_Line first.
        storeUser(6);
        Database db = Database.getInstance(app);
        // The two components add up to 20000 + 30000 = 50000, the weekly goal checked below.
        db.insertGoalComponent("rec", 1000L, 20000, "Persönliche Empfehlung", "", 1, 1);
        db.insertGoalComponent("route", 1000L, 30000, "Sylt", "", 2, 1);
        db.setGoalData("goal-1", 5000L);
        // The screen shows week plus day: 18000 + 4000 = 22000 steps, and 22000 / 50000 = 44%.
        prefs().edit()
                .putInt("StepCountWeek", 18000).putInt("StepCountDay", 4000).commit();
        ActivityController<MainActivity> controller = launch();
        activity = controller.get();

        assertEquals("22.000 Schritte", text(R.id.steps));
        assertEquals("44% geschafft!", text(R.id.percentage));
        assertEquals("Dein Wochenziel: 50.000 Schritte\r\n", text(R.id.goal));
        LinearLayout lines = (LinearLayout) screen().findViewById(R.id.lin_layout_components);
        assertEquals(2, lines.getChildCount());
        assertEquals("Persönliche Empfehlung: 20.000 Schritte", ((TextView) lines.getChildAt(0)).getText().toString());
        // 22000 steps cover the first component's 20000, so it is checked; the second line is not
        // checked.
        assertEquals(R.drawable.icon_checkmark_small, checkMark(lines.getChildAt(0)));
        assertEquals(R.drawable.icon_no_checkmark_small, checkMark(lines.getChildAt(1)));
        assertEquals(2, ((ViewGroup) screen().findViewById(R.id.rl_shoe)).getChildCount());
        // The shoe container must still have two children after a pause and resume, so resuming
        // does not add the shoe again.
        controller.pause().resume();
        assertEquals(2, ((ViewGroup) screen().findViewById(R.id.rl_shoe)).getChildCount());

        // Needs native graphics mode so that draw() really fills the bitmap's pixels.
        View bar = screen().findViewById(R.id.customProgressShowProgress);
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        int middle = bar.getHeight() / 2;
        // With 44% reached, the pixel at 40% of the width lies in the orange part and the pixel at
        // 48% lies beyond it in blue.
        assertEquals(app.getResources().getColor(R.color.orange), drawn.getPixel(bar.getWidth() * 40 / 100, middle));
        assertEquals(app.getResources().getColor(R.color.blue), drawn.getPixel(bar.getWidth() * 48 / 100, middle));
    }

    @Test
    public void withoutAGoalTheDialogLeadsToTheGoalInputOfConditionFour() {
        // Condition 4 has no goal components stored, so launching shows the dialog.
        storeUser(4);
        activity = launch().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the pending fragment transaction that the button started before the active fragment
        // is checked.
        idle();

        assertSame(GoalInputFragment.class, Model.getInstance().getActiveFragment().getClass());
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // Position 2 is the goal input in condition 4's drawer of six items.
        assertEquals(2, drawer.getCheckedItemPosition());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withoutAGoalTheBarShowsEmptyAndTheDialogLeadsToTheRouteList() {
        storeUser(5);
        activity = launch().get();
        View bar = screen().findViewById(R.id.customProgressShowProgress);
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // With no goal nothing is reached, so even the middle of the bar is blue.
        assertEquals(app.getResources().getColor(R.color.blue), drawn.getPixel(bar.getWidth() / 2, bar.getHeight() / 2));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertSame(ReferenceRouteFragment.class, Model.getInstance().getActiveFragment().getClass());
    }
}
