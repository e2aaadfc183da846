/*
 * Checks the grid of ten fields and the two step texts for each condition. start seeds the week
 * and day counts in preferences, stores a user and launches. litFields renders each of the
 * adapter's ten views and counts those whose drawable comes from the given resource. Updates come
 * either from showing the screen again through the drawer or from calling onStep on Model's step
 * listeners, as the step service would.
 */
package talvofen.movemyday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class FieldViewTest extends AppTestBase {

    private MainActivity activity;

    private void start(int condition, int weekSteps) {
        prefs().edit()
                .putInt("StepCountWeek", weekSteps - 1000).putInt("StepCountDay", 1000).commit();
        storeUser(condition);
        activity = launch().get();
    }

    private String texts() {
        return ((TextView) activity.findViewById(R.id.steps_big)).getText() + " / "
                + ((TextView) activity.findViewById(R.id.steps_small)).getText();
    }

    /** The drawables of the 10 fields, as the grid's adapter shows them. */
    private int litFields(int lit) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(10, grid.getAdapter().getCount());
        int count = 0;
        for (int i = 0; i < 10; i++) {
            ImageView field = (ImageView) grid.getAdapter().getView(i, null, grid);
            // getCreatedFromResId tells which drawable resource the view holds.
            count += shadowOf(field.getDrawable()).getCreatedFromResId() == lit ? 1 : 0;
        }
        return count;
    }

    @Test
    public void conditionOneShowsTheStepsDoneFirstAndLightsAFieldPer5000Steps() {
        start(1, 14000);
        // With the 50000 goal, 14000 done leaves 36000; thousands are shown with a dot.
        assertEquals("14.000 Schritte geschafft / Noch 36.000 Schritte", texts());
        // 14000 / 5000 gives 2 full fields.
        assertEquals(2, litFields(R.drawable.fieldpos10));

        // a step past 15000, told by the step service
        prefs().edit().putInt("StepCountDay", 2001).commit();
        for (MyStepListener listener : Model.getInstance().getmStepListeners()) {
            listener.onStep();
        }
        // 13000 + 2001 = 15001, which fills three fields of 5000.
        assertEquals(3, litFields(R.drawable.fieldpos10));
        assertEquals("15.001 Schritte geschafft / Noch 34.999 Schritte", texts());
    }

    @Test
    public void conditionTwoShowsTheStepsLeftFirstAndTheReachedGoal() {
        start(2, 51000);
        assertEquals("Ziel erreicht! / 51.000 Schritte geschafft", texts());
        assertEquals(10, litFields(R.drawable.fieldpos01));
    }

    @Test
    public void conditionThreeSwitchesToTheStepsLeftPastHalfTheGoalAndTheFieldsStartOverWithTheWeek() {
        start(3, 30000);
        assertEquals("Noch 20.000 Schritte / 30.000 Schritte geschafft", texts());
        // 30000 of 50000 lights 6 of the 10 fields.
        assertEquals(6, litFields(R.drawable.fieldpos04));

        // the week starts over while the history is shown
        tapDrawerItem(activity, 2);
        prefs().edit().putInt("StepCountWeek", 0).putInt("StepCountDay", 100).commit();
        tapDrawerItem(activity, 0);
        // The week reset is seen once the fields are shown again: 0 + 100 leaves 49900.
        assertEquals("100 Schritte geschafft / Noch 49.900 Schritte", texts());
        assertEquals(10, litFields(R.drawable.fieldneg10));

        // and while the fields are shown, told by the step service
        for (int daySteps : new int[] {30000, 100}) {
            prefs().edit().putInt("StepCountDay", daySteps).commit();
            for (MyStepListener listener : Model.getInstance().getmStepListeners()) {
                listener.onStep();
            }
        }
        assertEquals(10, litFields(R.drawable.fieldneg10));
    }

    @Test
    public void conditionZeroShowsTheFieldsAsItsLastDrawerItem() {
        start(0, 20000);
        // Condition 0's drawer has the fields at position 7.
        tapDrawerItem(activity, 7);
        assertEquals("20.000 Schritte geschafft / Noch 30.000 Schritte", texts());
        assertEquals(4, litFields(R.drawable.fieldpos06));
    }
}
