/*
 * Builds the drawer list from the condition held by Model and reports taps to the host activity.
 * onAttach stores the callback and onCreateView builds the list; both must run before setUp, whose
 * selectItem(0) checks a row and calls back. setUp must also come before any tap, because
 * selectItem closes the drawer through the layout and container view that only setUp stores.
 */
package talvofen.movemyday;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer. It lists the items of the user's condition in the order of
 * MainActivity.onNavigationDrawerItemSelected; a tap closes the drawer and hands the position on.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that hosts the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes a host that does not implement NavigationDrawerCallbacks fail with
        // ClassCastException at attach time.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int condition = Model.getInstance().getCondition();
        int items;
        // Conditions 1 to 3 share one list and 4 has its own. Anything above 4 uses the 5–6 list,
        // and 0 or a negative value uses the condition-0 list; for example, condition 6 picks
        // drawer_items_conditions_5_6.
        if (condition > 0 && condition < 4) {
            items = R.array.drawer_items_conditions_1_3;
        } else if (condition == 4) {
            items = R.array.drawer_items_condition_4;
        } else if (condition > 4) {
            items = R.array.drawer_items_conditions_5_6;
        } else {
            items = R.array.drawer_items_condition_0;
        }
        // The list is the fragment's whole view, built in code.
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(0xFFFFFFFF);
        // Single choice, together with the activated item layout, keeps the checked row
        // highlighted.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, getResources().getStringArray(items)));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    /**
     * Called by MainActivity once its layout is set: enables the action bar's home button, which
     * MainActivity uses to open and close the drawer, and shows item 0. The options menu is rebuilt
     * whenever the drawer has opened or closed, as MainActivity shows its items only while it is closed.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Finds the drawer's container by id; closeDrawer and isDrawerOpen use it to tell which
        // drawer is meant.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().invalidateOptionsMenu();
            }
        });

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Runs the full selection path, so the activity's callback shows the first screen right
        // away.
        selectItem(0);
    }

    /**
     * The row is marked and the drawer close is requested before the activity is told, so the
     * callback runs with the new selection already in place.
     */
    private void selectItem(int position) {
        checkItem(position);
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Only moves the highlight; unlike selectItem, it neither closes the drawer nor calls back.
     */
    public void checkItem(int position) {
        mDrawerListView.setItemChecked(position, true);
    }
}
