/*
 * Fragment that only inflates the fragment_goal_input layout, without attaching it to the
 * container, and keeps no state of its own.
 */
package talvofen.movemyday;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GoalInputFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goal_input, container, false);
    }

}
