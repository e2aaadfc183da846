/*
 * Shows the model's goal components in a multiple-choice list and turns taps into changes of each
 * component's pending selection count. onActivityCreated builds the adapter and registers this
 * fragment with the model, so other code can call updateList or getAdapter. A tap on the last row
 * sets the goal and switches the main activity to drawer item 0, while a tap on any other row
 * steps its count. A long-click listener attached in onResume resets a counted row, or asks before
 * deleting an uncounted one from the database, the log and the model.
 */
package talvofen.movemyday;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import dbLogger.DbLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class RefRouteListFragment extends ListFragment {
	
	public Logger logger = Logger.getLogger(this.getClass().getName());
	private RefRouteArrayAdapter adapter;
	
	public RefRouteListFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// sets up the listView for this Fragment
		List<ReferenceRoute> refRouteList = new ArrayList<ReferenceRoute>();
		refRouteList.clear();
		
		// Collects only objects whose exact class is ReferenceRoute, so subclasses and other
		// component types are left out.
		for (IGoalComponent goalComponent : Model.getInstance().getGoalComponents()) {
			if (goalComponent.getClass() == ReferenceRoute.class) {
				refRouteList.add((ReferenceRoute) goalComponent);
			}
		}
		
		// The adapter is built over the full model list, not the filtered one, so every goal
		// component gets a row.
		adapter = new RefRouteArrayAdapter(this.getActivity(),
				Model.getInstance().getGoalComponents());
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(adapter);
		Model.getInstance().setRefRouteListFragment(this);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// if the user clicks on the last element in the list, he adds a new reference route
		if (position == Model.getInstance().getGoalComponents().size()-1) {
			Model.getInstance().setGoalFromGoalComponent();
			((MainActivity) getActivity()).onNavigationDrawerItemSelected(0);
			((MainActivity) getActivity()).getmNavigationDrawerFragment().checkItem(0);
		}
		
		else {
			// cycle countSelectionTmp: 0->1->2->...->7->0->1->...
			Model.getInstance().setGoalCandidateUpdated(true);
			IGoalComponent goalComponent = (IGoalComponent) getListAdapter().getItem(position);
			
			int count = goalComponent.getCountSelectionTmp();
			// Any count above 6 resets, so a value set higher elsewhere also drops to 0 on the
			// next tap.
			if (count > 6) {
				// reset the count
				goalComponent.setCountSelectionTmp(0);
			}
			else {
				goalComponent.setCountSelectionTmp(count+1);	
			}
			
			try {
				 // Errors from the list view or the refresh are logged and not rethrown, so the
				 // count change made above stays even if the row fails to update.
				 getListView().setItemChecked(position, true);
				 // The row shows its new count at once, even when its check state does not change.
				 adapter.notifyDataSetChanged();
			}
			catch (Exception e) {
				logger.severe("onListItemClick(): " + e.toString());
			}
			


		}
	}
	/**
	 * Re-attaches the same adapter, which makes the list view rebuild its rows from it.
	 */
	public void updateList() {
		setListAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance, and with it the adapter field, across configuration
		// changes of the activity.
		setRetainInstance(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on onActivityCreated having created the adapter before the fragment resumes.
		adapter.notifyDataSetChanged();
		updateList();
		getListView().setLongClickable(true);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				
				// if the user clicks on the 'add' - button
				if (position == Model.getInstance().getGoalComponents().size()-1) {
					// Returning false leaves the long press unconsumed on the add row, so it
					// starts no reset or delete.
					return false;
				}
				
				else {

					// Deleting a counted row takes two long presses. This first one only clears
					// the pending count and marks the goal candidate as changed.
					if (adapter.getItem(position).getCountSelectionTmp() > 0) {
						// reset the count
						Model.getInstance().setGoalCandidateUpdated(true);
						adapter.getItem(position).setCountSelectionTmp(0);
						adapter.notifyDataSetChanged();
						Toast.makeText(getActivity(),
								"Klicke noch einmal lang, um die Strecke zu löschen",
								Toast.LENGTH_LONG).show();
					} else {
	
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Model.getInstance().getMainActivity());
						 
						dialogBuilder.setTitle("Warnung");
						dialogBuilder
								.setMessage("Möchtest du die Strecke wirklich löschen?");
						// The button labelled "Abbrechen" has an empty handler, so choosing it
						// only closes the dialog.
						dialogBuilder.setPositiveButton("Abbrechen",	new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, int whichButton) {
						        
						      }
						    });
						dialogBuilder.setNegativeButton("Löschen", new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, int whichButton) {

										// remove the entry from the database
										Database.getInstance(getActivity()).removeGoalComponent(adapter.getItem(position).getID());
										// The logged deletion is committed at once, before the
										// component is removed from the model.
										DbLogger.logGoalComponentDeletion(Model.getInstance().getUserId(), adapter.getItem(position).getID());
										DbLogger.commit();
										// remove the entry from the model
										Model.getInstance().removeGoalComponent(adapter.getItem(position).getID());
										adapter.notifyDataSetChanged();
						      }
						    });
						AlertDialog helpDialog = dialogBuilder.create();
						helpDialog.show();
						
					}
					// Returning true consumes the long press, so no ordinary click follows it.
					return true;
				}
			}
		});
	}

	public RefRouteArrayAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(RefRouteArrayAdapter adapter) {
		this.adapter = adapter;
	}

}
