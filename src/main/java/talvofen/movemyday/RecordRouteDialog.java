package talvofen.movemyday;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.logging.Logger;

/**
 * Recording runs through three states: not started, running (SPLIT_DATE and SPLIT_STEPS stored),
 * and stopped awaiting save (record_available). Saving or closing returns it to not started.
 */
public class RecordRouteDialog {

    /**
     * Static, so the flags are shared by all dialogs. Each getDialog() recomputes recording_active
     * from preferences and clears record_available, so a dialog left by the back key after stop
     * opens again as the running recording it shows.
     */
    private static boolean recording_active;
    private static boolean record_available = false;
    // The steps of a stopped recording, counted at the stop click.
    private static int recorded_steps;

    public static Logger logger = Logger.getLogger("RecordRoute");


    public static Dialog getDialog(final Context context){
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(R.string.record_ref_route);
        dialog.setContentView(R.layout.dialog);

        TextView rec_steps = (TextView) dialog.findViewById(R.id.rec_steps);
        TextView rec_steps2 = (TextView) dialog.findViewById(R.id.rec_steps2);

        SharedPreferences settings = context.getSharedPreferences(Model.PREFS_NAME, Context.MODE_MULTI_PROCESS);
        long split_date = settings.getLong(Model.SPLIT_DATE, -1);
        int event_steps = settings.getInt(Model.EVENT_STEPS, 0);
        // Defaulting to event_steps makes the shown count 0 when no recording exists.
        int split_steps = settings.getInt(Model.SPLIT_STEPS, event_steps);
        // Recorded steps are the current event count minus the count stored at start.
        rec_steps.setText(Util.formatInt(event_steps - split_steps));
        rec_steps2.setText(Util.formatInt(event_steps - split_steps));

        final View startedView = dialog.findViewById(R.id.recording_active);
        final TextView stopView = (TextView) dialog.findViewById(R.id.recording_not_active);
        final View saveView = dialog.findViewById(R.id.recording_finished);

        final Button startStopSave = (Button) dialog.findViewById(R.id.start_stop);
        final Button close = (Button) dialog.findViewById(R.id.close);
        final EditText routeNameInput = (EditText) dialog.findViewById(R.id.route_name_input);
        final EditText routeDescrInput = (EditText) dialog.findViewById(R.id.route_descr_input);




        // wenn der Anfangszeitstempel > 0 ist, dann wird dieser vorher schon gesetzt worden sein und die Aufnahme gestartet
        recording_active = split_date > 0;
        record_available = false;
        // The state comes from preferences rather than from the static flag, so a running
        // recording survives closing the dialog.
        if(recording_active){
            startedView.setVisibility(View.VISIBLE);
            stopView.setVisibility(View.GONE);
            saveView.setVisibility(View.GONE);
            startStopSave.setText(R.string.rec_stop);
            close.setText(R.string.close);
        }
        else{
            startedView.setVisibility(View.GONE);
            stopView.setVisibility(View.VISIBLE);
            saveView.setVisibility(View.GONE);
            startStopSave.setText(R.string.rec_start);
            close.setText(R.string.close);
        }
        stopView.setText(R.string.recording_not_active);


        // Start Stop Save Button
        startStopSave.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {



                // record_available is tested first because after stop recording_active is false;
                // in the other order a save click would start a new recording.
                SharedPreferences settings = context.getSharedPreferences(Model.PREFS_NAME, Context.MODE_MULTI_PROCESS);

                // Aufnahme ist beendet und kann gespeichert werden
                if(record_available){
                    // Fallback name and description are used when the inputs are left empty.
                    String name = "Eigene Strecke";
                    String descr;

                    if(!routeNameInput.getText().toString().equals("")){
                        name = routeNameInput.getText().toString();
                    }

                    if(!routeDescrInput.getText().toString().equals("")){
                        descr = routeDescrInput.getText().toString();
                    }
                    else{
                        descr = "von " + DateFormat.format("EE dd.MM.yyyy", Util.getToday());
                    }

                    // The difference was taken at the stop click, so steps after it do not count.
                    ReferenceRoute refRoute = new ReferenceRoute(name, recorded_steps, descr);
                    // The new route is placed by the condition-dependent ordering in
                    // Model.addGoalComponent().
                    Model.getInstance().addGoalComponent(refRoute);

                    // Reset Dialog
                    settings.edit().remove(Model.SPLIT_DATE).remove(Model.SPLIT_STEPS).apply();

                    // Removing SPLIT_DATE and SPLIT_STEPS returns both the list icon and the next
                    // dialog to the not-started state.
                    dialog.dismiss();
                    record_available = false;

                    // Aktualisieren der Referenzstreckenliste
                    try{
                        // The reference-route fragment or the active fragment may not be the
                        // expected one here; failures are only logged.
                        Model.getInstance().getRefRouteListFragment().updateList();
                    }catch (Exception e) {
                        logger.severe("onClick() (e): " + e.toString());
                    }

                    try{
                        // und notifyDataSetChanged
                        ((RecordRouteFragment)Model.getInstance().getActiveFragment()).getChildFragment().getAdapter().notifyDataSetChanged();
                    }catch (Exception e){
                        logger.severe("onClick() (e1): " +e.toString());
                    }

                    // After saving, the app switches to navigation drawer item 1 and marks it
                    // checked.
                    Model.getInstance().getMainActivity().onNavigationDrawerItemSelected(1);
                    Model.getInstance().getMainActivity().getmNavigationDrawerFragment().checkItem(1);


                }
                else if(!recording_active){ // Aufnahme hat noch nicht begonnen
                    // Start stores the current time and step count as the baseline for the
                    // difference.
                    int recording_start_steps = settings.getInt(Model.EVENT_STEPS, 0);
                    settings.edit().putLong(Model.SPLIT_DATE, System.currentTimeMillis()).putInt(Model.SPLIT_STEPS, recording_start_steps).apply();
                    // The following call needs the list adapter to have rendered at least once,
                    // since it registers itself in Model there; it is not wrapped in a try.
                    recording_active = true;

                    // Liste aktualisieren, damit das Icon die laufende Aufnahme zeigt
                    Model.getInstance().getRecordRouteArrayAdapter().notifyDataSetChanged();

                    dialog.dismiss();
                }
                else{ // Aufnahme wird beendet und kann danach gespeichert werden
                    // Stop switches the view and notes the recorded steps; the preference keys stay
                    // set, so the list still shows the pause icon until save or discard.
                    startedView.setVisibility(View.GONE);
                    saveView.setVisibility(View.VISIBLE);
                    startStopSave.setText(R.string.save);
                    close.setText(R.string.dismiss);
                    recording_active = false;
                    record_available = true;
                    recorded_steps = settings.getInt(Model.EVENT_STEPS, 0) - settings.getInt(Model.SPLIT_STEPS, 0);

                }

                // Runs after every branch, including start and stop.
                try {
                    Model.getInstance().getRefRouteListFragment().getAdapter().notifyDataSetChanged();
                }catch (Exception e) {
                    logger.severe("onClick(), getRefRouteListFragment: " +e.toString());
                }


            }

        });
        // Close button
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences settings = context.getSharedPreferences(Model.PREFS_NAME, Context.MODE_MULTI_PROCESS);

                // Reset Dialog
                if(record_available){

                    // Closing after stop discards the stopped recording; closing while recording
                    // leaves it running.
                    settings.edit().remove(Model.SPLIT_DATE).remove(Model.SPLIT_STEPS).apply();

                    close.setText(R.string.close);
                    record_available = false;
                }
                dialog.dismiss();

                try {
                    ((RecordRouteFragment)Model.getInstance().getActiveFragment()).getChildFragment().getAdapter().notifyDataSetChanged();
                }catch (Exception e) {
                    logger.severe("onClick(), notifyDataSetChanged: " +e.toString());
                }

            }
        });
        return dialog;
    }
}
