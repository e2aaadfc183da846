/*
 * Shows a one-row list whose only entry starts route recording. Clicking that row opens the dialog
 * from RecordRouteDialog, and onResume refreshes the adapter so the row's icon is redrawn from the
 * current recording state.
 */
package talvofen.movemyday;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class RecordRouteListFragment extends ListFragment {

    private RecordRouteArrayAdapter adapter;
    public Logger logger = Logger.getLogger(this.getClass().getName());

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<GoalComponentWithoutStorage> recordRoute = new ArrayList<GoalComponentWithoutStorage>();
        // The only entry, so position 0 is the sole row and the adapter treats it as the record
        // action.
        recordRoute.add(new GoalComponentWithoutStorage("Neue Referenzstrecke", 0,"Nimm eine eigene Referenzstrecke auf!", null));


        adapter = new RecordRouteArrayAdapter(getActivity(), recordRoute);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Set after the choice mode; the same adapter is refreshed again in onResume.
        setListAdapter(adapter);
    }


    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        if(position == 0) {
            RecordRouteDialog.getDialog(getActivity()).show();
            // Multiple-choice mode is set in onActivityCreated, so the clicked row stays marked as
            // checked.
            getListView().setItemChecked(position, true);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // onActivityCreated runs before onResume, so the adapter exists here; the refresh rereads
        // SPLIT_DATE for the row-0 icon.
        adapter.notifyDataSetChanged();
    }

    public RecordRouteArrayAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RecordRouteArrayAdapter adapter) {
        this.adapter = adapter;
    }

}
