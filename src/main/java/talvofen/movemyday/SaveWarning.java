/*
 * Builds a warning dialog that asks whether to save the pending goal selection. It reuses the
 * shared dialog layout, hides the recording sections, shows only the info text and relabels its
 * two buttons as save and dismiss. Save sets the goal, refreshes the reference route list and
 * switches to drawer item 0. Dismiss restores each pending count from the saved one and refreshes
 * the list.
 */
package talvofen.movemyday;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.logging.Logger;

public class SaveWarning {
	
	public static Dialog getDialog(Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(R.string.warning); //sets title for dialog box
		dialog.setContentView(R.layout.dialog); //chooses dialog layout
		//get views
		View recording_active = dialog.findViewById(R.id.recording_active);
		TextView recording_not_active = (TextView) dialog.findViewById(R.id.recording_not_active);
		View recording_finished = dialog.findViewById(R.id.recording_finished);
		Button start_stop_button = (Button) dialog.findViewById(R.id.start_stop);
		Button dismiss_button = (Button) dialog.findViewById(R.id.close);
		// Created here so the dismiss listener below can capture this local and log through it.
		Logger logger = Logger.getLogger("SaveWarning");
		
		recording_active.setVisibility(View.GONE);
		recording_not_active.setVisibility(View.VISIBLE);
		recording_finished.setVisibility(View.GONE);
		recording_not_active.setText(R.string.warning_info_text);
		start_stop_button.setText(R.string.save);
		dismiss_button.setText(R.string.dismiss);
		
		start_stop_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Model.getInstance().setGoalFromGoalComponent();
				dialog.dismiss();
				
				// refresh Ref-Route Fragment
				RefRouteListFragment refFragment = ((ReferenceRouteFragment) Model.getInstance().getActiveFragment()).getChildFragment();
				// The list is reached through the active fragment cast to ReferenceRouteFragment,
				// so the save handler expects that fragment to be the active one.
				RefRouteArrayAdapter adapter = refFragment.getAdapter();
				adapter.notifyDataSetChanged();
				
				Model.getInstance().getMainActivity().onNavigationDrawerItemSelected(0);
				Model.getInstance().getMainActivity().getmNavigationDrawerFragment().checkItem(0);
			}
		});
		
		dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discard: pending counts are reset by copying the saved count back into each goal
				// component, which works before a first goal was saved too.
				Model.getInstance().setGoalCandidateUpdated(false);
				dialog.dismiss();
				// set the selection counter to the previous value
				for (IGoalComponent goalComponent : Model.getInstance().getGoalComponents()) {
					goalComponent.setCountSelectionTmp(goalComponent.getCountSelection());
				}
				
				// The refresh is guarded here, so a failure to reach the list is only logged, and
				// the dialog still closes with the counts already restored.
				try {
					// refresh Ref-Route Fragment
					RefRouteListFragment refFragment = ((ReferenceRouteFragment) Model.getInstance().getActiveFragment()).getChildFragment();
					RefRouteArrayAdapter adapter = refFragment.getAdapter();
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					logger.severe("onClick(): " + e.toString());
				}
			}
		});
		
		return dialog;
	}

}
