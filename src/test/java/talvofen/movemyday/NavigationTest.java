/*
 * Tests the navigation drawer of the main activity. checkDrawer stores a condition, launches, and
 * checks the number of drawer items and which fragment each item puts into content_frame, and that
 * Back returns to the first screen and then finishes the activity. The last test covers the home
 * button, a tap that closes the drawer and an options menu that works only while the drawer is
 * closed; slide() advances the main looper so that the drawer's animation finishes between steps.
 */
package talvofen.movemyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;

public class NavigationTest extends AppTestBase {

    /** Taps each drawer item, checks the screen it shows, then goes Back twice. */
    private void checkDrawer(int condition, Class<?>... screens) {
        storeUser(condition);
        MainActivity activity = launch().get();
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        assertEquals(screens.length, drawer.getAdapter().getCount());
        assertSame(screens[0], shownScreen(activity).getClass());

        for (int position = screens.length - 1; position >= 0; position--) {
            tapDrawerItem(activity, position);
            assertSame(screens[position], shownScreen(activity).getClass());
            assertSame(shownScreen(activity), Model.getInstance().getActiveFragment());
            assertEquals(position, drawer.getCheckedItemPosition());
        }

        // Back from any item goes straight to the first screen and resets the checked item to 0; a
        // second Back finishes the activity.
        tapDrawerItem(activity, screens.length - 1);
        activity.onBackPressed();
        idle();
        assertSame(screens[0], shownScreen(activity).getClass());
        assertEquals(0, drawer.getCheckedItemPosition());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Lets the drawer's slide run its frames. */
    private static void slide(DrawerLayout drawerLayout) {
        // Sixty frames of 16 ms, about 960 ms in all, with computeScroll after each frame so the
        // drawer's scroller advances to its end.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    private static Fragment shownScreen(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void conditionsOneToThreeShowFourItems() {
        // Condition 2 stands for the conditions one to three, which all have four items.
        checkDrawer(2, StepViewFragment_Fields.class, AdjustmentFragment.class, HistoryFragment.class, UserDataFragment.class);
    }

    @Test
    public void conditionFourShowsSixItems() {
        checkDrawer(4, StepViewFragment_Line.class, ReferenceRouteFragment.class, GoalInputFragment.class,
                AdjustmentFragment.class, HistoryFragment.class, UserDataFragment.class);
    }

    @Test
    public void conditionsFiveAndSixShowSevenItems() {
        checkDrawer(6, StepViewFragment_Line.class, ReferenceRouteFragment.class, RecordRouteFragment.class,
                GoalInputFragment.class, AdjustmentFragment.class, HistoryFragment.class, UserDataFragment.class);
    }

    @Test
    public void conditionZeroShowsAllEightItems() {
        checkDrawer(0, StepViewFragment_Line.class, ReferenceRouteFragment.class, RecordRouteFragment.class,
                GoalInputFragment.class, AdjustmentFragment.class, HistoryFragment.class, UserDataFragment.class,
                StepViewFragment_Fields.class);
    }

    @Test
    public void theHomeButtonOpensAndClosesTheDrawerAndATapClosesItAndTheMenuShowsOnlyWhileItIsClosed() {
        storeUser(1);
        MainActivity activity = launch().get();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View drawer = activity.findViewById(R.id.navigation_drawer);
        // The home-as-up flag must be set for the android.R.id.home clicks below to reach the
        // drawer toggle.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        assertTrue(activity.getmNavigationDrawerFragment().isDrawerOpen());
        // While the drawer is open, the info page menu item does not run.
        assertFalse(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_infopage, 0));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(drawer));

        // Opens the drawer without animation; position 2 in condition 1's four items is the
        // history.
        drawerLayout.openDrawer(drawer, false);
        idle();
        tapDrawerItem(activity, 2);
        slide(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        assertSame(HistoryFragment.class, shownScreen(activity).getClass());
        // With the drawer closed again, the same menu item runs and starts the info page.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_infopage, 0));
        assertEquals(InfopageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
