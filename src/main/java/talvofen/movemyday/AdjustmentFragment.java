/*
 * Inflates fragment_adjustment without attaching it, since the fragment manager adds the view
 * itself; the fragment keeps no state.
 */
package talvofen.movemyday;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdjustmentFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The buttons call MainActivity.addSteps and removeSteps through android:onClick.
        return inflater.inflate(R.layout.fragment_adjustment, container, false);
    }

}
