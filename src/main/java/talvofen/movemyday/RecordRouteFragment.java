/*
 * Inflates fragment_record_route, which holds RecordRouteListFragment, and hands callers that
 * child by looking it up in the child fragment manager.
 */
package talvofen.movemyday;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the route recording list (RecordRouteListFragment) as its child.
 */
public class RecordRouteFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_route, container, false);
    }

    public RecordRouteListFragment getChildFragment() {
        // Returns null while the child is not in the manager yet, for example before onCreateView.
        return (RecordRouteListFragment) getChildFragmentManager().findFragmentById(R.id.recordRouteList);
    }
}
