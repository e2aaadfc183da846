/*
 * Renders reference-route rows from ref_row_layout, caching the looked-up views in a ViewHolder
 * stored in each row's tag. Row 0 is the entry for recording a new route: its icon shows whether a
 * recording is running, judged by the SPLIT_DATE preference. Each getView call registers the
 * adapter in Model, where the route dialog fetches it to refresh the list.
 */
package talvofen.movemyday;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.logging.Logger;

public class RecordRouteArrayAdapter extends ArrayAdapter<GoalComponentWithoutStorage> {

    public Logger logger = Logger.getLogger(this.getClass().getName());

    private final Context context;
    private final List<GoalComponentWithoutStorage> recordRoutes;

    public RecordRouteArrayAdapter(Context context, List<GoalComponentWithoutStorage> recordRoute) {
        super(context, R.id.refRowLayout, recordRoute);
        this.context = context;
        this.recordRoutes = recordRoute;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        View rowView = view;


        GoalComponentWithoutStorage recordRoute = null;
        ViewHolder viewHolder;

        // Inflates only when no recycled row is offered; a recycled row already carries its
        // ViewHolder in the tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.ref_row_layout, parent, false);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.countSetRefRoute = (TextView) rowView.findViewById(R.id.countSetRefRoute);
            viewHolder.textViewRouteName = (TextView) rowView.findViewById(R.id.routeNameLabel);
            viewHolder.textViewRouteSteps = (TextView) rowView.findViewById(R.id.routeStepLabel);
            viewHolder.textViewRouteDescription = (TextView) rowView.findViewById(R.id.routeDescrLabel);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);
            rowView.setTag(viewHolder);
        }

        recordRoute = this.recordRoutes.get(position);
        viewHolder = (ViewHolder) rowView.getTag();
        // Shows the temporary count followed by "x", for example 2 becomes "2x".
        viewHolder.countSetRefRoute.setText(recordRoute.getCountSelectionTmp() + "x");
        viewHolder.textViewRouteName.setText(recordRoute.getName());
        viewHolder.textViewRouteDescription.setText(recordRoute.getDescription());


        if(position == 0) {
            SharedPreferences settings = context.getSharedPreferences(Model.PREFS_NAME, Context.MODE_MULTI_PROCESS);
            // Defaults to -1 when the key is absent, which the test below treats as no running
            // recording.
            long split_date = settings.getLong(Model.SPLIT_DATE, -1);

            // laufende Aufnahme: Pause-Icon, sonst Play-Icon
            if(split_date > 0){
                // A start time above zero means a recording has begun and was not yet saved or
                // discarded, so the pause icon is shown.
                viewHolder.image.setImageResource(R.drawable.icon_pause);
            } else {
                viewHolder.image.setImageResource(R.drawable.icon_play);
            }

            // Row 0 is an action entry, so its step and count labels are hidden.
            viewHolder.textViewRouteSteps.setVisibility(View.INVISIBLE);
            viewHolder.countSetRefRoute.setVisibility(View.INVISIBLE);

        }

        // The route dialog calls notifyDataSetChanged on the adapter it finds in Model when a
        // recording starts, so at least one row must have been drawn by then.
        Model.getInstance().setRecordRouteArrayAdapter(this);

        return rowView;
    }

    static class ViewHolder {
        public TextView textViewRouteName;
        public ImageView image;
        public TextView textViewRouteSteps;
        public TextView textViewRouteDescription;
        public TextView countSetRefRoute;
    }

}
