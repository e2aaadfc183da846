/*
 * Inflates fragment_reference_route, which holds RefRouteListFragment, and hands callers that
 * child through the child fragment manager.
 */
package talvofen.movemyday;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the route list (RefRouteListFragment) as its child.
 */
public class ReferenceRouteFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reference_route, container, false);
    }

    public RefRouteListFragment getChildFragment() {
        // Returns null while the child is not in the manager yet, for example before onCreateView.
        return (RefRouteListFragment) getChildFragmentManager().findFragmentById(R.id.refRouteList);
    }
}
